/*
 * Defers loading of related entities. It keeps the related class, the link to fetch from and the
 * request that found the link, and only calls the service when getValue runs. The fetch reuses
 * that request's authentication, then copies each fetched entity's field map into a new instance
 * of the stored class.
 */
package com.ibm.tenx.ws.client;

import java.util.ArrayList;
import java.util.List;

class RelatedPojoProxy
{
  private Class<?> _realObjectClass;
  private String _link;
  private ServiceRequest _request;

  public RelatedPojoProxy(Class<?> entityClass, String link, ServiceRequest request) {
    _realObjectClass = entityClass;
    _link = link;
    _request = request;
  }

  protected Object getValue()
    throws WebServiceException
  {
    List<Entity> entities = fetch(_link, _realObjectClass);
    List<Entity> values = new ArrayList<Entity>();
    for (Entity e : entities) {
      Entity value = null;
      try {
        value = (Entity)_realObjectClass.newInstance();
      } catch (IllegalAccessException e1) {
        throw new RuntimeException(e1);
      } catch (InstantiationException e1) {
        throw new RuntimeException(e1);
      }

      // Mirrors "_id" into "id" before copying, so callers reading "id" find the server
      // identifier.
      if (e.getMap().containsKey("_id")) {
        e.getMap().put("id", e.getMap().get("_id"));
      }
      value.getMap().putAll(e.getMap());
      values.add(value);
    }
    return values;
  }

  private List<Entity> fetch(String URL, Class<?> realObjectClass)
    throws WebServiceException
  {
    GetCollectionPojo fetch = new GetCollectionPojo(URL, realObjectClass);
    ServiceRequest.AuthenticationMethod method = _request.getAuthenticationMethod();
    fetch.setAuthenticationMethod(method);
    // Parameter and basic authentication copy the user name and password, while cookie
    // authentication copies the cookies instead.
    if(method == ServiceRequest.AuthenticationMethod.PARAMETERS || method == ServiceRequest.AuthenticationMethod.BASIC) {
      fetch.setCredentials(_request.getUserName(), _request.getPassWord());
    } else if(method == ServiceRequest.AuthenticationMethod.COOKIES) {
      fetch.setCookies(_request.getCookies());
    }
    return fetch.executeRequest();
  }
}
