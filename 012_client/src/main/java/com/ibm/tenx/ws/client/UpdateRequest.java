/*
 * Sends a PUT request built by ServiceRequest and returns the number of rows the server reports as
 * affected. executeRequest goes through send, so the credentials and authentication method set
 * beforehand decide how the request is authenticated. The response body is read as XML when the
 * media type string contains "xml", otherwise as JSON, and its rowsAffected value is parsed as an
 * int.
 */
package com.ibm.tenx.ws.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ibm.tenx.ws.client.http.RequestMethod;
import com.ibm.tenx.ws.client.http.ServiceResponse;
import com.ibm.tenx.ws.client.xml.InvalidXMLException;
import com.ibm.tenx.ws.client.xml.XMLDocument;

public class UpdateRequest extends ServiceRequest
{  
  public UpdateRequest(String baseURL)
  {
    super(baseURL, RequestMethod.PUT);
  }
  
  public int executeRequest() throws WebServiceException
  {
    
    try
    {
      return parseResponse(send());
    }
    catch (InvalidXMLException e)
    {
      // XML parse failures are wrapped so callers only need to handle WebServiceException.
      throw new WebServiceException(e);
    }
  }
  
  public int executeRequest(String username, String password)  throws WebServiceException
  {
    // Stores the credentials on the request, so later executeRequest() calls reuse them.
    setCredentials(username, password);
    return executeRequest();
  }
  
  
  protected int parseResponse(ServiceResponse response) throws InvalidXMLException
  {    
    if (_mediaType.getType().indexOf("xml") != -1)
    {
      int result = -1;
      XMLDocument document = new XMLDocument(response.getContent());
      
      result = Integer.parseInt(document.getValue("rowsAffected").toString());
      
      return result;
    }
    else
    {
      JsonParser parser = new JsonParser();
      
      JsonObject obj = parser.parse(response.getContent()).getAsJsonObject();
      
      String number = obj.get("rowsAffected").toString();
      
      return Integer.parseInt(number);
    }        
  }  
}
