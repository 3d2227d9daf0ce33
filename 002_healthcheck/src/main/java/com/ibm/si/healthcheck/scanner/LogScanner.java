/*
 * Scans the directory named by the si_config LOG_DIR property for two signs of trouble: visibility
 * logs reporting that the warehouse input bounded queue is full, and any log mentioning an
 * OutOfMemoryException. Execute reads the timeout, error limit and on/off switches from the
 * health-check manager, then submits each enabled scan to a thread pool and waits for it up to the
 * timeout. A scan that finds matching files adds one Health record to results, while a scan that
 * times out adds a Health record to toolErrors instead. Progress strings go onto a queue that
 * Progress() hands out. Results, toolErrors and the two error counters are instance state that
 * persists across calls to Execute.
 */
package com.ibm.si.healthcheck.scanner;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScanInterface;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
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

public class LogScanner implements ScanInterface {

	/**
	 * Returned by TestName and set as the test name on every Health record this scanner builds.
	 */
	final static String scannerName = HealthCheckManager.getString("LS_SCANNER_NAME", "Log Scanner");

	final static String prog = HealthCheckManager.getString("LS_PROGRESS", "Completed %s");
	final static String progStart = HealthCheckManager.getString("LS_PROGRESS_START", "Starting %s");
	final static String progFin = HealthCheckManager.getString("LS_PROGRESS_FIN", "Finished %s");

	final static String dmiName = HealthCheckManager.getString("LS_DMIQUEUE_NAME", "DMI Queue Full Test");
	/**
	 * The %s receives the comma-separated names of the matching files built in dmiQueue.
	 */
	final static String dmiMessage = HealthCheckManager.getString("LS_DMIQUEUE_MESSAGE", "The following visibility logs show that the DMI Queue is full: %s");
	final static String dmiRec = HealthCheckManager.getString("LS_DMIQUEUE_REC", "Increase the threads, make Database faster, or turn down event generation");
	final static String dmiSubtest = HealthCheckManager.getString("LS_DMIQUEUE_SUBTEST", "DMI Queue Full Check");
	final static String dmiLoc = HealthCheckManager.getString("LS_DMIQUEUE_LOCATION", "");
	final static String dmiHelp = HealthCheckManager.getString("LS_DMIQUEUE_HELP", "");
	final static String dmiFix = HealthCheckManager.getString("LS_DMIQUEUE_FIX", "");

	final static String oomName = HealthCheckManager.getString("LS_OOMEXCEPTION_NAME", "Out of Memory Exception Test");
	final static String oomMessage = HealthCheckManager.getString("LS_OOMEXCEPTION_MESSAGE", "The following logs show an Out of Memory Exception: %s");
	final static String oomRec = HealthCheckManager.getString("LS_OOMEXCEPTION_REC", "Increase memory available");
	final static String oomSubtest = HealthCheckManager.getString("LS_OOMEXCEPTION_SUBTEST", "Out of Memory Exception Check");
	final static String oomLoc = HealthCheckManager.getString("LS_OOMEXCEPTION_LOCATION", "");
	final static String oomHelp = HealthCheckManager.getString("LS_OOMEXCEPTION_HELP", "");
	final static String oomFix = HealthCheckManager.getString("LS_OOMEXCEPTION_FIX", "");

	/**
	 * The %s receives a test's display name, e.g. "DMI Queue Full Test timed out".
	 */
	final static String timeoutMessage = HealthCheckManager.getString("LS_TIMEOUT_MESSAGE", "%s timed out");
	final static String timeoutRec = HealthCheckManager.getString("LS_TIMEOUT_REC", "Increase the test timeout time");
	final static String timeoutDMIQueue = HealthCheckManager.getString("LS_TIMEOUT_DMIQUEUE", "DMI Queue Test Timeout");
	final static String timeoutOutOfMemory = HealthCheckManager.getString("LS_TIMEOUT_OUTOFMEMORY", "Out of Memory Test Timeout");

	/**
	 * Unbounded, so put never waits for space; the empty InterruptedException catches around put
	 * exist only because put declares that exception.
	 */
	BlockingQueue<String> progress = new LinkedBlockingQueue<String>();

	/**
	 * results is filled only by the two scan methods, each adding at most one entry per run;
	 * toolErrors only by timeouts in Execute. Neither list is cleared here, so repeated Execute
	 * calls on one instance accumulate entries.
	 */
	ArrayList<Health> results = new ArrayList<Health>();
	ArrayList<Health> toolErrors = new ArrayList<Health>();

	/**
	 * Replaced by setHealthCheckManager; Execute reads its settings from whichever manager is set
	 * when it runs.
	 */
	HealthCheckManager healthCheckManager = new HealthCheckManager();

	private static Logger log = LogService.getLogger("healthCheck");

	private boolean dmiQueue;
	private boolean outOfMemory;

	int testErrorLimit;

	/**
	 * Each counter rises by one per scan run that finds matches. Once it reaches testErrorLimit,
	 * Execute skips that test on later calls: with a limit of 2, two runs with hits mean the third
	 * call runs no scan of that kind.
	 */
	int DMIQueueErrorCount = 0;
	int OutOfMemoryErrorCount = 0;

	private Properties props;

	public LogScanner() {
		props = new Properties();
	}

	/**
	 * Fills the same Properties object on every call with the three settings, defaulting to 120
	 * seconds and both tests on, so each call overwrites values in an object a caller may already
	 * hold.
	 */
	public Properties retrieveProperties() {

		props.setProperty("LogScanner.testTimeout",healthCheckManager.getProperty("healthCheck", "LogScanner.testTimeout", "120"));
		props.setProperty("LogScanner.dmiQueue", healthCheckManager.getProperty("healthCheck", "LogScanner.dmiQueue", "true"));
		props.setProperty("LogScanner.outOfMemory", healthCheckManager.getProperty("healthCheck", "LogScanner.outOfMemory", "true"));

		return props;
	}

	@Override
	public void Execute() {

		// Kept as 120 seconds if the configured value does not parse as a long.
		long testTimeout = 120;

		try {

			testTimeout = Long.parseLong(this.healthCheckManager.getProperty("LogScanner.testTimeout", "120"));

		} catch (NumberFormatException e) {
			log.logError("LS testTimeout: " + e.getLocalizedMessage());
		}

		try {

			// Reset on every Execute; an unparsable value falls back to 50.
			testErrorLimit = Integer.parseInt(this.healthCheckManager.getProperty("testErrorLimit", "50"));

		} catch (NumberFormatException e) {
			testErrorLimit = 50;
			log.logError("testErrorLimit: " + e.getMessage());
		}

		// Boolean.parseBoolean gives true only for "true" in any case, so a value such as "yes"
		// turns the test off.
		boolean dmiQueue = Boolean.parseBoolean(this.healthCheckManager.getProperty("LogScanner.dmiQueue", "true"));
		boolean outOfMemory = Boolean.parseBoolean(this.healthCheckManager.getProperty("LogScanner.outOfMemory", "true"));

		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		// The core size is 3, and the work queue is unbounded, so the pool never grows past three
		// threads. The executor is shut down once its tests have been waited on.
		ExecutorService executor = new ThreadPoolExecutor(3, 5, 600, TimeUnit.SECONDS, workQueue);

		if (dmiQueue && (DMIQueueErrorCount < testErrorLimit)) {

			log.logDebug("Starting DMI Queue Test");

			try {
				progress.put(String.format(progStart, dmiName));
			} catch (InterruptedException ex) {
			}

			// Wraps the void scan so it can be submitted and timed; the returned 0 only marks
			// completion.
			Callable<Integer> c = new Callable<Integer>() {

				@Override
				public Integer call() {
					dmiQueue();
					return 0;
				}

			};

			Future<Integer> future = executor.submit(c);

			try {

				// The tests run one after another because this blocks until the DMI test ends or
				// the timeout passes. A timeout cancels the task and interrupts its pool thread.
				future.get(testTimeout, TimeUnit.SECONDS);

			} catch (TimeoutException e) {

				// A timed-out test is reported as a tool error, not a result, with severity read
				// from healthCheckCodes and defaulting to 0.
				Health h = new Health();

				h.setName(dmiName);
				h.setMessage(String.format(timeoutMessage, dmiName));
				try {
					progress.put(String.format(timeoutMessage, dmiName));
				} catch (InterruptedException ex) {
				}
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "LogScanner.testTimeout.severity", 0));
				h.setRecommendation(timeoutRec);
				h.setTestName(scannerName);
				h.setSubTestName(timeoutDMIQueue);

				toolErrors.add(h);
				future.cancel(true);

			} catch (InterruptedException e) {
				// These two failures are only logged: no Health record is made and the finished
				// progress message is still queued. An exception thrown inside the scan arrives
				// here wrapped in ExecutionException.
				log.logError("CS DMI Queue Test Interrupted: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {
				log.logError("CS DMI Queue Test Execution: " + e.getLocalizedMessage());
			}

			log.logDebug("Finished DMI Queue Test");

			try {
				progress.put(String.format(progFin, dmiName));
			} catch (InterruptedException ex) {
			}
		}

		// Same sequence as the DMI block, run only after that block has finished or timed out.
		if (outOfMemory && (OutOfMemoryErrorCount < testErrorLimit)) {

			log.logDebug("Starting Out of Memory Test");

			try {
				progress.put(String.format(progStart, oomName));
			} catch (InterruptedException ex) {
			}

			Callable<Integer> c = new Callable<Integer>() {

				@Override
				public Integer call() {
					outOfMemory();
					return 0;
				}

			};

			Future<Integer> future = executor.submit(c);

			try {

				future.get(testTimeout, TimeUnit.SECONDS);

			} catch (TimeoutException e) {

				Health h = new Health();

				h.setName(oomName);
				h.setMessage(String.format(timeoutMessage, oomName));
				try {
					progress.put(String.format(timeoutMessage, oomName));
				} catch (InterruptedException ex) {
				}
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "LogScanner.testTimeout.severity", 0));
				h.setRecommendation(timeoutRec);
				h.setTestName(scannerName);
				h.setSubTestName(timeoutOutOfMemory);

				toolErrors.add(h);
				future.cancel(true);

			} catch (InterruptedException e) {
				log.logError("CS Out of Memory Test Interrupted: " + e.getLocalizedMessage());
			} catch (ExecutionException e) {
				log.logError("CS Out of Memory Test Execution: " + e.getLocalizedMessage());
			}

			log.logDebug("Finished Out of Memory Test");

			try {
				progress.put(String.format(progFin, oomName));
			} catch (InterruptedException ex) {
			}
		}
		// Stops the pool from accepting tasks but does not wait for any still running.
		executor.shutdown();
	}

	@Override
	public BlockingQueue<String> Progress() {
		// The live queue is returned, so entries taken by a caller are removed from it.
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
		return scannerName;
	}

	@Override
	public void setUserInfo(boolean isAdmin) {
	}

	public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
		this.healthCheckManager = healthCheckManager;
	}

	/**
	 * Lists LOG_DIR, reads each top-level file whose name starts with visibility.log and each such
	 * file one directory level down, stopping at the first line containing the phrase. For
	 * example, if visibility.log and visibility.log.1 both match, the message lists
	 * "visibility.log, visibility.log.1".
	 */
	private void dmiQueue() {

		String logDirectory = Manager.getProperty("si_config", "LOG_DIR");

		StringBuilder sb = new StringBuilder();
		
		File file = new File(logDirectory);

		File[] logs = file.listFiles();

		String currentLine;

		// One reader variable serves every file; the finally block closes only the last reader
		// opened for the current top-level entry.
		BufferedReader br = null;

		for (File f : logs) {
			try {
				if (!f.isDirectory()) {					
					// startsWith lets rotated names such as visibility.log.2 match as well.
					if (f.getName().toLowerCase().startsWith("visibility.log")) {
						br = new BufferedReader(new FileReader(f.getPath()));
						while ((currentLine = br.readLine()) != null) {
							// The line is lowercased and the phrase is already lowercase, so the
							// match ignores case.
							if (currentLine.toLowerCase().contains("aft warehouse input boundedqueue has reached capacity")) {
								sb.append(f.getName() + ", ");
								break;
							}
						}
					}
				} else {
					// Only the immediate children of each subdirectory are checked; deeper
					// directories are not searched.
					File[] visLogs = f.listFiles(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String name) {
							return name.toLowerCase().startsWith("visibility.log");
						}

					});

					for (File visFile : visLogs) {
						br = new BufferedReader(new FileReader(visFile.getPath()));
						while ((currentLine = br.readLine()) != null) {
							if (currentLine.toLowerCase().contains("aft warehouse input boundedqueue has reached capacity")) {
								sb.append(visFile.getName() + ", ");
								break;
							} 
						}
						// Closed inside the loop because br is reassigned for the next file and
						// the finally block would only close the last one.
						br.close();

					}
				}
			} catch (IOException e) {
				// An IOException abandons the rest of the current top-level entry, including
				// remaining files in a subdirectory, and the loop moves to the next entry.
				log.logError("Log Scanner DMI Queue: " + e.getLocalizedMessage());
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException ex) {
					log.logError("Log Scanner DMI Queue: " + ex.getLocalizedMessage());
				}
			}
		}

		if (sb.length() > 0) {
			// drop the trailing ", " separator
			sb.delete(sb.length()-2, sb.length());

			Health h = new Health();

			h.setTestName(scannerName);
			h.setName(dmiName);
			h.setMessage(String.format(dmiMessage, sb.toString()));
			// Severity comes from the healthCheckCodes group, defaulting to 0.
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "LogScanner.dmiQueue.severity", 0));
			h.setRecommendation(dmiRec);
			h.setSubTestName(dmiSubtest);
			h.setLocation(dmiLoc);
			h.setHelpUrl(dmiHelp);
			h.setFixUrl(dmiFix);

			results.add(h);

			// Counted once per run with matches, not once per matching file.
			DMIQueueErrorCount++;

			if (DMIQueueErrorCount >= testErrorLimit) {

				log.logDebug("LS DMI Queue Test: Test Error Limit Reached");

			}
		}
	}

	/**
	 * Unlike dmiQueue, reads every file whatever its name and descends two directory levels,
	 * appending each file name at most once on its first line containing outofmemoryexception,
	 * compared case-insensitively.
	 */
	public  void outOfMemory() {

		String logDirectory = Manager.getProperty("si_config", "LOG_DIR");

		StringBuilder sb = new StringBuilder();

		File file = new File(logDirectory);

		File[] logs = file.listFiles();

		String currentLine;

		BufferedReader br = null;

		for (File f : logs) {

			try {
				if (!f.isDirectory()) {
					br = new BufferedReader(new FileReader(f.getPath()));
					while ((currentLine = br.readLine()) != null) {
						if (currentLine.toLowerCase().contains("outofmemoryexception")) {
							sb.append(f.getName() + ", ");
							break;
						}
					}
				} else {
					
					// First-level children of a top-level directory; files are read, directories
					// are listed once more.
					File[] memLogs = f.listFiles();
					
					for (File memFile : memLogs) {
						if (!memFile.isDirectory()) {
							br = new BufferedReader(new FileReader(memFile.getPath()));
							while ((currentLine = br.readLine()) != null) {
								if (currentLine.toLowerCase().contains("outofmemoryexception")) {
									sb.append(memFile.getName() + ", ");
									break;
								}
							}
							br.close();
						} else {
							// Entries of this second-level listing are opened directly, without
							// checking whether they are directories.
							File[] memLogs2 = memFile.listFiles();
							
							for (File memFile2 : memLogs2) {
								br = new BufferedReader(new FileReader(memFile2.getPath()));
								while ((currentLine = br.readLine()) != null) {
									if (currentLine.toLowerCase().contains("outofmemoryexception")) {
										sb.append(memFile2.getName() + ", ");
										break;
									}
								}
								br.close();
							}
						}						
						
					}
				}
			} catch (IOException e) {
				// Any read failure ends the scan of the current top-level entry; names already
				// appended stay in the message.
				log.logError("Log Scanner Out of Memory: " + e.getLocalizedMessage());
			} finally {
				try {
					if (br != null) {
						br.close();
					}
				} catch (IOException ex) {
					log.logError("Log Scanner Out of Memory: " + ex.getLocalizedMessage());
				}
			}
		}
		if (sb.length() > 0) {
			// drop the trailing ", " separator
			sb.delete(sb.length()-2, sb.length());
			Health h = new Health();

			h.setTestName(scannerName);
			h.setName(oomName);
			h.setMessage(String.format(oomMessage, sb.toString()));
			// Severity is read from healthCheckCodes, defaulting to 0, as for the DMI scan.
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "LogScanner.outOfMemory.severity", 0));
			h.setRecommendation(oomRec);
			h.setSubTestName(oomSubtest);
			h.setLocation(oomLoc);
			h.setHelpUrl(oomHelp);
			h.setFixUrl(oomFix);

			results.add(h);

			// Compared with testErrorLimit only for the debug message here; Execute applies the
			// limit before the next run.
			OutOfMemoryErrorCount++;

			if (OutOfMemoryErrorCount >= testErrorLimit) {

				log.logDebug("LS Out of Memory Test: Test Error Limit Reached");

			}
		}
	}
}
