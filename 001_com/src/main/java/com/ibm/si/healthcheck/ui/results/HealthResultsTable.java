/*
 * A paged, searchable, sortable table of Health reports; selecting rows writes their full details
 * as HTML into a linked panel. The framework calls fetch(request) for a page: it filters the
 * report list with search, sorts it with HealthTableComparator, turns the page into ResultsRow
 * objects and caches them in allRows. Later lookups by key through fetch(keys) and the selection
 * handler depend on that cache. Reports must be supplied through setReports or addReports before
 * rows appear.
 */
package com.ibm.si.healthcheck.ui.results;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ui.core.SIUser;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.app.Application;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.OrderBy;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class HealthResultsTable extends Table {
    
    private static final boolean DEBUG = false;
    private static final long serialVersionUID = 9082895597645409287L;
    
    private static final String UI_RESULTS_NAME_DESC = HealthCheckManager.getString("UI_RESULTS_NAME_DESC", "<b>Name: </b>");
    private static final String UI_RESULTS_TEST_DESC = HealthCheckManager.getString("UI_RESULTS_TEST_DESC", "<b>Test Name: </b>");
    private static final String UI_RESULTS_SUB_TEST_DESC = HealthCheckManager.getString("UI_RESULTS_SUB_TEST_DESC", "<b>Sub Test Name: </b>");
    private static final String UI_RESULTS_SEVERITY_DESC = HealthCheckManager.getString("UI_RESULTS_SEVERITY_DESC", "<b>Severity: </b>");
    private static final String UI_RESULTS_MESSAGE_DESC = HealthCheckManager.getString("UI_RESULTS_MESSAGE_DESC", "<b>Message: </b>");
    private static final String UI_RESULTS_RECOMMENDATION_DESC = HealthCheckManager.getString("UI_RESULTS_RECOMMENDATION_DESC", "<b>Suggested Action: </b>");
    private static final String UI_RESULTS_HELP_DESC = HealthCheckManager.getString("UI_RESULTS_HELP_DESC", "<b>For more information: </b>");
    private static final String UI_RESULTS_FIX_DESC = HealthCheckManager.getString("UI_RESULTS_FIX_DESC", "<b>Fix it here: </b>");

    private static final String NAMES_LABEL = "l_Names";
    private static final String NAMES_DESCRIPTION = HealthCheckManager.getString("UI_NAMES_DESCRIPTION", "Names");
    private static final int NAMES_WIDTH = 115;
    private static final String TEST_LABEL = "l_Test";
    private static final String TEST_DESCRIPTION = HealthCheckManager.getString("UI_TEST_DESCRIPTION", "Test");
    private static final int TEST_WIDTH = 185;
    private static final String SUBTEST_LABEL = "l_Subtest";
    private static final String SUBTEST_DESCRIPTION = HealthCheckManager.getString("UI_SUBTEST_DESCRIPTION", "SubTest Name");
    private static final int SUBTEST_WIDTH = 185;
    private static final String SEVERITY_LABEL = "l_Severity";
    private static final String SEVERITY_DESCRIPTION = HealthCheckManager.getString("UI_SEVERITY_DESCRIPTION", "Severity");
    private static final int SEVERITY_WIDTH = 30;
    private static final String MESSAGE_LABEL = "l_Message";
    private static final String MESSAGE_DESCRIPTION = HealthCheckManager.getString("UI_RESULTS_MESSAGE_DESCRIPTION", "Message");
    private static final int MESSAGE_WIDTH = 150;

    private static final String DOWNLOAD_REPORT = HealthCheckManager.getString("UI_DOWNLOAD_REPORT","Download Report");
    
    /**
     * Filled by setReports or addReports and filtered and sorted in place of a copy when no search
     * text is given, since fetch sorts the same list it is handed.
     */
    private List<Health> reports; // reports displayed in table
    private HTML healthDescription = new HTML();
    /**
     * The one selection listener registered on this table; setInfo swaps it so two handlers never
     * write at once.
     */
    private ResultsDescriptionSelectionHandler resultsDescription;
    
    // Rows created by fetch, so they can be looked up again by key.
    private Hashtable<String,DefaultTableRow> allRows = new Hashtable<String,DefaultTableRow>();
    
    /**
     * Reading this field requires the current application's user to be an SIUser, or construction
     * fails with a ClassCastException.
     */
    private HealthCheckManager healthCheckManager = ((SIUser) Application.currentApplication().getUser()).getHealthCheckManager();

    public HealthResultsTable() {
        super(Actions.NONE, true);
        
        addColumns();
        
        setToolbarVisible(true);

        resultsDescription = new ResultsDescriptionSelectionHandler(healthDescription);
        addListener(resultsDescription);
    }
    
    public void addButton(Button button) {
        addAction(button);
    }
    
    /**
     * Column widths are fixed except for the message column, which gets only a minimum width so it
     * can take leftover space; severity is added first so it shows as the leftmost column.
     */
    private void addColumns() {
        TableColumn names = new TableColumn(NAMES_LABEL, NAMES_DESCRIPTION);
        TableColumn test = new TableColumn(TEST_LABEL, TEST_DESCRIPTION);
        TableColumn subtest = new TableColumn(SUBTEST_LABEL, SUBTEST_DESCRIPTION);
        TableColumn severity = new TableColumn(SEVERITY_LABEL,SEVERITY_DESCRIPTION);
        TableColumn message = new TableColumn(MESSAGE_LABEL,MESSAGE_DESCRIPTION);

        Extent namesWidth = new Extent(NAMES_WIDTH);
        names.setWidth(namesWidth);
        
        Extent testWidth = new Extent(TEST_WIDTH);
        test.setWidth(testWidth);
        
        Extent subtestWidth = new Extent(SUBTEST_WIDTH);
        subtest.setWidth(subtestWidth);
        
        Extent severityWidth = new Extent(SEVERITY_WIDTH);
        severity.setWidth(severityWidth);
        
        Extent messageWidth = new Extent(MESSAGE_WIDTH);
        message.setMinWidth(messageWidth);

        addColumn(severity);
        addColumn(names);
        addColumn(test);
        addColumn(subtest);
        addColumn(message);
    }
    
    /**
     * Lazily creates an empty list so fetch can run and show zero rows before any reports were
     * set.
     */
    private List<Health> retrieveReports() {
        if (reports == null) {
            reports = new ArrayList<Health>();
        }

        return reports;
    }

    public void setReports(List<Health> reports) {
        this.reports = reports;
    }

    public boolean addReport(Health report) {
        return reports.add(report);
    }

    /**
     * A null argument is replaced by an empty list, so adding null leaves the table's list
     * unchanged and returns false.
     */
    public boolean addReports(List<Health> reports) {
        if(reports == null) {
            reports = new ArrayList<Health>();
        }
        
        return this.reports.addAll(reports);
    }
    
	/**
	 * Serves only rows already built by fetch(TableDataRequest); keys not in allRows are skipped,
	 * so a key never paged in yields no row.
	 */
	@Override
	public TableData fetch(List<String> keys) {
		DefaultTableData rows = new DefaultTableData();
    	
        for (String key : keys) {
            DefaultTableRow row = allRows.get(key);
            if (row != null) {
            	rows.addRow(row);
            }
        }
    			
    	return rows;
	}
    
    /**
     * Applies each search term in turn as an AND filter: a report is kept when any of message,
     * name, subtest, severity or test name contains the term, ignoring case. For ["disk","error"]
     * it keeps reports matching "disk", then recurses with ["error"] on that subset, then with an
     * empty array, which returns the result. A null or empty term returns the list as it stands at
     * that depth.
     */
    public static List<Health> search(List<Health> reports, String[] searchKeys) {
        if(searchKeys == null || searchKeys.length == 0) {
            return reports;
        }
        
        if(reports == null || reports.size() == 0) {
            return new ArrayList<Health>();
        }
        
        ArrayList<Health> searched = new ArrayList<Health>();
        String key = searchKeys[0];
        
        if(key == null || key.equals("")) {
            return reports;
        }

        for(Health h : reports) {
            if(h.getMessage().toLowerCase().contains(key.toLowerCase()) ||
                    h.getName().toLowerCase().contains(key.toLowerCase()) ||
                    h.getSubTestName().toLowerCase().contains(key.toLowerCase()) ||
                    h.getSeverity().toString().toLowerCase().contains(key.toLowerCase()) ||
                    h.getTestName().toLowerCase().contains(key.toLowerCase())) {
                searched.add(h);
            }
        }
        
        String[] newSearchKeys = null;
        try {
            // For the last term this copies an empty array, which ends the recursion through the
            // first check above.
            newSearchKeys = Arrays.copyOfRange(searchKeys, 1, searchKeys.length);
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (IllegalArgumentException e) {
        } catch (NullPointerException e) { }
        
        return search(searched, newSearchKeys);
    }
	
    /**
     * Builds one page: reports are filtered by the space-split search text, then sorted, then rows
     * start through start+maxRows-1 are turned into rows, clipped to the list size. For startRow
     * 20, maxRows 10 and 25 matches, rows 20 to 24 are returned with a total of 25. With a null
     * request an empty page is returned.
     */
    @Override
    public TableData fetch(TableDataRequest request) throws BaseException {
        DefaultTableData rows = new DefaultTableData();
        if (request == null) {
            return rows;
        }

        List<Health> allReports = retrieveReports();

        List<Health> reports = null;
        String searchText = request.getSearchText();
        if(searchText != null && !searchText.equals("")) {
            reports = search(allReports, searchText.split(" "));
        } else {
            reports = allReports;
        }

        try {
            HealthTableComparator comp = new HealthTableComparator();
            List<OrderBy> sorts = request.getOrderBy();
            // Only the first OrderBy picks the sort column; the names and test columns match no
            // branch and keep the constructor's severity order.
            comp._orderBy = sorts;
            if (!sorts.isEmpty()) {
                String label = sorts.get(0).getName();

                if (label != null) {
                    if (label.equals(MESSAGE_LABEL)) {
                        comp.setOrder(HealthTableComparator.Order.Message);
                    } else if (label.equals(SEVERITY_LABEL)) {
                        comp.setOrder(HealthTableComparator.Order.Severity);
                    } else if (label.equals(SUBTEST_LABEL)) {
                        comp.setOrder(HealthTableComparator.Order.Subtest);
                    }
                }

                // Without any sort, ascending stays false, so reports come in descending severity
                // level.
                comp.setAscending(sorts.get(0).isAscending());
            }

            Collections.sort(reports, comp);

            int start = request.getStartRow();
            int end = start + request.getMaxRows();

            for (int i = start; i < end && i < reports.size(); i++) {
                Health h = reports.get(i);
                DefaultTableRow row = new ResultsRow(h);
                // Rows are cached by key so fetch(keys) and the selection handler can find them
                // later; reports with equal hash codes share a key and the later row replaces the
                // earlier one.
                allRows.put(row.getKey(), row);
                rows.addRow(row);
            }

            // The total is the filtered count, not the full report count, so paging follows the
            // search result.
            rows.setTotalRows(reports.size());

        } catch (Exception e) {
        }
        return rows;
    }
    
    /**
     * Redirects selection details to another HTML component, removing the old listener first so
     * only one handler stays registered.
     */
    public void setInfo(HTML info) {
        healthDescription = info;
        removeListener(resultsDescription);
        resultsDescription = new ResultsDescriptionSelectionHandler(healthDescription);
        addListener(resultsDescription);
    }

    private class ResultsDescriptionSelectionHandler implements SelectionListener {
        HTML descLabel;
        public ResultsDescriptionSelectionHandler(HTML descriptionLabel) {
            descLabel = descriptionLabel;
        }

        /**
         * Rebuilds the whole text from the current selection on each change, one block per
         * selected key separated by a blank line; an empty selection clears the panel. Each key is
         * looked up with getRow and cast to ResultsRow, so it must come from a row built by this
         * table. Help and fix links are added only when their URL is non-empty.
         */
        @Override
        public void onSelectionChanged(SelectionEvent e) {
            String allDescriptions = "";
            for (String key : getSelectedKeys()) {
                Health h = ((ResultsRow) getRow(key)).getHealth();
                allDescriptions += UI_RESULTS_NAME_DESC + h.getName() + "\n";
                allDescriptions += UI_RESULTS_TEST_DESC + h.getTestName() + "\n";
                allDescriptions += UI_RESULTS_SUB_TEST_DESC + h.getSubTestName() + "\n";
                allDescriptions += UI_RESULTS_SEVERITY_DESC + h.getSeverity() + "\n";
                allDescriptions += UI_RESULTS_MESSAGE_DESC + h.getMessage() + "\n";
                allDescriptions += UI_RESULTS_RECOMMENDATION_DESC + h.getRecommendation() + "\n";
                if(h.getHelpUrl() != null && h.getHelpUrl().length() > 0)
                    allDescriptions += UI_RESULTS_HELP_DESC + "<a href=\"" + h.getHelpUrl() + "\">" + h.getHelpUrl() + "</a>" + "\n";
                if(h.getFixUrl() != null && h.getFixUrl().length() > 0)
                    allDescriptions += UI_RESULTS_FIX_DESC + "<a href=\"" + h.getFixUrl() + "\">" + h.getFixUrl() + "</a>" + "\n";
                allDescriptions += "\n";
            }

            descLabel.setHTML(allDescriptions);
        }
    }

    /**
     * A table row tied to one Health; its key is the report's hash code as a decimal string, and
     * its cell values are keyed by the column labels added in addColumns.
     */
    private class ResultsRow extends DefaultTableRow {
        private Health health;

        ResultsRow(Health h) {
            super(Integer.toString(h.hashCode()));
            setHealth(h);
        }

        public Health getHealth() {
            return health;
        }

        /**
         * Setting the health also refills every cell, so the row never shows values from an
         * earlier report.
         */
        public void setHealth(Health h) {
            health = h;
            setupValues();
        }
        
        private void setupValues() {
            HorizontalPanel severityPanel = new HorizontalPanel();
            severityPanel.add(getIcon(health));
            // The severity cell holds a panel with an icon and a text label rather than a plain
            // value.
            severityPanel.add(new Label(health.getSeverity()));
            
            setValue(NAMES_LABEL, health.getName());
            setValue(TEST_LABEL,health.getTestName());
            setValue(SUBTEST_LABEL,health.getSubTestName());
            setValue(SEVERITY_LABEL,severityPanel);
            setValue(MESSAGE_LABEL, health.getMessage());
        }

        /**
         * Starts from the information icon and replaces it by severity: WARNING shows the check
         * icon, ERROR the warning icon and SEVERE the error icon; any other severity keeps
         * information.
         */
        private Icon getIcon(Health h) {
            Icon icon = Icon.information();

            Health.Severity severity = h.getSeverity();
            switch (severity) {
            case WARNING:
                icon = Icon.check();
                break;
            case ERROR: 
                icon = Icon.warning();
                break;
            case SEVERE:
                icon = Icon.error();
                break;
            }

            return icon;
        }
    }

    /**
     * Orders reports by severity level, subtest name or message, as set by setOrder, with
     * ascending defaulting to false. Under severity order, levels 3 and 1 give 2, returned as -2
     * when descending, so the higher level comes first. Under subtest or message order, strings
     * compare with compareTo and a null value sorts first.
     */
    public static class HealthTableComparator implements Comparator<Health> {
        
        protected enum Order {
            Severity, Subtest, Message;
        }

        /**
         * Assigned by fetch but not read in compare.
         */
        public List<OrderBy> _orderBy;
        private Order order;
        private boolean ascending;
        
        public HealthTableComparator() {
            setOrder(Order.Severity);
        }

        int comp = 0;
        String comp1 = null;
        String comp2 = null;
        
        public int compare(Health h1, Health h2) {
            int compare = 0;
            // A null report compares as equal to anything, so nulls stay where the sort leaves
            // them.
            if (h1 == null || h2 == null) {
                return compare;
            }
            
            switch (getOrder()) {
            case Subtest:
                comp1 = h1.getSubTestName();
                comp2 = h2.getSubTestName();
                break;
            case Message:
                comp1 = h1.getMessage();
                comp2 = h2.getMessage();
                break;
            case Severity:
            default:
                comp = h1.getSeverity().getLevel()-h2.getSeverity().getLevel();
            }
            // With severity order, comp1 stays null unless an earlier call set it, so the level
            // difference is normally kept. A null on either side sorts first.
            if(comp1==null){
                if(Order.Severity!=order){
                    // a null value sorts first
                    comp=comp2==null?0:-1;
                }
            }else{
                comp = comp2 == null ? 1 : comp1.compareTo(comp2);
            }
            // Applied last so ascending and descending share one comparison and differ only in
            // sign.
            int modifier = ascending ? 1 : -1;
            return comp * modifier;
        }

        public void setOrder(Order order) {
            this.order = order;
        }

        public Order getOrder() {
            return order;
        }

        public void setAscending(boolean ascending) {
            this.ascending = ascending;
        }
    }
    
    

}
