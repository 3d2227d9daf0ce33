package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Default TableRow implementation which stores data in a map. This is the most commonly used TableRow.
 */
public class DefaultTableRow extends NonVisualComponent implements UpdatableTableRow
{
  public DefaultTableRow()
  {
    // Without a key the id comes from the identity hash, so it is not stable between runs or
    // instances.
    super(false);

    set(Property.COMPONENT_ID, "ROW" + System.identityHashCode(this));
  }

  /**
   * Creates this row with specified key. The key is used by the UI client to track state from update to update. It's
   * useful to use a value that will remain consistent, for example database ids.
   */
  public DefaultTableRow(String key)
  {
    set(Property.COMPONENT_ID, key);
  }

  /**
   * Sets a value in this row for the specified name (usually the column name).
   * 
   * @param column
   * @param value
   */
  public void setRowValue(String column, Object value)
  {
    setValue(column, value);
  }

  /**
   * Sets a value in this row for the specified field column.
   */
  @Override
  public void setValue(String column, Object value)
  {
    setValue(column, value, true);
  }

  void setValue(String column, Object value, boolean trackChanges)
  {
    // trackChanges is passed to putElement; the public setValue always tracks changes.
    putElement(Property.ROW_VALUES, column, value, trackChanges);
  }

  /**
   * Gets a value in this row for the specified field column
   */
  @Override
  public Object getValue(String column)
  {
    return getElement(Property.ROW_VALUES, column);
  }

  @Override
  public Set<String> nameSet()
  {
    Map<?, ?> map = getMap(Property.ROW_VALUES);
    if (map == null)
    {
      // A fresh empty set is returned when no values exist, so callers can read it without a null
      // check.
      return new TreeSet<String>();
    }
    // This is the live key view of the value map, not a copy.
    return (Set<String>) map.keySet();
  }

  public void clear()
  {
    Map<?, ?> map = getMap(Property.ROW_VALUES);
    if (map != null)
    {
      // Component cells keep their component and only have its value cleared; other cells are set
      // to null.
      for (Object key : map.keySet())
      {
        Object value = map.get(key);
        if (value instanceof Component)
        {
          if (value instanceof HasValue<?>)
          {
            ((HasValue<?>) value).setValue(null);
          }
        }
        else
        {
          setRowValue(key + "", null);
        }
      }
    }
  }

  /**
   * Gets a value for a given key as a string.
   */
  public String getString(String column)
  {
    Object value = getValue(column);
    if (value == null)
    {
      return null;
    }
    if (value instanceof String)
    {
      return (String) value;
    }
    else if (value instanceof HasValue)
    {
      try
      {
        // The value is treated as a String-valued HasValue; any ValidationException is rethrown
        // unchecked.
        HasValue<String> hv = GenericsUtil.createParameterizedType(value);
        return hv.getValue();
      }
      catch (ValidationException ve)
      {
        throw new BaseRuntimeException(ve);
      }
    }
    return value.toString();
  }

  /**
   * Returns a collection of all child components including sub children.
   */
  @Override
  public List<Component> getComponents(boolean recursive)
  {
    List<Component> components = super.getComponents(recursive);

    Map<?,?> map = getMap(Property.ROW_VALUES);
    if (map != null)
    {
      for (Object key : map.keySet())
      {
        Object value = map.get(key);
        // Components stored as cell values are reported as children so that they take part in the
        // component tree.
        if (value != null && value instanceof Component)
        {
          if (components == null)
          {
            components = new ArrayList<Component>();
          }
          components.add((Component) value);
          if (recursive)
          {
            List<Component> valueComponents = ((Component) value).getComponents(true);
            if (valueComponents != null)
            {
              components.addAll(valueComponents);
            }
          }
        }
      }
    }
    return components;
  }

  /**
   * This method need not update anything.
   */
  @Override
  protected void updateIdMaybe()
  {
    // nothing to do
  }

  /**
   * Gets the key for this row.
   */
  @Override
  public String getKey()
  {
    return getId();
  }

  /**
   * Gets the parent Table of this row.
   */
  public Table getTable()
  {
    Component parent = getParent();
    while (parent != null)
    {
      if (parent instanceof Table)
      {
        return (Table) parent;
      }
      parent = parent.getParent();
    }
    return null;
  }
}
