package com.ibm.tenx.core.i18n;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Concrete default version of MessageManager.
 */
public class DefaultMessageManager implements MessageManager
{
 /**
  * Base names are searched in list order, and each later bundle's keys overwrite earlier ones in a
  * cache, so a caller's base names win over the platform ones.
  */
 private static final List<String> s_baseNames = new ArrayList<String>();

  /*
   * A map of message caches per locale (or less if a language is already
   * present with a different locale).
   */
 private static final Map<Locale, MessageCache> s_cachesByLocale = new HashMap<Locale, MessageCache>();

 /*
  * The default (English) cache. It is reset when the base names change and
  * re-initialized on next use.
  */
  private static MessageCache s_defaultCache;

 /**
  * Add the default base names and initialize.
  */
 static
 {
   // Runs setBaseNames so the platform and META-INF names are present before the first lookup,
   // then warms the English cache.
   List<String> emptyList = new ArrayList<String>();
   setBaseNames(emptyList);
   getCache(Locale.ENGLISH);
 }

 /**
  * @see MessageManager#getText(Message , Locale)
  */
 @Override
 public String getText(Message msg, Locale locale)
 {
   return getCache(locale).getText(msg);
 }

 /**
  * @see MessageManager#setText(Message, Locale, String)
  */
 @Override
 public void setText(Message msg, Locale locale, String text)
 {
    getCache(locale).setText(msg, text);
 }

 /**
  * Get the text cache for a given locale.
  *
  * @param locale
  *          the locale
  * @return the cache
  */
 private synchronized static MessageCache getCache(Locale locale)
 {
   MessageCache cache = s_cachesByLocale.get(locale);

   // get the first cache that matches the given language
   if (cache == null)
   {
     // Locales whose keys match share one cache, so every English locale maps to the single "en"
     // cache, while other languages match only on the same country and variant.
     String key = getKey(locale);
     for (Locale aLocale : s_cachesByLocale.keySet())
     {
       if (getKey(aLocale).equals(key))
       {
         // The map entry stays under the locale that first created the cache; the requested locale
         // is not added as a new key.
         locale = aLocale;
         cache = s_cachesByLocale.get(locale);
         break;
       }
     }
   }

   if (cache == null)
   {
     try
     {
       // A failed load falls back to the English cache and stores it under this locale, so later
       // lookups for it return English text without retrying.
       cache = new MessageCache(locale, s_baseNames);
     }
     catch (Throwable t)
     {
       t.printStackTrace(System.err);
       cache = getDefaultCache();
     }
     s_cachesByLocale.put(locale, cache);
   }

   return cache;
 }

 /**
  * Get the default (English) cache.
  *
  * @return the cache
  */
 private synchronized static MessageCache getDefaultCache()
 {
   if (s_defaultCache == null)
   {
     s_defaultCache = new MessageCache(Locale.ENGLISH, s_baseNames);
   }
   return s_defaultCache;
 }

 /**
  * Reset the bundle base names and clear the cache.
  *
  * @param baseNames
  *          the list of new base names
  */
 public synchronized static void setBaseNames(List<String> baseNames)
 {
   s_baseNames.clear();
   // Add platform bundle base names
   s_baseNames.addAll(PlatformResourceBundle.getPlatformBundleBaseNames());

   // Add the generic base name under 'META-INF/'
   s_baseNames.add("META-INF/ResourceBundle");

   for (String baseName : baseNames)
   {
     if (!s_baseNames.contains(baseName))
     {
       s_baseNames.add(baseName);
     }
   }
   // Caches were built from the old list, so they are dropped and rebuilt on next use.
   s_cachesByLocale.clear();
   s_defaultCache = null;
 }

 /**
  * Get the list of base names.
  *
  * @return the list
  */
 public synchronized static List<String> getBaseNames()
 {
   return Collections.unmodifiableList(s_baseNames);
 }

 /**
  * Add a bundle base name to the list.
  *
  * @param baseName
  *          the base name
  */
 public synchronized static void addBaseName(String baseName)
 {
   // Unlike setBaseNames, this does not clear existing caches, so the new name only affects caches
   // created afterwards.
   if (!s_baseNames.contains(baseName))
   {
     s_baseNames.add(baseName);
   }
 }

 /**
  * Remove a bundle base name from the list.
  *
  * @param baseName
  *          the base name
  */
 public synchronized static void removeBaseName(String baseName) throws BaseException
 {
   if (!s_baseNames.contains(baseName))
   {
     throw new BaseException(CoreMessages.X_IS_NOT_A_VALID_Y.args(baseName,
           "base names"));
   }

   // Existing caches keep the texts loaded from this bundle until setBaseNames clears them.
   s_baseNames.remove(baseName);
 }

 /**
  * Get a cache key for the language, country and variant.
  *
  * @param locale
  *          the locale
  * @return the key
  */
 private static String getKey(Locale locale)
 {
   // English ignores country and variant, so "en_US" and "en_GB" give "en"; "fr_CA" gives "fr_CA_"
   // with an empty variant.
   if (locale.getLanguage().equals("en"))
   {
     return "en";
   }
   else
   {
     StringBuffer key = new StringBuffer();
     key.append(locale.getLanguage());
     key.append("_");
     key.append(locale.getCountry());
     key.append("_");
     key.append(locale.getVariant());
     return key.toString();
   }
 }
/**
 * Gets all the messages in the default (English) cache.
 * @return list of the messages.
 */
  @Override
  public Collection<Message> getMessages()
  {
    List<Message> messages = new ArrayList<Message>();
    // Keys come only from the English cache, so keys that exist only in other languages are not
    // listed.
    for(String key : getDefaultCache().getKeys())
    {
      messages.add(new Message(key));
    }
    return messages;
  }

}
