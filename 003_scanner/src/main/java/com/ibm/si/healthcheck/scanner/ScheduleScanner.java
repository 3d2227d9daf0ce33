/*
 * Runs two database checks on scheduled services and turns what they find into Health records.
 * Execute reads the timeout, the error cap, the on/off switches and the active-status text, then
 * submits each enabled check in turn to a thread pool and waits a bounded time for it before
 * starting the next. The mailbox check reports when more than one row of its named query has the
 * active status. The services check reports every service name its query returns, and handles the
 * purge service by looking for an external purge marker file. Findings go to results, timeouts go
 * to toolErrors, and progress lines go to a queue that callers read through Progress.
 */
package com.ibm.si.healthcheck.scanner;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScanInterface;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.jdbc.JDBCService;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/*
 * This supports the Schedule Scan tests (Mailbox Evaluate, Service Disable, and Purge Service Disable),
 * and calls methods to run the tests.
 *
 */
public class ScheduleScanner implements ScanInterface {
	/**
	 * Each text below comes from HealthCheckManager.getString by key, with the second argument as
	 * the fallback; texts holding %s are later filled through String.format with a sub-test or
	 * service name.
	 */
	static final String scannerName = HealthCheckManager.getString(
			"SS_SCANNER_NAME", "Schedule Scanner");
	static final String schedulescanner_Test_Name = HealthCheckManager
			.getString("SCHEDULESCANNER_TEST_NAME", "Schedule Scanner");
	static final String schedulescanner_Requesting_Info = HealthCheckManager
			.getString("SCHEDULESCANNER_REQUESTING_INFO",
					"Requesting information from database...");
	static final String schedulescanner_Sched_Scan = HealthCheckManager
			.getString("SCHEDULESCANNER_SCHED_SCAN", "ScheduleScanner");

	static final String schedulescanner_Multiple_Active = HealthCheckManager
			.getString("SCHEDULESCANNER_MAILBOX_MESSAGE",
					"There is more than one entry that is active");
	static final String schedulescanner_Disable_Mailbox = HealthCheckManager
			.getString("SCHEDULESCANNER_MAILBOX_REC",
					"Disable one or more MailboxEvaluateAllAutomaticRules* services.");
	static final String schedulescanner_Mailbox_Sub_Name = HealthCheckManager.getString(
			"SCHEDULESCANNER_MAILBOX_SUBTEST", "Multiple Mailbox Rules Activity");
	static final String schedulescanner_Mailbox_Evaluate = HealthCheckManager
			.getString("SCHEDULESCANNER_MAILBOX_NAME",
					"MailboxEvaluateAllAutomaticRules");
	/**
	 * With an empty fallback, the mailbox finding carries an empty location, help link and fix
	 * link unless these keys are set.
	 */
	static final String schedulescanner_Mailbox_Loc = HealthCheckManager
			.getString("SCHEDULESCANNER_MAILBOX_LOCATION", "");
	static final String schedulescanner_Mailbox_Help = HealthCheckManager
			.getString("SCHEDULESCANNER_MAILBOX_HELP", "");
	static final String schedulescanner_Mailbox_Fix = HealthCheckManager
			.getString("SCHEDULESCANNER_MAILBOX_FIX", "");

	static final String schedulescanner_Services_Message = HealthCheckManager
			.getString("SCHEDULESCANNER_SERVICES_MESSAGE",
					"The schedule for %s has been disabled");
	static final String schedulescanner_Services_Enable = HealthCheckManager
			.getString("SCHEDULESCANNER_SERVICES_REC",
					"Enable the schedule for %s");
	static final String schedulescanner_Services_Sub_Name = HealthCheckManager
			.getString("SCHEDULESCANNER_SERVICES_SUBTEST", "Service Disabled");
	static final String schedulescanner_Services_Disabled = HealthCheckManager
			.getString("SCHEDULESCANNER_SERVICES_NAME", "ServiceDisabled");
	static final String schedulescanner_Services_Loc = HealthCheckManager
			.getString("SCHEDULESCANNER_SERVICES_LOCATION",
					"/Sterling Integrator/dashboard/Deployment/Schedules/");
	static final String schedulescanner_Services_Help = HealthCheckManager
			.getString("SCHEDULESCANNER_SERVICES_HELP", "");
	static final String schedulescanner_Services_Fix = HealthCheckManager
			.getString("SCHEDULESCANNER_SERVICES_FIX", "");

	static final String schedulescanner_PurgeService_Message = HealthCheckManager
			.getString("SCHEDULESCANNER_PURGESERVICE_MESSAGE",
					"The internal purge service has been disabled and there is no external purge running.");
	static final String schedulescanner_PurgeService_Rec = HealthCheckManager
			.getString(
					"SCHEDULESCANNER_PURGESERVICE_REC",
					"Reactivate the internal purge service or run the external purge service.");
	static final String schedulescanner_PurgeService_Sub_Name = HealthCheckManager
			.getString("SCHEDULESCANNER_PURGESERVICE_SUBTEST",
					"Purge Service Disabled");
	static final String schedulescanner_PurgeService_Disabled = HealthCheckManager
			.getString("SCHEDULESCANNER_PURGESERVICE_NAME",
					"PurgeServiceDisabled");
	static final String schedulescanner_PurgeService_Loc = HealthCheckManager
			.getString("SCHEDULESCANNER_PURGESERVICE_LOCATION",
					"/Sterling Integrator/dashboard/Deployment/Schedules/");
	static final String schedulescanner_PurgeService_Help = HealthCheckManager
			.getString("SCHEDULESCANNER_PURGESERVICE_HELP", "");
	static final String schedulescanner_PurgeService_Fix = HealthCheckManager
			.getString("SCHEDULESCANNER_PURGESERVICE_FIX", "");

	static final String schedulescanner_ExternalPurge_Message = HealthCheckManager
			.getString("SCHEDULESCANNER_EXTERNALPURGE_MESSAGE",
					"The internal purge service has been disabled because an external purge is running.");
	static final String schedulescanner_ExternalPurge_Rec = HealthCheckManager
			.getString("SCHEDULESCANNER_EXTERNALPURGE_REC",
					"Continue running the external purge service or reactivate the internal purge service.");
	static final String schedulescanner_ExternalPurge_Sub_Name = HealthCheckManager
			.getString("SCHEDULESCANNER_EXTERNALPURGE_SUBTEST",
					"External Purge Enabled");
	static final String schedulescanner_ExternalPurge_Enabled = HealthCheckManager
			.getString("SCHEDULESCANNER_EXTERNALPURGE_NAME",
					"ExternalPurgeEnabled");
	static final String schedulescanner_ExternalPurge_Loc = HealthCheckManager
			.getString("SCHEDULESCANNER_EXTERNALPURGE_LOCATION",
					"/Sterling Integrator/dashboard/Deployment/Schedules/");
	static final String schedulescanner_ExternalPurge_Help = HealthCheckManager
			.getString("SCHEDULESCANNER_EXTERNALPURGE_HELP", "");
	static final String schedulescanner_ExternalPurge_Fix = HealthCheckManager
			.getString("SCHEDULESCANNER_EXTERNALPURGE_FIX", "");

	/**
	 * In these progress and timeout templates the %s is filled with a sub-test name, giving for
	 * example Starting Multiple Mailbox Rules Activity.
	 */
	static final String prog = HealthCheckManager.getString("SS_PROGRESS",
			"Completed %s");
	static final String test_failed_complete = HealthCheckManager.getString(
			"TEST_FAILED_COMPLETE", "Test failed to complete.");
	static final String progStart = HealthCheckManager.getString(
			"SS_PROGRESS_START", "Starting %s");
	static final String progFin = HealthCheckManager.getString("SS_PROGRESS_FIN",
			"Finished %s");
	static final String timeoutMessage = HealthCheckManager.getString(
			"SS_TIMEOUT_MESSAGE", "%s timed out");
	static final String timeoutRec = HealthCheckManager.getString("SS_TIMEOUT_REC",
			"Increase the test timeout time");
	static final String timeoutMailbox = HealthCheckManager.getString(
			"SS_TIMEOUT_MAILBOX", "Mailbox Test Timeout");
	static final String timeoutServices = HealthCheckManager.getString(
			"SS_TIMEOUT_SERVICES", "Services Test Timeout");
	/**
	 * For a row to count as active, the mailbox query's first column must equal this text exactly,
	 * case included; Execute sets it from ScheduleScanner.active, default ACTIVE.
	 */
	String ACTIVE;
	/**
	 * The queue is unbounded, so put never waits for space; Execute adds start, finish and timeout
	 * lines, and callers drain them through Progress.
	 */
	BlockingQueue<String> progress = new LinkedBlockingQueue<String>();
	/**
	 * The pool thread running each test adds its findings here; Results returns this same list,
	 * and nothing in this class ever clears it.
	 */
	ArrayList<Health> results = new ArrayList<Health>();
	/**
	 * Holds only the timeout records built in Execute, kept apart from real findings.
	 */
	ArrayList<Health> toolErrors = new ArrayList<Health>();
	/**
	 * Default instance; setHealthCheckManager replaces it, and Execute reads every setting through
	 * whichever instance is set when it runs.
	 */
	HealthCheckManager healthCheckManager = new HealthCheckManager();
	private static Logger log = LogService.getLogger("healthCheck");
	private static final String osFileSeparator = System.getProperty("file.separator");
	private Properties props = new Properties();
	/**
	 * Execute sets these from ScheduleScanner.mailbox and ScheduleScanner.services;
	 * Boolean.parseBoolean turns a test off for any value other than true, ignoring case.
	 */
	private boolean mailboxEvaluate;
	private boolean servicesDisabled;
	/**
	 * Cap on findings per test. Execute never resets the counters, so on a reused instance earlier
	 * findings count toward the cap, and a test whose counter has reached it is skipped.
	 */
	int testErrorLimit;
	int MailboxErrorCount = 0;
	int ServicesErrorCount = 0;

	/**
	 * Reads the four settings from the healthCheck group, each with its default, into the one
	 * props object, so a repeated call overwrites the earlier values and returns the same object.
	 */
	@Override
	public Properties retrieveProperties() {
		props.setProperty("ScheduleScanner.testTimeout", healthCheckManager
				.getProperty("healthCheck", "ScheduleScanner.testTimeout",
						"120"));
		props.setProperty("ScheduleScanner.mailbox", healthCheckManager
				.getProperty("healthCheck", "ScheduleScanner.mailbox",
						"true"));
		props.setProperty("ScheduleScanner.services", healthCheckManager
				.getProperty("healthCheck", "ScheduleScanner.services",
						"true"));
		props.setProperty("ScheduleScanner.active", healthCheckManager
				.getProperty("healthCheck", "ScheduleScanner.active",
						"ACTIVE"));
		return props;
	}

	/**
	 * Runs the enabled tests one after another: Execute blocks on each Future before submitting
	 * the next, so the two tests never overlap even though the pool has several threads.
	 */
	@Override
	public void Execute() {
		long testTimeout;
		try {
			// A non-numeric timeout such as 2m is logged, and the test timeout falls back to 120
			// seconds instead of aborting the scan.
			testTimeout = Long.parseLong(healthCheckManager.getProperty(
					"ScheduleScanner.testTimeout", "120"));
		} catch (NumberFormatException e) {
			testTimeout = 120;
			log.logError("SS testTimeout: " + e.getLocalizedMessage());
		}
		try {
			// The same fallback applies here: a value such as fifty gives a cap of 50.
			testErrorLimit = Integer.parseInt(healthCheckManager.getProperty("testErrorLimit", "50"));
		} catch (NumberFormatException e) {
			testErrorLimit = 50;
			log.logError("testErrorLimit: " + e.getMessage());
		}
		mailboxEvaluate = Boolean.parseBoolean(healthCheckManager.getProperty(
				"ScheduleScanner.mailbox", "true"));
		servicesDisabled = Boolean.parseBoolean(healthCheckManager.getProperty(
				"ScheduleScanner.services", "true"));
		ACTIVE = healthCheckManager.getProperty("ScheduleScanner.active",
				"ACTIVE");
		// create the thread pool executor
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		// Because the work queue is unbounded, new tasks wait in the queue instead of starting
		// threads beyond the three core ones.
		ExecutorService executor = new ThreadPoolExecutor(3, 5, 600,
				TimeUnit.SECONDS, workQueue);

		// If the thread is interrupted while a progress line is being queued, the interrupt is
		// dropped and the scan carries on; every put below follows this pattern.
		try {
			progress.put(schedulescanner_Requesting_Info);
		} catch (InterruptedException e1) {
		}
		log.logDebug("Starting Schedule Scanner");
		// The test is skipped when its switch is off or its counter already holds testErrorLimit
		// findings from an earlier run.
		if (mailboxEvaluate && MailboxErrorCount < testErrorLimit) {
			// run Mailbox Evaluate test
			log.logDebug("Starting Mailbox Test");
			try {
				progress.put(String.format(progStart, schedulescanner_Mailbox_Sub_Name));
			} catch (InterruptedException e1) {
			}
			// The placeholder 0 carries no meaning; the real output is whatever
			// testMailboxEvaluate adds to results.
			Callable<Integer> c = new Callable<Integer>() {
				@Override
				public Integer call() {
					// do Mailbox Evaluate
					testMailboxEvaluate();
					return 0;
				}
			};
			Future<Integer> future = executor.submit(c);
			try {
				// The wait is bounded by testTimeout seconds. A task that times out is cancelled
				// and its pool thread interrupted.
				future.get(testTimeout, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				// A timeout becomes a tool error, not a finding, with its severity taken from
				// healthCheckCodes (default 0). Example: with the default 120 seconds, a query
				// still running at 120 seconds gives the message Multiple Mailbox Rules Activity
				// timed out.
				Health h = new Health();
				h.setName(schedulescanner_Mailbox_Sub_Name);
				h.setMessage(String.format(timeoutMessage, schedulescanner_Mailbox_Sub_Name));
				try {
					progress.put(String.format(timeoutMessage, schedulescanner_Mailbox_Sub_Name));
				} catch (InterruptedException e1) {
				}
				h.setSeverity(Manager.getIntProperty("healthCheckCodes",
						"ScheduleScanner.testTimeout.severity", 0));
				h.setRecommendation(timeoutRec);
				h.setTestName(scannerName);
				h.setSubTestName(timeoutMailbox);
				toolErrors.add(h);
				future.cancel(true);
			} catch (InterruptedException e) {
				// If the thread running Execute is interrupted during the wait, the wait ends, the
				// task is not cancelled in this branch, and the scan moves on.
				log.logError("SS Mailbox Test Interrupted: "
						+ e.getLocalizedMessage());
			} catch (ExecutionException e) {
				// A runtime exception thrown inside the test arrives here wrapped and is only
				// logged, so no Health record shows that the test did not finish.
				log.logError("SS Mailbox Test Execution: "
						+ e.getLocalizedMessage());
			}
			log.logDebug("Finished Mailbox Test");
			try {
				progress.put(String.format(progFin, schedulescanner_Mailbox_Sub_Name));
			} catch (InterruptedException e1) {
			}
		}
		// The services test starts only after the mailbox test has finished, timed out or failed,
		// and follows the same switch-and-cap rule.
		if (servicesDisabled && ServicesErrorCount < testErrorLimit) {
			log.logDebug("Starting Services Disabled Test");
			try {
				progress.put(String.format(progStart, schedulescanner_Services_Sub_Name));
			} catch (InterruptedException e1) {
			}
			// run Services Disabled test
			Callable<Integer> c = new Callable<Integer>() {
				@Override
				public Integer call() {
					// do Services Disabled
					testServicesDisabled();
					return 0;
				}
			};
			Future<Integer> future = executor.submit(c);
			try {
				future.get(testTimeout, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setName(schedulescanner_Services_Sub_Name);
				h.setMessage(String.format(timeoutMessage, schedulescanner_Services_Sub_Name));
				try {
					progress.put(String.format(timeoutMessage, schedulescanner_Services_Sub_Name));
				} catch (InterruptedException e1) {
				}
				h.setSeverity(Manager.getIntProperty("healthCheckCodes",
						"ScheduleScanner.testTimeout.severity", 0));
				h.setRecommendation(timeoutRec);
				h.setTestName(scannerName);
				h.setSubTestName(timeoutServices);
				toolErrors.add(h);
				future.cancel(true);
			} catch (InterruptedException e) {
				log.logError("SS Services Disabled Test Interrupted: "
						+ e.getLocalizedMessage());
			} catch (ExecutionException e) {
				log.logError("SS Services Disabled Test Execution: "
						+ e.getLocalizedMessage());
			}
			log.logDebug("Finished Services Disabled Test");
			try {
				progress.put(String.format(progFin, schedulescanner_Services_Sub_Name));
			} catch (InterruptedException e1) {
			}
		}
		// shutdown stops the pool from taking new tasks but does not wait for its threads to end,
		// so a task cancelled after a timeout may still be ending when Execute returns.
		executor.shutdown();
		log.logDebug("Finished Schedule Scanner");
	}

	// Function to catch when multiple Mailbox rules are activated
	private void testMailboxEvaluate() {
		// Reads the named query ScheduleScanner.mailbox, taking the status from column 1 and an
		// entry name from column 2, and records at most one finding per call.
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		String isActive = null;
		String results_row;
		try {
			conn = getConnection();
			// JDBCService looks up the SQL text by the name ScheduleScanner.mailbox for this
			// connection; the query text itself does not appear in this class.
			String sql_stmnt = JDBCService.getNamedSQL(conn, "ScheduleScanner.mailbox");
			pstmnt = conn.prepareStatement(sql_stmnt);
			resultSet = JDBCService.executeQuery(conn, pstmnt);

			Health h;
			log.logDebug("\tDatabase results obtained");
			List<String> activeEntries = new ArrayList<String>();
			while (resultSet.next()) {
				// Two active entries already prove the condition, so reading stops there. Example:
				// for rows (ACTIVE, A), (OFF, B), (ACTIVE, C), (ACTIVE, D), A and C are collected,
				// and the loop breaks on D's row without reading it.
				if (activeEntries.size() >= 2) {
					break;
				}
				isActive = resultSet.getString(1);
				if (isActive.equals(ACTIVE)) {
					results_row = resultSet.getString(2);
					activeEntries.add(results_row);
				}
			}
			log.logDebug("\tNumber of active entries:" + activeEntries.size());
			// Zero or one active entry is the healthy case and adds nothing; otherwise one Health
			// is built whose message lists the collected names.
			if (activeEntries.size() > 1) {
				h = new Health();
				h.setName(schedulescanner_Mailbox_Evaluate);
				h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes",
						"ScheduleScanner.mailbox.severity", 0));
				// Builds the message suffix: for entries A and C it is " (A, C)", giving There is
				// more than one entry that is active (A, C).
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(" (");
				for (int i = 0; i < activeEntries.size(); i++) {
					stringBuilder.append(activeEntries.get(i));
					if (i + 1 < activeEntries.size()) {
						stringBuilder.append(", ");
					}
				}
				stringBuilder.append(")");
				h.setMessage(schedulescanner_Multiple_Active + stringBuilder.toString());
				h.setRecommendation(schedulescanner_Disable_Mailbox);
				h.setTestName(TestName());
				h.setSubTestName(schedulescanner_Mailbox_Sub_Name);
				h.setLocation(schedulescanner_Mailbox_Loc);
				h.setHelpUrl(schedulescanner_Mailbox_Help);
				h.setFixUrl(schedulescanner_Mailbox_Fix);

				results.add(h);
				// The mailbox counter rises by at most one per call, so with a cap of 50 it takes
				// 50 runs on one instance to reach the cap.
				MailboxErrorCount++;
				if (MailboxErrorCount >= testErrorLimit) {
					log.logDebug("SS Mailbox Test: Test Error Limit Reached");
				}
			}
		} catch (SQLException e) {
			// SQL failures are logged, not rethrown, so the Future completes normally and Execute
			// treats the test as finished.
			log.log(schedulescanner_Sched_Scan + "Mailbox Evaluate:"
					+ e.getLocalizedMessage());
		} finally {
			// Each resource is closed in its own try, result set first, then statement, then
			// connection, so a failure closing one still lets the later ones close and the
			// connection go back to its pool.
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (SQLException e) {
				log.log(schedulescanner_Sched_Scan + "Mailbox Evaluate:"
						+ e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null) {
					pstmnt.close();
				}
			} catch (SQLException e) {
				log.log(schedulescanner_Sched_Scan + "Mailbox Evaluate:"
						+ e.getLocalizedMessage());
			}
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.log(schedulescanner_Sched_Scan + "Mailbox Evaluate:"
						+ e.getLocalizedMessage());
			}
		}
	}

	// Function to catch when services have been disabled
	private void testServicesDisabled() {
		// Reads the named query ScheduleScanner.services and treats each row's first column as a
		// service whose schedule is disabled, adding one finding per row until the services cap is
		// reached.
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		String results_row = null;
		try {
			conn = getConnection();
			String sql_stmnt = JDBCService.getNamedSQL(conn, "ScheduleScanner.services");
			pstmnt = conn.prepareStatement(sql_stmnt);
			resultSet = JDBCService.executeQuery(conn, pstmnt);

			Health h;
			log.logDebug("\tDatabase results obtained");
			// next() runs before the cap check, so the cursor moves one row past the last row
			// reported. Example: with a cap of 50 and 60 rows, 50 findings are added and the rest
			// go unread.
			while (resultSet.next() && ServicesErrorCount < testErrorLimit) {
				results_row = resultSet.getString(1);
				h = new Health();
				// An exact, case-sensitive match on PurgeService gives one of two purge findings
				// in place of the generic one, chosen by whether the marker file exists.
				if (results_row.equals("PurgeService")) {
					String installDirectory = Manager.getProperty("si_config", "INSTALL_DIR");
					// Example: with INSTALL_DIR set to /opt/si on a system whose separator is /,
					// the file checked is /opt/si/extpurge.pid.
					String extpurgePath = installDirectory + osFileSeparator + "extpurge.pid";
					File file = new File(extpurgePath);
					// Only the file's presence is tested; its contents are never read.
					if (file.exists()) { // extpurge.pid exists
						// External Purge enabled
						h.setName(schedulescanner_ExternalPurge_Enabled);
						h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes",
								"ScheduleScanner.externalpurge.severity", 0));
						// By default the purge message and recommendation have no %s, so
						// String.format ignores the service name unless configured text adds a
						// placeholder.
						h.setMessage(String.format(
								schedulescanner_ExternalPurge_Message,
								results_row));
						h.setRecommendation(String.format(schedulescanner_ExternalPurge_Rec,
								results_row));
						h.setTestName(TestName());
						h.setSubTestName(schedulescanner_ExternalPurge_Sub_Name);
						h.setLocation(schedulescanner_ExternalPurge_Loc);
						h.setHelpUrl(schedulescanner_ExternalPurge_Help);
						h.setFixUrl(schedulescanner_ExternalPurge_Fix);
					} else {
						// purge service disabled
						h.setName(schedulescanner_PurgeService_Disabled);
						// This uses the same severity key as the generic disabled-service finding;
						// only the external-purge case above has its own key.
						h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes",
								"ScheduleScanner.services.severity", 0));
						h.setMessage(String.format(schedulescanner_PurgeService_Message,
								results_row));
						h.setRecommendation(String.format(
								schedulescanner_PurgeService_Rec, results_row));
						h.setTestName(TestName());
						h.setSubTestName(schedulescanner_PurgeService_Sub_Name);
						h.setLocation(schedulescanner_PurgeService_Loc);
						h.setHelpUrl(schedulescanner_PurgeService_Help);
						h.setFixUrl(schedulescanner_PurgeService_Fix);
					}
				} else {
					h.setName(schedulescanner_Services_Disabled);
					h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes",
							"ScheduleScanner.services.severity", 0));
					// Example: a row holding ServiceA gives The schedule for ServiceA has been
					// disabled, with the recommendation Enable the schedule for ServiceA.
					h.setMessage(String.format(schedulescanner_Services_Message,
							results_row));
					h.setRecommendation(String.format(
							schedulescanner_Services_Enable, results_row));
					h.setTestName(TestName());
					h.setSubTestName(schedulescanner_Services_Sub_Name);
					h.setLocation(schedulescanner_Services_Loc);
					h.setHelpUrl(schedulescanner_Services_Help);
					h.setFixUrl(schedulescanner_Services_Fix);
				}
				results.add(h);
				// Every reported row counts toward the cap, purge findings included.
				ServicesErrorCount++;
				if (ServicesErrorCount >= testErrorLimit) {
					log.logDebug("SS Services Disabled Test: Test Error Limit Reached");
				}
			}
		} catch (SQLException e) {
			log.log(schedulescanner_Sched_Scan + "Services Disabled:"
					+ e.getLocalizedMessage());
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (SQLException e) {
				log.log(schedulescanner_Sched_Scan + "Services Disabled:"
						+ e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null) {
					pstmnt.close();
				}
			} catch (SQLException e) {
				log.log(schedulescanner_Sched_Scan + "Services Disabled:"
						+ e.getLocalizedMessage());
			}
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.log(schedulescanner_Sched_Scan + "Services Disabled:"
						+ e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Returns the live queue, which Execute fills while it runs, so another thread can poll it to
	 * follow progress.
	 */
	@Override
	public BlockingQueue<String> Progress() {
		return progress;
	}

	@Override
	public List<Health> Results() {
		return results;
	}

	@Override
	public List<Health> toolErrors() {
		return toolErrors;
	}

	/**
	 * function to establish the connection with the DB
	 */
	private static Connection getConnection() throws SQLException {
		String dbPool;
		// Reads the pool name from the platform's global properties under dbPool; freeConnection
		// looks the name up again, so the connection goes back to the same named pool.
		dbPool = (String) Manager.getProperties().get("dbPool");
		return JDBCService.getConnection(dbPool);
	}

	private static void freeConnection(Connection conn) throws SQLException {
		// conn is null when getConnection threw before it was assigned, so there is nothing to
		// return to the pool.
		if (conn == null) {
			return;
		}
		String dbPool = (String) (Manager.getProperties()).get("dbPool");
		JDBCService.freeConnection(dbPool, conn);
	}

	/**
	 * This must be called before retrieveProperties or Execute for its settings to apply, since
	 * both read through this field.
	 */
	@Override
	public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
		this.healthCheckManager = healthCheckManager;
	}

	/**
	 * Every finding carries this as its test name, while timeout records use scannerName.
	 */
	@Override
	public String TestName() {
		return schedulescanner_Test_Name;
	}

	/**
	 * Admin status has no effect on what this scanner checks or reports.
	 */
	@Override
	public void setUserInfo(boolean isAdmin) {
	}
}
