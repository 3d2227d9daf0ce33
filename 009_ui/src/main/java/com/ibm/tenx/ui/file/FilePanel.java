/*
 * Form field editor that holds a list of files, shows one row per file and, in EDIT mode, an
 * upload widget with a progress bar beside the list. Files arrive either through setFiles or
 * setValue, or from the upload's listener, which feeds addFiles; addFiles updates the list and
 * rows, then notifies this panel's own FileListeners and value listeners. The upload widget and
 * its panel are built lazily on the first switch to EDIT, and accepted types and size limits are
 * stored so an upload created later gets them in initFileUpload. In VIEW mode an empty list is
 * shown as a null-text label.
 */
package com.ibm.tenx.ui.file;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ProgressBar;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.download.DownloadManager;
import com.ibm.tenx.ui.download.FileDownload;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.VerticalAlignment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A widget that provides file-upload, single or multi.
 * <p>
 * In single-mode the widget displays one file at a time (its name and size)
 * or a <code>nullText</code> (if specified) when no file is present.
 * <p>
 * In multi-mode the widget displays a list of files and their sizes.
 * <p>
 * If you need an advanced feature, consider grabbing the {@link FileUpload} widget and layering it
 * on top of a {@link FilePanel} like so:
 * 
 * <pre>
 * FilePanel myPanel = new FilePanel(FormMode.EDIT, false);
 * myPanel.setFileUpload(myFileUpload);
 * </pre>
 * 
 * In this specific example, you can then listen to the {@link FileListener} events on either the
 * <code>myFileUpload</code> or <code>myPanel</code> object as they both fire the events.
 */
public class FilePanel extends Composite implements FieldEditor<List<IFile>> {

  /**
   * Listeners registered on this panel; upload events reach them only after the panel has updated
   * its own state.
   */
  private List<FileListener> _listeners = new ArrayList<FileListener>();
  /**
   * Current files in display order; getFiles returns this list itself, while getValue returns a
   * copy.
   */
  private List<IFile> _files = new ArrayList<IFile>();

  /**
   * Holds the upload widget at index 0 and the progress bar below it; stays null until the first
   * switch to EDIT.
   */
  private VerticalPanel _uploadPanel;
  private FileUpload _upload;
  private ProgressBar _progress;

  private FormMode _mode;
  private boolean _multipleSelect;
  private String _nullText;
  private Label _nullLabel;

  private VerticalPanel _filesPanel;

  private FileUpload.Accept[] _accepts;

  /**
   * Boxed so null means the value was never set, in which case initFileUpload passes nothing to
   * the upload widget.
   */
  private Long _fileUploadMaxFileSize;
  private Long _fileUploadMaxSize;

  public FilePanel(FormMode mode, boolean multipleSelect) {
    this(mode, multipleSelect, null);
  }

  public FilePanel(FormMode mode, boolean multipleSelect, FileUpload upload) {
    super(new HorizontalPanel(10));
    _multipleSelect = multipleSelect;

    // Must exist before setMode runs below, since setMode reads its children.
    _filesPanel = new VerticalPanel();
    _upload = upload;
    if (_upload != null) {
      // Applies stored settings and listeners to a supplied upload now; setMode(EDIT) then places
      // it, because getFileUpload returns it instead of building a new one.
      initFileUpload();
    }

    ((HorizontalPanel) getCompositeRoot()).add(_filesPanel);

    setMode(mode);
  }

  public void setFileUpload(FileUpload upload) {
    // Takes the previous upload out of the panel before swapping, so only the new one is shown.
    if (_upload != null && _uploadPanel != null) {
      _uploadPanel.remove(_upload);
    }
    _upload = upload;
    initFileUpload();
    if (_uploadPanel != null) {
      // Index 0 keeps the upload above the progress bar.
      _uploadPanel.add(upload, 0);
    }
  }

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (_upload != null) {
      _upload.setEnabled(enabled);
    }
  }

  public void setMode(FormMode mode) {
    // Runs only when the mode changes; the first call always runs because _mode starts null.
    if (_mode == null || _mode != mode) {

      if (mode == FormMode.EDIT) {

        if (_uploadPanel == null) {

          // Creates the upload if none exists, so _upload is set before it is added below.
          getFileUpload();

          _uploadPanel = new VerticalPanel(2);
          _uploadPanel.setSimple();
          _uploadPanel.add(_upload);

          // Created after getFileUpload, but updateProgress checks for null, so progress arriving
          // before this point is ignored.
          _progress = new ProgressBar();
          _progress.setVisible(false);
          _uploadPanel.add(_progress);

          ((HorizontalPanel) getCompositeRoot()).add(_uploadPanel, 0);
          ((HorizontalPanel) getCompositeRoot()).setVerticalAlignment(_uploadPanel,
              VerticalAlignment.TOP);

        } else {
          // Later switches back to EDIT only reveal the panel built the first time.
          _uploadPanel.setVisible(true);
        }

      } else if (mode == FormMode.VIEW) {
        if (_uploadPanel != null) {
          _uploadPanel.setVisible(false);
        }
      }

      List<Component> children = _filesPanel.getComponents();
      if (children != null) {
        for (Component child : children) {
          // Each row is rebuilt for the new mode: EDIT shows a name label with a remove button,
          // VIEW a download link.
          if (child instanceof FileLink) {
            ((FileLink) child).setMode(mode);
          }
        }
      }

      // Set before updateNullText, which reads it to decide whether the label shows.
      _mode = mode;
      updateNullText();
    }
  }

  private void initFileUpload() {
    // Copies the panel's current enabled state and stored settings onto the upload, covering
    // values set before it existed.
    _upload.setEnabled(isEnabled());

    if (_fileUploadMaxFileSize != null) {
      _upload.setFileUploadMaxFileSize(_fileUploadMaxFileSize);
    }
    if (_fileUploadMaxSize != null) {
      _upload.setFileUploadMaxSize(_fileUploadMaxSize);
    }
    if (_accepts != null) {
      _upload.setAccepts(_accepts);
    }

    _upload.addListener(new FileListener() {

      public void onUploaded(FileEvent e) {
        // Completed uploads go through addFiles, which updates the list and fires uploaded and
        // value-changed events.
        addFiles(e.getFiles());
      }

      public void onError(FileEvent e) {
        fireError(e.getError());
      }

      public void onCancel(FileEvent e) {
        fireCancelled();
      }
    });

    _upload.addProgressListener(new FileProgressListener() {
      public void onProgressChanged(FileEvent e) {
        updateProgress(e.getPercentComplete());
      }
    });
  }

  private void updateProgress(int pct) {
    if (_progress != null) {
      _progress.setValue(pct);
      // The bar hides at 100 percent, which is also the FileEvent default, and shows for any other
      // value, e.g. 40 shows the bar at 40.
      _progress.setVisible(pct != 100);
    }
  }

  public FileUpload getFileUpload() {
    if (_upload == null) {
      _upload = new FileUpload(_multipleSelect);
      initFileUpload();
    }
    return _upload;
  }

  /**
   * Non-multi-edit mode only.
   */
  public IFile getFile() {
    List<IFile> files = getFiles();
    if (files != null && !files.isEmpty()) {
      // Throws rather than choose when more than one file exists; returns null for none.
      if (files.size() > 1) {
        throw new BaseRuntimeException(
            "Can't call getFile when there's more than one file present!");
      }
      return files.get(0);

    } else {
      return null;
    }
  }

  public List<IFile> getFiles() {
    return _files;
  }

  public void setFile(File file) {
    setFile(new DiskFile(file));
  }

  public void setFile(IFile file) {
    List<IFile> files = new ArrayList<IFile>();
    files.add(file);
    setFiles(files);
  }

  public void setFiles(List<?> files) {
    // Single-select panels accept at most one file; a null or empty list clears the panel.
    if (!_multipleSelect && files != null && files.size() > 1) {
      throw new BaseRuntimeException("FilePanel configured for single-select but given "
          + files.size() + " files!");
    }

    _files.clear();
    if (files != null) {
      for (Object o : files) {

        IFile f = null;
        if (o instanceof IFile) {
          f = (IFile) o;
        } else if (o instanceof File) {
          // Plain java.io.File entries are wrapped as DiskFile; any other element type throws.
          f = new DiskFile((File) o);
        } else {
          throw new BaseRuntimeException("Don't know how to convert a " + o.getClass()
              + " into an IFile!");
        }
        _files.add(f);
      }
    }

    List<Component> children = _filesPanel.getComponents();
    if (children != null) {
      // Iterates over a copy so removing rows does not disturb the loop over the live child list.
      for (Component child : new ArrayList<Component>(children)) {
        // Inside this class the name means the nested FileLink, not the top-level one, because the
        // nested declaration shadows it.
        if (child instanceof FileLink) {
          _filesPanel.remove(child);
        }
      }
    }
    for (IFile file : _files) {
      FileLink link = new FileLink(this, file, _mode);
      _filesPanel.add(link);
    }

    // No value-changed event is fired here; in this class only addFiles and a row's remove button
    // fire one.
    updateNullText();
  }

  private void updateNullText() {
    // The label appears only in VIEW mode with no files; any other state removes it.
    if (_mode == FormMode.VIEW && _files.isEmpty()) {

      String nullText = _nullText;
      if (nullText == null) {
        // Falls back to the field default, then to an empty string, so the label never gets null
        // text.
        nullText = Field.getDefaultNullText();
      }
      if (nullText == null) {
        nullText = "";
      }

      // If the label got removed somehow...
      if (_nullLabel != null && !_nullLabel.isShowing()) {
        // A label that is no longer showing is detached and dropped, so a fresh one is added
        // below.
        _nullLabel.removeFromParent();
        _nullLabel = null;
      }

      if (_nullLabel == null) {
        _nullLabel = new Label(nullText);
        _filesPanel.add(_nullLabel);
      } else {
        _nullLabel.setText(nullText);
      }

    } else {
      if (_nullLabel != null) {
        _nullLabel.removeFromParent();
        _nullLabel = null;
      }
    }
  }

  public void setNullText(Object nullText) {
    _nullText = StringUtil.toString(nullText, true, false, false);
    if (_nullLabel != null) {
      // Updates only an existing label; when none is shown, the new text is used the next time
      // updateNullText builds one.
      _nullLabel.setText(_nullText);
    }
  }

  public void removeFile(IFile file) {

    int numFiles = _files.size();
    for (int i = 0; i < numFiles; i++) {
      // Matches by name, not identity, removing every entry with that name; i and numFiles step
      // back after each removal so the element shifted into slot i is checked next. For names [a,
      // a, b] removing a: i=0 removes, steps back to 0, removes again, leaving [b].
      if (_files.get(i).getName().equals(file.getName())) {
        _files.remove(i);
        i--;
        numFiles--;
      }
    }

    List<Component> children = _filesPanel.getComponents();
    if (children != null) {
      for (Component child : new ArrayList<Component>(children)) {
        if (child instanceof FileLink) {
          // Rows are matched by file name too, so the list and the rows stay in step.
          if (((FileLink) child).getFile().getName().equals(file.getName())) {
            _filesPanel.remove(child);
          }
        }
      }
    }
  }

  public void removeAllFiles() {
    setFiles(new ArrayList<IFile>());
  }

  private void addFiles(List<IFile> files) {
    if (!_multipleSelect && files.size() > 1) {
      // Single-select keeps only the last file: [x, y, z] becomes [z]. The caller's list itself is
      // trimmed.
      while (files.size() > 1) {
        files.remove(0);
      }
    }

    // No need to fire since nothing changed...
    if (files.isEmpty()) {
      return;
    }

    if (!_multipleSelect) {
      // setFiles replaces the current file and its row.
      setFiles(files);

    } else {

      for (IFile file : files) {
        // A file whose name is already present is replaced instead of listed twice, then appended
        // at the end.
        removeFile(file);
        _files.add(file);

        FileLink link = new FileLink(this, file, _mode);
        _filesPanel.add(link);
      }
    }

    // Fires with the trimmed list, so listeners see only what this call added.
    fireUploaded(files);
  }

  public void addListener(FileListener l) {
    // Duplicates are ignored, so a listener gets each event once.
    if (!_listeners.contains(l)) {
      _listeners.add(l);
    }
  }

  public void removeListener(FileListener l) {
    _listeners.remove(l);
  }

  private void fireUploaded(List<IFile> files) {
    FileEvent e = new FileEvent(this, files);
    for (FileListener l : _listeners) {
      l.onUploaded(e);
    }
    // FileListeners are told first, then value listeners registered through addValueListener.
    fireValueChanged();
  }

  private void fireError(Throwable error) {
    // Clears the bar so a later upload starts from zero.
    if (_progress != null) {
      _progress.setValue(0);
      _progress.setVisible(false);
    }
    if (_upload != null) {
      // remove and re-add the upload component to reset it
      _uploadPanel.remove(_upload);
      _uploadPanel.add(_upload, 0);
    }
    FileEvent e = new FileEvent(this, error);
    for (FileListener l : _listeners) {
      l.onError(e);
    }
  }

  private void fireCancelled() {
    if (_progress != null) {
      _progress.setValue(0);
      _progress.setVisible(false);
    }
    // A cancel event carries no files or error, and its percent stays at the default 100.
    FileEvent e = new FileEvent(this);
    for (FileListener l : _listeners) {
      l.onCancel(e);
    }
  }

  /*
   * File link that is either the link itself or the file name plus a remove button
   * which the user can click to remove the file.
   */
  private static final class FileLink extends FlowPanel implements ActionListener {

    /**
     * Owning panel, used to remove this row's file and fire value changes from the remove button.
     */
    private FilePanel _panel;
    private IFile _file;

    private FileLink(FilePanel panel, IFile file, FormMode mode) {
      _panel = panel;
      _file = file;

      addStyle(FileLink.class.getSimpleName());
      addStyle(Style.FILE_LINK);

      setMode(mode);
    }

    private IFile getFile() {
      return _file;
    }

    private void setMode(FormMode mode) {
      // Clears old children so switching modes rebuilds the row instead of adding to it.
      removeAll();

      // NOTE: Duplicated code here and in the top-level FileLink#setFile(IFile)
      long size = _file.getSize();
      Message fileSize = null;
      if (size == 0) {
        fileSize = UIMessages.ZERO_KB;
      } else if (size < 1024) {
        fileSize = UIMessages.LESS_THAN_ONE_KB;
      } else {
        // Whole kilobytes by integer division: 1536 bytes gives 1, while sizes 1 to 1023 use the
        // less-than-one message.
        fileSize = UIMessages.X_KB.args(size / 1024);
      }

      switch (mode) {
        case EDIT:
          // The label renders HTML, so the name and size text are escaped before the bold markup
          // is added.
          Label l = new Label("<strong>" + escapeHtml(_file.getName()) + "</strong> ("
              + escapeHtml(fileSize.translate(Context.currentContext().getLocale())) + ")");
          l.setContainsHTML(true);
          add(l);

          IconButton delete = new IconButton(Icon.remove(), null, UIMessages.REMOVE);
          delete.addActionListener(this);
          add(delete);

          break;

        case VIEW:
          HyperlinkButton link = new HyperlinkButton(_file.getName() + " ("
              + fileSize.translate(Context.currentContext().getLocale()) + ")");
          link.addActionListener(this);
          add(link);

          break;

        default:
          throw new BaseRuntimeException();
      }
    }

    private static String escapeHtml(String text) {
      // valueOf turns a null name into the text "null" instead of throwing.
      String value = String.valueOf(text);
      StringBuilder sb = new StringBuilder(value.length());
      for (int i = 0; i < value.length(); i++) {
        char c = value.charAt(i);
        switch (c) {
          case '<':
            sb.append("&lt;");
            break;
          case '>':
            sb.append("&gt;");
            break;
          case '&':
            sb.append("&amp;");
            break;
          case '"':
            sb.append("&quot;");
            break;
          case '\'':
            sb.append("&#39;");
            break;
          default:
            sb.append(c);
        }
      }
      return sb.toString();
    }

    public void onActionPerformed(ActionEvent e) {
      // The remove button and the download link both report here; the source type tells them
      // apart.
      if (e.getSource() instanceof IconButton) {
        _panel.removeFile(_file);
        // Fired through the owning panel, since removeFile itself fires nothing.
        _panel.fireValueChanged();
      } else {
        DownloadManager.queue(new FileDownload(_file, false));
      }
    }
  }

  /*
   * FieldEditor
   */

  public void setValue(List<IFile> files) {
    if (files == null || files.isEmpty()) {
      // Null and empty both clear the panel, matching getValue returning null when there are no
      // files.
      removeAllFiles();
    } else {
      setFiles(files);
    }
  }

  public List<IFile> getValue() throws ValidationException {
    if (getFiles().isEmpty()) {
      return null;
    } else {
      return new ArrayList<IFile>(getFiles());
    }
  }

  public Component getComponent() {
    return this;
  }

  public void addValueListener(ValueListener l) {
    addListener(EventType.VALUE_CHANGED, l);
  }

  public void removeValueListener(ValueListener l) {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  public void setPlaceholder(Object placeholder) {
    // nothing
  }

  public void setRequired(boolean required) {
    // nothing
  }

  public void setAccepts(FileUpload.Accept... accepts) {
    // Stored so an upload created later receives it in initFileUpload.
    _accepts = accepts;
    if (_upload != null) {
      _upload.setAccepts(accepts);
    }
  }

  /**
   * Sets the upload maximum file size per-file.
   */
  public void setFileUploadMaxFileSize(long fileUploadMaxFileSize) {
    // Kept as well as forwarded, so a replacement upload from setFileUpload gets the same limit.
    _fileUploadMaxFileSize = fileUploadMaxFileSize;
    if (_upload != null) {
      _upload.setFileUploadMaxFileSize(fileUploadMaxFileSize);
    }
  }

  /**
   * Sets the maximum total upload size.
   */
  public void setFileUploadMaxSize(long fileUploadMaxSize) {
    _fileUploadMaxSize = fileUploadMaxSize;
    if (_upload != null) {
      _upload.setFileUploadMaxSize(fileUploadMaxSize);
    }
  }
}
