package com.ibm.tenx.core.util;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the platform: the client library's StreamUtil with failures reported as
 * platform exceptions, plus reading class path resources.
 */
public class StreamUtil {

    protected StreamUtil() {
    }

    /**
     * Closes a stream or reader, ignoring null and any failure to close.
     */
    public static void close(Closeable c) {
        com.ibm.tenx.ws.client.util.StreamUtil.close(c);
    }

    /**
     * Copies everything from the input stream to the output stream; neither is closed.
     * 
     * @throws BaseException if reading or writing fails
     */
    public static void copy(InputStream is, OutputStream os) throws BaseException {
        copy(is, os, false);
    }

    /**
     * Copies everything from the input stream to the output stream.
     * 
     * @param close if true, both streams are closed afterwards, also when the copy fails
     * @throws BaseException if reading or writing fails
     */
    public static void copy(InputStream is, OutputStream os, boolean close) throws BaseException {
        try {
            com.ibm.tenx.ws.client.util.StreamUtil.copy(is, os);
        }
        catch (IOException e) {
            // The IOException is kept as the cause, so the original failure stays in the stack
            // trace.
            throw new BaseException(e);
        }
        finally {
            // This runs in finally, so both streams are closed even when the copy throws.
            if (close) {
                close(is);
                close(os);
            }
        }
    }

    /**
     * Reads the rest of the stream as UTF-8 text and closes it.
     * 
     * @throws BaseException if reading fails
     */
    public static String getString(InputStream is) throws BaseException {
        try {
            return com.ibm.tenx.ws.client.util.StreamUtil.getString(is);
        }
        catch (IOException e) {
            throw new BaseException(e);
        }
    }

    /**
     * Reads a class path resource (for example "com/ibm/tenx/ui/servlet/skins.txt") as UTF-8
     * text.
     * 
     * @throws BaseException if the resource does not exist or cannot be read
     */
    public static String getString(String resource) throws BaseException {
        // A missing resource throws here, unlike getStream, which returns null.
        InputStream is = getStream(resource);
        if (is == null) {
            throw new BaseException("Resource " + resource + " not found!");
        }
        // The stream is not closed here; getString(InputStream) is relied on to close it.
        return getString(is);
    }

    /**
     * Opens a class path resource, looking in the thread's context class loader first and then
     * in the loader of this class. A leading "/" is ignored.
     * 
     * @return the stream, or null if there is no such resource
     */
    public static InputStream getStream(String resource) {
        if (resource == null) {
            return null;
        }
        // ClassLoader resource names take no leading slash, unlike Class.getResource, so
        // "/a/b.txt" is looked up as "a/b.txt".
        if (resource.startsWith("/")) {
            resource = resource.substring(1);
        }
        InputStream is = null;
        // The context loader is tried first because it can see resources that this class's own
        // loader cannot.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // A thread may have no context class loader.
        if (loader != null) {
            is = loader.getResourceAsStream(resource);
        }
        if (is == null) {
            is = StreamUtil.class.getClassLoader().getResourceAsStream(resource);
        }
        return is;
    }

    /**
     * Returns a stream over the UTF-8 bytes of the text.
     */
    public static InputStream toStream(String s) {
        // Null text throws rather than giving an empty stream.
        byte[] bytes = StringUtil.getBytes(s);
        if (bytes == null) {
            throw new BaseRuntimeException("Cannot stream null text!");
        }
        return new ByteArrayInputStream(bytes);
    }
}
