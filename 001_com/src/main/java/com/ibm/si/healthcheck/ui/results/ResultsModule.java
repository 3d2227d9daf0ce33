/*
 * Builds the results view as a tab panel: one "All" tab with every summary, result and tool error
 * from a HealthCheckController, then one tab per scanner. Summaries are gathered by scanner name,
 * and results and tool errors are grouped through PdfReportGenerator.group; all three are merged
 * into a map of ScannerResults keyed by the same string. createContent returns whatever panel the
 * last updateResults call built, and an empty panel when no controller was given.
 */
package com.ibm.si.healthcheck.ui.results;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.HealthSummary;
import com.ibm.si.healthcheck.controller.HealthCheckController;
import com.ibm.si.healthcheck.pdf.PdfReportGenerator;
import com.ibm.si.healthcheck.ui.results.tabs.TestTab;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ModuleTabPanel;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.tab.Tab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Module to show health check results.
 */
public class ResultsModule extends Module {

    private static final String RESULTS = HealthCheckManager.getString("UI_RESULTS", "Results");
    private static final String DOWNLOAD_REPORT = HealthCheckManager.getString("UI_DOWNLOAD_REPORT", "Download Report");
    private static final String ALL = HealthCheckManager.getString("UI_RESULTS_ALL", "All");
    private ModuleTabPanel testResults = new ModuleTabPanel();
    private HealthCheckController controller;

    private static final long serialVersionUID = -558976540866565092L;

    public ResultsModule() {
        super(RESULTS);

    }

    @Override
    protected Component createContent() {

        // Reuses the stored controller, which is null until updateResults is called from outside,
        // in which case the initial empty panel is returned.
        updateResults(controller);

        return testResults;
    }

    public void updateResults(HealthCheckController controller) {
        if (controller == null) {
            return;
        }

        this.controller = controller;

        // Each call builds a fresh panel, so tabs from earlier results are dropped rather than
        // appended to.
        testResults = new ModuleTabPanel();
        Tab tab = new TestTab(ALL, controller.getSummaries(), controller.getResults(), controller.getToolErrors(), controller);
        testResults.add(tab);
        // Grouped keys are matched against summary scanner names, so a scanner's summaries, errors
        // and results only share a tab when these strings agree.
        Map<String, List<Health>> resultsMap = PdfReportGenerator.group(controller.getResults(), 6);
        Map<String, List<Health>> errorMap = PdfReportGenerator.group(controller.getToolErrors(), 6);
        Map<String, ScannerResults> scannerMap = new HashMap<String, ScannerResults>();

        if (controller.getSummaries() != null && !controller.getSummaries().isEmpty()) {
            for (HealthSummary summary : controller.getSummaries()) {
                ScannerResults scannerResult = scannerMap.get(summary.getScannerName());

                if (scannerResult == null) {
                    scannerResult = new ScannerResults();
                    scannerMap.put(summary.getScannerName(), scannerResult);
                }
                scannerResult.getSummaries().add(summary);
            }
        }

        if (controller.getToolErrors() != null && !controller.getToolErrors().isEmpty()) {
            for (String key : errorMap.keySet()) {
                ScannerResults scannerResult = scannerMap.get(key);
                if (scannerResult == null) {
                    scannerResult = new ScannerResults();
                    scannerMap.put(key, scannerResult);
                }

                // The grouped list replaces the initial empty one rather than being merged with
                // it.
                scannerResult.setToolError(errorMap.get(key));
            }
        }

        if (controller.getResults() != null && !controller.getResults().isEmpty()) {
            for (String key : resultsMap.keySet()) {
                ScannerResults scannerResult = scannerMap.get(key);
                if (scannerResult == null) {
                    scannerResult = new ScannerResults();
                    scannerMap.put(key, scannerResult);
                }

                scannerResult.setResults(resultsMap.get(key));
            }
        }

        // HashMap iteration order decides the order of the per-scanner tabs, so it is not fixed.
        for (String key : scannerMap.keySet()) {
            ScannerResults scannerResult = scannerMap.get(key);

            tab = new TestTab(key, scannerResult.getSummaries(), scannerResult.getResults(), scannerResult.getToolError(), controller);
            testResults.add(tab);
        }
    }

    /**
     * Per-scanner holder whose lists start empty, so a scanner known only from its summaries,
     * errors or results still gets a tab with empty lists for the rest.
     */
    private class ScannerResults {
        private List<Health> results;
        private List<Health> toolError;
        private List<HealthSummary> summaries;

        public ScannerResults() {
            this.results = new ArrayList<Health>();
            this.toolError = new ArrayList<Health>();
            this.summaries = new ArrayList<HealthSummary>();
        }

        public List<Health> getResults() {
            return results;
        }

        public void setResults(List<Health> results) {
            this.results = results;
        }

        public List<Health> getToolError() {
            return toolError;
        }

        public void setToolError(List<Health> toolError) {
            this.toolError = toolError;
        }

        public List<HealthSummary> getSummaries() {
            return summaries;
        }

        public void setSummaries(List<HealthSummary> summaries) {
            this.summaries = summaries;
        }
    }

}
