package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree-table cell: an optional expand/collapse icon followed by the value widget, indented by
 * level. Child rows are tracked only by key and looked up in the table when needed.
 */
class ExpandableTableCell extends com.google.gwt.user.client.ui.FlowPanel implements ClickHandler {

	private Table _table;

	private String _key;

	private Widget _value;

	/**
	 * Boolean rather than boolean so the first setLeaf call is never skipped as "unchanged";
	 * isLeaf unboxes it and would throw if it were still null.
	 */
	private Boolean _leaf;

	private boolean _expanded;

	/**
	 * Once true, expanding shows existing child rows instead of asking the table to fetch
	 * children.
	 */
	private boolean _nodeExpandedFired;

	private List<String> _childKeys;

	private boolean _shouldBeShowing;

	private FocusPanel _expandCollapse;

	private int _indent;
	
	private String _collapsedIcon;
	
	private String _expandedIcon;

	ExpandableTableCell(Table table, String key, String value, boolean leaf, boolean expanded, boolean shouldBeShowing,
			boolean childrenPresent, int indent) {
		this(table, key, new InlineLabel(value == null ? "" : value), leaf, expanded, shouldBeShowing, childrenPresent, indent);
	}

	ExpandableTableCell(Table table, String key, Widget value, boolean leaf, boolean expanded, boolean shouldBeShowing, boolean childrenFetched,
			int indent) {
		_table = table;
		_key = key;
		_expanded = expanded;
		_shouldBeShowing = shouldBeShowing;
		_indent = indent;

		// The fields are always null here, so the default icon style names are always applied.
		if (_collapsedIcon == null) {
			_collapsedIcon = "ICON COLLAPSED";
		}
		if (_expandedIcon == null) {
			_expandedIcon = "ICON EXPANDED";
		}

		this.setStyleName("EXPANDABLE_TABLE_CELL");
		setLeaf(leaf);
		setValue(value);

		// Children already delivered with the row count as fetched, so the first expand will not
		// fetch them again.
		if (childrenFetched) {
			_nodeExpandedFired = true;
		}
	}

	public void onClick(ClickEvent e) {
		if (e.getSource() == _expandCollapse) {
			expandOrCollapse(true);
		} else {
			// The table's mouse-down has selected the row already; selecting again would toggle it off.
			// Checkbox clicks are let through so the box still toggles its own state.
			if (!(e.getSource() instanceof CheckBox)) {
				e.preventDefault();
				e.stopPropagation();
			}
		}
	}

	/**
	 * Hiding a child hides its whole expanded subtree through setRowVisible. The first expand only
	 * requests children and fires no NODE_EXPANDED event. With fireEvent false, no fetch is
	 * requested, yet the node is still marked as fetched.
	 */
	void expandOrCollapse(boolean fireEvent) {
		if (_expanded) {
			_expandCollapse.removeStyleName(_expandedIcon);
			_expandCollapse.addStyleName(_collapsedIcon);

			_expanded = false;
			if (_childKeys != null) {
				for (String key : _childKeys) {
					Widget w = _table.getFirstColumnWidgetFor(key);
					if (w != null) {
						if (w instanceof ExpandableTableCell) {
							((ExpandableTableCell) w).setRowVisible(false);
						}
					}
				}
			}
			// Row styles are refreshed after visibility changes, since the coloring depends on
			// which rows are showing.
			_table.updateRowStyles();

			if (fireEvent) {
				WidgetUtil.fireEvent(new ComponentEvent(_table, EventType.NODE_COLLAPSED, ValueUtil.toValue(_key)));
			}
		} else {
			_expandCollapse.removeStyleName(_collapsedIcon);
			_expandCollapse.addStyleName(_expandedIcon);

			_expanded = true;
			if (_nodeExpandedFired) {
				if (_childKeys != null) {
					for (String key : _childKeys) {
						Widget w = _table.getFirstColumnWidgetFor(key);
						if (w != null) {
							if (w instanceof ExpandableTableCell) {
								((ExpandableTableCell) w).setRowVisible(true);
							}
						}
					}
				}
				_table.updateRowStyles();

				if (fireEvent) {
					WidgetUtil.fireEvent(new ComponentEvent(_table, EventType.NODE_EXPANDED, ValueUtil.toValue(_key)));
				}
			} else {
				if (fireEvent) {
					_table.fetchChildren(_key);
				}
				// This is set even when no fetch was made, so a later collapse and expand will
				// only show rows already present.
				_nodeExpandedFired = true;
			}
		}

		// clearing the outer wrapper's style and restoring it later makes the
		// contents of the body recalculate their layout
		if (_table.isScrollable()) {
			if (_table.getParent() != null && _table.getParent().getParent() != null) {
				Widget outerWrapper = _table.getParent().getParent();
				// The style name is read before it is cleared, so the deferred command can restore
				// it.
				final String styleName = _table.getOuterWrapperStyleName();
				outerWrapper.setStyleName("");

				Scheduler.ScheduledCommand cmd = new MyCommand(outerWrapper, styleName);
				Scheduler scheduler = Scheduler.get();
				scheduler.scheduleDeferred(cmd);
			}
		}

	}

	/**
	 * Margin example: indent 2 gives 32px for a node; a leaf gets 32 + 23 = 55px so its text lines
	 * up past a sibling's icon.
	 */
	void setLeaf(boolean leaf) {
		// Repeated calls with the same value are skipped, so the click handler is never added
		// twice.
		if (_leaf != null && _leaf == leaf) {
			return;
		}

		if (leaf) {
			if (_expandCollapse != null) {
				this.remove(_expandCollapse);
				_expandCollapse = null;
			}

			if (_indent > 0) {
				double px = 16 * _indent;
				px += 23; // add in the size of the +/- and the amount of space
				// between that and the next column
				this.getElement().getStyle().setMarginLeft(px, Style.Unit.PX);
			}
		} else {
			if (_indent > 0) {
				double px = 16 * _indent;
				this.getElement().getStyle().setMarginLeft(px, Style.Unit.PX);
			}

			boolean add = false;
			if (_expandCollapse == null) {
				_expandCollapse = new FocusPanel();
				_expandCollapse.setFocusEnabled(false);
				add = true;
			}

			// setStyleName replaces every icon class, so only one of the two icon styles remains.
			_expandCollapse.setStyleName("EXPAND_ICON");

			if (_expanded) {
				_expandCollapse.addStyleName(_expandedIcon);
			} else {
				_expandCollapse.addStyleName(_collapsedIcon);
			}

			if (add) {
				_expandCollapse.addClickHandler(this);
				// Index 0 keeps the icon in front of the value widget.
				this.insert(_expandCollapse, 0);
			}
		}

		_leaf = leaf;
	}

	void setValue(Widget value) {
		if (_value != null) {
			_value.removeFromParent();
		}

		_value = value;

		if (_value != null) {
			// The value widget gets this cell as a click handler, so a click on the text stops here
			// (the table's mouse-down selects the row).
			value.addStyleName("EXPAND_VALUE");
			this.add(value);
			if (value instanceof HasClickHandlers) {
				((HasClickHandlers) value).addClickHandler(this);
			}
		}
	}

	void setValue(String value) {
		if (value == null) {
			value = "";
		}
		setValue(new InlineLabel(value));
	}

	boolean isLeaf() {
		return _leaf;
	}

	boolean isExpanded() {
		return _expanded;
	}

	void setExpanded(boolean expanded) {
		if (expanded != _expanded) {
			expandOrCollapse(false);
		}
	}

	Widget getValue() {
		return _value;
	}

	void addChild(String key) {
		if (_childKeys == null) {
			_childKeys = new ArrayList<String>();
		}
		if (!_childKeys.contains(key)) {
			_childKeys.add(key);
		}

		// The first child turns a leaf into a parent with an icon.
		if (_expandCollapse == null) {
			// if we had no children before, then we are now a parent (not a
			// leaf), and we should have a collapse icon
			setLeaf(false);
		}

		// A child added directly counts as fetched, so no further fetch is requested.
		_nodeExpandedFired = true;
	}

	void removeChild(String key) {
		if (_childKeys != null) {
			_childKeys.remove(key);
			// When the last child is removed, the list is dropped and the node reverts to a
			// collapsed leaf.
			if (_childKeys.isEmpty()) {
				_childKeys = null;
				_expanded = false;
				setLeaf(true);
			}
		}
	}

	List<String> getChildKeys() {
		return _childKeys;
	}

	/**
	 * Tells whether the row should be visible. This is necessary because the
	 * parent might be collapsed, which will make the row invisible according to
	 * the row formatter, which in turn will mess up the coloring scheme. So the
	 * table keeps track of whether an invisible row should actually be visible
	 * this way.
	 * 
	 * @return whether the row should be visible
	 */
	boolean shouldBeShowing() {
		return _shouldBeShowing;
	}

	int getIndent() {
		return _indent;
	}

	/**
	 * The row stays in the table while hidden; -1 means the key has no row, and then only the flag
	 * is updated.
	 */
	private void setRowVisible(boolean visible) {
		_shouldBeShowing = visible;
		int row = _table.getRow(_key);
		if (row != -1) {
			_table.getRowFormatter().setVisible(row, visible);
		}
		// Children of a collapsed node stay hidden even when this row is shown again.
		if (_expanded && _childKeys != null) {
			for (String key : _childKeys) {
				Widget w = _table.getFirstColumnWidgetFor(key);
				if (w != null) {
					if (w instanceof ExpandableTableCell) {
						((ExpandableTableCell) w).setRowVisible(visible);
					}
				}
			}
		}
	}
	
	String getKey() {
		return _key;
	}

	/**
	 * Restores the outer wrapper's style after the layout pass that followed clearing it.
	 */
	private static final class MyCommand implements Scheduler.ScheduledCommand {
		
		private Widget _outerWrapper;
		
		private String _styleName;
		
		private MyCommand(Widget outerWrapper, String styleName) {
			_outerWrapper = outerWrapper;
			_styleName = styleName;
		}

		public void execute() {
			_outerWrapper.setStyleName(_styleName);
		}
	}
}
