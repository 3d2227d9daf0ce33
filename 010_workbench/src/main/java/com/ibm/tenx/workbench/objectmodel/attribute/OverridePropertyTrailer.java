/*
 * Builds the small inline control shown beside an attribute property that lets the user override
 * the value the attribute would otherwise inherit. The trailer shows a link, preceded by a warning
 * icon when the property is already overridden, and clicking the link opens a modal dialog. The
 * dialog edits the value in a single-field form. OK validates the value, stores it, flags the
 * property as overridden and commits the attribute, while Revert clears the value, removes the
 * flag and commits. Both paths report failures in an error dialog instead of throwing.
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HoverHelpIcon;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

class OverridePropertyTrailer
    extends HorizontalPanel
    implements ActionListener
{
  private AttributeDefinition _attribute;
  private MetadataProperty<?> _property;

  OverridePropertyTrailer(AttributeDefinition attribute, MetadataProperty<?> property)
  {
    super(5);
    _attribute = attribute;
    _property = property;

    // The link reads "Override…" by default and switches to "Edit…" below once an override exists.
    Object linkText = WorkbenchMessages.OVERRIDE.ellipsis();

    if (attribute.isOverridden(property))
    {
      HoverHelpIcon icon = new HoverHelpIcon(Icon.warning(), WorkbenchMessages.OVERRIDDEN_VALUE_DESCRIPTION);
      add(icon);
      linkText = UIMessages.EDIT.ellipsis();
    }

    HyperlinkButton overrideLink = new HyperlinkButton(linkText);
    overrideLink.addActionListener(this);
    add(overrideLink);
  }

  @Override
  public void onActionPerformed(ActionEvent e)
  {
    // A new dialog is built on every click, so it always reads the attribute's current state.
    new OverridePropertyDialog(_attribute, _property).setVisible(true);
  }

  private final static class OverridePropertyDialog
      extends Dialog
      implements ActionListener
  {
    private AttributeDefinition _attribute;
    private MetadataProperty<?> _property;
    private Field<Object> _field;

    private OverridePropertyDialog(AttributeDefinition attribute, MetadataProperty<?> property)
    {
      super(UIMessages.EDIT_OBJECT.args(property.getLabel()), 400, 200, true, Buttons.OK_CANCEL);
      _attribute = attribute;
      _property = property;

      // The property supplies its own field editor, so the dialog adapts to whatever value type
      // the property has.
      _field = (Field<Object>)property.createField(attribute.getRepository());
      // Seeds the field with the existing override, or else with the value of the attribute this
      // one derives from, so a new override starts from the inherited value.
      if (attribute.isOverridden(property))
      {
        _field.setValue(attribute.getValue(property));
      }
      else
      {
        _field.setValue(attribute.getDerivedFromAttribute(true).getValue(property));
      }

      Form form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
      form.addGroup(null, 1);
      form.addField(_field);
      form.setMode(FormMode.EDIT);
      setContent(form);

      Button revert = new Button(WorkbenchMessages.REVERT);
      revert.addActionListener(this);
      addActionLeft(revert);
    }

    @Override
    protected void doOkay()
    {
      // When validation fails, the dialog stays open and nothing is written to the attribute.
      try
      {
        _field.validate();
      }
      catch (ValidationException e)
      {
        new ErrorDialog(e).setVisible(true);
        return;
      }

      Object value = _field.getValue();
      // The value and the flag are set before the commit, so if the commit fails they stay on the
      // in-memory attribute while the dialog remains open for another try.
      _attribute.setValue(_property, value);
      _attribute.setOverriddenProperty(_property, true);

      try
      {
        _attribute.commit();
        super.doOkay();
      }
      catch (BaseException e)
      {
        new ErrorDialog(e).setVisible(true);
      }
    }

    @Override
    public void onActionPerformed(ActionEvent e)
    {
      // The Revert button is the only listener registered in the dialog, so any action here is a
      // revert. It skips doOkay's validation and finishes through the base okay handling only
      // after the commit succeeds.
      _attribute.setValue(_property, null);
      _attribute.setOverriddenProperty(_property, false);

      try
      {
        _attribute.commit();
        super.doOkay();
      }
      catch (BaseException ex)
      {
        new ErrorDialog(ex).setVisible(true);
      }
    }
  }
}
