/*
 * Holds the wrapped line count and widest measured candidate width that getMetrics returns for
 * text layout.
 */
package com.ibm.tenx.ui.gwt.client;

class CanvasTextMetrics {
	private int _lineCount;
	private int _maxTextWidth;
	CanvasTextMetrics(int lineCount, int maxTextWidth) {
		_lineCount = lineCount;
		_maxTextWidth = maxTextWidth;
	}
	int getLineCount() {
		return _lineCount;
	}
	int getMaxTextWidth() {
		return _maxTextWidth;
	}
}
