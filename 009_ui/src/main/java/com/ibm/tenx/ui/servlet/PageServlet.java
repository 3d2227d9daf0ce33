/*
 * Serves a server-driven web UI both as an HTTP servlet and as the remote Service interface. Each
 * request enters through service, which binds the request, the response and a no-cache flag to the
 * thread before doService routes it. The closing, closed and ping actions answer at once.
 * Multipart posts become file uploads, and posts marked with the RPC media type go to JSON
 * handlers for events, data, feature checks, page loads, widget setup and client logs. Form or
 * HTML posts and plain GETs reach doGet, which serves resources, handles login or writes an HTML
 * page shell. Handlers pair setup, which binds a session and context to the thread, with tearDown
 * in a finally block; subclasses supply pages, user and tenant through registerPages, getUser and
 * getTenant.
 */
package com.ibm.tenx.ui.servlet;

import com.google.gson.Gson;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.auth.AuthenticationConfig;
import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.InvalidRequestException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.http.ContentSecurityPolicy;
import com.ibm.tenx.core.http.ContentType;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.SpecifiedMediaType;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.CompressionUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.ui.util.PerformanceUtil;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.xml.InvalidXMLException;
import com.ibm.tenx.core.xml.XMLDocument;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.LogMessages;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.app.AuthenticatedApplication;
import com.ibm.tenx.ui.chart.Chart;
import com.ibm.tenx.ui.file.ApacheCommonsFile;
import com.ibm.tenx.ui.file.FileUpload;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.command.NavigationCommand;
import com.ibm.tenx.ui.gwt.shared.command.ReloadCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentAdd;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.service.ClientEvent;
import com.ibm.tenx.ui.gwt.shared.service.ClientFeature;
import com.ibm.tenx.ui.gwt.shared.service.ClientInfo;
import com.ibm.tenx.ui.gwt.shared.service.Data;
import com.ibm.tenx.ui.gwt.shared.service.DataRequest;
import com.ibm.tenx.ui.gwt.shared.service.ServerResponse;
import com.ibm.tenx.ui.gwt.shared.service.Service;
import com.ibm.tenx.ui.gwt.shared.service.ServiceException;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.page.AuthenticatedPage;
import com.ibm.tenx.ui.page.ErrorPage;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;
import com.ibm.tenx.ui.registry.PageRegistry;
import com.ibm.tenx.ui.util.StackTraceUtil;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.ui.window.Window;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileCleaningTracker;

/**
 * Subclasses must implement registerPages, getUser and getTenant. The protected setters for
 * protocol, login URL, compression, upload limits and engine write plain instance fields that
 * every request thread reads without synchronization.
 */
public abstract class PageServlet extends HttpServlet implements Service {

  private static final Logger s_log = Logger.getLogger(PageServlet.class);

  /**
   * Request parameter names the framework reserves, filled once in the static block.
   * getSystemParameterList hands out this same mutable list, so a caller that changes it changes
   * it for every servlet instance.
   */
  private static final List<String> s_systemParameterList = new ArrayList<String>();
  
  /**
   * Request of the call running on this thread, set in service and removed in its finally. The
   * setup overloads without a request parameter read it, so they only find a request on a thread
   * that is inside service.
   */
  private static final ThreadLocal<HttpServletRequest> s_requests = new ThreadLocal<HttpServletRequest>();

  /**
   * Response paired with s_requests, under the same lifetime.
   */
  private static final ThreadLocal<HttpServletResponse> s_responses = new ThreadLocal<HttpServletResponse>();

  /**
   * Per-request flag filled by updateShouldSetNoCacheHeadersForCurrentRequest.
   * setStandardHeaderOptions adds Cache-Control no-cache unless the flag is Boolean.FALSE, so a
   * missing value (null) still gets the header.
   */
  private static final ThreadLocal<Boolean> s_setNoCacheHeaders = new ThreadLocal<Boolean>();

  /**
   * The action HTTP parameter
   */
  private static final String PARAMETER_ACTION = "action";

  /**
   * Carries a page id for getPage and createParametersForm, read from a parameter or a cookie of
   * the same name, and the target component id for file uploads.
   */
  private static final String PARAMETER_COMPONENT_ID = "cid";

  /**
   * Names a WebEngine constant; buildPageShell upper-cases it before lookup, so any letter case
   * matches.
   */
  private static final String PARAMETER_ENGINE = "engine";

  /**
   * The error HTTP parameter
   */
  public static final String PARAMETER_ERROR = "error";

  public static final String PARAMETER_JSCONSOLE_ID = "jsconsoleId";

  public static final String PARAMETER_LOCALE = "locale";
  
  public static final String PARAMETER_MINIFY = "minify";

  public static final String PARAMETER_URL = "url";

  private static final String PARAMETER_USERNAME = "_username";

  private static final String PARAMETER_PAGE = "page";

  /**
   * Reserved next to _username. Separately, getLoginURL and getRedirectURL drop every parameter
   * whose name contains password in any case.
   */
  private static final String PARAMTER_PASSWORD = "_password";

  /**
   * The 'closed' action
   */
  private static final String PARAMETER_ACTION_CLOSED = "closed";

  /**
   * The 'closing' action
   */
  private static final String PARAMETER_ACTION_CLOSING = "closing";

  /**
   * The 'fire event' action
   */
  private static final String PARAMETER_ACTION_FIRE_EVENT = "fireEvent";

  /**
   * The 'get data' action
   */
  private static final String PARAMETER_ACTION_GET_DATA = "getData";
  
  /**
   * The 'get features to check' action
   */
  private static final String PARAMETER_ACTION_GET_FEATURES_TO_CHECK = "getFeaturesToCheck";

  /**
   * The 'get page' action
   */
  private static final String PARAMETER_ACTION_GET_PAGE = "getPage";
  
  /**
   * The 'init widget' action
   */
  private static final String PARAMETER_ACTION_INIT_WIDGET = "initWidget";

  /**
   * The 'log' action
   */
  private static final String PARAMETER_ACTION_LOG = "log";

  /**
   * Answered with an empty 200 before any origin check, session lookup or content-type routing.
   */
  private static final String PARAMETER_ACTION_PING = "ping";

  /**
   * Wire protocol handed to each page in tryGetPage. toValue stores the constant's name as a
   * StringValue, so the client receives DEFAULT or JSON as text.
   */
  public static enum Protocol implements ComponentProperty {
    DEFAULT,
    JSON;
    public Value toValue() {
      return new StringValue(this.name());
    }
  }

  /**
   * NATIVE is the only constant. Values come from the engine parameter or the system default, and
   * buildPageShell falls back to the default for any name that matches no constant.
   */
  public static enum WebEngine {
    NATIVE;
  }

  /**
   * Filled by registerPages during init. getPageName checks requested names against it and falls
   * back to its default page, and getPage builds new pages from it.
   */
  private PageRegistry _pageRegistry = new PageRegistry();

  /**
   * Stays null until setProtocol is called; getProtocol then reads the system setting again on
   * every call.
   */
  private Protocol _protocol;

  /**
   * Written as the Content-Security-Policy header on every response by setStandardHeaderOptions.
   */
  private ContentSecurityPolicy _contentSecurityPolicy = ContentSecurityPolicy.getDefaultPolicy();

  /**
   * Bytes, 10 * 1024 = 10240. DiskFileItemFactory keeps smaller items in memory and writes larger
   * ones to the temporary upload directory.
   */
  private int _fileUploadDiskThreshold = 10 * 1024;

  /**
   * Per-file limit used by the one-argument parseMultipartRequest. processFileUpload uses the
   * FileUpload component's own limits instead.
   */
  private long _fileUploadMaxFileSize = Integer.MAX_VALUE;

  /**
   * Limit on a whole multipart request, used the same way as _fileUploadMaxFileSize.
   */
  private long _fileUploadMaxSize = Integer.MAX_VALUE;

  /**
   * Read once in the constructor. When true, tryFireEvent rejects any event whose serial number
   * differs from the page's.
   */
  private boolean _validateSerialNumber;

  private ResourceManager _resourceMgr;

  /**
   * Milliseconds. When positive, tryFireEvent sleeps until at least this much time has passed
   * since the event started.
   */
  private int _minNetworkLatency = com.ibm.tenx.core.System.getMinimumNetworkLatency();

  /**
   * Built lazily by getAuthenticationConfig under the servlet's monitor, then reused for every
   * context.
   */
  private AuthenticationConfig _authconfig = null;

  /**
   * valueOf matches the system setting against constant names exactly and case-sensitively; a name
   * that matches nothing throws IllegalArgumentException while the servlet is being constructed.
   */
  private WebEngine _defaultEngine = WebEngine.valueOf(com.ibm.tenx.core.System
      .getDefaultWebEngine());

  /**
   * A null value turns off the login branch of doGet and makes shouldRedirectToLogin return false.
   * init fills in the default unless setLoginURL ran first.
   */
  private String _loginURL;

  private boolean _loginURLexplictlySet;

  /**
   * While true, the first login redirect looks _loginURL up as a resource once and logs a warning
   * if it is absent. Both checkLoginJspExistence and setLoginURL clear it.
   */
  private boolean _checkLoginJspExistence = true;

  /**
   * writeJSON gzips only bodies whose character count is above this, 1024 by default.
   */
  private long _compressionThreshold = 1024;

  private boolean _compressResponses = true;

  /**
   * When true, a user principal counts as signed in only if the requested session id is still
   * valid. doGet and shouldRedirectToLogin both apply this.
   */
  private boolean _checkRequestedSessionIdValidity = true;

  static {
    // Runs once when the class loads, before any instance exists, so the reserved list is complete
    // before the first request.
    com.ibm.tenx.core.System.logVersion("10x-ui", PageServlet.class);
    s_systemParameterList.add(PARAMETER_COMPONENT_ID);
    s_systemParameterList.add(PARAMETER_ENGINE);
    s_systemParameterList.add(PARAMETER_ERROR);
    s_systemParameterList.add(PARAMETER_JSCONSOLE_ID);
    s_systemParameterList.add(PARAMETER_LOCALE);
    s_systemParameterList.add(PARAMETER_MINIFY);
    s_systemParameterList.add(PARAMETER_URL);
    s_systemParameterList.add(PARAMETER_PAGE);
    s_systemParameterList.add(PARAMETER_USERNAME);
    s_systemParameterList.add(PARAMTER_PASSWORD);
  }

  /**
   * The ResourceManager exists before init, so handlesURI can answer for the first request. Serial
   * number validation is fixed here for the servlet's lifetime.
   */
  public PageServlet() {
    _resourceMgr = new ResourceManager(this);
    _validateSerialNumber = com.ibm.tenx.core.System.validateSerialNumber();
  }

  /*
   * (non-Javadoc)
   * 
   * @see javax.servlet.GenericServlet#init()
   */
  @Override
  public void init() throws ServletException {
    // The login default needs the servlet context, which only exists after super.init. The
    // container calls init before it routes any request, so pages are registered before the first
    // request arrives.
    try {
      super.init();
      // A URL given earlier through setLoginURL is kept, even when it is null.
      if (!_loginURLexplictlySet) {
        // Default is to look for login.jsp
        _loginURL = getServletContext().getContextPath() + "/login.jsp";
      }

      // Abstract hook. Pages it registers on the current registry are the ones getPageName
      // accepts.
      registerPages(getPageRegistry());

      // Ensure that we record database times so they can be returned to the
      // client
      PerformanceUtil.setRecordDatabaseTimes(true);
    } catch (ServletException e) {
      // Logged and rethrown so that the container does not put the servlet into service.
      s_log.error(e);
      throw e;
    } catch (Throwable t) {
      // Any other failure is wrapped in a ServletException with the same effect.
      s_log.error(t);
      throw new ServletException(t);
    }
  }

  protected void setContentSecurityPolicy(ContentSecurityPolicy contentSecurityPolicy) {
    _contentSecurityPolicy = contentSecurityPolicy;
  }

  protected void setCompressResponses(boolean compressResponses) {
    _compressResponses = compressResponses;
  }

  protected boolean shouldCompressResponses() {
    return _compressResponses;
  }

  protected void setCompressionThreshold(long compressionThreshold) {
    _compressionThreshold = compressionThreshold;
  }

  protected long getCompressionThreshold() {
    return _compressionThreshold;
  }

  protected void setCheckRequestedSessionIdValidity(boolean checkRequestedSessionIdValidity) {
    _checkRequestedSessionIdValidity = checkRequestedSessionIdValidity;
  }

  protected boolean shouldCheckRequestedSessionIdValidity() {
    return _checkRequestedSessionIdValidity;
  }

  /**
   * Returns the shared list itself, not a copy.
   */
  public static List<String> getSystemParameterList() {
    return s_systemParameterList;
  }

  /**
   * Return the page registry.
   * 
   * @return
   */
  protected PageRegistry getPageRegistry() {
    return _pageRegistry;
  }

  /**
   * Register pages to be used in the application.
   * 
   * @param pageRegistry
   */
  protected abstract void registerPages(PageRegistry pageRegistry);

  /**
   * Sets the page registry for this servlet.
   * 
   * @param pageRegistry
   */
  protected void setPageRegistry(PageRegistry pageRegistry) {
    _pageRegistry = pageRegistry;
  }

  /**
   * Sets the protocol to use for communication between this servlet and clients.
   * 
   * @param protocol
   */
  protected void setProtocol(Protocol protocol) {
    _protocol = protocol;
  }

  /**
   * Returns the protocol to use for communication between this servlet and clients. If none has
   * been set, the system protocol setting controls the default.
   * 
   * @return Protocol
   */
  private Protocol getProtocol() {
    // Example: a system protocol of json or JSON gives JSON, while null or any other text gives
    // DEFAULT.
    if (_protocol == null) {
      String protocol = com.ibm.tenx.core.System.getProtocol();
      if (protocol != null && protocol.equalsIgnoreCase(Protocol.JSON.name())) {
        return Protocol.JSON;
      }
      return Protocol.DEFAULT;
    }
    return _protocol;
  }

  /**
   * Handles all HTTP requests to this servlet
   */
  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    // Bound before doService so the setup overloads and helpers on this thread can reach the
    // request without it being passed in.
    s_requests.set(request);
    s_responses.set(response);
    // Must run before doService, because setStandardHeaderOptions reads the flag at the start of
    // routing.
    updateShouldSetNoCacheHeadersForCurrentRequest(request);
    try {
      doService(request, response);
    } finally {
      // Containers reuse threads, so a value left here would be seen by the next request on the
      // same thread. tearDown then saves any unsaved session and clears page, session and context,
      // even when doService threw.
      s_requests.remove();
      s_responses.remove();
      s_setNoCacheHeaders.remove();
      tearDown();
    }
  }

  /**
   * Routing order: the action parameter first, then multipart content, then POST media type, then
   * HttpServlet's dispatch by method.
   */
  protected void doService(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    // Check for the 'action' HTTP parameter
    String action = request.getParameter(PARAMETER_ACTION);

    // Set before routing, so the early-return actions below also carry the standard headers.
    setStandardHeaderOptions(response);
    String pageId;

    // Handle the actions specified by this action.
    // Some of them return accordingly without any additional
    // processing of the request
    if (action != null) {
      // For closing the page id only appears in the debug line; for closed it names the page to
      // dispose.
      pageId = request.getParameter(PARAMETER_PAGE);

      // If the 'closing' action
      if (action.equalsIgnoreCase(PARAMETER_ACTION_CLOSING)) {
        s_log.debug(pageId + " - browser closing");
        doOkay(response);
        return;
      }

      // If the 'closed' action
      if (action.equalsIgnoreCase(PARAMETER_ACTION_CLOSED)) {
        s_log.debug(pageId + " - browser closed");
        disposePage(request, response, pageId);
        return;
      }

      // Keep-alive check that touches no session.
      if (action.equalsIgnoreCase(PARAMETER_ACTION_PING)) {
        doOkay(response);
        return;
      }
    }

    // Check if the server can
    // handle multipart requests.
    long t0 = System.currentTimeMillis();
    // Multipart posts are treated as file uploads whatever their action. setup binds session and
    // context before the origin check so that processFileUpload can format messages with the
    // context's number format.
    if (ServletFileUpload.isMultipartContent(request)) {

      // Setup the call
      setup(request, response);

      // Process the file
      try {
        // Origin is checked before any part of the body is parsed.
        validateOrigin(request);
        processFileUpload(request, response);
      } catch (InvalidRequestException e) {
        // InvalidRequestException from the origin, header or parameter checks becomes HTTP 400
        // with the exception as JSON.
        sendError(response, HttpServletResponse.SC_BAD_REQUEST, e);
      } catch (FileUploadBase.SizeLimitExceededException t) {
        // 413 is Payload Too Large. processFileUpload has already stored a user-facing error on
        // the FileUpload component before rethrowing.
        sendError(response, 413, t);
      } catch (Throwable t) {
        // Any other failure is logged and sent as HTTP 500.
        s_log.error(t);
        sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t);
      } finally {
        // Clears the thread state from setup above; service's finally calls tearDown again after
        // doService returns.
        tearDown();
      }

      // handle all other POST requests
    } else if (request.getMethod().equalsIgnoreCase("post")) {
      try {
        validateOrigin(request);
        // Media types come from the request. The RPC type selects the JSON handlers, and
        // form-encoded or HTML content is handled like a GET.
        List<MediaType> mediaTypes = MediaType.parseMediaTypes(request);
        // If this is an RPC call, invoke the service
        if (mediaTypes.contains(MediaType.TENX_RPC)) {
          // These comparisons are exact and case-sensitive, unlike the checks above. An RPC post
          // whose action matches none of them writes no body.
          if (ObjectUtil.equals(action, PARAMETER_ACTION_FIRE_EVENT)) {
            processFireEvent(request, response);
          } else if (ObjectUtil.equals(action, PARAMETER_ACTION_GET_DATA)) {
            processGetData(request, response);
          } else if (ObjectUtil.equals(action, PARAMETER_ACTION_GET_FEATURES_TO_CHECK)) {
            processGetFeaturesToCheck(request, response);
          } else if (ObjectUtil.equals(action, PARAMETER_ACTION_GET_PAGE)) {
            processGetPage(request, response);
          } else if (ObjectUtil.equals(action, PARAMETER_ACTION_INIT_WIDGET)) {
            processInitWidget(request, response);
          } else if (ObjectUtil.equals(action, PARAMETER_ACTION_LOG)) {
            processLog(request, response);
          }

          // If this is an HTML form being posted, invoke #doGet
          // request
        } else if (mediaTypes.contains(MediaType.FORM_URLENCODED)
            || mediaTypes.contains(MediaType.HTML)) {
          // A posted HTML form goes straight to doGet, which may authenticate it and redirect.
          doGet(request, response);
        } else {

          // Unrecognized POST content
          super.service(request, response);
        }
      } catch (InvalidRequestException e) {
        sendError(response, HttpServletResponse.SC_BAD_REQUEST, e);
      }

      // Non-multipart content, non-post requests
    } else {
      // Handle the request as normal
      try {
        // HttpServlet's dispatch calls doGet for GET and answers other methods with its default
        // behaviour.
        super.service(request, response);
      } catch (InvalidRequestException e) {
        sendError(response, HttpServletResponse.SC_BAD_REQUEST, e);
      }
    }

    long t1 = System.currentTimeMillis();

    // A handler can set the log-disabled request attribute to skip this timing line; tryFireEvent
    // does so for get-updates events that return one update.
    if (s_log.isDebugEnabled() && request.getAttribute("com.ibm.tenx.log.disabled") == null) {
      s_log.debug("serviced request in " + (t1 - t0) + " ms");
    }
  }

  /**
   * Compares scheme, host and port of the Origin and Referer headers with the URL of the request.
   * A request that sends neither header passes, because only present, non-empty values are
   * checked.
   */
  protected void validateOrigin(HttpServletRequest request) {
    URL targetUrl;
    String targetProtocol;
    String targetHost;
    int targetPort;

    try {
      // getRequestURL rebuilds the target from the scheme, server name, port and path as the
      // container sees them.
      targetUrl = new URL(request.getRequestURL().toString());
      targetProtocol = targetUrl.getProtocol();
      targetHost = targetUrl.getHost();
      targetPort = targetUrl.getPort();
    } catch (MalformedURLException e) {
      throw new BaseRuntimeException("Unable to determine target origin", e);
    }

    String origin = request.getHeader(HttpHeader.ORIGIN.getName());
    String referer = request.getHeader(HttpHeader.REFERER.getName());

    if ((origin == null || origin.isEmpty()) && (referer == null || referer.isEmpty())) {
      // Browser not sending this header
      s_log.debug("Request has neither an Origin header nor a Referer header");
    } else {
      URL url;
      // Each present header is checked on its own; either one differing rejects the request with
      // InvalidRequestException, which doService turns into HTTP 400. Ports are compared as
      // URL.getPort returns them, -1 when a URL gives no port. Example: a target with port 8443
      // and a referer without an explicit port fail, while a target and origin that both omit the
      // port match.
      for (String value : new String[] { origin, referer }) {
        if (value != null && !value.isEmpty()) {
          try {
            url = new URL(value);
            if (!targetProtocol.equals(url.getProtocol()) || !targetHost.equals(url.getHost())
                || targetPort != url.getPort()) {
              String message = "Invalid origin for request. Target=" + targetUrl + ", Source="
                  + url;
              s_log.error(message);
              throw new InvalidRequestException(message);
            }
          } catch (MalformedURLException e) {
            // An unparsable header value is rejected in the same way as a mismatch.
            throw new InvalidRequestException("Origin/Referer value cannot be parsed", e);
          }
        }
      }

    }
  }

  /**
   * Only presence is checked: any non-empty value of the header named by
   * HttpHeader.X_CSRF_PROTECTION passes. processFileUpload and processFireEvent call it; the other
   * RPC handlers do not.
   */
  protected void validateCsrfHeader(HttpServletRequest request) {

    String csrfHeader = request.getHeader(HttpHeader.X_CSRF_PROTECTION.getName());

    if (csrfHeader != null && !csrfHeader.isEmpty()) {
      // Header present
    } else {
      // Required header is missing
      throw new InvalidRequestException("Required header is missing: "
          + HttpHeader.X_CSRF_PROTECTION);
    }

  }

  /**
   * Called from doService and again from doGet. setHeader replaces an existing value, so the
   * second call leaves one copy of each header.
   */
  protected void setStandardHeaderOptions(HttpServletResponse httpResponse) {
    // Set headers to help mitigate XSS and other malicious browser-based vulnerabilities
    httpResponse.setHeader(HttpHeader.CONTENT_SECURITY_POLICY.getName(),
        _contentSecurityPolicy.toString());
    httpResponse.setHeader(HttpHeader.PRAGMA.getName(), "no-cache");
    // 31536000 seconds is 365 days (365 * 86400).
    httpResponse.setHeader(HttpHeader.STRICT_TRANSPORT_SECURITY.getName(),
        "max-age=31536000; includeSubDomains");
    httpResponse.setHeader(HttpHeader.X_FRAME_OPTION.getName(), "SAMEORIGIN");
    httpResponse.setHeader(HttpHeader.X_CONTENT_TYPE_OPTIONS.getName(), "nosniff");
    httpResponse.setHeader(HttpHeader.X_XSS_PROTECTION.getName(), "1; mode=block");
    if (!Boolean.FALSE.equals(s_setNoCacheHeaders.get())) {
      httpResponse.setHeader(HttpHeader.CACHE_CONTROL.getName(), "no-cache");
    }
  }

  /**
   * Decides from the request's URI whether the standard headers of the current request tell the
   * browser not to use a cached copy without revalidating: all but the static resources and
   * downloads the ResourceManager serves, which set their own caching headers.
   */
  protected void updateShouldSetNoCacheHeadersForCurrentRequest(HttpServletRequest request) {
    s_setNoCacheHeaders.set(!_resourceMgr.handlesURI(request.getRequestURI()));
  }

  /**
   * @param request
   * @param response
   * @param pageId
   * @throws UnsupportedEncodingException
   * @throws IOException
   */
  protected void disposePage(HttpServletRequest request, HttpServletResponse response,
      String pageId) throws UnsupportedEncodingException, IOException {
    // getSession(false) avoids creating an HTTP session just to dispose a page. With no session,
    // no page id or no stored page the call still answers 200.
    HttpSession httpSession = request.getSession(false);
    s_log.debug("received request to dispose page " + pageId + "; HTTP session still active? "
        + (httpSession != null));
    if (httpSession != null && pageId != null) {
      Session session = (Session) httpSession.getAttribute(getSessionKey(request));
      s_log.debug("10x session exists? " + (session != null));
      if (session != null) {
        if (pageId != null) {
          Page page = null;
          try {
            page = session.getPage(pageId, false);
          } catch (ServiceException e) {
            // A ServiceException from the lookup becomes unchecked, and doService does not catch
            // it on this path.
            throw new BaseRuntimeException(e);
          }
          if (page != null) {
            long disposeAfter = 2000;
            // The reason text and the delay of 2000 are passed to Page.dispose as they stand.
            page.dispose("browser close (initiated from client)", disposeAfter);
          }
        }
      }
    }
    doOkay(response);
  }

  /**
   * Flushing the writer commits the 200 with an empty body; an IOException here is only logged.
   */
  private static void doOkay(HttpServletResponse response) {
    response.setStatus(HttpServletResponse.SC_OK);
    try {
      response.getWriter().flush();
    } catch (IOException e) {
      s_log.error(e);
    }
  }

  /**
   * Process a file upload
   * 
   * @param request
   * @param response
   * @throws Throwable
   */
  private void processFileUpload(HttpServletRequest request, HttpServletResponse response)
      throws Throwable {

    // Checked in order: header, page and cid parameters, session, page, component. Missing
    // parameters, page or component throw InvalidRequestException (HTTP 400 in doService); a
    // missing session or a component that is not a FileUpload throws BaseRuntimeException (HTTP
    // 500).
    validateCsrfHeader(request);

    String pageId = request.getParameter(PARAMETER_PAGE);
    String cid = request.getParameter(PARAMETER_COMPONENT_ID);

    if (pageId == null) {
      throw new InvalidRequestException("page parameter not specified!");
    }
    if (cid == null) {
      throw new InvalidRequestException("cid parameter not specified!");
    }

    // Get the FileUpload component
    Session session = getSession(request, true);
    if (session == null) {
      throw new BaseRuntimeException("session not found!");
    }
    Page page = session.getPage(pageId, false);
    if (page == null) {
      throw new InvalidRequestException("Page " + pageId + " not found!");
    }
    page.updateContext();
    Component c = page.getComponent(cid);
    if (c == null) {
      throw new InvalidRequestException("Component " + cid + " not found!");
    }
    if (!(c instanceof FileUpload)) {
      throw new BaseRuntimeException("Component " + cid + " is not a FileUpload!");
    }
    FileUpload fileUpload = (FileUpload) c;

    // Construct a multipart request
    long maxUploadFileSize = fileUpload.getFileUploadMaxFileSize();
    long maxUploadSize = fileUpload.getFileUploadMaxSize();

    List<IFile> files = new ArrayList<IFile>();

    try {

      // Current page and change tracking are thread state; the finally block clears both whatever
      // happens, and setFileUploadInProgress(null) releases the page's upload marker.
      Page.setCurrentPage(page);
      Page.setTrackChanges(true);

      page.setFileUploadInProgress(fileUpload);
      fileUpload.setProgress(0);

      // A listener is attached only when the component has progress listeners, so parsing does no
      // per-chunk progress work otherwise.
      ProgressListener listener = null;
      if (fileUpload.hasProgressListeners()) {
        listener = new MyProgressListener(fileUpload);
      }

      // Parse the request
      List<?> items = parseMultipartRequest(request, maxUploadFileSize, maxUploadSize, listener);
      // An empty item list is reported as a file that is too big. Example: a limit of 10485760
      // bytes gives 10485760 / 1024 / 1024 = 10 in the message; integer division drops any
      // remainder, so a 1.5 MiB limit shows as 1.
      if (items.isEmpty()) {
        s_log.info("Empty file list from file processing");
        String maxMb = Context.currentContext().getIntegerFormat()
            .format(Long.valueOf(maxUploadFileSize / 1024 / 1024));
        throw new BaseException(UIMessages.FILE_TOO_BIG.args(maxMb));
      }
      for (Object item : items) {
        // The text of each item must survive HTML escaping unchanged. Any character that
        // escapeForHTML rewrites rejects the whole upload with FILE_WRONG_NAME before any file is
        // handed over.
        if (!StringUtil.escapeForHTML(item.toString()).equals(item.toString())) {
          throw new BaseException(UIMessages.FILE_WRONG_NAME);
        }
        FileItem fileItem = (FileItem) item;
        // Form fields sent in the body are skipped; only file parts reach filesUploaded.
        if (!fileItem.isFormField()) {
          files.add(new ApacheCommonsFile(fileItem));
        }
      }
      fileUpload.filesUploaded(files);

    } catch (FileUploadBase.IOFileUploadException e) {
      // pass
    } catch (FileUploadBase.SizeLimitExceededException e) {
      String maxMb = Context.currentContext().getIntegerFormat()
          .format(Long.valueOf(maxUploadFileSize / 1024 / 1024));
      ValidationException e2 = new ValidationException(UIMessages.FILE_TOO_BIG.args(maxMb), e);
      // Error code 413 on the component's error matches the HTTP status doService sends for this
      // exception.
      e2.setErrorCode(413);
      fileUpload.setError(e2);
      throw e;
    } catch (Throwable t) {
      // Any other failure is stored on the component and rethrown, and doService answers 500.
      fileUpload.setError(t);
      throw t;
    } finally {
      page.setFileUploadInProgress(null);
      Page.setTrackChanges(false);
      Page.clear();
    }

    // Success body: status 201, the line OK, then one line per uploaded file name, in UTF-8.
    response.setCharacterEncoding("UTF-8");
    response.setStatus(HttpServletResponse.SC_CREATED);
    response.getWriter().println("OK");
    for (IFile file : files) {
      response.getWriter().println(file.getName());
    }
    response.flushBuffer();
  }

  /**
   * Uses the servlet-wide limits and no progress listener.
   */
  public List<FileItem> parseMultipartRequest(HttpServletRequest request) throws Throwable {
    return parseMultipartRequest(request, getFileUploadMaxFileSize(), getFileUploadMaxSize(), null);
  }

  /**
   * Parse the multipart request. The request must be of type multipart.
   * 
   * @param request
   * @param fileSizeMax the maximum size allowed for single files
   * @param sizeMax the maximum size allowed for multiple files
   * @param listener listener to update progress on file upload
   * @return List the file items, which can be fields or files
   * @throws Throwable
   */
  public List<FileItem> parseMultipartRequest(HttpServletRequest request, long fileSizeMax,
      long sizeMax, ProgressListener listener) throws Throwable {

    // Construct a file upload, set headers and listener
    ServletFileUpload upload = new ServletFileUpload(createFileItemFactory());
    // Part headers, including file names, are decoded as UTF-8.
    upload.setHeaderEncoding("UTF-8");
    // fileSizeMax bounds each file part and sizeMax the whole request; going over either makes
    // parseRequest throw one of the library's size-limit exceptions.
    upload.setFileSizeMax(fileSizeMax);
    upload.setSizeMax(sizeMax);
    if (listener != null) {
      upload.setProgressListener(listener);
    }

    try {

      // Parse the request
      return upload.parseRequest(request);

    } catch (FileUploadException e) {
      // A failure whose message contains stream ended, in any case, is reported as a possible size
      // overrun with the per-file limit in MiB; any other failure is rethrown unchanged.
      String msg = e.getMessage();
      if (msg != null && msg.toLowerCase().indexOf("stream ended") != -1) {
        String maxMb = Context.currentContext().getIntegerFormat()
            .format(Long.valueOf(fileSizeMax / 1024 / 1024));
        throw new BaseException(UIMessages.FILE_TOO_BIG_MAYBE.args(maxMb));
      }

      throw e;
    }
  }

  /**
   * Items above the disk threshold are written to the upload directory. The FileCleaningTracker
   * registered in the servlet context deletes those temporary files once their FileItem objects
   * are garbage collected.
   */
  protected FileItemFactory createFileItemFactory() {
    FileCleaningTracker fileCleaningTracker = FileCleanerCleanup
        .getFileCleaningTracker(getServletContext());
    DiskFileItemFactory factory = new DiskFileItemFactory(getFileUploadDiskThreshold(),
        getTemporaryFileUploadDirectory());
    factory.setFileCleaningTracker(fileCleaningTracker);
    return factory;
  }

  /**
   * Prefers the container's tempdir attribute, given as a File or a String path, and then the
   * java.io.tmpdir property. Uploads go into a fixed subdirectory that mkdirs creates on demand;
   * deleteOnExit removes it at JVM exit only if it is empty by then.
   */
  protected File getTemporaryFileUploadDirectory() {
    File temp = null;
    Object tempDir = getServletContext().getAttribute("javax.servlet.context.tempdir");
    if (tempDir instanceof File) {
      temp = (File) tempDir;
    } else if (tempDir instanceof String) {
      temp = new File((String) tempDir);
    } else {
      temp = new File(java.lang.System.getProperty("java.io.tmpdir"));
    }
    File tenxFiles = new File(temp, "tenx-files");
    tenxFiles.mkdirs();
    tenxFiles.deleteOnExit();
    return tenxFiles;
  }

  /**
   * Sets the file upload threshold
   * 
   * @param fileUploadDiskThreshold
   */
  protected void setFileUploadDiskThreshold(int fileUploadDiskThreshold) {
    _fileUploadDiskThreshold = fileUploadDiskThreshold;
  }

  /**
   * Return the file upload threshold
   * 
   * @return int
   */
  protected int getFileUploadDiskThreshold() {
    return _fileUploadDiskThreshold;
  }

  /**
   * Sets the maximum allowable file size for file uploads.
   * 
   * @param fileUploadMaxFileSize
   */
  protected void setFileUploadMaxFileSize(long fileUploadMaxFileSize) {
    // Integer.MAX_VALUE is 2147483647 bytes, just under 2 GiB. A larger value throws
    // IllegalArgumentException and the old limit stays.
    if (fileUploadMaxFileSize > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Maximum uploaded file size is "
          + "currently limited to 2147483647 (~ 2GB) or less.");
    }
    _fileUploadMaxFileSize = fileUploadMaxFileSize;
  }

  /**
   * Returns the maximum allowable file size for file uploads.
   * 
   * @return long
   */
  public long getFileUploadMaxFileSize() {
    return _fileUploadMaxFileSize;
  }

  /**
   * Sets the maximum allowable size for file uploads.
   * 
   * @param fileUploadMaxSize
   */
  protected void setFileUploadMaxSize(long fileUploadMaxSize) {
    // Same bound and behaviour as setFileUploadMaxFileSize.
    if (fileUploadMaxSize > Integer.MAX_VALUE) {
      throw new IllegalArgumentException("Maximum upload size is "
          + "currently limited to 2147483647 (~ 2GB) or less.");
    }
    _fileUploadMaxSize = fileUploadMaxSize;
  }

  /**
   * Returns the maximum allowable size for file uploads.
   * 
   * @return long
   */
  public long getFileUploadMaxSize() {
    return _fileUploadMaxSize;
  }

  /**
   * Initialize this this servlet by pushing the correct http session onto the thread and setting up
   * the context
   */
  protected void setup() {
    // Neither tenant nor user is resolved, and the context URL is the request URL.
    setup(false, null);
  }

  /**
   * Initialize this this servlet by pushing the correct http session onto the thread and setting up
   * the context
   * 
   * @param getTenantAndUser
   * @param originalURL
   */
  protected void setup(boolean getTenantAndUser, String originalURL) {
    // Reads the thread-bound request and response, so this only works on a thread inside service.
    setup(s_requests.get(), s_responses.get(), getTenantAndUser, originalURL);
  }

  /**
   * Initialize this this servlet by pushing the correct http session onto the thread and setting up
   * the context
   * 
   * @param request
   * @param response
   */
  protected void setup(HttpServletRequest request, HttpServletResponse response) {
    setup(request, response, false, null);
  }

  /**
   * Initialize this this servlet by pushing the correct http session onto the thread and setting up
   * the context
   * 
   * @param request
   * @param response
   * @param getTenantAndUser
   * @param originalURL
   */
  protected void setup(HttpServletRequest request, HttpServletResponse response,
      boolean getTenantAndUser, String originalURL) {
    // Retrieve the 10x session from the HTTP session
    Session session = getSession(request, true);

    // Push the session onto the thread
    Session.set(session);

    // Update the context with http and servlet specific values
    Tenant tenant = null;
    User user = null;
    // Tenant and user are resolved only when asked for, as for page loads. When getTenant gives
    // null, the user's tenant is used; otherwise the context starts with neither.
    if (getTenantAndUser) {
      tenant = getTenant(request);
      user = getUser(request);
      if (tenant == null && user != null) {
        tenant = user.getTenant();
      }
    }

    // originalURL, when given, is the URL carried in ClientInfo, not the URL of this RPC request.
    String url = originalURL != null ? originalURL : request.getRequestURL().toString();
    WebAppContext context = new WebAppContext(tenant, user, this, request, response, url,
        getAuthenticationConfig());
    // Drops any context left on the thread before the new one is set.
    Context.clear();
    Context.setCurrentContext(context);
  }

  protected Session getSession(HttpServletRequest request, boolean createIfNotFound) {

    // getSession(false) never creates an HTTP session. A missing session object is built by
    // createSession only when createIfNotFound is true.
    HttpSession httpSession = request.getSession(false);
    Session session = null;

    // If the session has been found
    if (httpSession != null) {
      session = (Session) httpSession.getAttribute(getSessionKey(request));
    }

    if (session == null && createIfNotFound) {
      session = createSession(request, getSessionKey(request));
    }
    return session;
  }

  protected Session createSession(HttpServletRequest request, String key) {
    return new Session(request, key);
  }

  /**
   * Gets the key to use in the HTTP session to store 10x session
   * 
   * @param request
   * @return String
   */
  protected String getSessionKey(HttpServletRequest request) {
    // The key is a fixed prefix plus the context path, so each web app keeps its own session
    // object in a shared HTTP session. The request's context path is used if the servlet context
    // cannot be reached.
    try {
      return "10x:" + getServletContext().getContextPath();
    } catch (Throwable t) {
      return "10x:" + request.getContextPath();
    }
  }

  protected Session getSession(boolean createIfNotFound) {
    Context ctx = Context.currentContext();
    // Only a WebAppContext, as set by setup or doGet, carries a request; any other context gives
    // null.
    if (ctx instanceof WebAppContext) {
      HttpServletRequest request = ((WebAppContext) ctx).getRequest();
      return getSession(request, createIfNotFound);
    }
    return null;
  }

  @Override
  public ArrayList<ClientFeature> getFeaturesToCheck() throws ServiceException {
    return Page.getFeaturesToCheck();
  }

  /**
   * @see com.ibm.tenx.ui.gwt.shared.service.Service#getPage(com.ibm.tenx.ui.gwt.shared.service.
   *      ClientInfo)
   */
  public ComponentValues getPage(ClientInfo clientInfo) throws ServiceException {

    // Service-interface page load: setup with tenant and user, then tryGetPage. Any throwable
    // becomes an ErrorPage's values rather than an exception.
    long t0 = System.currentTimeMillis();
    s_log.debug("in getPage(" + clientInfo + ")");

    try {
      String originalURL = clientInfo.getURL(true);
      setup(true, originalURL); // obtain the tenant and user
      return tryGetPage(clientInfo);
    } catch (Throwable t) {
      ErrorPage page = new ErrorPage(t);
      return page.toValues();
    } finally {
      tearDown();
      long t1 = System.currentTimeMillis();
      s_log.debug("processed getPage request in " + (t1 - t0) + " ms");
    }

  }

  /**
   * @param clientInfo
   * @return
   */
  private ComponentValues tryGetPage(ClientInfo clientInfo) throws ServiceException {

    // Retrieve the current context
    WebAppContext ctx = WebAppContext.currentWebAppContext();

    // Get or create the page
    Page page = null;
    try {
      // A BaseException while finding or creating the page yields an ErrorPage and invalidates the
      // HTTP session, so the next request starts without it.
      page = getOrCreatePage(clientInfo);
      page.setProtocol(getProtocol());
    } catch (BaseException e) {
      ErrorPage errorPage = new ErrorPage(e);
      ComponentValues values = errorPage.toValues();
      invalidateSession(ctx.getRequest());
      return values;
    }

    // Verify that the page user matches the current user
    Tenant tenant = ctx.getTenant();
    User user = ctx.getUser();
    // A page held for a different user id is refused: an access-denied ErrorPage is returned and
    // the session invalidated. The tenant check below follows the same rule. Either check is
    // skipped when the page or the request has no user or tenant.
    if (page.getUser() != null && user != null && !page.getUser().getId().equals(user.getId())) {
      s_log.error(LogMessages.PAGE_USER_IS_NOT_THE_SAME_AS_THE_CURRENT_USER.args(page.getUser(),
          user));
      page = new ErrorPage(UIMessages.ACCESS_DENIED);
      ComponentValues values = page.toValues();
      invalidateSession(ctx.getRequest());
      return values;
    }

    // Verify that the page tenant matches the current tenant
    if (page.getTenant() != null && tenant != null
        && !page.getTenant().getId().equals(tenant.getId())) {
      s_log
          .error(LogMessages.PAGE_TENANT_IS_NOT_THE_SAME_AS_THE_CURRENT_TENANT.args(page
              .getTenant(), tenant));
      page = new ErrorPage(UIMessages.ACCESS_DENIED);
      ComponentValues values = page.toValues();
      invalidateSession(ctx.getRequest());
      return values;
    }

    // Set the page user and tenant in the context if needed
    if (user == null && page.getUser() != null) {
      ctx.setUser(page.getUser());
    }
    // The user was copied from the page above when the request had none. For the tenant, the
    // page's value fills an empty context, while a tenant from the request overrides the page's.
    if (tenant == null) {
      if (page.getTenant() != null) {
        ctx.setTenant(page.getTenant());
      }
    } else {
      page.setTenant(tenant);
    }

    // Set the browser dimensions
    page.set(Property.WIDTH, clientInfo.getClientWidth(), false);
    // The client's reported width and height are stored on the page.
    page.set(Property.HEIGHT, clientInfo.getClientHeight(), false);

    page.setManaged(true);
    page.updateLastInteractiveAccess();

    // When the page asks for its parameters to be stripped, the client gets a ReloadCommand for
    // this page id, carrying the context locale, instead of page values. Queued reload commands
    // are drained first and the page is flagged as reload-requested.
    if (page.shouldStripParameters(clientInfo)) {
      page.drainAnyReloadCommands();
      page.setReloadRequested();
      ReloadCommand reloadCmd = new ReloadCommand(false);
      reloadCmd.setId(page.getId());
      String localeValue = ctx.getLocale().toString();
      if (localeValue != null) {
        reloadCmd.set(Property.LOCALE, localeValue);
      }
      return reloadCmd;
    }

    // A redirect returns the page's navigation command and disposes the page. For a logged-in
    // page, auto authentication is enabled first, so the redirected request finds the user on the
    // session.
    if (page.shouldRedirect()) {
      // If the page is authenticated, enable auto authentication
      if (page.isLoggedIn()) {
        Session.currentSession().enableAutoAuthentication(page.getUser(), 5 * 1000);
      }
      NavigationCommand redirect = page.getRedirectCommand();
      page.dispose();
      return redirect;
    }

    // Convert the page to values
    ComponentValues values = page.toValues();

    // If it is necessary to start polling
    boolean pollingWasEnabled = page.isPollingEnabled();
    // The polling flag is sent only when startTasks turned polling on during this call and the
    // system allows polling; a page that was already polling gets no flag.
    page.startTasks();
    boolean pollingNowEnabled = page.isPollingEnabled();
    if (pollingNowEnabled && !pollingWasEnabled && com.ibm.tenx.core.System.isPollingEnabled()) {
      values.set(Property.POLLING_ENABLED, true);
    }

    // Remove acknowledgements etc.
    List<Component> windowsEtc = page.getWindowContainer().getComponents();
    if (windowsEtc != null) {
      // Acknowledgements and splash windows are removed after toValues, so this response still
      // contains them but a later load of the same page does not. Iterating over a copy lets
      // removeElement change the live list.
      for (Component c : new ArrayList<Component>(windowsEtc)) {
        if (c instanceof Acknowledgement || (c instanceof Window && ((Window) c).isSplash())) {
          c.getParent().removeElement(Property.COMPONENTS, c, false);
        }
      }
    }
    return values;
  }

  private static void invalidateSession(HttpServletRequest request) {
    // Checked with getSession(false) first so no new session is made just to be invalidated.
    if (request.getSession(false) != null) {
      request.getSession().invalidate();
    }
  }

  /**
   * Retrieves the page with the specified client info
   * 
   * @param clientInfo
   * @return
   */
  protected Page getOrCreatePage(ClientInfo clientInfo) throws BaseException {

    // Session.currentSession needs the session bound by setup, so this must run inside setup and
    // tearDown.
    PageRegistry pageRegistry = getPageRegistry();
    String pageName = getPageName(clientInfo, pageRegistry);
    return Session.currentSession().getOrCreatePage(pageName, clientInfo, pageRegistry);
  }

  /**
   * @param clientInfo
   * @return
   */
  protected String getPageName(ClientInfo clientInfo, PageRegistry pageRegistry) {
    s_log.debug("in getPageName(" + clientInfo.getURL() + ")");
    // Name priority: the page parameter, then the path after the servlet in the client URL, then
    // the registry default. Example: no page parameter and a path ending in orders gives orders if
    // it is registered; an unregistered name is logged and the default is used.
    String pageName = clientInfo.getParameter(PageServlet.PARAMETER_PAGE);

    if (pageName == null) {
      pageName = StringUtil.toString(WebAppContext.getPathAfterServlet(clientInfo.getURL(), true,
          true));
    }
    s_log.debug("pageName = " + pageName);

    // Check to make sure this is a valid page
    if (pageName != null && !pageRegistry.isRegistered(pageName)) {
      s_log.warn("Invalid page requested: " + pageName);
      pageName = null;
    }
    if (pageName == null) {
      pageName = pageRegistry.getDefault();
    }
    return pageName;
  }

  /**
   * @param request
   * @param response
   */
  private void processGetFeaturesToCheck(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    // Runs without setup, so no session or context is bound. Any failure is answered with HTTP 500
    // and the throwable as JSON.
    s_log.debug("in processGetFeaturesToCheck...");
    try {
      List<ClientFeature> featuresToCheck = getFeaturesToCheck();

      long t2 = System.currentTimeMillis();
      String jsonResponse = ProtocolUtil.toJSON(featuresToCheck);
      // Counts characters, not bytes; it only feeds the debug line.
      int contentLength = jsonResponse.length();
      long t3 = System.currentTimeMillis();
      s_log.debug("formatted response (" + contentLength + " bytes) in " + (t3 - t2) + " ms");

      writeJSON(response, jsonResponse);
    } catch (Throwable t) {
      s_log.error(t);
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t);
      return;
    }
  }

  /**
   * Initiates a Ajax call to getPage
   * 
   * @param request
   * @param response
   * @throws IOException
   */
  private void processGetPage(HttpServletRequest request, HttpServletResponse response)
      throws IOException {

    // Retrieve the request
    ClientInfo clientInfo = null;

    // Read and parse failures answer 500 and return before setup, so there is no thread state to
    // clear.
    try {
      long t0 = System.currentTimeMillis();
      InputStream is = request.getInputStream();
      String json = null;
      try {
        json = StreamUtil.getString(is);
      } catch (BaseException e) {
        throw new BaseRuntimeException(e);
      }

      // Parse the JSON request
      clientInfo = ProtocolUtil.parseClientInfo(json);
      // An unparsable body is logged with its JSON and turned into a bare ServletException so that
      // it takes the 500 path.
      if (clientInfo == null) {
        s_log.error(LogMessages.UNABLE_TO_PARSE_REQUEST.args(json));
        throw new ServletException();
      }
      long t1 = System.currentTimeMillis();
      s_log.debug("parsed request in " + (t1 - t0) + " ms");
    } catch (Throwable t) {
      s_log.error(t);
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t);
      return;
    }

    long t0 = System.currentTimeMillis();
    s_log.debug("in processGetPage(" + clientInfo + ")");
    ComponentValues values = null;

    // From here every outcome writes JSON: page values, or an ErrorPage's values if anything
    // threw. The write sits in finally, so an error page is written in the same way.
    try {
      String originalURL = clientInfo.getURL(true);
      setup(request, response, true, originalURL);
      values = tryGetPage(clientInfo);
    } catch (Throwable t) {
      ErrorPage page = new ErrorPage(t);
      values = page.toValues();
    } finally {

      try {
        long t2 = System.currentTimeMillis();
        String jsonResponse = ProtocolUtil.toJSON(values);
        int contentLength = jsonResponse.length();
        long t3 = System.currentTimeMillis();
        s_log.debug("formatted response (" + contentLength + " bytes) in " + (t3 - t2) + " ms");

        writeJSON(response, jsonResponse);
      } catch (Throwable t) {
        // A failure while formatting or writing is only logged; tearDown still runs after it.
        s_log.error(t);
      }

      tearDown();
      long t1 = System.currentTimeMillis();
      s_log.debug("processed getPage request in " + (t1 - t0) + " ms");
    }

  }

  /**
   * Processes an Ajax request to fire an event on the page
   * 
   * @param request
   * @param response
   * @throws IOException
   */
  private void processFireEvent(HttpServletRequest request, HttpServletResponse response)
      throws IOException {

    // Outside the try, so a missing header escapes as InvalidRequestException and doService
    // answers 400 rather than the 500 below.
    validateCsrfHeader(request);

    try {

      // Retrieve the request
      InputStream is = request.getInputStream();
      String json = null;
      try {
        json = StreamUtil.getString(is);
      } catch (BaseException e) {
        throw new BaseRuntimeException(e);
      }

      // Parse the JSON request
      ClientEvent clientEvent = ProtocolUtil.parseEvent(json);
      if (clientEvent == null) {
        s_log.error(LogMessages.UNABLE_TO_PARSE_REQUEST.args(json));
        throw new ServletException();
      }

      // Fire the event
      ServerResponse serverResponse = null;
      // setup and tearDown wrap only tryFireEvent. The response is formatted after tearDown, so
      // its conversion has no session or context bound.
      try {
        setup(request, response);
        serverResponse = tryFireEvent(clientEvent.getPageId(), clientEvent.getSerialNumber(),
            clientEvent.getClientUpdates(), clientEvent.getEvent(), clientEvent.getState());
      } finally {
        tearDown();
      }

      // Format and write the JSON response
      String jsonResponse = ProtocolUtil.toJSON(serverResponse);
      writeJSON(response, jsonResponse);
    } catch (Throwable t) {
      // The throwable goes back as JSON with status 500; logError picks the log level.
      logError(t);
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ProtocolUtil.toJSON(t));
    }
  }

  private static void logError(Throwable t) {
    // A ServiceException of type 3 is logged as an error and other ServiceException types only at
    // debug; any other throwable is an error. tryFireEvent raises type 2 on a serial mismatch, and
    // the fallback exceptions of fireEvent, getData and initWidget use type 3.
    if (t instanceof ServiceException) {
      if (((ServiceException) t).getType() == 3) {
        s_log.error(t);
      } else {
        s_log.debug(t);
      }
    } else {
      s_log.error(t);
    }
  }

  /**
   * Processes an Ajax request to getData on a server-side bound component
   * 
   * @param request
   * @param response
   * @throws IOException
   */
  private void processGetData(HttpServletRequest request, HttpServletResponse response)
      throws IOException {

    try {

      // Retrieve and parse the JSON request
      long t0 = System.currentTimeMillis();
      InputStream is = request.getInputStream();
      String json = null;
      try {
        json = StreamUtil.getString(is);
      } catch (BaseException e) {
        throw new BaseRuntimeException(e);
      }
      DataRequest dataRequest = ProtocolUtil.parseDataRequest(json);
      if (dataRequest == null) {
        s_log.error(LogMessages.UNABLE_TO_PARSE_REQUEST.args(json));
        throw new ServletException();
      }
      long t1 = System.currentTimeMillis();
      s_log.debug("parsed request in " + (t1 - t0) + " ms");

      // Service the data request
      Data data = null;
      // Dates go into the JSON as strings unless the data source is a Chart.
      boolean convertDatesToStrings = true;
      try {
        setup(request, response);
        data = tryGetData(dataRequest);
        // The page is looked up again after tryGetData to find the data source's type, under the
        // same page lock that tryGetData uses.
        Page page = Session.currentSession().getPage(dataRequest.getPageId());
        synchronized (page) {
          Component dataSource = page.getComponent(dataRequest.getDataSourceId());
          if (dataSource instanceof Chart) {
            convertDatesToStrings = false;
          }
        }
      } finally {
        tearDown();
      }

      // Format and write the JSON response
      long t2 = System.currentTimeMillis();
      String jsonResponse = ProtocolUtil.toJSON(data, convertDatesToStrings);
      int contentLength = jsonResponse.length();
      long t3 = System.currentTimeMillis();
      s_log.debug("formatted response (" + contentLength + " bytes) in " + (t3 - t2) + " ms");
      writeJSON(response, jsonResponse);

    } catch (Throwable t) {
      s_log.error(t);
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t);
      return;
    }
  }

  /**
   * Processes a client-side request to initialize a widget
   * 
   * @param request
   * @param response
   * @throws IOException
   */
  private void processInitWidget(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    try {
      // Retrieve and parse the JSON request
      InputStream is = request.getInputStream();
      String json = null;
      try {
        json = StreamUtil.getString(is);
      } catch (BaseException e) {
        throw new BaseRuntimeException(e);
      }
      // The body is a JSON object with page-id, name and parameters. Gson reads it into a HashMap,
      // so parameters may be a nested map, a list, a string, a boolean or a Double, and
      // tryInitWidget receives it as Object.
      Gson gson = new Gson();
      Map<String, Object> map = gson.fromJson(json, HashMap.class);
      String pageId = (String) map.get("page-id");
      String widgetName = (String) map.get("name");
      Object parameters = map.get("parameters");
      ComponentValues values = null;
      try {
        setup(request, response);
        values = tryInitWidget(pageId, widgetName, parameters);
      } finally {
        tearDown();
      }
      String jsonResponse = ProtocolUtil.toJSON(values);
      writeJSON(response, jsonResponse);
    } catch (ServiceException t) {
      // A ServiceException sends only its type name as the body, while other failures send the
      // throwable as JSON; both use status 500.
      s_log.error(t);
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t.getTypeName());
    } catch (Throwable t) {
      s_log.error(t);
      sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, t);
    }
  }
  
  /**
   * Logs an error or debug message from the client
   * 
   * @param request
   * @param response
   * @throws IOException
   */
  private void processLog(HttpServletRequest request, HttpServletResponse response)
      throws IOException {
    try {
      InputStream is = request.getInputStream();
      String json = null;
      try {
        json = StreamUtil.getString(is);
      } catch (BaseException e) {
        throw new BaseRuntimeException(e);
      }
      // The body fields are level, message and stack. An error level logs the message, with the
      // stack when present, at error level; any other level logs the message at debug. Any
      // failure, including a missing level, is only logged, and the client still gets 200.
      Gson gson = new Gson();
      Map<String, Object> map = gson.fromJson(json, HashMap.class);
      String level = (String) map.get("level");
      String message = (String) map.get("message");
      String stack = (String) map.get("stack");
      if (level.equalsIgnoreCase("error")) {
        if (stack == null) {
          s_log.error(message);
        } else {
          s_log.error(message + "\n" + stack);
        }
      } else {
        s_log.debug(message);
      }
    } catch (Throwable t) {
      s_log.error(t);
    }
    doOkay(response);
  }

  /**
   * @param response
   * @param json
   * @throws IOException
   * @throws UnsupportedEncodingException
   */
  protected void writeJSON(HttpServletResponse response, String json) throws IOException,
      UnsupportedEncodingException {

    // The threshold compares character count, but a compressed body is gzipped from its UTF-8
    // bytes, and Content-Length is the compressed size. Example: with the default 1024, a
    // 3000-character body is compressed and a 500-character one is written as text.
    int contentLength = json.length();
    // Send the response
    response.setContentType(MediaType.JSON.getType());
    // Compress large responses if enabled
    if (_compressResponses && contentLength > _compressionThreshold) {
      byte[] data = json.getBytes("UTF-8");
      contentLength = data.length;
      data = CompressionUtil.compress(data);
      int compressedLength = data.length;
      response.setHeader(HttpHeader.CONTENT_ENCODING.getName(), "gzip");
      response.setContentLength(compressedLength);
      ServletOutputStream os = response.getOutputStream();
      os.write(data);
      os.flush();
    } else {
      response.setCharacterEncoding("UTF-8");
      PrintWriter writer = response.getWriter();
      writer.write(json);
      writer.flush();
    }
  }

  /**
   * Service-interface event entry. setup reads the thread-bound request, so this runs only inside
   * service. A ServiceException passes through; anything else becomes a type 3 ServiceException
   * with translated system-error texts.
   */
  public ServerResponse fireEvent(ClientEvent e) throws ServiceException {
    try {
      setup();
      return tryFireEvent(e.getPageId(), e.getSerialNumber(), e.getClientUpdates(), e.getEvent(), e
          .getState());
    } catch (ServiceException t) {
      logError(t);
      throw t;
    } catch (Throwable t) {
      s_log.error(t);
      throw new ServiceException(UIMessages.SYSTEM_ERROR.translate(),
          UIMessages.A_SYSTEM_ERROR_HAS_OCCURRED.translate(), 3, true);
    } finally {
      tearDown();
    }
  }

  /**
   * Fires the event on the page with the given id and returns the resulting server updates
   */
  private ServerResponse tryFireEvent(String id, long serialNumber,
      List<ComponentUpdate> clientUpdates, ComponentEvent event, String state)
      throws ServiceException {
    // Get-updates events are left out of the debug trace, and the state is logged by length only.
    if (s_log.isDebugEnabled() && event.getType() != EventType.GET_UPDATES) {
      if (state == null) {
        s_log.debug("in fireEvent(" + id + ", " + serialNumber + ", " + clientUpdates + ", "
            + event + ")");
      } else {
        s_log.debug("in fireEvent(" + id + ", " + serialNumber + ", " + clientUpdates + ", "
            + event + ", [" + state.length() + " bytes])");
      }
    }
    long t0 = System.currentTimeMillis();

    // Get the page
    Page page;
    // A page missing from the session is rebuilt from the client's state string when one was sent;
    // otherwise the session's page-not-found exception is thrown.
    Session session = Session.currentSession();
    page = session.getPage(id, false);
    if (page == null && state != null) {
      page = session.getPage(id, state);
    }
    if (page == null) {
      throw session.newPageNotFoundException(id);
    }

    // Check the serial number
    long pageSerialNumber = page.getSerialNumber();
    // With validation on, a client whose serial number differs from the page's gets a type 2
    // ServiceException, and no updates are applied.
    if (_validateSerialNumber && pageSerialNumber != serialNumber) {
      throw new ServiceException(UIMessages.SYSTEM_ERROR.translate(),
          UIMessages.USER_INTERFACE_IS_OUT_OF_SYNC.translate(), 2, session
              .isAuthenticated());
    }

    // The result is discarded here; the second call, when the response is built, supplies the
    // database time sent to the client.
    PerformanceUtil.getDatabaseTime();

    // processIncrementally stays false on every path, and the batch size of 20 goes unchanged into
    // ServerResponse.
    boolean processIncrementally = false;
    int incrementalBatchSize = 20;
    ArrayList<ComponentUpdate> serverUpdates = null;
    ServerResponse response;
    // Current page, event and context are set before the lock. Page.clear in the inner finally
    // removes the current page as soon as fireEvent returns or throws.
    Page.setCurrentPage(page);
    page.setCurrentEvent(event);
    page.updateContext();

    // Locking on the page serializes events, data requests and the post-processing below for the
    // same page across request threads.
    synchronized (page) {
      try {
        // Process the updates and fire the event
        serverUpdates = page.fireEvent(clientUpdates, event);
      } finally {
        Page.clear();
      }

      // Remove any direct or indirect ComponentUpdates inside a ComponentAdd
      Map<String, Component> componentMap = page.getComponentMap();
      // First pass: record each directly added id, plus the ids of all of that component's
      // descendants.
      List<String> directlyAddedComponentIds = new ArrayList<String>();
      List<String> allAddedComponentIds = new ArrayList<String>();
      // Capture which components were directly added
      int numUpdates = serverUpdates.size();
      for (int i = 0; i < numUpdates; i++) {
        ComponentUpdate serverUpdate = serverUpdates.get(i);
        if (serverUpdate instanceof ComponentAdd) {
          String addedId = ((ComponentAdd) serverUpdate).getComponentAddedId();
          Component added = componentMap.get(addedId);
          if (added == null) {
            // The component may have been removed before we get here
            s_log.warn("Unable to locate added component " + addedId);
            // An add whose component is no longer in the page's map is dropped. Removing at i and
            // then decrementing i and numUpdates keeps the loop on the element that slid into slot
            // i.
            serverUpdates.remove(i);
            i--;
            numUpdates--;
          } else {
            directlyAddedComponentIds.add(addedId);
            allAddedComponentIds.add(addedId);
            List<Component> children = added.getComponents(true);
            if (children != null) {
              for (Component c : children) {
                allAddedComponentIds.add(c.getId());
              }
            }

          }
        }
      }

      // Remove any server updates associated with a direct or indirect add
      numUpdates = serverUpdates.size();
      // Second pass: an add nested under another add in this batch is dropped, since the outer add
      // already brings it. Any update other than a ComponentCommand aimed at an added component or
      // its descendant is dropped too. Example: adding panel P with child B gives direct ids [P]
      // and all ids [P, B]; an add of B and a property update of B are removed, and the add of P
      // stays.
      for (int i = 0; i < numUpdates; i++) {
        ComponentUpdate serverUpdate = serverUpdates.get(i);
        if (serverUpdate instanceof ComponentAdd) {
          Component added = componentMap.get(((ComponentAdd) serverUpdate).getComponentAddedId());
          Component parent = added.getParent();
          while (parent != null) {
            if (directlyAddedComponentIds.contains(parent.getId())) {
              serverUpdates.remove(i);
              i--;
              numUpdates--;
              break;
            }
            parent = parent.getParent();
          }
          // Acknowledgements and splash windows are still sent in this response but removed from
          // their parent without a further update, so they are no longer part of the page
          // afterwards.
          if (added instanceof Acknowledgement || (added instanceof Window && ((Window) added).isSplash())) {
            added.getParent().removeElement(Property.COMPONENTS, added, false);
          }
        } else {
          if (allAddedComponentIds.contains(serverUpdate.getId())) {
            if (!(serverUpdate instanceof ComponentCommand)) {
              serverUpdates.remove(i);
              i--;
              numUpdates--;
            }
          }
        }
      }

      // Set managed on the server updates
      for (ComponentUpdate serverUpdate : serverUpdates) {
        // Every component sent in this response, as an add or as ComponentValues nested in an
        // update's values, is marked managed. Missing ones are skipped, with a warning unless
        // their type is NVC.
        if (serverUpdate instanceof ComponentAdd) {
          Component added = componentMap.get(((ComponentAdd) serverUpdate).getComponentAddedId());
          added.setManaged(true);
        } else {
          for (Value value : serverUpdate.getValues().values()) {
            if (value != null && value instanceof ComponentValues) {
              Component added = componentMap.get(((ComponentValues) value).getId());
              if (added == null) {
                if ((((ComponentValues) value).getType() == ComponentType.NVC)) {
                  continue;
                } else {
                  s_log.warn("Unable to locate component " + ((ComponentValues) value).getId());
                  continue;
                }
              }
              added.setManaged(true);
            }
          }
        }
      }

      numUpdates = serverUpdates.size();
      // The update list is only logged when there is more than one update.
      if (s_log.isDebugEnabled() && numUpdates > 1) {
        s_log.debug("returning " + numUpdates + " server updates");
        for (ComponentUpdate serverUpdate : serverUpdates) {
          s_log.debug("server update: " + serverUpdate);
        }
      }

      processIncrementally = false;
      // Simulated latency example: with a minimum of 300 ms and an event that took 120 ms, the
      // thread sleeps 180 ms while still holding the page lock.
      if (_minNetworkLatency > 0) {
        long t1 = System.currentTimeMillis();
        long additionalTimeToWait = _minNetworkLatency - (t1 - t0);
        if (additionalTimeToWait > 0) {
          try {
            s_log.warn("pausing an additional " + additionalTimeToWait + " ms to simulate "
                + "network latency");
            Thread.sleep(additionalTimeToWait);
          } catch (InterruptedException ignore) {}
        }
      }

      // Return the serverUpdates
      page.setCurrentEvent(null);
      long t1 = System.currentTimeMillis();
      long serverTime = t1 - t0;
      // A get-updates event that returns exactly one update skips this line and, through the
      // request attribute, doService's timing line as well.
      if (event.getType() == EventType.GET_UPDATES && numUpdates == 1) {
        // Skip the log message for get-updates events that returned a single update
        WebAppContext.currentWebAppContext().getRequest().setAttribute("com.ibm.tenx.log.disabled",
            "true");
      } else {
        s_log.info("fired event in " + serverTime + " ms");
      }
      // serverTime is measured from t0, before the page lookup, so it covers lookup, firing,
      // filtering and any simulated wait.
      response = new ServerResponse(serverUpdates, processIncrementally, incrementalBatchSize,
          serverTime, PerformanceUtil.getDatabaseTime());
    }
    return response;
  }

  /**
   * @see com.ibm.tenx.ui.gwt.shared.service.Service#getData(com.ibm.tenx.ui.gwt.shared.service.
   *      DataRequest)
   */
  public Data getData(DataRequest request) throws ServiceException {

    // Setup
    setup();

    // Same error mapping as fireEvent, for data requests arriving through the service interface.
    try {
      return tryGetData(request);
    } catch (ServiceException t) {
      logError(t);
      throw t;
    } catch (Throwable t) {
      s_log.error(t);
      throw new ServiceException(UIMessages.SYSTEM_ERROR.translate(),
          UIMessages.A_SYSTEM_ERROR_HAS_OCCURRED.translate(), 3, true);
    } finally {
      tearDown();
    }
  }

  /**
   * @param request
   * @return
   */
  private Data tryGetData(DataRequest request) throws ServiceException {
    long t0 = System.currentTimeMillis();
    if (s_log.isDebugEnabled()) {
      s_log.debug("in getData(" + request.getDataSourceId() + ", " + request.getType() + ")");
      // The switch only logs; other request types add no extra line.
      switch (request.getType()) {
        case CHILDREN:
          s_log.debug("getting child rows for " + request.getParentKey());
          break;
        case KEYS:
          s_log.debug("getting rows for keys: " + request.getKeys());
          break;
      }
    }

    // Get the page
    Session session = Session.currentSession();
    String pageId = request.getPageId();
    // Same page recovery as tryFireEvent: the page is rebuilt from state when the session no
    // longer holds it.
    Page page = session.getPage(pageId, false);
    if (page == null) {
      String state = request.getState();
      if (state != null) {
        page = session.getPage(pageId, state);
      }
      if (page == null) {
        throw session.newPageNotFoundException(pageId);
      }
    }
    Page.setCurrentPage(page);
    page.updateContext();

    try {
      // The current page is set before the lock and cleared in finally, even when getData throws.
      synchronized (page) {
        Data data = page.getData(request);
        if (s_log.isDebugEnabled()) {
          List<ComponentUpdate> serverUpdates = data.getServerUpdates();
          s_log.debug("returning " + serverUpdates.size() + " server updates");
          for (ComponentUpdate serverUpdate : serverUpdates) {
            s_log.debug("server update: " + serverUpdate);
          }
        }
        long t1 = System.currentTimeMillis();
        s_log.info("processed getData request (returning " + data.getRows().size() + " rows) in "
            + (t1 - t0) + " ms");
        return data;
      }
    } finally {
      Page.clear();
    }
  }

  /**
   * Perform cleanup routine
   */
  protected void tearDown() {

    Session session = null;
    try {
      // Any throwable from currentSession is ignored and treated as no session.
      session = Session.currentSession();
    } catch (Throwable t) {}
    // The session is saved only when it is unsaved and holds pages. Page, session and context are
    // then cleared; handlers and service's finally both call this, so one request may run it more
    // than once.
    if (session != null && !session.isSaved() && session.hasPages()) {
      session.save();
    }
    Page.clear();
    Session.clear();
    Context.clear();
  }

  /**
   * Handles HTML form posts and other GET requests.
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {

    // Builds its own context without tenant or user and replaces whatever is bound; no session is
    // bound through setup here.
    WebAppContext ctx = new WebAppContext(null, null, this, request, response, request
        .getRequestURL().toString(), getAuthenticationConfig());
    Context.setCurrentContext(ctx);

    // The locale the context resolves is set back explicitly; its text form is later stored in a
    // locale cookie after authentication.
    Locale locale = ctx.getLocale();
    String localeCode = locale.toString();
    ctx.setLocale(locale);

    setStandardHeaderOptions(response);

    // Get the uri. Does not include query parameters
    String uri = request.getRequestURI();
    s_log.debug("uri = " + uri);

    // If this is a resource request
    try {
      // Branch order: static resources, then a principal (with a valid session id when that is
      // checked) gets the shell straight away, then login handling when a login URL is set,
      // otherwise the shell.
      if (_resourceMgr.handlesURI(uri)) {
        _resourceMgr.doGet(request, response);

      } else if (request.getUserPrincipal() != null
          && (!_checkRequestedSessionIdValidity || request.isRequestedSessionIdValid())) {
        buildPageShell(request, response);

        // If a login URL is being used to redirect the user to login
      } else if (_loginURL != null) {
        // Retrieve the 10x session from the HTTP session
        Session session = getSession(request, false);
        // Marks an HTTP session created below for authentication; the finally invalidates it
        // unless authentication completed.
        boolean invalidateSession = false;
        if (session != null) {
          Session.set(session);
        }

        try {
          // The page comes from the cid parameter or cookie, or is a new instance of the page
          // named by the URL.
          Page page = getPage(request, true);

          // If the requested session is no longer valid, redirect to the page's logout URL
          if (request.getUserPrincipal() != null && page.getLogoutURL() != null
                && _checkRequestedSessionIdValidity && !request.isRequestedSessionIdValid()) {
            // A principal whose requested session id is no longer valid is sent to the page's
            // logout URL when the page has one.
            response.sendRedirect(page.getLogoutURL());

          // If the user needs to be redirected to login
          } else if (shouldRedirectToLogin(request, session, page)) {
            // The login resource is looked up once, on the first redirect.
            if (_checkLoginJspExistence) {
              checkLoginJspExistence();
            }
            response.sendRedirect(getLoginURL(request, false));

            // If the user is already authenticated or the page doesn't support
            // authentication
          } else if ((session != null && session.getAutoAuthenticatedUser(false) != null)
              || (!(page instanceof AuthenticatedPage) && !(page instanceof AuthenticatedApplication))
              || page.isLoggedIn()) {

            // Create a dummy page shell
            buildPageShell(request, response);

            // Else if the user needs to be authenticated
          } else {
            // A session is created if none exists, then page.authenticate runs. On success, auto
            // authentication is enabled so that the following page load counts as signed in, the
            // session is saved and the locale is stored in a cookie.
            try {
              if (session == null) {
                session = getSession(request, true);
                Session.set(session);
                invalidateSession = true;
              }
              // Authenticate
              User user = page.authenticate();

              // The user is authenticated, redirect to service the original
              // request
              session.enableAutoAuthentication(user, 5 * 1000);
              invalidateSession = false;

              // Commit changes if needed
              if (!session.isSaved()) {
                session.save();
              }

              response.addCookie(new Cookie(Property.LOCALE.getName(), StringUtil
                  .toURLParameter(localeCode)));

              // A POST is redirected to the same URI with its parameters, minus user name and
              // password, so the follow-up request arrives as a GET; other methods get the shell
              // directly.
              if (request.getMethod().equalsIgnoreCase("post")) {
                response.sendRedirect(getRedirectURL(request, page));
              } else {

                // Create a dummy page shell
                buildPageShell(request, response);
              }
              // user was not authenticated
            } catch (AuthenticationException e) {
              // Failed authentication returns to the login URL with error=true.
              response.sendRedirect(getLoginURL(request, true));
            }
          }
        } finally {
          // The session is unbound from the thread before any invalidation.
          Session.clear();
          if (session != null && invalidateSession && session.getSession() != null) {
            session.getSession().invalidate();
          }
        }

        // Else just continue and build the page shell
      } else {
        buildPageShell(request, response);
      }
    } finally {
      tearDown();
    }
  }

  protected void checkLoginJspExistence() throws IOException {
    // Looks _loginURL up as a resource in the servlet context; any lookup failure counts as not
    // found. The flag is cleared afterwards either way, so the warning appears at most once.
    InputStream is = null;
    try {
      is = getServletContext().getResourceAsStream(_loginURL);
    } catch (Throwable t) {
      // pass
    } finally {
      if (is != null) {
        is.close();
      }
    }
    if (is == null) {
      s_log.warn(new StringBuilder().append(_loginURL)
          .append(" not found in context root!  Copy login.jsp to your context root or ").append(
              "disable login redirection by calling setLoginURL(null) in your servlet's init "
                  + "method.").toString());
    }
    _checkLoginJspExistence = false;
  }

  /**
   * Called before init, this replaces the default login URL. Null turns login redirection off, and
   * the existence check is skipped for an explicitly set URL.
   */
  protected void setLoginURL(String loginURL) {
    _loginURL = loginURL;
    _loginURLexplictlySet = true;
    _checkLoginJspExistence = false;
  }

  public String getLoginURL() {
    return _loginURL;
  }

  protected String getLoginURL(HttpServletRequest request, boolean error) {
    // Query: every request parameter whose name does not contain password in any case, with only
    // the first value of a repeated parameter; the locale from the current context; error=true, or
    // no error parameter at all; and url set to the request URI. Values are URL-encoded as UTF-8,
    // and the order follows HashMap iteration.
    Map<String, String> parameters = new HashMap<String, String>();
    Enumeration<String> paramNames = request.getParameterNames();
    while (paramNames.hasMoreElements()) {
      String name = paramNames.nextElement();
      String value = request.getParameter(name);

      // We cannot include password parameters on the redirect
      if (name.toLowerCase().indexOf("password") == -1) {
        parameters.put(name, value);
      }
    }

    // Add the locale
    parameters.put(PARAMETER_LOCALE, WebAppContext.currentWebAppContext().getLocale().toString());

    // Add the error parameter
    if (error) {
      parameters.put(PARAMETER_ERROR, "true");
    } else {
      parameters.remove(PARAMETER_ERROR);
    }

    // Add the original url
    parameters.put(PARAMETER_URL, request.getRequestURI());

    // Set the redirection to the login page with
    // all the required parameters
    StringBuffer sb = new StringBuffer();
    sb.append(_loginURL);
    if (!parameters.isEmpty()) {
      for (String name : parameters.keySet()) {
        // The separator depends on whether a question mark is already in the text, so a login URL
        // that already has a query gets an ampersand before its first added parameter.
        if (sb.toString().indexOf("?") == -1) {
          sb.append("?");
        } else {
          sb.append("&");
        }
        sb.append(name);
        sb.append('=');
        try {
          sb.append(URLEncoder.encode(parameters.get(name), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          throw new BaseRuntimeException(e);
        }
      }
    }
    return sb.toString();
  }

  /**
   * @param request
   * @return
   */
  protected String getRedirectURL(HttpServletRequest request, Page page) {
    // Built like getLoginURL, but on the request URI, and it also drops the page's own username
    // and password parameter names.
    Map<String, String> parameters = new HashMap<String, String>();
    Enumeration<String> paramNames = request.getParameterNames();
    while (paramNames.hasMoreElements()) {
      String name = paramNames.nextElement();
      String value = request.getParameter(name);

      // We exclude the password and username parameters from the
      // redirect URL
      if (name.toLowerCase().indexOf("password") != -1
          || name.equals(page.getUsernameParameter())
          || name.equals(page.getPasswordParameter())) {
        continue;
      }
      parameters.put(name, value);
    }

    // Redirect request.getRequestURI() + parameters
    StringBuffer sb = new StringBuffer();
    sb.append(request.getRequestURI());
    if (!parameters.isEmpty()) {
      for (String name : parameters.keySet()) {
        if (sb.toString().indexOf("?") == -1) {
          sb.append("?");
        } else {
          sb.append("&");
        }
        sb.append(name);
        sb.append('=');
        try {
          sb.append(URLEncoder.encode(parameters.get(name), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          throw new BaseRuntimeException(e);
        }
      }
    }
    return sb.toString();
  }

  protected boolean shouldRedirectToLogin(HttpServletRequest request, Session session, Page page) {

    // If no login URL is being used...
    if (_loginURL == null) {
      return false;
    }

    // If the request is already authenticated
    if (request.getUserPrincipal() != null
          && (!_checkRequestedSessionIdValidity || request.isRequestedSessionIdValid())) {
      return false;
    }

    // If auto authentication has succeeded
    if (session != null && session.getAutoAuthenticatedUser(false) != null) {
      return false;
    }

    // If this is a 10x component with no authentication -- skip the interception
    if (page != null && !(page instanceof AuthenticatedPage)
        && !(page instanceof AuthenticatedApplication)) {
      return false;
    }

    // If the page reports that it has already been authenticated -- skip the
    // interception
    if (page != null && page.isLoggedIn()) {
      return false;
    }

    // If the user has already been authenticated by another page
    if (session != null && session.getAlreadyAuthenticatedUser(page) != null) {
      return false;
    }

    // If this is a form post, do not redirect
    if (SpecifiedMediaType.getContentType(request).getMediaType() == MediaType.FORM_URLENCODED) {
      return false;
    }
    return true;
  }

  protected WebEngine getDefaultWebEngine() {
    return _defaultEngine;
  }

  protected void setDefaultWebEngine(WebEngine engine) {
    _defaultEngine = engine;
  }

  /**
   * Build the HTML shell in the response which will be updated with server updates.
   * 
   * @param request
   * @param response
   * @throws ServletException
   * @throws MalformedURLException
   * @throws IOException
   */
  protected void buildPageShell(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, MalformedURLException, IOException {

    s_log.debug("in buildPageShell: " + request.getRequestURI());
    logRequest(request);

    // Use the specified engine if one is specified; otherwise use the
    // specified default
    WebEngine engine = null;
    // A missing engine parameter throws NullPointerException and an unknown name throws
    // IllegalArgumentException; both fall back to the default engine.
    try {
      engine = WebEngine.valueOf(request.getParameter(PARAMETER_ENGINE).toUpperCase());
    } catch (Throwable t) {
      engine = getDefaultWebEngine();
    }

    // Create the page shell
    XMLDocument shell = createPageShell(request, response, engine);
    // Touches an existing page named by the cid parameter or cookie and never creates one.
    updateLastInteractiveAccess(request);

    String pageShell = shell.toXML();

    // Set response headers
    setResponseHeaders(response, pageShell);

    // Flush the page shell to the response
    PrintWriter pw = response.getWriter();
    pw.write(pageShell);
    pw.flush();
    s_log.debug("exiting buildPageShell");
  }

  private void updateLastInteractiveAccess(HttpServletRequest request) {
    Page page = getPage(request, false);
    if (page != null) {
      page.updateLastInteractiveAccess();
    }
  }

  /**
   * @param request
   * @return
   */
  protected Page getPage(HttpServletRequest request, boolean createIfNotFound) {

    // The id comes from the cid parameter first, then from the cid cookie. Failures of the session
    // lookup are ignored and leave page null.
    String pageId = null;
    Enumeration<String> paramNames = request.getParameterNames();
    while (paramNames.hasMoreElements()) {
      if (paramNames.nextElement().equals(PARAMETER_COMPONENT_ID)) {
        pageId = request.getParameter(PARAMETER_COMPONENT_ID);
        break;
      }
    }
    if (pageId == null) {
      Cookie[] cookies = request.getCookies();
      if (cookies != null) {
        for (Cookie cookie : cookies) {
          if (cookie.getName().equals(PARAMETER_COMPONENT_ID)) {
            pageId = cookie.getValue();
            break;
          }
        }
      }
    }
    Page page = null;
    if (pageId != null) {
      Session session = getSession(request, false);
      if (session != null) {
        try {
          page = session.getPage(pageId, false);
        } catch (ServiceException e) {
          // pass
        }
      }
    }

    // A new page is built only when asked for, from a ClientInfo with the request URL, zero
    // dimensions and the NATIVE engine; this method does not store it in the session.
    if (page == null && createIfNotFound) {

      String url = request.getRequestURL().toString();
      ClientInfo info = new ClientInfo(url, 0, 0, 0, 0, 0, 0, false, 0, 0, null, WebEngine.NATIVE
          .name());
      String name = getPageName(info, _pageRegistry);
      page = _pageRegistry.newInstance(name);
    }

    return page;
  }

  /**
   * Creates the page shell
   * 
   * @param request
   * @param response
   * @return XMLDocument The page shell
   */
  protected XMLDocument createPageShell(HttpServletRequest request, HttpServletResponse response,
      WebEngine engine) {

    XMLDocument doc = new XMLDocument();

    // Add doc type
    setDocType(doc, engine);

    // Add the head and body
    Element html = doc.getRoot();
    html.setName("html");
    html.addChild(createHead(request, engine));
    html.addChild(createBody(request, engine));
    return doc;
  }

  protected void setDocType(XMLDocument html, WebEngine engine) {
    html.setDeclaration("<!DOCTYPE html>");
  }

  /**
   * Creates the <head> element
   * 
   * @return Element The head
   */
  protected Element createHead(HttpServletRequest request, WebEngine engine) {

    Element head = new Element("head");

    // <meta http-equiv="content-type" content="text/html; charset=UTF-8"/>
    Element contentType = head.addChild("meta");
    contentType.setAttribute("http-equiv", "content-type");
    contentType.setAttribute("content", "text/html; charset=UTF-8");
    contentType.setCloseTag(false);

    // Determine the URL prefix (e.g. context and servlet parts)
    String prefix = getUrlPrefix(request);

    // Get the user's locale
    Locale locale = Context.currentContext().getLocale();

    // Add <title>Please wait...</title>
    String title = UIMessages.PLEASE_WAIT.translate(locale);
    // The title is the translated PLEASE_WAIT text in the user's locale.
    head.addChild("title", title);

    // Add the page shell style
    for (Element child : parseElements(getPageShellStyle())) {
      // The style text is inserted without XML escaping, so the CSS stays exactly as written.
      child.setEscapeForXML(false);
      head.addChild(child);
    }

    // Add the jsconsole script if enabled and requested
    if (com.ibm.tenx.core.System.isJsconsoleIdParameterEnabled()) {
      // The remote console script is added only when the system setting allows it and the request
      // carries the parameter.
      String jsconsoleId = request.getParameter(PARAMETER_JSCONSOLE_ID);
      if (jsconsoleId != null) {
        Element script = head.addChild("script");
        script.setAttribute("src", "http://jsconsole.com/remote.js?" + jsconsoleId);
      }
    }

    // Check for minify parameter.
    // If the minify parameter is not specified, the system setting decides
    boolean shouldMinfiy = com.ibm.tenx.core.System.shouldMinify(request
        .getParameter(PARAMETER_MINIFY));

    // Create script reference to the 10x javascript
    Element script = head.addChild("script");
    script.setAttribute("type", "text/javascript");
    script.setAttribute("language", "javascript");
    script.setText("");
    if (shouldMinfiy) {
      // Use minified version of 10x.js
      script.setAttribute("src", prefix + "/resources/js/10x-min.js");
    } else {
      // Use non-minified version of 10x.js
      script.setAttribute("src", prefix + "/resources/js/10x.js");
    }

    // Add AngularJS headers
    for (Element child : getAngularHeaders(prefix, shouldMinfiy)) {
      head.addChild(child);
    }

    // Set the custom header information, e.g. favicon
    for (Element child : parseElements(getCustomHeaders())) {
      head.addChild(child);
    }

    // Add the tenant header
    Tenant tenant = getTenant(request);
    // When the request has a tenant, the context's locale and tenant are set, and the tenant's
    // stylesheet link follows the custom headers.
    if (tenant != null) {
      Context.currentContext().setLocale(locale);
      Context.currentContext().setTenant(tenant);
      for (Element child : parseElements(getTenantHeaders(tenant))) {
        head.addChild(child);
      }
    }

    // Return the head
    return head;
  }

  /**
   * Wraps the fragment in a temporary root so that several top-level elements parse as one
   * document. Each child is emitted unescaped, and link and meta lose their closing tag because
   * HTML treats them as void elements. Null gives an empty list, and malformed XML throws
   * BaseRuntimeException.
   */
  private static List<Element> parseElements(String xml) {
    List<Element> elements = new ArrayList<Element>();
    if (xml != null) {
      try {
        XMLDocument doc = new XMLDocument("<temp>" + xml + "</temp>");
        for (Element child : doc.getRoot().getChildren()) {
          child.setEscapeForXML(false);
          if (child.getName().equals("link") || child.getName().equals("meta")) {
            child.setCloseTag(false);
          }
          elements.add(child);
        }
      } catch (InvalidXMLException e) {
        throw new BaseRuntimeException(e);
      }
    }
    return elements;
  }

  /**
   * Creates the <body> element
   * 
   * @return Element The body
   */
  protected Element createBody(HttpServletRequest request, WebEngine engine) {

    // Create the body element.
    Element body = new Element("body");
    body.setAttribute("bgcolor", "white");
    body.setAttribute("role", "application");
    body.setAttribute("aria-live", "polite");
    body.setAttribute("class", "idl");

    // Add the launch div shown while we wait for the response
    Element launch = body.addChild("div");
    // Styled by getPageShellStyle to cover the whole window on a white background at z-index 1000.
    launch.setAttribute("class", "LAUNCH");
    Element logo = launch.addChild("div");
    logo.setAttribute("class", "LOGO");

    // Add all incoming request parameters to a hidden form element,
    // so they will be submitted to the event service
    body.addChild(createParametersForm(request));

    return body;
  }

  protected Element createParametersForm(HttpServletRequest request) {

    // A hidden div of hidden inputs, one per request parameter with its first value, with names
    // and values HTML-escaped. cid is held back and written last, taken from the parameter or else
    // from the cid cookie after scrubHTML. A locale input from the context is added when the
    // request had none.
    Element parameterContainer = new Element("div");
    parameterContainer.setAttribute("id", "parameters");
    parameterContainer.setAttribute("style", "display: none;");

    // Copy all of the parameters
    String pageId = null;
    boolean localeParamAdded = false;
    Enumeration<String> paramNames = request.getParameterNames();
    while (paramNames.hasMoreElements()) {

      String name = paramNames.nextElement();
      String value = request.getParameter(name);

      // Handle the special case of the cid parameter
      // Intentionally not break since the user could have specified locale
      if (name.equals(PARAMETER_COMPONENT_ID)) {
        pageId = value;
      } else {
        Element input = parameterContainer.addChild("input");
        input.setAttribute("type", "hidden");
        input.setAttribute("name", StringUtil.escapeForHTML(name));
        input.setAttribute("value", StringUtil.escapeForHTML(value));
      }

      if (name.equals(PARAMETER_LOCALE)) {
        localeParamAdded = true;
      }
    }

    Locale locale = Context.currentContext().getLocale();
    if (!localeParamAdded && locale != null) {
      Element input = parameterContainer.addChild("input");
      input.setAttribute("type", "hidden");
      input.setAttribute("name", PARAMETER_LOCALE);
      input.setAttribute("value", locale.toString());
    }

    // If the cid parameter was not specified explicitly, check for it as a cookie
    if (pageId == null) {
      Cookie[] cookies = request.getCookies();
      if (cookies != null) {
        for (Cookie cookie : cookies) {
          if (cookie.getName().equals(PARAMETER_COMPONENT_ID)) {
            // Unlike getPage, this loop has no break, so the last matching cookie wins.
            pageId = StringUtil.scrubHTML(cookie.getValue());
          }
        }
      }
    }

    // Add the pageId if it was found as a parameter or cookie
    if (pageId != null) {
      Element input = parameterContainer.addChild("input");
      input.setAttribute("type", "hidden");
      input.setAttribute("name", StringUtil.escapeForHTML(PARAMETER_COMPONENT_ID));
      input.setAttribute("value", StringUtil.escapeForHTML(pageId));
    }

    // Return the parameter container
    return parameterContainer;
  }

  /**
   * Set response headers for the initial page shell.
   * 
   * @param response The response.
   * @param pageShell The page shell.
   */
  protected void setResponseHeaders(HttpServletResponse response, String pageShell) {
    response.setHeader("X-UA-Compatible", "IE=EmulateIE10");
    response.setContentType(MediaType.HTML.getType());
    // The UTF-8 byte count matches the encoding set below; a character count would come up short
    // for multi-byte text.
    response.setContentLength(pageShell.getBytes(Charset.forName("UTF-8")).length);
    response.setCharacterEncoding("UTF-8");
  }

  /**
   * Get page shell style.
   * 
   * @return String
   */
  protected String getPageShellStyle() {
    // .PAGE starts hidden, while .LAUNCH fills the viewport above it with a white background.
    StringBuffer sb = new StringBuffer();
    sb.append("<style>\n");
    sb.append(".PAGE {\n");
    sb.append("    display: none;\n");
    sb.append("}\n");
    sb.append("\n");
    sb.append(".LAUNCH {\n");
    sb.append("    background-color: white;\n");
    sb.append("    background-size: 100% 100%;\n");
    sb.append("    bottom: 0;\n");
    sb.append("    height: auto;\n");
    sb.append("    left: 0;\n");
    sb.append("    position: absolute;\n");
    sb.append("    right: 0;\n");
    sb.append("    top: 0;\n");
    sb.append("    width: auto;\n");
    sb.append("    z-index: 1000;\n");
    sb.append("}\n");
    sb.append("\n");
    sb.append("</style>");
    return sb.toString();
  }

  /**
   * Returns the URL prefix (context and servlet path, or the forwarded request URI)
   * 
   * @param request
   * @return String
   */
  public String getUrlPrefix(HttpServletRequest request) {
    // When the request was forwarded, the original request URI, HTML-escaped, is the prefix;
    // otherwise it is context path plus servlet path. A bare slash becomes empty so resource paths
    // do not start with a double slash. Example: context /app and servlet /ui give /app/ui, so the
    // scripts load from /app/ui/resources/js.
    String urlPrefix = (String) request.getAttribute("javax.servlet.forward.request_uri");
    if (urlPrefix != null) {
      urlPrefix = StringUtil.escapeForHTML(urlPrefix);
    } else {
      StringBuffer sb = new StringBuffer();
      sb.append(getContextPath(request));
      sb.append(request.getServletPath());
      urlPrefix = sb.toString();
    }
    if (urlPrefix.equals("/")) {
      urlPrefix = "";
    }
    return urlPrefix;
  }

  /**
   * Returns the context path for this servlet
   * 
   * @param request
   * @return
   */
  private String getContextPath(HttpServletRequest request) {
    // Falls back to the request's context path when the servlet context cannot be reached.
    try {
      return getServletContext().getContextPath();
    } catch (Throwable t) {
      return request.getContextPath();
    }
  }

  /**
   * Returns the HTML header elements for this tenant
   * 
   * @return String
   */
  protected String getTenantHeaders(Tenant tenant) {

    // Try to get the context path in case we were forwarded here..
    String contextPath = null;
    try {
      contextPath = getServletContext().getContextPath();
    } catch (Throwable t) {
      contextPath = WebAppContext.currentWebAppContext().getRequest().getContextPath();
    }

    StringBuffer sb = new StringBuffer();
    sb.append("<link rel=\"stylesheet\" href=\"");
    sb.append(contextPath);
    sb.append("/css/");
    // The stylesheet name is createMessageIdentifier of the tenant name, lowercased. The current
    // time in dontCache gives each shell a new URL, so the browser fetches the stylesheet again.
    sb.append(StringUtil.createMessageIdentifier(tenant.getName()).toLowerCase());
    sb.append(".css?dontCache=");
    sb.append(java.lang.System.currentTimeMillis());
    sb.append("\" type=\"text/css\"/>\n");
    return sb.toString();
  }

  /**
   * Retrieve the style sheets to include for the shell page, if any.
   * 
   * @return List<StyleSheet>
   */
  protected List<StyleSheet> getStyleSheets(HttpServletRequest request) {
    return new ArrayList<StyleSheet>();
  }

  protected List<Element> getAngularHeaders(String prefix, boolean shouldMinify) {
    // Ten elements in a fixed order, the same in both branches apart from file names: the CSP
    // stylesheet, the AngularJS core, and then the modules that load after it.
    ArrayList<Element> angularHeaderList = new ArrayList<Element>();
    if (shouldMinify) {
      // Minified AngularJS headers
      angularHeaderList.add(generateHeaderElement(ResourceType.STYLESHEET, prefix
          + "/resources/js/ng/angular/angular-csp.css"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/ng/angular/angular.min.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/ng/angular/angular-sanitize.min.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/ng/angular-bootstrap/ui-bootstrap.min.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/ng/angular-bootstrap/ui-bootstrap-tpls.min.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/ng/angular-translate/angular-translate.min.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/x1/x1-ui-ng-popover/x1-ui-ng-popover.min.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/x1/x1-ui-ng-tabs/x1-ui-ng-tabs-min.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/x1/x1-ui-ng-tooltip/x1-ui-ng-tooltip.min.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/x1/x1-ui-ng-utils/x1-ui-ng-utils.min.js"));
    } else {
      // Non-minified AngularJS headers
      angularHeaderList.add(generateHeaderElement(ResourceType.STYLESHEET, prefix
          + "/resources/js/ng/angular/angular-csp.css"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/ng/angular/angular.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/ng/angular/angular-sanitize.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/ng/angular-bootstrap/ui-bootstrap.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/ng/angular-bootstrap/ui-bootstrap-tpls.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/ng/angular-translate/angular-translate.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/x1/x1-ui-ng-popover/x1-ui-ng-popover.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/x1/x1-ui-ng-tabs/x1-ui-ng-tabs.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/x1/x1-ui-ng-tooltip/x1-ui-ng-tooltip.js"));
      angularHeaderList.add(generateHeaderElement(ResourceType.JAVASCRIPT, prefix
          + "/resources/js/x1/x1-ui-ng-utils/x1-ui-ng-utils.js"));
    }
    return angularHeaderList;
  }

  private static enum ResourceType {
    JAVASCRIPT, STYLESHEET
  }

  private static Element generateHeaderElement(ResourceType type, String resourcePath) {
    Element headerElement = null;
    // The switch covers both ResourceType constants, so a script or a link element is returned.
    switch (type) {
      case JAVASCRIPT:
        headerElement = new Element("script");
        headerElement.setAttribute("type", "text/javascript");
        headerElement.setAttribute("language", "javascript");
        headerElement.setAttribute("src", resourcePath);
        // an empty text gives the closing tag: a self-closed script would swallow the page
        headerElement.setText("");
        break;
      case STYLESHEET:
        headerElement = new Element("link");
        headerElement.setAttribute("rel", "stylesheet");
        headerElement.setAttribute("href", resourcePath);
        headerElement.setAttribute("type", "text/css");
        headerElement.setCloseTag(false);
        break;
    }
    return headerElement;
  }

  /**
   * Retrieve custom headers for the application.
   * 
   * @return String
   */
  protected String getCustomHeaders() {
    // Null means no custom headers; parseElements turns null into an empty list.
    return null;
  }

  /**
   * @param request
   */
  private static void logRequest(HttpServletRequest request) {
    // Everything here is logged at debug only: user agent, every header and every parameter.
    if (s_log.isDebugEnabled()) {
      s_log.debug("user-agent: " + UserAgent.parse(request));
      s_log.debug("headers:");
      Enumeration<?> headerNames = request.getHeaderNames();
      while (headerNames.hasMoreElements()) {
        String header = (String) headerNames.nextElement();
        s_log.debug(header + " = " + request.getHeader(header));
      }
      s_log.debug("parameters:");
      Enumeration<?> paramNames = request.getParameterNames();
      while (paramNames.hasMoreElements()) {
        String paramName = (String) paramNames.nextElement();
        String value = request.getParameter(paramName);
        s_log.debug(paramName + " = " + value);
      }
    }
  }

  /**
   * Determines if the application is being served to a mobile device. Returns false by default.
   * 
   * @param request
   * @return
   */
  @Deprecated
  protected boolean isMobile(HttpServletRequest request) {
    return false;
  }

  /**
   * <meta name="viewport" content="initial-scale=1.0, maximum-scale=1.0, user-scalable=no"/>
   * <meta name="apple-mobile-web-app-capable" content="yes"/> <meta
   * name="apple-mobile-web-app-status-bar-style" content="black-translucent"/> <meta
   * name="msapplication-tap-highlight" content="no"/>
   * 
   * @return
   */
  @Deprecated
  protected String getMobileHeaders() {
    StringBuffer html = new StringBuffer();

    html.append("<meta name=\"viewport\" content=\"initial-scale=1.0, maximum-scale=1.0, "
        + "user-scalable=no\"/>\n");
    // To control whether apps should be displayed full screen
    html.append("<meta name=\"apple-mobile-web-app-capable\" content=\"yes\"/>\n");

    // Set the status bar color
    html.append("<meta name=\"apple-mobile-web-app-status-bar-style\" "
        + "content=\"black-translucent\"/>\n");

    html.append("<meta name=\"msapplication-tap-highlight\" content=\"no\"/>\n");
    return html.toString();
  }

  public void log(String permutationStrongName, String level, String msg,
      StackTraceElement[] stackTrace) throws ServiceException {
    Throwable t = null;
    // With no stack frames supplied, tries to pull them out of the message text; an IOException
    // there leaves the trace empty.
    if ((stackTrace == null || stackTrace.length == 0) && msg != null) {
      try {
        stackTrace = StackTraceUtil.extractStackTrace(msg);
      } catch (IOException e) {
        // pass
      }
    }
    // A throwable carrying the frames lets the error log show them as a stack trace. Non-error
    // levels log only the message at debug, and a null level throws NullPointerException.
    if (stackTrace != null && stackTrace.length > 0) {
      t = new Throwable(msg);
      t.setStackTrace(stackTrace);
    }
    if (level.equalsIgnoreCase("error")) {
      if (t == null) {
        s_log.error(msg);
      } else {
        s_log.error(t);
      }
    } else {
      s_log.debug(msg);
    }
  }

  /**
   * sets the ResourceManager responsible for managing the static content
   */
  protected void setResourceManager(ResourceManager resourceMgr) {
    // Replacing the manager also changes which URIs skip the no-cache header, since
    // updateShouldSetNoCacheHeadersForCurrentRequest asks it.
    _resourceMgr = resourceMgr;
  }

  public ComponentValues initWidget(String pageId, String widgetName, String parameters)
      throws ServiceException {
    // Same error mapping as fireEvent, except that every ServiceException is logged at error.
    try {
      setup();
      return tryInitWidget(pageId, widgetName, parameters);
    } catch (ServiceException t) {
      s_log.error(t);
      throw t;
    } catch (Throwable t) {
      s_log.error(t);
      throw new ServiceException(UIMessages.SYSTEM_ERROR.translate(),
          UIMessages.A_SYSTEM_ERROR_HAS_OCCURRED.translate(), 3, true);
    } finally {
      tearDown();
    }
  }

  protected ComponentValues tryInitWidget(String pageId, String widgetName, Object parameters)
      throws ServiceException {
    // Throws unless a subclass overrides it; through processInitWidget this reaches the client as
    // HTTP 500.
    throw new UnsupportedOperationException();
  }

  private static void sendError(HttpServletResponse response, int status, Throwable cause) {
    // The throwable's JSON form from ProtocolUtil is the body.
    String json = ProtocolUtil.toJSON(cause);
    sendError(response, status, json);
  }

  private static void sendError(HttpServletResponse response, int status, String json) {

    // reset discards any buffered body and the headers set so far, and it throws
    // IllegalStateException once the response is committed. The body's Content-Length is its UTF-8
    // byte count.
    response.reset();
    response.setStatus(status);
    response.setContentLength(json.getBytes(Charset.forName("UTF-8")).length);
    response.setCharacterEncoding("UTF-8");
    response.setContentType(ContentType.JSON.getType());
    PrintWriter pw = null;
    try {
      pw = response.getWriter();
    } catch (IOException e) {
      throw new BaseRuntimeException(e);
    }
    pw.write(json);
    pw.flush();
  }

  /**
   * Retrieves the user for the given request
   * 
   * @param request The request
   * @return User
   */
  protected abstract User getUser(HttpServletRequest request);

  /**
   * May return null; setup then takes the user's tenant.
   */
  protected abstract Tenant getTenant(HttpServletRequest request);

  /**
   * Observes file item uploading and pushes out progress.
   */
  private static final class MyProgressListener implements ProgressListener {

    private FileUpload _upload;
    /**
     * Last percentage pushed; it starts at 0, matching the setProgress(0) in the constructor.
     */
    private int _lastPct;

    /**
     * Private constructor since this class is not intended for external use.
     * 
     * @param upload
     */
    private MyProgressListener(FileUpload upload) {
      _upload = upload;
      _upload.setProgress(0);
    }

    /**
     * @see org.apache.commons.fileupload.ProgressListener#update(long, long, int)
     */
    public void update(long bytesRead, long totalBytes, int fieldNumber) {
      if (totalBytes > 0) {
        // Example: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25 percent. Multiplying
        // before dividing keeps whole-percent precision, and long arithmetic holds the product.
        // The library reports -1 for an unknown length, which sends no progress.
        int pct = (int) ((bytesRead * 100) / totalBytes);
        // Only changes in whole percent reach the component, at most one call per percent step.
        if (pct != _lastPct) {
          _upload.setProgress(pct);
          _lastPct = pct;
        }
      }
    }
  }

  protected synchronized AuthenticationConfig getAuthenticationConfig() {
    // Synchronized, so only one thread builds the config. A RuntimeException from
    // createAuthenticationConfig falls back to the default config, which is then cached as well.
    if (_authconfig == null) {
      try {
        _authconfig = createAuthenticationConfig();
      } catch (RuntimeException e) {
        s_log.warn("Unable to create AuthenticationConfig via createAuthenticationConfig() method.  Using default.");
        _authconfig = AuthenticationConfig.getDefaultConfig();
      }
    }
    return _authconfig;
  }

  protected synchronized AuthenticationConfig createAuthenticationConfig() {
    // Reads the deployment descriptor at /WEB-INF/web.xml; XML and runtime failures are wrapped as
    // BaseRuntimeException.
    InputStream is = getServletContext().getResourceAsStream("/WEB-INF/web.xml");
    try {
      XMLDocument doc = new XMLDocument(is);
      return AuthenticationConfig.getConfig(doc);
    } catch (InvalidXMLException e) {
      throw new BaseRuntimeException(e);
    } catch (RuntimeException e) {
      throw new BaseRuntimeException(e);
    }
  }

}
