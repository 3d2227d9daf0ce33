/*
 * Colors category bars from a twenty-color palette by column index alone, wrapping with modulo,
 * while the row is ignored.
 */
package com.ibm.si.healthcheck.pdf.graphics.summary;

import com.ibm.si.healthcheck.pdf.graphics.PdfColorConstants;

import java.awt.Paint;

import org.jfree.chart.renderer.category.BarRenderer;

/**
 * Color-maps disk usage pie chart colors.
 *
 */
public class DiskUsagePieChartRenderer extends BarRenderer {

	private static final long serialVersionUID = 1L;
	/**
	 * Unlike BarGraphRenderer, this order steps through all four families before moving to the
	 * next shade, so consecutive columns change hue: columns 0 to 3 get COLOR_1, 6, 11 and 16
	 * (blue, green, yellow, red), and column 4 returns to blue with COLOR_2.
	 */
	private static final Paint[] colors = new Paint[] {
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_1,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_6,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_11,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_16,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_2,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_7,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_12,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_17,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_3,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_8,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_13,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_18,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_4,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_9,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_14,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_19,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_5,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_10,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_15,
			PdfColorConstants.ONEUI_CATEGORICAL_COLOR_20,
	};

	/**
	 * Color-map the provided data item
	 * 
	 * @param row - ignored.
	 * @param column - decides the color.
	 * @return The color to use to represent the item.
	 */
	public Paint getItemPaint(final int row, final int column) {
		// A column of 25 maps to index 5, which is COLOR_7.
		return colors[column % colors.length];
	}
}
