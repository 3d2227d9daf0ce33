/*
 * Keeps the net list of additions to and removals from one collection attribute. An add cancels
 * one earlier pending removal of an equal entity, and a removal cancels one earlier pending add,
 * so adding and then removing the same entity leaves no record. getChangedValues returns the live
 * list, so it reflects later registrations.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.Attribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CollectionTracker
{
  private Attribute _attribute;
  private List<ChangedValue> _changedValues = new ArrayList<ChangedValue>();

  CollectionTracker(Attribute attribute)
  {
    _attribute = attribute;
  }
  
  /**
   * A pending removal of the same entity is dropped instead of recording the add.
   */
  void registerAdded(Entity added)
  {
    Iterator<ChangedValue> iter = _changedValues.iterator();

    while (iter.hasNext())
    {
      ChangedValue changedValue = iter.next();

      // Only the first match is dropped: two removals of the same entity followed by one add leave
      // one removal recorded.
      if (changedValue.getType() == ChangedValue.ChangeType.ENTITY_REMOVED
          && changedValue.getRemoved().equals(added))
      {
        iter.remove();
        return;
      }
    }

    _changedValues.add(new ChangedValue(
        ChangedValue.ChangeType.ENTITY_ADDED, _attribute, added));
  }
  
  /**
   * Removing an entity added earlier drops that add instead of recording the removal.
   */
  void registerRemoved(Entity removed)
  {
    Iterator<ChangedValue> iter = _changedValues.iterator();

    while (iter.hasNext())
    {
      ChangedValue changedValue = iter.next();

      if (changedValue.getType() == ChangedValue.ChangeType.ENTITY_ADDED
          && changedValue.getAdded().equals(removed))
      {
        iter.remove();
        return;
      }
    }

    _changedValues.add(new ChangedValue(
        ChangedValue.ChangeType.ENTITY_REMOVED, _attribute, removed));
  }
  
  /**
   * The list itself is returned, not a copy, so changes made by the caller alter what this tracker
   * records.
   */
  List<ChangedValue> getChangedValues()
  {
    return _changedValues;
  }
}
