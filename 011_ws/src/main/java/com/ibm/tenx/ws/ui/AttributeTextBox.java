/*
 * Text field whose value is a comma-separated list of attribute names, with an attribute picker
 * attached as its trailer. Each pick appends the chosen attribute's name to the text, clears the
 * picker and fires a value change from this field.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.app.ui.misc.AttributeField;
import com.ibm.tenx.app.ui.misc.AttributeFilter;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.StringField;

/**
 * Text area whose value is a comma-separated list of attribute names, with an attribute picker
 * as trailer that appends the chosen attribute.
 */
class AttributeTextBox extends StringField {

  /**
   * By default the picker offers only the attributes that ExposedAttributesFilter lets through for
   * the given service.
   */
  AttributeTextBox(Object label, ServiceDefinition svcDefn) {
    this(label, svcDefn, new ExposedAttributesFilter(svcDefn));
  }

  AttributeTextBox(Object label, ServiceDefinition svcDefn, AttributeFilter filter) {
    super(label, false, 255, EditorType.TEXT_AREA);

    AttributeField trailer =
        new AttributeField(null, false, AttributeField.EditorType.HYPERLINK,
            svcDefn.getEntityDefinition(), filter);
    trailer.setPlaceholder(UIMessages.ADD.ellipsis());
    // The picker is put in edit mode so it can be used while it is attached to this field.
    trailer.setMode(FormMode.EDIT);
    trailer.getEditor().getComponent().addStyle(Style.NO_WRAP);
    trailer.addValueListener(new ValueListener() {
      public void onValueChanged(ValueEvent e) {
        updateValueAndFireValueChanged();
      }
    });
    setEditorTrailer(trailer);
  }

  /**
   * An existing value gets a comma before the new name. "id" plus a pick of "name" gives
   * "id,name", and a null value gives just "name".
   */
  private void updateValueAndFireValueChanged() {
    AttributeField trailer = (AttributeField) getEditorTrailer();
    Attribute attribute = (Attribute) trailer.getValue();

    if (attribute != null) {
      StringBuffer sb = new StringBuffer();
      if (getValue() != null) {
        sb.append((String) getValue());
        sb.append(',');
      }

      sb.append(attribute.getName());

      setValue(sb.toString());
    }

    ((AttributeField) getEditorTrailer()).setValue(null);

    // A change is fired even when the picker produced no attribute.
    fireValueChanged();
  }
}
