/*
 * Form field that edits a PartOfKeyAndSequence as one value and shows it read-only as No, Yes, or
 * Yes with the sequence. The editor pairs a checkbox with an integer box. The box is editable only
 * while the checkbox is ticked and is cleared when it is unticked. Changes in either child are
 * forwarded to the field's own listeners as a single value-changed event.
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.BooleanField;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.form.field.IntegerField;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.Extent;

class PartOfKeyAndSequenceField
    extends Field<PartOfKeyAndSequence>
{
  PartOfKeyAndSequenceField()
  {
    super(MetadataMessages.PART_OF_KEY, false);
    setNullText(UIMessages.NO);
  }

  @Override
  public String getFormattedValue(PartOfKeyAndSequence value)
  {
    // A null value and a value that is not part of the key both read No; a sequence of 2 reads
    // "Yes [2]", while a null or 0 sequence reads plain "Yes".
    if (value == null || !value.isPartOfKey())
    {
      return UIMessages.NO.translate();
    }
    else if (value.getSequence() == null || value.getSequence() == 0)
    {
      return UIMessages.YES.translate();
    }
    return UIMessages.YES.translate() + " [" + value.getSequence() + "]";
  }

  @Override
  protected FieldEditor<PartOfKeyAndSequence> createEditor(EditMode editMode)
  {
    return new PartOfKeyAndSequenceEditor();
  }

  private final static class PartOfKeyAndSequenceEditor
      extends HorizontalPanel
      implements FieldEditor<PartOfKeyAndSequence>, ValueListener
  {
    private BooleanField _partOfKey;
    private IntegerField _sequence;
    /**
     * Ensures this editor is registered on the sequence box only once, however many outside
     * listeners are added.
     */
    private boolean _listeningForValueChanged;

    private PartOfKeyAndSequenceEditor()
    {
      super(10);
      _partOfKey = new BooleanField();
      _partOfKey.setMode(FormMode.EDIT);
      // The checkbox listener is wired here unconditionally because it controls whether the
      // sequence box is editable, even when there are no outside listeners.
      _partOfKey.addValueListener(this);
      add(_partOfKey);

      _sequence = new IntegerField();
      _sequence.setPlaceholder(MetadataMessages.SEQUENCE_FOR_MULTIPART_KEYS);
      _sequence.setNullText("");
      _sequence.setEditable(false);
      _sequence.setMode(FormMode.EDIT);
      add(_sequence);
      setWidth(_sequence, Extent.FULL);
    }

    @Override
    public void setValue(PartOfKeyAndSequence value)
    {
      // Any value that is not part of the key resets both children and discards any sequence it
      // carried, so a stale sequence never survives.
      if (value == null || !value.isPartOfKey())
      {
        _partOfKey.setValue(false);
        _sequence.setValue(null);
        _sequence.setEditable(false);
        return;
      }

      _partOfKey.setValue(value.isPartOfKey());
      _sequence.setValue(value.getSequence());
      _sequence.setEditable(true);
    }

    @Override
    public PartOfKeyAndSequence getValue()
        throws ValidationException
    {
      // Validating first means a bad sequence entry surfaces as a ValidationException instead of a
      // wrong number.
      _sequence.validate();
      return new PartOfKeyAndSequence((Boolean)_partOfKey.getValue(), (Integer)_sequence.getValue());
    }

    @Override
    public void addValueListener(ValueListener l)
    {
      addListener(EventType.VALUE_CHANGED, l);

      if (!_listeningForValueChanged)
      {
        _sequence.addValueListener(this);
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

    @Override
    public void onValueChanged(ValueEvent e)
    {
      if (e.getSource() == _partOfKey)
      {
        // Unticking clears the sequence, so getValue then yields (false, null).
        _sequence.setEditable((Boolean)_partOfKey.getValue());
        if (!_sequence.isEditable())
        {
          _sequence.setValue(null);
        }
      }

      // Fires for both children, so listeners see every edit.
      fireValueChanged();
    }
  }
}
