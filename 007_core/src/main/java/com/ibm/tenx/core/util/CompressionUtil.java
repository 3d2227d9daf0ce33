/*
 * Gzips bytes in memory, turning any IOException into an unchecked BaseRuntimeException.
 */
package com.ibm.tenx.core.util;

import com.ibm.tenx.core.exception.BaseRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Compression of response bodies.
 */
public class CompressionUtil {

    private CompressionUtil() {
    }

    /**
     * Compresses the data in gzip format, as sent with "Content-Encoding: gzip".
     */
    public static byte[] compress(byte[] data) {
        try {
            // The initial buffer is a quarter of the input, at least 64 bytes: 1000 bytes give
            // 250.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.max(data.length / 4, 64));
            GZIPOutputStream gzip = new GZIPOutputStream(baos);
            gzip.write(data);
            // Closing writes the gzip trailer, so it must come before toByteArray.
            gzip.close();
            return baos.toByteArray();
        }
        catch (IOException e) {
            throw new BaseRuntimeException(e);
        }
    }
}
