/*
 * Stand-in for the class of the same name in gwt-visualization 1.1 (its "corechart" API), which
 * is not on Maven Central; gwt-visualization 1.0.2 is. Only the members the 10x chart widgets call.
 */
package com.google.gwt.visualization.client.visualizations.corechart;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.visualization.client.AbstractDataTable;

public class ColumnChart extends CoreChart {
  public ColumnChart(AbstractDataTable data, Options options) {
    super(data, options);
  }

  @Override
  protected native JavaScriptObject createJso(Element parent) /*-{
    return new $wnd.google.visualization.ColumnChart(parent);
  }-*/;
}
