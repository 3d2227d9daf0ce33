/*
 * Offers the current context's currencies as a single-select list. Whenever the selection changes,
 * it copies the chosen currency into every CurrencyValueField of the nearest enclosing Form. The
 * constructor fills the items and registers a value listener. That listener goes through a
 * flag-guarded instance hook to a static helper, which walks up the parents to the form. The
 * helper can also be called directly with any component inside a form.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.icu.util.Currency;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.misc.InvalidItemMode;

import java.util.Locale;

/**
 * A field for selecting a Currency
 */
@SuppressWarnings("serial")
public class CurrencyField
  extends SingleSelectField<Currency>
{
  /**
   * True by default. Setting it to false leaves the listener in place but stops it from touching
   * other fields.
   */
  private boolean _updateCorrespondingCurrencyValuesOnValueChanged = true;

  public CurrencyField(Object label, boolean required)
  {
    super(label, required);
    setInvalidItemMode(InvalidItemMode.ADD);

    Locale locale = Context.currentContext().getLocale();
    for (Currency currency : Context.currentContext().getCurrencies())
    {
      // Names are rendered once, in the locale read above, so the labels do not follow a later
      // change of context locale.
      String name = currency.getDisplayName(locale);
      addItem(currency, name);
    }

    addValueListener(
      new ValueListener()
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
    if (_updateCorrespondingCurrencyValuesOnValueChanged)
    {
      updateCurrencyValueFields(this, getValue());
    }
  }

  public void setUpdateCorrespondingCurrencyValueFieldsOnValueChanged(
    boolean updateCorrespondingCurrencyValuesOnValueChanged)
  {
    _updateCorrespondingCurrencyValuesOnValueChanged = updateCorrespondingCurrencyValuesOnValueChanged;
  }

  public static void updateCurrencyValueFields(Component source, Currency currency)
  {
    Form form = null;
    // Starts at the source itself. If no ancestor is a Form, the loop ends with form still null
    // and no field is updated.
    for (Component parent = source; parent != null; parent = parent.getParent())
    {
      if (parent instanceof Form)
      {
        form = (Form)parent;
        break;
      }
    }
    if (form != null)
    {
      for (Field<?> field : form.getFields())
      {
        if (field instanceof CurrencyValueField)
        {
          ((CurrencyValueField)field).setCurrency(currency);
        }
      }
    }
  }
}
