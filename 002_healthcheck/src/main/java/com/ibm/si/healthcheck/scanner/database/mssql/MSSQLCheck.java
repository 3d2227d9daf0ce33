/*
 * Runs configurable health checks against an MSSQL database and turns what they find into Health
 * report entries. executeChecks reads on/off switches from the healthCheckDatabase properties. It
 * then submits the settings, disk space and index fragmentation checks to a thread pool one at a
 * time, waiting up to the timeout for each before starting the next. Each check borrows a pooled
 * JDBC connection, runs a named SQL query, compares the rows with configured values, adds problems
 * to the shared results list and sends progress text to the parent scanner's queue. Timeouts go to
 * a separate toolErrors list, and setParent and setHealthCheckManager should be called before
 * executeChecks.
 */
package com.ibm.si.healthcheck.scanner.database.mssql;

import com.ibm.si.healthcheck.ChartHealth;
import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.pdf.graphics.DataItem;
import com.ibm.si.healthcheck.scanner.database.DatabaseInterface;
import com.ibm.si.healthcheck.scanner.database.DatabaseScanner;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.jdbc.JDBCProps;
import com.sterlingcommerce.woodstock.util.frame.jdbc.JDBCService;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * return messages and recommendations according to the results of the database checks
 */
public class MSSQLCheck implements DatabaseInterface {
	/**
	 * Findings from all three checks collect here and executeChecks returns this list. Nothing
	 * clears it, so a second executeChecks call on the same instance appends to the earlier
	 * findings. Pool threads add to it while executeChecks waits on their futures.
	 */
	ArrayList<Health> results = new ArrayList<Health>();
	/**
	 * Entries that describe failures of the tool itself, which here means timeouts. toolErrors()
	 * returns them separately from the findings.
	 */
	ArrayList<Health> toolErrors = new ArrayList<Health>();
	private static Logger log = LogService.getLogger("healthCheck");

	/**
	 * Every property lookup in this class goes through this object. setHealthCheckManager replaces
	 * it, so the caller must set it before getProps or executeChecks for its configuration to be
	 * used.
	 */
	private HealthCheckManager healthCheckManager = new HealthCheckManager();
	/**
	 * Progress messages go into this scanner's progress queue. setParent swaps in the caller's
	 * scanner; until then updates go to this locally created instance.
	 */
	private DatabaseScanner db = new DatabaseScanner();

	/* Localized properties for progress calls */
	final static String scannerName = HealthCheckManager.getString("DBS_TEST_NAME", "Database Scanner");
	/**
	 * Progress texts sent as each check starts, finishes or completes a sub-step. Like every
	 * string constant below, each is looked up once, when the class is initialised.
	 */
	final static String progSetStart = HealthCheckManager.getString("DBS_MSSQL_PROGRESS_SETTINGS_START", "Starting Settings Checks");
	final static String progSetFin = HealthCheckManager.getString("DBS_MSSQL_PROGRESS_SETTINGS_FINISH", "Finished Settings Checks");
	final static String progDiskStart = HealthCheckManager.getString("DBS_MSSQL_PROGRESS_DISKSPACE_START", "Starting Disk Space Checks");
	final static String progDiskFin = HealthCheckManager.getString("DBS_MSSQL_PROGRESS_DISKSPACE_FINISH", "Finished Disk Space Checks");
	final static String progCollation = HealthCheckManager.getString("DBS_MSSQL_PROGRESS_COLLATION", "Checked Collation");
	final static String progCreate = HealthCheckManager.getString("DBS_MSSQL_PROGRESS_CREATE", "Checked Auto Create");
	final static String progUpdate = HealthCheckManager.getString("DBS_MSSQL_PROGRESS_UPDATE", "Checked Auto Update");
	final static String progVerify = HealthCheckManager.getString("DBS_MSSQL_PROGRESS_PAGE_VERIFY", "Checked page_verify_option_desc");
	final static String progSnapshot = HealthCheckManager.getString("DBS_MSSQL_PROGRESS_SNAPSHOT", "Checked read_committed_snapshot");

	/* Localized properties for settings*/
	final static String settingsName = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_NAME", "MSSQL Settings Check");

	/**
	 * Shared recommendation text for every timeout entry, whichever check timed out.
	 */
	final static String timeoutRec = HealthCheckManager.getString("DBS_MSSQL_TIMEOUT_REC", "Increase the timeout time");
	/**
	 * These five values are passed straight to ResultSet.getString as column labels in
	 * settingsCheck. A value that does not match a column of the settings query raises
	 * SQLException, which ends the whole settings check.
	 */
	final static String collation = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_COLLATION", "collation_name");
	final static String autoCreate = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOCREATE", "is_auto_create_stats_on");
	final static String autoUpdate = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOUPDATE", "is_auto_update_stats_on");
	final static String verify = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_VERIFY", "page_verify_option_desc");
	final static String snapshot = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_SNAPSHOT", "is_read_committed_snapshot_on");

	/**
	 * Message and subtest name used for the settings-check timeout entry in toolErrors.
	 */
	final static String setTimeoutMessage = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_TIMEOUT_MESSAGE", "Settings Check timed out");
	final static String setTimeoutSubtest = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_TIMEOUT_SUBTEST", "MSSQL Settings Check Timeout");

	/**
	 * In each settings group, the MESSAGE text is passed through String.format with the observed
	 * value and the REC text with the expected value. The LOCATION, HELP and FIX strings are
	 * copied to the Health entry unchanged.
	 */
	final static String setColMessage = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_COLLATION_MESSAGE", "The collation is currently set to");
	final static String setColRec = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_COLLATION_REC", "Change the collation to");
	final static String setColSubtest = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_COLLATION_SUBTEST", "MSSQL Collation Check");
	final static String setColLoc = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_COLLATION_LOCATION", "");
	final static String setColHelp = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_COLLATION_HELP", "");
	final static String setColFix = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_COLLATION_FIX", "");

	final static String setCreateMessage = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOCREATE_MESSAGE", "The isAutoCreateStats setting is currently set to");
	final static String setCreateRec = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOCREATE_REC", "Change isAutoCreateStats to");
	final static String setCreateSubtest = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOCREATE_SUBTEST", "MSSQL isAutoCreateStats Check");
	final static String setCreateLoc = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOCREATE_LOCATION", "");
	final static String setCreateHelp = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOCREATE_HELP", "");
	final static String setCreateFix = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOCREATE_FIX", "");

	final static String setUpdateMessage = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOUPDATE_MESSAGE", "The isAutoUpdateStats setting is currently set to");
	final static String setUpdateRec = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOUPDATE_REC", "Change isAutoUpdateStats to");
	final static String setUpdateSubtest = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOUPDATE_SUBTEST", "MSSQL isAutoUpdateStats Check");
	final static String setUpdateLoc = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOUPDATE_LOCATION", "");
	final static String setUpdateHelp = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOUPDATE_HELP", "");
	final static String setUpdateFix = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_AUTOUPDATE_FIX", "");

	final static String setVerifyMessage = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_VERIFY_MESSAGE", "The page_verify_option setting is currently set to");
	final static String setVerifyRec = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_VERIFY_REC", "Change page_verify_option to");
	final static String setVerifySubtest = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_VERIFY_SUBTEST", "MSSQL page_verify_option Check");
	final static String setVerifyLoc = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_VERIFY_LOCATION", "");
	final static String setVerifyHelp = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_VERIFY_HELP", "");
	final static String setVerifyFix = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_VERIFY_FIX", "");

	final static String setSnapshotMessage = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_SNAPSHOT_MESSAGE", "The read_committed_snapshot setting is currently set to");
	final static String setSnapshotRec = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_SNAPSHOT_REC", "Change read_committed_snapshot to");
	final static String setSnapshotSubtest = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_SNAPSHOT_SUBTEST", "MSSQL read_committed_snapshot Check");
	final static String setSnapshotLoc = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_SNAPSHOT_LOCATION", "");
	final static String setSnapshotHelp = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_SNAPSHOT_HELP", "");
	final static String setSnapshotFix = HealthCheckManager.getString("DBS_MSSQL_SETTINGS_SNAPSHOT_FIX", "");

	/**
	 * diskMessage takes three arguments in order: the free percentage as an integer, the free
	 * amount, and the comma-joined list of low-space files. Each item in that list is built from
	 * diskMessageDBFiles, which takes a file name and a utilization percentage.
	 */
	final static String diskName = HealthCheckManager.getString("DBS_MSSQL_DISKSPACE_NAME", "MSSQL Free Disk Space Check");
	final static String diskMessage = HealthCheckManager.getString("DBS_MSSQL_DISKSPACE_MESSAGE", "Total free disk space: %d%% (%s MB).  The following database files do not have autogrow enabled: %s.");
	final static String diskRec = HealthCheckManager.getString("DBS_MSSQL_DISKSPACE_REC", "Increase the amount of space the database can use.  Consider enabling autogrow for all of the database files.");
	final static String diskMessageDBFiles = HealthCheckManager.getString("DBS_MSSQL_DISKSPACE_MESSAGE_DB_FILES", "%s (%.2f %% used)");
	final static String diskSubtest = HealthCheckManager.getString("DBS_MSSQL_DISKSPACE_SUBTEST", "MSSQL Free Disk Space Check");
	final static String diskLoc = HealthCheckManager.getString("DBS_MSSQL_DISKSPACE_LOCATION", "");
	final static String diskHelp = HealthCheckManager.getString("DBS_MSSQL_DISKSPACE_HELP", "");
	final static String diskFix = HealthCheckManager.getString("DBS_MSSQL_DISKSPACE_FIX", "");

	/**
	 * The fragmentation name and message are formatted with every column of the matching query row
	 * as arguments. So %s picks the first column, and any further placeholders would pick later
	 * columns in order.
	 */
	final static String fragmentationName = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_NAME", "%s");
	final static String fragmentationMessage = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_MESSAGE", "%s is possibly a fragmented index.");
	final static String fragmentationRec = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_REC", "Rebuild the index.");
	final static String fragmentationSubtest = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_SUBTEST", "Index Fragmentation");
	final static String fragmentationLocation = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_LOC", "");
	final static String fragmentationHelpURL = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_HELP", "");
	final static String fragmentationfixURL = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_FIX", "");
	/**
	 * The timeout and progress texts for the fragmentation check are looked up by key only, with
	 * no fallback text given here.
	 */
	final static String fragmentationTimeoutName = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_TIMEOUT_NAME");
	final static String fragmentationTimeoutMessage = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_TIMEOUT_MESSAGE");
	final static String fragmentationTimeoutSubtest = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_TIMEOUT_SUBTEST");
	final static String fragmentationProgressStart = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_PROGRESS_START");
	final static String fragmentationProgressEnd = HealthCheckManager.getString("DBS_MSSQL_FRAGMENTATION_PROGRESS_END");

	// column numbers in fragmention query result
	private static final int FRAGMENTATION_RESULT_INDEX = 19;
	/**
	 * Both constants are 1-based JDBC column positions. The fragmentation percentage is read
	 * directly with getFloat(19). The row count is read from the zero-based params array, so
	 * indexFragmentation subtracts one and uses params[6].
	 */
	private static final int TABLE_ROWS_RESULT_INDEX = 7;
	/**
	 * Maximum number of findings per check, parsed in executeChecks with a default of 50. The
	 * three counters below count findings per check on this instance and are never reset. The
	 * fragmentation loop stops at the limit, the settings and disk checks only log it, and
	 * executeChecks skips a check whose counter already reached it in an earlier run.
	 */
	int testErrorLimit;
	int DiskSpaceErrorCount = 0;
	int IndexFragmentationErrorCount = 0;
	int SettingsErrorCount = 0;

	/**
	 * getProps fills this map and returns the same object every time; each call re-reads and
	 * overwrites every key.
	 */
	private HashMap<String, String> props = new HashMap<String, String>();

	/**
	 * Each supported property is read with the default shown here and stored in props, so callers
	 * see the effective configuration. These defaults apply only to this map, because each check
	 * does its own lookup with its own default.
	 */
	@Override
	public HashMap<String, String> getProps() {
		// General property
		props.put("DatabaseScanner.testTimeout", healthCheckManager.getProperty(
				"healthCheck", "DatabaseScanner.testTimeout", "120"));
		// Settings properties
		props.put(
				"DatabaseScanner.mssql.settings",
				healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings", "true"));
		// Each setting has an on/off switch plus a .value key. The .value key holds the expected
		// value that the matching mssql* method compares against, ignoring case.
		props.put(
				"DatabaseScanner.mssql.settings.Collation",
				healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings.Collation", "false"));
		props.put(
				"DatabaseScanner.mssql.settings.Collation.value",
				healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings.Collation.value",
						"SQL_Latin1_General_CP850_Bin"));
		props.put(
				"DatabaseScanner.mssql.settings.isAutoCreateStatistics",
				healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings.isAutoCreateStatistics", "false"));
		props.put(
				"DatabaseScanner.mssql.settings.isAutoCreateStatistics.value",
				healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings.isAutoCreateStatistics.value", "1"));
		props.put(
				"DatabaseScanner.mssql.settings.isAutoUpdateStatistics",
				healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings.isAutoUpdateStatistics", "false"));
		props.put(
				"DatabaseScanner.mssql.settings.isAutoUpdateStatistics.value",
				healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings.isAutoUpdateStatistics.value", "1"));
		props.put(
				"DatabaseScanner.mssql.settings.page_verify_option",
				healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings.page_verify_option", "false"));
		props.put(
				"DatabaseScanner.mssql.settings.page_verify_option.value",
				healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings.page_verify_option.value", "CHECKSUM"));
		props.put(
				"DatabaseScanner.mssql.settings.read_committed_snapshot",
				healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings.read_committed_snapshot", "false"));
		props.put(
				"DatabaseScanner.mssql.settings.read_committed_snapshot.value",
				healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings.read_committed_snapshot.value", "1"));

		//Disk Space properties
		props.put("DatabaseScanner.mssql.diskSpace", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.diskSpace", "false"));
		// minFree is a percentage of free space. A file without autogrow whose free share falls
		// below it is reported.
		props.put("DatabaseScanner.mssql.diskSpace.minFree",
				healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.diskSpace.minFree", "100"));

		//Index Fragmentation properties
		props.put("DatabaseScanner.mssql.indexFragmentation",
				healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.indexFragmentation", "true"));
		// fragmentation is the percentage above which an index is reported, and exclude is a
		// comma-separated list of index names to skip. The two thresholds are row counts that
		// raise a finding's severity to SEVERE or ERROR.
		props.put("DatabaseScanner.mssql.indexFragmentation.fragmentation", 
				healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.indexFragmentation.fragmentation", "30"));
		props.put("DatabaseScanner.mssql.indexFragmentation.exclude", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.indexFragmentation.exclude", ""));
		props.put("DatabaseScanner.mssql.indexFragmentation.indexFragmentationSevereThreshold",
				healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.indexFragmentation.indexFragmentationSevereThreshold", "500000"));
		props.put("DatabaseScanner.mssql.indexFragmentation.indexFragmentationErrorThreshold",
				healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.indexFragmentation.indexFragmentationErrorThreshold", "5000"));

		return props;
	}

	/**
	 * Execute the database checks based on the database type and the timeout
	 * value
	 *
	 * @param timeout
	 *            - The timeout value should be passed in as seconds
	 */
	@Override
	public ArrayList<Health> executeChecks(String timeout) {
		// A non-numeric testErrorLimit falls back to 50 and is logged, so the limit is always set
		// before any check runs.
		try {
			testErrorLimit = Integer.parseInt(healthCheckManager.getProperty("testErrorLimit", "50"));
		}
		catch (NumberFormatException e) {
			testErrorLimit = 50;
			log.logError("testErrorLimit: " + e.getMessage());
		}
		// The queue is unbounded, and ThreadPoolExecutor only adds threads beyond the core size
		// when the queue refuses a task. The pool therefore stays at no more than 3 threads.
		// Because each check is awaited before the next is submitted, normally only one runs at a
		// time.
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		ExecutorService executor = new ThreadPoolExecutor(3, 5, 600,
				TimeUnit.SECONDS, workQueue);

		// The switches are read again here, with false as the default for settings and diskSpace
		// and true for indexFragmentation. Boolean.parseBoolean accepts only "true" in any case,
		// so any other text turns a check off.
		Boolean settings = Boolean
				.parseBoolean(healthCheckManager.getProperty(
						"healthCheckDatabase",
						"DatabaseScanner.mssql.settings", "false"));

		Boolean diskSpace = Boolean.parseBoolean(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.diskSpace", "false"));

		Boolean indexFragmentation = Boolean
				.parseBoolean(healthCheckManager.getProperty(
						"healthCheckDatabase",
						"DatabaseScanner.mssql.indexFragmentation", "true"));

		// The counter test only matters when executeChecks runs more than once on the same
		// instance, because the counters start at 0.
		if (settings && SettingsErrorCount < testErrorLimit) {
			updateProgress(progSetStart);
			log.logDebug("Start execute Database checks ");
			// Each check runs on a pool thread so that future.get can limit how long it takes. The
			// returned 0 is never read.
			Callable<Integer> c = new Callable<Integer>() {
				@Override
				public Integer call() {
					settingsCheck();
					return 0;
				}
			};

			Future<Integer> future = executor.submit(c);

			try {
				// Waits until the check finishes or the timeout in seconds runs out.
				// Long.parseLong is evaluated first, so a non-numeric timeout throws
				// NumberFormatException before any wait; the error is logged and the method moves
				// on while the check keeps running in the pool.
				future.get(Long.parseLong(timeout), TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				// On timeout the entry goes to toolErrors, not results. Its severity comes from
				// the shared DatabaseScanner.testTimeout.severity code, with a default of 0.
				Health h = new Health();
				h.setTestName(scannerName);
				h.setName(settingsName);
				h.setMessage(setTimeoutMessage);
				updateProgress(setTimeoutMessage);
				h.setRecommendation(timeoutRec);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.testTimeout.severity", 0));
				h.setSubTestName(setTimeoutSubtest);
				toolErrors.add(h);
				// cancel(true) interrupts the worker thread. A JDBC call that ignores interrupts
				// may keep running, but executeChecks no longer waits for it.
				future.cancel(true);
			} catch (InterruptedException e) {
				log.logError("MSSQL Execute Checks settings: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {
				log.logError("MSSQL Execute Checks settings: " + e.getLocalizedMessage());
			} catch (NumberFormatException e) {
				log.logError("MSSQL Execute Checks settings: " + e.getLocalizedMessage());
			}
			// Sent whether the settings check finished, timed out or failed.
			updateProgress(progSetFin);
		}

		if (diskSpace && DiskSpaceErrorCount < testErrorLimit) {
			updateProgress(progDiskStart);
			log.logDebug("Start execute Database checks ");
			Callable<Integer> c = new Callable<Integer>() {
				@Override
				public Integer call() {
					diskSpaceCheck();
					return 0;
				}
			};
			// Submitted only after the settings check has finished or been given up, so the checks
			// never overlap under normal completion.
			Future<Integer> future = executor.submit(c);
			try {
				future.get(Long.parseLong(timeout), TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				// The disk space timeout entry has an empty message and subtest; only the name and
				// recommendation identify it.
				Health h = new Health();
				h.setTestName(scannerName);
				h.setName(diskName);
				h.setMessage("");
				h.setRecommendation(timeoutRec);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.testTimeout.severity", 0));
				h.setSubTestName("");
				toolErrors.add(h);
				future.cancel(true);
			} catch (InterruptedException e) {
				log.logError("MSSQL Execute Checks diskSpace: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {
				log.logError("MSSQL Execute Checks diskSpace: " + e.getLocalizedMessage());
			} catch (NumberFormatException e) {
				log.logError("MSSQL Execute Checks diskSpace: " + e.getLocalizedMessage());
			}
			updateProgress(progDiskFin);
		}

		// The fragmentation finish message is sent only when the check completes within the
		// timeout. On timeout the timeout message is sent instead, and on other failures nothing
		// is sent.
		if (indexFragmentation && IndexFragmentationErrorCount < testErrorLimit) {
			updateProgress(fragmentationProgressStart);
			Callable<Integer> c = new Callable<Integer>() {
				@Override
				public Integer call() {
					indexFragmentation();
					return 0;
				}
			};

			Future<Integer> future = executor.submit(c);
			try {
				future.get(Long.parseLong(timeout), TimeUnit.SECONDS);
				updateProgress(fragmentationProgressEnd);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setTestName(scannerName);
				h.setName(fragmentationTimeoutName);
				h.setMessage(fragmentationTimeoutMessage);
				updateProgress(fragmentationTimeoutMessage);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.testTimeout.severity", 0));
				h.setRecommendation(timeoutRec);
				h.setSubTestName(fragmentationTimeoutSubtest);
				toolErrors.add(h);
				future.cancel(true);
			} catch (InterruptedException e) {
				log.logError("MSSQL Execute Checks indexFragmentation: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {
				log.logError("MSSQL Execute Checks indexFragmentation: " + e.getLocalizedMessage());
			} catch (NumberFormatException e) {
				log.logError("MSSQL Execute Checks indexFragmentation: " + e.getLocalizedMessage());
			}
		}
		// shutdown lets a task that is still running finish but accepts no new tasks. It does not
		// wait, so results is returned at once.
		executor.shutdown();
		return results;
	}

	/*
	 * Send a progress update to DatabaseScanner.
	 */
	@Override
	public void updateProgress(String update) {
		// An interrupted put, as happens when a worker is cancelled after a timeout, drops the
		// message without throwing.
		try {
			db.progress.put(update);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Return list of error related to the tool, not the system being run.
	 *
	 */
	@Override
	public List<Health> toolErrors() {
		// Returns the live list, so timeouts recorded by later runs on this instance also appear
		// in it.
		return toolErrors;
	}

	/*
	 * Check various database configuration settings
	 */
	private void settingsCheck() {
		// Each sub-check switch defaults to true here, so a sub-check runs unless its property is
		// set to something other than true.
		boolean collationOn = Boolean.parseBoolean(healthCheckManager.getProperty("healthCheckDatabase",
				"DatabaseScanner.mssql.settings.Collation", "true"));
		boolean autoCreateOn = Boolean.parseBoolean(healthCheckManager.getProperty("healthCheckDatabase",
				"DatabaseScanner.mssql.settings.isAutoCreateStatistics", "true"));
		boolean autoUpdateOn = Boolean.parseBoolean(healthCheckManager.getProperty("healthCheckDatabase",
				"DatabaseScanner.mssql.settings.isAutoUpdateStatistics", "true"));
		boolean verifyOn = Boolean.parseBoolean(healthCheckManager.getProperty("healthCheckDatabase",
				"DatabaseScanner.mssql.settings.page_verify_option", "true"));
		boolean snapshotOn = Boolean.parseBoolean(healthCheckManager.getProperty("healthCheckDatabase",
				"DatabaseScanner.mssql.settings.read_committed_snapshot", "true"));

		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;

		try {
			// The connection comes from the pool named by the dbPool property and goes back
			// through freeConnection in the finally block, even when the query fails.
			conn = getConnection();
			JDBCProps p = JDBCService.getProps(conn);
			// The named query database_setting is a format template that is filled with the
			// connection's user id before it is prepared.
			String settings = String.format(JDBCService.getNamedSQL(conn, "database_setting"), p.userid);
			pstmnt = conn.prepareStatement(settings);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained");

			// Every returned row is checked in full. A query returning several rows therefore
			// produces separate findings and progress messages for each row.
			while (resultSet.next()) {
				String val;

				//Check the collation type
				if (collationOn) {
					val = resultSet.getString(collation);
					mssqlCollation(val);
					updateProgress(progCollation);
				}

				//check whether statistics will automatically be created
				if (autoCreateOn) {
					val = resultSet.getString(autoCreate);
					mssqlCreate(val);
					updateProgress(progCreate);
				}

				//check whether statistics will automatically update
				if (autoUpdateOn) {
					val = resultSet.getString(autoUpdate);
					mssqlUpdate(val);
					updateProgress(progUpdate);
				}

				//check the page_verify_option
				if (verifyOn) {
					val = resultSet.getString(verify);
					mssqlVerify(val);
					updateProgress(progVerify);
				}

				//Check whether snapshot is enabled
				if (snapshotOn) {
					val = resultSet.getString(snapshot);
					mssqlSnapshot(val);
					updateProgress(progSnapshot);
				}
			}
		}
		catch (SQLException e) {
			// Any SQL error, including an unknown column label, stops the row loop; findings
			// already added stay in results.
			log.logError("MSSQL Settings Check:\n" + e.getLocalizedMessage());
		}
		finally {
			// Resources are closed in reverse order of opening, each in its own try block, so a
			// failing close cannot stop the connection from going back to the pool.
			try {
				if (resultSet != null)
					resultSet.close();
			}
			catch (SQLException e) { log.logError("MSSQL Settings Check:\n" + e.getLocalizedMessage()); }
			try {
				if (pstmnt != null)
					pstmnt.close();
			}
			catch (SQLException e) { log.logError("MSSQL Settings Check:\n" + e.getLocalizedMessage()); }
			try {
				freeConnection(conn);
			}
			catch (SQLException e) { log.logError("MSSQL Settings Check:\n" + e.getLocalizedMessage()); }
		}
	}

	/*
	 * First check which database files do not have autogrow enabled and are low on free space,
	 * then report them together with the overall disk space usage
	 */
	private void diskSpaceCheck() {
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		// The names of DB Files for which autogrow is not enabled and whose free space is below minFree
		ArrayList<String> dbFileNotGrow = new ArrayList<String>();
		// Stays empty when no file qualifies or the first query fails, and an empty value means no
		// disk finding is reported below.
		String dbFileNotGrowMsg = "";
		boolean allAutoGrow = true;

		//DB files do not have autogrow
		try {
			conn = getConnection();
			String autoGrowEnabledSQL = JDBCService.getNamedSQL(conn, "database_AutoGrowEnabled");
			pstmnt = conn.prepareStatement(autoGrowEnabledSQL);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained");

			while (resultSet.next()) {
				String dbFileName;
				String utilizationPercent;
				double minFree;
				double free_percent;
				// Only a file whose AUTOGROW_ENABLED is exactly YES is skipped; any other text,
				// including lowercase yes, counts as not autogrowing.
				try {
					// only files without autogrow are checked for free space
					if (!resultSet.getString("AUTOGROW_ENABLED").equals("YES")) {
						allAutoGrow = false;
						dbFileName = resultSet.getString("DB_FILE_NAME");
						utilizationPercent = resultSet.getString("UTILIZATION_PERCENT");
						// minFree is read again for every file row. A non-numeric value throws
						// NumberFormatException, which the catch below logs, so every file row is
						// skipped.
						minFree = Double.parseDouble(healthCheckManager.getProperty("healthCheckDatabase",
										"DatabaseScanner.mssql.diskSpace.minFree", "25"));
						// Example: UTILIZATION_PERCENT 82.5 gives free_percent 17.5, which is
						// below the default minFree of 25. The file is then listed as "name (82.50
						// % used)".
						free_percent = 100 - Double.parseDouble(utilizationPercent);

						//add file name to list of DB files that need autogrow to be checked for space
						if (free_percent < minFree) {
							// The utilization is parsed again as a float because %.2f needs a
							// floating-point argument, not the raw string.
							dbFileNotGrow.add(String.format(diskMessageDBFiles, dbFileName, Float.parseFloat(utilizationPercent)));
						}
					}
				}
				catch (NumberFormatException e) {
					log.logError("MSSQL Disk Space Check: " + e.getLocalizedMessage());
				}
			}

			// Joins the collected entries with ", ". The first entry starts the string and each
			// later one is appended after a separator, so three entries a, b and c become "a, b,
			// c".
			if (!dbFileNotGrow.isEmpty()) {
				dbFileNotGrowMsg = dbFileNotGrow.remove(0);
			}
			while (!dbFileNotGrow.isEmpty()) {
				String temp = dbFileNotGrow.remove(0);
				dbFileNotGrowMsg = dbFileNotGrowMsg + ", " + temp;
			}
		}
		catch (SQLException e) {
			// A failed query leaves dbFileNotGrowMsg empty, even if some rows were already
			// collected, because the joining happens inside this try. So no disk finding is
			// reported.
			allAutoGrow = false;
			log.logError("MSSQL AutoGrow Enabled:\n" + e.getLocalizedMessage());
		}
		finally {
			try {
				if (resultSet != null)
					resultSet.close();
			}
			catch (SQLException e) { log.logError("MSSQL AutoGrow Enabled:\n" + e.getLocalizedMessage()); }
			try {
				if (pstmnt != null)
					pstmnt.close();
			}
			catch (SQLException e) { log.logError("MSSQL AutoGrow Enabled:\n" + e.getLocalizedMessage()); }
			try {
				freeConnection(conn);
			}
			catch (SQLException e) { log.logError("MSSQL AutoGrow Enabled:\n" + e.getLocalizedMessage()); }
		}

		try {
			// This second phase runs even when the autogrow query failed, and it reads overall
			// usage for the same named pool.
			String dbPool = (String) Manager.getProperties().get("dbPool");

			// get DB size statistics
			int[] dbusage = JDBCService.getDBUsage(dbPool);

			// The array is treated as percent used, used amount and total amount. For example,
			// {70, 700, 1000} gives freeSpace 30 here and freeAmt 300 below.
			int freeSpace = 100 - dbusage[0];
			int minFree = 0;

			try {
				minFree = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase",
								"DatabaseScanner.mssql.diskSpace.minFree", "25"));
			}
			catch (NumberFormatException e) {
				log.logError("MSSQL Disk Space Check: " + e.getLocalizedMessage());
			}

			// A finding is raised only when at least one file without autogrow is below minFree;
			// low overall free space alone never raises one.
			if (!dbFileNotGrowMsg.isEmpty()) {
				int freeAmt = dbusage[2] - dbusage[1];
				// ChartHealth adds to the report entry a pie chart of the free amount against
				// dbusage[1] as the used amount.
				ChartHealth h = new ChartHealth();
				h.setTestName(scannerName);
				h.setName(diskName);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.mssql.diskSpace.severity", 0));
				h.setMessage(String.format(diskMessage, freeSpace, freeAmt,dbFileNotGrowMsg));
				h.setRecommendation(diskRec);
				h.setSubTestName(diskSubtest);
				h.setLocation(diskLoc);
				h.setHelpUrl(diskHelp);
				h.setFixUrl(diskFix);
				h.setType(ChartHealth.Type.Pie);
				h.setTitle(diskName);
				h.addDataItem(new DataItem(DatabaseScanner.freeSpaceLabel, freeAmt));
				h.addDataItem(new DataItem(DatabaseScanner.usedSpaceLabel, dbusage[1]));
				results.add(h);
				// Counts as one finding, however many files are listed in the message.
				DiskSpaceErrorCount++;
				if (DiskSpaceErrorCount >= testErrorLimit)
					log.logDebug("DS MSSQL Disk Space Test: Test Error Limit Reached");
			}
		}
		catch (SQLException e) {
			log.logError("MSSQL Disk Space Check: " + e.getLocalizedMessage());
		}
	}

	/*
	 * Check Collation Type
	 */
	private void mssqlCollation(String value) {
		// The observed collation is compared with the configured one ignoring case, so the default
		// SQL_Latin1_General_CP850_BIN also matches a value ending in _Bin. Each mismatch
		// increments the shared settings counter, and reaching the limit is only logged, so later
		// mismatches are still recorded.
		String recVal = healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.mssql.settings.Collation.value",
						"SQL_Latin1_General_CP850_BIN");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setColMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.mssql.settings.Collation.severity", 0));
			h.setRecommendation(String.format(setColRec, recVal));
			h.setSubTestName(setColSubtest);
			h.setLocation(setColLoc);
			h.setHelpUrl(setColHelp);
			h.setFixUrl(setColFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS MSSQL Settings Test: Test Error Limit Reached");
			}
		}
	}

	/*
	 * Check Auto Create Stats
	 */
	private void mssqlCreate(String value) {
		// The flag is compared as text ignoring case, so the default expected value 1 matches only
		// a returned string of 1.
		String recVal = healthCheckManager
				.getProperty(
						"healthCheckDatabase",
						"DatabaseScanner.mssql.settings.isAutoCreateStatistics.value",
						"1");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setCreateMessage, value));
			h.setSeverity(Manager
					.getIntProperty(
							"healthCheckCodes",
							"DatabaseScanner.mssql.settings.isAutoCreateStatistics.severity",
							0));
			h.setRecommendation(String.format(setCreateRec, recVal));
			h.setSubTestName(setCreateSubtest);
			h.setLocation(setCreateLoc);
			h.setHelpUrl(setCreateHelp);
			h.setFixUrl(setCreateFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit)
				log.logDebug("DS MSSQL Settings Test: Test Error Limit Reached");
		}
	}

	/*
	 * Check Auto Update Stats
	 */
	private void mssqlUpdate(String value) {
		// Same comparison as the auto-create check. It uses its own expected value and severity
		// key, but the shared settings counter.
		String recVal = healthCheckManager
				.getProperty(
						"healthCheckDatabase",
						"DatabaseScanner.mssql.settings.isAutoUpdateStatistics.value",
						"1");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setUpdateMessage, value));
			h.setSeverity(Manager
					.getIntProperty(
							"healthCheckCodes",
							"DatabaseScanner.mssql.settings.isAutoUpdateStatistics.severity",
							0));
			h.setRecommendation(String.format(setUpdateRec, recVal));
			h.setSubTestName(setUpdateSubtest);
			h.setLocation(setUpdateLoc);
			h.setHelpUrl(setUpdateHelp);
			h.setFixUrl(setUpdateFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit)
				log.logDebug("DS MSSQL Settings Test: Test Error Limit Reached");
		}
	}

	/*
	 * Check Page Verify Option
	 */
	private void mssqlVerify(String value) {
		// The expected page verify option defaults to CHECKSUM, and a row value of checksum also
		// passes because case is ignored.
		String recVal = healthCheckManager
				.getProperty(
						"healthCheckDatabase",
						"DatabaseScanner.mssql.settings.page_verify_option.value",
						"CHECKSUM");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setVerifyMessage, value));
			h.setSeverity(Manager
					.getIntProperty(
							"healthCheckCodes",
							"DatabaseScanner.mssql.settings.page_verify_option.severity",
							0));
			h.setRecommendation(String.format(setVerifyRec, recVal));
			h.setSubTestName(setVerifySubtest);
			h.setLocation(setVerifyLoc);
			h.setHelpUrl(setVerifyHelp);
			h.setFixUrl(setVerifyFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit)
				log.logDebug("DS MSSQL Settings Test: Test Error Limit Reached");
		}
	}

	/*
	 * Check if Snapshot Isolation is On
	 */
	private void mssqlSnapshot(String value) {
		// The snapshot flag is compared as text, like the statistics flags, with an expected value
		// that defaults to 1.
		String recVal = healthCheckManager
				.getProperty(
						"healthCheckDatabase",
						"DatabaseScanner.mssql.settings.read_committed_snapshot.value",
						"1");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setSnapshotMessage, value));
			h.setSeverity(Manager
					.getIntProperty(
							"healthCheckCodes",
							"DatabaseScanner.mssql.settings.read_committed_snapshot.severity",
							0));
			h.setRecommendation(String.format(setSnapshotRec, recVal));
			h.setSubTestName(setSnapshotSubtest);
			h.setLocation(setSnapshotLoc);
			h.setHelpUrl(setSnapshotHelp);
			h.setFixUrl(setSnapshotFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS MSSQL Settings Test: Test Error Limit Reached");
			}
		}
	}

	/*
	 * Check Index Fragmentation
	 */
	private void indexFragmentation() {
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;

		// All spaces are removed before splitting, so " IX_A, IX_B ,," gives IX_A and IX_B; empty
		// entries from doubled or trailing commas are skipped. Because spaces are removed, an
		// index name that contains a space can never be matched.
		String exclude = healthCheckManager.getProperty
				("healthCheckDatabase", "DatabaseScanner.mssql.indexFragmentation.exclude", "");
		exclude = exclude.replaceAll(" ", "");

		String[] excludeList = exclude.split(",");
		HashSet<String> excludeSet = new HashSet<String>();
		for (String s : excludeList) {
			if (!s.equals(""))
				excludeSet.add(s);
		}
		// Row-count thresholds that set severity. A non-numeric value is logged and replaced with
		// the default written here.
		int severeThreshold;
		try {
			severeThreshold = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.indexFragmentation.indexFragmentationSevereThreshold", "500000"));
		}
		catch (NumberFormatException nfe) {
			log.logError("WARNING: Index Fragmentation Severe Threshold value: " + healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.indexFragmentation.indexFragmentationSevereThreshold", "500000") + "  is not a number. Using default");
			severeThreshold = 500000;
			log.logError("MSSQL Index Fragmentation: " + nfe.getLocalizedMessage());
		}
		int errorThreshold;
		try {
			errorThreshold = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.indexFragmentation.indexFragmentationErrorThreshold", "5000"));
		}
		catch (NumberFormatException nfe) {
			log.logError("WARNING: Index Fragmentation Error Threshold value: " + healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.mssql.indexFragmentation.indexFragmentationErrorThreshold", "5000") + "  is not a number. Using default");
			errorThreshold = 5000;
			log.logError("MSSQL Index Fragmentation: " + nfe.getLocalizedMessage());
		}
		log.logDebug("Index fragmentation thresholds set at - Severe: " + severeThreshold + "  Error: " + errorThreshold);

		try {
			conn = getConnection();
			String parameters = JDBCService.getNamedSQL(conn, "database_Fragmentation");
			pstmnt = conn.prepareStatement(parameters);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained");

			// The percentage threshold is read as an int, with a default of 30, and widened to
			// float to compare with the fractional fragmentation column.
			float fragmentationThreshold = healthCheckManager
					.getIntProperty(
							"healthCheckDatabase",
							"DatabaseScanner.mssql.indexFragmentation.fragmentation",
							30);

			// The column count is taken once so that every matching row can be copied in full into
			// the format arguments.
			int numColumns = resultSet.getMetaData().getColumnCount();

			while (resultSet.next()) {
				/*
				 * Compare fragmentation percentage, the 19th column from the
				 * query with the percentage set by the user (or default), if
				 * it's higher, find index name and put all values into an array
				 * and then send these values to getMessage, getRecommendation,
				 * and getName to get their results back and set those to their
				 * respective health fields
				 */
				float fragmentation = resultSet
						.getFloat(FRAGMENTATION_RESULT_INDEX);
				// Rows are matched against the exclude set by exact, case-sensitive index name.
				String indexName = resultSet.getString("IndexName");

				// The comparison is strictly greater. With a threshold of 30, an index at exactly
				// 30.0 percent is not reported, while one at 30.1 is.
				if (!excludeSet.contains(indexName)
						&& fragmentation > fragmentationThreshold) {

					// Declared as Object[] so that String.format receives it as the varargs array
					// itself, which makes each column a separate format argument; String.format
					// ignores arguments it does not use. JDBC columns are 1-based, hence i + 1.
					Object[] params = new String[numColumns];
					for (int i = 0; i < numColumns; i++) {
						params[i] = resultSet.getString(i + 1);
					}

					Health h = new Health();
					h.setName(String.format(fragmentationName, params));
					h.setMessage(String.format(fragmentationMessage, params));
					h.setRecommendation(fragmentationRec);
					h.setTestName(scannerName);
					h.setSubTestName(fragmentationSubtest);
					int size = 0;

					//set severity based on size of table (number of rows)
					try {
						// A row count that is not an integer, such as null or a decimal, leaves
						// size at 0, so the finding becomes a WARNING.
						size = Integer.parseInt((String) params[TABLE_ROWS_RESULT_INDEX - 1]);
					}
					catch (NumberFormatException nfe) {
						log.logError("MSSQL Index Fragmentation:\n" + nfe.getLocalizedMessage());
					}

					log.logDebug("Size of entry: " + size);
					// With the default thresholds, 600000 rows gives SEVERE and 12000 rows gives
					// ERROR. Exactly 5000 rows gives WARNING because both comparisons are strict.
					if (size > severeThreshold) {
						h.setSeverity(Health.Severity.SEVERE);
					}
					else if (size > errorThreshold) {
						h.setSeverity(Health.Severity.ERROR);
					}
					else {
						h.setSeverity(Health.Severity.WARNING);
					}

					h.setLocation(fragmentationLocation);
					h.setFixUrl(fragmentationfixURL);
					h.setHelpUrl(fragmentationHelpURL);
					results.add(h);
					IndexFragmentationErrorCount++;
					// Reaching the limit ends the row loop, so this instance adds at most
					// testErrorLimit fragmentation findings across all its runs.
					if (IndexFragmentationErrorCount >= testErrorLimit) {
						log.logDebug("DS MSSQL Index Fragmentation Test: Test Error Limit Reached");
						break;
					}
				}
			}
		}
		catch (SQLException e) {
			log.logError("MSSQL Index Fragmentation:\n" + e.getLocalizedMessage());
		}
		finally {
			try {
				if (resultSet != null)
					resultSet.close();
			}
			catch (SQLException e) { log.logError("MSSQL Index Fragmentation:\n" + e.getLocalizedMessage()); }
			try {
				if (pstmnt != null)
					pstmnt.close();
			}
			catch (SQLException e) { log.logError("MSSQL Index Fragmentation:\n" + e.getLocalizedMessage()); }
			try {
				freeConnection(conn);
			}
			catch (SQLException e) { log.logError("MSSQL Index Fragmentation:\n" + e.getLocalizedMessage()); }
		}
	}

	/*
	 * get a JDBC connection from the configured pool
	 */
	private static Connection getConnection() throws SQLException {
		// getConnection and freeConnection each read dbPool from the global properties, so a
		// connection is borrowed and released through the same named pool as long as that property
		// is unchanged.
		String dbPool = (String) Manager.getProperties().get("dbPool");
		return JDBCService.getConnection(dbPool);
	}

	/*
	 * free JDBC connection
	 */
	private static void freeConnection(Connection conn) throws SQLException {
		// A null connection means getConnection failed, so there is nothing to release, and the
		// finally blocks can call this without checking first.
		if (conn == null)
			return;

		String dbPool = (String) Manager.getProperties().get("dbPool");
		JDBCService.freeConnection(dbPool, conn);
	}

	@Override
	public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
		// Replaces the property source used by getProps, executeChecks and every check, so it must
		// be called before them.
		this.healthCheckManager = healthCheckManager;
	}

	@Override
	public void setParent(DatabaseScanner parent) {
		// Sends progress updates from now on to the given scanner's queue instead of the locally
		// created one.
		this.db = parent;
	}
}
