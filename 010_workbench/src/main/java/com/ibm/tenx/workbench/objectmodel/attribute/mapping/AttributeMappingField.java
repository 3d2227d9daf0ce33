package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;

public class AttributeMappingField extends Field<AttributeMapping> {
	/**
	 * Default constructor.
	 */
	public AttributeMappingField() {
		super(AttributeDefinition.MAPPING.getLabel(), true);

		setWidth(null);
	}

	/**
	 * @see Field#createEditor(EditMode)
	 */
	protected FieldEditor<AttributeMapping> createEditor(EditMode editMode) {
		return new AttributeMappingEditor(this);
	}

	/**
	 * @see Field#getFormattedValue(Object)
	 */
	@Override
	public String getFormattedValue(AttributeMapping value) {
		// A missing value displays as unmapped, matching getMappingType below.
		if (value == null) {
			return MetadataMessages.UNMAPPED.translate();
		} else {
			return value.toString();
		}
	}

	public void onNameChanged(String name) {
		// Editor-only operation; other modes throw instead of creating an editor.
		if (getMode() != FormMode.EDIT) {
			// this should only happen while being edited
			throw new BaseRuntimeException();
		}
		AttributeMappingEditor ame = (AttributeMappingEditor) getEditor();
		ame.onNameChanged(name);
	}

	public MappingType getMappingType() {
		// A null value counts as UNMAPPED.
		AttributeMapping mapping = getValue();
		if (mapping == null) {
			return MappingType.UNMAPPED;
		}
		return mapping.getMappingType();
	}

	/**
	 * Resets the mapping when the element type changes.
	 * @param elementType The element type (may be null).
	 */
	public void setElementType(Type elementType) {
		// only if the editor has been created
		if (getEditor(false) != null) {
			((AttributeMappingEditor) getEditor()).setElementType(elementType);
		}
	}

	/**
	 * Resets an incompatible mapping when the attribute type changes; does nothing before the
	 * editor is created.
	 */
	public void setType(Type type) {
		// only if the editor has been created
		if (getEditor(false) != null) {
			((AttributeMappingEditor) getEditor()).setType(type);
		}
	}
}
