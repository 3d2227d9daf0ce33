package com.ibm.si.healthcheck.pdf.graphics;

/**
 * Stores a label and a number value that can be added to a chart and
 * referenced when the chart is created.
 *
 */
public class DataItem {

	private final String label;
	/**
	 * Both the label and the value are fixed at construction.
	 */
	private final float value;

	public DataItem(String label, float value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public float getValue() {
		return value;
	}

}
