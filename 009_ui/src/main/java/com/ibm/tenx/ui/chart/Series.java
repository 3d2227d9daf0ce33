/*
 * Holds one chart series: an identifying value, a display name, a color, a selection flag and an
 * insertion-ordered map from Category to numeric value. Every addValue overload funnels into the
 * four-argument form, which derives the category text and builds the map key through an
 * overridable factory.
 */
package com.ibm.tenx.ui.chart;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.misc.Color;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A series of values for a chart. Within the series, there is an ordered collection of categories
 * and values.
 */
public class Series implements Serializable {
  public static final String COLOR = "color";

  private Object _value;
  private String _name;
  /**
   * LinkedHashMap keeps categories in insertion order; re-adding a key equal to an existing one
   * replaces its value but keeps its original position.
   */
  private Map<Category, Number> _valuesByCategory = new LinkedHashMap<Category, Number>();
  private Color _color;
  /**
   * New series start out selected.
   */
  private boolean _selected = true;

  public Series() {
    this(null);
  }

  public Series(Object value) {
    this(value, StringUtil.toString(value));
  }

  public Series(Object value, Object name) {
    _value = value;
    _name = StringUtil.toString(name);
  }

  public Object getValue() {
    return _value;
  }

  public String getName() {
    return _name;
  }

  void setName(String name) {
    this._name = name;
  }

  public void addValue(Object category, Number value) {
    addValue(category, null, value);
  }

  public void addValue(Object category, Number value, Color color) {
    addValue(category, null, value, color);
  }

  public void addValue(Object category, Object categoryText, Number value) {
    addValue(category, categoryText, value, null);
  }

  /**
   * Adds a value and category to the series.
   */
  public void addValue(Object category, Object categoryText, Number value, Color color) {
    // Date categories always take their text from epoch milliseconds, overriding any given text: a
    // date at 1500 ms becomes "1500".
    if (category instanceof Date) {
      categoryText = ((Date) category).getTime() + "";
    } else if (categoryText == null) {
      categoryText = StringUtil.toString(category);
    }

    _valuesByCategory.put(createCategory(category, categoryText, color), value);
  }

  /**
   * Subclasses may override this to supply their own Category type.
   */
  protected Category createCategory(Object category, Object categoryText, Color color) {
    return new Category(category, categoryText, color);
  }

  public Collection<Category> getCategories() {
    // Returns the map's live key-set view, so removals through it change this series.
    return _valuesByCategory.keySet();
  }

  /**
   * Get the value from the series given a specific category.
   */
  public Number getValue(Category category) {
    // Returns null when the category is absent.
    return _valuesByCategory.get(category);
  }

  public void setColor(Color color) {
    this._color = color;
  }

  public Color getColor() {
    return _color;
  }

  public void setSelected(boolean selected) {
    _selected = selected;
  }

  public boolean isSelected() {
    return _selected;
  }

  public boolean isEmpty() {
    return getCategories().isEmpty();
  }

  @Override
  public String toString() {
    // Falls back to "Unnamed" when no name is set.
    if (_name == null) {
      return "Unnamed";
    } else {
      return _name;
    }
  }
}
