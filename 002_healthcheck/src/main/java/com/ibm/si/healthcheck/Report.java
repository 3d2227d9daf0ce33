/*
 * Filters Health results and tool errors with a boolean expression parsed from a string, then
 * renders the kept items as a PDF. The expression is parsed once, when set. addIf and addErrorIf
 * call keep, which evaluates it against each item, and only matching items enter the results or
 * errors list. makeReport builds the PDF from those lists, choosing a versioned file name on each
 * build and recording it for getFileName. Report also implements the filter interface itself, so
 * it can be passed wherever a Health filter is expected.
 */
package com.ibm.si.healthcheck;

import com.ibm.si.healthcheck.filter.IFilter;
import com.ibm.si.healthcheck.filter.parser.BooleanExpression;
import com.ibm.si.healthcheck.filter.parser.Expression;
import com.ibm.si.healthcheck.filter.parser.Tokenizer;
import com.ibm.si.healthcheck.filter.parser.TrueExpression;
import com.ibm.si.healthcheck.pdf.HealthPdfComparator;
import com.ibm.si.healthcheck.pdf.PdfReportGenerator;
import com.ibm.si.healthcheck.pdf.graphics.IChart;
import com.ibm.si.healthcheck.pdf.graphics.summary.SeverityBarGraph;
import com.ibm.si.healthcheck.pdf.graphics.summary.SummaryBarGraph;
import com.ibm.si.healthcheck.utils.Files;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Report implements IFilter<Health> {

	private static final boolean DEBUG = false;
	private String baseFileName;
    private String extension;
    private String regExpr;
    private List<Health> reports;
    private List<Health> errors;

    private String fullFileName;

	private Expression booleanExpression;

	/**
	 * Looked up through the language bundle when the class loads, falling back to the English text
	 * shown.
	 */
	private static final String NO_REPORTS_MESG = HealthCheckManager.getString("PDF_MESG_NULL","This test run did not produce any errors or issues.");

	private static Logger log = LogService.getLogger( "healthCheck" );

    public Report( String baseFileName ) {
        this(baseFileName, "", "");
    }

    /**
     * regExpr must not be null, because setRegularExpression trims it; the one-argument
     * constructor passes an empty string.
     */
    public Report( String baseFileName, String extension, String regExpr ) {
        setBaseFileName( baseFileName );
        setExtension( extension );
        setRegularExpression( regExpr );
        setReports( new ArrayList<Health>() );
        setErrors(new ArrayList<Health>());
    }

    public boolean addIf( Health h ) {
        if ( h == null ) return false;

        // Rebuilds the list if setReports was given null, so adding still works.
        if ( getReports() == null ) {
            reports = new ArrayList<Health>();
        }

        if ( keep( h ) ) {
            return add( h );
        } else {
            return false;
        }
    }


	public boolean add(Health h) {
		return reports.add(h);
	}


	public boolean addError( Health h) {
		return errors.add(h);
	}
    public boolean addErrorIf( Health h ) {
        if ( h == null ) return false;

        if ( getErrors() == null ) {
            errors = new ArrayList<Health>();
        }

        if ( keep( h ) ) {
            return addError( h );
        } else {
            return false;
        }
    }

    @Override
    public boolean keep(Health h) {
        // With no parsed expression, as after a parse failure, every item is rejected.
        boolean retValue = false;
        // BooleanExpression holds the boolean_expression node of the passed in expression. We can evaluate this to see
        // if Health h is kept.
        if (booleanExpression != null) {
            retValue = booleanExpression.evaluate(h);
        }
        return retValue;
    }

    @Override
    public int compareTo(IFilter<Health> o) {
        // Ranks every filter as equal to any other.
        return 0;
    }

    public String getBaseFileName() {
        return baseFileName;
    }

    public void setBaseFileName( String baseFileName ) {
        this.baseFileName = baseFileName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension( String extension ) {
        this.extension = extension;
    }

    public String getRegularExpression() {
        return regExpr;
    }

    public void setRegularExpression( String regExpr ) {
        log.logDebug( "\tReport Reg Expr:" + regExpr );
        // Blank or whitespace-only text means no filtering: a TrueExpression is used and nothing
        // is parsed.
        if (regExpr.trim().length() == 0) {
            booleanExpression = new TrueExpression();
            log.logDebug("\tRegExr size 0, defaulting to true expression");
        }
        else {
            Tokenizer tokenizer = new Tokenizer(regExpr);
            try {
                booleanExpression = new BooleanExpression(tokenizer);
            } catch (ParseException e) {
                System.out.println("Unable to parse expression");
                booleanExpression = null;
                log.logDebug("\tUnable to parse expression:");
                log.logDebug("\t\t" + e.getMessage());
            }
        }
        // The raw text is stored even when parsing failed, so getRegularExpression does not show
        // whether the filter can be used.
        this.regExpr = regExpr;
    }

    public List<Health> getReports() {
        return reports;
    }

    public void setReports( List<Health> reports ) {
        this.reports = reports;
    }

    public List<Health> getErrors() {
        return errors;
    }

    public void setErrors( List<Health> errors ) {
        this.errors = errors;
    }
    public String getFileName(){
        return fullFileName;
    }
    private void setFileName( String filename ) {
        this.fullFileName = filename;
    }

    /**
     * Adds the extension to the base name and asks Files for a versioned name; makePdfReport calls
     * this on every build.
     */
    public String createFileName() {
        String ret = Files.generateVersionedFileName( Files.addExtension( baseFileName, extension ) );
        return ret;
    }


    public void makeReport() {
		boolean pdf = true;
		boolean xml = false;
        if ( xml ) {
            makeXmlReport();
        }
		// Turns PDF on when both flags are off; since pdf starts true it stays true, so every call
		// builds a PDF.
		pdf |= !pdf && !xml; //Make PDF by default, or if both PDF and XML are off
        if ( pdf ) {
            makePdfReport();
        }
    }

    private void makePdfReport() {
		HealthPdfComparator comp = new HealthPdfComparator();
        List<Health> reports = getReports();

		HealthPdfComparator.Sorter[] sortPriority = new HealthPdfComparator.Sorter[1];
		sortPriority[0] = HealthPdfComparator.Sorter.Name;
		comp.setSortingOrder( sortPriority );
		// Sorts this Report's own list in place by name, so later callers of getReports see the
		// sorted order.
		Collections.sort( reports, comp );

		String filename = createFileName();
        // The name is recorded here, when a build starts, so getFileName returns null until the
        // first build.
        setFileName(filename);
		PdfReportGenerator prg = new PdfReportGenerator( filename, reports );

		prg.addTitlePage();
		prg.makeHeader();
		prg.makeFooter();

		List<HealthSummary> summaries = generateHealthSummaries( reports );
		prg.addSummaryTable( summaries );
		prg.addLines(1);
		// When no results were kept the summary list is empty, and a fixed message takes the place
		// of the charts.
		if ( summaries == null || summaries.isEmpty() ) {
			String mesg = NO_REPORTS_MESG;
			prg.printMessage(mesg);
		} else {
			List<IChart> charts = new ArrayList<IChart>();
			charts.add( new SummaryBarGraph(summaries) );
			charts.add( new SeverityBarGraph(summaries) );
			prg.drawCharts( charts, 2 );
		}
        prg.newPage();

        //suggestion text
        prg.makeSuggestion();
        prg.newPage();

		int grouper = 3;
		prg.setGroupBy( grouper );
		prg.generateReportTable();
        // The caught errors go on a page of their own, after the grouped results table.
        prg.newPage();

        //add the caught errors to the pdf
        prg.addErrors(getErrors());

		// finish is called last, after every section has been added.
		prg.finish();
    }

    private void makeXmlReport() {
    }

	private List<HealthSummary> generateHealthSummaries( List<Health> reports ) {
		if ( reports == null ) { return null; }

		List<HealthSummary> summaries = new ArrayList<HealthSummary>();

		// Three results with the same severity, sub-test, recommendation and test name fold into
		// one summary with count 3; a fourth that differs only in severity starts a second row.
		for ( Health h : reports ) {
			HealthSummary summ = new HealthSummary( h.getSeverity(), h.getSubTestName(), 1, h.getRecommendation(), h.getTestName() );
			addSummary( summ, summaries );
		}
		return summaries;
	}

    /**
     * Same merge rule as PdfScanResults.addSummary: equal summaries add their counts, others are
     * appended, and a null list is replaced by a new one that the caller must keep.
     */
    public static List<HealthSummary> addSummary( HealthSummary summary, List<HealthSummary> summaries ) {
        if ( summaries == null ) {
            summaries = new ArrayList<HealthSummary>();
        }

        if ( summaries.contains(summary) ) {
            int indx = summaries.indexOf(summary); // Find existing summary
            summaries.get(indx).addOccurrences(summary.getNumOccurrences()); // Update # of occurrences
        } else {
            summaries.add(summary); // Otherwise add it
        }
        return summaries;
    }
}
