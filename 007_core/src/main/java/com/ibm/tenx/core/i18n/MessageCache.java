package com.ibm.tenx.core.i18n;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.logging.Logger;

/**
 * A cache for a single locale. This starts at the current locale and moves up
 * until the resource bundle locale matches.
 * In order to determine if the most preferred resource bundle has at least 1 field
 * to match the requested language - the entire bundle must be loaded. Regrettably
 * this means no lazy loading.
 */
class MessageCache
{

  /**
   * Holds trimmed texts only; empty values are never stored, so a lookup returns null for them and
   * callers fall back to English.
   */
  private Map<String, String> _translatedTextByKey = new HashMap<>();

  private Logger _log = Logger.getLogger(MessageCache.class.getName());

  /**
   * Each later base name overwrites equal keys from earlier ones.
   */
  MessageCache(Locale locale, List<String> baseNames)
  {
    for (String baseName : baseNames)
    {
      load(locale, baseName);
    }
  }


  /**
   * Retrieves all the keys in the cache....all Messages that could be retrieved.
   * @return the keys
   */
  public Collection<String> getKeys()
  {
    return _translatedTextByKey.keySet();
  }

  /**
   * Instantiate the bundle and populate the map. This start at the specified
   * locale and moves up the hierarchy (e.g. fr_FR, fr, "") to find a matching
   * property file. Only a bundle whose language matches the requested
   * language is used.
   *
   * @param locale
   *          the locale
   * @param baseName
   *          the bundle base name
   */
  private void load(Locale locale, String baseName)
  {
    ResourceBundle rb = null;
    try
    {
      rb = ResourceBundle.getBundle(baseName, locale, new MyControl());
    }
    catch (final MissingResourceException mre)
    {
    }

    // Lookup can fall back to the root bundle or the default locale; such a bundle is ignored when
    // its language differs, so no foreign text enters this cache.
    if (rb != null && rb.getLocale().getLanguage().equals(locale.getLanguage()))
    {
      for (final Enumeration<String> keys = rb.getKeys(); keys.hasMoreElements();)
      {
        String key = keys.nextElement();
        String text = rb.getString(key);
        if (text != null)
        {
          text = text.trim();
          if (text.length() > 0)
          {
            _translatedTextByKey.put(key, text);

            // if not English locale, check if it's Gender Sensitive Message Key, add duplicate key-value to support GenderSensitiveMessage
            if (!locale.getLanguage().equals("en") &&
                isNotTenxPlatformResourceBundle(baseName) &&
                isForGenderSensitiveMessage(key))
            {
              // The first key to produce a given translated text wins; a real key equal to that
              // text is not overwritten.
              if (!_translatedTextByKey.containsKey(text))
              {
                // Get English message using key on the fly, even the English message has the same value as the translated message for some languages
                String englishValue = new Message(key).translate(Locale.ENGLISH);
                _translatedTextByKey.put(text, englishValue);
              }
            }
          }
        }
      }
    }
    else if (!baseName.endsWith("WorkbenchResourceBundle"))
    {
      // Missing Workbench bundles are not reported
      _log.warning("No resource bundle found like " + baseName + "* for " + locale + "!");
    }
  }

  /**
   * Check bundleBaseName to decide if this is not TenxPlatformResourceBundle
   * @param bundleBaseName
   * @return true if it is not a platform bundle base name
   */
  private static boolean isNotTenxPlatformResourceBundle(String bundleBaseName)
  {
    return !PlatformResourceBundle.isPlatformBundleBaseName(bundleBaseName);
  }

  /**
   * Check whether the key is a special key defined for gender sensitive message
   * @param key
   * @return true if the key matches one of the gender sensitive patterns
   */
  private static boolean isForGenderSensitiveMessage(String key)
  {
    // The dot in these patterns matches any character, and the whole key must match.
    if (key.matches("entity.(.*).name"))
    {
      return true;
    }
    if (key.matches("entity.(.*).plural"))
    {
      return true;
    }
    if (key.matches("entity.(.*).attributes.(.*).label"))
    {
      return true;
    }
    if (key.matches("entity.(.*).attributes.(.*).columnLabel"))
    {
      return true;
    }

    return false;
  }


  /**
   * Get the cached translated text for the specified message key.
   *
   * @param msg
   *          the message
   * @return the translated text or null if not found
   */
  String getText(Message msg)
  {
    return _translatedTextByKey.get(msg.getKey());
  }

  /**
   * Set the translated text for the specified message key.
   *
   * @param msg
   *          the message
   * @param text the translated text
   */
  void setText(Message msg, String text)
  {
    _translatedTextByKey.put(msg.getKey(), text);
  }

  /**
   * Reads only .properties files; a null return lets ResourceBundle try the next candidate locale.
   */
  private final static class MyControl extends ResourceBundle.Control
  {
    @Override
    public ResourceBundle newBundle(final String baseName, final Locale locale, final String format,
        final ClassLoader loader, final boolean reload) throws IllegalAccessException, InstantiationException, IOException
    {
      String bundleName = toBundleName(baseName, locale);
      ResourceBundle bundle = null;

      // We only use property files, not classes.
      final String resourceName = toResourceName(bundleName, "properties");

      final ClassLoader classLoader = loader;
      final boolean reloadFlag = reload;
      InputStream stream = null;

      try
      {
        stream = AccessController.doPrivileged(new PrivilegedExceptionAction<InputStream>()
        {

          @Override
          public InputStream run() throws IOException
          {
            InputStream is = null;

            // On reload the URL connection's caches are off so a changed file is read afresh.
            if (reloadFlag)
            {
              // Reload properties file if newer on disk
              URL url = classLoader.getResource(resourceName);
              if (url != null)
              {
                URLConnection connection = url.openConnection();
                if (connection != null)
                {
                  // Disable caches to get fresh data for reloading.
                  connection.setUseCaches(false);
                  is = connection.getInputStream();
                }
              }
            }
            else
            {
              is = classLoader.getResourceAsStream(resourceName);
            }

            return is;
          }
        });
      }
      catch (final PrivilegedActionException e)
      {
        // run throws only IOException, so the cast holds.
        throw (IOException) e.getException();
      }

      if (stream != null)
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
          // The whole file is buffered so it can be scanned for the encoding marker and then
          // parsed.
          StreamUtil.copy(stream, baos);
        }
        catch (BaseException ex)
        {
          throw new BaseRuntimeException(ex);
        }

        byte[] bytes = baos.toByteArray();

        // Scanned with the platform charset; without the marker the file is parsed as ISO-8859-1.
        boolean utf8 = new String(bytes).indexOf("# NLS_ENCODING=UTF-8") != -1;
        try
        {
          stream = new ByteArrayInputStream(bytes);

          if (utf8)
          {
            // Use UTF-8 if the file contains the UTF-8 marker comment anywhere.
            bundle = new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
          }
          else
          {
            bundle = new PropertyResourceBundle(stream);
          }
        }
        finally
        {
          stream.close();
        }
      }

      return bundle;
    }
  }

}
