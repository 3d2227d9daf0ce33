/*
 * Removes from the application's own resource bundles every framework message whose value matches
 * the framework's translation for the same locale. cleanResourceBundle scans the META-INF
 * directory and picks locale-suffixed properties files that are not framework bundles. For each
 * one it loads the framework bundles for its locale through MyControl, caching the merged result
 * per Locale. Each file is read line by line with continuation lines joined. Only comments, blank
 * lines, lines without an equals sign, and keys whose value differs from the framework text are
 * written back.
 */
package com.ibm.tenx.workbench.codegen;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.workbench.WorkbenchProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Scanner;

public class ResourceBundleCleanerUtility {

  /**
   * Framework base names serve two purposes: they are the classpath bundles to load, and they mark
   * framework files in the directory so those files are never rewritten.
   */
  private static List<String> s_baseNames = new ArrayList<String>();

  private static final String NEW_LINE = System.getProperty("line.separator");
  
  /**
   * Merged framework messages per locale. The map is never cleared, so each locale is read once
   * per class load; the synchronized entry point guards it.
   */
  private static Map<Locale, Map<String, Object>> s_frameworkMessageCache = new HashMap<Locale, Map<String,Object>>();
  
  
  static 
  {
    s_baseNames.add("META-INF/AppResourceBundle");
    s_baseNames.add("META-INF/CoreResourceBundle");
    s_baseNames.add("META-INF/DBResourceBundle");
    s_baseNames.add("META-INF/OpenJPAResourceBundle");
    s_baseNames.add("META-INF/MetadataResourceBundle");
    s_baseNames.add("META-INF/UIResourceBundle");
    s_baseNames.add("META-INF/WorkbenchResourceBundle");
    s_baseNames.add("META-INF/WebServiceResourceBundle");
  }
  
  
  
  
  
  public synchronized static void cleanResourceBundle() throws IOException, FileException
  {
    String metaInfDirectory = WorkbenchProperties.getMetaInfDirectory();
    IFile f = new DiskFile(metaInfDirectory);

    for (IFile propFile : f.list())
    {
      // Example: UIResourceBundle_de.properties is a framework base name and is skipped, while
      // MyBundle_de.properties is cleaned with Locale de, provided de is an available language.
      if (isResourceBundle(propFile) && !isFrameWorkResourceBundle(getBaseNameofFile(propFile)))
      {
        Locale l = getLocaleFromResourceFileName(propFile);

        cleanIndividualBundle(propFile, l, s_baseNames);

      }
    }
    
  }

  protected static void cleanIndividualBundle(IFile propFile, Locale l, List<String> frameworkMessageBaseNames) throws IOException, FileException
  {
    StringBuilder builder = new StringBuilder();

    Map<String, Object> frameWorkMessages;
    // A locale with no framework translations caches an empty map, so it is not reloaded either.
    if (!s_frameworkMessageCache.containsKey(l))
    {
      frameWorkMessages = getFrameWorkMessageTranslations(l, frameworkMessageBaseNames);
      s_frameworkMessageCache.put(l, frameWorkMessages);
    }
    else
    {
      frameWorkMessages = s_frameworkMessageCache.get(l);
    }

    Scanner scan = new Scanner(new File(propFile.toString()));

    try
    {
      while (scan.hasNextLine())
      {
        String lineString = scan.nextLine();

        // A physical line ending in backslash, n, backslash continues its value on the next line.
        if (!lineString.endsWith("\\n\\"))
        {
          writeLineToBufferIfAppropriate(builder, frameWorkMessages, lineString);
        }
        else
        {
          // join the continuation lines of a multi-line value
          String nextLine = scan.nextLine();

          // Example: the lines a=one\n\ and two join into a=one\n\two, and the replace below turns
          // each \n\ into a real newline inside the value.
          while (nextLine.endsWith("\\n\\") && scan.hasNextLine())
          {
            lineString += nextLine;
            nextLine = scan.nextLine();

          }

          lineString += nextLine;

          lineString = StringUtil.replace(lineString, "\\n\\", "\n");

          writeLineToBufferIfAppropriate(builder, frameWorkMessages, lineString);

        }
      }

      // The file is rewritten only after every line has been read, from the rebuilt buffer.
      FileUtil.write(propFile, builder.toString(), true);
    }
    finally
    {
      if (scan != null)
      {
        scan.close();
      }
    }

  }

  private static void writeLineToBufferIfAppropriate(StringBuilder builder,
      Map<String, Object> frameWorkMessages, String lineString)
  {
    // Comment and blank lines are kept, and blank lines are written with the platform line
    // separator.
    if (lineString.startsWith("#"))
    {
      builder.append(lineString).append(NEW_LINE);
    }
    else if (lineString.isEmpty())
    {
      builder.append(NEW_LINE);
    }
    else
    {
      int index = lineString.indexOf("=");
      if (index < 0)
      {
        // not a key=value line, keep it as is
        builder.append(lineString).append(NEW_LINE);
        return;
      }
      // The key is everything before the first equals sign, unchanged; an equals sign at the very
      // end gives an empty value.
      String key = lineString.substring(0, index);
      String value = "";
      if (index < lineString.length() - 1)
      {
        value = lineString.substring(index + 1);
      }

      // framework messages identical to the framework translation are dropped
      if (key.startsWith("com.ibm.tenx") && frameWorkMessages.containsKey(key)
          && frameWorkMessages.get(key) != null
          && frameWorkMessages.get(key).equals(value))
      {
      }
      else
      {
        // Keys without the framework prefix, keys absent from the framework bundles, and values
        // that differ from the framework text are all kept, so overrides survive.
        append(builder, key, value);
      }
    }
  }



  /**
   * Returns the name up to the first underscore. The only caller checks isResourceBundle first, so
   * the underscore is present.
   */
  private static String getBaseNameofFile(IFile f)
  {
    int index = f.getName().indexOf("_");
    return f.getName().substring(0, index);

  }

  /**
   * Real newlines in a value are written back as \n\ plus a line break, reversing the join done
   * while reading.
   */
  private static void append(StringBuilder sb, String fullKey, String text)
  {
    text = StringUtil.replace(text, "\n", "\\n\\" + NEW_LINE);
    sb.append(fullKey).append("=").append(StringUtil.toString(text, true, false, true)).append(
        NEW_LINE);
  }


  /**
   * On duplicate keys, later base names overwrite earlier ones. A missing bundle skips only that
   * base name.
   */
  private static Map<String, Object> getFrameWorkMessageTranslations(Locale l, List<String> frameworkMessageBaseNames)
  {
    Map<String, Object> frameWorkMessages = new HashMap<String, Object>();
    for (String baseName : frameworkMessageBaseNames)
    {
      try
      {
        ResourceBundle rb = ResourceBundle.getBundle(baseName, l, new MyControl());

        // getBundle can fall back to the default locale or the base bundle. Requiring the same
        // language keeps those fallback messages out, so a fr file is not cleaned against the base
        // bundle's text.
        if (rb.getLocale().getLanguage().equals(l.getLanguage()))
        {
          Enumeration<String> keys = rb.getKeys();
  
          while (keys.hasMoreElements())
          {
            String key = keys.nextElement();
            frameWorkMessages.put(key, rb.getObject(key));
          }
        }
      }
      catch(MissingResourceException mre)
      {
        // no framework bundle for this base name
      }
    }

    return frameWorkMessages;
  }

  
  private static String availableLocalesRegex()
  {
    // Builds an alternation of every language code the runtime reports, which isResourceBundle
    // uses to accept only locale-suffixed names.
    String result = "(";

    for (Locale l : Locale.getAvailableLocales())
    {
      result += l.getLanguage() + "|";

    }
    result += ")";

    return result;
  }

  private static boolean isFrameWorkResourceBundle(String baseName)
  {
    return s_baseNames.contains("META-INF/" + baseName);
  }

  private static Locale getLocaleFromResourceFileName(IFile propsFile)
  {
    // The text between the first underscore and .properties, lowercased, becomes the language;
    // MyBundle_DE.properties gives de.
    String name = propsFile.getName();
    int index1 = name.indexOf("_");
    int index2 = name.indexOf(".properties");

    return new Locale(name.substring(index1 + 1, index2).toLowerCase());
  }

  private static boolean isResourceBundle(IFile propFile)
  {
    return propFile.getName().matches("(.*)_" + availableLocalesRegex() + ".properties");
  }

  /**
   * Loads each candidate as a properties file from the class loader and reads it as UTF-8 when the
   * file contains the NLS_ENCODING=UTF-8 marker comment. The format argument is not consulted.
   */
  private static final class MyControl
      extends ResourceBundle.Control
  {
    @SuppressWarnings("resource")
    @Override
    public ResourceBundle newBundle(
        String baseName, final Locale locale, final String format, final ClassLoader loader,
        final boolean reload) throws IllegalAccessException, InstantiationException, IOException
    {
      String bundleName = toBundleName(baseName, locale);
      ResourceBundle bundle = null;

      final String resourceName = toResourceName(bundleName, "properties");

      // Prepare the arguments for privileged actions
      @SuppressWarnings("hiding")
      final ClassLoader classLoader = loader;
      @SuppressWarnings("hiding")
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
            // On reload the resource is opened through its URL connection; otherwise the class
            // loader's stream is used directly.
            if (reloadFlag)
            {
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
      catch (PrivilegedActionException e)
      {
        // run throws only IOException, so the cast holds.
        throw (IOException)e.getException();
      }

      // A null stream yields a null bundle, which lets ResourceBundle.Control go on to the next
      // candidate name.
      if (stream != null)
      {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
          StreamUtil.copy(stream, baos);
        }
        catch (BaseException e)
        {
          throw new BaseRuntimeException(e);
        }
        byte[] bytes = baos.toByteArray();
        // The marker is searched for in the bytes decoded with the platform charset, and the bytes
        // are then reparsed from memory because the original stream is used up.
        boolean utf8 = new String(bytes).indexOf("# NLS_ENCODING=UTF-8") != -1;
        try
        {
          stream = new ByteArrayInputStream(bytes);
          if (utf8)
          {
            bundle = new PropertyResourceBundle(new InputStreamReader(stream, "UTF-8"));
          }
          else
          {
            // Without the marker, the byte-stream constructor decides the decoding.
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
