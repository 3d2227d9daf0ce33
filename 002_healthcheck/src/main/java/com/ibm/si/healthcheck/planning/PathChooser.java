package com.ibm.si.healthcheck.planning;

import com.ibm.si.healthcheck.Health;

import java.util.List;
import java.util.Map;

public class PathChooser {

	private static final boolean DEBUG = false;
	private List<Health> reports;

	/**
	 * Default path length to traverse if none provided
	 */
	public static final int DEFAULT_PATH_LENGTH = 10;

	// cap on the length of a path
	private int pathLength; 

	public PathChooser() {
		this(DEFAULT_PATH_LENGTH);
	}

	public PathChooser(int pathLength) {
		setPathLength(pathLength);
	}

	public PathChooser(int pathLength, List<Health> reports) {
		this(pathLength);
		setReports(reports);
	}
	
	public PathChooser(List<Health> reports) {
		this(DEFAULT_PATH_LENGTH, reports);
	}

	/**
	 * Finds the central hub in a collection of Healths based on the following
	 * 		1. What is the most severe severity rating
	 * 		2. Where is the most relative location
	 * 
	 * @param reports A list of Healths to choose from
	 * @return the Health which has the greatest priority to look at first
	 */
	public static Health findCentralHub(List<Health> reports) {
		// Picks the most severe non-empty level, then returns the first report of the largest
		// relative-location group within it.
		if (reports == null || reports.isEmpty()) return null;

		// Group all elements by severity
		Map<String, List<Health>> severityGrouped = HealthGrouper.groupBy(reports, HealthGrouper.GroupBy.Severity);
		if (severityGrouped == null) return null;
		// Looks levels up by Health constants, which must match the keys produced from
		// getSeverity().toString() in HealthGrouper.
		List<Health> mostSevere = severityGrouped.get(Health.SEVERE);
		if (mostSevere == null) {
			mostSevere = severityGrouped.get(Health.ERROR);
			if (mostSevere == null) {
				mostSevere = severityGrouped.get(Health.WARNING);
				if (mostSevere == null) {
					mostSevere = severityGrouped.get(Health.UNKNOWN);
					if (mostSevere == null) {
						return null;
					}
				}
			}
		}

		// Group the most severe elements by their location and find the largest grouping
		Map<String, List<Health>> relativeLocation = HealthGrouper.groupBy(mostSevere, HealthGrouper.GroupBy.RelativeLocation);
		if (relativeLocation == null) return null;
		List<Health> largestSized = findLargestEntry(relativeLocation);
		if (largestSized != null && !largestSized.isEmpty()) {
			return largestSized.get(0);
		}
		
		return null;
	}
	
	/**
	 * Sorts through the map and returns the value with the largest size
	 * @param map The map to search in
	 * @return The value of the map with the largest size
	 */
	private static <E,T> List<T> findLargestEntry(Map<E,List<T>> map) {
		List<T> largest = null;
		if (map == null) return largest;
		for (E key : map.keySet()) {
			List<T> list = map.get(key);
			// On equal sizes the first group met in key order is kept.
			if (list != null && (largest == null || list.size() > largest.size())) {
				largest = list;
			}
		}
		return largest;
	}

	/**
	 * Greedily builds a path starting from the central hub, picking at each step the
	 * next node with the best balance between worth and cost.
	 * @return The PathNode that goes through the chosen path, and a reference to its parents.
	 */
	public PathNode choose() {

		// Determine the central hub, which is the most severe with the most
		// relative location
		Health center = PathChooser.findCentralHub(getReports());
		if (center == null) return null;

		PathNode pn = new PathNode(center);
		PathNode lastNonNull = pn;
		pn.setRemainingReports(PathNode.notIncluding(getReports(), center));
		// Takes at most pathLength - 1 greedy steps after the hub, so the result covers at most
		// pathLength reports.
		for (int i = 1; i < getPathLength() && pn != null; i++) {
			lastNonNull = pn;
			pn = pn.next();
		}

		// Return the last node reached along the path
		return (pn == null) ? lastNonNull : pn;
	}

	public static int min(int a, int b) {
		return (a < b) ? a : b;
	}

	// --ACCESSOR METHODS--
	public void setPathLength(int pathLength) {
		this.pathLength = pathLength;
	}

	public int getPathLength() {
		return pathLength;
	}

	public void setReports(List<Health> reports) {
		this.reports = reports;
	}

	public List<Health> getReports() {
		return reports;
	}

}
