/*
 * Wraps a list of Values as a single Value so that lists can be stored in ComponentValues and
 * changed in place by index.
 */
package com.ibm.tenx.ui.gwt.shared.value;

import java.util.ArrayList;

public class ArrayListValue extends Value
{
  private ArrayList<Value> _list;

  @SuppressWarnings("unused")
  private ArrayListValue()
  {
  }

  public ArrayListValue(ArrayList<Value> list)
  {
    // Keeps the given list itself, so add, remove and update change the caller's list.
    _list = list;
  }

  public ArrayList<Value> get()
  {
    return _list;
  }

  /**
   * An index of -1 appends to the end; any other index inserts at that position and shifts later
   * items right.
   */
  public void add(int index, Value value)
  {
    if (index == -1)
    {
      get().add(value);
    }
    else
    {
      get().add(index, value);
    }
  }

  public void remove(int index)
  {
    get().remove(index);
  }

  public void update(int index, Value value)
  {
    get().set(index, value);
  }

  public String toString()
  {
    return _list.toString();
  }
}
