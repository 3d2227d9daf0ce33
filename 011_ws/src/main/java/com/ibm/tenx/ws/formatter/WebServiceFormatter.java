/*
 * Defines how a web service writes each kind of result (action outcomes, the actions available,
 * created keys, affected counts, errors, metadata, not-modified replies and reads) onto a servlet
 * response, and how it turns an incoming message body into named values. Every write method
 * receives the browser context and its payload and writes straight to the response. The interface
 * extends Serializable, so every implementation must be serializable.
 */
package com.ibm.tenx.ws.formatter;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.ws.WebServiceReadResponse;
import com.ibm.tenx.ws.ui.WebServiceBrowser;

import java.io.IOException;
import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WebServiceFormatter extends Serializable {

  public void writeActionResponse(WebServiceBrowser webService, int status, Object result,
      HttpServletResponse response) throws IOException;

  public void writeActionsAvailableResponse(WebServiceBrowser webService, Entity entity,
      HttpServletResponse response) throws IOException;

  public void writeCreateResponse(WebServiceBrowser webService, String key,
      HttpServletResponse response) throws IOException;

  public void writeEntitiesAffectedResponse(WebServiceBrowser webService, int numAffected,
      HttpServletResponse response) throws IOException;

  /**
   * Unlike the other writers, this one takes the raw servlet request instead of the browser
   * context, so an error can be reported even when no browser context is available.
   */
  public void writeError(HttpServletRequest request, Throwable t, HttpServletResponse response)
      throws IOException;

  public void writeMetadataResponse(WebServiceBrowser webService, OperationDefinition opDefn,
      HttpServletResponse response) throws IOException;

  /**
   * The etag parameter carries the entity tag that the not-modified reply refers to.
   */
  public void writeNotModifiedResponse(WebServiceBrowser webService, Entity entity, String etag,
      HttpServletResponse response) throws IOException;

  public void writeReadResponse(WebServiceBrowser webService, WebServiceReadResponse entity,
      HttpServletResponse response) throws IOException;

  /**
   * Parsing reports bad input through BaseException, not IOException, and returns the parsed body
   * as a HasNamedValues.
   */
  public HasNamedValues parse(WebServiceBrowser webService, String message) throws BaseException;
}
