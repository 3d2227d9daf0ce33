package com.ibm.tenx.ui.tab;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.misc.HasContent;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of tabs within a TabPanel.  
 * 
 * 
 */
class TabGroup extends Composite
{
  private TabPanel _tabPanel;
  private List<HasContent> _tabs = new ArrayList<HasContent>();
  private Component _leader;
  private Component _trailer;
  /**
   * Index of the first tab label in the panel: 1 after the leader, 2 when a group label is
   * present.
   */
  private int _firstTabIndex = 1;
  
  TabGroup(TabPanel tabPanel, String name, TabPanel.TabOrientation orientation)
  {
    super(createTabGroupPanel(orientation));
    _tabPanel = tabPanel;
   
    Panel panel = (Panel)getCompositeRoot();
    panel.addStyle(Style.TAB_GROUP);
    
    _leader = new FlowPanel();
    _leader.setStyle(Style.TAB_LEADER);
    _leader.addStyle(orientation.name());
    panel.add(_leader);

    if (name != null)
    {
      Label l = new Label(name, Style.TAB_GROUP_LABEL);
      panel.add(l);
      _firstTabIndex++;
    }

    _trailer = new FlowPanel();
    _trailer.setStyle(Style.TAB_TRAILER);
    _trailer.addStyle(orientation.name());
    panel.add(_trailer);
  }

  private static Panel createTabGroupPanel(TabPanel.TabOrientation orientation)
  {
    switch (orientation)
    {
    case EAST:
    case WEST:
      VerticalPanel vp = new VerticalPanel();
      vp.setFullWidth();
      return vp;
    case NORTH:
    case SOUTH:
      HorizontalPanel hp = new HorizontalPanel();
      hp.setFullWidth();
      hp.setFullHeight();
      return hp;
    default:
      throw new BaseRuntimeException();
    }
  }

  /**
   * Add a tab to the group.
   * 
   * @param tab
   * @param labelComponent
   */
  void add(HasContent tab, Component labelComponent, int index)
  {
    // -1 appends at the end, just before the trailer; any other index positions both the tab and
    // its label.
    if( index == -1 )
    {
      _tabs.add(tab);
    }
    else
    {
      _tabs.add(index, tab);
    }

    Panel panel = (Panel)getCompositeRoot();

    if( index == -1 )
    {
      panel.add(labelComponent, panel.indexOf(_trailer));
    }
    else
    {
      // The label index is offset past the leader and optional label, e.g. index 0 with a label
      // lands at 2.
      panel.add(labelComponent, index + _firstTabIndex);
    }
    updateWidthsAndStyles();
  }

  private void updateWidthsAndStyles()
  {
    //account for various styling nuggets across different themes such as the leading margin, and
    //a trailing empty area.
    Panel panel = (Panel)getCompositeRoot();
    int size = panel.getComponentCount();
    if (panel instanceof HorizontalPanel)
    {
      HorizontalPanel hp = (HorizontalPanel)panel;
      // The leader is kept minimal and the trailer absorbs leftover space; tab labels between them
      // use natural size.
      hp.setWidth(_leader, new Extent(1, ExtentType.PERCENT));
      hp.setWidth(_trailer, Extent.FULL);
      // size-1 excludes the trailer, the last component.
      for (int i=_firstTabIndex; i<size-1; i++)
      {
        hp.setWidth(hp.getComponent(i), null);
      }
    }
    else
    {
      VerticalPanel vp = (VerticalPanel)panel;
      vp.setHeight(_trailer, Extent.FULL);
      for (int i=_firstTabIndex; i<size-1; i++)
      {
        vp.setHeight(vp.getComponent(i), null);
      }
    }

    // we need to do these up front, if tabs are removed
    // or hidden, we need to make sure the styles are updated
    boolean setFirst = false;
    int numTabs = _tabs.size();
    for (int i = 0; i < numTabs; i++)
    {
      HasContent tab = _tabs.get(i);
      // FIRST and LAST go to the first and last visible tabs; hidden tabs are skipped and lose
      // both styles.
      if (!setFirst && tab.isVisible())
      {
        getTitleComponent(tab).addStyle(Style.FIRST);
        setFirst = true;
      }
      else
      {
        getTitleComponent(tab).removeStyle(Style.FIRST);
      }
    }

    boolean setLast = false;
    for (int i = numTabs - 1; i >= 0; i--)
    {
      HasContent tab = _tabs.get(i);
      if (!setLast && tab.isVisible())
      {
        getTitleComponent(tab).addStyle(Style.LAST);
        setLast = true;
      }
      else
      {
        getTitleComponent(tab).removeStyle(Style.LAST);
      }
    }
  }

  private Component getTitleComponent(HasContent tab)
  {
    return _tabPanel.getTitleComponent(tab);
  }

  /**
   * Remove a tab from this group.
   * 
   * @param tab
   * @param labelComponent
   */
  void remove(HasContent tab, Component labelComponent)
  {
    _tabs.remove(tab);
    ((Panel) getCompositeRoot()).remove(labelComponent);
    updateWidthsAndStyles();
  }

  /**
   * Returns a list of the tabs in the order they appear in this
   * group.
   * 
   * @return a list of Tab
   */
  List<HasContent> getTabs()
  {
    // Returns the internal list itself, so changes made by callers affect this group.
    return _tabs;
  }

}
