/*
 * Base for tabs whose content component is built by the subclass's createContent. The title is
 * held either as the TITLE property text or as a title component, and getTitle falls back to the
 * component's text. Stateful tabs keep the first content they create. Other tabs rebuild it on
 * each getContent call, unless the tab is the one selected in its TabPanel, in which case the
 * panel's selected content is returned. A tab can belong to one TabPanel at a time, and its title
 * component cannot change once attached. An ACTION_PERFORMED event removes the tab from its parent
 * before action listeners are told.
 */
package com.ibm.tenx.ui.tab;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.misc.HasText;

/**
 * A tab whose content is created on demand by createContent().
 */
public abstract class Tab extends NonVisualComponent implements HasActionListeners, HasContent,
    Comparable<Tab>
{
  private Component _titleComponent;
  /**
   * When true, getContent caches and reuses the first content it creates.
   */
  private boolean _stateful;
  private Component _content;
  private String _group;
  private TabPanel _tabPanel;
  private boolean _closable;
  private boolean _draggable;

  public Tab()
  {
    this(null, false);
  }

  public Tab(Object title)
  {
    this(title, false);
  }

  /**
   * A Component title is stored directly, with no property-change event and no attachment check.
   * Other values go through setTitle as text. A null title leaves the title empty, so getTitle
   * returns "".
   */
  public Tab(Object title, boolean closable)
  {
    if (title != null)
    {
      if (title instanceof Component)
      {
        _titleComponent = (Component) title;
      }
      else
      {
        setTitle(title);
      }
    }

    _closable = closable;
  }

  public void setTitle(Object title)
  {
    if (title instanceof Component)
    {
      setTitleComponent((Component) title);
    }
    else
    {
      // The string form is stored both as the label and as the TITLE property.
      super.setLabel(StringUtil.toString(title));
      set(Property.TITLE, StringUtil.toString(title));
    }
  }

  @Override
  public String getTitle()
  {
    // Text takes precedence over the component. For example, TITLE "  Home " yields "Home", while
    // a blank TITLE with a HasText component reading "Settings" yields "Settings".
    String title = getString(Property.TITLE);

    if (title == null)
    {
      title = "";
    }
    else
    {
      title = title.trim();
    }

    if (title.length() == 0 && _titleComponent != null && _titleComponent instanceof HasText)
    {
      title = ((HasText) _titleComponent).getText();
    }

    return title;
  }

  public boolean isClosable()
  {
    return _closable;
  }

  protected void setStateful(boolean stateful)
  {
    _stateful = stateful;
    // The flag is also mirrored into the "stateful" misc value alongside the field.
    setMisc("stateful", stateful);
  }

  @Override
  public boolean isStateful()
  {
    return _stateful;
  }

  @Override
  public void setLabel(Object text)
  {
    // String and Message labels go to the superclass first. Then setTitle runs for every value, so
    // a Component is routed to setTitleComponent.
    if (text instanceof String || text instanceof Message)
    {
      super.setLabel(text);
    }
    setTitle(text);
  }

  @Override
  public Component getTitleComponent()
  {
    return _titleComponent;
  }

  public void setTitleComponent(Component titleComponent)
  {
    // Throws once setTabPanel has attached a panel. Detaching with setTabPanel(null) allows a
    // change again.
    if (_tabPanel != null)
    {
      throw new BaseRuntimeException(
          "You can't set a new label component on a tab after it's already been added to a TabPanel!");
    }

    String oldTitle = getTitle();
    _titleComponent = titleComponent;
    String newTitle = getTitle();
    // The old and new titles are both computed through getTitle, so the event carries the
    // effective text before and after.
    firePropertyChanged(Property.TITLE, null, oldTitle, newTitle);
  }

  public void setGroup(Object group)
  {
    _group = StringUtil.toString(group);
  }

  public String getGroup()
  {
    return _group;
  }

  @Override
  public Component getContent()
  {
    // For example, a stateful tab builds content once and returns the same instance afterwards. A
    // non-stateful tab gets a new component from createContent on every call unless it is
    // selected.
    if (_stateful && _content != null)
    {
      return _content;
    }
    else
    {
      TabPanel tabPanel = getTabPanel();

      // The selected tab returns whatever the panel is already showing instead of building a
      // second copy.
      if (tabPanel != null && tabPanel.getSelectedTab() == this)
      {
        return tabPanel.getSelectedContent();
      }
      else
      {
        Component content = createContent();
        if (_stateful)
        {
          _content = content;
        }
        return content;
      }
    }
  }

  /**
   * True only after content was cached by a stateful tab or supplied through setContent.
   */
  public boolean isInitialized()
  {
    return _content != null;
  }

  public void setTabPanel(TabPanel tabPanel)
  {
    // Attaching while already attached throws. Passing null detaches, after which another panel
    // may be set.
    if (_tabPanel != null && tabPanel != null)
    {
      throw new BaseRuntimeException();
    }

    _tabPanel = tabPanel;
  }

  public TabPanel getTabPanel()
  {
    return _tabPanel;
  }

  /**
   * Makes the tab stateful so getContent returns this component instead of calling createContent.
   */
  protected void setContent(Component content)
  {
    _content = content;
    setStateful(true);
  }

  protected Form getForm()
  {
    if (_tabPanel != null)
    {
      // Walks up from the panel's parent and returns the nearest Form. It returns null when the
      // tab is unattached or no ancestor is a Form.
      Component parent = _tabPanel.getParent();
      while (parent != null)
      {
        if (parent instanceof Form)
        {
          return (Form) parent;
        }
        parent = parent.getParent();
      }
    }

    return null;
  }

  protected abstract Component createContent();

  /**
   * Sort by toString().
   */
  @Override
  public int compareTo(Tab that)
  {
    // Ordering is by title text through toString. A null argument compares as equal.
    if (that != null)
    {
      return SortUtil.compare(toString(), that.toString());
    }
    else
    {
      return 0;
    }
  }

  @Override
  public void setDraggable(boolean draggable)
  {
    // Acts only on a real change. The panel is told before the field updates.
    if (_draggable != draggable)
    {
      if (_tabPanel != null)
      {
        _tabPanel.setDraggable(this, draggable);
      }
      _draggable = draggable;
    }
  }
  
  public boolean isDraggable()
  {
    return _draggable;
  }
  
  @Override
  public void addActionListener(ActionListener l)
  {
    addListener(EventType.ACTION_PERFORMED, l);
  }

  @Override
  public void removeActionListener(ActionListener l)
  {
    removeListener(EventType.ACTION_PERFORMED, l);
  }

  @Override
  public void fireEvent(ComponentEvent e)
  {
    if (e.getType() == EventType.ACTION_PERFORMED)
    {
      // The tab is removed from its parent's COMPONENTS before listeners run, so listeners see it
      // already gone.
      getParent().removeElement(Property.COMPONENTS, this, false);
      fireActionPerformed();
    }
    else
    {
      super.fireEvent(e);
    }
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.TAB;
  }

  @Override
  public String toString()
  {
    return getTitle();
  }
}
