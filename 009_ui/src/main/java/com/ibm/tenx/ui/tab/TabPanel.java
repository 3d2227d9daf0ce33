/*
 * Builds a tab strip of title components and shows the content of the one selected tab next to it.
 * The static createRoot picks the root before any field exists: a SplitPanel for EAST/WEST, a
 * DockPanel for NORTH/SOUTH, or a VerticalPanel for STACKED_PANELS, which the constructor then
 * swaps for the tab-group FlowPanel. Adding a tab registers its title component in
 * _tabsByTitleComponent, wires the shared action and property listeners, and places the title in a
 * TabGroup inside _tabGroups. A click on a title flows through doTabSelected into setSelectedTab,
 * which moves content into the root's content slot, or into the header for stacked panels, and
 * fires selection listeners.
 */
package com.ibm.tenx.ui.tab;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.CollapsablePanel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.PopupPanel;
import com.ibm.tenx.ui.PropertyEvent;
import com.ibm.tenx.ui.PropertyListener;
import com.ibm.tenx.ui.SimpleTab;
import com.ibm.tenx.ui.SplitPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.app.MenuModule;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.DropEvent;
import com.ibm.tenx.ui.event.DropListener;
import com.ibm.tenx.ui.event.EventListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.event.HasSelectionListeners;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.page.Page;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A container for {@link Tab}s.
 */
public class TabPanel extends Composite implements HasSelectionListeners
{
  /**
   * Fixed at construction; decides the root type and whether content goes in a separate slot or
   * inside each header.
   */
  private TabPanelStyle _style;
  /**
   * Never null after the constructor: a null argument is resolved from the style, and
   * STACKED_PANELS always ends up WEST.
   */
  private TabOrientation _orientation;

  /**
   * The style for the tabs within the panel.
   */
  public static enum TabPanelStyle
  {
    /**
     * STACKED_PANELS keeps no separate content area; each tab's content is shown inside its own
     * header panel.
     */
    LINKS, STACKED_PANELS, TABS;
  }

  /**
   * The orientation for the tabs within the panel.
   */
  public static enum TabOrientation
  {
    NORTH, EAST, SOUTH, WEST;
  }

  /**
   * Registry from title component to tab, the only link between the two; for stacked panels the
   * key is the HeaderTabPanel built in add. Lookups from tab to title scan the keys by identity.
   */
  private Map<Component, HasContent> _tabsByTitleComponent;
  /**
   * Content of the most recently selected tab; removeContent takes it back out of the root's
   * content slot.
   */
  private Component _currentContent;
  private HasContent _selectedTab;
  /**
   * Keyed by group name, with null for ungrouped tabs and for every tab in NORTH/SOUTH panels.
   */
  private Map<String, TabGroup> _tabGroupsByName;
  /**
   * The TABLIST panel holding every TabGroup, plus the optional header at index 0.
   */
  private FlowPanel _tabGroups;
  /**
   * Both listeners are created once and shared by every tab, so they can later be removed by
   * identity.
   */
  private ActionListener _actionListener;
  private PropertyListener _tabListener;
  private Component _header;
  /**
   * Created lazily on the first addDropListener; it relays drops on _tabGroups to _dropListeners.
   */
  private DropListener _internalDropListener;
  private List<DropListener> _dropListeners;

  public TabPanel()
  {
    // A null size lets the constructor use the page's default tab height for the NORTH strip.
    this(TabPanelStyle.TABS, TabOrientation.NORTH, null);
  }

  /**
   * Creates a panel with the given style and default orientation.
   */
  public TabPanel(TabPanelStyle style)
  {
    // A null orientation becomes NORTH for TABS and WEST for LINKS and STACKED_PANELS.
    this(style, null, null);
  }

  /**
   * Creates a panel with the default style and the given orientation.
   */
  public TabPanel(TabOrientation orientation)
  {
    this(orientation, null);
  }

  /**
   * Creates a panel with the default style and the given orientation and size.
   */
  public TabPanel(TabOrientation orientation, Integer initialWidth)
  {
    // The Integer sets the splitter width for EAST/WEST roots and the tab strip height for
    // NORTH/SOUTH roots.
    this(TabPanelStyle.TABS, orientation, initialWidth);
  }

  private TabPanel(TabPanelStyle style, TabOrientation orientation, Integer initialSize)
  {
    // createRoot is static and runs before the fields exist, so it repeats the orientation
    // defaulting below; the two must stay in step or the casts to SplitPanel or DockPanel later
    // fail.
    super(createRoot(style, orientation, initialSize));

    _tabsByTitleComponent = new HashMap<Component, HasContent>();
    _tabGroupsByName = new HashMap<String, TabGroup>();

    if (orientation == null)
    {
      switch (style)
      {
        case TABS:
        {
          orientation = TabOrientation.NORTH;
          break;
        }
        case LINKS:
        case STACKED_PANELS:
        {
          orientation = TabOrientation.WEST;
          break;
        }
      }
    }

    // Overrides any given orientation, e.g. STACKED_PANELS with EAST still becomes WEST.
    if (style == TabPanelStyle.STACKED_PANELS)
    {
      orientation = TabOrientation.WEST;
    }

    _style = style;
    _orientation = orientation;

    // e.g. new TabPanel(TabPanelStyle.LINKS) gets the styles TabPanel, LINKS and WEST; a subclass
    // also adds its own simple name.
    setStyle(TabPanel.class.getSimpleName());
    if (getClass() != TabPanel.class)
    {
      addStyle(getClass().getSimpleName());
    }
    addStyle(style.name());
    addStyle(orientation.name());

    setFullWidth();
    setFullHeight();

    // create the panel that will hold all of the tab items
    _tabGroups = new FlowPanel();
    // Titles get the matching TAB role in add, so the strip and its items form an ARIA tab list.
    _tabGroups.setRole(AriaRole.TABLIST);
    _tabGroups.setStyle(Style.TABS);
    _tabGroups.addStyle(style.name());
    _tabGroups.addStyle(_orientation.name());

    if (style == TabPanelStyle.STACKED_PANELS)
    {
      // The flow panel replaces the VerticalPanel from createRoot, so headers stack directly in
      // the root and setContent/removeContent are never used for this style.
      setCompositeRoot(_tabGroups);
    }

    // EAST/WEST default to 200; NORTH/SOUTH use the page's default tab height as the height of the
    // docked strip.
    if (initialSize == null)
    {
      switch (orientation)
      {
        case EAST:
        case WEST:
        {
          initialSize = 200;
          break;
        }
        case NORTH:
        case SOUTH:
        {
          initialSize = Page.currentPage().getStyleDefaults().getTabHeight();
          break;
        }
        default:
        {
          throw new BaseRuntimeException();
        }
      }
    }

    // Puts the strip on the side named by the orientation; setContent later fills the opposite
    // side of the split, or the dock's center.
    if (style != TabPanelStyle.STACKED_PANELS)
    {
      switch (orientation)
      {
        case EAST:
        {
          _tabGroups.setRequiresMargin(true);
          ((SplitPanel)getCompositeRoot()).setRight(_tabGroups);
          break;
        }
        case WEST:
        {
          _tabGroups.setRequiresMargin(true);
          ((SplitPanel)getCompositeRoot()).setLeft(_tabGroups);
          break;
        }
        case NORTH:
        {
          ((DockPanel)getCompositeRoot()).setNorth(_tabGroups, initialSize);
          // For docked strips the margin flag is set on the panel itself; for split strips it is
          // set on _tabGroups.
          setRequiresMargin(true);
          break;
        }
        case SOUTH:
        {
          ((DockPanel)getCompositeRoot()).setSouth(_tabGroups, initialSize);
          setRequiresMargin(true);
          break;
        }
        default:
        {
          throw new BaseRuntimeException();
        }
      }
    }

    // create listeners
    _tabListener = new PropertyListener()
    {
      @Override
      public void onPropertyChanged(PropertyEvent e)
      {
        // Any property change on a tab resyncs its title's visibility, enabled state and text.
        doTabChanged((Tab)e.getSource());
      }
    };
    _actionListener = new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        // The source can be the title or any listened descendant; doTabSelected walks up to the
        // owning tab.
        doTabSelected((Component)e.getSource());
      }
    };
  }

  /**
   * Returns a root matching what the constructor casts to: a VerticalPanel for stacked panels, a
   * SplitPanel for EAST/WEST, and a DockPanel for NORTH/SOUTH.
   */
  private static Component createRoot(TabPanelStyle style, TabOrientation orientation, Integer initialWidth)
  {
    if (orientation == null)
    {
      switch (style)
      {
        case TABS:
        {
          orientation = TabOrientation.NORTH;
          break;
        }
        case LINKS:
        case STACKED_PANELS:
        {
          orientation = TabOrientation.WEST;
          break;
        }
      }
    }

    if (style == TabPanelStyle.STACKED_PANELS)
    {
      orientation = TabOrientation.WEST;
    }

    switch (style)
    {
      case STACKED_PANELS:
      {
        VerticalPanel vp = new VerticalPanel();
        vp.setFullWidth();
        return vp;
      }
      default:
      {
        // A null width becomes 200 here; it only matters for the SplitPanel branches.
        if (initialWidth == null)
        {
          initialWidth = 200;
        }

        switch (orientation)
        {
          case EAST:
          {
            // EAST uses RIGHT_LEFT and WEST uses LEFT_RIGHT, matching the setRight/setLeft
            // placement of the strip in the constructor.
            return new SplitPanel(SplitPanel.SplitOrientation.RIGHT_LEFT, initialWidth);
          }
          case WEST:
          {
            return new SplitPanel(SplitPanel.SplitOrientation.LEFT_RIGHT, initialWidth);
          }
          case NORTH:
          case SOUTH:
          {
            return new DockPanel();
          }
          default:
          {
            throw new BaseRuntimeException();
          }
        }
      }
    }
  }

  public TabOrientation getOrientation()
  {
    return _orientation;
  }

  /**
   * Adds a new tab with given label to this panel.
   * 
   * @param label The label for the tab.
   * @param content The content for the tab.
   */
  public Tab add(Object label, Object content)
  {
    // Component content goes to the SimpleTab constructor that takes a Component; any other object
    // goes to the one that takes an Object.
    Tab tab = null;

    if (content instanceof Component)
    {
      tab = new SimpleTab(label, (Component)content);
    }
    else
    {
      tab = new SimpleTab(label, content);
    }

    add(tab);

    return tab;
  }

  /**
   * Alias for {@link #add(HasContent)}.
   */
  public void addTab(Tab tab)
  {
    add(tab);
  }

  /**
   * Adds the given tab to this panel at the end.
   * 
   * @param tab The tab content to be added.
   */
  public void add(HasContent tab)
  {
    // The -1 is passed through unchanged to TabGroup.add.
    add(tab, -1);
  }

  /**
   * Alias for {@link #add(HasContent, int)}.
   */
  public void addTab(Tab tab, int index)
  {
    add(tab, index);
  }

  /**
   * Order matters: the title must be in _tabsByTitleComponent before doTabChanged, because
   * doTabChanged looks it up and throws for an unregistered tab.
   */
  public void add(HasContent tab, int index)
  {
    Component titleComponent = null;
    // handle custom tab panels for the STACKED_PANELS style
    if (_style == TabPanelStyle.STACKED_PANELS)
    {
      // Stacked headers get no ARIA role, styles or action listener here; selection for them is
      // driven elsewhere.
      titleComponent = new HeaderTabPanel(this, tab);
    }
    else
    {
      // A title component supplied by the tab wins; otherwise a TabLabel is built from the title,
      // tooltip and closable flag, and a null title throws.
      titleComponent = tab.getTitleComponent();
      if (titleComponent == null)
      {
        String title = tab.getTitle();
        if (title == null)
        {
          throw new NullPointerException("Tab returned a null title!");
        }

        boolean closable = false;
        if (tab instanceof Tab)
        {
          closable = ((Tab)tab).isClosable();
        }

        titleComponent = new TabLabel(tab, title, tab.getTooltip(), closable);
      }

      // Starts unselected; setSelectedTab flips the ARIA attribute and the SELECTED style.
      titleComponent.setRole(AriaRole.TAB);
      titleComponent.setAttribute(AriaAttribute.SELECTED, "false");
      titleComponent.addStyle(Style.TAB);
      titleComponent.addStyle(_orientation.name());
      listenToTabTitle(titleComponent);
    }

    _tabsByTitleComponent.put(titleComponent, tab);

    doTabChanged(tab);

    if (tab instanceof Tab)
    {
      ((Tab)tab).setTabPanel(this);
    }

    // get/create the proper tab group and add the tab
    String group = null;
    if (tab instanceof Tab)
    {
      group = ((Tab)tab).getGroup();
    }

    // Only Tab instances carry a group name; getGroup folds it to null for NORTH/SOUTH panels.
    TabGroup tabGroup = getGroup(group);
    tabGroup.add(tab, titleComponent, index);

    tab.addPropertyListener(_tabListener);
    // setDraggable throws if the title contains no Draggable component.
    if (tab instanceof Tab && ((Tab)tab).isDraggable())
    {
      setDraggable(tab, true);
    }
  }

  /**
   * Enabling drag on a title with no Draggable inside throws; disabling in that case does nothing.
   */
  void setDraggable(HasContent tab, boolean draggable)
  {
    Component titleComponent = getTitleComponent(tab);
    Draggable draggableComponent = getDraggable(titleComponent);
    if (draggableComponent == null)
    {
      if (draggable)
      {
        throw new BaseRuntimeException(
            "No Draggable component found within the given tab's title component: " + titleComponent);
      }
      else
      {
        return;
      }
    }

    draggableComponent.setDraggable(draggable);
  }

  /**
   * Depth-first, parent before children; an IconButton is never returned itself, but its children
   * are still searched.
   */
  private Draggable getDraggable(Component parent)
  {
    if ((parent instanceof Draggable) && !(parent instanceof IconButton))
    {
      return (Draggable)parent;
    }

    List<Component> children = parent.getComponents();
    if (children != null)
    {
      for (Component c : children)
      {
        Draggable draggable = getDraggable(c);
        if (draggable != null)
        {
          return draggable;
        }
      }
    }
    return null;
  }

  /**
   * Gets the {@link TabGroup} with the given name. If one did not exist then a new one will be
   * created.
   */
  protected TabGroup getGroup(String name)
  {
    // only allow groups in EAST/WEST orientation
    if (_orientation == TabOrientation.NORTH || _orientation == TabOrientation.SOUTH)
    {
      // e.g. a tab with group "Admin" in a NORTH panel lands in the null group.
      name = null;
    }

    // A HashMap allows the null key used for ungrouped tabs; new groups are appended to
    // _tabGroups, so they appear in order of first use.
    TabGroup group = _tabGroupsByName.get(name);
    if (group == null)
    {
      group = new TabGroup(this, name, _orientation);

      _tabGroups.add(group);
      _tabGroupsByName.put(name, group);
    }
    return group;
  }

  /**
   * Gets the {@link Panel} which contains all of the tab groups.
   */
  public Panel getTabGroupPanel()
  {
    return _tabGroups;
  }

  /**
   * Wires the shared action listener to the label and every recursive descendant that passes
   * shouldListenToTabLabelComponent, so a click anywhere on the title selects the tab.
   */
  protected void listenToTabTitle(Component labelComponent)
  {
    if (labelComponent instanceof HasActionListeners && shouldListenToTabLabelComponent((HasActionListeners)labelComponent))
    {
      ((HasActionListeners)labelComponent).addActionListener(_actionListener);
    }
    List<Component> children = labelComponent.getComponents(true);
    if (children != null)
    {
      for (Component child : children)
      {
        if (child instanceof HasActionListeners && shouldListenToTabLabelComponent((HasActionListeners)child))
        {
          ((HasActionListeners)child).addActionListener(_actionListener);
        }
      }
    }
  }

  /**
   * Indicates whether we should listen to the given HasActionListeners in the context of a tab
   * label.
   */
  protected boolean shouldListenToTabLabelComponent(HasActionListeners c)
  {
    // Icon buttons and menu items inside a title are excluded, so their actions, such as closing,
    // don't also select the tab.
    return !(c instanceof IconButton || c instanceof MenuItem);
  }

  /**
   * Removes the listener from every HasActionListeners without the filter, which covers everything
   * listenToTabTitle added.
   */
  private void stopListeningToTabLabel(Component labelComponent)
  {
    if (labelComponent instanceof HasActionListeners)
    {
      ((HasActionListeners)labelComponent).removeActionListener(_actionListener);
    }
    List<Component> children = labelComponent.getComponents(true);
    if (children != null)
    {
      for (Component child : children)
      {
        if (child instanceof HasActionListeners)
        {
          ((HasActionListeners)child).removeActionListener(_actionListener);
        }
      }
    }
  }

  /**
   * Detaches each tab's listeners and group entry, then drops all groups, the content, the
   * registry and the selection.
   */
  public void removeAll()
  {
    for (Component labelComponent : _tabsByTitleComponent.keySet())
    {
      HasContent tab = _tabsByTitleComponent.get(labelComponent);
      tab.removePropertyListener(_tabListener);
      stopListeningToTabLabel(labelComponent);
      // The inner static call yields the tab's group name; the outer one maps it to the TabGroup,
      // folding to null for NORTH/SOUTH.
      getGroup(getGroup(tab)).remove(tab, labelComponent);
    }
    _tabGroups.removeAll();
    _tabGroupsByName.clear();
    removeContent();
    _tabsByTitleComponent.clear();
    _selectedTab = null;
  }

  private static String getGroup(HasContent tab)
  {
    if (tab instanceof Tab)
    {
      return ((Tab)tab).getGroup();
    }
    return null;
  }

  /**
   * Clears the slot opposite the strip; stacked panels have no such slot, so this returns at once.
   */
  private void removeContent()
  {
    if (_style == TabPanelStyle.STACKED_PANELS)
    {
      return;
    }

    switch (_orientation)
    {
      case EAST:
      {
        ((SplitPanel)getCompositeRoot()).removeLeft();
        break;
      }
      case WEST:
      {
        ((SplitPanel)getCompositeRoot()).removeRight();
        break;
      }
      case NORTH:
      case SOUTH:
      {
        ((DockPanel)getCompositeRoot()).removeCenter();
        break;
      }
      default:
      {
        throw new BaseRuntimeException();
      }
    }
  }

  /**
   * Mirror of removeContent; stacked panels throw because setSelectedTab sends their content to
   * the header instead.
   */
  private void setContent(Component content)
  {
    if (_style == TabPanelStyle.STACKED_PANELS)
    {
      throw new BaseRuntimeException();
    }

    switch (_orientation)
    {
      case EAST:
      {
        ((SplitPanel)getCompositeRoot()).setLeft(content);
        break;
      }
      case WEST:
      {
        ((SplitPanel)getCompositeRoot()).setRight(content);
        break;
      }
      case NORTH:
      case SOUTH:
      {
        DockPanel dock = (DockPanel)getCompositeRoot();
        dock.setCenter(content);
        break;
      }
      default:
      {
        throw new BaseRuntimeException();
      }
    }
  }

  /**
   * Alias for {@link #remove(Component)}.
   */
  public void removeTab(HasContent tab)
  {
    // The tab is cast to Component, so a HasContent that is not a Component throws
    // ClassCastException.
    remove((Component)tab);
  }

  /**
   * Removes the given tab from the panel.
   * 
   * @param c The tab to be removed.
   */
  @Override
  public void remove(Component c)
  {
    // Non-tab components are ignored silently, while a tab this panel does not hold throws.
    if (!(c instanceof HasContent))
    {
      return;
    }

    HasContent tab = (HasContent)c;

    if (indexOf(tab) == -1)
    {
      throw new BaseRuntimeException("Could not find tab: " + tab);
    }

    tab.removePropertyListener(_tabListener);
    Component titleComponent = getTitleComponent(tab);
    stopListeningToTabLabel(titleComponent);

    // Recorded before the tab leaves its group and the registry.
    boolean wasSelected = getSelectedTab() == tab;

    getGroup(getGroup(tab)).remove(tab, titleComponent);

    _tabsByTitleComponent.remove(titleComponent);

    if (tab instanceof Tab)
    {
      ((Tab)tab).setTabPanel(null);
    }

    // if the removed tab was selected then select the first valid tab
    if (wasSelected)
    {
      // clear the selected tab
      _selectedTab = null;
      // After clearing the slot, selectFirstEnabledTab picks a replacement; if no tab is enabled,
      // the selection stays null.
      if (_currentContent != null)
      {
        removeContent();
      }
      _currentContent = null;

      selectFirstEnabledTab();
    }
  }

  /**
   * Copies the tab's state onto its registered title; the text is updated only when the title
   * implements HasText.
   */
  private void doTabChanged(HasContent tab)
  {
    Component titleComponent = getTitleComponent(tab);

    // set visibility
    titleComponent.setVisible(tab.isVisible());

    // set enabled
    if (tab.isEnabled())
    {
      titleComponent.setEnabled(true);
      titleComponent.removeStyle(Style.DISABLED);
    }
    else
    {
      titleComponent.setEnabled(false);
      titleComponent.addStyle(Style.DISABLED);
    }

    // set title
    if (titleComponent instanceof HasText)
    {
      ((HasText)titleComponent).setText(tab.getTitle());
    }
  }

  /**
   * Concatenates the groups in HashMap iteration order, so order across groups is not guaranteed;
   * getTab(int) and indexOf rely on this list.
   */
  public List<HasContent> getTabs()
  {
    List<HasContent> tabs = new ArrayList<HasContent>();
    for (TabGroup group : _tabGroupsByName.values())
    {
      tabs.addAll(group.getTabs());
    }
    return tabs;
  }

  /**
   * An index outside the combined list throws IndexOutOfBoundsException.
   */
  public HasContent getTab(int index)
  {
    return getTabs().get(index);
  }

  /**
   * Unmarks the old selection and takes its content out, then marks the new title, places its
   * content and fires; null only deselects and fires nothing, and reselecting the same tab removes
   * and re-adds its content and fires again.
   */
  public void setSelectedTab(HasContent tab)
  {
    // handle case where there currently is a selected tab
    if (_selectedTab != null)
    {
      // change the style to indicate NOT selected
      Component titleComponent = getTitleComponent(_selectedTab);
      titleComponent.setAttribute(AriaAttribute.SELECTED, "false");
      titleComponent.removeStyle(Style.SELECTED);

      // deal with current content
      boolean stateful = _selectedTab.isStateful();
      if (_currentContent != null)
      {
        // remove the current body as appropriate
        if (stateful)
        {
          removeContent();
        }
        else
        {
          removeContent();
        }
      }

      _selectedTab = null;
    }

    // adjust for new selected tab
    if (tab != null)
    {
      Component titleComponent = getTitleComponent(tab);

      // change the style to indicate selected
      titleComponent.addStyle(Style.SELECTED);
      titleComponent.setAttribute(AriaAttribute.SELECTED, "true");

      // update the current body
      _currentContent = tab.getContent();
      _selectedTab = tab;
      // Ties the content to its title for accessibility before it is shown.
      _currentContent.setLabeledBy(getRendered(titleComponent));
      _currentContent.setVisible(true);

      switch (_style)
      {
        case STACKED_PANELS:
        {
          ((CollapsablePanel)titleComponent).setContent(_currentContent);
          ((CollapsablePanel)titleComponent).setExpanded(true);
          break;
        }
        default:
        {
          setContent(_currentContent);
        }
      }

      // fire the event
      fireSelectionChanged();
    }
  }

  public HasContent getSelectedTab()
  {
    return _selectedTab;
  }

  public Component getSelectedContent()
  {
    return _currentContent;
  }

  /**
   * Actions from a title inside any PopupPanel ancestor are ignored, as are clicks on disabled
   * tabs.
   */
  protected void doTabSelected(Component labelComponent)
  {
    // don't do anything if we are a child of a popup
    for (Component parent = labelComponent.getParent(); parent != null; parent = parent.getParent())
    {
      if (parent instanceof PopupPanel)
      {
        return;
      }
    }

    HasContent tab = getTab(labelComponent);
    if (tab.isEnabled())
    {
      setSelectedTab(tab);
    }
  }

  /**
   * Walks up from the clicked component to the first ancestor registered as a title, e.g. a label
   * inside a TabLabel resolves to that TabLabel's tab; it throws if none is found.
   */
  private HasContent getTab(Component labelComponent)
  {
    for (Component parent = labelComponent; parent != null; parent = parent.getParent())
    {
      if (_tabsByTitleComponent.containsKey(parent))
      {
        return (HasContent)_tabsByTitleComponent.get(parent);
      }
    }
    throw new BaseRuntimeException("Could not determine tab associated with " + labelComponent + "!");
  }

  /**
   * Linear scan comparing tabs by identity; it throws for a tab that is not registered.
   */
  public Component getTitleComponent(HasContent tab)
  {
    for (Component tabLabel : _tabsByTitleComponent.keySet())
    {
      HasContent aTab = _tabsByTitleComponent.get(tabLabel);
      if (aTab == tab)
      {
        return tabLabel;
      }
    }
    throw new BaseRuntimeException("Could not find a label component for " + tab + "!");
  }

  /**
   * Gets the index of the given tab, or -1 if the tab could not be found on the panel.
   */
  public int indexOf(HasContent tab)
  {
    return getTabs().indexOf(tab);
  }

  /**
   * Selects the first enabled tab or does nothing if there are no enabled tabs.
   */
  public void selectFirstEnabledTab()
  {
    // Groups the enabled tabs, skipping MenuModules, by group name in getTabs order.
    List<String> groupNames = new ArrayList<String>();
    Map<String, List<HasContent>> tabsByGroupName = new HashMap<String, List<HasContent>>();

    for (HasContent aTab : getTabs())
    {
      if (aTab.isEnabled() && !(aTab instanceof MenuModule))
      {
        String groupName = null;

        if (aTab instanceof Tab)
        {
          groupName = ((Tab)aTab).getGroup();
        }

        List<HasContent> tabs = tabsByGroupName.get(groupName);
        if (tabs == null)
        {
          tabs = new ArrayList<HasContent>();
          tabsByGroupName.put(groupName, tabs);

          groupNames.add(groupName);
        }
        tabs.add(aTab);
      }
    }

    // find and select the first enabled tab in the first group (alphabetical)
    // * we special case group = null because we want null groups to get sorted first
    if (groupNames.contains(null))
    {
      Iterator<HasContent> nullGroupIterator = tabsByGroupName.get(null).iterator();
      if (nullGroupIterator.hasNext())
      {
        HasContent aTab = nullGroupIterator.next();
        setSelectedTab(aTab);
      }
    }
    else
    {
      // e.g. enabled tabs only in groups "B" and "A" select the first tab of "A".
      Collections.sort(groupNames);
      Iterator<String> groupNameIterator = groupNames.iterator();
      if (groupNameIterator.hasNext())
      {
        String groupName = groupNameIterator.next();
        Iterator<HasContent> groupTabIterator = tabsByGroupName.get(groupName).iterator();
        if (groupTabIterator.hasNext())
        {
          HasContent aTab = groupTabIterator.next();
          setSelectedTab(aTab);
        }
      }
    }
  }

  @Override
  public ComponentValues toValues()
  {
    // Lazy default: a panel rendered without a selection shows its first enabled tab.
    if (_selectedTab == null)
    {
      selectFirstEnabledTab();
    }

    return super.toValues();
  }

  @Override
  public List<Component> getComponents(boolean recursive)
  {
    return super.getComponents(recursive);
  }

  /**
   * Removes any previous header from its parent and inserts the new one ahead of all groups; null
   * just removes.
   */
  public void setHeader(Component header)
  {
    if (_header != null)
    {
      _header.removeFromParent();
    }

    _header = header;

    if (_header != null)
    {
      getTabGroupPanel().add(_header, 0);
    }
  }

  /**
   * Alias for {@link #addSelectionListener(SelectionListener)}.
   */
  public void addListener(SelectionListener l)
  {
    addSelectionListener(l);
  }

  /**
   * Alias for {@link #removeSelectionListener(SelectionListener)}.
   */
  public void removeListener(SelectionListener l)
  {
    removeSelectionListener(l);
  }

  @Override
  public void addSelectionListener(SelectionListener l)
  {
    // Stored under SELECTION_CHANGED in the inherited listener registry, where
    // fireSelectionChanged reads them back.
    addListener(EventType.SELECTION_CHANGED, l);
  }

  @Override
  public void removeSelectionListener(SelectionListener l)
  {
    removeListener(EventType.SELECTION_CHANGED, l);
  }

  @Override
  public void fireSelectionChanged()
  {
    // The event source is this panel; listeners read the new tab from getSelectedTab.
    SelectionEvent e = new SelectionEvent(this);
    for (EventListener l : getListeners(EventType.SELECTION_CHANGED))
    {
      ((SelectionListener)l).onSelectionChanged(e);
    }
  }

  @Override
  public void addDropListener(DropListener l)
  {
    // The relay is registered on _tabGroups only once; duplicate listeners are ignored, and
    // removing listeners leaves the relay in place.
    if (_internalDropListener == null)
    {
      _internalDropListener = new DropListener()
      {
        @Override
        public void onComponentDropped(DropEvent e)
        {
          TabPanel.this.fireComponentDropped(e.getDragged(),
                                             e.isShiftKeyHeldDown(),
                                             e.isControlKeyHeldDown(),
                                             e.getDroppedLeft(),
                                             e.getDroppedTop());
        };
      };

      _tabGroups.addDropListener(_internalDropListener);
    }

    if (_dropListeners == null)
    {
      _dropListeners = new ArrayList<DropListener>();
    }

    if (!_dropListeners.contains(l))
    {
      _dropListeners.add(l);
    }
  }

  @Override
  public void removeDropListener(DropListener l)
  {
    if (_dropListeners != null)
    {
      _dropListeners.remove(l);
    }
  }

  @Override
  public void fireComponentDropped(Component dragged, boolean shift, boolean ctrl, int droppedLeft, int droppedTop)
  {
    if (_dropListeners != null)
    {
      // Re-fired with this panel as source, keeping the dragged component, modifier keys and drop
      // coordinates.
      DropEvent e = new DropEvent(this, dragged, this, shift, ctrl, droppedLeft, droppedTop);
      for (DropListener l : _dropListeners)
      {
        l.onComponentDropped(e);
      }
    }
  }

  /**
   * Used to set the splitter size for SplitPanel type tab panels.
   */
  public void setSplitterSize(int splitterSize)
  {
    // Has no effect on DockPanel or stacked roots.
    if (getCompositeRoot() instanceof SplitPanel)
    {
      ((SplitPanel)getCompositeRoot()).setSplitterSize(splitterSize);
    }
  }
}
