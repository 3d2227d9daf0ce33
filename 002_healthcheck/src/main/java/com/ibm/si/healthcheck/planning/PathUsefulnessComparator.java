package com.ibm.si.healthcheck.planning;

import java.util.Comparator;

public class PathUsefulnessComparator implements Comparator<PathNode> {

	/**
	 * Determines the worth of a path given if it had been traversed up to the n-th node, as
	 * parameters for this comparison. The best path is determined by weighing the worth higher
	 * than the cost
	 */
	@Override
	public int compare(PathNode o1, PathNode o2) {
		return 10 * ((o2.getWorth() - o1.getWorth())) + (o1.getCost() - o2.getCost());
	}

}
