/*
 * A tab container that accepts only HasContent children and wraps any that are not already a Tab
 * in a private HasContentTab adapter before passing them to Panel. The selection is stored under
 * SELECTED_KEYS as a one-element list holding the selected tab's id as a string. _currentContent
 * caches that tab's content and is filled by ensureInitialized, which runs when a tab is selected
 * in code or a SELECTION_CHANGED event arrives. getTabs unwraps adapters, so callers get back the
 * objects they added. toValues preselects the first visible, enabled tab when nothing is selected.
 */
package com.ibm.tenx.ui.x1;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.PropertyEvent;
import com.ibm.tenx.ui.PropertyListener;
import com.ibm.tenx.ui.SimpleTab;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.event.EventListener;
import com.ibm.tenx.ui.event.HasSelectionListeners;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel.TabOrientation;

import java.util.ArrayList;
import java.util.List;

public class TabPanel extends Panel implements HasSelectionListeners {

	/**
	 * Content of the selected tab, returned by getSelectedContent; it is reset to null whenever
	 * the selection keys are emptied.
	 */
	private Component _currentContent;

	public TabPanel() {
		this(TabOrientation.NORTH);
	}

	public TabPanel(TabOrientation orientation) {
		addStyle(TabPanel.class.getSimpleName());

		setOrientation(orientation);

		setFullHeight();
		setFullWidth();

		addStyle(Style.TENX_X1);
	}

	public void setOrientation(TabOrientation orientation) {
		// Only NORTH and SOUTH are stored; any other value throws, so the constructor fails for
		// them too.
		switch (orientation) {
			case NORTH:
			case SOUTH:
				set(Property.ORIENTATION, orientation);
				break;
			default:
				throw new IllegalArgumentException(
						"Unsupported tab orientation for X1 TabPanel: " + orientation);
		}
	}

	public TabOrientation getOrientation() {
		return (TabOrientation) get(Property.ORIENTATION);
	}

	@Override
	public void addSelectionListener(SelectionListener l) {
		addListener(EventType.SELECTION_CHANGED, l);
	}

	@Override
	public void removeSelectionListener(SelectionListener l) {
		removeListener(EventType.SELECTION_CHANGED, l);
	}

	@Override
	public void fireSelectionChanged() {
		SelectionEvent e = new SelectionEvent(this);
		for (EventListener l : getListeners(EventType.SELECTION_CHANGED)) {
			((SelectionListener) l).onSelectionChanged(e);
		}
	}

	public Tab add(Object label, Object content) {
		Tab tab = new SimpleTab(label, content);
		add(tab);
		return tab;
	}

	@Override
	public void add(Component tab) {
		add(tab, -1);
	}

	@Override
	public void add(Component tab, int index) {
		if (!(tab instanceof HasContent)) {
			throw new IllegalArgumentException("You can only add instances of HasContent to a TabPanel!");
		}

		// The adapter, not the caller's object, becomes the child, so later lookups map back to
		// the caller's object through getSource.
		if (!(tab instanceof Tab)) {
			tab = new HasContentTab((HasContent) tab);
		}

		super.add(tab, index);
	}

	@Override
	public void removeAll() {
		// TODO do we need to remove all of the property listeners on the HasContent...?
		super.removeAll();
		set(Property.SELECTED_KEYS, new ArrayList<String>(0));
		_currentContent = null;
	}

	/**
	 * Arguments that are not HasContent are ignored, and a HasContent that is not in the panel
	 * makes getTab throw before anything is removed.
	 */
	public void remove(Object c) {
		if (c instanceof HasContent) {
			Tab tab = getTab((HasContent) c);
			super.remove(tab);
			List<String> selectedKeys = (List<String>) getList(Property.SELECTED_KEYS);
			// Keys are strings, so the id is concatenated with "" before comparing; the selection
			// is cleared only when the removed tab was the selected one.
			if (selectedKeys != null && selectedKeys.contains("" + tab.getId())) {
				set(Property.SELECTED_KEYS, new ArrayList<String>(0));
				_currentContent = null;
			}
		}
	}

	public List<HasContent> getTabs() {
		List<HasContent> tabs = new ArrayList<>();
		if (getComponentCount() > 0) {
			for (Component child : getComponents()) {
				if (child instanceof HasContentTab) {
					tabs.add(((HasContentTab) child).getSource());
				} else if (child instanceof HasContent) {
					tabs.add((HasContent) child);
				} else {
					throw new BaseRuntimeException();
				}
			}
		}
		return tabs;
	}

	public HasContent getTab(int index) {
		// Rebuilds the whole list on every call; an index out of range throws from List.get.
		return getTabs().get(index);
	}

	public void setSelectedTab(HasContent tab) {
		Tab realTab = getTab(tab);

		// Updates the cached content before the key changes, so getSelectedContent already
		// reflects the new tab.
		ensureInitialized(realTab);

		List<String> selectedKeys = new ArrayList<String>(1);
		selectedKeys.add("" + realTab.getId());
		set(Property.SELECTED_KEYS, selectedKeys);
	}

	/**
	 * A tab that is not yet initialized also gets its content stored under its COMPONENT property;
	 * an initialized tab only refreshes the cache.
	 */
	private void ensureInitialized(Tab tab) {
		if (tab.isInitialized()) {
			_currentContent = tab.getContent();
		} else {
			_currentContent = tab.getContent();
			tab.set(Property.COMPONENT, _currentContent);
		}
	}

	public void fireEvent(ComponentEvent e) {
		if (e.getType() == EventType.SELECTION_CHANGED) {
			// With no selection, getSelectedTab returns null, and getTab(null) throws
			// IllegalArgumentException, because null is not a Tab and no adapter has a null
			// source.
			ensureInitialized(getTab(getSelectedTab()));

			fireSelectionChanged();
		} else {
			super.fireEvent(e);
		}
	}

	/**
	 * A Tab is returned as it is, with no check that it belongs to this panel; adapters are
	 * matched by identity of their source.
	 */
	private Tab getTab(HasContent tab) {
		if (tab instanceof Tab) {
			return (Tab) tab;
		} else {
			if (getComponentCount() > 0) {
				for (Component child : getComponents()) {
					if (child instanceof HasContentTab && ((HasContentTab) child).getSource() == tab) {
						return (HasContentTab) child;
					}
				}
			}
		}
		throw new IllegalArgumentException("Tab not found for " + tab + "!");
	}

	public HasContent getSelectedTab() {
		List<String> selectedKeys = (List<String>) getList(Property.SELECTED_KEYS);
		if (selectedKeys == null || selectedKeys.isEmpty()) {
			return null;
		} else {
			// Only the first key is used; an id that matches no child throws instead of returning
			// null.
			String selectedTabId = selectedKeys.get(0);
			for (HasContent tab : getTabs()) {
				if (getTab(tab).getId().equals(selectedTabId)) {
					return tab;
				}
			}
			throw new BaseRuntimeException("Could not find tab " + selectedTabId + "!");
		}
	}

	public Component getSelectedContent() {
		return _currentContent;
	}

	public int indexOf(HasContent tab) {
		return getTabs().indexOf(tab);
	}

	/**
	 * Hidden or disabled tabs are skipped; if every tab is skipped, the selection stays empty.
	 */
	public void selectFirstEnabledTab() {
		for (HasContent tab : getTabs()) {
			if (tab.isVisible() && tab.isEnabled()) {
				setSelectedTab(tab);
				break;
			}
		}
	}

	public void setResponsive(boolean responsive) {
		setMisc("responsive", responsive);
	}

	public boolean isReponsive() {
		return getMiscBoolean("responsive");
	}

	/**
	 * Tabs that can be closed by the user.
	 */
	public void setClosable(boolean closable) {
		setMisc("closable", closable);
	}

	public boolean isClosable() {
		return getMiscBoolean("closable");
	}

	@Override
	protected ComponentType getType() {
		return ComponentType.TAB_PANEL;
	}

	@Override
	public ComponentValues toValues() {
		// Serialising with no selection preselects a tab, so a panel whose first tab is hidden
		// starts on the next visible, enabled one.
		if (getSelectedTab() == null) {
			selectFirstEnabledTab();
		}
		return super.toValues();
	}

	/**
	 * The adapter copies the source's title and stateful flag at construction, follows later
	 * property changes through the listener, and creates its content by asking the source.
	 */
	private static final class HasContentTab extends Tab implements PropertyListener {

		private HasContent _source;

		private HasContentTab(HasContent source) {
			super(source.getTitle(), false);
			_source = source;
			_source.addPropertyListener(this);
			setStateful(source.isStateful());
		}

		private HasContent getSource() {
			return _source;
		}

		@Override
		public void onPropertyChanged(PropertyEvent e) {
			Property prop = e.getProperty();
			// Only ENABLED, TITLE, TOOLTIP and VISIBLE are mirrored; changes to any other property
			// leave the tab unchanged.
			if (prop == Property.ENABLED) {
				setEnabled((Boolean) e.getNewValue());
			} else if (prop == Property.TITLE) {
				setTitle(e.getNewValue());
			} else if (prop == Property.TOOLTIP) {
				setTooltip(e.getNewValue());
			} else if (prop == Property.VISIBLE) {
				setVisible((Boolean) e.getNewValue());
			}
		}

		@Override
		protected Component createContent() {
			return _source.getContent();
		}
	}

}
