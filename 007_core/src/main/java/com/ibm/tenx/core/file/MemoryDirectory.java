/*
 * Adds a name-keyed map of children to an in-memory file. create and createDirectory return the
 * existing child for a name, or add a new one whose parent is this directory, so child paths chain
 * through toString.
 */
package com.ibm.tenx.core.file;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MemoryDirectory extends MemoryFile {

    private Map<String, IFile> _childrenByName = new HashMap<String, IFile>();

    public MemoryDirectory() {}

    public MemoryDirectory(String name) {
        super(name);
    }

    public MemoryDirectory(IFile parent, String name) {
        super(parent, name);
    }

    @Override
    public IFile create(String name) {
        // A taken name returns whatever child holds it, so create after createDirectory with the
        // same name yields the directory.
        IFile file = _childrenByName.get(name);

        if (file == null) {
            file = new MemoryFile(this, name);
            _childrenByName.put(name, file);
        }

        return file;
    }

    public IFile createDirectory(String name) {
        IFile file = _childrenByName.get(name);

        if (file == null) {
            file = new MemoryDirectory(this, name);
            _childrenByName.put(name, file);
        }

        return file;
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public Collection<IFile> list() {
        // Returns the map's live values view, in no fixed order.
        return _childrenByName.values();
    }
}
