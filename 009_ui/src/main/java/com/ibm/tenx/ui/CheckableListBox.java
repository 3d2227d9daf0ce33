package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list that contains a checkbox next to each item in the list. This component is similar to a
 * {@link ListBox}, but it displays a collection of checkboxes, uses classes to hold the state for
 * the checkboxes, has methods for enabling and checking specific checkboxes, and overrides the
 * methods for the selected indices.
 * 
 * @param <T> the type of object in the list box
 */
public class CheckableListBox<T> extends ListBoxBase<T>
{
  private static final Logger s_log = Logger.getLogger(CheckableListBox.class);

  private ComponentType _type = ComponentType.CHECKABLE_LIST_BOX;

  public CheckableListBox()
  {
    super();
    setHeightInTermsOfItems(20);
    updateAriaAttributes();
  }

  @Override
  protected ComponentType getType()
  {
    if (_type == null)
    {
      return ComponentType.CHECKABLE_LIST_BOX;
    }
    else
    {
      return _type;
    }
  }

  @Override
  public void addItem(T item, Object displayValue, int index)
  {
    // Duplicates are ignored: an item already in the list adds no second checkbox, but the ARIA
    // attributes are still refreshed below.
    if (!getItems().contains(item))
    {
      // An index of -1 appends at the end; any other index inserts there, so the items list and
      // the checkbox elements stay in the same order.
      if (index == -1)
      {
        getItems().add(item);
        ItemCheckBox checkBox = new ItemCheckBox(item, toString(displayValue));
        addElement(Property.ITEMS, checkBox);
      }
      else
      {
        getItems().add(index, item);
        ItemCheckBox checkBox = new ItemCheckBox(item, toString(displayValue));
        addElement(Property.ITEMS, checkBox, index);
      }
    }
    updateAriaAttributes();
  }

  /**
   * Enables or disables the checkbox in the list with the corresponding item. If no such item
   * exists then throw an exception.
   * 
   * @param item Enable or disable the checkbox associated with this item.
   * @param enabled True to enable the checkbox and false to disable the checkbox.
   */
  public void setCheckBoxEnabled(T item, boolean enabled)
  {
    CheckBox cbx = getCheckBox(item);
    cbx.setEnabled(enabled);
  }

  /**
   * Set or reset the checkbox in the list with the corresponding item. If no such item exists then
   * throw an exception.
   * 
   * @param item Set or reset the checkbox associated with this item.
   * @param value True to check the checkbox and false to uncheck the checkbox.
   */
  public void setCheckBoxValue(T item, boolean value)
  {
    CheckBox cbx = getCheckBox(item);
    cbx.setValue(value);
  }

  /**
   * Returns the check box with the given item. If no check box with the given item is found then
   * return null.
   * 
   * @param item Get the check box that matches with this item.
   * @return Get a reference to the check box that matches with the given item.
   */
  public CheckBox getCheckBox(T item)
  {
    // Matching uses equals(), as addItem does through contains(); if no checkbox matches, null is
    // returned.
    List<ItemCheckBox> cbxList = (List) get(Property.ITEMS);
    for (ItemCheckBox cbx : cbxList)
    {
      if (item == null ? cbx.getItem() == null : item.equals(cbx.getItem()))
      {
        return cbx;
      }
    }
    return null;
  }

  @Override
  public void setPlaceholder(Object placeholder)
  {
  }

  @Override
  public void ensureSelectedIndexIsSet()
  {
  }

  /**
   * Renders the selected indices. Returns an empty list, instead of null, if no indices were found.
   */
  @Override
  protected List<Integer> getSelectedIndices()
  {
    // SELECTED_INDICES may never have been set; callers get a fresh empty list then, which is not
    // stored back.
    List<Integer> selectedIndices = (List) get(Property.SELECTED_INDICES);
    if (selectedIndices == null)
    {
      selectedIndices = new ArrayList();
    }
    return selectedIndices;
  }

  @Override
  public void setSelectedItems(Collection<T> items)
  {
    // This list starts out empty and stays empty if the items collection is empty.
    List<Integer> selectedIndices = new ArrayList();
    if (items != null)
    {
      for (T item : items)
      {
        // Lookup here uses equals() through indexOf, as getCheckBox does.
        int index = getItems().indexOf(item);
        if (index == -1)
        {
          // The given selection wasn't in the list
          switch (getInvalidItemMode())
          {
            case ADD:
              // After adding, the item is looked up again because addItem may have placed it
              // anywhere; the new index is what gets selected.
              addItem(item);
              index = getItems().indexOf(item);
              selectedIndices.add(index);
              break;
            case COMPLAIN:
              throw new BaseRuntimeException("Invalid item given to ListBox: " + item);
            case IGNORE:
              s_log.warn("Ignoring the requested item to select (" + item
                  + ") because it did not match any items: " + getItems());
              break;
            default:
              throw new BaseRuntimeException();
          }
        }
        else
        {
          selectedIndices.add(index);
        }
      }
    }
    set(Property.SELECTED_INDICES, selectedIndices);
  }

  @Override
  public T getValue()
  {
    // The method "getValues()" should be used, instead.
    throw new UnsupportedOperationException(
        "getValue() cannot be called on a CheckableListBox; call getValues(), "
            + "instead.");
  }

  @Override
  public void removeItem(T item)
  {
    int index = getItems().indexOf(item);
    boolean selectedIndicesChanged = false;
    if (index == -1)
    {
      // The given value did not match any item in this collection, so there is nothing to remove.
    }
    else
    {
      // Indices after the removed one shift down by one, and the removed index is dropped; for
      // example selected [1, 3, 5] with index 3 removed becomes [1, 4].
      List<Integer> selectedIndices = (List) get(Property.SELECTED_INDICES);
      if (selectedIndices != null && !selectedIndices.isEmpty())
      {
        List<Integer> newSelectedIndices = new ArrayList();
        for (Integer selectedIndex : selectedIndices)
        {
          if (selectedIndex == index)
          {
            selectedIndicesChanged = true;
          }
          else if (selectedIndex < index)
          {
            newSelectedIndices.add(selectedIndex);
          }
          else
          {
            newSelectedIndices.add(selectedIndex - 1);
            selectedIndicesChanged = true;
          }
        }
        if (selectedIndicesChanged)
        {
          set(Property.SELECTED_INDICES, newSelectedIndices);
        }
      }

      // The checkbox is taken from ITEMS by position, so ITEMS and getItems() must stay aligned;
      // it is removed before the item so the index is still valid.
      List<CheckBox> displayValues = (List<CheckBox>) getList(Property.ITEMS);
      CheckBox displayValue = displayValues.get(index);
      removeElement(Property.ITEMS, displayValue);
      getItems().remove(index);
      updateAriaAttributes();
    }
    // Listeners are told only when a selected index was dropped or shifted, not when only an
    // unselected item goes away.
    if (selectedIndicesChanged)
    {
      fireSelectionChanged();
    }
  }

  /**
   * Holds the item and the text of the item that is associated with this checkbox.
   */
  protected class ItemCheckBox extends CheckBox
  {
    private T _item = null;

    private String _text = null;

    public ItemCheckBox(T item, String text)
    {
      super(text);
      _item = item;
      _text = text;
      // Passed to the client as a miscellaneous setting; the key must match what the client reads.
      setMisc("stretchLabel", true);
    }

    public T getItem()
    {
      return _item;
    }

    @Override
    public String toString()
    {
      return _text;
    }
  }
}
