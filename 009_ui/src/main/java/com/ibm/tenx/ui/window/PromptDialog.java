package com.ibm.tenx.ui.window;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.misc.Orientation;

/**
 * A dialog that prompts the user to enter a value. It consists of a prompt text
 * and a field in which the user can enter or select a value.
 */
public class PromptDialog
    extends Dialog
{
  private Form _form;

  /**
   * Constructs a prompt dialog.
   * 
   * @param title the title of the window
   * @param fields all fields to display with labels
   */
  public PromptDialog(Object title, Field<?>... fields)
  {
    // Fixed 500x300 modal size with OK and Cancel; doOkay below gates OK on validation.
    super(title, 500, 300, true, Buttons.OK_CANCEL);

    // the question panel
    _form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
    _form.setLabelOrientation(Orientation.VERTICAL);
    // A single one-column group holds every field, so fields stack vertically.
    _form.addGroup(null, 1);
    _form.setReservedEditorTrailerWidth(null);

    // An empty fields array leaves the form empty, and getValue() will then fail on index 0.
    for (Field<?> prompt : fields)
    {
      _form.addField(prompt);
    }

    _form.setMode(FormMode.EDIT);

    setContent(_form);
  }

  /**
   * @return the internal form.
   */
  public Form getForm()
  {
    return _form;
  }

  /**
   * Adds a field
   * 
   * @param field the field
   */
  public void addField(Field<?> field)
  {
    _form.addField(field);
  }

  public void removeField(Field<?> field)
  {
    _form.removeField(field);
  }

  /**
   * The dialog only closes once validation passes; otherwise an error dialog appears and this one
   * stays open.
   */
  protected void doOkay()
  {
    if (isValid())
    {
      super.doOkay();
    }
  }

  /**
   * @return whether the form validates; if it does not, an error dialog says why.
   */
  protected boolean isValid()
  {
    try
    {
      validate();
      return true;
    }
    catch (ValidationException e)
    {
      new ErrorDialog(e).setVisible(true);
      return false;
    }
  }

  protected void validate()
      throws ValidationException
  {
    _form.validate(null);
  }

  /**
   * @return the value of the first field on the form. If the field is supposed
   *         to return a typed object it is up to the caller to cast it as
   *         necessary.
   */
  public Object getValue()
  {
    return getValue(0);
  }

  /**
   * @param index the index of the field
   * @return the value of the field
   */
  public Object getValue(int index)
  {
    // Fields are indexed in the order they were added; an index out of range throws.
    return _form.getFields().get(index).getValue();
  }

  /**
   * @return the string value of the first field on the panel
   */
  public String getString()
  {
    // Throws ClassCastException if the first field's value is not a String; a null value returns
    // null.
    return (String) getValue();
  }

  /**
   * @param index the index of the field
   * @return the string value
   */
  public String getString(int index)
  {
    return (String) getValue(index);
  }
}
