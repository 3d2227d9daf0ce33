/*
 * Shows an entity's text as a link that opens the entity's details dialog, or the null text,
 * styled disabled and not as a link, when there is no value. When built for an EntityField, the
 * popup reads the field's current value; otherwise it refetches the entity it was given.
 */
package com.ibm.tenx.app.ui.form.field;

import com.ibm.tenx.app.ui.window.EntityDialog;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.ui.PopupLink;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldViewer;

/**
 * {@link PopupLink} for displaying the details of a specified {@link Entity}. Automatically handles null values.
 */
public class EntityLink<E extends Entity> extends PopupLink<String> implements FieldViewer
{
	/** Only used if not part of a {@link Field}. */
	private E _entity;

	private EntityField<E> _field;

	public EntityLink()
	{
	}

	public EntityLink(E entity)
	{
		setValue(entity);
	}

	EntityLink(EntityField<E> field)
	{
		_field = field;
	}

	@Override
	protected void doPopup()
	{
		Entity entity = _entity;

		if (_field != null)
		{
			entity = (Entity)_field.getValue();
		}
		else if (entity != null)
		{
			entity = entity.refetch(false);
		}

		if (entity != null)
		{
			EntityDialog.show(entity);
		}
	}

	public void setValue(E entity)
	{
		_entity = entity;

		if (_entity == null)
		{
			setValue((String)null);
		}
		else
		{
			setValue(_entity.toString());
		}
	}

	@Override
	public void setValue(String value)
	{
		super.setValue(value);

		// A value equal to the field's null text is treated like null, so a field showing its null
		// text is not clickable.
		if (value == null || (_field != null && value.equals(_field.getNullText())))
		{
			if (_field == null)
			{
				setText(Field.getDefaultNullText());
			}
			else
			{
				setText(_field.getNullText());
			}

			addStyle(Style.DISABLED);
			removeStyle(Style.HYPERLINK_BUTTON);
		}
		else
		{
			setText(value.toString());

			removeStyle(Style.DISABLED);
			addStyle(Style.HYPERLINK_BUTTON);
		}
	}
}
