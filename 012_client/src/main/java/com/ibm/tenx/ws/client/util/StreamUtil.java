package com.ibm.tenx.ws.client.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class StreamUtil {

    protected StreamUtil() {
    }

    /**
     * Closes a stream or reader, ignoring null and any failure to close.
     */
    public static void close(Closeable c) {
        // Failures are swallowed so this can run in a finally block without hiding the exception
        // already in flight.
        if (c != null) {
            try {
                c.close();
            }
            catch (IOException ignore) {
            }
        }
    }

    /**
     * Copies everything from the input stream to the output stream; neither is closed.
     */
    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = is.read(buffer); n != -1; n = is.read(buffer)) {
            os.write(buffer, 0, n);
        }
        // The output is flushed but left open; the input is read to its end.
        os.flush();
    }

    /**
     * Reads the rest of the stream and decodes it as UTF-8; the stream is closed afterwards.
     * A null stream gives null.
     */
    public static String getString(InputStream is) throws IOException {
        if (is == null) {
            return null;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            copy(is, baos);
            return new String(baos.toByteArray(), "UTF-8");
        }
        finally {
            // The input is closed even when reading fails.
            close(is);
        }
    }
}
