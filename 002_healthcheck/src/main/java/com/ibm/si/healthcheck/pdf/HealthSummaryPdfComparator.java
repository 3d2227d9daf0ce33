/*
 * Orders HealthSummary rows by one key chosen through setSorter: severity level, subtest,
 * occurrence count or message. Numeric keys compare by difference and text keys by compareTo, with
 * nulls first. The sign is flipped unless ascending is set.
 */
package com.ibm.si.healthcheck.pdf;

import com.ibm.si.healthcheck.HealthSummary;

import java.util.Comparator;

public class HealthSummaryPdfComparator implements Comparator<HealthSummary> {
	
    public static final int SORT_SEVERITY = 0;
    public static final int SORT_SUBTEST = 1;
    public static final int SORT_NUMOCCUR = 2;
    public static final int SORT_MESSAGE = 3;
	
	private int sorter;
	private boolean ascending;
	
	/** 
	 * Basic Constructor.
	 */
	public HealthSummaryPdfComparator() {
		// Zero is SORT_SEVERITY, and ascending stays false, so the default order is descending.
		sorter = 0;
	}
	
	public int compare(HealthSummary summ1, final HealthSummary summ2) {
		
		int comp = 0;
		String comp1 = null;
		String comp2 = null;
		
		switch(sorter) {
		case SORT_SEVERITY:
			comp = summ1.getSeverity().getLevel() - summ2.getSeverity().getLevel();
			break;
		case SORT_SUBTEST:
			comp1 = summ1.getSubTest();
			comp2 = summ2.getSubTest();
			break;
		case SORT_NUMOCCUR:
			comp = summ1.getNumOccurrences() - summ2.getNumOccurrences();
			break;
		case SORT_MESSAGE:
			comp1 = summ1.getMessage();
			comp2 = summ2.getMessage();
			break;
		// Any unlisted sorter value falls back to ordering by subtest.
		default:
			comp1 = summ1.getSubTest();
			comp2 = summ2.getSubTest();
			break;
		}
		
		if (comp1 == null) {
	           if (sorter != SORT_SEVERITY && sorter != SORT_NUMOCCUR) 
	                comp = comp2 == null ? 0 : -1;
		} else {
			// A null second string sorts before a non-null first string.
			comp = comp2 == null ? 1 : comp1.compareTo(comp2);
		}
		
		// For example, descending with severity levels 3 and 1 gives 3 - 1 = 2, returned as -2, so
		// the higher level comes first.
		int modifier = ascending ? 1 : -1;
		return comp * modifier;
	}
	
	public void setSorter(int sort) {
		sorter = sort;
	}
	
	public int getSorter() {
		return sorter;
	}
	
	public void setAscending(boolean asc) {
		ascending = asc;
	}
	
}
