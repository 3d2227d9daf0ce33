/*
 * Gives each bar a fill color from a fixed twenty-color palette, chosen only by the bar's category
 * column with the series row ignored, so in a single-series chart like the one BarGraph builds,
 * neighbouring bars get different colors.
 */
package com.ibm.si.healthcheck.pdf.graphics;

import java.awt.Paint;

import org.jfree.chart.renderer.category.BarRenderer;

/**
 * Color-maps bar graph colors.
 * 
 *
 */
public class BarGraphRenderer extends BarRenderer {

	private static final long serialVersionUID = 1L;
	/**
	 * The palette takes each five-shade family in the order 1, 3, 5, 2, 4 so adjacent columns
	 * swing between darker and lighter shades; for example column 21 gives index 21 % 20 = 1,
	 * which is COLOR_3.
	 */
	private static final Paint[] colors = new Paint[] {
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_1,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_3,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_5,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_2,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_4,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_6,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_8,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_10,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_7,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_9,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_11,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_13,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_15,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_12,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_14,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_16,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_18,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_20,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_17,
		PdfColorConstants.ONEUI_CATEGORICAL_COLOR_19,
	};

	/**
	 * Color-map the provided data item
	 * 
	 * @param row - ignored.
	 * @param column - decides the color.
	 * @return The color to use to represent the item.
	 */
	public Paint getItemPaint(int row, int column) {
		return colorize(column);
	}

	private Paint colorize(int column) {
		// The modulo wraps past the end of the palette, so any number of categories works and
		// colors repeat every 20 columns.
		return colors[column % colors.length];
	}

}
