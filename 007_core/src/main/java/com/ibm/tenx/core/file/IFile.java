/*
 * Common contract for disk-backed and in-memory files, extending Serializable. create, delete and
 * getOutputStream may throw UnsupportedOperationException. equals, hashCode and toString are
 * redeclared so each implementation defines identity, which DiskFile and MemoryFile both derive
 * from toString.
 */
package com.ibm.tenx.core.file;

import com.ibm.tenx.core.exception.FileException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

public interface IFile extends Serializable {

    public String getName();

    public String getContentType();

    public long getSize();

    public InputStream getInputStream() throws FileException;

    public OutputStream getOutputStream() throws FileException, UnsupportedOperationException;

    public void delete() throws FileException, UnsupportedOperationException;

    public Collection<IFile> list();

    public boolean isDirectory();

    public IFile create(String name) throws UnsupportedOperationException;

    public boolean exists();

    public void mkdirs();

    public IFile getParent();

    @Override
    public boolean equals(Object that);

    @Override
    public int hashCode();

    public Date getCreated();

    @Override
    public String toString();
}
