package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.file.FileEvent;
import com.ibm.tenx.ui.file.FileListener;
import com.ibm.tenx.ui.file.FilePanel;
import com.ibm.tenx.ui.file.FileUpload;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.FormMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A form field for selecting files.
 *
 */
public class FileField extends Field<List<IFile>> implements FileListener {
   /**
    * Kept so the editor and viewer can be built lazily with the same settings, and so setFiles can
    * reject extra files in single-select mode.
    */
   private boolean _multipleSelect;
   private FileUpload.Accept[] _accepts;
   /**
    * Null means "not configured" and the editor keeps its own default; the setters only ever store
    * a non-null value.
    */
   private Long _fileUploadMaxFileSize;
   private Long _fileUploadMaxSize;
   private FileUpload _upload;

   /**
    * Creates a FileField with a label and whether it is required or not.
    * Supports single-select.
    * 
    * @param label
    *           the label, may be null
    * @param required
    *           whether the field is required or not
    */
   public FileField(Object label, boolean required) {
      this(label, required, false);
   }

   /**
    * Creates a FileField with a label and whether it is required or not.
    * 
    * @param label
    *           the label, may be null
    * @param required
    *           whether the field is required or not
    * @param multipleSelect
    *           whether multiple files may be selected or not
    */
   public FileField(Object label, boolean required, boolean multipleSelect) {
      super(label, required, false);

      _multipleSelect = multipleSelect;

      init();
   }

   @Override
   protected FieldViewer createViewer() {
      return new FileFieldViewer(getNullText(), _multipleSelect);
   }

   @Override
   protected void setViewerValue(List<IFile> value) {
      ((FileFieldViewer) getViewer()).setFiles(value);
   }

   /**
    * Sets the FileUpload object to be used by the FileField when uploading
    * files.
    * 
    * @param upload
    *           FileUpload object to be used for the file upload.
    */
   public void setFileUpload(FileUpload upload) {
      _upload = upload;
      // getEditor(false) is used here so no editor is created just to swap uploads; the listener
      // moves from the old upload to the new one so events are not received twice or lost.
      if (getEditor(false) != null) {
         FilePanel editor = (FilePanel) getEditor();
         editor.getFileUpload().removeListener(this);
         editor.setFileUpload(_upload);
         editor.getFileUpload().addListener(this);
      }
   }

   /**
    * Gets the FileUpload object associated with the FileField.
    * 
    * @return FileUpload object associated with the FileField.
    */
   public FileUpload getFileUpload() {
      // Forces the editor to be created, and returns the editor's upload rather than _upload.
      return ((FilePanel) getEditor()).getFileUpload();
   }

   @Override
   protected FieldEditor<List<IFile>> createEditor(EditMode editMode) {
      // The editor panel is always created in EDIT mode, regardless of editMode.
      FilePanel editor = new FilePanel(FormMode.EDIT, _multipleSelect, _upload);
      if (_fileUploadMaxFileSize != null)
         editor.setFileUploadMaxFileSize(_fileUploadMaxFileSize);
      if (_fileUploadMaxSize != null)
         editor.setFileUploadMaxSize(_fileUploadMaxSize);
      if (_accepts != null)
         editor.setAccepts(_accepts);
      editor.getFileUpload().addListener(this);
      _upload = editor.getFileUpload();
      return editor;
   }

   @Override
   public void setNullText(Object nullText) {
      super.setNullText(nullText);

      ((FileFieldViewer) getViewer()).setNullText(nullText);
   }

   /**
    * A set of mime-types to apply as a filter on the file selection browse
    * dialog.
    * 
    * @param accepts
    *           one or more Accept enum values
    */
   public void setAccepts(FileUpload.Accept... accepts) {
      _accepts = accepts;
      if (getEditor(false) != null) {
         ((FilePanel) getEditor()).setAccepts(accepts);
      }
   }

   /**
    * Returns the file that has been selected.
    * 
    * @return the file that has been selected
    * @throws BaseRuntimeException
    *            if there were multiple files present in the field
    */
   public IFile getFile() {
      List<IFile> files = getFiles();

      // Both a null value and an empty list mean "no file".
      if (files == null || files.isEmpty())
         return null;

      // Only an error when more than one file is present, even on a multi-select field.
      if (files.size() > 1)
         throw new BaseRuntimeException(
            "Can't call getFile when there's more than one file present!");

      return files.get(0);
   }

   /**
    * Returns a list of files.
    * 
    * @return a list of files
    */
   public List<IFile> getFiles() {
      return getValue();
   }

   /**
    * Sets the value of the file field. The value may be null.
    * 
    * @param file
    *           that has been selected
    */
   public void setFile(IFile file) {
      // A null file still yields a one-element list containing null.
      List<IFile> files = new ArrayList<IFile>();
      files.add(file);
      setValue(files);
   }

   /**
    * Sets the file field programmatically. Must be a server-side file.
    * 
    * @param file
    *           the file that has been selected on the server-side
    */
   public void setFile(File file) {
      setFile(new DiskFile(file));
   }

   /**
    * Set the list of files programmatically. The files may be of type File or
    * IFile.
    * 
    * @param files
    *           list of server-side files
    */
   public void setFiles(List<?> files) {
      List<IFile> iFiles = new ArrayList<IFile>();

      // A null list is stored as an empty list, not as null.
      if (files != null) {
         for (Object o : files) {
            IFile f = null;
            if (o instanceof IFile) {
               f = (IFile) o;
            } else if (o instanceof File) {
               f = new DiskFile((File) o);
            } else {
               // A null element also lands here and fails with a NullPointerException on getClass.
               throw new BaseRuntimeException("Don't know how to convert a " + o.getClass()
                  + " into an IFile!");
            }
            iFiles.add(f);
         }
      }

      // Checked after conversion, so conversion errors are reported before the count.
      if (!_multipleSelect && iFiles.size() > 1)
         throw new BaseRuntimeException("Given " + iFiles.size()
            + " files on a FileField configured for single-select!");

      setValue(iFiles);
   }

   /**
    * Maximum allowed file size for an file upload.
    * 
    * @param fileUploadMaxFileSize
    *           Maximum allowable file size
    */
   public void setFileUploadMaxFileSize(long fileUploadMaxFileSize) {
      _fileUploadMaxFileSize = fileUploadMaxFileSize;

      // If the editor does not exist yet, the stored value is applied when createEditor runs.
      if (getEditor(false) != null) {
         ((FilePanel) getEditor()).setFileUploadMaxFileSize(fileUploadMaxFileSize);
      }
   }

   /**
    * Set max upload size for the sum of all files being uploaded in a single
    * transaction.
    * 
    * @param fileUploadMaxSize
    *           maximum upload size
    */
   public void setFileUploadMaxSize(long fileUploadMaxSize) {
      _fileUploadMaxSize = fileUploadMaxSize;

      if (getEditor(false) != null) {
         ((FilePanel) getEditor()).setFileUploadMaxSize(fileUploadMaxSize);
      }
   }

   /**
    * A viewer for a file field backed by a FilePanel in VIEW mode.
    *
    */
   private static final class FileFieldViewer implements FieldViewer {
      private FilePanel _filePanel;

      private FileFieldViewer(String nullText, boolean multipleSelect) {
         _filePanel = new FilePanel(FormMode.VIEW, multipleSelect);
         _filePanel.setNullText(nullText);
      }

      private void setFiles(List<IFile> files) {
         _filePanel.setFiles(files);
      }

      private void setNullText(Object nullText) {
         _filePanel.setNullText(nullText);
      }

      @Override
      public void setValue(String value) {
         // Do nothing
      }

      @Override
      public String getValue() throws ValidationException {
         return null;
      }

      @Override
      public Component getComponent() {
         return _filePanel;
      }
   }

   // Listener methods for when a file gets uploaded

   @Override
   public void onUploaded(FileEvent e) {
      // A successful upload removes any error left from an earlier failed upload.
      clearError();
   }

   @Override
   public void onError(FileEvent e) {
      setError(e.getError());
   }

   @Override
   public void onCancel(FileEvent e) {
      // Do nothing
   }
}
