package com.ibm.tenx.app.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.PopupLink;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.form.field.FieldViewer;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * {@link Field} for editing a single entity. The default is to use a {@link PopupLink} to select the target entity.
 */
public class EntityField<E extends Entity> extends Field<E> implements HasItems<E>
{
	public enum EditorType
	{
		/**
		 * Select the entity from a popup dialog.
		 */
		HYPERLINK,

		/**
		 * Select the entity from a ListBox
		 */
		LIST_BOX;
	}

	private EntityDefinition _entityDefn;

	private EditorType _editorType;

	/** An additional where clause to apply when selecting entity. */
	private Expression _where;

	/** Whether to apply row-level security when selecting entity. */
	private boolean _applyRowLevelSecurity = true;

	/** Whether the value should be drillable. Null means drillable only if the value is readable. */
	private Boolean _drillable;

	/** The {@link InvalidItemMode} of a {@link ListBox} editor. */
	private InvalidItemMode _invalidItemMode;

	/** The additional items to add for a ListBox editor. */
	private List<E> _itemsAdded = new ArrayList<E>();

	/** Any items to remove from a ListBox editor. */
	private List<E> _itemsRemoved = new ArrayList<E>();

	/** True if the items are being set manually (namely for adding non-expression items) */
	private boolean _itemsExplicitlySet;

	public EntityField(EntityDefinition entityDefn, Object label, boolean required)
	{
		this(entityDefn, label, required, EntityField.EditorType.HYPERLINK);
	}

	public EntityField(EntityDefinition entityDefn, Object label, boolean required, EditorType editorType)
	{
		super(label, required, false);

		_entityDefn = entityDefn;
		_editorType = editorType;

		init();
	}

	/**
	 * Sets whether to apply row-level security with regard to the current session when selecting the entity.  
	 */
	public void setApplyRowLevelSecurity(boolean applyRowLevelSecurity)
	{
		_applyRowLevelSecurity = applyRowLevelSecurity;
		if (getEditor(false) != null && (getEditor(false).getComponent() instanceof ListBoxEntityEditor))
		{
			((ListBoxEntityEditor<E>) getEditor().getComponent()).refresh();
		}
	}

	/**
	 * Returns whether applying row-level security with regard to the current session when selecting the entity. 
	 */
	public boolean shouldApplyRowLevelSecurity()
	{
		return _applyRowLevelSecurity;
	}

	/**
	 * If the field's value is set to a value that the current session does not have read access for, the viewer
	 * is replaced by a {@link Label} so the value cannot be drilled down on.
	 */
	@Override
	public void setValue(E value)
	{
		super.setValue(value);

		// If the user explicitly set drillability, then don't override that setting.
		if (value != null && _drillable == null)
		{
			if (value.isReadable())
			{
				// Session has access to view the item, make it drillable (unless it already is one).
				if (!(getViewer() instanceof EntityLink<?>))
				{
					setViewer(new EntityLink<E>(this));
				}
			}
			else
			{
				// Session does not have access to view the item, make it non-drillable (via a label).
				if (getViewer() instanceof EntityLink)
				{
					setViewer(new Label());
				}
			}
		}
	}

	/**
	 * Gets the type of editor.
	 */
	public EditorType getEditorType()
	{
		return _editorType;
	}

	/**
	 * Sets the invalid mode for any ListBox editor.
	 */
	public void setInvalidItemMode(InvalidItemMode invalidItemMode)
	{
		_invalidItemMode = invalidItemMode;

		if (getEditor(false) instanceof ListBox)
		{
			if (invalidItemMode != null)
			{
				((ListBox)getEditor()).setInvalidItemMode(invalidItemMode);
			}
		}
	}

	/**
	 * Sets whether the field's value should be drillable to view the entity's details.
	 */
	public void setDrillable(boolean drillable)
	{
		// The viewer is rebuilt only on the first call or when the setting changes.
		if (_drillable == null || (drillable != _drillable))
		{
			// CARE: The field may be trying to decide whether to make it's value drillable. Here we allow the user to
			// explicitly set the drillability often after it's value is set.
			_drillable = drillable;
			setViewer(createViewer());
		}
	}

	@Override
	protected FieldViewer createViewer()
	{
		// Unless drillability was explicitly turned off, the viewer is an EntityLink, including
		// when it has never been set.
		if (_drillable != null && !_drillable)
		{
			return super.createViewer();
		}
		else
		{
			return new EntityLink<E>(this);
		}
	}

	protected String getDisplayValue(E entity)
	{
		return entity.toString();
	}

	@Override
	protected FieldEditor<E> createEditor(EditMode editMode)
	{
		switch (_editorType)
		{
		case HYPERLINK:
			return new HyperlinkEntityEditor<E>(this);

		case LIST_BOX:
			ListBoxEntityEditor<E> lb = new ListBoxEntityEditor<E>(this);
			if (_invalidItemMode != null)
			{
				lb.setInvalidItemMode(_invalidItemMode);
			}
			return lb;

		default:
			throw new BaseRuntimeException();
		}
	}

	/**
	 * Removes all entities from being selected in a ListBox editor.
	 */
	public void removeAllItems()
	{
		_itemsAdded.clear();
		_itemsRemoved.clear();
		// This also puts the field into explicit-items mode, the same as setItems, so the item
		// accessors stop throwing.
		_itemsExplicitlySet = true;
		if (getEditor(false) instanceof ListBox)
		{
			((ListBox)getEditor()).removeAllItems();
		}
	}

	/**
	 * Gets the modeled entity for this field.
	 */
	public EntityDefinition getEntityDefinition()
	{
		return _entityDefn;
	}
	
	/**
	 * Sets an {@link Expression} used to restrict the selected values when selecting from a list.
	 */
	public void setRowLevelSecurity(Expression rls)
	{
		_where = rls;
		
		// The expression replaces session row-level security. It is stored as the same where
		// clause returned by getWhere.
		_applyRowLevelSecurity = false;
		if (getEditor(false) != null && (getEditor(false).getComponent() instanceof ListBoxEntityEditor))
		{
			((ListBoxEntityEditor<E>) getEditor().getComponent()).refresh();
		}
	}

	/**
	 * Returns the where expression used to restrict values when selecting the entity.
	 */
	public Expression getRowLevelSecurity()
	{
		return getWhere();
	}

	/**
	 * Sets the where clause to apply when selecting entity {@link #getValue() values} or if the editor's type is
	 * {@link EntityField.EditorType#LIST_BOX}, the entity {@link #getItems() items}.
	 */
	public void setWhere(Expression where)
	{
		setWhere(where, _applyRowLevelSecurity);
	}
	
	/**
	 * Sets the where clause to apply when selecting entity {@link #getValue() values} or if the editor's type is
	 * {@link EntityField.EditorType#LIST_BOX}, the entity {@link #getItems() items}.
	 */
	public void setWhere(Expression where, boolean applyRowLevelSecurity)
	{
		_where = where;
		_applyRowLevelSecurity = applyRowLevelSecurity;
		if (getEditor(false) != null && (getEditor(false).getComponent() instanceof ListBoxEntityEditor))
		{
			((ListBoxEntityEditor<E>) getEditor().getComponent()).refresh();
		}
	}
	
	/**
	 * Returns the where clause to apply when selecting entity
	 * {@link #getValue() values} or if the editor's type is
	 * {@link EntityField.EditorType#LIST_BOX}, the entity {@link #getItems()
	 * items}.
	 */
	public Expression getWhere()
	{
		return _where;
	}

	// Methods for HasItems

	@Override
	public void addItem(E item)
	{
		_itemsAdded.add(item);

		if (getEditor(false) instanceof ListBox)
		{
			((ListBox)getEditor()).addItem(item);
		}
	}

	@Override
	public void addItem(E item, Object displayValue)
	{
		_itemsAdded.add(item);
		if (getEditor(false) instanceof ListBox)
		{
			((ListBox)getEditor()).addItem(item, displayValue);
		}
	}

	@Override
	public int getItemCount()
	{
		// The item accessors work only in explicit-items mode (setItems or removeAllItems).
		// Otherwise items come from a query that is not held here.
		if (_itemsExplicitlySet)
		{
			return _itemsAdded.size();
		}
		else
		{
			throw new UnsupportedOperationException(
					"getItemCount() is not supported unless items are explicitly set via setItems!");
		}
	}

	@Override
	public E getItem(int index)
	{
		if (_itemsExplicitlySet)
		{
			return _itemsAdded.get(index);
		}
		else
		{
			throw new UnsupportedOperationException(
					"getItem(int index) is not supported unless items are explicitly set via setItems!");
		}
	}

	@Override
	public Collection<E> getItems()
	{
		if (_itemsExplicitlySet)
		{
			return _itemsAdded;
		}
		else
		{
			throw new UnsupportedOperationException(
					"getItems() is not supported unless items are explicitly set via setItems!");
		}
	}

	@Override
	public void removeItem(E item)
	{
		// In explicit mode the item is dropped from the list. Otherwise it is recorded so that
		// refresh subtracts it from the query results.
		if (_itemsExplicitlySet)
		{
			_itemsAdded.remove(item);
		}
		else
		{
			_itemsRemoved.add(item);
		}

		if (getEditor(false) instanceof ListBox)
		{
			((ListBox)getEditor()).removeItem(item);
		}
	}

	@Override
	public void setItems(Collection<E> items)
	{
		_itemsAdded.clear();
		_itemsRemoved.clear();
		// Copies the items. Later changes to the caller's collection do not reach _itemsAdded.
		_itemsAdded.addAll(items);
		_itemsExplicitlySet = true;

		if (getEditor(false) instanceof ListBox)
		{
			((ListBox)getEditor()).setItems(items);
		}
	}

	@Override
	public String getFormattedItemValue(E item)
	{
		return getFormattedValue(item);
	}

	private final static class HyperlinkEntityEditor<E extends Entity> extends PopupLink<E>
	{
		private EntityField<E> _field;

		private HyperlinkEntityEditor(EntityField<E> field)
		{
			_field = field;
		}

		@Override
		protected String getDisplayValue(E entity)
		{
			return _field.getDisplayValue(entity);
		}

		@Override
		protected void doPopup()
		{
			// No selection dialog while the form is being configured.
			if (_field.getMode() == FormMode.CONFIGURATION)
			{
				return;
			}

			Object title = getPlaceholder();
			SelectEntityDialog<E> dialog = new SelectEntityDialog<E>(title, _field.getEntityDefinition(), _field.getWhere(), _field.shouldApplyRowLevelSecurity());
			dialog.setWindowPartner(this);
			dialog.addListener(new WindowListener()
			{
				@Override
				public void windowClosed(WindowEvent e)
				{
					if (!e.isCancelled())
					{
						E entity = ((SelectEntityDialog<E>)e.getSource()).getEntity();
						// The value is set before fireValueChanged, so listeners read the newly
						// selected entity.
						_field.setValue(entity);

						_field.fireValueChanged();
					}
				}
			});

			dialog.setVisible(true);
		}
	}

	private final static class ListBoxEntityEditor<E extends Entity> extends ListBox<E>
	{
		private EntityField<E> _field;

		private ListBoxEntityEditor(EntityField<E> field)
		{
			super(false, field.getPlaceholder());
			_field = field;
			refresh();
		}

		private void refresh()
		{
			// The list is cleared first so that repeated refreshes do not accumulate items.
			removeAllItems();
			if (_field._itemsExplicitlySet)
			{
				for (E item : _field._itemsAdded)
				{
					addItem(item);
				}
			}
			else
			{
				// The list is built from the query result (filtered by where and row-level
				// security), plus added items, minus removed items. Collections.sort relies on
				// Entity's natural order.
				ObjectQuery<E> query = (ObjectQuery<E>)(ObjectQuery)_field.getEntityDefinition().select();
				query.setApplyRowLevelSecurity(_field.shouldApplyRowLevelSecurity());
				query.setWhere(_field.getWhere());

				List<E> items = new ArrayList<E>(query.execute());
				items.addAll(_field._itemsAdded);
				items.removeAll(_field._itemsRemoved);
				Collections.sort(items);

				for (E item : items)
				{
					addItem(item);
				}
			}
		}
	}
}
