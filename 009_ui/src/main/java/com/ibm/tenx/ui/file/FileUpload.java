package com.ibm.tenx.ui.file;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.form.field.AbstractFieldEditor;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.servlet.PageServlet;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileUploadException;

/**
 * Component that shows a button that launches the browser's dialog to upload a file.
 * 
 */
public class FileUpload extends AbstractFieldEditor<List<IFile>> implements HasText {

  /**
   * Values to specify for accepted file types. 
   */
  public static final Accept ALL_AUDIO_FILES = new Accept("audio/*");
  public static final Accept ALL_VIDEO_FILES = new Accept("video/*"); 
  public static final Accept ALL_IMAGE_FILES = new Accept("image/*");

  protected List<IFile> _lastFilesUploaded = new ArrayList<IFile>();
  protected List<FileListener> _fileListeners = new ArrayList<FileListener>();
  protected List<FileProgressListener> _progressListeners = new ArrayList<FileProgressListener>();
  protected ErrorDialog _errorDialog;
  private Long _fileUploadMaxFileSize;
  private Long _fileUploadMaxSize;
  
  public FileUpload() {
    this(false);
  }
  
  public FileUpload(boolean multipleSelect) {
    super(false);
    
    if (multipleSelect) {
      setMultipleSelect(multipleSelect);
    }
    
    setText(UIMessages.BROWSE.ellipsis());
    setTooltip(UIMessages.FILE_UPLOAD_TOOLTIP);    
    addStyle(Style.BUTTON);
    addStyle(FileUpload.class.getSimpleName());
    
    // Subclasses also get their own class name as a style, alongside the base one.
    if (getClass() != FileUpload.class) {
      addStyle(getClass().getSimpleName());
    }
  }

  @Override
  protected ComponentType getType() {
    return ComponentType.FILE_UPLOAD;
  }

  /**
   * {@link FileListener}s are fired if files are uploaded, cancelled, or if an error occurs
   * while uploading files.
   * @param l
   */
  public void addListener(FileListener l) {
    // Adding the same listener twice is ignored, so each listener is notified once per event.
    if (!_fileListeners.contains(l)) {
      _fileListeners.add(l);
    }
  }

  /**
   * remove a {@link FileListener}
   * @param l
   */
  public void removeListener(FileListener l) {
    _fileListeners.remove(l);
  }

  /**
   * {@link FileProgressListener}s are fired as files are being uploaded.  This may not be
   * relevant or even supported by all upload methods.  
   * 
   * {@link FileProgressListener}s will also be fired on completion of file upload (when
   * progress is 100)
   * @param l
   */
  public void addProgressListener(FileProgressListener l) {
    if (!_progressListeners.contains(l)) {
      _progressListeners.add(l);
    }
    // Value-change events stay enabled while at least one progress listener is registered.
    // removeProgressListener turns them off when the last one goes.
    enableEvent(EventType.VALUE_CHANGED);
  }

  /**
   * remove a {@link FileProgressListener}
   * @param l
   */
  public void removeProgressListener(FileProgressListener l) {
    _progressListeners.remove(l);
    if (_progressListeners.isEmpty()) {
      disableEvent(EventType.VALUE_CHANGED);
    }
  }

  /**
   * Progress is reported as 100 before validation, so progress listeners see completion even when
   * a file is then rejected. Validation runs on every file before any is stored, so one bad file
   * leaves the previous value and listeners untouched.
   */
  public void filesUploaded(List<IFile> files) throws FileUploadException {
    setProgress(100);
    for (IFile f : files) {
      validateFile(f);
    }
    setFiles(files);
    
    FileEvent e = new FileEvent(this, files);
    for (FileListener l : _fileListeners) {
      l.onUploaded(e);
    }
    
    // Value-change listeners run only after the new files are stored and the file listeners have
    // run.
    fireValueChanged();
  }

  public void setProgress(int pct) {
    if (!_progressListeners.isEmpty()) {  // don't fire any events if there are no intereseted listeners
      FileEvent e = new FileEvent(this, pct);
      for (FileProgressListener l : _progressListeners) {
        l.onProgressChanged(e);
      }      
    }
  }

  public void setError(Throwable error) {
    FileEvent e = new FileEvent(this, error);
    for (FileListener l : _fileListeners) {
      l.onError(e);
    }    
    
    // A dialog is shown only when no listener consumed the event, and only one at a time. The
    // field is cleared when that dialog closes, so a later error can open a new one.
    if (!e.isConsumed() && _errorDialog == null) {
      _errorDialog = new ErrorDialog(error);
      _errorDialog.addListener(new WindowListener() {
        @Override
        public void windowClosed(WindowEvent e) {
          _errorDialog = null;
        }});
      _errorDialog.setVisible(true);
    }
  }
  
  public void setCancelled() {
    FileEvent e = new FileEvent(this);
    for (FileListener l : _fileListeners) {
      l.onCancel(e);
    }    
    
    // The cancel notice is shown only when no listener has consumed the event.
    if (!e.isConsumed()) {
      Acknowledgement.show(UIMessages.UPLOAD_CANCELLED);
    }
  }

  public void removeAllFiles() {
    setFiles(new ArrayList<IFile>());
  }

  public void setFile(IFile file) {
    List<IFile> files = new ArrayList<IFile>();
    files.add(file);
    
    setFiles(files);
  }

  public void setFile(File file) {
    setFile(new DiskFile(file));
  }
  
  public List<IFile> getFiles() {
    return _lastFilesUploaded;
  }
  
  public IFile getFile() {
    List<IFile> files = getFiles();
    // Returns null for no files and throws for more than one, so callers of a multi-select upload
    // should use getFiles.
    if (files == null || files.isEmpty())
      return null;
    
    if (files.size() > 1) {
      throw new BaseRuntimeException("Can't call getFile when there's more than one file present!");
    }
    return files.get(0);
  }

  /**
   * Throw an exception for invalid files.
   * Could be too big, wrong type, etc.
   * 
   * Note to subclasses: You must first call super.validateFile if you override this method.
   * 
   * @param f
   * @throws FileUploadException
   */
  protected void validateFile(IFile f) throws FileUploadException {
    // check if this file is in the list of allowed accept types (mime types; not extensions!)
    // If no file type is specified, the file is accepted.
    boolean valid = false;
    String accepts = getAccepts();
    // No accept attribute means every file passes. An accept list with entries rejects any file
    // whose content type matches none of them.
    if (accepts != null) {
      for (String accept : StringUtil.toList(accepts, ',')) {
        if (Pattern.matches(Pattern.quote(accept).replace("*", "\\E(.)*\\Q"), f.getContentType())) {
          valid = true;
          break;
        }
      }
      if (!valid) {
        // Wrong file type!
        throw new FileUploadException(UIMessages.FILE_WRONG_TYPE.args(f.getName()).translate());
      }
    }
    
    // subclasses may do more checking!
  }
  
  public void setFiles(List<?> files) {
    // A single-select upload rejects a list of more than one file before the current files are
    // cleared, so the old value is kept.
    if (!isMultipleSelect() && files != null && files.size() > 1) {
      // error
      throw new BaseRuntimeException("FileUpload configured for single-select but " +
        "given " + files.size() + " files!");
    }

    // The list object itself is never replaced, so a reference returned earlier by getFiles sees
    // the new contents. A null argument leaves the list empty.
    _lastFilesUploaded.clear();
    if (files != null) {
      for (Object o : files) {
        IFile f = null;
        if (o instanceof IFile) {
          f = (IFile)o;
        }
        else if (o instanceof File) {
          f = new DiskFile((File)o);
        }
        else {
          // Only IFile and File entries are accepted. A null entry fails here with a
          // NullPointerException from o.getClass(), and the files added before it stay in the
          // list.
          throw new BaseRuntimeException("Don't know how to convert a " + o.getClass() + " into an IFile!");
        }
        _lastFilesUploaded.add(f);
      }
    }
  }
  
  @Override
  public void setValue(List<IFile> file) {
    setFiles(file);
  }

  @Override
  public List<IFile> getValue() {
    return getFiles();
  }

  @Override
  public String getText() {
    return getString(Property.TEXT);
  }

  @Override
  public void setText(Object text) {
    set(Property.TEXT, StringUtil.toString(text));
  }

  public void setMultipleSelect(boolean multipleSelect) {
    set(Property.MULTIPLE_SELECT, multipleSelect);
  }
  
  public boolean isMultipleSelect() {
    return getBoolean(Property.MULTIPLE_SELECT);
  }
  
  /**
   * The accepted mime types for uploaded files. 
   * @param accept - The accepted mime types. If null or empty, all 
   *                 types of files are allowed.
   */
  public void setAccepts(Accept...accept) {
    // An empty call clears the restriction, and a non-empty call replaces any types set before.
    if (accept == null || accept.length == 0) {
      setAttribute("accept", null);
    }
    else {
      StringBuffer sb = new StringBuffer();
      for(Accept anAccept : accept){
        if(sb.length() > 0){
          sb.append(',');
        }
        sb.append(anAccept.getMimeType());
      }
      setAttribute("accept", sb.toString());
    }
  }
  
  /**
   * The accepted mime types for uploaded files... add one to the existing list
   * 
   * Value will be a list of comma separated accept values if there are more than one.
   */
  public void addTypeToAccept(Accept accept) {

    // Check if the accept is already set
    String accepts = getAccepts();
    
    
    // Matching is exact per comma-separated token, so a token with surrounding spaces is not
    // treated as a duplicate.
    if (accepts != null) {
      StringTokenizer tokenizer = new StringTokenizer(accepts, ",");
      while (tokenizer.hasMoreTokens()) {
        if (tokenizer.nextToken().equals(accept.getMimeType())) {
          // return and Do Nothing if accept is already in the list
          return;
        }
      }
    }

    // A blank existing value is replaced, not appended to, so the list never starts with a comma.
    if (accepts == null || accepts.trim().length() == 0) {
      setAttribute("accept", accept.getMimeType());
    }
    else {
      String accpts = accepts + "," + accept.getMimeType();
      setAttribute("accept", accpts);
    }
  }
  
  public void removeTypeToAccept(Accept accept) {
    StringBuffer sb = new StringBuffer();
    String accepts = getAccepts();
    if (accepts != null) {
      StringTokenizer tokenizer = new StringTokenizer(accepts, ",");
      while (tokenizer.hasMoreTokens()) {
        String anAccept = tokenizer.nextToken();
        if (!anAccept.equals(accept.getMimeType())) {
          if (sb.length() > 0) {
            sb.append(',');
          }
          sb.append(anAccept);
        }
      }
    }
    // Removing the last type clears the attribute, which again allows all file types.
    if (sb.length() == 0) {
      setAttribute("accept", null);
    }
    else {
      setAttribute("accept", sb.toString());
    }
  }
  
  /**
   * @return The list of accepted mime types for uploaded files.
   */
  public String getAccepts() {
    return getAttribute("accept");
  }

  public boolean hasProgressListeners() {
    return !_progressListeners.isEmpty();
  }
  
  /**
   * Sets the maximum number of bytes to be accepted for a single file upload
   * The maximum value allowed is Integer.MAX_VALUE (~ 2GB).
   */
  public void setFileUploadMaxFileSize(long fileUploadMaxFileSize) {
    // Only the upper bound is checked, so zero and negative values are stored as they are.
    if (fileUploadMaxFileSize > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Maximum uploaded file size is currently limited to " + Integer.MAX_VALUE + 
          " (~ 2GB) or less.");
    }
    _fileUploadMaxFileSize = fileUploadMaxFileSize;
  }
  
  /**
   * @return The maximum number of bytes that are accepted for a single file upload
   * This currently needs to be less than Integer.MAX_VALUE (~2GB).
   */
  public long getFileUploadMaxFileSize() {
    // When no limit is set here, the servlet's limit is used inside a web app context, and
    // Integer.MAX_VALUE is used everywhere else.
    if (_fileUploadMaxFileSize == null) {
      if (Context.currentContext() instanceof WebAppContext) {
        return ((PageServlet)WebAppContext.currentWebAppContext().getServlet()).getFileUploadMaxFileSize();
      } else {
        return Integer.MAX_VALUE;
      }
    } else {
      return _fileUploadMaxFileSize;
    }
  }

  public void setFileUploadMaxSize(long fileUploadMaxSize) {
    if (fileUploadMaxSize > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Maximum upload size is currently limited to " + Integer.MAX_VALUE + 
          " (~ 2GB) or less.");
    }
    _fileUploadMaxSize = fileUploadMaxSize;
  }
  
  /**
   * @return The maximum number of bytes that are accepted for a single request 
   * (including an upload with multiple files). 
   * This currently needs to be is less than Integer.MAX_VALUE (~2GB).
   */
  public long getFileUploadMaxSize() {
    // Same fallback as the per-file limit, applied to the whole request.
    if (_fileUploadMaxSize == null) {
      if (Context.currentContext() instanceof WebAppContext) {
        return ((PageServlet)WebAppContext.currentWebAppContext().getServlet()).getFileUploadMaxSize();
      } else {
        return Integer.MAX_VALUE;
      }
    } else {
      return _fileUploadMaxSize;
    }
  }
  
  
  /**
   * A wrapper to represent a mime type
   */
  public static final class Accept {
    
    private String _mimeType;
    
    public Accept(String mimeType) {
      _mimeType = mimeType;
    }
    
    public String getMimeType() {
      return _mimeType;
    }
    
    @Override
    public String toString() {
      return _mimeType;
    }
  }
}
