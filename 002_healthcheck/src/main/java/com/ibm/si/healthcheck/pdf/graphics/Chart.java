/*
 * Holds the data items, the title and the two axis labels for subclasses that build the chart.
 * Title and labels default to the empty string, not null.
 */
package com.ibm.si.healthcheck.pdf.graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the charts drawn from {@link DataItem}s: keeps the items, the title
 * and the axis labels; subclasses build the {@link org.jfree.chart.JFreeChart}.
 *
 */
public abstract class Chart implements IChart<DataItem> {

	private List<DataItem> items = new ArrayList<DataItem>();
	private String title = "";
	private String domainAxisLabel = "";
	private String rangeAxisLabel = "";

	public void addDataItem(DataItem item) {
		items.add(item);
	}

	public void addDataItems(List<DataItem> items) {
		this.items.addAll(items);
	}

	/**
	 * Keeps the caller's list itself, so later addDataItem calls write into that list.
	 */
	public void setDataItems(List<DataItem> items) {
		this.items = items;
	}

	/**
	 * Replaces the list instead of clearing it, so a list passed to setDataItems or returned by
	 * getItems keeps its items.
	 */
	public void resetDataItems() {
		items = new ArrayList<DataItem>();
	}

	public List<DataItem> getItems() {
		return items;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDomainAxisLabel() {
		return domainAxisLabel;
	}

	public void setDomainAxisLabel(String domainAxisLabel) {
		this.domainAxisLabel = domainAxisLabel;
	}

	public String getRangeAxisLabel() {
		return rangeAxisLabel;
	}

	public void setRangeAxisLabel(String rangeAxisLabel) {
		this.rangeAxisLabel = rangeAxisLabel;
	}

}
