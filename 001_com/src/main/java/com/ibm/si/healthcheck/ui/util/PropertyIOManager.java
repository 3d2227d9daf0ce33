package com.ibm.si.healthcheck.ui.util;

import com.ibm.si.healthcheck.HealthCheckManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * An object to hold a Properties file from/to a health check manager.
 * Call save or load to save or load from the manager.
 * Register a new HealthCheckManager with setHealthCheckManager before calling
 * save or load if you have loaded a new manager.
 * 
 */
public class PropertyIOManager {
	private HealthCheckManager healthCheckManager;
	private Properties properties = new Properties();

	public PropertyIOManager(HealthCheckManager healthCheckManager) {
		this.healthCheckManager = healthCheckManager;
	}

	public void setHealthCheckManager(HealthCheckManager healthCheckManager) {
		this.healthCheckManager = healthCheckManager;
	}

	/**
	 * Clears the currently held properties and unregisters the health check manager.
	 */
	public void clear() {
		clear(null);
	}

	/**
	 * Clears the currently held properties and registers the given health check manager.
	 * 
	 * @param healthCheckManager
	 *            the manager to register
	 */
	public void clear(HealthCheckManager healthCheckManager) {
		this.healthCheckManager = healthCheckManager;
		properties = new Properties();
	}

	/**
	 * Flattens each vendor's properties into keys of the form vendorTag.propertyName.
	 */
	private void dumpManager() {
		for (String key : healthCheckManager.getVendorKeys()) {
			addPrefixedProperties(key + ".", healthCheckManager.getProperties(key));
		}
	}

	private void loadManager() {
		int breakPoint;
		for (Object key : properties.keySet()) {
			try {
				// Splits at the first dot. A key with no dot makes the substring call throw, so
				// that key is only printed as an error and skipped.
				breakPoint = ((String) key).indexOf(".");
				String vendorTag = ((String) key).substring(0, breakPoint);
				String propertyName = ((String) key).substring(breakPoint + 1);
				String value = properties.getProperty((String) key);
				healthCheckManager.setProperty(vendorTag, propertyName, value);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}

	private void addPrefixedProperties(String prefix, Properties propertiesToAdd) {
		String newKey;
		for (Object key : propertiesToAdd.keySet()) {
			newKey = prefix + key;
			properties.setProperty(newKey, propertiesToAdd.getProperty((String) key));
		}
	}

	/**
	 * Uses the currently registered health check manager save to the provided output stream.
	 * 
	 * @param outStream
	 *            the stream to which to save the current health check manager.
	 * @throws IOException
	 *             if error encountered while saving the health check properties
	 */
	public void save(OutputStream outStream) throws IOException {
		// Discards the previously held properties, so only the manager's current state is written.
		clear(healthCheckManager);
		dumpManager();
		properties.store(outStream, "");
	}

	/**
	 * Reads a properties file from <code>inStream</code>. The currently held properties are cleared,
	 * and the file is loaded into the registered manager.
	 * 
	 * @param inStream
	 *            The input stream from which a properties file is to be loaded.
	 * @throws IOException
	 *             if an error is encountered while reading in the file.
	 */
	public void load(InputStream inStream) throws IOException {
		// Properties already held are dropped first; the manager itself is not cleared, so keys
		// absent from the file keep their current values.
		clear(healthCheckManager);
		properties.load(inStream);
		loadManager();
	}

}
