/*
 * Stand-in for the class of the same name in gwt-visualization 1.1 (its "corechart" API), which
 * is not on Maven Central; gwt-visualization 1.0.2 is. Only the members the 10x chart widgets call.
 */
package com.google.gwt.visualization.client.visualizations.corechart;

import com.google.gwt.ajaxloader.client.Properties;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.visualization.client.ChartArea;
import com.google.gwt.visualization.client.CommonChartOptions;

import java.util.Date;

/**
 * Drawing options shared by the core charts; any option can also be set by name.
 */
public class Options extends CommonChartOptions {
  public static Options create() {
    return JavaScriptObject.createObject().cast();
  }

  protected Options() {
  }

  public final JavaScriptObject getObject(String key) throws Properties.TypeException {
    return this.<Properties>cast().getObject(key);
  }

  public final void set(String key, Boolean value) {
    this.<Properties>cast().set(key, value);
  }

  public final void set(String key, Date value) {
    this.<Properties>cast().set(key, value);
  }

  public final void set(String key, Double value) {
    this.<Properties>cast().set(key, value);
  }

  public final void set(String key, JavaScriptObject value) {
    this.<Properties>cast().set(key, value);
  }

  public final void set(String key, String value) {
    this.<Properties>cast().set(key, value);
  }

  public final native void setChartArea(ChartArea chartArea) /*-{
    this.chartArea = chartArea;
  }-*/;

  public final native void setCurveType(String curveType) /*-{
    this.curveType = curveType;
  }-*/;

  public final native void setHAxisOptions(AxisOptions options) /*-{
    this.hAxis = options;
  }-*/;

  public final native void setIsStacked(boolean isStacked) /*-{
    this.isStacked = isStacked;
  }-*/;

  public final native void setPointSize(int pointSize) /*-{
    this.pointSize = pointSize;
  }-*/;

  public final native void setVAxisOptions(AxisOptions options) /*-{
    this.vAxis = options;
  }-*/;
}
