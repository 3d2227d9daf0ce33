/*
 * A Save As button for a MetadataForm. When clicked, it prompts for new values of the chosen
 * properties, then saves a copy of the form's metadata element with those values. The first click
 * handler builds one prompt field per property, filled with the element's current value. The
 * second handler, run after the prompt closes without being cancelled, reads the values back by
 * position and calls saveAs. Read-only mode blocks the prompt entirely.
 */
package com.ibm.tenx.workbench.form;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.PromptDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.HashMap;
import java.util.Map;

public class SaveAsButton extends Button {
  private MetadataForm _form;
  /**
   * The order matters: prompt field i belongs to property i in both doSaveAs methods.
   */
  private MetadataProperty<? extends Object>[] _propertiesToPromptFor;

  /**
   * Constructor
   * 
   * @param form
   * @param propertiesToPromptFor
   */
  public SaveAsButton(MetadataForm form, MetadataProperty<?>... propertiesToPromptFor) {
    super(UIMessages.SAVE_AS.ellipsis());

    _form = form;
    _propertiesToPromptFor = propertiesToPromptFor;

    addActionListener(new ActionListener() {
      public void onActionPerformed(ActionEvent e) {
        doSaveAs();
      }
    });
  }

  /**
   * The form's data must be a MetadataElement, or the cast fails.
   */
  private void doSaveAs() {
    // ensure workbench is not in read only mode
    if (Workbench.isReadOnly()) {
      new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
      return;
    }

    MetadataElement element = (MetadataElement) _form.getData();
    MetadataRepository repository = element.getRepository();

    Field<?>[] fields = new Field<?>[_propertiesToPromptFor.length];
    int index = 0;

    // The height starts at 275 and grows by 30 for each property after the second. For example,
    // three properties give 275 + 30 = 305.
    int height = 275;
    for (MetadataProperty<? extends Object> prop : _propertiesToPromptFor) {
      // Each field is prefilled with the element's current value, so the prompt starts from the
      // existing settings.
      Field<Object> field = (Field<Object>) prop.createField(repository);
      field.setValue(element.getValue(prop));
      fields[index] = field;
      
      if (index > 1) {
        height += 30;
      }

      index++;
    }

    PromptDialog prompt = new PromptDialog(UIMessages.SAVE_AS, fields);
    prompt.setHeight(height);
    prompt.addListener(new WindowListener() {
      public void windowClosed(WindowEvent e) {
        if (!e.isCancelled()) {
          doSaveAs((PromptDialog) e.getSource());
        }
      }
    });
    prompt.setVisible(true);
  }

  /**
   * The element is read from the form again at this point rather than captured when the prompt
   * opened. Values are mapped to properties by index in the same order used to build the prompt.
   */
  private void doSaveAs(PromptDialog prompt) {
    MetadataElement element = (MetadataElement) _form.getData();

    Map<MetadataProperty<?>, Object> saveAsValues = new HashMap<MetadataProperty<?>, Object>();
    int index = 0;
    for (MetadataProperty<?> prop : _propertiesToPromptFor) {
      saveAsValues.put(prop, prompt.getValue(index));
      index++;
    }

    try {
      // A BaseException from saveAs is shown in an error dialog. The success message appears only
      // when the save does not throw.
      element.saveAs(saveAsValues);
      new MessageDialog(UIMessages.DONE, WorkbenchMessages.TYPE_SAVED.args(element.getTypeName())).setVisible(true);
    } catch (BaseException e) {
      new ErrorDialog(e).setVisible(true);
    }
  }
}
