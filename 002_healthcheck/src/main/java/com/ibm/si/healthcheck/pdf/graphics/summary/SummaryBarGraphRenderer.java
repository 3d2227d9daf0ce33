/*
 * A bar renderer that colours each bar by the severity of one health summary instead of by series,
 * using the same colour palette as the summary bar graph.
 */
package com.ibm.si.healthcheck.pdf.graphics.summary;

import com.ibm.si.healthcheck.HealthSummary;
import com.ibm.si.healthcheck.pdf.graphics.PdfColorConstants;

import java.awt.Paint;
import java.util.List;

import org.jfree.chart.renderer.category.BarRenderer;

public class SummaryBarGraphRenderer extends BarRenderer {

	private static final long serialVersionUID = -3502851100309652556L;
	private static final boolean DEBUG = false;
	
	private static final Paint NORMAL_COLOR = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_3;
	private static final Paint WARNING_COLOR = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_8;
	private static final Paint ERROR_COLOR = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_13;
	private static final Paint SEVERE_COLOR = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_18;

	private List<HealthSummary> summaries;
	
	public SummaryBarGraphRenderer(List<HealthSummary> summaries) {
		this.summaries = summaries;
	}
	
	@Override
	public Paint getItemPaint(int row, int column) {
	    // The column index selects the summary, so the summaries must be in the same order as the
	    // dataset's columns; the row is ignored, so every bar in one column gets the same colour.
	    return colorize(summaries.get(column));
	}
	
	public static Paint colorize(HealthSummary summary) {
		Paint pt = NORMAL_COLOR;
	    // Any severity other than warning, error or severe keeps the normal colour.
	    switch (summary.getSeverity()) {
	    	case WARNING:
	    		pt = WARNING_COLOR;
	    		break;
	    	case ERROR:
	    		pt = ERROR_COLOR;
	    		break;
	    	case SEVERE:
	    		pt = SEVERE_COLOR;
	    		break;
	    }
	    return pt;
	}
}
