/*
 * Sends an HTTP DELETE and returns the row count that the server reports under "rowsAffected". The
 * reply format is chosen from the request's own _mediaType, not from the response headers.
 */
package com.ibm.tenx.ws.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.tenx.ws.client.http.RequestMethod;
import com.ibm.tenx.ws.client.http.ServiceResponse;
import com.ibm.tenx.ws.client.xml.InvalidXMLException;
import com.ibm.tenx.ws.client.xml.XMLDocument;

public class DeleteRequest extends ServiceRequest {

	public DeleteRequest(String baseURL) {
		super(baseURL, RequestMethod.DELETE);
	}

	public int executeRequest() throws WebServiceException {
		try {
			return parseResponse(send());
		}
		catch (InvalidXMLException e) {
			throw new WebServiceException(e);
		}
	}

	public int executeRequest(String username, String password) throws WebServiceException {
		setCredentials(username, password);
		return executeRequest();
	}

	protected int parseResponse(ServiceResponse response) throws InvalidXMLException {
		// Any media type whose type string contains "xml" takes the XML path; every other type is
		// read as JSON.
		if (_mediaType.getType().indexOf("xml") != -1) {
			int result = -1;
			XMLDocument document = new XMLDocument(response.getContent());
			// The rowsAffected text must parse as an int, or a NumberFormatException escapes
			// uncaught.
			result = Integer.parseInt(document.getValue("rowsAffected").toString());
			return result;
		}
		else {
			JsonParser parser = new JsonParser();
			JsonObject obj = parser.parse(response.getContent()).getAsJsonObject();
			// Gson's toString gives JSON text, so the number 3 yields "3", but the string "3"
			// yields a quoted "\"3\"" that parseInt rejects.
			String number = obj.get("rowsAffected").toString();
			return Integer.parseInt(number);		
		}
	}
}
