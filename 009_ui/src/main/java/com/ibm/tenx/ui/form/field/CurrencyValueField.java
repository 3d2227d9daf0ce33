package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.util.CurrencyValue;
import com.ibm.tenx.ui.Spinner;
import com.ibm.tenx.ui.form.EditMode;

import java.util.Date;

/**
 * A field for editing a value.
 */
@SuppressWarnings("serial")
public class CurrencyValueField
  extends NumberField<CurrencyValue>
{
  /**
   * Date attached to values built by toValue; set directly or taken from the value passed to
   * setValue.
   */
  private Date _date;

  /**
   * Constructs the field
   */
  public CurrencyValueField()
  {
    this(null, false);
  }

  /**
   * Constructs the field
   * 
   * @param label The field's label
   * @param required A flag indicating if the field is required
   */
  public CurrencyValueField(Object label, boolean required)
  {
    this(label, required, EditorType.TEXT_BOX);
  }

  /**
   * Constructs the field
   * 
   * @param label The field's label
   * @param required A flag indicating if the field is required
   * @param editorType The editor type
   */
  public CurrencyValueField(Object label, boolean required, EditorType editorType)
  {
    // -1 for precision and scale is passed through to NumberField and to the context's currency
    // format unchanged.
    this(label, required, -1, -1, editorType);
  }

  /**
   * Constructs the field
   * 
   * @param label The field's label
   * @param required A flag indicating if the field is required
   * @param precision The number of digits allowed in the field
   * @param scale The number of digits after the decimal point
   * @param editorType The editor type
   */
  public CurrencyValueField(
    Object label, boolean required, int precision, int scale, EditorType editorType)
  {
    super(label, required, precision, scale, editorType);
    // The viewer format uses the same precision and scale as the editor limits.
    setViewerFormat(Context.currentContext().getCurrencyFormat(precision, scale));
  }

  @Override
  protected CurrencyValue toValue(Number value)
  {
    CurrencyValue cv = null;
    if (value != null)
    {
      // An incoming CurrencyValue is changed in place: its own currency and date are overwritten
      // with this field's, so the field's settings always win.
      if (value instanceof CurrencyValue)
      {
        cv = (CurrencyValue)value;
        cv.setCurrency(getCurrency());
        cv.setDate(getDate());
      }
      else
      {
        // Plain numbers are wrapped with the field's current currency and date.
        cv = new CurrencyValue(getCurrency(), value, getDate());
      }
    }
    return cv;
  }

  public Date getDate()
  {
    return _date;
  }

  public void setDate(Date date)
  {
    _date = date;
  }

  @Override
  public void setValue(CurrencyValue value)
  {
    // Currency and date are taken from the value before it is stored, so later toValue calls
    // reproduce them; a null value clears both.
    if (value == null)
    {
      setCurrency(null);
      setDate(null);
    }
    else
    {
      setCurrency(value.getCurrency());
      setDate(value.getDate());
    }
    super.setValue(value);
  }

  @Override
  public CurrencyValue getValue()
  {
    return super.getValue();
  }

  @Override
  @SuppressWarnings("unchecked")
  protected FieldEditor<CurrencyValue> createEditor(EditMode editMode)
  {
    if (getEditorType() == EditorType.SPINNER)
    {
      return new CurrencyValueSpinnerEditor();
    }
    else
    {
      return (FieldEditor<CurrencyValue>)super.createEditor(editMode);
    }
  }

  /**
   * Integer-only spinner: toValue drops any fraction via intValue, and fromValue builds a value
   * with no currency, which the field's toValue may then fill in.
   */
  private static final class CurrencyValueSpinnerEditor
    extends FieldEditorAdapter<CurrencyValue, Integer>
  {
    private CurrencyValueSpinnerEditor()
    {
      super(new Spinner());
    }

    @Override
    protected Integer toValue(CurrencyValue value)
    {
      if (value == null)
      {
        return null;
      }
      else
      {
        return value.intValue();
      }
    }

    @Override
    protected CurrencyValue fromValue(Integer value)
    {
      if (value == null)
      {
        return null;
      }
      else
      {
        return new CurrencyValue(null, value);
      }
    }
  }
}
