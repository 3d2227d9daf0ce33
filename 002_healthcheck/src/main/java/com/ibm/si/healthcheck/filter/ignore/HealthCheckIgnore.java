package com.ibm.si.healthcheck.filter.ignore;

import com.ibm.si.healthcheck.Health;

import java.util.List;

public class HealthCheckIgnore implements IIgnore<Health> {

	public static enum Property {
		Name 			(5)
	  , SubtestName 	(3)
	  , Message			(2)
	  , Severity 		(4)
	  , Recommendation  (1); 
	  
		// let higher worthwhile items be placed in front
		// of the list
		Property(int worth) {
			// Worth decides sort order in compareTo, where a higher worth comes first. Name(5)
			// sorts before Severity(4), then SubtestName(3), Message(2), Recommendation(1).
			setWorth(worth);
		}
		
		private int worth;
		public void setWorth(int worth) {this.worth = worth;}
		public int getWorth() {return this.worth;}
	};
	
	private Property property;
	private String value;
	
	/** value constant meant for ignoring all values of a property */
	public static final String ALL = "IGNORE_ALL_VALUES";
	
	/**
	 * Empty constructor 
	 *
	 */
	public HealthCheckIgnore() {
		property = null;
		value = null;
	}
	
	/**
	 * Constructor for HealthCheckIgnore object
	 * 
	 * @param property		What property we are testing
	 * @param value			The String value of the property
	 */
	public HealthCheckIgnore(Property property, String value) {
		setProperty(property);
		setValue(value);
	}
	
	/**
	 * Returns the Property data of this object
	 * 
	 * @return This object's property
	 */
	public Property getProperty() {
		return property;
	}


	private void setProperty(Property property) {
		this.property = property;
	}

	/**
	 * Returns the string representation of this object's property
	 * 
	 * @return	The String value that this object's Property will equal
	 */
	public String getValue() {
		return value;
	}


	private void setValue(String value) {
		this.value = value;
	}
	

	/**
	 * Not implemented.
	 * 
	 * @return - always <code>null</code>
	 */
	public List<Health> prune(List<Health> reports) {
		return null;
	}
	

	@Override
	public boolean ignore(Health h) {
		boolean ret = false;
		
		// A null or empty value never ignores anything. A null property with a non-empty value
		// throws a NullPointerException in the switch. A null record throws once its field is
		// read.
		if(getValue() == null || getValue().equals(""))
			return false;
			
		switch(getProperty()) {
			case Name 			: ret = getValue().equals(h.getName()); break;
			case SubtestName	: ret = getValue().equals(h.getSubTestName()); break;	
			case Message		: ret = getValue().equals(h.getMessage()); break;
			case Severity 		: ret = getValue().equals(h.getSeverity()); break;	
			case Recommendation : ret = getValue().equals(h.getRecommendation()); break;
			default: ret = false; break;
		}
		return ret || getValue().equals(ALL);
	}
	
	public int compareTo(HealthCheckIgnore other) {
		if(getProperty() == null) {
			
			if(other.getProperty() == null) {
				return 0;
			}
			
			// A null property returns a large positive number, not 1, so it sorts after every
			// other entry. Only the sign of the result should be relied on.
			return 255;
		}
		
		if(other.getProperty() == null)
			return -1;
		
		return other.getProperty().getWorth() - getProperty().getWorth();
	}

	@Override
	public int compareTo(IIgnore<Health> other) {
		if(other instanceof HealthCheckIgnore)
			return compareTo((HealthCheckIgnore)other);
		
		// Any other kind of ignore always makes this one sort first, whatever the order of the
		// arguments.
		return -4096;
	}
}
