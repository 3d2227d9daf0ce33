package com.ibm.tenx.ui.chart;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * A dial showing one value between a minimum and a maximum, with optional green, yellow and red
 * bands.
 */
public class Gauge extends Chart {
  private Object _label;

  public Gauge(Object label, int min, int max) {
    _label = label;
    set(Property.GAUGE_MIN, min);
    set(Property.GAUGE_MAX, max);
    // The needle starts at the minimum.
    setValue(min);
  }

  /**
   * Sets the value the needle points at.
   */
  public void setValue(int value) {
    // The gauge always holds exactly one series with one category, named by the label. Each call
    // replaces the previous series, and clear and addSeries together queue a single fetch.
    Series series = new Series(_label);
    series.addValue(_label, value);
    clear();
    addSeries(series);
  }

  public int getValue() {
    Series series = getSeries().get(0);
    // Reads the single value written by setValue.
    return series.getValue(series.getCategories().iterator().next()).intValue();
  }

  public void setGreenRange(int from, int to) {
    set(Property.GAUGE_GREEN_FROM, from);
    set(Property.GAUGE_GREEN_TO, to);
  }

  public void setYellowRange(int from, int to) {
    set(Property.GAUGE_YELLOW_FROM, from);
    set(Property.GAUGE_YELLOW_TO, to);
  }

  public void setRedRange(int from, int to) {
    set(Property.GAUGE_RED_FROM, from);
    set(Property.GAUGE_RED_TO, to);
  }

  @Override
  protected ComponentType getType() {
    return ComponentType.GAUGE;
  }
}
