/*
 * Checks every stored business process definition for performance and correctness patterns, and
 * reports each hit as a Health record. Execute reads its settings through healthCheckManager,
 * compiles regular expressions, and separates active system-scheduled workflows from the rest. It
 * then runs each enabled check per workflow as a task on a single-thread executor, waiting up to
 * testTimeout seconds for each. Checks append findings to results and bump a per-check counter,
 * and Execute reads that counter to skip the check once it reaches testErrorLimit; timeouts go to
 * toolErrors instead. Status strings flow to the caller through the progress queue, and
 * retrieveProperties reports the configuration keys with their defaults.
 */
package com.ibm.si.healthcheck.scanner;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScanInterface;
import com.ibm.si.healthcheck.utils.RegSearch;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;
import com.sterlingcommerce.woodstock.workflow.InvalidWorkFlowDefException;
import com.sterlingcommerce.woodstock.workflow.WorkFlowDef;
import com.sterlingcommerce.woodstock.workflow.WorkFlowManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields below are shared by Execute and the check methods. Execute creates a new results list
 * but does not clear toolErrors or reset the error counters, so a second Execute on the same
 * instance appends to the earlier timeouts and starts from the earlier counts.
 */
public class BusinessProcessScanner implements ScanInterface {

	/**
	 * The queue is unbounded, so put never waits for space. Execute puts a start line, a
	 * zero-of-total line, a count every skipUpdates workflows, one line per timeout, and a finish
	 * or failure line, while the caller drains it through Progress().
	 */
	BlockingQueue<String> progress = new LinkedBlockingQueue<String>();
	/**
	 * Created near the start of each Execute, after the workflow lists are read. Until then
	 * Results() returns null, and it stays null if Execute fails before that point.
	 */
	ArrayList<Health> results;
	/**
	 * Holds only the timeout records built in Execute, never check findings. It is created once
	 * per instance.
	 */
	ArrayList<Health> toolErrors = new ArrayList<>();
	/**
	 * Each flag enables one check and is parsed again from the manager at the start of every
	 * Execute. defOn additionally turns on the version 1 comparison inside persistenceCheck.
	 */
	boolean getDocInfo, sync, msgToChild, xpath, thisService, docToDom, bpMeta, persistence, defOn, search;
	/**
	 * Exact, case-sensitive workflow names to skip. A listed workflow gets no checks and does not
	 * advance bpNumber.
	 */
	HashSet<String> exclude;

	/**
	 * Execute and retrieveProperties use whatever manager this field holds when they run, so
	 * setHealthCheckManager must be called first for a replacement to take effect.
	 */
	HealthCheckManager healthCheckManager = new HealthCheckManager();

	/**
	 * All labels are resolved once, when the class loads, through HealthCheckManager.getString.
	 * The English texts shown here carry the placeholder layout that the String.format calls below
	 * depend on.
	 */
	static final String testName = HealthCheckManager.getString("BPS_TEST_NAME", "Business Process Scanner");
	static final String progressStringStart = HealthCheckManager.getString("BPS_PROGRESS_START", "0 business processes checked");
	/**
	 * Takes two integers, the running bpNumber and the total computed in Execute, for example "500
	 * out of 1200 business processes checked".
	 */
	static final String progressOutOf = HealthCheckManager.getString("BPS_PROGRESS_OUT_OF", "%d out of %d business processes checked");
	static final String zeroProg = HealthCheckManager.getString("BPS_0CHECKED", "0 out of %d business processes checked");
	/**
	 * Formatted with bpNumber - 1, the number of workflows actually checked, passed as a %s.
	 */
	static final String progressFinished = HealthCheckManager.getString("BPS_PROGRESS_FINISHED", "Finished checking %s business processes.");
	static final String progressFailed = HealthCheckManager.getString("TEST_FAILED_COMPLETE", "The test failed to complete");

	static final String sevWarning = HealthCheckManager.getString("SEVERITY_WARNING", "Warning");
	static final String sevError = HealthCheckManager.getString("SEVERITY_ERROR", "Error");
	static final String sevSevere = HealthCheckManager.getString("SEVERITY_SEVERE", "Severe");
	
	/**
	 * Used as the recommendation on most timeout records in toolErrors.
	 */
	static final String timeoutRec = HealthCheckManager.getString("BPS_TIMEOUT_REC", "Increase the timeout time");
	
	static final String xPathTimeoutMessage = HealthCheckManager.getString("BPS_XPATH_TIMEOUT_MESSAGE", "%s timed out on xPath test");
	static final String xPathTimeoutSubtest = HealthCheckManager.getString("BPS_XPATH_TIMEOUT_SUBTEST", "Time out on xPath test");
	
	static final String persistenceTimeoutMessage = HealthCheckManager.getString("BPS_PERSISTENCE_TIMEOUT_MESSAGE", "%s timed out on persistence test");
	static final String persistenceTimeoutSubtest = HealthCheckManager.getString("BPS_PERSISTENCE_TIMEOUT_SUBTEST", "Time out on persistence test");
	
	static final String syncTimeoutMessage = HealthCheckManager.getString("BPS_SYNC_TIMEOUT_MESSAGE", "%s timed out on sync test");
	static final String syncTimeoutSubtest = HealthCheckManager.getString("BPS_SYNC_TIMEOUT_SUBTEST", "Time out on sync test");
	
	static final String docInfoTimeoutMessage = HealthCheckManager.getString("BPS_DOCINFO_TIMEOUT_MESSAGE", "%s timed out on getDocInfo test");
	static final String docInfoTimeoutSubtest = HealthCheckManager.getString("BPS_DOCINFO_TIMEOUT_SUBTEST", "Time out on getDocInfo test");
	
	static final String docToDomTimeoutMessage = HealthCheckManager.getString("BPS_DOCTODOM_TIMEOUT_MESSAGE", "%s timed out on docToDOM test");
	static final String docToDomTimeoutSubtest = HealthCheckManager.getString("BPS_DOCTODOM_TIMEOUT_SUBTEST", "Time out on docToDOM test");
	
	static final String thisTimeoutMessage = HealthCheckManager.getString("BPS_THISSERVICE_TIMEOUT_MESSAGE", "%s timed out on This Service test");
	static final String thisTimoutSubtest = HealthCheckManager.getString("BPS_THISSERVICE_TIMEOUT_SUBTEST", "Time out on This Service test");
	
	static final String bpMetaTimeoutMessage = HealthCheckManager.getString("BPS_BPMETA_TIMEOUT_MESSAGE", "%s timed out on BPMeta test");
	static final String bpMetaTimeoutSubtest = HealthCheckManager.getString("BPS_BPMETA_TIMEOUT_SUBTEST", "Timeout on BPMeta test");
	
	static final String msgToChildTimeoutMessage = HealthCheckManager.getString("BPS_MSGTOCHILD_TIMEOUT_MESSAGE", "%s timed out on message_to_child test");
	static final String msgToChildTimeoutSubtest = HealthCheckManager.getString("BPS_MSGTOCHILD_TIMEOUT_SUBTEST", "Time out on message_to_child test");

	static final String searchTimeoutMessage = HealthCheckManager.getString("BPS_SEARCH_TIMEOUT_MESSAGE", "%s timed out on search test");
	static final String searchTimeoutSubtest = HealthCheckManager.getString("BPS_SEARCH_TIMEOUT_SUBTEST", "Time out on search test");

	/**
	 * Each check has a subtest name, a message formatted with the workflow name, a recommendation,
	 * and location, help and fix strings; the last three default to empty text here.
	 */
	static final String docInfoSubtest = HealthCheckManager.getString("BPS_DOCINFO_SUBTEST", "getDocInfo Perf Options");
	static final String docInfoMessage = HealthCheckManager.getString("BPS_DOCINFO_MESSAGE", "Business Process %s contains at least one getDocInfo process with less than optimal performance options.");
	static final String docInfoRec = HealthCheckManager.getString("BPS_DOCINFO_REC", "RETRIEVE_INITIAL_DOC_ID determines whether the GetDocumentInfo Service will attempt to determine the initial (root) document in a chain of document transactions.  If any of the documents in the chain is not persisted, the link to the initial document is broken. Set RETRIEVE_INITIAL_DOC_ID to false for GetDocumentInfo Service to avoid errors caused by the persistence level of documents.");
	static final String docInfoLoc = HealthCheckManager.getString("BPS_DOCINFO_LOCATION", "");
	static final String docInfoHelp = HealthCheckManager.getString("BPS_DOCINFO_HELP", "");
	static final String docInfoFix = HealthCheckManager.getString("BPS_DOCINFO_FIX", "");

	static final String syncSubtest = HealthCheckManager.getString("BPS_SYNC_SUBTEST", "Sync Invoke Search");
	/**
	 * Unlike the other messages, this default text has no %s, so String.format in syncInvokeSearch
	 * drops the workflow name it is given.
	 */
	static final String syncMessage = HealthCheckManager.getString("BPS_SYNC_MESSAGE", "contains a sync invoke mode process");
	static final String syncRec = HealthCheckManager.getString("BPS_SYNC_REC", "Replace SYNC with INLINE");
	static final String syncLoc = HealthCheckManager.getString("BPS_SYNC_LOCATION", "");
	static final String syncHelp = HealthCheckManager.getString("BPS_SYNC_HELP", "");
	static final String syncFix = HealthCheckManager.getString("BPS_SYNC_FIX", "");

	static final String msgToChildSubtest = HealthCheckManager.getString("BPS_MSGTOCHILD_SUBTEST", "Message to Child Test");
	static final String msgToChildMessage = HealthCheckManager.getString("BPS_MSGTOCHILD_MESSAGE", "Business Process %s has a missing or incorrectly created message_to_child statement");
	static final String msgToChildRec = HealthCheckManager.getString("BPS_MSGTOCHILD_REC", "Revise code immediately");
	static final String msgToChildLoc = HealthCheckManager.getString("BPS_MSGTOCHILD_LOCATION", "");
	static final String msgToChildHelp = HealthCheckManager.getString("BPS_MSGTOCHILD_HELP", "");
	static final String msgToChildFix = HealthCheckManager.getString("BPS_MSGTOCHILD_FIX", "");

	static final String xPathSubtest = HealthCheckManager.getString("BPS_XPATH_SUBTEST", "xPath with //");
	static final String xPathMessage = HealthCheckManager.getString("BPS_XPATH_MESSAGE", "Business Process %s contains a // in at least one xPath assignment statement");
	static final String xPathRec = HealthCheckManager.getString("BPS_XPATH_REC", "Consider revising code");
	static final String xPathLoc = HealthCheckManager.getString("BPS_XPATH_LOCATION", "");
	static final String xPathHelp = HealthCheckManager.getString("BPS_XPATH_HELP", "");
	static final String xPathFix = HealthCheckManager.getString("BPS_XPATH_FIX", "");

	static final String thisSubtest = HealthCheckManager.getString("BPS_THISSERVICE_SUBTEST", "This Service Search");
	static final String thisMessage = HealthCheckManager.getString("BPS_THISSERVICE_MESSAGE", "Business Process %s contains a usage of the 'This Service'");
	static final String thisRec = HealthCheckManager.getString("BPS_THISSERVICE_REC", "Use getDocInfo or getBPMeta");
	static final String thisLoc = HealthCheckManager.getString("BPS_THISSERVICE_LOCATION", "");
	static final String thisHelp = HealthCheckManager.getString("BPS_THISSERVICE_HELP", "");
	static final String thisFix = HealthCheckManager.getString("BPS_THISSERVICE_FIX", "");

	static final String docToDomSubtest = HealthCheckManager.getString("BPS_DOCTODOM_SUBTEST", "Excessive docToDOM Search");
	static final String docToDomMessage = HealthCheckManager.getString("BPS_DOCTODOM_MESSAGE", "Business Process %s contains excessive numbers of successive assign statement docToDOM calls");
	static final String docToDomRec = HealthCheckManager.getString("BPS_DOCTODOM_REC", "Consider revising code");
	static final String docToDomLoc = HealthCheckManager.getString("BPS_DOCTODOM_LOCATION", "");
	static final String docToDomHelp = HealthCheckManager.getString("BPS_DOCTODOM_HELP", "");
	static final String docToDomFix = HealthCheckManager.getString("BPS_DOCTODOM_FIX", "");

	static final String bpMetaSubtest = HealthCheckManager.getString("BPS_BPMETA_SUBTEST", "getBPMeta Optimizations Search");
	static final String bpMetaMessage = HealthCheckManager.getString("BPS_BPMETA_MESSAGE", "Business Process %s contains a getBPMeta statement with less than optimal performance options.");
	static final String bpMetaRec = HealthCheckManager.getString("BPS_BPMETA_REC", "DISPOSITION and LINKAGE are set to true by default. Set DISPOSITION and LINKAGE to false for the BP Metadata Info Service unless the disposition and linkage data is needed.");
	static final String bpMetaLoc = HealthCheckManager.getString("BPS_BPMETA_LOCATION", "");
	static final String bpMetaHelp = HealthCheckManager.getString("BPS_BPMETA_HELP", "");
	static final String bpMetaFix = HealthCheckManager.getString("BPS_BPMETA_FIX", "");

	static final String persistenceSubtest = HealthCheckManager.getString("BPS_PERSISTENCE_SUBTEST", "Persistence Level Check");
	/**
	 * Takes three %s values: the workflow name, the label of its current level, and the label of
	 * version 1's level, both labels coming from persistenceMapping.
	 */
	static final String persistenceMessage1 = HealthCheckManager.getString("BPS_PERSISTENCE_MESSAGE_P1", "Business Process %s's persistence level is %s which is inconsistent with the Version 1 persistence level of %s");
	static final String persistenceMessage2 = HealthCheckManager.getString("BPS_PERSISTENCE_MESSAGE_P2", "Business Process %s's persistence level is %s which is an unrecommended level");
	static final String persistenceRec1 = HealthCheckManager.getString("BPS_PERSISTENCE_REC_1", "Change persistence level to the Version 1 persistence level");
	static final String persistenceRec2 = HealthCheckManager.getString("BPS_PERSISTENCE_REC_2", "Consider changing the persistence level");
	static final String persistenceLoc = HealthCheckManager.getString("BPS_PERSISTENCE_LOCATION", "");
	static final String persistenceHelp = HealthCheckManager.getString("BPS_PERSISTENCE_HELP", "");
	static final String persistenceFix = HealthCheckManager.getString("BPS_PERSISTENCE_FIX", "");
	/**
	 * Labels for the numeric persistence levels that getPersistenceLevelFromTable returns.
	 * persistenceMapping picks one, and any number without a label here gets PLevelOther, which
	 * has no default text.
	 */
	static final String PLevel0 = HealthCheckManager.getString("BPS_PERSISTENCE_LEVEL_0", "System Default");
	static final String PLevel1 = HealthCheckManager.getString("BPS_PERSISTENCE_LEVEL_1", "Full");
	static final String PLevel3 = HealthCheckManager.getString("BPS_PERSISTENCE_LEVEL_3", "Step Status - Engine May Override");
	static final String PLevel4 = HealthCheckManager.getString("BPS_PERSISTENCE_LEVEL_4", "BP Start Stop - Engine May Override");
	static final String PLevel5 = HealthCheckManager.getString("BPS_PERSISTENCE_LEVEL_5", "Step Status Only");
	static final String PLevel6 = HealthCheckManager.getString("BPS_PERSISTENCE_LEVEL_6", "BP Start Stop Only (No Errors)");
	static final String PLevel8 = HealthCheckManager.getString("BPS_PERSISTENCE_LEVEL_8", "BP Start Stop Only");
	static final String PLevel10 = HealthCheckManager.getString("BPS_PERSISTENCE_LEVEL_10", "Error Only");
	static final String PLevelOther = HealthCheckManager.getString("BPS_PERSISTENCE_LEVEL_OTHER");

	/**
	 * Applied once to the shared RegSearch in Execute, so every general-search finding carries
	 * this subtest name.
	 */
	static final String searchSubtest = HealthCheckManager.getString("BPS_SEARCH_SUBTEST", "General Search");

	/**
	 * Measured in seconds, as passed to future.get. If the configured value fails to parse, the
	 * field keeps its previous value, which is 0 on a new instance, and a zero wait reports any
	 * task not already finished as timed out.
	 */
	long testTimeout;
	/**
	 * The DocInfo, Sync, MessageToChild, XPath, ThisService, DocToDom, BPMeta, Persistence and
	 * Search counters each count findings of one check across all workflows in a run. The check
	 * method stops adding once its count reaches testErrorLimit, and Execute then no longer
	 * submits that check for later workflows.
	 */
	int testErrorLimit, BPMetaErrorCount=0, DocInfoErrorCount=0, MessageToChildErrorCount=0,
			ProgressUpdatingErrorCount=0, SyncErrorCount=0, ThisServiceErrorCount=0, XPathErrorCount=0,
			DocToDomErrorCount=0, PersistenceErrorCount=0, SearchErrorCount=0;

	/**
	 * Filled by retrieveProperties and returned as the same object each time, so repeated calls
	 * overwrite the same keys rather than building a new set.
	 */
	private Properties props = new Properties();
	/**
	 * The shared healthCheck logger. Execute and the checks log parse failures and caught
	 * exceptions, and log the start and end of each test at debug level.
	 */
	private static Logger log = LogService.getLogger("healthCheck");
	
    /**
     * Reports each setting under the healthCheck namespace, using the stored value or the listed
     * default, always as text. The caller receives the shared props object.
     */
    @Override
    public Properties retrieveProperties() {
            props.setProperty("BusinessProcessScanner.testTimeout", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.testTimeout", "120"));
            props.setProperty("BusinessProcessScanner.Exclude", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.Exclude", ""));
            props.setProperty("BusinessProcessScanner.DocInfo", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.DocInfo", "true"));
            props.setProperty("BusinessProcessScanner.sync", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.sync", "true"));
            props.setProperty("BusinessProcessScanner.messageToChild", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.messageToChild", "true"));
            props.setProperty("BusinessProcessScanner.xPath", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.xPath", "true"));
            props.setProperty("BusinessProcessScanner.thisService", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.thisService", "true"));
            props.setProperty("BusinessProcessScanner.docToDOM", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.docToDOM", "true"));
            props.setProperty("BusinessProcessScanner.BPMeta", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.BPMeta", "true"));
            props.setProperty("BusinessProcessScanner.Persistence", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.Persistence", "true"));
            props.setProperty("BusinessProcessScanner.search", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.search", "true"));
            props.setProperty("BusinessProcessScanner.Persistence.defaultOn", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.Persistence.defaultOn", "true"));
            props.setProperty("BusinessProcessScanner.Persistence.unwantedPersistences", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.Persistence.unwantedPersistences", "1"));
            props.setProperty("BusinessProcessScanner.docToDOM.excessiveDocToDOM", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.docToDOM.excessiveDocToDOM", "3"));
            // Built with the same namespace and key as the RegSearch used in Execute.
            // getProperties is handed the same props so the search settings sit alongside the
            // fixed keys.
            RegSearch search = new RegSearch("healthCheck", "BusinessProcessScanner.search.tests", healthCheckManager);
            search.getProperties(props);
            // The number of workflows between progress updates in Execute; a value of 0 is raised
            // to 1 there.
            props.setProperty("BusinessProcessScanner.progressUpdating", healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.progressUpdating", "500"));
            return props;
    }

	@Override
	public void Execute() {
		// Only SQLException, CancellationException and ExecutionException are caught here. Each
		// logs, posts progressFailed instead of the finish line, and leaves any findings already
		// added in results.
		try {
			// Holds the parsed docToDOM threshold until it is copied into the final exc that the
			// task classes can capture.
			int tmp;
			try {
				// put on this unbounded queue does not wait for space, so the empty catch only
				// covers an interrupt of the calling thread.
				progress.put(progressStringStart);
			} catch (InterruptedException e) {
			}
			try {
				// The value is in seconds. On a parse error only a log line is written and the
				// field is not reset.
				testTimeout = Long.parseLong(healthCheckManager.getProperty("BusinessProcessScanner.testTimeout", "1000"));
			} catch (NumberFormatException e) {
				log.logError("BPS Execute testTimeout: " + e.getLocalizedMessage());
			}
			try {
				// A missing or unparsable limit falls back to 50, the same value as the default
				// text.
				testErrorLimit = Integer.parseInt(healthCheckManager.getProperty("testErrorLimit", "50"));
			} catch (NumberFormatException e) {
				testErrorLimit = 50;
				log.logError("testErrorLimit: " + e.getMessage());
			}
			// Boolean.parseBoolean yields true only for "true" in any letter case, so any other
			// value, including a misspelling, turns the check off.
			getDocInfo = Boolean.parseBoolean(healthCheckManager.getProperty("BusinessProcessScanner.DocInfo", "true"));
			sync = Boolean.parseBoolean(healthCheckManager.getProperty("BusinessProcessScanner.sync", "true"));
			msgToChild = Boolean.parseBoolean(healthCheckManager.getProperty("BusinessProcessScanner.messageToChild", "true"));
			xpath = Boolean.parseBoolean(healthCheckManager.getProperty("BusinessProcessScanner.xPath", "true"));
			thisService = Boolean.parseBoolean(healthCheckManager.getProperty("BusinessProcessScanner.thisService", "true"));
			docToDom = Boolean.parseBoolean(healthCheckManager.getProperty("BusinessProcessScanner.docToDOM", "true"));
			bpMeta = Boolean.parseBoolean(healthCheckManager.getProperty("BusinessProcessScanner.BPMeta", "true"));
			persistence = Boolean.parseBoolean(healthCheckManager.getProperty("BusinessProcessScanner.Persistence", "true"));
			search = Boolean.parseBoolean(healthCheckManager.getProperty("BusinessProcessScanner.search", "true"));

			String getExcluded = healthCheckManager.getProperty("BusinessProcessScanner.Exclude", "");
			// For example, "A,,B" splits into "A", "" and "B", and the empty piece is dropped,
			// giving {A, B}. Names are not trimmed, so "A, B" stores " B", which matches no
			// workflow named B.
			String[] excludeArray = getExcluded.split(",");
			exclude = new HashSet<>();
			for (String s : excludeArray) {
				if (!s.equals(""))
					exclude.add(s);
			}
			// When true, persistenceCheck also compares each workflow's level with its version 1
			// level.
			defOn = Boolean.parseBoolean(healthCheckManager.getProperty("BusinessProcessScanner.Persistence.defaultOn", "true"));
			String unwantedPersistences = healthCheckManager.getProperty("BusinessProcessScanner.Persistence.unwantedPersistences", "1");
			// An empty setting would split into one empty entry that fails Integer.parseInt. "-1"
			// instead gives one entry that parses and is compared like any other level.
			if (unwantedPersistences.isEmpty())
				unwantedPersistences = "-1";
			// For example, "1,4" gives {"1", "4"}. Entries are not trimmed, so "1, 4" gives " 4",
			// which fails to parse in persistenceCheck and is replaced there.
			String[] numbers = unwantedPersistences.split(",");
			try {
				// The minimum run of successive DocToDOM assigns that counts as excessive;
				// unparsable text falls back to 3.
				tmp = Integer.parseInt(healthCheckManager.getProperty("BusinessProcessScanner.docToDOM.excessiveDocToDOM", "3"));
			} catch (NumberFormatException e) {
				tmp = 3;
				log.logError("BPS Execute excessiveDocToDOM: " + e.getLocalizedMessage());
			}
			// The anonymous Callable classes can only capture effectively final locals, and tmp is
			// assigned more than once, so its value is copied here.
			final int exc = tmp;
			int skipUpdates;
			try {
				skipUpdates = Integer.parseInt(healthCheckManager.getProperty("healthCheck", "BusinessProcessScanner.progressUpdating", "500"));
			} catch (NumberFormatException e) {
				skipUpdates = 500;
				log.logError("Could not parse progress updates for BPS" + e.getLocalizedMessage());
			}
			// skipUpdates is the right operand of the bpNumber % skipUpdates tests below, where 0
			// would throw ArithmeticException. A value of 1 posts a count after every workflow.
			if (skipUpdates == 0)
				skipUpdates = 1;
			log.logDebug("Obtained properties in BPScanner");
			// Without DOTALL, . does not match line breaks, so each pattern only hits when its
			// parts sit on one line. Because find is used, a match may start anywhere in the
			// searched text.
			Pattern docInfoP1 = Pattern.compile("(.*participant)(.*name)(.*=)(.*GetDocumentInfoService.*)");
			// A block counts as configured only if an assign to RETRIEVE_INITIAL_DOC_ID with the
			// text >false< appears on one line. The match is case-sensitive, so >FALSE< does not
			// satisfy it.
			Pattern docInfoP2 = Pattern.compile("(.*<assign)(.*to)(.*=)(.*RETRIEVE_INITIAL_DOC_ID)(.*>false<)(.*assign.*)");
			Pattern syncP1 = Pattern.compile("(.*<participant)(.*name)(.*=)(.*InvokeBusinessProcessService.*)");
			Pattern syncP2 = Pattern.compile("(.*<assign)(.*to)(.*=)(.*INVOKE_MODE)(.*>SYNC<)(.*assign.*)");
			// Matches a participant whose name line ends in "This"/>. thisServiceP2 matches any
			// literal <ProcessData> tag, and ThisServiceTest reports if either is found.
			Pattern thisServiceP1 = Pattern.compile("(.*<participant)(.*name)(.*=)(.*\"This\"/>.*)");
			Pattern thisServiceP2 = Pattern.compile("<ProcessData>");
			// Applied to the text between assign statements. It needs "from", then "=", then
			// DocToDOM, all on the same line.
			Pattern docToDomP1 = Pattern.compile("(from)(.*=)(.*DocToDOM.*)");
			// These three patterns ignore case, so FALSE, false and False all satisfy the
			// DISPOSITION and LINKAGE checks.
			Pattern bpMetaP1 = Pattern.compile("(.*<participant)(.*name)(.*=)(.*BPMetaDataInfoService.*)", Pattern.CASE_INSENSITIVE);
			Pattern bpMetaP2 = Pattern.compile("(.*<assign)(.*to)(.*=)(.*DISPOSITION)(.*>FALSE<)(.*assign.*)", Pattern.CASE_INSENSITIVE);
			Pattern bpMetaP3 = Pattern.compile("(.*<assign)(.*to)(.*=)(.*LINKAGE)(.*>FALSE<)(.*assign.*)", Pattern.CASE_INSENSITIVE);
			log.logDebug("Compiled all patterns");

			/*
			 * Move workflows that are also active system scheduled workflows
			 * from ListOfWorkFlows into SystemBP.
			 */
			Vector<Hashtable> systemBPs = WorkFlowManager.getActiveSystemSchedWFDs();
			// Both Vectors are changed in place below, and the full lists are not needed
			// afterwards.
			Vector<WorkFlowDef> ListOfWorkFlows = WorkFlowDef.listWorkFlowDefs();
			Vector<WorkFlowDef> SystemBP = new Vector<>();
			// For example, with lists [P, Q, R] and scheduled names [Q], i=1 finds Q, moves it to
			// SystemBP, removes it from both lists, and steps i back so that R, now at index 1, is
			// still visited.
			for (int i = 0; i < ListOfWorkFlows.size(); i++) {
				WorkFlowDef w = ListOfWorkFlows.get(i);
				String szName = w.getName();
				for (int j = 0; j < systemBPs.size(); j++) {
					if (systemBPs.get(j).get("NAME").equals(szName)) {
						SystemBP.add(w);
						// Removing the matched scheduled entry lets each scheduled name claim at
						// most one workflow, and it shortens later inner scans.
						systemBPs.remove(j);
						ListOfWorkFlows.remove(i);
						i--;
						// Ends the inner loop after the first match. The outer loop then re-reads
						// index i, which now holds the next workflow.
						j = systemBPs.size();
					}
				}
			}
			log.logDebug("Obtained all WorkFlows");

			// A new list per run, so findings from an earlier Execute do not carry over.
			results = new ArrayList<>();

			// Subtracts every configured exclude name, whether or not a workflow has it. For
			// example, 3 system and 10 other workflows with exclude {A, B} give 11.
			final int totalBusinessProcesses = SystemBP.size() + ListOfWorkFlows.size() - exclude.size();
			try {
				progress.put(String.format(zeroProg, totalBusinessProcesses));
			} catch (InterruptedException e) {
			}

			// Starts at 1 and ends one past the number of workflows checked, which is why the
			// finish line prints bpNumber - 1. For example, 2 system and 3 other workflows checked
			// leave it at 6 and report 5.
			int bpNumber = 1;
			BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
			// The work queue is unbounded, so ThreadPoolExecutor never grows past its single core
			// thread. The 5 and 600-second settings have no effect here. A single thread keeps a
			// timed-out task from running alongside the next test on the shared state.
			ExecutorService executor = new ThreadPoolExecutor(1, 5, 600, TimeUnit.SECONDS, workQueue);

			// One RegSearch serves every workflow. The test and subtest names are fixed here, and
			// regSearch() overrides the workflow name before each search, so searches must not
			// overlap; the single worker thread keeps them apart.
			final RegSearch regSearch = new RegSearch("healthCheck", "BusinessProcessScanner.search.tests", healthCheckManager);
			regSearch.override(Health.Field.TestName, TestName());
			regSearch.override(Health.Field.SubTestName, searchSubtest);

			// System-scheduled workflows go first and get every enabled check except This Service,
			// which this loop does not submit. persistenceCheck runs only in this loop.
			for (final WorkFlowDef w : SystemBP) {
				if (!exclude.contains(w.getName())) {
					// Fetched once and shared by all the text-based checks of this workflow;
					// msgToChild and persistenceCheck read the WorkFlowDef instead.
					final String xml = w.getXML();

					// The counter is read before each submit, so once a check hits testErrorLimit
					// no more tasks for it are created. Findings already added stay in results.
					if (getDocInfo && DocInfoErrorCount < testErrorLimit) {
						log.logDebug("Start getDocInfo test for " + w.getName());

						// The return value is ignored; only whether the task finished in time
						// matters.
						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								getDocInfo(w, xml, docInfoP1, docInfoP2);
								return 0;
							}
						};

						// The pool has one thread, so this task queues behind any earlier task
						// that is still running. The wait below starts right after submit, so time
						// spent in the queue counts toward this test's timeout.
						Future<Integer> future = executor.submit(c);

						try {
							// This waits at most testTimeout seconds. A timed-out task is
							// cancelled and its pool thread interrupted before the next test is
							// submitted. If the task itself throws, get() raises ExecutionException,
							// which ends the entire scan in the outer catch.
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							// A timeout becomes a tool error, not a finding, so it does not add to
							// DocInfoErrorCount and does not stop later getDocInfo runs.
							Health h = new Health();
							h.setName(w.getName());
							h.setMessage(String.format(docInfoTimeoutMessage, w.getName()));
							try {
								progress.put(String.format(docInfoTimeoutMessage, w.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute getDocInfo: " + e1.getLocalizedMessage());
							}
							// Severity is read from the healthCheckCodes properties on each
							// timeout and defaults to 0.
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setRecommendation(timeoutRec);
							h.setTestName(TestName());
							h.setSubTestName(docInfoTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute getDocInfo: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed getDocInfo for " + w.getName());
					}
					

					// Same submit-and-wait sequence as above; only the check method, the timeout
					// texts and the counter differ.
					if (sync && SyncErrorCount < testErrorLimit) {
						log.logDebug("Start Sync Test for " + w.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								syncInvokeSearch(w, xml, syncP1, syncP2);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(w.getName());
							h.setMessage(String.format(syncTimeoutMessage, w.getName()));
							try {
								progress.put(String.format(syncTimeoutMessage, w.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute sync: " + e1.getLocalizedMessage());
							}
							h.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(syncTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute sync: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed sync test for " + w.getName());
					}

					// msgToChild takes no XML because it compiles the WorkFlowDef itself.
					if (msgToChild && MessageToChildErrorCount < testErrorLimit) {
						log.logDebug("Start msgToChild test for " + w.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								msgToChild(w);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(w.getName());
							h.setMessage(String.format(msgToChildTimeoutMessage, w.getName()));
							try {
								progress.put(String.format(msgToChildTimeoutMessage,
										w.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute msgToChild: " + e1.getLocalizedMessage());
							}
							// This timeout record carries an empty recommendation, while the
							// matching record in the second loop uses timeoutRec.
							h.setRecommendation("");
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(msgToChildTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute msgToChild: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed msgToChild test for " + w.getName());
					}
					
					if (xpath && XPathErrorCount < testErrorLimit) {
						log.logDebug("Start xPath test for " + w.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								xpathSearch(w, xml);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(w.getName());
							h.setMessage(String.format(xPathTimeoutMessage, w.getName()));
							try {
							progress.put(String.format(xPathTimeoutMessage, w.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute xpath: " + e1.getLocalizedMessage());
							}
							h
									.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(xPathTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute xpath: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed xPath test for " + w.getName());
					}


					if (docToDom && DocToDomErrorCount < testErrorLimit) {
						log.logDebug("Start docToDom test for " + w.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								excessiveDocToDom(w, xml, exc, docToDomP1);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(w.getName());
							h.setMessage(String.format(docToDomTimeoutMessage, w.getName()));
							try {
							progress.put(String.format(docToDomTimeoutMessage, w.getName()));
						} catch (InterruptedException e1) {
								log.logError("BPS Execute docToDom: " + e1.getLocalizedMessage());
							}
							h
									.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(docToDomTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute docToDom: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed docToDom test for " + w.getName());
					}

					if (bpMeta && BPMetaErrorCount < testErrorLimit) {
						log.logDebug("Start bpMeta test for " + w.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								getBPMeta(w, xml, bpMetaP1, bpMetaP2, bpMetaP3);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(w.getName());
							h.setMessage(String.format(bpMetaTimeoutMessage, w.getName()));
							try {
							progress.put(String.format(bpMetaTimeoutMessage, w.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute bpMeta: " + e1.getLocalizedMessage());
							}
							h
									.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(bpMetaTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute bpMeta: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed BPMeta test for " + w.getName());
					}

					// persistenceCheck reads numbers and defOn, both captured from Execute; the
					// task only reads the shared numbers array.
					if (persistence && PersistenceErrorCount < testErrorLimit) {
						log.logDebug("Start Persistence test for " + w.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								persistenceCheck(w, numbers, defOn);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(w.getName());
							h.setMessage(String.format(persistenceTimeoutMessage,
									w.getName()));
							try {
							progress.put(String.format(persistenceTimeoutMessage,
									w.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute persistence: " + e1.getLocalizedMessage());
							}
							h.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(persistenceTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute persistence: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed persistence test for " + w.getName());
					}

					
					// regSearch here is the shared RegSearch, and the call goes to the method of
					// the same name below.
					if (search && SearchErrorCount < testErrorLimit) {
						log.logDebug("Start Search test for " + w.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								regSearch(regSearch, w, xml);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(w.getName());
							h.setMessage(String.format(searchTimeoutMessage, w.getName()));
							try {
								progress.put(String.format(searchTimeoutMessage, w.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute search: " + e1.getLocalizedMessage());
							}
							h.setRecommendation(timeoutRec);

							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(searchTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute search: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed Search test for " + w.getName());
					}
					// Incremented before the test, so after the k-th system workflow bpNumber is
					// k+1. With skipUpdates 500, the first update follows the 499th workflow and
					// reads "500 out of N".
					bpNumber++;
					if (bpNumber % skipUpdates == 0) {
						try {
							progress.put(String.format(progressOutOf, bpNumber, totalBusinessProcesses));
						} catch (InterruptedException e) {
							}
					}
				}
			}

			Date d3 = new Date();
			// Other workflows get every enabled check except persistenceCheck, and this is the
			// only loop that runs ThisServiceTest.
			for (final WorkFlowDef x : ListOfWorkFlows) {
				if (!exclude.contains(x.getName())) {
					final String xml = x.getXML();
					
					if (getDocInfo && DocInfoErrorCount < testErrorLimit) {
						log.logDebug("Start getDocInfo test for " + x.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								getDocInfo(x, xml, docInfoP1, docInfoP2);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(x.getName());
							h.setMessage(String.format(docInfoTimeoutMessage, x.getName()));
							try {
								progress.put(String.format(docInfoTimeoutMessage, x.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute getDocInfo: " + e1.getLocalizedMessage());
							}
							h.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(docInfoTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute getDocInfo: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed getDocInfo test for " + x.getName());
					}

					if (sync && SyncErrorCount < testErrorLimit) {
						log.logDebug("Start sync test for " + x.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								syncInvokeSearch(x, xml, syncP1, syncP2);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(x.getName());
							h.setMessage(String.format(syncTimeoutMessage, x.getName()));
							try {
								progress.put(String.format(syncTimeoutMessage, x.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute sync: " + e1.getLocalizedMessage());
							}
							h.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(syncTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute sync: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed sync test for " + x.getName());
					}

					if (msgToChild && MessageToChildErrorCount < testErrorLimit) {
						log.logDebug("Start msgToChild test for " + x.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								msgToChild(x);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(x.getName());
							h.setMessage(String.format(msgToChildTimeoutMessage, x.getName()));
							try {
								progress.put(String.format(msgToChildTimeoutMessage, x.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute msgToChild: " + e1.getLocalizedMessage());
							}
							h.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							// The subtest name on this timeout record is empty, unlike
							// msgToChildTimeoutSubtest used in the first loop.
							h.setSubTestName("");
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute msgToChild: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed msgToChild test for " + x.getName());
					}

					if (xpath && XPathErrorCount < testErrorLimit) {
						log.logDebug("Start xPath test for " + x.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								xpathSearch(x, xml);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(x.getName());
							h.setMessage(String.format(xPathTimeoutMessage, x.getName()));
							try {
								progress.put(String.format(xPathTimeoutMessage, x.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute xpath: " + e1.getLocalizedMessage());
							}
							h.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(xPathTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute xpath: " + ie.getLocalizedMessage());
						}
						
						log.logDebug("Completed xPath test for " + x.getName());
					}

					// Present only in this loop, so ThisServiceErrorCount grows only from
					// workflows that are not active system-scheduled.
					if (thisService && ThisServiceErrorCount < testErrorLimit) {
						log.logDebug("Start This Service test for " + x.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								ThisServiceTest(x, xml, thisServiceP1, thisServiceP2);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(x.getName());
							h.setMessage(String.format(thisTimeoutMessage, x.getName()));
							try {
							progress.put(String.format(thisTimeoutMessage, x.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute thisService: " + e1.getLocalizedMessage());
							}
							h.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(thisTimoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute thisService: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed This Service test for " + x.getName());
					}

					if (docToDom && DocToDomErrorCount < testErrorLimit) {
						log.logDebug("Start docToDom test for " + x.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								excessiveDocToDom(x, xml, exc, docToDomP1);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(x.getName());
							h.setMessage(String.format(docToDomTimeoutMessage, x.getName()));
							try {
							progress.put(String.format(docToDomTimeoutMessage, x.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute docToDom: " + e1.getLocalizedMessage());
							}
							h.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(docToDomTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute docToDom: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed docToDom test for " + x.getName());
					}

					if (bpMeta && BPMetaErrorCount < testErrorLimit) {
						log.logDebug("Start BPMeta test for " + x.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								getBPMeta(x, xml, bpMetaP1, bpMetaP2, bpMetaP3);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(x.getName());
							h.setMessage(String.format(bpMetaTimeoutMessage, x.getName()));
							try {
								progress.put(String.format(bpMetaTimeoutMessage, x.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute bpMeta: " + e1.getLocalizedMessage());
							}
							h.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(bpMetaTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute bpMeta: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed BPMeta test for " + x.getName());
					}

					if (search && SearchErrorCount < testErrorLimit) {
						log.logDebug("Start Search test for " + x.getName());

						Callable<Integer> c = new Callable<Integer>() {
							public Integer call() {
								regSearch(regSearch, x, xml);
								return 0;
							}
						};

						Future<Integer> future = executor.submit(c);
						try {
							future.get(testTimeout, TimeUnit.SECONDS);
						} catch (TimeoutException e) {
							Health h = new Health();
							h.setName(x.getName());
							h.setMessage(String.format(searchTimeoutMessage, x.getName()));
							try {
								progress.put(String.format(searchTimeoutMessage, x.getName()));
							} catch (InterruptedException e1) {
								log.logError("BPS Execute search: " + e1.getLocalizedMessage());
							}
							h.setRecommendation(timeoutRec);
							h.setSeverity(Manager.getIntProperty("healthCheckCodes",
									"BusinessProcessScanner.testTimeout.severity",
									0));
							h.setTestName(TestName());
							h.setSubTestName(searchTimeoutSubtest);
							toolErrors.add(h);
							future.cancel(true);
						} catch (InterruptedException ie) {
							log.logError("BPS Execute search: " + ie.getLocalizedMessage());
						}

						log.logDebug("Completed Search test for " + x.getName());
					}

					// Tested before the increment, so here bpNumber equals the running position of
					// the current workflow across both loops. For example, with 2 system workflows
					// done and skipUpdates 3, the third workflow overall posts "3 out of N".
					if (bpNumber % skipUpdates == 0) {
						try {
							progress.put(String.format(progressOutOf, bpNumber, totalBusinessProcesses));
						} catch (InterruptedException e1) {
							log.logError("BPS Execute updates: " + e1.getLocalizedMessage());
						}
					}
					bpNumber++;
				}
			}
			// No new tasks are submitted after this point. shutdown lets the single worker thread
			// end once its queue is empty instead of keeping it alive.
			executor.shutdown();
			try {
				// bpNumber - 1 is the number of workflows checked in both loops.
				progress.put(String.format(progressFinished, bpNumber - 1));
			} catch (InterruptedException e1) {
			}
		} catch (SQLException e) {
			// Any SQLException thrown in the try ends the run here. Later workflows are not
			// checked and no finish line is posted.
			log.logError("BPS Execute: " + e.getLocalizedMessage());
			try {
				progress.put(progressFailed);
			} catch (InterruptedException e1) {
			}
		} catch (CancellationException ce) {
			// Like the other two handlers, this one ends the whole scan and posts progressFailed.
			log.logError("BPS Execute: " + ce.getLocalizedMessage());
			try {
				progress.put(progressFailed);
			} catch (InterruptedException e) {
			}
		} catch (ExecutionException ee) {
			log.logError("BPS Execute: " + ee.getLocalizedMessage());
			try {
				progress.put(progressFailed);
			} catch (InterruptedException e) {
			}
		}

	}

	/**
	 * Returns the live queue, so the caller can drain status lines from another thread while
	 * Execute is still running.
	 */
	@Override
	public BlockingQueue<String> Progress() {
		return progress;
	}

	/**
	 * Returns the live list, not a copy, so entries added by a running Execute are visible; it is
	 * null before Execute creates it.
	 */
	@Override
	public ArrayList<Health> Results() {
		return results;
	}

	/**
	 * Returns the live list of timeout records.
	 */
	@Override
	public List<Health> toolErrors() {
		return toolErrors;
	}

	/**
	 * Always the class-wide label, which also goes into the test name of every Health record.
	 */
	@Override
	public String TestName() {
		return testName;
	}

	/**
	 * The flag is ignored, so the scan runs the same way for every user.
	 */
	@Override
	public void setUserInfo(boolean isAdmin) {
	}

	// Reports a GetDocumentInfoService operation that does not set RETRIEVE_INITIAL_DOC_ID to false
	private void getDocInfo(WorkFlowDef w, String xml, Pattern pattern1, Pattern pattern2) {

		// Splitting on both tags drops them, so pieces alternate between an operation's contents,
		// starting after "<operation", and the text between operations. For example, "a<operation
		// x>b</operation>c" gives "a", " x>b" and "c".
		String[] splitXml = xml.split("<operation|</operation>");
		int numOfBlocks = splitXml.length;

		boolean found = false;

		// The loop stops at the first flagged block, so a workflow gets at most one getDocInfo
		// finding however many blocks qualify.
		for (int block = 0; block < numOfBlocks && !found; block++) {
			String eachBlock = splitXml[block];
			Matcher matcher1 = pattern1.matcher(eachBlock);
			Matcher matcher2 = pattern2.matcher(eachBlock);
			// A block is flagged when it names GetDocumentInfoService as participant but has no
			// assign of RETRIEVE_INITIAL_DOC_ID to false.
			if (matcher1.find() && !matcher2.find()) {
				Health h = new Health();
				h.setName(w.getName());
				h.setTestName(TestName());
				h.setSubTestName(docInfoSubtest);
				h.setMessage(String.format(docInfoMessage, w.getName()));
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "BusinessProcessScanner.DocInfo.severity", 0));
				h.setRecommendation(docInfoRec);
				h.setLocation(String.format(docInfoLoc, w.getName()));
				h.setHelpUrl(docInfoHelp);
				h.setFixUrl(docInfoFix);
				results.add(h);
				DocInfoErrorCount++;
				// Reaching the limit returns at once. Together with the check in Execute before
				// each submit, this keeps getDocInfo findings in a run at or below testErrorLimit.
				if (DocInfoErrorCount >= testErrorLimit)
				{
					log.logDebug("BPS Doc Info Test: Test Error Limit Reached");
					return;
				}
				found = true;
			}
		}
	}

	// Reports an InvokeBusinessProcessService operation that uses INVOKE_MODE SYNC
	private void syncInvokeSearch(WorkFlowDef w, String xml, Pattern pattern1, Pattern pattern2) {

		// Uses the same operation split as getDocInfo, so the first piece is the text before any
		// operation.
		String[] splitXml = xml.split("<operation|</operation>");
		int numOfBlocks = splitXml.length;

		boolean found = false;

		for (int block = 0; block < numOfBlocks && !found; block++) {
			String eachBlock = splitXml[block];
			Matcher matcher1 = pattern1.matcher(eachBlock);
			Matcher matcher2 = pattern2.matcher(eachBlock);
			// Flagged only when the InvokeBusinessProcessService participant and an INVOKE_MODE
			// assign of SYNC appear in the same block; SYNC is case-sensitive.
			if (matcher1.find() && matcher2.find()) {
				Health h = new Health();
				h.setName(w.getName());
				h.setTestName(TestName());
				h.setSubTestName(syncSubtest);
				h.setMessage(String.format(syncMessage, w.getName()));
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "BusinessProcessScanner.sync.severity", 0));
				h.setRecommendation(syncRec);
				h.setLocation(String.format(syncLoc, w.getName()));
				h.setHelpUrl(syncHelp);
				h.setFixUrl(syncFix);
				results.add(h);
				SyncErrorCount++;
				if (SyncErrorCount >= testErrorLimit)
				{
					log.logDebug("BPS Sync Test: Test Error Limit Reached");
					return;
				}

				found = true;

			}
		}
	}

	/**
	 * Compiles the workflow and treats each returned item whose text contains
	 * ValidationVisitorError as a finding. There is no found flag, so one workflow can add several
	 * findings, up to the limit.
	 */
	private void msgToChild(WorkFlowDef w) {
	      try
	      {
	        // A raw Enumeration; only the toString of each element is used.
	        Enumeration enumer = w.compile();
	        while (enumer.hasMoreElements()) {
	          if (enumer.nextElement().toString().contains("ValidationVisitorError"))
	          {
	            Health h = new Health();
	    		h.setName(w.getName());
	    		h.setMessage(String.format(msgToChildMessage, w.getName()));
	    		h.setSeverity(Manager.getIntProperty("healthCheckCodes", "BusinessProcessScanner.messageToChild.severity", 0));
	    		h.setRecommendation(msgToChildRec);
	    		h.setTestName(TestName());
	    		h.setSubTestName(msgToChildSubtest);
	    		h.setLocation(String.format(msgToChildLoc, w.getName()));
	    		h.setHelpUrl(msgToChildHelp);
	    		h.setFixUrl(msgToChildFix);
	    		results.add(h);
	    		MessageToChildErrorCount++;
	    		// The return stops reading this workflow's compile output once the shared limit is
	    		// reached.
	    		if (MessageToChildErrorCount >= testErrorLimit)
	    		{
	    			log.logDebug("BPS MsgToChild Test: Test Error Limit Reached");
	    			return;
	    		}
	          }
	        }
	      } catch (Exception e) {
	        // Any exception, including one from compile, is logged and ends this check for the
	        // workflow without a finding, so it never reaches future.get as an ExecutionException.
	        log.logError("BPS msgToChild: " + e.getLocalizedMessage());
	      } 
	}

	/**
	 * Flags the first assign whose trailing text mentions xPath and contains "//", giving at most
	 * one finding per workflow.
	 */
	private void xpathSearch(WorkFlowDef w, String xml) {

		// Each piece is the text after one "<assign ... to ... =" match, up to the next match, and
		// the first piece is the text before any assign. The .* are greedy but stop at line ends,
		// so for a one-line <assign to="a" from="xPath(//b)"/> the match runs to the last = and
		// leaves the piece "xPath(//b)"/>.
		String[] splitXml = xml.split("<assign.*to.*=");
		int length = splitXml.length;

		boolean found = false;

		for (int i = 0; i < length && !found; i++) {
			String eachAssign = splitXml[i];
			// Both tests are plain, case-sensitive substring checks on the whole piece, which may
			// span several lines until the next assign.
			if (eachAssign.contains("xPath")) {
				if (eachAssign.contains("//")) {
					Health h = new Health();
					h.setName(w.getName());
					h.setTestName(TestName());
					h.setSubTestName(xPathSubtest);
					h.setMessage(String.format(xPathMessage, w.getName()));
					h.setSeverity(Manager.getIntProperty("healthCheckCodes", "BusinessProcessScanner.xPath.severity", 0));
					h.setRecommendation(xPathRec);
					h.setLocation(String.format(xPathLoc, w.getName()));
					h.setHelpUrl(xPathHelp);
					h.setFixUrl(xPathFix);
					results.add(h);
					XPathErrorCount++;
					if (XPathErrorCount >= testErrorLimit)
					{
						log.logDebug("BPS XPath Test: Test Error Limit Reached");
						return;
					}
					found = true;

				}
			}
		}
		return;
	}

	/**
	 * Searches the whole XML at once rather than per operation, so one hit anywhere yields the
	 * single finding for this workflow.
	 */
	private void ThisServiceTest(WorkFlowDef w, String xml, Pattern pattern1, Pattern pattern2) {

		Matcher matcher1 = pattern1.matcher(xml);
		Matcher matcher2 = pattern2.matcher(xml);
		// The || short-circuits, so pattern2 is not run when pattern1 already matched.
		if (matcher1.find() || matcher2.find()) {
			Health h = new Health();
			h.setName(w.getName());
			h.setTestName(TestName());
			h.setSubTestName(thisSubtest);
			h.setSeverity(Manager.getIntProperty("healthCheckCodes", "BusinessProcessScanner.thisService.severity", 0));
			h.setMessage(String.format(thisMessage, w.getName()));
			h.setLocation(String.format(thisLoc, w.getName()));
			h.setRecommendation(thisRec);
			h.setHelpUrl(thisHelp);
			h.setFixUrl(thisFix);
			results.add(h);
			ThisServiceErrorCount++;
			if (ThisServiceErrorCount >= testErrorLimit)
			{
				log.logDebug("BPS This Service Test: Test Error Limit Reached");
				return;
			}
		}
		return;
	}

	/**
	 * Finds the first sequence block holding at least exc consecutive assign pieces that each call
	 * DocToDOM, and reports one finding for the workflow.
	 */
	private void excessiveDocToDom(WorkFlowDef w, String xml, int exc, Pattern pattern) {

		// As with the operation split, the tags are dropped and the first piece is the text before
		// any sequence.
		String[] seqSplitXml = xml.split("<sequence|</sequence>");
		int numOfBlocks = seqSplitXml.length;

		boolean foundExc = false;
		/*
		 * Checks if there are strings of successive DocToDom() assign statements with
		 * length of at least exc
		 */
		int numDocToDom = 0;
		for (int block = 0; block < numOfBlocks && !foundExc; block++) {
			String eachBlock = seqSplitXml[block];

			// Piece 0 is the block text before its first assign; each later piece starts after one
			// assign's to...= and runs to the next assign.
			String[] assignSplitXml = eachBlock.split("(<assign)(.*to)(.*=)");
			int i = 0;
			int assignNum = assignSplitXml.length;
			// A block with fewer pieces than exc cannot hold a long enough run and is skipped.
			if (assignNum - exc >= 0) {
				while (i < assignNum) {

					// For example, with exc 3 and pieces [no, yes, yes, yes, no], i=1 matches and
					// the inner loop counts pieces 2 and 3 to reach 3, then stops. i jumps to 4,
					// piece 4 fails, and the count of 3 triggers a finding.
					Matcher matcher = pattern.matcher(assignSplitXml[i]);
					if (matcher.find()) {
						numDocToDom++;
						int next = 1;
						boolean possible = true;

						// The inner loop stops on the first non-matching piece, which resets the
						// count to 0, or when the count reaches exc. With [no, yes, yes, no] and
						// exc 3, the count drops back to 0 and nothing is reported.
						while ((i + next) < assignNum && possible && numDocToDom < exc) {
							Matcher matcher2 = pattern.matcher(assignSplitXml[i + next]);
							if (matcher2.find()) {
								numDocToDom++;
							} else {
								possible = false;
								numDocToDom = 0;
							}
							++next;
						}
						// Moves past every piece the inner loop looked at, so the ++i below
						// resumes just after the last examined piece.
						i = i + next - 1;
					}
					++i;
				}

				// Once the count reaches exc, the inner loop is no longer entered and later
				// matches only raise it. A run cut short by the end of the block leaves a partial
				// count below exc, which is not reported.
				if (numDocToDom >= exc) {
					Health h = new Health();
					h.setName(w.getName());
					h.setTestName(TestName());
					h.setSubTestName(docToDomSubtest);
					h.setSeverity(Manager.getIntProperty("healthCheckCodes", "BusinessProcessScanner.docToDOM.severity", 0));
					h.setMessage(String.format(docToDomMessage, w.getName()));
					h.setRecommendation(docToDomRec);
					h.setLocation(String.format(docToDomLoc, w.getName()));
					h.setHelpUrl(docToDomHelp);
					h.setFixUrl(docToDomFix);
					results.add(h);
					DocToDomErrorCount++;
					if (DocToDomErrorCount >= testErrorLimit)
					{
						log.logDebug("BPS DocToDOM Test: Test Error Limit Reached");
						return;
					}
					foundExc = true;
				}
			}
			// Reset so that a partial run in one sequence block never carries into the next.
			numDocToDom = 0;
		}
	}

	// Reports a BPMetaDataInfoService operation that does not set both DISPOSITION and LINKAGE to false
	private void getBPMeta(WorkFlowDef w, String xml, Pattern pattern1, Pattern pattern2, Pattern pattern3) {

		// Uses the same operation split as getDocInfo and syncInvokeSearch.
		String[] splitXml = xml.split("<operation|</operation>");
		int numOfBlocks = splitXml.length;

		boolean found = false;

		for (int block = 0; block < numOfBlocks && !found; block++) {
			String eachBlock = splitXml[block];

			Matcher matcher1 = pattern1.matcher(eachBlock);
			Matcher matcher2 = pattern2.matcher(eachBlock);
			Matcher matcher3 = pattern3.matcher(eachBlock);

			// All three matchers run on every block, so both assign results are known before the
			// decision.
			boolean usingBPMeta = matcher1.find();
			boolean foundAssignDispositionFalse = matcher2.find();
			boolean foundAssignLinkageFalse = matcher3.find();

			// For example, a block that uses the service and sets only DISPOSITION to false is
			// still flagged, because LINKAGE is not set to false.
			if (usingBPMeta && (!foundAssignDispositionFalse || !foundAssignLinkageFalse)) {
				Health h = new Health();
				h.setName(w.getName());
				h.setTestName(TestName());
				h.setSubTestName(bpMetaSubtest);
				h.setMessage(String.format(bpMetaMessage, w.getName()));
				h.setSeverity(Manager.getIntProperty("healthCheckCodes", "BusinessProcessScanner.BPMeta.severity", 0));
				h.setRecommendation(bpMetaRec);
				h.setLocation(String.format(bpMetaLoc, w.getName()));
				h.setHelpUrl(bpMetaHelp);
				h.setFixUrl(bpMetaFix);
				results.add(h);
				BPMetaErrorCount++;
				if (BPMetaErrorCount >= testErrorLimit) {
					log.logDebug("BPS BPMeta Test: Test Error Limit Reached");
					return;
				}
				found = true;
			}
		}
	}

	/**
	 * Runs two independent tests on the workflow's persistence level from the table: an optional
	 * comparison with version 1, and a match against the unwanted list. Each test can add its own
	 * finding.
	 */
	private void persistenceCheck(WorkFlowDef w, String[] numbers, boolean defOn) {
		try {

			w.load();
			int persistenceLevel = w.getPersistenceLevelFromTable();
			Health h;
			// retrieve the process id
			int id = WorkFlowDef.getIDForName(w.getName());

			// defOn is the parameter captured from Execute, not read again here.
			if (defOn) {
				// Get the 1st version's persistence level
				WorkFlowDef ver1 = WorkFlowDef.get(id, 1);
				// A missing version 1 only writes a debug line; the unwanted-level test below
				// still runs.
				if (ver1 == null) {
					log.logDebug("BPS Persistence Default Check failed to find version 1 of " + w.getName());
				}

				// if 1st version isn't present, log failure to find version 1 then
				// continue else:
				else {
					int ver1PLevel = ver1.getPersistenceLevelFromTable();
					// The named scheduling workflow is exempt from the version comparison only,
					// not from the unwanted-level test.
					if (persistenceLevel != ver1PLevel && !"Schedule_MailboxEvaluateAllAutomaticRules".equals(w.getName())) {
						h = new Health();
						h.setName(w.getName());
						h.setTestName(TestName());
						h.setSubTestName(persistenceSubtest);
						h.setMessage(String.format(persistenceMessage1, w.getName(), persistenceMapping(persistenceLevel), persistenceMapping(ver1PLevel)));
						h.setSeverity(Manager.getIntProperty("healthCheckCodes", "BusinessProcessScanner.Persistence.defaultOn.severity", 0));
						h.setRecommendation(persistenceRec1);
						h.setLocation(persistenceLoc);
						h.setHelpUrl(persistenceHelp);
						h.setFixUrl(persistenceFix);
						results.add(h);
						PersistenceErrorCount++;
						// Here reaching the limit only logs and does not return, so the
						// unwanted-level loop below still runs for this workflow.
						if (PersistenceErrorCount >= testErrorLimit)
						{
							log.logDebug("BPS Persistence Test: Test Error Limit Reached");
						}
					}
				}
			}
			int pl;
			// Each entry is parsed on every call. With duplicate entries such as "1,1", a level-1
			// workflow gets two findings.
			for (int i=0; i<numbers.length; i++) {
				try {
					pl = Integer.parseInt(numbers[i]);
				} catch (NumberFormatException e) {
					// An unparsable entry is replaced by 12 and compared like any other value.
					pl = 12;
					log.logError("BPS persistenceCheck unwanted: " + e.getLocalizedMessage());
				}
				// For example, with the default list {"1"}, a workflow at level 1, labelled Full
				// by persistenceMapping, is reported, while one at level 3 is not.
				if (persistenceLevel == pl) {
					h = new Health();
					h.setName(w.getName());
					h.setTestName(TestName());
					h.setSubTestName(persistenceSubtest);
					h.setMessage(String.format(persistenceMessage2, w.getName(), persistenceMapping(persistenceLevel)));
					h.setRecommendation(persistenceRec2);
					h.setSeverity(Manager.getIntProperty("healthCheckCodes", "BusinessProcessScanner.Persistence.severity", 0));
					h.setLocation(String.format(persistenceLoc, w.getName()));
					h.setHelpUrl(persistenceHelp);
					h.setFixUrl(persistenceFix);
					results.add(h);
					PersistenceErrorCount++;
					if (PersistenceErrorCount >= testErrorLimit)
					{
						log.logDebug("BPS Persistence Test: Test Error Limit Reached");
						return;
					}
				}
			}
		} catch (SQLException e) {
			// SQL or definition errors are logged and end this check for the workflow; findings
			// already added stay in results.
			log.logError("BPS persistenceCheck: " + e.getLocalizedMessage());
		} catch (InvalidWorkFlowDefException e) {
			log.logError("BPS persistenceCheck: " + e.getLocalizedMessage());
		}
	}

	/**
	 * Sets the workflow name on the shared search, runs the search over the XML, and appends each
	 * returned Health to results.
	 */
	private void regSearch(RegSearch search, WorkFlowDef w, String xml) {

		search.override(Health.Field.Name, w.getName());
		List<Health> searchResults = search.search(xml);
		for (Health h : searchResults) {
			results.add(h);
			// Each search hit counts separately toward the limit, so one workflow can add several
			// general-search findings.
			SearchErrorCount++;
			if (SearchErrorCount >= testErrorLimit)
			{
				// Returns partway through the list when the limit is reached, dropping the
				// remaining hits of this search.
				log.logDebug("BPS Search Test: Test Error Limit Reached");
				return;
			}
		}
	}

	/**
	 * Labels only the levels 0, 1, 3, 4, 5, 6, 8 and 10. Any other value, including negatives,
	 * gets PLevelOther; for example, 2 maps to PLevelOther.
	 */
	private String persistenceMapping(int pLevel) {
		if (pLevel == 0)
			return PLevel0;
		else if (pLevel == 1)
			return PLevel1;
		else if (pLevel == 3)
			return PLevel3;
		else if (pLevel == 4)
			return PLevel4;
		else if (pLevel == 5)
			return PLevel5;
		else if (pLevel == 6)
			return PLevel6;
		else if (pLevel == 8)
			return PLevel8;
		else if (pLevel == 10)
			return PLevel10;
		else
			return PLevelOther;
	}

	@Override
    public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
            // Replaces the manager used for every later property lookup. The label constants were
            // already resolved through HealthCheckManager.getString when the class loaded, so they
            // are not affected.
            this.healthCheckManager = healthCheckManager;
    }

}
