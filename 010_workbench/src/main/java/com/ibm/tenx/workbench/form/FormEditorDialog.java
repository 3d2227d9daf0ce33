/*
 * A dialog for changing a form's layout. It puts a given EntityForm into CONFIGURATION mode and
 * hangs FieldConfigurationButtons after every field. A toolbar offers Add Field, Add Group and
 * Delete. Add Field opens an attribute picker for the entity and appends a field built from the
 * chosen attribute to the same form object. The entity definition passed in decides which
 * attributes can be picked.
 */
package com.ibm.tenx.workbench.form;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.app.ui.misc.AttributeSelectionDialog;
import com.ibm.tenx.app.ui.misc.NonCollectionsAttributeFilter;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.action.ButtonBar;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.WorkbenchMessages;

class FormEditorDialog extends Dialog {
  /**
   * Source of attributes for Add Field. It may be null when the caller had no mapping, and in that
   * case it is passed on to the picker unchanged.
   */
  private EntityDefinition _entityDefn;
  private EntityForm _form;

  /**
   * Constructor
   * 
   * @param entityDefn
   * @param form
   */
  FormEditorDialog(final EntityDefinition entityDefn, EntityForm form) {
    // The title combines the translated caption and the form's class name, for example "Edit Form
    // - com.example.OrderForm". The dialog is 800 by 600.
    super(WorkbenchMessages.EDIT_FORM.translate() + " - " + form.getClass().getName(), 800, 600, false, Buttons.OK_CANCEL);

    _entityDefn = entityDefn;
    _form = form;

    setMaximizable(true);
    setMinimizable(true);

    setOkayText(WorkbenchMessages.SAVE_CHANGES);

    VerticalPanel col = new VerticalPanel();
    col.setFullWidth();

    Toolbar bar = new ButtonBar();

    Button addField = new Button(WorkbenchMessages.ADD_FIELD.ellipsis());
    addField.addActionListener(new ActionListener() {
      public void onActionPerformed(ActionEvent e) {
        doAddField();
      }
    });
    bar.addRight(addField);

    Button addGroup = new Button(WorkbenchMessages.ADD_GROUP.ellipsis());
    addGroup.addActionListener(new ActionListener() {
      public void onActionPerformed(ActionEvent e) {
        doAddGroup();
      }
    });
    bar.addRight(addGroup);

    Button delete = new Button(WorkbenchMessages.DELETE.ellipsis());
    delete.addActionListener(new ActionListener() {
      public void onActionPerformed(ActionEvent e) {
        doDelete();
      }
    });
    bar.addRight(delete);

    col.add(bar);

    // The mode is set before the trailers are attached, so every field already present shows its
    // edit and delete buttons.
    form.setMode(FormMode.CONFIGURATION);
    for (Field<?> field : form.getFields()) {
      field.setEditorTrailer(new FieldConfigurationButtons(field));
    }
    col.add(form);

    setContent(col);
  }

  private void doAddGroup() {
    new MessageDialog(WorkbenchMessages.ADD_GROUP, new Message("Under Construction")).setVisible(true);
  }

  private void doAddField() {
    // The filter passed here keeps collection attributes out of the picker, so only single-valued
    // attributes can be added as fields.
    AttributeSelectionDialog dialog = new AttributeSelectionDialog(_entityDefn, false, new NonCollectionsAttributeFilter());
    dialog.addListener(new WindowListener() {
      @Override
      public void windowClosed(WindowEvent e) {
        // Reads the selection from the event's source dialog, and only when the dialog was not
        // cancelled.
        if (!e.isCancelled()) {
          addField(((AttributeSelectionDialog) e.getSource()).getSelectedAttribute());          
        }
      }
    });
    dialog.setVisible(true);
  }

  /**
   * New fields do not inherit the form's mode, so the mode and the trailer are set by hand to
   * match the fields added in the constructor. The attribute's name becomes the field's key in the
   * form.
   */
  private void addField(Attribute attribute) {
    Field<?> field = attribute.createField();
    field.setMode(FormMode.CONFIGURATION);
    field.setEditorTrailer(new FieldConfigurationButtons(field));

    _form.addField(attribute.getName(), field);
  }

  private void doDelete() {
    new MessageDialog(WorkbenchMessages.DELETE, new Message("Under Construction")).setVisible(true);
  }
}
