/*
 * Builds file names by inserting text before the last dot: either an underscore and the current
 * time, or a suffix the caller supplies. A name with no dot, or whose only dots are at position 0
 * such as ".log", counts as having no extension, so the text goes at the end.
 */
package com.ibm.si.healthcheck.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Helpers for building file names with a timestamp or an added suffix.
 */
public class Files {
	public static final String DATE_FORMAT_US = "MM_dd_yyyy__HH_mmZ";
	public static final String DATE_FORMAT_ISO = "yyyy_MM_dd__HH_mm";
	/**
	 * Default is the year-first pattern with no zone offset, unlike the US pattern.
	 */
	public static final String DATE_FORMAT = DATE_FORMAT_ISO;

	public static String generateVersionedFileName(String filename){
		return generateVersionedFileName(filename, DATE_FORMAT);
	}
	
	public static String generateVersionedFileName(String filename, String dateFormat){
		StringBuilder ret = new StringBuilder();
		String extension = "";
		// Example: "report.txt" becomes "report_" plus the formatted time plus ".txt"; "notes"
		// becomes "notes_" plus the time.
		if(filename.lastIndexOf(".") > 0){
			ret.append(filename.substring(0, filename.lastIndexOf(".")));
			ret.append("_");
			extension = filename.substring(filename.lastIndexOf("."), filename.length());
		} else {
			ret.append(filename);
			ret.append("_");
		}
		// A new formatter is made per call; it uses the JVM's default time zone and locale.
		DateFormat format =  new SimpleDateFormat(dateFormat);
		Calendar cal = Calendar.getInstance();
		ret.append(format.format(cal.getTime()));
		ret.append(extension);
		return ret.toString();
	}
	
	public static String addExtension(String filename, String extension){
		StringBuilder ret = new StringBuilder();
		// Splits at the last dot: "data.csv" with "_old" gives "data_old.csv", and
		// "archive.tar.gz" with "_x" gives "archive.tar_x.gz".
		if(filename.lastIndexOf(".") > 0){
			ret.append(filename.substring(0, filename.lastIndexOf(".")));
			ret.append(extension);
			ret.append(filename.subSequence(filename.lastIndexOf("."), filename.length()));
		} else {
			ret.append(filename);
			ret.append(extension);
		}
		return ret.toString();
	}
	
}
