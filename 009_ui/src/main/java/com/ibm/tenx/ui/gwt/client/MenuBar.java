/*
 * A GWT menu bar component that is horizontal unless ORIENTATION is "vertical". It holds Menu,
 * MenuItem and MenuItemSeparator children, both in the GWT bar and in _items. It tracks browser
 * focus and blur in _hasFocus and refocuses itself when one of its popups closes. On mouse-over it
 * closes open popups and the open child menus of every other MenuBar found by walking the page's
 * component tree. A ContextMenuCommand shows this bar as a context menu at the given coordinates
 * through PopupPanelManager.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.command.CommandException;
import com.ibm.tenx.ui.gwt.shared.command.CommandHandler;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.command.ContextMenuCommand;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Translates to a table of menu items
 *
 */
class MenuBar extends com.google.gwt.user.client.ui.MenuBar implements IComponent, CommandHandler, Focusable, CloseHandler<com.google.gwt.user.client.ui.PopupPanel>
{
  /**
   * Children in the order they were added. getComponents(false) returns this live list.
   */
  private List<IComponent> _items = new ArrayList<IComponent>();
  /**
   * Set and cleared by focus and blur events in onBrowserEvent; read by hasFocus().
   */
  private boolean _hasFocus;

  MenuBar(ComponentValues values)
  {
    // Static helper, because the orientation must be known before the superclass constructor runs.
    super(parseOrientation(values));
    
    setAutoOpen(true);
    
    // Clears any inline outline style on the bar's element.
    DOM.setStyleAttribute(getElement(), "outline", "");
    
    // Only the first table directly under the bar's element gets the presentation role, so
    // assistive tools rely on the menubar and menuitem roles rather than the table.
    for(Element child = getElement().getFirstChildElement(); child != null; child = child.getNextSiblingElement())
    {
      if(child.getTagName().equalsIgnoreCase("table"))
      {
        WidgetUtil.setRole(child, "presentation");
        break;
      }
    }
        
    setFocusOnHoverEnabled(true);
    // The bar listens to its own popups closing; see onClose.
    addCloseHandler(this);
    
    WidgetUtil.setRole(this, values, "menubar");
    
    //MOUSEOVER | FOCUS | BLUR
    sinkEvents(6160);
  }
  
  private static boolean parseOrientation(ComponentValues values)
  {
    // The check ignores case. Null or any other value means horizontal: "Vertical" gives true,
    // "horizontal" gives false.
    String orientation = values.getString(Property.ORIENTATION);
    if(orientation != null && orientation.equalsIgnoreCase("vertical"))
    {
      return true;
    }
    return false;
  }
  
  @Override
  public void onBrowserEvent(Event e)
  {
    switch(e.getTypeInt())
    {
      // Passes this bar as the one to skip, so only popups and other bars' menus are closed.
      case Event.ONMOUSEOVER:
        //clear any open popups
        closeAnyOpenPopups(this);
        break;

      case Event.ONBLUR:
        // The flag is updated before WidgetUtil is notified, so hasFocus() already reflects the
        // change.
        _hasFocus = false;
        WidgetUtil.onBlur(this);
        break;
        
      case Event.ONFOCUS:
        _hasFocus = true;
        WidgetUtil.onFocus(this);
        break;
    }

    super.onBrowserEvent(e);
  }

  /**
   * This overload takes an Element and excludes no bar, so every MenuBar on the page closes its
   * child menus.
   */
  static void closeAnyOpenPopups(Element target)
  {
    PopupPanelManager.closeAnyOpenPopupPanelIfAppropriate(target);
    
    List<MenuBar> menuBars = getMenuBars(Page.getInstance(), null);
    if(menuBars != null)
    {
      for(MenuBar mb : menuBars)
      {
        mb.closeAllChildren(false);
      }
    }
  }

  /**
   * Chosen for closeAnyOpenPopups(this) because a MenuBar is a widget, not an Element; it skips
   * butNot.
   */
  private static void closeAnyOpenPopups(MenuBar butNot)
  {
    PopupPanelManager.closeAnyOpenPopupPanelIfAppropriate(butNot);
    
    List<MenuBar> menuBars = getMenuBars(Page.getInstance(), butNot);
    if(menuBars != null)
    {
      for(MenuBar mb : menuBars)
      {
        mb.closeAllChildren(false);
      }
    }
  }
  
  /**
   * Walks the component tree from parent and collects every MenuBar except butNot. It does not
   * descend into a MenuBar's own children. It returns null rather than an empty list when none are
   * found, so callers must check for null.
   */
  private static List<MenuBar> getMenuBars(IComponent parent, MenuBar butNot)
  {
    List<MenuBar> menuBars = null;
    
    // Leaf components return null here, which ends that branch of the recursion.
    List<IComponent> children = parent.getComponents();
    if(children != null)
    {
      for(IComponent child : children)
      {
        if(child instanceof MenuBar)
        {
          if(child != butNot)
          {
            if(menuBars == null)
            {
              menuBars = new ArrayList<MenuBar>();
            }
            menuBars.add((MenuBar)child);
          }
        }
        else
        {
          List<MenuBar> subMenuBars = getMenuBars(child, butNot);
          if(subMenuBars != null)
          {
            if(menuBars == null)
            {
              // Each non-null result of the recursion is a new list built only for this call, so
              // it can be adopted and extended in place.
              menuBars = subMenuBars;
            }
            else
            {
              menuBars.addAll(subMenuBars);
            }
          }
        }
      }
    }
    
    return menuBars;
  }
  
  public void set(Property property, Value value)
  {
   // A menu bar has no properties of its own; every property goes to WidgetUtil.
   WidgetUtil.set(this, property, value);
  }
  
  @Override
  public List<IComponent> getComponents()
  { 
    return getComponents(false);
  }
  
  @Override
  public List<IComponent> getComponents(boolean recursive)
  {
    // Depth-first flattening: each child is followed by its descendants.
    if(recursive)
    {
      List<IComponent> allItems = new ArrayList<>();
      for(IComponent item : _items)
      {
        allItems.add(item);
        List<IComponent> itemChildren = item.getComponents(true);
        if(itemChildren != null)
        {
          allItems.addAll(itemChildren);
        }
      }
      return allItems;
    }
    return _items;
  }

  public String getID()
  {
    return getElement().getId();
  }
  
  @Override
  public void add(IComponent component, int index)
  {
    // Only appending (index -1) is supported.
    if(index == -1)
    {
      if(component instanceof MenuItem)
      {
        addItem((MenuItem)component);
      }
      else if(component instanceof Menu)
      {
        Menu menu = (Menu)component;
        addItem(menu);
      }
      else if(component instanceof MenuItemSeparator)
      {
        addSeparator((MenuItemSeparator)component);
      }
      else
      {
        // Thrown before _items changes.
        throw new RuntimeException("Unrecognized menu bar or menu child: " + component.getClass());
      }
      
      _items.add(component);
    }
    else
    {
      throw new UnsupportedOperationException();
    }
  }
  
  @Override
  public void remove(String id)
  {
    // An unknown id leaves everything unchanged.
    IComponent child = WidgetUtil.getComponent(this, id);

    if(child != null)
    {
      // This also matches Menu, because Menu extends the GWT MenuItem. As with Menu.remove, the
      // child is also dropped from _items.
      if(child instanceof com.google.gwt.user.client.ui.MenuItem)
      {
        removeItem((com.google.gwt.user.client.ui.MenuItem)child);
      }
      else if(child instanceof MenuItemSeparator)
      {
        removeSeparator((MenuItemSeparator)child);
      }
      // Runs even for a child that matched neither branch above.
      _items.remove(child);
    }
  }
  
  /**
   * Indexed property operations are unsupported.
   */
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
  
  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    //menus don't have events
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    // Menu bars never report an enabled event.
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
  
  @Override
  public void execute(ComponentCommand command) throws CommandException
  {
    // Only context-menu commands act; the bar appears at the command's left and top coordinates.
    if(command instanceof ContextMenuCommand)
    {
      int left = ((ContextMenuCommand)command).getLeft();
      int top = ((ContextMenuCommand)command).getTop();
      
      PopupPanelManager.getInstance().showContextMenu(this, left, top);
    }
    else
    {
      // Other commands are logged for debugging, not rejected with an exception.
      WidgetUtil.debug(getID() + " doesn't know how to execute " + command);
    }
  }

  public boolean hasFocus()
  {
    // The value reflects the last focus or blur event, not a fresh DOM query.
    return _hasFocus;
  }

  @Override
  public void setFocus()
  {
    getElement().focus();
  }
  
  @Override
  public void removeFocus()
  {
    getElement().blur();
  }
  
  @Override
  public boolean canReceiveFocusRightNow()
  {
    // The bar always claims it can take focus.
    return true;
  }
  
  @Override
  public void setFocusEnabled(boolean enabled)
  {
    // Enabled gives tab index 0 and so a place in the tab order; disabled gives a negative index,
    // which keeps the element out of tab navigation.
    getElement().setTabIndex(enabled ? 0 : -2);
  }

  public void onClose(CloseEvent<com.google.gwt.user.client.ui.PopupPanel> event)
  {
    //refocus the menu bar when a popup closes
    setFocus();
  }
  
  //
  // Focusable API
  //
  @Override
  public Element getFocusableElement()
  {
    // The bar's own element is the one that takes focus.
    return getElement();
  }
  
  @Override
  public void selectItem(com.google.gwt.user.client.ui.MenuItem item)
  {
    // A null request leaves the current selection as it is instead of passing null to the
    // superclass.
    if(item == null)
    {
      //do nothing
      return;
    }
    super.selectItem(item);
  }
}
