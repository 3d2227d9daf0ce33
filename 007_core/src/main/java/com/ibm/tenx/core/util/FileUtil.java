package com.ibm.tenx.core.util;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.file.IFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers that work on disk and in-memory files alike ({@link IFile}).
 */
public class FileUtil {

    private static final Map<String, String> CONTENT_TYPES_BY_EXTENSION = new HashMap<String, String>();

    static {
        // Extensions are lower case, and lookups lower-case the name's extension to match them.
        String[][] types = {
            { "css", "text/css" }, { "csv", "text/csv" }, { "gif", "image/gif" }, { "htm", "text/html" },
            { "html", "text/html" }, { "ico", "image/x-icon" }, { "jpeg", "image/jpeg" },
            { "jpg", "image/jpeg" }, { "js", "application/javascript" }, { "json", "application/json" },
            { "pdf", "application/pdf" }, { "png", "image/png" }, { "properties", "text/plain" },
            { "svg", "image/svg+xml" }, { "txt", "text/plain" }, { "xml", "application/xml" },
            { "xsd", "application/xml" }, { "zip", "application/zip" }, { "jar", "application/java-archive" },
            { "java", "text/plain" }, { "woff", "font/woff" }, { "woff2", "font/woff2" },
            { "ttf", "font/ttf" }, { "eml", "message/rfc822" } };
        for (String[] type : types) {
            CONTENT_TYPES_BY_EXTENSION.put(type[0], type[1]);
        }
    }

    private FileUtil() {
    }

    /**
     * Returns the MIME type for the file's name extension, or "application/octet-stream" if it is
     * unknown.
     */
    public static String getContentType(IFile f) {
        String name = f.getName();
        if (name != null) {
            int index = name.lastIndexOf('.');
            if (index != -1) {
                // Only the part after the last period counts, so "a.tar.gz" looks up "gz". This
                // table takes precedence over the JDK's map.
                String type = CONTENT_TYPES_BY_EXTENSION.get(name.substring(index + 1).toLowerCase());
                if (type != null) {
                    return type;
                }
            }
            // The JDK's file name map covers extensions missing from the table, as well as names
            // without a period.
            String type = URLConnection.getFileNameMap().getContentTypeFor(name);
            if (type != null) {
                return type;
            }
        }
        return "application/octet-stream";
    }

    /**
     * Makes text usable as a file name by replacing the characters file systems reject
     * (\ / : * ? " &lt; &gt; | and control characters) with '_' and removing trailing periods
     * and spaces.
     */
    public static String forFileName(String s) {
        if (s == null) {
            return null;
        }
        // Trims first, then replaces, then strips trailing periods and spaces: "report: Q1..."
        // gives "report_ Q1".
        String name = s.trim().replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").replaceAll("[. ]+$", "");
        // A name left empty, such as "..." or "", becomes "_".
        return name.length() == 0 ? "_" : name;
    }

    /**
     * Lists the contents of a directory, sorted by name.
     * 
     * @param includeFiles if true, files are listed
     * @param includeDirectories if true, directories are listed
     * @param recursive if true, the contents of subdirectories are listed too
     * @param pattern if not null, only entries whose names match it are listed (subdirectories are
     *          searched whatever their names)
     */
    public static List<IFile> getListing(IFile dir, boolean includeFiles, boolean includeDirectories,
            boolean recursive, Pattern pattern) {
        List<IFile> listing = new ArrayList<IFile>();
        // Sorted as a copy, so the list returned by the directory is not changed.
        List<IFile> children = new ArrayList<IFile>(dir.list());
        Collections.sort(children, new Comparator<IFile>() {
            @Override
            public int compare(IFile f1, IFile f2) {
                // The comparison is case-sensitive, so upper-case names sort before lower-case
                // ones. A null name throws NullPointerException.
                return f1.getName().compareTo(f2.getName());
            }
        });
        for (IFile child : children) {
            // The pattern must match the whole name, not part of it.
            boolean matches = pattern == null || pattern.matcher(child.getName()).matches();
            if (child.isDirectory()) {
                if (includeDirectories && matches) {
                    listing.add(child);
                }
                // Subdirectories are searched whether or not they match. Each directory comes just
                // before its own contents.
                if (recursive) {
                    listing.addAll(getListing(child, includeFiles, includeDirectories, true, pattern));
                }
            }
            else if (includeFiles && matches) {
                listing.add(child);
            }
        }
        return listing;
    }

    /**
     * Reads a file as UTF-8 text.
     */
    public static String getString(IFile f) throws FileException {
        InputStream is = f.getInputStream();
        try {
            return com.ibm.tenx.ws.client.util.StreamUtil.getString(is);
        }
        catch (IOException e) {
            throw new FileException(e);
        }
    }

    /**
     * Writes text to a file in UTF-8, creating its directory if needed.
     * 
     * @param overwrite if false, an existing file is not replaced and an exception is thrown
     */
    public static void write(IFile f, String content, boolean overwrite) throws FileException {
        write(f, content, "UTF-8", overwrite);
    }

    /**
     * Writes text to a file in UTF-8, creating its directory if needed.
     * 
     * @param overwrite if false, an existing file is not replaced and an exception is thrown
     */
    public static void write(File f, String content, boolean overwrite) throws FileException {
        write(new DiskFile(f), content, "UTF-8", overwrite);
    }

    /**
     * Writes text to a file in the given character encoding, creating its directory if needed.
     * 
     * @param overwrite if false, an existing file is not replaced and an exception is thrown
     */
    public static void write(File f, String content, String encoding, boolean overwrite) throws FileException {
        write(new DiskFile(f), content, encoding, overwrite);
    }

    private static void write(IFile f, String content, String encoding, boolean overwrite) throws FileException {
        // Checked before the directory test, so with overwrite false an existing directory is
        // reported as already existing.
        if (f.exists() && !overwrite) {
            throw new FileException(CoreMessages.X_ALREADY_EXISTS.args(f.getName()));
        }
        if (f.exists() && f.isDirectory()) {
            throw new FileException(CoreMessages.X_IS_A_DIRECTORY.args(f.getName()));
        }
        IFile parent = f.getParent();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream os = f.getOutputStream();
        try {
            // Null content writes an empty file. An unknown encoding raises an IOException and
            // ends up as a FileException.
            os.write((content == null ? "" : content).getBytes(encoding));
            os.flush();
        }
        catch (IOException e) {
            throw new FileException(e);
        }
        finally {
            // The stream is closed whether or not writing failed.
            StreamUtil.close(os);
        }
    }

    /**
     * Copies a file, or a directory with all its contents, to the target, replacing what is there.
     */
    public static void copy(IFile source, IFile target) throws FileException {
        if (source.isDirectory()) {
            // Files in the target that the source lacks are kept. Same-named files are replaced.
            target.mkdirs();
            for (IFile child : source.list()) {
                copy(child, target.create(child.getName()));
            }
        }
        else {
            IFile parent = target.getParent();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // The input stream is handed over; it is closed by the copy below.
            copy(source.getInputStream(), target);
        }
    }

    private static void copy(InputStream is, IFile target) throws FileException {
        OutputStream os = null;
        try {
            os = target.getOutputStream();
            com.ibm.tenx.ws.client.util.StreamUtil.copy(is, os);
        }
        catch (IOException e) {
            throw new FileException(e);
        }
        finally {
            // The input is closed even when the target stream cannot be opened.
            StreamUtil.close(is);
            StreamUtil.close(os);
        }
    }

    /**
     * Deletes a file, or a directory with all its contents.
     * 
     * @throws FileException if something could not be deleted
     */
    public static void delete(IFile f) throws FileException {
        if (f.isDirectory()) {
            // Children are deleted first, because a directory must be empty to be deleted. The
            // first child that cannot be deleted stops the whole run.
            for (IFile child : f.list()) {
                delete(child);
            }
        }
        f.delete();
        // Success is judged by whether the file still exists afterwards, not by the result of
        // delete.
        if (f.exists()) {
            throw new FileException("Unable to delete " + f + "!");
        }
    }

    /**
     * Extracts a zip file into a directory, creating the subdirectories its entries name.
     * 
     * @throws FileException if the zip cannot be read, a file cannot be written, or an entry's
     *           name leads outside the directory
     */
    public static void unzipFile(IFile zip, IFile dir) throws FileException {
        ZipInputStream zis = new ZipInputStream(zip.getInputStream());
        try {
            for (ZipEntry entry = zis.getNextEntry(); entry != null; entry = zis.getNextEntry()) {
                IFile target = dir;
                // Backslashes count as separators too, so zips made on Windows create their
                // subdirectories.
                for (String segment : entry.getName().replace('\\', '/').split("/")) {
                    // A ".." segment anywhere rejects the entry, so no entry can reach outside
                    // dir. Empty and "." segments are skipped, so names that start with "/" still
                    // land inside dir.
                    if (segment.equals("..")) {
                        throw new FileException(CoreMessages.INVALID_FILE_NAME.args(entry.getName()));
                    }
                    if (segment.length() > 0 && !segment.equals(".")) {
                        target = target.create(segment);
                    }
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                }
                else if (target != dir) {
                    target.getParent().mkdirs();
                    OutputStream os = target.getOutputStream();
                    try {
                        // The zip stream ends at the end of the current entry, so only this
                        // entry's bytes are copied.
                        com.ibm.tenx.ws.client.util.StreamUtil.copy(zis, os);
                    }
                    finally {
                        // Closes only the output. The zip stream stays open for the next entry.
                        StreamUtil.close(os);
                    }
                }
                zis.closeEntry();
            }
        }
        catch (IOException e) {
            throw new FileException(e);
        }
        finally {
            StreamUtil.close(zis);
        }
    }

    /**
     * Checks that the directory exists.
     * 
     * @throws BaseRuntimeException if it is null, does not exist or is not a directory
     */
    public static void assertValidDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            throw new BaseRuntimeException(CoreMessages.X_DOES_NOT_EXIST.args(dir));
        }
        if (!dir.isDirectory()) {
            throw new BaseRuntimeException(CoreMessages.X_IS_NOT_A_DIRECTORY.args(dir));
        }
    }
}
