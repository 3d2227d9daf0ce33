package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.util.NumberUtil;
import com.ibm.tenx.ui.Spinner;
import com.ibm.tenx.ui.form.EditMode;

import java.math.BigDecimal;

/**
 * An implementation of a Field that takes a BigDecimal
 */
@SuppressWarnings("serial")
public class BigDecimalField extends NumberField<BigDecimal>
{
	/**
	 * Constructor.
	 */
	public BigDecimalField()
	{
		this(null, false);
	}

	/**
	 * Constructor.
	 * 
	 * @param label the label
	 * @param required whether the field is required
	 */
	public BigDecimalField(Object label, boolean required)
	{
		super(label, required);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param label the label
	 * @param required whether the field is required
	 * @param editorType the editor type
	 */
	public BigDecimalField(Object label, boolean required, EditorType editorType)
	{
		super(label, required, editorType);
	}

	public BigDecimalField(Object label, boolean required, int precision, int scale)
	{
		super(label, required, precision, scale);
	}
	
	public BigDecimalField(Object label, boolean required, int precision, int scale, EditorType type)
	{
		super(label, required, precision, scale, type);
	}

	@Override
	protected BigDecimal toValue(Number value)
	{
		return NumberUtil.toBigDecimal(value);
	}
	
	@Override
	protected FieldEditor<BigDecimal> createEditor(EditMode editMode)
	{
		if (getEditorType() == EditorType.SPINNER)
		{
			return new BigDecimalSpinnerEditor();
		}

		return super.createEditor(editMode);
	}
	
	/**
	 * Field editor that wraps a Spinner, converting between Integer and BigDecimal.
	 *
	 */
	private static final class BigDecimalSpinnerEditor extends FieldEditorAdapter<BigDecimal,Integer>
	{
		private BigDecimalSpinnerEditor()
		{
			// The Spinner holds Integer values, so this editor converts to and from BigDecimal.
			super(new Spinner());
		}

		@Override
		protected Integer toValue(BigDecimal value)
		{
			if (value == null)
			{
				return null;
			}
			
			// intValue drops the fraction and can wrap on large values; for example 12.75 becomes
			// 12.
			return value.intValue();
		}

		@Override
		protected BigDecimal fromValue(Integer value)
		{
			if (value == null)
			{
				return null;
			}

			// The spinner gives whole numbers; 12.75 left unchanged in it is kept by the adapter.
			return new BigDecimal(value);
		}
	}
}
