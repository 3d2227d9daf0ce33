/*
 * Runs three database health checks (registry and configuration settings, free disk space, and
 * index fragmentation) and collects what they find as Health entries. executeChecks reads each
 * check's enable flag, submits each enabled check to a thread pool, and waits up to the given
 * timeout before moving on to the next. A timeout adds an entry to toolErrors instead of to
 * results. Each check borrows a pooled connection, runs named SQL, compares what it reads with
 * recommended values from the "healthCheckDatabase" properties, adds findings to the shared
 * results list and raises that check's error counter. Progress text goes to the parent scanner's
 * queue, so setParent should come before executeChecks.
 */
package com.ibm.si.healthcheck.scanner.database.db2;

import com.ibm.si.healthcheck.ChartHealth;
import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.pdf.graphics.DataItem;
import com.ibm.si.healthcheck.scanner.database.DatabaseInterface;
import com.ibm.si.healthcheck.scanner.database.DatabaseScanner;
import com.sterlingcommerce.woodstock.util.frame.Manager;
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
 * Each instance keeps its findings, timeout entries and error counters in fields that are never
 * cleared. A second executeChecks call on the same instance therefore appends to the same lists
 * and starts from the counters left by the first.
 */
public class DB2Check implements DatabaseInterface {

	/**
	 * Findings returned by executeChecks. In this class only the check methods add to it, and they
	 * run on pool threads rather than the caller's thread.
	 */
	ArrayList<Health> results = new ArrayList<Health>();
	/**
	 * Timeout entries, at most one per check per run, exposed through toolErrors() instead of
	 * being mixed into results.
	 */
	ArrayList<Health> toolErrors = new ArrayList<Health>();
	private static Logger log = LogService.getLogger("healthCheck");
	/**
	 * Source of every property read in this class. setHealthCheckManager replaces it, so reads
	 * made before that call use this default instance.
	 */
	private HealthCheckManager healthCheckManager = new HealthCheckManager();
	/**
	 * Owner of the progress queue that updateProgress feeds. Until setParent is called, progress
	 * goes to this locally created scanner rather than to the one driving the run.
	 */
	private DatabaseScanner db = new DatabaseScanner();
	/**
	 * Test name stamped on every Health entry this class creates, whether a finding or a timeout
	 * entry.
	 */
	final static String scannerName = HealthCheckManager.getString("DBS_TEST_NAME", "Database Scanner");

	/**
	 * Progress strings pushed to the parent's queue when a check starts and ends and after each
	 * setting is examined. Each is a message key looked up once, when the class loads, with the
	 * English text as fallback.
	 */
	final static String progSetStart = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_SETTINGS_START", "Starting Settings Checks");
	final static String progSetFin = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_SETTINGS_FINISH", "Finished Settings Checks");

	final static String progDiskStart = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_DISKSPACE_START", "Starting Disk Space Check");
	final static String progDiskFin = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_DISKSPACE_FINISH", "Finished Disk Space Check");

	final static String progPageClean = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_PAGECLEAN", "Checked db2_use_alternate_page_cleaning");
	final static String progEvalUncom = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_EVALUCOM", "Checked db2_evalUncommitted");
	final static String progSkipDel = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_SKIPDEL", "Checked db2_skipdeleted");
	final static String progSkipIns = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_SKIPINS", "Checked db2_skipinserted");
	final static String progLockToRb = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_LOCKRB", "Checked db2lock_to_rb");
	final static String progIO = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_IO", "Checked db2_parallel_io");
	final static String progDaemons = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_DAEMONS", "Checked db2_num_ckpw_daemons");
	final static String progBufpool = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_BUFPOOL", "Checked dft_mon_bufpool");
	final static String progLock = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_LOCK", "Checked dft_mon_lock");
	final static String progSort = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_SORT", "Checked dft_mon_sort");
	final static String progStmt = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_STMT", "Checked dft_mon_stmt");
	final static String progTable = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_TABLE", "Checked dft_mon_table");
	final static String progTimestamp = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_TIMESTAMP", "Checked dft_mon_timestamp");
	final static String progUOW = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_UOW", "Checked dft_mon_uow");
	final static String progHeapSz = HealthCheckManager.getString(
			"DBS_DB2_PROGRESS_HEAP", "Checked mon_heap_sz");

	// db2 regvars
	final static String regName =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_REG_VAR_NAME", "REG_VAR_NAME");
	final static String regValue =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_REG_VAR_VALUE", "REG_VAR_VALUE");
	/**
	 * Registry-variable names that settingsCheck compares exactly, with case-sensitive equals,
	 * against the column labelled by regName in the database_RegSettings rows. The value column is
	 * labelled by regValue.
	 */
	final static String useAlternatePageCleaning =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_ALT_PAGE_CLEAN", "DB2_USE_ALTERNATE_PAGE_CLEANING");
	final static String evalUncommitted =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_EVALUNCOMMITTED", "DB2_EVALUNCOMMITTED");
	final static String skipDeleted =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPDELETED", "DB2_SKIPDELETED");
	final static String skipInserted =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPINSERTED", "DB2_SKIPINSERTED");
	final static String LockToRB =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_LOCK_TO_RB", "DB2LOCK_TO_RB");

	// db2 dbmcfg
	final static String name =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_NAMESTRING", "NAME");
	/**
	 * With name above and valueFlags below, these are the column labels read from the
	 * database_CFGSettings rows. Because the labels come through getString, a bundle entry that
	 * changes them also changes which columns are read.
	 */
	final static String value =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_VALUESTRING", "VALUE");
	final static String valueFlags =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_VALUEFLAGSSTRING", "VALUE_FLAGS");
	/**
	 * Configuration parameter names matched exactly against the name column. Each one selects one
	 * of the monitor checks in settingsCheck.
	 */
	final static String bufpool =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_BUFPOOL", "dft_mon_bufpool");
	final static String lock =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_LOCK", "dft_mon_lock");
	final static String sort =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SORT", "dft_mon_sort");
	final static String stmt =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_STMT", "dft_mon_stmt");
	final static String table =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_TABLE", "dft_mon_table");
	final static String timestamp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_TIMESTAMP", "dft_mon_timestamp");
	final static String uow =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_UOW", "dft_mon_uow");
	final static String heapSz =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_HEAP", "mon_heap_sz");

	// db2 settings scanner
	final static String settingsName =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_NAME", "DB2 Settings Check");
	/**
	 * Recommendation shared by the timeout entries of all three checks.
	 */
	final static String timeoutRec =
			HealthCheckManager.getString("DBS_DB2_TIMEOUT_REC", "Increase the timeout time");

	final static String setTimeoutMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_TIMEOUT_MESSAGE", "Settings Check timed out");
	final static String setTimeoutSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_TIMEOUT_SUBTEST", "DB2 Settings Check Timeout");

	/**
	 * Each setting has the same set of strings: a message formatted with the current value, a
	 * recommendation formatted with the recommended value, a subtest name, and a location and two
	 * URL texts that default to empty.
	 */
	final static String setCleanMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_PAGECLEAN_MESSAGE", "The db2_use_alternate_pate_cleaning is currently set to");
	final static String setCleanRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_PAGECLEAN_REC", "Change db2_use_alternate_page_cleaning to");
	final static String setCleanSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_PAGECLEAN_SUBTEST", "DB2 db2_use_alternate_page_cleaning Check");
	final static String setCleanLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_PAGECLEAN_LOCATION", "");
	final static String setCleanHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_PAGECLEAN_HELP", "");
	final static String setCleanFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_PAGECLEAN_FIX", "");

	final static String setEvalUncommittedMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_EVALUNCOM_MESSAGE", "The db2_eval_uncommitted is currently set to");
	final static String setEvalUncommittedRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_EVALUNCOM_REC", "Change db2_eval_uncommitted to");
	final static String setEvalUncommittedSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_EVALUNCOM_SUBTEST", "DB2 db2_eval_uncommitted Check");
	final static String setEvalUncommittedLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_EVALUNCOM_LOCATION", "");
	final static String setEvalUncommittedHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_EVALUNCOM_HELP", "");
	final static String setEvalUncommittedFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_EVALUNCOM_FIX", "");

	final static String setSkipDelMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPDEL_MESSAGE", "The db2_skipdeleted is currently set to");
	final static String setSkipDelRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPDEL_REC", "Change db2_skipdeleted to");
	final static String setSkipDelSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPDEL_SUBTEST", "DB2 db2_skipdeleted Check");
	final static String setSkipDelLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPDEL_LOCATION", "");
	final static String setSkipDelHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPDEL_HELP", "");
	final static String setSkipDelFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPDEL_FIX", "");

	final static String setSkipInsMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPINS_MESSAGE", "The db2_skipinserted is currently set to");
	final static String setSkipInsRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPINS_REC", "Change db2_skipinserted to");
	final static String setSkipInsSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPINS_SUBTEST", "DB2 db2_skipinserted Check");
	final static String setSkipInsLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPINS_LOCATION", "");
	final static String setSkipInsHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPINS_HELP", "");
	final static String setSkipInsFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_SKIPINS_FIX", "");

	final static String setLockToRBMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_LOCKTORB_MESSAGE", "The db2lock_to_rb is currently set to");
	final static String setLockToRBRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_LOCKTORB_REC", "Change db2lock_to_rb to");
	final static String setLockToRBSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_LOCKTORB_SUBTEST", "DB2 db2lock_to_rb Check");
	final static String setLockToRBLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_LOCKTORB_LOCATION", "");
	final static String setLockToRBHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_LOCKTORB_HELP", "");
	final static String setLockToRBFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_LOCKTORB_FIX", "");

	final static String setBufpoolMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_BUFPOOL_MESSAGE", "The dft_mon_bufpool is currently set to");
	final static String setBufpoolRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_BUFPOOL_REC", "Change dft_mon_bufpool to");
	final static String setBufpoolSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_BUFPOOL_SUBTEST", "DB2 dft_mon_bufpool Check");
	final static String setBufpoolLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_BUFPOOL_LOCATION", "");
	final static String setBufpoolHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_BUFPOOL_HELP", "");
	final static String setBufpoolFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_BUFPOOL_FIX", "");

	final static String setLockMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONLOCK_MESSAGE", "The dft_mon_lock is currently set to");
	final static String setLockRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONLOCK_REC", "Change dft_mon_lock to");
	final static String setLockSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONLOCK_SUBTEST", "DB2 dft_mon_lock Check");
	final static String setLockLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONLOCK_LOCATION", "");
	final static String setLockHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONLOCK_HELP", "");
	final static String setLockFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONLOCK_FIX", "");

	final static String setSortMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSORT_MESSAGE", "The dft_mon_sort is currently set to");
	final static String setSortRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSORT_REC", "Change dft_mon_sort to");
	final static String setSortSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSORT_SUBTEST", "DB2 dft_mon_sort Check");
	final static String setSortLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSORT_LOCATION", "");
	final static String setSortHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSORT_HELP", "");
	final static String setSortFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSORT_FIX", "");

	final static String setStmtMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSTMT_MESSAGE", "The dft_mon_stmt is currently set to");
	final static String setStmtRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSTMT_REC", "Change dft_mon_stmt to");
	final static String setStmtSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSTMT_SUBTEST", "DB2 dft_mon_stmt Check");
	final static String setStmtLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSTMT_LOCATION", "");
	final static String setStmtHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSTMT_HELP", "");
	final static String setStmtFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONSTMT_FIX", "");

	final static String setTableMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTABLE_MESSAGE", "The dft_mon_table is currently set to");
	final static String setTableRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTABLE_REC", "Change dft_mon_table to");
	final static String setTableSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTABLE_SUBTEST", "DB2 dft_mon_table Check");
	final static String setTableLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTABLE_LOCATION", "");
	final static String setTableHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTABLE_HELP", "");
	final static String setTableFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTABLE_FIX", "");

	final static String setTimestampMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTIMESTAMP_MESSAGE", "The dft_mon_timestamp is currently set to");
	final static String setTimestampRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTIMESTAMP_REC", "Change dft_mon_timestamp to");
	final static String setTimestampSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTIMESTAMP_SUBTEST", "DB2 dft_mon_timestamp Check");
	final static String setTimestampLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTIMESTAMP_LOCATION", "");
	final static String setTimestampHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTIMESTAMP_HELP", "");
	final static String setTimestampFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONTIMESTAMP_FIX", "");

	final static String setUowMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONUOW_MESSAGE", "The dft_mon_uow is currently set to");
	final static String setUowRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONUOW_REC", "Change dft_mon_uow to");
	final static String setUowSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONUOW_SUBTEST", "DB2 dft_mon_uow Check");
	final static String setUowLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONUOW_LOCATION", "");
	final static String setUowHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONUOW_HELP", "");
	final static String setUowFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONUOW_FIX", "");

	/**
	 * Unlike the other settings, the mon_heap_sz message takes two arguments: the VALUE_FLAGS text
	 * first, then the VALUE text in parentheses.
	 */
	final static String setHeapMessage =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONHEAP_MESSAGE", "The mon_heap_sz is currently set to %s (%s).");
	final static String setHeapRec =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONHEAP_REC", "Change mon_heap_sz to %s.");
	final static String setHeapSubtest =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONHEAP_SUBTEST", "DB2 mon_heap_sz Check");
	final static String setHeapLoc =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONHEAP_LOCATION", "");
	final static String setHeapHelp =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONHEAP_HELP", "");
	final static String setHeapFix =
			HealthCheckManager.getString("DBS_DB2_SETTINGS_MONHEAP_FIX", "");

	// Disk space check
	final static String diskName =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_NAME", "DB2 Free Disk Space Test");
	/**
	 * Formatted with the integer free percentage, the free amount from the pool usage figures and
	 * the comma-joined tablespace list. Here %% prints a literal percent sign.
	 */
	final static String diskMessage =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_MESSAGE", "Total free disk space: %d%% (%d MB).  The following DMS tablespaces do not have autoresize enabled: %s.");
	final static String diskRec =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_REC", "Increase the amount of space the database can use.  Consider enabling autoresize for all of the DMS tablespaces that are close to 100% utilization.");
	/**
	 * One list item per listed tablespace. For example, a name TS1 with utilization "92.5" gives
	 * "TS1 (92.50 % used)".
	 */
	final static String diskMessageTablespaces =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_MESSAGE_TABLESPACES", "%s (%.2f %% used)");
	final static String diskSubtest =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_SUBTEST", "DB2 Free Disk Space Check");
	final static String diskLoc =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_LOCATION", "");
	final static String diskHelp =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_HELP", "");
	final static String diskFix =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_FIX", "");
	/**
	 * Used when the pool usage figures contain a negative entry. In that case no free-space
	 * percentage is computed or shown.
	 */
	final static String diskBugMessage =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_BUG_MESSAGE", "This test is not supported by your system");
	final static String diskBugRec =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_BUG_REC", "Get the patch to fix this issue");
	final static String diskBugLoc =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_BUG_LOCATION", "");
	final static String diskBugHelp =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_BUG_HELP", "");
	final static String diskBugFix =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_BUG_FIX", "");
	final static String diskTimeoutMessage =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_TIMEOUT_MESSAGE", "Disk Space Test timed out");
	final static String diskTimeoutSubtest =
			HealthCheckManager.getString("DBS_DB2_DISKSPACE_TIMEOUT_SUBTEST", "DB2 Free Disk Space Check");

	// Index fragmentation
	final static String fragmentationName =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_NAME", "%s");
	/**
	 * The name and the three message variants are formatted with every column of the fragmentation
	 * row as arguments. With the default patterns only the first column is consumed and the rest
	 * are ignored by String.format.
	 */
	final static String fragmentationMessageA =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_MESSAGE_A", "%s is possibly a fragmented index.");
	final static String fragmentationMessageB =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_MESSAGE_B", "%s is possibly a fragmented index.");
	final static String fragmentationMessageC =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_MESSAGE_C", "%s is possibly a fragmented index.");
	final static String fragmentationRec =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_REC", "Consider rebuilding the index.  In some cases, the reorgchk utility might suggest table reorganization, even after a table reorg operation is performed. You should analyze reorgchk utility suggestions and assess the potential benefits against the costs of performing a reorganization.");
	final static String fragmentationSubtest =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_SUBTEST", "Index Fragmentation");
	final static String fragmentationLocation =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_LOC", "");
	final static String fragmentationHelpURL =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_HELP", "");
	final static String fragmentationfixURL =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_FIX", "");
	/**
	 * These five keys have no fallback text, so their values depend entirely on the message
	 * bundle.
	 */
	final static String fragmentationTimeoutName =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_TIMEOUT_NAME");
	final static String fragmentationTimeoutMessage =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_TIMEOUT_MESSAGE");
	final static String fragmentationTimeoutSubtest =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_TIMEOUT_SUBTEST");
	final static String fragmentationProgressStart =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_PROGRESS_START");
	final static String fragmentationProgressEnd =
			HealthCheckManager.getString("DBS_DB2_FRAGMENTATION_PROGRESS_END");

	/**
	 * Cap on findings per check, read at the start of every executeChecks call, with a default of
	 * 50.
	 */
	int testErrorLimit;

	/**
	 * Per-check finding counters compared with testErrorLimit before a check starts, and inside
	 * the fragmentation scan after each finding. They are never reset, so they carry across
	 * executeChecks calls on one instance.
	 */
	int DiskSpaceErrorCount = 0;
	int IndexFragmentationErrorCount = 0;
	int SettingsErrorCount = 0;

	/**
	 * Map returned by getProps. The same instance is refilled on each call, so earlier callers see
	 * the refreshed values.
	 */
	private HashMap<String, String> props = new HashMap<String, String>();

	/**
	 * Collects the scanner's configuration keys with their current values, using the defaults
	 * shown when a key is absent. The timeout comes from the "healthCheck" group and every other
	 * key from "healthCheckDatabase". The check methods read these properties again themselves, so
	 * changing the returned map does not change how they run.
	 */
	@Override
	public HashMap<String, String> getProps() {

		// Timeout is in seconds and is passed back into executeChecks as text by the caller; it is
		// parsed there per check.
		props.put("DatabaseScanner.testTimeout",
				this.healthCheckManager.getProperty("healthCheck",
						"DatabaseScanner.testTimeout", "120"));

		props.put("DatabaseScanner.db2.settings",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings", "true"));

		props.put("DatabaseScanner.db2.diskSpace",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.diskSpace", "true"));

		props.put("DatabaseScanner.db2.settings.db2_use_alternate_page_cleaning",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_use_alternate_page_cleaning", "true"));
		// Each setting has a pair of keys: an enable flag ("true"/"false") and a .value key
		// holding the recommended value. The matching check method compares that value with the
		// database's value, ignoring case.
		props.put("DatabaseScanner.db2.settings.db2_use_alternate_page_cleaning.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_use_alternate_page_cleaning.value", "ON"));

		props.put("DatabaseScanner.db2.settings.db2_evaluncommitted",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_evaluncommitted", "true"));
		props.put("DatabaseScanner.db2.settings.db2_evaluncommitted.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_evaluncommitted.value", "ON"));

		props.put("DatabaseScanner.db2.settings.db2_skipdeleted",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_skipdeleted", "true"));
		props.put("DatabaseScanner.db2.settings.db2_skipdeleted.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_skipdeleted.value", "ON"));

		props.put("DatabaseScanner.db2.settings.db2_skipinserted",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_skipinserted", "true"));
		props.put("DatabaseScanner.db2.settings.db2_skipinserted.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_skipinserted.value", "ON"));

		props.put("DatabaseScanner.db2.settings.db2lock_to_rb",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2lock_to_rb", "true"));
		props.put("DatabaseScanner.db2.settings.db2lock_to_rb.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2lock_to_rb.value", "ON"));

		props.put("DatabaseScanner.db2.settings.dft_mon_bufpool",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_bufpool", "true"));
		props.put("DatabaseScanner.db2.settings.dft_mon_bufpool.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_bufpool.value", "ON"));

		props.put("DatabaseScanner.db2.settings.dft_mon_lock",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_lock", "true"));
		props.put("DatabaseScanner.db2.settings.dft_mon_lock.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_lock.value", "ON"));

		props.put("DatabaseScanner.db2.settings.dft_mon_sort",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_sort", "true"));
		props.put("DatabaseScanner.db2.settings.dft_mon_sort.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_sort.value", "ON"));

		props.put("DatabaseScanner.db2.settings.dft_mon_stmt",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_stmt", "true"));
		props.put("DatabaseScanner.db2.settings.dft_mon_stmt.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_stmt.value", "ON"));

		props.put("DatabaseScanner.db2.settings.dft_mon_table",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_table", "true"));
		props.put("DatabaseScanner.db2.settings.dft_mon_table.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_table.value", "ON"));

		props.put("DatabaseScanner.db2.settings.dft_mon_timestamp",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_timestamp", "true"));
		props.put("DatabaseScanner.db2.settings.dft_mon_timestamp.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_timestamp.value", "ON"));

		props.put("DatabaseScanner.db2.settings.dft_mon_uow",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_uow", "true"));
		props.put("DatabaseScanner.db2.settings.dft_mon_uow.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_uow.value", "ON"));

		props.put("DatabaseScanner.db2.settings.mon_heap_sz",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.mon_heap_sz", "true"));
		// For mon_heap_sz the recommended value is compared with the VALUE_FLAGS column rather
		// than VALUE, hence AUTOMATIC instead of ON.
		props.put("DatabaseScanner.db2.settings.mon_heap_sz.value",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.mon_heap_sz.value", "AUTOMATIC"));

		// Minimum free percentage below which a tablespace without autoresize is listed by
		// diskSpace.
		props.put("DatabaseScanner.db2.diskSpace.minFree",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.diskSpace.minFree", "100"));

		props.put("DatabaseScanner.db2.indexFragmentation",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.indexFragmentation", "true"));
		// Comma-separated index names to leave out of the fragmentation check. Spaces are stripped
		// before splitting, and an empty value excludes nothing.
		props.put("DatabaseScanner.db2.indexFragmentation.exclude",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.indexFragmentation.exclude", ""));
		// In indexFragmentation, a row size above the severe threshold is SEVERE, a size above the
		// error threshold is ERROR, and anything else is WARNING.
		props.put("DatabaseScanner.db2.indexFragmentation.indexFragmentationSevereThreshold",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.indexFragmentation.indexFragmentationSevereThreshold", "500000"));
		props.put("DatabaseScanner.db2.indexFragmentation.indexFragmentationErrorThreshold",
				this.healthCheckManager.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.indexFragmentation.indexFragmentationErrorThreshold", "5000"));
		return props;
	}

	/**
	 * Runs each enabled check on the pool, waiting up to timeout seconds for it before starting
	 * the next, and then returns the shared results list. A check is skipped when its enable flag
	 * is not "true" or when its error counter has already reached testErrorLimit; with a fresh
	 * instance the counters start at 0.
	 */
	@Override
	public ArrayList<Health> executeChecks(final String timeout) {
		try {
			// Only a non-numeric value falls back to 50. A limit of 0 or less makes every counter
			// comparison below false, so no check runs.
			testErrorLimit = Integer.parseInt(healthCheckManager.getProperty("testErrorLimit", "50"));
		} catch(NumberFormatException e) {
			testErrorLimit = 50;
			log.logError("testErrorLimit: " + e.getMessage());
		}

		// The queue is unbounded, and each task is awaited before the next one is submitted, so in
		// the normal case the checks run one after another rather than in parallel.
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		ExecutorService executor = new ThreadPoolExecutor(3, 5, 600L, TimeUnit.SECONDS, workQueue);

		// Boolean.parseBoolean treats anything other than a case-insensitive "true" as false, so a
		// misspelled value disables the check.
		Boolean settings = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings", "true"));
		Boolean diskSpace = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase", "DatabaseScanner.db2.diskSpace", "true"));
		Boolean indexFragmentation = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase", "DatabaseScanner.db2.indexFragmentation", "true"));
		log.logDebug("Start execute Database checks");

		// The counter test only matters when counters carry over from an earlier call on the same
		// instance.
		if (settings && SettingsErrorCount < testErrorLimit) {
			updateProgress(progSetStart);

			// Wrapping the check in a Callable is what lets Future.get bound it with the timeout.
			Callable<Integer> c = new Callable<Integer>() {
				public Integer call() {
					settingsCheck();
					return 0;
				}
			};

			Future<Integer> future = executor.submit(c);
			try {
				// A timeout cancels the task and interrupts its pool thread. A non-numeric timeout
				// throws NumberFormatException here, and the settings check is then logged and left
				// unreported.
				future.get(Long.parseLong(timeout), TimeUnit.SECONDS);
				updateProgress(progSetFin);

			} catch (TimeoutException e) {
				// A timeout produces a tool-error entry with the configurable timeout severity
				// (default 0), and its message is also pushed as progress text. Findings the task
				// already added stay in results.
				Health h = new Health();
				h.setTestName(DB2Check.scannerName);
				h.setName(DB2Check.settingsName);
				h.setMessage(DB2Check.setTimeoutMessage);
				updateProgress(DB2Check.setTimeoutMessage);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes",
						"DatabaseScanner.testTimeout.severity", 0));
				h.setRecommendation(DB2Check.timeoutRec);
				h.setSubTestName(DB2Check.setTimeoutSubtest);
				toolErrors.add(h);
				future.cancel(true);

			} catch (InterruptedException e) {

				log.logError("DB2 Execute Checks settings: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {

				// Because the check methods catch SQLException themselves, an ExecutionException
				// here carries an unchecked exception thrown inside the check. It is only logged,
				// and no entry is added.
				log.logError("DB2 Execute Checks settings: " + e.getLocalizedMessage());
			} catch (NumberFormatException e) {

				log.logError("DB2 Execute Checks settings: " + e.getLocalizedMessage());
			}
		}

		// The disk-space check is gated the same way, by its flag and by its own counter,
		// independent of how the settings check ended.
		if (diskSpace && DiskSpaceErrorCount < testErrorLimit) {
			updateProgress(progDiskStart);

			Callable<Integer> c = new Callable<Integer>() {
				public Integer call() {
					diskSpace();
					return 0;
				}
			};

			Future<Integer> future = executor.submit(c);
			try {
				// Same timeout rule as above: the disk task is cancelled if the wait expires.
				future.get(Long.parseLong(timeout), TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setTestName(DB2Check.scannerName);
				h.setName(DB2Check.diskName);
				h.setMessage(DB2Check.diskTimeoutMessage);
				updateProgress(DB2Check.diskTimeoutMessage);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes",
						"DatabaseScanner.testTimeout.severity", 0));
				h.setRecommendation(DB2Check.timeoutRec);
				h.setSubTestName(DB2Check.diskTimeoutSubtest);
				toolErrors.add(h);
				future.cancel(true);
			} catch (InterruptedException e) {

				log.logError("DB2 Execute Checks diskSpace: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {

				log.logError("DB2 Execute Checks diskSpace: " + e.getLocalizedMessage());
			} catch (NumberFormatException e) {

				log.logError("DB2 Execute Checks diskSpace: " + e.getLocalizedMessage());
			}
			// Unlike the other two checks, the disk-space finish message is sent even after a
			// timeout or failure.
			updateProgress(progDiskFin);
		}

		// The fragmentation check follows the same pattern. Its timeout strings come from bundle
		// keys that have no fallback text.
		if (indexFragmentation && IndexFragmentationErrorCount < testErrorLimit) {
			updateProgress(fragmentationProgressStart);

			Callable<Integer> c = new Callable<Integer>() {
				public Integer call() {
					indexFragmentation();
					return 0;
				}
			};

			Future<Integer> future = executor.submit(c);
			try {
				// Same timeout rule as above: the fragmentation task is cancelled if the wait
				// expires.
				future.get(Long.parseLong(timeout), TimeUnit.SECONDS);
				updateProgress(fragmentationProgressEnd);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setTestName(DB2Check.scannerName);
				h.setName(DB2Check.fragmentationTimeoutName);
				h.setMessage(DB2Check.fragmentationTimeoutMessage);
				updateProgress(DB2Check.fragmentationTimeoutMessage);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes",
						"DatabaseScanner.testTimeout.severity", 0));
				h.setRecommendation(DB2Check.timeoutRec);
				h.setSubTestName(DB2Check.fragmentationTimeoutSubtest);
				toolErrors.add(h);
				future.cancel(true);
			} catch (InterruptedException e) {

				log.logError("DB2 Execute Checks indexFragmentation: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {

				log.logError("DB2 Execute Checks indexFragmentation: " + e.getLocalizedMessage());
			} catch (NumberFormatException e) {

				log.logError("DB2 Execute Checks indexFragmentation: " + e.getLocalizedMessage());
			}
		}

		// shutdown stops new submissions but does not wait for a task still running. The results
		// list is returned at once.
		executor.shutdown();
		return results;
	}

	@Override
	public void updateProgress(String update) {
		try {
			db.progress.put(update);
		} catch (InterruptedException e) {}
	}

	/**
	 * Reads each setting's enable flag, then scans two result sets on one connection: registry
	 * variables (name and value) and configuration parameters (name, value and flags). Each row
	 * whose name matches an enabled setting goes to that setting's method, which adds a finding
	 * when the value differs from the recommended one, and a progress line is sent. Rows with
	 * unknown or disabled names are skipped, and a name that appears in several rows is checked
	 * once per row.
	 */
	private void settingsCheck(){
		boolean pageCleaningOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_use_alternate_page_cleaning", "true"));
		boolean evalUncomOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_evaluncommitted", "true"));
		boolean skipDelOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_skipdeleted", "true"));
		boolean skipInsOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2_skipinserted", "true"));
		boolean lockToRbOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.db2lock_to_rb", "true"));

		boolean bufpoolOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_bufpool", "true"));
		boolean monLockOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_lock", "true"));
		boolean monSortOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_sort", "true"));
		boolean monStmtOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_stmt", "true"));
		boolean monTableOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_table", "true"));
		boolean monTimestampOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_timestamp", "true"));
		boolean monUOWOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.dft_mon_uow", "true"));
		boolean monHeapOn = Boolean.parseBoolean(this.healthCheckManager
				.getProperty("healthCheckDatabase",
						"DatabaseScanner.db2.settings.mon_heap_sz", "true"));

		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		try {

			// The connection comes from the pool named by the dbPool property and goes back to it
			// in the finally block.
			conn = getConnection();

			// Query text is fetched by name through JDBCService rather than written in this class.
			String regVar = JDBCService.getNamedSQL(conn, "database_RegSettings");
			pstmnt = conn.prepareStatement(regVar);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained");

			while(resultSet.next()) {
				String nameCol = resultSet.getString(DB2Check.regName);
				String valCol = resultSet.getString(DB2Check.regValue);
				// Names compare case-sensitively, so a row must match the configured name exactly.
				// A disabled setting falls through the whole chain without producing a finding or
				// a progress line.
				if (nameCol.equals(DB2Check.useAlternatePageCleaning) && pageCleaningOn) {
					pageCleaning(valCol);
					updateProgress(progPageClean);
				} else if (nameCol.equals(DB2Check.evalUncommitted) && evalUncomOn) {
					evalUncom(valCol);
					updateProgress(progEvalUncom);
				} else if (nameCol.equals(DB2Check.skipDeleted) && skipDelOn) {
					skipDel(valCol);
					updateProgress(progSkipDel);
				} else if (nameCol.equals(DB2Check.skipInserted) && skipInsOn) {
					skipIns(valCol);
					updateProgress(progSkipIns);
				} else if (nameCol.equals(DB2Check.LockToRB) && lockToRbOn) {
					lockToRb(valCol);
					updateProgress(progLockToRb);
				}

			}

			// The configuration-parameter pass runs on the same connection, after every registry
			// row has been read.
			String dbmcfg = JDBCService.getNamedSQL(conn, "database_CFGSettings");
			pstmnt = conn.prepareStatement(dbmcfg);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained");

			// Flags are read for every row even though only the mon_heap_sz branch passes them on.
			while(resultSet.next()) {
				String nameCol = resultSet.getString(DB2Check.name);
				String valCol = resultSet.getString(DB2Check.value);
				String valFlagsCol = resultSet.getString(DB2Check.valueFlags);
				if (nameCol.equals(DB2Check.bufpool) && bufpoolOn) {
					bufpool(valCol);
					updateProgress(progBufpool);
				} else if (nameCol.equals(DB2Check.lock) && monLockOn) {
					monLock(valCol);
					updateProgress(progLock);
				} else if (nameCol.equals(DB2Check.sort) && monSortOn) {
					monSort(valCol);
					updateProgress(progSort);
				} else if (nameCol.equals(DB2Check.stmt) && monStmtOn) {
					monStmt(valCol);
					updateProgress(progStmt);
				} else if (nameCol.equals(DB2Check.table) && monTableOn) {
					monTable(valCol);
					updateProgress(progTable);
				} else if (nameCol.equals(DB2Check.timestamp) && monTimestampOn) {
					monTimestamp(valCol);
					updateProgress(progTimestamp);
				} else if (nameCol.equals(DB2Check.uow) && monUOWOn) {
					monUOW(valCol);
					updateProgress(progUOW);
				} else if (nameCol.equals(DB2Check.heapSz) && monHeapOn) {
					// mon_heap_sz is the only check that receives the VALUE_FLAGS column as well
					// as the value.
					monHeap(valCol, valFlagsCol);
					updateProgress(progHeapSz);
				}

			}
		} catch (SQLException e) {
			// An SQLException ends both passes. Findings added for rows read before it stay in
			// results.
			System.out.println("SQL Exception");
			log.logError("DB2 Settings Check:\n" + e.getLocalizedMessage());
		}
		finally {
			// Close DB resources even if an exception occurs
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (SQLException e) {
				log.logError("DB2 Settings Check:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null)
					pstmnt.close();
			} catch (SQLException e) {
				log.logError("DB2 Settings Check:\n" + e.getLocalizedMessage());
			}
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.logError("DB2 Settings Check:\n" + e.getLocalizedMessage());
			}
		}
	}

	@Override
	public List<Health> toolErrors() {
		return toolErrors;
	}

	/**
	 * Works in two phases. First it lists tablespaces without autoresize whose free share is below
	 * minFree. Then it reads the pool's usage figures and, if any tablespace was listed, adds a
	 * pie-chart finding of free against used space. If the figures contain a negative entry, a
	 * not-supported finding is added instead, whether or not any tablespace was listed.
	 */
	private void diskSpace() {

		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		ArrayList<String> tbspNotResize = new ArrayList<String>();
		String tbspNotResizeMsg = "";
		boolean allAutoResize = true;

		try {
			conn = getConnection();

			String autoResizeEnabledSQL = JDBCService.getNamedSQL(conn, "database_AutoResizeEnabled");
			pstmnt = conn.prepareStatement(autoResizeEnabledSQL);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained");

			// Only a value of exactly "YES" (case-sensitive) is treated as autoresize enabled. Any
			// other value makes the tablespace a candidate.
			while(resultSet.next()) {
				try {
					String autoResize = resultSet.getString("AUTORESIZE_ENABLED");
					if (!autoResize.equals("YES")) {
						allAutoResize = false;
						String tbspName = resultSet.getString("TBSP_NAME");
						String utilizationPercent = resultSet.getString("TBSP_UTILIZATION_PERCENT");
						// minFree is re-read for each row. A non-numeric minFree or utilization
						// throws NumberFormatException, and the catch below skips just that row.
						double minFree = Double.parseDouble(this.healthCheckManager
								.getProperty("healthCheckDatabase", "DatabaseScanner.db2.diskSpace.minFree", "25"));
						// For example, utilization "92.5" gives 7.5% free: with minFree 25 the
						// tablespace is listed, and with minFree 5 it is not.
						double free_percent = 100 - Double.parseDouble(utilizationPercent);
						if (free_percent < minFree) {
							tbspNotResize.add(String.format(DB2Check.diskMessageTablespaces,
									tbspName, Float.parseFloat(utilizationPercent)));
						}
					}
				} catch(NumberFormatException e) {
					log.logError("DB2 Disk Space minFree: " + e.getLocalizedMessage());
				}
			}
			// Joins the listed entries with ", " in query order, for example "A (95.00 % used), B
			// (88.10 % used)". With none listed the message stays empty and no chart finding is
			// made.
			if (!tbspNotResize.isEmpty()) {
				tbspNotResizeMsg = tbspNotResize.remove(0);
			}
			while (!tbspNotResize.isEmpty()) {
				String temp = tbspNotResize.remove(0);

				tbspNotResizeMsg = (tbspNotResizeMsg + ", " + temp);
			}
		} catch (SQLException e) {
			// On a query failure the joined message is never built, so the second phase can only
			// produce the not-supported finding.
			allAutoResize = false;
			log.logError("DB2 AutoResize Enabled:\n" + e.getLocalizedMessage());

		}
		finally {
			// Close DB resources even if an exception occurs
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (SQLException e) {
				log.logError("DB2 AutoResize Enabled:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null)
					pstmnt.close();
			} catch (SQLException e) {
				log.logError("DB2 AutoResize Enabled:\n" + e.getLocalizedMessage());
			}
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.logError("DB2 AutoResize Enabled:\n" + e.getLocalizedMessage());
			}
		}

		try {
			// Usage figures come from the pool named by dbPool. Index 1 is taken as used and index
			// 2 as total, and their difference is printed as MB in the message.
			String dbPool = (String)Manager.getProperties().get("dbPool");
			int[] dbusage = JDBCService.getDBUsage(dbPool);

			boolean bugPatched = true;
			// Any negative entry marks the figures as unavailable and switches to the
			// not-supported finding.
			for (int usage : dbusage) {
				if (usage < 0) {
					bugPatched = false;
				}
			}

			if (bugPatched) {
				// For example, used 750 and total 1000 give 75.0, so freeSpace is 25 and freeAmt
				// is 250. The int cast truncates, so 33.3% free prints as 33.
				double temp = ((double)dbusage[1] / (double)dbusage[2]) * 100f;
				int freeSpace = (int) (100 - temp);
				int minFree = 0;
				try {
					minFree = Integer.parseInt(this.healthCheckManager
							.getProperty("healthCheckDatabase", "DatabaseScanner.db2.diskSpace.minFree", "25"));
				} catch(NumberFormatException e) {
					log.logError("DB2 Disk Space minFree: " + e.getLocalizedMessage());
				}

				// The chart finding depends only on whether some tablespace was listed, not on the
				// overall free percentage computed above.
				if (!tbspNotResizeMsg.isEmpty()) {
					int freeAmt = dbusage[2] - dbusage[1];

					ChartHealth h = new ChartHealth();
					h.setTestName(DB2Check.scannerName);
					h.setName(DB2Check.diskName);
					h.setSeverity(Manager.getIntProperty("healthCheckCodes",
							"DatabaseScanner.db2.diskSpace.severity", 0));
					h.setMessage(String.format(DB2Check.diskMessage, freeSpace, freeAmt, tbspNotResizeMsg));
					h.setRecommendation(DB2Check.diskRec);
					h.setSubTestName(DB2Check.diskSubtest);
					h.setLocation(DB2Check.diskLoc);
					h.setHelpUrl(DB2Check.diskHelp);
					h.setFixUrl(DB2Check.diskFix);
					h.setType(ChartHealth.Type.Pie);
					h.setTitle(DB2Check.diskName);
					// The pie has two slices: the free amount (total minus used) and the used
					// amount, both taken straight from the usage figures.
					h.addDataItem(new DataItem(DatabaseScanner.freeSpaceLabel, freeAmt));
					h.addDataItem(new DataItem(DatabaseScanner.usedSpaceLabel, dbusage[1]));
					results.add(h);
					// This check adds at most one finding per run, so the limit only matters
					// across repeated executeChecks calls on the same instance.
					DiskSpaceErrorCount++;
					if (DiskSpaceErrorCount >= testErrorLimit) {
						log.logDebug("DS DB2 Disk Space Test: " + "Test Error Limit Reached");
					}
				}

			} else {
				Health h = new Health();
				h.setTestName(DB2Check.scannerName);
				h.setName(DB2Check.diskName);
				h.setMessage(DB2Check.diskBugMessage);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes",
						"DatabaseScanner.db2.diskSpace.bugPatch.severity", 0));
				h.setRecommendation(DB2Check.diskBugRec);
				h.setSubTestName(DB2Check.diskSubtest);
				h.setLocation(DB2Check.diskBugLoc);
				h.setHelpUrl(DB2Check.diskBugHelp);
				h.setFixUrl(DB2Check.diskBugFix);
				results.add(h);
				DiskSpaceErrorCount++;
				if (DiskSpaceErrorCount >= testErrorLimit) {
					log.logDebug("DS DB2 Disk Space Test: " + "Test Error Limit Reached");
				}
			}

		} catch (SQLException e) {
			log.logError("DB2 Disk Space: " + e.getLocalizedMessage());
		}

	}

	/**
	 * Adds a finding when the registry value differs, ignoring case, from the recommended value
	 * (default ON). For example, "on" passes, while "OFF" is reported with ON as the recommended
	 * value. The severity comes from its own healthCheckCodes key and defaults to 0 when that key
	 * is absent.
	 */
	private void pageCleaning(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.db2_use_alternate_page_cleaning.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setCleanMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.db2_use_alternate_page_cleaning.severity", 0));
			h.setRecommendation(String.format(setCleanRec, recVal));
			h.setSubTestName(setCleanSubtest);
			h.setLocation(setCleanLoc);
			h.setHelpUrl(setCleanHelp);
			h.setFixUrl(setCleanFix);
			results.add(h);
			SettingsErrorCount++;
			// Reaching the limit here only writes a debug line. The settings scan keeps going and
			// can add more findings in the same run.
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Same comparison and reporting as pageCleaning, applied to the evaluate-uncommitted registry
	 * value with its own recommended-value and severity keys.
	 */
	private void evalUncom(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.db2_evaluncommitted.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setEvalUncommittedMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.db2_evaluncommitted.severity", 0));
			h.setRecommendation(String.format(setEvalUncommittedRec, recVal));
			h.setSubTestName(setEvalUncommittedSubtest);
			h.setLocation(setEvalUncommittedLoc);
			h.setHelpUrl(setEvalUncommittedHelp);
			h.setFixUrl(setEvalUncommittedFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Same comparison as pageCleaning for the skip-deleted registry value. The recommended value
	 * is re-read on each call, so a duplicate row is judged against the current property.
	 */
	private void skipDel(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.db2_skipdeleted.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setSkipDelMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.db2_skipdeleted.severity", 0));
			h.setRecommendation(String.format(setSkipDelRec, recVal));
			h.setSubTestName(setSkipDelSubtest);
			h.setLocation(setSkipDelLoc);
			h.setHelpUrl(setSkipDelHelp);
			h.setFixUrl(setSkipDelFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Same comparison as pageCleaning for the skip-inserted registry value, with its own
	 * recommended-value and severity keys.
	 */
	private void skipIns(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.db2_skipinserted.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setSkipInsMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.dbs_skipinserted.severity", 0));
			h.setRecommendation(String.format(setSkipInsRec, recVal));
			h.setSubTestName(setSkipInsSubtest);
			h.setLocation(setSkipInsLoc);
			h.setHelpUrl(setSkipInsHelp);
			h.setFixUrl(setSkipInsFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Same comparison as pageCleaning for the lock-to-rollback registry value, with its own
	 * recommended-value and severity keys.
	 */
	private void lockToRb(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.db2lock_to_rb.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setLockToRBMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.db2lock_to_rb.severity", 0));
			h.setRecommendation(String.format(setLockToRBRec, recVal));
			h.setSubTestName(setLockToRBSubtest);
			h.setLocation(setLockToRBLoc);
			h.setHelpUrl(setLockToRBHelp);
			h.setFixUrl(setLockToRBFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * First of the configuration-parameter checks. Each compares the VALUE column with its
	 * recommended value (default ON), ignoring case, and reports differences the same way the
	 * registry checks do.
	 */
	private void bufpool(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.dft_mon_bufpool.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setBufpoolMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.dft_mon_bufpool.severity", 0));
			h.setRecommendation(String.format(setBufpoolRec, recVal));
			h.setSubTestName(setBufpoolSubtest);
			h.setLocation(setBufpoolLoc);
			h.setHelpUrl(setBufpoolHelp);
			h.setFixUrl(setBufpoolFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Same check as bufpool for the lock monitor switch.
	 */
	private void monLock(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.dft_mon_lock.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setLockMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.dft_mon_lock.severity", 0));
			h.setRecommendation(String.format(setLockRec, recVal));
			h.setSubTestName(setLockSubtest);
			h.setLocation(setLockLoc);
			h.setHelpUrl(setLockHelp);
			h.setFixUrl(setLockFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Same check as bufpool for the sort monitor switch.
	 */
	private void monSort(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.dft_mon_sort.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setSortMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.dft_mon_sort.severity", 0));
			h.setRecommendation(String.format(setSortRec, recVal));
			h.setSubTestName(setSortSubtest);
			h.setLocation(setSortLoc);
			h.setHelpUrl(setSortHelp);
			h.setFixUrl(setSortFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Same check as bufpool for the statement monitor switch.
	 */
	private void monStmt(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.dft_mon_stmt.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setStmtMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.dft_mon_stmt.severity", 0));
			h.setRecommendation(String.format(setStmtRec, recVal));
			h.setSubTestName(setStmtSubtest);
			h.setLocation(setStmtLoc);
			h.setHelpUrl(setStmtHelp);
			h.setFixUrl(setStmtFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Same check as bufpool for the table monitor switch.
	 */
	private void monTable(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.dft_mon_table.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setTableMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.dft_mon_table.severity", 0));
			h.setRecommendation(String.format(setTableRec, recVal));
			h.setSubTestName(setTableSubtest);
			h.setLocation(setTableLoc);
			h.setHelpUrl(setTableHelp);
			h.setFixUrl(setTableFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Same check as bufpool for the timestamp monitor switch.
	 */
	private void monTimestamp(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.dft_mon_timestamp.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setTimestampMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.dft_mon_timestamp.severity", 0));
			h.setRecommendation(String.format(setTimestampRec, recVal));
			h.setSubTestName(setTimestampSubtest);
			h.setLocation(setTimestampLoc);
			h.setHelpUrl(setTimestampHelp);
			h.setFixUrl(setTimestampFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Same check as bufpool for the unit-of-work monitor switch.
	 */
	private void monUOW(String value) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.dft_mon_uow.value", "ON");
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setUowMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.dft_mon_uow.severity", 0));
			h.setRecommendation(String.format(setUowRec, recVal));
			h.setSubTestName(setUowSubtest);
			h.setLocation(setUowLoc);
			h.setHelpUrl(setUowHelp);
			h.setFixUrl(setUowFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Compares the VALUE_FLAGS column, not VALUE, with the recommended value (default AUTOMATIC).
	 * For example, flags "NONE" and value "90" give "The mon_heap_sz is currently set to NONE
	 * (90)." and "Change mon_heap_sz to AUTOMATIC."
	 */
	private void monHeap(String value, String valueFlags) {
		String recVal = this.healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.db2.settings.mon_heap_sz.value", "AUTOMATIC");
		if (!valueFlags.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setHeapMessage, valueFlags, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.db2.settings.mon_heap_sz.severity", 0));
			h.setRecommendation(String.format(setHeapRec, recVal));
			h.setSubTestName(setHeapSubtest);
			h.setLocation(setHeapLoc);
			h.setHelpUrl(setHeapHelp);
			h.setFixUrl(setHeapFix);
			results.add(h);
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
				log.logDebug("DS DB2 Settings Test: " + "Test Error Limit Reached");
			}
		}
	}

	/**
	 * Builds the exclusion set and the size thresholds, runs two preparatory named queries whose
	 * results are not read, then walks the fragmentation query. Columns 4 and 5 hold the table and
	 * index reorg flag strings, where '*' marks a set flag. A row becomes a finding when its flags
	 * match one of three patterns and its INDEX_NAME is not excluded; severity comes from the size
	 * in the last column.
	 */
	private void indexFragmentation() {

		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		String exclude = this.healthCheckManager
				.getProperty("healthCheckDatabase", "DatabaseScanner.db2.indexFragmentation.exclude", "");
		// For example, " IDX1, IDX2,,IDX3 " becomes "IDX1,IDX2,,IDX3" and yields {IDX1, IDX2,
		// IDX3}. An empty property splits into one empty string, which is dropped. Matching
		// against INDEX_NAME is exact and case-sensitive.
		exclude = exclude.replaceAll(" ", "");
		String[] excludeList = exclude.split(",");
		HashSet<String> excludeSet = new HashSet<String>();
		for (String s : excludeList) {
			if (!s.equals("")) {
				excludeSet.add(s);
			}
		}

		int severeThreshold;
		// A non-numeric threshold is logged and replaced by the built-in default. Zero or negative
		// numbers are accepted as given.
		try {
			severeThreshold = Integer.parseInt(this.healthCheckManager
					.getProperty("healthCheckDatabase", "DatabaseScanner.db2.indexFragmentation.indexFragmentationSevereThreshold", "500000"));
		} catch(NumberFormatException nfe) {
			log.logError("WARNING: Index Fragmentation Severe Threshold value: " + this.healthCheckManager
					.getProperty("healthCheckDatabase", "DatabaseScanner.db2.indexFragmentation.indexFragmentationSevereThreshold", "500000") +
					"  is not a number. Using default");
			severeThreshold = 500000;
			log.logError("DB2 Index Fragmentation:" + nfe.getLocalizedMessage());
		}

		int errorThreshold;
		try {
			errorThreshold = Integer.parseInt(this.healthCheckManager
					.getProperty("healthCheckDatabase", "DatabaseScanner.db2.indexFragmentation.indexFragmentationErrorThreshold", "5000"));
		} catch(NumberFormatException nfe) {
			log.logError("WARNING: Index Fragmentation Error Threshold value: " + this.healthCheckManager
					.getProperty("healthCheckDatabase", "DatabaseScanner.db2.indexFragmentation.indexFragmentationErrorThreshold", "5000") +
					"  is not a number. Using default");
			errorThreshold = 5000;
			log.logError("DB2 Index Fragmentation:" + nfe.getLocalizedMessage());
		}
		// The thresholds are fixed for the whole scan. Changing the properties mid-run affects
		// only the next call.
		log.logDebug("Index fragmentation thresholds set at - Severe: " + severeThreshold + "  Error: " + errorThreshold);

		try {
			conn = getConnection();
			String parameters = JDBCService.getNamedSQL(conn, "database_IndexStats");
			pstmnt = conn.prepareStatement(parameters);
			// Runs before the fragmentation query, and its result set is not kept. Each statement
			// is closed before the next one is prepared.
			JDBCService.executeQuery(conn, pstmnt);
			
			try {
				if (pstmnt != null)
					pstmnt.close();
			} catch (SQLException e) {
				log.logError("DB2 Index Fragmentation:\n" + e.getLocalizedMessage());
			}
			
			parameters = JDBCService.getNamedSQL(conn, "database_TableStats");
			pstmnt = conn.prepareStatement(parameters);
			JDBCService.executeQuery(conn, pstmnt);
			
			try {
				if (pstmnt != null)
					pstmnt.close();
			} catch (SQLException e) {
				log.logError("DB2 Index Fragmentation:\n" + e.getLocalizedMessage());
			}
			
			// Only this last query's rows are read. Its statement and result set are the ones
			// closed in the finally block.
			parameters = JDBCService.getNamedSQL(conn, "database_Fragmentation");
			pstmnt = conn.prepareStatement(parameters);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			// The column count sizes the argument array built for each finding.
			int numColumns = resultSet.getMetaData().getColumnCount();

			while(resultSet.next()) {
				String tabReorg = resultSet.getString(4);
				String indReorg = resultSet.getString(5);

				try {
					// charAt throws StringIndexOutOfBoundsException when the table flags are
					// shorter than 3 characters or the index flags shorter than 5. The catch below
					// logs that and skips the row.
					boolean tabFlag1 = (tabReorg.charAt(0) == '*');
					boolean tabFlag2 = (tabReorg.charAt(1) == '*');
					boolean tabFlag3 = (tabReorg.charAt(2) == '*');
					boolean indFlag1 = (indReorg.charAt(0) == '*');
					boolean indFlag2 = (indReorg.charAt(1) == '*');
					boolean indFlag3 = (indReorg.charAt(2) == '*');
					boolean indFlag4 = (indReorg.charAt(3) == '*');
					boolean indFlag5 = (indReorg.charAt(4) == '*');
					String indexName = resultSet.getString("INDEX_NAME");
					// Case A: some table flag is off and one of index flags 1 to 3 is on. Case B:
					// index flag 4 is on and not all six flags before it are on. Case C: index
					// flag 5 is on and not all seven before it are on. For example, table "---"
					// with index "*----" is case A, "***" with "---*-" is case B, and "***" with
					// "*****" matches none.
					boolean generate =  (!excludeSet.contains(indexName) &&
							(((!tabFlag1 || !tabFlag2 || !tabFlag3) &&
									(indFlag1 || indFlag2 || indFlag3)) ||
									(indFlag4 && (!tabFlag1 || !tabFlag2 || !tabFlag3 || !indFlag1 || !indFlag2 || !indFlag3)) ||
									(indFlag5 && (!tabFlag1 || !tabFlag2 || !tabFlag3 || !indFlag1 || !indFlag2 || !indFlag3 || !indFlag4))));

					if (generate) {
						// Every column of the row as text, in column order. The last one is parsed
						// as the size below.
						Object[] params = new String[numColumns];
						for (int i = 0; i < numColumns; i++) {
							params[i] = resultSet.getString(i + 1);
						}

						Health h = new Health();
						h.setName(String.format(DB2Check.fragmentationName, params));
						// The cases are re-checked in the same order, so a row that matches both A
						// and B gets message A.
						if ((!tabFlag1 || !tabFlag2 || !tabFlag3) && (indFlag1 || indFlag2 || indFlag3)) {
							h.setMessage(String.format(DB2Check.fragmentationMessageA, params));
						} else if (indFlag4 && (!tabFlag1 || !tabFlag2 || !tabFlag3 || !indFlag1 || !indFlag2 ||!indFlag3)) {
							h.setMessage(String.format(DB2Check.fragmentationMessageB, params));
						} else {
							h.setMessage(String.format(DB2Check.fragmentationMessageC, params));
						}
						h.setRecommendation(DB2Check.fragmentationRec);
						h.setTestName(DB2Check.scannerName);
						h.setSubTestName(DB2Check.fragmentationSubtest);

						int size = 0;
						try {
							// A null or non-numeric size is logged and left at 0, which yields
							// WARNING.
							size = Integer.parseInt((String)params[params.length - 1]);
						} catch (NumberFormatException nfe) {
							log.logError("DB2 Index Fragmentation:\n" + nfe.getLocalizedMessage());
						}
						log.logDebug("Size of entry: " + size);
						// The comparisons are strictly greater-than. With the defaults, 600000 is
						// SEVERE, 10000 is ERROR and exactly 5000 is WARNING.
						if (size > severeThreshold) {
							h.setSeverity(Health.Severity.SEVERE);
						} else if (size > errorThreshold) {
							h.setSeverity(Health.Severity.ERROR);
						} else {
							h.setSeverity(Health.Severity.WARNING);
						}
						h.setLocation(DB2Check.fragmentationLocation);
						h.setFixUrl(DB2Check.fragmentationfixURL);
						h.setHelpUrl(DB2Check.fragmentationHelpURL);

						results.add(h);
						IndexFragmentationErrorCount++;
						// Reaching the limit stops reading rows. Together with the gate in
						// executeChecks, this keeps the fragmentation findings on one instance at
						// or below testErrorLimit.
						if (IndexFragmentationErrorCount >= testErrorLimit) {
							log.logDebug("DS DB2 Index Fragmentation Test: " + "Test Error Limit Reached");
							break;
						}
					}
				} catch (IndexOutOfBoundsException e) {
					log.logError("DB2 IndexFragmentation: Unable to parse reorg values : " + e.getLocalizedMessage());
				}

			}
		} catch (SQLException e) {
			log.logError("DB2 Index Fragmentation:\n" + e.getLocalizedMessage());
		}
		finally {
			// Close DB resources even if an exception occurs
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (SQLException e) {
				log.logError("DB2 Index Fragmentation:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null)
					pstmnt.close();
			} catch (SQLException e) {
				log.logError("DB2 Index Fragmentation:\n" + e.getLocalizedMessage());
			}
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.logError("DB2 Index Fragmentation:\n" + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Looks up the pool name from the dbPool property on every call, so a change to that property
	 * applies to the next connection.
	 */
	private static Connection getConnection() throws SQLException {
		String dbPool = (String)Manager.getProperties().get("dbPool");
		return JDBCService.getConnection(dbPool);
	}

	/**
	 * Accepts null so the finally blocks can call it even when getConnection failed. The
	 * connection goes back to the same named pool it came from.
	 */
	private static void freeConnection(Connection conn) throws SQLException {
		if (conn == null)
			return;
		String dbPool = (String)Manager.getProperties().get("dbPool");
		JDBCService.freeConnection(dbPool, conn);
	}

	/**
	 * Replaces the property source for all later reads, including those made by getProps,
	 * executeChecks and the check methods.
	 */
	@Override
	public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
		this.healthCheckManager = healthCheckManager;
	}

	/**
	 * This must come before executeChecks for progress messages to reach the caller's queue
	 * instead of the default scanner's.
	 */
	@Override
	public void setParent(DatabaseScanner parent) {
		db = parent;
	}
}
