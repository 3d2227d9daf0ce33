/*
 * Table listing the properties the user has hidden, one row per entry in the hiddenRows map.
 * Unhiding works the same from the Set Visible button, the Reveal All button or doOkay. Each key's
 * node is unhidden, its own table row is put back under its parent's row in the property tree at
 * the position the parent reports, the row here is removed, and the key leaves the map. The map
 * object is the one the constructor received, so these removals are visible to whoever passed it
 * in.
 */
package com.ibm.si.healthcheck.ui.property;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ui.util.Node;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.DefaultTreeTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;

import java.util.Hashtable;
import java.util.List;

public class HiddenPropertyTable extends Table {

	private static final String NAME = HealthCheckManager.getString("UI_NAME", "Name");
	private static final String NAME_COLUMN_TITLE = HealthCheckManager.getString("UI_NAME_COLUMN_TITLE", "Property Name");
	private static final String REVEAL_ALL = HealthCheckManager.getString("UI_REVEAL_ALL", "Reveal All");
	private static final String SET_VISIBLE = HealthCheckManager.getString("UI_SET_VISIBLE", "Set Visible");
	/**
	 * Keyed by property ID; fetch rebuilds the rows from this map each time, so it decides what
	 * the table lists.
	 */
	Hashtable<String,Node> hiddenRows;
	Node root;

	public HiddenPropertyTable(Node root, Hashtable<String,Node> hiddenRows) {
        super(Table.Actions.NONE, true);
		this.hiddenRows = hiddenRows;
		this.root=root;
		setupColumns();
		setupButtons();
		setupTable();
	}

	private void setupColumns() {
		TableColumn nameColumn = new TableColumn(NAME,NAME_COLUMN_TITLE);
		nameColumn.setWidth(500);
		addColumn(nameColumn);
	}

	private void setupTable() {
        setPagingBarsVisible(true);
        setBottomPagingBarVisible(true);
        setToolbarVisible(true);
        setQuickFilterVisible(true);
        setSortable(false);
        setFetchAndCache(true);
	}

	private void setupButtons() {
		Button unhide = new Button(SET_VISIBLE);
		unhide.addActionListener(new ActionListener(){

			@Override
			public void onActionPerformed(ActionEvent e) {
				// Each selected key is unhidden and then dropped from the map, so later fetches no
				// longer list it.
				List<String> keys = getSelectedKeys();
				for(int pos=0;pos<keys.size();pos++)
				{
					unhide(keys.get(pos));
					hiddenRows.remove(keys.get(pos));
				}
				clearSelection();

			}});
		addAction(unhide);

		Button unhideAll = new Button(REVEAL_ALL);
		unhideAll.addActionListener(new ActionListener(){

			@Override
			public void onActionPerformed(ActionEvent e) {
				// The loop only reads the key set, and the map is cleared once afterwards, so
				// hiddenRows is not changed while its keys are being iterated.
				for(String key:hiddenRows.keySet())
				{
					unhide(key);
				}
				hiddenRows.clear();
				clearSelection();

			}});
		addAction(unhideAll);

	}

	@Override
	public TableData fetch(TableDataRequest request) throws BaseException {
		DefaultTableData rows = new DefaultTableData();

		// Every hidden entry is returned whatever the request asks for, and the total row count
		// equals the map size.
		for(String key: hiddenRows.keySet()) {
			HiddenRow row = new HiddenRow(hiddenRows.get(key));
			row.setValue(NAME, key);
            rows.addRow(row);
		}
		rows.setTotalRows(hiddenRows.size());
		return rows;
	}

	@Override
	public TableData fetch(List<String> arg0) {

		throw new UnsupportedOperationException();
	}

	public void unhide(String key)
	{
		// The key must match a row currently in this table, because that row is cast to HiddenRow
		// and unhidden.
		HiddenRow current = (HiddenRow) getRow(key);
		current.unhide();
		removeRow(key);
	}

	public void doOkay()
	{
		for(String key: this.getSelectedKeys()) {
			unhide(key);
			hiddenRows.remove(key);
		}
		clearSelection();
	}


    private class HiddenRow extends DefaultTableRow {

        private static final long serialVersionUID = 1L;
        Node node;

        public HiddenRow(Node n)
        {
            // The row's key is the node's ID.
            super(n.getID());
            node = n;
            this.setValue(NAME, n.getID());
        }

        public void unhide()
        {
        	node.unhide();
        	// A node without a parent is top-level, so its row goes back under the root node's
        	// row.
        	Node parent = node.getParent()==null?root:node.getParent();
        	// The row is inserted at the position the parent node reports for it rather than
        	// appended at the end.
        	int position = parent.getExpectedRowPosition(node);
        	((DefaultTreeTableRow)parent.getContent()).addChild((TableRow)node.getContent(), position);
        }

        public String getId()
        {
            return node.getID();
        }
    }

}
