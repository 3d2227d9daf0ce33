/*
 * Runs a list of scans one after another, each on a pool thread under a time limit, while a second
 * thread made for each scan relays that scan's progress messages to a shared queue. BeginTests
 * loads settings once and builds the report path and report set. Then, for each scan, it starts
 * the relay thread, submits the scan and waits for it, stops and joins the relay, and records the
 * scan's results and failures. Other threads can follow along through getProgress and
 * getUpdatedTests, and can poll isFinished before reading results, summaries and reports. The
 * timeout and report name are static fields, so every instance shares them.
 */
package com.ibm.si.healthcheck.controller;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.HealthSummary;
import com.ibm.si.healthcheck.PdfScanResults;
import com.ibm.si.healthcheck.Report;
import com.ibm.si.healthcheck.ScanInterface;
import com.ibm.si.healthcheck.ScanResults;
import com.ibm.si.healthcheck.TestProgress;
import com.ibm.si.healthcheck.TestProgress.Status;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Drives the health check.
 *
 */
public class HealthCheckController implements Runnable{

    /**
     * Each text is looked up through HealthCheckManager, and the second argument is the default
     * text if no value is found.
     */
    private static final String IN_PROGRESS = HealthCheckManager.getString("IN_PROGRESS", "In Progress");
    private static final String TIMEOUT_ON = HealthCheckManager.getString("TIMEOUT_ON", "Timeout On:");
    private static final String TIMEOUT_NAME = HealthCheckManager.getString("TIMEOUT_NAME", "Timeout Exception");
    private static final String TIMEOUT_MSG = HealthCheckManager.getString("TIMEOUT_MSG", "%s took longer than %s seconds");
    private static final String TIMEOUT_REC = HealthCheckManager.getString("TIMEOUT_REC", "Increase the time allotted to run");
    private static final String TESTS_COMPLETE = HealthCheckManager.getString("TESTS_COMPLETE", "All tests complete");
    private static final String REPORT_CREATED_AT = HealthCheckManager.getString("REPORT_CREATED_AT", "Report Created At:");
    private static final String ERRORS = HealthCheckManager.getString("ERRORS", "errors");
    private static final String GENERATING_REPORTS = HealthCheckManager.getString("GENERATING_REPORTS", "Generating Reports");
    /**
     * Assigned once in the static block below, because a static final field has to be set before
     * the class is used.
     */
    private static final String VERSION;

    /**
     * Set by BeginTests before each relay thread starts, and read by run and getCurrentTestName.
     * It stays null until the first scan begins, so getCurrentTestName throws NullPointerException
     * if it is called before then.
     */
    ScanInterface currentTest;

    /**
     * This flag controls the relay loop in run. BeginTests sets it to true before starting each
     * relay thread and to false once the scan has been waited on.
     */
    volatile boolean executing = false;
    /**
     * Makes sure Initialize runs only once for each controller, even if BeginTests is called
     * again.
     */
    boolean initialized = false;
    /**
     * Volatile, so a thread polling isFinished sees the change made at the end of BeginTests.
     */
    volatile boolean finished = false;
    boolean isAdmin = false;
    
    /**
     * This is the limit for each scan, in seconds. It defaults to 1200 and is shared by all
     * instances because it is static.
     */
    static long executionTime;
    
    static String reportName;
    /**
     * Collects the results of every scan in run order, and getResults returns this list itself.
     */
    private ArrayList<Health> allResults = new ArrayList<Health>();
    private ArrayList<Health> toolErrors = new ArrayList<Health>();
    
    private List<HealthSummary> summaries = new ArrayList<HealthSummary>();
    /**
     * Each scan adds two entries here: STARTED when it is submitted and COMPLETE once it has been
     * handled. The queue is unbounded, so add and put never block.
     */
    private BlockingQueue<TestProgress> updatedTests = new LinkedBlockingQueue<TestProgress>();
    /**
     * Holds the per-test headers, timeout notices and relayed scan messages, in the order they
     * were posted.
     */
    private BlockingQueue<String> progressMessages = new LinkedBlockingQueue<String>();
    private List<Report> reports = new ArrayList<Report>();
    private HealthCheckManager healthCheckManager;
    
    private static Logger log;
    
    static {
        // A separate manager instance is created here only to read the version. The logger is also
        // made here so that it exists before any method logs.
        HealthCheckManager tmp = new HealthCheckManager();
        VERSION = tmp.getProperty("version", "version unkown, property file error");
        log = LogService.getLogger("healthCheck");
    }

    /**
     * Returns the health check version number.
     * 
     * @return String
     */
    public static String getVersion(){
        return(VERSION);
    }

    /**
     * Initialize the controller
     */
    private void Initialize(){
        // If a manager was given through setHealthCheckManager first, it is kept; otherwise a
        // default one is created.
        if(healthCheckManager==null){
            healthCheckManager = new HealthCheckManager();
        }
        try{
            // A value that cannot be parsed, such as "abc", falls back to 1200 seconds and is
            // logged.
            executionTime = Long.parseLong(healthCheckManager.getProperty("timeout", "1200"));
        } catch(NumberFormatException e){
            executionTime = 1200L;
            log.logError("\tInitialize:"+e.getMessage());
        }
        // This is only a file name at this point. BeginTests later turns it into a full path.
        reportName = healthCheckManager.getProperty("reportName", "Report.pdf");
        initialized = true;
    }
    
    /**
     * This is the entry point.
     * Runs TestCases
     * @param testCases
     */
    public void BeginTests(ArrayList<Object> testCases){
        
        // Loads the timeout and report name before they are used below.
        if(!initialized){
            Initialize();
        }
        log.log("Given "+testCases.size()+" to run.");

        // Despite its name, this holds the platform's file separator, which is used to build the
        // path.
        String osLineSeparator = System.getProperty("file.separator");
        
        String installDir = Manager.getProperty("si_config", "INSTALL_DIR");
        // For example, with INSTALL_DIR /opt/si and the default name, the path becomes
        // /opt/si/reports/healthcheck/Report.pdf. The static field is overwritten with this full
        // path.
        reportName = installDir+osLineSeparator+"reports"+osLineSeparator+"healthcheck"+osLineSeparator + reportName;
        File file = new File(reportName);
        try{
            // mkdirs also returns false when the directory already exists, which is why a false
            // result is only logged at debug level.
            if(!file.getParentFile().mkdirs()){
                log.logDebug("Could not create reports/healthCheck directory. It may already exist.");
            } else{
                log.logDebug("Created reports/healthCheck directory.");
            }
        } catch(SecurityException se){
            log.logError("Could not create reports/healthCheck directory. " +se.getLocalizedMessage());
        }
        ScanResults results = new PdfScanResults(reportName);
        // A 1-based counter for the header. For example, the third of five scans prints
        // "Name:3/5".
        Integer i = 1;
        
        // create reports to pass to embedded scans
        ((PdfScanResults) results).setOutputReports(this.generateReportObjects());
        

        
        for(Object o: testCases){
            ArrayList<Health> subResults = new ArrayList<Health>();

            // Every element must implement ScanInterface. Any other type makes this cast throw
            // ClassCastException, which ends the run.
            final ScanInterface si = (ScanInterface)o;
            // Must be set before the relay thread starts, because run reads currentTest straight
            // away.
            currentTest = si;
            
            // pass the health check manager
            si.setHealthCheckManager(healthCheckManager);
            
            // tell the scan if the user is admin or not
            si.setUserInfo(this.isAdmin);
            
            // The same header goes to the console, to the log and to the progress queue.
            System.out.println("----------"+si.TestName()+":"+i+"/"+testCases.size()+"----------");
            log.log("----------"+si.TestName()+":"+i+"/"+testCases.size()+"----------");
            try{
                progressMessages.put("----------"+si.TestName()+":"+i+"/"+testCases.size()+"----------");
            } catch(InterruptedException e){
            }
            // The relay thread runs this controller's run method.
            Thread t = new Thread(this, "Health Check");
            // Set before start so that the relay loop does not see false and exit at once.
            executing = true;
            t.start();

            BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
            // A new executor is created for every test and shut down once the test has been waited
            // on. A timed-out test is cancelled and its worker thread interrupted before the loop
            // moves on.
            ExecutorService executor = new ThreadPoolExecutor(3, 5, 600, TimeUnit.SECONDS, workQueue);

            // Wraps Execute so that an exception it throws comes back from future.get as an
            // ExecutionException. The returned 0 is not used.
            Callable<Integer> C = new Callable<Integer>(){
                public Integer call(){
                    si.Execute();
                    return 0;
                }
            };
            
            Future<Integer> future = executor.submit(C);
            
            // Posted after submitting the scan, so a reader sees STARTED only once the scan has
            // been queued to run.
            updatedTests.add(new TestProgress(si.TestName(), IN_PROGRESS, Status.STARTED));
            try{
                // Waits at most executionTime seconds. A timeout, or any other failure of the test,
                // becomes a Health entry among the tool errors.
                future.get(executionTime, TimeUnit.SECONDS);
            } catch(TimeoutException e){
                
                log.logError(TIMEOUT_ON+si.TestName());
                try{
                    progressMessages.put(TIMEOUT_ON+si.TestName());
                } catch(InterruptedException e1){}
                
                Health h = new Health();
                h.setTestName(si.TestName());
                h.setName(TIMEOUT_NAME);
                // The severity comes from the timeout.severity key in healthCheckCodes and
                // defaults to 0. The generic failure branch below uses the same key.
                h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes", "timeout.severity", 0));
                // For example, this gives "ScanX took longer than 1200 seconds".
                h.setMessage(String.format(TIMEOUT_MSG, si.TestName(), executionTime));
                h.setRecommendation(TIMEOUT_REC);
                subResults.add(h);
                future.cancel(true);
            } catch(Exception e){
                log.logError("BeginTests future:\n"+e.getLocalizedMessage());
                Health h = new Health();
                h.setTestName(si.TestName());
                h.setName(si.TestName());
                h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes", "timeout.severity", 0));
                // Uses the cause when one exists, so an ExecutionException reports the exception
                // thrown by Execute itself.
                h.setMessage((e.getCause() != null ? e.getCause() : e).toString());
                subResults.add(h);
            }
            executor.shutdown();
            // Must come before the join. While executing is still true the relay loop keeps
            // running, so join would never return.
            executing = false;

            try{
                // Waits for the relay thread to finish its last drain, so all progress messages
                // are queued before COMPLETE is posted.
                t.join();
            } catch(Exception e){
                log.logError("BeginTests join:\n"+e.getLocalizedMessage());
            }
            ArrayList<Health> scanResults = (ArrayList<Health>)si.Results();
            List<Health> scanToolResults = si.toolErrors();
            if(scanToolResults != null){
                subResults.addAll(scanToolResults);
            }
            try{
                
                // Reports the number of health entries as errors, for example "4 errors". A null
                // result list counts as "0 errors".
                if (scanResults != null){
                    updatedTests.put(new TestProgress(si.TestName(), scanResults.size()+" "+ERRORS, Status.COMPLETE));
                } else{
                    updatedTests.put(new TestProgress(si.TestName(), "0 "+ERRORS, Status.COMPLETE));
                }
            } catch(InterruptedException e){
            }
            results.printToFile((ArrayList<Health>)scanResults, si.TestName());
            // The subResults list holds the timeout or failure entry, if there was one, plus the
            // scan's own tool errors.
            results.addErrors(subResults);
            if(scanResults != null){
                allResults.addAll((ArrayList<Health>)scanResults);
            }

            if(subResults != null){
                toolErrors.addAll((ArrayList<Health>)subResults);
            }
            // Moves the header counter on to the next scan.
            i++;
        }
        try{
            progressMessages.put("----------"+TESTS_COMPLETE+"----------");
        } catch(InterruptedException e){}
        System.out.println("----------"+TESTS_COMPLETE+"----------");
        log.logDebug("----------"+TESTS_COMPLETE+"----------");
        try{
            progressMessages.put("----------"+GENERATING_REPORTS+"----------");
        } catch(InterruptedException e){}
        // Summaries are read before EndPrint, and the output reports are read after it.
        summaries = ((PdfScanResults)results).getSummaries();
        results.EndPrint();
        reports = ((PdfScanResults)results).getOutputReports();
        log.logDebug(REPORT_CREATED_AT);
        System.out.println(REPORT_CREATED_AT);
        for(Report report : reports)
        {
            System.out.println(report.getFileName());
            log.logDebug(report.getFileName());
        }
        // Set before the intermediate file is deleted, so a thread polling isFinished may see true
        // while the delete is still in progress.
        finished = true;

        // Delete xml report
        File f = new File(reportName);
        try{
            // The result of delete is ignored, so a failed delete is not reported. Only a
            // SecurityException is logged.
            f.delete();
        }catch(SecurityException se){
            log.logError("Health Check Controller: Delete XML report "+se.getLocalizedMessage());
        }
    }
    
    /**
     * Runs within the thread created in BeginTests.
     * Relays progress messages of the current test while it executes.
     */
    public void run(){
        // Polls every 500 ms. Since executing is volatile, the loop sees the update from the
        // other thread.
        while(executing){
            // The size check means take is called only while an item is waiting, so this thread
            // does not block there. Each message is prefixed with the scan name, as in
            // "ScanX:message".
            while( currentTest.Progress().size() > 0){
                try{
                    String temp = currentTest.TestName()+":"+currentTest.Progress().take();
                    System.out.println(temp);
                    log.logDebug(temp);
                    progressMessages.put(temp);
                } catch(InterruptedException e){
                    log.logError("Progress message queue interrupted");
                }


            }
            try{
                Thread.sleep(500);
            } catch(Exception e){
                log.logError("Controller run:"+e.getLocalizedMessage());
            }
        }

        // A final drain after executing turns false. It picks up messages the scan posted after
        // the last poll.
        while(currentTest.Progress().size() > 0){
            try{
                String temp = currentTest.TestName()+":"+currentTest.Progress().take();
                System.out.println(temp);
                log.logDebug(temp);
                progressMessages.put(temp);
            } catch(InterruptedException e){
                log.logError("Progress message queue interrupted");
            }
        }
    }

    private List<Report> generateReportObjects()
    {
        // The reports property is a comma-separated list of entries written as extension or
        // extension:regex.
        String[] reportList = healthCheckManager.getProperty("reports", "").split(",");
        List<Report> reports = new ArrayList<Report>();
        for(String reportItem : reportList)
        {
            // An entry with nothing around its colon, such as ":", splits into an empty array and
            // is skipped.
            String[] reportAndRegex = reportItem.split(":");
            String extension = "";
            if(reportAndRegex.length == 0)
            {
                log.logDebug("Report contains no extension or regular expression, skipping");
                continue;
            }
            extension = reportAndRegex[0];
            String regExpr = "";
            // Only an entry with exactly two parts sets the regex. For example, "csv:.*Err.*"
            // gives the regex ".*Err.*", while "pdf" or "csv:a:b" keeps an empty regex.
            if(reportAndRegex.length != 2)
            {
                log.logDebug("Defaulting report(" + reportName + ", " + extension + ", " + regExpr + ")");
            }
            else
            {
                regExpr = reportAndRegex[1];
            }
            // Each report gets reportName. Because this method is called after BeginTests builds
            // the full path, every report receives that full path.
            Report report = new Report(reportName, extension, regExpr);
            reports.add(report);
            log.logDebug("Adding new report(" + reportName + ", " + extension + ", " + regExpr + ")");
        }
        return reports;
    }
    
    /**
     * Returns all tool errors
     * @return List<Health>
     */
    public List<Health> getToolErrors(){
        // Returns the field itself, so callers share the list that BeginTests adds to.
        log.logDebug("Returning "+toolErrors.size()+" tool errors");
        return toolErrors;
    }
    
    /**
     * Returns |allResults|
     * @return List<Health>
     */
    public List<Health> getResults(){
        log.logDebug("Returning "+allResults.size()+" health's");
        return allResults;
    }
    
    /**
     * Returns summaries
     * @return List<HealthSummary>
     */
    public List<HealthSummary> getSummaries(){
        // This stays an empty list until BeginTests reaches the end of its run.
        log.logDebug("Returning "+summaries.size()+" summaries");
        return summaries;
    }

    /**
     * Readers should wait for true here before reading results, summaries or reports.
     */
    public boolean isFinished(){
        return(finished);
    }
    
    /**
     * Returns the live queue, so a consumer that takes from it removes the messages for every
     * other reader.
     */
    public BlockingQueue<String> getProgress(){
        return progressMessages;
    }
    
    public BlockingQueue<TestProgress> getUpdatedTests(){
        return this.updatedTests;
    }
    
    /**
     * Returns currentTestName
     * @return String
     */
    public String getCurrentTestName(){
        return(currentTest.TestName());
    }
    
    /**
     * Sets the user as admin
     * @param isAdmin
     */
    public void setUserAsAdmin(boolean isAdmin){
        // Passed to each scan at the start of that scan, so it must be set before BeginTests to
        // take effect.
        this.isAdmin = isAdmin;
    }
    
    /**
     * A manager set before the first BeginTests is the one Initialize keeps. Setting it later
     * replaces the manager used for the following scans.
     */
    public void setHealthCheckManager(HealthCheckManager h){
        healthCheckManager = h;
    }
    
    public List<Report> getReports()
    {
        // This stays empty until BeginTests has finished printing.
        log.logDebug("Returning " + reports.size() + " reports");
        return reports;
    }
}
