/*
 * Collects row keys to add, remove and update on a component, each in its own list. A list is
 * created on its first key and kept free of duplicates. Its getter returns null until then, so
 * callers must handle null as well as a list.
 */
package com.ibm.tenx.ui.gwt.shared.command;

import java.util.ArrayList;

public class RowCommand extends ComponentCommand
{
  private ArrayList<String> _keysToAdd;
  
  private ArrayList<String> _keysToRemove;
  
  private ArrayList<String> _keysToUpdate;
  
  public void addKeyToAdd(String key)
  {
    if(_keysToAdd == null)
    {
      _keysToAdd = new ArrayList<String>();
    }
    
    // A repeated key keeps its first position, and each add scans the list, so the cost grows with
    // its length.
    if(!_keysToAdd.contains(key))
    {
      _keysToAdd.add(key);
    }
  }
  
  public ArrayList<String> getKeysToAdd()
  {
    return _keysToAdd;
  }
  
  public void addKeyToRemove(String key)
  {
    if(_keysToRemove == null)
    {
      _keysToRemove = new ArrayList<String>();
    }
    
    if(!_keysToRemove.contains(key))
    {
      _keysToRemove.add(key);
    }
  }
  
  public ArrayList<String> getKeysToRemove()
  {
    return _keysToRemove;
  }
  
  public void addKeyToUpdate(String key)
  {
    if(_keysToUpdate == null)
    {
      _keysToUpdate = new ArrayList<String>();
    }
    
    if(!_keysToUpdate.contains(key))
    {
      _keysToUpdate.add(key);
    }
  }
  
  public ArrayList<String> getKeysToUpdate()
  {
    return _keysToUpdate;
  }
  
  public String toString()
  {
    return "RowCommand(" + getId() + ", " + "keysToAdd=" + _keysToAdd + ", keysToRemove=" + _keysToRemove + ", keysToUpdate = " + _keysToUpdate + ")";
  }
}
