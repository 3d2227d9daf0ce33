/*
 * Form field that edits how an attribute displays a null value, combining a checkbox with a
 * free-text box for the text to show. A ticked checkbox means custom text is shown: the box
 * becomes editable and is pre-filled with the repository's default null text. An unticked checkbox
 * means nothing is shown: the box is cleared and locked. The editor maps the checkbox to the
 * inverse flag, showBlankForNull, in ShowNullText. It relays edits from either child to the
 * field's listeners as a single value-changed event.
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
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
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.workbench.Workbench;

public class ShowNullTextField
    extends Field<ShowNullText>
{
  public ShowNullTextField()
  {
    super(MetadataMessages.NULL_TEXT, false);
    setDescription(AttributeDefinition.NULL_TEXT.getDescription());
    setNullText(UIMessages.NO);
  }

  @Override
  public String getFormattedValue(ShowNullText value)
  {
    // A set blank-for-null flag, or custom text that is null or only whitespace, reads "Display
    // Nothing". Text "N/A" with the flag off reads "N/A", and a null value reads No.
    if (value != null && (value.getShowBlankForNull() || value.getNullText() == null || value.getNullText().trim().length() == 0))
    {
      return "Display Nothing";
    }
    else if (value != null)
    {
      return value.getNullText();
    }
    return UIMessages.NO.translate();
  }

  @Override
  protected FieldEditor<ShowNullText> createEditor(EditMode editMode)
  {
    return new ShowNullTextEditor();
  }

  private final static class ShowNullTextEditor
      extends HorizontalPanel
      implements FieldEditor<ShowNullText>, ValueListener
  {
    private BooleanField _showNullText;
    private StringField _nullText;
    private boolean _listeningForValueChanged;

    private ShowNullTextEditor()
    {
      super(10);
      addStyle(ShowNullTextEditor.class.getSimpleName());
      _showNullText = new BooleanField();
      _showNullText.setMode(FormMode.EDIT);
      _showNullText.addValueListener(this);
      add(_showNullText);

      _nullText = new StringField(null, false, 100, StringField.EditorType.TEXT_BOX);
      _nullText.setPlaceholder("Display what when null?");
      _nullText.setNullText("Display Nothing");
      _nullText.setEditable(false);
      _nullText.setMode(FormMode.EDIT);
      add(_nullText);
      setWidth(_nullText, Extent.FULL);
    }

    @Override
    public void setValue(ShowNullText value)
    {
      // A null value falls into the else branch, so an unset property opens with the checkbox
      // ticked and the box editable but empty.
      if (value != null && value.getShowBlankForNull())
      {
        _showNullText.setValue(false);
        _nullText.setValue(null);
        _nullText.setEditable(false);
      }
      else
      {
        _showNullText.setValue(true);
        _nullText.setValue(value != null ? value.getNullText() : null);
        _nullText.setEditable(true);
      }
    }

    @Override
    public ShowNullText getValue()
        throws ValidationException
    {
      // The checkbox holds the inverse of the stored flag: ticked means showBlankForNull is false.
      boolean showNullText = (Boolean)_showNullText.getValue();
      boolean showBlankForNull = !showNullText;
      // The text defaults to an empty string and is never null, so ticked with an empty box yields
      // (false, ""), which getFormattedValue still renders as "Display Nothing".
      String nullText = "";
      if (!showBlankForNull)
      {
        nullText = (String)_nullText.getValue();
        if (nullText == null)
        {
          nullText = "";
        }
      }
      return new ShowNullText(showBlankForNull, nullText);
    }

    @Override
    public void addValueListener(ValueListener l)
    {
      addListener(EventType.VALUE_CHANGED, l);

      // Only the text box is hooked here; the checkbox listener is added in the constructor
      // because it also toggles whether the box is editable.
      if (!_listeningForValueChanged)
      {
        _nullText.addValueListener(this);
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
      if (e.getSource() == _showNullText)
      {
        // The editable state follows the checkbox, so unticking locks the box and clears it in the
        // branch below.
        _nullText.setEditable((Boolean)_showNullText.getValue());
        if (!_nullText.isEditable())
        {
          _nullText.setValue(null);
        }
        else
        {
          // If the repository lookup throws a BaseException, the box keeps whatever it held, and
          // the change event below is still fired.
          try
          {
            _nullText.setValue(Workbench.getMetadataRepository().getDefaultProperties().getDefaultNullText());
          }
          catch (BaseException ex)
          {
            // ignore
          }
        }
      }

      fireValueChanged();
    }
  }
}
