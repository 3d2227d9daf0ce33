/*
 * Singleton factory for in-memory files and directories. The unnamed variants draw from one
 * counter shared by both, so successive calls give Unnamed_0, Unnamed_1 and so on, while the named
 * variants leave the counter alone.
 */
package com.ibm.tenx.core.file;

public class FileManager {

    private static final FileManager s_instance = new FileManager();

    private long _nextId = 0;

    private FileManager() {}

    public static FileManager getInstance() {
        return s_instance;
    }

    public IFile newMemoryFile() {
        return newMemoryFile("Unnamed_" + _nextId++);
    }

    public IFile newMemoryDirectory() {
        return newMemoryDirectory("Unnamed_" + _nextId++);
    }

    public IFile newMemoryFile(String name) {
        return new MemoryFile(name);
    }

    public IFile newMemoryDirectory(String name) {
        return new MemoryDirectory(name);
    }
}
