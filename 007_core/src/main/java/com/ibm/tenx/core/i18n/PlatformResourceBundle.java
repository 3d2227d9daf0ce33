package com.ibm.tenx.core.i18n;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for resource bundle of Tenx platform
 */
public class PlatformResourceBundle
{
  /**
   * Bundles named here are loaded for every cache and never yield gender-sensitive reverse
   * entries.
   */
  private static List<String> s_platformBundleBaseNames = new ArrayList<String>();

  static
  {
    s_platformBundleBaseNames.add("META-INF/AppResourceBundle");
    s_platformBundleBaseNames.add("META-INF/CoreResourceBundle");
    s_platformBundleBaseNames.add("META-INF/DBResourceBundle");
    s_platformBundleBaseNames.add("META-INF/OpenJPAResourceBundle");
    s_platformBundleBaseNames.add("META-INF/MetadataResourceBundle");
    s_platformBundleBaseNames.add("META-INF/UIResourceBundle");
    s_platformBundleBaseNames.add("META-INF/WorkbenchResourceBundle");
    s_platformBundleBaseNames.add("META-INF/WebServiceResourceBundle");
  }

  /**
   * Get all platform bundle base names
   * @return base name list
   */
  public static List<String> getPlatformBundleBaseNames()
  {
    // The live list is returned, so callers that change it change what counts as a platform
    // bundle.
    return s_platformBundleBaseNames;
  }

  /**
   * Add a platform bundle base name (e.g. of a module's own bundle); a name already present is
   * not added twice
   * @param baseName
   */
  public static void addPlatformBundleBaseName(String baseName)
  {
    if (!s_platformBundleBaseNames.contains(baseName))
    {
      s_platformBundleBaseNames.add(baseName);
    }
  }

  /**
   * Check if baseName is platform bundle base name
   * @param baseName
   * @return true if it is platform bundle base name, otherwise false
   */
  public static boolean isPlatformBundleBaseName(String baseName)
  {
    return s_platformBundleBaseNames.contains(baseName);
  }
}
