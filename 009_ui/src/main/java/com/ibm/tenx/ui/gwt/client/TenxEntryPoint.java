package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.Window;
import com.ibm.tenx.ui.gwt.shared.service.ServiceException;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

/**
 * Starts the browser client: asks the server for the page named by the page shell, builds it, and
 * exports the functions that page scripts call.
 */
public class TenxEntryPoint implements EntryPoint
{
  /**
   * Sent on every request that changes state; the server refuses those without it.
   */
  static final String CSRF_HEADER = "X-CSRF-Protection";

  /**
   * Name of the hidden input that holds the page id; its value is sent as "page-id" and kept out
   * of the parameters.
   */
  private static final String PAGE_ID = "cid";

  @Override
  public void onModuleLoad()
  {
    // Exported first, so window.tenx exists even when the page request below fails.
    exportJavaScript();

    JSONObject parameters = new JSONObject();
    String pageId = null;
    String engine = null;

    // the page shell copies the request parameters into hidden inputs of div#parameters; "cid"
    // is the id of the page to reuse, if any
    Element container = Document.get().getElementById("parameters");
    if (container != null)
    {
      NodeList<Element> inputs = container.getElementsByTagName("input");
      for (int i = 0; i < inputs.getLength(); i++)
      {
        InputElement input = inputs.getItem(i).cast();
        if (PAGE_ID.equals(input.getName()))
        {
          pageId = input.getValue();
        }
        else
        {
          parameters.put(input.getName(), new JSONString(input.getValue()));
          if ("engine".equals(input.getName()))
          {
            // Upper-cased so that "native" and "NATIVE" name the same engine; without the input,
            // NATIVE is sent.
            engine = input.getValue().toUpperCase();
          }
        }
      }
    }

    JSONObject info = new JSONObject();
    info.put("url", new JSONString(Window.Location.getHref()));
    // Screen size is the whole display; client size is the window's inner area, which is smaller.
    info.put("screenWidth", new JSONNumber(getScreenWidth()));
    info.put("screenHeight", new JSONNumber(getScreenHeight()));
    info.put("clientWidth", new JSONNumber(Window.getClientWidth()));
    info.put("clientHeight", new JSONNumber(Window.getClientHeight()));
    // Example: a zone an hour ahead of UTC in winter and two in summer gives -60 in January and
    // -120 in July, so the standard offset is -60, dstOffset is 60 and in July dstInEffect is
    // true.
    JSONObject timeZone = new JSONObject(getTimeZone());
    info.put("timezoneOffset", timeZone.get("timezoneOffset"));
    info.put("dstOffset", timeZone.get("dstOffset"));
    info.put("dstInEffect", timeZone.get("dstInEffect"));
    info.put("dayOfYearDstBegins", timeZone.get("dayOfYearDstBegins"));
    info.put("dayOfYearDstEnds", timeZone.get("dayOfYearDstEnds"));
    // Without a cid input the key is still written, with no page id.
    info.put("page-id", pageId == null ? null : new JSONString(pageId));
    info.put("engine", new JSONString(engine == null ? "NATIVE" : engine));
    info.put("parameters", parameters);

    RequestBuilder builder =
        new RequestBuilder(RequestBuilder.POST, URL.encode(GWT.getModuleBaseURL() + "svc?action=getPage"));
    builder.setHeader("Content-Type", "text/x-10x-rpc; charset=UTF-8");
    // The header is required even on this first request, because it is a POST.
    builder.setHeader(CSRF_HEADER, "1");
    try
    {
      builder.sendRequest(info.toString(), new GetPageCallback(new GetPageHandler()));
    }
    catch (RequestException e)
    {
      // A request that cannot be sent reaches the same failure path as a failed reply.
      new GetPageHandler().onFailure(e);
    }
  }

  /**
   * Decodes the server's reply: the page's values, or a command (navigation, reload) when the
   * reply carries an "update-type".
   */
  static ComponentValues toPageValues(String json)
  {
    // Malformed JSON throws here, and so does a reply that is not an object; the callback turns
    // any RuntimeException into a failure.
    JSONObject object = JSONParser.parseStrict(json).isObject();
    if (object.get("update-type") != null)
    {
      return JSONUtil.toComponentUpdate(object);
    }
    return JSONUtil.toComponentValues(object);
  }

  /**
   * Turns the HTTP reply into a call to the handler: page values on success, an exception
   * otherwise.
   */
  private static final class GetPageCallback implements RequestCallback
  {
    private GetPageHandler _handler;

    private GetPageCallback(GetPageHandler handler)
    {
      _handler = handler;
    }

    @Override
    public void onResponseReceived(Request request, Response response)
    {
      // Only 200 counts as success; any other status fails with the reply's body as the message.
      if (response.getStatusCode() != 200)
      {
        _handler.onFailure(new ServiceException(response.getText()));
        return;
      }

      ComponentValues values;
      try
      {
        values = toPageValues(response.getText());
      }
      catch (RuntimeException e)
      {
        _handler.onFailure(e);
        return;
      }
      // Outside the try, so an exception thrown by the handler itself is not reported as a failed
      // request.
      _handler.onSuccess(values);
    }

    @Override
    public void onError(Request request, Throwable exception)
    {
      _handler.onFailure(exception);
    }
  }

  /**
   * $wnd is the host page's window, which the module's own code need not run in.
   */
  private static native int getScreenWidth() /*-{
    return $wnd.screen.width;
  }-*/;

  private static native int getScreenHeight() /*-{
    return $wnd.screen.height;
  }-*/;

  /**
   * The browser's zone: its current offset in minutes as Date.getTimezoneOffset gives it (UTC
   * minus local), the daylight saving shift in minutes, whether it applies now, and the days of
   * the year (1 = January 1st) on which it begins and ends, 0 where there is none.
   */
  private static native JavaScriptObject getTimeZone() /*-{
    var now = new Date();
    var year = now.getFullYear();
    var january = new Date(year, 0, 1).getTimezoneOffset();
    var july = new Date(year, 6, 1).getTimezoneOffset();
    var standard = Math.max(january, july);
    var begins = 0;
    var ends = 0;
    if (january != july) {
      var previous = january;
      for (var day = 2; day <= 366; day++) {
        var offset = new Date(year, 0, day).getTimezoneOffset();
        if (offset != previous) {
          if (offset < standard) {
            begins = day;
          } else {
            ends = day;
          }
          previous = offset;
        }
      }
    }
    var current = now.getTimezoneOffset();
    return {
      timezoneOffset: current,
      dstOffset: Math.abs(january - july),
      dstInEffect: current < standard,
      dayOfYearDstBegins: begins,
      dayOfYearDstEnds: ends
    };
  }-*/;

  /**
   * The functions page scripts call, on window.tenx: init(elementId, widgetName[, parameters])
   * gives a promise of the widget, whose exported methods return promises; fireEvent(id, type,
   * data); test(), isTestComplete(), getTestResults(); debug.isShowing() tells whether the page's
   * tab is visible. InitWidget is the class of the widgets init gives.
   */
  private static native void exportJavaScript() /*-{
    var tenx = $wnd.tenx = $wnd.tenx || {};
    var deferred = function() {
      var d = {};
      d.promise = new $wnd.Promise(function(resolve, reject) {
        d.resolve = resolve;
        d.reject = reject;
      });
      return d;
    };
    tenx.init = function(elementId, widgetName, parameters) {
      var d = deferred();
      if (parameters === undefined) {
        @com.ibm.tenx.ui.gwt.client.WidgetUtil::init(Ljava/lang/String;Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;)(elementId, widgetName, d);
      } else {
        @com.ibm.tenx.ui.gwt.client.WidgetUtil::init(Ljava/lang/String;Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/Object;)(elementId, widgetName, d, parameters);
      }
      return d.promise;
    };
    tenx.invokeMethod = function(id, methodName, args) {
      var d = deferred();
      @com.ibm.tenx.ui.gwt.client.WidgetUtil::invokeMethod(Ljava/lang/String;Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;Lcom/google/gwt/core/client/JavaScriptObject;)(id, methodName, d, args);
      return d.promise;
    };
    tenx.fireEvent = $entry(function(id, type, eventData) {
      if (typeof eventData === 'boolean') {
        @com.ibm.tenx.ui.gwt.client.WidgetUtil::fireEvent(Ljava/lang/String;Ljava/lang/String;Z)(id, type, eventData);
      } else if (typeof eventData === 'number') {
        @com.ibm.tenx.ui.gwt.client.WidgetUtil::fireEvent(Ljava/lang/String;Ljava/lang/String;D)(id, type, eventData);
      } else {
        @com.ibm.tenx.ui.gwt.client.WidgetUtil::fireEvent(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)(id, type, eventData == null ? null : "" + eventData);
      }
    });
    tenx.test = $entry(function() {
      @com.ibm.tenx.ui.gwt.client.Page::test()();
    });
    tenx.isTestComplete = $entry(function() {
      return @com.ibm.tenx.ui.gwt.client.Page::isTestComplete()();
    });
    tenx.getTestResults = $entry(function() {
      return @com.ibm.tenx.ui.gwt.client.Page::getTestResults()();
    });
    tenx.debug = {
      isShowing: function() {
        return !$doc.hidden;
      }
    };
    tenx.init = $entry(tenx.init);
    tenx.invokeMethod = $entry(tenx.invokeMethod);

    $wnd.InitWidget = function(id, element, names) {
      this.id = id;
      this.element = element;
      var widget = this;
      for (var i = 0; i < names.length; i++) {
        (function(name) {
          widget[name] = function() {
            return tenx.invokeMethod(id, name, Array.prototype.slice.call(arguments));
          };
        })(names[i]);
      }
      // events fired from the server reach the widget's on<Event> functions through this
      if ($wnd.jQuery) {
        $wnd.jQuery(element).data("tenx-ui-gwt", { widget: this });
      }
    };
  }-*/;
}
