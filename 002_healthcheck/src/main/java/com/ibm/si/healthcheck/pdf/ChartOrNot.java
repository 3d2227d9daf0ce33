package com.ibm.si.healthcheck.pdf;

import com.ibm.si.healthcheck.ChartHealth;
import com.ibm.si.healthcheck.Health;

import java.util.ArrayList;
import java.util.List;

// -----------------------------------------------------------------------------
/**
 * Utility class that separates Health objects into ChartHealth and Health
 * objects.
 * 
 * 
 */
// -----------------------------------------------------------------------------
public class ChartOrNot {

    private List<Health> reports;

    private List<ChartHealth> charts;

    // -------------------------------------------------------------------------
    /**
     * constructor for a ChartOrNot object
     */
    // -------------------------------------------------------------------------
    public ChartOrNot() {
        setReports(new ArrayList<Health>());
        setCharts(new ArrayList<ChartHealth>());
    }

    public void setReports(List<Health> reports) {
        this.reports = reports;
    }

    public List<Health> getReports() {
        return reports;
    }

    public void addReport(Health report) {
        reports.add(report);
    }

    public void setCharts(List<ChartHealth> charts) {
        this.charts = charts;
    }

    public List<ChartHealth> getCharts() {
        return charts;
    }

    public void addChart(ChartHealth chart) {
        charts.add(chart);
    }

    // -------------------------------------------------------------------------
    /**
     * Utility method takes a List of Health objects and separates them into
     * Chart objects and Health objects. This means that we only go through the
     * list of Health objects once even though we need to create distinct
     * objects for the generation of the PDF.
     * 
     * @param input
     *            a List of Health objects that is to be separated into
     *            ChartHealth and Health objects.
     * @return a ChartOrNot wrapper object that holds the ChartHealth and Health
     *         objects.
     */
    // -------------------------------------------------------------------------
    public static ChartOrNot separateCharts(List<Health> input) {
        ChartOrNot con = new ChartOrNot();
        // An empty or null input gives a wrapper with two empty lists, never null ones.
        if (input == null || input.isEmpty()) {
            return con;
        }
        // else
        for (Health h : input) {
            // Each item goes to exactly one list; ChartHealth items go only to charts.
            if (h instanceof ChartHealth) {
                con.addChart((ChartHealth)h);
            } else {
                con.addReport(h);
            }
        }

        return con;
    }
}
