package com.ibm.tenx.ui.chart;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * A chart drawing each series as bars, vertical (columns) by default.
 */
public class BarChart extends XYChart {
  /**
   * Values of the orientation property, as read by the browser side.
   */
  private static final String VERTICAL = "vertical";
  private static final String HORIZONTAL = "horizontal";

  public BarChart() {
    // Bars are upright unless setVertical(false) is called.
    setVertical(true);
  }

  /**
   * Draws the bars upright (true) or lying from the value axis (false).
   */
  public void setVertical(boolean vertical) {
    set(Property.ORIENTATION, vertical ? VERTICAL : HORIZONTAL);
  }

  public boolean isVertical() {
    // Any value but "vertical", including none, reads as horizontal.
    return VERTICAL.equals(get(Property.ORIENTATION));
  }

  /**
   * Stacks the bars of the series on each other instead of placing them side by side.
   */
  public void setStacked(boolean stacked) {
    set(Property.STACKED, stacked);
  }

  public boolean isStacked() {
    // An unset stacked property reads as false.
    return getBoolean(Property.STACKED);
  }

  @Override
  protected ComponentType getType() {
    return ComponentType.BAR_CHART;
  }
}
