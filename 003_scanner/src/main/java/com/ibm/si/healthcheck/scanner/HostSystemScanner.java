/*
 * Runs a series of host health checks and reports each problem it finds as a Health record. The
 * checks cover free disk space, old log directories, core and heap dump files, the open-file soft
 * limit, the document directory's filesystem type, the largest per-directory entry count under the
 * documents directory, the JVM thread count, and CPU, run-queue and I/O-wait load. Execute reads
 * switches and thresholds from the HealthCheckManager, then submits each enabled check to a thread
 * pool one at a time and waits up to the test timeout before moving on. Findings go to results,
 * timeouts go to toolErrors, and a progress line is queued as each check ends. Per-check error
 * counters live in fields, so they persist across Execute calls on the same instance and stop a
 * check once it has recorded testErrorLimit findings.
 */
package com.ibm.si.healthcheck.scanner;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScanInterface;
import com.sterlingcommerce.woodstock.install.antinstaller.validate.utils.LinuxObject;
import com.sterlingcommerce.woodstock.install.antinstaller.validate.utils.ULimits;
import com.sterlingcommerce.woodstock.install.antinstaller.validate.utils.WindowsObject;
import com.sterlingcommerce.woodstock.install.utils.CommonUtils;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.jdbc.JDBCService;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Connection;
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

/**
 * One instance holds the output collections and the error counters for every run. Use a new
 * instance if the counters should start again from zero.
 */
public class HostSystemScanner implements ScanInterface {
	
	/**
	 * Human-readable progress lines. The queue has no capacity bound, so put never waits for
	 * space.
	 */
	BlockingQueue<String> progress = new LinkedBlockingQueue<String>();
	/**
	 * Findings from the checks. The pool threads append to it and callers read it through
	 * Results().
	 */
	ArrayList<Health> results = new ArrayList<Health>();
	/**
	 * Records for checks that did not finish within the timeout, kept apart from real findings.
	 */
	ArrayList<Health> toolErrors = new ArrayList<Health>();
	/**
	 * Replaced by setHealthCheckManager. Until that call, settings come from this
	 * default-constructed manager.
	 */
	HealthCheckManager healthCheckManager = new HealthCheckManager();
	private static Logger log = LogService.getLogger("healthCheck");
	/**
	 * Read once when the instance is built, so later property changes are not seen. The document
	 * directory feeds the disk-free, dump-file, entry-count and mount checks.
	 */
	String documentDirectory = Manager.getProperty("jdbcService", "document_dir");
	String logDirectory = Manager.getProperty("si_config", "LOG_DIR");
	String tmpDirectory = Manager.getProperty("si_config", "SYSTMP_DIR");
	/**
	 * Lowercased and trimmed OS name. The checks test it with startsWith for linux, unix or
	 * windows, and an OS name matching none of these skips every OS-specific branch.
	 */
	String os = System.getProperty("os.name").toLowerCase().trim();
	
	//Message elements
	static final String scannerName = HealthCheckManager.getString("HSS_SCANNER_NAME", "Host System Scanner");
	/**
	 * Filled with a check's display name and queued once after each check, whether or not it timed
	 * out.
	 */
	static final String prog = HealthCheckManager.getString("HSS_PROGRESS", "Completed %s");
	static final String timeoutMessage = HealthCheckManager.getString("HSS_TIMEOUT_MESSAGE", "%s timed out");
	static final String timeoutRec = HealthCheckManager.getString("HSS_TIMEOUT_REC", "Increase the test timeout time");
	static final String timeoutDisk = HealthCheckManager.getString("HSS_TIMEOUT_DISKFREE", "Disk Space Free Timeout");
	static final String timeoutLogs = HealthCheckManager.getString("HSS_TIMEOUT_OLDLOGS", "Old Log Directories Timeout");
	static final String timeoutDump = HealthCheckManager.getString("HSS_TIMEOUT_DUMPFILES", "Java Core and Heap Dump Files Timeout");
	static final String timeoutUlimit = HealthCheckManager.getString("HSS_TIMEOUT_ULIMIT", "ULimit Timeout");
	static final String timeoutDocCount = HealthCheckManager.getString("HSS_TIMEOUT_DOCDIRCOUNT", "Document Directory File Count Timeout");
	static final String timeoutThreadCount = HealthCheckManager.getString("HSS_TIMEOUT_THREADCOUNT", "Thread Count Timeout");
	static final String timeoutMount = HealthCheckManager.getString("HSS_TIMEOUT_NFSMOUNT", "Document Directory Mount Timeout");
	static final String timeoutCpuIO = HealthCheckManager.getString("HSS_TIMEOUT_CPUIO", "CPU, Processes Waiting, and IO Wait Timeout");
	static final String diskFreeName = HealthCheckManager.getString("HSS_DISKFREE_NAME", "Disk Space Free in SI Directories Test");
	static final String diskFreeRec = HealthCheckManager.getString("HSS_DISKFREE_REC", "Increase the amount of disk space");
	static final String diskFreeMessage = HealthCheckManager.getString("HSS_DISKFREE_MESSAGE", "The %s directory has less than %d GB of space");
	static final String diskFreeDoc = HealthCheckManager.getString("HSS_DISKFREE_DOC_SUBTEST", "Disk Space Free in Documents Directory Check");
	static final String diskFreeLog = HealthCheckManager.getString("HSS_DISKFREE_LOG_SUBTEST", "Disk Space Free in Logs Directory Check");
	static final String diskFreeTmp = HealthCheckManager.getString("HSS_DISKFREE_TMP_SUBTEST", "Disk Space Free in Tmp Directory Check");
	static final String diskFreeLoc = HealthCheckManager.getString("HSS_DISKFREE_TMP_LOCATION", "");
	static final String diskFreeHelp = HealthCheckManager.getString("HSS_DISKFREE_TMP_HELP", "");
	static final String diskFreeFix = HealthCheckManager.getString("HSS_DISKFREE_TMP_FIX", "");
	static final String oldLogsName = HealthCheckManager.getString("HSS_OLDLOGS_NAME", "Old Log Directories Test");
	static final String oldLogsMessage = HealthCheckManager.getString("HSS_OLDLOGS_MESSAGE", "There are more than %d log directories in the logs directory");
	static final String oldLogsRec = HealthCheckManager.getString("HSS_OLDLOGS_REC", "Delete the old logs");
	static final String oldLogsSubtest = HealthCheckManager.getString("HSS_OLDLOGS_SUBTEST", "Old Logs Directories Test");
	static final String oldLogsLoc = HealthCheckManager.getString("HSS_OLDLOGS_LOCATION", "");
	static final String oldLogsHelp = HealthCheckManager.getString("HSS_OLDLOGS_HELP", "");
	static final String oldLogsFix = HealthCheckManager.getString("HSS_OLDLOGS_FIX", "");
	static final String dumpFilesName = HealthCheckManager.getString("HSS_DUMPFILES_NAME", "Java Core and Heap Dump Files Test");
	static final String dumpFilesMessage = HealthCheckManager.getString("HSS_DUMPFILES_MESSAGE", "There is at least one java core or heap dump file");
	static final String dumpFilesRec = HealthCheckManager.getString("HSS_DUMPFILES_REC", "Examine and delete the file(s)");
	static final String dumpFilesSubtest = HealthCheckManager.getString("HSS_DUMPFILES_SUBTEST", "Java Core and Heap Dump Files Check");
	static final String dumpFilesLoc = HealthCheckManager.getString("HSS_DUMPFILES_LOCATION", "");
	static final String dumpFilesHelp = HealthCheckManager.getString("HSS_DUMPFILES_HELP", "");
	static final String dumpFilesFix = HealthCheckManager.getString("HSS_DUMPFILES_FIX", "");
	static final String ulimitName = HealthCheckManager.getString("HSS_ULIMIT_NAME", "ULimit Test");
	static final String ulimitMessage = HealthCheckManager.getString("HSS_ULIMIT_MESSAGE", "The ULimit Setting is not limited");
	static final String ulimitRec = HealthCheckManager.getString("HSS_ULIMIT_REC", "Limit the ULimit Setting");
	static final String ulimitSubtest = HealthCheckManager.getString("HSS_ULIMIT_SUBTEST", "ULimit Check");
	static final String ulimitLoc = HealthCheckManager.getString("HSS_ULIMIT_LOCATION", "");
	static final String ulimitHelp = HealthCheckManager.getString("HSS_ULIMIT_HELP", "");
	static final String ulimitFix = HealthCheckManager.getString("HSS_ULIMIT_FIX", "");
	static final String docDirCountName = HealthCheckManager.getString("HSS_DOCDIRCOUNT_NAME", "Document Directory File Count Test");
	static final String docDirCountMessage = HealthCheckManager.getString("HSS_DOCDIRCOUNT_MESSAGE", "There are more than %d files per directory in one of the directories in the document payload directory (e.g., \"[install_dir]/documents\").  For example, this test found %d files in \"%s\"");
	static final String docDirCountRec = HealthCheckManager.getString("HSS_DOCDIRCOUNT_REC", "Set the \"document_dir_extension\" property to a SimpleDateFormat (e.g., YYYY-MM-dd-HH-mm-ss) in jdbc.properties/customer_overrides to dictate the directory structure for the document payload directory.  For more info, consult IBM's \"Docs on Disk\" documentation.");
	static final String docDirCountSubtest = HealthCheckManager.getString("HSS_DOCDIRCOUNT_SUBTEST", "Document Directory File Count Check");
	static final String docDirCountLoc = HealthCheckManager.getString("HSS_DOCDIRCOUNT_LOCATION", "");
	static final String docDirCountHelp = HealthCheckManager.getString("HSS_DOCDIRCOUNT_HELP", "");
	static final String docDirCountFix = HealthCheckManager.getString("HSS_DOCDIRCOUNT_FIX", "");
	static final String threadCountName = HealthCheckManager.getString("HSS_THREADCOUNT_NAME", "Thread Count Test");
	static final String threadCountMessage = HealthCheckManager.getString("HSS_THREADCOUNT_MESSAGE", "There are more than %d threads");
	static final String threadCountRec = HealthCheckManager.getString("HSS_THREADCOUNT_REC", "Eliminate some of your threads");
	static final String threadCountSubtest = HealthCheckManager.getString("HSS_THREADCOUNT_SUBTEST", "Thread Count Check");
	static final String threadCountLoc = HealthCheckManager.getString("HSS_THREADCOUNT_LOCATION", "");
	static final String threadCountHelp = HealthCheckManager.getString("HSS_THREADCOUNT_HELP", "");
	static final String threadCountFix = HealthCheckManager.getString("HSS_THREADCOUNT_FIX", "");
	static final String mountName = HealthCheckManager.getString("HSS_NFSMOUNT_NAME", "Document Directory Mount Test");
	static final String mountMessage = HealthCheckManager.getString("HSS_NFSMOUNT_MESSAGE", "Document Directory is NFS Mounted");
	static final String mountRec = HealthCheckManager.getString("HSS_NFSMOUNT_REC", "Unmount the Document Directory");
	static final String mountSubtest = HealthCheckManager.getString("HSS_NFSMOUNT_SUBTEST", "Document Directory Mount Check");
	static final String mountLoc = HealthCheckManager.getString("HSS_NFSMOUNT_LOCATION", "");
	static final String mountHelp = HealthCheckManager.getString("HSS_NFSMOUNT_HELP", "");
	static final String mountFix = HealthCheckManager.getString("HSS_NFSMOUNT_FIX", "");
	static final String cpuIOName = HealthCheckManager.getString("HSS_CPUIO_NAME", "CPU, Processes Waiting, and IO Wait Test");
	/**
	 * The sequence %d%% prints a number followed by a literal percent sign. For example, 70 gives
	 * "CPU is using more than 70%".
	 */
	static final String cpuMessage = HealthCheckManager.getString("HSS_CPUIO_CPU_MESSAGE", "CPU is using more than %d%%");
	static final String cpuRec = HealthCheckManager.getString("HSS_CPUIO_CPU_REC", "Decrease the number of processes being run");
	static final String cpuSubtest = HealthCheckManager.getString("HSS_CPUIO_CPU_SUBTEST", "CPU Usage Check");
	static final String cpuLoc = HealthCheckManager.getString("HSS_CPUIO_CPU_LOCATION", "");
	static final String cpuHelp = HealthCheckManager.getString("HSS_CPUIO_CPU_HELP", "");
	static final String cpuFix = HealthCheckManager.getString("HSS_CPUIO_CPU_FIX", "");
	static final String procsMessage = HealthCheckManager.getString("HSS_CPUIO_PROCS_MESSAGE", "There are more than %d processes waiting");
	static final String procsRec = HealthCheckManager.getString("HSS_CPUIO_PROCS_REC", "Reduce the number of processes being run");
	static final String procsSubtest = HealthCheckManager.getString("HSS_CPUIO_PROCS_SUBTEST", "Processes Waiting Check");
	static final String procsLoc = HealthCheckManager.getString("HSS_CPUIO_PROCS_LOCATION", "");
	static final String procsHelp = HealthCheckManager.getString("HSS_CPUIO_PROCS_HELP", "");
	static final String procsFix = HealthCheckManager.getString("HSS_CPUIO_PROCS_FIX", "");
	static final String ioMessage = HealthCheckManager.getString("HSS_CPUIO_IO_MESSAGE", "More than %d%% of the time that the CPU was idle was due to an oustanding disk I/O request");
	static final String ioRec = HealthCheckManager.getString("HSS_CPUIO_IO_REC", "Upgrade disks");
	static final String ioSubtest = HealthCheckManager.getString("HSS_CPUIO_IO_SUBTEST", "IO Wait Check");
	static final String ioLoc = HealthCheckManager.getString("HSS_CPUIO_IO_LOCATION", "");
	static final String ioHelp = HealthCheckManager.getString("HSS_CPUIO_IO_HELP", "");
	static final String ioFix = HealthCheckManager.getString("HSS_CPUIO_IO_FIX", "");

	/**
	 * Set from the testErrorLimit property at the start of every Execute. It is 50 when the key is
	 * absent and also when the value fails to parse.
	 */
	int testErrorLimit;
	/**
	 * Per-check finding counters. Each finding increments its check's counter, and Execute skips a
	 * check whose counter has reached testErrorLimit. Nothing resets them, so they accumulate
	 * across Execute calls. The CPU counter is shared by the CPU, processes-waiting and I/O-wait
	 * findings.
	 */
	int DumpFilesErrorCount = 0;
	int ULimitErrorCount = 0;
	int CPUUsedIOWaitProcessesErrorCount = 0;
	int DiskFreeErrorCount = 0;
	int DocumentDirectoryCountErrorCount = 0;
	int NFSMountErrorCount = 0;
	int OldLogsErrorCount = 0;
	int ThreadCountErrorCount = 0;
	
	/**
	 * Every retrieveProperties call returns this same object, with its values overwritten in
	 * place.
	 */
	private Properties props = new Properties();
	
	
	
	/**
	 * Publishes each setting's current value, or its default, so a caller can show or edit them.
	 * testTimeout is written as the fixed value 120 rather than read from the manager. Execute
	 * reads its settings from the manager directly, not from this object.
	 */
	@Override
	public Properties retrieveProperties() {
		props.setProperty("HostSystemScanner.testTimeout", "120");
		props.setProperty("HostSystemScanner.diskFree", healthCheckManager.getProperty("HostSystemScanner.diskFree", "true"));
		props.setProperty("HostSystemScanner.diskFree.documentDirectory", healthCheckManager.getProperty("HostSystemScanner.diskFree.documentDirectory", "true"));
		props.setProperty("HostSystemScanner.diskFree.logsDirectory", healthCheckManager.getProperty("HostSystemScanner.diskFree.logsDirectory", "true"));
		props.setProperty("HostSystemScanner.diskFree.tmpDirectory", healthCheckManager.getProperty("HostSystemScanner.diskFree.tmpDirectory", "true"));
		props.setProperty("HostSystemScanner.diskFree.minFree", healthCheckManager.getProperty("HostSystemScanner.diskFree.minFree", "1"));
		props.setProperty("HostSystemScanner.oldLogs", healthCheckManager.getProperty("HostSystemScanner.oldLogs", "true"));
		props.setProperty("HostSystemScanner.oldLogs.tooManyOld", healthCheckManager.getProperty("HostSystemScanner.oldLogs.tooManyOld", "20"));
		props.setProperty("HostSystemScanner.dumpFiles", healthCheckManager.getProperty("HostSystemScanner.dumpFiles", "true"));
		props.setProperty("HostSystemScanner.docDirCount", healthCheckManager.getProperty("HostSystemScanner.docDirCount", "true"));
		props.setProperty("HostSystemScanner.docDirCount.threshold", healthCheckManager.getProperty("HostSystemScanner.docDirCount.threshold", "500"));
		props.setProperty("HostSystemScanner.processes", healthCheckManager.getProperty("HostSystemScanner.processes", "true"));
		props.setProperty("HostSystemScanner.processes.maxProcessesWaiting", healthCheckManager.getProperty("HostSystemScanner.processes.maxProcessesWaiting", "3"));
		// The ulimit, mount-type and I/O-wait keys appear only on Linux or Unix, the same gating
		// that Execute applies to those checks.
		if (os != null && (os.startsWith("linux") || os.startsWith("unix"))) {
			props.setProperty("HostSystemScanner.ulimit", healthCheckManager.getProperty("HostSystemScanner.ulimit", "true"));
			props.setProperty("HostSystemScanner.nfsMount", healthCheckManager.getProperty("HostSystemScanner.nfsMount", "true"));
			props.setProperty("HostSystemScanner.nfsMount.unwantedTypes", healthCheckManager.getProperty("HostSystemScanner.nfsMount.unwantedTypes", "nfs"));
			props.setProperty("HostSystemScanner.IOWait", healthCheckManager.getProperty("HostSystemScanner.IOWait", "true"));
			props.setProperty("HostSystemScanner.IOWait.maxPercentCPUIdle", healthCheckManager.getProperty("HostSystemScanner.IOWait.maxPercentCPUIdle", "2"));
		}
		// The thread-count keys appear only when HealthCheckManager reports a UI run, the same
		// condition Execute uses to run that check.
		if (HealthCheckManager.isUI()) {
			props.setProperty("HostSystemScanner.threadCount", healthCheckManager.getProperty("HostSystemScanner.threadCount", "true"));
			props.setProperty("HostSystemScanner.threadCount.threshold", healthCheckManager.getProperty("HostSystemScanner.threadCount.threshold", "200"));
		}
		props.setProperty("HostSystemScanner.CPUUsed",healthCheckManager.getProperty("HostSystemScanner.CPUUsed", "true"));
		props.setProperty("HostSystemScanner.CPUUsed.maxPercentCPUUsed", healthCheckManager.getProperty("HostSystemScanner.CPUUsed.maxPercentCPUUsed", "70"));
		
		return props;
	}
	
	

	/**
	 * Reads every setting fresh from the manager on each call, builds the thread pool, runs the
	 * enabled checks in sequence, then shuts the pool down. The results accumulate in the
	 * instance's fields rather than being returned.
	 */
	@Override
	public void Execute() {
       if (os != null) {
	       os = os.toLowerCase().trim();
       }
       // The timeout is in seconds and applies to each check separately, not to the whole run.
       // With the default of 120 and all eight checks enabled, a run can wait up to 960 seconds.
       long testTimeout = 0;
		try {
			testTimeout = Long.parseLong(healthCheckManager.getProperty("HostSystemScanner.testTimeout", "120"));
		} catch (NumberFormatException e) {
			log.logError("HSS testTimeout: " +e.getLocalizedMessage());
		}
	   
	   try {
		   testErrorLimit = Integer.parseInt(healthCheckManager.getProperty("testErrorLimit", "50"));
	   } catch (NumberFormatException e) {
		   testErrorLimit = 50;
		   log.logError("testErrorLimit: " +e.getMessage());
	   }
       
	   // The disk-free master switch plus one switch per directory. Both the master switch and a
	   // directory's own switch must be true for that directory to be measured.
	   boolean diskFree = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.diskFree", "true"));
	   boolean docs = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.diskFree.documentDirectory", "true"));
	   boolean logs = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.diskFree.logsDirectory", "true"));
	   boolean tmp = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.diskFree.tmpDirectory", "true"));
	   // temp is reused for every numeric parse and then copied into its own local. The anonymous
	   // Callables below can only capture effectively final variables.
	   int temp;
	   try {
		   temp = Integer.parseInt(healthCheckManager.getProperty("HostSystemScanner.diskFree.minFree", "1"));
	   } catch (NumberFormatException e) {
		   // An unparsable threshold is logged and replaced by a fixed value. That value is 1 here
		   // and for most thresholds below, not the default named in the lookup.
		   temp = 1;
		   log.logError("HSS minFree: "+e.getLocalizedMessage());
	   }
	   int minFree = temp;
	   boolean oldLogs = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.oldLogs", "true"));
	   try {
		   temp = Integer.parseInt(healthCheckManager.getProperty("HostSystemScanner.oldLogs.tooManyOld", "5"));
	   } catch (NumberFormatException e) {
		   temp = 1;
		   log.logError("HSS tooManyOld: "+e.getLocalizedMessage());
	   }
	   int manyLogs = temp;
	   boolean dumpFiles = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.dumpFiles", "true"));
	   // The ulimit switch is read on every OS, but the check itself runs only on Linux or Unix,
	   // as its condition below shows.
	   boolean ulimit = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.ulimit", "true"));
	   boolean docDirCount = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.docDirCount", "true"));
	   try {
		   temp = Integer.parseInt(healthCheckManager.getProperty("HostSystemScanner.docDirCount.threshold", "500"));
	   } catch (NumberFormatException e) {
		   temp = 1;
		   log.logError("HSS docDirCount threshold: "+e.getLocalizedMessage());
	   }
	   int manyFiles = temp;
	
	   boolean threadCount = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.threadCount", "true"));
	   try {
		   temp = Integer.parseInt(healthCheckManager.getProperty("HostSystemScanner.threadCount.threshold", "200"));
	   } catch (NumberFormatException e) {
		   temp = 1;
		   log.logError("HSS threadCount threshold: "+e.getLocalizedMessage());
	   }
	   int manyThreads = temp;
	   
	   // The mount check stays off outside Linux or Unix, whatever its property says.
	   boolean nfsMountTmp = false;
	   if (os != null && (os.startsWith("linux") || os.startsWith("unix"))) {
		   nfsMountTmp = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.nfsMount", "true"));
	   }
	   boolean nfsMount = nfsMountTmp;
	   String unwantedMountString = healthCheckManager.getProperty("HostSystemScanner.nfsMount.unwantedTypes", "nfs");
	   // Entries are split on commas and kept verbatim, and later matching is exact. So "nfs,nfs4"
	   // gives [nfs, nfs4], but "nfs, nfs4" gives [nfs, " nfs4"] with a leading space.
	   String[] splitMount = unwantedMountString.split(",");
	   List<String> unwantedMount = new ArrayList<String>();
	   for (String s : splitMount) {
		   unwantedMount.add(s);
	   }

	   boolean cpuUsedAndIOWaitTime = true;
	   boolean cpuUsed = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.CPUUsed", "true"));
	   try {
		   temp = Integer.parseInt(healthCheckManager.getProperty("HostSystemScanner.CPUUsed.maxPercentCPUUsed", "70"));
	   } catch (NumberFormatException e) {
		   temp = 1;
		   log.logError("HSS maxPercentCPUUsed: "+e.getLocalizedMessage());
	   }
	   int maxPercentCPUUsed = temp;
	   boolean procs = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.processes", "true"));
	   try {
		   temp = Integer.parseInt(healthCheckManager.getProperty("HostSystemScanner.processes.maxProcessesWaiting", "3"));
	   } catch (NumberFormatException e) {
		   temp = 1;
		   log.logError("HSS maxProcessesWaiting: "+e.getLocalizedMessage());
	   }
	   int maxProcessesWaiting = temp;
	   // I/O wait is measured with iostat, so it is enabled only on Linux or Unix.
	   boolean ioWaitTmp = false;
       if (os != null && (os.startsWith("linux") || os.startsWith("unix"))) {
		   ioWaitTmp = Boolean.parseBoolean(healthCheckManager.getProperty("HostSystemScanner.IOWait", "true"));
	   }
       boolean ioWait = ioWaitTmp;
	   try {
		   temp = Integer.parseInt(healthCheckManager.getProperty("HostSystemScanner.IOWait.maxPercentCPUIdle", "2"));
	   } catch (NumberFormatException e) {
		   temp = 1;
		   log.logError("HSS maxPercentCPUIdle: "+e.getLocalizedMessage());
	   }
	   int maxPercentCPUIdle = temp;

	   BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
	   // With an unbounded work queue, a ThreadPoolExecutor never grows past its core size, so at
	   // most 3 pool threads exist. Execute waits on each future before submitting the next, so
	   // normally one check runs at a time.
	   ExecutorService executor = new ThreadPoolExecutor(3, 5, 600, TimeUnit.SECONDS, workQueue);
	   Future<Integer> future;
	   Health h;
	   Callable<Integer> c;
       
       // Checks run in a fixed order: disk free, old logs, dump files, ulimit, mount, entry count,
       // thread count, CPU/IO. An unchecked exception inside a check reaches here as
       // ExecutionException from future.get and ends the sequence, skipping later checks.
       // diskFree, ulimit, nfsMount and cpuUsedAndIOWaitTime wrap their work in catch blocks;
       // oldLogs, dumpFiles, docDirCount and threadCount do not.
       try {
		   // A check runs only while its switch is on and its counter from earlier runs is still
		   // below testErrorLimit.
		   if (diskFree && DiskFreeErrorCount < testErrorLimit) {
			   log.logDebug("Starting Host System Disk Free Test");
			   // The Callable returns a dummy 0. Findings are recorded by side effect in results,
			   // not through the future.
			   c = new Callable<Integer>() {
					public Integer call() {
					   diskFree(docs, logs, tmp, minFree);
					   return 0;
					}
			   };
			   future = executor.submit(c);
			   
			   try {
				   // On timeout the task is cancelled and its pool thread interrupted after the
				   // timeout entry has been recorded.
				   future.get(testTimeout, TimeUnit.SECONDS);
			   } 
			   catch (TimeoutException e) {
				   // A timeout is reported as a tool error rather than a finding, with severity
				   // from healthCheckCodes defaulting to 0. Its progress line is queued before the
				   // completion line below, so a timed-out check produces two progress lines.
				   h = new Health();
				   h.setName(diskFreeName);
				   h.setMessage(String.format(timeoutMessage, diskFreeName));
				   try {progress.put(String.format(timeoutMessage, diskFreeName));} catch (InterruptedException e1) {}
				   h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.testTimeout.severity", 0));
				   h.setRecommendation(timeoutRec);
				   h.setTestName(scannerName);
				   h.setSubTestName(timeoutDisk);
				   toolErrors.add(h);
				   future.cancel(true);
			   }
			   log.logDebug("Finished Host System Disk Free Test");
			   // Queued after every check whatever the outcome, giving the caller one completion
			   // signal per check.
			   try {progress.put(String.format(prog, diskFreeName));} catch (InterruptedException e1) {}
		   }
		   
		   if (oldLogs && OldLogsErrorCount < testErrorLimit) {
			   log.logDebug("Starting old logs test");
			   c = new Callable<Integer>() {
					public Integer call() {
					   oldLogs(manyLogs);
					   return 0;
					}
			   };
			   future = executor.submit(c);
			   
			   try {
				   future.get(testTimeout, TimeUnit.SECONDS);
			   } 
			   catch (TimeoutException e) {
				   h = new Health();
				   h.setName(oldLogsName);
				   h.setMessage(String.format(timeoutMessage, oldLogsName));
				   try {progress.put(String.format(timeoutMessage, oldLogsName));} catch (InterruptedException e1) {}
				   h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.testTimeout.severity", 0));
				   h.setRecommendation(timeoutRec);
				   h.setTestName(scannerName);
				   h.setSubTestName(timeoutLogs);
				   toolErrors.add(h);
				   future.cancel(true);
			   }
			   log.logDebug("Finished old logs test");
			   try {progress.put(String.format(prog, oldLogsName));} catch (InterruptedException e1) {}
			}
		   
		   if (dumpFiles && DumpFilesErrorCount < testErrorLimit) {
			   log.logDebug("Starting dump files test");
			   c = new Callable<Integer>() {
					public Integer call() {
					   dumpFiles();
					   return 0;
					}
			   };
			   future = executor.submit(c);
			   
			   try {
				   future.get(testTimeout, TimeUnit.SECONDS);
			   } 
			   catch (TimeoutException e) {
				   h = new Health();
				   h.setName(dumpFilesName);
				   h.setMessage(String.format(timeoutMessage, dumpFilesName));
				   try {progress.put(String.format(timeoutMessage, dumpFilesName));} catch (InterruptedException e1) {}
				   h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.testTimeout.severity", 0));
				   h.setRecommendation(timeoutRec);
				   h.setTestName(scannerName);
				   h.setSubTestName(timeoutDump);
				   toolErrors.add(h);
				   future.cancel(true);
			   }
			   log.logDebug("Finished dump files test");
			   try {progress.put(String.format(prog, dumpFilesName));} catch (InterruptedException e1) {} 
			}
		   
		   // Ulimit is gated by OS here directly. The mount and I/O-wait switches were instead
		   // forced false earlier on other systems.
		   if ((os != null && (os.startsWith("linux") || os.startsWith("unix"))) && ulimit && ULimitErrorCount < testErrorLimit) {
			   log.logDebug("Starting ulimit test");
			   c = new Callable<Integer>() {
					public Integer call() {
					   ulimit();
					   return 0;
					}
			   };
			   future = executor.submit(c);
			   
			   try {
				   future.get(testTimeout, TimeUnit.SECONDS) ;
			   } 
			   catch (TimeoutException e) {
				   h = new Health();
				   h.setName(ulimitName);
				   h.setMessage(String.format(timeoutMessage, ulimitName));
				   try {progress.put(String.format(timeoutMessage, ulimitName));} catch (InterruptedException e1) {}
				   h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.testTimeout.severity", 0));
				   h.setRecommendation(timeoutRec);
				   h.setTestName(scannerName);
				   h.setSubTestName(timeoutUlimit);
				   toolErrors.add(h);
				   future.cancel(true);
			   }
			   log.logDebug("Finished ulimit test");
			   try {progress.put(String.format(prog, ulimitName));} catch (InterruptedException e1) {} 
			}
		   
		   if (nfsMount && NFSMountErrorCount < testErrorLimit) {
			   log.logDebug("Starting NFS Mount test");
			   c = new Callable<Integer>() {
					public Integer call() {
					   nfsMount(unwantedMount);
					   return 0;
					}
			   };
			   future = executor.submit(c);
			   
			   try {
				   future.get(testTimeout, TimeUnit.SECONDS);
			   } 
			   catch (TimeoutException e) {
				   h = new Health();
				   h.setName(mountName);
				   h.setMessage(String.format(timeoutMessage, mountName));
				   try {progress.put(String.format(timeoutMessage, mountName));} catch (InterruptedException e1) {}
				   h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.testTimeout.severity", 0));
				   h.setRecommendation(timeoutRec);
				   h.setTestName(scannerName);
				   h.setSubTestName(timeoutMount);
				   toolErrors.add(h);
				   future.cancel(true);
			   }
			   log.logDebug("Finished NFS Mount test");
			   try {progress.put(String.format(prog, mountName));} catch (InterruptedException e1) {} 
			}
		   
		   if (docDirCount && DocumentDirectoryCountErrorCount < testErrorLimit) {
			   log.logDebug("Starting doc dir count test");
			   c = new Callable<Integer>() {
					public Integer call() {
					   docDirCount(manyFiles);
					   return 0;
					}
			   };
			   future = executor.submit(c);
			   
			   try {
				   future.get(testTimeout, TimeUnit.SECONDS);
			   } 
			   catch (TimeoutException e) {
				   h = new Health();
				   h.setName(docDirCountName);
				   h.setMessage(String.format(timeoutMessage, docDirCountName));
				   try {progress.put(String.format(timeoutMessage, docDirCountName));} catch (InterruptedException e1) {}
				   h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.testTimeout.severity", 0));
				   h.setRecommendation(timeoutRec);
				   h.setTestName(scannerName);
				   h.setSubTestName(timeoutDocCount);
				   toolErrors.add(h);
				   future.cancel(true);
			   }
			   log.logDebug("Finished doc dir count test");
			   try {progress.put(String.format(prog, docDirCountName));} catch (InterruptedException e1) {}
		   }
		   
		   // Runs only in UI mode, and it measures the threads of this JVM.
		   if (HealthCheckManager.isUI() && threadCount && ThreadCountErrorCount < testErrorLimit) {
			   log.logDebug("Starting thread count test");
			   c = new Callable<Integer>() {
					public Integer call() {
					   threadCount(manyThreads);
					   return 0;
					}
			   };
			   future = executor.submit(c);
			   
			   try {
				   future.get(testTimeout, TimeUnit.SECONDS);
			   } 
			   catch (TimeoutException e) {
				   h = new Health();
				   h.setName(threadCountName);
				   h.setMessage(String.format(timeoutMessage, threadCountName));
				   try {progress.put(String.format(timeoutMessage, threadCountName));} catch (InterruptedException e1) {}
				   h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.testTimeout.severity", 0));
				   h.setRecommendation(timeoutRec);
				   h.setTestName(scannerName);
				   h.setSubTestName(timeoutThreadCount);
				   toolErrors.add(h);
				   future.cancel(true);
			   }
			   log.logDebug("Finished thread count test");
			   try {progress.put(String.format(prog, threadCountName));} catch (InterruptedException e1) {}
			}
		   
		   // The combined CPU/processes/I/O test has no switch of its own and is submitted
		   // whenever its counter is under the limit. The three switches are passed in, and the
		   // method decides which parts to measure.
		   if (CPUUsedIOWaitProcessesErrorCount < testErrorLimit) {
			   log.logDebug("Starting CPU Used and IO Wait Time test");
			   c = new Callable<Integer>() {
					public Integer call() {
					   cpuUsedAndIOWaitTime(cpuUsed, procs, ioWait, maxPercentCPUUsed, maxProcessesWaiting, maxPercentCPUIdle);
					   return 0;
					}
			   };
			   future = executor.submit(c);
			   
			   try {
				   future.get(testTimeout, TimeUnit.SECONDS);
			   } 
			   catch (TimeoutException e) {
				   h = new Health();
				   h.setName(cpuIOName);
				   h.setMessage(String.format(timeoutMessage, cpuIOName));
				   try {progress.put(String.format(timeoutMessage, cpuIOName));} catch (InterruptedException e1) {}
				   h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.testTimeout.severity", 0));
				   h.setRecommendation(timeoutRec);
				   h.setTestName(scannerName);
				   h.setSubTestName(timeoutCpuIO);
				   toolErrors.add(h);
				   future.cancel(true);
			   }
			   log.logDebug("Finished thread count test");
			   try {progress.put(String.format(prog, cpuIOName));} catch (InterruptedException e1) {}
			}
       } catch (InterruptedException e) {
    	   log.logError("HSS Execute: "+e.getLocalizedMessage());
       } catch (ExecutionException e) {
    	   log.logError("HSS Execute: "+e.getLocalizedMessage());
       }
       // shutdown lets an already running task finish but does not wait for it. A task cancelled
       // after a timeout stops early only if it responds to interruption.
       executor.shutdown();
	}

	/**
	 * Returns the live queue, so a caller on another thread can take entries while Execute is
	 * still running.
	 */
	@Override
	public BlockingQueue<String> Progress() {
		return progress;
	}

	/**
	 * Returns the live list, not a copy. Nothing clears it, so it also holds findings from earlier
	 * Execute calls on this instance.
	 */
	@Override
	public List<Health> Results() {
		return results;
	}

	/**
	 * Returns the live list, which accumulates timeout records across Execute calls just as
	 * results does.
	 */
	@Override
	public List<Health> toolErrors() {
		return toolErrors;
	}
	
	@Override
	public String TestName() {
		return scannerName;
	}
	
	/**
	 * Measures free space in the enabled directories by calling getFreeDiskSpace(String) on
	 * LinuxObject or WindowsObject. That method is found by reflection and invoked on an instance
	 * built through an accessible no-argument constructor. The result's string form is parsed as a
	 * long, divided by toGB and compared with minFree. Example: 4194500 / 8.389E06 = 0.5, below
	 * the default minFree of 1, so a finding is added. Any reflection or invocation failure is
	 * logged at the bottom and ends the method.
	 */
	private void diskFree(boolean docs, boolean logs, boolean tmp, int minFree) {
		try {
			double toGB = 8.389E06;
			Class<?>[] params = new Class[1];
			params[0] = String.class;
			Object[] paramsObj = new Object[1];
			Object[] argList = new Object[0];
			Object retObj = null;
			Method method = null;
			Class iClass = null;
			
			// Only OS names starting with linux or windows get a helper class. Other Unix systems
			// leave iClass null, and nothing is measured.
			if (os != null && os.startsWith("linux")) {
				iClass = LinuxObject.class;
			} else if (os != null && os.startsWith("windows")) {
				iClass = WindowsObject.class;
			}
			
			if (iClass != null) {
				Constructor ct = iClass.getDeclaredConstructor();
				ct.setAccessible(true);
				retObj = ct.newInstance(argList);
				
				method = iClass.getMethod("getFreeDiskSpace", params);
				method.setAccessible(true);
				
				// One variable is shared by all three directories. If parsing fails for a
				// directory, the previous directory's value is compared instead, or 0 for the
				// first one measured.
				long freeSpace = 0l;
				Object ret;
				double fsGB;
				Health h;
				if (docs) {
					paramsObj[0] = documentDirectory;
					ret = method.invoke(retObj, paramsObj);
					try {
						freeSpace = Long.parseLong(ret.toString());
					} catch (NumberFormatException e) {
						log.logError("HSS Disk Free freeSpace: "+e.getLocalizedMessage());
					}
					fsGB = freeSpace / toGB;
					// The comparison is strict, so exactly minFree GB passes.
					if (fsGB < minFree) {
						h = new Health();
						h.setTestName(scannerName);
						h.setName(diskFreeName);
						h.setMessage(String.format(diskFreeMessage, "documents", minFree));
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.diskFree.severity", 0));
						h.setRecommendation(diskFreeRec);
						h.setSubTestName(diskFreeDoc);
						h.setLocation(diskFreeLoc);
						h.setHelpUrl(diskFreeHelp);
						h.setFixUrl(diskFreeFix);
						results.add(h);
						// The counter rises once per directory, so one run can add up to three
						// findings.
						DiskFreeErrorCount++;
						if (DiskFreeErrorCount >= testErrorLimit) {log.logDebug("HSS Disk Free Test: Test Error Limit Reached");}
					}
				}
				if (logs) {
					paramsObj[0] = logDirectory;
					ret = method.invoke(retObj, paramsObj);
					try {
						freeSpace = Long.parseLong(ret.toString());
					} catch (NumberFormatException e) {
						log.logError("HSS Disk Free freeSpace: "+e.getLocalizedMessage());
					}
					fsGB = freeSpace / toGB;
					if (fsGB < minFree) {
						h = new Health();
						h.setTestName(scannerName);
						h.setName(diskFreeName);
						h.setMessage(String.format(diskFreeMessage, "logs", minFree));
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.diskFree.severity", 0));
						h.setRecommendation(diskFreeRec);
						h.setSubTestName(diskFreeLog);
						h.setLocation(diskFreeLoc);
						h.setHelpUrl(diskFreeHelp);
						h.setFixUrl(diskFreeFix);
						results.add(h);
						DiskFreeErrorCount++;
						if (DiskFreeErrorCount >= testErrorLimit) {log.logDebug("HSS Disk Free Test: Test Error Limit Reached");}
					}
				}
				if (tmp) {
					paramsObj[0] = tmpDirectory;
					ret = method.invoke(retObj, paramsObj);
					try {
						freeSpace = Long.parseLong(ret.toString());
					} catch (NumberFormatException e) {
						log.logError("HSS Disk Free freeSpace: "+e.getLocalizedMessage());
					}
					fsGB = freeSpace / toGB;
					if (fsGB < minFree) {
						h = new Health();
						h.setTestName(scannerName);
						h.setName(diskFreeName);
						h.setMessage(String.format(diskFreeMessage, "tmp", minFree));
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.diskFree.severity", 0));
						h.setRecommendation(diskFreeRec);
						h.setSubTestName(diskFreeTmp);
						h.setLocation(diskFreeLoc);
						h.setHelpUrl(diskFreeHelp);
						h.setFixUrl(diskFreeFix);
						results.add(h);
						DiskFreeErrorCount++;
						if (DiskFreeErrorCount >= testErrorLimit) {log.logDebug("HSS Disk Free Test: Test Error Limit Reached");}
					}
				}
			}
		} catch (Exception e) {
			log.logError("HSS Disk Free: "+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Counts the entries in the logs directory that both start with logs_ and are directories;
	 * plain files with that prefix are ignored. A count at or above tooMany adds one finding: with
	 * a threshold of 20, 20 such directories are flagged and 19 are not. If the directory cannot
	 * be listed, list() returns null and the count stays 0.
	 */
	private void oldLogs(int tooMany) {
		File file = new File(logDirectory);
		String[] files = file.list();
		int count = 0;
		File newf;
		
		if (files != null) {
			for (String s : files) {
			    if (s.startsWith("logs_")) {
					// The child path is joined with the separator for the detected OS before
					// isDirectory is tested.
					if (os != null && os.startsWith("windows")) {
						newf = new File(logDirectory+"\\"+s);
					} else {
						newf = new File(logDirectory+"/"+s);
					}
	
					if (newf.isDirectory()) {
						count++;
					}
			    }
			}
		}
		
		if (count >= tooMany) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(oldLogsName);
			h.setMessage(String.format(oldLogsMessage, tooMany));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.oldLogs.severity", 0));
			// oldLogsRec is formatted with the log directory. String.format ignores extra
			// arguments, so the path appears only if the localized text has a placeholder.
			h.setRecommendation(String.format(oldLogsRec, logDirectory));
			h.setSubTestName(oldLogsSubtest);
			h.setLocation(oldLogsLoc);
			h.setHelpUrl(oldLogsHelp);
			h.setFixUrl(oldLogsFix);
			results.add(h);
			OldLogsErrorCount++;
			if (OldLogsErrorCount >= testErrorLimit) {log.logDebug("HSS Old Logs Test: Test Error Limit Reached");}
		}
	}
	
	/**
	 * Looks for names starting with javacore. or heapdump. in a directory derived from the
	 * document directory. That directory comes from replacing every occurrence of "documents" with
	 * noapp/bin, or noapp\bin on Windows; for example, /data/documents becomes /data/noapp/bin. A
	 * path without "documents" is searched unchanged. All matches produce a single finding.
	 */
	private void dumpFiles() {
		boolean found = false;
		String dumpDir;
		if (os != null && os.startsWith("windows")) {
			dumpDir = documentDirectory.replace("documents", "noapp\\bin");
		} else {
			dumpDir = documentDirectory.replace("documents", "noapp/bin");
		}
		File file = new File(dumpDir);
		String[] files = file.list();
		List<String> foundList = new ArrayList<String>();
		int count = 0;
		if (files != null) {
			for (String s : files) {
			    if (s.startsWith("javacore.") || s.startsWith("heapdump.")) {
					found = true;
					foundList.add(s);
			    }
			}
		}
		if (found) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(dumpFilesName);
			h.setMessage(dumpFilesMessage);
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.dumpFiles.severity", 0));
			StringBuilder recList = new StringBuilder();
			// found is set only when a name is added, so foundList has at least one entry here.
			// The names are joined as "a, b, c".
			recList.append(foundList.get(0));
			for (int i=1;i<foundList.size();i++) {
				recList.append(String.format(", %s", foundList.get(i)));
			}
			// The joined list shows only if the localized recommendation has a placeholder,
			// because String.format ignores surplus arguments.
			h.setRecommendation(String.format(dumpFilesRec, recList));
			h.setSubTestName(dumpFilesSubtest);
			h.setLocation(dumpFilesLoc);
			h.setHelpUrl(dumpFilesHelp);
			h.setFixUrl(dumpFilesFix);
			results.add(h);
			DumpFilesErrorCount++;
			if (DumpFilesErrorCount >= testErrorLimit) {log.logDebug("HSS Dump Files Test: Test Error Limit Reached");}
		}
	}
	
	/**
	 * Reads the soft limit through ULimits and adds a finding only when it is -1. Any exception
	 * from the lookup is logged, and no finding is recorded.
	 */
	private void ulimit() {
		try {
			// soft limit on open files; -1 means unlimited
			int noFiles = ULimits.soft(7);
				if (noFiles == -1) {
					Health h = new Health();
					h.setTestName(scannerName);
					h.setName(ulimitName);
					h.setMessage(ulimitMessage);
					h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.ulimit.severity", 0));
					h.setRecommendation(ulimitRec);
					h.setSubTestName(ulimitSubtest);
					h.setLocation(ulimitLoc);
					h.setHelpUrl(ulimitHelp);
					h.setFixUrl(ulimitFix);
					results.add(h);
					ULimitErrorCount++;
					if (ULimitErrorCount >= testErrorLimit) {log.logDebug("HSS ULimt Test: Test Error Limit Reached");}
				}
		} catch (Exception e) {
			log.logError("HSS ulimit: "+e.getLocalizedMessage());
		}
	
	}
	
	/**
	 * Pairs a directory with its entry count, so getMax can carry the largest count found so far
	 * along with where it was found. As a non-static inner class, each instance also holds a
	 * reference to the enclosing scanner.
	 */
	private class FileCount {
		private File f;
		private int i;
		
		private FileCount(File f, int i) {
			this.f = f;
			this.i = i;
		}
		
		private File getFile() {
			return f;
		}
		
		private int getCount() {
			return i;
		}
		
		private void setFile(File f) {
			this.f = f;
		}
		
		private void setCount(int i) {
			this.i = i;
		}
	}
	
	/**
	 * Uses getMax to find the directory with the most direct entries, counting the document
	 * directory itself. One finding is added when that count reaches tooMany. Example: with the
	 * default threshold of 500, a subdirectory holding 612 entries yields a message built from
	 * 500, 612 and that subdirectory's path. getMax always returns an object, so max is not null
	 * here.
	 */
	private void docDirCount(int tooMany) {
		File file = new File(documentDirectory);
		FileCount max = getMax(file);
		if (max == null) {log.logError("max is null");}
		String maxPath = max.getFile().getPath();
		int maxCount = max.getCount();
		if (maxCount >= tooMany) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(docDirCountName);
			h.setMessage(String.format(docDirCountMessage, tooMany, maxCount, maxPath));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.docDirCount.severity", 0));
			h.setRecommendation(docDirCountRec);
			h.setSubTestName(docDirCountSubtest);
			h.setLocation(docDirCountLoc);
			h.setHelpUrl(docDirCountHelp);
			h.setFixUrl(docDirCountFix);
			results.add(h);
			DocumentDirectoryCountErrorCount++;
			if (DocumentDirectoryCountErrorCount >= testErrorLimit) {log.logDebug("HSS Document Directory Count Test: Test Error Limit Reached");}
		}
	}
	
	/**
	 * Compares the JVM's live thread count from ThreadMXBean, daemon and non-daemon together,
	 * against tooMany; reaching it adds a finding. The count includes the scanner's own pool
	 * threads.
	 */
	private void threadCount(int tooMany) {
		ThreadMXBean tbean = ManagementFactory.getThreadMXBean();
		int count = tbean.getThreadCount();
		if (count >= tooMany) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(threadCountName);
			h.setMessage(String.format(threadCountMessage, tooMany));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.threadCount.severity", 0));
			h.setRecommendation(threadCountRec);
			h.setSubTestName(threadCountSubtest);
			h.setLocation(threadCountLoc);
			h.setHelpUrl(threadCountHelp);
			h.setFixUrl(threadCountFix);
			results.add(h);
			ThreadCountErrorCount++;
			if (ThreadCountErrorCount >= testErrorLimit) {log.logDebug("HSS Thread Count Test: Test Error Limit Reached");}
		}
	}
	
	/**
	 * On Linux or Unix, runs df -T on the document directory through sh -c. tail drops df's header
	 * line and awk prints the second column, the filesystem type. The returned string must equal
	 * an unwanted entry exactly to count; for example, nfs matches the default list. A command
	 * failure is logged, leaves the flag false and records no finding.
	 */
	private void nfsMount(List<String> unwanted) {
		String[] cmd = null;
		String output;
		boolean flag = false;
		if (os != null && (os.startsWith("linux") || os.startsWith("unix"))) {
			cmd = new String[3];
			cmd[0] = "sh";
			cmd[1] = "-c";
			// single-quote the path so the shell treats it as one literal argument
			cmd[2] = "df -T '"+String.valueOf(documentDirectory).replace("'", "'\\''")+"' | tail -n +2 | awk '{print $2}'";
			try {
				output = CommonUtils.ExecuteCommandReturnOutput(cmd);
				if (unwanted.contains(output)) {
					flag = true;
				}
			} catch (Exception e) {
				log.logError("HSS NFS Mount: \n"+e.getLocalizedMessage());
			}
		}
		if (flag) {
			Health h = new Health();
			h.setTestName(scannerName);
			h.setName(mountName);
			h.setMessage(mountMessage);
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.NFSMount.severity", 0));
			h.setRecommendation(mountRec);
			h.setSubTestName(mountSubtest);
			h.setLocation(mountLoc);
			h.setHelpUrl(mountHelp);
			h.setFixUrl(mountFix);
			results.add(h);
			NFSMountErrorCount++;
			if (NFSMountErrorCount >= testErrorLimit) {log.logDebug("HSS NFS Mount Test: Test Error Limit Reached");}
			
		}
	}
	
	/**
	 * Measures up to three load figures and records one finding per figure over its limit, all
	 * counted in the shared CPU counter. On Linux or Unix, vmstat supplies idle CPU and the
	 * run-queue value, and iostat -c supplies I/O wait. On Windows, wmic gives CPU load and
	 * typeperf gives queue length, and I/O wait is not measured. Other OS names measure nothing.
	 * All comparisons are strict, so CPU use of exactly 70 is not flagged against the default of
	 * 70.
	 */
	private void cpuUsedAndIOWaitTime(boolean cpu, boolean procs, boolean ioWait, int cpuMax, int procsMax, int ioWaitMax) {
		String[] cmd = null;
		String output;
		String[] noHeaders;
		String[] labels;
		String[] numbers;
		String info;
		String[] temp; 
		boolean cpuFlag = false;
		boolean procsFlag = false;
		boolean ioWaitFlag = false;
		if (os != null && (os.startsWith("linux") || os.startsWith("unix"))) {
			cmd = new String[3];
			cmd[0] = "sh";
			cmd[1] = "-c";
			if (cpu || procs) {
				cmd[2] = "vmstat";
				try {
						int cpuIndex;
						int procsIndex;
						output = CommonUtils.ExecuteCommandReturnOutput(cmd);
						// The output is cut at each match of cpu followed by the nearest r on the
						// same line, and the last piece is parsed. If nothing matches, the whole
						// output is used.
						noHeaders = output.split("cpu.*?r");
						info = noHeaders[noHeaders.length-1];
						// The labels are the text before the first run of digits, split on
						// whitespace. The numbers are the text after the last run of lowercase
						// letters, split on whitespace. When that text starts with whitespace,
						// numbers[0] is empty and the first value sits at index 1, which matches
						// the processes value being read from numbers[1].
						temp = info.split("([0-9]+)");
						labels = temp[0].split("(\\s)+");
						temp = info.split("([a-z]+)");
						numbers = temp[temp.length-1].split("(\\s)+");
						cpuIndex = -1;
						procsIndex = -1;
						if (cpu) {
							for (int i=0;i<labels.length;i++) {
								if (labels[i].equals("id")) {
									// For a label at position i, the value is read from
									// numbers[i+1]. For example, labels [r, b, id] put id at 2, so
									// numbers[3] is read, the third value after the leading empty
									// entry.
									cpuIndex = i+1;
								}
							}
							try {
								// Used CPU is 100 minus idle, so idle 25 gives 75, above the
								// default 70, and is flagged. If no id label exists, cpuIndex
								// stays -1 and the lookup throws. The outer catch logs that, which
								// also skips the processes check.
								if (100 - Integer.parseInt(numbers[cpuIndex]) > cpuMax) {
									cpuFlag = true;
								}
							} catch (NumberFormatException e) {
								log.logError("HSS CPU and IO Wait Time vmstat CPU: "+e.getLocalizedMessage());
							}
						}
						try {
							// procs is tested first in the condition, so this parse is skipped
							// when only CPU was requested.
							if (procs && Integer.parseInt(numbers[1]) > procsMax) {
								procsFlag = true;
							}
						} catch (NumberFormatException e) {
							log.logError("HSS CPU and IO Wait Time vmstat processes: "+e.getLocalizedMessage());
						}
				} catch (Exception e) {
					log.logError("HSS CPU and IO Wait Time vmstat: \n"+e.getLocalizedMessage());
				}
			}
			if (ioWait) {
				// cmd is reused, and only the shell command text changes.
				cmd[2] = "iostat -c";
				try {
						output = CommonUtils.ExecuteCommandReturnOutput(cmd);
						// Parses the text after the last avg-cpu: heading with the same
						// labels/numbers split as vmstat. Either %iowait or %w is accepted as the
						// label.
						noHeaders = output.split("avg-cpu:");
						info = noHeaders[noHeaders.length-1];
						temp = info.split("([0-9]+)");
						labels = temp[0].split("(\\s)+");
						temp = info.split("([a-z]+)");
						numbers = temp[temp.length-1].split("(\\s)+");
						int indexWanted = -1;
						for (int i=0;i<labels.length;i++) {
							if (labels[i].equals("%iowait") || labels[i].equals("%w")) {
								indexWanted = i;
							}
						}
						try {
							// Here the label position is used without the +1 shift, and the value
							// is parsed as a float, so 3.5 exceeds the default limit of 2. If
							// neither label is found, the index stays -1 and the access throws;
							// the catch below logs it.
							if (Float.parseFloat(numbers[indexWanted]) > ioWaitMax) {
								ioWaitFlag = true;
							}
						} catch (NumberFormatException e) {
							log.logError("HSS CPU and IO Wait Time iostat ioWait"+e.getLocalizedMessage());
						}
						
				} catch (Exception e) {
					log.logError("HSS CPU and IO Wait Time iostat"+e.getLocalizedMessage());
					
				}
			}
		} else if (os != null && os.startsWith("windows")) {
			try {
				if (cpu) {
					cmd = new String[4];
					cmd[0] =  "wmic";
					cmd[1] = "cpu";
					cmd[2] = "get";
					cmd[3] = "loadpercentage";
					output = CommonUtils.ExecuteCommandReturnOutput(cmd);
					// Splitting on runs of letters and whitespace leaves only digit runs, and
					// split drops trailing empty strings, so the last element is the load. For
					// example, "LoadPercentage\n85" gives ["", "85"], and 85 > 70 is flagged. With
					// several processors, only the last value is compared.
					String[] cpuUsage = output.split("([a-zA-Z\\s]+)");
					try {
						if (Integer.parseInt(cpuUsage[cpuUsage.length-1]) > cpuMax) {
							cpuFlag = true;
						}
					} catch (NumberFormatException e) {
						log.logError("HSS CPU and IO Wait Time cpuUsage"+e.getLocalizedMessage());
					}
				} 
				if (procs) {
					cmd = new String[4];
					cmd[0] =  "typeperf";
					// The counter path is wrapped in literal double quotes inside the argument.
					cmd[1] = "\"\\System\\Processor Queue Length\"";
					cmd[2] = "-sc";
					cmd[3] = "1";
					output = CommonUtils.ExecuteCommandReturnOutput(cmd);
					// Splitting on double quotes and taking the second-to-last piece reads the
					// last quoted field. For example, output ending in ,"4.000000" plus a newline
					// gives [..., "4.000000", newline], and 4.0 > 3 is flagged.
					String[] processes = output.split("\\\"");
				    try {
				    	if (Double.parseDouble(processes[processes.length-2]) > procsMax ) {
								procsFlag = true;
						}
				    } catch (NumberFormatException e) {
				    	log.logError("HSS CPU and IO Wait Time processes"+e.getLocalizedMessage());
				    }
				}
			} catch (Exception e) {
				log.logError("HSS CPU and IO Wait Time wmic cpu: " +e.getLocalizedMessage());
			}
			
		}
		
		// Findings are built only after all measurements, so a failed measurement does not undo a
		// flag another one already set.
		Health h;
		if (cpuFlag) {
			h = new Health();
			h.setTestName(scannerName);
			h.setName(cpuIOName);
			h.setMessage(String.format(cpuMessage, cpuMax));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.CPUUsed.severity", 0));
			h.setRecommendation(cpuRec);
			h.setSubTestName(cpuSubtest);
			h.setLocation(cpuLoc);
			h.setHelpUrl(cpuHelp);
			h.setFixUrl(cpuFix);
			results.add(h);
			CPUUsedIOWaitProcessesErrorCount++;
			if (CPUUsedIOWaitProcessesErrorCount >= testErrorLimit) {log.logDebug("HSS CPU Used Test: Test Error Limit Reached");}
		}
		if (procsFlag) {
			h = new Health();
			h.setTestName(scannerName);
			h.setName(cpuIOName);
			h.setMessage(String.format(procsMessage, procsMax));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.processes.severity", 0));
			h.setRecommendation(procsRec);
			h.setSubTestName(procsSubtest);
			h.setLocation(procsLoc);
			h.setHelpUrl(procsHelp);
			h.setFixUrl(procsFix);
			results.add(h);
			CPUUsedIOWaitProcessesErrorCount++;
			if (CPUUsedIOWaitProcessesErrorCount >= testErrorLimit) {log.logDebug("HSS Processes Test: Test Error Limit Reached");}
		}
		if (ioWaitFlag) {
			h = new Health();
			h.setTestName(scannerName);
			h.setName(cpuIOName);
			h.setMessage(String.format(ioMessage, ioWaitMax));
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "HostSystemScanner.IOWait.severity", 0));
			h.setRecommendation(ioRec);
			h.setSubTestName(ioSubtest);
			h.setLocation(ioLoc);
			h.setHelpUrl(ioHelp);
			h.setFixUrl(ioFix);
			results.add(h);
			CPUUsedIOWaitProcessesErrorCount++;
			if (CPUUsedIOWaitProcessesErrorCount >= testErrorLimit) {log.logDebug("HSS IO Wait Test: Test Error Limit Reached");}
		}
	}
	
	/**
	 * Recursively returns the directory with the most direct entries, files and subdirectories
	 * alike, among file and every directory below it. Each directory starts as its own candidate,
	 * and a child's best result replaces it only when strictly larger, so ties keep the higher
	 * directory. Example: a root with 3 entries, including directory A holding 10, yields (A, 10).
	 * A missing or unlistable path yields null from listFiles and returns (file, 0). Recursion
	 * depth equals directory depth.
	 */
	private FileCount getMax(File file) {
		if (!file.exists()) {
			log.logError("Document Directory Count: The file/directory \""+file.getPath()+"\" does not exist.");
		}
		File[] list = file.listFiles();
		FileCount result = new FileCount(file, 0);
		FileCount tempResult;
		if (list != null) {
			result.setCount(list.length);
			for (File f : list) {
				if (f.isDirectory()) {
					tempResult = getMax(f);
					if (tempResult.getCount() > result.getCount()) {
						result.setCount(tempResult.getCount());
						result.setFile(tempResult.getFile());
					}
				} 
			}
		}
		return result;	
	}
	
	
	/**
	 * Reads the pool name from the dbPool property and borrows a connection from JDBCService. Pair
	 * each call with freeConnection, which looks up the same pool name.
	 */
	private static Connection getConnection() throws SQLException {
			String dbPool = (String)Manager.getProperties().get("dbPool");
			return JDBCService.getConnection(dbPool);
	}
	
	
	/**
	 * Returns a connection to the pool named by dbPool. A null connection is ignored, so callers
	 * can pass whatever getConnection left them.
	 */
	private static void freeConnection(Connection conn) throws SQLException {
		if (conn == null)
			return;

		String dbPool = (String)Manager.getProperties().get("dbPool");
		JDBCService.freeConnection(dbPool, conn);
	}

	/**
	 * The body is empty, so admin status has no effect on what this scanner checks or reports.
	 */
	@Override
	public void setUserInfo(boolean isAdmin) {
		
	}
	
	/**
	 * Must be called before retrieveProperties and Execute for them to read settings from the
	 * supplied manager.
	 */
	@Override
	public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
		this.healthCheckManager = healthCheckManager;
	}
}
