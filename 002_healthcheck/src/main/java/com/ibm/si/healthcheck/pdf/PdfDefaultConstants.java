/*
 * Shared constants for building health check PDFs: grouping mode codes, per-layout column arrays,
 * page sizes, header color, and the texts for titles, labels and table headers. Types that
 * implement this interface can use these names unqualified. Each text is read through
 * HealthCheckManager.getString with a key and a literal second argument when the interface is
 * first initialised.
 */
package com.ibm.si.healthcheck.pdf;

import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.pdf.graphics.PdfColorConstants;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;

import java.awt.Color;

// -----------------------------------------------------------------------------
/**
 * This class provides default String and Color constants for the entire PDF
 * library.
 * 
 */
// -----------------------------------------------------------------------------
public interface PdfDefaultConstants {

    /**
     * These ints are compile-time constants, so the compiler copies their values into classes that
     * use them. Changing one needs those classes rebuilt, and reading one does not initialise the
     * interface.
     */
    public static final int NOT_GROUPED = 0;
    public static final int GROUP_BY_NAME = 1;
    public static final int GROUP_BY_SEVERITY = 2;
    public static final int GROUP_BY_SUBNAME = 3;
    /**
     * The default grouping is by test name, value 1.
     */
    public static final int DEFAULT_GROUP_BY = GROUP_BY_NAME;
    public static final int PATH_GROUPED = 4;
    public static final int SUMMARY_TABLE = 5;
    public static final int GROUP_BY_SCANNER = 6;
    public static final int ERROR_GROUPED = 7;

    /**
     * Each array holds one number per column of its layout: four for the ungrouped, path and
     * summary tables, and three for the by-name, by-severity and by-subtest layouts.
     */
    public static final int[] NOT_GROUPED_COLUMNS = {13, 30, 20, 80};
    /**
     * This names the same array object as NOT_GROUPED_COLUMNS, and arrays stay writable despite
     * final, so a change to an element of either is seen through both.
     */
    public static final int[] GROUP_BY_SCANNER_COLUMNS = NOT_GROUPED_COLUMNS;
    public static final int[] GROUP_BY_NAME_COLUMNS = {13, 20, 50};
    public static final int[] GROUP_BY_SEVERITY_COLUMNS = {20, 20, 50};
    public static final int[] GROUP_BY_SUBNAME_COLUMNS = {10, 20, 50};
    public static final int[] PATH_COLUMNS = {10, 40, 50, 100};
    public static final int[] SUMMARY_TABLE_COLUMNS = {12, 40, 15, 78};
    public static final int HEALTH_FIELDS_NUM = 5;

    /**
     * Unlike the ints, these strings are computed at run time, so touching any of them initialises
     * the interface and runs every getString call here.
     */
    public static final String DEFAULT_TITLE = HealthCheckManager.getString(
            "PDF_DEFAULT_TITLE", "Health Check Report");
    public static final String DEFAULT_SUBJECT = HealthCheckManager.getString(
            "PDF_DEFAULT_SUBJECT", "Analysis of Performance");
    public static final String DEFAULT_KEYWORDS = HealthCheckManager.getString(
            "PDF_DEFAULT_KEYWORDS", "health, check, report, ibm");
    public static final String DEFAULT_AUTHOR = HealthCheckManager.getString(
            "PDF_DEFAULT_AUTHOR", "Sterling Integrator");
    public static final String DEFAULT_CREATOR = HealthCheckManager.getString(
            "PDF_DEFAULT_CREATOR", "I.B.M.");
    public static final String DEFAULT_HEADER = HealthCheckManager.getString(
            "PDF_DEFAULT_HEADER", "I.B.M. Sterling Integrator");
    public static final String DEFAULT_FOOTER = HealthCheckManager.getString(
            "PDF_DEFAULT_FOOTER", "");

    public static final Rectangle PORTRAIT = PageSize.LETTER;
    /**
     * A custom 1100 by 850 page: wider than tall, with letter's 11 to 8.5 ratio, but larger than
     * PORTRAIT's 612 by 792 points.
     */
    public static final Rectangle LANDSCAPE = new Rectangle(0, 0, 1100, 850);

    public static final String SUGGESTION_LABEL = HealthCheckManager.getString(
            "PDF_LABEL_SUGGESTION", "Suggested Plan of Action:");
    public static final String SUGGESTION_TEXT = HealthCheckManager.getString(
            "PDF_MESG_SUGGESTION", "IBM Sterling Integrator suggests the "
                    + "following actions be taken in the order presented so "
                    + "as to maximize the effect of the fix while also"
                    + " minimizing the movement between fix locations.");

    public static final Color HEADER_BACKGROUND = PdfColorConstants.GRAY;

    public static final int HEADER_ROW_COUNT = 30;

    // Strings for the different headers
    public static final String NAME_HEADER = HealthCheckManager.getString(
            "PDF_HEADER_NAME", "Test");
    public static final String SUBTEST_HEADER = HealthCheckManager.getString(
            "PDF_HEADER_SUBTEST", "Subtest");
    public static final String SEVERITY_HEADER = HealthCheckManager.getString(
            "PDF_HEADER_SEVERITY", "Severity");
    public static final String MESSAGE_HEADER = HealthCheckManager.getString(
            "PDF_HEADER_MESSAGE", "Message");
    public static final String RECOMMENDATION_HEADER = HealthCheckManager.getString(
            "PDF_HEADER_REC", "Suggested Action");
    public static final String INDEX_HEADER = HealthCheckManager.getString(
            "PDF_HEADER_INDEX", "Index");
    public static final String NUMOCCUR_HEADER = HealthCheckManager.getString(
            "PDF_HEADER_NUMOCCUR", "# Occurrences");
    public static final String LOCATION_HEADER = HealthCheckManager.getString(
            "PDF_HEADER_LOCATION", "Location");
}
