/*
 * Stacks child components in a layout panel by wrapping each one in a SimpleLayoutPanelCell, a
 * FlowPanel that adds an extra HTML layer, and turning each component's layout data into sizes and
 * CSS class names on that cell. add builds the cell through createCell, appends or inserts it,
 * recomputes margins when a positive margin between components is configured, and then applies the
 * layout data. Lookups by index, by widget or by ID all work on the cell wrappers rather than on
 * the components directly. Property changes go to WidgetUtil, except the margin property, which is
 * handled here. onResize gives DockPanel and SplitPanel children an explicit pixel height taken
 * from this panel.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.InlineStyleProperty;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.List;

abstract class SimpleLayoutPanel extends TableWrapper {
	protected SimpleLayoutPanel() {
	}

	@Override
	public void setHeight(String height) {
		// Writes the height straight into this element's style attribute instead of calling the
		// inherited setter; setWidth below does the same for width.
		DOM.setStyleAttribute(getElement(), "height", height);
	}

	@Override
	public void setWidth(String width) {
		DOM.setStyleAttribute(getElement(), "width", width);
	}

	/**
	 * The cast assumes the child at that index is a cell wrapper; any other widget there throws
	 * ClassCastException.
	 */
	protected SimpleLayoutPanelCell getCell(int index) {
		return (SimpleLayoutPanelCell) getWidget(index);
	}

	/**
	 * Finds the cell by identity of the wrapped widget, not by equals, and throws when no cell
	 * wraps c, so callers must use it only after the cell has been added.
	 */
	private SimpleLayoutPanelCell getCell(Widget c) {
		for (SimpleLayoutPanelCell cell : getCells()) {
			if (cell.getWidget() == c) {
				return cell;
			}
		}
		throw new RuntimeException("Could not find a cell wrapper for " + c + "!");
	}

	@Override
	protected IComponent getComponent(int index) {
		return getCell(index).getComponent();
	}

	@Override
	void setInlineStyle(InlineStyleProperty property, String value) {
		StyleUtil.inject(getElement(), property, value);
	}

	@Override
	public void set(Property property, Value value) {
		if (property == Property.MARGIN_BETWEEN_COMPONENTS) {
			// The margin value is read as an int and stored through setMarginBetweenComponents;
			// every other property is handed to WidgetUtil.
			setMarginBetweenComponents(ValueUtil.getInt(value));
		} else {
			WidgetUtil.set(this, property, value);
		}
	}

	@Override
	public void put(Property property, String key, Value value) {
		WidgetUtil.put(this, property, key, value);
	}

	@Override
	public void remove(Property property, String key) {
		WidgetUtil.remove(this, property, key);
	}

	@Override
	public List<IComponent> getComponents() {
		return getComponents(false);
	}

	@Override
	public List<IComponent> getComponents(boolean recursive) {
		// Returns null rather than an empty list when there are no cells. The list is only
		// pre-sized in the non-recursive case, where its final length equals the cell count.
		// Recursive results list each child directly before its own descendants.
		List<IComponent> components = null;
		List<SimpleLayoutPanelCell> cells = getCells();
		if (!cells.isEmpty()) {
			if (recursive) {
				components = new ArrayList<IComponent>();
			} else {
				components = new ArrayList<IComponent>(cells.size());
			}
			for (SimpleLayoutPanelCell cell : cells) {
				IComponent c = cell.getComponent();
				components.add(c);
				if (recursive) {
					List<IComponent> grandChildren = c.getComponents(true);
					if (grandChildren != null) {
						components.addAll(grandChildren);
					}
				}
			}
		}
		return components;
	}

	@Override
	public void add(IComponent component, int index) {
		ComponentValues layoutData = WidgetUtil.getLayoutData(component);
		Widget w = (Widget) component;
		Widget cell = createCell(component);
		// An index of -1 means append; any other value inserts the cell at that position.
		if (index == -1) {
			add(cell);
		} else {
			insert(cell, index);
		}
		// Margins are recomputed only when a positive margin is set, so a margin of 0 skips the
		// work.
		if (getMarginBetweenComponents() > 0) {
			updateMargins();
			setRequiresMarginUpdate(component);
		}
		// Layout data is applied last because getCell(Widget) only finds cells that are already in
		// the panel and throws otherwise.
		updateLayoutData(w, layoutData);
	}

	@Override
	public void remove(String id) {
		for (SimpleLayoutPanelCell cell : getCells()) {
			// Only the first cell whose component ID matches is removed; later duplicates stay.
			if (cell.getComponent().getID().equals(id)) {
				cell.removeFromParent();
				break;
			}
		}
	}

	/**
	 * Keeps only cell wrappers, skipping any other widget that sits in the panel.
	 */
	private List<SimpleLayoutPanelCell> getCells() {
		int numWidgets = getWidgetCount();
		List<SimpleLayoutPanelCell> cells = new ArrayList<SimpleLayoutPanelCell>();
		for (int i = 0; i < numWidgets; i++) {
			Widget w = getWidget(i);
			if (w instanceof SimpleLayoutPanelCell) {
				cells.add((SimpleLayoutPanelCell) w);
			}
		}
		return cells;
	}

	void updateLayoutData(Widget w, ComponentValues layoutData) {
		if (layoutData == null) {
			return;
		}
		SimpleLayoutPanelCell cell = getCell(w);
		// Each key is applied only when present, so a missing key leaves the cell's earlier
		// setting in place rather than resetting it.
		if (layoutData.getString(Property.CELL_HEIGHT) != null) {
			String height = layoutData.getString(Property.CELL_HEIGHT);
			cell.setHeight(height);
		}
		if (layoutData.getString(Property.CELL_WIDTH) != null) {
			cell.setWidth(layoutData.getString(Property.CELL_WIDTH));
		}
		if (layoutData.getString(Property.HORIZONTAL_ALIGNMENT) != null) {
			cell.setHorizontalAlignment(layoutData.getString(Property.HORIZONTAL_ALIGNMENT));
		}
		if (layoutData.getString(Property.VERTICAL_ALIGNMENT) != null) {
			cell.setVerticalAlignment(layoutData.getString(Property.VERTICAL_ALIGNMENT));
		}
		if (layoutData.getString(Property.STYLE) != null) {
			cell.setStyle(layoutData.getString(Property.STYLE));
		}
	}

	@Override
	public void onResize() {
		// A height of 0 means the panel has no layout yet, so nothing is sized. For example, with
		// an offset height of 300 and a SplitPanel child whose width is "" or "0px", the child
		// becomes relative with width 100% and height 300px. A child whose width is already
		// "250px" is left untouched.
		int height = getOffsetHeight();
		if (height > 0) {
			for (SimpleLayoutPanelCell cell : getCells()) {
				IComponent child = cell.getComponent();
				if (child instanceof DockPanel || child instanceof SplitPanel) {
					Style style = ((UIObject) child).getElement().getStyle();
					String currentWidth = style.getWidth();
					if ((currentWidth == null) || !currentWidth.endsWith("px") || currentWidth.equals("0px")) {
						style.setPosition(Style.Position.RELATIVE);
						style.setWidth(100.0, Style.Unit.PCT);
						style.setHeight(height, Style.Unit.PX);
					}
				}
			}
		}
	}

	// produce a new cell containing this widget
	protected SimpleLayoutPanelCell createCell(IComponent w) {
		return new SimpleLayoutPanelCell(w);
	}

	// represents a single cell in a layout panel
	// adds an extra layer of HTML to allow vertical alignment
	static final class SimpleLayoutPanelCell extends FlowPanel {
		// wrapped component
		private IComponent _c;

		// alignments and such
		private String _style;
		private String _horizAlign;
		private String _vertAlign;

		/**
		 * The component is added before the CELL class and the default MIDDLE alignment are set,
		 * so a new cell starts centred vertically without an extra class.
		 */
		private SimpleLayoutPanelCell(IComponent c) {
			_c = c;
			add((Widget) _c);
			super.setStyleName("CELL");
			// default vertical alignment
			setVerticalAlignment("MIDDLE");
		}

		/**
		 * The previous alignment class is removed before the new one is recorded. LEFT, compared
		 * case-insensitively, adds no class because it is treated as the default.
		 */
		private void setHorizontalAlignment(String align) {
			if (_horizAlign != null) {
				removeStyleName(_horizAlign);
			}
			_horizAlign = align;
			if (_horizAlign != null && !_horizAlign.equalsIgnoreCase("LEFT")) {
				addStyleName(_horizAlign);
			}
		}

		/**
		 * Works like setHorizontalAlignment, with MIDDLE as the default that adds no class.
		 */
		private void setVerticalAlignment(String align) {
			if (_vertAlign != null) {
				removeStyleName(_vertAlign);
			}
			_vertAlign = align;
			if (_vertAlign != null && !_vertAlign.equalsIgnoreCase("MIDDLE")) {
				addStyleName(_vertAlign);
			}
		}

		IComponent getComponent() {
			return _c;
		}

		Widget getWidget() {
			return (Widget) _c;
		}

		@Override
		public void setHeight(String height) {
			super.setHeight(height);
			// The WITH_HEIGHT class marks a cell that has a non-blank height; a null or
			// whitespace-only height removes it.
			if (height != null && height.trim().length() > 0) {
				addStyleName("WITH_HEIGHT");
			} else {
				removeStyleName("WITH_HEIGHT");
			}
		}

		@Override
		public void setWidth(String width) {
			super.setWidth(width);
			// Mirrors setHeight: WITH_WIDTH is present only while the width is non-blank.
			if (width != null && width.trim().length() > 0) {
				addStyleName("WITH_WIDTH");
			} else {
				removeStyleName("WITH_WIDTH");
			}
		}

		/**
		 * Swaps the previous style class for the new one; passing null just removes the old class.
		 */
		private void setStyle(String style) {
			if (_style != null) {
				removeStyleName(_style);
			}
			_style = style;
			if (_style != null) {
				addStyleName(_style);
			}
		}
	}
}
