package com.ibm.tenx.ws.client;

import com.ibm.tenx.ws.client.http.Cookie;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.ws.client.http.HttpUtil;
import com.ibm.tenx.ws.client.http.MediaType;
import com.ibm.tenx.ws.client.http.RequestMethod;
import com.ibm.tenx.ws.client.http.ServiceResponse;
import com.ibm.tenx.ws.client.json.JSONObject;
import com.ibm.tenx.ws.client.util.DateUtil;
import com.ibm.tenx.ws.client.util.StringUtil;
import com.ibm.tenx.ws.client.xml.Element;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class represents a request that can be executed on the server.
 */
public abstract class ServiceRequest
{            
  /**
   * Selects how send() attaches credentials; COOKIES hands off to execute(url, cookies), BASIC
   * adds an Authorization header, PARAMETERS appends query parameters, OTHER adds nothing.
   */
  public enum AuthenticationMethod 
  {
    BASIC, COOKIES, HEADERS, PARAMETERS, OTHER
  }
  
  /**
   * Shared by every request; setDefaultUsernameParameter changes it for all instances that have no
   * own parameter name.
   */
  private static String s_defaultUsernameParameter = "_username";
  private static String s_defaultPasswordParameter = "_password";
  
  
  static final String WHERE = "_where";
  
  static final String INCLUDE = "_include";
  
  static final String EXCLUDE = "_exclude";
  
  static final String RANGE = "_range";
  
  private String _baseURL;
  private RequestMethod _method;
  protected MediaType _mediaType;
  
  /**
   * Everything serialized into the request body; when empty, no body is sent at all.
   */
  protected Map<String, Object> _values = new HashMap<String, Object>();
  /**
   * Keys whose Date values are written in the simple date format instead of the serializer's
   * default.
   */
  protected List<String> _simpleDateKeys = new ArrayList<String>();
  
  protected Map<String, String> _headers = new HashMap<String, String>();
  
  private String _version;
  
  private String _usernameParameter;
  private String _passwordParameter;
  
  /**
   * Defaults to PARAMETERS, so send() puts credentials in the URL unless another method is chosen.
   */
  private AuthenticationMethod _authMethod = AuthenticationMethod.PARAMETERS;
  
  private Map<String, Object> _credidentials = new HashMap<String, Object>();
    
  private ServiceResponse _lastResponse;
    
  protected ServiceRequest(String baseURL, RequestMethod method)
  {
    this(baseURL, method, MediaType.JSON);
  }
  
  protected ServiceRequest(String baseURL, RequestMethod method, MediaType mediaType)
  {
    _baseURL = baseURL;
    _method = method;
    _mediaType = mediaType;    
  }
  
  /**
   * @deprecated This method has been deprecated --use setCredentials instead.
   * @param username The user name
   * @param password The user's password.
   */
  @Deprecated
  public void setCredidentials(String username, String password)
  {
    setCredentials(username, password);
  }
    
  /**
   * Set the username and password to be used to authenticate subsequent calls to the service or 
   * can be used in subsequent calls to execute(String username, String password)
   * @param username
   * @param password
   */
  public void setCredentials(String username, String password)
  {
    _credidentials.put("username", username);
    _credidentials.put("password", password);
  }
  
  /**
   * Set the cookies that will be used to authenticate subsequent calls to the service or can be
   * used in subsequent calls to execute(Cookie... cookies)
   * @param cookies
   */
  public void setCookies(Cookie... cookies)
  {
    // Copies the varargs into a fresh array, so later changes to the caller's array do not reach
    // the stored cookies.
    Cookie[] _cookies = new Cookie[cookies.length];
    int i = 0;
    
    for (Cookie c :cookies)
    {
      _cookies[i] = c;
      i++;
    }
    _credidentials.put("cookies", _cookies);
  }
  
  
  /**
   * Get the url for this service request
   * @return
   */
  public String getURL()
  {
    return _baseURL;
  }
  
  /**
   * Get the user name used for authentication
   * @return
   */
  protected String getUserName()
  {
    Object userName = _credidentials.get("username");
    
    if (userName != null)
    {
      return userName.toString();
    }
    
    return null;
  }
    
  /**
   * Get the password used for authentication
   * @return
   */
  protected String getPassWord()
  {
    Object passWord = _credidentials.get("password");
    
    if (passWord != null)
    {
      return passWord.toString();
    }
    
    return null;
  }
  
  /** 
   * Sets the url to be used when executing this service request
   * @param url
   */
  protected void setURL(String url)
  {
    _baseURL = url;
  }
      
  
  /**
   * Get the cookies used for authentication
   * @return
   */
  protected Cookie[] getCookies()
  {
    return (Cookie[]) _credidentials.get("cookies");
  }
  
  protected void addElement(String key, Object value)
  {
    // Unchecked cast: a key already holding a non-collection value fails here with
    // ClassCastException.
    Collection<Entity> elements = (Collection<Entity>) _values.get(key);
    
    if (elements == null)
    {
      elements = new ArrayList<Entity>();
      _values.put(key, elements); 
    }
    
    // Any value that is not an Entity throws ClassCastException.
    elements.add((Entity) value);
  }
  
  protected void removeElement(String key, Object value)
  {
    Collection<Entity> elements = (Collection<Entity>) _values.get(key);
    
    if (elements != null && elements.size() > 0)
    {
      for (Iterator<Entity> it = elements.iterator(); it.hasNext();)
      {
        Entity t = it.next();
        
        // Removes every equal element, not just the first.
        if (t.equals(value))
        {
          it.remove();
        }
      }
    }
  }
  
  void setLastResponse(ServiceResponse response)
  {
    _lastResponse = response;
  }
  
  /**
   * Sets the names of the attributes that will be included for this entity.
   * @param include
   */
  public void setInclude(Attribute... include)
  {
    StringBuffer sb = new StringBuffer();
    
    if (include != null)
    {
      for (Attribute s : include)
      {
        if (sb.length() > 0)
        {
          sb.append(',');
        }
        
        sb.append(s.getName());
      }
    }
    
    // An empty or null list clears the key by storing null rather than sending an empty string.
    if (sb.length() == 0)
    {
      setValue(INCLUDE, null);
    }
    else
    {
      setValue(INCLUDE, sb.toString());
    }
  }
  
  /**
   * Sets the names of the attributes that should be excluded for this object
   * @param exclude
   */
  public void setExclude(Attribute... exclude)
  {
    StringBuffer sb = new StringBuffer();
    
    if (exclude != null)
    {
      for (Attribute s : exclude)
      {
        if (sb.length() > 0)
        {
          sb.append(',');
        }
        
        sb.append(s.getName());
      }
    }
    
    if (sb.length() == 0)
    {
      setValue(EXCLUDE, null);
    }
    else
    {
      setValue(EXCLUDE, sb.toString());
    }
  }
  
  /**
   * Sets what attribute should be used to sort the returned collection, in ascending order
   * @param attribute
   */
  public void setOrderBy(Attribute attribute)
  {
    setOrderBy(attribute.getName(), true);
  }
  
  /**
   * Sets the attribute used to sort the returned collection
   * @param attribute attribute to sort the returned list by
   * @param ascending indicates whether sort should be ascending (true)
   * 
   */
  public void setOrderBy(Attribute attribute, boolean ascending)
  {
    setOrderBy(attribute.getName(), ascending); 
  }
  
  
  /**
   * Sets the attribute used to sort the returned collection by its name; use when the
   * attribute to order by may not have an {@link Attribute} object representation
   * 
   * @param orderBy name of attribute to order results by
   * @param ascending indicates whether or not the order should be ascending
   */
  public void setOrderBy(String orderBy, boolean ascending)
  {
    if (ascending)
    {
      // Sort direction is a sign prefix, e.g. "+name" or "-name".
      setValue("_sort", "+" + orderBy);
    }
    else
    {
      setValue("_sort", "-" + orderBy);
    }    
  }
  
  /**
   * Set the range of records that will be returned in the collection.
   * @param firstRecord
   * @param lastRecord
   */
  public void setRange(int firstRecord, int lastRecord)
  {
    // Encoded as "first-last", e.g. setRange(0, 24) sends "0-24"; the bounds are not checked.
    setValue(RANGE, firstRecord + "-" + lastRecord);
  }
   
  /**
   * Set an expression to be used to filter the collection.
   * @param where
   */
  public void setWhere(Expression where)
  {
    setValue(WHERE, where.toString());
  }
  
  /**
   * Get the ServiceResponse from the last time this object was used to make a request.
   * @return
   */
  public ServiceResponse getLastResponse()
  {
    return _lastResponse;
  }
  
  /**
   * Sets the value for the key name; if the value is an entity, its collection-valued
   * attributes are also added under their own keys
   * @param name Name of the key
   * @param value Value of key
   */
  public void setValue(String name, Object value)
  {
    setValue(name, value, false);
  }
  
  protected void setValue(String name, Object value, boolean isSimpleDate)
  {
    if (value instanceof Entity)
    {
      Entity entity = (Entity) value;
      
      // Collection-valued attributes of the entity are copied up to top-level keys, overwriting
      // any existing value under the same name.
      for (String k :entity.getMap().keySet())
      {
        Object v = entity.getMap().get(k);
        
        if (v instanceof Collection)
        {
          _values.put(k, v);
        }
      }
    }
    
    _values.put(name, value);
    
    // Only Date values are marked; the key is added again on each call, which contains()
    // tolerates.
    if (isSimpleDate && value instanceof Date)
    {
      _simpleDateKeys.add(name);
    }
  }
    
  /**
   * Sets the version to be included in the request (as an If-Match header).
   * @param version
   */
  public void setVersion(String version)
  {
    _version = version;
  }
  
  /**
   * Adds a header to the request.
   * @param header
   * @param value
   */
  public void setHeader(HttpHeader header, String value)
  {
    setHeader(header.getName(), value);
  }
  
  /**
   * Adds any header to the request as a name and value pair.
   * @param name
   * @param value
   */
  public void setHeader(String name, String value)
  {
    _headers.put(name, value);
  }
  
  
  /**
   * 
   * Executes a get for the collection at the given URL.
   * 
   * @param username User name
   * @param password Password
   * @param URL URL to submit to
   * @param returnType Class that the response results should be returned as
   * @return The list of results objects
   * @throws WebServiceException
   */
  protected List<Entity> fetch(String username, String password, String URL,
      Class<?> returnType) throws WebServiceException
  {
    GetCollectionPojo fetch = new GetCollectionPojo(URL, returnType);
    return fetch.executeRequest(username, password);
  }
  
  /**
   * 
   * Executes the request using the user name and password set in the request.
   * 
   * @return The response from the server
   * @throws WebServiceException
   */
  
  public ServiceResponse execute() throws WebServiceException
  {
    // Credentials take precedence over cookies; with neither set, the request goes out with no
    // authentication.
    if (getUserName() != null && getPassWord() != null)
    {
      return send();      
    }
    else if (getCookies() != null)
    {
      return execute(getCookies());  
    }
    else
    {
      return execute((Cookie[]) null); 
    }
  }  
  
  /**
   * 
   * Executes the request against the base url using the given cookies.
   * 
   * @return The response from the server
   * @throws WebServiceException
   */
  public ServiceResponse execute(Cookie... cookies) throws WebServiceException
  {
    return execute(_baseURL, cookies);
  }
  
  /**
   * @deprecated This call is being deprecated please use setCredentials then execute or the send method
   * @param username
   * @param password
   * @return
   * @throws WebServiceException
   */
  @Deprecated
  public ServiceResponse execute(String username, String password) throws WebServiceException
  {
    setCredentials(username, password);
    return send();
  }
  
  /**
   * @deprecated This method is being deprecated please use setCredentials instead
   * @param username
   * @param password
   * @return
   * @throws WebServiceException
   */
  @Deprecated
  public ServiceResponse send(String username, String password) throws WebServiceException
  {
    setCredentials(username, password);
    return send();
  }
  
  
  /**
   * Send using the user name and password set in the ServiceRequest object 
   * @return
   * @throws WebServiceException
   */
  public ServiceResponse send() throws WebServiceException 
  {
    StringBuffer sb = new StringBuffer();
    sb.append(_baseURL);  
    
    // In the BASIC and PARAMETERS cases the credentials are used as stored, so a null one is sent
    // as the text "null".
    switch(getAuthenticationMethod())
    {
       case COOKIES:
         // Returns early, so the URL built in sb is not used.
         return execute(_baseURL, getCookies()); 
       case BASIC:
         StringBuffer authString = new StringBuffer();
         authString.append("Basic ");
         authString.append(StringUtil.toBase64(getUserName() + ":" + getPassWord()));
         // Stored in _headers, so the header stays on this request for later calls too.
         setHeader(HttpHeader.AUTHORIZATION, authString.toString());
         break;
       case PARAMETERS:       
         // Chooses the separator so existing query parameters are kept, e.g. "x?a=1" becomes
         // "x?a=1&_username=...".
         if (_baseURL.indexOf("?") == -1)
         {
           sb.append("?");
         }
         else
         {
           sb.append("&");
         }
     
         sb.append(getUsernameParameter());
         sb.append("=");
         sb.append(StringUtil.toURLParameter(getUserName()));
         sb.append("&");
         sb.append(getPasswordParameter());
         sb.append("=");
         sb.append(StringUtil.toURLParameter(getPassWord()));      
         break;
       default:
         break;
    }    
    
    _lastResponse = execute(sb.toString(), (Cookie[]) null);
    
    return _lastResponse;
  }
  
 /**
  * Executes the current request against the given url; it does not
  * use the included user name and password.
  * @param url
  * @return
  * @throws WebServiceException
  */
  public ServiceResponse execute(String url, Cookie... cookies) throws WebServiceException
  {
    String requestBody = null;
        
    // JSON and XML are the only body formats; other media types throw only when there is a body to
    // write.
    if (!_values.isEmpty())
    {
      switch(_mediaType)
      {
        case JSON:
          requestBody = createJSON();
          break;
        case XML:
          requestBody = createXML();
          break;
        default:
          throw new IllegalArgumentException("Unsupported media type: " + _mediaType);
      }      
    }
                   
    String contentType = _mediaType.getType();
    String accept = contentType;
    HttpHeaderValue[] headerValues = null;
    boolean csrfProtectionApplies = false;

    // Only state-changing methods carry the X-CSRF-Protection header.
    switch (_method)
    {
      case DELETE:
      case PATCH:
      case POST:
      case PUT:
        csrfProtectionApplies = true;
        break;
      default:
        break;
    }

    if (_headers.isEmpty() && _version == null)
    {
      if (csrfProtectionApplies)
      {
        headerValues = new HttpHeaderValue[]
        {
         new HttpHeaderValue(HttpHeader.X_CSRF_PROTECTION, "1") 
        };        
      }
    }
    else
    {
      // Array size is counted ahead: custom headers plus one each for the CSRF and If-Match
      // headers, so the index fill below must add the same optional headers.
      int numHeaders = _headers.size();
      
      if (csrfProtectionApplies)
      {
        numHeaders++;
      }
      
      if (_version != null)
      {
        numHeaders++;
      }
      
      headerValues = new HttpHeaderValue[numHeaders];
      int index = 0;
      
      if (csrfProtectionApplies)
      {
        headerValues[index] = new HttpHeaderValue(HttpHeader.X_CSRF_PROTECTION, "1");
        index++;
      }
      
      if (_version != null)
      {
        headerValues[index] = new HttpHeaderValue(HttpHeader.IF_MATCH, _version);
        index++;
      }
            
      for (String header : _headers.keySet())
      {
        String value = _headers.get(header);
        
        // A bare vendor Accept type gets the media suffix, e.g. "application/vnd.x" becomes
        // "application/vnd.x+json"; values already containing "+" or equal to plain JSON/XML are
        // left as they are.
        if (header.equals(HttpHeader.ACCEPT.getName()) && value.indexOf("+") == -1 && !value.equals(MediaType.JSON.getType()) && !value.equals(MediaType.XML.getType()))
        {
          if (_mediaType == MediaType.JSON)
          {
            value += "+json";
          }
          else if (_mediaType == MediaType.XML)
          {
            value += "+xml";
          }            
        }
        
        headerValues[index] = new HttpHeaderValue(header, value);
        index++;
      }
    }

    ServiceResponse response = null;
    
    try
    {
      response = HttpUtil.sendRequest(url, _method, requestBody, contentType, accept, headerValues, cookies);      
    }
    catch (Exception e)
    {
      // Transport failures are wrapped, so callers see only WebServiceException.
      throw new WebServiceException(e);
    }
        
    // Stored before the status check, so getLastResponse() also returns failed responses.
    _lastResponse = response;
    
    if (!response.isOkay())
    {
      throw new WebServiceException(response.getStatus(), response.getError());
    }
    
    return response;
  }
  
  protected String createJSON()
  {
    JSONObject object = new JSONObject();
        
    for (String name : _values.keySet())
    {
      Object value = _values.get(name);
      
      if (_simpleDateKeys.contains(name) && value instanceof Date)
      {
        value = DateUtil.formatSimpleDate((Date) value);
      }
          
      object.setValue(name, value);
    }
        
    return object.toString();
  }
  
  protected String createXML()
  {
    Element e = null;
    
    e = new Element("execute");     
    
    
    for (String name : _values.keySet())
    {
      Object value = _values.get(name);
      
      if (_simpleDateKeys.contains(name) && value instanceof Date)
      {
        value = DateUtil.formatSimpleDate((Date) value);
      }
          
      e.setValue(name, value);
    } 
        
    return e.toXML();
  }
  
  public void setAuthenticationMethod(AuthenticationMethod authMethod)
  {
    _authMethod = authMethod;
  }
  
  public AuthenticationMethod getAuthenticationMethod()
  {
    return _authMethod;
  }
  
  public void setUsernameParameter(String usernameParameter)
  {
    _usernameParameter = usernameParameter;
  }
  
  public String getUsernameParameter()
  {
    if (_usernameParameter == null) 
    {
      return s_defaultUsernameParameter ;
    }
    
    return _usernameParameter;
  }
  
  public void setPasswordParameter(String passwordParameter)
  {
    _passwordParameter = passwordParameter;
  }
  
  public String getPasswordParameter()
  {
    if (_passwordParameter == null) 
    {
      return s_defaultPasswordParameter ;
    }
    
    return _passwordParameter;
  }
  
  public void setDefaultUsernameParameter(String name)
  {    
    s_defaultUsernameParameter = name;    
  }
  
  public void setDefaultPasswordParameter(String name)
  {
    s_defaultPasswordParameter = name;
  }
  
  public void setMediaType(MediaType type)
  {
    _mediaType = type;
  }
  
  /**
   * True when the only result is a bare reference (link plus request credentials, and optionally a
   * title or id), so the caller must fetch the referenced resource.
   */
  protected boolean hasNeedToMakeFurtherRequest(List<Entity> collection)
  {
    if (collection.size() == 1)
    {
      Map<String, Object> map = collection.get(0).getMap();
      
      if (map.containsKey("$ref") || map.containsKey("href"))
      {
         // Size 3–4 means the link and both credential keys, plus at most one other key.
         if ((map.size() == 3 || map.size() == 4) && map.containsKey("requestUsername") && map.containsKey("requestPassword"))
         {
            return true;
         }
      
         if (map.size() >= 3 && map.size() <= 6 && (map.containsKey("_title") || map.containsKey("_id")) && map.containsKey("requestUsername") && map.containsKey("requestPassword"))
         {
            return true;
         }
      }
      else if (map.containsKey("xlink:href") && map.containsKey("xlink:type"))
      {
        if (map.size() == 4 && map.containsKey("requestUsername") && map.containsKey("requestPassword"))
        {
           return true;
        }
        
        // XLink form with title and id: exactly six keys, all of them named here.
        if (map.size() == 6 && map.containsKey("xlink:title") && map.containsKey("_id") && map.containsKey("requestUsername") && map.containsKey("requestPassword"))
        {
           return true;
        }
      }
    }
    
    return false;
  }
  
}
