/*
 * Defines a results table with four fixed columns for severity, test, sub test and message. The
 * constructor calls addColumns, which builds each column from a label key, a header text looked up
 * through HealthCheckManager.getString with an English default, and a fixed width, then registers
 * them in that order. Only after that is the toolbar turned on. The column constants are static,
 * so every table instance gets the same headers and widths.
 */
package com.ibm.si.healthcheck.ui.results.plan;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;

import java.util.List;

/**
 * Table of all the plans
 *
 */
public class PlanTable extends Table {

	private static final long serialVersionUID = 1L;
	private final static String UI_RESULTS_NAME_DESC = HealthCheckManager.getString("UI_RESULTS_NAME_DESC", "<b>Name: </b>");
	private final static String UI_RESULTS_TEST_DESC = HealthCheckManager.getString("UI_RESULTS_TEST_DESC", "<b>Test Name: </b>");
	private final static String UI_RESULTS_SUB_TEST_DESC = HealthCheckManager.getString("UI_RESULTS_SUB_TEST_DESC", "<b>Sub Test Name: </b>");
	private static final String UI_RESULTS_SEVERITY_DESC = HealthCheckManager.getString("UI_RESULTS_SEVERITY_DESC", "<b>Severity: </b>");
	private final static String UI_RESULTS_MESSAGE_DESC = HealthCheckManager.getString("UI_RESULTS_MESSAGE_DESC", "<b>Message: </b>");
	private final static String UI_RESULTS_RECOMMENDATION_DESC = HealthCheckManager.getString("UI_RESULTS_RECOMMENDATION_DESC", "<b>Suggested Action: </b>");
	private final static String UI_RESULTS_HELP_DESC = HealthCheckManager.getString("UI_RESULTS_HELP_DESC", "<b>For more information: </b>");
	private final static String UI_RESULTS_FIX_DESC = HealthCheckManager.getString("UI_RESULTS_FIX_DESC", "<b>Fix it here: </b>");

	/**
	 * Each column uses three constants: the key it is registered under, its header text, and the
	 * width handed to TableColumn.setWidth.
	 */
	private final static String SEVERITY_LABEL = "l_Severity";
	private final static String SEVERITY_DESCRIPTION = HealthCheckManager.getString("UI_SEVERITY_DESCRIPTION", "Severity");
	/**
	 * Severity is the narrow column at 30, against 175 for each of the other three, so the four
	 * widths add up to 555.
	 */
	private final static int SEVERITY_WIDTH = 30;

	private final static String TEST_LABEL = "l_Test";
	private final static String TEST_DESCRIPTION = HealthCheckManager.getString("UI_TEST_DESCRIPTION", "Test");
	private final static int TEST_WIDTH = 175;

	private final static String SUBTEST_LABEL = "l_Subtest";
	private final static String SUBTEST_DESCRIPTION = HealthCheckManager.getString("UI_SUBTEST_DESCRIPTION", "SubTest");
	private final static int SUBTEST_WIDTH = 175;

	private final static String MESSAGE_LABEL = "l_Message";
	private final static String MESSAGE_DESCRIPTION = HealthCheckManager.getString("UI_MESSAGE_DESCRIPTION", "Message");
	private final static int MESSAGE_WIDTH = 175;

	private List<Health> reports;

	/**
	 * Constructor
	 */
	public PlanTable() {
		super(Actions.NONE, true);
		// Columns are added before setToolbarVisible runs, so the table already has its full
		// column set when its toolbar is switched on.
		addColumns();
		this.setToolbarVisible(true);
	}

	/**
	 * Method to add all the necessary columns to this table
	 */
	private void addColumns() {
		// All four columns are created and sized before any is added. The order of the addColumn
		// calls below sets the column order, with severity first and message last.
		TableColumn severity = new TableColumn(SEVERITY_LABEL, SEVERITY_DESCRIPTION);
		TableColumn test = new TableColumn(TEST_LABEL, TEST_DESCRIPTION);
		TableColumn subtest = new TableColumn(SUBTEST_LABEL, SUBTEST_DESCRIPTION);
		TableColumn message = new TableColumn(MESSAGE_LABEL, MESSAGE_DESCRIPTION);
		severity.setWidth(SEVERITY_WIDTH);
		test.setWidth(TEST_WIDTH);
		subtest.setWidth(SUBTEST_WIDTH);
		message.setWidth(MESSAGE_WIDTH);
		addColumn(severity);
		addColumn(test);
		addColumn(subtest);
		addColumn(message);
	}

	/*
	 * TODO: finish this
	 */
	@Override
	public TableData fetch(TableDataRequest request) throws BaseException {
		DefaultTableData data = new DefaultTableData();
		if(request == null)
			return null;
		List<Health> reports = retrieveReports();
		List<Health> filteredReports = null;
		String searchString = request.getSearchText();
		return null;
	}

	private List<Health> retrieveReports() {
		return null;
	}

}
