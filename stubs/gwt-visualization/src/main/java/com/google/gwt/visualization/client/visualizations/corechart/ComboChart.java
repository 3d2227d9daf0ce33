/*
 * Stand-in for the class of the same name in gwt-visualization 1.1 (its "corechart" API), which
 * is not on Maven Central; gwt-visualization 1.0.2 is. Only the members the 10x chart widgets call.
 */
package com.google.gwt.visualization.client.visualizations.corechart;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.visualization.client.AbstractDataTable;

/**
 * Draws each series as bars, a line or an area.
 */
public class ComboChart extends CoreChart {
  public static class Options extends com.google.gwt.visualization.client.visualizations.corechart.Options {
    public static Options create() {
      return JavaScriptObject.createObject().cast();
    }

    protected Options() {
    }

    public final native void setSeries(int index, Series series) /*-{
      if (this.series == null) {
        this.series = {};
      }
      this.series[index] = series;
    }-*/;

    public final void setSeriesType(Series.Type type) {
      setSeriesType(type.toString());
    }

    private native void setSeriesType(String type) /*-{
      this.seriesType = type;
    }-*/;
  }

  public ComboChart(AbstractDataTable data, Options options) {
    super(data, options);
  }

  @Override
  protected native JavaScriptObject createJso(Element parent) /*-{
    return new $wnd.google.visualization.ComboChart(parent);
  }-*/;
}
