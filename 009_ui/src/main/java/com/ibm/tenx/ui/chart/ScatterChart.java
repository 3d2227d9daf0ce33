package com.ibm.tenx.ui.chart;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.Date;
import java.util.Locale;

/**
 * Extension of baseline XY chart for specific case when categories are numbers or dates.
 */
public class ScatterChart extends XYChart {
  @Override
  protected ComponentType getType() {
    return ComponentType.SCATTER_CHART;
  }

  /**
   * Set or reset the max value of the category axis. Note that categories are numbers or dates, not
   * strings.
   *
   * @param value
   *          The new maximum value of the axis.
   */
  public void setCategoryAxisMaxValue(double value) {
    set(Property.CATEGORY_AXIS_MAX_VALUE, value);
  }

  /**
   * Set or reset the min value of the category axis. Note that categories are numbers or dates, not
   * strings.
   *
   * @param value
   *          The new minimum value of the axis.
   */
  public void setCategoryAxisMinValue(double value) {
    set(Property.CATEGORY_AXIS_MIN_VALUE, value);
  }

  public void setFormatCategoryAxisAsCurrency(boolean asCurrency, Locale locale, String currencyCode) {
    // Shares the currency setup with the value axis, so both axes use the same locale definition.
    setMisc("categoryAsCurrency", asCurrency);
    setCurrency(locale, currencyCode);
  }

  @Override
  protected void addSeries(Series s, String seriesStyle) {
    // verify categories are numbers or dates
    for (Category category : s.getCategories()) {
      Object o = category.getValue();
      // Scatter axes need numeric or date positions; string categories cannot be placed on them.
      if (!(o instanceof Number || o instanceof Date)) {
        throw new BaseRuntimeException(
            "Categories for scatter charts must be numbers or dates.");
      }
    }

    super.addSeries(s, seriesStyle);
  }
}
