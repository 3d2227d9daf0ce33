/*
 * Sends a POST through the inherited send and turns the reply into one entity of type E.
 * executeRequest passes the response to parseResponse, which picks XML or JSON parsing from the
 * Content-Type header. Both parse paths end in the inherited createEntity overloads. The
 * credential overload stores username and password before delegating, so they are in place when
 * send runs.
 */
package com.ibm.tenx.ws.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.ws.client.http.RequestMethod;
import com.ibm.tenx.ws.client.http.ServiceResponse;
import com.ibm.tenx.ws.client.xml.Element;
import com.ibm.tenx.ws.client.xml.InvalidXMLException;
import com.ibm.tenx.ws.client.xml.XMLDocument;

/**
 * Type of request to perform an action on a remote system, or to retrieve data
 * from a remote system via POST.
 */
public abstract class ActionRequestWithEntityOutput<E extends Entity> extends RequestWithEntityParsing<E> {

	/**
	 * Defaults to true and is exposed only through the overridden accessors, for the inherited
	 * parsing code to read.
	 */
	private boolean _fieldsAreAttributes = true;

	/**
	 * @param baseURL url of entity, identified by pojo's key
	 */
	public ActionRequestWithEntityOutput(String baseURL) {
		super(baseURL, RequestMethod.POST);
	}

	@Override
	public boolean isFieldsAreAttributes() {
		return _fieldsAreAttributes;
	}

	@Override
	public void setFieldsAreAttributes(boolean fieldsAreAttributes) {
		_fieldsAreAttributes = fieldsAreAttributes;
	}

	public E executeRequest() throws WebServiceException {

		try {
			return parseResponse(send());
		} catch (InvalidXMLException e) {
			throw new WebServiceException(e);
		}

	}

	private E parseResponse(ServiceResponse response) throws InvalidXMLException {

		// Stays null when no header is named exactly "Content-Type" (a case-sensitive equals), so
		// a reply without that header yields null rather than an error.
		E result = null;
		for (HttpHeaderValue value : response.getHeaderValues()) {
			if (value.getName().equals("Content-Type")) {
				// Any type containing "xml", such as "application/xml" or "text/xml;
				// charset=UTF-8", is read as XML; every other type, including "text/plain", goes
				// to the JSON parser.
				if (value.getValue().indexOf("xml") != -1) {
					result = parseXML(response);
				}
				else {
					result = parseJSON(response);
				}
				break;
			}
		}
		return result;
	}

	public E executeRequest(String username, String password) throws WebServiceException {
		setCredentials(username, password);
		return executeRequest();
	}

	protected E parseXML(ServiceResponse response) throws InvalidXMLException {
		XMLDocument document = new XMLDocument(response.getContent());
		// Only the first child of the document root becomes the entity; any further children are
		// ignored.
		Element child = document.getRoot().getChild(0);
		E pojo = createEntity(child);
		return pojo;
	}

	protected E parseJSON(ServiceResponse response) {
		String content = response.getContent();
		JsonParser parser = new JsonParser();
		JsonElement element = parser.parse(content);
		// Expects the JSON body to wrap the entity in an object under the key "entity".
		E pojo = (E) createEntity(null, element.getAsJsonObject().getAsJsonObject("entity"));
		return pojo;
	}
}
