/*
 * Orders Health entries by the field picked with setOrder, falling back to a second string when
 * the first strings tie. setOrder must be called before sorting, because a switch on a null order
 * throws NullPointerException.
 */
package com.ibm.si.healthcheck.ui.util;

import com.ibm.si.healthcheck.Health;

import java.util.Comparator;

public class HealthComparator implements Comparator<Health> {

	public enum Orderer {
		Name, Subtest, Severity, Message, Test
	}

	private Orderer order;

	public void setOrder(Orderer order) {
		this.order = order;
	}

	public Orderer getOrder() {
		return order;
	}

	@Override
	public int compare(Health h1, Health h2) {
		int ret = 0;
		// A null entry on either side makes the pair compare as 0.
		if (h1 != null && h2 != null) {
			String s1 = null;
			String s2 = null;
			String sub1 = null;
			String sub2 = null;

			sub1 = h1.getName();
			sub2 = h2.getName();

			// Subtest, Message and Test break ties by name, while Name (the default branch)
			// compares name and then subtest name.
			switch (getOrder()) {
			case Subtest:
				s1 = h1.getSubTestName();
				s2 = h2.getSubTestName();
				break;
			case Severity:
				// Returns the raw level difference: levels 3 and 1 give 2, which places h1 after
				// h2.
				return h1.getSeverity().getLevel() - h2.getSeverity().getLevel();
			case Message:
				s1 = h1.getMessage();
				s2 = h2.getMessage();
				break;
			case Test:
				s1 = h1.getTestName();
				s2 = h2.getTestName();
				break;
			default:
				s1 = h1.getName();
				s2 = h2.getName();
				sub1 = h1.getSubTestName();
				sub2 = h2.getSubTestName();
				break;
			}
			// A null string on either side makes the two entries compare as equal. The tie-break
			// is consulted only when the primary strings are equal.
			if (s1 != null && s2 != null) {
				ret = s1.compareTo(s2);
				if (ret == 0 && sub1 != null && sub2 != null) {
					ret += sub1.compareTo(sub2);
				}
			}
		}
		return ret;
	}
}
