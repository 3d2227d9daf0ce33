package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.ui.form.EditMode;

/**
 * A field that is not editable. In this case, the value passed to {@link Field#setEditable} is ignored.
 * 
 * @param <E>
 *          The type of value to display in this field
 */
public class NonEditableField<E> extends Field<E>
{
  /**
   * Creates a new non-editable field with no label.
   */
  public NonEditableField()
  {
    this(null);
  }

  /**
   * Creates a new non-editable field with the given label.
   * 
   * @param label
   *          the label to display for this field
   */
  public NonEditableField(Object label)
  {
    this(label, true);
  }

  /**
   * Creates a new non-editable field with the given label.
   * 
   * @param label
   *          the label to display for this field
   * @param initialize
   *          whether the component for this field should be initialized automatically by calling
   *          {@link #init()}. If set to false, it is the responsibility of implementations to call
   *          {@link #init()} at an appropriate time.
   */
  public NonEditableField(Object label, boolean initialize)
  {
    super(label, false, initialize);
  }

  @Override
  protected void init()
  {
    // Calling the superclass init first ensures the component exists before it is locked.
    super.init();
    setEditable(false);
  }

  @Override
  public void setEditable(boolean editable)
  {
    // Whatever argument is passed, the superclass always receives false, so the field can never
    // become editable.
    super.setEditable(false);
  }

  @Override
  public boolean isEditable()
  {
    return false;
  }

  @Override
  protected FieldEditor<E> createEditor(EditMode editMode)
  {
    // No editor is ever built. Since isEditable always returns false, this should not be reached.
    throw new UnsupportedOperationException();
  }
}
