package com.ibm.si.healthcheck.pdf.graphics;

import java.util.List;

import org.jfree.chart.JFreeChart;

/**
 * Defines an interface for storing data items, and generating a chart
 * using JFreeChart.
 * 
 *
 * @param <T> information item being stored, that can be represented within a chart
 */
public interface IChart<T> {

	/**
	 * Create a {@link JFreeChart Chart} using the stored data.
	 * 
	 * @return A chart representing the stored information, or {@code null} if
	 *         chart could not be created.
	 */
	public JFreeChart createChart();

	/**
	 * Add the information represented by given data item to the chart.
	 * 
	 * @param item - data item to add
	 */
	public void addDataItem(T item);

	/**
	 * Add the information represented by given data items to the chart.
	 * 
	 * @param items - data items to add
	 */
	public void addDataItems(List<T> items);

	/**
	 * Set data items directly, replacing anything previously stored.
	 * 
	 * @param items - data items to set
	 */
	public void setDataItems(List<T> items);

	/**
	 * Reset all data items stored.
	 */
	public void resetDataItems();

}
