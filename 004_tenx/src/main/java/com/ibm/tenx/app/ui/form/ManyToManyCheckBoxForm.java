/*
 * A check-box form for editing a many-to-many relationship of one entity. It runs the choose-from
 * query once, lays the results out as a column grid of check boxes, and binds that field to the
 * relationship attribute. When a validator is present and the form is editable, any item that
 * fails either the add check or the remove check is locked.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.field.MultiSelectField;

import java.util.List;

/**
 * A form that contains a multi-select field, modeled using check boxes, for managing many to
 * many relationships
 */
class ManyToManyCheckBoxForm extends EntityForm {
	/**
	 * Holds every query result as an item; the entity's current relationship value decides which
	 * boxes are checked.
	 */
	MultiSelectField<Entity> _field;

	ManyToManyCheckBoxForm(ManyToManyTab<?> tab, Entity object, Attribute attribute,
			ObjectQuery<?> chooseFromQuery, int numColumns, boolean readOnly) {
		super(object.getDefinition(), Form.FormStyle.PLAIN, getActions(object, attribute, readOnly));

		@SuppressWarnings("unchecked")
		List<Entity> chooseFromObjects = (List<Entity>) chooseFromQuery.execute();

		int size = chooseFromObjects.size();

		// Worked sizes for 4 columns: 10 items give 11/4=2, and since 10%4≠0 the value becomes 3;
		// 8 items give 9/4=2 with no remainder, so 2; 2 items give 3/4=0, which becomes 1; 0 items
		// give 1 and skip the block.
		size++;
		if (size > 1) {
			size /= numColumns;
			if (size == 0 || chooseFromObjects.size() % numColumns != 0) {
				size++;
			}
		}

		addGroup(null, 1);

		_field = new MultiSelectField<>(null, false, MultiSelectField.EditorType.CHECKBOX);
		_field.setViewerType(MultiSelectField.ViewerType.CHECKBOXES);
		_field.setCheckBoxLayout(size, Grid.Orientation.DOWN_THEN_ACROSS);
		for (Entity chooseFromObject : chooseFromObjects) {
			_field.addItem(chooseFromObject);
		}

		addField(attribute, _field);

		setData(object);

		// Mark items that can't be added or removed as not editable
		ManyToManyTab.ManyToManyValidator validator = tab.getValidator();
		// Each item is checked in both directions, and a failure of either locks it, so a user can
		// neither add nor remove it.
		if (validator != null && !readOnly) {
			for (Entity item : _field.getItems()) {
				try {
					validator.validateAdd(item);
					validator.validateRemove(item);
				} catch (ValidationException e) {
					_field.setEditable(item, false);
				}
			}
		}
	}

	/**
	 * Only readOnly decides the actions; object and attribute are not used.
	 */
	private static Form.Actions getActions(Entity object, Attribute attribute, boolean readOnly) {
		Form.Actions actions;
		if (readOnly) {
			actions = Form.Actions.NONE;
		} else {
			actions = Form.Actions.EDIT;
		}
		return actions;
	}
}
