/*
 * Line chart form of XYChart, drawn with the Google Visualization LineChart into the element with
 * the given id, with a bottom legend and a chart area taking 80% of the width and height.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

class LineChart extends XYChart
{
  LineChart(ComponentValues values)
  {
    super(values);
  }
  
  native protected void createChart(String elementId, JavaScriptObject data) /*-{
    var chart = new $wnd.google.visualization.LineChart($doc.getElementById(elementId));
    var options = {title:'',legend:{position:'bottom'},chartArea:{top:'10',width:'80%',height:'80%'}};
    chart.draw(data, options);
  }-*/;
}
