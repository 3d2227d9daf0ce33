package com.ibm.tenx.ui.chart;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Currency;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.misc.LocaleDefinition;
import com.ibm.tenx.ui.page.Page;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * A two-dimensional chart with the ability to plot a series of points based on x-y coordinates.
 */
public abstract class XYChart extends Chart {
  public enum DateResolution {
    DAY,
    TIME;
  }

  private DateResolution _dateResolution = DateResolution.DAY;
  private boolean _categoryFormatSetExplicitly = false;

  protected XYChart() {
    // The value axis starts at zero unless the caller changes it.
    setValueAxisMinValue(0d);
    updateCategoryFormat();
  }

  /**
   * Set the width (in pixels) of the vertical axis.
   */
  public void setValueAxisWidth(int width) {
    set(Property.VALUE_AXIS_WIDTH, width);
    // Setting an axis width also gives the legend a default width of 100, unless a legend width is
    // already set.
    if (get(Property.LEGEND_WIDTH) == null) {
      set(Property.LEGEND_WIDTH, 100);
    }
  }

  public int getValueAxisWidth() {
    return getInt(Property.VALUE_AXIS_WIDTH);
  }

  /**
   * Sets the resolution of date values. The default is DAY.
   */
  public void setDateResolution(DateResolution dateResolution) {
    _dateResolution = dateResolution;
    if (getColumns() != null) {
      // Only the first column gets the new resolution; the loop always stops after one pass.
      for (Iterator i = getColumns().iterator(); i.hasNext();) {
        ChartColumn column = (ChartColumn) i.next();
        column.setDateResolution(dateResolution);
        break;
      }
    }

    updateCategoryFormat();
  }

  private void updateCategoryFormat() {
    // A format given by the caller wins over the locale default, including across later resolution
    // changes.
    if (_categoryFormatSetExplicitly) {
      return;
    }

    String pattern = null;
    SimpleDateFormat format = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.MEDIUM,
        Context.currentContext().getLocale());

    pattern = format.toLocalizedPattern();
    System.out.println("localized pattern = " + pattern);

    // Two-step replacement: pattern letters are first mapped to placeholders, then to %-directives,
    // so that later replacements don't alter the results of earlier ones
    pattern = StringUtil.replace(pattern, "MMMM", "1");
    pattern = StringUtil.replace(pattern, "MMM", "2");
    pattern = StringUtil.replace(pattern, "MM", "3");
    pattern = StringUtil.replace(pattern, "M", "4");
    pattern = StringUtil.replace(pattern, "dd", "5");
    pattern = StringUtil.replace(pattern, "d", "6");
    pattern = StringUtil.replace(pattern, "yyyy", "7");
    pattern = StringUtil.replace(pattern, "yy", "8");
    pattern = StringUtil.replace(pattern, "y", "9");

    pattern = StringUtil.replace(pattern, "HH", "0");
    pattern = StringUtil.replace(pattern, "H", "!");
    pattern = StringUtil.replace(pattern, "hh", "@");
    // Runs only after "HH" and "H" are replaced, so the single "h" here matches only 12-hour
    // letters left over, never part of a 24-hour token.
    pattern = StringUtil.replace(pattern, "h", "#");
    // Runs after the month letters are gone, so "a" only hits the am/pm marker left in the
    // pattern.
    pattern = StringUtil.replace(pattern, "a", "$");
    pattern = StringUtil.replace(pattern, "mm", "^");
    pattern = StringUtil.replace(pattern, "m", "&");

    System.out.println("intermediate pattern = " + pattern);

    // Placeholders are digits and symbols that no earlier step emits, so mapping them to
    // %-directives cannot re-match text produced by this pass.
    pattern = StringUtil.replace(pattern, "1", "%B");
    pattern = StringUtil.replace(pattern, "2", "%b");
    pattern = StringUtil.replace(pattern, "3", "%m");
    pattern = StringUtil.replace(pattern, "4", "%m");
    pattern = StringUtil.replace(pattern, "5", "%d");
    pattern = StringUtil.replace(pattern, "6", "%d");
    pattern = StringUtil.replace(pattern, "7", "%Y");
    pattern = StringUtil.replace(pattern, "8", "%y");
    pattern = StringUtil.replace(pattern, "9", "%Y");

    pattern = StringUtil.replace(pattern, "0", "%H");
    pattern = StringUtil.replace(pattern, "!", "%H");
    pattern = StringUtil.replace(pattern, "@", "%I");
    pattern = StringUtil.replace(pattern, "#", "%I");
    pattern = StringUtil.replace(pattern, "$", "%p");
    pattern = StringUtil.replace(pattern, "^", "%M");
    pattern = StringUtil.replace(pattern, "&", "%M");

    System.out.println("final pattern = " + pattern);

    setCategoryFormat(pattern, true);
  }

  @Override
  protected ChartColumn createCategoryColumn() {
    ChartColumn col = super.createCategoryColumn();
    col.setDateResolution(_dateResolution);
    return col;
  }

  /**
   * Set or reset the max value of the vertical axis.
   */
  public void setVerticalAxisMaxValue(Double maxValue) {
    set(Property.VERTICAL_AXIS_MAX_VALUE, maxValue);
  }

  public void setValueAxisMaxValue(double maxValue) {
    set(Property.VERTICAL_AXIS_MAX_VALUE, maxValue);
  }

  /**
   * Set or reset the min value of the vertical axis.
   */
  public void setVerticalAxisMinValue(Double minValue) {
    set(Property.VERTICAL_AXIS_MIN_VALUE, minValue);
  }

  public void setValueAxisMinValue(double minValue) {
    set(Property.VERTICAL_AXIS_MIN_VALUE, minValue);
  }

  /**
   * Set the size of the data points in the chart.
   */
  public void setPointSize(Double pointSize) {
    set(Property.SIZE, pointSize);
  }

  public Double getPointSize() {
    return getDouble(Property.SIZE);
  }

  /**
   * Sets the format with which the category values are displayed, using %-directives such as:
   * <ul>
   * <li>%B - full month name</li>
   * <li>%b - short month name</li>
   * <li>%m - month number</li>
   * <li>%d - day of month</li>
   * <li>%Y - four digit year</li>
   * <li>%y - two digit year</li>
   * <li>%H - 24 hour</li>
   * <li>%I - 12 hour</li>
   * <li>%p - am/pm marker</li>
   * <li>%M - minute</li>
   * </ul>
   *
   * <p>
   * By default, the format is derived from the medium date format of the current context's locale.
   * If this format is set explicitly, that will override the locale-based settings.
   * </p>
   */
  public void setCategoryFormat(String dateFormat) {
    setCategoryFormat(dateFormat, false);
  }

  private void setCategoryFormat(String dateFormat, boolean calledInternally) {
    set(Property.FORMAT, dateFormat);
    // Only the public setter marks the format explicit; after that, locale-driven updates from
    // setDateResolution are skipped.
    _categoryFormatSetExplicitly = !calledInternally;
  }

  /**
   * Sets whether values on the value axis should be formatted as currency.
   *
   * @param locale
   *          the locale to format with; if null, the page's locale is used for formatting.
   * @param currencyCode
   *          the 3-letter ISO 4217 currency code, such as "USD", or null to not set a currency.
   */
  public void setFormatValueAxisAsCurrency(boolean asCurrency, Locale locale, String currencyCode) {
    setMisc("valueAsCurrency", asCurrency);
    setCurrency(locale, currencyCode);
  }

  protected void setCurrency(Locale locale, String currencyCode) {

    Map misc = (Map) get(Property.MISC);
    LocaleDefinition localeDefn = (LocaleDefinition) misc.get("localeDefn");

    // The page's locale is the fallback; a given locale replaces both the formatter and the locale
    // definition.
    NumberFormat fmt = NumberFormat.getCurrencyInstance(Page.currentPage().getLocale());
    if (locale != null) {
      localeDefn = new LocaleDefinition(locale);
      fmt = NumberFormat.getCurrencyInstance(locale);
    }

    if (currencyCode != null) {
      // verify the currency code before using it
      Currency curr = Currency.getInstance(currencyCode);
      if (curr == null) {
        throw new BaseRuntimeException("Bad currency code");
      }

      // place the currency symbol before or after the amount, as the formatter does
      String[] currencySymbols = new String[2];
      fmt.setCurrency(curr);
      // A sample amount shows where the formatter puts the symbol: a leading non-digit means the
      // symbol comes first, otherwise it trails.
      String fmtString = fmt.format(20L);
      if (!Character.isDigit(fmtString.charAt(0))) {
        currencySymbols[0] = curr.getSymbol() + " ";
        currencySymbols[1] = "";
      } else {
        currencySymbols[1] = " " + curr.getSymbol();
        currencySymbols[0] = "";
      }
      // Uses localeDefn from the misc map when no locale is given, so that entry must exist or
      // this call fails.
      localeDefn.putElement(Property.MISC, "currency", currencySymbols);

      // determine number of fractional digits
      int fractionDigits = curr.getDefaultFractionDigits();
      localeDefn.putElement(Property.MISC, "currencyFractionDigit", fractionDigits);
    }

    // The locale definition is stored back only for the NVD3 engine; other engines ignore it.
    if (getEngine() == ChartEngine.NVD3) {
      putElement(Property.MISC, "localeDefn", localeDefn);
    }
  }

  public String getCategoryFormat() {
    return getString(Property.FORMAT);
  }

  @Override
  public ComponentValues toValues() {
    ComponentValues values = super.toValues();
    return values;
  }

  public void setLabelWrappingWidth(int width) {
    setMisc("labelWidth", width);
  }
}
