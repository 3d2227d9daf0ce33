package com.ibm.tenx.ui.filter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * Collects everything written to it in memory so a filter can read the whole response body back
 * with getBytes.
 */
public class ByteArrayServletOutputStream extends ServletOutputStream {

	private ByteArrayOutputStream _baos = new ByteArrayOutputStream();

	protected ByteArrayServletOutputStream() {
		// exists only for the purposes of setting access to the default
		// constructor
	}

	public void write(int b) throws IOException {
		_baos.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		_baos.write(b, off, len);
	}

	/**
	 * Each call returns a new copy of the bytes written so far.
	 */
	protected byte[] getBytes() {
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
