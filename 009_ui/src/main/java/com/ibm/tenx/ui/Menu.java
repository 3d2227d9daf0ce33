package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu which consists of a collection of other menus and menu items.
 */
public class Menu extends MenuComponent implements PropertyListener
{
  /** Specifies how the menu should be opened initially. */
  public enum OpenMode
  {
    /** Open the menu on hover */
    HOVER,
    
    /** Open the menu with a click */
    CLICK
  }
  
  /**
   * Create a menu using default values.
   * @param text the text
   */
  public Menu(Object text)
  {
    this(text, OpenMode.HOVER);
  }
  
  /**
   * Create a menu and specify the text and mode for opening the menu.
   * @param text the text
   * @param mode opening mode
   */
  public Menu(Object text, OpenMode mode) 
  {
    super(text);
    
    setStyle(Style.MENU);
    setAttribute(AriaAttribute.LABEL, StringUtil.toString(text));
    setOpenMode(mode);
  }
  
  /**
   * Set the mode that controls whether the menu is opened on mouse over or mouse click.
   * @param openMode the openMode
   */
  public void setOpenMode(OpenMode openMode)
  {
    // Stored by enum name, so renaming a constant changes the value the client receives.
    setMisc("openMode", openMode.name());
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.MENU;
  }
  
  /**
   * Adds a menu component to this menu. A separator is skipped if the menu is empty
   * or already ends with a separator.
   *
   * @param menuComponent the component to add
   */
  public void add(MenuComponent menuComponent)
  {
    if (menuComponent instanceof MenuItemSeparator)
    {
      List<MenuComponent> children = getChildren();
      // Prevents a leading separator and two separators in a row.
      if (children.isEmpty() || children.get(children.size() - 1) instanceof MenuItemSeparator)
        return;
    }
    
    addElement(Property.COMPONENTS, menuComponent);
    
    // Recomputed on every add so items without icons stay aligned when any sibling has one.
    updateIcons();
    
    // Listening to each child lets icon alignment be recomputed when a child's properties change
    // later.
    menuComponent.addPropertyListener(this);
  }
  
  private void updateIcons()
  {
    boolean hasIcons = false;
    // If any child has an icon, the others get a placeholder for alignment; if none do, all
    // placeholders are hidden.
    for (MenuComponent mc : getChildren())
    {
      if (mc.hasIcon())
      {
        hasIcons = true;
        break;
      }
    }
    
    if (hasIcons)
    {
      for (MenuComponent mc : getChildren())
      {
        if (!mc.hasIcon())
        {
          mc.showIconPlaceholder();
        }
      }
    }
    else
    {
      for (MenuComponent mc : getChildren())
      {
        mc.hideIconPlaceholder();
      }
    }
  }
  
  /**
   * Adds a separator to the menu.
   */
  public void addSeparator()
  {
    add(new MenuItemSeparator());
  }
  
  public int getChildCount()
  {
    List<?> list = getList(Property.COMPONENTS);
  
    if (list == null)
    {
      return 0;
    }
    
    return list.size();
  }
  
  public List<MenuComponent> getChildren()
  {
    List<MenuComponent> children = new ArrayList<MenuComponent>();
    List<?> list = getList(Property.COMPONENTS);
    if(list != null)
    {
      // Non-MenuComponent entries in COMPONENTS are skipped, so this may return fewer entries than
      // getChildCount.
      for(Object o : list)
      {
        if(o instanceof MenuComponent)
        {
          children.add((MenuComponent) o);
        }
      }
    }
    
    return children;
  }

  @Override
  public void onPropertyChanged(PropertyEvent e)
  {
    updateIcons();    
  }
}
