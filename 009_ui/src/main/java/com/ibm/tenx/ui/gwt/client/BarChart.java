package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

class BarChart extends XYChart {
	private String _orientation;
	
	BarChart(ComponentValues values) {
		super(values);
	}
	
	public void set(Property property, Value value) {
		if (property == Property.ORIENTATION) {
			_orientation = ValueUtil.getString(value);
		}
		else {
			super.set(property, value);
		}
	}
	
	private String getOrientation() {
		return _orientation;
	}

	/**
	 * Builds a horizontal bar chart. The click handler reports the category of the point that was
	 * clicked; when highlighting is on, mouse-over does the same.
	 */
	protected native void createChart(String id, JavaScriptObject data) /*-{
	    var component = this;
	    var plotOptions = {};

	    var highlightNow = this.@com.ibm.tenx.ui.gwt.client.XYChart::_highlightNow;
	    if (highlightNow) {
	    	plotOptions.point = {events: {mouseOver: function(event) {
	    									var cat = event.target.category;
	    									if (cat != null) {
												component.@com.ibm.tenx.ui.gwt.client.XYChart::onPoint(*)(cat, event);
	    									}
							         	}}};
		}
	    
    	var chart;
    	chart = new $wnd.Highcharts.Chart({
			chart: { 
		           renderTo: id,
		           type: 'bar'
			},
		    title: {
		    },
		    plotOptions: {
		    	series: {
				  	cursor: 'pointer',
	                point: { 
	                	events: {
	                    	click: function(event) {
	                    		var cat = event.target.category;
					    		if(cat != null) {
                   					component.@com.ibm.tenx.ui.gwt.client.XYChart::onSelection(*)(cat);
                   				}
						    },
						    mouseOver: plotOptions.point ? plotOptions.point.events.mouseOver : null
                    	}
                	}
            	}
            },
			xAxis: {
				categories: data.categories,
                type: ['datetime']
			},
		    yAxis: {
		    	min: 0
		    },
            legend: {
   				enabled: data.series.length >= 1
			},
			series: data.series,
		    credits: {
		    	enabled: false
		    },
		    tooltip: {
			}
		});
        
        if (highlightNow) {
    		$entry(function() {
            	component.@com.ibm.tenx.ui.gwt.client.XYChart::highlightIfNecessary()();
    		}).call();
   		}

	}-*/;
}
