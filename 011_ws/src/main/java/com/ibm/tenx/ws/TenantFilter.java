/*
 * Servlet filter that takes a tenant name from the path segment after the servlet path, stores it
 * as a request attribute and forwards the request to the same path without that segment. Example:
 * servlet path "/ws" and URI "/app/ws/acme/orders" give tenant "acme" and a forward to
 * "/ws/orders". Resource requests, non-HTTP requests and URIs with no slash after the tenant pass
 * down the chain unchanged.
 */
package com.ibm.tenx.ws;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class TenantFilter implements Filter {

	public static final String TENANT_ATTRIBUTE = "tenant";

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException {
		if (request instanceof HttpServletRequest) {
			String url = ((HttpServletRequest) request).getRequestURL().toString();
			if (!WebServiceRequest.isResourceRequest((HttpServletRequest) request, url)) {
				String tenant = getTenant((HttpServletRequest) request);
				if (tenant != null) {
					request.setAttribute(TENANT_ATTRIBUTE, tenant);
					// Returning after the forward keeps the chain from also running for the
					// original request.
					request.getRequestDispatcher(getForward((HttpServletRequest) request)).forward(request, response);
					return;
				}
			}
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}

	protected String getTenant(HttpServletRequest request) {
		String uri = request.getRequestURI();
		String servletPath = request.getServletPath();
		int index = uri.indexOf(servletPath);
		String remainingURI = uri.substring(index + servletPath.length());
		// The remaining text starts with "/"; searching from position 1 skips that slash, so the
		// next one ends the tenant segment.
		index = remainingURI.indexOf("/", 1);
		String tenant = null;
		if (index != -1) {
			// With no second slash, as in "/acme", null is returned and the request is not
			// forwarded.
			tenant = remainingURI.substring(1, index);
		}
		return tenant;
	}

	protected String getForward(HttpServletRequest request) {
		String uri = request.getRequestURI();
		String servletPath = request.getServletPath();
		int index = uri.indexOf(servletPath);
		String remainingURI = uri.substring(index + servletPath.length());
		index = remainingURI.indexOf("/", 1);
		// doFilter calls this only after getTenant has found the slash, so index is not -1 here.
		remainingURI = remainingURI.substring(index);
		return servletPath + remainingURI;
	}


}
