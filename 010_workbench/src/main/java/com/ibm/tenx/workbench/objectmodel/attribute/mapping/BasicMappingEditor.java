/*
 * Editor panel for a BASIC mapping, which binds the attribute to one column of its entity's table.
 * Two radio buttons choose between a list of the table's existing columns and a text box for a new
 * column name. Only the chosen field is enabled, and validate and getValue both read from
 * whichever field is enabled. The list marks each column as unmapped or names the attribute that
 * maps it. New column names are checked for reserved words on each change, and any warning is
 * shown both on the field and in the dialog's status label.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.ReservedWords;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.Grid;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.Extent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class BasicMappingEditor extends AbstractAttributeMappingEditor {
	private AttributeMappingDialog _dialog;
	private AttributeDefinition _attribute;
	private StringField _existing;
	private StringField _new;
	private RadioButtonGroup<Message> _rbGroup;

	BasicMappingEditor(final AttributeMappingDialog dialog, final AttributeMapping value) {
		_dialog = dialog;
		// The attribute is kept so that getValue can build a fresh mapping for it.
		_attribute = value.getAttribute();

		_rbGroup = new RadioButtonGroup<Message>();
		Grid grid = new Grid(2);
		grid.setColumnWidth(0, Extent.PCT1);
		grid.setColumnWidth(1, Extent.PCT99);
		grid.setFullWidth();
		grid.setComponentMargin(null, null, null, new Extent(10));

		RadioButton<Message> rb1 = new RadioButton<Message>(_rbGroup, MetadataMessages.EXISTING_COLUMN);
		rb1.setLabelWordWrap(false);
		grid.add(rb1);
		EntityDefinition entityDefn = value.getAttribute().getDeclaredBy();
		// tableDefn is used without a null check; the dialog offers BASIC only when the declaring
		// entity has a table.
		TableDefinition tableDefn = entityDefn.getTable();

		_existing = new StringField(MetadataMessages.EXISTING_COLUMN, true, 100, StringField.EditorType.LIST_BOX);
		_existing.setPlaceholder(MetadataMessages.SELECT_X.args(MetadataMessages.COLUMN));
		boolean exists = false;
		String colName = value.getMapping();

		// create list of mapped columns so that can tell user which mapped column
		Map<String, AttributeDefinition> existingMappings = new HashMap<String, AttributeDefinition>();
		for (AttributeDefinition attributeDefn : entityDefn.getAttributes()) {
			for (String mappedColumn : attributeDefn.getMappedColumns()) {
				existingMappings.put(mappedColumn.toUpperCase(), attributeDefn);
			}
		}
		for (ColumnDefinition colDefn : tableDefn.getColumns()) {
			String displayValue = colDefn.getName().toUpperCase();
			AttributeDefinition alreadyMappedBy = existingMappings.get(colDefn.getName().toUpperCase());
			// Example: column id mapped by attribute key shows as "ID (mapped by key)", while an
			// unmapped column name shows as "*NAME (unmapped)".
			if (alreadyMappedBy == null) {
				// flag unmapped
				displayValue = "*" + displayValue + " (unmapped)";
			} else {
				// indicate mapping attribute
				displayValue = displayValue + " (mapped by " + alreadyMappedBy.getName() + ")";
			}
			// The stored item value is the upper-cased name, matching the upper-cased value set
			// below.
			_existing.addItem(colDefn.getName().toUpperCase(), displayValue);
			// A case-insensitive match decides which radio button starts selected.
			if (colDefn.getName().equalsIgnoreCase(colName)) {
				exists = true;
			}
		}
		_existing.setMode(FormMode.EDIT);
		grid.add(_existing);

		RadioButton<Message> rb2 = new RadioButton<Message>(_rbGroup, MetadataMessages.NEW_COLUMN);
		rb2.setLabelWordWrap(false);
		grid.add(rb2);
		_new = new StringField(MetadataMessages.NEW_COLUMN, true, 30, StringField.EditorType.TEXT_BOX);
		_new.setPlaceholder(MetadataMessages.COLUMN_NAME);
		_new.setMode(FormMode.EDIT);
		grid.add(_new);

		add(grid);

		// If the current mapping names a table column, the editor starts on the existing-column
		// list. Otherwise the name goes in the new-column box and is checked for reserved words at
		// once.
		if (exists) {
			_rbGroup.setValue(MetadataMessages.EXISTING_COLUMN);
			if (colName != null) {
				_existing.setValue(colName.toUpperCase());
			}
		} else {
			// new column with the current mapping as its name if no existing column matches
			_rbGroup.setValue(MetadataMessages.NEW_COLUMN);
			if (colName != null) {
				_new.setValue(colName.toUpperCase());
			}
			doColumnNameChanged();
		}

		// Enables the field that matches the starting radio choice; the listeners are attached
		// only after this initial state is set up.
		doRadioGroupChanged();

		_rbGroup.addValueListener(new ValueListener() {
			@Override
			public void onValueChanged(ValueEvent e) {
				doRadioGroupChanged();
			}
		});

		_new.addValueListener(new ValueListener() {
			@Override
			public void onValueChanged(ValueEvent e) {
				doColumnNameChanged();
			}
		});
	}

	@Override
	void validate() throws ValidationException {
		// The enabled field stands for the chosen radio button, so only that field is validated.
		if (_existing.isEnabled()) {
			_existing.validate();
		} else {
			_new.validate();
		}
	}

	/**
	 * Get the mapping.
	 * 
	 * @return The mapping.
	 */
	@Override
	AttributeMapping getValue() {
		String mapping = null;
		if (_existing.isEnabled()) {
			mapping = _existing.getValue();
		} else {
			mapping = _new.getValue();
		}
		return new AttributeMapping(_attribute, MappingType.BASIC, mapping);
	}

	/**
	 * Assumes the group has a value, which the constructor sets before the first call.
	 */
	private void doRadioGroupChanged() {
		if (_rbGroup.getValue().equals(MetadataMessages.EXISTING_COLUMN)) {
			_existing.setEnabled(true);
			_new.setEnabled(false);
		} else {
			_existing.setEnabled(false);
			_new.setEnabled(true);
		}
	}

	private void doColumnNameChanged() {
		// Each warning goes to both the field and the dialog status; a valid name clears both.
		String colName = _new.getValue();
		try {
			validateNoReservedWords(colName);
			_new.clearError();
			_dialog.setStatus("");
		} catch (ValidationException e) {
			// report warning but continue and allow user to pick it
			_new.setError(e);
			_dialog.setStatus(e.getLocalizedMessage());
		}
	}

	/**
	 * Splits the mapping on runs of spaces, dots, commas and equals signs and collects each
	 * distinct token that ReservedWords.includes reports. It then throws a message naming those
	 * tokens; a null mapping or one with no hits passes. Example: "select.from" gives tokens
	 * select and from, and if both are listed, X_AND_Y joins the two quoted words. With three
	 * words a, b and c, the first argument becomes "a", "b" and the last becomes "c".
	 */
	static void validateNoReservedWords(String mapping) throws ValidationException {
		if (mapping != null) {
			List<String> possibleReservedWordsBeingUsed = new ArrayList<String>();
			String[] mappingElements = mapping.split("[ .,=]+");
			for (String mappingElement : mappingElements) {
				// Empty tokens, such as the one split produces for a leading separator, are
				// skipped, and repeated words are reported once.
				if (mappingElement.trim().length() > 0 && ReservedWords.includes(mappingElement.trim()) && !possibleReservedWordsBeingUsed.contains(mappingElement.trim())) {
					possibleReservedWordsBeingUsed.add(mappingElement.trim());
				}
			}
			if (possibleReservedWordsBeingUsed.size() == 1) {
				throw new ValidationException(CoreMessages.X_IS_POSSIBLY_A_RESERVED_WORD.args(possibleReservedWordsBeingUsed.get(0)));
			} else if (possibleReservedWordsBeingUsed.size() > 1) {
				String words = null;
				if (possibleReservedWordsBeingUsed.size() == 2) {
					words = CoreMessages.X_AND_Y.args("\"" + possibleReservedWordsBeingUsed.get(0) + "\"", "\"" + possibleReservedWordsBeingUsed.get(1) + "\"").translate();
				} else {
					StringBuffer allButLast = new StringBuffer();
					for (int i = 0; i < possibleReservedWordsBeingUsed.size() - 1; i++) {
						if (allButLast.length() > 0) {
							allButLast.append(", ");
						}
						allButLast.append("\"" + possibleReservedWordsBeingUsed.get(i) + "\"");
					}
					String last = "\"" + possibleReservedWordsBeingUsed.get(possibleReservedWordsBeingUsed.size() - 1) + "\"";
					words = CoreMessages.X_AND_Y.args(allButLast, last).translate();
				}
				throw new ValidationException(CoreMessages.X_ARE_POSSIBLY_RESERVED_WORDS.args(words));
			}
		}
	}
}
