package com.ibm.tenx.ws.client;

import com.ibm.tenx.ws.client.http.RequestMethod;
import com.ibm.tenx.ws.client.http.ServiceResponse;

/**
 * Type of request to perform an action on a remote system, or to retrieve data
 * from a remote system via POST.
 */
public class ActionRequest extends ServiceRequest {

	/**
	 * @param baseURL url of entity, identified by pojo's key
	 */
	public ActionRequest(String baseURL) {
		super(baseURL, RequestMethod.POST);
	}

	public String executeRequest() throws WebServiceException {
		return parseResponse(send());
	}

	public String executeRequest(String username, String password) throws WebServiceException {
		setCredentials(username, password);
		return executeRequest();
	}

	/**
	 * The response is returned as its string form, with no parsing of the body.
	 */
	protected String parseResponse(ServiceResponse response) {
		return response.toString();
	}

}
