/*
 * A grid of check boxes, one per item, serves as a field editor whose value is the list of checked
 * items. Two maps link each item to its check box and back, while _items keeps the order items
 * were added. An optional select-all box sits in the first cell and is rebuilt by each
 * removeAllItems call. When item boxes report changes to this panel, it recomputes the select-all
 * state and fires its own value change.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.HasItems;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTML panel with an optional select all checkbox and multiple select checkboxes.
 * Can have checboxes enabled/disabled based on whether the item is editable/read-only
 * @param <T> the type of item
 */
public class CheckBoxPanel<T> extends Grid implements FieldEditor<Collection<T>>, HasItems<T>, ValueListener
{
	private List<T> _items = new ArrayList<>();
	private Map<T,CheckBox> _checkBoxesByValue = new HashMap<>();
	private Map<CheckBox,T> _valuesByCheckbox = new HashMap<>();
	private CheckBox _selectAll;
	private boolean _showSelectAll;
	private boolean _enabled;
	private boolean _listeningForValueEvents;
	private Component _editorComponent;
	
	/**
	 * A disabled panel never shows select-all. The closing removeAllItems call is what creates the
	 * select-all box, so construction depends on it.
	 */
	public CheckBoxPanel(int size, Orientation orientation, boolean showSelectAll, boolean enabled)
	{
		super(size, orientation);

		_showSelectAll = showSelectAll;
		_enabled = enabled;
		_editorComponent = this;
		
		addStyle(CheckBoxPanel.class.getSimpleName());
		addStyle(Style.CHECK_BOX_GROUP);
		
		if (!enabled)
		{
			_showSelectAll = false;
		}
		
		if (_showSelectAll)
		{
			// Select-all must follow the item boxes, so each item box gets this panel as a
			// listener from the first addItem onward.
			_listeningForValueEvents = true;
		}

		removeAllItems();
	}
	
	public void setEditable(T item, boolean editable)
	{
		CheckBox cb = _checkBoxesByValue.get(item);
		
		if(cb != null)
		{
			cb.setEnabled(editable);
		}
	}
	
	private void toggleSelectAll()
	{
		// Disabled boxes keep their state, so after select-all is checked, getValue can still
		// leave out read-only items.
		boolean selected = _selectAll.getValue();
		
		for (CheckBox cb : _checkBoxesByValue.values())
		{
			if (cb.isEnabled())
			{
				cb.setValue(selected);
			}
		}
		
		fireValueChanged();
	}
	
	@Override
	public void addItem(T item)
	{
		addItem(item, null);
	}

	@Override
	public void addItem(T item, Object displayValue)
	{
		if (displayValue == null)
		{
			// An item with no display value falls back to its toString, so a null item throws
			// here.
			displayValue = item.toString();
		}
		
		_items.add(item);
		
		CheckBox cb = new CheckBox(displayValue);
		cb.setEnabled(_enabled);
		_checkBoxesByValue.put(item, cb);
		_valuesByCheckbox.put(cb, item);
		add(cb, CellLayoutData.northwest());
		
		if (_listeningForValueEvents)
		{
			cb.addValueListener(this);
		}
	}

	@Override
	public int getItemCount()
	{
		return _items.size();
	}

	@Override
	public T getItem(int index)
	{
		return _items.get(index);
	}
	
	@Override
	public List<T> getItems()
	{
		return _items;
	}
	
	@Override
	public void removeItem(T item)
	{
		_items.remove(item);
		CheckBox cb = _checkBoxesByValue.remove(item);
		
		if (cb != null)
		{
			_valuesByCheckbox.remove(cb);
			remove(cb);
			
			cb.removeValueListener(this);
		}
	}

	@Override
	public void removeAllItems()
	{
		_items.clear();
		_checkBoxesByValue.clear();
		_valuesByCheckbox.clear();
		
		removeAll();
		
		if (_showSelectAll)
		{
			_selectAll = new CheckBox(UIMessages.SELECT_ALL);
			
			_selectAll.addValueListener(new ValueListener()
			{
				@Override
				public void onValueChanged(ValueEvent e)
				{
					toggleSelectAll();
				}
			});
			
			// The grid was just emptied by removeAll, so the select-all box lands in the first
			// cell, ahead of every item.
			add(_selectAll, CellLayoutData.northwest());
		}
		
	}
	
	@Override
	public void setItems(Collection<T> items)
	{
		removeAllItems();
		
		for(T item : items)
		{
			addItem(item);
		}
	}

	@Override
	public String getFormattedItemValue(T item)
	{
		CheckBox cb = _checkBoxesByValue.get(item);
		
		if (cb != null)
		{
			return cb.getText();
		}
		else
		{
			// AbstractSelectField.getFormattedItemValue catches this and falls back to the item's
			// toString.
			throw new BaseRuntimeException("Item not found: " + item);
		}
	}

	@Override
	public void setValue(Collection<T> value)
	{
		// The flag starts true, so with no items select-all ends checked. A null value unchecks
		// every box.
		boolean allChecked = true;
		
		for (CheckBox cb : _valuesByCheckbox.keySet())
		{
			T cbValue = _valuesByCheckbox.get(cb);
			boolean checked = (value != null && value.contains(cbValue));
			cb.setValue(checked);
			
			if (!checked)
			{
				allChecked = false;
			}
		}
		
		if (_selectAll != null) 
		{
			_selectAll.setValue(allChecked);
		}		
	}

	@Override
	public List<T> getValue() throws ValidationException
	{
		List<T> value = new ArrayList<T>();
		
		// The result follows HashMap iteration over check boxes, not the order items were added.
		for (CheckBox cb : _valuesByCheckbox.keySet())
		{
			if (cb.getValue())
			{
				value.add(_valuesByCheckbox.get(cb));
			}
		}
		
		return value;
	}

	@Override
	public void addValueListener(ValueListener l)
	{
		// The flag is set after this loop, so existing boxes are subscribed only once, and later
		// addItem calls subscribe new boxes themselves.
		if(!_listeningForValueEvents)
		{
			for (CheckBox cb : _valuesByCheckbox.keySet())
			{
				cb.addValueListener(this);
			}
			
			_listeningForValueEvents = true;
		}

		addListener(EventType.VALUE_CHANGED, l);
	}

	@Override
	public void onValueChanged(ValueEvent e)
	{
		if (_showSelectAll)
		{
			boolean selectAllSelected = true;
			
			for (CheckBox cbx : _checkBoxesByValue.values())
			{
				if (!cbx.getValue()) 
				{
					selectAllSelected = false;
					break;
				}
			}
			
			// _selectAll is non-null here because showing select-all means removeAllItems created
			// it.
			_selectAll.setValue(selectAllSelected);
		}
		
		fireValueChanged();
	}
	
	@Override
	public void removeValueListener(ValueListener l)
	{
		removeListener(EventType.VALUE_CHANGED, l);		
	}

	/**
	 * Not supported.
	 */
	@Override
	public void setPlaceholder(Object placeholder)
	{
		// not supported
	}
	
	/**
	 * Not supported.	 */
	@Override
	public void setRequired(boolean required)
	{
		// not supported
	}
	
	@Override
	public Component getComponent()
	{
		return _editorComponent;
	}
	
	/**
	 * Lets a wrapping component take the place of this panel as the value returned by
	 * getComponent.
	 */
	void setEditorComponent(Component editorComponent)
	{
		_editorComponent = editorComponent;
	}
	
	@Override
	public void setLabel(Object label)
	{
		// this is just handled to make it visible - ordinarily labels should not be handled in editor components
		super.setLabel(label);
	}

}
