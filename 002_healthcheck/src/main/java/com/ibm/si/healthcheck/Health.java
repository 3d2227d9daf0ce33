/*
 * Holds one health-check finding as a map from the Field enum to values, with typed getters and
 * setters over it. Severity ranks findings by level from 0 to 3 and prints through display strings
 * looked up with HealthCheckManager.getString, using English defaults. toString builds a labelled,
 * multi-line text of the core fields, and clone copies them into a fresh map.
 */
package com.ibm.si.healthcheck;

import java.util.HashMap;

public class Health implements Cloneable {

	/**
	 * Possible fields in a health object
	 */
	public enum Field {
		Name,
		TestName,
		SubTestName,
		Severity,
		Message,
		Recommendation,
		Location,
		HelpURL,
		FixURL
	}
	
	/**
	 * Possible severities of a health object
	 *
	 */
	public enum Severity {
		UNKNOWN(0),
		WARNING(1),
		ERROR(2), 
		SEVERE(3);
		
		private final int level;
		
		Severity(int Slevel)
		{
			level = Slevel;
		}
		
		public int getLevel()
		{
			return level;
		}
		
		@Override
		public String toString() {
			// Returns the display strings held in Health's static constants, so the printed
			// severity follows the HealthCheckManager lookup rather than the enum constant's name;
			// UNKNOWN is reached through the default branch.
			switch (this){
			case WARNING:
				return Health.WARNING;
			case ERROR:
				return Health.ERROR;
			case SEVERE:
				return Health.SEVERE;
			default:
				return Health.UNKNOWN;
			}
		}
	}
	
	/**
	 * Type of graph to be displayed in report
	 *
	 */
	public enum ChartType {
		TABLE,
		PIE,
		BAR
	}
	
	public static final String WARNING = HealthCheckManager.getString("SEVERITY_WARNING", "WARNING"); 
	public static final String ERROR = HealthCheckManager.getString("SEVERITY_ERROR", "ERROR");
	public static final String SEVERE = HealthCheckManager.getString("SEVERITY_SEVERE", "SEVERE");
	public static final String UNKNOWN = HealthCheckManager.getString("HEALTH_UNKNOWN", "Unknown");
	
	/**
	 * Sized to the number of Field constants, so every field fits without the map resizing. A
	 * field that was never set reads back as null.
	 */
	private HashMap<Field,Object> fields;
	
	public Health ()
	{
		fields = new HashMap<Field,Object>(Field.values().length);
	}
	
	/**
	 * General setter
	 */
	public Object set (Field field, Object obj)
	{
		// Returns the value this field held before, or null. No type is checked here, so storing,
		// say, an Integer under Name makes getName throw ClassCastException.
		return fields.put(field, obj);
	}
	
	/**
	 * General getter
	 */
	public Object get (Field field)
	{
		return fields.get(field);
	}
	
	public void setName (String name)
	{
		set (Field.Name, name);
	}
	
	public String getName ()
	{
		return (String) get (Field.Name);
	}
	
	public void setTestName (String testName)
	{
		set (Field.TestName, testName);
	}
	
	public String getTestName ()
	{
		return (String) get (Field.TestName);
	}
	
	public void setSubTestName (String subTestName)
	{
		set (Field.SubTestName, subTestName);
	}
	
	public String getSubTestName ()
	{
		return (String) get (Field.SubTestName);
	}
	
	public void setSeverity (Severity severity)
	{
		set (Field.Severity, severity);
	}
	/**
	 * Sets the severity field based on an integer
	 *
	 * @param i The integer representation of the severity
	 * @see com.ibm.si.healthcheck.Health.Severity#getLevel
	 */
	public void setSeverity (int i)
	{
		// Mirrors Severity.getLevel: 2 gives ERROR and 3 gives SEVERE. Any other value, such as 0,
		// -1 or 7, gives UNKNOWN, so every level that getLevel returns maps back to its own
		// constant.
		switch (i)
		{
		case 1: set (Field.Severity, Severity.WARNING); break;
		case 2: set (Field.Severity, Severity.ERROR); break;
		case 3: set (Field.Severity, Severity.SEVERE); break;
		default: set (Field.Severity, Severity.UNKNOWN);
		}
	}
	
	public Severity getSeverity ()
	{
		return (Severity) get (Field.Severity);
	}
	
	public void setMessage (String message)
	{
		set (Field.Message, message);
	}
	
	public String getMessage ()
	{
		return (String) get (Field.Message);
	}
	
	public void setRecommendation (String recommendation)
	{
		set (Field.Recommendation, recommendation);
	}
	
	public String getRecommendation ()
	{
		return (String) get (Field.Recommendation);
	}
	
	public void setLocation (String location)
	{
		set (Field.Location, location);
	}
	
	public String getLocation ()
	{
		return (String) get (Field.Location);
	}
	
	public void setHelpUrl (String helpUrl)
	{
		set (Field.HelpURL, helpUrl);
	}
	
	public String getHelpUrl ()
	{
		return (String) get (Field.HelpURL);
	}
	
	public void setFixUrl (String fixUrl)
	{
		set (Field.FixURL, fixUrl);
	}
	
	public String getFixUrl ()
	{
		return (String) get (Field.FixURL);
	}
	
	private static final String NAME_FORMAT = "Name: %s\n";
	private	static final String TESTNAME_FORMAT = "\tTest Name: %s\n";
	private static final String SUBTESTNAME_FORMAT = "\tSub-Test Name: %s\n";
	private	static final String SEVERITY_FORMAT = "\tSeverity: %s\n";
	private	static final String MESSAGE_FORMAT = "\tMessage: %s\n";
	private	static final String RECOMMENDATION_FORMAT = "\tSuggested Action: %s\n";
	private	static final String LOCATION_FORMAT = "\tLocation: %s";
	
	@Override
	public String toString ()
	{
		// Fields that are unset print as the text "null" through %s. The location line has no
		// trailing newline, so a caller that joins several findings adds its own separator.
		StringBuilder ret = new StringBuilder();
		ret.append(String.format(NAME_FORMAT, getName()));
		ret.append(String.format(TESTNAME_FORMAT, getTestName()));
		ret.append(String.format(SUBTESTNAME_FORMAT, getSubTestName()));
		ret.append(String.format(SEVERITY_FORMAT, getSeverity()));
		ret.append(String.format(MESSAGE_FORMAT, getMessage()));
		ret.append(String.format(RECOMMENDATION_FORMAT, getRecommendation()));
		ret.append(String.format(LOCATION_FORMAT, getLocation()));
		return ret.toString();
	}
	
	/**
	 * Copies values of this object to a new object
	 * (Doesn't include HelpURL and FixURL)
	 */
	@Override
	public Health clone()
	{
		// Goes through the setters, so the copy gets its own map, while the values themselves are
		// the same references. If severity is unset, the Severity overload stores null rather than
		// UNKNOWN.
		Health ret = new Health();
		ret.setLocation(getLocation());
		ret.setMessage(getMessage());
		ret.setName(getName());
		ret.setTestName(getTestName());
		ret.setRecommendation(getRecommendation());
		ret.setSeverity(getSeverity());
		ret.setSubTestName(getSubTestName());
		return ret;
	}

}
