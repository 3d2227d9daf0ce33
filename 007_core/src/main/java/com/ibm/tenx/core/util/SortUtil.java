package com.ibm.tenx.core.util;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.i18n.Message;

/**
 * Comparisons for sorting text shown to users, in the order of the current context's locale.
 */
public class SortUtil extends com.ibm.tenx.ws.client.util.SortUtil {

    protected SortUtil() {
    }

    /**
     * Compares two strings with the current context's collator, so case and accents sort as the
     * user's language expects; null sorts first.
     */
    public static int compare(String s1, String s2) {
        if (s1 == s2) {
            return 0;
        }
        if (s1 == null) {
            return -1;
        }
        if (s2 == null) {
            return 1;
        }
        // This needs a current context. Its collator, and so the order, depends on that context's
        // locale.
        int result = Context.currentContext().getCollator().compare(s1, s2);
        // Strings the collator sees as equal are still ordered consistently
        return result != 0 ? result : s1.compareTo(s2);
    }

    /**
     * Compares the translated texts of two messages.
     */
    public static int compare(Message m1, Message m2) {
        // A null message sorts first, like a null string. Both messages are translated on every
        // comparison.
        return compare(m1 == null ? null : m1.translate(), m2 == null ? null : m2.translate());
    }
}
