package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.SuggestBox;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.misc.InvalidItemMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract base class for combo and list boxes
 */
public abstract class AbstractSelectField<T,E> extends Field<T> implements HasItems<E>
{

	/**
	 * Items that were added before the editor was initialized.
	 */
	private List<Item<E>> _itemsToAdd = null;
	
	private InvalidItemMode _invalidItemMode = InvalidItemMode.IGNORE;

/**
	 * Constructor.
	 * 
	 * @param label the label
	 * @param required whether the field is required
	 */
	protected AbstractSelectField(Object label, boolean required)
	{
		super(label, required);
	}
	
	protected AbstractSelectField(Object label, boolean required, boolean initialize)
	{
		super(label, required, initialize);
	}
		
	/**
	 * @see com.ibm.tenx.ui.misc.HasItems#addItem(Object)
	 */
	public void addItem(E value)
	{
		addItem(value, null);
	}

	/**
	 * @see com.ibm.tenx.ui.misc.HasItems#addItem(Object, Object)
	 */
	public void addItem(E value, Object displayValue)
	{
		addItem(value, displayValue, null);
	}

	/**
	 * @see com.ibm.tenx.ui.SuggestBox#addItem(Object, Object, Object)
	 */
	public void addItem(E value, Object displayValue, Object textBoxText)
	{
		if (displayValue == null)
		{
			displayValue = StringUtil.toString(value);
		}
		
		if (displayValue == null)
		{
			// Reached only when the value's string form is null; the class name plus identity hash
			// still gives each item a display text. A null value would throw here.
			displayValue = value.getClass().getName() + "@" + System.identityHashCode(value);
		}
		
		// Before the editor exists, items are queued in _itemsToAdd; once it exists they go
		// straight to the editor, so the two paths never hold the same item.
		if (getEditor(false) == null)
		{
			getItemsToAdd().add(new Item<>(value, displayValue, textBoxText));
		}
		else
		{
			FieldEditor<T> editor = getEditor();
			// SuggestBox is the only editor that takes the text-box text; other editors get only
			// value and display value.
			if (editor.getComponent() instanceof SuggestBox)
			{
				((SuggestBox) editor.getComponent()).addItem(value, displayValue, textBoxText);
			}
			else
			{
				((HasItems<E>) getEditor()).addItem(value, displayValue);
			}
		}
	}
	
	/**
	 * Accesses the items that were added to, but not yet initialized into, the editor.
	 */
	protected List<Item<E>> getItemsToAdd()
	{
		if (_itemsToAdd == null)
		{
			_itemsToAdd = new ArrayList<Item<E>>();
		}
		
		return _itemsToAdd;
	}
	
	/**
	 * Clears the items to add.
	 */
	protected void clearItemsToAdd()
	{
		_itemsToAdd = null;
	}
		
	/**
	 * @see com.ibm.tenx.ui.misc.HasItems#getItems()
	 */
	public Collection<E> getItems()
	{
		if (getEditor(false) == null)
		{
			List<E> items = new ArrayList<E>();
			for (Item<E> itemToAdd : getItemsToAdd())
			{
				items.add(itemToAdd.getValue());
			}
			
			return items;
		}
		else
		{
			return ((HasItems<E>) getEditor()).getItems();
		}
	}
	
	/**
	 * @see com.ibm.tenx.ui.misc.HasItems#removeAllItems()
	 */
	public void removeAllItems()
	{
		// The value is cleared first so the field never keeps a selection that is no longer among
		// its items.
		setValue(null);
		
		_itemsToAdd = null;

		if (getEditor(false) != null)
		{
			((HasItems<E>) getEditor()).removeAllItems();
		}
	}
	
	/**
	 * @see com.ibm.tenx.ui.misc.HasItems#getItemCount()
	 */
	public int getItemCount()
	{
		if (getEditor(false) != null)
		{
			return ((HasItems<E>) getEditor()).getItemCount();
		}
		
		if (_itemsToAdd != null)
		{
			return _itemsToAdd.size();
		}
		
		return 0;
	}
	
	/**
	 * @see com.ibm.tenx.ui.misc.HasItems#getItem(int)
	 */
	public E getItem(int index)
	{
		if (getEditor(false) != null)
		{
			return ((HasItems<E>) getEditor()).getItem(index);
		}

		if (_itemsToAdd == null)
		{
			// With no editor and no queued items, any index is out of range, so this matches what
			// an empty list would throw.
			throw new ArrayIndexOutOfBoundsException();
		}
		
		return _itemsToAdd.get(index).getValue();
	}
	
	/**
	 * @see com.ibm.tenx.ui.misc.HasItems#removeItem(Object)
	 */
	public void removeItem(E item)
	{
		if (getEditor(false) != null)
		{
			((HasItems<E>) getEditor()).removeItem(item);
		}
		else if (_itemsToAdd != null)
		{
			// Only the first equal item is removed; returning at once also avoids modifying the
			// list while it is being iterated.
			for (Item<E> itemToRemove : _itemsToAdd)
			{
				if (ObjectUtil.equals(itemToRemove.getValue(), item))
				{
					_itemsToAdd.remove(itemToRemove);
					return;
				}
			}
		}
	}
	
	/**
	 * @see com.ibm.tenx.ui.misc.HasItems#setItems(java.util.Collection)
	 */
	@Override
	public void setItems(Collection<E> items)
	{
		removeAllItems();
		
		if(items != null)
		{
			for(E item : items)
			{
				addItem(item);
			}
		}
	}
	
	@Override
	public String getFormattedValue(T value)
	{
		// A null or empty collection shows the null text rather than an empty string.
		if(value == null || (value instanceof Collection && ((Collection) value).isEmpty()))
		{
			return getNullText();
		}
		
		String displayValue = null;
		
		if(value instanceof Collection)
		{
			StringBuffer sb = new StringBuffer();
			
			for(@SuppressWarnings("rawtypes")
			Iterator iterator = ((Collection) value).iterator(); iterator.hasNext();)
			{
				@SuppressWarnings("unchecked")
				E item = (E) iterator.next();
				
				if(sb.length() > 0)
				{
					sb.append(", ");
				}
				
				sb.append(getFormattedItemValue(item));
			}
			
			displayValue = sb.toString();
		}
		else
		{
			// The non-collection branch casts T to E, which holds for single-select fields where
			// both are the item type.
			displayValue = getFormattedItemValue((E) value);
		}
		
		return displayValue;
	}
	
	@Override
	public String getFormattedItemValue(E item)
	{
		if (item == null)
		{
			return getNullText();
		}
		
		if(getEditor(false) != null)
		{
			try
			{
				// Any failure of the editor's own formatting is swallowed and falls through to
				// item.toString().
				return ((HasItems<E>) getEditor()).getFormattedItemValue(item);
			} 
			catch(Throwable t) 
			{
			}
		}
		
		else if (_itemsToAdd != null)
		{
			for (Item<E> itemToAdd : _itemsToAdd)
			{
				if (ObjectUtil.equals(itemToAdd.getValue(), item))
				{
					return itemToAdd.getDisplayValue();
				}
			}
		}
		
		return item.toString();
	}

	/**
	 * Specifies the mode to be used for invalid items in the list box
	 * @param invalidItemMode mode to be used for selected invalid items in the list box
	 */
	public void setInvalidItemMode(InvalidItemMode invalidItemMode)
	{
		_invalidItemMode = invalidItemMode;
		// The mode is always stored so an editor created later can use it; it is pushed now only
		// to an existing ListBox, and null is never pushed.
		if ((getEditor(false) instanceof ListBox) && (invalidItemMode != null))
		{
			((ListBox) getEditor()).setInvalidItemMode(invalidItemMode);
		}
	}
	
	/**
	 * Returns the mode to be used for invalid items in the list box
	 * @return the mode to be used for invalid items in the list box
	 */
	public InvalidItemMode getInvalidItemMode()
	{
		return _invalidItemMode;
	}
}
