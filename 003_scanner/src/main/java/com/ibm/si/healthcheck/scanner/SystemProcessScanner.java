/*
 * Runs health checks on a configured list of system processes and reports what it finds as Health
 * records. Execute parses the process list. For each process it runs the enabled active, schedule
 * and past-completion checks one at a time on a thread pool, waits up to the configured timeout
 * for each, and records a tool error when a check overruns. The properties check then runs once
 * after the loop. The checks append findings to the shared results list and bump per-category
 * counters, which Execute reads before each submission so a category stops once it reaches
 * testErrorLimit. Settings come from the HealthCheckManager in the field when Execute runs, while
 * severities come from Manager's healthCheckCodes properties.
 */
package com.ibm.si.healthcheck.scanner;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScanInterface;
import com.ibm.si.healthcheck.utils.interval.IntervalPoint;
import com.sterlingcommerce.test.common.LaunchTestProcess;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.jdbc.JDBCService;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;
import com.sterlingcommerce.woodstock.util.frame.schedule.Schedule;
import com.sterlingcommerce.woodstock.workflow.WorkFlowDef;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This test is for testing more system specific tasks and not for business processes. It tests tasks such as indexbusinessprocessservice, purgeservice,
 * associatebptodocs and bprecovery. The test does its active test to see if the service is turned on. It tests if the services are scheduled. It tests if
 * previous runs of the services took more time than expected. It tests if certain service parameters are set to their expected values.
 */
public class SystemProcessScanner implements ScanInterface {
	/**
	 * Holds one process-list entry: two names and the expected interval text, parsed once into an
	 * inclusive low..high range used by the schedule check and by the past-completion check.
	 */
	class Process {
		private String processName;
		private String scheduleName;
		private String expectedInterval;
		private Integer lowInterval;
		private Integer highInterval;

		/**
		 * "5-15" gives low 5 and high 15, and "10" gives 10 and 10. Text with a dash that does not
		 * split into exactly two parts, such as "5-10-15", uses only the first part, so low and
		 * high are both 5. If a part is not an integer, the error is printed and low and high stay
		 * null, so later comparisons that unbox them throw inside the calling check's own catch.
		 */
		Process(String Process_Name, String Schedule_Name, String Schedule_Interval) {
			processName = Process_Name;
			scheduleName = Schedule_Name;
			expectedInterval = Schedule_Interval;

			try {
				if (expectedInterval.contains("-")) {
					String[] Interval = expectedInterval.split("-");
					if (Interval.length == 2) {
						lowInterval = Integer.parseInt(Interval[0]);
						highInterval = Integer.parseInt(Interval[1]);
					} else {
						lowInterval = highInterval = Integer.parseInt(Interval[0]);
					}
				} else {
					lowInterval = highInterval = Integer.parseInt(expectedInterval);
				}
			} catch (NumberFormatException e) {
				System.out.println("ERROR: Unable to parse interval for " + processName);
				e.printStackTrace();
			}
		}

		public String getName() {
			return processName;
		}

		public String getSchedName() {
			return scheduleName;
		}

		public String getExpectedInterval() {
			return expectedInterval;
		}

		public Integer getLow() {
			return lowInterval;
		}

		public Integer getHigh() {
			return highInterval;
		}
	}

	/**
	 * Message texts are looked up once, when the class loads, through HealthCheckManager.getString
	 * with the second argument as fallback text; those containing %s are patterns filled by
	 * String.format in the checks below.
	 */
	static final String spscanner_Checked = HealthCheckManager.getString("SPSCANNER_CHECKED", "Checked");
	static final String spscanner_System_Processes = HealthCheckManager.getString("SPSCANNER_SYSTEM_PROCESSES", "system processes.");
	static final String spscanner_Test_Name = HealthCheckManager.getString("SPSCANNER_TEST_NAME", "System Process Scanner");

	/**
	 * Filled with a sub-test name and used both as the tool-error message and as the progress line
	 * when a check does not finish within the timeout.
	 */
	static final String spscanner_Timeout_On = HealthCheckManager.getString("SPSCANNER_TIMEOUT_ON", "Timeout on %s");

	static final String spscanner_Active_Test_Active = HealthCheckManager.getString("SPSCANNER_ACTIVE_TEST_ACTIVE", "TestActive");
	static final String spscanner_Active_Is_Not_Running = HealthCheckManager.getString("SPSCANNER_ACTIVE_MESSAGE", "%s is not running");
	static final String spscanner_Active_Turn_On = HealthCheckManager.getString("SPSCANNER_ACTIVE_REC", "Turn on the process");
	static final String spscanner_Active_Service_Test = HealthCheckManager.getString("SPSCANNER_ACTIVE_SUBTEST", "Active Service Test");
	static final String spscanner_Active_Loc = HealthCheckManager.getString("SPSCANNER_ACTIVE_LOCATION", "");
	static final String spscanner_Active_Help = HealthCheckManager.getString("SPSCANNER_ACTIVE_HELP", "");
	static final String spscanner_Active_Fix = HealthCheckManager.getString("SPSCANNER_ACTIVE_FIX", "");

	static final String spscanner_Scheduled_Not_Expected_Interval = HealthCheckManager.getString("SPSCANNER_SCHEDULED_MESSAGE",
			"%s is not running at it's expected interval. (%s)");
	static final String spscanner_Scheduled_Set_Timing_To = HealthCheckManager.getString("SPSCANNER_SCHEDULED_REC",
			"Change the timing interval of process to its recommended value.");
	static final String spscanner_Scheduled_Service_Scheduled_Test = HealthCheckManager.getString("SPSCANNER_SCHEDULED_SUBTEST", "Service Scheduled Test");
	static final String spscanner_Scheduled_Test_Scheduled = HealthCheckManager.getString("SPSCANNER_SCHEDULED_TEST_SCHEDULED", "TestScheduled");
	static final String spscanner_Scheduled_Loc = HealthCheckManager.getString("SPSCANNER_SCHEDULED_LOCATION", "");
	static final String spscanner_Scheduled_Help = HealthCheckManager.getString("SPSCANNER_SCHEDULED_HELP", "");
	static final String spscanner_Scheduled_Fix = HealthCheckManager.getString("SPSCANNER_SCHEDULED_FIX", "");

	static final String spscanner_Completion_Test_Too_Long = HealthCheckManager.getString("SPSCANNER_COMPLETION_MESSAGE",
			"System Process %s took more than %s minutes to execute.");
	static final String spscanner_Completion_Service_Completion_Test = HealthCheckManager.getString("SPSCANNER_COMPLETION_SUBTEST", "Service Completion Time Test");
	static final String spscanner_Completion_Test_Completion = HealthCheckManager.getString("SPSCANNER_COMPLETION_TEST_COMPLETION", "TestCompletion");
	static final String spscanner_Completion_Loc = HealthCheckManager.getString("SPSCANNER_COMPLETION_TEST_LOCATION", "");
	static final String spscanner_Completion_Help = HealthCheckManager.getString("SPSCANNER_COMPLETION_TEST_HELP", "");
	static final String spscanner_Completion_Fix = HealthCheckManager.getString("SPSCANNER_COMPLETION_TEST_FIX", "");

	static final String spscanner_Parameter_Error_Finding_Property = HealthCheckManager.getString("SPSCANNER_PARAMTER_ERROR_FINDING_PROPERTY", "Unable to find property %s.");
	static final String spscanner_Parameter_Test_Prop = HealthCheckManager.getString("SPSCANNER_PARAMETER_TEST_PROP", "TestProperties");
	static final String spscanner_Parameter_Parameters = HealthCheckManager.getString("SPSCANNER_PARAMETER_NAME", "%s Parameters");
	static final String spscanner_Parameter_Incorrect_Parameters = HealthCheckManager.getString("SPSCANNER_PARAMETER_MESSAGE_A",
			"%s parameters are not set correctly. They can be found in %s.");
	/**
	 * Produces one line per mismatched property, and these lines are appended into a single
	 * recommendation; the trailing newline separates entries, e.g. "purge_batchSize should be set
	 * to 100. Currently at: 50."
	 */
	static final String spscanner_Parameter_Set_At = HealthCheckManager.getString("SPSCANNER_PARAMETER_MESSAGE_B", "%s should be set to %s. Currently at: %s.\n");
	static final String spscanner_Parameter_Prop_Test = HealthCheckManager.getString("SPSCANNER_PARAMETER_SUBTEST", "Properties Test");
	static final String spscanner_Parameter_Rec = HealthCheckManager.getString("SPSCANNER_PARAMETER_REC", "Adjust the properties to fit their expected values.");
	static final String spscanner_Parameter_Loc = HealthCheckManager.getString("SPSCANNER_PARAMETER_LOCATION", "");
	static final String spscanner_Parameter_Help = HealthCheckManager.getString("SPSCANNER_PARAMETER_HELP", "");
	static final String spscanner_Parameter_Fix = HealthCheckManager.getString("SPSCANNER_PARAMETER_FIX", "");

	static final String spscanner_PCompletion_Process_Past_Completion = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_SUBTEST", "System Process Past Completion Time");
	static final String spscanner_PCompletion_Past_Completion_Error = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_PAST_COMPLETION_ERROR", "Test Past Completion");
	static final String spscanner_PCompletion_Previous_Run_Time = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_MESSAGE_A", "A previous run of %s took longer than %s.");
	static final String spscanner_PCompletion_LongRec = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_REC_A");
	static final String spscanner_PCompletion_LongLoc = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_LOCATION_A");
	static final String spscanner_PCompletion_LongHelp = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_HELP_A", "");
	static final String spscanner_PCompletion_LongFix = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_FIX_A", "");

	static final String spscanner_PCompletion_Excessive_Failures = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_MESSAGE_B", "%s contained an excessive amount of failures.");
	static final String spscanner_PCompletion_ExcessiveRec = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_REC_B");
	static final String spscanner_PCompletion_ExcessiveLoc = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_LOCATION_B");
	static final String spscanner_PCompletion_ExcessiveHelp = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_HELP_B", "");
	static final String spscanner_PCompletion_ExcessiveFix = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_FIX_B", "");

	static final String spscanner_PCompletion_OverlapMessage = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_MESSAGE_C", "%s overlaped another instance.");
	static final String spscanner_PCompletion_OverlapRec = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_REC_C");
	static final String spscanner_PCompletion_OverlapLoc = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_LOCATION_C");
	static final String spscanner_PCompletion_OverlapHelp = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_HELP_C", "");
	static final String spscanner_PCompletion_OverlapFix = HealthCheckManager.getString("SPSCANNER_PCOMPLETION_FIX_C", "");

	private static Logger log = LogService.getLogger("healthCheck");
	/**
	 * Receives human-readable progress lines and is exposed through Progress(); the queue is
	 * unbounded, so put never waits for a reader.
	 */
	private BlockingQueue<String> progress = new LinkedBlockingQueue<String>();
	/**
	 * Findings from the checks. Execute clears neither this list nor toolErrors nor the counters,
	 * so a second run on the same instance adds to the first run's entries.
	 */
	private ArrayList<Health> results = new ArrayList<Health>();
	/**
	 * Only timeout records go here, one per check that did not finish within testTimeout seconds.
	 */
	private ArrayList<Health> toolErrors = new ArrayList<Health>();
	/**
	 * Default manager, replaced by setHealthCheckManager; every property read in Execute and in
	 * the checks goes through this field.
	 */
	private HealthCheckManager healthCheckManager = new HealthCheckManager();

	/**
	 * Per-category switches, set from properties at the start of Execute.
	 */
	private boolean activeTest;
	private boolean scheduleTest;
	private boolean completionTest;
	private boolean propertiesTest;
	private boolean pastCompletionTest;

	/*
	 * Number of errors results that should be returned before the test discontinues. Counted separately for each test.
	 */
	int testErrorLimit;

	/*
	 * Number of error returned by categories of tests.
	 */
	int ActiveErrorCount = 0;
	/**
	 * The check methods increment these counters on pool threads, and Execute reads them before
	 * each submission. A count is compared with testErrorLimit only before a check starts, so one
	 * past-completion call can carry its count past the limit, e.g. from 49 to 52 with a limit of
	 * 50.
	 */
	int ScheduleErrorCount = 0;
	int PastCompletionErrorCount = 0;
	int PropertiesErrorCount = 0;

	/**
	 * Filled only by retrieveProperties; Execute and the checks do not read it, they call
	 * healthCheckManager directly.
	 */
	private Properties props = new Properties();

	/**
	 * Copies each setting this scanner uses from the healthCheck source into props, with the
	 * default shown beside each key, and returns the same Properties object on every call. The
	 * per-prefix .file and .check keys are generated from the prefix list, so adding a prefix adds
	 * its two keys here.
	 */
	@Override
	public Properties retrieveProperties() {
		props.setProperty("SystemProcessScanner.properties.prefixList", healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.properties.prefixList", ""));

		// Format for this section: prefix.file and prefix.check
		String[] PrefixList = healthCheckManager.getProperty("SystemProcessScanner.properties.prefixList", "").split(",");
		for (String prefix : PrefixList) {
			props.setProperty("SystemProcessScanner.properties." + prefix + ".file", healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.properties." + prefix + ".file", ""));
			props.setProperty("SystemProcessScanner.properties." + prefix + ".check", healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.properties." + prefix + ".check", ""));
		}

		// Timeout is in seconds per check. The process-list default has four entries, three with
		// interval 10 and one with 45, each as three colon-separated fields.
		props.setProperty("SystemProcessScanner.testTimeout", healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.testTimeout", "120"));
		props.setProperty("SystemProcessScanner.processList", healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.processList",
				"Schedule_IndexBusinessProcessService:IndexBusinessProcessService:10,Schedule_PurgeService:PurgeService:10,Schedule_AssociateBPsToDocs:AssociateBPsToDocs:10,Schedule_BPRecovery:BPRecovery:45"));
		props.setProperty("SystemProcessScanner.pastCompletion.checkFailuresOn",
				healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.pastCompletion.checkFailuresOn", "1"));
		props.setProperty("SystemProcessScanner.pastCompletion.failureTimePeriod",
				healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.pastCompletion.failureTimePeriod", "6000000"));
		props.setProperty("SystemProcessScanner.pastCompletion.failureAmount", healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.pastCompletion.failureAmount", "10"));

		props.setProperty("SystemProcessScanner.active", healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.active", "true"));
		props.setProperty("SystemProcessScanner.schedule", healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.schedule", "true"));
		props.setProperty("SystemProcessScanner.properties", healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.properties", "true"));
		props.setProperty("SystemProcessScanner.pastCompletion", healthCheckManager.getProperty("healthCheck", "SystemProcessScanner.pastCompletion", "true"));

		return props;
	}

	/*
	 * Perform the main actives in the test
	 */
	@Override
	public void Execute() {
		// Reads the process list and switches, then submits each enabled check and blocks on its
		// Future before submitting the next, so the checks run sequentially and the pool serves to
		// bound how long each one is waited on.
		log.logDebug("Starting System Process Scanner");

		/*
		 * Getting values from properties
		 */
		ArrayList<Process> Processes = new ArrayList<Process>();
		// The same lookup and default are repeated for the debug line below, so both defaults must
		// stay identical for the logged list to match the parsed one.
		String[] ProcessArray = healthCheckManager.getProperty("SystemProcessScanner.processList",
				"Schedule_IndexBusinessProcessService:IndexBusinessProcessService:10,Schedule_PurgeService:PurgeService:10,Schedule_AssociateBPsToDocs:AssociateBPsToDocs:10,Schedule_BPRecovery:BPRecovery:45").split(",");
		log.logDebug("	Processes to check:" + healthCheckManager.getProperty("SystemProcessScanner.processList",
				"Schedule_IndexBusinessProcessService:IndexBusinessProcessService:10,Schedule_PurgeService:PurgeService:10,Schedule_AssociateBPsToDocs:AssociateBPsToDocs:10,Schedule_BPRecovery:BPRecovery:45"));

		int i = 0;
		while (i < ProcessArray.length) {
			String s = ProcessArray[i];
			// Entries without exactly three colon-separated fields are dropped without a log line;
			// an interval range such as "5-15" contains no colon, so it survives this split.
			String[] Parameters = s.split(":");
			if (Parameters.length == 3) {
				String Schedule_Name = Parameters[0];
				String Process_Name = Parameters[1];
				String Interval = Parameters[2];

				// Arguments go to the constructor in list order, so the first field becomes what
				// getName returns, used for WorkFlowDef lookups, and the second becomes what
				// getSchedName returns, used for the schedule and SQL lookups.
				Processes.add(new Process(Schedule_Name, Process_Name, Interval));

				log.logDebug("	System Process Scanner:\n		Adding Process:" + Schedule_Name + ":" + Process_Name + ":" + Interval);
			}

			i++;
		}

		// Boolean.parseBoolean returns true only for "true" in any case, so any other text, a
		// misspelling included, turns the check off.
		activeTest = Boolean.parseBoolean(healthCheckManager.getProperty("SystemProcessScanner.active", "true"));
		log.logDebug("	Active Test:" + activeTest);
		scheduleTest = Boolean.parseBoolean(healthCheckManager.getProperty("SystemProcessScanner.schedule", "true"));
		log.logDebug("	Schedule Test:" + scheduleTest);
		completionTest = Boolean.parseBoolean(healthCheckManager.getProperty("SystemProcessScanner.completion", "true"));
		log.logDebug("	Completion Test:" + completionTest);
		propertiesTest = Boolean.parseBoolean(healthCheckManager.getProperty("SystemProcessScanner.properties", "true"));
		log.logDebug("	Properties Test:" + propertiesTest);
		pastCompletionTest = Boolean.parseBoolean(healthCheckManager.getProperty("SystemProcessScanner.pastCompletion", "true"));
		log.logDebug("	Past Completion Test:" + pastCompletionTest);

		long testTimeout;
		try {
			// A non-numeric value falls back to 120 seconds, the same as the default.
			testTimeout = Long.parseLong(healthCheckManager.getProperty("SystemProcessScanner.testTimeout", "120"));
		} catch (NumberFormatException e) {
			testTimeout = 120;
			log.logError("SPS testTimeout: " + e.getLocalizedMessage());
		}

		try {
			// Read from the unprefixed key testErrorLimit; a non-numeric value falls back to 50.
			testErrorLimit = Integer.parseInt(healthCheckManager.getProperty("testErrorLimit", "50"));
		} catch (NumberFormatException e) {
			testErrorLimit = 50;
			log.logError("testErrorLimit: " + e.getMessage());
		}

		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		// Because the work queue is unbounded, ThreadPoolExecutor never grows past its 3 core
		// threads; the keep-alive of testTimeout*4 seconds (480 for the default 120) governs only
		// threads above the core size.
		ExecutorService executor = new ThreadPoolExecutor(3, 5, testTimeout * 4, TimeUnit.SECONDS, workQueue);

		try {
			// Initial progress line, e.g. "Checked 0/4 system processes." for the default list of
			// four.
			progress.put(spscanner_Checked + " 0/" + Processes.size() + " " + spscanner_System_Processes);
		} catch (InterruptedException e1) {
			// do nothing
		}

		/*
		 * Check the process list and see which configuration test need to be performed on the processes.
		 */
		int i2 = 1;

		// i2 is the 1-based count of processes done, reported after all checks for a process. An
		// exception escaping this block ends the loop early, and the catch below swallows it so
		// shutdown still runs.
		try {
			// Goes through the list of processes from above
			for (final Process P : Processes) {

				log.logDebug("	Checking process:" + P.getName());
				// Check if active is enables/disabled and test isn't past limit
				if (activeTest && ActiveErrorCount < testErrorLimit) {
					// TestActive adds at most one result per call, so the active count stops
					// exactly at testErrorLimit.
					Callable<Integer> c = new Callable<Integer>() {
						@Override
						public Integer call() {
							TestActive(P);
							return 0;
						}
					};

					// The Callable's return value is ignored; wrapping the check makes it possible
					// to wait with a timeout.
					Future<Integer> future = executor.submit(c);

					// On timeout, a tool error is recorded and the task is cancelled and its pool
					// thread interrupted. An ExecutionException or InterruptedException
					// from get is not caught here and leaves through the outer catch, skipping the
					// remaining processes and the properties test.
					try {
						future.get(testTimeout, TimeUnit.SECONDS);
					} catch (TimeoutException e) {
						Health h = new Health();
						h.setName(P.getName());
						h.setMessage(String.format(spscanner_Timeout_On, spscanner_Active_Service_Test));

						try {
							progress.put(String.format(spscanner_Timeout_On, spscanner_Active_Service_Test));
						} catch (InterruptedException e1) {
							// do nothing
						}

						// The third argument 0 is passed as the fallback, and every timeout record
						// reads this same severity key.
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "SystemProcessScanner.testTimeout.severity", 0));
						h.setTestName(TestName());
						h.setSubTestName(spscanner_Active_Service_Test);
						toolErrors.add(h);
						future.cancel(true);
					}
				}
				// Check if schedule is enabled/disabled and the test isn't past limit
				if (scheduleTest && ScheduleErrorCount < testErrorLimit) {
					// Same submit-and-wait pattern as the active check; TestScheduled also adds at
					// most one result per call.
					Callable<Integer> c = new Callable<Integer>() {
						@Override
						public Integer call() {
							TestScheduled(P);
							return 0;
						}
					};

					Future<Integer> future = executor.submit(c);

					try {
						future.get(testTimeout, TimeUnit.SECONDS);
					} catch (TimeoutException e) {
						Health h = new Health();
						h.setName(P.getName());
						h.setMessage(String.format(spscanner_Timeout_On, spscanner_Scheduled_Service_Scheduled_Test));

						try {
							progress.put(String.format(spscanner_Timeout_On, spscanner_Scheduled_Service_Scheduled_Test));
						} catch (InterruptedException e1) {
							// do nothing
						}

						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "SystemProcessScanner.testTimeout.severity", 0));
						h.setTestName(TestName());
						h.setSubTestName(spscanner_Scheduled_Service_Scheduled_Test);
						toolErrors.add(h);
						future.cancel(true);
					}
				}
				// Check if the pastcompletion is enable/disable and the test isn't past limit.
				if (pastCompletionTest && PastCompletionErrorCount < testErrorLimit) {
					// TestPastCompletion can add up to three results in one call (long run,
					// excessive failures, overlap), so this count can pass testErrorLimit within
					// the call that reaches it.
					Callable<Integer> c = new Callable<Integer>() {
						@Override
						public Integer call() {
							TestPastCompletion(P);
							return 0;
						}
					};

					Future<Integer> future = executor.submit(c);

					try {
						future.get(testTimeout, TimeUnit.SECONDS);
					} catch (TimeoutException e) {
						Health h = new Health();
						h.setName(P.getName());
						h.setMessage(String.format(spscanner_Timeout_On, spscanner_PCompletion_Process_Past_Completion));

						try {
							progress.put(String.format(spscanner_Timeout_On, spscanner_PCompletion_Process_Past_Completion));
						} catch (InterruptedException e1) {
							// do nothing
						}

						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "SystemProcessScanner.testTimeout.severity", 0));
						h.setTestName(TestName());
						h.setSubTestName(spscanner_PCompletion_Process_Past_Completion);
						toolErrors.add(h);
						future.cancel(true);
					}
				}

				try {
					// Sent after all enabled checks for this process, including ones that timed
					// out, e.g. "Checked 2/4 system processes." after the second entry.
					progress.put(spscanner_Checked + " " + i2 + "/" + Processes.size() + " " + spscanner_System_Processes);
				} catch (InterruptedException e1) {
					// do nothing
				}

				i2++;
			}

			// Check if the properties test is enabled/disabled and the test isn't past limit
			if (propertiesTest && PropertiesErrorCount < testErrorLimit) {
				// Runs once after all processes, not per process; its timeout record sets no name
				// because it is not tied to one process.
				Callable<Integer> c = new Callable<Integer>() {
					@Override
					public Integer call() {
						TestProperties();
						return 0;
					}
				};
				Future<Integer> future = executor.submit(c);
				try {
					future.get(testTimeout, TimeUnit.SECONDS);
				} catch (TimeoutException e) {
					Health h = new Health();
					h.setMessage(String.format(spscanner_Timeout_On, spscanner_Parameter_Prop_Test));

					try {
						progress.put(String.format(spscanner_Timeout_On, spscanner_Parameter_Prop_Test));
					} catch (InterruptedException e1) {
						// do nothing
					}

					h.setSeverity(Manager.getIntProperty("healthCheckCodes", "SystemProcessScanner.testTimeout.severity", 0));
					h.setTestName(TestName());
					h.setSubTestName(spscanner_Parameter_Prop_Test);
					toolErrors.add(h);
					future.cancel(true);
				}
			}
		} catch (Exception e) {
			// Logs and swallows the error so that executor.shutdown below is still reached.
			log.logError("SPS Execute: " + e.getLocalizedMessage());
			e.printStackTrace();
		}
		// shutdown accepts no new tasks but lets queued or running ones finish; Execute does not
		// wait for them.
		executor.shutdown();

		log.logDebug("Finished System Process Scanner");
	}

	@Override
	public BlockingQueue<String> Progress() {
		// Returns the live queue itself, not a copy.
		return progress;
	}

	@Override
	public List<Health> Results() {
		// Returns the live list itself, not a copy.
		return results;
	}

	@Override
	public List<Health> toolErrors() {
		return toolErrors;
	}

	@Override
	public String TestName() {
		// Set as the test name on every Health record this scanner creates.
		return spscanner_Test_Name;
	}

	@Override
	public void setUserInfo(boolean isAdmin) {
		// isAdmin isn't needed for this test at all.
	}

	/**
	 * Test is to see if the process is turned on. The results will be returned if the process is not activated.
	 * 
	 * @param P
	 *            The process that is being check
	 */
	private void TestActive(Process P) {
		// Looks the process up by name through WorkFlowDef and reports it when isActivated() is
		// false. Any exception from the lookup is logged and produces no result, so a process that
		// cannot be looked up is not reported.
		log.logDebug("	Beginning System Process Active Test");
		try {
			String Name = P.getName();
			WorkFlowDef w = WorkFlowDef.get(WorkFlowDef.getIDForName(Name));
			if (!w.isActivated()) {

				Health h = new Health();
				// The reported name is the one the workflow definition returns, not P.getName().
				h.setName(w.getName());
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "SystemProcessScanner.active.severity", 0));
				h.setMessage(String.format(spscanner_Active_Is_Not_Running, w.getName()));
				h.setRecommendation(spscanner_Active_Turn_On);
				h.setTestName(TestName());
				h.setSubTestName(spscanner_Active_Service_Test);
				h.setLocation(String.format(spscanner_Active_Loc, w.getName()));
				h.setHelpUrl(spscanner_Active_Help);
				h.setFixUrl(spscanner_Active_Fix);
				results.add(h);
				ActiveErrorCount++;

				// Only logs; the check in Execute before submission is what stops further active
				// checks.
				if (ActiveErrorCount >= testErrorLimit) {
					log.logDebug("SPS Active Test: Test Error Limit Reached");
				}
			}
		} catch (Exception e) {
			log.logError("	" + spscanner_Active_Test_Active + ":\n	" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Tests if the schedule for the process is runs at the correct time interval.
	 * 
	 * @param P
	 *            The process that is being check
	 */
	private void TestScheduled(Process P) {
		// Reads the schedule's timing XML and compares the number between the first <interval> and
		// </interval> tags with P's inclusive low..high range. With expected "10" and
		// <interval>15</interval>, 15 > 10 gives one result; with expected "5-15" the same XML
		// passes.
		try {
			log.logDebug("	Beginning System Process Schedule Test");
			// This is to find the <interval> tag in the schedule XML
			String interval_start = "<interval>";
			String interval_end = "</interval>";

			log.logDebug("	Searching for:");
			log.logDebug("		" + interval_start);
			log.logDebug("		" + interval_end);

			Schedule sched = Schedule.getScheduleByServiceName(P.getSchedName());
			String XML = sched.getTimingXML();

			// The slice starts just after the first opening tag and ends at the first closing tag.
			// If the closing tag is absent, end is -1 and substring throws, which the outer catch
			// logs. Whitespace around the number makes parseInt fail.
			int start = XML.indexOf(interval_start) + interval_start.length();
			int end = XML.indexOf(interval_end);
			XML = XML.substring(start, end);

			int ProcessInterval = 0;
			try {
				// A non-integer value leaves ProcessInterval at 0, which is reported whenever the
				// low bound is above 0.
				ProcessInterval = Integer.parseInt(XML);
			} catch (NumberFormatException e) {
				log.logError("SPS Test Scheduled ProcessInterval: " + e.getLocalizedMessage());
			}

			// Check if the interval is within the expected range, and if not return a result.
			if (ProcessInterval < P.getLow() || ProcessInterval > P.getHigh()) {
				Health h = new Health();
				h.setName(P.getName());
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "SystemProcessScanner.schedule.severity", 0));
				h.setMessage(String.format(spscanner_Scheduled_Not_Expected_Interval, P.getName(), P.getExpectedInterval()));
				h.setRecommendation(spscanner_Scheduled_Set_Timing_To);
				h.setSubTestName(spscanner_Scheduled_Service_Scheduled_Test);
				h.setTestName(TestName());
				h.setLocation(String.format(spscanner_Scheduled_Loc, P.getSchedName()));
				h.setHelpUrl(spscanner_Active_Help);
				h.setFixUrl(spscanner_Active_Fix);
				results.add(h);
				ScheduleErrorCount++;

				if (ScheduleErrorCount >= testErrorLimit) {
					log.logDebug("SPS Schedule Test: Test Error Limit Reached");
				}
			}
		} catch (Exception e) {
			// Failures here are logged at debug level, unlike TestActive, which logs at error
			// level.
			log.logDebug("	" + spscanner_Scheduled_Test_Scheduled + ":\n" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Tests if the process past its competion time or isn't completing
	 * 
	 * @param P
	 *            The process that is being check
	 */
	private void TestCompletion(Process P) {
		// Launches the workflow through LaunchTestProcess with a sleepTime property equal to the
		// timeout and reports when the measured run takes longer than that timeout. An inactive
		// workflow returns before anything is launched.
		try {
			log.logDebug("	Beginning System Process Completion Test");
			WorkFlowDef w = WorkFlowDef.get(WorkFlowDef.getIDForName(P.getName()));
			// If the process isn't activated, the test will abort.
			if (!w.isActivated()) {
				log.logDebug("	Process is inactive, aborting execution");
				return;
			} else {
				log.logDebug("	Process is active, beginning execution");
			}

			long time = 0;
			try {
				// Timeout is in milliseconds, default 600000; a non-numeric value leaves time at
				// 0, so any run longer than 0 ms is reported.
				time = Long.parseLong(healthCheckManager.getProperty("SystemProcessScanner.completion.timeout", "600000"));
			} catch (NumberFormatException e) {
				log.logError("SPS Test Completion time: " + e.getLocalizedMessage());
			}

			// Launch the process and time its run
			LaunchTestProcess TestProcess = new LaunchTestProcess(P.getName());
			Properties prop = new Properties();
			prop.put("wfdName", P.getName());
			prop.put("statusReturned", "SUCCESS");
			prop.put("sleepTime", "" + time);

			TestProcess.setProperties(prop);
			TestProcess.setUp();
			// Only testProcess() is timed; setUp() runs before the clock starts.
			Long start_time = new Date().getTime();
			TestProcess.testProcess();
			Long end_time = new Date().getTime();

			if ((end_time - start_time) > time) {
				Health h = new Health();
				h.setName(P.getName());
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "SystemProcessScanner.completion.severity", 0));
				// The time is shown in minutes, e.g. 600000 ms becomes 10.0.
				h.setMessage(String.format(spscanner_Completion_Test_Too_Long, P.getName(), ((float) time / 60000.0)));
				h.setTestName(TestName());
				h.setSubTestName(spscanner_Completion_Service_Completion_Test);
				h.setLocation(spscanner_Completion_Loc);
				h.setHelpUrl(spscanner_Completion_Help);
				h.setFixUrl(spscanner_Completion_Fix);
				results.add(h);
			}
		} catch (Exception e) {
			log.logDebug("	" + spscanner_Completion_Test_Completion + ":\n	" + e.getLocalizedMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Tests if the process's property are set within their optimal ranges
	 * To add to this, just add what process to check onto the healthCheck.properties file under SystemProcessScanner
	 */
	private void TestProperties() {
		// For each prefix it reads a properties-file name and a list of name:expected pairs. It
		// compares each expected value with Manager.getProperty(file, name) by exact string
		// equality and reports one Health per prefix listing every mismatch. With the defaults,
		// the single prefix purge is checked against file archivethread.
		log.logDebug("	Beginning System Process Property Test");
		String[] PrefixList = healthCheckManager.getProperty("SystemProcessScanner.properties.prefixList", "purge").split(",");

		log.logDebug("		Process prefix list:" + healthCheckManager.getProperty("SystemProcessScanner.properties.prefixList", "purge"));
		for (String prefix : PrefixList) {

			String FileLocation = healthCheckManager.getProperty("SystemProcessScanner.properties." + prefix + ".file", "archivethread");
			log.logDebug("		File:" + FileLocation);
			// A prefix whose file setting is null or empty is skipped entirely.
			if (FileLocation != null && !FileLocation.equals("")) {
				// Format of your property name:recommended value
				String[] ValuesToBeChecked = healthCheckManager
						.getProperty(
								"SystemProcessScanner.properties." + prefix + ".check",
								"purge_corePoolSize:1,purge_maxPoolSize:30,purge_keepAliveTime:10000,purge_maxQueueDepth:200000,purge_debug:false,purge_scavengerSleepTime:10000,purge_batchMode:true,purge_batchSize:100")
						.split(",");
				log.logDebug("		Properties:" + healthCheckManager.getProperty("SystemProcessScanner.properties." + prefix + ".check"));

				try {
					// Goes through the properties and checks if each is using the expected value
					String Recommendation = "";
					// Mismatches are collected across all pairs of this prefix, so one Health
					// covers every mismatch for it.
					for (String PropertyToCheck : ValuesToBeChecked) {
						try {
							if (PropertyToCheck.contains(":")) {
								String[] NameAndValue = PropertyToCheck.split(":");
								// An entry with more than one colon, such as "a:b:c", splits into
								// three parts and is skipped, so expected values cannot contain a
								// colon.
								if (NameAndValue.length == 2) {
									String CurrentPropertyValue = null;
									CurrentPropertyValue = Manager.getProperty(FileLocation, NameAndValue[0]);
									String ExpectedValue = NameAndValue[1];
									// A property that comes back null is logged rather than
									// counted as a mismatch.
									if (CurrentPropertyValue != null & ExpectedValue != null) {
										// Comparison is case- and whitespace-sensitive: "True"
										// does not match "true".
										if (!CurrentPropertyValue.equals(ExpectedValue)) {
											Recommendation += String.format(spscanner_Parameter_Set_At, NameAndValue[0], ExpectedValue, CurrentPropertyValue);
										}
									} else {
										log.logDebug(spscanner_Parameter_Test_Prop + ":\n" + String.format(spscanner_Parameter_Error_Finding_Property, NameAndValue[0]));
									}
								}
							}
						} catch (Exception e) {
							// One bad pair is logged, and the loop continues with the next pair.
							log.logDebug("	" + spscanner_Parameter_Test_Prop + ":\n" + e.getMessage());
							e.printStackTrace();
						}
					}
					// If no recommendations were collected, there were no errors.
					if (!Recommendation.equals("")) {

						Health h = new Health();

						h.setName(String.format(spscanner_Parameter_Parameters, prefix));
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "SystemProcessScanner.properties.severity", 0));

						// Names the file with ".properties" appended, e.g. "purge parameters are
						// not set correctly. They can be found in archivethread.properties.",
						// followed by the mismatch lines.
						h.setMessage(String.format(spscanner_Parameter_Incorrect_Parameters, prefix, FileLocation + ".properties") + "\n" + Recommendation);
						h.setRecommendation(spscanner_Parameter_Rec);

						h.setTestName(TestName());
						h.setSubTestName(spscanner_Parameter_Prop_Test);
						h.setLocation(spscanner_Parameter_Loc);
						h.setHelpUrl(spscanner_Parameter_Help);
						h.setFixUrl(spscanner_Parameter_Fix);
						results.add(h);
						PropertiesErrorCount++;

						if (PropertiesErrorCount >= testErrorLimit) {
							log.logDebug("SPS Properties Test: Test Error Limit Reached");
							// break leaves the prefix loop, so once the limit is reached in this
							// call the remaining prefixes are not checked.
							break;
						}
					}
				} catch (Exception e) {
					log.logDebug(spscanner_Parameter_Test_Prop + ":\n" + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Tests if previous runs of the process completed within its expected interval, if it had an excessive amount of failures within the configured time
	 * period, and if its runs overlapped more than the configured overlap amount.
	 * 
	 * @param P
	 *            The process that is being check
	 */
	private void TestPastCompletion(Process P) {
		// Queries past runs of P's schedule and scans each row (start, end, status) for three
		// conditions: a successful run longer than P's high interval in minutes, too many failures
		// within a time window, and more runs open at once than the overlap limit. Each condition
		// yields at most one Health, so a call adds zero to three results.
		log.logDebug("	Beginning System Process Past Completion Test");
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		try {
			conn = getConnection();
			// The named SQL text is used as a format pattern, with the schedule name substituted
			// for its placeholder before the statement is prepared.
			String sql_stmnt = String.format(JDBCService.getNamedSQL(conn, "SystemProcessScanner_pastCompletion"), P.getSchedName());

			log.logDebug("	Query:" + sql_stmnt);

			// Preparing and executing the query
			pstmnt = conn.prepareStatement(sql_stmnt);
			resultSet = JDBCService.executeQuery(conn, pstmnt);

			log.logDebug("	Obtained results from database");
			// Database values
			ArrayList<String> failureStatuses = new ArrayList<String>();
			// Lists the status texts that count as failures; retrieveProperties defaults this
			// setting to 1.
			Collections.addAll(failureStatuses, healthCheckManager.getProperty("SystemProcessScanner.pastCompletion.checkFailuresOn", "").split(","));
			LinkedList<Timestamp> ListofFailureTimes = new LinkedList<Timestamp>();

			// Timeframe for excessive failures
			long failureTimePeriod = 0;
			long failureAmount = 0;

			try {
				// Value is in milliseconds; the default is 600000 when the key is absent, and the
				// value stays 0 when it is not a number.
				failureTimePeriod = Long.parseLong(healthCheckManager.getProperty("SystemProcessScanner.pastCompletion.failureTimePeriod", "600000"));
			} catch (NumberFormatException e) {
				log.logError("SPS Test Scheduled failureTimePeriod: " + e.getLocalizedMessage());
			}

			try {
				// The default is 1 when the key is absent, so a single failure is enough. A
				// non-numeric value leaves 0, which the size check always meets once any failure
				// is seen.
				failureAmount = Long.parseLong(healthCheckManager.getProperty("SystemProcessScanner.pastCompletion.failureAmount", "1"));
			} catch (NumberFormatException e) {
				log.logError("SPS Test Scheduled failureAmount: " + e.getLocalizedMessage());
			}

			// Boolean flags to see which errors were found.
			boolean LongTimeFound = false;
			boolean ExcessiveFailuresFound = false;
			boolean OverlapFound = false;

			List<IntervalPoint<Long>> intervals = new ArrayList<IntervalPoint<Long>>();
			// Looping through the result returned from the search
			while (resultSet.next()) {
				Timestamp start = resultSet.getTimestamp(1);
				Timestamp end = resultSet.getTimestamp(2);
				// Status "0" is treated as a successful run, and only such runs are timed against
				// the high bound. High 10 gives 600000 ms, so an 11-minute run (660000 ms) sets
				// LongTimeFound.
				if (resultSet.getString(3).equals("0")) {
					long timeDifference = end.getTime() - start.getTime();
					if ((timeDifference) > (P.getHigh() * 60000)) {
						LongTimeFound = true;
					}
				} else if (failureStatuses.contains(resultSet.getString(3))) {
					// This is a sliding window of failure end times: after each add, entries at
					// least failureTimePeriod older than the newest are dropped. With period
					// 600000 and amount 3, failures at 0, 200000 and 500000 ms give three entries
					// and a finding. A fourth at 700000 drops the first (700000 - 0 >= 600000) and
					// still leaves three. Trimming measures from the newest entry, so it counts a
					// true window only when rows come in ascending end-time order.
					ListofFailureTimes.add(resultSet.getTimestamp(2));

					// With a period of 0, the loop removes even the newest entry, and the next
					// getLast throws on the empty list; the outer catch then ends the check with
					// no results.
					while ((ListofFailureTimes.getLast().getTime() - ListofFailureTimes.getFirst().getTime()) >= failureTimePeriod) {
						ListofFailureTimes.remove();
					}
					if (ListofFailureTimes.size() >= failureAmount) {
						ExcessiveFailuresFound = true;
					}
				}
				// Every run, whatever its status, feeds the overlap sweep as one start point and
				// one end point; runs whose start equals their end are left out.
				if (start.getTime() != end.getTime()) { // skip zero-length periods
					intervals.add(new IntervalPoint<Long>(IntervalPoint.Side.START, Long.valueOf(start.getTime())));
					intervals.add(new IntervalPoint<Long>(IntervalPoint.Side.END, Long.valueOf(end.getTime())));
				}
			}
			int overlapsFound = 0;
			// The most runs allowed to be open at the same instant before an overlap is reported.
			int tooManyOverlaps = healthCheckManager.getIntProperty("SystemProcessScanner.pastCompletion.overlapAmount");
			// After sorting by time, the sweep adds one at each start and subtracts one at each
			// end, so the counter is the number of runs open at that instant. With limit 1 and
			// runs 0–10 and 5–15, the points 0S, 5S, 10E, 15E give counts 1, 2, 1, 0, and 2
			// exceeds 1, so OverlapFound is set.
			Collections.sort(intervals, new IntervalPointComparator());
			for (int i = 0; i < intervals.size(); i++) {
				IntervalPoint<Long> intervalPoint = intervals.get(i);

				if (intervalPoint.getSide() == IntervalPoint.Side.START) {
					overlapsFound++;
				} else {
					overlapsFound--;
				}

				if (overlapsFound > tooManyOverlaps) {
					OverlapFound = true;
				}
			}

			if (LongTimeFound) {
				Health h = new Health();
				h.setName(P.getName());
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "SystemProcessScanner.pastCompletion.longTimeFound.severity", 0));
				h.setTestName(TestName());
				h.setSubTestName(spscanner_PCompletion_Process_Past_Completion);
				// The time in this message is the low bound in milliseconds, e.g. 10 becomes
				// 600000.
				h.setMessage(String.format(spscanner_PCompletion_Previous_Run_Time, P.getName(), (P.getLow() * 60 * 1000)));
				h.setRecommendation(spscanner_PCompletion_LongRec);
				h.setLocation(spscanner_PCompletion_LongLoc);
				h.setHelpUrl(spscanner_PCompletion_LongHelp);
				h.setFixUrl(spscanner_PCompletion_LongFix);
				results.add(h);
				PastCompletionErrorCount++;

				if (PastCompletionErrorCount >= testErrorLimit) {
					log.logDebug("SPS Past Completion Test: Test Error Limit Reached");
				}
			}

			if (ExcessiveFailuresFound) {
				Health h = new Health();
				h.setName(P.getName());
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "SystemProcessScanner.pastCompletion.excessiveFailuresFound.severity", 0));
				h.setTestName(TestName());
				h.setSubTestName(spscanner_PCompletion_Process_Past_Completion);
				h.setMessage(String.format(spscanner_PCompletion_Excessive_Failures, P.getName()));
				h.setRecommendation(spscanner_PCompletion_ExcessiveRec);
				h.setLocation(spscanner_PCompletion_ExcessiveLoc);
				h.setHelpUrl(spscanner_PCompletion_ExcessiveHelp);
				h.setFixUrl(spscanner_PCompletion_ExcessiveFix);
				results.add(h);
				PastCompletionErrorCount++;

				if (PastCompletionErrorCount >= testErrorLimit) {
					log.logDebug("SPS Past Completion Test: Test Error Limit Reached");
				}
			}

			if (OverlapFound) {
				Health h = new Health();
				h.setName(P.getName());
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "SystemProcessScanner.pastCompletion.overlapFound.severity", 0));
				h.setTestName(TestName());
				h.setSubTestName(spscanner_PCompletion_Process_Past_Completion);
				h.setMessage(String.format(spscanner_PCompletion_OverlapMessage, P.getName()));
				h.setRecommendation(spscanner_PCompletion_OverlapRec);
				h.setLocation(spscanner_PCompletion_OverlapLoc);
				h.setHelpUrl(spscanner_PCompletion_OverlapHelp);
				h.setFixUrl(spscanner_PCompletion_OverlapFix);
				results.add(h);
				PastCompletionErrorCount++;

				if (PastCompletionErrorCount >= testErrorLimit) {
					log.logDebug("SPS Past Completion Test: Test Error Limit Reached");
				}
			}
		} catch (Exception e) {
			// Results are added only after the row loop, so an exception from the query or the
			// loop means no result for this process; it is logged at debug level.
			log.logDebug(spscanner_PCompletion_Past_Completion_Error + ":\n" + e.getLocalizedMessage());
		} finally {
			// Each resource is closed in its own try, so a failure closing one does not skip the
			// rest; the order is result set, statement, then connection.
			try {
				if (resultSet != null)
					resultSet.close();
			} catch (SQLException e) {
				log.logDebug(spscanner_PCompletion_Past_Completion_Error + ":\n" + e.getLocalizedMessage());
			}
			try {
				if (pstmnt != null)
					pstmnt.close();
			} catch (SQLException e) {
				log.logDebug(spscanner_PCompletion_Past_Completion_Error + ":\n" + e.getLocalizedMessage());
			}
			try {
				freeConnection(conn);
			} catch (SQLException e) {
				log.logDebug(spscanner_PCompletion_Past_Completion_Error + ":\n" + e.getLocalizedMessage());
			}
		}
	}

	private static Connection getConnection() throws SQLException {
		// The pool name comes from the dbPool entry of Manager's properties, and freeConnection
		// repeats the lookup to return the connection to that same pool.
		String dbPool = (String) Manager.getProperties().get("dbPool");
		return JDBCService.getConnection(dbPool);
	}

	private static void freeConnection(Connection conn) throws SQLException {
		// The null guard lets the finally block call this when getConnection failed and conn was
		// never assigned.
		if (conn == null) {
			return;
		}
		String dbPool = (String) Manager.getProperties().get("dbPool");
		JDBCService.freeConnection(dbPool, conn);
	}

	@Override
	public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
		// Execute reads its settings at the start and the checks read theirs as they run, so the
		// new manager must be set before Execute for its settings to apply throughout.
		this.healthCheckManager = healthCheckManager;
	}

	/**
	 * Orders interval points by time, and points at the same time by the reverse of Side's natural
	 * order; that tie order decides whether a run ending exactly when another starts counts as
	 * overlapping it.
	 */
	class IntervalPointComparator implements Comparator<IntervalPoint<Long>> {
		@Override
		public int compare(IntervalPoint<Long> o1, IntervalPoint<Long> o2) {
			int retValue = o1.getValue().compareTo(o2.getValue());
			if (retValue == 0) {
				retValue = o1.getSide().compareTo(o2.getSide()) * -1;
			}
			return retValue;
		}
	}
}
