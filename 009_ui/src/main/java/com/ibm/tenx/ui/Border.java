/*
 * Holds a border's style, width and color, and renders them as one shorthand string value.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.misc.BorderStyle;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Extent;

/**
 * A border is a combination of three things: style, width, and color.
 */
public class Border implements ComponentProperty {
  private BorderStyle _style;
  private Extent _width;
  private Color _color;

  public Border(BorderStyle style, int width, Color color) {
    // The int width is wrapped in an Extent.
    this(style, new Extent(width), color);
  }

  public Border(BorderStyle style, Extent width, Color color) {
    _style = style;
    _width = width;
    _color = color;
  }

  public BorderStyle getBorderStyle() {
    return _style;
  }

  public Extent getWidth() {
    return _width;
  }

  public Color getColor() {
    return _color;
  }

  @Override
  public Value toValue() {
    // Builds "width style color", with the style's enum name lowercased, so SOLID becomes "solid".
    // The width and color text comes from their toString. A null style fails with a
    // NullPointerException at name().
    StringBuffer sb = new StringBuffer();

    sb.append(_width);
    sb.append(" ");
    sb.append(_style.name().toLowerCase());
    sb.append(" ");
    sb.append(_color);

    return new StringValue(sb.toString());
  }
}
