/*
 * Builds a landscape PDF report of health-check results with iText, including chart images
 * rendered by JFreeChart. The constructor binds a PdfWriter to the target file and opens the
 * document; content is then added in the order it should appear, and finish closes the file.
 * Result tables come from group, which sorts the reports and buckets them by a numeric grouping
 * mode. group also records the bucket order in a static list that generateReportTable walks,
 * drawing each bucket as a title table, one small table per plain report, and a grid of chart
 * images. Most steps add nothing when the document is not open, and caught iText and I/O
 * exceptions are only printed when DEBUG is set.
 */
package com.ibm.si.healthcheck.pdf;

import com.ibm.si.healthcheck.ChartHealth;
import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.HealthSummary;
import com.ibm.si.healthcheck.pdf.graphics.IChart;
import com.ibm.si.healthcheck.pdf.graphics.PdfColorConstants;
import com.ibm.si.healthcheck.planning.PathChooser;
import com.ibm.si.healthcheck.planning.PathNode;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.jfree.chart.JFreeChart;

public class PdfReportGenerator implements PdfDefaultConstants {
    /**
     * Group keys in the order group first met them. The field is static, so every instance shares
     * it and each group call replaces it; generateReportTable takes its keys from here rather than
     * from the map's own sorted key order.
     */
    private static ArrayList listOfGroups;
    /**
     * While false, every caught exception and every diagnostic message is dropped, so a failure to
     * create the file or add an element leaves no output.
     */
    private static boolean DEBUG = false;
    /**
     * Upper bound on the column count chosen by drawCharts(List).
     */
    private static final int MAX_CHART_COLS = 3;
    private Document doc;
    private PdfWriter writer;

    /** The location/name of the PDF to be generated */
    protected String fileName;
    /** The list of Health reports to be added to the PDF */
    protected List<Health> reports;
    /** how to group the reports */
    protected int groupBy = 1;
    /** the footer to be displayed on each page */
    private String footer;
    /** the header to be displayed on each page */
    private String header;
    /** the name of the creator of the document */
    private String creator;
    /** the name of the author of the document */
    private String author;
    /** the keywords used to search for/describe the document */
    private String keywords;
    /** the subject of the document */
    private String subject;
    /** the title of the document */
    private String title;

    /** A label for the Summary Table portion of the report */
    public static final String SUMMARY_TABLE_LABEL = HealthCheckManager
            .getString("PDF_LABEL_SUMMARY", "Summary Table");
    /** A label for the Results Table portion of the report */
    public static final String RESULTS_TABLE_LABEL = HealthCheckManager
            .getString("PDF_LABEL_RESULTS", "Results");
    /** A label for the Error Table portion of the report */
    public static final String ERROR_TABLE_LABEL = HealthCheckManager
            .getString("PDF_LABEL_ERRORS", "Errors");
    /**
     * Row tints for the severity column, picked by colorize.
     */
    public static final Color DEFAULT_COLOR        = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_4;
    public static final Color WARNING_COLOR        = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_9;
    public static final Color ERROR_COLOR          = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_14;
    public static final Color SEVERE_COLOR         = PdfColorConstants.ONEUI_CATEGORICAL_COLOR_19;
	
	/**
	 * Each format has one %s slot, filled by createTitle, createAuthor and createTimestamp
	 * respectively.
	 */
	private static final String TITLE_FORMAT = HealthCheckManager.getString(
            "PDF_FORMAT_TITLE",		"%s\n");
	private static final String AUTHOR_FORMAT = HealthCheckManager.getString(
            "PDF_FORMAT_AUTHOR",	"\tCreated By:\t%s\n");
	private static final String TIME_FORMAT = HealthCheckManager.getString(
            "PDF_FORMAT_TIME",		"\tGenerated On:\t%s\n");
	private static final String ERROR_EXP_MESSAGE = HealthCheckManager.getString(
            "PDF_MESG_ERROREXP", "The following errors were encountered while running the health check tool's tests.\n");

    /**
     * The writer is bound and the page size set before setDocument opens the document, because
     * iText needs both in place before open. If the FileOutputStream cannot be created, writer
     * stays null and setDocument tries once more on the same file name. The title, author, header
     * and similar strings are only stored here; they take effect when addTitlePage or makeHeader
     * read them.
     */
    public PdfReportGenerator(String fileName, List<Health> reports) {
        setFileName(fileName);
        setReports(reports);

        Document doc = new Document();
        this.doc = doc;
        try {
            this.writer = PdfWriter.getInstance(doc, new FileOutputStream(getFileName()));
        } catch (FileNotFoundException e) {
            if(DEBUG) {
            	e.printStackTrace();
            }
        } catch (DocumentException e) {
        	if(DEBUG) {
        		e.printStackTrace();
        	}
        }

        Rectangle pageSize = LANDSCAPE;
        doc.setPageSize(pageSize);
        setDocument(doc);

        setTitle(DEFAULT_TITLE);
        setSubject(DEFAULT_SUBJECT);
        setKeywords(DEFAULT_KEYWORDS);
        setAuthor(DEFAULT_AUTHOR);
        setCreator(DEFAULT_CREATOR);

        setHeader(DEFAULT_HEADER);
        setFooter(DEFAULT_FOOTER);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator() {
        return creator;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Keeps the caller's list itself, so addReport, addReports and the in-place sort inside group
     * all change that same list object.
     */
    public synchronized void setReports(List<Health> reports) {
        this.reports = reports;
    }

    public synchronized boolean addReports(List<Health> reportsToAdd) {
        return reports.addAll(reportsToAdd);
    }

    public synchronized boolean addReport(Health toAdd) {
        return reports.add(toAdd);
    }

    public synchronized List<Health> getReports() {
        return reports;
    }

    public void setGroupBy(int groupBy) {
        this.groupBy = groupBy;
    }

    public int getGroupBy() {
        return groupBy;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getHeader() {
        return header;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getFooter() {
        return footer;
    }

    /**
     * Opens the document, first binding a new writer to fileName unless this document is already
     * bound. From the constructor, doc equals this.doc and writer is non-null, so bound is true
     * and only open runs. Passing a different Document opens a second FileOutputStream on the same
     * path. The page size has to be set before this call, since the document is opened here.
     */
    public void setDocument(Document doc) {
        boolean bound = (doc == this.doc && this.writer != null);
        this.doc = doc;
        try {
			if(!bound) {
				this.writer = PdfWriter.getInstance(this.doc, new FileOutputStream(fileName));
			}
		} catch (FileNotFoundException e) {
			if(DEBUG) {
				e.printStackTrace();
			}
		} catch (DocumentException e) {
			if(DEBUG) {
				e.printStackTrace();
			}
		}
        this.doc.open();
    }

    /**
     * Used to generate a Table for a complete HC report
     */
    public void generateReportTable() {
    	// group has to run before the table is drawn, because the drawing step reads the key order
    	// that group leaves in listOfGroups.
    	generateReportTable(group(reports, getGroupBy()), getGroupBy(), RESULTS_TABLE_LABEL);
    }

    /**
     * convert a List of entries into a grouped multimap.
     * @param toGroup the list to be grouped
     * @param groupBy one of By_Name, By_Severity, etc
     * @return a Map of the List, grouped by groupBy
     */
    public static Map<String, List<Health>> group(List<Health> toGroup, int groupBy) {
    	// Null or empty input gives null rather than an empty map; generateReportTable treats null
    	// as nothing to draw.
    	if(toGroup == null || toGroup.isEmpty()) {
    		return null;
    	}

    	SortedMap<String, List<Health>> ret =
    			new TreeMap<String, List<Health>>();

    	// Sorts in place, so the list passed in is reordered by HealthResultsPDFComparator, and
    	// groups are discovered in this sorted order.
    	Collections.sort(toGroup, new HealthResultsPDFComparator());
    	
    	// Reset on every call, so only the most recent grouping's key order is available to
    	// generateReportTable.
    	listOfGroups = new ArrayList();

    	// Working copy in which absorbed entries are set to null, so each report is placed in at
    	// most one group.
    	Health[] toGroupArr = new Health[toGroup.size()];
    	listToArray(toGroup, toGroupArr);

    	// Each report not yet absorbed seeds a new group, and the inner loop pulls in every later
    	// report with the same key. If the sorted names are A, B, A, then i=0 seeds A and absorbs
    	// index 2, i=1 seeds B, and i=2 is already null, so listOfGroups ends as [A, B].
    	for(int i = 0; i < toGroupArr.length; i++) {
    		if(toGroupArr[i] == null) {
    			continue;
    		}

    		List<Health> sameprop = new ArrayList<Health>();

    		// move the health item from the old list to the new
    		// mapping. Start with the possible group by
    		// and match together all the reports that
    		// have the same property

    		String property = null;

    		Health h = toGroupArr[i];
    		toGroupArr[i] = null;

    		sameprop.add(h);

    		// 0: no grouping, 2: severity, 3: sub-test, 6/7: test name, otherwise name
    		switch(groupBy) {
    		// Every report gets the key "", so mode 0 produces a single group that holds the whole
    		// list.
    		case 0: {
    			property = "";
    			break;
    		}
    		case 2: {
    			property = h.getSeverity().toString();
    			break;
    		}
    		case 3: {
    			property = h.getSubTestName();
    			break;
    		}
    		case 6:
    		case 7: {
    			property = h.getTestName();
    			break;
    		}
    		default:
    			property = h.getName();
    		}

    		// Only later entries need checking, since earlier ones are already consumed. Each
    		// comparison reads the same property as the key above, and two null values count as
    		// equal.
    		for(int j = i + 1; j < toGroupArr.length; j++) {
    			if(toGroupArr[j] == null) {
    				continue;
    			}

    			boolean sameType = false;

    			switch(groupBy) {
    	    	case 0: {
    	    		sameType = true;
    	    		break;
    	    	}
    	    	case 2: {
    	    		sameType = (toGroupArr[j].getSeverity() == null ? h.getSeverity() == null : (toGroupArr[j].getSeverity().equals(h.getSeverity())));
    	    		break;
    	    	}
    	    	case 3 : {
    	    		sameType = (toGroupArr[j].getSubTestName() == null ? h.getSubTestName() == null : (toGroupArr[j].getSubTestName().equals(h.getSubTestName())));
    	    		break;
    	    	}
    	    	case 6:
    	    	case 7: {
    	    		sameType = (toGroupArr[j].getTestName() == null ? h.getTestName() == null : (toGroupArr[j].getTestName().equals(h.getTestName())));
    	    		break;
    	    	}
    	    	default: {
    	    		sameType = (toGroupArr[j].getName() == null ? h.getName() == null : (toGroupArr[j].getName().equals(h.getName())));
    	    	}
    			}

    			if(sameType) {
    				sameprop.add(toGroupArr[j]);
    				toGroupArr[j] = null;
    	    	}
    		}

    		// A null key, such as a missing sub-test name in mode 3, stores no group; those
    		// reports are already cleared from the array, so they appear in no table. Because all
    		// matches are absorbed in one pass, the same key is never put twice.
    		if(property != null && sameprop != null) {
    			ret.put(property, sameprop);
    			listOfGroups.add(property);
    		}
    	}
    	return ret;
    }

    /**
     * Copies in iteration order and stops when either the array or the list runs out; group sizes
     * the array to the list, so every element is copied.
     */
    public static void listToArray(List<Health> list, Health[] array) {
    	Iterator<Health> it = list.iterator();
    	for(int i = 0; i < array.length && it.hasNext(); i++) {
    		Health toAdd = it.next();
    		array[i] = toAdd;
    	}
    }

    /**
     * Used to generate a Table for a grouped HC report
     * @param m the Map of reports
     * @param groupBy one of By_Name, By_Severity, etc
     */
    public void generateReportTable(Map<String, List<Health>> m, int groupBy, String label) {
    	// m has to be the map from the latest group call, since the loop takes its keys from
    	// listOfGroups, not from m.
    	if(m == null || m.isEmpty() || !doc.isOpen()) {
    		return;
    	}
        addLabel(label);

    	// Counts groups already drawn, so the first group never forces a page break.
    	int i = 0;
    	// A group with at least this many plain reports starts on a fresh page. With groups of 3
    	// and then 12 reports, only the second triggers newPage; a first group of 12 does not.
    	int largeSize = 10;

    	for(int r = 0; r < listOfGroups.size(); r++) {
    		String key = (String) listOfGroups.get(r);
    		List<Health> reports = m.get(key);

    		HealthResultsPDFComparator comp = new HealthResultsPDFComparator();
    		Collections.sort(reports, comp);

    		// ChartOrNot splits the group into plain reports, drawn as table rows, and ChartHealth
    		// items, drawn as an image grid.
    		ChartOrNot con = ChartOrNot.separateCharts(reports);
    		List<Health> nonChartReports = con.getReports();
    		List<ChartHealth> chartReports = con.getCharts();

    		if(nonChartReports != null &&
    				nonChartReports.size() >= largeSize &&
    				i != 0) {
    			newPage();
    		}

    		// addTableHeader receives only the plain reports and returns early when there are
    		// none, so a group made only of charts gets no title or column header.
    		if((nonChartReports != null && !nonChartReports.isEmpty()) ||
    				(chartReports != null && !chartReports.isEmpty())) {
    			addTableHeader(groupBy, nonChartReports);
        	}

		    if(nonChartReports != null && !nonChartReports.isEmpty()) {
		    	createTable(doc, nonChartReports, groupBy, writer);
		    }

		    if(chartReports != null && !chartReports.isEmpty()) {
		    	List<IChart> charts = new ArrayList<IChart>();

		    	// Each ChartHealth builds its IChart here; drawCharts renders the batch and then
		    	// starts a new page.
		    	for(ChartHealth c : chartReports) {
				    IChart chart = c.createChart();
				    charts.add(chart);
				}
		    	drawCharts(charts);
		    }
		    i++;
    	}
    }

    /**
     * Adds a standalone table with a borderless title cell spanning every column, followed by the
     * column header row. The title is read from the first report, which is the shared key when the
     * list comes from group. In mode 2 with a first report of severity WARNING, the title cell
     * reads two newlines followed by WARNING.
     */
    public void addTableHeader(int groupedBy, List<Health> reports) {
    	if(reports == null || reports.size() == 0) {
    		return;
    	}

    	// blank lines above the group title
    	int lineBreakNum = 2;
    	StringBuilder headerString = new StringBuilder();

    	for(int i = 0; i < lineBreakNum; i++) {
    		headerString.append("\n");
    	}

    	Health first = reports.get(0);
    	if(first == null) {
    		return;
    	}

    	int colSpan = 1;
    	int[] relativeWidths = new int[colSpan];
    	PdfPCell headerCell = null;
    	switch(groupedBy) {
    		case 0: {
    			relativeWidths = NOT_GROUPED_COLUMNS;
    			break;
    		}
    		case 2: {
    			headerString.append(first.getSeverity().toString());
    			relativeWidths = GROUP_BY_SEVERITY_COLUMNS;
    			break;
    		}
    		case 3: {
    			headerString.append(first.getSubTestName().toString());
    			relativeWidths = GROUP_BY_SUBNAME_COLUMNS;;
    			break;
    		}
        	// Mode 4 has no key text, so the title cell holds only blank lines.
        	case 4: {
        		headerString.append("\n\n");
        		relativeWidths = PATH_COLUMNS;
            	break;
            }
    		case 6:
    		case 7: {
    			headerString.append(first.getTestName());
    			relativeWidths = GROUP_BY_SCANNER_COLUMNS;
    			break;
    		}
    		default:
    			headerString.append(first.getName());
        	relativeWidths = GROUP_BY_NAME_COLUMNS;
    	}

    	// The column count comes from the chosen width array, so the title cell's colspan always
    	// covers the whole layout.
    	colSpan = relativeWidths.length;
    	headerCell = new PdfPCell(new Phrase(headerString.toString()));
    	headerCell.setColspan(colSpan);

    	PdfPTable table = new PdfPTable(colSpan);

    	try {
			table.setWidths(relativeWidths);
    	} catch(DocumentException e1) {
    		if(DEBUG) {
    			e1.printStackTrace();
    		}
    	}

    	if(headerCell != null) {
    		headerCell.setColspan(colSpan);
    		headerCell.setBorder(Rectangle.NO_BORDER);
    		table.addCell(headerCell);
    		addTableHeader(table, groupedBy);

    		if(doc.isOpen()) {
				try {
					doc.add(table);
				} catch (DocumentException e) {
					if(DEBUG) {
						e.printStackTrace();
					}
				}
			}
    	}
    }

    /**
     * Closing the document writes out the rest of the PDF, and nothing added afterwards reaches
     * the file; a second call does nothing because of the isOpen check.
     */
    public void finish() {
    	if(doc.isOpen()) {
    		doc.close();
    	}
    }

    /**
     * Draws each report as its own small table rather than as rows of one large table, with the
     * column count taken from the mode's width array. A PdfTableHeaderEvent is registered on the
     * writer with the mode's header cells, and it receives each row table and its index before
     * that row is added. The cells built for a mode fill exactly one row only when their count
     * equals the length of that width array.
     */
    public static void createTable(Document doc, List<Health> reports, int groupedBy, PdfWriter writer) {
        PdfPTable table = null;
        int colSpan = 4;
        int[] relativeWidths = null;

        switch(groupedBy) {
	        case 0: {
	        	relativeWidths = NOT_GROUPED_COLUMNS;
	        	break;
	        }
	        case 2: {
	        	relativeWidths = GROUP_BY_SEVERITY_COLUMNS;
	        	break;
	        }
	        case 3: {
	        	relativeWidths = GROUP_BY_SUBNAME_COLUMNS;
	        	break;
	        }
	        case 4: {
	        	relativeWidths = PATH_COLUMNS;
	        	break;
	        }
	        case 6:
	        case 7: {
	        	relativeWidths = GROUP_BY_SCANNER_COLUMNS;
	        	break;
	        }
	        default:
	        	relativeWidths = GROUP_BY_NAME_COLUMNS;
        }

    	colSpan = relativeWidths.length;
    	table = new PdfPTable(colSpan);
    	if(table == null) {
    		return;
    	}
    	PdfTableHeaderEvent headerEvent = new PdfTableHeaderEvent();
		headerEvent.setTable(table);
		headerEvent.setHeader(makeHeaderRow(groupedBy));
		writer.setPageEvent(headerEvent);
		if(relativeWidths != null) {
			try {
				table.setWidths(relativeWidths);
			} catch(DocumentException e) {
				if(DEBUG) {
					e.printStackTrace();
				}
			}
		}
		try {
			if(doc.isOpen()) {
				doc.add(table);
			}
		} catch (DocumentException e) {
			if(DEBUG) {
				e.printStackTrace();
			}
		}
		// i is incremented before the cells are built, so the mode 4 index column starts at 1.
		int i = 0;
        for(Health h : reports) {
        	PdfPTable rowTable = new PdfPTable(colSpan);
			headerEvent.setTable(rowTable);
			headerEvent.setIndex(i);
			try {
		        if(doc.isOpen()) {
					doc.add(rowTable);
		        }
			} catch(DocumentException e) {
				if(DEBUG) {
					e.printStackTrace();
				}
			}
        	i++;

        	PdfPCell c5 = null;
        	PdfPCell c4 = null;
        	PdfPCell c3 = null;
        	PdfPCell c2 = null;
        	PdfPCell c1 = null;

            switch(groupedBy) {
	            case 0: {
	            	c1 = new PdfPCell(new Phrase(h.getSeverity().toString()));
	            	c2 = new PdfPCell(new Phrase(h.getName()));
	            	c3 = makeUrlCell(h.getSubTestName(), h.getFixUrl());
	            	c4 = makeUrlCell(h.getMessage(), h.getHelpUrl());
	            	break;
	            }
	            case 2: {
	            	c1 = new PdfPCell(new Phrase(h.getName()));
	            	c2 = makeUrlCell(h.getSubTestName(), h.getFixUrl());
	            	c3 = makeUrlCell(h.getMessage(), h.getHelpUrl());
	            	break;
	            }
	            case 3: {
	            	c1 = new PdfPCell(new Phrase(h.getSeverity().toString()));
	            	c2 = makeUrlCell(h.getName(), h.getFixUrl());
	            	c3 = makeUrlCell(h.getMessage(), h.getHelpUrl());
	            	break;
	            }
	            case 4: {
                    // Shows i after its increment: the first report reads 1 and the second reads
                    // 2.
                    c1 = new PdfPCell(new Phrase(Integer.toString(i)));
                    c2 = new PdfPCell(new Phrase(h.getSubTestName()));
                    c3 = makeUrlCell(h.getLocation(), h.getFixUrl());
                    c4 = new PdfPCell(new Phrase(h.getRecommendation()));
	            	break;
	            }
	            case 6:
	            case 7: {
	            	c1 = new PdfPCell(new Phrase(h.getSeverity().toString()));
	            	c2 = new PdfPCell(new Phrase(h.getName()));
	            	c3 = makeUrlCell(h.getSubTestName(), h.getFixUrl());
                    c4 = makeUrlCell(h.getMessage(), h.getHelpUrl());
	            	break;
	            }
	            default: {
	            	c1 = new PdfPCell(new Phrase(h.getSeverity().toString()));
	            	c2 = makeUrlCell(h.getSubTestName(), h.getFixUrl());
	            	c3 = makeUrlCell(h.getMessage(), h.getHelpUrl());
	            }
            }

            // Only the first cell is tinted, using the report's severity color from colorize.
            c1.setBackgroundColor(colorize(h.getSeverity()));

        	rowTable.addCell(c1);
        	rowTable.addCell(c2);
        	rowTable.addCell(c3);
        	if(c4 != null) {
        		rowTable.addCell(c4);
        	}
        	if(c5 != null) {
        		rowTable.addCell(c5);
        	}

            // A borderless blank cell spanning the full width, which separates one report's row
            // from the next.
            PdfPCell extraRow =  new PdfPCell();
            extraRow.setColspan(colSpan);
            extraRow.setBorder(Rectangle.NO_BORDER);
            rowTable.addCell(extraRow);

            try {
            	if(doc.isOpen()) {
                	// Widths are applied just before adding, because rowTable was created without
                	// them.
                	rowTable.setWidths(relativeWidths);
            		doc.add(rowTable);
            	}
            } catch (DocumentException e) {
            	if(DEBUG) {
            		e.printStackTrace();
            	}
            }
        }
    }

    /**
     * Returns the column titles for a mode in the same order createTable fills the data cells,
     * each shaded HEADER_BACKGROUND. Mode 5 is the summary layout used by addSummaryTable. Modes
     * that set no c4 give three cells, and the rest give four.
     */
    private static List<PdfPCell> makeHeaderRow(int groupedBy) {
    	List<PdfPCell> ret = new LinkedList<PdfPCell>();
    	PdfPCell c5 = null;
    	PdfPCell c4 = null;
    	PdfPCell c3 = null;
    	PdfPCell c2 = null;
    	PdfPCell c1 = null;

        Phrase severity         = new Phrase(SEVERITY_HEADER);
        Phrase name             = new Phrase(NAME_HEADER);
        Phrase subtest          = new Phrase(SUBTEST_HEADER);
        Phrase message          = new Phrase(MESSAGE_HEADER);
        Phrase index            = new Phrase(INDEX_HEADER);
        Phrase recommendation   = new Phrase(RECOMMENDATION_HEADER);
        Phrase numoccur         = new Phrase(NUMOCCUR_HEADER);
        Phrase location         = new Phrase(LOCATION_HEADER);

    	switch(groupedBy) {
	    	case 0: {
	    		c1 = new PdfPCell(severity);
	    		c2 = new PdfPCell(name);
	    		c3 = new PdfPCell(subtest);
	    		c4 = new PdfPCell(message);
	    		break;
	    	}
	    	case 2: {
	    		c1 = new PdfPCell(name);
	    		c2 = new PdfPCell(subtest);
	    		c3 = new PdfPCell(message);
	    		break;
	    	}
	    	case 3: {
	    		c1 = new PdfPCell(severity);
	    		c2 = new PdfPCell(name);
	    		c3 = new PdfPCell(message);
	    		break;
	    	}
	    	case 4: {
	    		c1 = new PdfPCell(index);
	    		c2 = new PdfPCell(subtest);
	    		c3 = new PdfPCell(location);
	    		c4 = new PdfPCell(recommendation);
	    		break;
	    	}
	    	case 5: {
                c1 = new PdfPCell(severity);
                c2 = new PdfPCell(subtest);
                c3 = new PdfPCell(numoccur);
                c4 = new PdfPCell(recommendation);
                break;
	    	}
	    	case 6:
	    	case 7: {
	    		c1 = new PdfPCell(severity);
	    		c2 = new PdfPCell(name);
	    		c3 = new PdfPCell(subtest);
	    		c4 = new PdfPCell(message);
	    		break;
	    	}
	    	default: {
	    		c1 = new PdfPCell(severity);
	    		c2 = new PdfPCell(subtest);
	    		c3 = new PdfPCell(message);
	    	}
    	}

    	c1.setBackgroundColor(HEADER_BACKGROUND);
    	c2.setBackgroundColor(HEADER_BACKGROUND);
    	c3.setBackgroundColor(HEADER_BACKGROUND);

    	ret.add(c1);
    	ret.add(c2);
    	ret.add(c3);
    	if(c4 != null) {
    		c4.setBackgroundColor(HEADER_BACKGROUND);
    		ret.add(c4);
    	}
    	if(c5 != null) {
    		c5.setBackgroundColor(HEADER_BACKGROUND);
    		ret.add(c5);
    	}
    	return ret;
    }

    /**
     * Builds a cell whose text links to url. Null text or url become empty strings. An empty or
     * unparsable url makes new URL throw MalformedURLException, which is caught, so the cell shows
     * the text with no link; makeUrlCell(null, null) gives an empty, unlinked cell.
     */
    public static PdfPCell makeUrlCell(String text, String url) {
    	if(text == null) {
    		text = "";
    	}
	    if(url == null) {
	    	url = "";
	    }
	    Chunk textChunk = new Chunk(text);
	    try {
			textChunk.setAction(new PdfAction(new URL(url)));
		} catch (MalformedURLException e) {
			if(DEBUG) {
				e.printStackTrace();
			}
		}
	    return new PdfPCell(new Phrase(textChunk));
    }

    /**
     * Appends the mode's header cells to an existing table; they form exactly one complete row
     * only when the table has as many columns as the mode yields cells.
     */
    public static void addTableHeader(PdfPTable table, int groupedBy) {
        for(PdfPCell cell: makeHeaderRow(groupedBy)) {
        	table.addCell(cell);
        }
    }

    /**
     * SEVERE, ERROR and WARNING each get their own color, and any other severity falls through to
     * DEFAULT_COLOR.
     */
    public static Color colorize(Health.Severity severity) {
        switch(severity) {
        case SEVERE:
        	return SEVERE_COLOR;
        case ERROR:
        	return ERROR_COLOR;
        case WARNING:
        	return WARNING_COLOR;
        default:
        	return DEFAULT_COLOR;
        }
    }

    public void addMetaData() {
    }

    /**
     * Writes seven blank lines, then the title, author and generation time separated by single
     * blank lines, then breaks to a new page. Title and author are read from the stored fields at
     * this point, so setTitle and setAuthor must be called first to take effect.
     */
    public void addTitlePage() {
    	if(!doc.isOpen()) {
    		return;
    	}
        try {
            bufferTitle();
            Paragraph p = new Paragraph();
            p.setAlignment(Element.ALIGN_CENTER);
            Phrase title = createTitle();
            Phrase author = createAuthor();
            Phrase timestamp = createTimestamp();

            doc.add(title);
            addLines(1);
            doc.add(author);
            addLines(1);
            doc.add(timestamp);
            doc.add(p);
            newPage();
        } catch (DocumentException e) {
        	if(DEBUG) {
        		e.printStackTrace();
        	}
        }
    }

    private void bufferTitle() {
    	addLines(7);
    }

    /**
     * Uses 36-point bold Courier, with TITLE_FORMAT's %s filled from getTitle.
     */
    private Phrase createTitle() {
        Font font = new Font(Font.COURIER, 36, Font.BOLD);
        String title = String.format(TITLE_FORMAT, getTitle());
        Chunk c = new Chunk(title, font);

        Phrase ph = new Phrase(c);
        return ph;
    }

    private Phrase createAuthor() {
        Font font = new Font(Font.TIMES_ROMAN, 18, Font.ITALIC);
        String author = String.format(AUTHOR_FORMAT, getAuthor());
        Chunk c = new Chunk(author, font);

        Phrase ph = new Phrase(c);
        return ph;
    }

    /**
     * The time is the current moment rendered by Date.toString, which uses the JVM's default time
     * zone.
     */
    private Phrase createTimestamp() {
        Font font = new Font(Font.HELVETICA, 14, Font.NORMAL);
        String date = String.format(TIME_FORMAT,
        		Calendar.getInstance().getTime().toString());
        Chunk c = new Chunk(date, font);

        Phrase ph = new Phrase(c);
        return ph;
    }

    /**
     * Each line is a Phrase holding a single newline; nothing is added while the document is
     * closed.
     */
    public static void addLines(Document doc, int numLines) {
    	if(doc.isOpen()) {
	        for (int i = 0; i < numLines; i++) {
	            try {
					doc.add(new Phrase("\n"));
				} catch(DocumentException e) {
					if(DEBUG) {
						e.printStackTrace();
					}
				}
	        }
    	}
    }

    public void addLines(int numLines) {
    	addLines(doc, numLines);
    }

    /**
     * Draws 16-point underlined Helvetica with no trailing newline, so callers add their own
     * spacing after it.
     */
    public static void addLabel(Document doc, String text) {
        Font font = new Font(Font.HELVETICA, 16, Font.UNDERLINE);
        Chunk c = new Chunk(text, font);

        Phrase ph = new Phrase(c);

        if(doc.isOpen()) {
        	try {
	        	doc.add(ph);
	        } catch (DocumentException e) {
	        	if(DEBUG) {
	        		e.printStackTrace();
	        	}
	        }
        }
    }

    public void addLabel(String text) {
    	addLabel(doc, text);
    }

    /**
     * Adds a labelled four-column table with one row per summary, after sorting the list in place
     * with HealthSummaryPdfComparator. The header comes from layout 5, and the data cells are
     * severity (tinted by colorize), sub-test, occurrence count and message. A null or empty list,
     * or a closed document, adds nothing.
     */
    public void addSummaryTable(List<HealthSummary> summaries) {
    	if(doc.isOpen() && summaries != null && summaries.size() != 0) {
	        try {
	            addLabel(SUMMARY_TABLE_LABEL);
	            addLines(1);

	            PdfPTable table = new PdfPTable(4);
	            table.setWidths(SUMMARY_TABLE_COLUMNS);
	            Collections.sort(summaries, new HealthSummaryPdfComparator());

	            addTableHeader(table, 5);
	            for(HealthSummary summ : summaries) {
	                PdfPCell c1 = new PdfPCell(new Phrase(summ.getSeverity().toString()));
	                c1.setBackgroundColor(colorize(summ.getSeverity()));
	                PdfPCell c2 = new PdfPCell(new Phrase(summ.getSubTest()));
	                PdfPCell c3 = new PdfPCell(new Phrase("" + summ.getNumOccurrences()));
	                PdfPCell c4 = new PdfPCell(new Phrase(summ.getMessage()));
	                table.addCell(c1);
	                table.addCell(c2);
	                table.addCell(c3);
	                table.addCell(c4);
	            }

	            doc.add(table);
	        } catch (DocumentException e) {
	        	if(DEBUG) {
	        		e.printStackTrace();
	        	}
	        }
    	} else {
    		if(DEBUG) {
    			System.out.println("addSummaryTable(): Empty Summary List");
    		}
    	}
    }

    /**
     * Uses the stored header text, left aligned; false means no page number is appended.
     */
    public void makeHeader() {
    	if(doc.isOpen()) {
	    	HeaderFooter header = new HeaderFooter(new Phrase(getHeader()), false);
	    	header.setAlignment(Element.ALIGN_LEFT);
	    	doc.setHeader(header);
    	}
    }

    /**
     * An empty phrase with numbered set to true, so the footer shows only the page number, right
     * aligned.
     */
    public void makeFooter() {
    	if(doc.isOpen()) {
	    	HeaderFooter footer = new HeaderFooter(new Phrase(""), true);
	        footer.setAlignment(Element.ALIGN_RIGHT);
	        doc.setFooter(footer);
    	}
    }

    /**
     * Writes the suggested path from getSuggestion as a single ungrouped table. Because group
     * sorts its input, rows follow HealthResultsPDFComparator order, not the order in which
     * getSuggestion built the path. It returns without writing anything when the document is
     * closed or no path is found.
     */
    public void makeSuggestion() {
    	if(!doc.isOpen()) {
    		if(DEBUG) {
    			System.err.println("PdfReportGenerator.makeSuggestion(): Doc not open");
    		}
    		return;
    	}

    	List<Health> path = getSuggestion();
    	if(path == null) {
    		if(DEBUG) {
    			System.err.println("PdfReportGenerator.makeSuggestion(): path is null");
    		}
    		return;
    	}

    	printMessage(SUGGESTION_TEXT);
        addLines(1);
        generateReportTable(group(path, 0), 0, SUGGESTION_LABEL);
    }

    /**
     * Adds 14-point Helvetica text, and only while the document is open.
     */
    public void printMessage(String text) {
    	Font font = new Font(Font.HELVETICA, 14, Font.NORMAL);
        Chunk c = new Chunk(text, font);

        Phrase ph = new Phrase(c);

        try {
        	if(doc.isOpen()) {
        		doc.add(ph);
        	}
        } catch(DocumentException e) {
        	if(DEBUG) {
        		e.printStackTrace();
        	}
        }
    }

    /**
     * Asks PathChooser to pick a node over all stored reports, then flattens that node's path into
     * a list of reports. Returns null when there are no reports or choose yields no node.
     */
    private List<Health> getSuggestion() {
    	if(getReports() == null) {
    		if(DEBUG) {
    			System.err.println("\tgetSuggestion(): getReports() returned null");
    		}
    		return null;
    	}

    	PathChooser pc = new PathChooser(getReports());
    	if(pc == null) {
    		if(DEBUG) {
    			System.err.println("\tgetSuggestion(): PathChooser is null");
    		}
    		return null;
    	}

    	PathNode pn = pc.choose();
    	if(pn == null) {
    		if(DEBUG) {
    			System.err.println("\tgetSuggestion(): PathChooser.choose() returned null");
    		}
    		return null;
    	}

    	if(DEBUG) {
    		System.err.println("\tgetSuggestion(): looping through items to print");
    	}

    	// Ancestor reports come first and null reports are skipped. The chosen node's own report
    	// is appended last, if it is not null.
    	List<Health> path = new ArrayList<Health>();
    	for(PathNode p : pn.getPath()) {
    		if(p.getReport() == null) {
    			continue;
    		}
    		path.add(p.getReport());
    	}
    	if(pn.getReport() != null) {
    		path.add(pn.getReport());
    	}
        return path;
    }

    public void newPage() {
    	// iText 2 declares no DocumentException on newPage, so there is nothing to catch here.
    	if(doc.isOpen()) {
    		doc.newPage();
    	}
    }

   /**
    * Take a list of IChart objects and turn them into a grid
    * with no more than MAX_CHART_COLS columns
    */
    public void drawCharts(List<IChart> charts) {
    	// The grid is roughly square: 5 charts give ceil(sqrt(5)) = 3 columns, while 10 charts
    	// give ceil(3.16) = 4, which is capped to 3.
    	int cols = (int)Math.ceil(Math.sqrt(charts.size()));
    	int c = cols > MAX_CHART_COLS ? MAX_CHART_COLS : cols;
    	drawCharts(charts, c);
    }


    /**
     * Renders each chart at 750 by 500 pixels, encodes it as PNG bytes and places the image in a
     * table with the given column count. Null charts, charts whose createChart returns null, and
     * charts whose encoding fails are all skipped. After adding the table, the document moves to a
     * new page.
     */
    public void drawCharts(List<IChart> charts, int columns) {
    	if(charts == null || charts.isEmpty()) {
    		return;
    	}

	    int width   = 750;
	    int height  = 500;

	    PdfPTable chartsTable = new PdfPTable(columns);

	    for(IChart chart : charts) {
	    	if(chart == null) {
	    		if(DEBUG) {
	    			System.err.println("IChart == null");
	    		}
	    		continue;
	    	}

	    	JFreeChart drawChart = chart.createChart();
	    	if(drawChart == null) {
	    		if(DEBUG) {
	    			System.err.println("drawChart == null");
	    		}
	    		continue;
	    	}

	        BufferedImage original = drawChart.createBufferedImage(width, height);

	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        try {
	            ImageIO.write(original, "png", baos);
	            byte[] imageInBytes = baos.toByteArray();
	            Image image = Image.getInstance(imageInBytes);
	            chartsTable.addCell(image);
	        } catch (IOException e) {
	        	if(DEBUG) {
	        		e.printStackTrace();
	        	}
	        } catch (BadElementException e) {
	        	if(DEBUG) {
	        		e.printStackTrace();
	        	}
	        }
	    }

	    // Pads with columns minus one blank cells, so a partly filled last row is completed. With
	    // 5 charts in 3 columns, the images fill row one and two cells of row two; the first blank
	    // completes row two and the second starts a third row.
	    for(int i = 1; i < columns; i++) {
	    	chartsTable.addCell(new PdfPCell());
	    }

	    if(doc.isOpen()) {
		    try {
		    	doc.add(chartsTable);
		    	newPage();
			} catch (DocumentException e) {
				if(DEBUG) {
					e.printStackTrace();
				}
			}
	    }
    }

    /**
     * Errors are grouped by mode 7, which keys on test name in group, and are shown after an
     * explanatory message under the errors label; a null or empty list adds nothing.
     */
    public void addErrors(List<Health> errors) {
    	if(errors != null && !errors.isEmpty()) {
	    	printMessage(ERROR_EXP_MESSAGE);
	    	generateReportTable(group(errors, 7), 7, ERROR_TABLE_LABEL);
    	}
    }
}
