/*
 * Checks the AE execute-cycle settings of queues 1 to 9 and reports low values as Health entries.
 * Execute reads its settings through the HealthCheckManager. For each queue not in the skip list,
 * it runs up to two checks on a thread pool and waits for each with a timeout. averageCycle
 * compares AE_ExecuteCycle.N with an average taken from a named SQL query, and cycleTime compares
 * AE_ExecuteCycleTime.N with a fixed low time. Findings go to results, timeouts go to toolErrors,
 * and status text goes to the progress queue; callers read them through Results(), toolErrors()
 * and Progress().
 */
package com.ibm.si.healthcheck.scanner;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScanInterface;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.jdbc.JDBCService;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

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

public class StaticConfigScanner implements ScanInterface{

	/**
	 * These display strings are looked up once, when the class loads; the second argument is the
	 * text used when the key has no value.
	 */
	static final String scannerName = HealthCheckManager.getString("SCONFIG_SCANNER_NAME", "Static Config Scanner");
	
	static final String sconfig_Test_Name = HealthCheckManager.getString("SCONFIG_TEST_NAME", "Static Config Scanner");
	
	static final String sconfig_Obtaining_Info = HealthCheckManager.getString("SCONFIG_OBTAINING_INFO", "Obtaining AE Execute Cycle information...");
	
	static final String sconfig_Calculating_Average = HealthCheckManager.getString("SCONFIG_CALCULATING_AVERAGE", "Calculating average cycle time...");
	
	static final String sconfig_Checking_Queue = HealthCheckManager.getString("SCONFIG_CHECKING_QUEUE", "Checking queue %s");
	
	static final String test_complete = HealthCheckManager.getString("TEST_COMPLETE", "Test complete.");
	
	static final String test_failed = HealthCheckManager.getString("TEST_FAILED_COMPLETE", "Test failed to complete.");
	
	static final String sconfig_Average_Time = HealthCheckManager.getString("SCONFIG_AVERAGE_SUBTEST", "Average Process Time");
	
	static final String sconfig_Low_Process_Time = HealthCheckManager.getString("SCONFIG_AVERAGE_MESSAGE", "%s has a value lower than the average process time.(%s <= %s)");
	
	static final String sconfig_Increase_Cycle = HealthCheckManager.getString("SCONFIG_AVERAGE_REC", "Increase the queue to have a queue cycle value greater than %s");

	/**
	 * The location, help and fix texts default to empty strings, so findings carry them only when
	 * the keys are configured.
	 */
	static final String sconfig_Average_Loc = HealthCheckManager.getString("SCONFIG_AVERAGE_LOCATION", "");
	
	static final String sconfig_Average_Help = HealthCheckManager.getString("SCONFIG_AVERAGE_HELP", "");
	
	static final String sconfig_Average_Fix = HealthCheckManager.getString("SCONFIG_AVERAGE_FIX", "");
	
	static final String sconfig_Time = HealthCheckManager.getString("SCONFIG_TIME_SUBTEST", "Time");
	
	static final String sconfig_Has_Value_Lower = HealthCheckManager.getString("SCONFIG_TIME_MESSAGE", "%s has a value lower than %s.");

	static final String sconfig_Change_Timing_Greater = HealthCheckManager.getString("SCONFIG_TIME_REC", "Change the timing of the queue to greater than %s.");
	
	static final String sconfig_Time_Loc = HealthCheckManager.getString("SCONFIG_TIME_LOCATION", "");
	
	static final String sconfig_Time_Help = HealthCheckManager.getString("SCONFIG_TIME_HELP", "");
	
	static final String sconfig_Time_Fix = HealthCheckManager.getString("SCONFIG_TIME_FIX", "");
	
	static final String averageCycleName = HealthCheckManager.getString("SCONFIG_AVERAGE_CYCLE_NAME", "Average Cycle Test");
	
	static final String cycleTimeName = HealthCheckManager.getString("SCONFIG_CYCLE_TIME_NAME", "Cycle Time Test");
	
	static final String prog = HealthCheckManager.getString("SCONFIG_PROGRESS", "Completed %s");
	
	static final String progStart = HealthCheckManager.getString("SCONFIG_PROGRESS_START", "Starting %s");
	
	static final String progFin = HealthCheckManager.getString("SCONFIG_PROGRESS_FIN", "Finished %s");
	
	static final String timeoutMessage = HealthCheckManager.getString("SCONFIG_TIMEOUT_MESSAGE", "%s timed out");
	
	static final String timeoutRec = HealthCheckManager.getString("SCONFIG_TIMEOUT_REC", "Increase the test timeout time");
	
	static final String timeoutAverageCycle = HealthCheckManager.getString("SCONFIG_TIMEOUT_AVERAGECYCLE", "Average Cycle Test Timeout");
	
	static final String timeoutCycleTime = HealthCheckManager.getString("SCONFIG_TIMEOUT_CYCLETIME", "Cycle Time Test Timeout");
	
	/**
	 * Property key prefixes: the queue number is appended, so queue 3 reads AE_ExecuteCycle.3 and
	 * AE_ExecuteCycleTime.3.
	 */
	static final String AE_EXECUTE_CYCLE = "AE_ExecuteCycle.";
	
	static final String AE_EXECUTE_CYCLETIME = "AE_ExecuteCycleTime.";
	
	/**
	 * Execute checks queues numbered 1 through this value, inclusive.
	 */
	static final int NUMBER_OF_QUEUES = 9;
	
	/**
	 * Both switches are overwritten from properties at the start of Execute; these initial values
	 * only matter before then.
	 */
	private boolean cycleTimeTest = true;
	
	private boolean cycleAverageTest = true;
	
	/**
	 * Unbounded, so put never blocks; the scanner and its pool tasks add status lines here for a
	 * caller to drain through Progress().
	 */
	private BlockingQueue<String> progress = new LinkedBlockingQueue<String>();
	
	private ArrayList<Health> results = new ArrayList<Health>();
	
	private ArrayList<Health> toolErrors = new ArrayList<Health>();
		
	private static Logger log = LogService.getLogger("healthCheck");

	private HealthCheckManager healthCheckManager = new HealthCheckManager();
	
	/**
	 * Set at the start of Execute, 50 when the property is absent or not a number.
	 */
	int testErrorLimit;
	
	/**
	 * Counters of findings per test. They are incremented inside the pool tasks and read by
	 * Execute before each queue, so once one reaches testErrorLimit that test is skipped for the
	 * remaining queues. Nothing resets them, so they carry over into later Execute calls.
	 */
	int AverageCycleErrorCount = 0;
	
	int CycleTimeErrorCount = 0;
	
	private Properties props = new Properties();
	
	@Override
	public Properties retrieveProperties() {
		props.setProperty("StaticConfigScanner.testTimeout" , healthCheckManager.getProperty("healthCheck", "StaticConfigScanner.testTimeout", Long.toString(120) ));
		props.setProperty("StaticConfigScanner.cycleTime" , healthCheckManager.getProperty("healthCheck", "StaticConfigScanner.cycleTime", Boolean.toString(true) ));
		props.setProperty("StaticConfigScanner.averageCycle" , healthCheckManager.getProperty("healthCheck", "StaticConfigScanner.averageCycle", Boolean.toString(true) ));
		props.setProperty("StaticConfigScanner.cycleTime.lowTime" , healthCheckManager.getProperty("healthCheck", "StaticConfigScanner.cycleTime.lowTime", Integer.toString(60000) ));
		props.setProperty("StaticConfigScanner.skipQueues" , healthCheckManager.getProperty("healthCheck", "StaticConfigScanner.skipQueues", "6,7,8,9" ));
		
		
		return props;
	}
	
	@Override
	public void Execute() {
		// The outer try turns any unexpected exception into a "failed" progress line instead of
		// letting it escape Execute.
		try{
		try{
			progress.put(sconfig_Obtaining_Info);
		}catch(InterruptedException e){}
		log.logDebug("Starting Static Config Scanner");
		long testTimeout;
		try{
			testTimeout = Long.parseLong(healthCheckManager.getProperty("StaticConfigScanner.testTimeout", "120"));
		}catch (NumberFormatException e){
			testTimeout = 120;
			log.logError("SCS testTimeout: " + e.getLocalizedMessage());
		}
		try{
			testErrorLimit = Integer.parseInt(healthCheckManager.getProperty("testErrorLimit", "50"));
		}catch (NumberFormatException e){
			testErrorLimit = 50;
			log.logError("testErrorLimit: " + e.getMessage());
		}
		cycleTimeTest	= Boolean.parseBoolean((healthCheckManager.getProperty("StaticConfigScanner.cycleTime", "true")));
		cycleAverageTest = Boolean.parseBoolean(healthCheckManager.getProperty("StaticConfigScanner.averageCycle", "true"));
		log.logDebug("\tCycle Time Test:" + cycleTimeTest);
		log.logDebug("\tCycle Average Test:" + cycleAverageTest);
		ArrayList<Integer> skipQueues = new ArrayList<Integer>();
		// For example, "6,7,8,9" leaves queues 1 to 5 to be checked.
		String [] stringListofQueues = healthCheckManager.getProperty("StaticConfigScanner.skipQueues", "6,7,8,9").split(",");
		log.logDebug("\tSkip Queues:" + healthCheckManager.getProperty("StaticConfigScanner.skipQueues", "6,7,8,9"));
		int queueNumber = 0;
		// If an entry does not parse, queueNumber keeps its previous value, so that number is
		// added again, or 0 for a first entry; 0 matches no queue because the loop below starts at
		// 1.
		for ( int i = 0; i < stringListofQueues.length; i++){
			try{
				queueNumber = Integer.parseInt(stringListofQueues[i]);
			}catch(NumberFormatException e ){
				log.logError("SCS queueNumber: " + e.getLocalizedMessage());
			}
			skipQueues.add(queueNumber);
		}
		// If the property does not parse, lowTime stays 0, so only a negative cycle time would be
		// reported.
		int tempLowTime = 0;
		try{
			tempLowTime = Integer.parseInt(healthCheckManager.getProperty("StaticConfigScanner.cycleTime.lowTime", "60000"));
		}catch(NumberFormatException e){
			log.logError("SCS lowTime: " + e.getLocalizedMessage());
		}
		// Copied into a final local so the anonymous Callable below can capture it.
		final int lowTime = tempLowTime;
		BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
		// With an unbounded work queue the pool never grows past its three core threads. Execute
		// also waits on each future before submitting the next, so checks normally run one at a
		// time.
		ExecutorService executor = new ThreadPoolExecutor(3, 5, 600, TimeUnit.SECONDS, workQueue);
		for (int i = 1; i <= NUMBER_OF_QUEUES; i++){
			if (!skipQueues.contains(i)){
				try{
					// String.format ignores the extra NUMBER_OF_QUEUES argument when the pattern
					// has only one %s, so the default text shows just the queue number.
					progress.put(String.format(sconfig_Checking_Queue, i, NUMBER_OF_QUEUES));
				}catch(InterruptedException e){}
				// Logs the whole contents of the progress queue, not only the latest line.
				log.logDebug("\t" + progress );
				final int queueNum = i;
	
				if ( cycleAverageTest && AverageCycleErrorCount < testErrorLimit){
					
					try{
						progress.put(sconfig_Calculating_Average);
					}catch(InterruptedException e){}
					// The average is recomputed from the database for every checked queue, so each
					// queue costs one query while this test is enabled.
					final double average = CalculateAverage();
					log.logDebug("\tAverage Time:" + average );
					log.logDebug("Starting Average Cycle Test");
					
					try{
						progress.put(String.format(progStart, averageCycleName));
					}catch(InterruptedException e){}
					Callable<Integer> c = new Callable<Integer>(){
						@Override
						public Integer call(){
							averageCycle(queueNum, average);
							return 0;
						}
					};
					// The check runs on a pool thread so that a slow property lookup or database
					// call is bounded by testTimeout seconds.
					Future<Integer> future = executor.submit(c);
					try{
						// On timeout, the future is cancelled and its pool thread interrupted after
						// a timeout entry has been recorded in toolErrors.
						future.get(testTimeout, TimeUnit.SECONDS);
					}catch(TimeoutException e){
						Health h = new Health();
						h.setName(averageCycleName);
						h.setMessage(String.format(timeoutMessage, averageCycleName));
						try{
							progress.put(String.format(timeoutMessage, averageCycleName));
						}catch(InterruptedException e1){}
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "StaticConfigScanner.testTimeout.severity", 0));
						h.setRecommendation(timeoutRec);
						h.setTestName(scannerName);
						h.setSubTestName(timeoutAverageCycle);
						toolErrors.add(h);
						future.cancel(true);
					}catch(InterruptedException e){
						log.logError("SCS Average Cycle Test Interrupted: " + e.getLocalizedMessage());
					}catch(ExecutionException e){
						log.logError("SCS Average Cycle Test Execution: " + e.getLocalizedMessage());
					}
					log.logDebug("Finished Average Cycle Test");
					
					try{
						progress.put(String.format(progFin, averageCycleName));
					}catch(InterruptedException e){}
					
				}
				
				// Runs independently of the average test, so a queue can produce findings from
				// both.
				if ( cycleTimeTest && CycleTimeErrorCount < testErrorLimit){
					log.logDebug("Starting Cycle Time Test");
					try{
						progress.put(String.format(progStart, cycleTimeName));
					}catch(InterruptedException e){}
					Callable<Integer> c = new Callable<Integer>(){
						@Override
						public Integer call(){
							cycleTime(queueNum, lowTime);
							return 0;
						}
					};
					Future<Integer> future = executor.submit(c);
					try{
						future.get(testTimeout, TimeUnit.SECONDS);
					}catch(TimeoutException e){
						Health h = new Health();
						h.setName(cycleTimeName);
						h.setMessage(String.format(timeoutMessage, cycleTimeName));
						try{
							progress.put(String.format(timeoutMessage, cycleTimeName));
						}catch(InterruptedException e1){}
						// Timeout severity comes from the healthCheckCodes properties and defaults
						// to 0.
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "StaticConfigScanner.testTimeout.severity", 0));
						h.setRecommendation(timeoutRec);
						h.setTestName(scannerName);
						h.setSubTestName(timeoutCycleTime);
						toolErrors.add(h);
						future.cancel(true);
					}catch(InterruptedException e){
						log.logError("SCS Cycle Time Test Interrupted: " + e.getLocalizedMessage());
					}catch(ExecutionException e){
						log.logError("SCS Cycle Time Test Execution: " + e.getLocalizedMessage());
					}
					
					log.logDebug("Finished Cycle Time Test");
					try{
						progress.put(String.format(progFin, cycleTimeName));
					}catch(InterruptedException e){}
					
				}
				
			}
			
		}
		// shutdown lets any task still running finish, but the pool accepts no new work.
		executor.shutdown();
		try{
			progress.put(test_complete);
		}catch(InterruptedException e){}
		}catch (Exception e){
		try{
			progress.put(test_failed);
		}catch(InterruptedException e1){}
		log.logDebug(sconfig_Test_Name + ":\n" + e.getLocalizedMessage());
		e.printStackTrace();
	}
		log.logDebug("Finished Static Config Scanner");
	}

	@Override
	public BlockingQueue<String> Progress() {
		return progress;
	}

	@Override
	public List<Health> Results(){
		return results;
	}
	
	@Override
	public List<Health> toolErrors(){
		return toolErrors;
	}
	
	@Override 
	public String TestName(){
		return sconfig_Test_Name;
	}

	/**
	 * Reads AE_ExecuteCycle.i and records a finding when it is below average. A missing or
	 * non-numeric value leaves Cycle at 0, which is flagged whenever average is positive. When
	 * average is 0, as after an empty or failed query, only negative values are flagged.
	 */
	private void averageCycle(int i, double average){
		 
			int Cycle = 0;
			try{
				Cycle = Integer.parseInt(Manager.getProperty("noapp", AE_EXECUTE_CYCLE + i));
			}catch(NumberFormatException e){
				log.logError("SCS Cycle: " + e.getLocalizedMessage());
			}
			log.logDebug("\t\tCycle:" + Cycle);
			if (Cycle < average){
				log.logDebug("\t\t\tCycle (" + Cycle + ") was less than average (" + average + ") for queue " + i);		
				Health h = new Health();
				h.setName(AE_EXECUTE_CYCLE + i);
				h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes", "StaticConfigScanner.averageCycle.severity", 0));
				// The message shows the raw property text and the truncated average. For example,
				// a cycle of 45 against an average of 45.7 is flagged and reads "(45 <= 45)".
				h.setMessage(String.format(sconfig_Low_Process_Time, AE_EXECUTE_CYCLE + Integer.toString(i), Manager.getProperty("noapp", AE_EXECUTE_CYCLE + i), (int)average));
				h.setRecommendation(String.format(sconfig_Increase_Cycle, (int)average));
				h.setTestName(TestName());
				h.setSubTestName(sconfig_Average_Time);
				h.setLocation(sconfig_Average_Loc);
				h.setHelpUrl(sconfig_Average_Help);
				h.setFixUrl(sconfig_Average_Fix);
				results.add(h);
				AverageCycleErrorCount++;
				if (AverageCycleErrorCount >= testErrorLimit){
					log.logDebug("SCS Average Cycle Test: Test Error Limit Reached");
				}
			}
			
		
	}
	
	/**
	 * Same pattern as averageCycle, but the threshold is the configured lowTime in place of a
	 * database average. With the default 60000, a value of 30000 is flagged and 60000 is not.
	 */
	private void cycleTime(int i,int lowTime){
		 
				int cycleTime = 0;
				try{
					cycleTime = Integer.parseInt(Manager.getProperty("noapp", AE_EXECUTE_CYCLETIME + i));
				}catch(NumberFormatException e){
					log.logError("SCS cycleTime: " + e.getLocalizedMessage());
				}
				log.logDebug("\t\tCycle Time:" + cycleTime);
				if (cycleTime < lowTime){
					log.logDebug("\t\t\tCycle time (" + cycleTime + ") was less than low time (" + lowTime + ") for queue " + i);
					Health h = new Health();
					h.setName(AE_EXECUTE_CYCLETIME + i);
					h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes", "StaticConfigScanner.cycleTime.severity", 0));
					h.setMessage(String.format(sconfig_Has_Value_Lower, AE_EXECUTE_CYCLETIME + Integer.toString(i), Integer.toString(lowTime)));
					h.setRecommendation(String.format(sconfig_Change_Timing_Greater, Integer.toString(lowTime)));
					h.setTestName(TestName());
					h.setSubTestName(sconfig_Time);
					h.setLocation(sconfig_Time_Loc);
					h.setHelpUrl(sconfig_Time_Help);
					h.setFixUrl(sconfig_Time_Fix);
					results.add(h);
					CycleTimeErrorCount++;
					if (CycleTimeErrorCount >= testErrorLimit){
						log.logDebug("SCS Cycle Time Test: Test Error Limit Reached");
					}
				}
				
			
	}
	
	/**
	 * Averages the first column over all rows of the StaticConfigScanner_Average query. For rows
	 * 30, 50 and 70 the total is 150 and the result is 50.0. The result is 0 when there are no
	 * rows, when the total is 0, or when a SQLException occurs, because average is assigned only
	 * after the loop.
	 */
	private double CalculateAverage(){
		log.logDebug("Calculating Average Cycle Time");
		Connection conn = null;
		PreparedStatement pstmnt = null;
		ResultSet resultSet = null;
		double average = 0;
		try{
			conn = getConnection();
			String sql_stmnt = JDBCService.getNamedSQL(conn, "StaticConfigScanner_Average");
			pstmnt = conn.prepareStatement(sql_stmnt);
			resultSet = JDBCService.executeQuery(conn, pstmnt);
			log.logDebug("\tDatabase results obtained");
			int number_Of_Processes= 0;
			int total = 0;
			while(resultSet.next()){
				total += resultSet.getInt(1);
				number_Of_Processes++;
			}
			if ( total != 0){
				average = (double)total / number_Of_Processes;
				log.logDebug("\tAverage Calculated:"+ average);
			}
		}catch(SQLException e){
			log.logDebug("Static Config Calculate Average:\n" + e.getLocalizedMessage());
		}finally{
			try{
				if(resultSet != null)
					resultSet.close();
			}catch(SQLException e){
				log.logDebug("Static Config Calculate Average:\n" + e.getLocalizedMessage());
			}
			try{
				if(pstmnt != null)
					pstmnt.close();
			}catch(SQLException e){
				log.logDebug("Static Config Calculate Average:\n" + e.getLocalizedMessage());
			}
			try{
				freeConnection(conn);
			}catch(SQLException e){
				log.logDebug("Static Config Calculate Average:\n" + e.getLocalizedMessage());
			}
		}
		return average;
	}
	
    static private Connection getConnection() throws SQLException
    {
        // The pool name is read from the "dbPool" property on each call; freeConnection looks it
        // up the same way, so both calls use the same pool.
        String dbPool = (String) Manager.getProperties().get("dbPool");
        return JDBCService.getConnection(dbPool);
    }

    static private void freeConnection(Connection conn) throws SQLException
    {
        // A null connection means getConnection failed, so the finally block in CalculateAverage
        // can call this unconditionally.
        if (conn == null)
        {
            return;
        }
        String dbPool = (String) Manager.getProperties().get("dbPool");
        JDBCService.freeConnection(dbPool, conn);
    }

	@Override
	public void setUserInfo(boolean isAdmin) {
		
	}

	@Override
	public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
		this.healthCheckManager = healthCheckManager;
	}
}
