/*
 * Builds a split button from two buttons and a menu bar. The primary button runs the command of
 * one chosen menu item, and the arrow button opens a popup that holds the menu bar of items. Child
 * components and attribute puts go to the menu bar, which stays outside this panel and is shown
 * only inside the popup. SELECTED_INDICES picks the item behind the primary button, and that
 * item's icon and text are copied onto the button unless ICON or text were set directly. Items may
 * arrive after the index, so each add retries the copy until an item exists at the chosen index.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A button with a menu. When the button itself is clicked, a specific menu item action is fired
 * based on the selectedIndices value. When the arrow button is clicked, a PopupPanel containing the
 * menu items is shown.
 */
public class ComboButton extends com.google.gwt.user.client.ui.FlowPanel implements IComponent, ClickHandler, HasText, KeyDownHandler, Focusable, HasEnabled
{
  private Button _button;
  
  private Button _arrowButton;
  
  private MenuBar _menuBar;
  
  /**
   * Index into the menu bar's components of the item the primary button stands for; 0 until
   * SELECTED_INDICES says otherwise.
   */
  private int _selectedMenuItemIndex;
  
  /**
   * True once a MenuItem at the selected index has supplied the primary button's icon and text;
   * while it is false, each add retries.
   */
  private boolean _buttonIconAndTextSet;
  
  /**
   * Set by setText; from then on, menu item text never replaces the button's text.
   */
  private boolean _explicitlySetText;
  
  /**
   * Set by setIcon; from then on, menu item icons never replace the button's icon.
   */
  private boolean _explicitlySetIcon;
  
  private boolean _enabled = true;
  
  public ComboButton(ComponentValues values)
  {
    //this button will contain the primary menu item for this combo button
    _button = new Button(values.getId() + "_BUTTON", null, "");
    _button.setStyleName("BUTTON");
    _button.addClickHandler(this);
    _button.addKeyDownHandler(this);
    add(_button);
    
    //pressing this button will open the list of buttons in the button's menu.
    _arrowButton = new Button(values.getId() + "_ARROW", "COMBO_BUTTON_ARROW_DOWN", "");
    _arrowButton.setStyleName("ARROW");
    
    //let screen readers know that this button opens a menu
    _arrowButton.getElement().setAttribute("aria-haspopup", "true");
    
    _arrowButton.addClickHandler(this);
    _arrowButton.addKeyDownHandler(this);
    add(_arrowButton);
    
    // The menu bar isn't added to this panel; ComboButtonMenuPanel takes it as content when the
    // arrow is used.
    _menuBar = new MenuBar(values);
    //The menu bar id ends in _MENU_BAR, like the _BUTTON and _ARROW ids of the buttons
    _menuBar.getElement().setId(values.getId() + "_MENU_BAR");
    _menuBar.setStyleName("COMBO_BUTTON_MENU_BAR");
  }
  
  @Override
  public String getID()
  {
    return getElement().getId();
  }
  
  @Override
  public void set(Property property, Value value)
  {
    if(property == Property.ICON)
    {
      setIcon(value);
    }
    else if(property == Property.SELECTED_INDICES)
    {
      // The value is cast to ArrayListValue, so SELECTED_INDICES must carry a list.
      setSelectedIndices(((ArrayListValue)value).get());
    }
    else
    {
      WidgetUtil.set(this, property, value);
    }
  }
  
  @Override
  public String getText()
  {
    return _button.getText();
  }
  
  private void setIcon(Value value)
  {
    _explicitlySetIcon = true;
    _button.set(Property.ICON, value);
  }

  @Override
  public void setText(String text)
  {
    // Null becomes empty text, so the button still gets a value and the explicit-text flag still
    // takes effect.
    if (text == null)
    {
      text = "";
    }
    
    _explicitlySetText = true;
    _button.set(Property.TEXT, new StringValue(text));
  }
  
  private void setSelectedIndices(ArrayList<Value> selectedIndices)
  {
    // Only the first index counts: [2, 4] selects item 2, while a null or empty list falls back to
    // item 0.
    _selectedMenuItemIndex = 0;
    if(selectedIndices != null)
    {
      Iterator iterator = selectedIndices.iterator();
      if(iterator.hasNext())
      {
        Value selectedIndex = (Value)iterator.next();
        _selectedMenuItemIndex = ValueUtil.getInt(selectedIndex, 0);
      }
    }
    updateButtonIconAndText();
  }
  
  private void updateButtonIconAndText()
  {
    List<IComponent> menuItems = _menuBar.getComponents();
    // The index must be in range: with 3 items, index 3 falls to the else branch.
    if(menuItems != null && menuItems.size() > _selectedMenuItemIndex)
    {
      IComponent c = menuItems.get(_selectedMenuItemIndex);
      // A component at the index that isn't a MenuItem leaves both the button and the flag
      // untouched.
      if(c instanceof MenuItem)
      {
        MenuItem mi = (MenuItem)c;
        
        // An explicit icon or text wins; the item's values only fill in what wasn't set directly.
        if(!_explicitlySetIcon && (mi.getIcon() != null))
        {
          _button.set(Property.ICON, mi.getIcon());
        }
        
        if(!_explicitlySetText && (mi.getText() != null))
        {
          _button.set(Property.TEXT, new StringValue(mi.getText()));
        }
        
        _buttonIconAndTextSet = true;
      }
    }
    else
    {
      // No item exists at the index yet, so the text is blanked unless it was set directly, and
      // the flag is cleared so the next add tries again.
      if(!_explicitlySetText)
      {
        _button.set(Property.TEXT, new StringValue(""));
      }
      _buttonIconAndTextSet = false;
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
    // Children are the menu bar's items; the two buttons are never reported.
    return _menuBar.getComponents(recursive);
  }

  @Override
  public void add(IComponent component, int index)
  {
    _menuBar.add(component, index);
    // Example: with selected index 1, the first add finds only one item and blanks the text. The
    // second add finds item 1 and copies its icon and text, after which further adds no longer
    // change the button.
    if(!_buttonIconAndTextSet)
    {
      updateButtonIconAndText();
    }
  }
  
  @Override
  public void remove(String id)
  {
    // Removing an item doesn't refresh the primary button, which keeps its current icon and text.
    _menuBar.remove(id);
  }
  
  @Override
  public void add(Property property, int index, Value value)
  {
    //COMBO_BUTTON does not support adding to property
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void remove(Property property, int index)
  {
    //COMBO_BUTTON does not support removing from property
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(Property property, int index, Value value)
  {
    //COMBO_BUTTON does not support updating of property
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void put(Property property, String key, Value value)
  {
    //Pass any put through to the MenuBar
    _menuBar.put(property, key, value);
  }

  @Override
  public void remove(Property property, String key)
  {
    _menuBar.remove(property, key);
  }
  
  /**
   * Every event type is ignored here, and isEnabled below always reports false.
   */
  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    //Events are handled in MenuBar
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    //Events are handled in MenuBar
    return false;
  }
  
  @Override
  public void onKeyDown(KeyDownEvent e)
  {
    // Down, Enter and Space act like a click on whichever button has the key event; any other key
    // does nothing.
    switch(e.getNativeKeyCode())
    {      
      case KeyCodes.KEY_DOWN:
      case KeyCodes.KEY_ENTER:
      case KeyCodes.KEY_SPACE:
        if(e.getSource() == _button)
        {
          fireDefaultMenuItemActionPerformed();
        }
        else
        {
          // Constructing the panel shows it at once, positioned relative to the primary button.
          new ComboButtonMenuPanel(_button, _menuBar);
        }
        break;
    }
  }
  
  @Override
  public void onClick(ClickEvent e)
  {
    if(e.getSource() == _button)
    {
      fireDefaultMenuItemActionPerformed();
    }
    else 
    {
      // A new popup is built on every click, and each one receives the same menu bar instance.
      new ComboButtonMenuPanel(_button, _menuBar);
    }
  }
  
  /**
   * Runs the scheduled command of the item at the selected index; nothing happens if the index is
   * out of range or the component isn't a MenuItem.
   */
  private void fireDefaultMenuItemActionPerformed()
  {
    List<IComponent> menuItems = _menuBar.getComponents();
    if(menuItems != null && menuItems.size() > _selectedMenuItemIndex)
    {
      IComponent c = menuItems.get(_selectedMenuItemIndex);
      if (c instanceof MenuItem)
      {
        MenuItem mi = (MenuItem)c;
        mi.getScheduledCommand().execute();
      }
    }
  }
  
  /**
   * Popup that shows the menu bar and is positioned relative to the widget passed in as soon as it
   * is built; its own role is set to presentation.
   */
  class ComboButtonMenuPanel extends PopupPanel
  {
    ComboButtonMenuPanel(Widget showRelativeTo, MenuBar menuBar)
    {
      super(true, false, false);
      
      WidgetUtil.setRole(this, "presentation");
      
      setStyleName("CONTEXT_MENU_PANEL");
      setContent(menuBar, menuBar);
      showRelativeTo(showRelativeTo);
    }
  }

  @Override
  public boolean hasFocus()
  {
    // Either button counts, so focus moving from the primary button to the arrow still leaves the
    // component focused.
    return _button.hasFocus() || _arrowButton.hasFocus();
  }

  @Override
  public void setFocus()
  {
    // Focus always goes to the primary button, which is also the element getFocusableElement
    // reports.
    _button.setFocus();
  }

  @Override
  public void removeFocus()
  {
    _button.removeFocus();
    _arrowButton.removeFocus();
  }

  @Override
  public boolean canReceiveFocusRightNow()
  {
    // Only the primary button is checked, matching where setFocus sends focus.
    return WidgetUtil.canReceiveFocusRightNow(_button);
  }

  @Override
  public void setFocusEnabled(boolean enabled)
  {
    // Both buttons are switched together, so tab order reaches or skips them as a pair.
    _button.setFocusEnabled(enabled);
    _arrowButton.setFocusEnabled(enabled);
    
  }

  @Override
  public Element getFocusableElement()
  {
    return _button.getElement();
  }

  @Override
  public boolean isEnabled()
  {
    return _enabled;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    // The flag is stored here and pushed to both buttons; the menu bar itself isn't changed.
    _enabled = enabled;
    _button.set(Property.ENABLED, new BooleanValue(enabled));
    _arrowButton.set(Property.ENABLED, new BooleanValue(enabled));
  }
}
