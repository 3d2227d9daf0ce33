package com.ibm.tenx.ui.form.field;

import com.ibm.icu.util.Currency;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.util.CurrencyUtil;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;

import java.util.Locale;

/**
 * A candidate for {@link StringField} to provide a list of currencies to choose from.
 *
 */
@SuppressWarnings("serial")
public class CurrencyCodeField extends StringField
{
	private boolean _updateCorrespondingCurrencyValuesOnValueChanged;

	public CurrencyCodeField(Object label, boolean required)
	{
		// A maximum length of 3 matches three-letter currency codes such as USD.
		super(label, required, 3, EditorType.LIST_BOX);
		
		_updateCorrespondingCurrencyValuesOnValueChanged = true;
		
		Locale locale = Context.currentContext().getLocale();
		
		for(Currency currency : Context.currentContext().getCurrencies())
		{
			String name = currency.getDisplayName(locale);
			
			// The code is the stored value, and the name in the current locale is shown to the
			// user.
			addItem(currency.getCurrencyCode(), name);
		}
		
		addValueListener(new ValueListener()
		{
			@Override
			public void onValueChanged(ValueEvent e)
			{
				updateCorrespondingCurrencyValueFields();
			}
		});
	}

	protected void updateCorrespondingCurrencyValueFields()
	{
		if(_updateCorrespondingCurrencyValuesOnValueChanged)
		{
			// getValue may be null or an unknown code; toCurrency decides what is passed on.
			CurrencyField.updateCurrencyValueFields(this, CurrencyUtil.toCurrency(getValue()));
		}
	}
	
	/**
	 * Sets whether or not to update any corresponding {@link CurrencyField}s that are child siblings with
	 * the correct value when this field's value changes.
	 * 
	 * @param updateCorrespondingCurrencyValuesOnValueChanged the value to set
	 */
	public void setUpdateCorrespondingCurrencyValueFieldsOnValueChanged(boolean updateCorrespondingCurrencyValuesOnValueChanged)
	{
		// Switching this off stops only the updates to sibling currency fields; the listener
		// itself stays registered.
		_updateCorrespondingCurrencyValuesOnValueChanged = updateCorrespondingCurrencyValuesOnValueChanged;
	}
}
