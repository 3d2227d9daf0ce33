package com.ibm.tenx.core.util;

import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The locales the user interface is offered in when no tenant limits the choice. Text without a
 * translation for one of them falls back to English.
 */
public class Locales {

    /**
     * Order matters: LocaleUtil returns the first offered locale of a language. So "en-GB" gives
     * English (United States), and "zh" gives Simplified Chinese.
     */
    private static final List<Locale> LOCALES = Collections.unmodifiableList(Arrays.asList(
        Locale.US, Locale.GERMANY, new Locale("es", "ES"), Locale.FRANCE, Locale.ITALY, Locale.JAPAN,
        Locale.KOREA, new Locale("pt", "BR"), Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE));

    private Locales() {
    }

    /**
     * Returns the locales, English (United States) first.
     */
    public static Collection<Locale> getLocales() {
        // A copy, so callers may change the result without affecting the list.
        return new ArrayList<Locale>(LOCALES);
    }

    /**
     * Returns the locales sorted by their names as shown in the given locale.
     */
    public static List<Locale> getLocales(final Locale displayLocale) {
        final Locale inLocale = displayLocale == null ? Locale.getDefault() : displayLocale;
        // The collator orders accented and non-Latin names as the display locale sorts them.
        final Collator collator = Collator.getInstance(inLocale);
        List<Locale> locales = new ArrayList<Locale>(LOCALES);
        Collections.sort(locales, new Comparator<Locale>() {
            @Override
            public int compare(Locale l1, Locale l2) {
                return collator.compare(l1.getDisplayName(inLocale), l2.getDisplayName(inLocale));
            }
        });
        return locales;
    }
}
