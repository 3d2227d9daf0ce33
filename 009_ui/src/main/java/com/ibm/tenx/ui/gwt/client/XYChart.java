package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

abstract class XYChart extends AbstractNvd3Chart
  {
  private boolean _stacked;

  protected XYChart(ComponentValues values)
    {
    super(values);
    }

  protected boolean isStacked()
    {
    return _stacked;
    }
  
  @Override
  public void set(Property property, Value value)
    {
    if (property == Property.STACKED)
      _stacked = ValueUtil.getBoolean(value);
    else
      super.set(property, value);
    }

  /**
   * Turns off tooltips and the chart's own controls, and fires a selection event after each render
   * so listeners see the redrawn state.
   */
  protected native void initXYChart(JavaScriptObject chart)
/*-{
    var thiz = this;
    chart
      .tooltip.enabled(false)
    ;
    if (chart.showControls)
        chart.showControls(false);

    chart.dispatch.on('renderEnd', function() {
      $entry(function() {
        thiz.@com.ibm.tenx.ui.gwt.client.XYChart::fireSelectionEvent()();
      })();
    });
  }-*/;

  /**
   * Dates print at DAY precision; any other value is HTML-escaped before it is shown as a tick
   * label.
   */
  protected native void initCategoryAxis(
      JavaScriptObject chart,
      JavaScriptObject axis)
/*-{
    axis
        .tickFormat(function(v) {
          if (v && Object.prototype.toString.call(v) === '[object Date]')
            return dateFormat(v, @com.ibm.tenx.ui.gwt.client.Esp::DAY);
          else
            return _.escape(v);
        })
    ;
  }-*/;

  /**
   * Values that are not dates are returned as they are, without escaping.
   */
  protected native void initValueAxis(
      JavaScriptObject chart,
      JavaScriptObject axis)
/*-{
    axis
    .tickFormat(function(v) {
      if (v && Object.prototype.toString.call(v) === '[object Date]')
        return dateFormat(v, @com.ibm.tenx.ui.gwt.client.Esp::DAY);
      return v;
    })
    ;
  }-*/;
  }
