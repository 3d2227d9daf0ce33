package com.ibm.tenx.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * Chooses the locale of a request.
 */
public class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * Chooses a locale from a requested locale name and a browser's Accept-Language header.
     * 
     * @param localeName a locale such as "fr_FR" or "fr-FR"; used if it names a known language
     * @param acceptLanguage the Accept-Language header, such as "fr-CH, fr;q=0.9, en;q=0.8"; its
     *          languages are tried by preference, first for an offered locale of {@link Locales}
     *          with the same language and country, then with the same language; if none is
     *          offered, the most preferred language is used as it is
     * @return the locale, or null if neither argument gives one
     */
    public static Locale getDefaultLocale(String localeName, String acceptLanguage) {
        // An explicitly requested locale wins over the header, even when it is not one of the
        // offered locales.
        Locale locale = toLocale(localeName);
        if (locale != null) {
            return locale;
        }

        List<Locale> preferred = parseAcceptLanguage(acceptLanguage);
        // Each preferred language is tried completely, first by exact match and then by language,
        // before the next one is tried. So "fr-CH, en" gives the offered French locale rather than
        // English.
        for (Locale p : preferred) {
            for (Locale offered : Locales.getLocales()) {
                if (offered.equals(p)) {
                    return offered;
                }
            }
            for (Locale offered : Locales.getLocales()) {
                if (offered.getLanguage().equals(p.getLanguage())) {
                    return offered;
                }
            }
        }
        // No offered locale matched, so the most preferred one is returned even though the
        // interface is not offered in it.
        return preferred.isEmpty() ? null : preferred.get(0);
    }

    /**
     * Reads "fr", "fr_FR" or "fr-FR"; null if the text does not name a known language.
     */
    private static Locale toLocale(String name) {
        if (name == null) {
            return null;
        }
        // Both "_" and "-" separate parts. Anything after a third part is ignored, and empty text
        // fails the language check below.
        String[] parts = name.trim().split("[_-]");
        if (parts.length == 0 || !parts[0].matches("[A-Za-z]{2,3}")) {
            return null;
        }
        Locale locale;
        if (parts.length == 1) {
            locale = new Locale(parts[0].toLowerCase());
        }
        else if (parts.length == 2) {
            locale = new Locale(parts[0].toLowerCase(), parts[1].toUpperCase());
        }
        else {
            locale = new Locale(parts[0].toLowerCase(), parts[1].toUpperCase(), parts[2]);
        }
        try {
            // getISO3Language throws MissingResourceException for a language code it does not
            // know, which rejects codes that only look like languages.
            locale.getISO3Language();
        }
        catch (MissingResourceException e) {
            return null;
        }
        return locale;
    }

    private static List<Locale> parseAcceptLanguage(String header) {
        List<Locale> locales = new ArrayList<Locale>();
        if (header == null) {
            return locales;
        }
        final List<Double> weights = new ArrayList<Double>();
        // A range without q weighs 1.0. An unreadable q counts as 0, so the range is dropped just
        // like "q=0".
        for (String range : header.split(",")) {
            String[] parts = range.trim().split(";");
            double q = 1.0;
            for (int i = 1; i < parts.length; i++) {
                String param = parts[i].trim();
                if (param.startsWith("q=")) {
                    try {
                        q = Double.parseDouble(param.substring(2));
                    }
                    catch (NumberFormatException e) {
                        q = 0.0;
                    }
                }
            }
            Locale locale = toLocale(parts[0]);
            // A wildcard range such as "*" gives no locale, so it is skipped.
            if (locale != null && q > 0.0) {
                locales.add(locale);
                weights.add(q);
            }
        }
        // stable sort by descending weight
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < locales.size(); i++) {
            order.add(i);
        }
        // Indices are sorted rather than locales, so the comparator can read each locale's weight
        // from the parallel list.
        Collections.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer i1, Integer i2) {
                return Double.compare(weights.get(i2), weights.get(i1));
            }
        });
        List<Locale> sorted = new ArrayList<Locale>();
        for (Integer i : order) {
            sorted.add(locales.get(i));
        }
        return sorted;
    }
}
