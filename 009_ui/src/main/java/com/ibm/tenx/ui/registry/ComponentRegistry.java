/*
 * Maps case-insensitive names to component classes and creates instances by name through the
 * no-argument constructor. Names are lowercased on both register and lookup, so "Home" and "home"
 * share one entry, and a later registration replaces an earlier one.
 */
package com.ibm.tenx.ui.registry;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.page.Page;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ComponentRegistry<E>
{
  private Map<String, Class<?extends E>> _classesBySimpleName = new HashMap<String, Class<?extends E>>();

  protected ComponentRegistry()
  {
  }
  
  public void register(Class<?extends E> c)
  {
    register(c.getSimpleName().toLowerCase(), c);
  }
  
  public void register(String name, Class<?extends E> c)
  {
    _classesBySimpleName.put(name.toLowerCase(), c);
  }
  
  public E newInstance(String name)
  {
    try
    {
      // Reflection failures are wrapped in BaseRuntimeException, and an unknown name throws from
      // getClass. A Page receives the name as passed, not lowercased.
      E newInstance = getClass(name.toLowerCase()).newInstance();
      
      if(newInstance instanceof Page)
      {
        ((Page)newInstance).setRegistryName(name);
      }
      return newInstance;
    }
    catch (InstantiationException e)
    {
      throw new BaseRuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new BaseRuntimeException(e);
    }
  }
  
  public Class<? extends E> getClass(String name)
  {
    Class<? extends E> c = _classesBySimpleName.get(name.toLowerCase());
    if (c == null)
    {
      throw new BaseRuntimeException("Unrecognized component name: " + name);
    }
    return c;
  }

  public boolean isRegistered(String name)
  {
    // Any failure, including the unknown-name exception or a null name, counts as not registered.
    try
    {
      getClass(name);
      return true;
    }
    catch(Throwable t)
    {
      return false;
    }
  }
  
  public Collection<String> getRegisteredNames()
  {
    return _classesBySimpleName.keySet();
  }
}
