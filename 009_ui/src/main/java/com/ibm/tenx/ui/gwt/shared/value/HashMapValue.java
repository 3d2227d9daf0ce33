/*
 * Wraps a map from names to Values as a single Value; get returns the map itself, so callers can
 * change its entries in place.
 */
package com.ibm.tenx.ui.gwt.shared.value;

import java.util.HashMap;

public class HashMapValue extends Value
{
  private HashMap<String,Value> _map;

  @SuppressWarnings("unused")
  private HashMapValue()
  {
  }

  public HashMapValue(HashMap<String,Value> map)
  {
    _map = map;
  }

  public HashMap<String,Value> get()
  {
    return _map;
  }

  public String toString()
  {
    return _map.toString();
  }
}
