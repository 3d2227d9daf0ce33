/*
 * Keeps one process-wide, ordered list of directory strings that callers add to and read back.
 */
package com.ibm.tenx.db.metadata;

import java.util.ArrayList;
import java.util.List;

public class MetadataRegistry {

    private static List<String> s_directories = new ArrayList<>();

    public static void register(String dir) {
        // Duplicates and null are appended as given.
        s_directories.add(dir);
    }

    public static List<String> getDirectories() {
        // Returns the shared list itself, so later registrations appear in it.
        return s_directories;
    }

}
