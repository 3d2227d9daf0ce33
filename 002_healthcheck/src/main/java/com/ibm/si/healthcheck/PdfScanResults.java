/*
 * Gathers Health results from each scan test and turns them into PDF reports rather than the XML
 * text the superclass writes. printToFile tags each result with its test, merges counted
 * summaries, keeps the full list and passes each result to every output Report whose filter keeps
 * it. addErrors passes tool errors along the same way. EndPrint then has each output Report build
 * its own PDF, so all printToFile and addErrors calls must come first. At construction a default
 * Report named after the given file, with an empty filter expression, is registered.
 */
package com.ibm.si.healthcheck;

import com.ibm.si.healthcheck.pdf.HealthPdfComparator;
import com.ibm.si.healthcheck.pdf.PdfReportGenerator;
import com.ibm.si.healthcheck.pdf.graphics.IChart;
import com.ibm.si.healthcheck.pdf.graphics.summary.SeverityBarGraph;
import com.ibm.si.healthcheck.pdf.graphics.summary.SummaryBarGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PdfScanResults extends ScanResults {
	private static final boolean DEBUG = false;

	private String filename;

	private List<Health> reports;

	private String[] lastFilesWritten = { null, null };

    public static final int NORMAL_LOCATION   = 0;
    public static final int DATABASE_LOCATION = 1;
	/**
	 * Looked up once when the class loads, through the language bundle; the text falls back to
	 * "Report" when the bundle gives no value, an empty value or the key itself.
	 */
	public static final String DEFAULT_BASE_FILENAME = HealthCheckManager.getString("PDF_DEFAULT_FILENAME","Report");
    private static final String DATABASE_EXTENSION = "database";

	private List<HealthSummary> summaries;

    private List<Report> outputReports;

	public PdfScanResults( String filename ) {
		// The superclass constructor opens the named file and writes the XML header; closing the
		// writer here ends that file, since this class writes its output through Report objects.
		super( filename );
		this.myFile.close();

		setFileName( filename );
		setReports( new ArrayList<Health>() );

        setSummaries( new ArrayList<HealthSummary>() );

        setOutputReports( new ArrayList<Report>() );

        // An empty expression makes the Report use a TrueExpression as its filter.
        Report def = new Report( filename, "", "" );
        addOutputReport( def );
	}

    public void setSummaries( List<HealthSummary> summaries ) {
        this.summaries = summaries;
    }

    public List<HealthSummary> getSummaries() {
        return summaries;
    }

    public void addSummary( HealthSummary summary ) {
        summaries = addSummary( summary, summaries );
    }

    /**
     * Merges by HealthSummary equality, which ignores the count. Adding a summary with count 2 to
     * a list holding an equal one with count 3 leaves one entry with count 5 and does not store
     * the new object. A null list is replaced by a new one, so callers must keep the returned
     * list.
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

    public static List<HealthSummary> addSummaries( List<HealthSummary> src, List<HealthSummary> dest ) {
        for ( HealthSummary hs : src ) {
            dest = addSummary(hs, dest);
        }
        return dest;
    }

    public void addSummaries( List<HealthSummary> summaries ) {
        this.summaries = addSummaries(summaries, this.summaries);
    }

	/**
	 * These four report-list methods synchronize on this instance, so concurrent calls to them run
	 * one at a time; the summary and output-report lists are used without locking.
	 */
	public synchronized void setReports( List<Health> reports ) {
		this.reports = reports;
	}

	public synchronized List<Health> getReports() {
		return reports;
	}

	public synchronized boolean addReports( List<Health> reports ) {
		return this.reports.addAll(reports);
	}

	public synchronized boolean addReport( Health toAdd ) {
		return reports.add(toAdd);
	}

    public List<Report> getOutputReports() {
        return outputReports;
    }

    public void setOutputReports( List<Report> outputReports ) {
        this.outputReports = outputReports;
    }

    public void addOutputReport( Report outputReport ) {
        outputReports.add( outputReport );
    }

    public void addOutputReports( List<Report> outputReports ) {
        this.outputReports.addAll(outputReports);
    }

	public String getFileName() {
		return filename;
	}

	public void setFileName( String filename ) {
		this.filename = filename;
	}

	public String[] getLastFilesWritten() {
		return lastFilesWritten;
	}


    @Override
    public void printToFile( List<Health> reports, String testName ) {
		// An empty batch records nothing: no test name is set and no summaries or reports change.
		if ( reports == null || reports.size() == 0 ) {
			return;
		}
		for ( Health h : reports ) {
			h.setTestName(testName);
		}

		List<HealthSummary> summaries = generateHealthSummaries(reports);
		addSummaries( summaries );

		addReports( reports );

        // Each output Report applies its own filter, so one result can land in several reports or
        // in none.
        if ( outputReports != null ) {
            for(Report r : outputReports) {
                for ( Health h : reports ) {
                    r.addIf(h);
                }
            }
		}
    }

    @Override
    public void addErrors(List<Health> errors) {

        if(errors == null || errors.isEmpty()) { return; }

        if ( getOutputReports() == null || getOutputReports().isEmpty() ) {
            return;
        }

        for(Report r : getOutputReports()) {
            for ( Health h : errors ) {
                 r.addErrorIf(h);
             }
        }

    }

	@Override
	public void EndPrint() { // Make pdf
		// Builds one PDF per output Report from the results and errors passed to it so far.
		endPrintMultiple();
	}

	/**
	 * Sorts the given list in place by name before building the document. The layout is title
	 * page, header and footer, summary table, two bar charts side by side, suggestion text, then
	 * the report table grouped by 3.
	 */
	private void makePdfReport( List<Health> reports, List<HealthSummary> summaries, String filename ) {
		HealthPdfComparator comp = new HealthPdfComparator();
		HealthPdfComparator.Sorter[] sortPriority = new HealthPdfComparator.Sorter[1];
		sortPriority[0] = HealthPdfComparator.Sorter.Name;
		comp.setSortingOrder( sortPriority );
		Collections.sort(reports, comp);

		PdfReportGenerator prg = new PdfReportGenerator( filename, reports );

		prg.addTitlePage();
		prg.makeHeader();
		prg.makeFooter();

		prg.addSummaryTable(summaries);
		prg.addLines(1);

		List<IChart> charts = new ArrayList<IChart>();
		charts.add(new SummaryBarGraph(summaries));
		SeverityBarGraph svb = new SeverityBarGraph(summaries);
		charts.add(svb);
		prg.drawCharts( charts, 2 );
        prg.newPage();

        //suggestion text
        prg.makeSuggestion();
        prg.newPage();

		int grouper = 3;
		prg.setGroupBy( grouper );
		prg.generateReportTable();
		prg.finish();
	}

	private List<HealthSummary> generateHealthSummaries( List<Health> reports ) {
		if ( reports == null ) { return null; }

		List<HealthSummary> summaries = new ArrayList<HealthSummary>();

		for ( Health h : reports ) {
			// The recommendation becomes the summary message and the test name becomes the scanner
			// name; each starts at count 1, so equal results fold into one counted row.
			HealthSummary summ = new HealthSummary( h.getSeverity(), h.getSubTestName(), 1, h.getRecommendation(), h.getTestName() );
			addSummary( summ, summaries );
		}

		return summaries;
	}

	/**
	 * Summarises the whole accumulated list again instead of reusing the running summaries field,
	 * then writes a single PDF under the constructor's file name.
	 */
	private void endPrint() {
		List<Health> allReports = getReports();
		List<HealthSummary> allSummaries = generateHealthSummaries(allReports);
		makePdfReport(allReports, allSummaries, getFileName());
	}

	private void endPrintMultiple() {
		if( outputReports != null ) {
			for ( Report r : outputReports ) {
                r.makeReport();
            }
		}
	}
}
