package com.ibm.si.healthcheck.filter.ignore;

import com.ibm.si.healthcheck.HealthSummary;

/**
 * Implementation of the <code>IIgnore</code> interface that works on a <code>HealthSummary</code> object.
 * This class has the public static enum below. These items are the exact properties on which a HealthSummaryIgnore
 * item can be ignored.
 * 
 * If you want to add any other HealthSummary properties, add one item to the enum below and
 * a matching condition in the ignore(HealthSummary) method.
 *
 */
public class HealthSummaryIgnore implements IIgnore<HealthSummary> {

	// the property and value which will be ignored
	private Property property;
	private String value;
	
	/**
	 * The enum refers to the possible fields in a HealthSummary report
	 * on which we can possiblity filter out. Higher worth items are placed
	 * in front when sorting.
	 */
	public static enum Property { 
		  ScannerName(4)
		, SubTest(3)
		, Message(2)
		, NumOccurrences(5)
		, Severity(1);
		
		private int worth;
		
		Property(int worth) {
			setWorth(worth);
		}
		
		public int getWorth() {
			return worth;
		}
		
		public void setWorth(int worth) {
			this.worth = worth;
		}
	}
	
	/**
	 * Value constant meant for ignoring all values of a property
	 */
	public static final String ALL = "IGNORE_ALL_VALUES";
	
	/** empty constructor */
	public HealthSummaryIgnore() {
		
	}
	
	/**
	 * HealthSummaryIgnore constructor
	 * 
	 * @param property			The property on which to ignore 
	 * @param value				The value which will be ignored
	 */
	public HealthSummaryIgnore(Property property, String value) {
		setProperty(property);
		setValue(value);
	}

	/**
	 * This checks to see if the "param" field from the
	 * <code>
	 * 
	 *     Property
	 * 
	 * </code>
	 * enum is equal to the "Value" in the HealthSummary object
	 * 
	 * @return 	If the current property field from a HealthSummary
	 * 			corresponds to the current object's value. return true
	 * 			otherwise return false	
	 */
	@Override
	public boolean ignore(HealthSummary hs) {
		boolean ret = false;
		if (getValue() == null || getValue().equals(""))
			return false;

		// A null property throws a NullPointerException here.
		switch (getProperty()) {
		case ScannerName : ret = getValue().equals(hs.getScannerName());
			break;
		case SubTest : ret = getValue().equals(hs.getSubTest());
			break;
		case Message : ret = getValue().equals(hs.getMessage());
			break;
		// The count is matched as decimal text, so "05" or " 5" never matches an occurrence count
		// of 5.
		case NumOccurrences : ret = getValue().equals(Integer.toString(hs.getNumOccurrences()));
			break;
		case Severity : ret = getValue().equals(hs.getSeverity());
			break;
		}

		return ret || getValue().equals(ALL);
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
	
	/**
	 * The <code>IIgnore<T></code> object needs to be a <code>HealthSummaryIgnore</code>
	 * in order to compare.
	 */
	@Override
	public int compareTo(IIgnore<HealthSummary> other) {
		if(other instanceof HealthSummaryIgnore)
			return compareTo((HealthSummaryIgnore)other);
		
		// Any other kind of ignore always makes this one sort first.
		return -4096;
	}
	
	/**
	 * This compares the priority (the worth of the Property objects)
	 * 
	 * @param hs the other HealthSummaryIgnore item to compare to
	 * 
	 * @return
	 * 		if "other" or its property is null, return -1
	 * 		if just "this". property is null, return 1
	 *		otherwise return the difference of the two properties' worths
	 */
	public int compareTo(HealthSummaryIgnore hs) {
		// This check comes first, so when both properties are null the result is -1, not 0. The 0
		// branch below is never reached.
		if(hs == null || hs.getProperty() == null)
			return -1;
		
		if(getProperty() == null) {
			if(hs.getProperty() == null)
				return 0;
			return 1;
		}
		
		// A higher worth sorts first. For example, NumOccurrences(5) against Severity(1) gives 1 -
		// 5 = -4.
		return hs.getProperty().getWorth() - getProperty().getWorth();
	}
}
