/*
 * Wraps the native HTML select element as a component driven by properties and list edits, and
 * reports the user's selection back. Items are rebuilt through set or edited one at a time through
 * add, update and remove, and each option element gets the "option" role. A user change sets a
 * dirty flag in onChange; getUpdatedProperties then hands back the selected indices once and
 * clears the flag. Selection is held as a list of indices in both single-select and multi-select
 * modes, and getText turns it into a short summary. Focus is tracked from focus and blur events,
 * and value-changed timing is delegated to ValueChangedSupport.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.user.client.ui.HasText;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single select or multi-select list box.
 */
class NativeListBox extends com.google.gwt.user.client.ui.ListBox implements IComponent, Updatable, Focusable,
         ChangeHandler, FocusHandler, BlurHandler, HasText
{
   /**
    * Set by onChange and cleared by getUpdatedProperties, so each user change is reported at most
    * once.
    */
   private boolean _updated;

   /**
    * Mirrors the focus and blur events and does not query the DOM.
    */
   private boolean _hasFocus;

   private EventSupport _eventSupport = new EventSupport();

   private ValueChangedSupport _valueChangedSupport = new ValueChangedSupport(this);

   NativeListBox(ComponentValues values)
   {
      // Multi-select mode is fixed at construction from MULTIPLE_SELECT; no property handled in
      // set changes it later.
      super(values.getBoolean(Property.MULTIPLE_SELECT));
      setEnabled(true); // ensure no "disabled" attr is added

      WidgetUtil.setRole(this, values, "listbox");

      addChangeHandler(this);
      addFocusHandler(this);
      addBlurHandler(this);
   }

   @Override
   public String getID()
   {
      return getElement().getId();
   }

   @Override
   public void set(Property property, Value value)
   {
      if (property == Property.HEIGHT_IN_TERMS_OF_ITEMS)
      {
         setVisibleItemCount(ValueUtil.getInt(value));
      }
      else if (property == Property.ITEMS)
      {
         // A null value clears the list, because setItems empties the box and then has nothing to
         // add.
         ArrayList<Value> items = null;
         if (value != null)
         {
            items = ((ArrayListValue) value).get();
         }
         setItems(items);
      }
      else if (property == Property.NAME)
      {
         setName(ValueUtil.getString(value));
      }
      else if (property == Property.SELECTED_INDICES)
      {
         // A null selection becomes an empty list. In multi-select mode that deselects every item;
         // in single-select mode it leaves the current selection as it is.
         if (value != null)
         {
            setSelectedIndices(((ArrayListValue) value).get());
         }
         else
         {
            setSelectedIndices(new ArrayList<Value>());
         }
      }
      else if (property == Property.VALUE_CHANGED_MODE)
      {
         _valueChangedSupport.set(property, value);
      }
      else
      {
         // Every other property goes to the shared widget handling in WidgetUtil.
         WidgetUtil.set(this, property, value);
      }
   }

   @Override
   public List<IComponent> getComponents()
   {
      // A list box holds no child components, and callers get null rather than an empty list.
      return null;
   }

   @Override
   public List<IComponent> getComponents(boolean recursive)
   {
      return null;
   }

   @Override
   public void add(IComponent component, int index)
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public void remove(String id)
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public void add(Property property, int index, Value value)
   {
      // An index of -1 appends the item, and any other index inserts it at that position. A value
      // that is not a StringValue throws RuntimeException, and any property other than ITEMS
      // throws UnsupportedOperationException.
      if (property == Property.ITEMS)
      {
         if (value instanceof StringValue)
         {
            String stringValue = ((StringValue) value).get();
            if (index == -1)
            {
               addItem(stringValue);
            }
            else
            {
               insertItem(stringValue, index);
            }

            // Retags the option elements so the newly added one also carries the "option" role.
            updateRoles();

            return;
         }
         throw new RuntimeException();
      }
      throw new UnsupportedOperationException();
   }

   @Override
   public void remove(Property property, int index)
   {
      if (property == Property.ITEMS)
      {
         removeItem(index);
         return;
      }
      throw new UnsupportedOperationException();
   }

   @Override
   public void update(Property property, int index, Value value)
   {
      if (property == Property.ITEMS)
      {
         if (value instanceof StringValue)
         {
            setItemText(index, ((StringValue) value).get());
            return;
         }
         throw new RuntimeException();
      }
      throw new UnsupportedOperationException();
   }

   @Override
   public void setEventEnabled(EventType eventType, boolean enabled)
   {
      _eventSupport.setEventEnabled(eventType, enabled);
   }

   @Override
   public boolean isEnabled(EventType eventType)
   {
      return _eventSupport.isEnabled(eventType);
   }

   @Override
   public Object getOriginalValue(Property property)
   {
      // Reports the current selection as the original value; setOriginalValue stores nothing.
      if (property == Property.VALUE)
      {
         return getCurrentValue();
      }
      return null;
   }

   @Override
   public void setOriginalValue(Property property, Value value)
   {
      // nothing to do...
   }

   @Override
   public Map<Property, Value> getUpdatedProperties()
   {
      // Example: after the user picks item 2 in single-select mode, the first call returns
      // SELECTED_INDICES mapped to [2]. A second call returns null until the next change.
      if (_updated)
      {
         Map<Property, Value> updatedProperties = new HashMap<Property, Value>();
         Value currentValue = ValueUtil.toValue(getCurrentValue());
         updatedProperties.put(Property.SELECTED_INDICES, currentValue);
         _updated = false;
         return updatedProperties;
      }
      else
      {
         return null;
      }
   }

   @Override
   public Object getCurrentValue()
   {
      // Builds a list of Integer indices. Multi-select checks every item; single-select with
      // nothing selected gives an empty list.
      List<Integer> selectedIndices = new ArrayList<Integer>();
      if (isMultipleSelect())
      {
         int numItems = getItemCount();
         for (int i = 0; i < numItems; i++)
         {
            if (isItemSelected(i))
            {
               selectedIndices.add(i);
            }
         }
      }
      else
      {
         int selectedIndex = getSelectedIndex();
         if (selectedIndex != -1)
         {
            selectedIndices.add(selectedIndex);
         }
      }
      return selectedIndices;
   }

   @Override
   public void restoreValue(Object value)
   {
      // The value is converted through ValueUtil and cast to ArrayListValue. A null result resets
      // the selection by the null rules of setSelectedIndices.
      ArrayListValue alv = (ArrayListValue) ValueUtil.toValue(value);
      if (alv == null)
      {
         setSelectedIndices(null);
      }
      else
      {
         setSelectedIndices(alv.get());
      }
   }

   @Override
   public void put(Property property, String key, Value value)
   {
      if (property == Property.MISC)
      {
         _valueChangedSupport.putMisc(key, value);
      }
      else
      {
         WidgetUtil.put(this, property, key, value);
      }
   }

   @Override
   public void remove(Property property, String key)
   {
      WidgetUtil.remove(this, property, key);
   }

   @Override
   public boolean hasFocus()
   {
      return _hasFocus;
   }

   @Override
   public void setFocus()
   {
      setFocus(true);
   }

   @Override
   public void removeFocus()
   {
      setFocus(false);
   }

   @Override
   public boolean canReceiveFocusRightNow()
   {
      return WidgetUtil.canReceiveFocusRightNow(this);
   }

   @Override
   public void setFocusEnabled(boolean enabled)
   {
      setTabIndex(enabled ? 0 : -2); // -2 means no focus so "tab" will skip this component
   }

   @Override
   public Element getFocusableElement()
   {
      return getElement();
   }

   @Override
   public void onChange(ChangeEvent e)
   {
      // The flag is set before the event check, so the change is still recorded when VALUE_CHANGED
      // events are off.
      _updated = true;

      if (_eventSupport.isEnabled(EventType.VALUE_CHANGED))
      {
         WidgetUtil.fireValueChanged(this);
      }
   }

   private void setItems(List<Value> items)
   {
      // Clearing first makes this a replacement rather than an append. An item that is not a
      // StringValue throws with its type name and leaves the items added so far in place.
      clear();

      if (items != null)
      {
         for (Value value : items)
         {
            if (value instanceof StringValue)
            {
               addItem(((StringValue) value).get());
            }
            else
            {
               throw new RuntimeException("Expecting StringValue, got a " + value.getClass().getName() + ", instead!");
            }
         }
      }

      updateRoles();
   }

   /**
    * Walks the direct child elements of the select and gives each the "option" role. It runs after
    * every full rebuild and every single insert.
    */
   private void updateRoles()
   {
      Element select = getElement();
      Element option = select.getFirstChildElement();
      while (option != null)
      {
         WidgetUtil.setRole(option, "option");

         option = option.getNextSiblingElement();
      }
   }

   // Handles both single-select and multi-select.
   private void setSelectedIndices(List<Value> selectedIndices)
   {
      // With null input, multi-select deselects every item, and single-select falls back to index
      // 0 when at least one item exists.
      if (selectedIndices == null)
      {
         int numItems = getItemCount();
         if (isMultipleSelect())
         {
            for (int i = 0; i < numItems; i++)
            {
               setItemSelected(i, false);
            }
         }
         else if (numItems > 0)
         {
            setSelectedIndex(0); // ensures first item is selected
         }
      }
      else if (isMultipleSelect())
      {
         // Example: with 4 items and indices [1,3], items 1 and 3 are selected and items 0 and 2
         // are deselected. Indices outside 0..3 match no item and have no effect. Each entry is
         // cast to IntegerValue.
         int numItems = getItemCount();
         List<Integer> selectedIndexes = new ArrayList<Integer>();
         for (Value index : selectedIndices)
         {
            selectedIndexes.add(((IntegerValue) index).get());
         }
         for (int i = 0; i < numItems; i++)
         {
            boolean selected = selectedIndexes.contains(i);
            setItemSelected(i, selected);
         }
      }
      else
      {
         // Only the first index is applied and the rest are ignored; an empty list leaves the
         // selection unchanged.
         for (Value index : selectedIndices)
         {
            setSelectedIndex(((IntegerValue) index).get());
            break;
         }
      }
   }

   @Override
   public void onBlur(BlurEvent event)
   {
      _hasFocus = false;
      WidgetUtil.onBlur(this);
   }

   @Override
   public void onFocus(FocusEvent event)
   {
      _hasFocus = true;
      WidgetUtil.onFocus(this);
   }

   @Override
   public String getText()
   {
      StringBuffer sb = new StringBuffer();
      // Example: selecting "Red" gives "Red"; selecting "Red" and "Blue" gives "2 items";
      // selecting nothing gives "No items selected.". The comma-joined buffer is returned only
      // when exactly one item is selected.
      int numItemsSelected = 0;

      if (isMultipleSelect())
      {
         int numItems = getItemCount();
         for (int i = 0; i < numItems; i++)
         {
            if (isItemSelected(i))
            {
               if (sb.length() > 0)
               {
                  sb.append(", ");
               }
               sb.append(getItemText(i));
               numItemsSelected++;
            }
         }
      }
      else
      {
         int selectedIndex = getSelectedIndex();
         if (selectedIndex != -1)
         {
            sb.append(getItemText(selectedIndex));
            numItemsSelected++;
         }
      }

      if (numItemsSelected == 0)
      {
         return "No items selected.";
      }
      if (numItemsSelected == 1)
      {
         return sb.toString();
      }
      return numItemsSelected + " items";
   }

   /**
    * Text is derived only from the selection, so any text passed in is ignored.
    */
   @Override
   public void setText(String text)
   {
      // no-op
   }

   @Override
   public boolean fireValueChangedOnFocusLost()
   {
      return _valueChangedSupport.fireValueChangedOnFocusLost();
   }

   @Override
   public boolean fireValueChangedOnFocusLostIfNull()
   {
      return _valueChangedSupport.fireValueChangedOnFocusLostIfNull();
   }
}
