/*
 * Form field that edits whether an attribute shows a placeholder and which text it shows, using a
 * checkbox beside a text box. The box is editable only while the checkbox is ticked and is cleared
 * when it is unticked, which keeps the two parts consistent. Edits in either child reach the
 * field's listeners as a single value-changed event. The read-only format shows No, Yes, or the
 * placeholder text itself.
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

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

public class ShowPlaceholderField
    extends Field<ShowPlaceholder>
{
  public ShowPlaceholderField()
  {
    super(MetadataMessages.SHOW_PLACEHOLDER, false);
    setDescription(AttributeDefinition.SHOW_PLACEHOLDER.getDescription());
    setNullText(UIMessages.NO);
  }

  @Override
  public String getFormattedValue(ShowPlaceholder value)
  {
    // An unticked or null value reads No; ticked with null or whitespace-only text reads Yes;
    // ticked with "Name" reads "Name".
    if (value == null || !value.getShowPlaceholder())
    {
      return UIMessages.NO.translate();
    }
    else if (value.getPlaceholder() == null || value.getPlaceholder().trim().length() <= 0)
    {
      return UIMessages.YES.translate();
    }
    return value.getPlaceholder();
  }

  @Override
  protected FieldEditor<ShowPlaceholder> createEditor(EditMode editMode)
  {
    return new ShowPlaceholderEditor();
  }

  private final static class ShowPlaceholderEditor
      extends HorizontalPanel
      implements FieldEditor<ShowPlaceholder>, ValueListener
  {
    private BooleanField _showPlaceholder;
    private StringField _placeholder;
    private boolean _listeningForValueChanged;

    private ShowPlaceholderEditor()
    {
      super(10);
      addStyle(ShowPlaceholderEditor.class.getSimpleName());
      _showPlaceholder = new BooleanField();
      _showPlaceholder.setMode(FormMode.EDIT);
      // The checkbox listener is wired in the constructor because it controls whether the text box
      // is editable, even when there are no outside listeners.
      _showPlaceholder.addValueListener(this);
      add(_showPlaceholder);

      _placeholder = new StringField(null, false, 100, StringField.EditorType.TEXT_BOX);
      _placeholder.setPlaceholder(MetadataMessages.PLACEHOLDER);
      _placeholder.setNullText("");
      _placeholder.setEditable(false);
      _placeholder.setMode(FormMode.EDIT);
      add(_placeholder);
      setWidth(_placeholder, Extent.FULL);
    }

    @Override
    public void setValue(ShowPlaceholder value)
    {
      // A null value is treated as unticked, so an unset property opens with the box cleared and
      // locked.
      if (value == null || !value.getShowPlaceholder())
      {
        _showPlaceholder.setValue(false);
        _placeholder.setValue(null);
        _placeholder.setEditable(false);
      }
      else
      {
        _showPlaceholder.setValue(value.getShowPlaceholder());
        _placeholder.setValue(value.getPlaceholder());
        _placeholder.setEditable(true);
      }
    }

    @Override
    public ShowPlaceholder getValue()
        throws ValidationException
    {
      // Unticked yields a null placeholder, while ticked with an empty box yields "", so the two
      // cases stay distinguishable.
      boolean showPlaceholder = (Boolean)_showPlaceholder.getValue();
      String placeholder = null;
      if (showPlaceholder)
      {
        placeholder = (String)_placeholder.getValue();
        if (placeholder == null)
        {
          placeholder = "";
        }
      }
      return new ShowPlaceholder(showPlaceholder, placeholder);
    }

    @Override
    public void addValueListener(ValueListener l)
    {
      addListener(EventType.VALUE_CHANGED, l);

      // The flag ensures the text box is registered only once, however many outside listeners are
      // added.
      if (!_listeningForValueChanged)
      {
        _placeholder.addValueListener(this);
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
      if (e.getSource() == _showPlaceholder)
      {
        // The editable state follows the checkbox, and unticking wipes the text so a hidden
        // placeholder is not kept.
        _placeholder.setEditable((Boolean)_showPlaceholder.getValue());
        if (!_placeholder.isEditable())
        {
          _placeholder.setValue(null);
        }
      }

      // Fires for the checkbox as well as the text box, so listeners see every change.
      fireValueChanged();
    }
  }
}
