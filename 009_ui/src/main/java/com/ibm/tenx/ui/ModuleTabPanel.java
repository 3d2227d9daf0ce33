/*
 * Shows a row of tab headers docked above a content area, which always holds the selected tab's
 * content. Each added tab gets a Selector, inserted into the row after a leading filler and
 * tracked in a tab-to-selector map. Clicking a selector runs doTabSelected, then setSelectedTab
 * and refreshContent; these swap the dock center, restyle the old and new selectors and, for a
 * named Module, set the page fragment. If nothing is selected when the panel is rendered or its
 * components are listed, the first enabled tab is selected first.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.window.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Root panel component used in the header of the view.  Intended to
 * be used with {@link Module}s.
 * 
 * @see Module
 */
public class ModuleTabPanel
    extends Composite
{
    /**
     * Banner height variants of the ModuleTabPanel.
     */
    public enum ModuleBannerHeight
    {
        SHORT,        
        TALL
    }

    /**
     * Composite root; its north slot holds the tab row and its center holds the selected tab's
     * content.
     */
    private DockPanel _dock;

    /**
     * Children are the leader at index 0, then one selector per tab in _tabs order, then the
     * trailer; so the tab at position i in _tabs is child i + 1.
     */
    private HorizontalPanel _tabContainer;

    private List<HasContent> _tabs = new ArrayList<HasContent>();

    /**
     * Used to find a tab's selector for styling and labelling, and searched in reverse by
     * doTabSelected.
     */
    private Map<HasContent, Selector> _selectorsByTab = new HashMap<HasContent, Selector>();

    /**
     * Kept so removeAll can put the same trailer back after clearing the row.
     */
    private Component _trailer;

    private Component _currentContent;

    private HasContent _selectedTab;

    /**
     * Creates a empty tab panel
     */
    public ModuleTabPanel()
    {
        super(new DockPanel());

        _dock = (DockPanel) getCompositeRoot();
        setFullWidth();
        setStyle(Style.APPLICATION_HEADER_TAB_PANEL);

        if (getClass() != ModuleTabPanel.class)
        {
            addStyle(ModuleTabPanel.class.getSimpleName());
        }

        _tabContainer = new HorizontalPanel();
        _tabContainer.setFullWidth();
        _tabContainer.setRole(AriaRole.TABLIST);
        // Keep the tab container itself out of the keyboard tab order
        _tabContainer.set(Property.TABINDEX, -1);
        _tabContainer.addStyle(Style.APPLICATION_HEADER_TABS);

        Component leader = new FlowPanel();
        leader.setStyle(Style.APPLICATION_HEADER_TABS_LEADER);
        _tabContainer.add(leader);
        // The leader and every selector take 1% of the width and the trailer takes 99%, so the
        // trailer gets nearly all the width left over.
        _tabContainer.setWidth(leader, new Extent(1, ExtentType.PERCENT));

        _trailer = new FlowPanel();
        _trailer.setStyle(Style.APPLICATION_HEADER_TABS_TRAILER);
        _tabContainer.add(_trailer);
        _tabContainer.setWidth(_trailer, new Extent(99, ExtentType.PERCENT));
        // Docks the tab row north at the page's default secondary banner height.
        setBannerHeight(Page.currentPage().getStyleDefaults().getSecondaryBannerHeight());
    }

    /**
     * Adds a specified tab to this tab panel.
     * 
     * @param tab the tab to add to this tab panel
     */
    public void add(HasContent tab)
    {
        add(tab, -1);
    }

    /**
     * Adds a tab to this tab panel at a particular index.
     * 
     * @param tab the tab to insert
     * @param index the index to insert the tab at
     */
    public void add(HasContent tab, int index)
    {
        // Any index other than -1 goes to List.add, so an out-of-range index, or any other
        // negative one, throws IndexOutOfBoundsException before a selector is made.
        if (index == -1)
        {
            _tabs.add(tab);
        }
        else
        {
            _tabs.add(index, tab);
        }

        // The Selector constructor also registers itself on a Module and listens to the tab's
        // property changes.
        Selector selector = new Selector(this, tab);
        // the zeroth index is a leader
        int tabIndex = _tabs.indexOf(tab) + 1;
        // Example: with tabs A and B, adding C at index 1 makes _tabs A, C, B, so C goes to child
        // 2 and the row reads leader, A, C, B, trailer. If one tab is added twice, indexOf finds
        // its first position and the map keeps only the newer selector.
        _tabContainer.add(selector, tabIndex);
        _tabContainer.setWidth(selector, new Extent(1, ExtentType.PERCENT));
        _selectorsByTab.put(tab, selector);
    }

    /**
     * Removes all tabs from the panel.
     */
    @Override
    public void removeAll()
    {
        // Clearing the row also drops the leader, so a new leader goes back at index 0, ahead of
        // the kept trailer, because add relies on that layout.
        _tabContainer.removeAll();
        Component leader = new FlowPanel();
        leader.setStyle(Style.APPLICATION_HEADER_TABS_LEADER);
        _tabContainer.add(leader);
        _tabContainer.add(_trailer);

        // Afterwards no tab is selected; the next toValues or getComponents call selects the first
        // enabled tab, once one has been added.
        _dock.removeCenter();
        _tabs.clear();
        _selectorsByTab.clear();
        _selectedTab = null;
    }

    /**
     * Removes a tab from this tab panel. This panel will switch to a tab if there is another tab to show.
     * 
     * @param tab
     */
    public void removeTab(Tab tab)
    {
        // Taken before the list and map change.
        boolean wasSelected = getSelectedTab() == tab;

        _tabs.remove(tab);

        Selector selector = _selectorsByTab.remove(tab);
        if (selector != null)
        {
            _tabContainer.remove(selector);
        }

        if (wasSelected)
        {
            // Cleared first so that refreshContent finds no previous tab to restyle.
            _selectedTab = null;
            _currentContent = null;

            if (_tabs.isEmpty())
            {
                _dock.removeCenter();
            }
            else
            {
                // The first remaining tab is chosen whether or not it is enabled.
                setSelectedTab(_tabs.get(0));
            }
        }
    }

    /**
     * @return list of all tabs in this panel
     */
    public List<HasContent> getTabs()
    {
        return _tabs;
    }

    /**
     * @param index
     * @return the tab at the specified index
     */
    public HasContent getTab(int index)
    {
        return _tabs.get(index);
    }

    /**
     * Sets the "selected" tab
     * 
     * @param tab
     */
    public void setSelectedTab(HasContent tab)
    {
        // Reselecting the current tab does nothing; use refreshContent to redisplay it.
        if (_selectedTab == tab)
        {
            // The tab is already selected, do nothing.
            return;
        }

        refreshContent(tab);
    }

    /**
     * Shows the content for the specified tab and selects it. Unlike setSelectedTab, this method
     * will work on tabs that are already selected.
     * 
     * @param tab
     */
    public void refreshContent(HasContent tab)
    {
        // getContent is called each time, so a refresh shows whatever the tab returns now.
        _currentContent = tab.getContent();

        if (_currentContent instanceof Window)
        {
            // Window or Dialog content throws here, before the dock or any selector style changes.
            throw new BaseRuntimeException("Content should not be a Window or Dialog.");
        }

        // The tab must have been added; for an unknown tab this lookup is null and the labelling
        // call below fails.
        Selector selector = _selectorsByTab.get(tab);

        _currentContent.setFullWidth();
        _currentContent.setLabeledBy(selector.getContentLabeledBy());
        _currentContent.setVisible(true);
        _dock.setCenter(_currentContent);

        HasContent previousTab = _selectedTab;

        // The selection is updated before restyling because updateStyleAndIcon reads it through
        // isSelected; the old selector then loses its selected style and the new one gains it.
        _selectedTab = tab;

        if (previousTab != null)
        {
            Selector previousSelector = _selectorsByTab.get(previousTab);

            if (previousSelector != null)
            {
                previousSelector.updateStyleAndIcon();
            }
        }

        selector.updateStyleAndIcon();

        // For a Module, a non-null name becomes the page fragment; other tabs leave the fragment
        // as it is.
        if (_selectedTab instanceof Module)
        {
            String fragmentName = ((Module) _selectedTab).getName();
            if (fragmentName != null)
            {
                Page.currentPage().setFragment(fragmentName);
            }
        }
    }

    /**
     * @return the currently selected tab
     */
    public HasContent getSelectedTab()
    {
        return _selectedTab;
    }

    /**
     * @return the content of the current panel
     */
    public Component getSelectedContent()
    {
        return _currentContent;
    }

    /**
     * Walks up from the title component to the nearest Selector and selects each tab mapped to
     * that selector; if there is no Selector ancestor, nothing happens.
     */
    protected void doTabSelected(Component titleComponent)
    {
        Component parent = titleComponent.getParent();
        while (parent != null)
        {
            if (parent instanceof Selector)
            {
                for (HasContent tab : _selectorsByTab.keySet())
                {
                    if (_selectorsByTab.get(tab) == parent)
                    {
                        setSelectedTab(tab);
                    }
                }
                break;
            }

            parent = parent.getParent();
        }
    }

    /**
     * Gets the index of a specified tab
     * 
     * @param tab the tab to lookup
     * @return the index of that tab
     */
    public int indexOf(Tab tab)
    {
        return _tabs.indexOf(tab);
    }

    /**
     * Selects the first tab whose isEnabled is true; if no tab is enabled, the selection stays
     * unchanged.
     */
    public void selectFirstEnabledTab()
    {
        if (_tabs == null)
        {
            return;
        }

        for (HasContent aTab : _tabs)
        {
            if (aTab.isEnabled())
            {
                setSelectedTab(aTab);
                break;
            }
        }
    }

    @Override
    public ComponentValues toValues()
    {
        // Makes sure a tab is selected, so its content is in the dock, before the panel's values
        // are built.
        if (_selectedTab == null)
        {
            selectFirstEnabledTab();
        }

        return super.toValues();
    }

    @Override
    public List<Component> getComponents(boolean recursive)
    {
        if (_selectedTab == null)
        {
            selectFirstEnabledTab();
        }

        return super.getComponents(recursive);
    }

    /**
     * This method sets the banner height of this {@link ModuleTabPanel}.
     * 
     * @param height the height of the tab banner
     */
    public void setBannerHeight(int height)
    {
        _dock.setNorth(_tabContainer, height);
    }

    protected Selector getSelector(HasContent tab)
    {
        return _selectorsByTab.get(tab);
    }

    /**
     * Header for one tab: a focusable panel whose inner flow holds an optional icon at index 0,
     * then the title component and a "|" separator label; its action selects its tab.
     */
    public static final class Selector
        extends FocusPanel
        implements ActionListener
    {
        private FlowPanel _panel;

        private ModuleTabPanel _tabPanel;

        private HasContent _tab;

        private Component _titleComponent;
        
        /**
         * Plain, selected and active icons (active meaning secondary content is active); all three
         * stay null for tabs that are not Modules.
         */
        private Icon _icon;
        private Icon _selectedIcon;
        private Icon _activeIcon;

        private Selector(ModuleTabPanel tabPanel, HasContent tab)
        {
            super(new FlowPanel());

            _tabPanel = tabPanel;
            _tab = tab;

            _panel = (FlowPanel) getContent();

            setStyle(Style.APPLICATION_HEADER_TAB);
            addStyle(tab.getClass().getSimpleName());
            addActionListener(this);
            setRole(AriaRole.TAB);
            setAttribute(AriaAttribute.SELECTED, "false");
            
            if (tab instanceof Module)
            {
                _icon = ((Module) tab).getIcon();
                _selectedIcon = ((Module) tab).getSelectedIcon();
                _activeIcon = ((Module) tab).getActiveIcon();
                
                if (_icon != null)
                {
                    addStyle(Style.WITH_ICON);
                }
                // At first the active icon is shown only if the module has secondary content,
                // otherwise the plain icon; the selected icon appears only after
                // updateStyleAndIcon runs.
                if(_activeIcon != null &&  ((Module) tab).getSecondaryContent() != null)
                {
                    _panel.add(_activeIcon);
                }
                else if(_icon != null)
                {
                    _panel.add(_icon);
                }
            }

            if (tab instanceof Module)
            {
                ((Module) tab).setSelector(this);
            }

            // A tab without its own title component gets a Label built from its title and tooltip,
            // with its style cleared.
            _titleComponent = tab.getTitleComponent();
            if (_titleComponent == null)
            {
                _titleComponent = new Label(tab.getTitle());
                _titleComponent.setStyle((String) null);
                _titleComponent.setTooltip(tab.getTooltip());
            }
            
            if (_titleComponent instanceof HasText)
            {
                _titleComponent.addStyle(Style.TEXT);
            }

            _panel.add(_titleComponent);

            Label tabSeparator = new Label("|");
            tabSeparator.setStyle(Style.APPLICATION_HEADER_TAB_SEPARATOR);
            _panel.add(tabSeparator);

            tab.addPropertyListener(new PropertyListener()
            {
                @Override
                public void onPropertyChanged(PropertyEvent e)
                {
                    updateSelector(e.getProperty());
                }
            });
        }

        /**
         * Sets the ARIA selected flag and the selected or plain tab style, then picks an icon: the
         * active icon when secondary content is active, otherwise the selected or plain icon.
         * Example: a selected Module with no selected icon and inactive secondary content shows no
         * icon.
         */
        private void updateStyleAndIcon()
        {
            if (isSelected())
            {
                setAttribute(AriaAttribute.SELECTED, "true");
                removeStyle(Style.APPLICATION_HEADER_TAB);
                addStyle(Style.APPLICATION_HEADER_TAB_SELECTED);
            }
            else
            {
                setAttribute(AriaAttribute.SELECTED, "false");
                removeStyle(Style.APPLICATION_HEADER_TAB_SELECTED);
                addStyle(Style.APPLICATION_HEADER_TAB);
            }

            addStyle(_tab.getClass().getSimpleName());
            Icon iconToShow = null;

            if(isActive())
            {
                iconToShow = _activeIcon;
                addStyle(Style.ACTIVE);
            }
            else
            {
                removeStyle(Style.ACTIVE);
                if (isSelected())
                {
                    iconToShow = _selectedIcon;
                }
                else
                {
                    iconToShow = _icon;
                }
            }
            
            // Only child 0 is checked because icons are always inserted at index 0.
            Icon existingIcon = null;
            if (_panel.getComponentCount() > 0
                && _panel.getComponent(0) instanceof Icon)
            {
                existingIcon = (Icon)_panel.getComponent(0);
            }
            
            // The identity comparison leaves an icon that is already shown in place instead of
            // removing and re-adding it.
            if(existingIcon != iconToShow)
            {
                if (existingIcon != null)
                {
                    existingIcon.removeFromParent();
                }
                if (iconToShow != null)
                {
                    _panel.add(iconToShow, 0);
                }
            }
        }
        
        private Component getContentLabeledBy()
        {
            return Composite.getRendered(_titleComponent);
        }

        private boolean isSelected()
        {
            return _tabPanel.getSelectedTab() == _tab;
        }
        
        private boolean isActive()
        {
            if(_tab instanceof Module)
            {
                return ((Module) _tab).isSecondaryContentActive();
            }
            return false;
        }

        /**
         * Icon properties cast the tab to Module, so they are expected only from Module tabs;
         * title changes apply only when the title component has text.
         */
        private void updateSelector(Property prop)
        {
            if(prop == Property.ALTERNATE_ICON)
            {
                _selectedIcon = ((Module) _tab).getSelectedIcon();
                updateStyleAndIcon();
            }
            else if(prop == Property.ALTERNATE_ICON2)
            {
                _activeIcon = ((Module) _tab).getActiveIcon();
                updateStyleAndIcon();
            }
            else if (prop == Property.ENABLED)
            {
                setEnabled(_tab.isEnabled());
            }
            else if (prop == Property.ICON)
            {
                _icon = ((Module) _tab).getIcon();
                updateStyleAndIcon();
            }
            else if (prop == Property.TITLE)
            {
                if (_titleComponent instanceof HasText)
                {
                    ((HasText)_titleComponent).setText(_tab.getTitle());
                }
            }
            else if (prop == Property.TOOLTIP)
            {
                _titleComponent.setTooltip(_tab.getTooltip());
            }
            else if (prop == Property.VISIBLE)
            {
                setVisible(_tab.isVisible());
            }
        }

        @Override
        public void onActionPerformed(ActionEvent e)
        {
            _tabPanel.doTabSelected(_titleComponent);
        }
    }
}
