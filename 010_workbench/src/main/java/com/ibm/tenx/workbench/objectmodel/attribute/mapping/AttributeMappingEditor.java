/*
 * Hyperlink-style field editor that shows the current attribute mapping as its text and opens an
 * AttributeMappingDialog when clicked. The dialog receives a copy of the mapping, so cancelling
 * leaves this editor untouched. On OK, the dialog calls setValue(mapping, true) to store the
 * result and notify listeners. BASIC mappings are checked for reserved words whenever they are set
 * or renamed, and the outcome is shown as an error on the owning AttributeMappingField. Type and
 * element-type changes reset a mapped value to UNMAPPED.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;

class AttributeMappingEditor extends HyperlinkButton implements FieldEditor<AttributeMapping>, ActionListener {
	private AttributeMappingField _field;
	private AttributeMapping _value;
	private Object _placeholder;

	/**
	 * Default constructor.
	 */
	AttributeMappingEditor(AttributeMappingField field) {
		_field = field;
		addActionListener(this);
	}

	/**
	 * @see FieldEditor#setValue(Object)
	 */
	@Override
	public void setValue(AttributeMapping value) {
		// Values set through the FieldEditor contract don't fire events; only the dialog path
		// fires them.
		setValue(value, false);
	}

	/**
	 * This allows the editor to be set without firing a value changed event.
	 * 
	 * @param value
	 *            The value.
	 * @param fireValueChanged
	 *            If true, fire a value changed event.
	 */
	void setValue(AttributeMapping value, boolean fireValueChanged) {
		_value = value;
		// With no value, the placeholder is shown instead of the mapping text.
		if (_value == null) {
			setText(_placeholder);
		} else {
			setText(_value.toString());
			if (value.getMappingType() == MappingType.BASIC) {
				try {
					// A reserved word only flags the field as an error; the value is still kept.
					BasicMappingEditor.validateNoReservedWords(value.getMapping());
					_field.clearError();
				} catch (ValidationException e) {
					_field.setError(e);
				}
			}
		}
		if (fireValueChanged) {
			fireValueChanged();
		}
	}

	@Override
	public AttributeMapping getValue() throws ValidationException {
		return _value;
	}

	/**
	 * @see FieldEditor#addValueListener(ValueListener)
	 */
	public void addValueListener(ValueListener l) {
		addListener(EventType.VALUE_CHANGED, l);
	}

	/**
	 * @see FieldEditor#removeValueListener(ValueListener)
	 */
	public void removeValueListener(ValueListener l) {
		removeListener(EventType.VALUE_CHANGED, l);
	}

	/**
	 * @see FieldEditor#setPlaceholder(Object)
	 */
	public void setPlaceholder(Object placeholder) {
		_placeholder = placeholder;
		if (_value == null) {
			setText(placeholder);
		}
	}

	/**
	 * @see FieldEditor#setRequired(boolean)
	 */
	public void setRequired(boolean required) {
		// this method is ignored
	}

	/**
	 * @see FieldEditor#getComponent()
	 */
	@Override
	public Component getComponent() {
		return this;
	}

	/**
	 * The user wants to see the complex properties for this field.
	 */
	@Override
	public void onActionPerformed(ActionEvent e) {
		// Walks up the component tree to the enclosing Form. The form's data is the attribute
		// being edited, and its fields supply the current, possibly unsaved, type, element type
		// and name.
		Component parent = getParent();
		Form form = null;
		while (parent != null) {
			if (parent instanceof Form) {
				form = (Form) parent;
				break;
			}
			parent = parent.getParent();
		}
		if (form == null) {
			throw new BaseRuntimeException();
		}

		AttributeDefinition attribute = (AttributeDefinition) form.getData();

		Type type = (Type) form.getValue(AttributeDefinition.TYPE.getName());

		Type elementType = (Type) form.getValue(AttributeDefinition.ELEMENT_TYPE.getName());

		String name = (String) form.getValue(AttributeDefinition.NAME.getName());
		Object title = null;
		// An unnamed attribute gets a generic title; otherwise, for example, entity class Person
		// and name age give a title for Person.age.
		if (name == null) {
			title = MetadataMessages.EDIT_MAPPING;
		} else {
			title = MetadataMessages.EDIT_MAPPING_FOR_X.args(attribute.getDeclaredBy().getSimpleClassName() + "." + name);
		}

		// duplicate the mapping in case the user cancels
		AttributeMapping mapping = null;
		// A copy is needed because the dialog mutates its mapping's type and data as the user
		// switches types, and _value must stay intact until OK.
		if (_value != null) {
			mapping = new AttributeMapping(_value.getAttribute(), _value.getMappingType(), _value.getMapping());
		}

		new AttributeMappingDialog(title, this, attribute, mapping, type, elementType).setVisible(true);
	}

	void onNameChanged(String name) {
		// Only a BASIC mapping on a TRANSIENT attribute follows the attribute name; _value must be
		// non-null here.
		if (_value.getMappingType() == MappingType.BASIC && _value.getAttribute().getMetadataState() == MetadataState.TRANSIENT) {
			// use the attribute name as the column name and flag it if it is a reserved word
			String mapping = name;

			_value.setMapping(mapping);
			setText(_value.toString());

			try {
				BasicMappingEditor.validateNoReservedWords(mapping);
				_field.clearError();
			} catch (ValidationException e) {
				_field.setError(e);
			}
		}
	}

	void setType(Type type) {
		// A BASIC mapping stays when the new type is neither SET nor an entity; for example, BASIC
		// with the new type SET falls through and is reset.
		if (_value.getMappingType() == MappingType.BASIC && type != SimpleType.SET && !(type instanceof EntityDefinition)) {
			return;
		}
		// An already unmapped value has nothing to reset, so no event fires.
		if (_value.getMappingType() == MappingType.UNMAPPED) {
			return;
		}
		// setValue(value) doesn't fire an event, so the event is fired explicitly on the next
		// line.
		setValue(new AttributeMapping(_value.getAttribute(), MappingType.UNMAPPED, null));
		fireValueChanged();
	}

	void setElementType(Type elementType) {
		// Any element type change drops a mapped value back to UNMAPPED, since the collection
		// editors are built from the element entity.
		if (_value.getMappingType() == MappingType.UNMAPPED) {
			return;
		}
		setValue(new AttributeMapping(_value.getAttribute(), MappingType.UNMAPPED, null));
		fireValueChanged();
	}
}
