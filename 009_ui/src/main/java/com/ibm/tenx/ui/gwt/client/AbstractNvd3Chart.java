/*
 * Draws charts with the d3 and nv libraries into one svg element owned by each chart component.
 * createChart sizes and shows the svg and converts the rows into nv's series format: one object
 * per non-category column, each with a key, a values array of {x, y} points and an optional color.
 * It then hands that data to the subclass's createChart(type, data). finishChart, inside
 * nv.addGraph, applies the palette, the additional options and the click wiring, binds _data to
 * the svg with a 500 ms transition and redraws on window resize. addChart and removeChart only
 * toggle the svg's display.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.Date;
import java.util.List;

abstract class AbstractNvd3Chart extends AbstractChart {

  /**
   * Initialized as a field so it exists before the constructor hides it and appends it. Every
   * chart this component draws reuses it.
   */
  protected Element _svg = createSVG();

  protected AbstractNvd3Chart(ComponentValues values) {
    super(values);

    _svg.getStyle().setDisplay(Style.Display.NONE);
    getElement().appendChild(_svg);
  }

  /**
   * Parsing through innerHTML yields an element in the SVG namespace, which d3 can draw into.
   */
  private static native Element createSVG() /*-{
		var div = $doc.createElement('div');
		div.innerHTML = '<svg></svg>';
		return div.firstChild;
  }-*/;

  @Override
  protected void addChart(Object chart) {
    _svg.getStyle().clearDisplay();
  }

  @Override
  protected void removeChart(Object chart) {
    _svg.getStyle().setDisplay(Style.Display.NONE);
  }

  @Override
  protected Object createChart(List<ComponentValues> rows, List<ChartColumnComponent> columns) {
    // Column 0 is always the category (x) column; an empty column list throws here.
    ChartColumnComponent categoryCol = columns.get(0);
    JavaScriptObject data = createData(rows, categoryCol, columns);

    _svg.getStyle().setWidth(getWidth(), Style.Unit.PX);
    _svg.getStyle().setHeight(getHeight(), Style.Unit.PX);
    _svg.getStyle().clearDisplay();

    createChart(categoryCol.getType(), data);

    return _svg;
  }

  protected JavaScriptObject createData(List<ComponentValues> rows, ChartColumnComponent categoryCol,
          List<ChartColumnComponent> columns) {
    int numCols = columns.size();

    JsArray<JavaScriptObject> data = (JsArray<JavaScriptObject>) JavaScriptObject.createArray();
    // Starting at 1 skips the category column. Example: columns [month, sales, cost] and 12 rows
    // give 2 series of 12 points each.
    for (int i = 1; i < numCols; i++) {
      data.push(createSeries(rows, categoryCol, columns.get(i)));
    }

    return data;
  }

  protected JavaScriptObject createSeries(List<ComponentValues> rows,
          ChartColumnComponent categoryCol, ChartColumnComponent col) {
    // The column name becomes the series key, which the click handler receives back as
    // e.series.key.
    String name = col.getName();

    JavaScriptObject obj = JavaScriptObject.createObject();
    setString(obj, "key", name);
    setArray(obj, "values", createSeriesValues(rows, categoryCol, col));
    if (col.getColor() != null) {
      setString(obj, "color", col.getColor());
    }

    return obj;
  }

  private static JsArray<JavaScriptObject> createSeriesValues(List<ComponentValues> rows,
          ChartColumnComponent categoryCol, ChartColumnComponent col) {
    JsArray<JavaScriptObject> values = (JsArray<JavaScriptObject>) JavaScriptObject.createArray();
    for (ComponentValues row : rows) {
      values.push(createSeriesValue(row, categoryCol, col));
    }

    return values;
  }

  private static JavaScriptObject createSeriesValue(ComponentValues row,
          ChartColumnComponent categoryCol, ChartColumnComponent col) {
    JavaScriptObject obj = JavaScriptObject.createObject();

    // x comes from the category column and y from this column, and both go through the same type
    // conversion.
    populateSeriesValue(obj, "x", row, categoryCol);
    populateSeriesValue(obj, "y", row, col);

    return obj;
  }

  private static void populateSeriesValue(JavaScriptObject obj, String property,
          ComponentValues row, ChartColumnComponent col) {
    String type = col.getType();

    if (type.equals(Boolean.class.getName())) {
      setBoolean(obj, property, row.getBoolean(col.getName(), null));
    } else if (type.equals(Date.class.getName()) || type.equals("DateTime")
            || type.equals("TimeOfDay")) {
      Date d = row.getDate(col.getName());
      // Date.getYear is years since 1900. For example, 124 becomes 2024. Month stays zero-based,
      // matching the JavaScript Date constructor. The time of day is dropped only for Date
      // columns, which are shown by day. A null date throws here.
      boolean byDay = type.equals(Date.class.getName());
      setDate(obj, property, d.getYear() + 1900, d.getMonth(), d.getDate(), byDay ? 0 : d.getHours(),
              byDay ? 0 : d.getMinutes(), byDay ? 0 : d.getSeconds());
    } else if (type.equals(Double.class.getName()) || type.equals(Number.class.getName())) {
      setDouble(obj, property, row.getDouble(col.getName()));
    } else if (type.equals(String.class.getName())) {
      setString(obj, property, row.getString(col.getName()));
    } else {
      throw new RuntimeException("Unrecognized column type: " + type);
    }
  }

  protected static native void setArray(JavaScriptObject obj, String property,
          JsArray<JavaScriptObject> values) /*-{
		obj[property] = values;
  }-*/;

  protected static native void setBoolean(JavaScriptObject obj, String property, boolean value) /*-{
		obj[property] = value;
  }-*/;

  /**
   * The date is built in the browser's local time zone.
   */
  protected static native void setDate(JavaScriptObject obj, String property, int year, int month,
          int day, int hours, int minutes, int seconds) /*-{
    var d = new Date(year, month, day, hours, minutes, seconds);
		obj[property] = d;
  }-*/;

  protected static native void setDouble(JavaScriptObject obj, String property, double value) /*-{
		obj[property] = value;
  }-*/;

  protected static native void setString(JavaScriptObject obj, String property, String value) /*-{
		obj[property] = value;
  }-*/;

  protected abstract void createChart(String type, JavaScriptObject data);

  @Override
  protected void listenToChart(Object chart) {
    // nothing to do
  }

  /**
   * The point index equals the row index, because each series has exactly one point per row, in
   * row order.
   */
  private void fireChartClicked(String series, int categoryKeyIndex) {
    fireChartClicked(series, _categoryKeys.get(categoryKeyIndex));
  }

  /**
   * Requires the chart to have yAxis and discretebar members. It hides the axis min and max labels
   * and forwards bar clicks as series key and point index.
   */
  protected native void initChart(JavaScriptObject chart) /*-{
		var t = this;
		chart.yAxis.showMaxMin(false);
		chart.discretebar.dispatch.on('elementClick', function(e) {
			t.@com.ibm.tenx.ui.gwt.client.AbstractNvd3Chart::fireChartClicked(Ljava/lang/String;I)
					(e.series.key, e.pointIndex);
		});
  }-*/;

  private static String getModuleBaseURL() {
    return GWT.getModuleBaseURL();
  }

  @Override
  protected native boolean isApiReady() /*-{
    var ready = true;
    
    if ($wnd.d3 == null) {
      ready = false;
    } else if ($wnd.nv == null) {
      ready = false;
    }

    return ready;
  }-*/;

  @Override
  protected ChartColumnComponent createColumn(ComponentValues columnValues) {
    String series = columnValues.getString(Property.KEY);
    return new ChartColumnComponent(this, columnValues, series);
  }

  /**
   * For each additional option, the chart method of that name is called with the option's value.
   * Example: "showLegend" with false calls chart.showLegend(false). A name that is not a function
   * on the chart throws in JavaScript.
   */
  private void setOptions(JavaScriptObject chart) {
    if (_additionalOptions != null) {
      for (String option : _additionalOptions.keySet()) {
        Object value = getOption(option);
        setOption(chart, option, value);
      }
    }
  }

  protected native void setOption(JavaScriptObject chart, String option, Object value) /*-{
    chart[option](value);
  }-*/;

  /**
   * The order matters. The palette is set first, so an option named color can replace it, and
   * initChart runs after the options, so its axis setting wins. finishChartLoad runs before the
   * data is bound.
   */
  protected native void finishChart(JavaScriptObject chart, JavaScriptObject data) /*-{
		var t = this;
		$wnd.nv.addGraph(function() {
			chart.color($wnd.d3.scale.category20().range());
			t.@com.ibm.tenx.ui.gwt.client.AbstractNvd3Chart::setOptions(Lcom/google/gwt/core/client/JavaScriptObject;)(chart);
			t.@com.ibm.tenx.ui.gwt.client.AbstractNvd3Chart::initChart(Lcom/google/gwt/core/client/JavaScriptObject;)(chart);
			
			var selection = $wnd.d3.select(t.@com.ibm.tenx.ui.gwt.client.AbstractNvd3Chart::_svg);
			t.@com.ibm.tenx.ui.gwt.client.AbstractNvd3Chart::finishChartLoad()();

			selection.datum(t.@com.ibm.tenx.ui.gwt.client.AbstractNvd3Chart::_data)
					.transition().duration(500).call(chart);

			$wnd.nv.utils.windowResize(function() {
				chart.update();
			});

			return chart;
		});
  }-*/;

}
