package com.ibm.si.healthcheck.ui.util;

import java.util.Comparator;

/**
 * Used to compare Nodes: nodes without children first, then by priority, then by name.
 */
class NodeComp implements Comparator<Node> {

	@Override
	public int compare(Node n1, Node n2) {
		// The effective order is: leaves first, then lower priority first, then case-insensitive
		// name.
		if ((n1.hasChildren() && n2.hasChildren()) || (!n1.hasChildren() && !n2.hasChildren())) {
			if (n1.getPriority() == n2.getPriority()) {
				return n1.getName().toLowerCase().compareTo(n2.getName().toLowerCase());
			} else {
				return new Integer(n1.getPriority()).compareTo(new Integer(n2.getPriority()));
			}
		} else {
			if (n1.hasChildren() && !n2.hasChildren()) {
				return 1;
			} else {
				return -1;
			}
		}
	}
}
