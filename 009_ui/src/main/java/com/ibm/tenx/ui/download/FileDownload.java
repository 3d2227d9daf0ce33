/*
 * Serves a file as a download, optionally deleting it after it is sent. The constructors taking a
 * java.io.File wrap it in a DiskFile, and the shorter ones use the file's own name. The content
 * type comes from the file when the object is built and can be replaced later. The character
 * encoding is null until it is set.
 */
package com.ibm.tenx.ui.download;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.log.Logger;

import java.io.File;
import java.io.InputStream;

/**
 * Downloads the contents of a file to the user. The handler
 * can be configured to delete the file when it is downloaded.
 */
@SuppressWarnings("serial")
public class FileDownload implements Download
{
   private static final Logger s_log = Logger.getLogger(FileDownload.class);

   private IFile _file;
   private String _name;
   private boolean _deleteAfterDownload;
   private String _contentType;
   private String _encoding;

   /**
    * The download name defaults to the file's name.
    */
   public FileDownload(File file, boolean deleteOnDownload)
   {
      this(file, deleteOnDownload, file.getName());
   }

   public FileDownload(File file, boolean deleteOnDownload, String name)
   {
      this(new DiskFile(file), deleteOnDownload, name);
   }

   public FileDownload(IFile file, boolean deleteOnDownload)
   {
      this(file, deleteOnDownload, file.getName());
   }

   public FileDownload(IFile file, boolean deleteOnDownload, String name)
   {
      _file = file;
      _deleteAfterDownload = deleteOnDownload;
      _name = name;
      // The type is read once here, so a later setContentType replaces it and later changes to the
      // file do not.
      _contentType = _file.getContentType();
   }

   @Override
   public String getName()
   {
      return _name;
   }

   public void setName(String name)
   {
      _name = name;
   }

   @Override
   public InputStream getInputStream() throws BaseException
   {
      return _file.getInputStream();
   }

   @Override
   public String getContentType()
   {
      return _contentType;
   }

   public void setContentType(String contentType)
   {
      _contentType = contentType;
   }

   @Override
   public String getCharacterEncoding()
   {
      return _encoding;
   }

   public void setCharacterEncoding(String encoding)
   {
      _encoding = encoding;
   }

   @Override
   public Integer getContentLength()
   {
      // With no length, the manager sends no Content-Length header.
      return null;
   }

   @Override
   public void destroy()
   {
      // Only downloads created with the delete flag remove the file; otherwise the file is left as
      // it is.
      if (_deleteAfterDownload)
      {
         try
         {
            // FileException and UnsupportedOperationException are logged, so destroy does not
            // throw either one to the manager's finally block.
            _file.delete();
         }
         catch (FileException e)
         {
            s_log.error(e);
         }
         catch (UnsupportedOperationException e)
         {
            s_log.error(e);
         }
      }
   }
}
