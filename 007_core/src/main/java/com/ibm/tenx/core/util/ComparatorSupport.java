package com.ibm.tenx.core.util;

import java.io.Serializable;

/**
 * Base class for comparators, with a null-safe comparison of values as users expect to see them
 * sorted.
 */
public abstract class ComparatorSupport implements Serializable {

    private static final long serialVersionUID = 1L;

    protected ComparatorSupport() {
    }

    /**
     * Compares two values: null sorts first, strings and messages by the current locale's
     * collation, numbers and dates by value and other values by their own order or string form.
     */
    protected int compair(Object o1, Object o2) {
        // If either side is a Message, both sides are compared as text, so a Message and a String
        // sort together by what they read.
        if (o1 instanceof com.ibm.tenx.core.i18n.Message || o2 instanceof com.ibm.tenx.core.i18n.Message) {
            return SortUtil.compare(StringUtil.toString(o1), StringUtil.toString(o2));
        }
        return ObjectUtil.compareTo(o1, o2);
    }
}
