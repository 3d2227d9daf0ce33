/*
 * Defines shared AWT colors for drawing charts: a few named basics plus twenty categorical colors
 * in four hue families of five, which the bar and pie color palettes index into to color data.
 */
package com.ibm.si.healthcheck.pdf.graphics;

import java.awt.Color;

/**
 * Stores constant colors to represent data within charts.
 * 
 */
public class PdfColorConstants {

	/*** Constant colors predefined by AWT ***/
	public static final Color RED = Color.RED;
	public static final Color ORANGE = Color.ORANGE;
	public static final Color YELLOW = Color.YELLOW;
	public static final Color GREEN = Color.GREEN;
	public static final Color BLUE = Color.BLUE;

	/**
	 * Built from RGB because AWT has no PURPLE constant; this GRAY is lighter than AWT's own
	 * Color.GRAY, which is 128, 128, 128.
	 */
	public static final Color PURPLE = new Color(255, 0, 255);
	public static final Color GRAY = new Color(153, 153, 153);

	/*** First 20 categorical colors from OneUI ***/

	// Blue shades
	public static final Color ONEUI_CATEGORICAL_COLOR_1 = new Color(27, 106, 135);
	public static final Color ONEUI_CATEGORICAL_COLOR_2 = new Color(17, 131, 173);
	public static final Color ONEUI_CATEGORICAL_COLOR_3 = new Color(83, 171, 204);
	public static final Color ONEUI_CATEGORICAL_COLOR_4 = new Color(132, 199, 224);
	public static final Color ONEUI_CATEGORICAL_COLOR_5 = new Color(191, 226, 239);

	// Green shades
	public static final Color ONEUI_CATEGORICAL_COLOR_6 = new Color(41, 103, 26);
	public static final Color ONEUI_CATEGORICAL_COLOR_7 = new Color(96, 148, 44);
	public static final Color ONEUI_CATEGORICAL_COLOR_8 = new Color(134, 178, 71);
	public static final Color ONEUI_CATEGORICAL_COLOR_9 = new Color(179, 214, 109);
	public static final Color ONEUI_CATEGORICAL_COLOR_10 = new Color(207, 230, 138);

	// Yellow shades
	public static final Color ONEUI_CATEGORICAL_COLOR_11 = new Color(166, 133, 0);
	public static final Color ONEUI_CATEGORICAL_COLOR_12 = new Color(212, 166, 0);
	public static final Color ONEUI_CATEGORICAL_COLOR_13 = new Color(240, 204, 0);
	public static final Color ONEUI_CATEGORICAL_COLOR_14 = new Color(255, 227, 106);
	public static final Color ONEUI_CATEGORICAL_COLOR_15 = new Color(255, 246, 155);

	// Red shades
	public static final Color ONEUI_CATEGORICAL_COLOR_16 = new Color(130, 32, 42);
	public static final Color ONEUI_CATEGORICAL_COLOR_17 = new Color(178, 41, 61);
	public static final Color ONEUI_CATEGORICAL_COLOR_18 = new Color(226, 81, 91);
	public static final Color ONEUI_CATEGORICAL_COLOR_19 = new Color(232, 134, 134);
	public static final Color ONEUI_CATEGORICAL_COLOR_20 = new Color(242, 188, 188);

}
