/*
 * Redirects requests for the application root to a start page and passes all other requests down
 * the chain. init takes the target from the "URI" init parameter, or "/app" when that yields null.
 */
package com.ibm.tenx.ui.filter;

import com.ibm.tenx.core.util.StringUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RedirectorFilter implements Filter {
	private String _defaultURI;

	public void init(FilterConfig config) throws ServletException {
		_defaultURI = StringUtil.toString(config.getInitParameter("URI"));
		if (_defaultURI == null)
			_defaultURI = "/app";
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		if (request instanceof HttpServletRequest) {
			String contextPath = ((HttpServletRequest)request).getContextPath();
			String uri = ((HttpServletRequest)request).getRequestURI();
			// With context "/shop", a request for "/shop/" leaves path "/", so it is redirected to
			// "/shop/app" and the chain is skipped.
			String path = uri.substring(contextPath.length());
			if (path.equals("") || path.equals("/")) {
				((HttpServletResponse)response).sendRedirect(contextPath + _defaultURI);
				return;
			}
		}
		chain.doFilter(request, response);
	}

	public void destroy() {
	}
}
