package com.ibm.si.healthcheck.filter;

import com.ibm.si.healthcheck.HealthSummary;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

/**
 * The HealthSummaryFilter is a way to filter out <code>HealthSummary</code> items
 * in a list of <code>HealthSummary</code> items. A <code>HealthSummaryFilter</code>
 * object takes a <code>Property</code> (a specific field from a <code>HealthSummary</code>
 * item) and a <code>String</code> value which represents the filter on the particular
 * <code>HealthSummary</code> item
 * <br><br>
 * While most of the time, if we are given a <code>Property</code> and a <code>String</code>
 * value we can filter by an EQUALS sign (==), the number of occurrences can also be
 * filtered by a different type of sign (>, <, <=, >=, ==).
 *
 */
public class HealthSummaryFilter implements IFilter<HealthSummary> {
	
	private static Logger log = LogService.getLogger("healthCheck");
	
	/**
	 * An enumeration of the possible properties of the <code>HealthSummary</code>
	 * item in which we can filter by. 
	 * <br><br>Each enum item contains a worth. This worth will be used to sort 
	 * future lists that come into the <code>compareTo()</code> method. Whichever
	 * has the higher worth will be placed in front of the lower worth.
	 *
	 */
	public static enum Property { 
		  /**
		   * A higher worth sorts earlier. For example, SubTest(5) comes before ScannerName(4),
		   * then Severity(3), NumOccurrences(2), Message(1).
		   */
		  Severity(3)
		, SubTest(5)
		, NumOccurrences(2)
		, Message(1)
		, ScannerName(4); 
		
		private int worth;
		
		/**
		 * Property constructor
		 * 
		 * @param worth The worthiness of this particular Property object
		 */
		Property(int worth) {
			setWorth(worth);
		}
		
		private void setWorth(int worth) {
			this.worth = worth;
		}
		
		public int getWorth() {
			return worth;
		}
	
	};
	
	// The property on which to filter on
	private Property property;
	
	// The value to which the above property must equal to be kept by the filter
	private String value;
	
	/**
	 * HealthSummaryFilter constructor
	 * 
	 */
	public HealthSummaryFilter() {
		this(Property.Severity, "");
	}
	
	/**
	 * HealthSummaryFilter constructor 
	 * 
	 * @param property		The Property we want the value to equal
	 * @param value			The value that we are searching for
	 */
	public HealthSummaryFilter(Property property, String value) {
		setProperty(property);
		setValue(value);
	}
	
	/**
	 * Determines if this item should be kept by the filter or if the filter should throw it out
	 * 
	 * @param t		The HealthSummary item which we are trying to determine if we should keep
	 * 
	 * @return		Whether or not this particbular HealthSummary object should be kept
	 */
	@Override
	public boolean keep(HealthSummary t) {
		boolean ret = false;
		if(t == null)
			return false;
		// A null or empty value keeps every non-null summary. This is the opposite of
		// HealthFilter, where the same value keeps nothing.
		if(getValue() == null || getValue().equals(""))
			return true;
		
		// A null property throws a NullPointerException here, because switching on a null enum
		// fails.
		switch(getProperty()) {
			case Severity : ret = getValue().equals(t.getSeverity()); break;
			case SubTest  : ret = getValue().equals(t.getSubTest()); break;
			// The value must be an operator and a number joined by one space, for example ">= 3"
			// or "== 0".
			case NumOccurrences : ret = filterNumber(getValue(), t); break;
			case Message  : ret = getValue().equals(t.getMessage()); break;
			case ScannerName : ret = getValue().equals(t.getScannerName()); break;
		}
		
		return ret;
	}
	
	/**
	 * The <code>numberExpression</code> starts with a relation {<, <=, =, ==, >, >=} symbol.
	 * The second token, separated by a single space, should be an integer. An unknown
	 * relation symbol is treated as equality.
	 * <br><br>
	 * After the number is determined and we are sure that the <code>numberExpression</code>
	 * <code>String</code> is valid, a <code>HealthSummaryOccurrencesFilter</code> is created
	 * and the <code>HealthSummary</code> object is run through the filter.
	 *
	 * @param numberExpression	The <code>String</code> that represents the number of occurrences
	 * 							as well as any other relations
	 * 							
	 * @param hs				The <code>HealthSummary</code> item we want to test if we should
	 * 							keep or not
	 * 
	 * @return					If we do keep the <code>HealthSummary</code> item, it returns
	 * 							<code>true</code>. return <code>false</code> otherwise.
	 */
	private boolean filterNumber(String numberExpression, HealthSummary hs) {
		boolean ret = false;
		if(numberExpression != null && hs != null) {
			int occurrences = 0;
			int behavior = 0;
			
			// these numbers have been split by one white character space
			try
			{
				// With no space, such as ">3", splat has one element and splat[1] throws
				// ArrayIndexOutOfBoundsException, which is caught below. Two spaces give an
				// empty second token, which ends in the NumberFormatException path.
				String[] splat = numberExpression.split(" ");
				behavior = extractOperator(splat[0]);
				occurrences = Integer.parseInt(splat[1]);
			}
			catch (NumberFormatException ex) {
				log.logError("Health Summary filterNumber:" + ex.getLocalizedMessage());
				// A number that cannot be read is logged and the item is dropped, not kept.
				return false;
			}
			catch (ArrayIndexOutOfBoundsException ex) {
				log.logError("Health Summary filterNumber:" + ex.getLocalizedMessage());
				return false;
			}
			
			// create a HealthSummaryOccurrencesFilter and use it to test if we should keep 
			// the HealthSummary element
			IFilter<HealthSummary> filter = new HealthSummaryOccurrencesFilter(occurrences, behavior);
			ret = filter.keep(hs);
		}
		return ret;
	}
	
	/**
	 * Parses the operator and maps it to one of the behavior values of
	 * <code>HealthSummaryOccurrencesFilter</code>
	 * 
	 * @param operator The String representation of an operator
	 * 
	 * @return An integer that represents the operator, or <code>
	 * 			HealthSummaryOccurrencesFilter.EQUALS</code> in the event of a NULL
	 * 			or unknown operator
	 */
	private int extractOperator(String operator) {
		int ret = 0;
		// An unknown operator such as "!=" is also mapped to equality, since ret starts at 0 and
		// EQUALS is 0.
		if(operator == null || operator.equals("=") || operator.equals("==")) {
			ret = HealthSummaryOccurrencesFilter.EQUALS;
		}
		else if(operator.equals("<")) {
			ret = HealthSummaryOccurrencesFilter.LESS_THAN;
		}
		else if(operator.equals("<=")) {
			ret = HealthSummaryOccurrencesFilter.LESS_THAN_OR_EQUAL;
		}
		else if(operator.equals(">")) {
			ret = HealthSummaryOccurrencesFilter.GREATER_THAN;
		}
		else if(operator.equals(">=")) {
			ret = HealthSummaryOccurrencesFilter.GREATER_THAN_OR_EQUAL;
		}
		return ret;
	}
	
	/**
	 * This will sort the <code>HealthSummaryFilter</code> objects based on each 
	 * filter's <code>Property</code> worth.
	 * 
	 * @param hsf	The <code>HealthSummaryFilter</code> to compare to
	 * 
	 * @return 		0 - If both filter's have NULL <code>Property</code> instances
	 * 				1 - If <code>this</code> property is null, and the one of <code>hsf</code> is not
	 * 				-1 - If <code>hsf</code> property is null, and the one of <code>this</code> is not
	 * 				otherwise the difference of the two worths
	 */
	public int compareTo(HealthSummaryFilter hsf) {
		// Filters with a null property sort after all others.
		if(getProperty() == null) {
			if(hsf.getProperty() == null)
				return 0;
			else
				return 1;
		}
		
		if(hsf.getProperty() == null)
			return -1;
		
		// A higher worth gives a negative result, so that filter sorts first. For example,
		// SubTest(5) against Severity(3) gives 3 - 5 = -2.
		return hsf.getProperty().getWorth() - getProperty().getWorth();
	}
	
	@Override
	public int compareTo(IFilter<HealthSummary> o) {
		if(o instanceof HealthSummaryFilter)
			return compareTo((HealthSummaryFilter)o);
		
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
