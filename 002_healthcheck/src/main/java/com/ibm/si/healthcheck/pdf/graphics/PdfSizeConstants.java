package com.ibm.si.healthcheck.pdf.graphics;

/**
 * Helper class for storing constant sizes used throughout the PDF generation.
 * 
 *
 */
public class PdfSizeConstants {

	/**
	 * Chart sizes are in pixels, a 3:2 width to height ratio.
	 */
	public static final int CHART_WIDTH = 750;
	public static final int CHART_HEIGHT = 500;

}
