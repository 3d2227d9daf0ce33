package com.ibm.si.healthcheck;

import com.sterlingcommerce.woodstock.util.frame.Manager;
import com.sterlingcommerce.woodstock.util.frame.log.LogService;
import com.sterlingcommerce.woodstock.util.frame.log.Logger;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class ClassHolder {
	
	/* The hashtable of classes - will assume no collisions */
	private Hashtable<String, ScannerWrapper> classTable = new Hashtable<String, ScannerWrapper>();
	
	/*Adding a place to keep track of different vendor tags*/
	private Set<String> knownVendorTags = new HashSet<String> ();
	
	/* Logger for this class */
	private static Logger log = LogService.getLogger("healthCheck");
	
	/*
	 * Reads a property from the property file and parses it to obtain
	 * the classes associated with it, and adds them to a Hashtable
	 */
	public void obtainClassInformation (String vendorTag, String property)
	{
		// This value holds the whole list of classes
		String scannerEntryList = "";
		// The default keeps the result non-null, so a missing property gives "" and the method
		// returns without adding anything.
		scannerEntryList = Manager.getStringProperty(vendorTag, property, "");
		
		//If there are no classes to be obtained
		if (scannerEntryList.equals(""))
			return;
		
		// This will hold the list of all scanner entries
		String[] scannerEntry = scannerEntryList.split(",");
		// Each comma-separated entry has the form class[:shortName[:vendorTag]], for example
		// "a.b.Foo:FOO:vendor". A failing entry is logged and skipped, and the rest of the list is
		// still read.
		for (String entry : scannerEntry) {
			try {
				ScannerWrapper scannerWrapper = new ScannerWrapper();
				String[] classAndName =  entry.split(":");
				
				// Parse out class information
				Class<?> classEntry = Class.forName(classAndName[0]);
				scannerWrapper.setClass(classEntry);
				// The long name is the class's simple name, so two entries whose classes share a
				// simple name get the same long name.
				String lname = classEntry.getSimpleName();
				scannerWrapper.setLongName(lname);
		
				// Parse out the shortname, if available
				if (classAndName.length > 1 && classAndName[1] != "") { 
					// If the entry gives no short name, none is set here, and the table key is
					// whatever the wrapper returns by default.
					scannerWrapper.setShortName(classAndName[1]);
				}
				// Parse out the vendortag, if available
				if (classAndName.length > 2 && classAndName[2] != "")
					scannerWrapper.setVendorTag(classAndName[2]);
				else
				{
					// If no vendor tag is found, send the product name (healthCheck) to the scannerWrapper object
					scannerWrapper.setVendorTag ("healthCheck");
				}
				// Add the vendor tag to a list of vendor tags
				knownVendorTags.add(scannerWrapper.getVendorTag());
				
				// Register the scanner under its short name
				classTable.put(scannerWrapper.getShortName(), scannerWrapper);
				// Reusing a short name replaces the earlier wrapper in the table, but that
				// wrapper's vendor tag stays in the known set.
				log.logDebug ("Adding:" + scannerWrapper.getLongName() 
									+ ":" + scannerWrapper.getShortName());
		
			}
			catch (Exception e) { log.logError("Getting Classes:\n\t" + e.getMessage()); }
		}
	}
	
	/*
	 * Returns the Hashtable with scanner wrapper objects
	 */
	public Hashtable<String, ScannerWrapper> getClassInformation () {
		// This returns the live table, not a copy, so callers see and can change later additions.
		return classTable;
	}
	
	/* Returns the set of known VendorTags */
	public Set<String> getKnownVendors ()
	{
		// This returns the live set, and each vendor tag appears once however many scanners use
		// it.
		return knownVendorTags;
	}
	
}
