package com.ibm.tenx.workbench.i18n;

import com.ibm.tenx.core.exception.BaseRuntimeException;

import java.util.Locale;

/**
 * This class contains Internationalization (I18n) utility methods...
 * 
 */
public class I18nUtil {

    /**
     * Holds only static helpers, so instances are never created.
     */
    private I18nUtil() {
    }

    /**
     * Get a Locale for a given resource bundle file name (e.g., ResourceBundle_en.properties ==>
     * Locale('en')
     * 
     * @param resourceBundleFileName The name of a resource bundle filename upon which a Locale can
     * be created from.
     * @return a Locale for a given resource bundle file name (e.g., ResourceBundle_en.properties
     * ==> Locale('en')
     * @throws BaseRuntimeException if the input resourceBundleFileName's resource name is not well
     * formed
     */
    public static Locale getLocaleFromResourceFileName(String resourceBundleFileName)
    {
        // Throws BaseRuntimeException for badly formed names, so callers get a Locale only for
        // names that passed validation.
        String languageCode = getLanguageCodeFromResourceFileName(resourceBundleFileName);
        if (languageCode.equals("template"))
            return new Locale("template");
        return new Locale(languageCode);
    }

    /**
     * Is the language code an installed Locale Language?
     * 
     * @param languageCode The language code to check to see if it is in the available Locale
     * Language List...
     * @return true if the language code is an installed Locale Language, false otherwise...
     */
    public static boolean isLanguageInAvailableLocaleList(String languageCode)
    {
        // Compares the language part only, so "en" matches any installed English locale, whatever
        // its country.
        Locale[] installedLocaleList = Locale.getAvailableLocales();

        for (Locale installedLocale : installedLocaleList)
        {
            if (installedLocale.getLanguage().equals(languageCode))
                return true;
        }
        return false;
    }

    /**
     * Is the Locale Language an installed Locale Language?
     * 
     * @param locale The locale to check to see if it is in the available Locale Language List...
     * @return true if the Locale Language is an installed Locale Language, false otherwise...
     */
    public static boolean isLocaleLanguageInAvailableLocaleList(Locale locale)
    {
        Locale[] installedLocaleList = Locale.getAvailableLocales();

        for (Locale installedLocale : installedLocaleList)
        {
            // Same test as isLanguageInAvailableLocaleList, but it reads the language from the
            // given Locale.
            if (installedLocale.getLanguage().equals(locale.getLanguage()))
                return true;
        }
        return false;
    }

    /**
     * Get a language code from a resource bundle file name (e.g., ResourceBundle_en.properties ==>
     * en)
     * 
     * @param resourceBundleFileName The name of a resource bundle filename upon which a language
     * code can be extracted from.
     * @return a language code from a resource bundle file name (e.g.,
     * ResourceBundle_en.properties ==> en)
     * @throws BaseRuntimeException if the input resourceBundleFileName's resource name is not well
     * formed
     */
    public static String getLanguageCodeFromResourceFileName(String resourceBundleFileName)
    {
        // The plain bundle with no language suffix is the English default:
        // "ResourceBundle.properties" gives "en".
        if (resourceBundleFileName.equalsIgnoreCase("ResourceBundle.properties"))
            return Locale.ENGLISH.getLanguage();

        // The template bundle is a special case and is returned before the two-letter check, which
        // would accept it only by its first two letters.
        if (resourceBundleFileName.equalsIgnoreCase("ResourceBundle_template.properties"))
            return "template";

        String invalidResourceBundleFileName =
                "The resource bundle file name is not well formed:  " + resourceBundleFileName;

        // This check is case-sensitive, while the suffix check below ignores case.
        if (!resourceBundleFileName.startsWith("ResourceBundle"))
            throw new BaseRuntimeException(invalidResourceBundleFileName);

        if (!resourceBundleFileName.toLowerCase().endsWith(".properties"))
        {
            throw new BaseRuntimeException(invalidResourceBundleFileName);
        }
        // A suffix like ".PROPERTIES" passes endsWith after toLowerCase but gives -1 here, and
        // that is rejected by the "<= 0" test.
        int dotChar = resourceBundleFileName.indexOf(".properties");
        if (dotChar <= 0)
        {
            throw new BaseRuntimeException(invalidResourceBundleFileName);
        }
        // The language code is taken from the first underscore, so
        // "ResourceBundle_pt_BR.properties" yields "pt_br".
        int underScoreChar = resourceBundleFileName.indexOf('_');
        if (underScoreChar <= 0)
        {
            throw new BaseRuntimeException(invalidResourceBundleFileName);
        }
        if (underScoreChar <= 0)
        {
            throw new BaseRuntimeException(invalidResourceBundleFileName);
        }
        // The underscore must come before ".properties"; otherwise substring would fail with a
        // negative range.
        if (dotChar < underScoreChar || resourceBundleFileName.length() < dotChar)
            throw new BaseRuntimeException(invalidResourceBundleFileName);

        // Example: "ResourceBundle_EN.properties" gives "en". An empty code such as
        // "ResourceBundle_.properties" makes charAt(0) throw StringIndexOutOfBoundsException
        // instead of BaseRuntimeException.
        String languageCode =
                resourceBundleFileName.substring(underScoreChar + 1, dotChar).toLowerCase();

        // Only the first two characters are checked, so longer codes such as "pt_br" still pass.
        if (languageCode.charAt(0) >= 'a' && languageCode.charAt(0) <= 'z'
                && languageCode.charAt(1) >= 'a' && languageCode.charAt(1) <= 'z')
        {
        }
        else
            throw new BaseRuntimeException(
                    "Invalid 2 character langugage code found in resource bundle filename: "
                            + languageCode);

        return languageCode;
    }
}
