/*
 * Adapts a metadata Validator to the form field validation interface, checking each value under a
 * fixed attribute name or label.
 */
package com.ibm.tenx.app.ui.form.field;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.validator.Validator;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldValidator;

public class AttributeFieldValidator implements FieldValidator
{
	private Validator _validator;
	
	private Object _attributeNameOrLabel;

	
	public AttributeFieldValidator(Validator validator, Object attributeNameOrLabel)
	{
		_validator = validator;
		_attributeNameOrLabel = attributeNameOrLabel;
	}

	public void validate(Field<?> field, Object value) throws ValidationException
	{
		// The field argument is unused; only the value and the stored name or label reach the
		// validator.
		_validator.validate(value, _attributeNameOrLabel);
	}
}
