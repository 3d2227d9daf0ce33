/*
 * Shows the health-check modules' properties as an expandable two-column tree table and lets the
 * user toggle boolean values, hide and reveal rows, add child properties and collect the enabled
 * tests. Refresh loads every scanner from ClassHolder and asks it for its Properties. AddProperty
 * merges them into the Node tree under root through BuildTree, and Refresh then installs a single
 * root PropertyRow and applies the stored hidden list. Value edits update the node, its row
 * component and the stored config through healthCheckManager.setProperty together. Hidden rows
 * live in hiddenRows and are saved as the comma-joined "ui.hidden" property, and selection changes
 * rebuild the description HTML label.
 */
package com.ibm.si.healthcheck.ui.property;

import com.ibm.si.healthcheck.ClassHolder;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScanInterface;
import com.ibm.si.healthcheck.ScannerWrapper;
import com.ibm.si.healthcheck.ui.core.SIUser;
import com.ibm.si.healthcheck.ui.util.Node;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.app.Application;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertyTable extends Table {

	/**
	 * Labels are looked up through HealthCheckManager with English fallbacks; NAME and VALUE also
	 * serve as column keys and as the root row's cell values.
	 */
	private static final String NAME = HealthCheckManager.getString("UI_NAME", "Name");
	private static final String VALUE = HealthCheckManager.getString("UI_VALUE", "Value");
	private static final String PROPERTIES = HealthCheckManager.getString("UI_PROPERTIES", "Tests");

	private static final String PROPERTY_NAME = HealthCheckManager.getString("UI_PROPERTY_NAME", "Property Name");
	private static final String VALUE_COLUMN_NAME = HealthCheckManager.getString("UI_VALUE_COLUMN_NAME", "Property Value");
	private static final String NO_SELECTED_KEYS = HealthCheckManager.getString("UI_NO_SELECTED_KEYS", "No Selected Keys");
	private static final String NO_SELECTED_KEYS_MSG = HealthCheckManager.getString("UI_NO_SELECTED_KEYS_MSG", "Select one existing property to append a sub-property.");
	private static final String REVEAL_PROPERTIES = HealthCheckManager.getString("UI_REVEAL_PROPERTIES", "Reveal Properties");
	
	/**
	 * These are bold HTML prefixes that the selection handler joins into each property's
	 * description block.
	 */
	private static final String NAME_DESC = HealthCheckManager.getString("UI_PROP_NAME_DESC", "<b>Name: </b>");
	private static final String PROPERTY_ID_DESC = HealthCheckManager.getString("UI_PROP_PROPERTY_ID_DESC", "<b>Property ID: </b>");
	private static final String VENDOR_TAG_DESC = HealthCheckManager.getString("UI_PROP_VENDOR_TAG_DESC", "<b>Vendor Tag: </b>");
	private static final String DEFAULT_VALUE_DESC = HealthCheckManager.getString("UI_PROP_DEFAULT_VALUE_DESC", "<b>Default: </b>");
	private static final String DESCRIPTION_DESC = HealthCheckManager.getString("UI_PROP_DESCRIPTION_DESC", "<b>Description: </b>");
	
	/**
	 * The constructor replaces this node, and the same tree is handed to CreateDialog and
	 * HiddenPropertyTable, so their changes act on the table's tree.
	 */
	Node root = new Node();
	String classVar = "";
	String rootName = PROPERTIES;
	HTML descLabel;
	/**
	 * The manager is taken from the current application's user when the table is built, and the
	 * cast requires that user to be an SIUser.
	 */
	HealthCheckManager healthCheckManager = ((SIUser)Application.currentApplication().getUser()).getHealthCheckManager();
	/**
	 * Keys are row IDs and values are the detached nodes; this map is the only source used when
	 * writing "ui.hidden".
	 */
	Hashtable<String, Node> hiddenRows = new Hashtable<String, Node>();
	/**
	 * The constructor already runs Refresh, so keys added later through setIgnoredProps only
	 * filter later AddProperty calls.
	 */
	List<String> ignoreProps = new ArrayList<String>();
	PropertyTable thisPropTable = this;

	/**
	 * Columns and table attributes are set before Refresh fills the rows, and the description
	 * listener is attached once the tree is loaded.
	 */
	public PropertyTable(String cVar, HTML descriptionLabel) {
		super(Table.Actions.NONE, true);
		setupColumns();
		setupTableAttributes();
		classVar = cVar;
		descLabel = descriptionLabel;
		root = new Node();
		root.setName(rootName);
		root.setVendorTag("healthCheck");
		Refresh();
		addListener(new DescriptionSelectionHandler(descLabel));
	}
	private void setupColumns() {
		TableColumn nameColumn = new TableColumn(NAME, PROPERTY_NAME);
		nameColumn.setWidth(500);
		TableColumn valueColumn = new TableColumn(VALUE, VALUE_COLUMN_NAME );
		addColumn(nameColumn);
		addColumn(valueColumn);
	}
	
	private void setupTableAttributes() {
		setExpandable(true);
		setPagingBarsVisible(false);
		setBottomPagingBarVisible(false);
		setToolbarVisible(false);
		setQuickFilterVisible(false);
		setSortable(false);
	}
	
	/**
	 * Appends to the list without removing duplicates and without rebuilding the tree.
	 */
	public void setIgnoredProps(List<String> ignore) {
		ignoreProps.addAll(ignore);
	}
	
	/**
	 * Both fetch overloads throw; rows are supplied directly through setRows in Refresh instead.
	 */
	public TableData fetch(TableDataRequest request) throws BaseException {
		throw new UnsupportedOperationException();
	}

	public TableData fetch(List<String> keys) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Fetches properties from each module and adds them to the property table
	 */
	public void Refresh () {
		// The admin flag is passed to each scanner before retrieveProperties, so the properties a
		// scanner returns may depend on it.
		boolean isAdmin = Application.currentApplication().getUser().isSystemAdministrator();
		ClassHolder classHolder = new ClassHolder();
		classHolder.obtainClassInformation("healthCheck", "classes");
		Hashtable<String, ScannerWrapper> classes = classHolder.getClassInformation();
		Set<String> keys = classes.keySet();

		// A failure in one scanner is caught and printed, so the remaining modules still load.
		for(String key : keys) {
			try {
				ScannerWrapper current = classes.get(key);
				String vendorTag = current.getVendorTag();
				String longName = current.getLongName();
				Object classInstance = current.getInstance();
				ScanInterface si = (ScanInterface)classInstance;
				si.setUserInfo(isAdmin);
				si.setHealthCheckManager(healthCheckManager);
				Properties props = si.retrieveProperties();
				if(props != null) {
					// add property for module enabled/disabled status
					props.setProperty(longName, healthCheckManager.getProperty(vendorTag, longName, "true"));
					AddProperty(props, vendorTag);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// builds the table that is the property tree
		List<TableRow> rows = new ArrayList<TableRow>();
		// The table holds a single top-level row built from root.
		rows.add(new PropertyRow(root, NAME, VALUE));
		setRows(rows);
		
		// Root is expanded so the modules show right after loading.
		setExpanded(root.getID(), true);
		
		// hide whatever rows the user doesn't want to see
		List<String> hiddenKeys = new ArrayList<String>();
		// The stored hidden list is comma-separated and goes through the same path as a manual
		// hide.
		Collections.addAll(hiddenKeys, healthCheckManager.getProperty("healthCheckUI", "ui.hidden", "").split(","));
		hideKeys(hiddenKeys);
	}
	
	/**
	 * Creates a dialog that allows the user to create a child property
	 */
	public Object create() {
		// Exactly one selected row is required; the method returns whichever dialog it shows,
		// either the error or the create dialog.
		List<String> selectedKeys = getSelectedKeys();
		if(selectedKeys.size()!=1){
			ErrorDialog d = new ErrorDialog(NO_SELECTED_KEYS, NO_SELECTED_KEYS_MSG);
			d.setVisible(true);
			return d;
		}
		CreateDialog d = new CreateDialog(root, selectedKeys, this);
		d.setVisible(true);
		return d;
	}
	
	/**
	 * Returns the instances of the tests which are enabled
	 */
	public ArrayList<Object> getTests() {
		// Enabled state is read from config rather than from the tree. Missing values default to
		// "false", and the comparison ignores case, so "TRUE" counts. A scanner whose getInstance
		// throws is left out.
		ArrayList<Object> testsToRun = new ArrayList<Object>();
		ClassHolder classHolder = new ClassHolder();
		classHolder.obtainClassInformation("healthCheck", "classes");
		Hashtable<String, ScannerWrapper> classes = classHolder.getClassInformation();
		Set<String> keys = classes.keySet();
		for(String key : keys) {
			ScannerWrapper current = classes.get(key);
			String vendorTag = current.getVendorTag();
			String longName = current.getLongName();
			String enabled = healthCheckManager.getProperty(vendorTag, longName, "false").toLowerCase();
			if(enabled.equals("true")) {
				try {
					testsToRun.add(current.getInstance());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return testsToRun;
	}
	
	public Node getRoot() {
		return root;
	}
	
	public void AddProperty(Properties p, String vendorTag) {
		AddProperty(p, vendorTag, false);
	}
	
	/**
	 * Adds properties to property tree.  The defaultValues boolean determines if the properties added are
	 * the default values.
	 */
	public void AddProperty(Properties p, String vendorTag, boolean defaultValues) {
		// properties given a configured position in the tree
		ArrayList<String> highPriorityProps = new ArrayList<String>();
		// Entries are lower-cased, and a key matches on its last dotted segment, lower-cased too:
		// "com.x.Timeout" is checked as "timeout". A key ending in "." such as "a." is compared
		// whole.
		Collections.addAll(highPriorityProps, healthCheckManager.getProperty("healthCheckUI", "ui.highPriority", "").toLowerCase().split(","));
		
		Set<Map.Entry<Object, Object>> set = p.entrySet();
		for(Map.Entry<Object, Object> entry : set) {
			if(!ignoreProps.contains((String)entry.getKey())) {
				String key = (String)entry.getKey();
				// this strips off the class name of the property if it has one
				int index = key.lastIndexOf(".");
				String priorityName = key;
				if(index != -1 && index + 1 < key.length()) {
					priorityName = key.substring(index + 1);
				}
				if(highPriorityProps.contains(priorityName.toLowerCase())) {
					// High-priority keys are placed at the configured "ui.highPriority.loc"
					// position, which defaults to -1.
					root.BuildTree(vendorTag, (String)entry.getKey(), (String)entry.getValue(), defaultValues, healthCheckManager.getIntProperty("healthCheckUI", "ui.highPriority.loc", -1));
				} else {
					root.BuildTree(vendorTag, (String)entry.getKey(), (String)entry.getValue(), defaultValues);
				}
			}
		}
		// Runs after every batch so the newly added top-level nodes also lose their parent link.
		CleanRoot();
	}
	
	public void setClassVar(String s) {
		classVar = s;
	}
	
	public String getClassVar() {
		return classVar;
	}
	
	/**
	 * This prevents the root from appearing in the returned nodes of the tree
	 */
	public void CleanRoot() {
		// After this, top-level nodes report no parent, and hideKeys and the description handler
		// map that case back to root.
		ArrayList<Node> rootChildren = root.getChildren();
		for(Node child : rootChildren) {
			child.setParent(null);
		}
	}
	
	/**
	 * Recursively sets the value of the boolean property to the given value
	 */
	public void toggleTree(Node n, String value) {
		// Only nodes whose value is "true" or "false" in any case are changed and persisted. Other
		// nodes are left alone, but their children are still visited; for example, a text node
		// holding boolean children still has those children toggled.
		if(n == null) {
			return;
		}
		if(n.getValue().equalsIgnoreCase(Boolean.toString(true)) || n.getValue().equalsIgnoreCase(Boolean.toString(false))) {
			n.setValue(value);
			if(n.hasContent()) {
				// only nodes shown in the table have a row to update
				((PropertyRow)n.getContent()).setComponentValue(value);
			}
			healthCheckManager.setProperty(n.getVendorTag(), n.getID(), n.getValue());
		}
		for(Node child : n.getChildren()) {
			toggleTree(child, value);
		}
	}
	
	/**
	 * Hides all selected rows
	 */
	public void hideSelected() {
		// Selected boolean rows are set to false and persisted before they are hidden, so hiding
		// also disables them.
		setSelected(false);
		hideKeys(getSelectedKeys());
	}
	
	/**
	 * Hides the rows identified by the key values
	 */
	private void hideKeys(List<String> keys) {
		// For each key the root and unknown rows are skipped. Otherwise the row is detached from
		// its parent row, the node is hidden and recorded. The whole hidden set is saved only
		// once, after the loop.
		for(String key : keys) {
			// the root itself is never hidden
			if(key.equals(root.getID())) {
				continue;
			}
			PropertyRow row = (PropertyRow)getRow(key);
			if(row == null) {
				continue;
			}
			Node n = row.getNode();
			
			// top-level nodes have no parent, so they are attached to the root row
			Node parentNode = (n.hasParent())? n.getParent() : root;
			((PropertyRow)parentNode.getContent()).removeChild((TableRow)n.getContent());
			n.hide();
			hiddenRows.put(key, n);
		}
		setHiddenProperty();
		clearSelection();
	}
	
	/**
	 * Sets the hidden property to the user's configuration
	 */
	private void setHiddenProperty() {
		// Order follows Hashtable iteration and is therefore unspecified. The trailing comma is
		// trimmed, so {a, b} becomes "a,b" or "b,a", and an empty set stores "".
		Set<String> hiddenKeys = hiddenRows.keySet();
		String hiddenProperty = "";
		for(String key : hiddenKeys) {
			hiddenProperty += key + ",";
		}
		if(hiddenProperty.length() > 0) {
			hiddenProperty = hiddenProperty.substring(0, hiddenProperty.length() - 1);
		}
		healthCheckManager.setProperty("healthCheckUI", "ui.hidden", hiddenProperty);
	}
	
	/**
	 * Sets up a dialog that allows the user to select which hidden properties to reveal
	 */
	public void revealRowDialog() {
		// The hiddenRows map given to HiddenPropertyTable is the same map, and on OK it is saved
		// again after the inner table's doOkay has run.
		Dialog d = new Dialog(
				REVEAL_PROPERTIES, 
				500, 
				500, 
				true, 
				Buttons.OK) {
			@Override
			protected void doOkay() {
				((HiddenPropertyTable)getContent()).doOkay();
				PropertyTable.this.setHiddenProperty();
				super.doOkay();
			}
		};
		HiddenPropertyTable hiddenPropTable = new HiddenPropertyTable(root, hiddenRows);
		d.setContent(hiddenPropTable);
		d.setVisible(true);
	}
	
	/**
	 * Sets all selected rows to either the value of true or false
	 */
	public void toggleSubTree(boolean value) {
		// Unlike setSelected, this recurses through each selected row's whole subtree.
		List<String> keys = getSelectedKeys();
		for(String key : keys){
			PropertyRow row = (PropertyRow)getRow(key);
			Node current = row.getNode();
			toggleTree(current, Boolean.toString(value));
		}
	}
	
	/**
	 * Sets all selected boolean properties equal to the passed in value
	 */
	public void setSelected(boolean value) {
		List<String> keys = getSelectedKeys();
		for(String key : keys){
			PropertyRow row = (PropertyRow)getRow(key);
			Node current = row.getNode();
			// Only values that currently hold the opposite boolean are flipped and persisted;
			// non-boolean rows are untouched.
			if(current.getValue().equalsIgnoreCase(Boolean.toString(!value))){
				current.setValue(Boolean.toString(value));
				row.setComponentValue(Boolean.toString(value));
				healthCheckManager.setProperty(current.getVendorTag(), current.getID(), current.getValue());
			}
		}
	}
	
	/**
	 * Expands or collapses the root and children of the root
	 */
	public void expandAll(boolean value) {
		// Each row from getRows is expanded or collapsed with the third argument set to true.
		List<PropertyRow> rows = getRows();
		for(PropertyRow row : rows){
			setExpanded(row, value, true);
		}
	}
	
	public void expandSubTree(boolean value) {
		// Same as expandAll, but limited to the selected rows.
		List<String> keys = getSelectedKeys();
		for(String key : keys) {
			PropertyRow row = (PropertyRow)getRow(key);
			setExpanded(row, value, true);
		}
	}
	
	/**
	 * Handler for the description panel
	 */
	private class DescriptionSelectionHandler implements SelectionListener {
		HTML descLabel;
		
		public DescriptionSelectionHandler(HTML descriptionLabel) {
			descLabel = descriptionLabel;
		}
		
		public void onSelectionChanged(SelectionEvent e) {
			String allDescriptions = "";
			// Builds one block per selected row with name, ID, vendor tag, stored default and
			// description; the root row is skipped, and the label is replaced on every change,
			// becoming empty when nothing qualifies.
			for(String key : getSelectedKeys()){
				if(key.equals(root.getID())) {
					continue;
				}
				Node current = ((PropertyRow)PropertyTable.this.getRow(key)).getNode();
				// only want to create descriptions for the selected and ungrouped rows
				if((current.hasParent() && thisPropTable.isExpanded(current.getParent().getID())) || !current.hasParent()){
					String name = NAME_DESC + PropertyRow.formatName(current.getName()) + "\n";
					String id = PROPERTY_ID_DESC + current.getID() + "\n";
					String vendor = VENDOR_TAG_DESC + current.getVendorTag() + "\n";
					String defaultValue = DEFAULT_VALUE_DESC + healthCheckManager.getDefaultProperty(current.getVendorTag(), current.getID(), "") + "\n";
					String description = DESCRIPTION_DESC + DescriptionHandler.getDescription(key) + "\n";
					allDescriptions += name + id + vendor + defaultValue + description + "\n";
				}
			}
			descLabel.setHTML(allDescriptions);			
		}
	}
}
