package com.ibm.tenx.core.util;

import com.ibm.icu.util.Currency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * The currencies offered when no tenant limits the choice.
 */
public class Currencies {

    private Currencies() {
    }

    /**
     * Returns the currencies in legal use today, sorted by ISO 4217 code.
     */
    public static Collection<Currency> getCurrencies() {
        // Worked out again on each call, so currencies drop out of the list once they are
        // withdrawn.
        Date now = new Date();
        List<Currency> currencies = new ArrayList<Currency>();
        for (Currency currency : Currency.getAvailableCurrencies()) {
            // Passing now as both ends keeps only currencies in use today. Withdrawn currencies
            // are left out.
            if (Currency.isAvailable(currency.getCurrencyCode(), now, now)) {
                currencies.add(currency);
            }
        }
        // Sorting by code makes the order independent of the locale and of the library's order.
        Collections.sort(currencies, new Comparator<Currency>() {
            @Override
            public int compare(Currency c1, Currency c2) {
                return c1.getCurrencyCode().compareTo(c2.getCurrencyCode());
            }
        });
        return currencies;
    }
}
