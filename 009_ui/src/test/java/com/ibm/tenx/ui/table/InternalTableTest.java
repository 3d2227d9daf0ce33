/*
 * Drives the table engine, taken from a Table through getInternalTable, with the calls the browser
 * makes: fetch, fireEvent with ComponentEvents, set of a property, and getUpdates. Most tests use
 * StaticTable, which holds 25 rows in memory at 10 per page, so its pages hold rows 0–9, 10–19 and
 * 20–24. The other tests subclass Table and override fetch(TableDataRequest), so each page comes
 * from that method, which records or shapes what it is asked. The engine reads the table's current
 * page, order, search text and selection on each fetch, so a test sets these on the table before
 * it fetches.
 */
package com.ibm.tenx.ui.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.FetchCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.event.ElementPut;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.page.Page;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The table engine as the browser drives it: fetches of pages, sorting and searching in memory,
 * requests to a fetching table, client selection, clicks on hyperlinks, and row changes.
 */
public class InternalTableTest {

	/** A table given 25 rows named "row 0".."row 24", sized by index. */
	private static final class StaticTable extends Table {
		/**
		 * Holds the last row that primaryHyperlinkClicked received; it stays null until a
		 * hyperlink click reaches the table.
		 */
		private TableRow _clicked;

		/**
		 * Rows are put in before the page size is set; 25 rows at 10 a page give a page count of 3
		 * (10, 10 and 5 rows).
		 */
		StaticTable() {
			super(Actions.NONE, false);
			addColumn("name", "Name", true);
			addColumn("size", "Size");
			List<TableRow> rows = new ArrayList<TableRow>();
			for (int i = 0; i < 25; i++) {
				// Keys "k0".."k24" follow the loop index, and "size" holds the index as a number,
				// so ordering by size gives key order. Ordering by the text of "name" would put
				// "row 10" before "row 2".
				DefaultTableRow row = new DefaultTableRow("k" + i);
				row.setValue("name", "row " + i);
				row.setValue("size", i);
				rows.add(row);
			}
			setRows(rows);
			setPageSize(10);
		}

		@Override
		public void primaryHyperlinkClicked(TableRow row, TableColumn column) {
			_clicked = row;
		}
	}

	/**
	 * The cast throws ClassCastException if getInternalTable returns anything other than an
	 * InternalTable.
	 */
	private static InternalTable engine(Table table) {
		return (InternalTable) table.getInternalTable();
	}

	/**
	 * Collects the keys in the order the engine returned the rows, so the assertions also check
	 * the sort.
	 */
	private static List<String> keys(TableData data) {
		List<String> keys = new ArrayList<String>();
		for (TableRow row : data.getRows()) {
			keys.add(row.getKey());
		}
		return keys;
	}

	@Test
	public void staticTableIsPagedSortedAndSearchedInMemory() throws BaseException {
		StaticTable table = new StaticTable();
		InternalTable it = engine(table);
		// without this the rows are ordered by the hyperlink column, by text
		table.setOrderBy("size", true);

		// getTotalRows counts every row in the table, here 25, not just the 10 rows on the page.
		TableData data = it.fetch();
		assertEquals(25, data.getTotalRows());
		assertEquals(Arrays.asList("k0", "k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9"), keys(data));
		assertEquals(3, table.getPageCount());

		// Page numbers start at 0, so page 2 is the last page and holds rows 20..24, five rows.
		table.setCurrentPage(2);
		assertEquals(Arrays.asList("k20", "k21", "k22", "k23", "k24"), keys(it.fetch()));
		assertFalse(table.hasMoreRows());

		// a click on the sorted header column turns the order around and starts again from page 0
		table.setOrderBy("size", true);
		// The event's value names the clicked column. Because the order was just set to ascending
		// size, the click reverses it to descending, and k24 comes first.
		it.fireEvent(new ComponentEvent(it.getId(), EventType.COLUMN_CLICKED, new StringValue("size"), 0, 0, 0, 0, null));
		assertEquals(0, table.getCurrentPage());
		assertEquals("k24", it.fetch().getRows().get(0).getKey());

		// The search ignores case: "ROW 1" finds "row 1".
		table.search("ROW 1");
		data = it.fetch();
		// "row 1" and "row 10".."row 19"
		assertEquals(11, data.getTotalRows());
		// The page is still 0 after the column click, so 10 of the 11 matches are shown.
		assertEquals(10, data.getRows().size());
	}

	@Test
	public void fetchingTableAsksForEachPageAndTheTotalOnce() throws BaseException {
		final List<TableDataRequest> requests = new ArrayList<TableDataRequest>();
		Table table = new Table(Table.Actions.NONE, false) {
			@Override
			public TableData fetch(TableDataRequest request) {
				requests.add(request);
				// The override gives a total of 42 only when the request asks for one, and -1
				// otherwise. It makes rows from startRow up to min(42, startRow + maxRows).
				DefaultTableData data = new DefaultTableData(request.needToPopulateTotalRows() ? 42 : -1);
				for (int i = request.getStartRow(); i < Math.min(42, request.getStartRow() + request.getMaxRows()); i++) {
					data.addRow("r" + i);
				}
				return data;
			}
		};
		table.addColumn("name", "Name");
		table.setPageSize(20);
		InternalTable it = engine(table);
		// The table never gets rows through setRows and overrides fetch, so the engine does not
		// treat it as static.
		assertFalse(it.isStatic());

		assertEquals(20, it.fetch().getRows().size());
		table.setCurrentPage(2);
		// Page 2 starts at row 40, and min(42, 40 + 20) = 42 leaves only r40 and r41.
		assertEquals(Arrays.asList("r40", "r41"), keys(it.fetch()));

		// Only the first request asks for the total. The engine keeps 42 from it, and 42 rows at
		// 20 a page give 3 pages.
		assertEquals(2, requests.size());
		assertTrue(requests.get(0).needToPopulateTotalRows());
		assertFalse(requests.get(1).needToPopulateTotalRows());
		assertEquals(40, requests.get(1).getStartRow());
		assertTrue(requests.get(1).isNext());
		assertEquals(42, table.getTotalRows());
		assertEquals(3, table.getPageCount());
	}

	@Test
	public void fetchingTableWithNoDataShowsNoRows() throws BaseException {
		Table table = new Table(Table.Actions.NONE, false) {
			@Override
			public TableData fetch(TableDataRequest request) {
				// A null result is treated as no rows.
				return null;
			}
		};
		table.addColumn("name", "Name");
		assertEquals(0, engine(table).fetch().getRows().size());
	}

	@Test
	public void rowsEqualInTheFirstSortColumnAreOrderedByTheNext() throws BaseException {
		StaticTable table = new StaticTable();
		// a column no row has a value in yet
		table.addColumn("note", "Note");
		// "note" is null in every row, so the first sort key ties everywhere and descending size
		// decides the order, putting k24 first.
		table.setOrderBy(Arrays.asList(new OrderBy("note", true), new OrderBy("size", false)));
		assertEquals("k24", engine(table).fetch().getRows().get(0).getKey());
	}

	@Test
	public void fetchAndCacheTableFindsRowsByKeyWithoutFetchingByKey() throws BaseException {
		Table table = new Table(Table.Actions.NONE, false) {
			{
				// The instance initializer sets fetch-and-cache before the engine's first fetch.
				setFetchAndCache(true);
			}

			@Override
			public TableData fetch(TableDataRequest request) {
				DefaultTableData data = new DefaultTableData();
				data.addRow("a");
				data.addRow("b");
				return data;
			}

			@Override
			public TableData fetch(List<String> keys) {
				// Throws if the table is asked for rows by key, so getRow below must be answered
				// from the rows cached by the earlier fetch.
				throw new UnsupportedOperationException();
			}
		};
		table.addColumn("name", "Name");
		engine(table).fetch();

		assertEquals("b", table.getRow("b").getKey());
		table.removeRow("b");
		// removeRow also drops the row from the cache, so the lookup now returns null.
		assertEquals(null, table.getRow("b"));
	}

	@Test
	public void browserSelectionAndHyperlinkClicksReachTheTable() throws BaseException {
		StaticTable table = new StaticTable();
		InternalTable it = engine(table);
		// The rows are loaded before any selection refers to their keys.
		it.fetch();
		final List<List<String>> selections = new ArrayList<List<String>>();
		table.addSelectionListener(new SelectionListener() {
			@Override
			public void onSelectionChanged(SelectionEvent e) {
				// Records the selection as the table sees it at the moment the event arrives.
				selections.add(((Table) e.getSource()).getSelectedKeys());
			}
		});

		// the browser sends its selected keys as an update, then the event
		it.set(Property.SELECTED_KEYS, new ArrayList<String>(Arrays.asList("k3", "k4")), false);
		// The event carries no value; the keys come from the property set just before.
		it.fireEvent(new ComponentEvent(it.getId(), EventType.SELECTION_CHANGED, null, 0, 0, 0, 0, null));
		assertEquals(Arrays.asList(Arrays.asList("k3", "k4")), selections);

		// The focused cell is given as a row key and a column name joined by "::". The
		// ACTION_PERFORMED event that follows passes that row, k7, to primaryHyperlinkClicked.
		it.set(Property.FOCUSED_CELL, "k7::name", false);
		it.fireEvent(new ComponentEvent(it.getId(), EventType.ACTION_PERFORMED, null, 0, 0, 0, 0, null));
		assertNotNull(table._clicked);
		assertEquals("k7", table._clicked.getKey());

		// a removed row leaves the selection
		table.removeRow("k3");
		assertEquals(Arrays.asList("k4"), table.getSelectedKeys());
		// Removing the row also lowers the total from 25 to 24.
		assertEquals(24, table.getTotalRows());
	}

	@Test
	public void changesOfShownRowsAreSentToTheBrowserRow() throws BaseException {
		StaticTable table = new StaticTable();
		InternalTable it = engine(table);
		// These calls render, load and manage the table. The first getUpdates result is discarded,
		// and the loop below looks only at what is queued after the row change.
		it.toValues();
		it.fetch();
		it.setManaged(true);
		it.getUpdates();
		// Change tracking is a static switch, and the end of this test turns it off again.
		Page.setTrackChanges(true);

		DefaultTableRow row = (DefaultTableRow) table.getRow("k2");
		// k2 is on page 0, the page being shown, so its change has to reach the browser.
		row.setValue("size", 99);
		table.refresh();

		boolean cellSent = false;
		boolean fetchQueued = false;
		for (ComponentUpdate update : it.getUpdates()) {
			if (update instanceof ElementPut) {
				// A row's element id is the engine id and the row key joined by ":".
				assertEquals(it.getId() + ":k2", update.getId());
				cellSent = true;
			} else if (update instanceof FetchCommand) {
				fetchQueued = true;
			}
		}
		assertTrue(cellSent);
		assertTrue(fetchQueued);
		Page.setTrackChanges(false);
	}

	@Test
	public void aRowAddedToTheShownPageCountsInTheShownRange() throws BaseException {
		StaticTable table = new StaticTable();
		// Page 2 shows rows 20..24; the new row makes it rows 20..25. The start and end rows count
		// from 0, so they are 20 and 25.
		table.setCurrentPage(2);
		engine(table).fetch();
		table.addRow(new DefaultTableRow("k25"));
		// the summary reads "21 to 26 of 26"
		assertEquals(20, table.getStartRow());
		assertEquals(25, table.getEndRow());
		assertEquals(26, table.getTotalRows());
	}

	@Test
	public void treeRowsGiveTheirChildrenWhenOpened() {
		Table table = new Table(Table.Actions.NONE, false) {};
		table.addColumn("name", "Name");
		// Expandable lets rows open to show children; the parent's createChildren is not called
		// until fetchChildren asks for them.
		table.setExpandable(true);
		final DefaultTableRow child = new DefaultTableRow("child");
		DefaultTreeTableRow parent = new DefaultTreeTableRow("parent") {
			@Override
			public List<TableRow> createChildren() {
				List<TableRow> children = new ArrayList<TableRow>();
				children.add(child);
				return children;
			}
		};
		table.setRows(Arrays.asList(parent));
		InternalTable it = engine(table);

		assertFalse(it.childrenFetched("parent"));
		// Fetching the children also marks them fetched and the parent expanded, and registers the
		// child, so getRow finds that same instance.
		TableData children = it.fetchChildren("parent");
		assertEquals(Arrays.asList("child"), keys(children));
		assertTrue(it.childrenFetched("parent"));
		assertTrue(table.isExpanded("parent"));
		assertSame(child, table.getRow("child", false));
	}

	@Test
	public void aSavedConfigurationWithoutPageSizeGivesTheDefaultPageSize() {
		StaticTable table = new StaticTable();
		// The saved configuration has only a search text, so the page size falls back to the
		// default rather than StaticTable's 10.
		table.setTableConfiguration(new TableConfiguration("{\"searchText\":\"row 1\"}"));
		assertEquals(Table.getDefaultPageSize(), table.getPageSize());
		assertEquals("row 1", table.getSearchText());
	}
}
