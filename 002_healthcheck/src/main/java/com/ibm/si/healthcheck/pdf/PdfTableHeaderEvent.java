/*
 * Page event that runs at the start of every page; once index is 1 or more, it appends the stored
 * header cells again to the stored table. Index starts at 0, so nothing is added until setIndex
 * raises it, and header and table must be set before that.
 */
package com.ibm.si.healthcheck.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.util.List;

public class PdfTableHeaderEvent extends PdfPageEventHelper {

	private static final boolean DEBUG = false;
	private List<PdfPCell> header;
	private PdfPTable table;
	private int index;
	
	@Override
	public void onStartPage(final PdfWriter writer, final Document doc) {
		if (getIndex() >= 1) {
			for (final PdfPCell cell : getHeader()) {
				table.addCell(cell);
			}
		}
	}
	
	public void setHeader(final List<PdfPCell> header) {
		this.header = header;
	}
	
	public List<PdfPCell> getHeader() {
		return header;
	}
	
	public void setTable(final PdfPTable table) {
		this.table = table;
	}
	
	public PdfPTable getTable() {
		return table;
	}
	
	public void setIndex(final int index) {
		this.index = index;
	}
	
	public int getIndex() {
		return index;
	}
}
