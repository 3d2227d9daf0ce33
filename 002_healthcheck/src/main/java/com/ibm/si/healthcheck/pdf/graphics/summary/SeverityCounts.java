/*
 * Accumulates occurrence totals per severity in an int array indexed by each Health.Severity
 * level; each add method adds into one slot and each getter reads that slot back.
 */
package com.ibm.si.healthcheck.pdf.graphics.summary;

import com.ibm.si.healthcheck.Health;

/**
 * Stores severity counts for use in creating a severity bar graph.
 * 
 *
 */
public class SeverityCounts {

	/**
	 * Every level used as an index must lie from 0 to 3, or the array access throws.
	 */
	private final static int SEVERITIES = 4;
	private int[] counts;

	public SeverityCounts() {
		counts = new int[SEVERITIES];
	}

	public void addUnknowns(int unknowns) {
		addItems(Health.Severity.UNKNOWN.getLevel(), unknowns);
	}

	public void addWarnings(int warnings) {
		addItems(Health.Severity.WARNING.getLevel(), warnings);
	}

	public void addErrors(int errors) {
		addItems(Health.Severity.ERROR.getLevel(), errors);
	}

	public void addSeveres(int severes) {
		addItems(Health.Severity.SEVERE.getLevel(), severes);
	}

	private void addItems(int loc, int num) {
		// Plain int addition, so a negative num lowers the total and very large sums wrap around.
		counts[loc] += num;
	}

	public int getUnknowns() {
		return counts[Health.Severity.UNKNOWN.getLevel()];
	}

	public int getWarnings() {
		return counts[Health.Severity.WARNING.getLevel()];
	}

	public int getErrors() {
		return counts[Health.Severity.ERROR.getLevel()];
	}

	public int getSeveres() {
		return counts[Health.Severity.SEVERE.getLevel()];
	}

}
