/*
 * Stand-in for the class of the same name in gwt-visualization 1.1 (its "corechart" API), which
 * is not on Maven Central; gwt-visualization 1.0.2 is. Only the members the 10x chart widgets call.
 */
package com.google.gwt.visualization.client.visualizations.corechart;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Options of one axis (hAxis or vAxis).
 */
public class AxisOptions extends JavaScriptObject {
  public static AxisOptions create() {
    return JavaScriptObject.createObject().cast();
  }

  protected AxisOptions() {
  }

  public final native void setMaxValue(double maxValue) /*-{
    this.maxValue = maxValue;
  }-*/;

  public final native void setMinValue(double minValue) /*-{
    this.minValue = minValue;
  }-*/;

  public final native void setTitle(String title) /*-{
    this.title = title;
  }-*/;
}
