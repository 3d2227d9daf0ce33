package com.ibm.tenx.core.util;

/**
 * Regular expression helpers.
 */
public class RegExUtil {

    /**
     * Each of these characters gets a backslash before it. This includes '*' and '?' unless
     * allowWildcards turns them into patterns.
     */
    private static final String SPECIAL_CHARACTERS = "\\^$.|?*+()[]{}";

    private RegExUtil() {
    }

    /**
     * Escapes the characters that have a meaning in a regular expression, so the result matches
     * the text literally.
     * 
     * @param allowWildcards if true, '*' and '?' are kept as wildcards, matching any text and any
     *          single character
     */
    public static String scrub(String s, boolean allowWildcards) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (allowWildcards && c == '*') {
                // With wildcards, "a*.txt" gives a.*\.txt: the star matches any text and the dot
                // is escaped.
                sb.append(".*");
            }
            else if (allowWildcards && c == '?') {
                sb.append('.');
            }
            else {
                if (SPECIAL_CHARACTERS.indexOf(c) != -1) {
                    sb.append('\\');
                }
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
