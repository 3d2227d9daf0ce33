package com.ibm.tenx.ui.filter.compress;

import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.CompressionUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A wrapper for {@link HttpServletResponse}s which manages gzip compression.
 *
 *
 */
class CompressionResponseWrapper extends HttpServletResponseWrapper {

    private static final Logger s_log = Logger.getLogger(CompressionFilter.class);

    private HttpServletResponse _response;
    private CompressionServletOutputStream _outputStream;
    private PrintWriter _writer;
    private boolean _redirected;
    private boolean _compressed;
    private long _t0;
    private long _responseTime;
    private boolean _force;

    CompressionResponseWrapper(HttpServletResponse response, boolean force) {
        super(response);
        _response = response;
        _force = force;

        _t0 = System.currentTimeMillis();
        s_log.debug("Processing request...");
    }

    /**
     * Every write, including writes through getWriter, goes to this in-memory stream and not to
     * the real response.
     */
    public ServletOutputStream getOutputStream() throws IOException {
        if (_outputStream == null) {
            _outputStream = new CompressionServletOutputStream();
        }
        return _outputStream;
    }

    public PrintWriter getWriter() throws IOException {
        if (_writer == null) {
            // The writer encodes with the character encoding the response declares.
            _writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), getCharacterEncoding()));
        }
        return _writer;
    }

    public void setContentLength(int length) {
        // a no-op order to avoid the exception that arises from doing
        // write(byte[]) after setContentLength(int) - since we are changing the content length
        // via compression, we can't let the user set it.
    }

    /*
     * This method is implemented such that the _redirected flag is set if
     * and only if a call to <code>sendRedirect</code> succeeds.
     */
    public void sendRedirect(String location) throws IOException {
        // The flag is set only after the redirect call returns, so finish skips writing the body
        // only when the redirect actually went out.
        super.sendRedirect(location);
        _redirected = true;
    }

    public void setHeader(String name, String value) {
        // If downstream code already marked the body as gzip, finish sends it as it is and does
        // not compress it again.
        if (name.equalsIgnoreCase("content-encoding") && value.equalsIgnoreCase("gzip")) {
            _compressed = true;
        }
        super.setHeader(name, value);
    }

    public void flushBuffer() throws IOException {
        // This flushes only the buffer, so the real response is not committed until finish runs.
        getOutputStream().flush();
    }

    void finish(int threshold) throws IOException {
        if (_redirected) {
            s_log.debug("user was issued a redirect");
            return;
        }

        // Text still held in the writer has to reach the byte buffer before getData is read.
        if (_writer != null) {
            _writer.flush();
        }

        //
        // Store the content type from the response
        //
        String contentType = getContentType();
        if (contentType != null) {
        	_response.setContentType(contentType);
        }
        String characterEncoding = getCharacterEncoding();
        if (characterEncoding != null) {
        	_response.setCharacterEncoding(characterEncoding);
        }

        byte[] data = ((CompressionServletOutputStream)getOutputStream()).getData();
        int contentLength = data.length;

        long t1 = System.currentTimeMillis();
        _responseTime = t1 - _t0;
        if (_compressed) { // already compressed
            s_log.debug("Response already compressed: " + contentLength + " (" + _responseTime + " ms)");
            _response.setContentLength(contentLength);
            ServletOutputStream os = _response.getOutputStream();
            os.write(data);
            os.flush();
        } else {
            s_log.debug("Uncompressed response: " + contentLength + " (" + _responseTime + " ms)");

	        //
	        // Don't compress if is small (below a specific threshold),
	        // unless compression is forced.
	        //
			boolean compress = false;
	        boolean xmlOrJson = false;

	        if (contentType != null) {
		        String lc = contentType.toLowerCase();
		        if (lc.indexOf("text/xml") != -1 || lc.indexOf("application/xml") != -1 || lc.indexOf("application/json") != -1)
		        {
		        	xmlOrJson = true; // a response that allows compression
		        }
	        }

	        if (_force) {
	        	compress = true;
	        } else if (xmlOrJson && (threshold <= 0 || contentLength > threshold)) {
	        	compress = true;
	        }

	        if (compress) {
	            data = CompressionUtil.compress(data);
	            int compressedLength = data.length;
	            // This is the compressed size as a percentage of the original. For example, 1000
	            // bytes down to 250 gives 25. The zero check avoids dividing by zero on an empty
	            // body.
	            int pct = contentLength == 0 ? 0 : 100 * compressedLength / contentLength;
	            s_log.debug("Compressed response: " + compressedLength + " (" + pct + "% of original size)");
	            _response.setHeader("Content-Encoding", "gzip");
	            _response.setContentLength(compressedLength);
	            ServletOutputStream os = _response.getOutputStream();
	            os.write(data);
	            os.flush();
	        } else {
	        	if (xmlOrJson) {
		            s_log.debug("Uncompressed " + contentType + " response: " + contentLength + " (" + _responseTime + " ms)");
	
		            //
		            // Send the uncompressed response through the writer.
		            //
		            PrintWriter writer = _response.getWriter();
		            // The bytes are decoded and written again in the response's character encoding,
		            // so the length is the byte count.
		            String s = new String(data, characterEncoding);
		            _response.setContentLength(data.length);
		            writer.print(s);
		            writer.flush();
	        	} else {
	        		s_log.debug("Uncompressable response: " + contentLength + " (" + _responseTime + " ms)");

	        		ServletOutputStream os = _response.getOutputStream();
		            _response.setContentLength(data.length);
		            os.write(data);
		            os.flush();
	        	}
	        }
        }
    }

    public long getResponseTime() {
        return _responseTime;
    }
}
