package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.misc.Orientation;

/**
 * FieldPanel is a "convenience" {@link FieldGroup} that renders a single field using basic
 * {@link FieldGroup}
 * grid functionality and features. The label is laid out with {@link Orientation#HORIZONTAL}, meaning
 * that the field label appears to the left of the field.
 */
public class FieldPanel extends FieldGroup
{
  /**
   * Creates a FieldPanel for a single field. The field's mode is left unchanged.
   * 
   * @param field The {@link Field} which will be rendered
   */
  public FieldPanel(Field<?> field)
  {
    // Leaves the field's mode as it is.
    this(field, false);
  }

  /**
   * Creates a FieldPanel for a single field. The field's initial mode will depend on the mode parameter.
   * 
   * @param field Field instance
   * @param editMode True to put the field into edit mode, false to leave its mode unchanged.
   */
  public FieldPanel(Field<?> field, boolean editMode)
  {
    // A single field per row with horizontal labels gives a two-column grid: label, then field.
    super(null, 1, Orientation.HORIZONTAL);
    setStyle(FieldPanel.class.getSimpleName());
    // Clears any trailer width so the one field keeps its natural size.
    setReservedEditorTrailerWidth(null);
    setWidth(null);
    addField(field, Form.FieldLayout.DEFAULT);
    if (editMode)
    {
      // Runs after addField, so it overrides any mode synced from a form.
      field.setMode(FormMode.EDIT);
    }
  }

}
