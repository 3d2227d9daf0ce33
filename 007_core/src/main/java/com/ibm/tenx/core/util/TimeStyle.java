package com.ibm.tenx.core.util;

/**
 * How a time is shown. SHORT, MEDIUM, LONG and FULL are the locale's standard time formats;
 * TIME_AGO shows how long ago it was ("5 minutes ago"); DEFAULT leaves the choice to the setting
 * in effect.
 */
public enum TimeStyle {
    DEFAULT,
    SHORT,
    MEDIUM,
    LONG,
    FULL,
    /**
     * Unlike the other styles, this output depends on when it is shown.
     */
    TIME_AGO
}
