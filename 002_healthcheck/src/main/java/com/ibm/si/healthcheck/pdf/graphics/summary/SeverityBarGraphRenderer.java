package com.ibm.si.healthcheck.pdf.graphics.summary;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.pdf.graphics.PdfColorConstants;

import java.awt.Color;
import java.awt.Paint;

import org.jfree.chart.renderer.category.BarRenderer;

/**
 * Color-maps severity bar graph colors.
 * 
 *
 */
public class SeverityBarGraphRenderer extends BarRenderer {

	private SeverityCounts info;
	private static final long serialVersionUID = 1L;

	public SeverityBarGraphRenderer() {
		this(new SeverityCounts());
	}

	public SeverityBarGraphRenderer(SeverityCounts info) {
		setInfo(info);
	}

	/**
	 * Color-map the provided data item
	 * 
	 * @param row
	 *            - ignored.
	 * @param column
	 *            - decides the color.
	 * @return The color to use to represent the item.
	 */
	public Paint getItemPaint(int row, int column) {
		return colorize(column);
	}

	/**
	 * Column indices are compared to severity levels, which holds only while the dataset adds
	 * columns in level order; any index that matches no level gets the unknown color.
	 */
	public static Color colorize(int column) {
		if (column == Health.Severity.SEVERE.getLevel()) {
			return PdfColorConstants.ONEUI_CATEGORICAL_COLOR_18;
		} else if (column == Health.Severity.ERROR.getLevel()) {
			return PdfColorConstants.ONEUI_CATEGORICAL_COLOR_13;
		} else if (column == Health.Severity.WARNING.getLevel()) {
			return PdfColorConstants.ONEUI_CATEGORICAL_COLOR_8;
		} else {
			return PdfColorConstants.ONEUI_CATEGORICAL_COLOR_3;
		}
	}

	public void setInfo(SeverityCounts info) {
		this.info = info;
	}

	public SeverityCounts getInfo() {
		return info;
	}

}
