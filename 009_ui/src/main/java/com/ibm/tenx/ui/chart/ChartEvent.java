package com.ibm.tenx.ui.chart;

import com.ibm.tenx.ui.event.Event;

/**
 * Raised when the user clicks a chart. Either the series or the category may be null when the
 * click was on a whole column or row of the chart's data.
 */
public class ChartEvent extends Event {
  private Series _series;
  private Category _category;

  public ChartEvent(Chart source, Series series, Category category) {
    super(source);
    _series = series;
    _category = category;
  }

  public Chart getChart() {
    return (Chart) getSource();
  }

  /**
   * Returns the value of the series clicked, or null.
   */
  public Object getSeries() {
    // Null when the click hit no series.
    return (_series == null) ? null : _series.getValue();
  }

  /**
   * Returns the value of the category clicked, or null.
   */
  public Object getCategory() {
    // The category's value rather than its text; null when the click hit no row.
    return (_category == null) ? null : _category.getValue();
  }

  public Series getSeriesClicked() {
    return _series;
  }

  public Category getCategoryClicked() {
    return _category;
  }
}
