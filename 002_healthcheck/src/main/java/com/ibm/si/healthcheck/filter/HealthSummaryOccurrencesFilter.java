package com.ibm.si.healthcheck.filter;

import com.ibm.si.healthcheck.HealthSummary;

/**
 * A HealthSummaryOccurrencesFilter is a very specific type of filter that compares
 * the occurrences of a <code>HealthSummary</code> object with a predefined number 
 * with a specified relation.
 * 	 
 *
 */
public class HealthSummaryOccurrencesFilter implements IFilter<HealthSummary> {
	
	private int occurrences;
	private int behavior;
	
	// behavior enumeration
	public static final int LESS_THAN = -2;
	public static final int LESS_THAN_OR_EQUAL = -1;
	public static final int EQUALS = 0;
	public static final int GREATER_THAN_OR_EQUAL = 1;
	public static final int GREATER_THAN = 2;
	
	/**
	 * 
	 * HealthSummaryOccurrencesFilter constructor
	 *
	 * @param occurrences		The value to which occurrences will be compared to
	 * @param behavior			The type of filter (one of the public static finals above)
	 */
	public HealthSummaryOccurrencesFilter(int occurrences, int behavior) {
		setOccurrences(occurrences);
		setBehavior(behavior);
	}
	
	/**
	 * Determine whether this HealthSummary item satisfies the type
	 * of filter that this current object is. Unknown behaviors compare for equality.
	 */
	@Override
	public boolean keep(HealthSummary hs) {
		// A null summary throws a NullPointerException here. HealthSummaryFilter checks for null
		// before this is reached.
		int occur = hs.getNumOccurrences();
		boolean ret = false;
		switch(getBehavior()) {
		case EQUALS:
		// EQUALS shares its branch with default, so an unknown behavior code still does an
		// equality test.
		default:					ret = occur == getOccurrences(); break;
		case GREATER_THAN: 			ret = occur > getOccurrences(); break;
		case LESS_THAN:				ret = occur < getOccurrences(); break;
		case LESS_THAN_OR_EQUAL: 	ret = occur <= getOccurrences(); break;
		case GREATER_THAN_OR_EQUAL: ret = occur >= getOccurrences(); break;
		}
		return ret;
	}

	/**
	 * The HealthSummaryOccurrencesFilter won't be sorting any of the HealthSummary objects
	 * 
	 * @return	0
	 */
	@Override
	public int compareTo(IFilter<HealthSummary> o) {
		return 0;
	}

	public int getOccurrences() {
		return occurrences;
	}

	public void setOccurrences(int occurrences) {
		this.occurrences = occurrences;
	}

	public int getBehavior() {
		return behavior;
	}

	public void setBehavior(int behavior) {
		this.behavior = behavior;
	}

}
