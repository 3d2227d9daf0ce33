/*
 * A leaf menu entry whose HTML shows an optional icon, a text div with a predictable id used for
 * aria-labelledby, and an optional badge. Its bound MenuItemCommand runs on activation. If a URL
 * is set, it navigates the current window or opens the named target window. Otherwise, when
 * ACTION_PERFORMED is enabled in _eventSupport, it hides the nearest enclosing popup and fires a
 * ComponentEvent. set() caches icon, text, badge, URL and target, and rebuilds the HTML only when
 * a displayed value changes.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

/**
 * Translates to an element
 *
 */
class MenuItem extends com.google.gwt.user.client.ui.MenuItem implements IComponent
{
  private Value _icon;
  private String _text;
  private String _badge;
  private String _url;
  private String _target;
  
  /**
   * Records which event types are enabled; MenuItemCommand consults it before firing
   * ACTION_PERFORMED.
   */
  private EventSupport _eventSupport = new EventSupport();

  MenuItem(ComponentValues values)
  {
    // The command cannot receive this inside the super call, so it is created unbound and linked
    // to this item right after.
    super(getHTML(values), true, new MenuItemCommand());
    
    WidgetUtil.setRole(this, values, "menuitem");
    // Points at the text div built by getHTML: id "m1" gives "m1_TEXT". If TEXT is null, no div
    // with that id is emitted.
    getElement().setAttribute("aria-labelledby", values.getId() + "_TEXT");
    
    ((MenuItemCommand)getScheduledCommand()).setMenuItem(this);
    
    _icon = values.getValue(Property.ICON);
    _text = values.getString(Property.TEXT);
    _badge = values.getString(Property.ALTERNATIVE_TEXT);
  }
  
  private static String getHTML(ComponentValues values)
  {
    return getHTML(values.getId(), WidgetUtil.toHTML(values.getString(Property.TEXT)), values.getValue(Property.ICON), WidgetUtil.toHTML(values.getString(Property.ALTERNATIVE_TEXT)));
  }
  
  /**
   * A StringValue icon is used directly as the CSS class. A ComponentValues of type ICON uses its
   * STYLE property. Any other value is cast to ComponentValues and rendered by DynamicIcon. For
   * example, id "m1" and icon "ICON_SAVE" give <div class="ICON_SAVE" id="m1_ICON"></div>.
   */
  private static String getHTML(String id, String text, Value iconValue, String badge)
  {
    StringBuffer html = new StringBuffer();
    
    if(iconValue != null)
    {
      if(iconValue instanceof StringValue || ((ComponentValues)iconValue).getType() == ComponentType.ICON)
      {
        String style = null;
        if(iconValue instanceof StringValue)
        {
          style = ((StringValue)iconValue).get();
        }
        else
        {
          style = ((ComponentValues)iconValue).getString(Property.STYLE);
        }
        html.append("<div class=\"" + style + "\" id=\"" + id + "_ICON\"></div>");
      }
      else
      {
        html.append(DynamicIcon.getHTML((ComponentValues)iconValue));
      }
    }
    
    if(text != null)
    {
      html.append("<div class=\"MENU_ITEM_TEXT\" id=\"" + id + "_TEXT\">" + text + "</div>"); 
    }
    
    // A badge that is null or only whitespace is left out.
    if (badge != null && badge.trim().length() > 0)
    {
      html.append("<div class=\"BADGE\">" + badge + "</div>");
    }
    
    return html.toString();
  }
  
  public String getID()
  {
    return getElement().getId();
  }

  /**
   * ICON is compared with WidgetUtil.equals, not by reference. TARGET and URL are only stored and
   * are read by the command when it runs, so they take effect on the next activation.
   */
  public void set(Property property, Value value)
  {
    if(property == Property.ALTERNATIVE_TEXT)
    {
      if(!WidgetUtil.equals(_badge, ValueUtil.getString(value)))
      {
        _badge = ValueUtil.getString(value);
        String _html = getHTML(getID(), WidgetUtil.toHTML(_text), _icon, WidgetUtil.toHTML(_badge));
        setHTML(SafeHtmlUtils.fromTrustedString(_html));
      }
    }
    else if(property == Property.ICON)
    {
      // Rebuilds use getID() so the icon and text ids stay the same.
      if(!WidgetUtil.equals(_icon, value))
      {
        _icon = value;
        String _html = getHTML(getID(), WidgetUtil.toHTML(_text), _icon, WidgetUtil.toHTML(_badge));
        setHTML(SafeHtmlUtils.fromTrustedString(_html));
      }
    }
    else if(property == Property.TARGET)
    {
      // Stored only; it has no effect until the command runs.
      _target = ValueUtil.getString(value);
    }
    else if(property == Property.TEXT)
    {
      if(!WidgetUtil.equals(_text, ValueUtil.getString(value)))
      {
        setText(ValueUtil.getString(value));
      }
    }
    else if(property == Property.URL)
    {
      _url = ValueUtil.getString(value);
    }
    else
    {
      WidgetUtil.set(this, property, value);
    }
  }
  
   @Override
  public List<IComponent> getComponents()
  { 
    // A leaf returns null, not an empty list; callers such as getComponents(true) and getMenuBars
    // check for that.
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
    // Menu items cannot have children.
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void remove(String id)
  {
    throw new UnsupportedOperationException();
  }
  
   /**
    * The text is stored, then the whole HTML is rebuilt, so the icon, badge and element ids are
    * kept.
    */
   public void setText(String text)
  {
    _text = text;
    setHTML(getHTML(getID(), WidgetUtil.toHTML(_text), _icon, WidgetUtil.toHTML(_badge)));
  }
  
  /**
   * Package-visible accessor for the cached icon value.
   */
  Value getIcon()
  {
    return _icon;
  }
  
  public String getText()
  {
    return _text;
  }
  
  /**
   * Private, but the nested MenuItemCommand reads it.
   */
  private String getTarget()
  {
    return _target;
  }
  
  private String getURL()
  {
    return _url;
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
  
  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    // The enabled state lives only in _eventSupport.
    _eventSupport.setEventEnabled(eventType, enabled);
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    return _eventSupport.isEnabled(eventType);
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
   
  /**
   * Command bound to a single MenuItem after construction; execute() assumes setMenuItem has
   * already been called.
   */
  private static final class MenuItemCommand implements Command
  {
    private MenuItem _menuItem;

    private void setMenuItem(MenuItem menuItem)
    {
      _menuItem = menuItem;
    }

    public void execute()
    {
      // A URL takes precedence: in that case no event fires and no popup is hidden by this
      // command.
      if(_menuItem.getURL() != null)
      {
        if(_menuItem.getTarget() == null)
        {            
          //perform current window navigation
          Window.Location.assign(_menuItem.getURL());
        }
        else
        {
          //open the URL in the window with the given target name
          Window.open(_menuItem.getURL(), _menuItem.getTarget(), "");
        }
      }
      else
      {
        // If ACTION_PERFORMED is not enabled and no URL is set, activation does nothing.
        if(_menuItem.isEnabled(EventType.ACTION_PERFORMED))
        {
          //close the nearest enclosing popup
          com.google.gwt.user.client.ui.MenuBar menuBar = _menuItem.getParentMenu();
          if(menuBar != null)
          {
            for (Widget p = menuBar.getParent(); p != null; p = p.getParent())
            {                
              // The unqualified PopupPanel here is this package's class, since no GWT PopupPanel
              // is imported.
              if (p instanceof PopupPanel)
              {
                ((PopupPanel)p).hide();
                break;
              }
            }
          }
          
          // The event fires after the popup is hidden, so handlers see the menu already closed.
          WidgetUtil.fireEvent(new ComponentEvent(_menuItem, EventType.ACTION_PERFORMED));
        }
      }
    }
  }
}
