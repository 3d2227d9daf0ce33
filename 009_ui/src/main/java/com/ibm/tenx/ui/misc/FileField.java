/*
 * Provides a form field holding an IFile, whose editor is a hyperlink that opens a file-selection
 * dialog when clicked. The field builds the editor from its selection mode, a dialog title made
 * from its label, and its placeholder. The editor keeps the chosen file, shows either its text or
 * the placeholder, and fires a value-changed event on each set. Closing the dialog without
 * cancelling passes the selected file back through setValue.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.window.SelectFileDialog;
import com.ibm.tenx.ui.window.SelectFileDialog.SelectionMode;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

/**
 * Allows for the selection of either an existing or a new file.
 */
public class FileField extends Field<IFile> {

  private SelectionMode _mode;

  /**
   * Creates a new file field.
   * 
   * @param label
   */
  public FileField(Object label, boolean required, SelectionMode mode) {
    super(label, required);
    _mode = mode;
  }

  @Override
  protected FieldEditor<IFile> createEditor(EditMode editMode) {
    // Fills the select message with the lower-cased label, so a label reading "Report" yields a
    // title built from "report".
    Message dialogTitle = UIMessages.SELECT_X.args(getLabel().toLowerCase());
    return new FileEditor(_mode, dialogTitle, getPlaceholder());
  }

  private static final class FileEditor extends HyperlinkButton implements FieldEditor<IFile>,
      ActionListener {
    private SelectionMode _mode;
    private Message _dialogTitle;
    private String _placeholder;
    private IFile _file;

    private FileEditor(SelectionMode mode, Message dialogTitle, String placeholder) {
      super(placeholder);
      _mode = mode;
      _dialogTitle = dialogTitle;
      _placeholder = placeholder;
      addActionListener(this);
    }

    @Override
    public void setPlaceholder(Object o) {
    }

    @Override
    public void setValue(IFile file) {
      _file = file;
      // A null file resets the link text to the placeholder captured at construction.
      if (_file == null) {
        setText(_placeholder);
      } else {
        setText(file.toString());
      }
      // Fires on every call, even when the file is unchanged, so value listeners run each time,
      // including when the dialog writes back.
      fireValueChanged();
    }

    @Override
    public void setRequired(boolean required) {
    }

    @Override
    public IFile getValue() throws ValidationException {
      return _file;
    }

    @Override
    public Component getComponent() {
      return this;
    }

    @Override
    public void addValueListener(ValueListener l) {
      addListener(EventType.VALUE_CHANGED, l);
    }

    @Override
    public void removeValueListener(ValueListener l) {
      removeListener(EventType.VALUE_CHANGED, l);
    }

    @Override
    public void onActionPerformed(ActionEvent e) {
      // The dialog opens on the current file, which may still be null, and uses the editor's
      // selection mode.
      SelectFileDialog dialog = new SelectFileDialog(_dialogTitle, _file, _mode);
      dialog.addListener(new WindowListener() {
        @Override
        public void windowClosed(WindowEvent e) {
          // A cancelled close leaves the current file and link text untouched.
          if (!e.isCancelled()) {
            FileEditor.this.setValue(((SelectFileDialog) e.getSource()).getSelectedFile());
          }
        }
      });
      dialog.setVisible(true);
    }
  }
}
