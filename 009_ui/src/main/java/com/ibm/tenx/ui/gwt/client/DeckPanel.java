/*
 * A deck that shows one child at a time, chosen by the first entry of the SELECTED_INDICES
 * property. The choice is kept in _selectedIndex, so an index that names a child not yet added is
 * shown by add once enough children exist. Other property changes, child lookups and removals go
 * to WidgetUtil, and isEnabled returns false for every event type.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

public class DeckPanel
  extends com.google.gwt.user.client.ui.DeckPanel
  implements IComponent
{
  /**
   * -1 means no selection; the visible widget is then left as it is.
   */
  private int _selectedIndex = -1;

  /**
   * The component values are not used.
   */
  public DeckPanel(ComponentValues values)
  {

  }

  /**
   * Only the first list entry counts, so [2, 0] selects index 2. A null or empty list gives -1.
   */
  public void set(Property property, Value value)
  {
    if (property == Property.SELECTED_INDICES)
    {
      List<Value> selectedIndices = ValueUtil.getList(value);
      _selectedIndex = -1;
      if (selectedIndices != null && !selectedIndices.isEmpty())
      {
        _selectedIndex = ValueUtil.getInt(selectedIndices.get(0));
      }

      setSelectedIndex(_selectedIndex);
    }
    else
    {
      WidgetUtil.set(this, property, value);
    }
  }

  /**
   * The index is stored even when there are not enough widgets yet. With -1, no widget is shown
   * here.
   */
  private void setSelectedIndex(int selectedIndex)
  {
    _selectedIndex = selectedIndex;
    if (_selectedIndex >= 0 && getWidgetCount() > _selectedIndex)
    {
      showWidget(selectedIndex);
    }
  }

  @Override
  public List<IComponent> getComponents()
  {
    return getComponents(false);
  }

  @Override
  public List<IComponent> getComponents(boolean recursive)
  {
    return WidgetUtil.getComponents(this, recursive);
  }

  /**
   * An index of -1 appends; any other index inserts, which can shift which child the stored index
   * names. For example, with index 2 selected and two children present, adding a third shows it at
   * once.
   */
  @Override
  public void add(IComponent component, int index)
  {
    if (index == -1)
    {
      add((Widget)component);
    }
    else
    {
      insert((Widget)component, index);
    }

    if (_selectedIndex >= 0 && getVisibleWidget() != _selectedIndex && getWidgetCount() > _selectedIndex)
    {
      showWidget(_selectedIndex);
    }
  }

  @Override
  public void remove(String id)
  {
    WidgetUtil.remove(this, id);
  }

  @Override
  public String getID()
  {
    return getElement().getId();
  }

  @Override
  public void add(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void remove(Property property, int index)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * Events cannot be enabled; the request is ignored.
   */
  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {

  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    return false;
  }

  @Override
  public void put(Property property, String key, Value value)
  {
    WidgetUtil.put(this, property, key, value);
  }

  @Override
  public void remove(Property property, String key)
  {
    WidgetUtil.remove(this, property, key);
  }
}
