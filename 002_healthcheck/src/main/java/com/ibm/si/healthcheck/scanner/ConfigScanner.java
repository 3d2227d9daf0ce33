/*
 * Runs a fixed series of configuration checks against the running installation, its JVM and its
 * database, and records each finding as a Health object. Execute reads switches and thresholds
 * through healthCheckManager, submits each enabled check to a thread pool, and waits on it up to a
 * timeout before starting the next, so the checks normally run one after another. Each check
 * appends findings to results and bumps its own counter, which stops it early and skips it on a
 * later run once testErrorLimit is reached. Timeouts become toolErrors entries, and start, finish
 * and timeout messages go to the progress queue read through Progress().
 */
package com.ibm.si.healthcheck.scanner;

import com.ibm.si.healthcheck.ChartHealth;
import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScanInterface;
import com.ibm.si.healthcheck.pdf.graphics.DataItem;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.jdbc.JDBCProps;
import com.sterlingcommerce.woodstock.util.frame.jdbc.JDBCService;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.MemoryUsage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * **********************************************************************************
 * CS Health Check Test
 * This test checks for various errors related to Configuration settings within the Sterling Commerce System.
 * It checks for errors relating to Expired Certificates, Port Issues,
 * Load Balancing Issues and Heap Size to Nursery Size Issues.
 *
 ***********************************************************************************
 */
public class ConfigScanner implements ScanInterface {
    // GLOBAL VARIABLES
    BlockingQueue<String> progress = new LinkedBlockingQueue<String>();
    // List of detected errors
    ArrayList<Health> results = new ArrayList<Health>();
    // List of errors in the test itself (timeouts, etc)
    ArrayList<Health> toolErrors = new ArrayList<Health>();
    // Health Check Manager
    private HealthCheckManager healthCheckManager = new HealthCheckManager();
    /**
     * One logger is shared by every instance. Every check writes its debug and error lines through
     * it, and database or file failures inside a check are only logged here, never turned into a
     * Health entry.
     */
    private static Logger log = LogService.getLogger("healthCheck");
    // Constants
    private static final String osFileSeparator = System.getProperty("file.separator");

    /**
     * 24 * 60 * 60 * 1000 is evaluated in int arithmetic as 86,400,000, which fits in an int, and
     * is then widened to long. expCertsTest multiplies it by a day count to move the expiry cutoff
     * forward or back.
     */
    private static final long MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000; // Millisec in a day

    // Scanner Parameters (messages, recommendations, etc.)

    // Scanner
    static final String scannerName = HealthCheckManager.getString("CS_TEST_NAME", "Config Scanner");
    /**
     * Progress templates take the display name of a check, so format(progStart, certsName) gives
     * "Starting Expired Certificates Test" with the default texts. Like every template below, it
     * is fetched once, when the class loads, because these fields are static finals.
     */
    static final String progStart = HealthCheckManager.getString("CS_PROGRESS_START", "Starting %s");
    static final String progFin = HealthCheckManager.getString("CS_PROGRESS_FIN", "Finished %s");

    // Expired Certificates
    static final String certsName = HealthCheckManager.getString("CS_CERTS_NAME", "Expired Certificates Test");
    /**
     * The two placeholders take the certificate NAME column and the NOT_AFTER value as printed by
     * java.sql.Date.toString, which uses the yyyy-mm-dd form.
     */
    static final String certsMessage = HealthCheckManager.getString("CS_CERTS_MESSAGE", "The certificate \"%s\" expires on %s.");
    static final String certsRec = HealthCheckManager.getString("CS_CERTS_REC", "Renew the certificate");
    static final String certsSubtest = HealthCheckManager.getString("CS_CERTS_SUBTEST", "Expired Certificates Check");
    static final String certsLoc = HealthCheckManager.getString("CS_CERTS_LOCATION", "");
    static final String certsHelp = HealthCheckManager.getString("CS_CERTS_HELP", "");
    static final String certsFix = HealthCheckManager.getString("CS_CERTS_FIX", "");

    // Oracle Load Balancing
    static final String loadBalName = HealthCheckManager.getString("CS_LOADBAL_NAME", "Oracle RAC URL Setup Check");
    /**
     * The placeholder takes the JDBC pool name. loadBalSubtest also takes the pool name, so each
     * pool that fails gets its own sub-test label.
     */
    static final String loadBalMessage = HealthCheckManager.getString("CS_LOADBAL_MESSAGE", "The URL for the %s pool is not set up for failover only");
    static final String loadBalRec = HealthCheckManager.getString("CS_LOADBAL_REC", "Turn load_balancing off");
    static final String loadBalSubtest = HealthCheckManager.getString("CS_LOADBAL_SUBTEST", "URL Check for %s");
    static final String loadBalLoc = HealthCheckManager.getString("CS_LOADBAL_LOCATION", "");
    static final String loadBalHelp = HealthCheckManager.getString("CS_LOADBAL_HELP", "");
    static final String loadBalFix = HealthCheckManager.getString("CS_LOADBAL_FIX", "");

    // Oracle Active Connections
    static final String activeConName = HealthCheckManager.getString("CS_ACTCON_NAME", "Active Connections Test");
    static final String activeConMessage = HealthCheckManager.getString("CS_ACTCON_MESSAGE", "More than one RAC node is active at a time");
    static final String activeConRec = HealthCheckManager.getString("CS_ACTCON_REC", "Turn off RAC");
    static final String activeConSubtest = HealthCheckManager.getString("CS_ACTCON_SUBTEST", "Active Connections Check");
    static final String activeConLoc = HealthCheckManager.getString("CS_ACTCON_LOCATION", "");
    static final String activeConHelp = HealthCheckManager.getString("CS_ACTCON_HELP", "");
    static final String activeConFix = HealthCheckManager.getString("CS_ACTCON_FIX", "");

    // Nursery to Heap Ratio
    static final String nurseryName = HealthCheckManager.getString("CS_NURSERY_NAME", "Nursery to Heap Test");
    /**
     * %d receives the configured threshold, not the measured ratio, and %% prints a literal
     * percent sign. With the default 30 the message reads "The nursery is more than 30% of the
     * heap".
     */
    static final String nurseryMessage = HealthCheckManager.getString("CS_NURSERY_MESSAGE", "The nursery is more than %d%% of the heap");
    static final String nurseryRec = HealthCheckManager.getString("CS_NURSERY_REC", "Increase the heap size of decrease the nursery size");
    static final String nurserySubtest = HealthCheckManager.getString("CS_NURSERY_SUBTEST", "Nursery to Heap Test");
    static final String nurseryLoc = HealthCheckManager.getString("CS_NURSERY_LOCATION", "");
    static final String nurseryHelp = HealthCheckManager.getString("CS_NURSERY_HELP", "");
    static final String nurseryFix = HealthCheckManager.getString("CS_NURSERY_FIX", "");
    /**
     * Labels for the two slices of the pie chart that nursery() attaches to its finding.
     */
    static final String nurserySpace = HealthCheckManager.getString("CS_NURSERY_SPACE", "Nursery Space (%)");
    static final String nurseryOther = HealthCheckManager.getString("CS_NURSERY_OTHER", "Other (%)");

    // Thread Stealing
    static final String stealingName = HealthCheckManager.getString("CS_THREADSTEALING_NAME", "Thread Stealing Test");
    /**
     * The single %s takes the comma-separated list of queue numbers that threadStealing() builds,
     * for example "2,5".
     */
    static final String stealingMessage = HealthCheckManager.getString("CS_THREADSTEALING_MESSAGE",
            "Queue(s) %s has/have StealThreads enabled." + "AllowStealing is not enabled appropriately for other queues.");
    static final String stealingRec = HealthCheckManager.getString("CS_THREADSTEALING_REC",
            "Disable StealThreads in queue(s) %s if Thread Steal not used or Enable AllowStealing appropriately for other queues.");
    static final String stealingSubtest = HealthCheckManager.getString("CS_THREADSTEALING_SUBTEST", "Thread Stealing Check");
    static final String stealingLoc = HealthCheckManager.getString("CS_THREADSTEALING_LOCATION", "");
    static final String stealingHelp = HealthCheckManager.getString("CS_THREADSTEALING_HELP", "");
    static final String stealingFix = HealthCheckManager.getString("CS_THREADSTEALING_FIX", "");

    // Jetty Threads
    static final String jettyName = HealthCheckManager.getString("CS_JETTYTHREADS_NAME", "Jetty Threads Test");
    static final String jettyMinMessage = HealthCheckManager.getString("CS_JETTYTHREADS_MIN_MESSAGE", "The minimum amount of jetty threads has been changed");
    /**
     * %d takes the expected minimum from the settings, so the recommendation names the value to go
     * back to rather than the value found.
     */
    static final String jettyMinRec = HealthCheckManager.getString("CS_JETTYTHREADS_MIN_REC", "Change the minimum amount of jetty threads back to %d");
    static final String jettyMinSubtest = HealthCheckManager.getString("CS_JETTYTHREADS_MIN_SUBTEST", "Minimum Jetty Threads Check");
    static final String jettyMinLoc = HealthCheckManager.getString("CS_JETTYTHREADS_MIN_LOCATION", "");
    static final String jettyMinHelp = HealthCheckManager.getString("CS_JETTYTHREADS_MIN_HELP", "");
    static final String jettyMinFix = HealthCheckManager.getString("CS_JETTYTHREADS_MIN_FIX", "");
    static final String jettyMaxMessage = HealthCheckManager.getString("CS_JETTYTHREADS_MAX_MESSAGE", "The maximum amount of jetty threads has been changed");
    static final String jettyMaxRec = HealthCheckManager.getString("CS_JETTYTHREADS_MAX_REC", "Change the maximum amount of jetty threads back to %d");
    static final String jettyMaxSubtest = HealthCheckManager.getString("CS_JETTYTHREADS_MAX_SUBTEST", "Maximum Jetty Threads Check");
    static final String jettyMaxLoc = HealthCheckManager.getString("CS_JETTYTHREADS_MAX_LOCATION", "");
    static final String jettyMaxHelp = HealthCheckManager.getString("CS_JETTYTHREADS_MAX_HELP", "");
    static final String jettyMaxFix = HealthCheckManager.getString("CS_JETTYTHREADS_MAX_FIX", "");

    // Customer Overrides
    static final String overridesName = HealthCheckManager.getString("CS_OVERRIDES_NAME", "Customer Overrides Test");
    /**
     * %s receives a bare file name from the properties directory, not a full path.
     */
    static final String overridesMessage = HealthCheckManager.getString("CS_OVERRIDES_MESSAGE",
            "%s has been changed from the original install");
    static final String overridesRec = HealthCheckManager.getString("CS_OVERRIDES_REC", "Get a fresh version of the file");
    static final String overridesSubtest = HealthCheckManager.getString("CS_OVERRIDES_SUBTEST", "Customer Overrides Check");
    static final String overridesLoc = HealthCheckManager.getString("CS_OVERRIDES_LOCATION", "");
    static final String overridesHelp = HealthCheckManager.getString("CS_OVERRIDES_HELP", "");
    static final String overridesFix = HealthCheckManager.getString("CS_OVERRIDES_FIX", "");

    // jGroups
    static final String jgroupsName = HealthCheckManager.getString("CS_JGROUPS_NAME", "jGroups Configuration Test");
    /**
     * jGroups() appends a list of every node with status 0 after this text when it builds the
     * final message.
     */
    static final String jgroupsMessage = HealthCheckManager.getString("CS_JGROUPS_MESSAGE", "At least one member node dies or deliberately left");
    static final String jgroupsRec = HealthCheckManager.getString("CS_JGROUPS_REC", "Investigate the cause of leaving node");
    static final String jgroupsSubtest = HealthCheckManager.getString("CS_JGROUPS_SUBTEST", "jGroups Configureation Check");
    static final String jgroupsLoc = HealthCheckManager.getString("CS_JGROUPS_LOCATION", "");
    static final String jgroupsHelp = HealthCheckManager.getString("CS_JGROUPS_HELP", "");
    static final String jgroupsFix = HealthCheckManager.getString("CS_JGROUPS_FIX", "");

    // Heap High Water Mark
    static final String waterMarkName = HealthCheckManager.getString("CS_HEAPWATERMARK_NAME", "Heap High Water Mark Test");
    /**
     * The three %s placeholders take the percent threshold, the peak heap use in megabytes rounded
     * to two places, and the configured maximum heap. %% prints a percent sign.
     */
    static final String waterMarkMessage = HealthCheckManager.getString("CS_HEAPWATERMARK_MESSAGE",
            "The heap high water mark is less than %s%% of the maximum heap size (%s of %s MB)");
    static final String waterMarkRec = HealthCheckManager.getString("CS_HEAPWATERMARK_REC", "Reduce the maximum heap size to better fit the heap size requirements");
    static final String waterMarkSubtest = HealthCheckManager.getString("CS_HEAPWATERMARK_SUBTEST", "Heap High Water Mark Test");
    static final String waterMarkLoc = HealthCheckManager.getString("CS_HEAPWATERMARK_LOCATION", "");
    static final String waterMarkHelp = HealthCheckManager.getString("CS_HEAPWATERMARK_HELP", "");
    static final String waterMarkFix = HealthCheckManager.getString("CS_HEAPWATERMARK_FIX", "");

    // Ports
    static final String portsName = HealthCheckManager.getString("CS_PORTS_NAME", "Multiple Ports Test");
    /**
     * The two %s take the service names of the later row and of the earlier row that share one
     * port on one node.
     */
    static final String portsMessage = HealthCheckManager.getString("CS_PORTS_MESSAGE", "Both %s and %s use the same port.");
    static final String portsRec = HealthCheckManager.getString("CS_PORTS_REC", "Assign a different port to either of the two adapters.");
    static final String portsSubtest = HealthCheckManager.getString("CS_PORTS_SUBTEST", "Multiple Ports Test");
    static final String portsLoc = HealthCheckManager.getString("CS_PORTS_LOCATION", "");
    static final String portsHelp = HealthCheckManager.getString("CS_PORTS_HELP", "");
    static final String portsFix = HealthCheckManager.getString("CS_PORTS_FIX", "");

    // Timeouts
    static final String timeoutMessage = HealthCheckManager.getString("CS_TIMEOUT_MESSAGE", "%s timed out");
    static final String timeoutRec = HealthCheckManager.getString("CS_TIMEOUT_REC", "Increase the test timeout time");
    /**
     * Sub-test labels used only on timeout entries, one for each check.
     */
    static final String timeoutJGroups = HealthCheckManager.getString("CS_TIMEOUT_JGROUPS", "jGroups Test Timeout");
    static final String timeoutPorts = HealthCheckManager.getString("CS_TIMEOUT_PORTS", "Ports Test Timeout");
    static final String timeoutThreadStealing = HealthCheckManager.getString("CS_TIMEOUT_THREADSTEALING", "Thread Stealing Test Timeout");
    static final String timeoutExpiredCerts = HealthCheckManager.getString("CS_TIMEOUT_EXPIREDCERTS", "Expired Certificates Test Timeout");
    static final String timeoutHeapHighWaterMark = HealthCheckManager.getString("CS_TIMEOUT_HEAPHIGHWATERMARK", "Heap High Water Mark Test Timeout");
    static final String timeoutJettyThreads = HealthCheckManager.getString("CS_TIMEOUT_JETTYTHREADS", "Jetty Threads Timeout");
    static final String timeoutNurseryToHeapRatio = HealthCheckManager.getString("CS_TIMEOUT_NURSERYHEAPRATIO", "Nursery to Heap Ratio Test Timeout");
    static final String timeoutOverrides = HealthCheckManager.getString("CS_TIMEOUT_OVERRIDES", "Customer Overrides Test Timeout");
    static final String timeoutLoadBalancing = HealthCheckManager.getString("CS_TIMEOUT_LOADBALANCING", "Load Balancing Test Timeout");
    static final String timeoutActiveConnections = HealthCheckManager.getString("CS_TIMEOUT_ACTIVECONNECTIONS", "Active Connections Test Timeout");

    // Default test error limit
    int testErrorLimit;

    // Variables that store the new number of errors found for a particular test.
    // Each test has its own variable
    int JGroupsErrorCount = 0;
    /**
     * The counters are instance fields and are only ever incremented in this class. A second call
     * to Execute on the same instance therefore starts from the previous run's counts, and it
     * skips any check whose count already reached the limit.
     */
    int PortsErrorCount = 0;
    int ThreadStealingErrorCount = 0;
    int ExpiredCertificateErrorCount = 0;
    int HeapHighWaterMarkErrorCount = 0;
    int JettyThreadsErrorCount = 0;
    int NurseryToHeapRatioErrorCount = 0;
    int OverridesErrorCount = 0;
    int LoadBalancingErrorCount = 0;
    int ActiveConnectionsErrorCount = 0;

    // Properties filled with default values
    private Properties props = new Properties();

    /**
     * Publishes the scanner's settings with their current values, falling back to the defaults
     * shown. Every call writes into the same props instance and returns it. The two Oracle
     * switches are added only when JDBCService reports an Oracle database, which matches the guard
     * around those checks in Execute.
     */
    @Override
    public Properties retrieveProperties() {
        props.setProperty("ConfigScanner.testTimeout", healthCheckManager.getProperty("healthCheck", "ConfigScanner.testTimeout", "120"));

        props.setProperty("ConfigScanner.expiredCertificate", healthCheckManager.getProperty("healthCheck", "ConfigScanner.expiredCertificate", "true"));
        // This default ignore list is identical to the fallback that expCertsTest uses for the
        // same key.
        props.setProperty(
                "ConfigScanner.expiredCertificate.ignore",
                healthCheckManager.getProperty("healthCheck", "ConfigScanner.expiredCertificate.ignore",
                        "ASISslCert,B2BHttp,DefDBCrypt,OpsDrv,OpsKey,UIKey,cla2auth,cla2ssl,doccrypto"));
        // Zero days means only certificates whose NOT_AFTER is already before the current time are
        // flagged. A positive value widens the window ahead of today, as traced in expCertsTest.
        props.setProperty("ConfigScanner.expiredCertificate.daysUntilExpiration",
                healthCheckManager.getProperty("healthCheck", "ConfigScanner.expiredCertificate.daysUntilExpiration", "0"));

        // getDBType is compared with the exact string "Oracle", the same test Execute uses before
        // running the two Oracle checks.
        if (JDBCService.getDBType().equals("Oracle")) {
            props.setProperty("ConfigScanner.loadBalancing", healthCheckManager.getProperty("healthCheck", "ConfigScanner.loadBalancing", "true"));
            props.setProperty("ConfigScanner.activeConnections", healthCheckManager.getProperty("healthCheck", "ConfigScanner.activeConnections", "true"));
        }

        props.setProperty("ConfigScanner.nurseryToHeapRatio", healthCheckManager.getProperty("healthCheck", "ConfigScanner.nurseryToHeapRatio", "true"));
        props.setProperty("ConfigScanner.nurseryToHeapRatio.maxNursery",
                healthCheckManager.getProperty("healthCheck", "ConfigScanner.nurseryToHeapRatio.maxNursery", "30"));

        props.setProperty("ConfigScanner.threadStealing", healthCheckManager.getProperty("healthCheck", "ConfigScanner.threadStealing", "true"));
        props.setProperty("ConfigScanner.jettyThreads", healthCheckManager.getProperty("healthCheck", "ConfigScanner.jettyThreads", "true"));
        props.setProperty("ConfigScanner.jettyThreads.maximum", healthCheckManager.getProperty("healthCheck", "ConfigScanner.jettyThreads.maximum", "100"));
        props.setProperty("ConfigScanner.jettyThreads.minimum", healthCheckManager.getProperty("healthCheck", "ConfigScanner.jettyThreads.minimum", "5"));
        props.setProperty("ConfigScanner.overrides", healthCheckManager.getProperty("healthCheck", "ConfigScanner.overrides", "true"));
        // Execute passes a longer fallback list for the same key, adding entries such as
        // jdbc.properties, pages.properties and wizards.xml. Keep both defaults in mind when
        // changing either one.
        props.setProperty(
                "ConfigScanner.overrides.ignore",
                healthCheckManager.getProperty("healthCheck", "ConfigScanner.overrides.ignore",
                        "retrieve.properties,retrieve.properties.in,ACTIVEMQDynamicclasspath.cfg,ACTIVEMQDynamicclasspath.cfg.in,CmdLine2server.properties,CmdLine2server.properties.in,customer_overrides.properties,customer_overrides.properties.in"));

        props.setProperty("ConfigScanner.jGroups", healthCheckManager.getProperty("healthCheck", "ConfigScanner.jGroups", "true"));
        props.setProperty("ConfigScanner.heapHighWaterMark", healthCheckManager.getProperty("healthCheck", "ConfigScanner.heapHighWaterMark", "true"));
        // Percent of the configured maximum heap that peak heap use must reach. heapWaterMark
        // reports when the peak stays below it.
        props.setProperty("ConfigScanner.heapHighWaterMark.percentOfMax",
                healthCheckManager.getProperty("healthCheck", "ConfigScanner.heapHighWaterMark.percentOfMax", "50"));
        props.setProperty("ConfigScanner.ports", healthCheckManager.getProperty("healthCheck", "ConfigScanner.ports", "true"));

        // Returns the props field itself, not a copy, so changes a caller makes to it are visible
        // to later calls.
        return props;
    }

    /**
     * Parses all settings first, then runs each enabled check in a fixed order: certificates, the
     * two Oracle checks, nursery ratio, thread stealing, Jetty threads, overrides, jGroups, heap
     * high water mark and ports. Each check is submitted to the executor, and this thread blocks
     * on its Future, so checks do not overlap unless one timed out and kept running after cancel.
     * A check that throws is only logged, while a check that times out adds a toolErrors entry.
     */
    @Override
    public void Execute() {
        /* Values retrieved from the hc.properties file */

        // Test timeout
        long testTimeout = 0;
        try {
            // If the value cannot be parsed, testTimeout stays 0 and every future.get below waits
            // zero seconds. Any check not already finished at that instant is then recorded as
            // timed out.
            testTimeout = Long.parseLong(healthCheckManager.getProperty("ConfigScanner.testTimeout", "120"));
        } catch (NumberFormatException e) {
            log.logError("CS " + "testTimeout: " + e.getLocalizedMessage());
        }

        // set testErrorLimit
        try {
            // The limit caps how many findings each check adds. A value that cannot be parsed
            // falls back to 50, the same as the default.
            testErrorLimit = Integer.parseInt(healthCheckManager.getProperty("testErrorLimit", "50"));
        } catch (NumberFormatException e) {
            testErrorLimit = 50;
            log.logError("testErrorLimit: " + e.getMessage());
        }

        // Pattern showing what a cluster looks like for the load balancing test:
        // "load_balancing" or "LOAD_BALANCING", followed somewhere by "=",
        // followed somewhere by "true", "on", "TRUE" or "ON".
        Pattern loadBalPat = Pattern
                .compile("((.*load_balancing)|(.*LOAD_BALANCING))(.*=)((.*true.*)|(.*on.*)|(.*TRUE.*)|(.*ON.*))");

        // Flags for enabling or disabling tests
        boolean expCerts = Boolean.parseBoolean(healthCheckManager.getProperty("ConfigScanner.expiredCertificate",
                "true"));
        // loadBalancing and activeConnections are read here on every database, but they only take
        // effect inside the Oracle branch below.
        boolean loadBalancing = Boolean
                .parseBoolean(healthCheckManager.getProperty("ConfigScanner.loadBalancing", "true"));
        // Boolean.parseBoolean treats only "true", in any letter case, as true. A value such as
        // "yes" or "1" therefore switches the check off.
        boolean activeConnections = Boolean.parseBoolean(healthCheckManager.getProperty(
                "ConfigScanner.activeConnections", "true"));
        boolean nursery = Boolean.parseBoolean(healthCheckManager.getProperty(
                "ConfigScanner.nurseryToHeapRatio", "true"));
        boolean threadStealing = Boolean.parseBoolean(healthCheckManager.getProperty(
                "ConfigScanner.threadStealing", "true"));
        boolean jettyThreads = Boolean.parseBoolean(healthCheckManager
                .getProperty("ConfigScanner.jettyThreads", "true"));
        boolean overrides = Boolean.parseBoolean(healthCheckManager.getProperty("ConfigScanner.overrides",
                "true"));
        boolean jGroups = Boolean.parseBoolean(healthCheckManager.getProperty("ConfigScanner.jGroups",
                "true"));
        boolean heapWaterMark = Boolean.parseBoolean(healthCheckManager.getProperty(
                "ConfigScanner.heapHighWaterMark", "true"));
        boolean ports = Boolean.parseBoolean(healthCheckManager.getProperty("ConfigScanner.ports",
                "true"));
        // Expected value for maximum jetty threads
        int tempDesiredMax = 0;
        try {
            // A value that cannot be parsed leaves 0 here. jettyThreads reads the same key again
            // with its own fallback.
            tempDesiredMax = Integer.parseInt(healthCheckManager.getProperty(
                    "ConfigScanner.jettyThreads.maximum", "100"));
        } catch (NumberFormatException e) {
            log.logError(scannerName + "desiredMax: " + e.getLocalizedMessage());
        }
        // The try block assigns tempDesiredMax, so it is not effectively final. This final copy is
        // what the anonymous Callable below is allowed to capture.
        final int desiredMax = tempDesiredMax;

        // Expected value for minimum jetty threads
        int tempDesiredMin = 0;
        try {
            tempDesiredMin = Integer.parseInt(healthCheckManager.getProperty(
                    "ConfigScanner.jettyThreads.minimum", "5"));
        } catch (NumberFormatException e) {
            log.logError(scannerName + "desiredMax: " + e.getLocalizedMessage());
        }
        // Final copy, for the same capture rule as desiredMax.
        final int desiredMin = tempDesiredMin;

        // List of files to ignore for customer overrides
        final String overridesIgnoreList = healthCheckManager.getProperty("ConfigScanner.overrides.ignore",
                "version.properties_gis_ext,wizards.xml,propertyEncryption.properties.in,tuningDefaults.properties,pages.properties,report.properties.in,report.properties,jdbc.properties,jdbc.properties_afc_ext,ACTIVEMQDynamicclasspath.cfg,ACTIVEMQDynamicclasspath.cfg.in,CmdLine2server.properties,CmdLine2server.properties.in,customer_overrides.properties,customer_overrides.properties.in");

        // Maximum tolerable percentage size for the nursery
        int tempMaxNursery;
        try {
            // Unlike the Jetty values, a parse failure here falls back to the default 30 instead
            // of 0, so the nursery check keeps a usable threshold.
            tempMaxNursery = Integer.parseInt(healthCheckManager.getProperty(
                    "ConfigScanner.nurseryToHeapRatio.maxNursery", "30"));
        } catch (NumberFormatException e) {
            tempMaxNursery = 30;
            log.logError(scannerName + "desiredMax: " + e.getLocalizedMessage());
        }
        // maxNursery is a whole-number percent. nursery() reports when the truncated
        // nursery-to-heap percentage is strictly greater than it.
        final int maxNursery = tempMaxNursery;

        /*
         * -----------------------------------------------------------------------------------------------------------------------
         * ADDING INDIVIDUAL TEST COMPONENTS
         * -----------------------------------------------------------------------------------------------------------------------
         */

        // Queue
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        // Executor
        ExecutorService executor = new ThreadPoolExecutor(3, 5, 600, TimeUnit.SECONDS, workQueue);

        // EXPIRED CERTIFICATES
        if (expCerts && ExpiredCertificateErrorCount < testErrorLimit) {
            // The executor above has three core threads and an unbounded LinkedBlockingQueue. With
            // an unbounded queue, a ThreadPoolExecutor does not start threads beyond its core
            // size, so the maximum of five is not reached. A thread still busy with a timed-out
            // check leaves fewer threads for the checks that follow.
            log.logDebug("Starting Expired Certificates Test");
            try {
                // progress is an unbounded LinkedBlockingQueue, so put does not wait for space. If
                // the thread is interrupted, the exception is ignored and that message is dropped.
                progress.put(String.format(progStart, certsName));
            } catch (InterruptedException e1) {
            }
            // Every block below follows the same shape. It posts a start message, wraps the check
            // in a Callable, waits at most testTimeout seconds, turns a timeout into a toolErrors
            // entry and cancels the task, logs an interrupt or an exception thrown by the check,
            // and then posts a finish message. The finish message is posted even after a timeout
            // or failure.
            Callable<Integer> c = new Callable<Integer>() {
                @Override
                public Integer call() {
                    // Findings are not returned through the Future. expCertsTest writes them
                    // straight into results, and the 0 only satisfies the Callable<Integer>
                    // signature.
                    expCertsTest();
                    return 0;
                }
            };
            Future<Integer> future = executor.submit(c);
            try {
                // Blocks this thread until the check finishes or testTimeout seconds pass. The
                // returned value is discarded.
                future.get(testTimeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Health h = new Health();
                h.setName(certsName);
                h.setMessage(String.format(timeoutMessage, certsName));
                try {
                    progress.put(String.format(timeoutMessage, certsName));
                } catch (InterruptedException e1) {
                }
                // Timeout entries read their severity through the static Manager lookup under
                // ConfigScanner.testTimeout.severity, with 0 as the fallback. The certificate
                // findings themselves read severity through healthCheckManager instead.
                h.setSeverity(Manager.getIntProperty("healthCheckCodes",
                        "ConfigScanner.testTimeout.severity", 0));
                h.setRecommendation(timeoutRec);
                h.setTestName(scannerName);
                h.setSubTestName(timeoutExpiredCerts);

                // Timeouts go to toolErrors, which holds problems with the scan itself, and not to
                // results, which holds findings about the system.
                toolErrors.add(h);
                // cancel(true) interrupts the worker thread, but a check blocked in a database
                // call or file read may keep running. Any findings it adds later still land in
                // results.
                future.cancel(true);
            } catch (InterruptedException e) {
                log.logError("CS " + "Expired Certificates Test" + " Interrupted: "
                        + e.getLocalizedMessage());
            } catch (ExecutionException e) {
                // An exception thrown inside the check, such as a RuntimeException, arrives here
                // wrapped in ExecutionException. It is only logged, and no Health entry records
                // it.
                log.logError("CS " + "Expired Certificates Test" + " Execution: "
                        + e.getLocalizedMessage());
            }
            log.logDebug("Finished Expired Certificates Test");
            try {
                progress.put(String.format(progFin, certsName));
            } catch (InterruptedException e1) {
            }
        }

        // ORACLE DATABASE TESTS
        if (JDBCService.getDBType().equals("Oracle")) {

            // LOAD BALANCING
            if (loadBalancing && LoadBalancingErrorCount < testErrorLimit) {
                // Runs only on an Oracle database and only when the switch is on. The Callable
                // captures loadBalPat, which is allowed because that local is assigned only once.
                log.logDebug("Starting Load Balancing Test");
                try {
                    progress.put(String.format(progStart, loadBalName));
                } catch (InterruptedException e1) {
                }
                Callable<Integer> c = new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        // Every configured JDBC pool is tested here, not only the pool named by
                        // dbPool.
                        loadBalancing(loadBalPat);
                        return 0;
                    }
                };
                Future<Integer> future = executor.submit(c);
                try {
                    future.get(testTimeout, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    Health h = new Health();
                    h.setName(loadBalName);
                    h.setMessage(String.format(timeoutMessage, loadBalName));
                    try {
                        progress.put(String.format(timeoutMessage, loadBalName));
                    } catch (InterruptedException e1) {
                    }
                    h.setSeverity(Manager.getIntProperty("healthCheckCodes",
                            "ConfigScanner.testTimeout.severity", 0));
                    h.setRecommendation(timeoutRec);
                    h.setTestName(scannerName);
                    h.setSubTestName(timeoutLoadBalancing);

                    toolErrors.add(h);
                    future.cancel(true);
                } catch (InterruptedException e) {
                    log.logError("CS " + "Load Balancing Test" + " Interrupted: "
                            + e.getLocalizedMessage());
                } catch (ExecutionException e) {
                    log.logError("CS " + "Load Balancing Test" + " Execution: "
                            + e.getLocalizedMessage());
                }
                log.logDebug("Finished Load Balancing Test");
                try {
                    progress.put(String.format(progFin, loadBalName));
                } catch (InterruptedException e1) {
                }
            }

            // ACTIVE CONNECTIONS
            if (activeConnections && ActiveConnectionsErrorCount < testErrorLimit) {
                // Like load balancing, this check is reached only when the database type string
                // equals "Oracle" exactly.
                log.logDebug("Starting Active Connections Test");
                try {
                    progress.put(String.format(progStart, activeConName));
                } catch (InterruptedException e1) {
                }
                Callable<Integer> c = new Callable<Integer>() {
                    @Override
                    public Integer call() {
                        // activeConnections uses a connection from the dbPool pool and the user id
                        // configured for that pool.
                        activeConnections();
                        return 0;
                    }
                };
                Future<Integer> future = executor.submit(c);
                try {
                    future.get(testTimeout, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    Health h = new Health();
                    h.setName(activeConName);
                    h.setMessage(String.format(timeoutMessage, activeConName));
                    try {
                        progress.put(String.format(timeoutMessage, activeConName));
                    } catch (InterruptedException e1) {
                    }
                    h.setSeverity(Manager.getIntProperty("healthCheckCodes",
                            "ConfigScanner.testTimeout.severity", 0));
                    h.setRecommendation(timeoutRec);
                    h.setTestName(scannerName);
                    h.setSubTestName(timeoutActiveConnections);

                    toolErrors.add(h);
                    future.cancel(true);
                } catch (InterruptedException e) {
                    log.logError("CS " + "Active Connections Test" + " Interrupted: "
                            + e.getLocalizedMessage());
                } catch (ExecutionException e) {
                    log.logError("CS " + "Active Connections Test" + " Execution: "
                            + e.getLocalizedMessage());
                }
                log.logDebug("Finished Load Balancing Test");
                try {
                    progress.put(String.format(progFin, activeConName));
                } catch (InterruptedException e1) {
                }
            }
        }

        // NURSERY TO HEAP RATIO
        if (nursery && NurseryToHeapRatioErrorCount < testErrorLimit) {
            // The nursery check reads tuning properties only and makes no database call, so a
            // timeout here is unlikely to come from the database.
            log.logDebug("Starting Nursery to Heap Ratio Test");
            try {
                progress.put(String.format(progStart, nurseryName));
            } catch (InterruptedException e1) {
            }
            Callable<Integer> c = new Callable<Integer>() {
                @Override
                public Integer call() {
                    // maxNursery is the final copy taken above, so a setting that could not be
                    // parsed arrives here as 30.
                    nursery(maxNursery);
                    return 0;
                }
            };
            Future<Integer> future = executor.submit(c);
            try {
                future.get(testTimeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Health h = new Health();
                h.setName(nurseryName);
                h.setMessage(String.format(timeoutMessage, nurseryName));
                try {
                    progress.put(String.format(timeoutMessage, nurseryName));
                } catch (InterruptedException e1) {
                }
                h.setSeverity(Manager.getIntProperty("healthCheckCodes",
                        "ConfigScanner.testTimeout.severity", 0));
                h.setRecommendation(timeoutRec);
                h.setTestName(scannerName);
                h.setSubTestName(timeoutNurseryToHeapRatio);

                toolErrors.add(h);
                future.cancel(true);
            } catch (InterruptedException e) {
                log.logError("CS " + "Nursery to Heap Ratio Test" + " Interrupted: "
                        + e.getLocalizedMessage());
            } catch (ExecutionException e) {
                log.logError("CS " + "Nursery to Heap Ratio Test" + " Execution: "
                        + e.getLocalizedMessage());
            }
            log.logDebug("Finished Nursery to Heap Ratio Test");
            try {
                progress.put(String.format(progFin, nurseryName));
            } catch (InterruptedException e1) {
            }
        }

        // THREAD STEALING
        if (threadStealing && ThreadStealingErrorCount < testErrorLimit) {
            // The thread stealing check reads the StealThreads and AllowStealing flags for queues
            // 1 to 9 from the noapp properties.
            log.logDebug("Starting Thread Stealing Test");
            try {
                progress.put(String.format(progStart, stealingName));
            } catch (InterruptedException e1) {
            }
            Callable<Integer> c = new Callable<Integer>() {
                @Override
                public Integer call() {
                    threadStealing();
                    return 0;
                }
            };
            Future<Integer> future = executor.submit(c);
            try {
                future.get(testTimeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Health h = new Health();
                h.setName(stealingName);
                h.setMessage(String.format(timeoutMessage, stealingName));
                try {
                    progress.put(String.format(timeoutMessage, stealingName));
                } catch (InterruptedException e1) {
                }
                h.setSeverity(Manager.getIntProperty("healthCheckCodes",
                        "ConfigScanner.testTimeout.severity", 0));
                h.setRecommendation(timeoutRec);
                h.setTestName(scannerName);
                h.setSubTestName(timeoutThreadStealing);

                toolErrors.add(h);
                future.cancel(true);
            } catch (InterruptedException e) {
                log.logError("CS " + "Thread Stealing Test" + " Interrupted: "
                        + e.getLocalizedMessage());
            } catch (ExecutionException e) {
                log.logError("CS " + "Thread Stealing Test" + " Execution: "
                        + e.getLocalizedMessage());
            }
            log.logDebug("Finished Thread Stealing Test");
            try {
                progress.put(String.format(progFin, stealingName));
            } catch (InterruptedException e1) {
            }
        }

        // JETTY THREADS TEST
        if (jettyThreads && JettyThreadsErrorCount < testErrorLimit) {
            log.logDebug("Starting Jetty Threads Test");
            try {
                progress.put(String.format(progStart, jettyName));
            } catch (InterruptedException e1) {
            }
            Callable<Integer> c = new Callable<Integer>() {
                @Override
                public Integer call() {
                    // The two values passed here come from the parses above, where a parse failure
                    // gives 0.
                    jettyThreads(desiredMin, desiredMax);
                    return 0;
                }
            };
            Future<Integer> future = executor.submit(c);
            try {
                future.get(testTimeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Health h = new Health();
                h.setName(jettyName);
                h.setMessage(String.format(timeoutMessage, jettyName));
                try {
                    progress.put(String.format(timeoutMessage, jettyName));
                } catch (InterruptedException e1) {
                }
                h.setSeverity(Manager.getIntProperty("healthCheckCodes",
                        "ConfigScanner.testTimeout.severity", 0));
                h.setRecommendation(timeoutRec);
                h.setTestName(scannerName);
                h.setSubTestName(timeoutJettyThreads);

                toolErrors.add(h);
                future.cancel(true);
            } catch (InterruptedException e) {
                log.logError("CS " + "Jetty Threads Test" + " Interrupted: "
                        + e.getLocalizedMessage());
            } catch (ExecutionException e) {
                log.logError("CS " + "Jetty Threads Test" + " Execution: "
                        + e.getLocalizedMessage());
            }
            log.logDebug("Finished Jetty Threads Test");
            try {
                progress.put(String.format(progFin, jettyName));
            } catch (InterruptedException e1) {
            }
        }

        // CUSTOMER OVERRIDES
        if (overrides && OverridesErrorCount < testErrorLimit) {
            log.logDebug("Starting Customer Overrides Test");
            try {
                progress.put(String.format(progStart, overridesName));
            } catch (InterruptedException e1) {
            }
            Callable<Integer> c = new Callable<Integer>() {
                @Override
                public Integer call() {
                    // The ignore list is one comma-separated string, matched against bare file
                    // names inside overrides().
                    overrides(overridesIgnoreList);
                    return 0;
                }
            };
            Future<Integer> future = executor.submit(c);
            try {
                future.get(testTimeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Health h = new Health();
                h.setName(overridesName);
                h.setMessage(String.format(timeoutMessage, overridesName));
                try {
                    progress.put(String.format(timeoutMessage, overridesName));
                } catch (InterruptedException e1) {
                }
                h.setSeverity(Manager.getIntProperty("healthCheckCodes",
                        "ConfigScanner.testTimeout.severity", 0));
                h.setRecommendation(timeoutRec);
                h.setTestName(scannerName);
                h.setSubTestName(timeoutOverrides);

                toolErrors.add(h);
                future.cancel(true);
            } catch (InterruptedException e) {
                log.logError("CS " + "Customer Overrides Test" + " Interrupted: "
                        + e.getLocalizedMessage());
            } catch (ExecutionException e) {
                log.logError("CS " + "Customer Overrides Test" + " Execution: "
                        + e.getLocalizedMessage());
            }
            log.logDebug("Finished Customer Overrides Test");
            try {
                progress.put(String.format(progFin, overridesName));
            } catch (InterruptedException e1) {
            }
        }

        // JGROUPS
        if (jGroups && JGroupsErrorCount < testErrorLimit) {
            log.logDebug("Starting jGroups Test");
            try {
                progress.put(String.format(progStart, jgroupsName));
            } catch (InterruptedException e1) {
            }
            Callable<Integer> c = new Callable<Integer>() {
                @Override
                public Integer call() {
                    // jGroups adds at most one finding per run, which summarises every node found
                    // with status 0.
                    jGroups();
                    return 0;
                }
            };
            Future<Integer> future = executor.submit(c);
            try {
                future.get(testTimeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Health h = new Health();
                h.setName(jgroupsName);
                h.setMessage(String.format(timeoutMessage, jgroupsName));
                try {
                    progress.put(String.format(timeoutMessage, jgroupsName));
                } catch (InterruptedException e1) {
                }
                h.setSeverity(Manager.getIntProperty("healthCheckCodes",
                        "ConfigScanner.testTimeout.severity", 0));
                h.setRecommendation(timeoutRec);
                h.setTestName(scannerName);
                h.setSubTestName(timeoutJGroups);

                toolErrors.add(h);
                future.cancel(true);
            } catch (InterruptedException e) {
                log.logError("CS " + "jGroups Test" + " Interrupted: "
                        + e.getLocalizedMessage());
            } catch (ExecutionException e) {
                log.logError("CS " + "jGroups Test" + " Execution: " + e.getLocalizedMessage());
            }
            log.logDebug("Finished jGroups Test");
            try {
                progress.put(String.format(progFin, jgroupsName));
            } catch (InterruptedException e1) {
            }
        }

        // HEAP HIGH WATER MARK
        if (heapWaterMark && HeapHighWaterMarkErrorCount < testErrorLimit) {
            log.logDebug("Starting Heap High Water Mark Test");
            try {
                progress.put(String.format(progStart, waterMarkName));
            } catch (InterruptedException e1) {
            }
            Callable<Integer> c = new Callable<Integer>() {
                @Override
                public Integer call() {
                    // heapWaterMark reads the memory pools of the JVM this code runs in, so it
                    // describes this process only.
                    heapWaterMark();
                    return 0;
                }
            };
            Future<Integer> future = executor.submit(c);
            try {
                future.get(testTimeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Health h = new Health();
                h.setName(waterMarkName);
                h.setMessage(String.format(timeoutMessage, waterMarkName));
                try {
                    progress.put(String.format(timeoutMessage, waterMarkName));
                } catch (InterruptedException e1) {
                }
                h.setSeverity(Manager.getIntProperty("healthCheckCodes",
                        "ConfigScanner.testTimeout.severity", 0));
                h.setRecommendation(timeoutRec);
                h.setTestName(scannerName);
                h.setSubTestName(timeoutHeapHighWaterMark);

                toolErrors.add(h);
                future.cancel(true);
            } catch (InterruptedException e) {
                log.logError("CS " + "Heap High Water Mark Test" + " Interrupted: "
                        + e.getLocalizedMessage());
            } catch (ExecutionException e) {
                log.logError("CS " + "Heap High Water Mark" + " Execution: "
                        + e.getLocalizedMessage());
            }
            log.logDebug("Finished Heap High Water Mark Test");
            try {
                progress.put(String.format(progFin, waterMarkName));
            } catch (InterruptedException e1) {
            }
        }

        // PORTS
        if (ports && PortsErrorCount < testErrorLimit) {
            log.logDebug("Starting Ports Test");
            try {
                progress.put(String.format(progStart, portsName));
            } catch (InterruptedException e1) {
            }
            Callable<Integer> c = new Callable<Integer>() {
                @Override
                public Integer call() {
                    // ports() queries the dbPool connection for settings whose name contains
                    // "port" and whose value is numeric.
                    ports();
                    return 0;
                }
            };
            Future<Integer> future = executor.submit(c);
            try {
                future.get(testTimeout, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                Health h = new Health();
                h.setName(portsName);
                h.setMessage(String.format(timeoutMessage, portsName));
                try {
                    progress.put(String.format(timeoutMessage, portsName));
                } catch (InterruptedException e1) {
                }
                h.setSeverity(Manager.getIntProperty("healthCheckCodes",
                        "ConfigScanner.testTimeout.severity", 0));
                h.setRecommendation(timeoutRec);
                h.setTestName(scannerName);
                h.setSubTestName(timeoutPorts);

                toolErrors.add(h);
                future.cancel(true);
            } catch (InterruptedException e) {
                log.logError("CS " + "Ports Test" + " Interrupted: " + e.getLocalizedMessage());
            } catch (ExecutionException e) {
                log.logError("CS " + "Ports Test" + " Execution: " + e.getLocalizedMessage());
            }
            log.logDebug("Finished Ports Test");
            try {
                progress.put(String.format(progFin, portsName));
            } catch (InterruptedException e1) {
            }
        }
        // shutdown lets the pool threads end once queued work is done. It neither waits for nor
        // interrupts a check that timed out and is still running.
        executor.shutdown();
    }

    /*
     * -----------------------------------------------------------------------------------------------------------------------
     * METHODS
     * -----------------------------------------------------------------------------------------------------------------------
     */

    @Override
    public BlockingQueue<String> Progress() {
        // Returns the same queue instance on every call, and messages stay in it until a consumer
        // takes them.
        return progress;
    }

    @Override
    public List<Health> Results() {
        // Returns the live list rather than a copy. Findings added by a check that kept running
        // after its timeout can still appear in it.
        return results;
    }

    @Override
    public List<Health> toolErrors() {
        // Also returned live. It holds only timeout entries, at most one per check and run.
        return toolErrors;
    }

    @Override
    public String TestName() {
        return scannerName;
    }

    @Override
    public void setUserInfo(boolean isAdmin) {
        // Not user specific so this method has no use
    }

    /**
     * Check for expired certificates. The method makes it connection to the database and retrieves the list of certificates in the system. It
     * then compares each of the expiration dates to the current date and time and flags accordingly.
     */
    private void expCertsTest() {

        // All three result sets are opened on one connection before any row is read. The finally
        // block closes each handle and returns the connection, whatever happened.
        Connection conn = null;
        PreparedStatement pstmnt = null;
        ResultSet resultSet = null;
        PreparedStatement ca_pstmnt = null;
        ResultSet ca_resultSet = null;
        PreparedStatement pub_pstmnt = null;
        ResultSet pub_resultSet = null;
        // List of certificates that should be ignored

        String ignoreCertsList = healthCheckManager
                .getProperty(
                        "ConfigScanner.expiredCertificate.ignore",
                        "ASISslCert,B2BHttp,DefDBCrypt,OpsDrv,OpsKey,UIKey,cla2auth,cla2ssl,doccrypto");
        // NOTE: ArrayList is not case-insensitive! Must also check for uppercase variants, e.g., cla2auth and CLA2Auth

        // Splits list of certificates into an array, delimits at every comma
        ArrayList<String> ignoreCertsArray = new ArrayList<String>(Arrays.asList(ignoreCertsList.split(",")));

        // Connection to database to retrieve certificates
        try {
            // getConnection takes a connection from the pool named by the dbPool property. If it
            // throws, control goes to the catch and then to the finally block, which copes with
            // the handles still being null.
            conn = getConnection();

            // System/Private certificates
            String sql_stmnt = JDBCService.getNamedSQL(conn, "config_expCert");
            // System and private certificates come from the named statement config_expCert.
            // JDBCService looks up the SQL text by that name, and the same lookup is used for the
            // CA and trusted lists below.
            pstmnt = conn.prepareStatement(sql_stmnt);
            resultSet = JDBCService.executeQuery(conn, pstmnt);
            log.logDebug("Database results obtained for system certificates");

            // CA Certificates
            String ca_sql_stmnt = JDBCService.getNamedSQL(conn, "config_expCACert");
            ca_pstmnt = conn.prepareStatement(ca_sql_stmnt);
            ca_resultSet = JDBCService.executeQuery(conn, ca_pstmnt);
            log.logDebug("Database results obtained for ca certs");

            // Trusted/Public Certificates
            String pub_sql_stmnt = JDBCService.getNamedSQL(conn, "config_expPubCert");
            pub_pstmnt = conn.prepareStatement(pub_sql_stmnt);
            pub_resultSet = JDBCService.executeQuery(conn, pub_pstmnt);
            log.logDebug("Database results obtained for trusted certificates");

            // Get current date and time in milliseconds
            Calendar cal = Calendar.getInstance();
            // The current instant is taken once, so all three loops compare against the same
            // cutoff.
            long currentTimeMilliseconds = cal.getTimeInMillis();

            Date utilDate = cal.getTime();
            java.sql.Date minExpirationDateAllowed = new java.sql.Date(utilDate.getTime());

            // Days until expiration based on current date
            int daysUntilExpiration;
            try {
                daysUntilExpiration = Integer.parseInt(healthCheckManager.getProperty(
                        "ConfigScanner.expiredCertificate.daysUntilExpiration", "0"));
            } catch (NumberFormatException e) {
                // daysUntilExpiration is an int, but multiplying it by the long
                // MILLISECONDS_PER_DAY is done in long arithmetic, so large day counts do not
                // overflow. A negative setting moves the cutoff into the past, and then only
                // certificates that expired at least that many days ago are flagged.
                daysUntilExpiration = 0;
                log.logError(scannerName + "Expired Certs Test daysUntilExpiration: " + e.getLocalizedMessage());
            }
            // Minimum expiration date allowed
            minExpirationDateAllowed.setTime(currentTimeMilliseconds + (daysUntilExpiration * MILLISECONDS_PER_DAY));

            // Loop through each row of the system certificates
            while (resultSet.next()) {
                // Worked example: with daysUntilExpiration 30, the cutoff is now plus 30 ×
                // 86,400,000 ms. A certificate whose NOT_AFTER is 20 days away falls before the
                // cutoff and is reported, while one 40 days away is not.
                String name = resultSet.getString("NAME");
                java.sql.Date actualExpirationDate = resultSet.getDate("NOT_AFTER");

                // Determine whether the expired certificate should be ignored
                boolean ignoreCert = false;
                for (int i = 0; i < ignoreCertsArray.size() && !ignoreCert; i++) {
                    // An entry skips every certificate whose name starts with it. For example,
                    // OpsKey also covers a name such as OpsKeyBackup.
                    if (name.startsWith(ignoreCertsArray.get(i)))
                        ignoreCert = true;
                }

                // The actual expiration date of the certificate is before the minimum date allowed
                if (actualExpirationDate.before(minExpirationDateAllowed) && !ignoreCert) {
                    // before is strict, so a certificate expiring exactly at the cutoff instant is
                    // not reported.
                    Health h = new Health();
                    h.setTestName(scannerName);
                    h.setName(certsName);
                    h.setMessage(String.format(certsMessage, name, actualExpirationDate.toString()));
                    // Severity comes from the healthCheckCodes group through healthCheckManager,
                    // with 0 as the fallback.
                    h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes",
                            "ConfigScanner.expiredCertificate.severity", 0));
                    h.setRecommendation(certsRec);
                    h.setSubTestName(certsSubtest);
                    h.setLocation(certsLoc);
                    h.setHelpUrl(certsHelp);
                    h.setFixUrl(certsFix);
                    results.add(h);

                    // One counter is shared by all three loops, so findings from the system, CA
                    // and trusted lists all count toward a single limit.
                    ExpiredCertificateErrorCount++;
                    // if limit has been reached, stop the test
                    if (ExpiredCertificateErrorCount >= testErrorLimit) {
                        log.logDebug("System Expired Certificates Test: Test Error Limit Reached");
                        // break leaves only this row loop. The next loop still runs, and it tests
                        // the counter only after its own next finding.
                        break;
                    }

                }
            }

            // CA certificates are checked with the same ignore list and the same cutoff as the
            // system ones.
            while (ca_resultSet.next()) {
                String name = ca_resultSet.getString("NAME");
                java.sql.Date actualExpirationDate = ca_resultSet.getDate("NOT_AFTER");

                boolean ignoreCert = false;
                for (int i = 0; i < ignoreCertsArray.size() && !ignoreCert; i++) {
                    if (name.startsWith(ignoreCertsArray.get(i)))
                        ignoreCert = true;
                }

                // The actual expiration date of the certificate is before the minimum date allowed
                if (actualExpirationDate.before(minExpirationDateAllowed) && !ignoreCert) {
                    Health h = new Health();
                    h.setTestName(scannerName);
                    h.setName(certsName);
                    h.setMessage(String.format(certsMessage, name, actualExpirationDate.toString()));
                    h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes",
                            "ConfigScanner.expiredCertificate.severity", 0));
                    h.setRecommendation(certsRec);
                    h.setSubTestName(certsSubtest);
                    h.setLocation(certsLoc);
                    h.setHelpUrl(certsHelp);
                    h.setFixUrl(certsFix);
                    results.add(h);

                    ExpiredCertificateErrorCount++;
                    // if limit has been reached, stop the test
                    if (ExpiredCertificateErrorCount >= testErrorLimit) {
                        log.logDebug("C Expired Certificates Test: Test Error Limit Reached");
                        break;
                    }

                }
            }

            // Trusted certificates are the third and last list, checked by the same rules.
            while (pub_resultSet.next()) {
                String name = pub_resultSet.getString("NAME");
                java.sql.Date actualExpirationDate = pub_resultSet.getDate("NOT_AFTER");

                boolean ignoreCert = false;
                for (int i = 0; i < ignoreCertsArray.size() && !ignoreCert; i++) {
                    if (name.startsWith(ignoreCertsArray.get(i)))
                        ignoreCert = true;
                }

                // The actual expiration date of the certificate is before the minimum date allowed
                if (actualExpirationDate.before(minExpirationDateAllowed) && !ignoreCert) {
                    Health h = new Health();
                    h.setTestName(scannerName);
                    h.setName(certsName);
                    h.setMessage(String.format(certsMessage, name, actualExpirationDate.toString()));
                    h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes",
                            "ConfigScanner.expiredCertificate.severity", 0));
                    h.setRecommendation(certsRec);
                    h.setSubTestName(certsSubtest);
                    h.setLocation(certsLoc);
                    h.setHelpUrl(certsHelp);
                    h.setFixUrl(certsFix);
                    results.add(h);

                    ExpiredCertificateErrorCount++;
                    // if limit has been reached, stop the test
                    if (ExpiredCertificateErrorCount >= testErrorLimit) {
                        log.logDebug("Trusted Expired Certificates Test: Test Error Limit Reached");
                        break;
                    }

                }
            }

        } catch (SQLException e) {
            // An SQL failure is logged at the default level and ends the whole check, so any list
            // not yet read is skipped. Findings already added stay in results.
            log.log(scannerName + "Expired Certs:\n" + e.getLocalizedMessage());
        } finally {
            try {
                // Each close sits in its own try, so a failure closing one handle does not stop
                // the other closes or the return of the connection.
                if (resultSet != null) resultSet.close();
            } catch (SQLException e) {
                log.log(scannerName + "Expired Certs:\n" + e.getLocalizedMessage());
            }
            try {
                if (pstmnt != null) pstmnt.close();
            } catch (SQLException e) {
                log.log(scannerName + "Expired Certs:\n" + e.getLocalizedMessage());
            }
            try {
                if (ca_resultSet != null) ca_resultSet.close();
                if (ca_pstmnt != null) ca_pstmnt.close();
            } catch (SQLException e) {
                log.log(scannerName + "Expired Certs:\n" + e.getLocalizedMessage());
            }
            try {
                if (pub_resultSet != null) pub_resultSet.close();
                if (pub_pstmnt != null) pub_pstmnt.close();
            } catch (SQLException e) {
                log.log(scannerName + "Expired Certs:\n" + e.getLocalizedMessage());
            }
            try {
                // freeConnection returns at once for a null connection, which covers the case
                // where getConnection itself threw.
                freeConnection(conn);
            } catch (SQLException e) {
                log.log(scannerName + "Expired Certs:\n" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Check for load balancing. The method iterates through all connections pools and sets of database information to check whether load
     * balancing is enabled in the URL.
     * 
     * @param pattern
     */
    private void loadBalancing(Pattern pattern) {
        // getPoolNames yields every configured pool. Each pool's URL is tested with matches(),
        // which must match the whole string, and the pattern's leading and trailing .* allow any
        // surrounding text.
        Enumeration<String> enumer = JDBCService.getPoolNames();
        while (enumer.hasMoreElements()) {
            String poolName = enumer.nextElement().toString();
            JDBCProps props = JDBCService.getProps(poolName);
            // Example: a URL containing LOAD_BALANCING=ON matches, because the keyword is found,
            // an equals sign follows it, and ON appears after that. A URL with
            // load_balancing=false does not match unless on, ON, true or TRUE appears somewhere
            // after the equals sign.
            Matcher matcher = pattern.matcher(props.url);
            if (matcher.matches()) {
                Health h = new Health();
                h.setTestName(scannerName);
                h.setName(loadBalName);
                h.setMessage(String.format(loadBalMessage, poolName));
                h.setSeverity(healthCheckManager.getIntProperty("healthCheckCodes",
                        "ConfigScanner.loadBalancing.severity", 0));

                h.setRecommendation(loadBalRec);
                // Each failing pool gets its own finding, with the pool name in both the message
                // and the sub-test label.
                h.setSubTestName(String.format(loadBalSubtest, poolName));
                h.setLocation(loadBalLoc);
                h.setHelpUrl(loadBalHelp);
                h.setFixUrl(loadBalFix);
                results.add(h);

                LoadBalancingErrorCount++;
                // if limit has been reached, stop the test
                if (LoadBalancingErrorCount >= testErrorLimit) {
                    log.logDebug("CS Load Balancing Test: Test Error Limit Reached");
                    // Stops at the limit, so pools not yet reached are not examined.
                    break;
                }

            }
        }
    }

    /**
     * Checks for number of active types on the oracle database. If the number is greater than one, the connections are active and should be
     * flagged as an error.
     */
    private void activeConnections() {
        Connection conn = null;
        PreparedStatement pstmnt = null;
        ResultSet resultSet = null;

        try {
            conn = getConnection();
            // The props of the pool that handed out this connection supply the user id, which
            // String.format inserts into the named SQL config_activeCon.
            JDBCProps p = JDBCService.getProps(conn);
            // The named SQL is used as a format string, so it carries a %s placeholder for the
            // user id, and any literal percent sign in it has to be written as %%.
            String connections = String.format(JDBCService.getNamedSQL(conn, "config_activeCon"), p.userid);
            pstmnt = conn.prepareStatement(connections);
            resultSet = JDBCService.executeQuery(conn, pstmnt);
            log.logDebug("Database results obtained");

            // skip the first row
            resultSet.next();

            // check for multiple rows
            if (resultSet.next()) {
                // Reaching here means the query returned at least two rows. A single row produces
                // no finding.
                Health h = new Health();
                h.setTestName(scannerName);
                h.setName(activeConName);
                h.setMessage(activeConMessage);
                h.setSeverity(Manager.getIntProperty("healthCheckCodes",
                        "ConfigScanner.activeConnections.severity", 0));
                h.setRecommendation(activeConRec);
                h.setSubTestName(activeConSubtest);
                h.setLocation(activeConLoc);
                h.setHelpUrl(activeConHelp);
                h.setFixUrl(activeConFix);
                results.add(h);

                ActiveConnectionsErrorCount++;
                // if limit has been reached, stop the test
                if (ActiveConnectionsErrorCount >= testErrorLimit) {
                    // Only logs. With at most one finding per run, there is nothing further to
                    // stop.
                    log.logDebug("CS Active Connections Test: Test Error Limit Reached");
                }
            }

        } catch (SQLException e) {
            // Failures here are logged at error level, while expCertsTest and jGroups log theirs
            // at the default level.
            log.logError(scannerName + " Active Connections:\n" + e.getLocalizedMessage());
        } finally {
            try {
                if (resultSet != null) resultSet.close();
            } catch (SQLException e) {
                log.logError(scannerName + " Active Connections:\n" + e.getLocalizedMessage());
            }
            try {
                if (pstmnt != null) pstmnt.close();
            } catch (SQLException e) {
                log.logError(scannerName + " Active Connections:\n" + e.getLocalizedMessage());
            }
            try {
                freeConnection(conn);
            } catch (SQLException e) {
                log.logError(scannerName + " Active Connections:\n" + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Checks the size of the nursery and ensures that it does not exceed the threshold given. If it exceeds the threshold, a health object is
     * produced and added to the list of results.
     * 
     * @param percent
     */
    private void nursery(int percent) {
        // The tuning keys are the value of os.name followed by a dot and the setting name, so the
        // lookup depends on what this JVM reports as its operating system name.
        String os = System.getProperty("os.name");
        double nurseryAmount = 0;
        try {
            // A value that cannot be parsed leaves nurseryAmount at 0. Whenever the heap value is
            // parsed as well, this keeps the ratio at 0 and the check silent.
            nurseryAmount = Double.parseDouble(Manager.getProperty("tuning", os + ".MAX_AGE_CONTAINER"));
        } catch (NumberFormatException e) {
            log.logError(scannerName + "nurseryAmount: " + e.getLocalizedMessage());
        }
        double heapAmount = 0;
        try {
            heapAmount = Double.parseDouble(Manager.getProperty("tuning", os + ".MAX_HEAP"));
        } catch (NumberFormatException e) {
            log.logError(scannerName + "heapAmount: " + e.getLocalizedMessage());
        }
        // Example: nursery 768 and heap 2048 give 37.5, which truncates to 37; that is above the
        // default 30 and is reported. A ratio of 30.9 truncates to 30 and is not. If heapAmount is
        // 0 and nurseryAmount is positive, the division gives Infinity and the cast yields
        // Integer.MAX_VALUE, so the check fires.
        int actPercent = (int) ((nurseryAmount / heapAmount) * 100);
        if (actPercent > percent) {
            // Pie Chart
            ChartHealth h = new ChartHealth();
            // ChartHealth is stored in results like any Health, but it also carries the pie chart
            // data set below.
            h.setTestName(scannerName);
            h.setName(nurseryName);
            h.setMessage(String.format(nurseryMessage, percent));
            h.setSeverity(Manager.getIntProperty("healthCheckCodes", "ConfigScanner.nursery.severity",
                    0));
            h.setRecommendation(nurseryRec);
            h.setSubTestName(nurserySubtest);
            h.setLocation(nurseryLoc);
            h.setHelpUrl(nurseryHelp);
            h.setFixUrl(nurseryFix);

            // The chart shows the measured percent and its complement, for example 37 and 63,
            // which together make 100.
            h.setType(ChartHealth.Type.Pie);
            h.setTitle(nurseryName);
            h.addDataItem(new DataItem(nurserySpace, actPercent));
            h.addDataItem(new DataItem(nurseryOther, (float) (100 - actPercent)));
            results.add(h);

            NurseryToHeapRatioErrorCount++;
            // if limit has been reached, stop the test
            if (NurseryToHeapRatioErrorCount >= testErrorLimit) {
                log.logDebug("CS Nursery to Heap Ratio Test: Test Error Limit Reached");
            }

        }
    }

    /**
     * Checks for Thread Stealing properties on the business processes. The method first checks if thread stealing is enabled, and then checks
     * that an enabled allow stealing is not a part of that mix. For example, if queue one is set to steal there must be a queue that is
     * allowed to steal to supply the threads.
     */
    private void threadStealing() {

        // ******** Steal Threads Verification *************//
        List<Integer> stealQueues = new ArrayList<Integer>();

        // Queue numbers run from 1 to 9. Properties for any other queue number are never read.
        final int totalQueues = 9;

        for (int i = 1; i <= totalQueues; i++) {
            log.logDebug("Queue :: " + i + "  --> "
                    + Boolean.parseBoolean(Manager.getProperty("noapp", "StealThreads." + i)));
            // Boolean.parseBoolean returns false for null, so a queue without a StealThreads entry
            // counts as not stealing.
            if (Boolean.parseBoolean(Manager.getProperty("noapp", "StealThreads." + i))) {
                stealQueues.add(i);
            }
        }
        boolean stealQueueEnabled = false;
        if (!stealQueues.isEmpty()) {
            stealQueueEnabled = true;
        }
        log.logDebug("steal queue enabled : " + stealQueueEnabled);

        List<Integer> allowedQueues = new ArrayList<Integer>();
        for (int i = 1; i <= totalQueues; i++) {
            log.logDebug("Queue :: " + i + "  --> "
                    + Boolean.parseBoolean(Manager.getProperty("noapp", "AllowStealing." + i)));
            // The same null rule applies to AllowStealing. Both lists are filled in ascending
            // queue order.
            if (Boolean.parseBoolean(Manager.getProperty("noapp", "AllowStealing." + i))) {
                allowedQueues.add(i);
            }
        }

        // Starts true. It becomes false when no queue allows stealing, or when some stealing queue
        // is the only queue that allows stealing.
        boolean allowStealingEnbaled = true;
        if (allowedQueues.size() > 0) {
            // Iterate through list of all queues that are set to steal
            // Check if there are queues left that are allowed to steal
            for (Integer stealCheck : stealQueues) {
                // A fresh copy is made for each stealing queue, so every queue is tested against
                // the full allowed list rather than a list shrunk by earlier queues.
                List<Integer> tempAllowList = new ArrayList<Integer>(allowedQueues);
                if (tempAllowList.contains(stealCheck)) {
                    // stealCheck is an Integer, so this calls remove(Object) and drops that queue
                    // number. Passing an int would call remove(int) and remove by index instead.
                    tempAllowList.remove(stealCheck);
                    // Example: StealThreads on queue 2 and AllowStealing only on queue 2 leaves
                    // nothing after the removal, so a finding is made. With AllowStealing on
                    // queues 2 and 5, queue 5 is left and the check passes. A stealing queue that
                    // is not in the allowed list changes nothing in this loop.
                    if (tempAllowList.size() < 1) {
                        allowStealingEnbaled = false;
                        break;
                    }
                }
            }
        } else {
            // No queue allows stealing, so any stealing queue is reported. If no queue steals
            // either, stealQueueEnabled is false and nothing is reported.
            allowStealingEnbaled = false;
        }
        log.logDebug("allow queue enabled : " + allowStealingEnbaled);

        // if steal enabled and no allowed queues left
        if (stealQueueEnabled && !allowStealingEnbaled) {

            // Builds a list such as "2,5". stealQueues is non-empty here, so there is always a
            // trailing comma for the delete below to remove.
            StringBuffer queues = new StringBuffer();
            for (Integer integer : stealQueues) {
                queues.append(integer);
                queues.append(",");
            }
            // remove last comma
            queues.delete(queues.length() - 1, queues.length());

            Health h = new Health();
            h.setTestName(scannerName);
            h.setName(stealingName);
            h.setMessage(String.format(stealingMessage, queues.toString()));
            h.setSeverity(Manager.getIntProperty("healthCheckCodes", "ConfigScanner.threadStealing.severity", 0));
            // The same queue list fills both the message and the recommendation.
            h.setRecommendation(String.format(stealingRec, queues.toString()));
            h.setSubTestName(stealingSubtest);
            h.setLocation(stealingLoc);
            h.setHelpUrl(stealingHelp);
            h.setFixUrl(stealingFix);
            results.add(h);

            ThreadStealingErrorCount++;
            // if limit has been reached, stop the test
            if (ThreadStealingErrorCount >= testErrorLimit) {
                log.logDebug("CS Thread Stealing Test: Test Error Limit Reached");
            }

        }

    }

    /**
     * Checks the set minimum and maximum values of the Jetty threads. If these values are incorrect this test returns an error.
     * 
     * @param desiredMin
     * @param desiredMax
     */
    private void jettyThreads(int desiredMin, int desiredMax) {

        // Re-read the expected values from the health check properties
        try {
            // Unlike Execute, a value that cannot be parsed falls back here to the defaults 5 and
            // 100 rather than to 0.
            desiredMin = Integer.parseInt(healthCheckManager.getProperty("ConfigScanner.jettyThreads.minimum", "5"));
        } catch (NumberFormatException e) {
            desiredMin = 5;
        }
        try {
            desiredMax = Integer
                    .parseInt(healthCheckManager.getProperty("ConfigScanner.jettyThreads.maximum", "100"));
        } catch (NumberFormatException e) {
            desiredMax = 100;
        }

        // Minimum number of jetty threads
        int minThreads = 0;
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for bad text, so a
            // missing jetty_min_threads leaves 0. That differs from any positive expected minimum
            // and is reported.
            minThreads = Integer.parseInt(Manager.getProperty("noapp", "jetty_min_threads"));
        } catch (NumberFormatException e) {
            log.logError(scannerName + "minThreads: " + e.getLocalizedMessage());
        }

        // Maximum number of jetty threads
        int maxThreads = 0;
        try {
            maxThreads = Integer.parseInt(Manager.getProperty("noapp", "jetty_max_threads"));
        } catch (NumberFormatException e) {
            log.logError(scannerName + "maxThreads: " + e.getLocalizedMessage());
        }

        // checking minimum number of threads
        if (minThreads != desiredMin) {
            // Any difference counts, higher or lower. For example, a configured minimum of 10
            // against the expected 5 is reported, just as 2 would be.
            Health h = new Health();
            h.setTestName(scannerName);
            h.setName(jettyName);
            h.setMessage(jettyMinMessage);
            h.setSeverity(Manager.getIntProperty("healthCheckCodes", "ConfigScanner.jettyThreads.minimum.severity", 0));
            h.setRecommendation(String.format(jettyMinRec, desiredMin));
            h.setSubTestName(jettyMinSubtest);
            h.setLocation(jettyMinLoc);
            h.setHelpUrl(jettyMinHelp);
            h.setFixUrl(jettyMinFix);

            results.add(h);

            // The minimum and maximum findings share one counter, so this check adds at most two
            // findings per run.
            JettyThreadsErrorCount++;
            // if limit has been reached, stop the test
            if (JettyThreadsErrorCount >= testErrorLimit) {
                log.logDebug("CS Jetty Threads Test: Test Error Limit Reached");
            }
        }

        // checking maximum number of threads
        if (maxThreads != desiredMax) {
            Health h = new Health();
            h.setTestName(scannerName);
            h.setName(jettyName);
            h.setMessage(jettyMaxMessage);
            h.setSeverity(Manager.getIntProperty("healthCheckCodes", "ConfigScanner.jettyThreads.maximum.severity", 0));
            h.setRecommendation(String.format(jettyMaxRec, desiredMax));
            h.setSubTestName(jettyMaxSubtest);
            h.setLocation(jettyMaxLoc);
            h.setHelpUrl(jettyMaxHelp);
            h.setFixUrl(jettyMaxFix);
            results.add(h);

            JettyThreadsErrorCount++;
            // if limit has been reached, stop the test
            if (JettyThreadsErrorCount >= testErrorLimit) {
                log.logDebug("CS Jetty Threads Test: Test Error Limit Reached");
            }
        }

    }

    /**
     * Check for customer overrides. The method gets the OS's system property which points to the location of applicable properties files. It
     * then traverses these properties files (ignoring the ones in the ignore list) and compares their byte values against the corresponding
     * files in the installation files. If they differ, it computes a health check object and adds it to the results list.
     * 
     * @param ignoreList
     */
    private void overrides(String ignoreList) {
        // Declaration of necessary variables
        String installDirectory = Manager.getProperty("si_config", "INSTALL_DIR");
        // INSTALL_DIR from si_config is the root. The properties directory holds the live files,
        // and installed_data holds the reference copies they are compared against.
        String propsDir = installDirectory + osFileSeparator + "properties";// The properties directory in (ASIHOME)/properties
        String installedDataDir = installDirectory + osFileSeparator + "installed_data";// The directory of installations
        @SuppressWarnings("unused")
        String overrideDir = propsDir + osFileSeparator + "customer_overrides.properties"; // Directory of customer overrides
        // listFiles returns only the direct entries of the properties directory, and
        // sub-directories are removed next, so files nested deeper there are not compared.
        File[] propertyFilesArray = new File(propsDir).listFiles();// Array of all files in propsDir
        ArrayList<File> propertyFiles = new ArrayList<File>(Arrays.asList(propertyFilesArray));

        // Initializing BufferedReader
        BufferedReader installRead = null;
        BufferedReader propsRead = null;

        // Removing all sub-directories
        for (int i = 0; i < propertyFiles.size(); i++) {
            // Removing by index shifts later entries down, so i is stepped back to examine the
            // entry that moved into this slot.
            if (propertyFiles.get(i).isDirectory()) {// Is a directory
                propertyFiles.remove(i);
                i--;
            }
        }

        // findProp collects every directory named properties under installed_data, and getFiles
        // gathers their files, skipping a sub-directory named lang directly under each one. A lang
        // directory deeper down is still read, because the recursive call uses the one-argument
        // getFiles.
        List<File> installedPropertyDirectories = findProp(new File(installedDataDir));
        List<File> installedPropertyFiles = new ArrayList<File>();
        for (File f : installedPropertyDirectories) {
            installedPropertyFiles.addAll(getFiles(f, "lang"));
        }

        // Maps a bare file name to the single installed copy chosen as the reference for it, since
        // the same name can appear under several installed directories.
        Map<String, String> installedPropsNamePathMap = new HashMap<String, String>();
        for (File f : installedPropertyFiles) {
            if (installedPropsNamePathMap.containsKey(f.getName())) {
                String temp1 = f.getPath().replace(osFileSeparator + "components", "");
                String temp2 = installedPropsNamePathMap.get(f.getName()).replace(osFileSeparator + "components", "");
                if (temp1.equals(temp2) && f.length() == (installedPropsNamePathMap.get(f.getName()).length())) {
                    continue;
                } else {
                    // A copy whose path contains a patch directory replaces one that does not, and
                    // it is never replaced by one that does not. When both or neither are under
                    // patch, the later-modified file wins.
                    if (temp1.contains("patch" + osFileSeparator) && !temp2.contains("patch" + osFileSeparator)) {
                        installedPropsNamePathMap.put(f.getName(), f.getPath());
                    } else if (!temp1.contains("patch" + osFileSeparator) && temp2.contains("patch" + osFileSeparator)) {
                        continue;
                    } else if (f.lastModified() > (new File(installedPropsNamePathMap.get(f.getName())).lastModified())) {
                        installedPropsNamePathMap.put(f.getName(), f.getPath());
                    }
                }
            } else {
                installedPropsNamePathMap.put(f.getName(), f.getPath());
            }
        }

        // Variables needed for looping
        byte[] propsBytes; // All bytes of the current property file
        byte[] installBytes; // All bytes from the correlating installed file
        List<String> different = new ArrayList<String>(); // List of files whose bytes differ

        // COMPARING FILE FROM PROPS DIRECTORY AND INSTALL DATA DIRECTORY
        // Will compare a file in the properties directory with the same file in the installation files.
        // Each file that differs produces one result.
        for (File f : propertyFiles) {
            try {
                // A file is compared only when an installed copy with that name exists and the
                // file is not in the ignore list. Appending a comma to both sides lets the last
                // list entry match too: for the list "a.properties,b.properties", the test for
                // b.properties looks for "b.properties," in "a.properties,b.properties,".
                if (installedPropsNamePathMap.containsKey(f.getName()) && !(ignoreList + ",").contains(f.getName() + ",")) {
                    // Property file and all its bytes
                    propsRead = new BufferedReader(new FileReader(f.getPath()));
                    // IOUtils.toByteArray on a Reader encodes the characters with the platform
                    // default charset, so both files go through the same decoding and encoding
                    // before they are compared.
                    propsBytes = IOUtils.toByteArray(propsRead);

                    // Installation property file and all its bytes
                    installRead = new BufferedReader(new FileReader(installedPropsNamePathMap.get(f.getName())));
                    installBytes = IOUtils.toByteArray(installRead);

                    // If property file and installation file have differing lengths
                    if (installBytes.length != propsBytes.length) {
                        // Differing lengths settle the question without a byte loop. The contains
                        // test keeps each name in the list once.
                        if (!different.contains(f.getName())) {
                            different.add(f.getName());
                        }
                    } else {
                        // With equal lengths, the first differing byte marks the file as changed
                        // and ends the loop.
                        for (int i = 0; i < installBytes.length; i++) {
                            try {
                                if (installBytes[i] != propsBytes[i]) {
                                    if (!different.contains(f.getName())) {
                                        different.add(f.getName());
                                    }
                                    break;
                                }
                            } catch (ArrayIndexOutOfBoundsException e) {
                                log.logError("Array Index Out of Bounds: installBytes & propBytes comparison");
                            }
                        }
                    }

                }
            } catch (FileNotFoundException fe) {
                // A read problem with one file is logged, and the loop goes on with the next file.
                log.logError(scannerName + "Customer Overrides: \n" + fe.getLocalizedMessage());
            } catch (IOException ioe) {
                log.logError(scannerName + "Customer Overrides: \n" + ioe.getLocalizedMessage());
            } catch (SecurityException se) {
                log.logError(scannerName + "Customer Overrides: \n" + se.getLocalizedMessage());
            } finally {
                // The readers are declared outside the loop, so this finally also sees the readers
                // of an earlier file when the current file was skipped. Closing a BufferedReader a
                // second time has no effect.
                if (installRead != null) {
                    try {
                        installRead.close();
                    } catch (IOException ioe) {
                        log.logError(scannerName + "Customer Overrides: Failed to close BufferedReader \"installRead\"\n"
                                + ioe.getLocalizedMessage());
                    }
                }
                if (propsRead != null) {
                    try {
                        propsRead.close();
                    } catch (IOException ioe) {
                        log.logError(scannerName + "Customer Overrides: Failed to close BufferedReader \"propsRead\"\n"
                                + ioe.getLocalizedMessage());
                    }
                }
            }
        }

        // Adds one finding per differing file, in the order the properties directory listed them,
        // until the limit is reached.
        if (different.size() > 0) {
            for (String s : different) {
                Health h = new Health();
                h.setTestName(scannerName);
                h.setName(overridesName);
                h.setMessage(String.format(overridesMessage, s));
                h.setSeverity(Manager.getIntProperty("healthCheckCodes", "ConfigScanner.overrides.severity", 0));
                h.setRecommendation(overridesRec);
                h.setSubTestName(overridesSubtest);
                h.setLocation(overridesLoc);
                h.setHelpUrl(overridesHelp);
                h.setFixUrl(overridesFix);
                results.add(h);
                OverridesErrorCount++;
                // if limit has been reached, stop the test
                if (OverridesErrorCount >= testErrorLimit) {
                    log.logDebug("CS Customer Overrides Test: Test Error Limit Reached");
                    break;
                }
            }
        }

    }

    /**
     * Checks for jGroups configuration. The method connects to the database, and determines whether any nodes in the current system have a
     * status of 0. If it is the case, a health object is produced.
     */
    private void jGroups() {
        Connection conn = null;
        PreparedStatement pstmnt = null;
        ResultSet resultSet = null;

        try {
            // Connection to database to retrieve node list
            conn = getConnection();

            // Node list with information about whether the nodes are running
            String sql_stmnt = JDBCService.getNamedSQL(conn, "config_nodelist");
            // config_nodelist rows must have NODE_STATUS, NODE_TYPE, NODE_NAME and EXTENDED_STATUS
            // columns. Only rows whose status reads as the text "0" are kept.
            pstmnt = conn.prepareStatement(sql_stmnt);
            resultSet = JDBCService.executeQuery(conn, pstmnt);
            log.logDebug("Database results obtained for node list");

            // Lists of ASI and Liberty Nodes
            Map<String, String> asiNodeList = new HashMap<String, String>();
            Map<String, String> libertyNodeList = new HashMap<String, String>();

            while (resultSet.next()) {
                if (resultSet.getString("NODE_STATUS").equals("0")) {
                    String nodeType = resultSet.getString("NODE_TYPE");
                    // Nodes of any other type are ignored. Within a type, a repeated node name
                    // keeps the last row's EXTENDED_STATUS, because the map key is the node name.
                    if (nodeType.equals("ASI")) {
                        asiNodeList.put(resultSet.getString("NODE_NAME"), resultSet.getString("EXTENDED_STATUS"));
                    } else if (nodeType.equals("LIBERTY")) {
                        libertyNodeList.put(resultSet.getString("NODE_NAME"), resultSet.getString("EXTENDED_STATUS"));
                    }
                }
            }

            log.logDebug("Statistics of Node Information : ");

            // The same text goes to the debug log and into the finding's message, so its layout
            // appears in the report as well.
            StringBuffer sb = new StringBuffer();
            if (!asiNodeList.isEmpty()) {
                sb.append(" ASI Nodes Statistics : \n");
                for (String key : asiNodeList.keySet()) {
                    sb.append("   Node name : " + key + " , Status : " + asiNodeList.get(key) + "\n");
                }
                sb.append("\n");
            }
            if (!libertyNodeList.isEmpty()) {
                sb.append(" LIBERTY Nodes Statistics : \n");
                for (String key : libertyNodeList.keySet()) {
                    sb.append("   Node name : " + key + " , Status : " + libertyNodeList.get(key) + "\n");

                }
            }

            log.logDebug(sb.toString());

            // Any ASI or Liberty node with a status of 0 may have left
            // the jGroups cluster, so it is reported.
            if (!(asiNodeList.isEmpty() && libertyNodeList.isEmpty())) {
                // Every status-0 node ends up in this one finding, however many there are.
                Health h = new Health();
                h.setTestName(scannerName);
                h.setName(jgroupsName);
                h.setMessage(jgroupsMessage + ".Status of Nodes as below" + "\n" + sb.toString());
                h.setSeverity(Manager.getIntProperty("healthCheckCodes", "ConfigScanner.jgroups.severity", 0));
                h.setRecommendation(jgroupsRec);
                h.setSubTestName(jgroupsSubtest);
                h.setLocation(jgroupsLoc);
                h.setHelpUrl(jgroupsHelp);
                h.setFixUrl(jgroupsFix);
                results.add(h);

                JGroupsErrorCount++;
                // if limit has been reached, stop the test
                if (JGroupsErrorCount >= testErrorLimit) {
                    log.logDebug("CS jGroups Test: Test Error Limit Reached");
                }
            }

        } catch (SQLException e) {
            log.log(scannerName + "jGroups:\n" + e.getLocalizedMessage());
        } finally {
            try {
                if (resultSet != null) resultSet.close();
            } catch (SQLException e) {
                log.log(scannerName + "jGroups:\n" + e.getLocalizedMessage());
            }
            try {
                if (pstmnt != null) pstmnt.close();
            } catch (SQLException e) {
                log.log(scannerName + "jGroups:\n" + e.getLocalizedMessage());
            }
            try {
                freeConnection(conn);
            } catch (SQLException e) {
                log.log(scannerName + "jGroups:\n" + e.getLocalizedMessage());
            }
        }

    }

    /**
     * Checks the heap's high water mark and compares it to see whether it aligns with the accepted percentage of the heap size. This
     * percentage is the default value that has been given for the tests.
     */
    private void heapWaterMark() {
        // Bytes to megabytes
        final double conversion = 9.5367e-7;

        int percent = 0;
        try {
            // The fallback is the 50 that retrieveProperties publishes for the same key. If
            // the value cannot be parsed, percent stays 0 and the check can never fire.
            percent = Integer.parseInt(healthCheckManager.getProperty("ConfigScanner.heapHighWaterMark.percentOfMax",
                    "50"));
        } catch (NumberFormatException e) {
            log.logError(scannerName + "percent: " + e.getLocalizedMessage());
        }

        // Getting percentage of max heap size value
        double decimal = percent / (double) 100;

        // MAX_HEAP is read from the same os.name-prefixed tuning key as in nursery(). The
        // comparison below treats it as megabytes, the unit waterMark is converted to.
        String os = System.getProperty("os.name");
        double heapAmount = 0;
        try {
            heapAmount = Double.parseDouble(Manager.getProperty("tuning", os + ".MAX_HEAP"));
        } catch (NumberFormatException e) {
            log.logError(scannerName + "heapAmount: " + e.getLocalizedMessage());
        }

        // Retrieving memory MX bean to ascertain the heap high water mark
        MemoryMXBean mbean = ManagementFactory.getMemoryMXBean();
        MemoryUsage mu = mbean.getHeapMemoryUsage();
        // The high water mark is the sum of the peak usage of every heap memory pool.
        long beanMax = 0;
        // Only pools of type HEAP are counted, and a pool whose getPeakUsage returns null is
        // skipped. Pools can reach their peaks at different moments, so the sum can be larger than
        // the heap in use at any single instant.
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            MemoryUsage peak = pool.getPeakUsage();
            if (pool.getType() == MemoryType.HEAP && peak != null) beanMax += peak.getUsed();
        }

        // The amount retrieved from the heap peak usage is rounded to two decimal places
        double waterMark = new BigDecimal(beanMax * conversion).setScale(2, RoundingMode.HALF_UP).doubleValue();

        // Example: a peak sum of 536,870,912 bytes × 9.5367e-7 gives about 511.998, which rounds
        // to 512.00. With MAX_HEAP 2048 and the default 50 percent, the bar is 1024, and 512 <
        // 1024 produces a finding. If MAX_HEAP cannot be parsed it stays 0, the bar is 0, and
        // nothing is reported.
        if (waterMark < (heapAmount * decimal)) {
            Health h = new Health();
            h.setTestName(scannerName);
            h.setName(waterMarkName);
            // percent is an int given to %s, which prints it as a plain number. waterMark and
            // heapAmount are doubles and print in Java's default double form, for example 512.0.
            h.setMessage(String.format(waterMarkMessage, percent, waterMark, heapAmount));
            h.setSeverity(Manager
                    .getIntProperty("healthCheckCodes", "ConfigScanner.heapHighWaterMark.severity", 0));
            h.setRecommendation(String.format(waterMarkRec, percent));
            h.setSubTestName(waterMarkSubtest);
            h.setLocation(waterMarkLoc);
            h.setHelpUrl(waterMarkHelp);
            h.setFixUrl(waterMarkFix);
            results.add(h);

            HeapHighWaterMarkErrorCount++;
            // if limit has been reached, stop the test
            if (HeapHighWaterMarkErrorCount >= testErrorLimit) {
                log.logDebug("CS Heap High Water Mark Test: Test Error Limit Reached");
            }
        }

    }

    /**
     * Checks for conflicting ports. The method reads the port settings from the database; if two services use the same port value on the
     * same node, an error is reported.
     */
    private void ports() {
        Connection conn = null;
        PreparedStatement pstmnt = null;
        ResultSet resultSet = null;
        try {
            conn = getConnection();
            // Port settings come from the named statement config_ports. Each row must have NAME,
            // VALUE, TARGET_ENV and SERVICE_NAME columns.
            String sql_stmnt = JDBCService.getNamedSQL(conn, "config_ports");
            pstmnt = conn.prepareStatement(sql_stmnt);
            resultSet = JDBCService.executeQuery(conn, pstmnt);

            List<Port> ports = new ArrayList<Port>();
            int i = 0;
            while (resultSet.next()) {
                i++;

                String name = resultSet.getString("NAME");
                final String expr = "port";
                String value = resultSet.getString("VALUE");
                String nodename = resultSet.getString("TARGET_ENV");
                // trim removes surrounding spaces for the numeric test only. The untrimmed value
                // is what Port stores and compares.
                boolean isNum = StringUtils.isNumeric(value.trim());

                // The name test ignores letter case, so names such as HttpPort or PORT_NUMBER pass
                // as well as port.
                if (name.toLowerCase().contains(expr) && isNum) {
                    String servName = resultSet.getString("SERVICE_NAME");
                    // A Port records the value, the service name and the TARGET_ENV node. Only the
                    // value and the node decide equality, so two services on different nodes can
                    // share a port without a finding.
                    Port p = new Port(value, servName, nodename);
                    log.logDebug("CS Ports Test: " + i + ": New port: " + p.toString());

                    // contains and indexOf go through equals(Object), which delegates to the Port
                    // overload, so a repeat is matched against the first stored Port with that
                    // value and node.
                    if (ports.contains(p)) {
                        Port _p = ports.get(ports.indexOf(p));
                        Health h = new Health();
                        h.setTestName(scannerName);
                        h.setName(portsName);
                        h.setSubTestName(portsSubtest);
                        h.setLocation(portsLoc);
                        h.setHelpUrl(portsHelp);
                        h.setFixUrl(portsFix);
                        // Example: HTTP Adapter on 8080 at node1 is stored first. A later FTP
                        // Adapter row with 8080 at node1 reports FTP Adapter and HTTP Adapter, and
                        // a third row on 8080 at node1 is again paired with HTTP Adapter.
                        h.setMessage(String.format(portsMessage, p.getName(), _p.getName(), p.getPort()));
                        h.setRecommendation(String.format(portsRec, p.getName(), _p.getName()));
                        h.setSeverity(Manager.getIntProperty("healthCheckCodes", "ConfigScanner.ports.severity",
                                0));
                        results.add(h);

                        PortsErrorCount++;
                        // if limit has been reached, stop the test
                        if (PortsErrorCount >= testErrorLimit) {
                            log.logDebug("CS Ports Test: Test Error Limit Reached");
                            break;
                        }

                    } else {
                        log.logDebug("CS Ports Test: Added port " + p.name);
                        // Only first occurrences are stored, so the list holds one Port for each
                        // pair of value and node.
                        ports.add(p);
                    }

                }
            }

        } catch (SQLException e) {
            log.logError(scannerName + "Ports check:\n" + e.getLocalizedMessage());
        } finally {
            try {
                if (resultSet != null) resultSet.close();
            } catch (SQLException e) {
                log.logError(scannerName + " Ports Check:\n"
                        + e.getLocalizedMessage());
            }
            try {
                if (pstmnt != null) pstmnt.close();
            } catch (SQLException e) {
                log.logError(scannerName + " Ports Check:\n"
                        + e.getLocalizedMessage());
            }
            try {
                freeConnection(conn);
            } catch (SQLException e) {
                log.logError(scannerName + " Ports Check:\n"
                        + e.getLocalizedMessage());
            }
        }
        // Prints to standard output directly, outside the logger.
        System.out.println("Ports finished");

    }

    /* Private Classes to Help Perform Functions */

    private class Port {
        /**
         * The port is kept as the raw VALUE string, so "08080" and "8080" count as different
         * ports.
         */
        private String port;
        private String name;
        private String node;

        public Port(String port, String name, String node) {
            setPort(port);
            setName(name);
            setNode(node);
        }

        /**
         * Checks for equality in the Port object. If both have identical port and node values, the method will return true.
         * 
         * @param other
         * @return boolean
         */
        public boolean equals(Port other) {
            // Null-safe on both fields, so two null ports count as equal. The node is compared
            // only when the ports already match.
            boolean portEqual = this.getPort() == null ? other.getPort() == null : this.getPort().equals(other.getPort());
            if(portEqual) {
                portEqual = this.getNode() == null ? other.getNode() == null : this.getNode().equals(other.getNode());
            }
            return portEqual;
        }
        /**
         * Checks for equality between two objects, the Port object and an object parameter of the equals() method.
         * 
         * @return boolean
         */
        @Override
        public boolean equals(Object other) {
            // Overrides Object.equals so that List.contains and indexOf, which call
            // equals(Object), follow the port-and-node rule. Any object that is not a Port is
            // unequal.
            return other instanceof Port && this.equals((Port) other);
        }

        /**
         * Returns the port value.
         * 
         * @return String
         */

        public String getPort() {
            return port;
        }

        public String getNode() {
            return node;
        }

        public void setPort(String port) {
            this.port = port;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNode(String node) {
            this.node = node;
        }

        @Override
        public String toString() {
            // Called explicitly only in the debug log line of ports().
            return String.format("[Port: .name=\"%s\", .port=\"%s\",.node=\"%s\"]", this.getName(),
                    this.getPort(), this.getNode());
        }
    }

    /**
     * Finds all properties directories in current directory
     * 
     * @param root
     * @return List<File>
     */
    private List<File> findProp(File root) {
        // Returns directories named properties at any depth below root. It does not look inside a
        // directory it has matched, so a properties directory nested inside another one is not
        // returned separately.
        List<File> returned = new ArrayList<File>();
        File[] files = root.listFiles();
        for (File f : files) {
            if (f.isDirectory()) {
                if (f.getName().equals("properties")) {
                    returned.add(f);
                } else {
                    returned.addAll(findProp(f));
                }
            }
        }
        return returned;
    }

    /**
     * Finds all files from root of installed properties files, skipping sub-directories with the ignored name
     * 
     * @param dir
     * @param ignore
     * @return List<File>
     */
    private List<File> getFiles(File dir, String ignore) {
        // Only the first level honours ignore. Below it, the method recurses with the one-argument
        // overload, which collects every file.
        List<File> onlyFiles = new ArrayList<File>();
        File[] allFiles = dir.listFiles();
        for (File f : allFiles) {
            if (!f.isDirectory()) {
                onlyFiles.add(f);
            } else {
                if (!f.getName().equals(ignore)) onlyFiles.addAll(getFiles(f));
            }
        }

        return onlyFiles;
    }

    /**
     * Finds all Files in root directory
     * 
     * @param dir
     *            File
     * @return List<File>
     */
    private List<File> getFiles(File dir) {
        // Collects every non-directory entry in the whole tree under dir, depth first.
        List<File> onlyFiles = new ArrayList<File>();
        File[] allFiles = dir.listFiles();
        for (File f : allFiles) {
            if (!f.isDirectory()) {
                onlyFiles.add(f);
            } else {
                onlyFiles.addAll(getFiles(f));
            }
        }
        return onlyFiles;
    }
    
    /**
     * Gets a connection from the configured database pool.
     * 
     * @throws SQLException
     */
    private static Connection getConnection() throws SQLException {
        // Static and free of instance state. The pool name comes from the global Manager
        // properties under dbPool, and freeConnection reads the same key, so a connection goes
        // back to the pool it came from.
        String dbPool = (String) Manager.getProperties().get("dbPool");
        return JDBCService.getConnection(dbPool);
    }

    /**
     * Returns the connection to the configured database pool.
     * 
     * @throws SQLException
     */
    private static void freeConnection(Connection conn) throws SQLException {
        // A null connection is accepted so that finally blocks can call this even when
        // getConnection threw.
        if (conn == null) return;
        String dbPool = (String) Manager.getProperties().get("dbPool");
        JDBCService.freeConnection(dbPool, conn);
    }

    @Override
    public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
        // Replaces the manager the field was created with. Execute and the checks read their
        // settings through whichever manager is set when they run, so call this before Execute.
        this.healthCheckManager = healthCheckManager;
    }

}
