package com.ibm.si.healthcheck;

import com.sterlingcommerce.woodstock.ui.Bundle;
import com.sterlingcommerce.woodstock.ui.LangBundle;
import com.sterlingcommerce.woodstock.ui.jspbean.LangBean;
import com.sterlingcommerce.woodstock.util.Util;
import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/** This class is meant
 * for global support of hash tables and default values from the properties
 * file.
 *
 */
public class HealthCheckManager {
	private static Logger log = LogService.getLogger("healthCheck");
	private static LangBean lbean        = null; //Cached LangBean
	private static Boolean languageObtained = false; // Cached bool
	private static boolean UI = false;

	/**
	 * Sets whether or not this is a UI run
	 *
	 * @param b
	 */
	public static void setUI(boolean b) {
		UI = b;
	}

	/**
	 * Is this a UI run?
	 *
	 * @return
	 */
	public static boolean isUI() {
		return UI;
	}

	/**
	 * Hashtable relating each vendor to properties
	 */
	private Hashtable<String, Properties> vendorTable;

	/**
	 * Constructor sets up the hash table of vendor properties
	 */
	public HealthCheckManager() {
		vendorTable = new Hashtable<String,Properties>();
	}

	/**
	 * Returns the vendor tags that have local properties
	 * @return (Set)
	 */
	public Set<String> getVendorKeys() {
		return vendorTable.keySet();
	}

	/**
	 * Returns the local value of a property for the "healthCheck" table.  If it does not
	 * exist, it uses the value in the properties file
	 * @param PropertyName
	 * @return (String)
	 */
	public String getProperty(String PropertyName) {
		return getProperty( PropertyName, "" );
	}

	public String getProperty(String PropertyName, String DefaultValue) {
		return getProperty("healthCheck", PropertyName, DefaultValue);
	}

	/**
	 * Two-level lookup: a value set locally or cached earlier wins; otherwise the framework
	 * property (or defaultValue) is fetched and stored, so later calls never go back to Manager
	 * for this key, even if the framework value changes.
	 */
	public String getProperty(String vendorTag, String propertyName, String defaultValue) {
		String value = null;
		//find local value of specified property, if it exists
		Properties properties = getProperties(vendorTag);
		value = properties.getProperty(propertyName);
		//use properties value in healthCheck.properties if local value doesn't exist
		if(value == null) {
			value = Manager.getStringProperty(vendorTag, propertyName, defaultValue);
			// Caches the default as well, so a key missing from the file keeps returning the first
			// defaultValue passed, even if a later call passes a different default.
			properties.setProperty(propertyName, value); //cache it for later retrieval
		}
		return value;
	}

	public int getIntProperty(String PropertyName) {
		return getIntProperty(PropertyName, 0);
	}

	public int getIntProperty(String PropertyName, int DefaultValue) {
		return getIntProperty("healthCheck", PropertyName, DefaultValue);
	}

	/**
	 * A value that isn't an integer falls back to defaultValue, e.g. "abc" with default 5 gives 5.
	 * The default is passed as text, so a missing key caches "5" and parses back to 5.
	 */
	public int getIntProperty(String vendorTag, String propertyName, int defaultValue) {
		int returnInt;
		String stringValue = getProperty(vendorTag, propertyName, Integer.toString(defaultValue));
		try {
			returnInt = Integer.parseInt(stringValue);
		} catch (java.lang.NumberFormatException e) {
			returnInt = defaultValue;
		}
		return returnInt;
	}

	/**
	 * Works similar to getProperty but does not save the results into a hash table, just returns
	 * the property or the default value if it doesn't exist
	 * @param PropertyName
	 * @return (String)
	 */
	public String getDefaultProperty(String PropertyName) {
		return getDefaultProperty( PropertyName, "" );
	}

	public String getDefaultProperty(String PropertyName, String DefaultValue) {
		return getDefaultProperty("healthCheck", PropertyName, DefaultValue);
	}

	public String getDefaultProperty(String vendorTag, String propertyName, String defaultValue) {
		return Manager.getStringProperty(vendorTag, propertyName, defaultValue);
	}

	/**
	 * Corollary to getProperty, puts property and value in "healthCheck" hash table
	 * overriding and replacing existing value, if it exists
	 * @param propertyName
	 * @param value
	 */
	public void setProperty(String propertyName, String value) {
		setProperty("healthCheck", propertyName, value);
	}

	public void setProperty(String vendorTag, String propertyName, String value) {
		Properties properties = getProperties(vendorTag);
		properties.setProperty(propertyName, value);
	}

	/**
	 * Unlike getProperties, the merged copy is not put into vendorTable, so edits to it are lost
	 * and every call builds a fresh copy. An existing local table is returned as is, without the
	 * framework defaults.
	 */
	public Properties obtainProperties(String vendorTag) {
		Properties properties = vendorTable.get(vendorTag);
		if(properties == null) {
			properties = new Properties();
			Properties defaultProperties = Manager.getProperties(vendorTag);
			if(defaultProperties != null) {
				properties.putAll( defaultProperties );
			}
		}
		return properties;
	}

	/**
	 * Creates and registers an empty table on first use, so a table is always returned and
	 * getVendorKeys then lists this tag.
	 */
	public Properties getProperties(String vendorTag) {
		Properties properties = vendorTable.get(vendorTag);
		if(properties == null) {
			properties = new Properties();
			vendorTable.put(vendorTag, properties);
		}
		return properties;
	}

	public Properties obtainDefaultProperties(String vendorTag) {
		Properties properties = Manager.getProperties(vendorTag);
		return properties;
	}


	/**
	 * The language bundle is loaded lazily on first call. A value equal to the key, or empty,
	 * counts as untranslated, and nullVal is returned instead.
	 */
	public static String getString(String var, String nullVal) {
		if ( !languageObtained )
				ObtainLanguage();

		String out = lbean.getValue(var);

		if (out == null || out.equals(var) || out.equals(""))
			out = nullVal;       //if the lang bean doesn't return a value or it equals what's used then use the default
		return out;
	}

	public static String getString(String var) {
		if ( !languageObtained )
			ObtainLanguage();

		return getString(var, var);
	}

	/**
	 * Obtains the language for HealthCheck-specific properties
	 */
	private static void ObtainLanguage() {
		if (!UI)
			SetupBundles();
		LangBundle lb = null;
		lbean = new LangBean();
		String language = Manager.getStringProperty("healthCheck", "lang", "en");
		lb = LangBundle.getBundle(language);
		lbean.setLang(lb);
		languageObtained = true;
	}

	/**
	 * Only the locale whose code matches the configured "lang" gets a bundle, built from
	 * <propertiesPath><langDir><code>/HealthCheck_<code>.properties. Any failure is logged and
	 * leaves the bundles unset.
	 */
	private static void SetupBundles() {
		try {
			log.logDebug("Setting up language support");
			Properties uiprops = Manager.getProperties("ui");
			String propsPath = uiprops.getProperty("propertiesPath", null);
			propsPath = Util.ensureDirectoryPath(propsPath);
			String langdir = uiprops.getProperty("langDir", null);
			langdir = Util.ensureDirectoryPath(propsPath + langdir);

			String[] locales = Bundle.getAsStringArray(uiprops.getProperty("locales"),
											new String[] { "English=en" }, true);
			String name="", code="";
			LangBundle lgb = null;
			String Lang = Manager.getStringProperty("healthCheck", "lang", "en");

			if (locales != null) {
				for (int j = 0; j < locales.length; j++) {
					String data = locales[j].trim();
					// An entry like "English=en" splits into name and code. An entry with no '='
					// uses the same text for both.
					int pos = data.indexOf("=");
					if (pos != -1) {
						name = data.substring(0, pos);
						code = data.substring(pos + 1);
					} else {
						name = data;
						code = data;
					} // end of else

					if (code.equals(Lang)) {
						langdir = Util.ensureDirectoryPath(langdir + code);
						Vector<String> v =new Vector<String>();
						v.add(langdir + "HealthCheck_" + code + ".properties");

						LangBundle.addBundle(name, code, langdir, v);
					}
				} // end of for (int j=0; j<locales.length, j++)
			}
		} catch (Exception e) {
			log.log("SetupBundles:\n" + e.getLocalizedMessage());
		}
	}
}
