package com.ibm.tenx.core.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Null-safe comparisons of objects. Equality is inherited from the client library's ObjectUtil.
 */
public class ObjectUtil extends com.ibm.tenx.ws.client.util.ObjectUtil {

    protected ObjectUtil() {
    }

    /**
     * Compares the string forms of two objects ignoring case; a {@link com.ibm.tenx.core.i18n.Message}
     * is translated first. Two nulls are equal.
     */
    public static boolean equalsIgnoreCase(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        // Both texts are trimmed before comparing, so " a" and "A " are equal.
        return StringUtil.toString(o1).equalsIgnoreCase(StringUtil.toString(o2));
    }

    /**
     * Compares two objects for ordering: null sorts first, numbers of any class by value, dates
     * by time, strings as the current locale sorts them, other comparable objects by their own
     * order and anything else by string form.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int compareTo(Object o1, Object o2) {
        if (o1 == o2) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        if (o1 instanceof Number && o2 instanceof Number) {
            // Numbers of different classes are compared by value, not by class. The double
            // comparison is used only when either number fails to convert.
            BigDecimal d1 = toBigDecimal((Number)o1);
            BigDecimal d2 = toBigDecimal((Number)o2);
            if (d1 != null && d2 != null) {
                return d1.compareTo(d2);
            }
            return Double.compare(((Number)o1).doubleValue(), ((Number)o2).doubleValue());
        }
        if (o1 instanceof Date && o2 instanceof Date) {
            int result = Long.compare(((Date)o1).getTime(), ((Date)o2).getTime());
            // getTime keeps only milliseconds. Two timestamps within the same millisecond are
            // therefore ordered by their nanoseconds. A Date and a Timestamp compare by
            // milliseconds only.
            if (result == 0 && o1 instanceof java.sql.Timestamp && o2 instanceof java.sql.Timestamp) {
                result = ((java.sql.Timestamp)o1).compareTo((java.sql.Timestamp)o2);
            }
            return result;
        }
        if (o1 instanceof String && o2 instanceof String) {
            return SortUtil.compare((String)o1, (String)o2);
        }
        // Used only when o2 is of o1's class or a subclass, so compareTo never receives a foreign
        // type. Other mixes are compared as text.
        if (o1 instanceof Comparable && o1.getClass().isInstance(o2)) {
            return ((Comparable)o1).compareTo(o2);
        }
        // Mixed types fall back to text order, so every pair of objects gets a result.
        return SortUtil.compare(StringUtil.toString(o1), StringUtil.toString(o2));
    }

    /**
     * Compares two lists of strings; two nulls are equal and null differs from any list.
     * 
     * @param ignoreCase if true, elements are compared ignoring case
     * @param ignoreOrder if true, the lists are equal when they hold the same elements (with the
     *          same number of occurrences) in any order
     */
    public static boolean listsEqual(List<String> list1, List<String> list2, boolean ignoreCase, boolean ignoreOrder) {
        if (list1 == list2) {
            return true;
        }
        // Lists of different sizes are never equal, also when order is ignored.
        if (list1 == null || list2 == null || list1.size() != list2.size()) {
            return false;
        }
        if (!ignoreOrder) {
            for (int i = 0; i < list1.size(); i++) {
                if (!(ignoreCase ? equalsIgnoreCase(list1.get(i), list2.get(i)) : equals(list1.get(i), list2.get(i)))) {
                    return false;
                }
            }
            return true;
        }
        // Each match is removed from a copy of list2, so duplicates must occur equally often in
        // both lists. ["a", "a", "b"] and ["a", "b", "b"] are not equal, and list2 itself is left
        // unchanged.
        List<String> remaining = new ArrayList<String>(list2);
        for (String s : list1) {
            boolean found = false;
            for (int i = 0; i < remaining.size(); i++) {
                if (ignoreCase ? equalsIgnoreCase(s, remaining.get(i)) : equals(s, remaining.get(i))) {
                    remaining.remove(i);
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Serializes the object with Java serialization.
     * 
     * @throws IOException if something reachable from the object cannot be serialized
     */
    public static byte[] toBytes(Object o) throws IOException {
        // Closing flushes the object stream's buffered data into baos, so the bytes must be read
        // after close. The finally block closes the stream even when writeObject throws.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(baos);
        try {
            out.writeObject(o);
        }
        finally {
            out.close();
        }
        return baos.toByteArray();
    }
}
