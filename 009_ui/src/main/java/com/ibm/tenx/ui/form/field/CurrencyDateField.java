/*
 * Keeps the date of every CurrencyValueField in the nearest enclosing Form in step with this date
 * field. The constructor registers a value listener that calls the instance hook. The hook checks
 * an on/off flag and then hands the field's own value to the static helper, which finds the form
 * and updates its currency value fields.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;

import java.util.Date;

/**
 * A field for editing a Date
 */
@SuppressWarnings("serial")
public class CurrencyDateField
  extends DateField
{
  /**
   * Defaults to true, so propagation runs from the first change. Setting it to false makes the
   * listener do nothing without removing it.
   */
  private boolean _updateCorrespondingCurrencyValuesOnValueChanged = true;

  public CurrencyDateField(Object label, boolean required, boolean includeTime)
  {
    super(label, required, includeTime);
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

  public static void updateCurrencyValueFields(Component source, Date date)
  {
    Form form = null;
    // The walk starts at the source itself, so a Form passed as source is used directly. With no
    // Form ancestor nothing is updated.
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
          ((CurrencyValueField)field).setDate(date);
        }
      }
    }
  }
}
