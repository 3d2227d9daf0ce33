package com.ibm.si.healthcheck.pdf;

import com.ibm.si.healthcheck.Health;

import java.util.Comparator;

public class HealthResultsPDFComparator implements Comparator<Health> {
	
	/** Enum of the sort orders */
	protected enum Order {
		Severity,
		Subtest,
		Message
	};
	
	/** Ordering */
	private Order order;
	
	/** Ascending? */
	private boolean ascending;

	/**
	 * Basic Constructor.
	 */
	public HealthResultsPDFComparator() {
		// Ascending defaults to false, so results are descending unless setAscending(true) is
		// called.
		setOrder(Order.Severity);
	}

	@Override
	public int compare(Health h1, final Health h2) {
		// Compare null?
		if (null==h1 || null==h2) return 0;
		
		// Strings
		String comp1 = null;
		String comp2 = null;
		int comp = 0;
		
		switch (getOrder()) {
		case Severity:
			// Severity compares by numeric level; both severities must be non-null.
			comp = h1.getSeverity().getLevel() - h2.getSeverity().getLevel();
			break;
		case Subtest:
			comp1 = h1.getSubTestName();
			comp2 = h2.getSubTestName();
			break;
		case Message:
			comp1 = h1.getMessage();
			comp2 = h2.getMessage();
			break;
		default:
			break;
		}

		// For Severity the strings stay null, so the level difference is kept; otherwise a null
		// first string sorts before a non-null one.
		if (comp1 == null) {
			if (Order.Severity != order) 
				comp = comp2 == null ? 0 : -1;
		} else {
			// A null second string sorts before a non-null first one.
			comp = comp2 == null ? 1 : comp1.compareTo(comp2);
		}

		// Apply modifier
		int modifier = ascending ? 1 : -1;
		// The result is negated when descending.
		return comp * modifier;

		
	}

	/**
	 * @param the sort order to set
	 */
	public void setOrder(Order order) {
		this.order = order;
	}

	
	/**
	 * @return the sort order
	 */
	public Order getOrder() {
		return order;
	}
	
	/**
	 * @param the ascending to set
	 */
	public void setAscending(boolean ascending) {
		this.ascending = ascending;
	}

}
