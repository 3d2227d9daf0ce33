/*
 * Builds small charts and checks the table the browser fetches: a category column plus one column
 * per series, and one row per category. A click event carrying a column key and a row key is
 * mapped back to the series and category it names. Categories given as numbers give a numeric
 * category column.
 */
package com.ibm.tenx.ui.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.value.HashMapValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

/**
 * A chart's data as the browser fetches it, and a click on it.
 */
public class ChartTest {

	@Test
	public void seriesBecomeColumnsAndCategoriesRowsAndClicksFindThem() {
		// The errors series has no cpu value, and the warnings series has no disk value.
		BarChart chart = new BarChart();
		Series errors = new Series("errors", "Errors");
		errors.addValue("disk", 3);
		errors.addValue("memory", 1);
		Series warnings = new Series("warnings", "Warnings");
		warnings.addValue("memory", 5);
		warnings.addValue(new Category("cpu"), 2);
		chart.addSeries(errors);
		chart.addSeries(warnings);

		List<ChartColumn> columns = chart.getColumns();
		// The three columns are the category column plus the two series, in the order they were
		// added.
		assertEquals(3, columns.size());
		assertEquals(String.class.getName(), columns.get(0).getColumnType());
		assertEquals("Warnings", columns.get(2).getText());

		TableData data = chart.fetch();
		List<? extends TableRow> rows = data.getRows();
		// There is one row per category, in the order first seen: disk, memory, cpu.
		assertEquals(3, rows.size());
		TableRow memory = rows.get(1);
		assertEquals("memory", memory.getValue(Chart.CATEGORY));
		// Series values come back as Doubles, so 1 is read as 1.0.
		assertEquals(1.0, memory.getValue(columns.get(1).getName()));
		assertEquals(5.0, memory.getValue(columns.get(2).getName()));
		// The cpu row has no errors value, so that cell is null.
		assertNull(rows.get(2).getValue(columns.get(1).getName()));

		final List<ChartEvent> clicks = new ArrayList<ChartEvent>();
		chart.addChartListener(new ChartListener() {
			@Override
			public void onChartClicked(ChartEvent e) {
				clicks.add(e);
			}
		});
		HashMap<String, Value> clicked = new HashMap<String, Value>();
		clicked.put("series", new StringValue(columns.get(2).getKey()));
		clicked.put("category", new StringValue(rows.get(2).getKey()));
		// The event payload holds only the keys of the column and the row; the chart resolves them
		// to "warnings" and "cpu".
		chart.fireEvent(new ComponentEvent(chart.getId(), EventType.CHART_CLICKED, new HashMapValue(clicked), 0, 0, 0,
				0, null));
		assertEquals(1, clicks.size());
		assertEquals("warnings", clicks.get(0).getSeries());
		assertEquals("cpu", clicks.get(0).getCategory());
	}

	@Test
	public void numericCategoriesAreSentAsNumbers() {
		LineChart chart = new LineChart();
		Series s = new Series("load");
		s.addValue(2010, 7);
		chart.addSeries(s);
		assertEquals(Double.class.getName(), chart.getColumns().get(0).getColumnType());
		// The category 2010 is sent as the Double 2010.0, not as text.
		assertEquals(2010.0, chart.fetch().getRows().get(0).getValue(Chart.CATEGORY));
	}
}
