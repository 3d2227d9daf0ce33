package com.ibm.tenx.ui.chart;

import com.ibm.tenx.ui.gwt.shared.ComponentType;

/**
 * A chart drawing each series as a line over the categories.
 */
public class LineChart extends XYChart {
  @Override
  protected ComponentType getType() {
    return ComponentType.LINE_CHART;
  }
}
