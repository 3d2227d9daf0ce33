/*
 * Implements a single-selection dropdown: a focusable label shows the chosen item's text, and a
 * popup panel holds one row per item, opening on mouse down, Enter, Space or Alt+Down. The server
 * pushes items and selection through set, add, update and remove keyed by Property. The outer
 * widget's _selectedIndex is the committed choice, while the popup keeps its own _selectedIndex as
 * the highlighted row during browsing and commits it back through setValue only on click, Enter,
 * Space or Tab. getUpdatedProperties reports the selection when it differs from the
 * _origSelectedIndex baseline. A static s_current tracks whichever popup is open.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.Widget;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// FIXME: Need to make sure we generate WARP events for enter key, etc.
public class ListBox extends com.google.gwt.user.client.ui.FocusPanel implements IComponent, Updatable, Focusable,
      HasEnabled, FocusHandler, BlurHandler, KeyDownHandler, MouseDownHandler
{
   /**
    * Popup open right now across all list boxes. It is set in setPosition when a popup is shown
    * and cleared in onClose only if it still points at the popup being closed, so a newer popup is
    * not wiped by an older one closing.
    */
   private static ListBoxPopupPanel s_current;

   private EventSupport _eventSupport;

   private com.google.gwt.user.client.ui.Label _label;
   private ListBoxPopupPanel _popupPanel;

   private boolean _hasFocus;

   /**
    * Committed selection, or -1 for none; it can differ from the popup's highlighted row while the
    * user browses the open popup.
    */
   private int _selectedIndex;
   /**
    * Baseline last agreed with the server; getUpdatedProperties compares _selectedIndex against it
    * and moves it forward once a change is reported.
    */
   private int _origSelectedIndex;
   private boolean _enabled = true;

   /**
    * Number of rows the popup shows before it scrolls, also used as the PageUp/PageDown step; it
    * stays 0 until HEIGHT_IN_TERMS_OF_ITEMS is set.
    */
   private int _heightInTermsOfItems; // only needed for calculations

   private ValueChangedSupport _valueChangedSupport;

   /**
    * Element ids come from values.getId() plus the _TEXT and _POPUP suffixes. The popup is built
    * eagerly and reused, and it owns the item rows even while hidden, so every item text lookup
    * goes through its grid.
    */
   ListBox(ComponentValues values)
   {
      // initialize variables
      _eventSupport = new EventSupport();

      _valueChangedSupport = new ValueChangedSupport(this);

      // Both start at -1 so a fresh widget reports no change until the selection actually moves.
      _origSelectedIndex = _selectedIndex = -1;

      // add components --- create default content
      WidgetUtil.setRole(this, values, "listbox");
      WidgetUtil.setAttribute(this, "aria-haspopup", "true");
      WidgetUtil.setAttribute(this, "aria-expanded", "false");

      _label = new com.google.gwt.user.client.ui.Label();
      _label.getElement().setId(values.getId() + "_TEXT");
      // Starts as a non-breaking space so the empty label still has one line of height.
      _label.getElement().setInnerHTML("&nbsp;");
      setWidget(_label);

      _popupPanel = new ListBoxPopupPanel(this);
      _popupPanel.getElement().setId(values.getId() + "_POPUP");

      // add handlers
      addFocusHandler(this);
      addBlurHandler(this);
      addKeyDownHandler(this);
      addMouseDownHandler(this);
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
         _heightInTermsOfItems = ValueUtil.getInt(value);
      }
      else if (property == Property.ITEMS)
      {
         List<Value> items = null;
         if (value != null)
         {
            // An ITEMS value is cast to ArrayListValue; a null value passes null on, which empties
            // the row list.
            ArrayListValue al = (ArrayListValue) value;
            items = al.get();
         }
         setItems(items);
      }
      else if (property == Property.SELECTED_INDICES)
      {
         // Only the first index of the list is used, since this widget holds a single selection.
         setSelectedIndices(ValueUtil.getList(value));
      }
      else if (property == Property.VALUE_CHANGED_MODE)
      {
         _valueChangedSupport.set(property, value);
      }
      else
      {
         // All other properties go to the shared WidgetUtil handling.
         WidgetUtil.set(this, property, value);
      }
   }

   /**
    * Has no child components; returns null rather than an empty list.
    */
   public List<IComponent> getComponents()
   {
      return null;
   }

   public List<IComponent> getComponents(boolean recursive)
   {
      return null;
   }

   public void add(IComponent component, int nWhere)
   {
      throw new UnsupportedOperationException();
   }

   public void remove(String id)
   {
      throw new UnsupportedOperationException();
   }

   /**
    * With index -1 the item is appended. Any other index writes the text into that row, growing
    * the row list to reach it, so an existing row there is overwritten rather than shifted down.
    */
   public void add(Property property, int index, Value value)
   {
      if (property == Property.ITEMS)
      {
         if (value instanceof StringValue)
         {
            String item = ((StringValue) value).get();
            if (index == -1)
            {
               addItem(item);
            }
            else
            {
               addItem(item, index);
            }
         }
         else
         {
            // Only string items are accepted; any other value type throws.
            throw new RuntimeException();
         }
      }
      else
      {
         throw new UnsupportedOperationException();
      }
   }

   public void remove(Property property, int index)
   {
      if (property == Property.ITEMS)
      {
         removeItem(index);
      }
      else
      {
         throw new UnsupportedOperationException();
      }
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      // Only flips the flag; onMouseDown and onKeyDown check it, and nothing on the element itself
      // changes here.
      _enabled = enabled;
   }

   @Override
   public boolean isEnabled()
   {
      return _enabled;
   }

   private void addItem(String item)
   {
      _popupPanel.addItem(item, -1);
   }

   private void addItem(String item, int index)
   {
      _popupPanel.addItem(item, index);
   }

   private void removeItem(int index)
   {
      _popupPanel.removeItem(index);
      // The server sends the selection, already moved for the removed item, before the removal,
      // so the index stays and only the label is read again from the rows that are left.
      if (_selectedIndex >= 0)
      {
         // If the kept index now points past the last row, the label goes blank.
         String txt = "";
         if (_popupPanel._grid.getRowCount() > _selectedIndex)
         {
            txt = _popupPanel._grid.getText(_selectedIndex);
         }
         setLabelText(txt);
      }
   }

   private void updateItem(int index, String value)
   {
      _popupPanel.updateItem(index, value);
   }

   /**
    * Replaces the text of an existing row in place; only ITEMS with a StringValue is handled.
    */
   public void update(Property property, int index, Value value)
   {
      if (property == Property.ITEMS)
      {
         if (value instanceof StringValue)
         {
            updateItem(index, ((StringValue) value).get());

         }
         else
         {
            throw new RuntimeException();
         }
      }
      else
      {
         throw new UnsupportedOperationException();
      }
   }

   @Override
   public void setEventEnabled(EventType event, boolean enabled)
   {
      _eventSupport.setEventEnabled(event, enabled);
   }

   @Override
   public boolean isEnabled(EventType event)
   {
      return _eventSupport.isEnabled(event);
   }

   /**
    * For VALUE this returns the live selection list from getCurrentValue; every other property
    * gives null.
    */
   @Override
   public Object getOriginalValue(Property prop)
   {
      if (prop == Property.VALUE)
      {
         return getCurrentValue();
      }
      return null;
   }

   /**
    * The property argument is not checked. Null clears the baseline to -1, an IntegerValue sets it
    * with -1 as the default, and a list uses its first element, which is cast to IntegerValue. An
    * empty list leaves the baseline unchanged.
    */
   @Override
   public void setOriginalValue(Property property, Value value)
   {
      if (value == null)
      {
         _origSelectedIndex = -1;
      }
      else if (value instanceof IntegerValue)
      {
         _origSelectedIndex = ValueUtil.getInt(value, -1);
      }
      else if (value instanceof ArrayListValue)
      {
         Iterator<Value> iter = ValueUtil.getList(value).iterator();
         if (iter.hasNext())
         {
            Value val = iter.next();
            IntegerValue iv = (IntegerValue) val;
            _origSelectedIndex = iv.get();
         }
      }
   }

   /**
    * Calling this also resets the baseline, so a second call returns null. Example: baseline 2 and
    * selection 5 gives {SELECTED_INDICES: [5]}, the baseline becomes 5, and the next call returns
    * null.
    */
   @Override
   public Map<Property, Value> getUpdatedProperties()
   {
      if (_selectedIndex != _origSelectedIndex)
      {
         Map<Property, Value> updatedProperties = new HashMap<Property, Value>();
         Object curVal = getCurrentValue();
         Value val = ValueUtil.toValue(curVal);
         updatedProperties.put(Property.SELECTED_INDICES, val);
         _origSelectedIndex = _selectedIndex;
         return updatedProperties;
      }
      else
      {
         return null;
      }
   }

   /**
    * Returns a list with zero or one element, e.g. [] for -1 and [4] for index 4.
    */
   @Override
   public Object getCurrentValue()
   {
      List<Integer> l = new ArrayList<Integer>();
      if (_selectedIndex != -1)
      {
         l.add(_selectedIndex);
      }
      return l;
   }

   /**
    * Goes through setSelectedIndices, which also moves the baseline, so a restored value is not
    * reported back as a change.
    */
   @Override
   public void restoreValue(Object value)
   {
      set(Property.SELECTED_INDICES, ValueUtil.toValue(value));
   }

   @Override
   public void put(Property property, String key, Value value)
   {
      // MISC entries feed the value-changed settings; other keyed properties go to WidgetUtil.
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
      // When the popup is on screen, focus goes to its content so the keys reach the popup's own
      // handler instead of this widget's onKeyDown.
      if (_popupPanel.isVisible() && _popupPanel.isShowing())
      {
         _popupPanel.setFocus();
      }
      else
      {
         setFocus(true);
      }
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
      // A negative tab index keeps the element focusable from script but drops it from the Tab
      // order.
      setTabIndex(enabled ? 0 : -2);
   }

   @Override
   public Element getFocusableElement()
   {
      return getElement();
   }

   /**
    * The popup rebuilds its rows first, then the label is re-read at the kept index. The index
    * itself is not reset here, so an index beyond the new row count just blanks the label.
    */
   private void setItems(List<Value> items)
   {
      _popupPanel.setItems(items);

      if (_selectedIndex >= 0)
      {
         String txt = "";
         if ((_selectedIndex >= 0) && (_popupPanel._grid.getRowCount() > _selectedIndex))
         {
            txt = _popupPanel._grid.getText(_selectedIndex);
         }
         setLabelText(txt);
      }
   }

   /**
    * Example: [3, 7] selects 3, and null or an empty list selects nothing (-1).
    */
   private void setSelectedIndices(List<Value> selectedIndices)
   {
      // set the selected index based on the first index in the list
      if (selectedIndices == null || selectedIndices.isEmpty())
      {
         _selectedIndex = -1;
      }
      else
      {
         Iterator<Value> iter = selectedIndices.iterator();
         if (iter.hasNext())
         {
            Value o = iter.next();
            // Each entry is cast to IntegerValue.
            IntegerValue iv = (IntegerValue) o;
            _selectedIndex = iv.get();
         }
      }

      // set the selected index on the popup panel
      _popupPanel.setSelectedIndex(_selectedIndex, true);

      // update the text on the label
      String txt = "";
      if ((_selectedIndex >= 0) && (_popupPanel._grid.getRowCount() > _selectedIndex))
      {
         txt = _popupPanel._grid.getText(_selectedIndex);
      }
      setLabelText(txt);
      // A selection pushed from the server becomes the baseline, so getUpdatedProperties does not
      // echo it back.
      _origSelectedIndex = _selectedIndex;
   }

   /**
    * setText puts the value in as plain text; a null or blank value is then replaced by a
    * non-breaking space.
    */
   private void setLabelText(String value)
   {
      _label.setText(value);

      // an empty label gets a nbsp so that it keeps its height
      if ((value == null) || (value.trim().length() == 0))
      {
         _label.getElement().setInnerHTML("&nbsp;");
      }

      // When the shown text equals the element's placeholder attribute, as WidgetUtil.equals
      // judges it, the PLACEHOLDER_TEXT style is added; otherwise it is removed.
      String placeholder = getElement().getAttribute("placeholder");
      if (WidgetUtil.equals(placeholder, value))
      {
         addStyleName("PLACEHOLDER_TEXT");
      }
      else
      {
         removeStyleName("PLACEHOLDER_TEXT");
      }
   }

   @Override
   public void onBlur(BlurEvent event)
   {
      // Focus state is tracked from the focus and blur events rather than read from the DOM.
      _hasFocus = false;
      WidgetUtil.onBlur(this);
   }

   @Override
   public void onFocus(FocusEvent event)
   {
      _hasFocus = true;
      WidgetUtil.onFocus(this);
   }

   /**
    * Runs only while attached, since positioning reads absolute coordinates from the page. Unlike
    * the mouse and key paths, this one also points aria-owns at the popup's id.
    */
   public void showPopup()
   {
      if (isAttached())
      {
         _popupPanel.show(_selectedIndex);

         WidgetUtil.setAttribute(this, "aria-owns", _popupPanel.getElement().getId());
      }
   }

   @Override
   public void onMouseDown(MouseDownEvent e)
   {
      if (_popupPanel._closedAt > 0)
      {
         // Example: closed at t=1000 and this event at t=1008 gives 8 < 20, so the event is
         // swallowed; at t=1500 the popup opens again. Resetting _closedAt to 0 means only one
         // mouse down is ever swallowed.
         long closedAgo = System.currentTimeMillis() - _popupPanel._closedAt;
         if (closedAgo < 20)
         {
            // the popup has just been closed by the MouseDownEvent on a
            // control that's outside the popup. Discard the current MouseDown
            // event so that the popup closes, but doesn't re-open.
            _popupPanel._closedAt = 0;
            return;
         }
      }

      if (_enabled)
      {
         // Stops the browser's default mouse-down handling and keeps the event from reaching
         // ancestor widgets before the popup opens.
         e.preventDefault();
         e.stopPropagation();
         _popupPanel.show(_selectedIndex);
      }
   }

   /**
    * While the popup is closed, Up and Down change the committed selection directly, updating the
    * label and firing value changed without ever opening the popup.
    */
   public void onKeyDown(KeyDownEvent e)
   {
      if (_enabled)
      {
         switch (e.getNativeKeyCode())
         {
            case KeyCodes.KEY_UP:
               e.preventDefault();
               e.stopPropagation();
               // Nothing happens at index 0 or with no selection (-1).
               if (_selectedIndex > 0)
               {
                  setValue(_selectedIndex - 1, _popupPanel.getText(_selectedIndex - 1));
               }
               break;
            case KeyCodes.KEY_DOWN:
               e.preventDefault();
               e.stopPropagation();
               if (e.isAltKeyDown())
               {
                  _popupPanel.show(_selectedIndex);
               }
               else if (_selectedIndex < _popupPanel.getItemCount() - 1)
               {
                  setValue(_selectedIndex + 1, _popupPanel.getText(_selectedIndex + 1));
               }
               break;
            case KeyCodes.KEY_ENTER:
            case KeyCodes.KEY_SPACE:
               e.preventDefault();
               e.stopPropagation();
               _popupPanel.show(_selectedIndex);
               break;
            // Tab is not prevented, so the browser moves focus on as usual.
            case KeyCodes.KEY_TAB:
               // do nothing
               break;
            default:
               // make sure no modifier keys are down. we don't want to swallow
               // ctrl-v for example.
               if (!e.isAnyModifierKeyDown())
               {
                  // if the user typed something that looks like one of the
                  // items in the list, update the selected index to point to it
                  char typedChar = (char) e.getNativeEvent().getKeyCode();
                  // The search starts after the current item, so pressing the same letter again
                  // cycles through the items that start with it.
                  int indexToSelect = _popupPanel.getNextIndexToSelect(typedChar, _selectedIndex + 1);
                  if ((indexToSelect != -1) && (indexToSelect != _selectedIndex))
                  {
                     String selectedText = _popupPanel.getText(indexToSelect);
                     setValue(indexToSelect, selectedText);
                  }
               }
         }
      }
   }

   /**
    * Acts only on a real change. It does not touch _origSelectedIndex, so the next
    * getUpdatedProperties reports the new index. The popup's highlight is not updated here,
    * because show() copies _selectedIndex each time it opens.
    */
   private void setValue(int index, String text)
   {
      if (index != _selectedIndex)
      {
         _selectedIndex = index;
         setLabelText(text);
         // The change event fires only when VALUE_CHANGED is enabled; the label and index update
         // either way.
         if (_eventSupport.isEnabled(EventType.VALUE_CHANGED))
         {
            WidgetUtil.fireValueChanged(this);
         }
      }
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

   static boolean isPopupCurrentlyDisplayed()
   {
      return s_current != null;
   }

   static void updatePopupPanelPosition()
   {
      if (s_current != null)
      {
         s_current.updatePosition();
      }
   }

   static ListBoxPopupPanel getCurrentPopupPanel()
   {
      return s_current;
   }

   /**
    * Focusable container inside the popup, reachable through tabindex 0, that handles keys while
    * the popup is open. Moves only the popup's highlighted row (setAriaSelected false) and commits
    * to the list box on Enter, Space or Tab.
    */
   private static final class ListBoxPopupPanelContent extends FlowPanel
   {
      private ListBoxPopupPanel _popupPanel;

      private ListBoxPopupPanelContent(ListBoxPopupPanel popupPanel)
      {
         _popupPanel = popupPanel;
         setStyleName("CONTENT");
         WidgetUtil.setRole(this, "listbox");
         WidgetUtil.setAttribute(this, "tabindex", "0");

         // Key, mouse-over and wheel events are sunk so onBrowserEvent receives them.
         sinkEvents(Event.ONKEYDOWN | Event.ONMOUSEOVER | Event.ONMOUSEWHEEL);
      }

      public void onBrowserEvent(Event event)
      {
         int type = event.getTypeInt();
         switch (type)
         {
            case Event.ONKEYDOWN:
               switch (event.getKeyCode())
               {
                  case KeyCodes.KEY_UP:
                     event.preventDefault();
                     event.stopPropagation();
                     // Alt+Up closes without committing the highlighted row.
                     if (event.getAltKey())
                     {
                        _popupPanel.hide();
                        _popupPanel._listBox.setFocus();
                     }
                     else if (_popupPanel._selectedIndex > 0)
                     {
                        _popupPanel._grid.setStyleName(_popupPanel._selectedIndex, "");
                        _popupPanel.setSelectedIndex(_popupPanel._selectedIndex - 1, false);
                     }
                     break;
                  case KeyCodes.KEY_DOWN:
                     event.preventDefault();
                     event.stopPropagation();
                     // With no highlight, Down jumps to row 0, and on the last row nothing
                     // changes. Example: with 4 rows, 1 goes to 2, and 3 stays.
                     if ((_popupPanel._selectedIndex != -1) &&
                           (_popupPanel._selectedIndex != _popupPanel._grid.getRowCount() - 1))
                     {
                        _popupPanel._grid.setStyleName(_popupPanel._selectedIndex, "");
                        _popupPanel.setSelectedIndex(_popupPanel._selectedIndex + 1, false);
                     }
                     else if (_popupPanel._selectedIndex != _popupPanel._grid.getRowCount() - 1)
                     {
                        _popupPanel.setSelectedIndex(0, false);
                     }
                     break;
                  case KeyCodes.KEY_PAGEUP:
                     // Example: highlight 10 with a page of 4 gives 6, and highlight 2 gives 0.
                     // With a page size of 0 the index is unchanged and nothing happens.
                     int pageUpIndex = Math.max(_popupPanel._selectedIndex - _popupPanel._listBox._heightInTermsOfItems,
                           0);
                     if (pageUpIndex != _popupPanel._selectedIndex)
                     {
                        _popupPanel.setSelectedIndex(pageUpIndex, false);
                     }
                     break;
                  case KeyCodes.KEY_PAGEDOWN:
                     // Example: 10 rows, highlight 7 and a page of 4 gives min(11, 9) = 9; from -1
                     // it gives 3.
                     int pageDownIndex = Math.min(_popupPanel._selectedIndex
                           + _popupPanel._listBox._heightInTermsOfItems, _popupPanel._grid.getRowCount() - 1);
                     if (pageDownIndex != _popupPanel._selectedIndex)
                     {
                        _popupPanel.setSelectedIndex(pageDownIndex, false);
                     }
                     break;
                  case KeyCodes.KEY_HOME:
                     if (_popupPanel._selectedIndex > 0)
                     {
                        _popupPanel.setSelectedIndex(0, false);
                     }
                     break;
                  case KeyCodes.KEY_END:
                     // From -1 this also jumps to the last row.
                     if (_popupPanel._selectedIndex < (_popupPanel._grid.getRowCount() - 1))
                     {
                        _popupPanel.setSelectedIndex(_popupPanel._grid.getRowCount() - 1, false);
                     }
                     break;
                  case KeyCodes.KEY_ENTER:
                  case KeyCodes.KEY_SPACE:
                  case KeyCodes.KEY_TAB:
                     // The highlighted row is committed through the list box's setValue, which
                     // fires only if it differs from the committed index. The popup then hides and
                     // focus returns to the list box.
                     if (_popupPanel._selectedIndex >= 0)
                     {
                        _popupPanel._listBox.setValue(_popupPanel._selectedIndex,
                              _popupPanel._grid.getText(_popupPanel._selectedIndex));
                     }
                     _popupPanel.hide();
                     _popupPanel._listBox.setFocus();
                     break;
                  // Closes and discards the highlight; the committed selection stays as it was.
                  case KeyCodes.KEY_ESCAPE:
                     _popupPanel.hide();
                     _popupPanel._listBox.setFocus();
                     break;
                  default:
                     // make sure no modifier keys are down. we don't want to
                     // swallow ctrl-v for example.
                     if (!event.getAltKey() && !event.getCtrlKey() && !event.getMetaKey() && !event.getShiftKey())
                     {
                        // if the user typed something that looks like one of
                        // the items in the list, update the selected index to
                        // point to it
                        char typedChar = (char) event.getKeyCode();
                        // The same wrap-around first-letter search as on the closed list box, but
                        // it only moves the highlight.
                        int indexToSelect = _popupPanel.getNextIndexToSelect(typedChar, _popupPanel._selectedIndex + 1);
                        if ((indexToSelect != -1) && (indexToSelect != _popupPanel._selectedIndex))
                        {
                           _popupPanel.setSelectedIndex(indexToSelect, false);
                        }
                     }
                     break;
               }
               break;
            case Event.ONMOUSEWHEEL:
               return;
         }
      }
   }

   /**
    * Row container for the popup: each item is a child FlowPanel with role option, and a row's
    * index is its widget index.
    */
   private static final class MyGrid extends FlowPanel
   {
      private ListBoxPopupPanel _popupPanel;

      private MyGrid(ListBoxPopupPanel popupPanel)
      {
         _popupPanel = popupPanel;
         setStyleName("GRID");
         WidgetUtil.setRole(this, "presentation");
         // Mouse over moves the highlight and mouse down picks a row.
         sinkEvents(Event.ONMOUSEOVER | Event.ONMOUSEDOWN);
      }

      private Element getElement(int index)
      {
         return getWidget(index).getElement();
      }

      private void removeRow(int index)
      {
         remove(index);
      }

      private void scrollIntoView(int index)
      {
         WidgetUtil.scrollIntoView(_popupPanel.getElement(), getElement(index));
      }

      private void setText(int row, String value)
      {
         Element el = getElement(row);
         el.setInnerText(value);
      }

      private void setHTML(int row, String value)
      {
         Element el = getElement(row);
         el.setInnerHTML(value);
      }

      /**
       * Drops rows from the end or appends empty ones. Example: 5 rows resized to 3 removes rows 4
       * and then 3.
       */
      private void resize(int rows)
      {
         if (getRowCount() > rows)
         {
            while (getRowCount() > rows)
            {
               remove(getRowCount() - 1);
            }
         }
         else
         {
            while (getRowCount() < rows)
            {
               addRow(getRowCount());
            }
         }
      }

      /**
       * Each new row starts empty with aria-selected false.
       */
      private void addRow(int row)
      {
         FlowPanel el = new FlowPanel();
         WidgetUtil.setRole(el, "option");
         WidgetUtil.setAttribute(el, "aria-selected", "false");
         add(el);
      }

      private void setAttribute(int rownum, String name, String value)
      {
         Element el = getElement(rownum);
         WidgetUtil.setAttribute(el, name, value);
      }

      /**
       * Replaces the row's whole class attribute, so "" clears SELECTED.
       */
      private void setStyleName(int rownum, String name)
      {
         Element el = getElement(rownum);
         el.setClassName(name);
      }

      private int getRowCount()
      {
         return getWidgetCount();
      }

      /**
       * Gets the value that is currently displayed at the specified index
       */
      private String getText(int index)
      {
         Element el = getElement(index);
         String val = el.getInnerText();
         // getInnerText is compared against the literal "&nbsp;". Rows set through
         // setHTML("&nbsp;") are the blank rows meant here.
         if ((val == null) || (val.equals("&nbsp;")))
         {
            return "";
         }
         else
         {
            return val;
         }
      }

      /**
       * A mouse down on a row hides the popup and returns focus before committing. A hover only
       * moves the highlight, leaving aria-selected on the committed row.
       */
      public void onBrowserEvent(Event event)
      {
         int type = event.getTypeInt();

         switch (type)
         {
            case Event.ONMOUSEDOWN:
               // Only an event whose target is a row element itself maps to a row; anything else
               // gives -1 and is ignored.
               int index = getIndexForEvent(event);
               if (index != -1)
               {
                  String selectedText = getText(index);
                  _popupPanel.hide();
                  _popupPanel._listBox.setFocus();
                  _popupPanel._listBox.setValue(index, selectedText);
               }
               break;
            case Event.ONMOUSEOVER:
               index = getIndexForEvent(event);
               if (index != -1)
               {
                  if (_popupPanel._selectedIndex >= 0)
                  {
                     _popupPanel._grid.setStyleName(_popupPanel._selectedIndex, "");
                  }
                  _popupPanel.setSelectedIndex(index, false);
               }
               break;
         }
         // The base widget's own event handling still runs after the row handling.
         super.onBrowserEvent(event);
      }

      /**
       * Linear scan comparing the target with each row element; returns the first match or -1.
       */
      private int getIndexForEvent(Event event)
      {
         if (Element.is(event.getEventTarget()))
         {
            Element el = Element.as(event.getEventTarget());
            int rowCount = getRowCount();
            for (int i = 0; i < rowCount; i++)
            {
               Element rowEl = getElement(i);
               if (rowEl == el)
               {
                  return i;
               }
            }
         }
         return -1;
      }
   }

   /**
    * Created with autoHide and modal both true, so a mouse down outside closes it.
    * setPopupPositionAndShow calls back into setPosition to size and place it before it is shown.
    */
   private static final class ListBoxPopupPanel extends com.google.gwt.user.client.ui.PopupPanel implements
         CloseHandler<com.google.gwt.user.client.ui.PopupPanel>,
         com.google.gwt.user.client.ui.PopupPanel.PositionCallback
   {
      private ListBox _listBox;

      private MyGrid _grid;

      /**
       * Highlighted row while browsing, or -1; it is separate from the list box's committed index
       * and only reaches it through setValue.
       */
      private int _selectedIndex;
      /**
       * Time in milliseconds of the last close, read by the list box's onMouseDown and reset to 0
       * once used.
       */
      private long _closedAt;

      /**
       * Geometry captured in show() and used later by setPosition.
       */
      private int _listBoxTop;
      private int _listBoxLeft;
      private int _listBoxWidth;
      private int _listBoxTopRelativeToWindow;
      private boolean _hostedWithinWindow;
      private int _windowTop;
      private ListBoxPopupPanelContent _content;

      private ListBoxPopupPanel(ListBox listBox)
      {
         super(true, true);
         _selectedIndex = -1;
         setStyleName("LIST_BOX_POPUP");
         WidgetUtil.setRole(this, "presentation");
         _listBox = listBox;

         // Captured here once and refreshed on every show().
         _listBoxTop = _listBox.getAbsoluteTop();

         _content = new ListBoxPopupPanelContent(this);
         _grid = new MyGrid(this);
         _content.add(_grid);

         setWidget(_content);

         addCloseHandler(this);
      }

      private void setFocus()
      {
         _content.getElement().focus();
      }

      /**
       * Finds the first row at or after start whose text begins with c, ignoring case, and wraps
       * around to rows before start. Example: rows Apple, Banana, Berry, Cherry with c 'b' and
       * start 3 find nothing in 3..3, then wrap and pick 1.
       */
      private int getNextIndexToSelect(char c, int start)
      {
         c = Character.toLowerCase(c);

         int indexToSelect = -1;

         int count = _grid.getRowCount();
         if (count > 0)
         {
            // find the first item in the list that starts with the same
            // character
            for (int i = start; i < count; i++)
            {
               try
               {
                  // A blank row reads back as "", so charAt(0) throws; the catch skips that row.
                  if (Character.toLowerCase(getText(i).charAt(0)) == c)
                  {
                     indexToSelect = i;
                     break;
                  }
               }
               catch (Throwable t)
               {
                  // this probably means that the item in the dropdown is
                  // empty
               }
            }

            if (indexToSelect == -1)
            {
               for (int i = 0; i < start; i++)
               {
                  try
                  {
                     if (Character.toLowerCase(getText(i).charAt(0)) == c)
                     {
                        indexToSelect = i;
                        break;
                     }
                  }
                  catch (Throwable t)
                  {
                     // this probably means that the item in the dropdown is
                     // empty
                  }
               }
            }
         }
         return indexToSelect;
      }

      private String getText(int index)
      {
         return _grid.getText(index);
      }

      private int getItemCount()
      {
         return _grid.getRowCount();
      }

      /**
       * Records the list box geometry and finds an enclosing ResizableWindow. It then copies the
       * committed index into the highlight, marks exactly that row SELECTED with aria-selected
       * true, and shows the popup. With no rows it returns without showing, although the highlight
       * has already been set.
       */
      private void show(int selectedIndex)
      {
         _listBoxLeft = _listBox.getAbsoluteLeft();
         _listBoxWidth = _listBox.getOffsetWidth();
         _listBoxTop = _listBox.getAbsoluteTop();

         _hostedWithinWindow = false;
         // look for whether we're within a ResizableWindow
         Widget current = _listBox.getParent();
         while (current != null)
         {
            if (current instanceof ResizableWindow)
            {
               // The window's CSS top in pixels, plus the list box's offset inside it, later gives
               // the popup's vertical anchor.
               _windowTop = WidgetUtil.getPixels(current.getElement().getStyle().getTop());
               _listBoxTopRelativeToWindow = getTopRelativeToWindow(_listBox.getElement());
               _hostedWithinWindow = true;
               break;
            }
            current = current.getParent();
         }

         _selectedIndex = selectedIndex;
         int numRows = _grid.getRowCount();
         if (numRows == 0)
         {
            return;
         }

         for (int i = 0; i < numRows; i++)
         {
            if (i == _selectedIndex)
            {
               // Setting the class attribute replaces all of the row's classes.
               _grid.setAttribute(i, "class", "SELECTED");
               _grid.setAttribute(i, "aria-selected", "true");
            }
            else
            {
               _grid.setAttribute(i, "class", "");
               _grid.setAttribute(i, "aria-selected", "false");
            }

         }

         setPopupPositionAndShow(this);
      }

      /**
       * Follows the list box's current left edge but keeps the popup's present top.
       */
      private void updatePosition()
      {
         setPopupPosition(_listBox.getAbsoluteLeft(), getPopupTop());
      }

      /**
       * setAriaSelected is true for committed changes (server pushes, show) and false for key and
       * hover browsing, so aria-selected keeps marking the committed row. The old row's class is
       * cleared only when the new index i is below the row count.
       */
      private void setSelectedIndex(int i, boolean setAriaSelected)
      {
         if ((_selectedIndex >= 0) && (_grid.getRowCount() > i))
         {
            _grid.setAttribute(_selectedIndex, "class", null);

            if (setAriaSelected)
            {
               _grid.setAttribute(_selectedIndex, "aria-selected", "false");
            }
         }

         _selectedIndex = i;

         if ((_selectedIndex >= 0) && (_grid.getRowCount() > _selectedIndex))
         {
            _grid.setStyleName(_selectedIndex, "SELECTED");
            if (setAriaSelected)
            {
               _grid.setAttribute(_selectedIndex, "aria-selected", "true");
            }

            // Scrolls only while the popup is on screen.
            if (isVisible() && isShowing())
            {
               // if the user has manually steered the selection with arrow
               // keys, we need to scroll the list such that his selection is
               // visible.
               _grid.scrollIntoView(_selectedIndex);
            }
         }
      }

      /**
       * Rewrites every row from the list, and blank items become non-breaking-space rows.
       * Afterwards the highlight is dropped if it lies beyond the new rows, otherwise it is
       * re-marked. Example: highlight 5 with 3 new rows gives -1, and highlight 1 is re-marked.
       */
      private void setItems(List<Value> items)
      {
         if (items == null)
         {
            _grid.resize(0);
         }
         else
         {
            _grid.resize(items.size());
            int index = 0;
            for (Value item : items)
            {
               if (item instanceof StringValue)
               {
                  setText(index, ((StringValue) item).get());
                  index++;
               }
               else
               {
                  throw new RuntimeException("Expecting StringValue, got a " + item.getClass().getName() + ", instead!");
               }
            }
         }

         if (_selectedIndex >= _grid.getRowCount())
         {
            _selectedIndex = -1;
         }
         else if (_selectedIndex >= 0)
         {
            setSelectedIndex(_selectedIndex, true);
         }
      }

      /**
       * Example with 3 rows: index -1 grows to 4 and writes row 3; index 5 grows to 6, leaving
       * rows 3 and 4 empty, and writes row 5; index 1 overwrites row 1.
       */
      private void addItem(String item, int index)
      {
         int currRowCount = _grid.getRowCount();
         if (index == -1)
         {
            _grid.resize(currRowCount + 1);
            index = currRowCount;
         }
         else if (currRowCount < index + 1)
         {
            _grid.resize(index + 1);
         }
         setText(index, item);
      }

      /**
       * Blank or null text becomes a non-breaking space so the row keeps its height. Other text
       * goes in as inner text, so it is never parsed as HTML.
       */
      private void setText(int index, String item)
      {
         if ((item == null) || (item.trim().length() == 0))
         {
            _grid.setHTML(index, "&nbsp;");
         }
         else
         {
            _grid.setText(index, item);
         }
      }

      /**
       * Later rows shift down by one. The highlight is cleared only if it was the removed row, and
       * a highlight on a later row is not shifted.
       */
      private void removeItem(int index)
      {
         _grid.removeRow(index);
         if (index == _selectedIndex)
         {
            _selectedIndex = -1;
         }
      }

      private void updateItem(int index, String value)
      {
         setText(index, value);
      }

      public void onClose(CloseEvent<com.google.gwt.user.client.ui.PopupPanel> event)
      {
         // Stamps the close time that the list box's onMouseDown uses to avoid reopening on the
         // same click.
         _closedAt = System.currentTimeMillis();
         WidgetUtil.setAttribute(_listBox, "aria-expanded", "false");
         _listBox.getElement().removeAttribute("aria-owns");
         if (s_current == this)
         {
            s_current = null;
         }
      }

      /**
       * Callback from setPopupPositionAndShow. It places the popup under the list box with a 1px
       * overlap, puts it on top of the window stack, and clamps its width. It then picks a height,
       * flipping the popup above the list box when there is not enough room below.
       */
      public void setPosition(int offsetWidth, int offsetHeight)
      {
         // if the listbox is hosted within a ResizableWindow, position the
         // dropdown relative to the top of that window
         if (_hostedWithinWindow)
         {
            setPopupPosition(_listBoxLeft, _windowTop + _listBoxTopRelativeToWindow + _listBox.getOffsetHeight() - 1);
         }
         else
         {
            setPopupPosition(_listBoxLeft, _listBoxTop + _listBox.getOffsetHeight() - 1);
         }
         setSelectedIndex(_selectedIndex, true);

         // add the popup panel to the stack of windows
         getElement().getStyle().setZIndex(Page.getInstance().getNextZIndex());

         int left = getPopupLeft();

         // keep the dropdown at least as wide as the listbox, but no wider
         // than the space available to the right of it
         int idealGridWidth = _grid.getOffsetWidth();
         int widthAvailable = Window.getClientWidth() - _listBoxLeft;
         if ((idealGridWidth < _listBoxWidth) || (idealGridWidth > widthAvailable))
         {
            // Example: a list box 200 wide with a grid of 150 and 800 available gives 200; a grid
            // of 1000 with 600 available gives max(200, 600) = 600.
            int newWidth = Math.max(_listBoxWidth, Math.min(idealGridWidth, widthAvailable));
            setWidth(newWidth + "px");
         }

         // by default, use the full height of the grid plus a small allowance
         int idealGridHeight = _grid.getOffsetHeight() + 4;

         // limit the height to the configured number of visible items
         if (_grid.getRowCount() > _listBox._heightInTermsOfItems)
         {
            // The offsetTop of the first row past the limit equals the height of the rows before
            // it. Example: a limit of 5 uses row 5's top, which is the height of rows 0 to 4.
            idealGridHeight = _grid.getElement(_listBox._heightInTermsOfItems).getOffsetTop();
         }

         // leave room for the task bar at the bottom of the screen
         int windowTaskBarHeight = 30;
         int spaceAbove = _listBoxTop;
         if (_hostedWithinWindow)
         {
            spaceAbove = _windowTop + _listBoxTopRelativeToWindow;
            // Inside a window the popup uses fixed positioning, so its coordinates are
            // viewport-based.
            getElement().getStyle().setPosition(Style.Position.FIXED);
            // FIXME: currently, we assume ResizableWindow will always have a title bar and a border size of 1.
         }

         // calculate the space that we have available above and below this listbox
         int clientHeight = Window.getClientHeight();
         // Example: client height 800, space above 600, list box 24 high, and 30 for the task bar
         // gives 146 below.
         int spaceBelow = clientHeight - spaceAbove - _listBox.getOffsetHeight() - windowTaskBarHeight;

         // If space below is less than we need and the space above is more, set the height as big as available and move
         // its position to top
         if ((spaceBelow < idealGridHeight) && (spaceBelow <= spaceAbove))
         {
            // Continuing the example: an ideal height of 200 > 146, and 146 <= 600, so the height
            // is min(600, 200) = 200 and the top is 600 - 200 + 1 = 401.
            setHeight(Math.min(spaceAbove, idealGridHeight) + "px");
            if (spaceAbove >= idealGridHeight)
            {
               // if there is enough room above, then fully show this
               // listbox's contents above it
               int top = spaceAbove - idealGridHeight + 1;
               setPopupPosition(left, top);
            }
            else
            {
               // Not even the space above fits everything, so the popup is pinned to the top and
               // its height is clipped to spaceAbove.
               setPopupPosition(left, 1);
            }
         }
         else
         {
            // Enough room below, or more room below than above: the popup stays under the list box
            // and its height is clipped to spaceBelow.
            setHeight(Math.min(spaceBelow, idealGridHeight) + "px");
         }
         WidgetUtil.setAttribute(_listBox, "aria-expanded", "true");

         s_current = this;

         // Deferred until the browser finishes the current event, when the popup is attached and
         // visible, so focusing and scrolling take effect.
         Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand()
         {
            @Override
            public void execute()
            {
               // focus the content so the user can hit ESCAPE to hide the
               // popup again
               _content.getElement().focus();

               // scroll the selected item into view
               if (_selectedIndex >= 0)
               {
                  _grid.scrollIntoView(_selectedIndex);
               }
            }
         });
      }

      /**
       * Computes the element's top within the nearest enclosing role="dialog" element. The first
       * loop subtracts the scroll offsets of the element and its parent nodes up to the dialog.
       * The second adds offsetTop along the offsetParent chain up to it. Example: offsets 40 and
       * 100 with 30 scrolled give 110.
       */
      private static int getTopRelativeToWindow(Element elem)
      {
         int y = 0;
         Element current = elem;
         while (current.getOffsetParent() != null && !isDialog(current))
         {
            y -= current.getScrollTop();
            current = (Element)current.getParentNode();
         }

         // traverse again to add on the offset top's
         while (elem != null && !isDialog(elem))
         {
            y += elem.getOffsetTop();
            elem = elem.getOffsetParent();
         }
         return y;
      }

      /**
       * An element counts as a dialog when its role attribute is exactly "dialog".
       */
      private static boolean isDialog(Element e)
      {
         return ("dialog".equals(e.getAttribute("role")));
      }
   }
}
