package com.ibm.si.healthcheck.planning;

import com.ibm.si.healthcheck.Health;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Path = { h1->...->hn-1->hn }
 * "remaining" is used for the remaining Healths that need to be found
 */
public class PathNode {

	private static final boolean DEBUG = false;
	private List<PathNode> path; // the path being traversed
	private Health report;

	// the cumulative worth for traveling through this path
	private int worth;

	// the cumulative cost to expand to this path
	private int cost;

	// The constants for certain Severity values. Taken from Health.Severity
	public static final int SEVERE_WORTH = Health.Severity.SEVERE.getLevel();
	public static final int ERROR_WORTH = Health.Severity.ERROR.getLevel();
	public static final int WARNING_WORTH = Health.Severity.WARNING.getLevel();

	private List<Health> remainingReports;

	public PathNode() {
		setReport(null);
		setPath(new ArrayList<PathNode>());
		setWorth(0);
		setCost(0);
	}

	public PathNode(Health report) {
		this();
		setReport(report);
		setWorth(worth(report));		// worth of the current node
		setCost(0);						// there is no cost for this node
	}

	/**
	 * This method expands the node, determines costs and worth
	 * of each of them. Then returns them in some structure
	 * @return A list of the expanded nodes.
	 */
	private List<PathNode> expand() {
		if (remainingReports == null) return null;
		List<PathNode> ret = new ArrayList<PathNode>();
		for (Health h : remainingReports) {
			PathNode toAdd = new PathNode(h);
			// Copies the path so sibling children never share one list.
			List<PathNode> _path = clone(path);
			_path.add(clone());
			
			toAdd.setPath(_path);
			// summed to include previous node's cost/worth
			toAdd.setWorth(this.getWorth() + worth(h));		
			toAdd.setCost(this.getCost() + cost(h));
			toAdd.setRemainingReports(notIncluding(this.getRemainingReports(), h));
			ret.add(toAdd);
		}
		return ret;
	}

	/**
	 * Removes individuals from a list
	 * @param list The list to remove individual object on
	 * @param not A list of all individuals that are not to be included in the new list
	 * @return A list that does not contain any of the individuals
	 */
	public static <T> List<T> notIncluding(List<T> list, List<T> not) {
		if (list == null) return null;
		if (not == null) return list;
		List<T> ret = list;
		for (T n : not) {
			ret = notIncluding(ret, n);
		}
		return ret;
	}

	/**
	 * Removes an individual from a list; null elements are dropped as well
	 * @param list The list to remove individual object on
	 * @param individual The individual that is not to be included in the new list
	 * @return A new list that does not contain the individual (a copy of the list)
	 */
	public static <T> List<T> notIncluding(List<T> list, T individual) {
		if (list == null) return null;
		List<T> _list = new ArrayList<T>();
		for (T t : list) {
			// Uses equals, so every report equal to the individual is dropped, not just one.
			if (t != null && !t.equals(individual)) {
				_list.add(t);
			}
		}
		return _list;
	}
	
	@Override
	public PathNode clone() {
		PathNode ret = new PathNode();
		ret.setCost(this.getCost());
		// The copy shares the same path list rather than copying it.
		ret.setPath(this.getPath());
		ret.setWorth(this.getWorth());
		if (report == null) {
			ret.setReport(null);
		} else {
			ret.setReport(report.clone());
		}
		return ret;
	}

	private List<PathNode> clone(List<PathNode> list) {
		List<PathNode> ret = new ArrayList<PathNode>();
		if (list == null || list.size() == 0 || list.isEmpty()) return ret;
		for (PathNode p : list) {
			ret.add(p.clone());
		}
		return ret;
	}

	/**
	 * @param h the Health to calculate its worth/value
	 * @return the worth of that Health
	 */
	private int worth(Health h) {
		if (h == null || h.getSeverity() == null) return 0;
		return (h.getSeverity().getLevel());
	}

	/**
	 * @param h The Health to calculate its cost from the current Health
	 * @return the cost to go from the current Health to Health h
	 */
	private int cost(Health h) {
		// Travel cost is taken from this node's report location to the candidate's location.
		if (report == null || h == null) return DirectoryPath.NO_LOCATION_COST;
		return DirectoryPath.getPathCost(report.getLocation(), h.getLocation());	
	}

	/**
	 * 
	 * @return a PathNode with the best desirability
	 */
	public PathNode next() {
		List<PathNode> expanded = expand();
		// Returns null once there are no remaining reports, which ends the path in PathChooser.
		if (expanded == null || expanded.size() == 0 || expanded.isEmpty()) return null;
		Comparator<PathNode> comp = new GreedyPathNodeComparator();
		Collections.sort(expanded, comp);
		return expanded.get(0);
	}
	
	public Health getReport() {
		return report;
	}

	public void setReport(Health report) {
		this.report = report;
	}

	public List<PathNode> getPath() {
		return path;
	}

	public void setPath(List<PathNode> path) {
		this.path = path;
	}

	public int getWorth() {
		return worth;
	}

	public void setWorth(int worth) {
		this.worth = worth;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}

	public void setRemainingReports(List<Health> remainingReports) {
		this.remainingReports = remainingReports;
	}

	public List<Health> getRemainingReports() {
		return remainingReports;
	}

	public int getPathLength() {
		int pathLength = (getPath() == null) ? 0 : getPath().size();
		return pathLength + 1;
	}
	
	@Override
	public String toString() {
		StringBuilder ret = new StringBuilder();
		ret.append("[PathNode:");
		// Prints the stored path size, one less than getPathLength().
		ret.append(String.format("PathLength: %d; Worth: %d; Cost: %d", getPath().size(), getWorth(), getCost()));
		String loc = (getReport() == null ? null : getReport().getLocation());
		ret.append(String.format(" Location:(%s)", loc));
		ret.append("]");
		
		return ret.toString();
	}

	public static final char[] chars = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z'};
	
	public static char randomChar() {
		// Only the first ten letters are ever picked, because the index runs from 0 to 9.
		return chars[(int)(10 * Math.random())];
	}
	
	public static void main(String[] args) {
	}
}
