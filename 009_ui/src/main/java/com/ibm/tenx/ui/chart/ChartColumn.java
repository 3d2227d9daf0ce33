package com.ibm.tenx.ui.chart;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Color;

import java.util.Date;

/**
 * A column of the data a chart sends to the browser: the category column comes first and each
 * series has a column of its own. The type is the Java class name of the values the column holds
 * ("DateTime" for dates shown with their time).
 */
public class ChartColumn extends NonVisualComponent {
  /**
   * Key and name are the same string. Rows store each cell under it, e.g. "category" or "series0".
   */
  public ChartColumn(String name, Object text, String type) {
    set(Property.KEY, name);
    set(Property.NAME, name);
    set(Property.TEXT, StringUtil.toString(text));
    set(Property.TYPE, type);
  }

  @Override
  public String getName() {
    return getString(Property.NAME);
  }

  public String getKey() {
    return getString(Property.KEY);
  }

  public String getText() {
    return getString(Property.TEXT);
  }

  public String getColumnType() {
    return getString(Property.TYPE);
  }

  public void setColumnType(String type) {
    set(Property.TYPE, type);
  }

  /**
   * Sets the color of the series shown by this column.
   */
  public void setSeriesColor(Color color) {
    set(Property.COLOR, color);
  }

  /**
   * Sets how the series of this column is drawn in a combined chart ("area_chart", "bar_chart" or
   * "line_chart").
   */
  public void setSeriesStyle(String style) {
    // The series style travels as this column's style.
    setStyle(style);
  }

  /**
   * Dates are shown by day, or with their time; the resolution matters only for a column holding
   * dates.
   */
  public void setDateResolution(XYChart.DateResolution dateResolution) {
    // Only a column already holding dates changes. TIME gives "DateTime", any other resolution
    // plain dates.
    String type = getColumnType();
    if (Date.class.getName().equals(type) || "DateTime".equals(type)) {
      setColumnType(dateResolution == XYChart.DateResolution.TIME ? "DateTime" : Date.class.getName());
    }
  }
}
