package com.ibm.tenx.ui.chart;

import com.ibm.tenx.ui.gwt.shared.ComponentType;

/**
 * A chart drawing each series as a filled area over the categories.
 */
public class AreaChart extends XYChart {
  @Override
  protected ComponentType getType() {
    // Makes the browser draw this chart as filled areas.
    return ComponentType.AREA_CHART;
  }
}
