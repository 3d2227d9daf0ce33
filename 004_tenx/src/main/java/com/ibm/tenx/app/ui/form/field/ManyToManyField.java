/*
 * Entity multi-select field configured from a relationship attribute, whose element type supplies
 * the choices and whose label names the field.
 */
package com.ibm.tenx.app.ui.form.field;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.form.field.MultiSelectField;

/**
 * {@link EntityMultiSelectField} for editing a many-to-many relationship.
 */
public class ManyToManyField extends EntityMultiSelectField
{
	private Attribute _attribute;

	public ManyToManyField(Attribute attribute)
	{
		// Uses the defaults: optional whatever the attribute says, with an ADD_REMOVE editor.
		super(attribute.getElementType(), attribute.getLabel());

		_attribute = attribute;
	}

	public ManyToManyField(Attribute attribute, MultiSelectField.EditorType editorType)
	{
		super(attribute.getElementType(), attribute.getLabel(), attribute.isRequired(), editorType);

		_attribute = attribute;
	}

	public Attribute getAttribute()
	{
		return _attribute;
	}
}
