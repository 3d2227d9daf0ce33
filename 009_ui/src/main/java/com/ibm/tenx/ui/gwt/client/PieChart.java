package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.List;

class PieChart extends AbstractNvd3Chart
{
   PieChart(ComponentValues values)
   {
      super(values);
   }

   @Override
   protected JavaScriptObject createData(List<ComponentValues> rows, AbstractChart.ChartColumnComponent categoryCol,
            List<AbstractChart.ChartColumnComponent> columns)
   {
      // The parent class builds nvd3 series; the pie chart uses only the first series.
      JavaScriptObject data = super.createData(rows, categoryCol, columns);
      return createPieChartData(data);
   }

   /**
    * Turns the first series' {x, y} points into {label, value} slices; for example, {x:"A", y:3}
    * becomes {label:"A", value:3}. The data must hold at least one series.
    */
   private native JavaScriptObject createPieChartData(JavaScriptObject data) /*-{
		var pieData = [];
		// we only have one data set from the super class...
		var dataSet = data[0];
		for ( var i = 0; i < dataSet.values.length; i++) {
			pieData.push({
				label : dataSet.values[i].x,
				value : dataSet.values[i].y
			});
		}
		return pieData;
   }-*/;

   /**
    * Draws the chart into the element with id chartId, using a 350 ms transition.
    */
   @Override
   protected native void createChart(String chartId, JavaScriptObject data) /*-{
		var chart = $wnd.nv.models.pieChart().x(function(d) {
			return d.label;
		}).y(function(d) {
			return d.value;
		});
		var canvas = $doc.getElementById(chartId);
		$wnd.d3.select(canvas).datum(data).transition().duration(350).call(chart);
   }-*/;

   /**
    * Bracket access lets keys containing punctuation such as '.' reach the matching nvd3 setter.
    */
   @Override
   protected native void setOption(JavaScriptObject chart, String key, Object value) /*-{
		// keys with punctuation, such as '.' need to be
		// accessed via an array index
		chart[key](value);
   }-*/;
}
