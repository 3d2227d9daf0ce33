/*
 * Wraps an ITable in a flow panel and routes component properties either to the table or to the
 * wrapper. Border collapse and spacing, cell padding and spacing, attributes and keyed properties
 * go to the table, while other properties go to the wrapper through WidgetUtil. Child components
 * are read from the table. Any change to the margin between components marks every child as
 * needing, or not needing, a margin update.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.InlineStyleProperty;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

abstract class TableWrapper extends com.google.gwt.user.client.ui.FlowPanel implements IComponent,
		ProvidesResize, RequiresResize {
	private ITable _table;
	private int _marginBetweenComponents;

	TableWrapper(ComponentValues values, ITable table) {
		_table = table;
		add((Widget) table);
	}

	/**
	 * Leaves _table null, so getTable returns null.
	 */
	protected TableWrapper() {
	}

	protected ITable getTable() {
		return _table;
	}

	@Override
	public void setHeight(String height) {
		// Height is applied to both the wrapper and the table.
		super.setHeight(height);
		_table.setHeight(height);
	}

	/**
	 * Acts only on a change. For example, going from 0 to 8 stores 8, calls updateMargins, then
	 * flags every child as needing a margin update; going from 8 back to 0 flags them as not
	 * needing one, and 8 to 8 does nothing.
	 */
	protected void setMarginBetweenComponents(int marginBetweenComponents) {
		if (_marginBetweenComponents != marginBetweenComponents) {
			_marginBetweenComponents = marginBetweenComponents;
			updateMargins();

			List<IComponent> children = getComponents();
			if (children != null) {
				boolean requiresMarginUpdate = marginBetweenComponents > 0;
				for (IComponent child : children) {
					WidgetUtil.setRequiresMarginUpdate((UIObject) child,
							requiresMarginUpdate);
				}
			}
		}
	}

	/**
	 * Flags one child exactly when the stored margin is above zero, matching what
	 * setMarginBetweenComponents applies to all children.
	 */
	protected void setRequiresMarginUpdate(IComponent child) {
		WidgetUtil.setRequiresMarginUpdate((UIObject) child,
				getMarginBetweenComponents() > 0);
	}

	protected IComponent getComponent(int index) {
		return _table.getComponent(index);
	}

	int getMarginBetweenComponents() {
		return _marginBetweenComponents;
	}

	/**
	 * Empty here; setMarginBetweenComponents calls it after storing a new margin.
	 */
	void updateMargins() {
	}

	/**
	 * Border collapse and spacing are styled on the table; every other inline style goes on the
	 * wrapper element.
	 */
	void setInlineStyle(InlineStyleProperty property, String value) {
		if (property == Property.BORDER_COLLAPSE)
			setBorderCollapse(value);
		else if (property == Property.BORDER_SPACING)
			setBorderSpacing(value);
		else
			StyleUtil.inject(getElement(), property, value);
	}

	private void setBorderCollapse(String borderCollapse) {
		StyleUtil.inject((Widget) _table, (InlineStyleProperty) Property.BORDER_COLLAPSE, borderCollapse);
	}

	private void setBorderSpacing(String borderSpacing) {
		StyleUtil.inject((Widget) _table, (InlineStyleProperty) Property.BORDER_SPACING, borderSpacing);
	}

	@Override
	public void set(Property property, Value value) {
		// Cell padding, cell spacing and margin values are cast to IntegerValue without a check,
		// so they must be integers.
		if (property == Property.BORDER_COLLAPSE)
			setBorderCollapse(ValueUtil.getString(value));
		else if (property == Property.BORDER_SPACING)
			setBorderSpacing(ValueUtil.getString(value));
		else if (property == Property.CELL_PADDING)
			_table.setCellPadding(((IntegerValue) value).get());
		else if (property == Property.CELL_SPACING)
			_table.setCellSpacing(((IntegerValue) value).get());
		else if (property == Property.MARGIN_BETWEEN_COMPONENTS)
			setMarginBetweenComponents(((IntegerValue) value).get());
		else
			WidgetUtil.set(this, property, value);
	}

	@Override
	public void put(Property property, String key, Value value) {
		// Attributes are set on the table's element, not on the wrapper's; other keyed properties
		// go to the table's own put.
		if (property == Property.ATTRIBUTES)
			WidgetUtil.setAttribute((UIObject) _table, key, value);
		else {
			_table.put(property, key, value);
		}
	}

	@Override
	public void remove(Property property, String key) {
		// Removal is always delegated to the table, whatever the property.
		_table.remove(property, key);
	}

	@Override
	public List<IComponent> getComponents() {
		// The table is cast to Panel to list its children.
		return WidgetUtil.getComponents((Panel) _table);
	}

	@Override
	public List<IComponent> getComponents(boolean recursive) {
		return WidgetUtil.getComponents((Panel) _table, recursive);
	}

	@Override
	public void remove(String id) {
		WidgetUtil.remove(this, id);
	}

	@Override
	public String getID() {
		return getElement().getId();
	}

	@Override
	public void add(Property property, int index, Value value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void remove(Property property, int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void update(Property property, int index, Value value) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Events are not supported: enabling does nothing, and isEnabled always returns false.
	 */
	@Override
	public void setEventEnabled(EventType eventType, boolean enabled) {
	}

	@Override
	public boolean isEnabled(EventType eventType) {
		return false;
	}

	@Override
	public void setWidth(String width) {
		super.setWidth(width);

		// The table fills the wrapper only when the wrapper has a width.
		if (width == null || width.trim().equals(""))
			_table.setWidth(null);
		else {
			// For example, width "300px" sets the table to 100%, while null, "" or "  " clears the
			// table's width.
			_table.setWidth("100%");
		}
	}
}
