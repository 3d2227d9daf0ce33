/*
 * Runs a set of Oracle health checks against the application's pooled database connection and
 * collects the problems found as Health records. executeChecks reads an enable flag for each
 * check, then submits the settings, disk space, index fragmentation, index compression and table
 * compression checks to a thread pool one at a time, waiting on each with the caller's timeout; a
 * timeout becomes a record in toolErrors instead of results. The checks read named SQL through
 * JDBCService and compare what they get with thresholds from the healthCheckDatabase property
 * category. Each finding is appended to the shared results list and raises a per-check counter,
 * which executeChecks compares with testErrorLimit before it starts that check. The database major
 * version is queried once, while the object is built, and selects which rules and properties
 * apply; progress messages go to the parent scanner's progress queue.
 */
package com.ibm.si.healthcheck.scanner.database.oracle;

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
import java.util.Map;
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
 * One instance holds the findings, counters and detected version for a scan. The parent scanner is
 * expected to inject its HealthCheckManager and itself through the two setters before calling
 * executeChecks.
 */
public class OracleCheck implements DatabaseInterface{
	/**
	 * Findings from every check are added here from the pool thread running that check, and
	 * executeChecks returns this same list. It is never cleared, so a second run on the same
	 * instance appends to the first run's findings.
	 */
	ArrayList<Health> results = new ArrayList<Health>();
	/**
	 * Holds one record per check that did not finish within the timeout. These are kept apart from
	 * results and handed out by toolErrors().
	 */
	ArrayList<Health> toolErrors = new ArrayList<Health>();
	/**
	 * A default instance, used until setHealthCheckManager replaces it. All thresholds, enable
	 * flags and exclude lists are read through whichever manager is current when a check runs.
	 */
	private HealthCheckManager healthCheckManager = new HealthCheckManager();
	private static Logger log = LogService.getLogger("healthCheck");
	/**
	 * Only its progress queue is used, by updateProgress. setParent replaces this default so that
	 * progress reaches the scanner that owns this check.
	 */
	private DatabaseScanner db = new DatabaseScanner();

	/**
	 * Fallback major version, used when the version query fails, returns no row, or returns a
	 * version whose leading part is not a number. With 10 the pre-11 branches of the memory checks
	 * apply and both compression checks are skipped.
	 */
	private static final int DEFAULT_DB_VERSION = 10;
	/**
	 * Computed during construction, so creating an OracleCheck already borrows a pooled connection
	 * and runs the version query. getProps, the sga_target, pga_aggregate_target and memory
	 * checks, and both compression checks branch on this value.
	 */
	private int dbVersion = getDBVersion();

	//propertyUI strings for checks
	static final String scannerName = HealthCheckManager.getString("DBS_TEST_NAME", "Database Scanner");

	//Progress strings
	static final String progSetStart = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_SETTINGS_START", "Starting Settings Checks");
	/**
	 * Each progress text is pushed onto the parent's progress queue by updateProgress, either
	 * around a whole check in executeChecks or after each settings subcheck.
	 */
	static final String progSetFin = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_SETTINGS_FINISH", "Finished Settings Checks");
	static final String progDiskStart = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_DISKSPACE_START", "Starting Disk Space Check");
	static final String progDiskFin = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_DISKSPACE_FIN", "Finished Disk Space Check");
	static final String progProcess = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_PROCESS", "Checked Processes");
	static final String progSgaMaxSize = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_SGAMAXSIZE", "Checked sga_max_size");
	static final String progSgaTarget = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_SGATARGET", "Checked sga_target");
	static final String progPgaAggTarget = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_PGAAGGTARGET", "Checked pga_aggregate_target");
	static final String progMemTarget = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_MEMTARGET", "Checked memory_target");
	static final String progMemMaxTarget = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_MEMMAXTARGET", "Checked memory_max_target");
	static final String progCurShare = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_CURSHARE", "Checked cursor_sharing");
	static final String progTimedStats = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_TIMEDSTATS", "Checked timed_statistics");
	static final String progOpt = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_OPTIMIZER", "Checked optimizer_mode");
	static final String progOpenCur = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_OPENCUR", "Checked open_cursors");
	static final String progUndoMan = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_UNDOMAN", "Checked undo_management");
	static final String progCharSet = HealthCheckManager.getString("DBS_ORACLE_PROGRESS_CHARSET", "Checked Character Set");

	//Colum header strings
	static final String name = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_NAMESTRING", "NAME");
	/**
	 * NAME and VALUE are the column labels used to read the database_Parameters result set into a
	 * name-to-value map. If a localized string differs from the query's column labels, the
	 * getString calls fail with an SQLException and the map stays empty.
	 */
	static final String value = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_VALUESTRING", "VALUE");

	//Parameters
	static final String processes = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PROCESSES", "processes");
	static final String nodeCount = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_NODECOUNT", "node_count");
	static final String sgaMaxSize = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGAMAXSIZE", "sga_max_size");
	static final String sgaTarget = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGATARGET", "sga_target");
	static final String pgaAggTarget = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PGAAGGTARGET", "pga_aggregate_target");
	static final String memTarget = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMTARGET", "memory_target");
	static final String memMaxTarget = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMMAXTARGET", "memory_max_target");
	static final String curShare = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CURSHARE", "cursor_sharing");
	static final String timedStats = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_TIMEDSTATS", "timed_statistics");
	static final String optimizer = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPTIMIZER", "optimizer_mode");
	static final String openCur = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPENCUR", "open_cursors");
	static final String undoMan = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_UNDOMANAGMENT", "undo_management");
	//Character Set String
	static final String value$ = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_VALUE$STRING", "VALUE$");

	//Timeout Parameters
	static final String timeoutRec = HealthCheckManager.getString("DBS_ORACLE_TIMEOUT_REC", "Increase the timeout time");

	//Settings - timeout
	static final String settingsName = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_NAME", "Oracle Settings Check");
	/**
	 * Used both as the message of the timeout record and as the progress text pushed when the
	 * settings check runs past the timeout.
	 */
	static final String setTimeoutMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_TIMEOUT_MESSAGE", "Settings Check timed out");
	static final String setTimeoutSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_TIMEOUT_SUBTEST", "Oracle Settings Check Timeout");

	//Settings - processes
	static final String setProMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PROCESS_MESSAGE", "The Processes parameter is currently set to %s");
	/**
	 * Each settings subcheck has the same group of six strings: a message and a recommendation
	 * filled in with String.format, a subtest title, and location, help and fix links that default
	 * to empty text.
	 */
	static final String setProRec = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PROCESS_REC", "Increase the processes parameter to at least");
	static final String setProSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PROCESS_SUBTEST", "Oracle Processes Check");
	static final String setProLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PROCESS_LOCATION", "");
	static final String setProHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PROCESS_HELP", "");
	static final String setProFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PROCESS_FIX", "");

	//Settings - sga_max_size
	static final String setSgaMaxSizeMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGAMAXSIZE_MESSAGE", "The sga_max_size parameter is currently set to %s");
	static final String setSgaMaxSizeRec = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGAMAXSIZE_REC", "Increase the sga_max_size parameter to at least %s");
	static final String setSgaMaxSizeSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGAMAXSIZE_SUBTEST", "Oracle sga_max_size Parameter Check");
	static final String setSgaMaxSizeLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGAMAXSIZE_LOCATION", "");
	static final String setSgaMaxSizeHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGAMAXSIZE_HELP", "");
	static final String setSgaMaxSizeFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGAMAXSIZE_FIX", "");

	//Settings - sga_target
	static final String setSgaTarMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGATARGET_MESSAGE", "The sga_target parameter is currently set to %s MB.");
	/**
	 * The doubled percent sign comes out as a single literal percent sign after String.format. The
	 * %s is filled with the sga_target threshold in MB for databases of version 10 or earlier.
	 */
	static final String setSgaTarRec = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGATARGET_REC", 
			"SGA_TARGET specifies the total size of all SGA components (DB_CACHE_SIZE, SHARED_POOL_SIZE, LARGE_POOL_SIZE, JAVA_POOL_SIZE, STREAMS_POOL_SIZE). Increase the SGA_TARGET parameter to %s MB (or at least equal to the sum of the minimum required "
					+ "size for each of these memory pools, depending on the amount of physical memory on your database server). If the server is running only this database, up to 80%% of physical memory.");
	/**
	 * Used for version 11 and later, where sga_target must equal its configured value (0 by
	 * default). The text has no format placeholder, so the number passed with it does not appear.
	 */
	static final String setSgaTarRecOracle11 = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGATARGET_REC_ORACLE11", 
			"When using automatic memory management, the SGA_TARGET and PGA_AGGREGATE_TARGET act as minimum size settings for their respective memory areas. To allow Oracle to take full "
					+ "control of the memory management, these parameters should be set to zero.");
	static final String setSgaTarSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGATARGET_SUBTEST", "Oracle sga_target Parameter Check");
	static final String setSgaTarLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGATARGET_LOCATION", "");
	static final String setSgaTarHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGATARGET_HELP", "");
	static final String setSgaTarFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_SGATARGET_FIX", "");

	//Settings - pga_aggregate_target
	static final String setPgaAggTarMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PGAAGGTARGET_MESSAGE", "The pga_aggregate_target parameter is currently set to %s MB.");
	/**
	 * pgaAggTar chooses between these two: the zero text when the configured target is 0 and the
	 * database value is not, the non-zero text when the configured target is non-zero and the
	 * database value is 0.
	 */
	static final String setPgaAggTarRecZero = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PGAAGGTARGET_REC_ZERO", "Set the pga_aggregate_target parameter to 0 MB");
	static final String setPgaAggTarRecNonZero = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PGAAGGTARGET_REC_NONZERO", "Change the pga_aggregate_target parameter to a non-zero value");
	static final String setPgaAggTarRecOracle11 = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PGAAGGTARGET_REC_ORACLE11", 
			"When using automatic memory management, the SGA_TARGET and PGA_AGGREGATE_TARGET act as minimum size settings for their respective memory areas. To allow Oracle to take full "
					+ "control of the memory management, these parameters should be set to zero.");
	static final String setPgaAggTarSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PGAAGGTARGET_SUBTEST", "Oracle pga_aggregate_target Parameter Check");
	static final String setPgaAggTarLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PGAAGGTARGET_LOCATION", "");
	static final String setPgaAggTarHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PGAAGGTARGET_HELP", "");
	static final String setPgaAggTarFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_PGAAGGTARGET_FIX", "");
	

	//Settings - memory_target
	static final String setMemTarMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMTARGET_MESSAGE", "The memory_target parameter is currently set to %s MB.");
	/**
	 * The %s is filled with the MB figure memoryTarget computes from sga_target plus the larger of
	 * pga_aggregate_target and the maximum PGA allocated. The doubled quotes are Java escapes and
	 * appear as plain quotation marks.
	 */
	static final String setMemTarRec = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMTARGET_REC", 
			"The memory_target parameter specifies the amount of shared memory available for Oracle to use when dynamically controlling the SGA and PGA through automatic memory management (AMM).  "
					+ "Set this parameter according to this formula: MEMORY_TARGET = SGA_TARGET + GREATEST(PGA_AGGREGATE_TARGET, \"maximum PGA allocated\").  In this case, set the MEMORY_TARGET to %s MB.");
	static final String setMemTarSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMTARGET_SUBTEST", "Oracle memory_target Parameter Check");
	static final String setMemTarLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMTARGET_LOCATION", "");
	static final String setMemTarHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMTARGET_HELP", "");
	static final String setMemTarFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMTARGET_FIX", "");

	//Settings - memory_max_target
	static final String setMemMaxTarMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMMAXTARGET_MESSAGE", "The memory_max_target parameter is currently set to %s MB, which is less than the value of the memory_target parameter.");
	/**
	 * Chosen when memory_max_target converts to 0 MB, which includes any value below one MB
	 * because of integer division.
	 */
	static final String setMemMaxTarMessageZero = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMMAXTARGET_MESSAGE_ZERO", "The memory_max_target parameter is currently set to %s MB.  This may mean that it has not been initialized.");
	static final String setMemMaxTarRec = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMMAXTARGET_REC", 
			"The memory_max_target parameter specifies the maximum value to which a DBA can set the memory_target initialization parameter.  It must be greater than or equal to the "
					+ "value of the memory_target parameter.");
	static final String setMemMaxTarSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMMAXTARGET_SUBTEST", "Oracle memory_target Parameter Check");
	static final String setMemMaxTarLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMMAXTARGET_LOCATION", "");
	static final String setMemMaxTarHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMMAXTARGET_HELP", "");
	static final String setMemMaxTarFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_MEMMAXTARGET_FIX", "");

	//Settings - cursor_sharing
	static final String setCurShareMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CURSHARE_MESSAGE", "The cursor_sharing parameter is currently set to %s");
	static final String setCurShareRec = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CURSHARE_REC", "Change the cursor_sharing parameter to %s");
	static final String setCurShareSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CURSHARE_SUBTEST", "Oracle cursor_sharing Parameter Check");
	static final String setCurShareLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CURSHARE_LOCATION", "");
	static final String setCurShareHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CURSHARE_HELP", "");
	static final String setCurShareFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CURSHARE_FIX", "");

	//Settings - timed_statistics
	static final String setTimedStatsMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_TIMEDSTATS_MESSAGE", "The timed_statistics parameter is currently set to %s");
	static final String setTimedStatsRec = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_TIMEDSTATS_REC", "Change the timed_statistics parameter to %s");
	static final String setTimedStatsSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_TIMEDSTATS_SUBTEST", "Oracle timed_statistics Parameter Check");
	static final String setTimedStatsLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_TIMEDSTATS_LOCATION", "");
	static final String setTimedStatsHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_TIMEDSTATS_HELP", "");
	static final String setTimedStatsFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_TIMEDSTATS_FIX", "");

	//Settings - optimizer_mode
	static final String setOptMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPTIMIZER_MESSAGE", "The optimizer_mode parameter is currently set to %s");
	static final String setOptRec = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPTIMIZER_REC", "Change the optimizer_mode parameter to %s");
	static final String setOptSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPTIMIZER_SUBTEST", "Oracle optimizer_mode Parameter Check");
	static final String setOptLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPTIMIZER_LOCATION", "");
	static final String setOptHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPTIMIZER_HELP", "");
	static final String setOptFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPTIMIZER_FIX", "");

	//Settings - open_cursor
	static final String setOpenCurMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPENCUR_MESSAGE", "The open_cursors parameter is currently set to %s");
	static final String setOpenCurRec = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPENCUR_REC", "Increase the open_cursors parameter to at least %s");
	static final String setOpenCurSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPENCUR_SUBTEST", "Oracle open_cursors Parameter Check");
	static final String setOpenCurLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPENCUR_LOCATION", "");
	static final String setOpenCurHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPENCUR_HELP", "");
	static final String setOpenCurFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_OPENCUR_FIX", "");

	//Settings - undo_management
	static final String setUndoManMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_UNDOMANAGEMENT_MESSAGE", "The undo_management parameter is currently set to %s");
	static final String setUndoManRec = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_UNDOMANAGEMENT_REC", "Change the undo_management to %s");
	static final String setUndoManSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_UNDOMANAGEMENT_SUBTEST", "Oracle undo_management Parameter Check");
	static final String setUndoManLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_UNDOMANAGEMENT_LOCATION", "");
	static final String setUndoManHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_UNDOMANAGEMENT_HELP", "");
	static final String setUndoManFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_UNDOMANAGEMENT_FIX", "");

	//Settings - Character set
	static final String setCharSetMessage = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CHARSET_MESSAGE", "The Character Set is currently set to %s");
	static final String setCharSetRec = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CHARSET_REC", "Change the Character Set to %s");
	static final String setCharSetSubtest = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CHARSET_SUBTEST", "Oracle Character Set Parameter Check");
	static final String setCharSetLoc = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CHARSET_LOCATION", "");
	static final String setCharSetHelp = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CHARSET_HELP", "");
	static final String setCharSetFix = HealthCheckManager.getString("DBS_ORACLE_SETTINGS_CHARSET_FIX", "");
	
	//DiskSpace
	static final String diskName = HealthCheckManager.getString("DBS_ORACLE_DISKSPACE_NAME", "Oracle Free Disk Space Check");
	/**
	 * Filled, in order, with the pool's free percentage (%d, then a literal percent sign), the
	 * free amount, the default tablespace name, and the comma-joined list of files that have
	 * autoextend disabled and are short of free space.
	 */
	static final String diskMessage = HealthCheckManager.getString("DBS_ORACLE_DISKSPACE_MESSAGE", "Total free disk space: %d%% (%s MB).  The following database files in the default tablespace (\"%s\") do not have autoextend enabled: %s.");
	static final String diskRec = HealthCheckManager.getString("DBS_ORACLE_DISKSPACE_REC", "Increase the amount of space the database can use.  Consider enabling autogrow for all of the database files.");
	/**
	 * One entry per listed file, with the used percentage to two decimals; for example a
	 * utilization of 87.5 renders as "name (87.50 % used)".
	 */
	static final String diskMessageDBFiles = HealthCheckManager.getString("DBS_ORACLE_DISKSPACE_MESSAGE_DB_FILES", "%s (%.2f %% used)");
	static final String diskSubtest = HealthCheckManager.getString("DBS_ORACLE_DISKSPACE_SUBTEST", "Oracle Free Disk Space Check");
	static final String diskLoc = HealthCheckManager.getString("DBS_ORACLE_DISKSPACE_LOCATION", "");
	static final String diskHelp = HealthCheckManager.getString("DBS_ORACLE_DISKSPACE_HELP", "");
	static final String diskFix = HealthCheckManager.getString("DBS_ORACLE_DISKSPACE_FIX", "");
	static final String diskTimeoutMessage = HealthCheckManager.getString("DBS_ORACLE_DISKSPACE_TIMEOUT_MESSAGE", "Disk Space Test timed out");
	static final String diskTimeoutSubtest = HealthCheckManager.getString("DBS_ORACLE_DISKSPACE_TIMEOUT_SUBTEST", "Oracle Disk Space Check Timeout");
	
	//fragmented index
    static final String fragmentationName = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_NAME", "%s");
    /**
     * Both the name and the message are formatted with every column of the fragmentation row. Only
     * the first column fills the single %s; String.format ignores the extra arguments.
     */
    static final String fragmentationMessage = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_MESSAGE", "%s is possibly a fragmented index.");
    static final String fragmentationRec = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_REC", "Rebuild the index.");
    static final String fragmentationSubtest = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_SUBTEST", "Index Fragmentation");
    static final String fragmentationLocation = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_LOC", "");
    static final String fragmentationHelpURL = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_HELP", "");
    static final String fragmentationfixURL = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_FIX", "");
    /**
     * The timeout and progress strings for fragmentation and both compression checks are looked up
     * without a fallback text, unlike most strings above.
     */
    static final String fragmentationTimeoutName = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_TIMEOUT_NAME");
    static final String fragmentationTimeoutMessage = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_TIMEOUT_MESSAGE");
    static final String fragmentationTimeoutSubtest = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_TIMEOUT_SUBTEST");
    static final String fragmentationProgressStart = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_PROGRESS_START");
    static final String fragmentationProgressEnd = HealthCheckManager.getString("DBS_ORACLE_FRAGMENTATION_PROGRESS_END");
    
    //index compression
    static final String indexCompressionName = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_NAME", "Oracle Index Compression Test");
    static final String indexCompressionMessage = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_MESSAGE", "Compression is disabled for index %s on table %s.");
    static final String indexCompressionRec = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_REC", "Consider enabling compression for index %s.");
    static final String indexCompressionSubtest = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_SUBTEST", "Index Compression");
    static final String indexCompressionLocation = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_LOC", "");
    static final String indexCompressionHelpURL = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_HELP", "");
    static final String indexCompressionfixURL = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_FIX", "");
    static final String indexCompressionTimeoutName = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_TIMEOUT_NAME");
    static final String indexCompressionTimeoutMessage = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_TIMEOUT_MESSAGE");
    static final String indexCompressionTimeoutSubtest = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_TIMEOUT_SUBTEST");
    static final String indexCompressionProgressStart = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_PROGRESS_START");
    static final String indexCompressionProgressEnd = HealthCheckManager.getString("DBS_ORACLE_INDEXCOMPRESSION_PROGRESS_END");
  
    //table compression
    static final String tableCompressionName = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_NAME", "Oracle Table Compression Test");
    static final String tableCompressionMessage = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_MESSAGE", "Compression is disabled for table %s.");
    static final String tableCompressionRec = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_REC", "Consider enabling compression for table %s.");
    static final String tableCompressionSubtest = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_SUBTEST", "Table Compression");
    static final String tableCompressionLocation = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_LOC", "");
    static final String tableCompressionHelpURL = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_HELP", "");
    static final String tableCompressionfixURL = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_FIX", "");
    static final String tableCompressionTimeoutName = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_TIMEOUT_NAME");
    static final String tableCompressionTimeoutMessage = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_TIMEOUT_MESSAGE");
    static final String tableCompressionTimeoutSubtest = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_TIMEOUT_SUBTEST");
    static final String tableCompressionProgressStart = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_PROGRESS_START");
    static final String tableCompressionProgressEnd = HealthCheckManager.getString("DBS_ORACLE_TABLECOMPRESSION_PROGRESS_END");

    //Error Count
    int testErrorLimit;
	/**
	 * Each counter is raised once per finding of its check and compared with testErrorLimit by
	 * executeChecks before that check starts. Nothing shown resets them, so on a reused instance
	 * counts from earlier runs carry over and can stop a check from starting at all.
	 */
	int DiskSpaceErrorCount = 0;
	int IndexFragmentationErrorCount = 0;
	int IndexCompressionErrorCount = 0;
	int TableCompressionErrorCount = 0;
	int SettingsErrorCount = 0;
	
	/**
	 * Static, so one map is shared by every instance and overwritten key by key on each getProps
	 * call.
	 */
	static HashMap<String, String> props = new HashMap<String, String>();

	/**
	 * Refreshes the shared props map from the current configuration, using the literal defaults
	 * where a property is absent, and returns the map itself rather than a copy. Which keys are
	 * written depends on dbVersion, and because the map is static, keys written by an earlier call
	 * stay in it even when a later call skips them.
	 */
	@Override
	public HashMap<String, String> getProps() {
		// The timeout default of 120 comes from the healthCheck category, unlike the
		// Oracle-specific keys, which come from healthCheckDatabase.
		props.put("DatabaseScanner.testTimeout", healthCheckManager.getProperty("healthCheck", "DatabaseScanner.testTimeout", "120"));
		props.put("DatabaseScanner.oracle.settings", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings", "false"));
		props.put("DatabaseScanner.oracle.settings.processes_per_node", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.processes_per_node", "true"));
		props.put("DatabaseScanner.oracle.settings.processes_per_node.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.processes_per_node.value", "500"));
		props.put("DatabaseScanner.oracle.settings.sga_max_size", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.sga_max_size", "false"));
		props.put("DatabaseScanner.oracle.settings.sga_max_size.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.sga_max_size.value", "1000"));
		props.put("DatabaseScanner.oracle.settings.sga_target", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.sga_target", "true"));
		props.put("DatabaseScanner.oracle.settings.pga_aggregate_target", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.pga_aggregate_target", "true"));
		// From version 11 on, the sga_target and pga_aggregate_target values are read from
		// oracle11 property names but stored under the generic value keys, with 0 as the default
		// for both, and the memory_target and memory_max_target switches are added.
		if (dbVersion >= 11) {
			props.put("DatabaseScanner.oracle.settings.sga_target.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.sga_target.oracle11.value", "0"));
			props.put("DatabaseScanner.oracle.settings.pga_aggregate_target.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.oracle11.pga_aggregate_target.value", "0"));
			props.put("DatabaseScanner.oracle.settings.memory_target", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.memory_target", "true"));
			props.put("DatabaseScanner.oracle.settings.memory_max_target", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.memory_max_target", "true"));
		} else {
			// For version 10 and earlier the defaults are a 1000 MB minimum for sga_target and a
			// non-zero requirement (1) for pga_aggregate_target.
			props.put("DatabaseScanner.oracle.settings.sga_target.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.sga_target.value", "1000"));
			props.put("DatabaseScanner.oracle.settings.pga_aggregate_target.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.pga_aggregate_target.value", "1"));
		}
		props.put("DatabaseScanner.oracle.settings.cursor_sharing", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.cursor_sharing", "true"));
		props.put("DatabaseScanner.oracle.settings.cursor_sharing.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.cursor_sharing.value", "EXACT"));
		props.put("DatabaseScanner.oracle.settings.timed_statistics", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.timed_statistics", "true"));
		props.put("DatabaseScanner.oracle.settings.timed_statistics.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.timed_statistics.value", "true"));
		props.put("DatabaseScanner.oracle.settings.optimizer_mode", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.optimizer_mode", "true"));
		props.put("DatabaseScanner.oracle.settings.optimizer_mode.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.optimizer_mode.value", "all_rows"));
		props.put("DatabaseScanner.oracle.settings.open_cursors", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.open_cursors", "true"));
		props.put("DatabaseScanner.oracle.settings.open_cursors.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.open_cursors.value", "2000"));
		props.put("DatabaseScanner.oracle.settings.undo_management", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.undo_management", "true"));
		props.put("DatabaseScanner.oracle.settings.undo_management.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.undo_management.value", "AUTO"));
		props.put("DatabaseScanner.oracle.settings.characterSet", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.characterSet", "true"));
		props.put("DatabaseScanner.oracle.settings.characterSet.value", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.characterSet.value", "al32utf8"));
		props.put("DatabaseScanner.oracle.diskSpace", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.diskSpace", "true"));
		props.put("DatabaseScanner.oracle.diskSpace.minFree", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.diskSpace.minFree", "25"));
		props.put("DatabaseScanner.oracle.indexFragmentation", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexFragmentation", "true"));
		props.put("DatabaseScanner.oracle.indexFragmentation.exclude", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexFragmentation.exclude", ""));
		props.put("DatabaseScanner.oracle.indexFragmentation.indexFragmentationSevereThreshold", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexFragmentation.indexFragmentationSevereThreshold", "500000"));
		props.put("DatabaseScanner.oracle.indexFragmentation.indexFragmentationErrorThreshold", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexFragmentation.indexFragmentationErrorThreshold", "5000"));
		// The compression switches and exclude lists are exposed only for version 12 and later,
		// the same versions for which indexCompression and tableCompression do any work.
		if (dbVersion >= 12) {
			props.put("DatabaseScanner.oracle.indexCompression", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexCompression", "true"));
			props.put("DatabaseScanner.oracle.indexCompression.exclude", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexCompression.exclude", ""));
			props.put("DatabaseScanner.oracle.tableCompression", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.tableCompression", "true"));
			props.put("DatabaseScanner.oracle.tableCompression.exclude", healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.tableCompression.exclude", ""));
		}

		// Callers get the live static map, so changes they make are seen by every instance.
		return props; 
	}
	
	/**
	 * Runs the enabled checks in a fixed order: settings, disk space, index fragmentation, index
	 * compression, table compression. timeout is a number of seconds given as text. It is parsed
	 * again for each check, so a non-numeric value is logged for each check and none of them gets
	 * a timeout record.
	 */
	@Override
	public ArrayList<Health> executeChecks(String timeout) {
		// Read again on every run. A non-numeric value falls back to 50 and is logged, so each
		// check is still capped.
		try {
            testErrorLimit = Integer.parseInt(healthCheckManager.getProperty("testErrorLimit", "50"));
        } catch (NumberFormatException e) {
            testErrorLimit = 50;
            log.logError("testErrorLimit: " + e.getMessage());
        }
		
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		// The work queue is unbounded, so ThreadPoolExecutor never starts more than the three core
		// threads; the maximum of 5 is never used. The pool is shut down once its checks have been
		// waited on.
		ExecutorService executor = new ThreadPoolExecutor(3, 5, 600, TimeUnit.SECONDS, workQueue);
		// Each flag defaults to true when its property is absent. Boolean.parseBoolean treats
		// anything other than a case-insensitive "true" as false.
		final String DATABASE_SCANNER_PROPERTY_CATEGORY = "healthCheckDatabase";
		Boolean settings = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY,  "DatabaseScanner.oracle.settings", "true"));
		Boolean diskSpace = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.diskSpace", "true"));
		Boolean indexFragmentation = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY,  "DatabaseScanner.oracle.indexFragmentation", "true"));
		Boolean indexCompression = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY,  "DatabaseScanner.oracle.indexCompression", "true"));
		Boolean tableCompression = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY,  "DatabaseScanner.oracle.tableCompression", "true"));
		
		// A check runs only when its flag is on and its counter is still below the limit. On a
		// fresh instance every counter is 0, so any enabled check runs unless testErrorLimit is 0
		// or less.
		if (settings && SettingsErrorCount < testErrorLimit) {
			updateProgress(progSetStart);
			log.logDebug("Start execute Database checks");
			// The Callable exists only so that get can be given a timeout; its 0 return value is
			// not used.
			Callable<Integer> c = new Callable<Integer>() {
				@Override
				public Integer call() {
					settingsCheck();
					return 0;
				}
			};
			// Each task is submitted and then waited on before the next one starts, so the checks
			// run one after another in a fixed order. A task that times out is cancelled and its
			// pool thread interrupted before the next check is started.
			Future<Integer> future = executor.submit(c);
			try {
				// Blocks until the check finishes or the timeout in seconds expires. The finish
				// message is pushed only on normal completion.
				future.get(Long.parseLong(timeout), TimeUnit.SECONDS);
				updateProgress(progSetFin);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setTestName(scannerName);
				h.setName(settingsName);
				h.setMessage(setTimeoutMessage);
				updateProgress(setTimeoutMessage);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.testTimeout.severity", 0));
				h.setRecommendation(timeoutRec);
				h.setSubTestName(setTimeoutSubtest);
				toolErrors.add(h);
				// Cancelling interrupts the pool thread. Whether the running JDBC call stops
				// depends on the driver, so the thread may go on and add findings after this
				// point.
				future.cancel(true);
			} catch (InterruptedException e) {
				// Unchecked exceptions thrown inside a check arrive wrapped in ExecutionException
				// and are only logged, with no record, and the next check still runs.
				log.logError("Oracle Execute Checks settings: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {
				log.logError("Oracle Execute Checks settings: " + e.getLocalizedMessage());
			} catch (NumberFormatException e) {
				log.logError("Oracle Execute Checks settings: " + e.getLocalizedMessage());
			}
		}
		// Same submit-and-wait pattern as the settings check, with the disk-space texts used for
		// progress and for the timeout record.
		if (diskSpace && DiskSpaceErrorCount < testErrorLimit) {
			updateProgress(progDiskStart);
			Callable<Integer> c = new Callable<Integer>() {
				@Override
				public Integer call() {
					diskSpace();
					return 0;
				}
			};
			Future<Integer> future = executor.submit(c);
			try {
				future.get(Long.parseLong(timeout), TimeUnit.SECONDS);
				updateProgress(progDiskFin);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setTestName(scannerName);
				h.setName(diskName);
				h.setMessage(diskTimeoutMessage);
				updateProgress(diskTimeoutMessage);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.testTimeout.severity", 0));
				h.setRecommendation(timeoutRec);
				h.setSubTestName(diskTimeoutSubtest);
				toolErrors.add(h);
				future.cancel(true);
			} catch (InterruptedException e) {
				log.logError("Oracle Execute Checks diskSpace: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {
				log.logError("Oracle Execute Checks diskSpace: " + e.getLocalizedMessage());
			} catch (NumberFormatException e) {
				log.logError("Oracle Execute Checks diskSpace: " + e.getLocalizedMessage());
			}
		}
		// Fragmentation check, same pattern. Its progress and timeout texts have no fallback
		// defaults.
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
				log.logError("Oracle Execute Checks indexFragmentation: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {
				log.logError("Oracle Execute Checks indexFragmentation: " + e.getLocalizedMessage());
			} catch (NumberFormatException e) {
				log.logError("Oracle Execute Checks indexFragmentation: " + e.getLocalizedMessage());
			}
		}
		// The compression checks are gated here only by their flags and counters. The version test
		// that skips them before Oracle 12 is inside each check, so on older databases they run,
		// log a debug line and add no finding.
		if (indexCompression && IndexCompressionErrorCount < testErrorLimit) {
			updateProgress(indexCompressionProgressStart);
			Callable<Integer> c = new Callable<Integer>() {
				@Override
				public Integer call() {
					indexCompression();
					return 0;
				}
			};
			Future<Integer> future = executor.submit(c);
			try {
				future.get(Long.parseLong(timeout), TimeUnit.SECONDS);
				updateProgress(indexCompressionProgressEnd);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setTestName(scannerName);
				h.setName(indexCompressionTimeoutName);
				h.setMessage(indexCompressionTimeoutMessage);
				updateProgress(indexCompressionTimeoutMessage);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.testTimeout.severity", 0));
				h.setRecommendation(timeoutRec);
				h.setSubTestName(indexCompressionTimeoutSubtest);
				toolErrors.add(h);
				future.cancel(true);
			} catch (InterruptedException e) {
				log.logError("Oracle Execute Checks indexCompression: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {
				log.logError("Oracle Execute Checks indexCompression: " + e.getLocalizedMessage());
			} catch (NumberFormatException e) {
				log.logError("Oracle Execute Checks indexCompression: " + e.getLocalizedMessage());
			}
		}
		// Table compression, the last check in the fixed order, so its findings are the last ones
		// appended to results.
		if (tableCompression && TableCompressionErrorCount < testErrorLimit) {
			updateProgress(tableCompressionProgressStart);
			Callable<Integer> c = new Callable<Integer>() {
				@Override
				public Integer call() {
					tableCompression();
					return 0;
				}
			};
			Future<Integer> future = executor.submit(c);
			try {
				future.get(Long.parseLong(timeout), TimeUnit.SECONDS);
				updateProgress(tableCompressionProgressEnd);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setTestName(scannerName);
				h.setName(tableCompressionTimeoutName);
				h.setMessage(tableCompressionTimeoutMessage);
				updateProgress(tableCompressionTimeoutMessage);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.testTimeout.severity", 0));
				h.setRecommendation(timeoutRec);
				h.setSubTestName(tableCompressionTimeoutSubtest);
				toolErrors.add(h);
				future.cancel(true);
			} catch (InterruptedException e) {
				log.logError("Oracle Execute Checks tableCompression: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {
				log.logError("Oracle Execute Checks tableCompression: " + e.getLocalizedMessage());
			} catch (NumberFormatException e) {
				log.logError("Oracle Execute Checks tableCompression: " + e.getLocalizedMessage());
			}
		}
		// shutdown stops new submissions but does not wait, so a thread from a cancelled check
		// that is still running can keep going after the results list has been returned.
		executor.shutdown();
		return results;
	}

	/**
	 * Pushes one text onto the parent's progress queue. put can block if that queue is bounded and
	 * full; an interrupt while waiting drops the message without any log entry.
	 */
	@Override
	public void updateProgress(String update) {
		try {
			db.progress.put(update);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Returns the live list of timeout records built by executeChecks.
	 */
	@Override
	public List<Health> toolErrors() {
		return toolErrors;
	}

	/**
	 * Reads a switch for each subcheck, loads every database parameter in one query into a
	 * name-to-value map, releases the connection, and then runs the enabled subchecks in a fixed
	 * order, each given its own entry from the map. A parameter missing from the map reaches its
	 * subcheck as null. memoryTarget and characterSet open connections of their own.
	 */
	private void settingsCheck() {
		final String DATABASE_SCANNER_PROPERTY_CATEGORY = "healthCheckDatabase";
		// Each switch defaults to true. The property keys differ in places from those published by
		// getProps, so a switch set through a getProps key name is read here only when the two
		// names match.
		boolean processesOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.processes_per_node", "true"));
		boolean sgaMaxSizeOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.sga_max_size", "true"));
		boolean sgaTargetOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.sga_target", "true"));
		boolean pgaAggregateTargetOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.pga_aggregate_target", "true"));
		boolean memTargetOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.memory_target", "true"));
		boolean memMaxTargetOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.memory_max_target", "true"));
		boolean cursorSharingOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.settings.cursor_sharing", "true"));
		boolean timedStatsOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.timed_statistics", "true"));
		boolean optimizerModeOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.optimizer_mode", "true"));
		boolean openCursorsOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.open_cursors", "true"));
		boolean undoManOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.undoManagement", "true"));
		boolean characterSetOn = Boolean.parseBoolean(healthCheckManager.getProperty(DATABASE_SCANNER_PROPERTY_CATEGORY, "DatabaseScanner.oracle.settings.characterSet", "true"));
		
		// Declared outside the try so that the finally block can close whatever was opened, even
		// when a later step failed.
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		// Filled from the query; if the query fails it stays empty or partly filled, and the
		// subchecks below still run against it.
		Map<String, String> databaseSettings = new HashMap<String, String>();
		String nameCol = null;
		String valueCol = null;
		try {
			conn = getConnection();
			// The SQL text is looked up by name through JDBCService and is not part of this class.
			String parameters = JDBCService.getNamedSQL(conn, "database_Parameters");
			pstmnt = conn.prepareStatement(parameters);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained");

			// one column NAME and one column VALUE. so we need a hashmap with key being NAME and value being VALUE.
			while (resultSet.next()) {
				// A duplicate NAME overwrites the earlier row's VALUE, so the last one returned
				// wins.
				nameCol = resultSet.getString(name);
				valueCol = resultSet.getString(value);
				databaseSettings.put(nameCol, valueCol);
			}
		} catch (SQLException e) {
			// The failure is logged and execution falls through to the subchecks, which then see
			// null for every parameter not yet read.
			log.logError("Oracle Settings Check:\n" + e.getLocalizedMessage());
		} finally {
			// Result set, statement and connection are closed in that order, each in its own try,
			// so a failure closing one does not skip the others or leave the pooled connection
			// checked out.
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle Settings Check:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null) {
					pstmnt.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle Settings Check:\n" + e.getLocalizedMessage());
			}
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.logError("Oracle Settings Check:\n" + e.getLocalizedMessage());
			}
		}
		// The subchecks run in a fixed order: processes, the memory targets, sga_max_size,
		// sga_target, pga_aggregate_target, then the string-valued parameters and the character
		// set. Each pushes its own progress text after it finishes.
		if (processesOn) {
			log.logDebug("\tStarting processes");
			process(databaseSettings.get(processes));
			log.logDebug("\tFinished processes");
			updateProgress(progProcess);
		}
		// memory_target is checked against sga_target and pga_aggregate_target, which are passed
		// as raw byte strings from the same map; the method itself decides whether the version
		// allows the check.
		if (memTargetOn) {
			log.logDebug("\tStarting mem target");
			memoryTarget(databaseSettings.get(memTarget), databaseSettings.get(sgaTarget), databaseSettings.get(pgaAggTarget), dbVersion);
			log.logDebug("\tFinished mem target");
			updateProgress(progMemTarget);
		}
		// memory_max_target is compared with memory_target, both as raw byte strings; for version
		// 10 and earlier the method only logs.
		if (memMaxTargetOn) {
			log.logDebug("\tStarting mem max target");
			memoryMaxTarget(databaseSettings.get(memMaxTarget), databaseSettings.get(memTarget), dbVersion);
			log.logDebug("\tFinished mem max target");
			updateProgress(progMemMaxTarget);
		}
		if (sgaMaxSizeOn) {
			log.logDebug("\tStarting sga max size");
			sgaMaxSize(databaseSettings.get(sgaMaxSize));
			log.logDebug("\tFinished sga max size");
			updateProgress(progSgaMaxSize);
		}
		if (sgaTargetOn) {
			log.logDebug("\tStarting sga target");
			sgaTarget(databaseSettings.get(sgaTarget), dbVersion);
			log.logDebug("\tFinished sga target");
			updateProgress(progSgaTarget);
		}
		if (pgaAggregateTargetOn) {
			log.logDebug("\tStarting pga agg target");
			pgaAggTar(databaseSettings.get(pgaAggTarget), dbVersion);
			log.logDebug("\tFinished pga agg target");
			updateProgress(progPgaAggTarget);
		}
		if (cursorSharingOn) {
			log.logDebug("\tStarting cursor sharing");
			cursorSharing(databaseSettings.get(curShare));
			log.logDebug("\tFinished cursor sharing");
			updateProgress(progCurShare);
		}
		if (timedStatsOn) {
			log.logDebug("\tStarting timed stats");
			timedStats(databaseSettings.get(timedStats));
			log.logDebug("\tFinished timed stats");
			updateProgress(progTimedStats);
		}
		if (optimizerModeOn) {
			log.logDebug("\tStarting optimizer");
			optimizer(databaseSettings.get(optimizer));
			log.logDebug("\tFinished optimizer");
			updateProgress(progOpt);
		}
		if (openCursorsOn) {
			log.logDebug("\tStarting openCur");
			openCursor(databaseSettings.get(openCur));
			log.logDebug("\tFinished openCur");
			updateProgress(progOpenCur);
		}
		if (undoManOn) {
			log.logDebug("\tStarting undo man");
			undoMan(databaseSettings.get(undoMan));
			log.logDebug("\tFinished undo man");
			updateProgress(progUndoMan);
		}
		// Unlike the other subchecks, the character set is not in the parameter map, so
		// characterSet runs a query of its own.
		if (characterSetOn) {
			log.logDebug("Starting Character Set");
			characterSet();
			log.logDebug("Finished Character Set");
			updateProgress(progCharSet);
		}
	}
	
	//Character set checking
	private void characterSet() {
		// Reads the expected character set and fetches the database's value through the named
		// query database_characterSet. A case-insensitive mismatch yields one settings finding.
		// The expected value defaults to al32utf8.
		String recVal = healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.characterSet.value", "al32utf8");
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		// This local shadows the static column label named value; the label used for this query is
		// value$.
		String value = null;
		try {
			conn = getConnection();
			String charSet = JDBCService.getNamedSQL(conn, "database_characterSet");
			pstmnt = conn.prepareStatement(charSet);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained");

			// If several rows come back, only the last row's value is kept.
			while (resultSet.next()) {
				value = resultSet.getString(value$);
			}
			
			// The comparison ignores case, so a database value of AL32UTF8 matches the default
			// al32utf8 and produces no finding.
			if (!value.equalsIgnoreCase(recVal)) {
				Health h = new Health();
				h.setTestName(scannerName);
				h.setName(settingsName);
				h.setMessage(String.format(setCharSetMessage, value));
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.characterSet.severity", 0));
				h.setRecommendation(String.format(setCharSetRec, recVal));
				h.setSubTestName(setCharSetSubtest);
				h.setLocation(setCharSetLoc);
				h.setHelpUrl(setCharSetHelp);
				h.setFixUrl(setCharSetFix);
				results.add(h);
				
				// Reaching the limit here only logs a debug line; the remaining settings subchecks
				// in this run still execute. The limit takes effect the next time executeChecks
				// decides whether to start the settings check.
				SettingsErrorCount++;
				if (SettingsErrorCount >= testErrorLimit) {
                    log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
                }
			}

		} catch (SQLException e) {
			log.logError("Oracle Database Scanner Character Set:\n" + e.getLocalizedMessage());
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle Database Scanner Character Set:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null) {
					pstmnt.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle Database Scanner Character Set:\n" + e.getLocalizedMessage());
			}
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.logError("Oracle Database Scanner Character Set:\n" + e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Returns the major version from the VERSION column of the named query database_Version, or
	 * DEFAULT_DB_VERSION when the query fails or returns nothing parseable. It is called from a
	 * field initializer, so it relies only on static members and on the logger.
	 */
	private int getDBVersion() {
		int version = DEFAULT_DB_VERSION;
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = getConnection();
			String versionQuery = JDBCService.getNamedSQL(c, "database_Version");
			ps = c.prepareStatement(versionQuery);
			rs = JDBCService.executeQuery(c, ps);
			log.logDebug("Database results obtained");

			// With several rows the last one that parses wins; a row whose VERSION is null keeps
			// the earlier value.
			while (rs.next()) {
				String fullDBVersion = rs.getString("VERSION");
				if (fullDBVersion != null) {
					try {
						// this splits a version String like "12.1.0.2.0" by the '.'
						// It's a regular expression, so wanted to document what that is
						// for anyone needing to edit this
						version = Integer.parseInt(fullDBVersion.split("\\.")[0]);
					} catch (NumberFormatException nfe) {
						// A leading part that is not a whole number keeps the previous value,
						// which is the default of 10 unless an earlier row parsed.
						log.logError("Oracle getDBVersion: " + nfe.getLocalizedMessage());
					}
				}
				// Logged for every row, so the raw version string and the major number actually
				// used can be compared in the debug log.
				log.logDebug("Oracle Database Version: " + fullDBVersion);
				log.logDebug("...using \"" + version + "\"");
			}
		} catch (SQLException e) {
			log.logError("Oracle Version:\n" + e.getLocalizedMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle Version:\n" + e.getLocalizedMessage());
			}
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle Version:\n" + e.getLocalizedMessage());
			}
			try {
				freeConnection(c);
			} catch (SQLException e) {
				log.logError("Oracle Version:\n" + e.getLocalizedMessage());
			}
		}
		return version;
	}

	/**
	 * Returns the VALUE column of the named query database_MaxPGAAllocated as text, in bytes as
	 * memoryTarget uses it. When the query fails or returns no row, the initial placeholder text
	 * is returned.
	 */
	private String getMaxPGAAllocated() {
		// The placeholder is returned unchanged when no row is read.
		String maxPGAAllocated = "[max PGA Allocated]";
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = getConnection();
			String maxPGAAllocatedQuery = JDBCService.getNamedSQL(c, "database_MaxPGAAllocated");
			ps = c.prepareStatement(maxPGAAllocatedQuery);
			rs = JDBCService.executeQuery(c, ps);
			log.logDebug("Database results obtained");

			// With several rows the last VALUE wins.
			while (rs.next()) {
				maxPGAAllocated = rs.getString("VALUE");
				log.logDebug("Oracle Max PGA Allocated: " + maxPGAAllocated);
			}
		} catch (SQLException e) {
			log.logError("Oracle Max PGA Allocated:\n" + e.getLocalizedMessage());
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle Max PGA Allocated:\n" + e.getLocalizedMessage());
			}
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle Max PGA Allocated:\n" + e.getLocalizedMessage());
			}
			try {
				freeConnection(c);
			} catch (SQLException e) {
				log.logError("Oracle Max PGA Allocated:\n" + e.getLocalizedMessage());
			}
		}
		return maxPGAAllocated;
	}

	/**
	 * Runs three dependent queries on one connection: the current user, that user's default
	 * tablespace, then the autoextend state and utilization of each file in that tablespace. It
	 * collects the files with autoextend off and free space below minFree, then reads the pool's
	 * usage from JDBCService and adds one pie-chart finding only when that file list is not empty.
	 */
	private void diskSpace() {
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;

        // Files found short of space are collected here and then joined into dbFileNotExtendMsg.
        // An empty message at the end means there is nothing to report.
        ArrayList<String> dbFileNotExtend = new ArrayList<String>();
        String dbFileNotExtendMsg = "";
        boolean allAutoExtend = true;

		// Both start as empty text, so a missing row inserts empty text into the next query
		// instead of failing the format call.
		String user = "";
		String defaultTablespace = "";
		try {
			// Get username for the current database connection.
			conn = getConnection();
			// The user query comes first because the tablespace query needs the user name it
			// returns.
			String userSQL = JDBCService.getNamedSQL(conn, "database_User");
			pstmnt = conn.prepareStatement(userSQL);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained: user");

			// Only the first row is read, and a missing row is logged, not treated as an error.
			if (resultSet.next()) {
				user = resultSet.getString("USER");
			} else {
				log.logError("Failed to get username from database");
			}
			
			// Be sure to clean up existing connections between queries.
			try {
				// The result set and statement are closed before the variables are reused for the
				// next query, so the first ones are not left open; the connection itself stays
				// open for the next query.
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle AutoExtend Enabled:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null) {
					pstmnt.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle AutoExtend Enabled:\n" + e.getLocalizedMessage());
			}

			// Get the current user's default tablespace (using the username obtained above).
			String defaultTablespaceSQL = String.format(JDBCService.getNamedSQL(conn, "database_DefaultTablespace"), user);
			pstmnt = conn.prepareStatement(defaultTablespaceSQL);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained: default tablespace");

			if (resultSet.next()) {
				defaultTablespace = resultSet.getString("DEFAULT_TABLESPACE");
			} else {
				log.logError("Failed to get default tablespace for user from database");
			}

			// Be sure to clean up existing connections between queries.
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle AutoExtend Enabled:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null) {
					pstmnt.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle AutoExtend Enabled:\n" + e.getLocalizedMessage());
			}

			// Check that all database files in the default tablespace have autoextend enabled.
			String autoExtendEnabledSQL = String.format(JDBCService.getNamedSQL(conn, "database_AutoExtendEnabled"), defaultTablespace, defaultTablespace);
			pstmnt = conn.prepareStatement(autoExtendEnabledSQL);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained: disk space");

			// One row per file. A NumberFormatException on one row skips only that row.
			while (resultSet.next()) {
			    try {
			        // Any value other than exactly YES, with that case, counts as autoextend
			        // disabled.
			        if (!resultSet.getString("AUTOEXTEND_ENABLED").equals("YES")) {
			            allAutoExtend = false;

						String dbFileName = resultSet.getString("FILE_NAME");
						String utilizationPercent = resultSet.getString("UTILIZATION_PERCENT");

						// Add the database file to the list used for error messaging.
						// Only add these files if they are out of a user-configurable
						// number of free space percentage (settings test - see minFree).
						double minFree = Double.parseDouble(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.diskSpace.minFree", "25"));
						double free_percent = 100 - Double.parseDouble(utilizationPercent);
						if (free_percent < minFree) {
							dbFileNotExtend.add(String.format(diskMessageDBFiles, dbFileName,
									Float.parseFloat(utilizationPercent)));
						}
			        }
			    } catch (NumberFormatException nfe) {
			        log.logError("Oracle Disk Space: " + nfe.getLocalizedMessage());
			    }
			}

			// Construct the comma-delimited list of database files (with utilization percentages).
			if (!dbFileNotExtend.isEmpty()) {
				// Joins the list into one comma-separated string: the first entry as is, then ", "
				// before each later one, so three entries a, b, c give "a, b, c". The removals
				// leave the list empty.
				dbFileNotExtendMsg = dbFileNotExtend.remove(0);
			}
			while (!dbFileNotExtend.isEmpty()) {
				String temp = dbFileNotExtend.remove(0);
				dbFileNotExtendMsg = dbFileNotExtendMsg + ", " + temp;
			}
		} catch (SQLException e) {
		    // The joined message is built only at the end of the try, so a failure in any of the
		    // three queries leaves it empty and no disk-space finding is added below.
		    allAutoExtend = false;
			log.logError("Oracle AutoExtend Enabled:\n" + e.getLocalizedMessage());
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle AutoExtend Enabled:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null) {
					pstmnt.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle AutoExtend Enabled:\n" + e.getLocalizedMessage());
			}
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.logError("Oracle AutoExtend Enabled:\n" + e.getLocalizedMessage());
			}
		}
		
		try {
		    // Pool usage is read after the connection has been released, from the same dbPool
		    // property that getConnection uses, and has its own SQLException handling.
		    String dbPool = (String) Manager.getProperties().get("dbPool");
            // As the arithmetic here uses it, index 0 is the used percentage, 1 the used amount
            // and 2 the total. With 80, 800 and 1000, freeSpace is 20 and freeAmt is 200.
            int[] dbusage = JDBCService.getDBUsage(dbPool);
            int freeSpace = 100 - dbusage[0];
            int minFree = 0;
            try {
	    		minFree = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.diskSpace.minFree", "25"));
	    	} catch (NumberFormatException nfe) {
	    		log.logError("Oracle Disk Space: " + nfe.getLocalizedMessage());
	    	}
			
            if(!dbFileNotExtendMsg.isEmpty()) {
				// The free amount is the total minus the used amount, and is shown both in the
				// message and as the pie's free slice next to the used slice.
				int freeAmt = dbusage[2] - dbusage[1];
				ChartHealth h = new ChartHealth();
				h.setTestName(scannerName);
				h.setName(diskName);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.mssql.diskSpace.severity", 0));
				h.setMessage(String.format(diskMessage, freeSpace, freeAmt, defaultTablespace, dbFileNotExtendMsg));
				h.setRecommendation(diskRec);
				h.setSubTestName(diskSubtest);
				h.setLocation(diskLoc);
				h.setHelpUrl(diskHelp);
				h.setFixUrl(diskFix);
				// A ChartHealth is used so that the finding carries a pie chart of free against
				// used space as well as the text.
				h.setType(ChartHealth.Type.Pie);
				h.setTitle(diskName);
				h.addDataItem(new DataItem(DatabaseScanner.freeSpaceLabel, freeAmt));
				h.addDataItem(new DataItem(DatabaseScanner.usedSpaceLabel, dbusage[1]));
				results.add(h);
				
				// At most one disk-space finding is produced per run, so this counter rises by one
				// at most each time.
				DiskSpaceErrorCount++;
				if (DiskSpaceErrorCount >= testErrorLimit) {
    		        log.logDebug("DS Oracle Disk Space Test: Test Error Limit Reached");			
				}
			}

		} catch (SQLException e) {
			// Only pool-usage failures reach this handler; query failures are handled in the block
			// above.
			log.logError("Oracle Disk Space: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Compares the processes parameter with a per-node minimum multiplied by the node count from
	 * the named query database_nodeCount. One finding is added when the parameter is below that
	 * product. value is the raw processes setting from the parameter map.
	 */
	private void process(String value) {
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		// Defaults of one node, used when the node query returns no row or fails with an
		// SQLException.
		String valueCol = "1";
		int nodes = 1;
		try {
			conn = getConnection();
			String node_count = JDBCService.getNamedSQL(conn, "database_nodeCount");
			pstmnt = conn.prepareStatement(node_count);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			// The last row's NODE_COUNT is the one kept.
			while (resultSet.next()) {
				valueCol = resultSet.getString("NODE_COUNT");
			}
			nodes = Integer.valueOf(valueCol);
		} catch (SQLException e) {
			log.logError("Oracle SI Node Count:\n" + e.getLocalizedMessage());
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle SI Node Count:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null) {
					pstmnt.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle SI Node Count:\n" + e.getLocalizedMessage());
			}
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.logError("Oracle SI Node Count:\n" + e.getLocalizedMessage());
			}
		}
		// A node count of 0 is raised to 1, which keeps the division below from dividing by zero
		// and keeps the required minimum above zero.
		if (nodes == 0){
			nodes = 1;
		}
		// Reset locally so that a parse failure leaves zeros here without affecting anything
		// outside this method.
		int recVal = 0;
		int procPerNode = 0;
		long val = 0;
		try {
			// The minimum is the per-node value times the node count: with the default 500 and 3
			// nodes the processes parameter must be at least 1500.
			recVal = (Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.processes_per_node.value", "500") ) * nodes);
			// Integer division gives the whole number of processes per node; for example 1200
			// processes over 3 nodes gives 400.
			procPerNode = (Integer.valueOf(value) / nodes);
			val = Long.parseLong(value);
			// Strictly below the product yields a finding; a value equal to it passes.
			if (val < recVal) {
				Health h = new Health();
				h.setTestName(scannerName);
				h.setName(settingsName);
				h.setMessage(String.format(setProMessage, value, procPerNode));
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.processes.severity", 0));
				h.setRecommendation(String.format(setProRec, recVal));
				h.setSubTestName(setProSubtest);
				h.setLocation(setProLoc);
				h.setHelpUrl(setProHelp);
				h.setFixUrl(setProFix);
				results.add(h);
				
				SettingsErrorCount++;
				if (SettingsErrorCount >= testErrorLimit) {
                    log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
                }
			}
		} catch (NumberFormatException nfe) {
			log.logError("Oracle Process Check: " + nfe.getLocalizedMessage());
		}
		log.logDebug("End Process");
	}

	/**
	 * Converts the sga_max_size bytes to whole MB and adds a finding when the result is below the
	 * configured minimum. The default in this method is 200, while getProps publishes 1000 as the
	 * default for the same key.
	 */
	private void sgaMaxSize(String value) {
		int recVal = 0;
		long val = 0;
		try {
			// A non-numeric threshold or database value lands in the NumberFormatException
			// handler, which logs it and adds no finding.
			recVal = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.sga_max_size.value", "200"));
			// The value is in bytes and is converted to whole MB before it is compared with the
			// recommendation, as in the other memory checks.
			val = Long.parseLong(value) / 1024 / 1024;
			// With 209715200 bytes the value is 200 MB, which passes the default of 200, while
			// 104857600 bytes gives 100 MB and fails.
			if (val < recVal) {
				Health h = new Health();
				h.setTestName(scannerName);
				h.setName(settingsName);
				// The message shows the raw byte string from the database, not the MB figure used
				// in the comparison.
				h.setMessage(String.format(setSgaMaxSizeMessage, value));
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.sga_max_size.severity", 0));
				h.setRecommendation(String.format(setSgaMaxSizeRec, recVal));
				h.setSubTestName(setSgaMaxSizeSubtest);
				h.setLocation(setSgaMaxSizeLoc);
				h.setHelpUrl(setSgaMaxSizeHelp);
				h.setFixUrl(setSgaMaxSizeFix);
				results.add(h);
				
				SettingsErrorCount++;
				if (SettingsErrorCount >= testErrorLimit) {
                    log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
                }
			}
		} catch (NumberFormatException nfe) {
			log.logError("Oracle sga_max_size: " + nfe.getLocalizedMessage());
		}
		log.logDebug("End sgaMaxSize");
	}


	/**
	 * For version 10 and earlier sga_target must be at least a configured MB minimum; for 11 and
	 * later it must equal a configured value, 0 by default. Values are converted from bytes to
	 * whole MB first, so anything under one MB counts as 0.
	 */
	private void sgaTarget(String value, int dbVersion) {
		// Versions 10 and below take the minimum rule; every other version falls into the equality
		// rule below.
		if (dbVersion <= 10) {
			long valueMB = 0;
			int recVal = 0;
			log.logDebug("Begin sgaTarget for Oracle 10 and earlier");
			try {
				// For example 536870912 bytes becomes 512 MB, below the default 1000, so a finding
				// is added.
				valueMB = Long.parseLong(value) / 1024 / 1024;
				recVal = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.sga_target.value", "1000"));
				if (valueMB < recVal) {
					Health h = new Health();
					// A zero result gets the sga_target severity and any other shortfall the
					// sga_target2 severity, so an unset target can be ranked differently from one
					// that is merely small.
					if (valueMB < 1) {
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.sga_target.severity", 0));
					} else {
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.sga_target2.severity", 0));
					}
					h.setTestName(scannerName);
					h.setName(settingsName);
					h.setMessage(String.format(setSgaTarMessage, valueMB));
					h.setRecommendation(String.format(setSgaTarRec, recVal));
					h.setSubTestName(setSgaTarSubtest);
					h.setLocation(setSgaTarLoc);
					h.setHelpUrl(setSgaTarHelp);
					h.setFixUrl(setSgaTarFix);
					results.add(h);
					
					SettingsErrorCount++;
					if (SettingsErrorCount >= testErrorLimit) {
                        log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
                    }
				}
			} catch (NumberFormatException nfe) {
				log.logError("Oracle sga_target: " + nfe.getLocalizedMessage());
			}
		} else if (dbVersion >= 11) {
			// For 11 and later any difference from the configured value is reported: with the
			// default 0, 512 MB is reported, and so is a non-zero value below one MB only if it
			// rounds to a whole MB that differs.
			long valueMB = 0;
			int recVal = 0;
			log.logDebug("Begin sgaTarget for Oracle 11 and later");
			try {
				valueMB = Long.parseLong(value) / 1024 / 1024;
				// This property name differs from the oracle11 key that getProps publishes for the
				// same setting, so each place may see a different configured value.
				recVal = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.oracle11.sga_target.value", "0"));
				// Equality is tested in whole MB, so the configured value is also read as MB.
				if (valueMB != recVal) {
					Health h = new Health();
					h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.sga_target.severity", 0));
					h.setTestName(scannerName);
					h.setName(settingsName);
					h.setMessage(String.format(setSgaTarMessage, valueMB));
					h.setRecommendation(String.format(setSgaTarRecOracle11, recVal));
					h.setSubTestName(setSgaTarSubtest);
					h.setLocation(setSgaTarLoc);
					h.setHelpUrl(setSgaTarHelp);
					h.setFixUrl(setSgaTarFix);
					results.add(h);
					
					SettingsErrorCount++;
					if (SettingsErrorCount >= testErrorLimit) {
                        log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
                    }
				}
			} catch (NumberFormatException nfe) {
				log.logError("Oracle sga_target: " + nfe.getLocalizedMessage());
			}
		}
		log.logDebug("End sgaTarget");
	}

	/**
	 * Applies a zero or non-zero rule to pga_aggregate_target in whole MB. For 10 and earlier the
	 * configured target only selects the rule: 0 requires the database value to be 0, anything
	 * else requires it to be non-zero. For 11 and later the value must equal the configured
	 * target, 0 by default.
	 */
	private void pgaAggTar(String value, int dbVersion) {
		// Versions 10 and below use the rule selected by the configured target; every later
		// version takes the exact-match branch.
		if (dbVersion <= 10) {
			long valueMB = 0;
			int target = 0;
			log.logDebug("Begin pgaAggTar for Oracle 10 and earlier");
			try {
				valueMB = Long.parseLong(value) / 1024 / 1024;
				target = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.pga_aggregate_target.value", "1"));
				// With the default target of 1 this branch is skipped, and the finding comes from
				// the else branch only when the database value rounds down to 0 MB.
				if (target == 0) {
					if (valueMB != 0) {
						Health h = new Health();
						h.setTestName(scannerName);
						h.setName(settingsName);
						h.setMessage(String.format(setPgaAggTarMessage, valueMB));
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.pga_aggregate_target.severity", 0));
						h.setRecommendation(setPgaAggTarRecZero);
						h.setSubTestName(setPgaAggTarSubtest);
						h.setLocation(setPgaAggTarLoc);
						h.setHelpUrl(setPgaAggTarHelp);
						h.setFixUrl(setPgaAggTarFix);
						results.add(h);
						
						SettingsErrorCount++;
						if (SettingsErrorCount >= testErrorLimit) {
                        	log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
                    	}
					}
				} else {
					// A positive configured target is not a minimum here; any non-zero MB value
					// passes.
					if (valueMB == 0) {
						Health h = new Health();
						h.setTestName(scannerName);
						h.setName(settingsName);
						h.setMessage(String.format(setPgaAggTarMessage, valueMB));
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.pga_aggregate_target.severity", 0));
						h.setRecommendation(setPgaAggTarRecNonZero);
						h.setSubTestName(setPgaAggTarSubtest);
						h.setLocation(setPgaAggTarLoc);
						h.setHelpUrl(setPgaAggTarHelp);
						h.setFixUrl(setPgaAggTarFix);
						results.add(h);
						
						SettingsErrorCount++;
						if (SettingsErrorCount >= testErrorLimit) {
                        	log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
                    	}
					}
				}
			} catch (NumberFormatException nfe) {
				log.logError("Oracle pga_aggregate_target: " + nfe.getLocalizedMessage());
			}
		} else if (dbVersion >= 11) {
			// Same structure as the sga_target check for 11 and later: any MB value different from
			// the configured one, 0 by default, gets the automatic-memory-management
			// recommendation.
			long valueMB = 0;
			int target = 0;
			log.logDebug("Begin pgaAggTar for Oracle 11 and later");
			try {
				valueMB = Long.parseLong(value) / 1024 / 1024;
				target = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.oracle11.pga_aggregate_target.value", "0"));
				// A value below one MB rounds to 0 and passes when the target is 0.
				if (valueMB != target) {
					Health h = new Health();
					h.setTestName(scannerName);
					h.setName(settingsName);
					h.setMessage(String.format(setPgaAggTarMessage, valueMB));
					h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.pga_aggregate_target.severity", 0));
					h.setRecommendation(setPgaAggTarRecOracle11);
					h.setSubTestName(setPgaAggTarSubtest);
					h.setLocation(setPgaAggTarLoc);
					h.setHelpUrl(setPgaAggTarHelp);
					h.setFixUrl(setPgaAggTarFix);
					results.add(h);
					
					SettingsErrorCount++;
					if (SettingsErrorCount >= testErrorLimit) {
                    	log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
                	}
				}
			} catch (NumberFormatException nfe) {
				log.logError("Oracle pga_aggregate_target: " + nfe.getLocalizedMessage());
			}
		}
		log.logDebug("End pgaAggTar");
	}

	/**
	 * For version 11 and later, computes a recommended memory_target as sga_target plus the larger
	 * of pga_aggregate_target and the maximum PGA allocated, in bytes, then converts the total to
	 * MB. A finding is added when the current memory_target in MB is lower. Any unparseable input
	 * ends in the NumberFormatException handler with no finding.
	 */
	private void memoryTarget(String val, String sgaTargetString, String pgaAggTargetString, int dbVersion) {
		if(dbVersion >= 11) {
			// this check does not make sense for Oracle 10 or earlier, so it 
			// will be bypassed as a result of this if statement
			long valueMB = 0;
			long sgaTargetValue = 0;
			long pgaAggTargetValue = 0;
			long maxPGAAllocatedValue = 0;
			long recVal = 0;
			try {
				// The current value is converted to MB first, while the inputs of the
				// recommendation are summed in bytes and divided only once, which avoids rounding
				// each term separately.
				valueMB = Long.parseLong(val) / 1024 / 1024;
				String maxPGAAllocatedString = getMaxPGAAllocated();
				// These two come from the parameter map as byte strings; a null or non-numeric
				// value throws NumberFormatException and skips the check.
				sgaTargetValue = Long.parseLong(sgaTargetString);
				pgaAggTargetValue = Long.parseLong(pgaAggTargetString);
				// -1 is below any real byte count, so when the maximum PGA value is not parsed,
				// Math.max falls back to pga_aggregate_target.
				maxPGAAllocatedValue = -1;
				// matches tests the whole string, so only text made entirely of letters keeps the
				// -1; any other text goes to parseLong.
				if (!maxPGAAllocatedString.matches("[a-zA-Z]+")) {
					maxPGAAllocatedValue = Long.parseLong(maxPGAAllocatedString);
				}
				// With sga_target 1073741824, pga_aggregate_target 536870912 and a maximum PGA of
				// 314572800 bytes, the larger PGA figure is 536870912, the sum is 1610612736
				// bytes, and recVal is 1536 MB.
				recVal = (sgaTargetValue + Math.max(maxPGAAllocatedValue, pgaAggTargetValue)) / 1024 / 1024;
	
				log.logDebug("Memory Target Test: sgaTargetValue (bytes): " + sgaTargetValue);
				log.logDebug("Memory Target Test: pgaAggTargetValue (bytes): " + pgaAggTargetValue);
				log.logDebug("Memory Target Test: maxPGAAllocatedValue (bytes): " + maxPGAAllocatedValue);
				log.logDebug("Memory Target Test: recVal (megabytes): " + recVal);
	
				// Strictly below is reported: a current 1024 MB against the 1536 MB above yields a
				// finding recommending 1536 MB.
				if (valueMB < recVal) {
					Health h = new Health();
					h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.memory_target.severity", 0));
					h.setRecommendation(String.format(setMemTarRec, recVal));
					h.setTestName(scannerName);
					h.setName(settingsName);
					h.setMessage(String.format(setMemTarMessage, valueMB));
					h.setSubTestName(setMemTarSubtest);
					h.setLocation(setMemTarLoc);
					h.setHelpUrl(setMemTarHelp);
					h.setFixUrl(setMemTarFix);
					results.add(h);
					
					SettingsErrorCount++;
					if (SettingsErrorCount >= testErrorLimit) {
                    	log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
                	}
				}
			} catch (NumberFormatException nfe) {
				log.logError("Oracle memory_target: " + nfe.getLocalizedMessage());
			}
			log.logDebug("End memory target");
		} else {
			log.logDebug("The memory_target test only applies to Oracle 11 and above.");
		}
	}

	/**
	 * For version 11 and later, checks memory_max_target against memory_target, both converted
	 * from bytes to whole MB. A zero maximum and a maximum below memory_target get different
	 * messages; otherwise nothing is reported.
	 */
	private void memoryMaxTarget(String val, String memTargetString, int dbVersion) {
		if(dbVersion >= 11) {
			// this check does not make sense for Oracle 10 or earlier, so it 
			// will be bypassed as a result of this if statement
			long valueMB = 0;
			long recVal = 0;
			try {
				// Both values come from the parameter map as byte strings; null or non-numeric
				// input goes to the NumberFormatException handler and no finding is added.
				valueMB = Long.parseLong(val) / 1024 / 1024;
				recVal = Long.parseLong(memTargetString) / 1024 / 1024;
	
				// The record is built before the decision, and whether it is kept depends only on
				// whether a message is set below.
				Health h = new Health();
	
				// Zero is tested first, so a zero maximum gets the not-initialized message even
				// when memory_target is also zero. For example a maximum of 2048 MB with
				// memory_target 3072 MB takes the second branch, while 4096 MB sets no message.
				if (valueMB == 0) {
					h.setMessage(String.format(setMemMaxTarMessageZero, valueMB));
				} else if (valueMB < recVal) {
					h.setMessage(String.format(setMemMaxTarMessage, valueMB, recVal));
				}
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.memory_max_target.severity", 0));
				h.setTestName(scannerName);
				h.setName(settingsName);
				h.setRecommendation(String.format(setMemMaxTarRec, recVal));
				h.setSubTestName(setMemMaxTarSubtest);
				h.setLocation(setMemMaxTarLoc);
				h.setHelpUrl(setMemMaxTarHelp);
				h.setFixUrl(setMemMaxTarFix);
				// Only a record that one of the two branches gave a message is added and counted;
				// any other record is dropped.
				if (h.getMessage() != null) {
					results.add(h);
					
					SettingsErrorCount++;
					if (SettingsErrorCount >= testErrorLimit) {
						log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
					}
				}
				log.logDebug("End memory max target");
			} catch (NumberFormatException nfe) {
				log.logError("Oracle memory_max_target: " + nfe.getLocalizedMessage());
			}
		} else {
			log.logDebug("The memory_max_target test only applies to Oracle 11 and above.");
		}
	}

	/**
	 * Compares the cursor_sharing setting with the configured value, ignoring case, and adds one
	 * finding on a mismatch; for example a database value of exact matches the default EXACT.
	 */
	private void cursorSharing(String value) {
		String recVal = healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.cursor_sharing.value", "EXACT");

		// value comes straight from the parameter map, and the comparison is called on it, not on
		// the configured value.
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setCurShareMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.cursor_sharing.severity", 0));
			h.setRecommendation(String.format(setCurShareRec, recVal));
			h.setSubTestName(setCurShareSubtest);
			h.setLocation(setCurShareLoc);
			h.setHelpUrl(setCurShareHelp);
			h.setFixUrl(setCurShareFix);
			results.add(h);
			
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
     		   log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
     	   	}
		}
		log.logDebug("End Cursor Sharing");
	}

	/**
	 * The database reports this setting as text, so the comparison is a case-insensitive string
	 * match: TRUE matches the default true, while FALSE yields a finding.
	 */
	private void timedStats(String value) {
		String recVal = healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.timed_statistics.value", "true");
		// Same rule as cursorSharing: the database value is the receiver of equalsIgnoreCase, and
		// any difference beyond case is reported.
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setTimedStatsMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.timed_statistics.severity", 0));
			h.setRecommendation(String.format(setTimedStatsRec, recVal));
			h.setSubTestName(setTimedStatsSubtest);
			h.setLocation(setTimedStatsLoc);
			h.setHelpUrl(setTimedStatsHelp);
			h.setFixUrl(setTimedStatsFix);
			results.add(h);
			
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
    		    log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
    	    }
		}
		log.logDebug("End Timed Stats");
	}

	/**
	 * Case-insensitive match against the configured optimizer mode, so ALL_ROWS from the database
	 * matches the default all_rows.
	 */
	private void optimizer(String value) {
		String recVal = healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.optimizer_mode.value", "all_rows");
		// Any other mode, for example FIRST_ROWS, yields one finding recommending the configured
		// value.
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setOptMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.optimizer_mode.severity", 0));
			h.setRecommendation(String.format(setOptRec, recVal));
			h.setSubTestName(setOptSubtest);
			h.setLocation(setOptLoc);
			h.setHelpUrl(setOptHelp);
			h.setFixUrl(setOptFix);
			results.add(h);
			
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
                log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
            }
		}
		log.logDebug("End Optimizer");
	}

	/**
	 * Numeric minimum check for open_cursors: a database value of 300 against the default 2000
	 * yields a finding, and 2000 or more passes.
	 */
	private void openCursor(String value) {
		int recVal = 0;
		try {
			recVal = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.open_cursors.value", "2000"));
			// Both numbers are parsed as int; a non-numeric or null value goes to the
			// NumberFormatException handler and no finding is added.
			if (Integer.parseInt(value) < recVal) {
				Health h = new Health();
				h.setTestName(scannerName);
				h.setName(settingsName);
				h.setMessage(String.format(setOpenCurMessage, value));
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.open_cursors.severity", 0));
				h.setRecommendation(String.format(setOpenCurRec, recVal));
				h.setSubTestName(setOpenCurSubtest);
				h.setLocation(setOpenCurLoc);
				h.setHelpUrl(setOpenCurHelp);
				h.setFixUrl(setOpenCurFix);
				results.add(h);
				
				SettingsErrorCount++;
				if (SettingsErrorCount >= testErrorLimit) {
    	            log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
    	        }
			}
		} catch (NumberFormatException nfe) {
			log.logError("Oracle open_cursor: " + nfe.getLocalizedMessage());
		}
	}

	/**
	 * Case-insensitive match of undo_management against the configured value, default AUTO. The
	 * property keys used here are spelled undoManagement, unlike the undo_management keys
	 * published by getProps.
	 */
	private void undoMan(String value) {
		String recVal = healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.settings.undoManagement.value", "AUTO");
		// Any mismatch, for example MANUAL against AUTO, yields one finding.
		if (!value.equalsIgnoreCase(recVal)) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(settingsName);
			h.setMessage(String.format(setUndoManMessage, value));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.settings.undoManagement.severity", 0));
			h.setRecommendation(String.format(setUndoManRec, recVal));
			h.setSubTestName(setUndoManSubtest);
			h.setLocation(setUndoManLoc);
			h.setHelpUrl(setUndoManHelp);
			h.setFixUrl(setUndoManFix);
			results.add(h);
			
			SettingsErrorCount++;
			if (SettingsErrorCount >= testErrorLimit) {
     		   log.logDebug("DS Oracle Settings Test: Test Error Limit Reached");
     	   }
		}
	}

	/**
	 * Reports one finding per row of the named query database_Fragmentation whose INDEX_NAME is
	 * not excluded. Severity is graded by the row's last column read as a number, against two
	 * configurable thresholds, and reading stops once the counter reaches testErrorLimit.
	 */
	private void indexFragmentation() {
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		String exclude = healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexFragmentation.exclude", "");
		// Spaces are removed before splitting, so " IDX_A, IDX_B " becomes the set {IDX_A, IDX_B}.
		// Names are matched exactly, including case.
		exclude = exclude.replaceAll(" ", "");
		// An empty property splits into one empty string; the check below drops it and any empty
		// entries between commas.
		String[] excludeList = exclude.split(",");
		HashSet<String> excludeSet = new HashSet<String>();
		for (String s : excludeList) {
			if (!s.equals("")) {
				excludeSet.add(s);
			}
		}
		
        // A non-numeric threshold is logged and replaced by its default, 500000 for severe and
        // 5000 for error, so grading always has two numbers.
        int severeThreshold, errorThreshold;
        
        try {
            severeThreshold = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexFragmentation.indexFragmentationSevereThreshold", "500000"));
        } catch (NumberFormatException nfe) {
            log.logError("WARNING: Index Fragmentation Severe Threshold value: "
                    + healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexFragmentation.indexFragmentationSevereThreshold", "500000")
                    + "  is not a number. Using default");
            severeThreshold = 500000;
            log.logError("Oracle Index Fragmentation: " + nfe.getLocalizedMessage());
        }
        try {
            errorThreshold = Integer.parseInt(healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexFragmentation.indexFragmentationErrorThreshold", "5000"));
        } catch (NumberFormatException nfe) {
            log.logError("WARNING: Index Fragmentation Error Threshold value: "
                    + healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexFragmentation.indexFragmentationErrorThreshold", "5000")
                    + "  is not a number. Using default");
            errorThreshold = 5000;
            log.logError("Oracle Index Fragmentation: " + nfe.getLocalizedMessage());
        }
		
        log.logDebug("Index fragmentation thresholds set at - Severe: " + severeThreshold + "  Error: " + errorThreshold);
        
		try {
			conn = getConnection();
			String parameters = JDBCService.getNamedSQL(conn, "database_Fragmentation");
			pstmnt = conn.prepareStatement(parameters);
			resultSet = JDBCService.executeQuery(conn, pstmnt);

			log.logDebug("Database results obtained");
			// The column count is read once so that every row is copied in full, whatever columns
			// the named query returns.
			int numColumns = resultSet.getMetaData().getColumnCount();
			while (resultSet.next()) {
				String indexName = resultSet.getString("INDEX_NAME");
				if (!excludeSet.contains(indexName)) {
					// Declared as Object[] but created as a String[], so the array passes straight
					// into String.format as its varargs, one element per column in result order.
					Object[] params = new String[numColumns];
					for (int i = 0; i < numColumns; i++) {
						// JDBC columns are numbered from 1, hence the offset from the array index.
						params[i] = resultSet.getString(i+1);
					}
					Health h = new Health();
					h.setName(String.format(fragmentationName, params));
					h.setMessage(String.format(fragmentationMessage, params));
					h.setRecommendation(fragmentationRec);
					h.setTestName(scannerName);
					h.setSubTestName(fragmentationSubtest);
					
					int size = 0;
					try {
                        // The last column is taken as the size figure; a value that is not a whole
                        // number leaves size at 0, which grades as WARNING.
                        size = Integer.parseInt((String)params[params.length - 1]);
                    } catch (NumberFormatException nfe) {
                        log.logError("Oracle Index Fragmentation:\n" + nfe.getLocalizedMessage());
                    }
					
					log.logDebug("Size of entry: " + size);
					// Both comparisons are strict: with the defaults, 600000 is SEVERE, 6000 is
					// ERROR, and exactly 5000 or 500000 fall into the next lower grade.
					if (size > severeThreshold) { 
                        h.setSeverity(Health.Severity.SEVERE);
                    } else if (size > errorThreshold) {
                        h.setSeverity(Health.Severity.ERROR);
                    } else {
						h.setSeverity(Health.Severity.WARNING);
					}
					
					h.setLocation(fragmentationLocation);
					h.setFixUrl(fragmentationfixURL);
					h.setHelpUrl(fragmentationHelpURL);
					results.add(h);
					
					// This counter is shared with executeChecks' gate, so stopping here also keeps
					// the check from starting on later runs of this instance.
					IndexFragmentationErrorCount++;
					if (IndexFragmentationErrorCount >= testErrorLimit) {
			        	log.logDebug("DS Oracle Index Fragmentation Test: Test Error Limit Reached");
						// Further rows are not read, but the finally block still closes the result
						// set and statement and releases the connection.
						break;
        			}
				}
			}
		} catch (SQLException e) {
			log.logError("Oracle Index Fragmentation:\n" + e.getLocalizedMessage());
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle Index Fragmentation:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null) {
					pstmnt.close();
				}
			} catch (SQLException e) {
				log.logError("Oracle Index Fragmentation:\n" + e.getLocalizedMessage());
			}
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.logError("Oracle Index Fragmentation:\n" + e.getLocalizedMessage());
			}
		}
	}

    /**
     * For version 12 and later, lists indexes without compression on a configured set of tables,
     * skipping names in the exclude list. Both the table list and the returned index names are
     * filtered with the same exclude set.
     */
    private void indexCompression() {
        if(dbVersion >= 12) {
            // this check does not make sense for Oracle 11 or earlier, so it 
            // will be bypassed as a result of this if statement
            String exclude = healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexCompression.exclude", "");
            // Same exclude parsing as the fragmentation check: spaces removed, split on commas,
            // empty entries dropped.
            exclude = exclude.replaceAll(" ", "");
            String[] excludeList = exclude.split(",");
            HashSet<String> excludeSet = new HashSet<String>();
            for (String s : excludeList) {
                if (!s.equals("")) {
                    excludeSet.add(s);
                }
            }

            // Default list of tables to check
            String indexList = healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.indexCompression.value", "'CORRELATION_SET', 'DATA_TABLE', 'DOCUMENT', 'TRANS_DATA', 'WORKFLOW_CONTEXT'");

            // The configured list is normalized and re-quoted: with DOCUMENT excluded, the default
            // becomes 'CORRELATION_SET', 'DATA_TABLE', 'TRANS_DATA', 'WORKFLOW_CONTEXT'. The
            // property may therefore be written with or without quotes and spaces.
            indexList = indexList.replaceAll("'", "");
            indexList = indexList.replaceAll(" ", "");
            String[] list = indexList.split(",");
            StringBuilder indexListBuilder = new StringBuilder();
            // An excluded name is left out of the table list, and the same set is applied again to
            // the INDEX_NAME of each returned row.
            for(String index: list) {
                if(!excludeSet.contains(index)) {
                    index = "'" + index + "'";
                    if(indexListBuilder.length() > 0) {
                        indexListBuilder.append(", ");
                    }
                    indexListBuilder.append(index);
                }
            }
            // If every table is excluded this is empty text, and that empty text is what the query
            // receives.
            indexList = indexListBuilder.toString();

            Connection conn = null;
            PreparedStatement pstmnt = null;
            ResultSet resultSet = null;
            try {
                conn = getConnection();
                // The quoted list replaces the %s in the named SQL as text before the statement is
                // prepared.
                String parameters = String.format(JDBCService.getNamedSQL(conn, "database_IndexCompression"), indexList);
                pstmnt = conn.prepareStatement(parameters);
                resultSet = JDBCService.executeQuery(conn, pstmnt);

                log.logDebug("Database results obtained");
                resultSet.getMetaData().getColumnCount();
                while (resultSet.next()) {
                    String indexName = resultSet.getString("INDEX_NAME");
                    // One finding per uncompressed index that is not excluded, naming both the
                    // index and its table.
                    if (!excludeSet.contains(indexName)) {
                        String tableName = resultSet.getString("TABLE_NAME");
                        Health h = new Health();
                        h.setName(indexCompressionName);
                        h.setMessage(String.format(indexCompressionMessage, indexName, tableName));
                        h.setRecommendation(String.format(indexCompressionRec, indexName, tableName));
                        h.setTestName(scannerName);
                        h.setSubTestName(indexCompressionSubtest);
                        h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.indexCompression.severity", 0));
                        h.setLocation(indexCompressionLocation);
                        h.setFixUrl(indexCompressionfixURL);
                        h.setHelpUrl(indexCompressionHelpURL);
                        results.add(h);
                        // The counter is checked after each finding; reaching the limit ends the
                        // loop.
                        IndexCompressionErrorCount++;
                        if (IndexCompressionErrorCount >= testErrorLimit) {
    		            	log.logDebug("DS Oracle Index Compression Test: Test Error Limit Reached");
                            break;
                        }
                    }
                }
            } catch (SQLException e) {
                log.logError("Oracle Index Compression:\n" + e.getLocalizedMessage());
            } finally {
                try {
                    if (resultSet != null) {
                        resultSet.close();
                    }
                } catch (SQLException e) {
                    log.logError("Oracle Index Compression:\n" + e.getLocalizedMessage());
                }
                try {
                    if (pstmnt != null) {
                        pstmnt.close();
                    }
                } catch (SQLException e) {
                    log.logError("Oracle Index Compression:\n" + e.getLocalizedMessage());
                }
                try {
                    freeConnection(conn);
                } catch (SQLException e) {
                    log.logError("Oracle Index Compression:\n" + e.getLocalizedMessage());
                }
            }
        } else {
            log.logDebug("The index compression test only applies to Oracle 12 and above.");
        }
    }

    /**
     * Same flow as indexCompression for version 12 and later, but reports tables without
     * compression. The exclude set filters only the table list sent to the query, since the
     * returned rows are tables from that list.
     */
    private void tableCompression() {
        if(dbVersion >= 12) {
            // this check does not make sense for Oracle 11 or earlier, so it 
            // will be bypassed as a result of this if statement
            String exclude = healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.tableCompression.exclude", "");
            exclude = exclude.replaceAll(" ", "");
            String[] excludeList = exclude.split(",");
            HashSet<String> excludeSet = new HashSet<String>();
            for (String s : excludeList) {
                if (!s.equals("")) {
                    excludeSet.add(s);
                }
            }
            
            // Default list of tables to check
            String tableList = healthCheckManager.getProperty("healthCheckDatabase", "DatabaseScanner.oracle.tableCompression.value", "'CORRELATION_SET', 'DATA_TABLE', 'DOCUMENT', 'TRANS_DATA', 'WORKFLOW_CONTEXT'");
            
            // Quotes and spaces are stripped, excluded names dropped, and the rest re-quoted and
            // joined with ", " for the query's %s.
            tableList = tableList.replaceAll("'", "");
            tableList = tableList.replaceAll(" ", "");
            String[] list = tableList.split(",");
            StringBuilder tableListBuilder = new StringBuilder();
            for(String table: list) {
                if(!excludeSet.contains(table)) {
                    table = "'" + table + "'";
                    if(tableListBuilder.length() > 0) {
                        tableListBuilder.append(", ");
                    }
                    tableListBuilder.append(table);
                }
            }
            tableList = tableListBuilder.toString();
            
            Connection conn = null;
            PreparedStatement pstmnt = null;
            ResultSet resultSet = null;
            try {
                conn = getConnection();
                // The named query database_TableCompression receives the list as text in place of
                // its %s.
                String parameters = String.format(JDBCService.getNamedSQL(conn, "database_TableCompression"), tableList);
                pstmnt = conn.prepareStatement(parameters);
                resultSet = JDBCService.executeQuery(conn, pstmnt);

                log.logDebug("Database results obtained");
                resultSet.getMetaData().getColumnCount();
                // There is no per-row exclusion here, because excluded tables were already removed
                // from the list passed to the query.
                while (resultSet.next()) {
                    String tableName = resultSet.getString("TABLE_NAME");
                    Health h = new Health();
                    h.setName(tableCompressionName);
                    h.setMessage(String.format(tableCompressionMessage, tableName));
                    h.setRecommendation(String.format(tableCompressionRec, tableName));
                    h.setTestName(scannerName);
                    h.setSubTestName(tableCompressionSubtest);
                    h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DatabaseScanner.oracle.tableCompression.severity", 0));
                    h.setLocation(tableCompressionLocation);
                    h.setFixUrl(tableCompressionfixURL);
                    h.setHelpUrl(tableCompressionHelpURL);
                    results.add(h);
                    // Reaching testErrorLimit ends the loop and, through executeChecks' gate,
                    // keeps this check from starting again on this instance.
                    TableCompressionErrorCount++;
                    if (TableCompressionErrorCount >= testErrorLimit) {
    		           	log.logDebug("DS Oracle Table Compression Test: Test Error Limit Reached");
                        break;
                    }
                }
            } catch (SQLException e) {
                log.logError("Oracle Table Compression:\n" + e.getLocalizedMessage());
            } finally {
                try {
                    if (resultSet != null) {
                        resultSet.close();
                    }
                } catch (SQLException e) {
                    log.logError("Oracle Table Compression:\n" + e.getLocalizedMessage());
                }
                try {
                    if (pstmnt != null) {
                        pstmnt.close();
                    }
                } catch (SQLException e) {
                    log.logError("Oracle Table Compression:\n" + e.getLocalizedMessage());
                }
                try {
                    freeConnection(conn);
                } catch (SQLException e) {
                    log.logError("Oracle Table Compression:\n" + e.getLocalizedMessage());
                }
            }
        } else {
            log.logDebug("The table compression test only applies to Oracle 12 and above.");
        }
    }
	/**
	 * Each call borrows a fresh connection from the pool named by the dbPool property, so every
	 * check and helper query holds its own connection and must release it with freeConnection.
	 */
	private static Connection getConnection() throws SQLException {
        // The pool name is read again on every call, not cached.
        String dbPool = (String) Manager.getProperties().get("dbPool");
        return JDBCService.getConnection(dbPool);
    }
	
	/**
	 * Returns a connection to the same dbPool pool. It accepts null so that finally blocks can
	 * call it even when getConnection threw.
	 */
	private static void freeConnection(Connection conn) throws SQLException {
        // A null connection means nothing was borrowed, so there is nothing to return.
        if (conn == null) {
            return;
        }
        String dbPool = (String) Manager.getProperties().get("dbPool");
        JDBCService.freeConnection(dbPool, conn);
    }
	
	/**
	 * Replaces the default manager used for thresholds and switches. dbVersion has already been
	 * set during construction, and the version query does not go through this manager.
	 */
	@Override
	public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
		this.healthCheckManager = healthCheckManager;
	}

	/**
	 * Points progress updates at the parent scanner's queue instead of the default DatabaseScanner
	 * created with this object.
	 */
	@Override
	public void setParent(DatabaseScanner parent) {
		this.db = parent;
	}
}
