/*
 * Wraps a GWT menu item that opens a vertical sub-menu bar, so menus can nest inside a component
 * tree. The constructor builds the item's HTML from the icon, text and alternative-text values and
 * caches those three values. set() rebuilds the HTML from the cache when one of them changes.
 * Children passed to add() go both into the GWT sub-menu and into _items, which getComponents
 * returns, and remove() undoes both. The nested MyMenuBar lets the space key activate the selected
 * item.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.List;

/**
 * Translates to a table of menu items
 *
 */
class Menu extends com.google.gwt.user.client.ui.MenuItem implements IComponent
{
  /**
   * Children in the order they were added. getComponents(false) returns this live list itself, not
   * a copy.
   */
  private List<IComponent> _items = new ArrayList<IComponent>();
  
  /**
   * These cached inputs let any single property change rebuild the full HTML. Text and badge are
   * stored raw and pass through WidgetUtil.toHTML on every rebuild.
   */
  private Value _iconValue;
  private String _text;
  private String _badge;
  
  Menu(ComponentValues values)
  {
    // getHTML must be static because it runs before the fields are set. true tells GWT to treat
    // the string as HTML, and the new MyMenuBar becomes this item's sub-menu.
    super(getHTML(values), true, new MyMenuBar());
    
    // The menu role goes on the sub-menu bar, not on this item.
    WidgetUtil.setRole(getSubMenu(), values, "menu");
        
    _iconValue = values.getValue(Property.ICON);
    _text = values.getString(Property.TEXT);
    _badge = values.getString(Property.ALTERNATIVE_TEXT);
  }
  
  private static String getHTML(ComponentValues values)
  {
    return getHTML(WidgetUtil.toHTML(values.getString(Property.TEXT)), values.getValue(Property.ICON), WidgetUtil.toHTML(values.getString(Property.ALTERNATIVE_TEXT)));

  }

  /**
   * Appends the icon, then the text div, then the badge div, in that order. A badge that is null
   * or only whitespace is skipped. For example, text "File", no icon and badge "3" give <div
   * class="MENU_TEXT">File</div><div class="BADGE">3</div>. Text and badge are inserted as given,
   * so callers pass them through WidgetUtil.toHTML first.
   */
  private static String getHTML(String text, Value icon, String badge)
  {
    StringBuffer html = new StringBuffer();
    
    if(icon != null)
    {
      html.append(Icon.toHTML(icon)); 
    }
    
    if(text != null)
    {
      html.append("<div class=\"MENU_TEXT\">" + text + "</div>");
    }
    
    if (badge != null && badge.trim().length() > 0)
    {
      html.append("<div class=\"BADGE\">" + badge + "</div>");
    }
    
    return html.toString();
  }
  
  @Override
  public void setTitle(String title)
  {
    super.setTitle(title); 
    // Copies the title into an alt attribute as well.
    WidgetUtil.setAttribute(this, "alt", title);
  }
  
  /**
   * The three display properties rebuild the HTML only when the new value differs from the cached
   * one. All other properties go to WidgetUtil.set.
   */
  public void set(Property property, Value value)
  {
    if(property == Property.ALTERNATIVE_TEXT)
    {
      if(!WidgetUtil.equals(_badge, ValueUtil.getString(value)))
      {
        _badge = ValueUtil.getString(value);
        String _html = getHTML(WidgetUtil.toHTML(_text), _iconValue, WidgetUtil.toHTML(_badge));
        // fromTrustedString wraps the built string without escaping it.
        setHTML(SafeHtmlUtils.fromTrustedString(_html));
      }
    }
    else if(property == Property.ICON)
    {
      // This is a reference comparison, so an equal but distinct Value object still triggers a
      // rebuild.
      if(_iconValue != value)
      {
        _iconValue = value;
        String _html = getHTML(WidgetUtil.toHTML(_text), _iconValue, WidgetUtil.toHTML(_badge));
        setHTML(SafeHtmlUtils.fromTrustedString(_html));
      }
    }
    else if(property == Property.TEXT)
    {
      if(!WidgetUtil.equals(_text, ValueUtil.getString(value)))
      {
        // setText both updates _text and rebuilds the HTML.
        setText(ValueUtil.getString(value));
      }
    }
    else
    {
      WidgetUtil.set(this, property, value);
    }
  }
  
  /**
   * Overrides the inherited text setter so the icon and badge survive a text change; it
   * regenerates the whole HTML instead of replacing only the text.
   */
  public void setText(String text)
  {
    _text = text;
    setHTML(getHTML(WidgetUtil.toHTML(_text), _iconValue, WidgetUtil.toHTML(_badge)));
  }

  public String getText()
  {
    return _text;
  }

  /**
   * Sub-menu bar: super(true) makes it vertical, and submenus open on hover and take focus on
   * hover.
   */
  private static final class MyMenuBar extends com.google.gwt.user.client.ui.MenuBar
  {
    private MyMenuBar()
    {
      super(true);
      
      setAutoOpen(true);
      setFocusOnHoverEnabled(true);
    }
    
    @Override
    public void onBrowserEvent(Event e)
    {
      // Only keydown gets extra handling. Every event, handled or not, still reaches
      // super.onBrowserEvent at the end.
      switch (e.getTypeInt()) 
      {
        case Event.ONKEYDOWN:
          int keyCode = DOM.eventGetKeyCode(e);

          //space activates the selected item
          if (keyCode == 32)
          {              
            com.google.gwt.user.client.ui.MenuItem selectedItem = getSelectedItem();
            // Items that only open a nested menu have no command, so for them space falls through
            // to the default GWT handling.
            if(selectedItem != null && selectedItem.getScheduledCommand() != null)
            {
              //hide the nearest enclosing popup
              for (Widget p = getParent(); p != null; p = p.getParent())
              {                
                // The walk stops at the first GWT PopupPanel ancestor, so the popup is hidden
                // before the command runs.
                if (p instanceof com.google.gwt.user.client.ui.PopupPanel)
                {
                  ((com.google.gwt.user.client.ui.PopupPanel)p).hide();
                  break;
                }
              }
              
              selectedItem.getScheduledCommand().execute();
              
              // Stops bubbling and the browser default, so the space press goes no further once
              // the command has run.
              DOM.eventCancelBubble(e, true);
              DOM.eventPreventDefault(e);
            }
          }
          
          break;
      }

      super.onBrowserEvent(e);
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
    // A recursive call flattens the tree depth-first, each child followed by its descendants.
    // Children whose getComponents returns null add nothing more. For example, items [A (a Menu
    // holding x, y), B] give [A, x, y, B].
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
  
  @Override
  public void add(IComponent component, int index)
  {
    // Only appending (index -1) is supported; any other index throws.
    if(index == -1)
    {
      com.google.gwt.user.client.ui.MenuBar subMenu = getSubMenu();
      if(component instanceof Menu)
      {
        subMenu.addItem((Menu)component);
      }
      else if(component instanceof MenuItem)
      {
        subMenu.addItem((MenuItem)component);
      }
      else if(component instanceof MenuItemSeparator)
      {
        subMenu.addSeparator((MenuItemSeparator)component);
      }
      else
      {
        // The throw happens before _items changes, so _items stays in step with the sub-menu.
        throw new RuntimeException("Unrecognized menu child: " + component.getClass());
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
    // The child is removed from the sub-menu bar and from _items.
    IComponent child = WidgetUtil.getComponent(this, id);
    // An unknown id gives a null child, and then nothing happens.
    com.google.gwt.user.client.ui.MenuBar subMenu = getSubMenu();
    
    if(child != null)
    {
      if(child instanceof MenuItem)
      {
        subMenu.removeItem((MenuItem)child);
      }
      else if(child instanceof Menu)
      {
        subMenu.removeItem((Menu)child);
      }
      else if(child instanceof MenuItemSeparator)
      {
        subMenu.removeSeparator((MenuItemSeparator)child);
      }
      else
      {
        // An unrecognised type throws before _items is touched.
        throw new RuntimeException("Unrecognized menu child: " + child.getClass());
      }
      _items.remove(child);
    }
  }

  /**
   * The id is the DOM element's id.
   */
  public String getID()
  {
    return getElement().getId();
  }
 
  /**
   * Indexed property operations are not supported on menus.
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
    // Matches setEventEnabled ignoring every request: a menu never reports an enabled event.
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
  public void setSelectionStyle(boolean selected)
  {
    // Exposes the inherited selection styling publicly; the behaviour is the superclass's.
    super.setSelectionStyle(selected);
  }
}
