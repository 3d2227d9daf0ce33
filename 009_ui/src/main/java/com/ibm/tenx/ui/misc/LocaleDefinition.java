/*
 * Builds number, currency, date and time settings for a locale and stores each one as a named misc
 * entry on a non-visual component. The constructor reads the separators, grouping size, currency
 * placement and fraction digits from the locale. It converts the short date, time and date-time
 * patterns into percent-code strings through toNvd3Format, then stores the day, month and AM/PM
 * names.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.NumberFormat;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.NonVisualComponent;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class LocaleDefinition extends NonVisualComponent {

	@SuppressWarnings("deprecation")
	public LocaleDefinition(Locale locale) {
		DecimalFormatSymbols decSymbols = new DecimalFormatSymbols(locale);
		setMisc("decimal", "" + decSymbols.getDecimalSeparator());
		setMisc("thousands", "" + decSymbols.getGroupingSeparator());
		int[] grouping = new int[1];
		grouping[0] = ((DecimalFormat) DecimalFormat.getInstance(locale)).getGroupingSize();
		setMisc("grouping", grouping);
		String[] currencySymbols = new String[2];
		// Formatting a sample amount shows where the symbol sits. "$20.00" starts with a
		// non-digit, which gives the prefix "$ " at index 0 and an empty suffix at index 1; a
		// result starting with a digit puts the symbol in the suffix instead.
		String sample = NumberFormat.getCurrencyInstance(locale).format(20L);
		if (!Character.isDigit(sample.charAt(0))) {
			currencySymbols[0] = decSymbols.getCurrencySymbol() + " ";
			currencySymbols[1] = "";
		} else {
			currencySymbols[1] = " " + decSymbols.getCurrencySymbol();
			currencySymbols[0] = "";
		}
		setMisc("currency", currencySymbols);
		int fractionDigit=decSymbols.getCurrency().getDefaultFractionDigits();
		setMisc("currencyFractionDigit", fractionDigit);

		// Each fallback string is kept only when the short format is not a SimpleDateFormat,
		// because only that class exposes a pattern to convert.
		String dateTime = "%a %b %e %X %Y";
		DateFormat df= DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT,Context.currentContext().getLocale());
		if(df instanceof SimpleDateFormat){
			dateTime=toNvd3Format(((SimpleDateFormat)df).toPattern());
			
		}
		setMisc("dateTime", dateTime);

		String date = "%m/%d/%Y";
		 df= DateFormat.getDateInstance(DateFormat.SHORT,Context.currentContext().getLocale());
		if(df instanceof SimpleDateFormat){
			date=toNvd3Format(((SimpleDateFormat)df).toPattern());
			
		}
		setMisc("date", date);

		String time = "%H:%M:%S";
		 df= DateFormat.getTimeInstance(DateFormat.SHORT,Context.currentContext().getLocale());
		if(df instanceof SimpleDateFormat){
			time=toNvd3Format(((SimpleDateFormat)df).toPattern());
			
		}
		setMisc("time", time);

		DateFormatSymbols dfSymbols = new DateFormatSymbols(locale);
		setMisc("periods", dfSymbols.getAmPmStrings());
		// Weekday arrays are indexed by Calendar day constants starting at 1, so copying indexes 1
		// through 7 yields seven names beginning with Sunday.
		setMisc("days", Arrays.copyOfRange(dfSymbols.getWeekdays(), 1, 8));
		setMisc("shortDays", Arrays.copyOfRange(dfSymbols.getShortWeekdays(), 1, 8));
		setMisc("months", dfSymbols.getMonths());
		setMisc("shortMonths", dfSymbols.getShortMonths());
	}
	/**
	 * Rewrites the pattern in two passes: letters become digit placeholders first, then the
	 * placeholders become percent codes, so a code such as %m is never hit by a later letter
	 * replacement like "m". Longer runs are replaced before single letters, and every hour letter
	 * maps to %H. Example: "M/d/yy" becomes "2/3/1", then "%m/%d/%Y"; "h:mm a" becomes "4:5 7",
	 * then "%H:%M %p".
	 */
	private static String toNvd3Format(String pattern){
		pattern=pattern.replace("yyyy", "1");
		pattern=pattern.replace("yy", "1");

		pattern=pattern.replace("MM", "2");
		pattern=pattern.replace("M", "2");

		pattern=pattern.replace("dd", "3");
		pattern=pattern.replace("d", "3");

		pattern=pattern.replace("HH", "4");
		pattern=pattern.replace("H", "4");
		pattern=pattern.replace("KK", "4");
		pattern=pattern.replace("K", "4");

		pattern=pattern.replace("hh", "4");
		pattern=pattern.replace("h", "4");

		pattern=pattern.replace("mm", "5");
		pattern=pattern.replace("m", "5");

		pattern=pattern.replace("ss", "6");
		pattern=pattern.replace("s", "6");
		
		pattern=pattern.replace("a", "7");
		
		
		pattern=pattern.replace("' น.'", "");

		pattern=pattern.replace("1", "%Y");
		pattern=pattern.replace("2", "%m");
		pattern=pattern.replace("3", "%d");
		pattern=pattern.replace("4", "%H");
		pattern=pattern.replace("5", "%M");
		pattern=pattern.replace("6", "%S");
		pattern=pattern.replace("7", "%p");
		
		return pattern;
	}

}
