package com.ibm.si.healthcheck.pdf;

import com.ibm.si.healthcheck.Health;

import java.util.Comparator;

// -----------------------------------------------------------------------------
/**
 * A comparator class that is used to bulk sort Health objects by any combination
 * of Name, SubTestName, Severity, and Message.
 * 
 * 
 */
// -----------------------------------------------------------------------------
public class HealthPdfComparator implements Comparator<Health> {

    /**
     * Public enum giving the sorting methods that are available.
     * 
     * 
     */
    public static enum Sorter {
        Name, SubTestName, Severity, Message
    };

    // -------------------------------------------------------------------------
    /**
     * The order in which the sort values are to be applied, from most important
     * to least important.
     */
    // -------------------------------------------------------------------------
    private Sorter[] sortingOrder;

    // -------------------------------------------------------------------------
    /**
     * Sets the order in which the Sorters are to be applied.
     * 
     * @param order
     *            the order in which the Sorters are to be applied. The order is
     *            from most important to least important.
     */
    // -------------------------------------------------------------------------
    public void setSortingOrder(Sorter[] order) {
        sortingOrder = order;
    }

    // -------------------------------------------------------------------------
    /**
     * Sets the Sorter to sort on. This is used when you want to sort on a single
     * field and not multiple fields.
     * 
     * @param sorter
     *            the Sorter to use to sort the Health objects.
     */
    // -------------------------------------------------------------------------
    public void setSorter(Sorter sorter) {
        sortingOrder = new Sorter[1];
        sortingOrder[0] = sorter;
    }

    // -------------------------------------------------------------------------
    /**
     * Private utility method exponentiates an int to another int.
     * 
     * @param base
     *            the base to be raised
     * @param exponent
     *            the power to which the base is to be raised
     * @return base to the power of exponent
     */
    // -------------------------------------------------------------------------
    private static int power(final int base, final int exponent) {
        // Recursive squaring: 10^3 is half = 10^1 = 10, then 10*10*10 = 1000. No overflow check.
        if (exponent == 0) {
            return 1;
        }
        // else
        final int half = power(base, exponent / 2);
        if (exponent % 2 == 0) {
            return half * half;
        }
        // else
        return half * half * base;
    }

    // -------------------------------------------------------------------------
    /**
     * Handles the comparison of two Health objects.
     * 
     * @return an integer representing which object should be given precedence
     *         as a result of a sort. Negative numbers indicate that h1 should
     *         be given precedence. Positive values indicate that h2 should be
     *         given precedence. A value of zero indicates that the two objects
     *         sort equally against each other using the sorters that were
     *         chosen.
     */
    // -------------------------------------------------------------------------
    @Override
    public int compare(final Health h1, final Health h2) {
        // Null sorts before any non-null Health.
        if (h1 == null || h2 == null) {
            if (h1 == null && h2 == null) {
                return 0;
            }
            // else
            if (h1 == null) {
                return -1;
            } // else
            return 1;
        } // else

        int comp = 0;
        // Each key is weighted by a power of 10 by rank, so with three keys the first counts 100,
        // the second 10, the last 1. Each key result is reduced to its sign, so the later weighted
        // results always stay below the earlier weight and the more important key wins.
        // sortingOrder must be set before comparing or this throws NullPointerException.
        for (int i = 0; i < sortingOrder.length; i++) {
            final int multiplier = power(10, sortingOrder.length - i - 1);
            int sort = 0;

            switch (sortingOrder[i]) {
            case SubTestName:
                // If either value is null this key contributes 0, as if equal.
                if (h1.getSubTestName() != null && h2.getSubTestName() != null) {
                    sort = h1.getSubTestName().compareTo(h2.getSubTestName());
                }
                break;
            case Severity:
                if (h1.getSeverity() != null && h2.getSeverity() != null) {
                    sort = h1.getSeverity().compareTo(h2.getSeverity());
                }
                break;
            case Message:
                if (h1.getMessage() != null && h2.getMessage() != null) {
                    sort = h1.getMessage().compareTo(h2.getMessage());
                }
                break;
            case Name:
            // Name is also the fallback for any unlisted Sorter.
            default:
                if (h1.getName() != null && h2.getName() != null) {
                    sort = h1.getName().compareTo(h2.getName());
                }
                break;
            } // end switch
            comp += multiplier * Integer.signum(sort);
        } // end for

        return comp;
    }

}
