package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.AbstractFieldEditor;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.PopupCommand;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasSelectableItems;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.misc.TextDirection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An input element that allows the selection of one item (single select list box) or many items (multi-select list box).
 *
 * @param <T> the type of the elements in this list box
 */
public class ListBox<T> extends ListBoxBase<T> implements HasSelectableItems<T>
{
  private static final Logger s_log = Logger.getLogger(ListBox.class);
  
  private ComponentType _type = ComponentType.LIST_BOX;
  
  private List<T> _items = new ArrayList<T>();
  
  private boolean _placeholderAdded;
  
  private InvalidItemMode _invalidItemMode = InvalidItemMode.IGNORE;
  
  private ValueListener _valueListenerAdapter; //which "marries" a ValueListener to all SelectionListeners
  
  public ListBox()
  {
    this(false, false);
  }
  
  public ListBox(boolean multipleSelect)
  {
    this(multipleSelect, false);
  }
  
  public ListBox(Object placeholder)
  {
    this(false, false, placeholder);
  }
  
  public ListBox(boolean multipleSelect, boolean itemsVisible)
  {
    this(multipleSelect, itemsVisible, null);
  }
  
  public ListBox(boolean multipleSelect, Object placeholder)
  {
    this(multipleSelect, false, placeholder);
  }
  
  public ListBox(boolean multipleSelect, boolean itemsVisible, Object placeholder)
  {
    super();
    
    // Add the class name of our subclass if it is not this class
    if(getClass() != ListBox.class)
    {
      addStyle(getClass().getSimpleName());
    }
    
    // Multi-select and always-visible lists need the native list element; only the plain
    // single-select box uses the custom dropdown type.
    if(multipleSelect || itemsVisible)
    {
      _type = ComponentType.NATIVE_LIST_BOX;
    }
    
    setMultipleSelect(multipleSelect);
    
    setRequiresScrollPanel(false);
    setTextDirection(TextDirection.DEFAULT);
    if (placeholder != null)
    {
      setPlaceholder(placeholder);
    }
    
    if(multipleSelect || itemsVisible)
    {
      setStyle(Style.MULTIPLE_SELECT_LIST_BOX);
    }
    else
    {
      // Only the dropdown form gets a 20-item visible height; this also clears any explicit
      // height.
      setHeightInTermsOfItems(20);
      setStyle(Style.LIST_BOX);
    }
    updateAriaAttributes();
  }
  
  /**
   * Set the mode for how the items in the list box should be treated.
   * @param invalidItemMode the invalid item mode
   */
  public void setInvalidItemMode(InvalidItemMode invalidItemMode)
  {
    _invalidItemMode = invalidItemMode;
  }
  
  /**
   * Get the mode for how the items in the list should be treated.
   * @return the invalid item mode
   */
  public InvalidItemMode getInvalidItemMode()
  {
    return _invalidItemMode;
  }
  
  /**
   * Display the specified string as a prompt for what the user should select in this list box.
   * 
   * @param placeholder the placeholder text
   */
  @Override
  public void setPlaceholder(Object placeholder)
  {
    // Only the editor's own PLACEHOLDER property: ListBoxBase.setPlaceholder would insert the
    // placeholder into its item lists as well, giving ITEMS a second entry this class doesn't know.
    set(Property.PLACEHOLDER, StringUtil.toString(placeholder, true, false, false));
    
    if(!isMultipleSelect())
    {
      // In single-select mode the placeholder lives as a real first entry: a null in _items and
      // its text at index 0 of the ITEMS display list, so item indices shift by one while it is
      // present.
      List<String> displayValues = (List<String>) getList(Property.ITEMS);
      
      // Clearing the placeholder removes the first display value by equality, so a real item with
      // the same text as the placeholder could be removed in its place.
      if(placeholder == null && _placeholderAdded)
      {
        if(displayValues != null && !displayValues.isEmpty())
          removeElement(Property.ITEMS, displayValues.get(0));
        
        // The null item is dropped only if it is still at the head; _placeholderAdded alone does
        // not prove that.
        if(!_items.isEmpty() && _items.get(0) == null)
          _items.remove(0);
        
        _placeholderAdded = false;
      }
      else if(placeholder != null)
      {
        // An existing placeholder is relabelled in place so indices and the current selection do
        // not move.
        if(_placeholderAdded)
        {
          //update display value
          setElement(Property.ITEMS, 0, StringUtil.toString(placeholder, true, false, true));
        }
        else
        {
          addElement(Property.ITEMS, StringUtil.toString(placeholder, true, false, true), 0);
          
          // Guards against inserting a second null when the list already starts with one.
          if(_items.isEmpty() || _items.get(0) != null)
            _items.add(0, null);
          
          _placeholderAdded = true;
          
          // Inserting at index 0 would otherwise leave a single-select box with no selection; this
          // selects the placeholder.
          ensureSelectedIndexIsSet();
        }
      }
    }
  }
  
  /**
   * Writes index 0 into SELECTED_INDICES only when nothing is selected and there is at least one
   * item; multi-select boxes may stay empty.
   */
  protected void ensureSelectedIndexIsSet()
  {
    if(!isMultipleSelect())
    {
      List<Integer> selectedIndices = (List<Integer>) get(Property.SELECTED_INDICES);
      // getSelectedIndices already reports 0 here on read, but this stores it so the property
      // itself holds the default.
      if((selectedIndices == null || selectedIndices.isEmpty()) && getItemCount() > 0)
      {
        selectedIndices = new ArrayList<Integer>();
        selectedIndices.add(0);
        set(Property.SELECTED_INDICES, selectedIndices);
      }
    }
  }
  
  @Override
  protected ComponentType getType()
  {
    // _type is initialized to LIST_BOX, so this fallback only matters if it is nulled before
    // construction finishes, e.g. from a superclass constructor calling getType.
    if(_type == null)
    {
      return ComponentType.LIST_BOX;
    }
    
    return _type;
  }
  
  /**
   * Is the list in multiple select mode?
   * 
   * @return true if in multiple select model, false otherwise
   */
  public boolean isMultipleSelect()
  {
    return getBoolean(Property.MULTIPLE_SELECT);
  }
  
  /**
   * Set whether this list has multiple selection mode enabled.
   * @param multipleSelect true if in multiple select mode, false otherwise
   */
  private void setMultipleSelect(boolean multipleSelect)
  {
    set(Property.MULTIPLE_SELECT, multipleSelect);
    updateAriaAttributes();
  }
  
  /**
   * Replace the items of the list with the given collection of values.
   * This is the same as calling setItems.
   * 
   * @param items the items to set
   */
  public void addItems(Collection<T> items)
  {
    setItems(items);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void addItem(T item)
  {
    addItem(item, toString(item));
  }
  
  /**
   * Adds the given item at the given index.
   * 
   * @param item the item to add
   * @param index the location in the list to insert this item
   */
  public void addItem(T item, int index)
  {
    addItem(item, toString(item), index);
  }
  
  protected String toString(Object item)
  {
    if(item == null)
      return null;

    // Enums may supply their label through a getDisplay method, looked up by name on the enum
    // class itself; enums without one fall back to StringUtil.toString.
    if(item.getClass().isEnum())
    {
      try
      {
        // getDeclaredMethod only sees methods declared on item's own class, so an enum constant
        // with a body (an anonymous subclass) will not find a getDisplay declared on the enum
        // type.
        Method getCodeMethod = item.getClass().getDeclaredMethod("getDisplay");
        return (String) getCodeMethod.invoke(item);
        
      }
      catch (SecurityException e)
      {
        throw new BaseRuntimeException(e);
      }
      catch (NoSuchMethodException e)
      {
        return StringUtil.toString(item);
      }
      catch (IllegalArgumentException e)
      {
        throw new BaseRuntimeException(e);
      }
      catch (IllegalAccessException e)
      {
        throw new BaseRuntimeException(e);
      }
      catch (InvocationTargetException e)
      {
        throw new BaseRuntimeException(e);
      }
    }
    
    return StringUtil.toString(item);
  }
  
  /**
   * Added the given item with the given display value.
   * 
   * @param item the item
   * @param displayValue the display value for the item
   */
  @Override
  public void addItem(T item, Object displayValue)
  {
    addItem(item, displayValue, -1);
  }
  
  /**
   * Adds the given item with the given display value, if it does not already exist.
   * 
   * @param item the item to add
   * @param displayValue the display value
   * @param index the location in the list to insert this item.
   */
  public void addItem(T item, Object displayValue, int index)
  {
    // A null display value falls back to the item's own text, including getDisplay for enums.
    if(displayValue == null)
    {
      displayValue = toString(item);
    }
    // Duplicates are ignored silently: _items and ITEMS must stay parallel, one display value per
    // item, and indexOf lookups assume each item appears once.
    if(!_items.contains(item))
    {
      // -1 means append; any other index is passed to List.add and throws if it is outside
      // 0..size.
      if(index == -1)
      {
        _items.add(item);
        addElement(Property.ITEMS, toString(displayValue));
      }
      else
      {
        _items.add(index, item);
        addElement(Property.ITEMS, toString(displayValue), index);
      }
    }
    updateAriaAttributes();
    ensureSelectedIndexIsSet();
  }
  
  /**
   * Sets the item at the provided index and calls its toString to get the value to display.
   *
   * @param index    Where to set the item
   * @param item     The item object
   */
  public void setItem(int index, T item)
  {
    setItem(index, item, toString(item));
  }
  
  /**
   * Sets the item at the provided index to the provided display value and item object.
   *
   * @param index      Where to set the item
   * @param item       The item object
   * @param displayValue     The item display value
   */
  public void setItem(int index, T item, Object displayValue)
  {
    
    // Replaces in place without the duplicate check made by addItem, so this can introduce an item
    // equal to another entry.
    _items.set(index, item);
    setElement(Property.ITEMS, index, toString(displayValue));
  }
  
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<T> getItems()
  {
    return _items;
  }
  
  /**
   * Get the display value for the passed item.
   *
   * @param item the item object
   * @return the display value associated with the item or null if not found
   */
  @Override
  public String getFormattedItemValue(T item)
  {
    // Display values are found by position, relying on _items and ITEMS having the same order and
    // length.
    int index = _items.indexOf(item);
    
    if(index == -1)
    {
      return null;
    }
    List<?> displayValues = getList(Property.ITEMS);
    Object displayValue = displayValues.get(index);
    if(displayValue == null)
    {
      return null;
    }
    return toString(displayValue);
  }
  
  /**
   * Get all the items that are selected.
   *
   * @return the lists of items
   */
  @Override
  public List<T> getSelectedItems()
  {
    List<T> selectedItems = new ArrayList<T>();
    for(int i: getSelectedIndices())
    {
      // Selected indices refer to _items, which includes the null placeholder, so a selected
      // placeholder yields a null item.
      selectedItems.add(_items.get(i));
    }
    return selectedItems;
  }
  
  /**
   * Get the selected item.
   * @return the selected item if it exists or null
   */
  public T getSelectedItem()
  {
    List<T> selectedItems = getSelectedItems();
    if(selectedItems.isEmpty())
    {
      return null;
    }
    return selectedItems.get(0);
  }
  
  @SuppressWarnings("unchecked")
  protected List<Integer> getSelectedIndices()
  {
    // The returned list may be the stored property list; in single-select mode adding 0 below can
    // write into it.
    List<Integer> selectedIndices = (List<Integer>) get(Property.SELECTED_INDICES);
    if(selectedIndices == null)
    {
      selectedIndices = new ArrayList<Integer>();
    }
    
    //by default, single-select list boxes should have the first item selected
    //if nothing is specified
    if(!isMultipleSelect() && selectedIndices.isEmpty() && getItemCount() > 0)
    {
      selectedIndices.add(0);
    }
    
    return selectedIndices;
  }
  
  /**
   * Set the single item as selected.
   * 
   * @param item the item
   */
  public void setSelectedItem(T item)
  {
    List<T> selectedItems = new ArrayList<T>();
    selectedItems.add(item);
    setSelectedItems(selectedItems);
  }
  
  /**
   * Set the selected items.
   * 
   * @param items the collection of items that should be selected
   */
  @Override
  public void setSelectedItems(Collection<T> items)
  {
    List<Integer> selectedIndices = new ArrayList<Integer>();
    
    if(items != null)
    {
      for(T item: items)
      {
        // Items are matched with equals; the first equal entry wins.
        int index = _items.indexOf(item);
        if(index == -1)
        {
          switch(getInvalidItemMode())
          {
            case ADD:
              // addItem appends, so the new item's index is looked up again afterwards.
              addItem(item);
              index = _items.indexOf(item);
              selectedIndices.add(index);
              break;
            case COMPLAIN:
              throw new BaseRuntimeException("Invalid item given to ListBox: " + item);
            case IGNORE:
              // IGNORE drops the unknown item but still selects the rest.
              s_log.warn("Ignoring the requested item to select (" + item + ") because it did not match any items: "+ _items);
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
    
    //single-select list boxes fall back to the first item if nothing has been selected
    if(selectedIndices.isEmpty() && !isMultipleSelect() && getItemCount() > 0)
    {
      selectedIndices.add(0);
    }
    
    set(Property.SELECTED_INDICES, selectedIndices);
  }
  
  /**
   * Clear the selected items.
   */
  @Override
  public void clearSelection()
  {
    setValue(null);
  }

  /**
   * Set the selected item.
   *
   * @param value the value
   */
  @Override
  public void setValue(T value)
  {
    Collection<T> items = null;

    if(value != null)
    {
      // A Collection passed as the value is taken as the whole selection rather than as a single
      // item.
      if(value instanceof Collection<?>)
        items = (Collection<T>) GenericsUtil.createParameterizedType(value);
      else
      {
        items = new ArrayList<T>();
        items.add(value);
      }
    }
    
    setSelectedItems(items);
  }
  
  /**
   * Set all items that are selected.
   *
   * @param value the selected items
   */
  public void setValues(Collection<T> value)
  {
    setSelectedItems(value);
  }

  /**
   * Get the selected item.
   *
   * @return the selected item (or null)
   */
  @Override
  public T getValue()
  {
    List<T> selectedItems = getSelectedItems();
    
    // Rejects multi-select before looking at the selection, even when nothing is selected.
    if(isMultipleSelect())
      throw new UnsupportedOperationException("getValue() cannot be called on ListBox in multiple select mode; call getValues(), instead.");

    if(selectedItems.isEmpty())
      return null;

    return selectedItems.get(0);
  }
  
  /**
   * Get all the items that are currently selected if the selection mode is multiple.
   *
   * @return the items that are currently selected
   */
  public Collection<T> getValues()
  {
    return getSelectedItems();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public int getItemCount()
  {
    return _items.size();
  }
  
  /**
   * Get the item at the given index.
   * 
   * @param index the index
   * @return the item at the given index
   */
  @Override
  public T getItem(int index)
  {
    return _items.get(index);
  }
  
  /**
   * Remove the given item from the list box.
   *
   * @param item the item to remove
   */
  @Override
  public void removeItem(T item)
  {
    int index = _items.indexOf(item);

    boolean selectedIndicesChanged = false;
    if(index != -1)
    {
      // Selected indices after the removed one are decremented so they still point at the same
      // items, e.g. selection [1,4] minus index 2 becomes [1,3].
      List<Integer> selectedIndices = (List<Integer>) get(Property.SELECTED_INDICES);
      if(selectedIndices != null && !selectedIndices.isEmpty())
      {
        List<Integer> newSelectedIndices = new ArrayList<Integer>();
        for(Integer selectedIndex: selectedIndices)
        {
          // Integer compared with int unboxes, so this is a value comparison rather than an
          // identity check.
          if(selectedIndex == index)
          {
            //don't add this to the new selected indices list, and wait to update it in the browser until we're done
            //enumerating the list
            selectedIndicesChanged = true;
          }
          else if(selectedIndex < index)
          {
            newSelectedIndices.add(selectedIndex);
          }
          else
          {
            //decrement this one since it comes after the item that was removed
            newSelectedIndices.add(selectedIndex - 1);
            selectedIndicesChanged = true;
          }
        }
        
        if(selectedIndicesChanged)
        {
          set(Property.SELECTED_INDICES, newSelectedIndices);
        }
      }
      
      List<String> displayValues = (List<String>) getList(Property.ITEMS);
      _items.remove(index);
      // ITEMS removal is by position, so ITEMS and _items stay aligned even when an earlier entry
      // has the same label.
      displayValues.remove(index);
      set(Property.ITEMS, displayValues, true, true);
      updateAriaAttributes();
    }
    
    //fire the event ourselves if needed
    if(selectedIndicesChanged)
    {
      // Only a selection that actually changed notifies listeners; removing an unselected item
      // earlier in the list still counts, since indices shift.
      fireSelectionChanged();
    }
  }
  
  /**
   * Remove all items from the list box.
   */
  @Override
  public void removeAllItems()
  {
    setItems(null);
  }
  
  /**
   * Set the given collection of values as the selectable items for the list.
   * This is the same as calling addItem for every item in the collection.
   * Invoking setItems essentially removes all items from the list and
   * adds in the new collection in order of the collection's iterator.
   * 
   * @param items the items to set
   */
  @Override
  public void setItems(Collection<T> items)
  {
    // Selection is cleared first so stale indices never point into the new item list.
    List<Integer> selectedIndices = (List<Integer>) get(Property.SELECTED_INDICES);
    if(selectedIndices != null)
    {
      removeAll(Property.SELECTED_INDICES);
    }
    _items.clear();
    removeAll(Property.ITEMS);
    // The flag is reset after ITEMS is emptied so setPlaceholder reinserts the placeholder at
    // index 0 rather than relabelling a removed entry.
    _placeholderAdded = false;
    setPlaceholder(getPlaceholder());
    
    if(items != null)
    {
      for(T item : items)
      {
        addItem(item);
      }
    }
  } 
  
  /**
   * Return the index of the given item, or -1 if the item does not exist.
   * This index is 0 based.
   * 
   * @param item the item for which the index should be returned
   * @return the index of the given item or -1 if not found
   */
  public int indexOf(T item)
  {
    return _items.indexOf(item);
  }
  
  /**
   * Move each selected item from its position in the string array to the one index less that value.
   * Display values will match the updated string array.
   */
  public void shiftSelectedItemsUp() 
  {
    List<Integer> newSelectedIndices = new ArrayList<Integer>();
    List<String> displayValues = (List<String>) getList(Property.ITEMS);
    // Indices are handled in stored order; two adjacent selected items at 2 and 3 move to 1 and 2
    // only if 2 comes first.
    for(Integer selectedIndex: getSelectedIndices())
    {
      // The item at index 0 cannot move up and stays selected at 0.
      if(selectedIndex > 0)
      {
        T item = _items.get(selectedIndex);
        T previous = _items.get(selectedIndex - 1);
        _items.set(selectedIndex - 1, item);
        _items.set(selectedIndex, previous);
        newSelectedIndices.add(selectedIndex - 1); 
        
        String itemDisplay = displayValues.get(selectedIndex);
        String previousDisplay = displayValues.get(selectedIndex - 1);
        displayValues.set(selectedIndex - 1, itemDisplay);
        displayValues.set(selectedIndex, previousDisplay);
      }
      else
      {
        newSelectedIndices.add(0);
      }
    }
    set(Property.ITEMS, displayValues, true, true);
    set(Property.SELECTED_INDICES, newSelectedIndices, true, true);
    // Unlike shiftSelectedItemsDown, moving up fires a value change event.
    fireValueChanged();
  }
  
  /**
   * Move each selected item from its position in the string array to the one index greater than that value. 
   * Display values will match the updated string array.
   */
  public void shiftSelectedItemsDown() 
  {
    List<Integer> newSelectedIndices = new ArrayList<Integer>();
    List<String> displayValues = (List<String>) getList(Property.ITEMS);
    // Items already at the last index stay where they are.
    int lastIndex = getItemCount() - 1;
    // Indices are handled from the highest down so adjacent selected items each move only once.
    List<Integer> sortedIndices = new ArrayList<Integer>(getSelectedIndices());
    Collections.sort(sortedIndices, Collections.reverseOrder());
    for(Integer selectedIndex: sortedIndices)
    {
      if(selectedIndex < lastIndex)
      {
        T item = _items.get(selectedIndex);
        T next = _items.get(selectedIndex + 1);
        _items.set(selectedIndex + 1, item);
        _items.set(selectedIndex, next);
        newSelectedIndices.add(selectedIndex + 1);
        
        String itemDisplay = displayValues.get(selectedIndex);
        String nextDisplay = displayValues.get(selectedIndex + 1);
        displayValues.set(selectedIndex + 1, itemDisplay);
        displayValues.set(selectedIndex, nextDisplay);
      }
      else
      {
        // an item directly above a kept item cannot move down either
        newSelectedIndices.add(selectedIndex);
        lastIndex = selectedIndex - 1;
      }
    }
    set(Property.ITEMS, displayValues, true, true);
    set(Property.SELECTED_INDICES, newSelectedIndices, true, true);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean supportsAddingComponentAtAnyIndex()
  {
    return true;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void setName(String name)
  {
    set(Property.NAME, name);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getName()
  {
    return getString(Property.NAME);
  }
  
  /**
   * Remove all selected items from this container.
   */
  public void removeSelectedItems()
  {
    // getSelectedItems returns a new list, so removing while iterating it does not disturb the
    // loop.
    for(T item : getSelectedItems())
    {
      removeItem(item);
    }
  }
  
  /**
   * Add the given listener as a listener for selection change events.
   * 
   * @param l the listener
   */
  @Override
  public void addSelectionListener(SelectionListener l)
  {
    // One shared adapter turns every value change into a selection event; it is created once so
    // value changes do not fire selection events once per listener.
    if(_valueListenerAdapter == null)
    {
      _valueListenerAdapter = new ValueListener()
      {
        @Override
        public void onValueChanged(ValueEvent e)
        {
          fireSelectionChanged();
        }
      };
      
      addValueListener(_valueListenerAdapter);
    }
    
    addListener(EventType.SELECTION_CHANGED, l);
  }
  
  /**
   * Remove the given listener from the list of listeners for selection change events.
   * 
   * @param l the listener
   */
  @Override
  public void removeSelectionListener(SelectionListener l)
  {
    removeListener(EventType.SELECTION_CHANGED, l);
  }
  
  /**
   * Set the height of the list box in terms of the number of items that should be visible
   * at any given time.
   * 
   * <p>The height property of this list box is set to null because they are mutually
   * exclusive and this property takes precedence.</p>
   *
   * @param numItems the number of items to show
   */
  public void setHeightInTermsOfItems(int numItems)
  {
    set(Property.HEIGHT_IN_TERMS_OF_ITEMS, numItems);
    setHeight(null);
  }
  
  /**
   * Get the height of the list box in terms of the number of items that should be visible
   * at any given time.
   *
   * @return the height in terms of items
   */
  public int getHeightInTermsOfItems()
  {
    return getInt(Property.HEIGHT_IN_TERMS_OF_ITEMS);
  }
  
  /**
   * Show all the items.
   */
  public void showItems()
  {
    queue(new PopupCommand());
  }
  
  protected void updateAriaAttributes()
  {
    if(_items.size() > 0)
    {
      setRole(AriaRole.LISTBOX);
      // The multiselectable attribute is only set while items exist; an empty box is marked
      // presentational.
      setAttribute(AriaAttribute.MULTISELECTABLE, "" + get(Property.MULTIPLE_SELECT));
    }
    else
    {
      setRole(AriaRole.PRESENTATION);
      setAttribute(AriaAttribute.MULTISELECTABLE, null);
    }
  }
}
