package com.ibm.tenx.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Casts to parameterized types in one place, so callers need no unchecked warnings.
 */
public class GenericsUtil {

    private GenericsUtil() {
    }

    /**
     * Returns the object as the type the caller expects.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createParameterizedType(Object o) {
        // The cast is unchecked, so a wrong type is not caught here; it fails with a
        // ClassCastException where the caller first uses the result as T.
        return (T)o;
    }

    /**
     * Returns the collection as a list of the element type the caller expects.
     * 
     * @param copy if false, a list is returned itself (so changes to the result change it); if
     *          true, or if the collection is not a list, a new list with the same elements is
     *          returned
     * @return the list, or null for null; it is raw so it can be assigned or cast to a list of any
     *         element type
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static List createParameterizedList(Collection<?> c, boolean copy) {
        if (c == null) {
            return null;
        }
        // Only a list can be returned as it is. A set or any other collection is always copied,
        // even when copy is false.
        if (!copy && c instanceof List) {
            return (List)c;
        }
        return new ArrayList(c);
    }
}
