package com.ibm.si.healthcheck.pdf.graphics;

/**
 * Stores a label and a number value that can be added to pie chart and
 * referenced when the chart is created.
 * 
 */
public class PieItem extends DataItem {

	/**
	 * The float value is stored as is; a slice's share is its value over the sum of all values.
	 */
	public PieItem(String label, float value) {
		super(label, value);
	}

}
