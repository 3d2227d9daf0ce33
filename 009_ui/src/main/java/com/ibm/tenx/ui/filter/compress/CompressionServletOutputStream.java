package com.ibm.tenx.ui.filter.compress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Holds the body a servlet writes in memory, so that CompressionResponseWrapper can decide at the
 * end whether to compress it before sending it.
 */
class CompressionServletOutputStream extends ServletOutputStream {

    private ByteArrayOutputStream _baos = new ByteArrayOutputStream();

    CompressionServletOutputStream() {
    }

    public void write(int b) throws IOException {
        _baos.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        _baos.write(b, off, len);
    }

    /**
     * @return a copy of the bytes written so far.
     */
    byte[] getData() {
        return _baos.toByteArray();
    }

    /**
     * Writing to memory never blocks.
     */
    public boolean isReady() {
        return true;
    }

    /**
     * The stream is always ready, so the listener is told at once that it may write.
     */
    public void setWriteListener(WriteListener writeListener) {
        try {
            writeListener.onWritePossible();
        } catch (IOException e) {
            writeListener.onError(e);
        }
    }
}
