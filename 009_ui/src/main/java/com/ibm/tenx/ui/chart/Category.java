package com.ibm.tenx.ui.chart;

import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.misc.Color;

import java.io.Serializable;

/**
 * A category of a chart (a point on the category axis, or a pie slice). Categories are equal when
 * their values are equal, so a series can be looked up with a new Category built from the same
 * value.
 */
public class Category implements Serializable {
  private Object _value;
  private String _text;
  private Color _color;

  public Category(Object value) {
    this(value, null, null);
  }

  public Category(Object value, Object text, Color color) {
    // A category given as the value of another category stands for that category's value, so
    // series.addValue(new Category(x), ...) and series.getValue(new Category(x)) meet.
    if (value instanceof Category) {
      Category category = (Category) value;
      value = category._value;
      if (color == null) {
        color = category._color;
      }
    }
    _value = value;
    // Without a text, the value's string is shown, so the text follows the unwrapped value.
    _text = (text == null) ? StringUtil.toString(value) : StringUtil.toString(text);
    _color = color;
  }

  public Object getValue() {
    return _value;
  }

  public String getText() {
    return _text;
  }

  public Color getColor() {
    return _color;
  }

  @Override
  public boolean equals(Object o) {
    // Text and color take no part in equality. Of two categories with the same value, the first
    // added to a chart's category set is the one kept and shown.
    return (o instanceof Category) && ObjectUtil.equals(_value, ((Category) o)._value);
  }

  @Override
  public int hashCode() {
    // Hashes the value only, consistent with equals; a null value hashes to 0.
    return (_value == null) ? 0 : _value.hashCode();
  }

  @Override
  public String toString() {
    return _text;
  }
}
