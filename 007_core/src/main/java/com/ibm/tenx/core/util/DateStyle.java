package com.ibm.tenx.core.util;

/**
 * How a date is shown. SHORT, MEDIUM, LONG and FULL are the locale's standard date formats;
 * MONTH, MONTH_AND_YEAR and YEAR show only those parts; DEFAULT leaves the choice to the
 * setting in effect.
 */
public enum DateStyle {
    DEFAULT,
    SHORT,
    MEDIUM,
    LONG,
    FULL,
    MONTH,
    MONTH_AND_YEAR,
    YEAR
}
