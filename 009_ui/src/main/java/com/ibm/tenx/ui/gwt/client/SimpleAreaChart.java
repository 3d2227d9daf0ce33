/*
 * Builds a chart component around an SVG element that is created hidden in the constructor.
 * createChart returns that element, addChart shows it and removeChart hides it again. Columns take
 * their series name from the KEY property, and the chart API always reports itself ready.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.List;

class SimpleAreaChart extends AbstractChart
{
  protected Element _svg;

  SimpleAreaChart(ComponentValues values)
  {
    super(values);
    
    // Created with the SVG namespace and hidden until addChart clears its display.
    _svg = createSVG();
    _svg.getStyle().setDisplay(Style.Display.NONE);
    getElement().appendChild(_svg);
  }

  private native static Element createSVG() /*-{
    return $wnd.document.createElementNS("http://www.w3.org/2000/svg", 'svg');
  }-*/;

  @Override
  protected native boolean isApiReady() /*-{
    return true;
  }-*/;

  @Override
  protected Object createChart(List<ComponentValues> rows, List<ChartColumnComponent> columns)
  {
    test(getID());
    return _svg;
  }

  private native void test(String id) /*-{
    var a = $wnd.document.getElementById(id);

    $wnd.d3.select(a).append("div").html("Testing 123");
  }-*/;

  @Override
  protected ChartColumnComponent createColumn(ComponentValues columnValues)
  {
    // The column's series name is its KEY property.
    String series = columnValues.getString(Property.KEY);
    return new ChartColumnComponent(this, columnValues, series);
  }

  @Override
  protected void listenToChart(Object chart)
  {
  }

  @Override
  protected void addChart(Object chart)
  {
    _svg.getStyle().clearDisplay();
  }

  @Override
  protected void removeChart(Object chart)
  {
    _svg.getStyle().setDisplay(Style.Display.NONE);
  }
  
}
