package com.ibm.tenx.ws;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.http.SpecifiedMediaType;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.app.ApplicationServlet;
import com.ibm.tenx.core.Tenant;
import com.ibm.tenx.core.simple.SimpleTenant;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.service.ClientInfo;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.registry.ApplicationRegistry;
import com.ibm.tenx.ui.registry.PageRegistry;
import com.ibm.tenx.ws.formatter.DefaultJsonWebServiceFormatter;
import com.ibm.tenx.ws.formatter.DefaultXmlWebServiceFormatter;
import com.ibm.tenx.ws.formatter.WebServiceFormatter;
import com.ibm.tenx.ws.ui.ApiReferencePage;
import com.ibm.tenx.ws.ui.WebServiceBrowser;
import com.ibm.tenx.ws.ui.WebServiceHelpPage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet that handles requests for web services.
 * 
 */
@SuppressWarnings("serial")
public class WebServiceServlet extends ApplicationServlet {
    private static final Logger s_log = Logger.getLogger(WebServiceServlet.class);

    private static String s_clientSDK;
    private static String s_SDKPackageLocation;

    static {
        com.ibm.tenx.core.System.logVersion("10x-ws", WebServiceServlet.class);
    }

    /**
     * Constructor.
     */
    public WebServiceServlet() {
        setPageRegistry(new WebServicePageRegistry());
    }

    @Override
    public void init() throws ServletException {
        super.init();
    }

    protected void registerApplications(ApplicationRegistry registry) {
    }

    @Override
    protected void registerPages(PageRegistry registry) {
        super.registerPages(registry);
        registry.register("doc", ApiReferencePage.class);
        registry.register(WebServiceHelpPage.URL_SUFFIX, WebServiceHelpPage.class);
    }

    @Override
    protected Page getOrCreatePage(ClientInfo clientInfo) throws BaseException {
        String url = clientInfo.getURL();
        String pageName = StringUtil.toString(WebAppContext.getPathAfterServlet(url, true, true));

        // if the URL is for a registered page, get or create that page;
        // otherwise, fall back to the default handling
        PageRegistry pageRegistry = getPageRegistry();
        if (pageName != null && pageRegistry.isRegistered(pageName)) {
            return Session.currentSession().getOrCreatePage(pageName, clientInfo, pageRegistry);
        }

        // mark that a new page is required
        clientInfo.setRequiresNewPage(true);
        return super.getOrCreatePage(clientInfo);
    }

    protected String getPageName(ClientInfo clientInfo, PageRegistry pageRegistry) {
        String url = clientInfo.getURL();
        String name = StringUtil.toString(WebAppContext.getPathAfterServlet(url, true, true));
        if (name != null && !getPageRegistry().isRegistered(name)) {
            name = null;
        }
        return name;
    }

    @Override
    public void service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
        if (req instanceof HttpServletRequest) {
            updateShouldSetNoCacheHeadersForCurrentRequest((HttpServletRequest) req);
        }
        // The no-cache decision is made first, before the standard headers are applied, so the
        // headers reflect this request's own URI.
        setStandardHeaderOptions((HttpServletResponse) resp);

        if (req instanceof HttpServletRequest) {
            HttpServletRequest request = (HttpServletRequest) req;
            // Any URI ending in swagger.json is answered here with the generated API description,
            // before the method is looked at, so every method on that path gets it.
            if (request.getRequestURI().endsWith("swagger.json")) {
                processGetSwagggerRequest((HttpServletResponse) resp, request);
                return;
            }

            // Only URLs recognized as web service URLs are routed below; anything else, and the
            // cases that break out of the switch, fall through to the ordinary page servlet.
            if (WebServiceRequest.isWebServiceRequest(request, request.getRequestURL().toString())) {
                // note, requests that aren't part of the web service will be
                // treated as an app servlet request.
                //
                // we handle the request as a web service request unless it is
                // a GET that explicitly requests HTML or a form-encoded POST
                RequestMethod method = null;
                try {
                    // A method that cannot be parsed is reported as an error in the media type the
                    // client asked for, since no web service object exists yet to choose a
                    // formatter.
                    method = WebServiceRequest.parseMethod(request);
                } catch (WebServiceException e) {
                    // catch any web service exceptions here and return an
                    // unhandled message with the specific exception thrown.
                    getFormatter(null, request).writeError(request, e, (HttpServletResponse) resp);
                    return;
                }

                switch (method) {
                case DELETE:
                case HEAD:
                case OPTIONS:
                case PATCH:
                case PUT:
                    processWebServiceRequest(request, (HttpServletResponse) resp);
                    return;
                case POST:
                    // A form-encoded POST is treated as a browser form submission and handled as a
                    // page request, not as a web service call.
                    if (SpecifiedMediaType.getContentType(request).getMediaType() == MediaType.FORM_URLENCODED) {
                        // get processed as normal page request.
                        break;
                    }
                    processWebServiceRequest(request, (HttpServletResponse) resp);
                    return;
                case GET:
                    // A GET that asks for HTML, through the Accept header or the _accept
                    // parameter, is served as a page so that the service can be browsed in a
                    // browser.
                    if (SpecifiedMediaType.containsRequestFor(request, request.getParameter("_accept"), MediaType.HTML)) {
                        // get processed as normal page request.
                        break;
                    }

                    processWebServiceRequest(request, (HttpServletResponse) resp);
                    return;
                default:
                    // get processed as normal page request.
                    break;
                }
            }
        }

        super.service(req, resp);
    }

    protected void processGetSwagggerRequest(HttpServletResponse resp, HttpServletRequest request) throws IOException {
        String basePath = request.getContextPath() + request.getServletPath();
        String requestUrl = request.getRequestURL().toString();
        int swaggerIndex = requestUrl.lastIndexOf(basePath + "/swagger.json");
        String host = requestUrl.substring(0, swaggerIndex);
        resp.setContentType(MediaType.JSON.getType());
        resp.setCharacterEncoding("UTF-8");
        writeSwagger(resp, host, basePath);
    }

    protected void writeSwagger(HttpServletResponse resp, String host, String basePath) throws IOException {
        SwaggerGenerator swaggerGen = new SwaggerGenerator();
        try {
            // The description covers every entity definition, not only those exposed as services.
            swaggerGen.generateSwagger(resp.getOutputStream(), EntityDefinition.getEntityDefinitions(), host, basePath);
        } catch (FileException e) {
            throw new BaseRuntimeException(e);
        }
    }

    protected void processWebServiceRequest(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        WebServiceBrowser webService = null;
        long startTime = System.currentTimeMillis();
        try {
            // State-changing methods must pass the origin and CSRF header checks before any setup
            // or parsing work is done; GET, HEAD and OPTIONS skip these checks.
            switch (WebServiceRequest.parseMethod(request)) {
            case POST:
            case PUT:
            case DELETE:
            case PATCH:
                validateOrigin(request);
                validateCsrfHeader(request);
                break;
            }
            setup(request, response, true, request.getRequestURL().toString());

            SpecifiedMediaType contentType = SpecifiedMediaType.getContentType(request);
            List<SpecifiedMediaType> mediaTypes = SpecifiedMediaType.parseRequestedMediaTypes(request, request.getParameter("_accept"),
                    MediaType.JSON);
            String uri = request.getRequestURI();
            // if the URI ends in ".xml" or ".json", strip that off;
            // we use the _accept parameter to determine the media
            // type you want back, and the Content-Type header to
            // determine the media type you're passing in
            if (uri.toLowerCase().endsWith(".xml")) {
                // Four characters is the length of ".xml" and five the length of ".json", so the
                // resource name is left without its suffix.
                uri = uri.substring(0, uri.length() - 4);
            } else if (uri.toLowerCase().endsWith(".json")) {
                uri = uri.substring(0, uri.length() - 5);
            }
            // create a temporary page on which to create the request; once the
            // request is created we will reset the current page with the web
            // service page that will handle the request
            Page.setCurrentPage(new TemporaryPage());
            WebServiceRequest wsRequest = WebServiceRequest.createWebServiceRequest(request, uri, contentType, mediaTypes);
            webService = createWebService(wsRequest);
            Page.setCurrentPage(webService);
            webService.execute(wsRequest, response);
        } catch (WebServiceException e) {
            switch (e.getErrorCode()) {

            case HttpURLConnection.HTTP_BAD_METHOD:
                // 405, if the request is for an invalid method
            case HttpURLConnection.HTTP_NOT_FOUND:
                // 404, if the URI is invalid
            case HttpURLConnection.HTTP_NOT_ACCEPTABLE:
                // 406, if we don't understand the requested
                // media type,
                // we don't want to spam the logs with these as they
                // happen under normal operations, so we don't log them:
                break;
            default:
                s_log.error(e);
                break;
            }
            // there are cases where web service implementation
            // code will throw a WebServiceException where we will
            // have already started writing before
            // sending the error code
            if (!response.isCommitted()) {
                // WebServiceBrowser takes a request which might not
                // exist yet (in the case of a 405 or 404 error, for
                // example), in which case webService.getFormatter()..
                // .writeError() might throw a NPE - so we check for
                // that here and use the default formatter if needed
                getFormatter(webService, request).writeError(request, e, response);
            }
        } catch (Throwable t) {
            s_log.error(t);
            if (!response.isCommitted()) {
                getFormatter(webService, request).writeError(request, t, response);
            }
        } finally {
            // Each web service call logs its page out without ending the whole session, so the
            // session check below can decide whether the HTTP session survives.
            if (webService != null) {
                webService.logout(false, false);
            }

            // invalidate the HTTP session unless another page in the
            // session is still logged in
            boolean loggedInElsewhere = false;
            // no session is set up when the origin or CSRF check refused the request
            for (Page page : Session.currentSession() == null ? new ArrayList<Page>() : Session.currentSession().getPages()) {
                if (page.isLoggedIn()) {
                    loggedInElsewhere = true;
                    break;
                }

            }
            // getSession(false) is checked first so that this cleanup never creates a new session
            // only to invalidate it.
            if (!loggedInElsewhere && request.getSession(false) != null) {
                try {
                    request.getSession().invalidate();
                } catch (Throwable t) {
                    // A failure while invalidating is only logged, so that tearDown still runs.
                    s_log.warn(t);
                }
            }
            long endTime = System.currentTimeMillis();
            s_log.debug("processed request in " + (endTime - startTime) + " ms");

            // tearDown runs last on every path, including errors, after the logout and session
            // cleanup that still need the current session.
            tearDown();
        }
    }

    protected WebServiceFormatter getFormatter(WebServiceBrowser webService, HttpServletRequest request) {
        // Without a web service object, the formatter follows the requested media type; if that
        // fails, for example with a 406, JSON is used so an error can still be written.
        if (webService == null) {
            try {
                return getFormatterBasedOnRequestedMediaType(request);
            } catch (Throwable t) {
                // if this doesn't work... use the default:
                return new DefaultJsonWebServiceFormatter();
            }
        }
        try {
            return webService.getFormatter();
        } catch (Throwable t) {
            // If the service's own formatter cannot be obtained, for example because its request
            // was never set, a JSON formatter from the same service is used.
            return webService.createFormatter(MediaType.JSON);
        }

    }

    private static WebServiceFormatter getFormatterBasedOnRequestedMediaType(HttpServletRequest request) throws WebServiceException {
        List<SpecifiedMediaType> mediaTypes = SpecifiedMediaType.parseRequestedMediaTypes(request, request.getParameter("_accept"),
                MediaType.JSON);
        // Requested types are tried in order and the first JSON or XML one wins; other types are
        // skipped, and if none match the result is a 406.
        for (SpecifiedMediaType requestedMediaType : mediaTypes) {
            switch (requestedMediaType.getMediaType()) {
            case JSON:
                return new DefaultJsonWebServiceFormatter();
            case XML:
                return new DefaultXmlWebServiceFormatter();
            }
        }
        throw new WebServiceException(HttpServletResponse.SC_NOT_ACCEPTABLE, "Not acceptable.  Unsupported media type: " + mediaTypes);
    }

    protected WebServiceBrowser createWebService(WebServiceRequest request) throws WebServiceException {
        String webServiceClassName = null;
        // The class is resolved in this order: the class named on the service definition, then the
        // configured default web service, then WebServiceBrowser.
        if (request.getOperation() instanceof ServiceDefinition) {
            ServiceDefinition svcDefn = (ServiceDefinition) request.getOperation();
            webServiceClassName = svcDefn.getWebServiceClassName();
        }

        if (webServiceClassName == null) {
            webServiceClassName = MetadataManager.getInstance().getProperties().getDefaultWebService();
        }

        if (webServiceClassName == null) {
            webServiceClassName = WebServiceBrowser.class.getName();
        }

        try {
            return (WebServiceBrowser) ClassUtil.newInstance(webServiceClassName);
        } catch (BaseException e) {
            throw new BaseRuntimeException(e);
        }
    }

    protected Tenant getTenant(HttpServletRequest request) {
        SimpleTenant tenant = null;
        String tenantName = (String) request.getAttribute("tenant");
        if (tenantName != null) {
            tenant = new SimpleTenant(tenantName);
        }
        return tenant;
    }

    protected static void setClientSDK(String clientSDK) {
        s_clientSDK = clientSDK;
    }

    public static String getClientSDK() {
        return s_clientSDK;
    }

    /**
     * This is a placeholder page with a fixed component id, used only while a web service request
     * is being created; its init does nothing.
     */
    private static final class TemporaryPage extends Page {
        private TemporaryPage() {
            super((String) null);
        }

        protected void initId() {
            set(Property.COMPONENT_ID, ComponentType.PAGE.name() + "-1");
        }

        public void init() {}
    }

    private static final class WebServicePageRegistry extends PageRegistry {
        @Override
        public Page newInstance(String name) {
            // Registered page names, such as doc and the help page, are created normally; any
            // other name becomes a web service page chosen from the request.
            if (name != null && isRegistered(name)) {
                return (Page) super.newInstance(name);
            }

            HttpServletRequest request = WebAppContext.currentWebAppContext().getRequest();
            String uri = request.getRequestURI();
            String webServiceClassName = null;
            if (WebServiceRequest.isWebServiceRequest(request, uri)) {
                try {
                    SpecifiedMediaType contentType = SpecifiedMediaType.getContentType(request);
                    // An unknown content type is rejected with a 415 unless it is the framework's
                    // own RPC type; that exception, like any other WebServiceException here, is
                    // swallowed so the default class is used.
                    if (contentType.getMediaType() == MediaType.UNKNOWN) {
                        if (!contentType.getActualTypeRequested().contains("text/x-10x-rpc")) {
                            // throw an error - we don't support this media type:
                            throw new WebServiceException(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
                        }
                    }
                    List<SpecifiedMediaType> mediaTypes = SpecifiedMediaType.parseRequestedMediaTypes(request, request.getParameter("_accept"),
                            MediaType.JSON);
                    WebServiceRequest wsRequest = null;
                    wsRequest = WebServiceRequest.createWebServiceRequest(request, request.getRequestURI(), contentType, mediaTypes);
                    if (wsRequest.getOperation() instanceof ServiceDefinition) {
                        ServiceDefinition svcDefn = (ServiceDefinition) wsRequest.getOperation();
                        webServiceClassName = svcDefn.getWebServiceClassName();
                    }
                } catch (WebServiceException e) {
                    // this exception can be handled further down the line
                }
            }

            if (webServiceClassName == null) {
                webServiceClassName = MetadataManager.getInstance().getProperties().getDefaultWebService();
            }

            if (webServiceClassName == null) {
                webServiceClassName = WebServiceBrowser.class.getName();
            }

            Page page = null;
            try {
                page = (Page) ClassUtil.newInstance(webServiceClassName);
            } catch (BaseException e) {
                throw new BaseRuntimeException(
                        "An error occurred trying to instantiate web service class \"" + webServiceClassName
                                + "\".  Make sure your web service class is public, is not abstract, and has a public, no-arg constructor.",
                        e);
            }
            return page;
        }
    }

    protected List<Element> getAngularHeaders(String prefix, boolean shouldMinify) {
        // no angular headers for web services
        return new ArrayList<Element>();
    }

    public static void setSDKExamplePackage(String location) {
        s_SDKPackageLocation = location;
    }

    public static String getSDKExamplePackage() {
        return s_SDKPackageLocation;
    }
}
