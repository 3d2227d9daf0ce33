/*
 * Keeps a file's bytes in a ByteArrayOutputStream that exists only after the first getOutputStream
 * call. Until then, and again after delete, the file reads as empty and exists returns false. The
 * path is the chain of parent names joined by '/', which is why names may not contain a slash, and
 * that path drives equals and hashCode.
 */
package com.ibm.tenx.core.file;

import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class MemoryFile implements IFile {

    private IFile _parent;
    private String _name;

    /**
     * Transient, so a deserialized copy has no content and reports size 0 and exists false.
     */
    private transient ByteArrayOutputStream _baos;

    private Date _created;

    public MemoryFile() {
        _created = new Date();
        // Digits of the identity hash, so the name holds no slash and needs no check.
        _name = "" + System.identityHashCode(this);
    }

    public MemoryFile(String name) {
        this(null, name);
    }

    public MemoryFile(IFile parent, String name) {
        if (name.indexOf("/") != -1)
            throw new IllegalArgumentException("Memory file names (and directory names) may not contain slashes!");
        _parent = parent;
        _name = name;
        _created = new Date();
    }

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getContentType() {
        return FileUtil.getContentType(this);
    }

    @Override
    public long getSize() {
        if (_baos == null)
            return 0;
        return _baos.size();
    }

    @Override
    public InputStream getInputStream() throws FileException {
        byte[] data = null;
        if (_baos == null)
            data = new byte[0];
        else
            data = _baos.toByteArray();
        // The stream reads a snapshot, because toByteArray copies, so later writes do not reach
        // it.
        return new ByteArrayInputStream(data);
    }

    @Override
    public OutputStream getOutputStream() throws FileException, UnsupportedOperationException {
        // Every call returns the same buffer, so writes append to what earlier streams wrote
        // rather than replacing it.
        if (_baos == null)
            _baos = new ByteArrayOutputStream();
        return _baos;
    }

    @Override
    public void delete() throws FileException, UnsupportedOperationException {
        _baos = null;
    }

    @Override
    public Collection<IFile> list() {
        return new ArrayList<IFile>(0);
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public IFile create(String name) throws UnsupportedOperationException {
        throw new UnsupportedOperationException("Can't create files on MemoryFile (use MemoryDirectory, instead)!");
    }

    @Override
    public boolean exists() {
        if (_baos == null)
            return false;
        return true;
    }

    @Override
    public void mkdirs() {
        // nothing to create for in-memory files
    }

    @Override
    public IFile getParent() {
        return _parent;
    }

    @Override
    public Date getCreated() {
        return _created;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object that) {
        // Any MemoryFile, directories included, equals another with the same path string, whatever
        // their contents.
        if (that instanceof MemoryFile)
            return toString().equals(((MemoryFile)that).toString());
        return false;
    }

    @Override
    public String toString() {
        // For a directory named docs holding a.txt the result is docs/a.txt; the parent's own
        // toString supplies deeper levels.
        StringBuffer sb = new StringBuffer();
        if (_parent != null) {
            sb.append(_parent);
            sb.append('/');
        }
        sb.append(_name);
        return sb.toString();
    }
}
