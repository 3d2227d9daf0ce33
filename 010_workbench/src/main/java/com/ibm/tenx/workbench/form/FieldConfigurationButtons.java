/*
 * Draws the edit and delete icon buttons that sit after each field while a form is being
 * configured. Both actions start from the field and walk up its parent chain. Edit looks for the
 * nearest enclosing EntityForm to find the entity definition, then opens EditFieldDialog. Delete
 * asks for confirmation first, then removes the field from the nearest enclosing FieldGroup. If
 * the needed ancestor is not found, an error dialog is shown instead.
 */
package com.ibm.tenx.workbench.form;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.db.metadata.EntityDefinition;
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
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.WorkbenchMessages;

class FieldConfigurationButtons extends FlowPanel {
  /**
   * The field these buttons act on. Its place in the component tree is read again at click time,
   * so the buttons follow the field if it has moved.
   */
  private Field<?> _field;

  /**
   * Constructor
   * 
   * @param field
   */
  FieldConfigurationButtons(Field<?> field) {
    addStyle(FieldConfigurationButtons.class.getSimpleName());
    
    _field = field;

    IconButton edit = new IconButton(new Icon(Style.EDIT), null, UIMessages.EDIT);
    edit.addActionListener(new ActionListener() {
      public void onActionPerformed(ActionEvent e) {
        doEdit();
      }
    });
    add(edit);

    IconButton delete = new IconButton(new Icon(Style.DELETE), null, UIMessages.DELETE);
    delete.addActionListener(new ActionListener() {
      public void onActionPerformed(ActionEvent e) {
        doDeletePrompt();
      }
    });
    add(delete);
  }

  /**
   * The first EntityForm found on the way up wins. A field whose ancestors include no EntityForm,
   * for example one not yet attached, ends at the error dialog.
   */
  private void doEdit() {
    Component parent = _field.getParent();
    EntityDefinition entityDefn = null;
    while (parent != null) {
      if (parent instanceof EntityForm) {
        entityDefn = ((EntityForm) parent).getEntityDefinition();
        break;
      }
      
      parent = parent.getParent();
    }
    
    if (entityDefn == null) {
      new MessageDialog(AppMessages.ERROR, AppMessages.UNABLE_TO_DETERMINE_ENTITY_DEFINITION_FOR_FORM).setVisible(true);
      return;
    }
    
    new EditFieldDialog(entityDefn, _field).setVisible(true);
  }

  /**
   * Deletion runs only when the prompt closes without being cancelled, so closing the dialog any
   * other way keeps the field.
   */
  private void doDeletePrompt() {
    MessageDialog prompt = new MessageDialog(WorkbenchMessages.DELETE_FIELD, WorkbenchMessages.ARE_YOU_SURE, Buttons.OK_CANCEL);
    prompt.addListener(new WindowListener() {
      @Override
      public void windowClosed(WindowEvent e) {
        if (!e.isCancelled()) {
          doDelete();
        }
      }
      
    });
    prompt.setVisible(true);
  }

  /**
   * Removal goes through the nearest enclosing FieldGroup rather than the form, because the group
   * owns the field. The field itself must already have a parent for the search to start.
   */
  private void doDelete() {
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
