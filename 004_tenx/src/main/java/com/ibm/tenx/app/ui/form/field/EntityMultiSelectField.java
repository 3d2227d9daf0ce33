/*
 * Multi-select field whose choices are entities of one definition, with headings from the
 * definition's plural name and the field label. Each getChooseFrom call builds a new selectable
 * table of that definition, limited by the expression stored through setRowLevelSecurity.
 */
package com.ibm.tenx.app.ui.form.field;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.form.field.MultiSelectField;
import com.ibm.tenx.ui.misc.HasSelectableItems;
import com.ibm.tenx.ui.table.Table;

public class EntityMultiSelectField extends MultiSelectField<Entity>
{
	private EntityDefinition _entityDefn;

	private Expression _rls;

	public EntityMultiSelectField(EntityDefinition entityDefn, Object label)
	{
		this(entityDefn, label, false, EditorType.ADD_REMOVE);
	}

	public EntityMultiSelectField(EntityDefinition entityDefn, Object label, boolean required,
			EditorType editorType)
	{
		super(label, required, editorType);

		_entityDefn = entityDefn;

		setChooseFromHeading(entityDefn.getPlural());
		setSelectedHeading(AppMessages.SELECTED_X.args(label));
	}

	/**
	 * This expression is only applied when the next choose-from table is built; a table that
	 * already exists keeps its old restriction.
	 */
	public void setRowLevelSecurity(Expression rls)
	{
		_rls = rls;
	}

	@Override
	protected HasSelectableItems<Entity> getChooseFrom()
	{
		if (getEditorType() == EntityMultiSelectField.EditorType.ADD_REMOVE)
		{
			EntityTable table = (EntityTable)_entityDefn.createDefaultTable();
			table.setMode(Table.TableMode.SELECT);
			table.setRowLevelSecurity(_rls);
			table.setRowTrackingEnabled(true);

			// Hide the filter bar, title and fixed height.
			table.setFilterBarVisible(false);
			table.setTitle(null);
			table.setHeight(null);

			return table;
		}
		else
		{
			// Editor types other than ADD_REMOVE have no choose-from source here.
			throw new BaseRuntimeException();
		}
	}
}
