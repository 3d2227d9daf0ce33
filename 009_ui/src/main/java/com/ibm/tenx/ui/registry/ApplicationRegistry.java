package com.ibm.tenx.ui.registry;

import com.ibm.tenx.ui.page.Page;

import java.io.Serializable;

/**
 * Registry that pages can be registered in, by class or under a chosen name.
 */
public interface ApplicationRegistry extends Serializable
{
  /**
   * Register the given class with its name as the key
   * @param pageClass
   */
  public void register(Class<?extends Page> pageClass);

  /**
   * Register the given class with the specified key
   * @param name
   * @param pageClass
   */
  public void register(String name, Class<?extends Page> pageClass);
}
