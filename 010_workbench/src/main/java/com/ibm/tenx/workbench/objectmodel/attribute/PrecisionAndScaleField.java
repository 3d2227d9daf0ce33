/*
 * Form field that edits a numeric precision and scale as one value, using two small integer boxes
 * separated by a comma label. The editor produces a value only when both boxes hold numbers and
 * returns null otherwise. It relays changes from either box to the field's listeners as a single
 * value-changed event. The read-only format shows N/A for a null value and substitutes 0 for a
 * missing part.
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.form.field.IntegerField;
import com.ibm.tenx.ui.gwt.shared.EventType;

class PrecisionAndScaleField
    extends Field<PrecisionAndScale>
{
  PrecisionAndScaleField()
  {
    super(MetadataMessages.PRECISION_SCALE, true);
    setNullText(UIMessages.N_A);
  }

  @Override
  public String getFormattedValue(PrecisionAndScale value)
  {
    if (value == null)
    {
      return UIMessages.N_A.translate();
    }

    // Missing parts default to 0, so a precision of 10 with no scale reads "10, 0".
    int precision = 0;
    int scale = 0;
    if (value.getPrecision() != null)
    {
      precision = value.getPrecision();
    }

    if (value.getScale() != null)
    {
      scale = value.getScale();
    }

    return precision + ", " + scale;
  }

  @Override
  protected FieldEditor<PrecisionAndScale> createEditor(EditMode editMode)
  {
    return new PrecisionAndScaleEditor();
  }

  private final static class PrecisionAndScaleEditor
      extends HorizontalPanel
      implements FieldEditor<PrecisionAndScale>, ValueListener
  {
    private IntegerField _precision;
    private IntegerField _scale;
    private boolean _listeningForValueChanged;

    private PrecisionAndScaleEditor()
    {
      super(3);
      _precision = new IntegerField(MetadataMessages.PRECISION, false);
      _precision.setPlaceholder(MetadataMessages.PRECISION);
      _precision.setWidth(75);
      _precision.setMode(FormMode.EDIT);
      _precision.setValidate(false);
      add(_precision);

      Label l = new Label(",");
      add(l);

      _scale = new IntegerField(MetadataMessages.SCALE, false);
      _scale.setPlaceholder(MetadataMessages.SCALE);
      _scale.setWidth(75);
      _scale.setMode(FormMode.EDIT);
      _scale.setValidate(false);
      add(_scale);
    }

    @Override
    public void setValue(PrecisionAndScale value)
    {
      // A null value clears both boxes, so the editor shows empty placeholders instead of a
      // previous value.
      if (value == null)
      {
        _precision.setValue(null);
        _scale.setValue(null);
      }
      else
      {
        _precision.setValue(value.getPrecision());
        _scale.setValue(value.getScale());
      }
    }

    @Override
    public PrecisionAndScale getValue()
        throws ValidationException
    {
      // The finally block clears error markings on both boxes whether or not validation passed; a
      // ValidationException still propagates to the caller.
      try
      {
        _precision.validate();
        _scale.validate();
      }
      finally
      {
        _precision.clearError();
        _scale.clearError();
      }
      Integer precision = (Integer)_precision.getValue();
      Integer scale = (Integer)_scale.getValue();
      // Half-filled input, such as a precision of 10 with an empty scale, yields null instead of a
      // partial value.
      if (precision != null && scale != null)
      {
        return new PrecisionAndScale(precision, scale);
      }

      return null;
    }

    @Override
    public void addValueListener(ValueListener l)
    {
      addListener(EventType.VALUE_CHANGED, l);

      // Both boxes are hooked up only when the first outside listener arrives, so repeated
      // registrations do not duplicate relayed events.
      if (!_listeningForValueChanged)
      {
        _precision.addValueListener(this);
        _scale.addValueListener(this);

        _listeningForValueChanged = true;
      }
    }

    @Override
    public void removeValueListener(ValueListener l)
    {
      removeListener(EventType.VALUE_CHANGED, l);
    }

    @Override
    public void setPlaceholder(Object placeholder)
    {
      // Not supported
    }

    @Override
    public void setRequired(boolean required)
    {
      // Not supported
    }

    @Override
    public Component getComponent()
    {
      return this;
    }

    /**
     * Every child change is passed on as this editor's own event, with no filtering.
     */
    @Override
    public void onValueChanged(ValueEvent e)
    {
      fireValueChanged();
    }
  }
}
