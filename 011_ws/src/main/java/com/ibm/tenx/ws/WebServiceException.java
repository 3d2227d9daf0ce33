/*
 * Exception carrying an HTTP status code and extra response headers for a failed web service call.
 * Constructors either take a status with an explicit reason, map a status to a default message,
 * build a 405 with an Allow header listing the permitted methods, or copy the message and code of
 * a ServiceException. Headers are kept in a map that callers can add to and read back by name.
 */
package com.ibm.tenx.ws;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.db.ServiceException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

public class WebServiceException extends BaseException {

	/**
	 * One value per header name; setting a name again replaces its value.
	 */
	private Map<String, String> _headers = new HashMap<String, String>();

	public WebServiceException(int errorCode) {
		this(errorCode, getDescription(errorCode));
	}

	public WebServiceException(int errorCode, Object reason) {
		super(reason);
		setErrorCode(errorCode);
	}

	public WebServiceException(Collection<RequestMethod> allowedMethods) {
		this(HttpServletResponse.SC_METHOD_NOT_ALLOWED, getDescription(HttpServletResponse.SC_METHOD_NOT_ALLOWED));
		// The separator goes before every method except the first, so GET and POST give the Allow
		// value "GET, POST"; an empty collection gives an empty value.
		StringBuffer recognizedMethods = new StringBuffer();
		for (RequestMethod aMethod : allowedMethods) {
			if (recognizedMethods.length() > 0) {
				recognizedMethods.append(", ");
			}
			recognizedMethods.append(aMethod.name());
		}

		setHeader(HttpHeader.ALLOW.getName(), recognizedMethods.toString());
	}

	public WebServiceException(RequestMethod[] allowedMethods) {
		// Same as the collection form, taking an array; the listed order follows the array.
		this(HttpServletResponse.SC_METHOD_NOT_ALLOWED, getDescription(HttpServletResponse.SC_METHOD_NOT_ALLOWED));
		StringBuffer recognizedMethods = new StringBuffer();
		for (RequestMethod aMethod : allowedMethods) {
			if (recognizedMethods.length() > 0) {
				recognizedMethods.append(", ");
			}
			recognizedMethods.append(aMethod.name());
		}

		setHeader(HttpHeader.ALLOW.getName(), recognizedMethods.toString());
	}

	public WebServiceException(int errorCode, Object reason, Throwable cause) {
		super(reason, cause);
		setErrorCode(errorCode);
	}

	public WebServiceException(ServiceException e) {
		// The ServiceException's code is copied as is, so the status need not be one of the codes
		// mapped in getDescription.
		super(e.getMessage(), e);
		this.setErrorCode(e.getErrorCode());
	}

	/**
	 * Maps common client error statuses to matching messages, with 413 mapped to the file-too-big
	 * message; any other code, including 500, falls back to the general system error message.
	 */
	private static Object getDescription(int errorCode) {
		switch (errorCode) {
		case HttpServletResponse.SC_BAD_REQUEST:
			return AppMessages.BAD_REQUEST;
		case HttpServletResponse.SC_UNAUTHORIZED:
			return AppMessages.UNAUTHORIZED;
		case HttpServletResponse.SC_FORBIDDEN:
			return AppMessages.FORBIDDEN;
		case HttpServletResponse.SC_NOT_FOUND:
			return AppMessages.NOT_FOUND;
		case HttpServletResponse.SC_METHOD_NOT_ALLOWED:
			return AppMessages.METHOD_NOT_ALLOWED;
		case HttpServletResponse.SC_NOT_ACCEPTABLE:
			return AppMessages.NOT_ACCEPTABLE;
		case HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE:
			return AppMessages.FILE_TOO_BIG;
		case HttpServletResponse.SC_PRECONDITION_FAILED:
			return AppMessages.PRECONDITION_FAILED;
		case HttpServletResponse.SC_CONFLICT:
			return AppMessages.CONFLICT_DESCRIPTION;
		default:
			return AppMessages.A_SYSTEM_ERROR_HAS_OCCURRED;
		}
	}

	public void setHeader(String name, String value) {
		_headers.put(name, value);
	}

	public Set<String> getHeaderNames() {
		return _headers.keySet();
	}

	public String getHeader(String name) {
		return _headers.get(name);
	}


}
