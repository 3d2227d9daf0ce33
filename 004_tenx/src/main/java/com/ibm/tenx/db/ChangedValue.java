/*
 * Records one change to an entity attribute: either an old and new value pair, or an entity added
 * to or removed from a collection attribute. For the add and remove kinds the entity is stored as
 * the new value, so getAdded and getRemoved read the same field and the old value stays null.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.Attribute;

public class ChangedValue
{
  public enum ChangeType
  {
    VALUE_CHANGED, ENTITY_ADDED, ENTITY_REMOVED
  };

  private ChangeType _type;
  private Attribute _attribute;
  private Object _oldValue;
  private Object _newValue;

  ChangedValue(Attribute attribute, Object oldValue, Object newValue)
  {
    _type = ChangeType.VALUE_CHANGED;
    _attribute = attribute;
    _oldValue = oldValue;
    _newValue = newValue;
  }

  /**
   * The type comes from the caller; getAdded and getRemoved cast _newValue, so calling them on a
   * VALUE_CHANGED record whose new value is not an Entity throws ClassCastException.
   */
  ChangedValue(ChangeType type, Attribute attribute,
    Entity entityAddedOrRemoved)
  {
    _attribute = attribute;
    _type = type;
    _newValue = entityAddedOrRemoved;
  }

  public ChangeType getType()
  {
    return _type;
  }

  public Attribute getAttribute()
  {
    return _attribute;
  }

  public Object getOldValue()
  {
    return _oldValue;
  }

  public Object getNewValue()
  {
    return _newValue;
  }

  public Entity getAdded()
  {
    return (Entity)_newValue;
  }

  public Entity getRemoved()
  {
    return (Entity)_newValue;
  }

  @Override
  public String toString()
  {
    // Example: an added entity prints as EntityAdded(attr: entity), and any other type uses the
    // ValueChanged(attr: old -> new) form.
    switch (getType())
    {
      case ENTITY_ADDED:
        return "EntityAdded(" + getAttribute() + ": " + getAdded() + ")";
      case ENTITY_REMOVED:
        return "EntityRemoved(" + getAttribute() + ": " + getRemoved() + ")";
      default:
        return "ValueChanged(" + getAttribute() + ": " + getOldValue() + " -> " + getNewValue() + ")";
    }
  }
}
