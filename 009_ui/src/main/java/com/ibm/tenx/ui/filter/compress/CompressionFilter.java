package com.ibm.tenx.ui.filter.compress;

import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.core.http.MediaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This single servlet filter checks to see whether the browser wants
 * compressed data, and if so, compresses the output and sets the appropriate
 * headers.
 * <p>
 * Otherwise, the wrapped resource or servlet is called.
 *
 */

public class CompressionFilter implements Filter {

	/**
	 * These are static settings, so setEnabled and setThreshold change every instance of the
	 * filter at once.
	 */
	private static boolean s_enabled = true;
	private static int s_threshold = 1024;
	private static List<String> s_contentTypesToCompress = new ArrayList<String>();

	//
	// Add initial default types we want to compress.
	//
	static {
		s_contentTypesToCompress.add(MediaType.JSON.getType());
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		// nothing to do
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		boolean compress = false;
		boolean force = false;

		// Requests ending in ".cache.html" are always compressed and are not checked against
		// Accept-Encoding. Any other request is compressed only when its type matches and the
		// client accepts gzip.
		if (s_enabled && (request instanceof HttpServletRequest) && (response instanceof HttpServletResponse)) {
			if (((HttpServletRequest)request).getRequestURI().toLowerCase().endsWith(".cache.html")) {
				compress = true;
				force = true;
			} else {
				//
				// Use the Accept header (or the request content type) to
				// decide whether the content type is one we want to compress,
				// and if so, see if the user-agent accepts gzip encoding.
				//
				String contentType = ((HttpServletRequest)request).getHeader(HttpHeader.ACCEPT.getName());
				if (contentType == null || contentType.equals("*/*")) { // could be other '*' combinations
					contentType = request.getContentType();
				}

				if (contentType != null) {
					for (String contentTypeToCompress : s_contentTypesToCompress) {
						// This is a substring match on the lowercased header, so an Accept that
						// lists JSON among several types still matches.
						if (contentType.toLowerCase().indexOf(contentTypeToCompress) != -1) {
							//
							// Now find the ACCEPT_ENCODING header, regardless of case.
							//
							Enumeration<String> e = ((HttpServletRequest)request).getHeaderNames();
							while (e.hasMoreElements()) {
								String headerName = e.nextElement();
								if (headerName.equalsIgnoreCase(HttpHeader.ACCEPT_ENCODING.getName())) {
									if (((HttpServletRequest)request).getHeader(headerName).toLowerCase().indexOf("gzip") != -1) {
										compress = true;
									}
									// Only the first header whose name matches the Accept-Encoding
									// name, ignoring case, is checked.
									break;
								}
							}
						}
						if (compress) {
							break;
						}
					}
				}
			}
		}

		if (compress) {
			//
			// Buffer the response in a CompressionResponseWrapper.
			//
			CompressionResponseWrapper wrapper = new CompressionResponseWrapper((HttpServletResponse)response, force);
			try {
				chain.doFilter(request, wrapper);
			} finally {
				// Runs in finally so the buffered body still reaches the real response when a
				// later filter or servlet throws.
				wrapper.finish(s_threshold);
			}
		} else {
			chain.doFilter(request, response);
		}
	}

	public void destroy() {
		// nothing to do
	}

	public static void setThreshold(int threshold) {
		s_threshold = threshold;
	}

	public static void setEnabled(boolean enabled) {
		s_enabled = enabled;
	}
}
