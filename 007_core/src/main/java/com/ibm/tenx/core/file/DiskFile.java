/*
 * Adapts a java.io.File path to the IFile contract, so real files are read, written, listed and
 * deleted through the same calls as in-memory ones. Methods forward to the wrapped File or open
 * streams on it. The absolute path is the identity used by toString, equals and hashCode.
 */
package com.ibm.tenx.core.file;

import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DiskFile implements IFile {

    private DiskFile _parent;
    private File _file;

    public DiskFile(String file) {
        this(new File(file));
    }

    public DiskFile(File file) {
        this(null, file);
    }

    public DiskFile(DiskFile parent, File file) {
        _parent = parent;
        _file = file;
    }

    @Override
    public String getName() {
        return _file.getName();
    }

    @Override
    public String getContentType() {
        return FileUtil.getContentType(this);
    }

    @Override
    public long getSize() {
        return _file.length();
    }

    @Override
    public InputStream getInputStream() throws FileException {
        try {
            return new FileInputStream(_file);
        } catch (FileNotFoundException e) {
            throw new FileException(e);
        }
    }

    @Override
    public OutputStream getOutputStream() throws FileException, UnsupportedOperationException {
        try {
            // FileOutputStream truncates an existing file; a directory or a missing folder
            // surfaces as FileException.
            return new FileOutputStream(_file);
        } catch (FileNotFoundException e) {
            throw new FileException(e);
        }
    }

    @Override
    public void delete() {
        _file.delete();
    }

    @Override
    public Collection<IFile> list() {
        List<IFile> files = new ArrayList<IFile>();

        // listFiles gives null for a plain file, a missing path or an I/O error, and each of these
        // yields an empty list. Children get no parent link, which getParent derives later.
        File[] fileArray = _file.listFiles();

        if (fileArray != null) {
            for (File f: fileArray)
                files.add(new DiskFile(f));
        }

        return files;
    }

    @Override
    public boolean isDirectory() {
        return _file.isDirectory();
    }

    @Override
    public IFile create(String name) throws UnsupportedOperationException {
        // Only builds the child path; nothing touches the disk until a stream is opened or mkdirs
        // runs.
        return new DiskFile(this, new File(_file, name));
    }

    @Override
    public boolean exists() {
        return _file.exists();
    }

    @Override
    public void mkdirs() {
        _file.mkdirs();
    }

    @Override
    public IFile getParent() {
        // For /tmp/a.txt the first call builds and caches a DiskFile for /tmp; a path with no
        // parent component keeps returning null.
        if (_parent == null) {
            File parentFile = _file.getParentFile();
            if (parentFile != null)
                _parent = new DiskFile(parentFile);
        }
        return _parent;
    }

    @Override
    public Date getCreated() {
        Calendar cal = Calendar.getInstance();
        // Taken from File.lastModified, so it is the modification time, and a missing file gives
        // epoch zero.
        cal.setTimeInMillis(_file.lastModified()) ;
        return cal.getTime();
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object that) {
        if (that instanceof DiskFile)
            return toString().equals(((DiskFile)that).toString());
        return false;
    }

    @Override
    public String toString() {
        return _file.getAbsolutePath();
    }
}
