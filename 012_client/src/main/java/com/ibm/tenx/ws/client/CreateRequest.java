package com.ibm.tenx.ws.client;

import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.ws.client.http.RequestMethod;
import com.ibm.tenx.ws.client.http.ServiceResponse;

import java.util.List;

/**
 * Class used to POST to a given url, returning the Content-Location of the response
 */
public class CreateRequest extends ServiceRequest {

	/**
	 * @param baseURL url of entity, identified by pojo's key
	 */
	public CreateRequest(String baseURL) {
		super(baseURL, RequestMethod.POST);
	}

	public String executeRequest(String username, String password) throws WebServiceException {
		setCredentials(username, password);
		return executeRequest();
	}

	public String executeRequest() throws WebServiceException {
		return parseResponse(send());
	}

	/**
	 * Returns an empty string, not null, when the response carries no Content-Location header.
	 */
	protected String parseResponse(ServiceResponse response) {
		List<HttpHeaderValue> headers = response.getHeaderValues();
		String url = "";
		for (HttpHeaderValue v : headers) {
			if (v.getName().equals("Content-Location")) {
				url = v.getValue();
				break;
			}
		}
		return url;
	}
}
