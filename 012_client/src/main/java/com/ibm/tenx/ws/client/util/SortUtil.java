package com.ibm.tenx.ws.client.util;

/**
 * Comparisons used for sorting.
 */
public class SortUtil {

    protected SortUtil() {
    }

    /**
     * Compares two strings by their characters; null sorts before any string.
     */
    public static int compare(String s1, String s2) {
        // The same reference, or two nulls, compare as equal.
        if (s1 == s2) {
            return 0;
        }
        if (s1 == null) {
            return -1;
        }
        if (s2 == null) {
            return 1;
        }
        // Compares UTF-16 code units, so "B" sorts before "a".
        return s1.compareTo(s2);
    }
}
