/*
 * Stand-in for the class of the same name in gwt-visualization 1.1 (its "corechart" API), which
 * is not on Maven Central; gwt-visualization 1.0.2 is. Only the members the 10x chart widgets call.
 */
package com.google.gwt.visualization.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Where the plot sits inside the chart, in pixels.
 */
public class ChartArea extends JavaScriptObject {
  public static ChartArea create() {
    return JavaScriptObject.createObject().cast();
  }

  protected ChartArea() {
  }

  public final native void setLeft(int left) /*-{
    this.left = left;
  }-*/;

  public final native void setTop(int top) /*-{
    this.top = top;
  }-*/;

  public final native void setWidth(int width) /*-{
    this.width = width;
  }-*/;

  public final native void setHeight(int height) /*-{
    this.height = height;
  }-*/;
}
