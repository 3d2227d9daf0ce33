package com.ibm.si.healthcheck.filter;

import com.ibm.si.healthcheck.Health;

/**
 * A filter designed to keep health reports related to the Database scanner.
 * 
 * 
 */
public class DatabaseFilter implements IFilter<Health> {

	// the tests related to the database scanners will have the keyword
	// 'Database' in them so use this to begin filtering
	private static final String DATABASE_KEYWORD = "database".toLowerCase();

	/**
	 * A record is kept when any of the name, subtest, recommendation, message, location or test
	 * name fields contains "database", ignoring case, so "DatabaseScan" and "DB database pool"
	 * both match. A null record is never kept. Null fields simply count as no match.
	 */
	@Override
	public boolean keep(Health h) {
		if (h == null) {
			return false;
		}

		// first try to determine if the passed in Health record is from
		// the database scanner
		boolean scannerName = false;
		boolean location = false;
		boolean message = false;
		boolean recomm = false;
		boolean subtest = false;
		boolean name = false;

		// find out if any of the following fields of the Health record
		// have something to do with the database scanners
		if (h.getName() != null) {
			name = h.getName().toLowerCase().contains(DATABASE_KEYWORD);
		}

		if (h.getSubTestName() != null) {
			subtest = h.getSubTestName().toLowerCase().contains(DATABASE_KEYWORD);
		}

		if (h.getRecommendation() != null) {
			recomm = h.getRecommendation().toLowerCase().contains(DATABASE_KEYWORD);
		}

		if (h.getMessage() != null) {
			message = h.getMessage().toLowerCase().contains(DATABASE_KEYWORD);
		}

		if (h.getLocation() != null) {
			location = h.getLocation().toLowerCase().contains(DATABASE_KEYWORD);
		}

		if (h.getTestName() != null) {
			scannerName = h.getTestName().toLowerCase().contains(DATABASE_KEYWORD);
		}

		// if any of the fields have something to do with the database scanners,
		// we are going to keep that record
		return name || subtest || recomm || message || location || scannerName;
	}

	/**
	 * Every call returns 0, so this filter gives no ordering among filters.
	 */
	@Override
	public int compareTo(IFilter<Health> o) {
		return 0;
	}

}
