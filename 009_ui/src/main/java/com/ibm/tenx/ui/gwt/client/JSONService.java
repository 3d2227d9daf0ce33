/*
 * Sends client events and data requests to the server as JSON POST bodies to the module's svc
 * endpoint, with the operation named in the action query parameter, and turns HTTP responses into
 * AsyncCallback results. One shared instance is reached through getInstance. Only fireEvent and
 * getData talk to the server; getFeaturesToCheck, getPage and initWidget throw, and log does
 * nothing. Each callback adapter measures round-trip and parse time for debug logging and treats
 * only status 200 as success, passing any other status to onFailure as a ServiceException carrying
 * the response body.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.ibm.tenx.ui.gwt.shared.service.ClientEvent;
import com.ibm.tenx.ui.gwt.shared.service.ClientFeature;
import com.ibm.tenx.ui.gwt.shared.service.ClientInfo;
import com.ibm.tenx.ui.gwt.shared.service.Data;
import com.ibm.tenx.ui.gwt.shared.service.DataRequest;
import com.ibm.tenx.ui.gwt.shared.service.ServerResponse;
import com.ibm.tenx.ui.gwt.shared.service.ServiceAsync;
import com.ibm.tenx.ui.gwt.shared.service.ServiceException;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

import java.util.ArrayList;

/**
 * Client side of a JSON based service.
 */
public class JSONService implements ServiceAsync
{
  /**
   * Created eagerly when the class loads; the package-private constructor keeps code outside the
   * package on getInstance.
   */
  private static final JSONService s_instance = new JSONService();

  JSONService()
  {
  }

  public static JSONService getInstance()
  {
    return s_instance;
  }

  @Override
  public void getFeaturesToCheck(AsyncCallback<ArrayList<ClientFeature>> callback)
  {
    throw new UnsupportedOperationException();
  }

  public void getPage(ClientInfo clientInfo, AsyncCallback<ComponentValues> callback)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void fireEvent(ClientEvent event, AsyncCallback<ServerResponse> callback)
  {
    // The event is serialized before any request is built, so serialization errors reach the
    // caller directly.
    String json = JSONUtil.toJSON(event).toString();

    StringBuffer url = new StringBuffer();
    url.append(GWT.getModuleBaseURL());
    url.append("svc?action=fireEvent");
    RequestBuilder builder;
    // The whole URL, base and query together, is encoded once before the builder is created.
    builder = new RequestBuilder(RequestBuilder.POST, URL.encode(url.toString()));
    builder.setHeader("Content-Type", "text/x-10x-rpc; charset=UTF-8");
    // Every request carries the header named by TenxEntryPoint.CSRF_HEADER alongside the custom
    // content type.
    builder.setHeader(TenxEntryPoint.CSRF_HEADER, "1");

    try
    {
      builder.sendRequest(json, new FireEventCallbackAdapter(callback));
    }
    catch (RequestException e)
    {
      // A request that cannot be sent is handled here and the callback is never called.
      ExceptionUtil.handleException(e);
    }
  }

  @Override
  public void getData(DataRequest request, AsyncCallback<Data> callback)
  {
    // Same request shape as fireEvent, differing only in the action parameter and the adapter that
    // parses the reply.
    String json = JSONUtil.toJSON(request).toString();

    StringBuffer url = new StringBuffer();
    url.append(GWT.getModuleBaseURL());
    url.append("svc?action=getData");
    RequestBuilder builder;
    builder = new RequestBuilder(RequestBuilder.POST, URL.encode(url.toString()));
    builder.setHeader("Content-Type", "text/x-10x-rpc; charset=UTF-8");
    builder.setHeader(TenxEntryPoint.CSRF_HEADER, "1");

    try
    {
      builder.sendRequest(json, new GetDataCallbackAdapter(callback));
    }
    catch (RequestException e)
    {
      ExceptionUtil.handleException(e);
    }
  }

  /**
   * Messages are dropped and the callback is never invoked.
   */
  @Override
  public void log(String permutationStrongName, String level, String msg,
                  StackTraceElement[] stackTrace, AsyncCallback<Void> callback)
  {
  }

  @Override
  public void initWidget(String pageId, String widgetId, String parameters,
                         AsyncCallback<ComponentValues> callback)
  {
    throw new UnsupportedOperationException(
                                            "JSON protocol does not yet support 10x Widgets!");
  }

  /**
   * Adapts a raw HTTP reply to the ServerResponse callback used by fireEvent.
   */
  private static final class FireEventCallbackAdapter implements RequestCallback
  {
    private AsyncCallback<ServerResponse> _callback;
    private long _t0;

    FireEventCallbackAdapter(AsyncCallback<ServerResponse> callback)
    {
      _callback = callback;
      // The start time is taken when the adapter is built, just before sendRequest, so the logged
      // time covers network and server; created at 1000 ms and answered at 1250 ms logs 250 ms.
      _t0 = System.currentTimeMillis();
    }

    public void onResponseReceived(Request request, Response response)
    {
      long t1 = System.currentTimeMillis();
      WidgetUtil.debug("received JSON response in " + (t1 - _t0) + " ms");
      // Only an exact 200 counts; a 204 or 500, for example, goes to onFailure with the response
      // text as the message.
      if (response.getStatusCode() == 200)
      {
        String json = response.getText();
        // Parsing happens in the ServerResponse constructor, which is why parse time is measured
        // from t1 to after this line.
        ServerResponse serverResponse = new ServerResponse(json);
        WidgetUtil.debug("parsed JSON in " + (System.currentTimeMillis() - t1) + " ms");
        _callback.onSuccess(serverResponse);
      }
      else
      {
        _callback.onFailure(new ServiceException(response.getText()));
      }
    }

    public void onError(Request request, Throwable exception)
    {
      // Transport errors are passed through unchanged rather than wrapped in a ServiceException.
      _callback.onFailure(exception);
    }
  }

  /**
   * The getData counterpart of FireEventCallbackAdapter, parsing the reply into Data instead of
   * ServerResponse.
   */
  private static final class GetDataCallbackAdapter implements RequestCallback
  {
    private AsyncCallback<Data> _callback;
    private long _t0;

    GetDataCallbackAdapter(AsyncCallback<Data> callback)
    {
      _callback = callback;
      _t0 = System.currentTimeMillis();
    }

    public void onResponseReceived(Request request, Response response)
    {
      long t1 = System.currentTimeMillis();
      WidgetUtil.debug("received JSON response in " + (t1 - _t0) + " ms");
      if (response.getStatusCode() == 200)
      {
        String json = response.getText();
        // The Data constructor does the parsing, timed from t1 like the fireEvent reply.
        Data data = new Data(json);
        WidgetUtil.debug("parsed JSON in " + (System.currentTimeMillis() - t1) + " ms");
        _callback.onSuccess(data);
      }
      else
      {
        _callback.onFailure(new ServiceException(response.getText()));
      }
    }

    public void onError(Request request, Throwable exception)
    {
      _callback.onFailure(exception);
    }
  }
}
