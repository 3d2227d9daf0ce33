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
   * A pending removal of the same entity is dropped, then the add is recorded.
   */
  void registerAdded(Entity added)
  {
    Iterator<ChangedValue> iter = _changedValues.iterator();

    while (iter.hasNext())
    {
      ChangedValue changedValue = iter.next();

      if (changedValue.getType() == ChangedValue.ChangeType.ENTITY_REMOVED
          && changedValue.getRemoved().equals(added))
      {
        iter.remove();
      }
    }

    _changedValues.add(new ChangedValue(
        ChangedValue.ChangeType.ENTITY_ADDED, _attribute, added));
  }
  
  /**
   * Removing an entity added earlier drops that add as well, yet the removal is still recorded.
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
      }
    }

    _changedValues.add(new ChangedValue(
        ChangedValue.ChangeType.ENTITY_REMOVED, _attribute, removed));
  }
  
  List<ChangedValue> getChangedValues()
  {
    return _changedValues;
  }
}
