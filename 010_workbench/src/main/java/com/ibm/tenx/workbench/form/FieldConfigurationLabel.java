/*
 * A configuration strip holding a delete icon button; clicking it removes the given field from its
 * nearest enclosing FieldGroup. The panel listens to its own button, so all the delete logic lives
 * in onActionPerformed.
 */
package com.ibm.tenx.workbench.form;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.window.MessageDialog;

public class FieldConfigurationLabel extends FlowPanel implements ActionListener {
  private Field<?> _field;
  
  /**
   * Constructor
   * 
   * @param field 
   */
  private FieldConfigurationLabel(Field<?> field) {
    // The configuration-label style is set on the panel, and the button added here comes first
    // among its children.
    setStyle(Style.CONFIGURATION_LABEL);

    _field = field;
    IconButton delete = new IconButton(Icon.delete(), null, UIMessages.DELETE);
    delete.addActionListener(this);
    add(delete);
  }
  
  /**
   * A label added here is appended after the delete button.
   */
  private void setLabel(Component label) {
    add(label);
  }
  
  /**
   * Walks up from the field to the first FieldGroup ancestor and removes the field from it. If
   * there is no such ancestor, an error dialog is shown and nothing is removed.
   */
  public void onActionPerformed(ActionEvent e) {
    Component parent = _field.getParent();
    FieldGroup group = null;
    while (parent != null) {
      if (parent instanceof FieldGroup) {
        group = (FieldGroup) parent;
        break;
      }
      
      parent = parent.getParent();
    }
    
    if (group == null) {
      new MessageDialog(UIMessages.ERROR, UIMessages.UNABLE_TO_FIND_FIELD_GROUP_CONTAINER).setVisible(true);
      return;
    }
    
    group.removeField(_field);
  }
}
