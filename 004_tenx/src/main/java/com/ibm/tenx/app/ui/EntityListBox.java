/*
 * List box of entities that keeps its items in step with persistence events. An updated entity
 * replaces the equal item in place, and a deleted one is removed. Creations are ignored, so new
 * entities are never added automatically.
 */
package com.ibm.tenx.app.ui;

import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.PersistenceListener;
import com.ibm.tenx.ui.ListBox;

public class EntityListBox<T extends Entity> extends ListBox<T> implements PersistenceListener
{
	@SuppressWarnings({"unchecked", "rawtypes"})
	public EntityListBox(boolean multipleSelect)
	{
		this (multipleSelect, null);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public EntityListBox(boolean multipleSelect, Object placeholder)
	{
	   super(multipleSelect, placeholder);
	}

	public void entityCreated(Entity created)
	{
		// NOP
	}

	public void entityUpdated(Entity updated)
	{
		int index = 0;

		// Only the first item equal to the updated entity is replaced. The index is counted by
		// hand because setItem works by position.
		for (T item : getItems())
		{
			if (item.equals(updated))
			{
				setItem(index, (T) GenericsUtil.createParameterizedType(updated));
				break;
			}
			index++;
		}
	}

	public void entityDeleted(Entity deleted)
	{
		if (getItems().contains(deleted))
		{
			removeItem((T) GenericsUtil.createParameterizedType(deleted));
		}
	}
}
