package com.ibm.tenx.ui.filter.compress;

import com.ibm.tenx.ui.filter.ByteArrayServletOutputStream;

/**
 * Holds the body a servlet writes in memory, so that CompressionResponseWrapper can decide at the
 * end whether to compress it before sending it.
 */
class CompressionServletOutputStream extends ByteArrayServletOutputStream {

    /**
     * @return a copy of the bytes written so far.
     */
    byte[] getData() {
        // Package-private, so only classes of this package read the buffered body.
        return getBytes();
    }
}
