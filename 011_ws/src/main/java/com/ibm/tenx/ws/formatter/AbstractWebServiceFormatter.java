/*
 * Base for web service response formatters that turns create, read, action, metadata, count,
 * not-modified and error outcomes into servlet responses. It handles status, headers, content
 * type, the optional HTML page wrapper and byte output, while abstract subclass methods produce
 * the body text. Each write method first sets _formatForHTML from the Accept header, so formatURL
 * calls made while the body is generated emit anchors when HTML was requested. init captures the
 * request, its requested attributes, whether the URL ends at a collection and the include flags,
 * and getRootEntityURL depends on that state having been set. The servlet context URL and the
 * requested URL are computed lazily from the current WebAppContext, and all of this state is
 * overwritten per call, so an instance carries the state of the last request it handled.
 */
package com.ibm.tenx.ws.formatter;

import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.tenx.core.auth.AuthenticationConfig;
import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ws.RequestedAttribute;
import com.ibm.tenx.ws.WebServiceException;
import com.ibm.tenx.ws.WebServiceReadResponse;
import com.ibm.tenx.ws.WebServiceRequest;
import com.ibm.tenx.ws.WebServiceURL;
import com.ibm.tenx.ws.ui.WebServiceBrowser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractWebServiceFormatter implements WebServiceFormatter {

    /**
     * Rendering choice for constrained attribute values, fixed by the constructor from a system
     * property and changeable by subclasses through the protected setter.
     */
    public enum ConstrainedAttributesStyle {
        BOTH, CODE, DISPLAY
    }

    private static final Logger s_log = Logger.getLogger(AbstractWebServiceFormatter.class);

    private WebServiceRequest _request;
    private List<RequestedAttribute> _requestedAttributes;
    private URL _context;
    /**
     * URL of the current request without a trailing .json or .xml, with a trailing slash added by
     * init when the last URL element is a collection, so entity keys can be appended directly.
     */
    private String _requestedURL;
    private boolean _lastElementIsCollection;
    /**
     * Set by every write method except the metadata, count, action and not-modified ones, and read
     * by formatURL while the body is being built.
     */
    private boolean _formatForHTML;
    private boolean _includeRef;
    private boolean _includeHref;
    private boolean _includeId;
    private boolean _includeTitle;

    /**
     * Per entity definition caches for the four include flags, filled on first lookup from the
     * definition's default read service; a false result is cached too when no such service exists.
     */
    private Map<EntityDefinition, Boolean> _includeIdByEntityDefinition = new HashMap<EntityDefinition, Boolean>();
    private Map<EntityDefinition, Boolean> _includeTitleByEntityDefinition = new HashMap<EntityDefinition, Boolean>();
    private Map<EntityDefinition, Boolean> _includeHrefByEntityDefinition = new HashMap<EntityDefinition, Boolean>();
    private Map<EntityDefinition, Boolean> _includeRefByEntityDefinition = new HashMap<EntityDefinition, Boolean>();

    private ConstrainedAttributesStyle _constrainedAttributesStyle;

    /**
     * Only the exact, case-sensitive values "code" and "display" select a single style; null,
     * "Code" or any other value falls through to BOTH.
     */
    protected AbstractWebServiceFormatter() {
        String style = SystemProperties.getInstance().getConstrainedAttributesStyle();
        if (style != null && style.equals("code")) {
            _constrainedAttributesStyle = ConstrainedAttributesStyle.CODE;
        } else if (style != null && style.equals("display")) {
            _constrainedAttributesStyle = ConstrainedAttributesStyle.DISPLAY;
        }
        if (_constrainedAttributesStyle == null) {
            _constrainedAttributesStyle = ConstrainedAttributesStyle.BOTH;
        }
    }

    protected void setConstrainedAttributesStyle(
            ConstrainedAttributesStyle constrainedAttributesStyle) {
        _constrainedAttributesStyle = constrainedAttributesStyle;
    }

    protected ConstrainedAttributesStyle getConstrainedAttributesStyle() {
        return _constrainedAttributesStyle;
    }

    /**
     * Must run before getRootEntityURL, which reads the collection flag set here; it walks the
     * WebServiceURL chain through getNext to its last element, so only the final path segment
     * decides the collection case.
     */
    protected void init(WebServiceReadResponse response) {

        _request = response.getRequest();
        _requestedAttributes = _request.getRequestedAttributes();

        WebServiceURL wsUrl = response.getRequest().getWebServiceURL();
        while (wsUrl.getNext() != null) {
            wsUrl = wsUrl.getNext();
        }

        // The && binds tighter than ||, so this is true for the root, or for an attribute segment
        // whose attribute is a collection.
        _lastElementIsCollection = wsUrl.isRoot() || wsUrl.isAttribute()
                && wsUrl.getAttribute().isCollection();
        // Reading getRequestedURL here may trigger establishContext, which strips a .json or .xml
        // suffix first, so the slash lands after the bare path, for example "orders" becoming
        // "orders/".
        if (_lastElementIsCollection && !getRequestedURL().endsWith("/")) {
            _requestedURL = getRequestedURL() + "/";
        }

        // Only a read ServiceDefinition supplies the four flags; any other operation, including a
        // non-read service, turns all of them on.
        if (_request.getOperation() instanceof ServiceDefinition
                && ((ServiceDefinition) _request.getOperation()).isRead()) {
            ServiceDefinition svcDefn = (ServiceDefinition) _request.getOperation();
            _includeHref = svcDefn.includeHref();
            _includeId = svcDefn.includeId();
            _includeRef = svcDefn.includeRef();
            _includeTitle = svcDefn.includeTitle();
        } else {
            _includeHref = true;
            _includeId = true;
            _includeRef = true;
            _includeTitle = true;
        }

    }

    protected boolean includeRef() {
        return _includeRef;
    }

    /**
     * Memoized per definition: the first call for an entity definition asks its default read
     * service, later calls are a map hit; with no default read service the answer is false. The
     * three overloads below follow the same pattern for href, id and title.
     */
    protected boolean includeRef(EntityDefinition entityDefn) {
        Boolean include = _includeRefByEntityDefinition.get(entityDefn);
        if (include == null) {
            ServiceDefinition svcDefn = entityDefn.getDefaultReadServiceDefinition(true);
            if (svcDefn == null) {
                include = false;
            } else {
                include = svcDefn.includeRef();
            }
            _includeRefByEntityDefinition.put(entityDefn, include);
        }
        return include;
    }

    public boolean includeHref() {
        return _includeHref;
    }

    public boolean includeHref(EntityDefinition entityDefn) {
        Boolean include = _includeHrefByEntityDefinition.get(entityDefn);
        if (include == null) {
            ServiceDefinition svcDefn = entityDefn.getDefaultReadServiceDefinition(true);
            if (svcDefn == null) {
                include = false;
            } else {
                include = svcDefn.includeHref();
            }
            _includeHrefByEntityDefinition.put(entityDefn, include);
        }
        return include;
    }

    public boolean includeId() {
        return _includeId;
    }

    public boolean includeId(EntityDefinition entityDefn) {
        Boolean include = _includeIdByEntityDefinition.get(entityDefn);
        if (include == null) {
            ServiceDefinition svcDefn = entityDefn.getDefaultReadServiceDefinition(true);
            if (svcDefn == null) {
                include = false;
            } else {
                include = svcDefn.includeId();
            }
            _includeIdByEntityDefinition.put(entityDefn, include);
        }
        return include;
    }

    public boolean includeTitle() {
        return _includeTitle;
    }

    public boolean includeTitle(EntityDefinition entityDefn) {
        Boolean include = _includeTitleByEntityDefinition.get(entityDefn);
        if (include == null) {
            ServiceDefinition svcDefn = entityDefn.getDefaultReadServiceDefinition(true);
            if (svcDefn == null) {
                include = false;
            } else {
                include = svcDefn.includeTitle();
            }
            _includeTitleByEntityDefinition.put(entityDefn, include);
        }
        return include;
    }

    protected List<RequestedAttribute> getRequestedAttributes() {
        return _requestedAttributes;
    }

    /**
     * Rebuilds _requestedAttributes for an action's entity result, from the exposed attributes of
     * the entity's default read service or, without one, from all of its attributes.
     */
    private void initRequestedAttributeForActionEntityResult(EntityDefinition entity) {
        List<Attribute> attributes = new ArrayList<Attribute>();
        ServiceDefinition read = entity.getDefaultReadServiceDefinition(true);
        if (read != null) {
            attributes = read.getExposedAttributes();
        } else {
            attributes.addAll(entity.getAttributes());
        }

        // now convert this list of attributes into requestedAttributes
        List<RequestedAttribute> requestedAttributes = new ArrayList<RequestedAttribute>();

        // Dotted names are grouped under their first segment: "customer.name" then "customer.city"
        // give one RequestedAttribute for customer with "name" and "city" added, while
        // "customer.address.city" adds the remainder "address.city" unsplit.
        for (Attribute attribute : attributes) {
            String name = attribute.getName();
            int index = name.indexOf(".");
            if (index == -1) {
                requestedAttributes.add(new RequestedAttribute((AttributeDefinition) attribute));
            } else {

                String firstPart = name.substring(0, index);
                String remainder = name.substring(index + 1);

                RequestedAttribute requestedAttribute = null;
                // see if this first part is in there
                for (RequestedAttribute aRequestedAttribute : requestedAttributes) {
                    if (aRequestedAttribute.getAttribute().getName().equals(firstPart)) {
                        requestedAttribute = aRequestedAttribute;
                        break;
                    }
                }

                if (requestedAttribute == null) {
                    // The first segment is looked up on the entity and cast to
                    // AttributeDefinition, as are the undotted attributes above.
                    requestedAttribute = new RequestedAttribute((AttributeDefinition) entity
                            .getAttribute(firstPart));
                    requestedAttributes.add(requestedAttribute);
                }
                // add the second part in
                requestedAttribute.addRequestedAttribute(remainder);
            }
        }
        _requestedAttributes = requestedAttributes;
    }

    /**
     * Formats only the calendar date as zero-padded year-month-day with no time part, using a new
     * ICU formatter on each call.
     */
    String formatSimpleDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Lazily initialized together with _requestedURL by establishContext, so the first call to
     * either getter fills both.
     */
    protected URL getContext() {
        if (_context == null) {
            establishContext();
        }
        return _context;
    }

    protected String getRequestedURL() {
        if (_requestedURL == null) {
            establishContext();
        }
        return _requestedURL;
    }

    protected boolean isLastElementCollection() {
        return _lastElementIsCollection;
    }

    /**
     * Headers are applied before write, because write flushes the output stream, which commits the
     * response so later headers would no longer reach the client.
     */
    @Override
    public void writeCreateResponse(WebServiceBrowser webService, String location,
            HttpServletResponse httpResponse) throws IOException {

        String content = getCreateContent(location);
        List<HttpHeaderValue> headers = getCreateHeaders(location);

        if (!headers.isEmpty()) {
            s_log.debug("HTTP headers:");
            for (HttpHeaderValue header : headers) {
                s_log.debug(header);
                httpResponse.setHeader(header.getName(), header.getValue());
            }
        }
        write(httpResponse, content);
    }

    /**
     * The same location value is sent as both Content-Location and Location.
     */
    protected List<HttpHeaderValue> getCreateHeaders(String location) {
        List<HttpHeaderValue> headers = new ArrayList<HttpHeaderValue>();
        headers.add(new HttpHeaderValue(HttpHeader.CONTENT_LOCATION, location));
        headers.add(new HttpHeaderValue(HttpHeader.LOCATION, location));
        return headers;
    }

    @Override
    public void writeReadResponse(WebServiceBrowser webService, WebServiceReadResponse readResponse,
            HttpServletResponse httpResponse) throws IOException {

        String acceptHeader =
                readResponse.getRequest().getRequest().getHeader(HttpHeader.ACCEPT.getName());
        List<MediaType> mediaTypes = MediaType.parseMediaTypes(acceptHeader);
        _formatForHTML = mediaTypes.contains(MediaType.HTML)
                || mediaTypes.contains(MediaType.ANYTHING);

        String content = "";
        try {
            // For HEAD the body generation is skipped, but the HTML wrapper below is still applied
            // when HTML was chosen.
            if (webService.getMethod() != RequestMethod.HEAD) {
                content = getReadContent(readResponse);
            }
        } catch (BaseException e) {
            throw new BaseRuntimeException(e);
        }
        // In the HTML case the subclass body passes through formatForHTML and into the page
        // skeleton, and the content type becomes HTML instead of the subclass's getContentType.
        if (_formatForHTML) {
            content = getContentForHTML(content);
            httpResponse.setContentType(MediaType.HTML.getType());
        } else {
            httpResponse.setContentType(getContentType().getType());
        }

        List<HttpHeaderValue> headers = getReadHeaders(readResponse);

        if (!headers.isEmpty()) {
            s_log.debug("HTTP headers:");
            for (HttpHeaderValue header : headers) {
                s_log.debug(header);
                httpResponse.setHeader(header.getName(), header.getValue());
            }
        }
        write(httpResponse, content);
    }

    @Override
    public void writeActionsAvailableResponse(WebServiceBrowser webService, Entity entity,
            HttpServletResponse httpResponse) throws IOException {

        String acceptHeader =
                webService.getRequest().getRequest().getHeader(HttpHeader.ACCEPT.getName());
        // Unlike writeReadResponse, only an explicit HTML entry sets the flag here, and the
        // content type is always the subclass's own.
        _formatForHTML = MediaType.parseMediaTypes(acceptHeader).contains(MediaType.HTML);

        String content = "";
        try {
            if (webService.getMethod() != RequestMethod.HEAD) {
                content = getActionsAvailableContent(entity);
            }
        } catch (BaseException e) {
            throw new BaseRuntimeException(e);
        }
        httpResponse.setContentType(getContentType().getType());
        write(httpResponse, content);
    }

    /**
     * Vary: Accept is always sent because the representation of the same URL depends on the Accept
     * header.
     */
    protected List<HttpHeaderValue> getReadHeaders(WebServiceReadResponse response) {
        List<HttpHeaderValue> headers = new ArrayList<HttpHeaderValue>();
        headers.add(new HttpHeaderValue(HttpHeader.VARY, "Accept"));
        // An ETag is sent only when exactly one entity is returned and its version is non-null.
        if (response.getEntities().size() == 1) {
            String eTag = response.getEntities().get(0).getVersion(true);
            if (eTag != null) {
                headers.add(new HttpHeaderValue(HttpHeader.ETAG.getName(), eTag));
            }
        }
        // Content-Range needs all three bounds to differ from -1; first 0, last 24 and total 100
        // give "items 0-24/100".
        if ((response.getFirstEntity() != -1) && (response.getLastEntity() != -1)
                && (response.getTotalEntities() != -1)) {
            headers.add(new HttpHeaderValue(HttpHeader.CONTENT_RANGE, "items "
                    + response.getFirstEntity() + "-" + response.getLastEntity() + "/"
                    + response.getTotalEntities()));
        }
        return headers;
    }

    @Override
    public void writeError(HttpServletRequest request, Throwable t,
            HttpServletResponse httpResponse) throws IOException {
        String acceptHeader = request.getHeader(HttpHeader.ACCEPT.getName());
        _formatForHTML = MediaType.parseMediaTypes(acceptHeader).contains(MediaType.HTML);

        // Unknown throwables keep the 500 status with the generic system error message.
        int errorCode = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        Object description = AppMessages.A_SYSTEM_ERROR_HAS_OCCURRED;
        // Tested before the BaseException and BaseRuntimeException branches, so any
        // AuthenticationException always yields 401 with the UNAUTHORIZED message.
        if (t instanceof AuthenticationException) {
            errorCode = HttpServletResponse.SC_UNAUTHORIZED;
            description = AppMessages.UNAUTHORIZED;
        } else if (t instanceof BaseException) {
            errorCode = ((BaseException) t).getErrorCode();
            description = t.getLocalizedMessage();
        } else if (t instanceof BaseRuntimeException) {
            errorCode = ((BaseRuntimeException) t).getErrorCode();
            description = t.getLocalizedMessage();
        }
        httpResponse.setStatus(errorCode);

        // Headers carried by a WebServiceException are copied onto the response in addition to the
        // status above.
        if (t instanceof WebServiceException) {
            WebServiceException wse = (WebServiceException) t;
            for (String header : wse.getHeaderNames()) {
                httpResponse.setHeader(header, wse.getHeader(header));
            }
        }

        String content = getErrorContent(errorCode, StringUtil.toString(description));
        httpResponse.setContentType(getContentType().getType());
        // Any 401, including a BaseException whose own error code is 401, gets a challenge when an
        // auth config exists; a method type named BASIC with realm app gives: BASIC realm="app".
        if (errorCode == HttpServletResponse.SC_UNAUTHORIZED) {
            AuthenticationConfig authConfig = Context.currentContext().getAuthconfig();
            if (authConfig != null) {
                httpResponse.setHeader("WWW-Authenticate", authConfig.getMethodType().name()
                        + " realm=\"" + authConfig.getRealmName() + "\"");
            }
        }
        write(httpResponse, content);
    }

    @Override
    public void writeMetadataResponse(WebServiceBrowser webService, OperationDefinition opDefn,
            HttpServletResponse httpResponse) throws IOException {
        String content = getMetadataContent(opDefn);
        httpResponse.setContentType(getContentType().getType());
        write(httpResponse, content);
    }

    @Override
    public void writeEntitiesAffectedResponse(WebServiceBrowser webService,
            int numEntitiesAffected, HttpServletResponse httpResponse) throws IOException {
        String content = getEntitiesAffectedContent(numEntitiesAffected);
        httpResponse.setContentType(getContentType().getType());
        write(httpResponse, content);
    }

    /**
     * Used for both the byte conversion and the declared response charset in write, so overriding
     * it changes both consistently.
     */
    protected String getCharacterEncoding() {
        return "UTF-8";
    }

    /**
     * The body margin and padding are zeroed so the subclass's HTML fills the page edge to edge.
     */
    private String getContentForHTML(String content) {
        StringBuffer html = new StringBuffer();
        html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\n");
        html.append("<html>\n");
        html.append("<head>\n");
        html.append("<meta http-equiv=\"content-type\" content=\"" + MediaType.HTML.getType()
                + "; charset=UTF-8\"></meta>\n");
        // remove the default body margin and padding
        html.append("<style>\n");
        html.append("body {\n");
        html.append("    margin: 0px;\n");
        html.append("    padding: 0px;\n");
        html.append("}\n");
        html.append("\n");
        html.append("</style>\n");
        html.append("</head>\n");
        html.append("<body>\n");
        html.append(formatForHTML(content) + "\n");
        html.append("</body>\n");
        html.append("</html>");
        return html.toString();
    }

    protected String formatURL(URL url) {
        return formatURL(url.toExternalForm());
    }

    /**
     * In HTML mode the escaped URL serves as both href and link text, and target _top opens it in
     * the whole window; otherwise the URL is returned unchanged.
     */
    protected String formatURL(String url) {
        if (_formatForHTML) {
            String escapedURL = escapeHTML(url);
            url = "<a href=\"" + escapedURL + "\" target=\"_top\">" + escapedURL + "</a>";
        }
        return url;
    }

    /**
     * Escapes the five HTML-special characters, for example "a&b<c" becoming "a&amp;b&lt;c"; null
     * yields null rather than an exception.
     */
    private static String escapeHTML(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * In the collection case the link is the requested URL, which init gave a trailing slash, plus
     * the encoded key; otherwise the entity builds its own URL from the servlet context.
     */
    protected String getRootEntityURL(Entity entity) {
        if (_lastElementIsCollection) {
            try {
                // encode the key but keep its slashes unencoded
                String encodedKey = URLEncoder.encode(entity.getKey(), "UTF-8");
                encodedKey = StringUtil.replace(encodedKey, "%2F", "/");
                return getRequestedURL() + encodedKey;
            } catch (UnsupportedEncodingException e) {
                throw new BaseRuntimeException(e);
            }
        } else {
            // we don't care about the actual service definition that is assigned
            // to this URL we just want to know what URL it would result in
            return entity.getURL(getContext()).toExternalForm();
        }
    }

    /**
     * With parent "orders/42" and a collection attribute "lines", key 7 gives "orders/42/lines/7";
     * a single-valued "customer" gives "orders/42/customer"; with no parent the entity's own URL
     * is used. Unlike getRootEntityURL, the key is appended without encoding.
     */
    protected String getChildEntityURL(Entity entity, String parentURL, AttributeDefinition attribute) {
        if (parentURL == null) {
            return entity.getURL(getContext()).toExternalForm();
        } else if (attribute.isCollection()) {
            return parentURL + "/" + attribute.getName() + "/" + entity.getKey();
        } else {
            return parentURL + "/" + attribute.getName();
        }
    }

    /**
     * Sets both lazily read fields in one pass: the context is the servlet URL, followed by the
     * request's tenant attribute and a slash when that attribute is present, so a servlet URL S
     * and tenant t1 give S + "t1/".
     */
    private void establishContext() {
        WebAppContext ctx = WebAppContext.currentWebAppContext();
        String context = ctx.getServletURL().toExternalForm();
        if (ctx.getRequest().getAttribute("tenant") != null) {
            context += ctx.getRequest().getAttribute("tenant") + "/";
        }

        try {
            _context = new URL(context);
        } catch (MalformedURLException e) {
            // An invalid URL is wrapped as a runtime exception, since callers of the getters
            // declare no checked exceptions.
            throw new BaseRuntimeException(e);
        }

        // A ".json" or ".xml" suffix picks the format only; links built from this URL go without it.
        _requestedURL = ctx.getRequest().getRequestURL().toString().replaceFirst("(?i)\\.(json|xml)$", "");
    }

    /**
     * A collection is readable when its element type grants read, a reference when its entity type
     * grants read; any other attribute type is always allowed.
     */
    protected boolean isAllowed(Entity entity, Attribute attribute) {
        if (attribute.isCollection()) {
            EntityDefinition elementType = attribute.getElementType();
            return elementType.isReadGranted();
        } else if (attribute.getType() instanceof EntityDefinition) {
            return ((EntityDefinition) attribute.getType()).isReadGranted();
        } else {
            return true;
        }
    }

    @Override
    public void writeNotModifiedResponse(WebServiceBrowser webService, Entity entity, String eTag,
            HttpServletResponse httpResponse) throws IOException {
        // The 304 carries only status and ETag; flushBuffer commits the response without writing a
        // body.
        httpResponse.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
        httpResponse.setHeader(HttpHeader.ETAG.getName(), eTag);
        httpResponse.flushBuffer();
    }

    @Override
    public void writeActionResponse(WebServiceBrowser webService, int numEntitiesAffected,
            Object svcResponse, HttpServletResponse httpResponse) throws IOException {
        // if the result is an entity, we need to establish the attributes
        // available
        if (svcResponse instanceof Entity) {
            initRequestedAttributeForActionEntityResult(((Entity) svcResponse).getDefinition());
        }

        String content = getActionResponseContent(numEntitiesAffected, svcResponse);

        httpResponse.setContentType(getContentType().getType());
        write(httpResponse, content);
    }

    /**
     * Content-Length is the encoded byte count, not the character count: "é" is one character but
     * two UTF-8 bytes. The charset is set before getOutputStream, and the flush commits the
     * response.
     */
    protected void write(HttpServletResponse httpResponse, String content) throws IOException {
        byte[] bytes;

        bytes = content.getBytes(getCharacterEncoding());

        httpResponse.setContentLength(bytes.length);
        httpResponse.setCharacterEncoding(getCharacterEncoding());

        OutputStream os = httpResponse.getOutputStream();
        os.write(bytes);
        os.flush();
    }

    /**
     * Used as the content type of every response except HTML-formatted reads and the not-modified
     * and create replies, which set none here.
     */
    protected abstract MediaType getContentType();

    protected abstract String getCreateContent(String location);

    protected abstract String getReadContent(WebServiceReadResponse readResponse);

    protected abstract String getMetadataContent(OperationDefinition opDefn);

    protected abstract String getEntitiesAffectedContent(int numEntitiesAffected);

    protected abstract String getActionResponseContent(int numEntitiesAffected, Object svcResponse);

    protected abstract String getActionsAvailableContent(Entity entity);

    protected abstract String getErrorContent(int errorCode, String description);

    /**
     * Receives the raw subclass body and returns markup placed inside the HTML page's body element
     * by getContentForHTML.
     */
    protected abstract String formatForHTML(String content);
}
