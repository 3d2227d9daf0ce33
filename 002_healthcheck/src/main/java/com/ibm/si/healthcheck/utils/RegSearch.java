package com.ibm.si.healthcheck.utils;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This object accepts searches against a provided regex statement. If the value is found
 * in the regex a Health object will be returned. Fields of the returned Health can be overridden.
 */
public class RegSearch {
	
	private List<PatternAndHealth> searchContent = new ArrayList<PatternAndHealth>();
	private HealthCheckManager healthCheckManager = new HealthCheckManager();
	private static Logger log = LogService.getLogger("healthCheck");
	private String vendorTag;
	private String prefix;
	private Health overrides = new Health();
	
	/**
	 * This constructor sets up a search against a section of the configuration properties based on the prefix and vendorTag.
	 * @param vendorTag
	 * @param prefix
	 * @param healthCheckManager
	 */
	public RegSearch(String vendorTag, String prefix, HealthCheckManager healthCheckManager){
		this.healthCheckManager = healthCheckManager;
		this.vendorTag = vendorTag;
		this.prefix = prefix;
		addFromProperty(vendorTag, prefix);
	}
	
	/**
	 * This function will add all the properties associated with the search Tag
	 * @param vendorTag
	 * @param prefix
	 */
	private void addFromProperty(String vendorTag, String prefix){
		// An empty property still yields one empty test name, whose regExp lookup is empty and so
		// is skipped below.
		String[] searchTests = healthCheckManager.getProperty(vendorTag, prefix, "").trim().split(",");
		//loop through the list of search tests
		log.logDebug("Found: " + searchTests.length + " search tests under " + prefix);
		
		for(String searchTest : searchTests){
			//get the regular expression
			String regExp = healthCheckManager.getProperty(vendorTag, prefix + "." + searchTest + ".regExp"  , "");
			log.logDebug("\tRegEx:" + regExp + "(END OF REGEX)");
			//make sure there is a comparison
			if(regExp.length() == 0){
				log.logDebug("\tRegEx contains no content, skipping");
				continue;
			}
			
			//Optional regex flags, combined below
			String[] flags = healthCheckManager.getProperty(vendorTag, prefix + "." + searchTest + ".flags", "").split(",");
			Health h = new Health();
			//Create a health item and try to pull out fields from the health file if available
			for(Health.Field field: Health.Field.values()){
				String fieldValue = healthCheckManager.getProperty(vendorTag, prefix + "." + searchTest + ".health." + field.name(), "");
				h.set(field, fieldValue);
			}

			int regFlag = 0;
			for(String flag:flags){
				int tmpFlag = 0;
				try
				{
					// A non-numeric or empty flag is logged and ignored, contributing 0.
					tmpFlag = Integer.parseInt(flag);
					regFlag = regFlag | tmpFlag;
				} catch (NumberFormatException e)
				{
					log.logDebug("RegSearch : AddProperty : Flag format problem : " + flag + " : " + e.getMessage());
				}
			}
			// An invalid regExp throws PatternSyntaxException out of the constructor, so no later
			// tests are loaded.
			Pattern p = Pattern.compile(regExp, regFlag);
			//if we got here we should be good to go, add the search to the arraylist.
			addPattern(p, h);
		} 
		return;
	}
	
	public List<Health> search(String searchText){
		log.logDebug("Beginning search");
		List<Health> healths = new ArrayList<Health>();
		for(PatternAndHealth pair:searchContent){
			Matcher matcher = pair.getPattern().matcher(searchText);
			log.logDebug("\tSearching for:" + pair.getPattern().pattern());
			// Only the first match counts, so each pattern contributes at most one Health per
			// search.
			if(matcher.find()){
				log.logDebug("\tFound!");
				// The array has groupCount slots and is filled from group(1) onward, so every
				// capture group is passed and the whole match is not.
				Object[] params = new String[matcher.groupCount()];
				for(int i = 0; i < matcher.groupCount(); i++){
					params[i] = matcher.group(i + 1);
					log.logDebug("\tParam[" + i + "]=" + matcher.group(i + 1));
				}
				Health h = pair.getHealth();
				Health returnHealth = new Health();
				for(Health.Field field:Health.Field.values()){
					String override = (String) overrides.get(field);
					if(field != Health.Field.Severity){
						// Unless overridden, each field value is a message key resolved through
						// HealthCheckManager, then used as a format string with the captured
						// params.
						String value = override == null ? HealthCheckManager.getString((String)h.get(field)) : override;
						// A value containing % with no matching argument will throw from
						// String.format.
						value = String.format(value, params);
						returnHealth.set(field, value);
					} else {
						//Severity comes from the override if set, otherwise from the
						// healthCheckCodes value for the configured severity
						int value = 0;
						if(override != null){
							try {
								value = Integer.parseInt(override);
							} catch (NumberFormatException e){
								log.logError("RegSearch : search : " + override + " : " + e.getMessage());
							}
						} else {
							// Severity in the health file is a name looked up in healthCheckCodes;
							// an unknown name gives 0.
							value = healthCheckManager.getIntProperty("healthCheckCodes", (String)h.get(field), 0);
						}
						returnHealth.setSeverity(value);
					}
				}
				healths.add(returnHealth);
			}
		}
		return healths;
	}
	
	/**
	 * Copies the configured properties for this vendorTag and prefix into props
	 * @param props
	 */
	public void getProperties(Properties props){
		// Copies only non-empty values, apart from the list key itself, which is always set.
		props.setProperty(prefix, healthCheckManager.getProperty(vendorTag, prefix, ""));
		String[] searchTests = healthCheckManager.getProperty(vendorTag, prefix, "").split(",");
		for(String searchTest: searchTests){
			String value = healthCheckManager.getProperty(vendorTag , prefix + "." + searchTest + ".regExp", "");
			if(!value.equals("")){
				props.setProperty(prefix + "." + searchTest + ".regExp", value);
			}
			value = healthCheckManager.getProperty(vendorTag , prefix + "." + searchTest + ".flags", "");
			if(!value.equals("")){
				props.setProperty(prefix + "." + searchTest + ".flags", value); 
			}
			
			for(Health.Field field: Health.Field.values()){
				 value = healthCheckManager.getProperty(vendorTag , prefix + "." + searchTest + ".health." + field.name(), "");
				if(!value.equals("")){
					props.setProperty(prefix + "." + searchTest + ".health." + field.name(), value); 
				}
			}
		}
	}
	
	
	/**
	 * This object will act as a direct pair of search and associated health item
	 * If any of the elements are null the object will return false for isInitialized;
	 */
	class PatternAndHealth {
		/**
		 * Pattern and health are read without an isInitialized check in search, so both must be
		 * non-null.
		 */
		Pattern pattern;
		Health health;
		
		public PatternAndHealth(){}
		
		public PatternAndHealth(Pattern p, Health h){
			this.pattern = p;
			this.health = h;
		}
		
		public void setPattern(Pattern p){
			this.pattern = p;
		}
		
		public Pattern getPattern(){
			return pattern;
		}
		
		public void setHealth(Health h){
			this.health = h;
		}
		
		public Health getHealth(){
			return health;
		}
		
		public boolean isInitialized(){
			return pattern != null && health != null;
		}
	}
	
	/**
	 * Adds a regex pattern with its associated Health item to the searchContent list
	 * @param p
	 * @param h
	 */
	private void addPattern(Pattern p, Health h){
		searchContent.add(new PatternAndHealth(p, h));
	}
	
	public void clearSearch(){
		// Overrides are kept; call resetOverrides to clear them as well.
		searchContent = new ArrayList<PatternAndHealth>();
	}
	
	/**
	 * Overrides apply to every match of every pattern until reset; a Severity override must parse
	 * as an integer.
	 */
	public void override(Health.Field field, String value){
		overrides.set(field, value);
	}
	
	public void resetOverrides(){
		overrides = new Health();
	}
}
