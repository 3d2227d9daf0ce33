/*
 * Base for data actions whose identifier and labels come from the action metadata registered for
 * the initiating class. The label shown switches between a form label and a table label as the
 * action is attached to a form or a table. Selected entities are either set explicitly or gathered
 * on demand from the table's selected rows or the form's data. Subclasses can also ask sibling
 * data actions to recheck their validity.
 */
package com.ibm.tenx.app.ui.action;

import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.action.DataAction;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.List;

public abstract class ActionInitiator<E> extends DataAction
{
	private String _formText;
	private String _tableText;

	private List<E> _selectedEntities;

	protected ActionInitiator()
	{
		this(null);
	}

	/**
	 * When no class is given, the runtime class is used, so a subclass finds its metadata by its
	 * own fully qualified name; the metadata must hold an action for that name.
	 */
	protected ActionInitiator(Class<?> c)
	{
		super(null);

		if (c == null)
		{
			c = this.getClass();
		}
		ActionDefinition actionDefn = MetadataManager.getInstance().getActionByInitiator(c.getName());
		setIdentifier(actionDefn.getIdentifier());

		if (actionDefn.shouldDisplayOnForms())
		{
			_formText = actionDefn.getFormLabel();
		}

		if (actionDefn.shouldDisplayOnTables())
		{
			_tableText = actionDefn.getTableLabel();
		}

		// Each label falls back to the other. If only tables show the action, both texts take the
		// table label; if neither does, both stay null.
		if (_formText == null)
		{
			_formText = _tableText;
		}
		if (_tableText == null)
		{
			_tableText = _formText;
		}

		setText(_formText);
	}

	@Override
	public void setForm(Form form)
	{
		super.setForm(form);
		setText(_formText);
	}

	@Override
	public void setTable(Table table)
	{
		super.setTable(table);
		setText(_tableText);
	}

	/**
	 * An explicitly set list wins. Otherwise a new list is built on each call and not stored. The
	 * table is checked before the form, and rows or form data that are not entities are skipped,
	 * so a computed list can be empty but is never null.
	 */
	public List<E> getSelectedEntities()
	{
		if (_selectedEntities != null) return _selectedEntities;

		List<E> selectedEntities = new ArrayList<E>();

		if (getTable() != null)
		{
			List<String> selectedKeys = getTable().getSelectedKeys();
			if (!selectedKeys.isEmpty())
			{
				for (TableRow row : getTable().fetch(selectedKeys).getRows())
				{
					if (row instanceof Entity)
					{
						selectedEntities.add((E)row);
					}
				}
			}
		}
		else if (getForm() != null)
		{
			FormData formData = getForm().getData();
			if (formData != null && formData instanceof Entity)
			{
				selectedEntities.add((E) formData);
			}
		}

		return selectedEntities;
	}

	/** Recomputes the validity of the other data actions on this action's table or form. */
	protected void updateValidityOfRelatedActions()
	{
		// A table's actions take precedence over a form's, and with neither the loop sees an empty
		// list. The action itself is skipped.
		List<Component> actions = getTable() != null ? getTable().getActions() : getForm() != null ? getForm().getActions() : new ArrayList<Component>();
		for (Component action : actions)
		{
			if (action != this && action instanceof DataAction)
			{
				((DataAction)action).updateValidity();
			}
		}
	}

	public void setSelectedEntities(List<E> selectedEntities)
	{
		_selectedEntities = selectedEntities;
	}
}
