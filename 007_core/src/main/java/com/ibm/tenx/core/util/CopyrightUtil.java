package com.ibm.tenx.core.util;

import java.util.Calendar;

/**
 * The default copyright notices put at the top of generated files.
 */
public class CopyrightUtil {

    private CopyrightUtil() {
    }

    /**
     * Returns the notice text, such as "Copyright (c) 2024. All rights reserved."
     */
    private static String getNotice() {
        // The year is taken from the current date on each call, so a generated file shows the year
        // it was generated.
        return "Copyright (c) " + Calendar.getInstance().get(Calendar.YEAR) + ". All rights reserved.";
    }

    /**
     * Returns the notice as a Java block comment.
     */
    public static String getJavaDefaultCopyright() {
        return "/*\n * " + getNotice() + "\n */";
    }

    /**
     * Returns the notice as a properties file comment line.
     */
    public static String getPropertiesDefaultCopyright() {
        return "# " + getNotice();
    }

    /**
     * Returns the notice as the text of an XML comment (the document adds the comment markers).
     */
    public static String getXmlDefaultCopyright() {
        // The spaces keep the text apart from the comment markers the document adds.
        return " " + getNotice() + " ";
    }
}
