package com.ibm.tenx.core.util;

import java.util.Comparator;

/**
 * Sorts objects in their natural order when both are comparable with each other, and otherwise
 * by their text as the current locale sorts it, so objects of different classes (for example
 * simple types and entity definitions in one list) can be sorted together. Null sorts first.
 * 
 * @param <T> the type of the objects
 */
public class DefaultComparator<T> extends ComparatorSupport implements Comparator<T> {

    private static final long serialVersionUID = 1L;

    public DefaultComparator() {
    }

    @Override
    public int compare(T o1, T o2) {
        // Null sorts first. Values of different classes fall back to comparing their text.
        return compair(o1, o2);
    }
}
