package com.ibm.si.healthcheck.filter;

import com.ibm.si.healthcheck.Health;

/**
 * This is the Health implementation for the GenericFilter. This will 
 * be able to filter Health items by specific properties with specific
 * values.
 * 
 * EXAMPLE: This IFilter could filter all of the <code>Health</code> items
 * by the <code>Name</code> to any value.
 * 
 *
 */
public class HealthFilter implements IFilter<Health> {
	
	/**
	 * An enumeration of possible types on which we can filter
	 *
	 *
	 */
	public static enum Property {
		  Name
		, SubTestName
		, Severity
		, Message
		, Recommendation
		, Location};
	
	/**
	 * The keep method does not treat this value specially. It only matches a field whose text is
	 * exactly this string.
	 */
	public static String ALL = "FILTER_ALL_ITEMS";
	
	/** The property that we are trying to filter */
	private Property property;
	/** The value that we want the Property to have */
	private String value;

	/**
	 * Constructor for Health filter
	 */
	public HealthFilter() {
		this(Property.Name, "");
	}
	
	/**
	 * Constructor for Health filter
	 * 
	 * @param property	The property we want to filter by
	 * @param value		The value we want the property to have
	 */
	public HealthFilter(Property property, String value) {
		setProperty(property);
		setValue(value);
	}

	/**
	 * Determines if we should keep a Health item or not. This tests the Health
	 * item's property against this object's value.
	 */
	@Override
	public boolean keep(Health h) {
		boolean ret = false;
		if (h != null) {

			// A null or empty value keeps nothing. HealthSummaryFilter does the opposite and keeps
			// everything for the same value.
			if (getValue() == null || getValue().equals(""))
				return ret;

			// A null property throws a NullPointerException here, because switching on a null enum
			// fails.
			switch (getProperty()) {
			case Name:
				// Comparisons are exact and case-sensitive. A null field never matches, because
				// the value is known to be non-empty.
				ret = getValue().equals(h.getName());
				break;
			case SubTestName:
				ret = getValue().equals(h.getSubTestName());
				break;
			case Severity:
				ret = getValue().equals(h.getSeverity());
				break;
			case Message:
				ret = getValue().equals(h.getMessage());
				break;
			case Recommendation:
				ret = getValue().equals(h.getRecommendation());
				break;
			case Location:
				ret = getValue().equals(h.getLocation());
				break;
			}
		}
		return ret;
	}
	
	/**
	 * This is a way to order a list of specific Health filters.  Order does not 
	 * really matter in this case, but the methods and implementation are provided 
	 * because of Java requirements.
	 *
	 * @param filter
	 */
	public int compareTo(HealthFilter filter) {
		return 0;
	}

	@Override
	public int compareTo(IFilter<Health> filter) {
		// Any other kind of filter compares as equal, so the sort order among mixed filters is
		// left unchanged.
		if(filter instanceof HealthFilter)
			return compareTo((HealthFilter)filter);
		
		return 0;
	}
	
	public Property getProperty() {
		return property;
	}

	public void setProperty(Property property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
