package com.ibm.tenx.ws.client.util;

import java.math.BigDecimal;

/**
 * Null-safe comparisons of objects.
 */
public class ObjectUtil {

    protected ObjectUtil() {
    }

    /**
     * Returns true if both objects are null or equal. Numbers of different classes are compared
     * by value, so an Integer 1 equals a Long 1 and a BigDecimal 1.0 equals a BigDecimal 1.00.
     */
    public static boolean equals(Object o1, Object o2) {
        if (o1 == o2) {
            return true;
        }
        if (o1 == null || o2 == null) {
            return false;
        }
        // Numbers of the same class use equals, except BigDecimal, whose equals also compares
        // scale and would make 1.0 differ from 1.00.
        if (o1 instanceof Number && o2 instanceof Number
                && (o1.getClass() != o2.getClass() || o1 instanceof BigDecimal)) {
            BigDecimal d1 = toBigDecimal((Number)o1);
            BigDecimal d2 = toBigDecimal((Number)o2);
            // NaN and infinity have no decimal value and fall back to equals, which is false
            // across classes, so a Float NaN does not equal a Double NaN.
            if (d1 != null && d2 != null) {
                return d1.compareTo(d2) == 0;
            }
        }
        return o1.equals(o2);
    }

    /**
     * Returns the exact decimal value of a number, or null for NaN and infinity.
     */
    protected static BigDecimal toBigDecimal(Number n) {
        if (n instanceof BigDecimal) {
            return (BigDecimal)n;
        }
        try {
            // Goes through the string form, so a Double 0.1 becomes exactly 0.1 and not its binary
            // expansion.
            return new BigDecimal(n.toString());
        }
        catch (NumberFormatException e) {
            return null;
        }
    }
}
