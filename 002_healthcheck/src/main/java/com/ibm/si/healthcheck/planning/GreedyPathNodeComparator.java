/*
 * Sorts path nodes by descending worth minus cost, so the best greedy choice comes first.
 */
package com.ibm.si.healthcheck.planning;

import java.util.Comparator;

public class GreedyPathNodeComparator implements Comparator<PathNode> {

	@Override
	public int compare(PathNode o1, PathNode o2) {
		return (o2.getWorth() - o1.getWorth()) - (o2.getCost() - o1.getCost());
	}

}
