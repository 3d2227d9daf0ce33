package com.ibm.tenx.ws.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ibm.tenx.ws.client.http.Cookie;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.ws.client.http.HttpUtil;
import com.ibm.tenx.ws.client.http.RequestMethod;
import com.ibm.tenx.ws.client.http.ServiceResponse;
import com.ibm.tenx.ws.client.util.DateUtil;
import com.ibm.tenx.ws.client.util.StringUtil;
import com.ibm.tenx.ws.client.xml.Element;
import com.ibm.tenx.ws.client.xml.InvalidXMLException;
import com.ibm.tenx.ws.client.xml.XMLDocument;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Request object for reading Entity objects
 * 
 */
public abstract class ReadRequest<E extends Entity>
  extends RequestWithEntityParsing<E>
{
  /**
   * Constructor.
   * 
   * @param baseURL the URL for the service
   * @param fieldAreAttributes whether entity fields are given as XML attributes
   */
  protected ReadRequest(String baseURL, boolean fieldAreAttributes)
  {
    super(baseURL, RequestMethod.GET);
    setFieldsAreAttributes(fieldAreAttributes);
  }

  /**
   * Constructor.
   * 
   * @param baseURL the URL for the service
   */
  protected ReadRequest(String baseURL)
  {
    this(baseURL, true);
  }

  /**
   * Makes an HTTP request to the given URL with request method GET.
   * 
   * @param url the url of the RESTful web service
   * @param cookies cookies containing authentication information (may be null)
   */
  @Override
  public ServiceResponse execute(String url, Cookie... cookies)
    throws WebServiceException
  {
    ServiceResponse response = null;
    // Parameters are appended before sending, so the URL sent always carries the current query
    // values; calling this twice on an already extended URL would add them again.
    url = appendParameters(url);
    String requestString = null;
    // The same media type is sent as both Content-Type and Accept, so the server is asked to
    // answer in the format the request declares.
    String contentType = _mediaType.getType();
    String accept = contentType;
    HttpHeaderValue[] headerValues = null;
    // With no custom headers the array stays null rather than empty.
    if(!_headers.isEmpty()) {
      headerValues = new HttpHeaderValue[_headers.size()];
      int index = 0;
      for(String header : _headers.keySet()) {
        String value = _headers.get(header);
        headerValues[index] = new HttpHeaderValue(header, value);
        index++;
      }
    }
    try {
      // A GET carries no body, so the request string is always null here.
      response = HttpUtil.sendRequest(url, RequestMethod.GET, requestString, contentType, accept, headerValues, cookies);
    } catch (Exception e) {
      // Any failure during sending, checked or not, is wrapped so callers only see
      // WebServiceException.
      throw new WebServiceException(e);
    } 
    // The last response is recorded before the status check, so a failed response is still
    // available to callers after the exception.
    setLastResponse(response);
    if(!response.isOkay()) {
      throw new WebServiceException(response.getStatus(), response.getError());
    }
    return response;
  }

  /**
   * Appends the parameter key-value pairs to the given URL
   * 
   * @param url URL to which to append parameters
   * @return URL with parameter string
   */
  private String appendParameters(String url)
  {
    // With no parameters the URL comes back unchanged, with no trailing "?".
    if(!_values.isEmpty()) {
      StringBuffer readDirectives = new StringBuffer();
      for(String param : _values.keySet()) {
        // The separator goes before every pair but the first, so no leading or trailing '&'
        // appears; for a=1 and b=2 the result is "a=1&b=2".
        if(readDirectives.length() > 0) {
          readDirectives.append('&');
        }
        readDirectives.append(param);
        readDirectives.append('=');
        Object value = _values.get(param);
        // Only keys registered as simple-date keys whose value is a Date get the simple date
        // format; every other value, including a Date under another key, goes through the generic
        // URL parameter conversion.
        if (_simpleDateKeys.contains(param)
            && value instanceof Date)
        {
          readDirectives.append(DateUtil.formatSimpleDate((Date)value));
        }
        else
        {
          readDirectives.append(StringUtil.toURLParameter(value));
        }
      }
      // If the URL already has a query string the new pairs are joined with '&' instead of
      // starting a second '?'.
      if(url.indexOf("?") == -1) {
        url = url + "?" + readDirectives;  
      }
      else {
        url = url + "&" + readDirectives; 
      }
    }
    return url;
  }

  /**
   * Gets the full URL for this GET request, including ? and query parameters
   * 
   * @return URL for this GET request
   */
  public String getTotalURL()
  {
    String baseURL = getURL();
    return appendParameters(baseURL);
  }

  /**
   * Returns the "where" clause (the value tied to the _where parameter key)
   * 
   * @return String value for the "where" clause, or null if not present.
   */
  public String getWhereClause()
  {
    // The value may be any object; it is returned through toString, not as stored.
    Object value = _values.get("_where");
    if (value != null) {
      return value.toString();
    } 
    return null;
  }

  /**
   * Returns the "include" clause (the value tied to the _include parameter key)
   * 
   * @return String value for the "include" clause, or null if not present.
   */
  public String getIncludeClause()
  {
    Object value = _values.get("_include");
    if (value != null) {
      return value.toString();
    } 
    return null;
  }

  /**
   * Returns the "exclude" clause (the value tied to the _exclude parameter key)
   * 
   * @return String value for the "exclude" clause, or null if not present.
   */
  public String getExcludeClause()
  {
    Object value = _values.get("_exclude");
    if (value != null) {
      return value.toString();
    } 
    return null;
  }

  /**
   * Executes a request which returns a list of server entity objects (essentially
   * pojos with two maps: field key to value and field key to list of sub objects)
   * 
   * @return list of the specified server entity class
   * @throws WebServiceException on service request execution failure
   */
  public List<E> executeRequest()
    throws WebServiceException
  {
    try {
      // XML parse errors are wrapped so this method only throws WebServiceException.
      return parseResponse(send());
    } catch (InvalidXMLException e) {
      throw new WebServiceException(e);
    }
  }

  /**
   * Executes a request which returns a list of server entity objects (essentially
   * pojos with two maps: field key to value and field key to list of sub objects)
   * 
   * @param username user name used for the request
   * @param password password used for the request
   * @return list of the specified server entity class
   * @throws WebServiceException on service request execution failure
   */
  public List<E> executeRequest(String username, String password)
    throws WebServiceException
  {
    setCredentials(username, password);
    return executeRequest();
  }

  private List<E> parseResponse(ServiceResponse response) throws InvalidXMLException {
    List<E> result = null;
    // Only the first Content-Type header decides the format; if none is present the result is
    // null, not an empty list.
    for(HttpHeaderValue value : response.getHeaderValues()) {
      // The header name match is case sensitive.
      if(!value.getName().equals("Content-Type")) {
        continue;
      }
      // Any content type containing "xml" is parsed as XML; every other type, including plain
      // text, is handed to the JSON parser.
      if(value.getValue().indexOf("xml") != -1) {
        result = parseXML(response);
      }
      else {
        result = parseJSON(response);
      }
      break;
    }
    return result;
  }
  /**
   * Creates instances of E from the given response. The XML content should be a
   * single entity or a list of entities.
   * 
   * @param response response whose content is the XML form of either a complete
   * entity object, or of a list of server entity objects
   * @return list of entity object instances
   * @throws InvalidXMLException if given XML is invalid
   */
  protected List<E> parseXML(ServiceResponse response)
    throws InvalidXMLException
  {
    XMLDocument document = new XMLDocument(response.getContent());
    List<E> pojos = new ArrayList<E>();
    // A root with no child elements can only be a single entity whose fields, if any, are
    // attributes.
    if (document.getRoot().hasChildren()) {
      // A throwaway instance is made only to compare its class's simple name with the root element
      // name, case ignored.
      E e = newInstance();
      if (e.getClass().getSimpleName().equalsIgnoreCase(document.getRoot().getName()))
      {
        // root element is a single entity
        e = createEntity(document.getRoot());
        // Elements that produced no fields are dropped rather than added as empty entities.
        if (e != null) {
          pojos.add(e);
        }
      }
       else {
        // root element is a list of entities
        for (Element child : document.getRoot().getChildren()) {
          E pojo = createEntity(child);
          if (pojo != null) {
            pojos.add(pojo);
          }
        }
      }
    }
    else {
      E pojo = createEntity(document.getRoot());
      if (pojo != null) {
        pojos.add(pojo);
      }
    }
    return pojos;
  }

  protected List<E> parseJSON(ServiceResponse response) {
    List<E> pojos = new ArrayList<E>();
    String content = response.getContent();
    JsonParser parser = new JsonParser();
    // Content that is not valid JSON makes the parser throw an unchecked exception, not
    // InvalidXMLException.
    JsonElement element = parser.parse(content);

    if (element.isJsonArray()) {
      JsonArray array = element.getAsJsonArray();
      for (JsonElement e : array) {
        // A null attribute makes createEntity build an instance of E, so the cast holds.
        E pojo = (E) createEntity(null, e);
        if (pojo != null) {
          pojos.add(pojo);
        }
      }
    }
    else {
      E pojo = (E) createEntity(null, element);
      if (pojo != null) {
        pojos.add(pojo);
      }
    }

    return pojos;
  }
}
