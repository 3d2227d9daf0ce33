/*
 * Enumerates value format kinds, such as currency, date and percent.
 */
package com.ibm.tenx.db.metadata;

/**
 * Format types.
 *
 * 
 */
public enum FormatType {
	CONSTRAINED_VALUES, CURRENCY, DATE, DATE_WITH_TIME, DEFAULT, LOWER_CASE, NONE, PASSWORD, PERCENT, SCIENTIFIC_NOTATION, TIME, UPPER_CASE;
}
