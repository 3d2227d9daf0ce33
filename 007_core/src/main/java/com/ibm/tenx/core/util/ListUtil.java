package com.ibm.tenx.core.util;

import java.util.Collections;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtil {

    private ListUtil() {
    }

    /**
     * Sorts a list of comparable elements in their natural order, in place. A null list is left
     * alone.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static void sort(List<?> list) {
        if (list != null) {
            // Elements must be mutually comparable, or this throws ClassCastException. A null
            // element throws NullPointerException.
            Collections.sort((List<Comparable>)list);
        }
    }
}
