/*
 * Runs a set of health checks against live workflow and mailbox data, and reports what it finds as
 * Health records. Execute reads on/off flags and thresholds from the HealthCheckManager
 * properties. It then submits each enabled check to a thread pool one at a time and waits up to
 * testTimeout seconds for it before submitting the next, so the checks normally run in sequence.
 * Each check appends its findings to the shared results list and bumps its own counter, which caps
 * findings at testErrorLimit. A check that times out is recorded in toolErrors instead. Status
 * strings are pushed onto the progress queue throughout, ending with progressAll.
 */
package com.ibm.si.healthcheck.scanner;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScanInterface;
import com.sterlingcommerce.woodstock.mailbox.MailboxException;
import com.sterlingcommerce.woodstock.mailbox.impl.repositoryImpl.RepositoryDB;
import com.sterlingcommerce.woodstock.mailbox.repository.Message;
import com.sterlingcommerce.woodstock.mailbox.repository.MessageQuery;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.jdbc.JDBCService;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;
import com.sterlingcommerce.woodstock.workflow.MaxNonIndexedBPsException;
import com.sterlingcommerce.woodstock.workflow.WFMonitorFilter;
import com.sterlingcommerce.woodstock.workflow.WorkFlowDef;
import com.sterlingcommerce.woodstock.workflow.WorkFlowManager;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Implements ScanInterface. The caller is expected to call Execute and then read Progress, Results
 * and toolErrors. retrieveProperties can be called at any time to see the effective settings. All
 * state is held per instance, and the per-check counters carry over between Execute calls on the
 * same object.
 */
public class DynamicTrackingDataScanner implements ScanInterface {

	/**
	 * The queue is unbounded, so put never waits for space. The InterruptedException handlers
	 * around each put only matter if the calling thread is interrupted. A consumer can drain it
	 * while Execute runs, and progressAll is always the last message put.
	 */
	BlockingQueue<String> progress = new LinkedBlockingQueue<String>();
	/**
	 * A new list is created at the start of each Execute, so it is null until the first call. Pool
	 * threads add to it while the caller may be reading it through Results.
	 */
	ArrayList<Health> results;
	/**
	 * Created once with the object and never cleared. Timeout records from every Execute call on
	 * this instance accumulate here.
	 */
	ArrayList<Health> toolErrors = new ArrayList<Health>();

	/**
	 * Each flag is set from its own boolean property in Execute. A value other than "true"
	 * (ignoring case) parses as false and switches that check off.
	 */
	boolean waitingOnIO;
	boolean processLength;
	boolean requeue;
	boolean mailboxOld;
	boolean mailboxUnextractable;
	boolean interruptedProcess;
	boolean haltedProcess;
	boolean sizeProcessData;
	
	/**
	 * Every message string is looked up once, when the class loads, through the static
	 * HealthCheckManager.getString with a key and an inline default. A manager installed later
	 * through the setter does not change them.
	 */
	static final String testName = HealthCheckManager.getString("DTDS_TEST_NAME", "Dynamic Tracking Data Scanner");
	static final String progressInter = HealthCheckManager.getString("DTDS_PROGRESS_INTER", "Finished Checking for Interrupted Processes");
	static final String progressHalt = HealthCheckManager.getString("DTDS_PROGRESS_HALT", "Finished Checking for Halted Processes");
	static final String progressOld = HealthCheckManager.getString("DTDS_PROGRESS_OLD", "Finished Checking for Old Messages");
	static final String progressAll = HealthCheckManager.getString("DTDS_PROGRESS_ALL", "All Dynamic Tracking Data Tests Complete");
	static final String progressFailed = HealthCheckManager.getString("TEST_FAILED_COMPLETE", "The test failed to complete");
	
	static final String timeoutRec = HealthCheckManager.getString("DTDS_TIMEOUT_REC","Increase the timeout time");
	static final String interTimeoutName = HealthCheckManager.getString("DTDS_INTER_TIMEOUT_NAME","Interrupted Processes Test");
	static final String interTimeoutMessage = HealthCheckManager.getString("DTDS_INTER_TIMEOUT_MESSAGE","Interrupted Processes Test timed out");
	static final String interTimeoutSubtest = HealthCheckManager.getString("DTDS_INTER_TIMEOUT_SUBTEST","Time out on Interrupted Processes Test");
	static final String haltTimeoutName = HealthCheckManager.getString("DTDS_HALT_TIMEOUT_NAME","Halted Processes Test");
	static final String haltTimeoutMessage = HealthCheckManager.getString("DTDS_HALT_TIMEOUT_MESSAGE","Halted Processes Test timed out");
	static final String haltTimeoutSubtest = HealthCheckManager.getString("DTDS_HALT_TIMEOUT_SUBTEST","Time out on Halted Processes Test");
	static final String oldTimeoutName = HealthCheckManager.getString("DTDS_OLD_TIMEOUT_NAME","Old Messages Test");
	static final String oldTimeoutMessage = HealthCheckManager.getString("DTDS_OLD_TIMEOUT_MESSAGE","Old Messages Test timed out");
	static final String oldTimeoutSubtest = HealthCheckManager.getString("DTDS_OLD_TIMEOUT_SUBTEST","Time out on Old Messages Test");
	static final String unextractableTimeoutName = HealthCheckManager.getString("DTDS_UNEXTRACTABLE_TIMEOUT_NAME","Unextractable Message Test");
	static final String unextractableTimeoutMsg = HealthCheckManager.getString("DTDS_UNEXTRACTABLE_TIMEOUT_MESSAGE","Unextractable message test timed out.");
	static final String processDataTimeoutName = HealthCheckManager.getString("DTDS_PROCESS_DATA_TIMEOUT_NAME","Process Data Size Test");
	static final String processDataTimeoutMsg = HealthCheckManager.getString("DTDS_PROCESS_DATA_TIMEOUT_MESSAGE","Process data size test timed out");
	static final String processLengthTimeoutName = HealthCheckManager.getString("DTDS_PROCESS_LENGTH_TIMEOUT_NAME","Process Length Timeout");
	static final String processLengthTimeoutMsg = HealthCheckManager.getString("DTDS_PROCESS_LENGTH_TIMEOUT_MSG","Process length test timed out.");
	static final String waitTimeoutMessage = HealthCheckManager.getString("DTDS_WAITINGONIO_TIMEOUT_MESSAGE","Waiting On IO Test timed out");
	static final String waitTimeoutSubtest = HealthCheckManager.getString("DTDS_WAITINGONIO_TIMEOUT_SUBTEST","Waiting On IO Low Return Time Timeout");
	
	
	static final String waitName = HealthCheckManager.getString("DTDS_WAITINGONIO_NAME","Waiting On IO Low Return Time Test");
	static final String waitMessage = HealthCheckManager.getString("DTDS_WAITINGONIO_MESSAGE","Business process %s has a waiting_on_io with a low return time");
	static final String waitRec = HealthCheckManager.getString("DTDS_WAITINGONIO_REC","Delay the waiting_on_io time");
	static final String waitSubtest = HealthCheckManager.getString("DTDS_WAITINGONIO_SUBTEST","Waiting On IO Low Return Time Check");
	static final String waitLoc = HealthCheckManager.getString("DTDS_WAITINGONIO_LOCATION","");
	static final String waitHelp = HealthCheckManager.getString("DTDS_WAITINGONIO_HELP","");
	static final String waitFix = HealthCheckManager.getString("DTDS_WAITINGONIO_FIX","");
	
	
	static final String interName = HealthCheckManager.getString("DTDS_INTER_NAME","Interrupted Processes Test");
	/**
	 * The %d placeholder receives the total count of matching workflow keys in
	 * interruptedProcesses.
	 */
	static final String interMessage = HealthCheckManager.getString("DTDS_INTER_MESSAGE","There are more than allowed amount of interrupted processes. The number of interrupted processes is: %d");
	static final String interRec = HealthCheckManager.getString("DTDS_INTER_REC","Investigate to see the cause");
	static final String interSubtest = HealthCheckManager.getString("DTDS_INTER_SUBTEST","Interrupted Processes Check");
	static final String interLoc = HealthCheckManager.getString("DTDS_INTER_LOCATION","");
	static final String interHelp = HealthCheckManager.getString("DTDS_INTER_HELP","");
	static final String interFix = HealthCheckManager.getString("DTDS_INTER_FIX","");

	
	static final String haltName = HealthCheckManager.getString("DTDS_HALT_NAME","Halted Processes Test");
	/**
	 * The %d placeholder receives the count of matching workflow keys found in haltedProcesses.
	 */
	static final String haltMessage = HealthCheckManager.getString("DTDS_HALT_MESSAGE","There are more than allowed amount of halted processes The number of halted processes is: %d");
	static final String haltRec = HealthCheckManager.getString("DTDS_HALT_REC","Investigate to see the cause");
	static final String haltSubtest = HealthCheckManager.getString("DTDS_HALT_SUBTEST","Halted Processes Check");
	static final String haltLoc = HealthCheckManager.getString("DTDS_HALT_LOCATION","");
	static final String haltHelp = HealthCheckManager.getString("DTDS_HALT_HELP","");
	static final String haltFix = HealthCheckManager.getString("DTDS_HALT_FIX","");
	
	
	static final String oldName = HealthCheckManager.getString("DTDS_OLD_NAME","Excessive Old Messages Test");
	static final String oldMessage = HealthCheckManager.getString("DTDS_OLD_MESSAGE","There are more than allowed amount of old messages");
	static final String oldRec = HealthCheckManager.getString("DTDS_OLD_REC","Clean out your mailbox");
	static final String oldSubtest = HealthCheckManager.getString("DTDS_OLD_SUBTEST","Excessive Old Messages Check");
	static final String oldLoc = HealthCheckManager.getString("DTDS_OLD_LOCATION","");
	static final String oldHelp = HealthCheckManager.getString("DTDS_OLD_HELP","");
	static final String oldFix = HealthCheckManager.getString("DTDS_OLD_FIX","");

	
	static final String unextractableName = HealthCheckManager.getString("DTDS_UNEXTRACTABLE_NAME","Excessive Unextractable Messages");
	/**
	 * The %s placeholder is filled with the configured threshold, not with the number of messages
	 * found.
	 */
	static final String unextractableMessage = HealthCheckManager.getString("DTDS_UNEXTRACTABLE_MSG","There are more than %s messages across all mailboxes.");
	static final String unextractableRec = HealthCheckManager.getString("DTDS_UNEXTRACTABLE_REC","Reduce the number of unextractable messages.");
	static final String unextractableTest = HealthCheckManager.getString("DTDS_UNEXTRACTABLE_SUBTEST","Mailbox Unextractability Test");
	static final String unextractableProgress = HealthCheckManager.getString("DTDS_UNEXTRACTABLE_PROGRESS","Checking for unextractable messages.");
	static final String unextractableLoc = HealthCheckManager.getString("DTDS_UNEXTRACTABLE_LOCATION","");
	static final String unextractableHelp = HealthCheckManager.getString("DTDS_UNEXTRACTABLE_HELP","");
	static final String unextractableFix = HealthCheckManager.getString("DTDS_UNEXTRACTABLE_FIX","");
	
	
	static final String processDataSql = HealthCheckManager.getString("DTDS_PROCESS_DATA_SQL","");
	static final String processDataProgress = HealthCheckManager.getString("DTDS_PROCESS_DATA_PROGRESS","Examining workflow process sizes...");
	static final String processDataMsg = HealthCheckManager.getString("DTDS_PROCESS_DATA_MESSAGE","This workflow has a large amount of process data");
	static final String processDataTest = HealthCheckManager.getString("DTDS_PROCESS_DATA_SUBTEST","Process Data Size");
	static final String processDataLoc = HealthCheckManager.getString("DTDS_PROCESS_DATA_LOCATION","");
	static final String processDataHelp = HealthCheckManager.getString("DTDS_PROCESS_DATA_HELP","");
	static final String processDataFix = HealthCheckManager.getString("DTDS_PROCESS_DATA_FIX","");
	
	static final String processLengthProgress = HealthCheckManager.getString("DTDS_PROCESS_LENGTH_PROGRESS","Examining workflow step counts...");
	/**
	 * The six placeholders are filled, in order, with the BP name, the workflow id, the step
	 * count, the queue number, that queue's steps per cycle and the rounded-up cycle count.
	 */
	static final String processLengthMsg =  HealthCheckManager.getString("DTDS_PROCESS_LENGTH_MESSAGE","%s (WF_ID = %s) has a step count higher than its current queue. This process has a step count of %s but queue %s is configured for %s steps per cycle.  This means it will take %s cycles to complete.");
	static final String processLengthRec = HealthCheckManager.getString("DTDS_PROCESS_LENGTH_REC", "If there are a lot of processes that exceed the number of steps per cycle for a queue, consider increasing the steps per cycle for that queue in customer overrides.  Otherwise, move the process to a different queue with a sufficient number of steps per cycle.");
	static final String processLengthTst = HealthCheckManager.getString("DTDS_PROCESS_LENGTH_SUBTEST", "Process Length");
	static final String processLengthLoc = HealthCheckManager.getString("DTDS_PROCESS_LENGTH_LOCATION","");
	static final String processLengthHelp = HealthCheckManager.getString("DTDS_PROCESS_LENGTH_HELP","");
	static final String processLengthFix = HealthCheckManager.getString("DTDS_PROCESS_LENGTH_FIX","");
	
	/**
	 * Used as the per-check wait in seconds for future.get. Execute sets it on each run; if
	 * parsing fails, it keeps whatever value it already held, which is 0 on a fresh instance.
	 */
	long testTimeout;
	
	/**
	 * Caps how many findings each check may add. Execute re-reads it on each run and falls back to
	 * 50 on a bad value.
	 */
	int testErrorLimit;
	/**
	 * Each counter belongs to one check. It is raised once per finding and is never reset, so
	 * Execute skips a check entirely once that check's counter has reached testErrorLimit in an
	 * earlier run on the same instance.
	 */
	int RequeueErrorCount = 0;
	int SizeProcessDataErrorCount = 0;
	int HaltedProcessErrorCount = 0;
	int InterruptedProcessErrorCount = 0;
	int MailboxOldErrorCount = 0;
	int MailboxUnextractableErrorCount = 0;
	int ProcessLengthErrorCount = 0;
	int WaitingOnIOErrorCount = 0;
	
	/**
	 * Combined with a queue number from 1 to NUMBER_OF_QUEUES to form the property key holding
	 * that queue's steps per cycle, for example "AE_ExecuteCycle.3".
	 */
	static final String AE_EXECUTE_CYCLE = "AE_ExecuteCycle.";
	/**
	 * Sets both the size of the steps-per-cycle array and the range of queues that processLength
	 * queries.
	 */
	static final int NUMBER_OF_QUEUES = 9;
	
	//Limit number of workflows per BP name
	static final int MAX_WORKFLOWS_PER_BP_NAME = 20;
	
	/**
	 * This is the source of all instance-level settings. It can be replaced with
	 * setHealthCheckManager, which must happen before retrieveProperties or Execute to have any
	 * effect.
	 */
	private HealthCheckManager healthCheckManager = new HealthCheckManager();
	private static Logger log = LogService.getLogger("healthCheck");
	private Properties props = new Properties();

	/**
	 * Fills the shared props object with each setting's current value, or with the default written
	 * here when the setting is absent. The same Properties instance is returned on every call, so
	 * an earlier caller sees values refreshed by a later call.
	 */
	@Override
	public Properties retrieveProperties() {
		props.setProperty("DynamicTrackingDataScanner.testTimeout", healthCheckManager.getProperty("DynamicTrackingDataScanner.testTimeout", "120"));
		props.setProperty("DynamicTrackingDataScanner.waitingOnIO", healthCheckManager.getProperty("DynamicTrackingDataScanner.waitingOnIO", "true"));
		props.setProperty("DynamicTrackingDataScanner.processLength", healthCheckManager.getProperty("DynamicTrackingDataScanner.processLength", "true"));
		props.setProperty("DynamicTrackingDataScanner.requeue", healthCheckManager.getProperty("DynamicTrackingDataScanner.requeue", "true"));
		props.setProperty("DynamicTrackingDataScanner.mailboxOld", healthCheckManager.getProperty("DynamicTrackingDataScanner.mailboxOld", "true"));
		props.setProperty("DynamicTrackingDataScanner.mailboxUnextractable", healthCheckManager.getProperty("DynamicTrackingDataScanner.mailboxUnextractable", "true"));
		props.setProperty("DynamicTrackingDataScanner.interruptedProcess", healthCheckManager.getProperty("DynamicTrackingDataScanner.interruptedProcess", "true"));
		props.setProperty("DynamicTrackingDataScanner.haltedProcess", healthCheckManager.getProperty("DynamicTrackingDataScanner.haltedProcess", "true"));
		props.setProperty("DynamicTrackingDataScanner.sizeProcessData", healthCheckManager.getProperty("DynamicTrackingDataScanner.sizeProcessData", "true"));
		props.setProperty("DynamicTrackingDataScanner.waitingOnIO.shortWait", healthCheckManager.getProperty("DynamicTrackingDataScanner.waitingOnIO.shortWait", "3"));
		props.setProperty("DynamicTrackingDataScanner.interruptedProcess.largeInter", healthCheckManager.getProperty("DynamicTrackingDataScanner.interruptedProcess.largeInter", "1"));
		props.setProperty("DynamicTrackingDataScanner.haltedProcess.largeHalt", healthCheckManager.getProperty("DynamicTrackingDataScanner.haltedProcess.largeHalt", "1"));
		props.setProperty("DynamicTrackingDataScanner.mailboxOld.largeOld", healthCheckManager.getProperty("DynamicTrackingDataScanner.mailboxOld.largeOld", "30"));
		props.setProperty("DynamicTrackingDataScanner.mailboxOld.isOld", healthCheckManager.getProperty("DynamicTrackingDataScanner.mailboxOld.isOld", "30"));
		props.setProperty("DynamicTrackingDataScanner.mailboxUnextractable.largeUnextractable", healthCheckManager.getProperty("DynamicTrackingDataScanner.mailboxUnextractable.largeUnextractable", "300"));
		props.setProperty("DynamicTrackingDataScanner.processLength.maxCycles", healthCheckManager.getProperty("DynamicTrackingDataScanner.processLength.maxCycles", "3"));

		return props;
	}
	
	@Override
	public void Execute() {
		
		// The flags are re-read on every Execute, so property changes between runs switch checks
		// on or off.
		waitingOnIO = Boolean.parseBoolean(healthCheckManager.getProperty("DynamicTrackingDataScanner.waitingOnIO", "true"));
		processLength = Boolean.parseBoolean(healthCheckManager.getProperty("DynamicTrackingDataScanner.processLength", "true"));
		requeue = Boolean.parseBoolean(healthCheckManager.getProperty("DynamicTrackingDataScanner.requeue", "true"));
		mailboxOld = Boolean.parseBoolean(healthCheckManager.getProperty("DynamicTrackingDataScanner.mailboxOld", "true"));
		mailboxUnextractable = Boolean.parseBoolean(healthCheckManager.getProperty("DynamicTrackingDataScanner.mailboxUnextractable", "true"));
		interruptedProcess = Boolean.parseBoolean(healthCheckManager.getProperty("DynamicTrackingDataScanner.interruptedProcess", "true"));
		haltedProcess = Boolean.parseBoolean(healthCheckManager.getProperty("DynamicTrackingDataScanner.haltedProcess", "true"));
		sizeProcessData = Boolean.parseBoolean(healthCheckManager.getProperty("DynamicTrackingDataScanner.sizeProcessData", "true"));
		
		// Thresholds are passed to the checks as raw strings and parsed inside each check. A bad
		// value there is logged and the threshold stays 0, which changes what gets reported, as
		// described in each check.
		final String shortWait = healthCheckManager.getProperty("DynamicTrackingDataScanner.waitingOnIO.shortWait", "10");
		final String largeHalt = healthCheckManager.getProperty("DynamicTrackingDataScanner.haltedProcess.largeHalt", "1");
		final String largeInter = healthCheckManager.getProperty("DynamicTrackingDataScanner.interruptedProcess.largeInter", "1");
		final String largeOld = healthCheckManager.getProperty("DynamicTrackingDataScanner.mailboxOld.largeOld", "30");
		final String isOld = healthCheckManager.getProperty("DynamicTrackingDataScanner.mailboxOld.isOld", ".000694444");
		healthCheckManager.getProperty("DynamicTrackingDataScanner.mailboxUnextractable.largeUnextractable", "30");
		final String maxCycles = healthCheckManager.getProperty("DynamicTrackingDataScanner.processLength.maxCycles", "3");
		
		// On a NumberFormatException, testTimeout is not reassigned and only the error is logged.
		try {
			testTimeout = Long.parseLong(healthCheckManager.getProperty("DynamicTrackingDataScanner.testTimeout", "120"));
		}catch (NumberFormatException e) {
			log.logError("DTDS testTimeout: " + e.getLocalizedMessage());
		}
		
		// This property is read without a scanner-specific prefix, unlike the others.
		try {
			testErrorLimit = Integer.parseInt(healthCheckManager.getProperty("testErrorLimit", "50"));
		}
		catch (NumberFormatException e) {
			testErrorLimit = 50;
			log.logError("testErrorLimit: " + e.getMessage());
		}
		log.logDebug("Obtained properties in DTDScanner");
		
		// With an unbounded work queue, ThreadPoolExecutor never creates threads beyond its 3 core
		// threads. In practice only one check is waiting at a time, because each future is awaited
		// before the next submit.
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		// The executor is shut down once the tests have been waited on. A task that timed out is
		// cancelled, which interrupts its pool thread; until it stops it can still add to results.
		ExecutorService executor = new ThreadPoolExecutor(3,5,600L,TimeUnit.SECONDS,workQueue);
		
		// Replacing the list here means findings from a previous Execute are dropped. A check
		// cancelled in a previous run that is still running holds no reference to the list, but it
		// reads the field, so it would add to this new list.
		results = new ArrayList<Health>();
		
		Callable<Integer> c;
		Future<Integer> future;
		
		// Every check below follows the same pattern. It is skipped if disabled or if its counter
		// has already reached the limit. Otherwise it is wrapped in a Callable, submitted, and
		// waited on with future.get. A timeout produces a Health in toolErrors and cancel(true). A
		// cancellation or execution failure is logged and puts progressFailed. An interrupt of the
		// waiting thread is only logged.
		if(waitingOnIO && WaitingOnIOErrorCount < testErrorLimit){
			c = new Callable<Integer>(){
				public Integer call(){
					waitingOnIO(shortWait);
					return 0;
				}
			};
			
			future = executor.submit(c);
			try {
				// The returned value is always 0 and is ignored. get only serves to block until
				// the check finishes, fails or times out.
				future.get(testTimeout, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setName(waitName);
				h.setMessage(waitTimeoutMessage);
				try {
					progress.put(waitTimeoutMessage);
				} catch (InterruptedException e1) {
					
				}
				h.setRecommendation(timeoutRec);
				// Severity comes from the healthCheckCodes property group, with 0 when the key is
				// absent. The same key is shared by the timeout records of every check.
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.testTimeout.severity", 0));
				h.setTestName(TestName());
				h.setSubTestName(waitTimeoutSubtest);
				toolErrors.add(h);
				// Cancelling after recording the timeout interrupts the pool thread. The check
				// only stops if the JDBC or workflow call it is blocked in responds to the
				// interrupt.
				future.cancel(true);
			} catch (CancellationException ce){
				log.logError("DTDS Execute waitingOnIO: "+ ce.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (ExecutionException ee){
				log.logError("DTDS Execute waitingOnIO: "+ ee.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (InterruptedException ie){
				log.logError("DTDS Execute waitingOnIO: "+ ie.getLocalizedMessage());
			}
			log.logDebug("Completed checking for waiting_on_io processes");
		}
		
		// Unlike the waiting-on-IO block, this block puts progressInter after the try. That
		// message is therefore queued even after a timeout or failure, following the timeout or
		// failure message.
		if(interruptedProcess && InterruptedProcessErrorCount < testErrorLimit){
			c = new Callable<Integer>(){
				public Integer call(){
					interruptedProcesses(largeInter);
					return 0;
				}
			};
			
			future = executor.submit(c);
			try {
				future.get(testTimeout, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setName(interTimeoutName);
				h.setMessage(interTimeoutMessage);
				try {
					progress.put(interTimeoutMessage);
				} catch (InterruptedException e1) {
					
				}
				h.setRecommendation(timeoutRec);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.testTimeout.severity", 0));
				h.setTestName(TestName());
				h.setSubTestName(interTimeoutSubtest);
				toolErrors.add(h);
				future.cancel(true);
			} catch (CancellationException ce){
				log.logError("DTDS Execute interruptedProcess: "+ ce.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (ExecutionException ee){
				log.logError("DTDS Execute interruptedProcess: "+ ee.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (InterruptedException ie){
				log.logError("DTDS Execute interruptedProcess: "+ ie.getLocalizedMessage());
			}
			
			log.logDebug("Completed checking for interrupted processes");
			try {
				progress.put(progressInter);
			} catch (InterruptedException e1) {
				
			}
		}
		// Same flow as the interrupted-process block, including the unconditional progressHalt
		// message after the wait.
		if(haltedProcess && HaltedProcessErrorCount < testErrorLimit){
			c = new Callable<Integer>(){
				public Integer call(){
					haltedProcesses(largeHalt);
					return 0;
				}
			};
			
			future = executor.submit(c);
			try {
				future.get(testTimeout, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setName(haltTimeoutName);
				h.setMessage(haltTimeoutMessage);
				try {
					progress.put(haltTimeoutMessage);
				} catch (InterruptedException e1) {
					
				}
				h.setRecommendation(timeoutRec);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.testTimeout.severity", 0));
				h.setTestName(TestName());
				h.setSubTestName(haltTimeoutSubtest);
				toolErrors.add(h);
				future.cancel(true);
			} catch (CancellationException ce){
				log.logError("DTDS Execute haltedProcess: "+ ce.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (ExecutionException ee){
				log.logError("DTDS Execute haltedProcess: "+ ee.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (InterruptedException ie){
				log.logError("DTDS Execute haltedProcess: "+ ie.getLocalizedMessage());
			}
			log.logDebug("Completed checking for halted processes");
			try {
				progress.put(progressHalt);
			} catch (InterruptedException e1) {
				
			}
		}
		
		// No completion progress message is put here. The check itself puts unextractableProgress
		// when it starts.
		if(mailboxUnextractable && MailboxUnextractableErrorCount < testErrorLimit){
			c = new Callable<Integer>(){
				public Integer call(){
					mailboxUnextractable();
					return 0;
				}
			};
			
			future = executor.submit(c);
			try {
				future.get(testTimeout, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setName(unextractableTimeoutName);
				h.setMessage(unextractableTimeoutMsg);
				try {
					progress.put(unextractableTimeoutMsg);
				} catch (InterruptedException e1) {
					
				}
				h.setRecommendation(timeoutRec);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.testTimeout.severity", 0));
				h.setTestName(TestName());
				h.setSubTestName(unextractableTest);
				toolErrors.add(h);
				future.cancel(true);
			} catch (CancellationException ce){
				log.logError("DTDS Execute mailboxUnextractable: "+ ce.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (ExecutionException ee){
				log.logError("DTDS Execute mailboxUnextractable: "+ ee.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (InterruptedException ie){
				log.logError("DTDS Execute mailboxUnextractable: "+ ie.getLocalizedMessage());
			}
			
			log.logDebug("Completed checking for unextractable messages.");
		}
		
		// Same flow. progressOld is put after the wait whatever its outcome.
		if(mailboxOld && MailboxOldErrorCount < testErrorLimit){
			c = new Callable<Integer>(){
				public Integer call(){
					mailboxOld(isOld, largeOld);
					return 0;
				}
			};
			
			future = executor.submit(c);
			try {
				future.get(testTimeout, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setName(oldTimeoutName);
				h.setMessage(oldTimeoutMessage);
				try {
					progress.put(oldTimeoutMessage);
				} catch (InterruptedException e1) {
					
				}
				h.setRecommendation(timeoutRec);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.testTimeout.severity", 0));
				h.setTestName(TestName());
				h.setSubTestName(oldTimeoutSubtest);
				toolErrors.add(h);
				future.cancel(true);
			} catch (CancellationException ce){
				log.logError("DTDS Execute mailboxOld: "+ ce.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (ExecutionException ee){
				log.logError("DTDS Execute mailboxOld: "+ ee.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (InterruptedException ie){
				log.logError("DTDS Execute mailboxOld: "+ ie.getLocalizedMessage());
			}
			
			log.logDebug("Completed checking for old messages");
			try {
				progress.put(progressOld);
			} catch (InterruptedException e1) {
				
			}					
		}

		// The check puts its own start message. Nothing is added to progress after it finishes
		// unless it failed or timed out.
		if(sizeProcessData && SizeProcessDataErrorCount < testErrorLimit){
			c = new Callable<Integer>(){
				public Integer call(){
					sizeProcessData();
					return 0;
				}
			};
			
			future = executor.submit(c);
			try {
				future.get(testTimeout, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setName(processDataTimeoutName);
				h.setMessage(processDataTimeoutMsg);
				try {
					progress.put(processDataTimeoutMsg);
				} catch (InterruptedException e1) {
					
				}
				h.setRecommendation(timeoutRec);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.testTimeout.severity", 0));
				h.setTestName(TestName());
				h.setSubTestName(processDataTest);
				toolErrors.add(h);
				future.cancel(true);
			} catch (CancellationException ce){
				log.logError("DTDS Execute sizeProcessData: "+ ce.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (ExecutionException ee){
				log.logError("DTDS Execute sizeProcessData: "+ ee.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (InterruptedException ie){
				log.logError("DTDS Execute sizeProcessData: "+ ie.getLocalizedMessage());
			}
			
			log.logDebug("Completed checking for process data size");
		}

		// This is the last check. Its start message comes from processLength itself.
		if(processLength && ProcessLengthErrorCount < testErrorLimit){
			c = new Callable<Integer>(){
				public Integer call(){
					processLength(maxCycles);
					return 0;
				}
			};
			
			future = executor.submit(c);
			try {
				future.get(testTimeout, TimeUnit.SECONDS);
			} catch (TimeoutException e) {
				Health h = new Health();
				h.setName(processLengthTimeoutName);
				h.setMessage(processLengthTimeoutMsg);
				try {
					progress.put(processLengthTimeoutMsg);
				} catch (InterruptedException e1) {
					
				}
				h.setRecommendation(timeoutRec);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.testTimeout.severity", 0));
				h.setTestName(TestName());
				h.setSubTestName(processLengthTst);
				toolErrors.add(h);
				future.cancel(true);
			} catch (CancellationException ce){
				log.logError("DTDS Execute processLength: "+ ce.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (ExecutionException ee){
				log.logError("DTDS Execute processLength: "+ ee.getLocalizedMessage());
				try {
					progress.put(progressFailed);
				} catch (InterruptedException e) {
					
				}
			} catch (InterruptedException ie){
				log.logError("DTDS Execute processLength: "+ ie.getLocalizedMessage());
			}
			
			log.logDebug("Completed checking process step times");
		}
		
		// shutdown stops new submissions but neither waits for nor interrupts tasks. A cancelled
		// check that is still running is allowed to finish, and the pool threads then end.
		executor.shutdown();
		try {
			// The final message lets a consumer of the queue know that every enabled check has
			// been waited on.
			progress.put(progressAll);
		} catch (InterruptedException e1) {
			
		}
		
	}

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

	@Override
	public String TestName() {
		
		return testName;
	}

	@Override
	public void setUserInfo(boolean isAdmin) {
		
		
	}

	/**
	 * Runs the named query DTDS_waitingOnIO and, for each row, measures the gap between a waiting
	 * step's end and the next step's start. Example: an end time of 10:00:00.000 and a next start
	 * of 10:00:02.500 give 2500 ms, which divides to 2 seconds by integer division. With a
	 * threshold of 3 that row is reported. Rows are read until they run out or the shared counter
	 * reaches testErrorLimit.
	 */
	private void waitingOnIO(final String shortWaitString){
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		String workflowID = null;
		String stepID = null;
		String serviceName = null; //SERVICE_NAME
		String workflowDefName = null;
		int wfdID = 0;
		Timestamp waitingStepEndTime = null;
		Timestamp nextStepStartTime = null;  //returns the next steps start time
		long returnTime = 0; //(nextStepStartTime - waitingStepEndTime)/1000 is in seconds
		long shortWait = 0; //short return time in seconds
		
		// If the threshold does not parse, shortWait stays 0. Then only rows whose next step
		// started before the waiting step ended, giving a negative gap, are reported.
		try{
			shortWait = Long.parseLong(shortWaitString);
		}catch(NumberFormatException e){
			log.logError("DTDS Waiting On IO shortWait: "+ e.getLocalizedMessage());
		}
		
		try {
			conn = getConnection();
			
			// The SQL text is fetched by name from JDBCService for this connection, so the query
			// itself lives outside this class.
			String stmt = JDBCService.getNamedSQL(conn, "DTDS_waitingOnIO");
			pstmnt = conn.prepareStatement(stmt);

			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained");
		
			while(resultSet.next()) {
				waitingStepEndTime = resultSet.getTimestamp("WAITING_STEP_END_TIME");
				nextStepStartTime = resultSet.getTimestamp("NEXT_STEP_START_TIME");
				if(waitingStepEndTime == null || nextStepStartTime == null){
					continue;
				}
				
				// Both columns are read with getTimestamp, so the difference comes from Timestamp
				// values and is divided by 1000 to give seconds. Rows with either time missing are
				// skipped, not reported.
				returnTime = (nextStepStartTime.getTime() - waitingStepEndTime.getTime())/1000;
				if(returnTime < shortWait){
					workflowID = resultSet.getString("WORKFLOW_ID");
					wfdID = resultSet.getInt("WFD_ID");
					serviceName = resultSet.getString("SERVICE_NAME");
					try {
						// A failed name lookup is logged and the finding is still added, using
						// whatever value workflowDefName holds at that point.
						workflowDefName = WorkFlowDef.getNameForID(wfdID);
					} catch (SQLException e) {
						log.logError("DTDS Waiting On IO: "+e.getLocalizedMessage());
					}
					
					Health h = new Health();
					h.setName(waitName);
					h.setMessage(String.format(waitMessage, serviceName, workflowDefName, workflowID));
					h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.waitingOnIO.severity", 0));
					h.setRecommendation(waitRec);
					h.setTestName(TestName());
					h.setSubTestName(waitSubtest);
					h.setLocation(waitLoc);
					h.setHelpUrl(waitHelp);
					h.setFixUrl(waitFix);
					results.add(h);
					// Reaching the limit ends the row loop. The counter is shared with later runs,
					// so the next Execute skips this check entirely.
					WaitingOnIOErrorCount++;
					if(WaitingOnIOErrorCount >= testErrorLimit){
						log.logDebug("DTDS Waiting on IO Test: Test Error Limit Reached");
						break;
					}
				}
			}
			
		} catch (SQLException e) {
			log.log("DTDS Waiting on IO Check:\n" + e.getLocalizedMessage());
		} finally {

			try {
				if (resultSet != null)
					resultSet.close();
			} catch (SQLException e) {
				log.log("DTDS Waiting on IO Check:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null)
					pstmnt.close();
			} catch (SQLException e) {
				log.log("DTDS Waiting on IO Check:\n" + e.getLocalizedMessage());
			}

			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.log("DTDS Waiting on IO Check:\n" + e.getLocalizedMessage());
			}

		}
	}
	
	/**
	 * Counts workflows matching a fixed set of monitor filters through WorkFlowManager.getWFKeys.
	 * It adds a single finding when the count reaches the threshold. With the default threshold of
	 * 1, any one match is reported. If the threshold fails to parse it stays 0, and since 0 >= 0 a
	 * finding is then added even when nothing matches.
	 */
	private void interruptedProcesses(final String largeString){
		int large = 0;
		try{
			large = Integer.parseInt(largeString);
		}catch(NumberFormatException e){
			log.logError("DTDS Waiting On IO large: "+ e.getLocalizedMessage());
		}
		
		try {
			// These state values are passed to the filter built with code 22 below. This is the
			// only difference from the filter set in haltedProcesses, which passes "4" instead.
			String [] states = {"6" , "7"};
			
			Vector<WFMonitorFilter> filters = new Vector<WFMonitorFilter>();
			Vector interrupt = new Vector();
			
			WFMonitorFilter ids = new WFMonitorFilter(1, "all");
			WFMonitorFilter systemIds = new WFMonitorFilter(6, "all");
			WFMonitorFilter state1 = new WFMonitorFilter(22, states);
			WFMonitorFilter deadline = new WFMonitorFilter(33, "all");
			WFMonitorFilter start = new WFMonitorFilter();
			WFMonitorFilter end = new WFMonitorFilter();
			
			WorkFlowManager w = new WorkFlowManager();
			
			log.logDebug("Created WFMonitorFilters");
			
			// The two empty filters are added first, ahead of the coded ones, and getWFKeys
			// receives them in this order.
			filters.add(start);
			filters.add(end);
			filters.add(ids);
			filters.add(systemIds);
			filters.add(state1);
			filters.add(deadline);
			
			// Only the size of the returned Vector is used; the keys themselves are not examined.
			interrupt = w.getWFKeys(filters, 1000, 2, false, "admin", false);
			log.logDebug("Obtained interrupted processes");
			
			int total = interrupt.size();
			
			if(total >= large){
				Health h = new Health();
				h.setName(interName);
				h.setMessage(String.format(interMessage, total));
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.interruptedProcess.severity", 0));
				h.setRecommendation(interRec);
				h.setTestName(TestName());
				h.setSubTestName(interSubtest);
				h.setLocation(interLoc);
				h.setHelpUrl(interHelp);
				h.setFixUrl(interFix);
				results.add(h);
				// This check adds at most one finding per call, so the counter rises by at most
				// one per Execute.
				InterruptedProcessErrorCount++;
				if(InterruptedProcessErrorCount >= testErrorLimit){
					log.logDebug("DTDS Interrupted Processes Test: Test Error Limit Reached");
				}
			}
			
		} catch (SQLException e) {
			log.logError("DTDS Interrupted Processes: "+ e.getLocalizedMessage());
		}
		catch (MaxNonIndexedBPsException e) {
			log.logError("DTDS Interrupted Processes: "+e.getLocalizedMessage());
		} 
	 
	}

	/**
	 * Mirrors interruptedProcesses, with the state filter carrying "4". It adds one finding when
	 * the key count reaches the threshold, which means on every call when the threshold fails to
	 * parse and stays 0.
	 */
	private void haltedProcesses(final String recVal){
		int large = 0;
		try{
			large = Integer.parseInt(recVal);
		}catch(NumberFormatException e){
			log.logError("DTDS Halted Processes large: "+ e.getLocalizedMessage());
		}
		
		try {	
			Vector<WFMonitorFilter> filters = new Vector<WFMonitorFilter>();
			Vector halted = new Vector();
			
			WFMonitorFilter ids = new WFMonitorFilter(1, "all");
			WFMonitorFilter systemIds = new WFMonitorFilter(6, "all");
			WFMonitorFilter state = new WFMonitorFilter(22, "4");
			WFMonitorFilter deadline = new WFMonitorFilter(33, "all");
			WFMonitorFilter start = new WFMonitorFilter();
			WFMonitorFilter end = new WFMonitorFilter();
			
			WorkFlowManager w = new WorkFlowManager();
			
			log.logDebug("Created WFMonitorFilters");
			
			filters.add(start);
			filters.add(end);
			filters.add(ids);
			filters.add(systemIds);
			filters.add(state);
			filters.add(deadline);
			
			halted = w.getWFKeys(filters, 1000, 2, false, "admin", false);
			log.logDebug("Obtained halted processes");
			
			int total = halted.size();
			
			if(total >= large){
				Health h = new Health();
				h.setName(haltName);
				h.setMessage(String.format(haltMessage, total));
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.haltedProcess.severity", 0));
				h.setRecommendation(haltRec);
				h.setTestName(TestName());
				h.setSubTestName(haltSubtest);
				h.setLocation(haltLoc);
				h.setHelpUrl(haltHelp);
				h.setFixUrl(haltFix);
				results.add(h);
				HaltedProcessErrorCount++;
				if(HaltedProcessErrorCount >= testErrorLimit){
					log.logDebug("DTDS Halted Processes Test: Test Error Limit Reached");
				}
			}
			
		} catch (SQLException e) {
			log.logError("DTDS Halted Processes: "+ e.getLocalizedMessage());
		}
		catch (MaxNonIndexedBPsException e) {
			log.logError("DTDS Halted Processes: "+ e.getLocalizedMessage());
		} 
	}

	/**
	 * Counts mailbox messages created before a cutoff age and reports once the count reaches
	 * largeOld. The age is in days and may be fractional: with isOld = 30, the cutoff is now minus
	 * 30 × 86,400,000 = 2,592,000,000 ms. The row loop stops as soon as largeOld old messages have
	 * been seen, so it reads no further than needed. If largeOld is 0, the loop never runs and the
	 * finding is always added.
	 */
	private void mailboxOld(final String isOldString, final String largeOldString){
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		double isOld = 0;
		try{
			isOld = Double.parseDouble(isOldString);
		}catch(NumberFormatException e){
			log.logError("DTDS Mailbox Old isOld: "+ e.getLocalizedMessage());
		}
		
		int largeOld = 0;
		try{
			largeOld = Integer.parseInt(largeOldString);
		}catch(NumberFormatException e){
			log.logError("DTDS Mailbox Old largeOld: "+ e.getLocalizedMessage());
		}
		
		try {
			conn = getConnection();
			
			// Every row of the table is fetched and the age test is done in Java. With no WHERE
			// clause, the time taken grows with the total message count, which the early stop only
			// partly limits.
			String sql_stmnt = "select CREATED_DATETIME from MBX_MESSAGE";
			pstmnt = conn.prepareStatement(sql_stmnt);

			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained");
			
			java.util.Date currentDate = new java.util.Date();
			long currentML = currentDate.getTime();
			// The cast truncates any fractional millisecond produced by a fractional day count.
			long oldML = (long) (currentML - (isOld * 24 * 60 * 60 * 1000)); // days * hours * min * sec * millisec
			Timestamp oldDate = new Timestamp(oldML);
			
			
			Timestamp dateTime;
			int oldMessages = 0;
			
			while(resultSet.next() && oldMessages < largeOld){
				dateTime = resultSet.getTimestamp("CREATED_DATETIME");
				
			
				// A negative compareTo means the message was created strictly before the cutoff. A
				// message exactly at the cutoff is not counted.
				if(dateTime.compareTo(oldDate) < 0){
					oldMessages++;
				}
			}
			
			if(oldMessages >= largeOld){
				Health h = new Health();
				h.setName(oldName);
				h.setMessage(oldMessage);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.mailboxOld.severity", 0));
				h.setRecommendation(oldRec);
				h.setTestName(TestName());
				h.setSubTestName(oldSubtest);
				h.setLocation(oldLoc);
				h.setHelpUrl(oldHelp);
				h.setFixUrl(oldFix);
				results.add(h);
				MailboxOldErrorCount++;
				if(MailboxOldErrorCount >= testErrorLimit){
					log.logDebug("DTDS Mailbox Old Test: Test Error Limit Reached");
				}
			}
			
		} catch (SQLException e) {
			log.log("DTDS Old Messages Check:\n" + e.getLocalizedMessage());
		} finally {

			try {
				if (resultSet != null)
					resultSet.close();
			} catch (SQLException e) {
				log.log("DTDS Old Messages Check:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null)
					pstmnt.close();
			} catch (SQLException e) {
				log.log("DTDS Old Messages Check:\n" + e.getLocalizedMessage());
			}

			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.log("DTDS Old Messages Check:\n" + e.getLocalizedMessage());
			}

		}
	}

	/**
	 * Reads its own threshold, lists all mailbox paths through RepositoryDB, fetches every message
	 * in those mailboxes and counts the ones that report they are not extractable. It adds one
	 * finding when the count reaches the threshold. If the threshold fails to parse it stays 0,
	 * and the finding is added even when there are no such messages.
	 */
	private void mailboxUnextractable() {
		try {
			try {
				progress.put(unextractableProgress);
			} catch (InterruptedException e1) {
			}

			long largeUnextractable = 0;
			try {
				// This property is read here rather than being passed in from Execute, so its
				// default is the "30" written on this line.
				largeUnextractable = Long.parseLong(healthCheckManager.getProperty("DynamicTrackingDataScanner.mailboxUnextractable.largeUnextractable", "30"));
			} catch (NumberFormatException e) {
				log.logError("DTDS Mailbox Unextractable largeUnextractable:"+e.getLocalizedMessage());
			}

			RepositoryDB repository = new RepositoryDB();

			List<String> paths = repository.getMailboxPathList(null);
			log.logDebug("Found " + paths.size() + " mailboxes.");

			MessageQuery messageQuery = new MessageQuery(paths, null);
			// All messages are loaded into memory before counting, so memory use and run time grow
			// with the total message count.
			ArrayList<Message> messages = repository.getMessages(messageQuery);

			log.logDebug("Examining " + messages.size() + " messages.");
			long unextractableMessages = 0;
			for (Message m : messages) {
				if (!m.isExtractable())
					unextractableMessages++;
			}

			// Example: a threshold of 30 with 30 non-extractable messages reports, because the
			// test is at-or-above. With 29 it reports nothing.
			if (unextractableMessages >= largeUnextractable) {
				Health h = new Health();
				h.setName(unextractableName);
				h.setMessage(String.format(unextractableMessage, largeUnextractable));
				h.setRecommendation(unextractableRec);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.mailboxUnextractable.severity", 0));
				h.setSubTestName(unextractableTest);
				h.setTestName(TestName());
				h.setLocation(unextractableLoc);
				h.setHelpUrl(unextractableHelp);
				h.setFixUrl(unextractableFix);
				results.add(h);
				MailboxUnextractableErrorCount++;
				if(MailboxUnextractableErrorCount >= testErrorLimit){
					log.logDebug("DTDS Mailbox Unextractable Test: Test Error Limit Reached");
				}
			}

		} catch (MailboxException e) {
			log.logError(e.getMessage());
		} catch (NumberFormatException e) {
			log.logError(e.getMessage());
		}
	}

	/**
	 * Runs the named query DTDS_sizeProcessData and turns every returned row into a finding whose
	 * name is the row's first column. All selection of which workflows count as large happens in
	 * that SQL. Rows are read until they run out or the shared counter reaches testErrorLimit.
	 */
	private void sizeProcessData() {
		try {
			progress.put(processDataProgress);
		} catch (InterruptedException e1) {
		}

		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;

		try {
			conn = getConnection();

			pstmnt = conn.prepareStatement(JDBCService.getNamedSQL(conn, "DTDS_sizeProcessData"));
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("Database results obtained");

			Health h;
			while (resultSet.next()) {
				h = new Health();
				// The finding is named only by column 1, and the message is the same fixed text
				// for every row.
				h.setName(resultSet.getString(1));
				h.setMessage(processDataMsg);
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.sizeProcessData.severity", 0));
				h.setTestName(TestName());
				h.setSubTestName(processDataTest);
				h.setLocation(processDataLoc);
				h.setHelpUrl(processDataHelp);
				h.setFixUrl(processDataFix);
				results.add(h);
				SizeProcessDataErrorCount++;
				// Once the limit is hit the row loop ends. The cleanup in finally still releases
				// the result set, statement and connection.
				if (SizeProcessDataErrorCount >= testErrorLimit) {
					log.logDebug("DTDS Size Process Data Test: Test Error Limit Reached");
					break;
				}
			}

		} catch (SQLException e) {
			log.log("DTDS Process Data Size:\n" + e.getLocalizedMessage());
		} finally {

			try {
				if (resultSet != null)
					resultSet.close();
			} catch (SQLException e) {
				log.log("DTDS Process Data Size:\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null)
					pstmnt.close();
			} catch (SQLException e) {
				log.log("DTDS Process Data Size:\n" + e.getLocalizedMessage());
			}

			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.log("DTDS Process Data Size:\n" + e.getLocalizedMessage());
			}
		}
	}

	
	/**
	 * For each queue from 1 to 9, runs the named query DTDS_processLength, filled in with that
	 * queue's number and steps per cycle. A row is reported when ceil(step count / steps per
	 * cycle) exceeds maxCycles, with at most MAX_WORKFLOWS_PER_BP_NAME findings per BP name within
	 * one queue. Example: 1000 steps on a queue configured for 100 gives 10 cycles. That is over
	 * the default of 3, so it is reported as taking 10 cycles.
	 */
	private void processLength(String maxCyclesString) {
		try {
			progress.put(processLengthProgress);
		} catch (InterruptedException e1) {
		}

		int maxCycles = 0;
		try {
			maxCycles = Integer.parseInt(maxCyclesString);
		} catch (NumberFormatException e) {
			log.logError("DTDS Process Length maxCycles:" + e.getLocalizedMessage());
		}
		
		//Just get the number of steps per cycle for all queues
		long[] queueCycles = new long[NUMBER_OF_QUEUES + 1];
		//queues are numbered 1-9 (leaving the zero index unused to simplify array usage later)
		queueCycles[0] = 0;
		for(int i = 1; i <= NUMBER_OF_QUEUES; i++) {		
			try {
				// Each queue's steps per cycle is read from the "noapp" property group under
				// AE_ExecuteCycle.N. A value that fails to parse is logged, and that queue keeps
				// 0.
				queueCycles[i] = Long.parseLong(Manager.getProperty("noapp", AE_EXECUTE_CYCLE + i));
			}
			catch(NumberFormatException e){
				log.log("DTDS Process length:\n" + e.getLocalizedMessage());
			}
		}
		
		//set up ignore list of workflows to ignore - this is a comma separated list of workflow names	
		HashSet<String> ignoreList = new HashSet<String>();	
		String[] ignored = healthCheckManager.getProperty("DynamicTrackingDataScanner.processLength.ignore", "").split(",");
		ignoreList.addAll(Arrays.asList(ignored));
		
		
		
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
			
		//Key is the BP_NAME, value is the count for the BP_NAME
		HashMap<String, Integer> bp_count = new HashMap<String, Integer>();
		
		
		
		
		try {
			// One connection serves all nine queue queries and is freed only in the outer finally.
			conn = getConnection();
			for(int i = 1; i <= NUMBER_OF_QUEUES; i++) {
				// The per-name counts are reset for each queue, so the 20-finding cap applies to
				// each queue separately rather than to the whole run.
				bp_count.clear();
				
				try {
					// The named SQL text is used as a format string. Its first placeholder gets
					// the queue number and the second gets the steps per cycle, narrowed to int.
					String processLengthSql = String.format(JDBCService.getNamedSQL(conn, "DTDS_processLength"), i, (int)(queueCycles[i]));				
                    // A fresh statement is prepared for each queue and closed in the inner finally
                    // before the next queue, so only one statement is open at a time.
                    pstmnt = conn
                                  .prepareStatement(processLengthSql);				
					resultSet = JDBCService.executeQuery(conn, pstmnt);
					log.logDebug("Database results obtained");

					while (resultSet.next()) {
												
						String bp_name = resultSet.getString("NAME");
						String wf_id = resultSet.getString("WORKFLOW_ID");
						String step_count = resultSet.getString("STEP_COUNT");
						
						
						// The count for a name rises for every returned row with that name, not
						// only for reported ones. So rows under the cycle limit still use up that
						// name's 20 slots.
						int c = 0;
						if(bp_count.containsKey(bp_name)) {
							c = bp_count.get(bp_name);				
						}				
						bp_count.put(bp_name, ++c);

						// The division is done in double and then rounded up. Example: 250 steps /
						// 100 = 2.5, which rounds to 3 and is not over 3. But 301 / 100 = 3.01
						// rounds to 4 and is reported.
						double numCycles = (Math.ceil((double) Long.valueOf(step_count) / queueCycles[i]));
						if(numCycles > maxCycles) {					
							if(bp_count.get(bp_name) <= MAX_WORKFLOWS_PER_BP_NAME) {
							
								Health h = new Health();
								h.setTestName(TestName());
								h.setSubTestName(processLengthTst);
								h.setName(bp_name);							
								h.setMessage(String.format(processLengthMsg, bp_name, wf_id, step_count, i, queueCycles[i], (int)numCycles));
								h.setRecommendation(processLengthRec);
								h.setSeverity(Manager.getIntProperty("healthCheckCodes", "DynamicTrackingDataScanner.processLength.severity", 0));
								h.setLocation(processLengthLoc);
								h.setHelpUrl(processLengthHelp);
								h.setFixUrl(processLengthFix);
								results.add(h);

						
								ProcessLengthErrorCount++;
								if(ProcessLengthErrorCount >= testErrorLimit){
									log.logDebug("DTDS Process Length Test: Test Error Limit Reached");
									// This break ends reading rows for the current queue only.
									break;
								}	
							}
						}				
					}				
				} catch (SQLException e) {
					log.log("DTDS Process Length:\n" + e.getLocalizedMessage());
				} finally {

					try {
						if (resultSet != null)
							resultSet.close();
					} catch (SQLException e) {
						log.log("DTDS Process Length:\n" + e.getLocalizedMessage());
					}
					try {
						if (pstmnt != null)
							pstmnt.close();
					} catch (SQLException e) {
						log.log("DTDS Process Length:\n" + e.getLocalizedMessage());
					}		
				}
			}
			
			
		} catch (SQLException e) {
			log.log("DTDS Process Length:\n" + e.getLocalizedMessage());
		} finally {
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.log("DTDS Process Length:\n" + e.getLocalizedMessage());
			}
		}
	}

	
	/**
	 * The pool name is read from the global Manager properties under "dbPool" on every call.
	 * freeConnection reads the same key, so a connection goes back to the pool it came from while
	 * that property is unchanged.
	 */
	private static Connection getConnection() 
			throws SQLException {

		String dbPool = (String) Manager.getProperties().get("dbPool");
		return JDBCService.getConnection(dbPool);
	}


	private static void freeConnection(Connection conn) 
			throws SQLException {

		// Returning on null lets every finally block call this even when getConnection failed and
		// conn was never assigned.
		if (conn == null) {
			return;
		}
		String dbPool = (String) Manager.getProperties().get("dbPool");
		JDBCService.freeConnection(dbPool, conn);
	}	

	/**
	 * Swaps the source of all instance settings for retrieveProperties and Execute. It must be
	 * called before them, and it does not affect the static message strings, which are resolved
	 * when the class loads.
	 */
	public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
		this.healthCheckManager = healthCheckManager;
	}
}
