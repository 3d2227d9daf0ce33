/*
 * Adapts a file item received through Apache Commons FileUpload to the IFile interface, passing
 * name, content type, size, streams and deletion straight to the wrapped item and turning stream
 * IOExceptions into FileException. It always reports one existing, non-directory file with no
 * parent, and rejects listing, file creation and directory creation with
 * UnsupportedOperationException. Equality and hashing both go through toString, so two wrappers
 * match when their names match.
 */
package com.ibm.tenx.ui.file;

import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.file.IFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.fileupload.FileItem;

/*
 * Wrapper around an Apache Commons FileUpload FileItem.
 */
public class ApacheCommonsFile implements IFile {

  private FileItem _fileItem;

  public ApacheCommonsFile(FileItem fileItem) {
    _fileItem = fileItem;
  }

  public String getName() {
    return _fileItem.getName();
  }

  public String getContentType() {
    return _fileItem.getContentType();
  }

  public long getSize() {
    return _fileItem.getSize();
  }

  public InputStream getInputStream() throws FileException {
    try {
      return _fileItem.getInputStream();
    } catch (IOException e) {
      throw new FileException(e);
    }
  }

  public OutputStream getOutputStream() throws FileException, UnsupportedOperationException {
    try {
      return _fileItem.getOutputStream();
    } catch (IOException e) {
      throw new FileException(e);
    }
  }

  public void delete() {
    _fileItem.delete();
  }

  public Collection<IFile> list() {
    throw new UnsupportedOperationException("ApacheCommonsFileItem does not support iterating over children!");
  }

  public boolean isDirectory() {
    return false;
  }

  public IFile create(String name) throws UnsupportedOperationException {
    throw new UnsupportedOperationException("ApacheCommonsFile does not support ad-hoc creation of files!");
  }

  public boolean exists() {
    return true;
  }

  public void mkdirs() {
    throw new UnsupportedOperationException("ApacheCommonsFile does not support ad-hoc creation of directories!");
  }

  public IFile getParent() {
    return null;
  }

  public Date getCreated() {
    // Returns the current time at each call, so two calls on the same wrapper give different
    // values.
    return new Date();
  }

  @Override
  public int hashCode() {
    // Hashes the same string that equals compares, keeping the two consistent for wrappers with
    // equal names.
    return toString().hashCode();
  }

  @Override
  public boolean equals(Object that) {
    if (that instanceof ApacheCommonsFile) {
      return (toString().equals(((ApacheCommonsFile) that).toString()));
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    // Concatenation turns a null name into the text "null" instead of throwing, so hashCode and
    // equals still work then.
    return "" + getName();
  }
}
