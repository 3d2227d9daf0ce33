package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.action.DataAction;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.misc.ValueChangedMode;

/**
 * The toolbar of a {@link Table}: the table's actions on the left, and on the right the quick
 * filter (a text box searching the table as the user types) and a link showing or hiding the
 * table's filter panel once filters have been added.
 */
public class TableToolbar extends Toolbar {

	private Table _table;
	private FlowPanel _quickFilterPanel;
	private TextBox _quickFilter;
	private IconButton _searchButton;
	private HyperlinkButton _filtersLink;
	/** Null until the link visibility is chosen; then filters added later no longer show it. */
	private Boolean _filtersLinkVisible;

	/**
	 * quickFilterVisible only sets where the quick filter panel starts; the search button and the
	 * filters link start hidden either way.
	 */
	public TableToolbar(Table table, boolean quickFilterVisible) {
		_table = table;

		_quickFilter = new TextBox();
		_quickFilter.addStyle(Style.QUICK_FILTER);
		_quickFilter.setPlaceholder(UIMessages.FILTER);
		// The search runs when the box reports a changed value under this mode;
		// setQuickFilterValueChangedMode and setQuickFilterValueChangedDelay change this later.
		_quickFilter.setValueChangedMode(ValueChangedMode.AFTER_DELAY);
		_quickFilter.addValueListener(new ValueListener() {
			@Override
			public void onValueChanged(ValueEvent e) {
				doQuickFilter();
			}
		});

		_searchButton = new IconButton(new Icon(new Glyphicon(Glyphicon.Glyphicons.SEARCH)), UIMessages.SEARCH,
				UIMessages.SEARCH);
		_searchButton.addStyle(Style.QUICK_FILTER_BUTTON);
		// Hidden unless setQuickFilterSearchButtonVisible shows it; clicking it runs the same
		// search as typing.
		_searchButton.setVisible(false);
		_searchButton.addActionListener(new ActionListener() {
			@Override
			public void onActionPerformed(ActionEvent e) {
				doQuickFilter();
			}
		});

		_quickFilterPanel = new FlowPanel();
		_quickFilterPanel.addStyle(Style.TABLE_SEARCH_PANEL);
		_quickFilterPanel.add(_quickFilter);
		_quickFilterPanel.add(_searchButton);
		_quickFilterPanel.setVisible(quickFilterVisible);

		_filtersLink = new HyperlinkButton(UIMessages.FILTER);
		_filtersLink.addStyle(Style.SHOW_FILTERS_LINK);
		// Stays hidden until a filter is added, or until setFiltersLinkVisible decides.
		_filtersLink.setVisible(false);
		_filtersLink.addActionListener(new ActionListener() {
			@Override
			public void onActionPerformed(ActionEvent e) {
				_table.setFilterPanelVisible(!_table.isFilterPanelVisible());
			}
		});

		addRight(_quickFilterPanel);
		addRight(_filtersLink);
	}

	private void doQuickFilter() {
		String text = _quickFilter.getValue();
		// Blank text becomes null, so the table is searched with no text; "   " gives null. Other
		// text is passed untrimmed, so " ab " stays " ab ".
		if (text != null && text.trim().length() == 0) {
			text = null;
		}
		_table.search(text);
	}

	/**
	 * Adds a component to the table's filter panel, and offers the link to show it.
	 */
	public void addFilter(Component filter) {
		_table.getFilterPanel().addFilter(filter);
		showFiltersLinkMaybe();
	}

	/**
	 * Adds a filter to the table's filter bar, and offers the link to show it.
	 */
	public void addFilter(TableFilter filter) {
		_table.getFilterPanel().addFilter(filter);
		showFiltersLinkMaybe();
	}

	private void showFiltersLinkMaybe() {
		// Once setFiltersLinkVisible has been called, with true or false, adding filters leaves
		// the visibility alone; the text is still updated.
		if (_filtersLinkVisible == null) {
			_filtersLink.setVisible(true);
		}
		updateFiltersLink();
	}

	public void setFiltersLinkVisible(boolean visible) {
		_filtersLinkVisible = visible;
		_filtersLink.setVisible(visible);
	}

	/**
	 * Makes the filters link read "hide" while the filter panel is shown, and "filter" otherwise.
	 */
	public void updateFiltersLink() {
		// A table without a filter panel always shows the "filter" text.
		if (_table.getFilterPanel() != null && _table.isFilterPanelVisible()) {
			_filtersLink.setText(UIMessages.HIDE_FILTERS);
		} else {
			_filtersLink.setText(UIMessages.FILTER);
		}
	}

	public TextBox getQuickFilter() {
		return _quickFilter;
	}

	public Component getQuickFilterPanel() {
		return _quickFilterPanel;
	}

	public void setQuickFilterVisible(boolean visible) {
		_quickFilterPanel.setVisible(visible);
	}

	public boolean isQuickFilterVisible() {
		return _quickFilterPanel.isVisible();
	}

	public void setQuickFilterSearchButtonVisible(boolean visible) {
		_searchButton.setVisible(visible);
	}

	public void setQuickFilterValueChangedMode(ValueChangedMode valueChangedMode) {
		_quickFilter.setValueChangedMode(valueChangedMode);
	}

	public void setQuickFilterValueChangedDelay(int valueChangedDelay) {
		_quickFilter.setValueChangedDelay(valueChangedDelay);
	}

	/**
	 * Makes the actions of the toolbar valid or invalid. When they become valid, data actions work
	 * out their validity again from the table's selection if <tt>updateDataActions</tt> is set.
	 */
	public void setValid(boolean valid, boolean updateDataActions) {
		for (Component tool : getTools()) {
			if (tool instanceof Action) {
				// When becoming valid with updateDataActions set, a data action decides its own
				// validity from the table's selection instead of being forced valid. When becoming
				// invalid, every action is made invalid. Tools that are not actions are skipped.
				if (valid && updateDataActions && tool instanceof DataAction) {
					((DataAction) tool).updateValidity();
				} else {
					((Action) tool).setValid(valid);
				}
			}
		}
	}
}
