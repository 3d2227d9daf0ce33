/*
 * An execution context with no targeted entities. It reports the request method it was built with,
 * treats a fixed set of underscore-prefixed parameter names as directives, and passes value
 * conversion to a DefaultInputConverter. It parses a request body as XML or JSON according to its
 * first non-blank character. The content type is fixed at MediaType.ANYTHING, and the requested
 * media types are a new one-element JSON list on each call.
 */
package com.ibm.tenx.db;

import com.google.gson.Gson;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.http.SpecifiedMediaType;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.MapAdapter;
import com.ibm.tenx.core.xml.XMLDocument;
import com.ibm.tenx.db.metadata.Attribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an execution context which does not have any targeted entities.
 */
public class BasicExecutionContext implements ExecutionContext
{
  private static final Logger s_log = Logger.getLogger(BasicExecutionContext.class);

  /**
   * Filled once by the static block below; isDirective matches names exactly, case included,
   * against this list.
   */
  private static final List<String> s_directives = new ArrayList<String>();

  private static final String PARAMETER_ACCEPT = "_accept";
  private static final String PARAMETER_CONTENT_TYPE = "_contentType";
  private static final String PARAMETER_EXCLUDE = "_exclude";
  private static final String PARAMETER_HEADERS = "_headers";
  private static final String PARAMETER_INCLUDE = "_include";
  private static final String PARAMETER_METHOD = "_method";
  private static final String PARAMETER_RANGE = "_range";
  private static final String PARAMETER_SORT = "_sort";
  private static final String PARAMETER_WHERE = "_where";

  static
  {
    s_directives.add(PARAMETER_ACCEPT);
    s_directives.add(PARAMETER_CONTENT_TYPE);
    s_directives.add(PARAMETER_EXCLUDE);
    s_directives.add(PARAMETER_HEADERS);
    s_directives.add(PARAMETER_INCLUDE);
    s_directives.add(PARAMETER_METHOD);
    s_directives.add(PARAMETER_RANGE);
    s_directives.add(PARAMETER_SORT);
    s_directives.add(PARAMETER_WHERE);
  }

  private InputConverter _inputConverter = new DefaultInputConverter();
  private RequestMethod _method;

  public BasicExecutionContext(RequestMethod method)
  {
    _method = method;
  }

  @Override
  public List<Entity> getTargetedEntities()
  {
    // A new empty list on each call, so a caller that adds to it affects no later call.
    return new ArrayList<Entity>();
  }

  @Override
  public boolean isDirective(String name)
  {
    return s_directives.contains(name);
  }

  @Override
  public Object toValue(Entity parentEntity, Attribute attribute, Object value)
    throws BaseException
  {
    return _inputConverter.toValue(parentEntity, attribute, value);
  }

  @Override
  public MediaType getContentType()
  {
    return MediaType.ANYTHING;
  }

  @Override
  public RequestMethod getMethod()
  {
    return _method;
  }

  @Override
  public HasNamedValues parse(String body) throws BaseException
  {
    // Only null gives an empty map; an empty or blank string matches neither prefix below and ends
    // at the IllegalArgumentException.
    if (body == null)
    {
      // empty map
      return new MapAdapter();
    }

    // The format is chosen by the first non-whitespace character: '<' means XML and '{' means
    // JSON, so a top-level JSON array such as "[1]" is not accepted.
    if (body.trim().startsWith("<"))
    {
      try
      {
        return new XMLDocument(body);
      }
      catch (Throwable t)
      {
        s_log.error(t);
        // Any parse failure is logged and turned into a ServiceException with status 400 that
        // carries the parser's message.
        throw new ServiceException(400, "Request is not valid XML. " + t.getLocalizedMessage());
      }
    }

    if (body.trim().startsWith("{"))
    {
      try
      {
        Gson gson = new Gson();
        @SuppressWarnings("unchecked")
        Map<String, Object> map = gson.fromJson(body, HashMap.class);
        return new MapAdapter(map);
      }
      catch (Throwable t)
      {
        s_log.error(t);
        throw new ServiceException(400, "Request is not valid JSON.");
      }
    }

    // Neither prefix matched, and this is an IllegalArgumentException rather than a 400
    // ServiceException like the two branches above.
    throw new IllegalArgumentException("Unrecognized format!");
  }

  @Override
  public List<SpecifiedMediaType> getRequestedMediaTypes()
  {
    List<SpecifiedMediaType> mediaTypes = new ArrayList<SpecifiedMediaType>(1);
    mediaTypes.add(new SpecifiedMediaType(MediaType.JSON));
    return mediaTypes;
  }
}
