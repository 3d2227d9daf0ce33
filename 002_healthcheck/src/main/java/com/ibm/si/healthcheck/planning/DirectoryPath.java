package com.ibm.si.healthcheck.planning;

import com.ibm.si.healthcheck.Health;

/**
 * This class compares two directories and estimates the cost of getting from
 * one to the other, based on how much of their paths they share.
 */
public class DirectoryPath {
	
	private static final boolean DEBUG = false;
	
	private String fromDirectory;
	private String toDirectory;
	
	/**
	 * DirectoryCosts
	 * There are several cases when determining how to get from one directory/file to another
	 * 1: The two directories are the same -> no effort, cost = 1 (for convenience)
	 * 2: The two different directory are different files in the same directory - same cost as going from a dir to its subdir
	 * 3: The two directories are different, but share the same root directory
	 * 4: The two directories have different root directories
	 * 5: An empty location or an unknown location 
	 */
	public static final int SAME_FILE = 0;
	public static final int SAME_FILE_COST = 1;
	
	public static final int SAME_DIRECTORY = 1;
	public static final int SAME_DIRECTORY_COST = 2;	// 2 for the rough estimate of going to the file
	
	public static final int SAME_ROOT_DIR = 2;
	public static final int SAME_ROOT_DIR_COST = 8;
	
	public static final int DIFF_ROOT_DIR = 3;
	public static final int DIFF_ROOT_DIR_COST = 16;
	
	public static final int NO_LOCATION = 4;
	public static final int NO_LOCATION_COST = 1024;
	
	private static final int ROOT = 0;
	
	/**
	 * Creates a new DirectoryPath
	 * 
	 * fromDir and toDir will then be used to calculate distance and cost,
	 * as if the user was traveling from fromDir to toDir
	 * 
	 * @param fromDir path from which user departs
	 * @param toDir path from which user travels to
	 */
	public DirectoryPath(String fromDir, String toDir) {
		setFromDirectory(fromDir);
		setToDirectory(toDir);
	}
	
	// Getters and Setters
	public String getFromDirectory() {
		return fromDirectory;
	}

	public void setFromDirectory(String fromDirectory) {
		this.fromDirectory = fromDirectory;
	}

	public String getToDirectory() {
		return toDirectory;
	}

	public void setToDirectory(String toDirectory) {
		this.toDirectory = toDirectory;
	}

	/**
	 * Deteremines the distance of its stored locations 
	 * @return the distance between its locations
	 * (possible values between 0 and 4)
	 */
	public int getDistance() {
		return getPathDistance(getFromDirectory(), getToDirectory());
	}
	
	/**
	 * @param fromDir the first directory
	 * @param toDir the second directory
	 * @return the path "distance" of the two directory paths
	 * Possible values are the constants defined in here {SAME_FILE, SAME_DIRECTORY, SAME_ROOT_DIR, DIFF_ROOT_DIR, NO_LOCATION}
	 */
	public static int getPathDistance(String fromDir, String toDir) {
		// A null or unknown location on either side is never compared, so it always gets the
		// highest cost.
		if (fromDir == null || toDir == null) return NO_LOCATION;
		if (fromDir.equals(Health.UNKNOWN) || toDir.equals(Health.UNKNOWN)) return NO_LOCATION;
		
		// If directories identical, return 0
		if (fromDir.equals(toDir)) return SAME_FILE;
		
		// The first segment is the root; an absolute path like "/a/b" splits to an empty first
		// segment, so two absolute paths always share a root.
		String[] fromPath = fromDir.split("/");
		String[] toPath = toDir.split("/");
		
		// If their root folders are different, we cannot locate any similarities
		if (!fromPath[ROOT].equals(toPath[ROOT])) return DIFF_ROOT_DIR;
		
		// Determine if they are in the same directory up to its parent directory (distance 1)
		// or if they are in different directories (distance 2)
		boolean samePath = true;
		// Only the segments between the root and the last element are compared, and only over the
		// shorter path, so "r/a/x" and "r/a/b/y" count as the same directory.
		for (int i = 1; i < fromPath.length - 1 && i < toPath.length - 1; i++) {
			samePath &= fromPath[i].equals(toPath[i]);
		}
		
		return (samePath) ? SAME_DIRECTORY : SAME_ROOT_DIR;
	}

	/**
	 * @return the cost of getting from one path to another
	 */
	public int getPathCost() {
		return getPathCost(getFromDirectory(), getToDirectory());
	}
	
	/**
	 * @param fromDir  the first directory
	 * @param toDir    the second directory
	 * 
	 * @return the path cost of getting from the first directory to the second
	 */
	public static int getPathCost(String fromDir, String toDir) {
		int distance = getPathDistance(fromDir, toDir);
		switch (distance) {
			case SAME_FILE:
				return SAME_FILE_COST;
			case SAME_DIRECTORY:
				return SAME_DIRECTORY_COST;
			case SAME_ROOT_DIR:
				return SAME_ROOT_DIR_COST;
			case DIFF_ROOT_DIR:
				return DIFF_ROOT_DIR_COST;
			default:
				return NO_LOCATION_COST;
		}
	}
}
