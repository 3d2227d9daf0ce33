/*
 * Adapts the generic chart component to the GWT Google Visualization wrapper. A static initializer
 * asks the loader for the core chart and gauge packages, and isApiReady reports whether the page's
 * API, including Gauge, is present. Each column definition becomes a GoogleChartColumnComponent
 * that maps a Java type name to a data-table column type. createData uses those types to fill a
 * DataTable cell by cell, while createOptions builds the size, chart area, per-series colors and
 * dotted-path extra options. Selections on a CoreChart come back through one lazily created
 * ChartSelectHandler per chart, which turns row and column indexes into series and category keys.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.ajaxloader.client.Properties;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.visualization.client.AbstractDataTable;
import com.google.gwt.visualization.client.ChartArea;
import com.google.gwt.visualization.client.DataTable;
import com.google.gwt.visualization.client.LegendPosition;
import com.google.gwt.visualization.client.Selection;
import com.google.gwt.visualization.client.TimeOfDay;
import com.google.gwt.visualization.client.VisualizationUtils;
import com.google.gwt.visualization.client.events.SelectHandler;
import com.google.gwt.visualization.client.visualizations.corechart.CoreChart;
import com.google.gwt.visualization.client.visualizations.corechart.Options;
import com.google.gwt.visualization.client.visualizations.corechart.Series;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.DateValue;
import com.ibm.tenx.ui.gwt.shared.value.DoubleValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.Date;
import java.util.List;

abstract class AbstractGoogleChart extends AbstractChart {

	/**
	 * Created on first use by getSelectHandler, so every chart object this component listens to
	 * shares one handler.
	 */
	private SelectHandler _selectHandler;

	static {
		// The load callback does nothing; readiness is reported instead through isApiReady.
		Runnable onLoadCallback = new Runnable() {
			public void run() {
			}
		};
		String[] libraries = { "corechart", "corechart", "corechart", "gauge", "corechart", "corechart" };
		// Runs once when the class is loaded, so all Google charts share one loading request.
		VisualizationUtils.loadVisualizationApi(onLoadCallback, libraries);
	}

	protected AbstractGoogleChart(ComponentValues values) {
		super(values);
	}

	@Override
	public void setTitle(String title) {
		super.setTitle(title);

		// Only a CoreChart gets the title pushed to it directly; any other chart object keeps it
		// only through super.
		if (_chart instanceof CoreChart) {
			((CoreChart) _chart).setTitle(title);
		}
	}

	@Override
	protected void addChart(Object chart) {
		// The chart object must be a GWT Widget, or this cast throws ClassCastException; the same
		// holds in removeChart.
		add((Widget) chart);
	}

	@Override
	protected void removeChart(Object chart) {
		remove((Widget) chart);
	}

	@Override
	protected void listenToChart(Object chart) {
		// Charts that are not a CoreChart get no select handler, so clicks on them never reach
		// fireChartClicked.
		if (chart instanceof CoreChart) {
			((CoreChart) chart).addSelectHandler(getSelectHandler());
		}
	}

	/**
	 * Returns true only when google, google.visualization and its Gauge constructor all exist, so
	 * a partly loaded API still reports false.
	 */
	@Override
	protected native boolean isApiReady() /*-{
    var ready = true;
    
    if ($wnd.google == null) {
      ready = false;
    } else if ($wnd.google.visualization == null) {
      ready = false;
    } else if ($wnd.google.visualization.Gauge == null) {
      ready = false;
    }

    return ready;
	}-*/;

	/**
	 * Columns are added in list order, so table column col matches columns.get(col) and its name
	 * lookup. Every entry must be a GoogleChartColumnComponent, or the cast fails. Example:
	 * columns [region String, sales Double] and 3 rows give a 3 by 2 table, where cell (1,1) holds
	 * the double under "sales" in rows.get(1).
	 */
	protected AbstractDataTable createData(List<ComponentValues> rows, List<ChartColumnComponent> columns) {
		DataTable dataTable = DataTable.create();

		int numRows = rows.size();
		int numColumns = columns.size();

		// add columns to the data table
		for (int col = 0; col < numColumns; col++) {
			GoogleChartColumnComponent column = (GoogleChartColumnComponent) columns.get(col);
			dataTable.addColumn(column.getColumnType(), column.getLabel());
		}

		// add the rows to the data table
		dataTable.addRows(numRows);
		for (int row = 0; row < numRows; row++) {
			ComponentValues rowValues = rows.get(row);

			// add each column to the current row
			for (int col = 0; col < numColumns; col++) {
				ChartColumnComponent column = columns.get(col);

				switch (((GoogleChartColumnComponent) columns.get(col)).getColumnType()) {
				case BOOLEAN:
					dataTable.setValue(row, col, rowValues.getBoolean(column.getName(), null));
					break;
				case DATE:
				case DATETIME:
					dataTable.setValue(row, col, rowValues.getDate(column.getName()));
					break;
				case NUMBER:
					dataTable.setValue(row, col, rowValues.getDouble(column.getName()));
					break;
				case STRING:
					dataTable.setValue(row, col, rowValues.getString(column.getName()));
					break;
				case TIMEOFDAY:
					dataTable.setValue(row, col, getTimeOfDay(rowValues, column.getName()));
					break;
				// The GoogleChartColumnComponent constructor assigns only the six types above, so
				// this arm is reached only if that mapping grows.
				default:
					throw new RuntimeException();
				}
			}
		}

		return dataTable;
	}

	private TimeOfDay getTimeOfDay(ComponentValues rowValues, String name) {
		return null;
	}

	private SelectHandler getSelectHandler() {
		if (_selectHandler == null) {
			_selectHandler = new ChartSelectHandler(this);
		}

		return _selectHandler;
	}

	protected Options createOptions() {
		Options options = Options.create();
		options.setWidth(getWidth());
		options.setHeight(getHeight());

		if (getTitle() != null) {
			options.setTitle(getTitle());
		}

		// The chart area is set only when both the legend width and the value axis width are known
		// (not -1). The plot then starts after the axis and takes the width that is left. Example:
		// width 600, legend 150 and axis 50 give left 50 and width 400.
		if ((getLegendWidth() != -1) && (getValueAxisWidth() != -1)) {
			ChartArea chartArea = ChartArea.create();
			chartArea.setLeft(getValueAxisWidth());
			chartArea.setWidth(getWidth() - getLegendWidth() - getValueAxisWidth());
			options.setChartArea(chartArea);
		}

		Options configuredSeriesOptions = null;

		// The first column is the category column and gets no series entry. index counts all
		// columns, while seriesIndex counts only data columns from 0. It advances even when a
		// column has no color, so the numbers stay aligned with the chart's series. Example:
		// columns [month, a, b with red] give series {"1": {color: red}}.
		int index = 0;
		int seriesIndex = 0;
		for (ChartColumnComponent col : getColumns()) {
			if (index > 0) {
				if (col.getColor() != null) {
					Options seriesOptions = Options.create();
					seriesOptions.set("color", col.getColor());

					if (configuredSeriesOptions == null) {
						configuredSeriesOptions = Options.create();
					}

					configuredSeriesOptions.set("" + seriesIndex, seriesOptions);
				}
				seriesIndex++;
			}
			index++;
		}
		// "series" is set only when at least one data column has a color.
		if (configuredSeriesOptions != null) {
			options.set("series", configuredSeriesOptions);
		}

		// Additional options are applied last, so they can replace anything set above.
		setAdditionalOptions(options);

		return options;
	}

	void setAdditionalOptions(Options options) {
		if (_additionalOptions != null) {
			for (String name : _additionalOptions.keySet()) {
				Value value = _additionalOptions.get(name);
				setAdditionalOption(options, name, value);
			}
		}
	}

	/**
	 * A null value is skipped. The name "legend" accepts top, right, bottom, left or none in any
	 * case, and any other string is ignored. Every other name is a dotted path: "hAxis.title"
	 * reuses or creates the nested hAxis object and sets title on it.
	 */
	protected void setAdditionalOption(Options options, String name, Value value) {
		if (value != null) {
			if (name.equals("legend")) {
				String position = ValueUtil.getString(value);
				if (position.equalsIgnoreCase("top")) {
					options.setLegend(LegendPosition.TOP);
				} else if (position.equalsIgnoreCase("right")) {
					options.setLegend(LegendPosition.RIGHT);
				} else if (position.equalsIgnoreCase("bottom")) {
					options.setLegend(LegendPosition.BOTTOM);
				} else if (position.equalsIgnoreCase("left")) {
					options.setLegend(LegendPosition.LEFT);
				} else if (position.equalsIgnoreCase("none")) {
					options.setLegend(LegendPosition.NONE);
				}
			} else {
				Options optionsToSet = options;
				String[] optionNames = name.split("\\.");
				for (int i = 0; i < optionNames.length - 1; i++) {
					try {
						// A TypeException from getObject while walking the path is rethrown
						// unchecked.
						Options existingOptions = (Options) optionsToSet.getObject(optionNames[i]);
						if (existingOptions == null) {
							existingOptions = Options.create();
							optionsToSet.set(optionNames[i], existingOptions);
						}
						optionsToSet = existingOptions;
					} catch (Properties.TypeException e) {
						throw new RuntimeException(e);
					}
				}
				String optionName = optionNames[optionNames.length - 1];
				// Only boolean, date, double and string values are written; any other Value kind
				// sets nothing.
				if (value instanceof BooleanValue) {
					optionsToSet.set(optionName, ((BooleanValue) value).get());
				} else if (value instanceof DateValue) {
					optionsToSet.set(optionName, ((DateValue) value).get());
				} else if (value instanceof DoubleValue) {
					optionsToSet.set(optionName, ((DoubleValue) value).get());
				} else if (value instanceof StringValue) {
					optionsToSet.set(optionName, ((StringValue) value).get());
				}
			}
		}
	}

	@Override
	protected ChartColumnComponent createColumn(ComponentValues columnValues) {
		Series series = null;

		String style = columnValues.getString(Property.STYLE);
		if (style != null) {
			if (style.equalsIgnoreCase("area_chart")) {
				series = Series.create();
				series.setType(Series.Type.AREA);
			} else if (style.equalsIgnoreCase("bar_chart")) {
				series = Series.create();
				series.setType(Series.Type.BARS);
			} else if (style.equalsIgnoreCase("line_chart")) {
				series = Series.create();
				series.setType(Series.Type.LINE);
			}
		}

		return new GoogleChartColumnComponent(this, columnValues, series);
	}

	/**
	 * A negative index means that dimension was not selected, and its key stays null. The column
	 * index goes straight into _columns, so index 0 is the category column, and the row index goes
	 * into _categoryKeys.
	 */
	private void fireChartClicked(int row, int column) {
		// find series and category ids
		String series = null;
		String category = null;
		if (column >= 0) {
			series = _columns.get(column).getKey();
		}
		if (row >= 0) {
			category = _categoryKeys.get(row);
		}
		fireChartClicked(series, category);
	}

	static final class GoogleChartColumnComponent extends ChartColumnComponent {
		private AbstractDataTable.ColumnType _columnType;

		/**
		 * Boolean, Date, Double and String are matched by fully qualified class name, while
		 * "DateTime" and "TimeOfDay" are plain tags. Any other type, java.lang.Number included,
		 * throws here at construction.
		 */
		GoogleChartColumnComponent(AbstractChart chart, ComponentValues columnValues, Series series) {
			super(chart, columnValues, series);

			String type = getType();

			if (type.equals(Boolean.class.getName())) {
				_columnType = AbstractDataTable.ColumnType.BOOLEAN;
			} else if (type.equals(Date.class.getName())) {
				_columnType = AbstractDataTable.ColumnType.DATE;
			} else if (type.equals("DateTime")) {
				_columnType = AbstractDataTable.ColumnType.DATETIME;
			} else if (type.equals(Double.class.getName())) {
				_columnType = AbstractDataTable.ColumnType.NUMBER;
			} else if (type.equals(String.class.getName())) {
				_columnType = AbstractDataTable.ColumnType.STRING;
			} else if (type.equals("TimeOfDay")) {
				_columnType = AbstractDataTable.ColumnType.TIMEOFDAY;
			} else {
				throw new RuntimeException("Unrecognized column type: " + type);
			}
		}

		AbstractDataTable.ColumnType getColumnType() {
			return _columnType;
		}
	}

	private static final class ChartSelectHandler extends SelectHandler {

		private AbstractGoogleChart _chart;

		private ChartSelectHandler(AbstractGoogleChart chart) {
			_chart = chart;
		}

		@Override
		public void onSelect(SelectEvent e) {
			// The cast holds because listenToChart registers this handler only on a CoreChart.
			// Only the first selection that is a cell, row or column is reported; the break stops
			// the loop after it.
			JsArray<Selection> selections = ((CoreChart) _chart._chart).getSelections();

			for (int i = 0; i < selections.length(); i++) {
				Selection selection = selections.get(i);

				if (selection.isCell()) {
					_chart.fireChartClicked(selection.getRow(), selection.getColumn());
					break;
				} else if (selection.isRow()) {
					_chart.fireChartClicked(selection.getRow(), -1);
					break;
				} else if (selection.isColumn()) {
					_chart.fireChartClicked(-1, selection.getColumn());
					break;
				}
			}
		}
	}
}
