package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.exception.AuthenticationException;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.http.SpecifiedMediaType;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.MapAdapter;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.action.ActionInitiator;
import com.ibm.tenx.db.DefaultInputConverter;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.EntityOperation;
import com.ibm.tenx.db.ExecutionContext;
import com.ibm.tenx.db.InputConverter;
import com.ibm.tenx.db.NoSuchObjectException;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.OrderBy;
import com.ibm.tenx.db.RequestedRange;
import com.ibm.tenx.db.WebServiceRequestDirective;
import com.ibm.tenx.db.action.EntityAction;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.svc.CreateService;
import com.ibm.tenx.db.svc.DeleteService;
import com.ibm.tenx.db.svc.EntityService;
import com.ibm.tenx.db.svc.ReadResponse;
import com.ibm.tenx.db.svc.ReadService;
import com.ibm.tenx.db.svc.ServiceResponse;
import com.ibm.tenx.db.svc.UpdateService;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.WebAppContext;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.servlet.PageServlet;
import com.ibm.tenx.ui.window.ConfirmationDialog;
import com.ibm.tenx.ui.window.Window;
import com.ibm.tenx.ws.WebServiceActionAdapter;
import com.ibm.tenx.ws.WebServiceException;
import com.ibm.tenx.ws.WebServiceReadResponse;
import com.ibm.tenx.ws.WebServiceRequest;
import com.ibm.tenx.ws.WebServiceURL;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.ws.client.http.HttpHeaderValue;
import com.ibm.tenx.ws.formatter.DefaultJsonWebServiceFormatter;
import com.ibm.tenx.ws.formatter.DefaultXmlWebServiceFormatter;
import com.ibm.tenx.ws.formatter.WebServiceFormatter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The page that carries out web service requests and, when opened in a browser, shows the
 * interactive console (at the servlet root) or the entity browser (on an entity URL).
 * <p>
 * It is the execution context of the services it runs: request bodies are parsed by its formatter
 * and the entities addressed by the URL are its targeted entities.
 * <p>
 * Users are authenticated by the Basic Authorization header, the _username and _password
 * parameters, or a login inherited from another page of the same session. Checking a username and
 * password is left to authenticate(String, String, boolean), which the application's web service
 * class (see SystemProperties.DEFAULT_WEB_SERVICE) overrides.
 */
public class WebServiceBrowser extends WebServicePage implements ExecutionContext {
	
	private static final Logger s_log = Logger.getLogger(WebServiceBrowser.class);
	
	/**
	 * Null until createContent() or execute() sets it. Only getOperation() and getRange() allow
	 * for null.
	 */
	private WebServiceRequest _request;
	private WebServiceFormatter _formatter;
	private InputConverter _inputConverter = new DefaultInputConverter();
	/**
	 * Computed on first use and kept for the rest of this page's life.
	 */
	private List<Entity> _targetedEntities;
	/**
	 * -1 means the targeted entities have not been computed yet.
	 */
	private int _totalEntitiesAvailable = -1;
	private Component _content;
	
	public WebServiceBrowser() {
		setParameterBasedAuthenticationEnabled(true);
		setUsernameParameter(WebServiceRequestDirective.PARAMETER_USERNAME);
		setPasswordParameter(WebServiceRequestDirective.PARAMETER_PASSWORD);
		
		// a user logged in on any application page of this web app may use the console
		setAuthenticationInheritanceEnabled(true);
		addApplicationToInheritAuthenticationFrom(Page.class);
		
		// the URL's _sort, _range, _where etc. are the request the browser shows, so they stay
		setStripParameters(false);
	}
	
	/**
	 * @return the web service handling the current request, or null if the current page is not one
	 */
	public static WebServiceBrowser currentWebService() {
		Page page = Page.currentPage();
		
		if (page instanceof WebServiceBrowser) {
			return (WebServiceBrowser) page;
		}
		
		return null;
	}
	
	/**
	 * Returns the URL at which the operation answers in the given media type, e.g.
	 * ".../svc/tenants/?_accept=application/json".
	 */
	public static String getURL(OperationDefinition opDefn, MediaType mediaType) {
		URL context = WebAppContext.currentWebAppContext().getServletURL();
		
		try {
			// URLEncoder encodes the media type, so "application/json" is appended as
			// "application%2Fjson".
			return opDefn.getURL(context).toExternalForm() + "?" + WebServiceRequest.PARAMETER_ACCEPT + "=" + URLEncoder.encode(mediaType.getType(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new BaseRuntimeException(e);
		}
	}
	
	@Override
	public void init() {
		// On a failed login the login is shown instead, and neither the content nor super.init()
		// runs.
		if (!isLoggedIn()) {
			try {
				setUser(authenticate());
			} catch (AuthenticationException e) {
				showLogin();
				return;
			}
		}
		
		// Built before super.init() so getCenterContent() already has it.
		_content = createContent();
		
		super.init();
	}
	
	/**
	 * The console at the servlet root, the entity browser on an entity URL.
	 */
	protected Component createContent() {
		HttpServletRequest httpRequest = WebAppContext.currentWebAppContext().getRequest();
		String path = getURL();
		
		try {
			// A full URL is cut to its path; a value that does not parse as a URL is used as it
			// is.
			path = new URL(path).getPath();
		} catch (MalformedURLException e) {
			// already a path
		}
		
		String servletPath = httpRequest.getServletPath();
		// The relative URI is whatever follows the servlet path. For example, servlet path "/svc"
		// and path "/app/svc/tenants/1" give "/tenants/1". When the servlet path is not found, the
		// relative URI is "" and the console is shown.
		int index = path.indexOf(servletPath);
		String relativeURI = (index == -1) ? "" : path.substring(index + servletPath.length());
		
		if (relativeURI.length() == 0 || relativeURI.equals("/")) {
			return new DefaultWebServiceContent(this);
		}
		
		try {
			SpecifiedMediaType contentType = SpecifiedMediaType.getContentType(httpRequest);
			// JSON is used when the request asks for no type.
			List<SpecifiedMediaType> mediaTypes = SpecifiedMediaType.parseRequestedMediaTypes(httpRequest, getParameter(WebServiceRequest.PARAMETER_ACCEPT), MediaType.JSON);
			
			_request = WebServiceRequest.createWebServiceRequest(httpRequest, path, contentType, mediaTypes);
			
			return new ReadWebServiceContent(this);
		} catch (Throwable t) {
			s_log.debug(t);
			
			ErrorMessage error = new ErrorMessage(t.getLocalizedMessage() == null ? AppMessages.NOT_FOUND : t.getLocalizedMessage());
			error.setMargin(20);
			return error;
		}
	}
	
	@Override
	protected Component getCenterContent() {
		return _content;
	}
	
	@Override
	protected Message getMenuItemMessage() {
		return UIMessages.INTERACTIVE_CONSOLE;
	}
	
	/**
	 * Entities without any exposed service the current user is granted are not shown.
	 */
	public boolean showServices(EntityDefinition entityDefn) {
		for (ServiceDefinition svcDefn : entityDefn.getServices(null, true, false)) {
			if (svcDefn.isGranted()) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Carries out a web service request and writes its response.
	 */
	public void execute(WebServiceRequest request, HttpServletResponse response) throws BaseException, IOException {
		// Set first so every helper below works on this request.
		_request = request;
		
		// A failed authentication leaves this method as an AuthenticationException.
		if (!isLoggedIn()) {
			setUser(authenticate());
		}
		
		RequestMethod method = request.getMethod();
		OperationDefinition opDefn = request.getOperation();
		
		// Order matters: OPTIONS answers on any URL before the operation is looked at, and custom
		// services are caught before the read, create, update and delete flags are tested.
		if (method == RequestMethod.OPTIONS) {
			executeOptions(response);
		} else if (opDefn instanceof ActionDefinition) {
			executeAction((ActionDefinition) opDefn, response);
		} else if (request.isActionQuery(true)) {
			Entity entity = getTargetedEntity();
			getFormatter().writeActionsAvailableResponse(this, entity, response);
		} else if (opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCustom()) {
			executeCustom((ServiceDefinition) opDefn, response);
		} else if (opDefn instanceof ServiceDefinition) {
			ServiceDefinition svcDefn = (ServiceDefinition) opDefn;
			
			if (svcDefn.isRead()) {
				executeRead(response);
			} else if (svcDefn.isCreate()) {
				executeCreate(svcDefn, response);
			} else if (svcDefn.isUpdate()) {
				executeUpdate(svcDefn, response);
			} else if (svcDefn.isDelete()) {
				executeDelete(svcDefn, response);
			} else {
				request.throwMethodNotAllowed();
			}
		} else {
			request.throwMethodNotAllowed();
		}
	}
	
	/**
	 * The Allow header lists the methods the URL supports; an operation, if known, is described in
	 * the body.
	 */
	protected void executeOptions(HttpServletResponse response) throws BaseException, IOException {
		// The LinkedHashSet keeps the supported methods in their order and drops duplicates.
		// OPTIONS is added last unless it is already there, giving for example "GET, POST,
		// OPTIONS".
		Collection<RequestMethod> allowedMethods = new LinkedHashSet<RequestMethod>(_request.getSupportedMethods());
		
		// When the URL names no operation, the methods of every exposed service and action of the
		// entity are merged.
		if (allowedMethods.isEmpty()) {
			EntityDefinition entityDefn = _request.getWebServiceURL().getLastEntityDefinition();
			
			for (OperationDefinition opDefn : entityDefn.getServices(true, false)) {
				allowedMethods.addAll(opDefn.getSupportedMethods());
			}
			
			for (OperationDefinition opDefn : entityDefn.getActions(true, false)) {
				allowedMethods.addAll(opDefn.getSupportedMethods());
			}
		}
		
		allowedMethods.add(RequestMethod.OPTIONS);
		
		StringBuffer allow = new StringBuffer();
		
		for (RequestMethod aMethod : allowedMethods) {
			if (allow.length() > 0) {
				allow.append(", ");
			}
			allow.append(aMethod.name());
		}
		
		response.setHeader(HttpHeader.ALLOW.getName(), allow.toString());
		
		if (_request.getOperation() != null) {
			getFormatter().writeMetadataResponse(this, _request.getOperation(), response);
		} else {
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentLength(0);
		}
	}
	
	/**
	 * A single entity gets an ETag, and a 304 when the client already holds that version.
	 */
	protected void executeRead(HttpServletResponse response) throws BaseException, IOException {
		if (_request.isSingleEntityRequest()) {
			Entity entity = getTargetedEntity();
			
			String eTag = entity.getVersion(true);
			// Weak and strong tags compare alike: If-None-Match: W/"3" matches an ETag of 3.
			String ifNoneMatch = stripQuotes(getHeader(HttpHeader.IF_NONE_MATCH.getName()));
			
			if (eTag != null && eTag.equals(ifNoneMatch)) {
				getFormatter().writeNotModifiedResponse(this, entity, eTag, response);
				return;
			}
		}
		
		List<Entity> entities = getTargetedEntities();
		
		int first = -1;
		int last = -1;
		
		// For a collection, first and last give the range returned. For example, first result 20
		// with 5 entities gives 20..24. A single entity or an empty result keeps -1, -1.
		if (!_request.isSingleEntityRequest() && !entities.isEmpty()) {
			first = getRange().getFirstResult();
			last = first + entities.size() - 1;
		}
		
		WebServiceReadResponse readResponse = new WebServiceReadResponse(_request, first, last, getTotalEntitiesAvailable());
		
		for (Entity entity : entities) {
			readResponse.addEntity(entity);
		}
		
		getFormatter().writeReadResponse(this, readResponse, response);
	}
	
	@SuppressWarnings("unchecked")
	protected void executeCreate(ServiceDefinition svcDefn, HttpServletResponse response) throws BaseException, IOException {
		CreateService<Entity> svc = (CreateService<Entity>) svcDefn.newInstance();
		svc.setContext(this);
		
		// a create under a collection attribute, e.g. POST /tenants/1/users/, adds to that collection
		WebServiceURL last = getLastURL();
		
		// The owner of the collection is the entity addressed by the element before the attribute.
		if (last.isAttribute()) {
			svc.setContext(resolveEntity(getParentURL(last)), last.getAttribute());
		}
		
		Entity entity = svc.create(extractInputs(svc), true);
		
		// The new entity's URL becomes the Location of the 201 response.
		String location = entity.getURL(WebAppContext.currentWebAppContext().getServletURL()).toExternalForm();
		
		response.setStatus(HttpServletResponse.SC_CREATED);
		getFormatter().writeCreateResponse(this, location, response);
	}
	
	@SuppressWarnings("unchecked")
	protected void executeUpdate(ServiceDefinition svcDefn, HttpServletResponse response) throws BaseException, IOException {
		List<Entity> entities = getTargetedEntitiesForChange(svcDefn);
		// In a bulk update, the same If-Match version is checked against every entity.
		String version = stripQuotes(getHeader(HttpHeader.IF_MATCH.getName()));
		// The request body can be read only once, so it is read before the loop and the same text
		// is given to the service of every entity.
		String body = readBody();
		
		for (Entity entity : entities) {
			UpdateService<Entity> svc = (UpdateService<Entity>) svcDefn.newInstance();
			svc.setContext(this);
			svc.update(entity, version, new MapAdapter(svc.extractInputs(_request.getRequest(), getParameters(), body, _request.getWebServiceURL().getRelativeURI())), true);
		}
		
		getFormatter().writeEntitiesAffectedResponse(this, entities.size(), response);
	}
	
	@SuppressWarnings("unchecked")
	protected void executeDelete(ServiceDefinition svcDefn, HttpServletResponse response) throws BaseException, IOException {
		List<Entity> entities = getTargetedEntitiesForChange(svcDefn);
		String version = stripQuotes(getHeader(HttpHeader.IF_MATCH.getName()));
		
		// Each entity gets its own service instance.
		for (Entity entity : entities) {
			DeleteService<Entity> svc = (DeleteService<Entity>) svcDefn.newInstance();
			svc.setContext(this);
			svc.delete(entity, version, true);
		}
		
		getFormatter().writeEntitiesAffectedResponse(this, entities.size(), response);
	}
	
	/**
	 * Runs the action on the entity the URL addresses. Actions implemented by the
	 * WebServiceActionAdapter are carried out by their initiator.
	 */
	protected void executeAction(ActionDefinition actionDefn, HttpServletResponse response) throws BaseException, IOException {
		Entity entity = getTargetedEntity();
		
		// An action the entity does not currently offer answers 409 rather than running.
		if (!entity.getAvailableActions(true).contains(actionDefn)) {
			throw new WebServiceException(HttpServletResponse.SC_CONFLICT, AppMessages.CONFLICT_DESCRIPTION);
		}
		
		EntityOperation op = actionDefn.newInstance();
		op.setContext(this);
		
		Object result = null;
		
		if (op instanceof WebServiceActionAdapter && actionDefn.getInitiator() != null) {
			ActionInitiator<Entity> initiator = actionDefn.createInitiator();
			List<Entity> selected = new ArrayList<Entity>();
			selected.add(entity);
			initiator.setSelectedEntities(selected);
			initiator.onActionPerformed(new ActionEvent(initiator));
			
			// the request itself is the confirmation an initiator asks for; a dialog asking for
			// anything else cannot be answered here
			boolean needsInput = false;
			
			// Every window the initiator opened is closed. Confirmations are accepted with
			// close(false); any other window is cancelled with close(true), and the request fails
			// with 400. On this path result stays null.
			for (Window window : getOpenWindows()) {
				if (window instanceof ConfirmationDialog) {
					window.close(false);
				} else {
					needsInput = true;
					window.close(true);
				}
			}
			
			if (needsInput) {
				throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, "The action " + actionDefn.getName() + " needs input that can only be given interactively.");
			}
		} else {
			result = ((EntityAction) op).execute(entity, extractInputs(op), true);
		}
		
		// The count is always 1, since an action runs on one entity.
		getFormatter().writeActionResponse(this, 1, result, response);
	}
	
	protected void executeCustom(ServiceDefinition svcDefn, HttpServletResponse response) throws BaseException, IOException {
		EntityService svc = (EntityService) svcDefn.newInstance();
		svc.setContext(this);
		
		ServiceResponse svcResponse = svc.executeCustom(new MapAdapter(svc.extractInputs(_request.getRequest(), getParameters(), readBody(), _request.getWebServiceURL().getRelativeURI())), true);
		
		// A null response writes nothing.
		if (svcResponse != null) {
			svcResponse.write(response);
		}
	}
	
	private HasNamedValues extractInputs(EntityOperation op) throws BaseException {
		String relativeURI = _request.getWebServiceURL().getRelativeURI();
		
		return new MapAdapter(op.extractInputs(_request.getRequest(), getParameters(), readBody(), relativeURI));
	}
	
	/**
	 * Without a key in the URL, updates and deletes apply to every entity matching the filter only
	 * when _bulk=true and the service allows bulk operations.
	 */
	private List<Entity> getTargetedEntitiesForChange(ServiceDefinition svcDefn) throws BaseException {
		if (_request.isSingleEntityRequest()) {
			List<Entity> entities = new ArrayList<Entity>();
			entities.add(getTargetedEntity());
			return entities;
		}
		
		// Both _bulk=true (any case; absent counts as false) and the service's bulk flag are
		// required.
		if (!Boolean.valueOf(getParameter(WebServiceRequest.PARAMETER_BULK)) || !svcDefn.isBulkOperationEnabled()) {
			_request.throwMethodNotAllowed();
		}
		
		return getTargetedEntities();
	}
	
	private String readBody() throws BaseException {
		HttpServletRequest httpRequest = _request.getRequest();
		String contentType = httpRequest.getContentType();
		
		// multipart bodies are parsed by the operation itself
		if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
			return null;
		}
		
		try {
			String body = StreamUtil.getString(httpRequest.getInputStream());
			// A body that is only whitespace counts as no body.
			return body.trim().length() == 0 ? null : body;
		} catch (IOException e) {
			throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, e.getLocalizedMessage(), e);
		}
	}
	
	/**
	 * Headers given in the _headers parameter ("Name: value;Name: value") come first, so they win
	 * over the request's own headers.
	 */
	@Override
	public Collection<HttpHeaderValue> getHeaders() {
		List<HttpHeaderValue> headers = getHeaderValuesParameter();
		// Parameter headers come first, so a lookup that takes the first match sees the parameter
		// value.
		headers.addAll(super.getHeaders());
		return headers;
	}
	
	private List<HttpHeaderValue> getHeaderValuesParameter() {
		List<HttpHeaderValue> headers = new ArrayList<HttpHeaderValue>();
		String value = getParameter(WebServiceRequest.PARAMETER_HEADERS);
		
		if (value != null) {
			// For example, "If-Match: 7;Accept: application/xml" gives two headers. A part with no
			// colon, or one starting with a colon, is skipped. The value runs from the first
			// colon, so "X: a:b" keeps "a:b". A value cannot contain ";".
			for (String header : value.split(";")) {
				int index = header.indexOf(":");
				
				if (index > 0) {
					headers.add(new HttpHeaderValue(header.substring(0, index).trim(), header.substring(index + 1).trim()));
				}
			}
		}
		
		return headers;
	}
	
	private static String stripQuotes(String value) {
		if (value == null) {
			return null;
		}
		
		value = value.trim();
		
		if (value.startsWith("W/")) {
			value = value.substring(2);
		}
		
		// For example, "abc" in quotes becomes abc, while a lone quote character is kept because
		// it is shorter than 2.
		if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
			value = value.substring(1, value.length() - 1);
		}
		
		return value;
	}
	
	public WebServiceFormatter getFormatter() throws WebServiceException {
		if (_formatter == null) {
			for (SpecifiedMediaType requestedType : _request.getRequestedMediaTypes()) {
				switch (requestedType.getMediaType()) {
					case JSON:
					case HTML:
					case ANYTHING:
						_formatter = createFormatter(MediaType.JSON);
						return _formatter;
					
					case XML:
						_formatter = createFormatter(MediaType.XML);
						return _formatter;
					
					default:
						break;
				}
			}
			
			throw new WebServiceException(HttpServletResponse.SC_NOT_ACCEPTABLE, "Not acceptable.  Unsupported media type: " + _request.getRequestedMediaTypes());
		}
		
		return _formatter;
	}
	
	/**
	 * Subclasses may override to supply their own formatters.
	 */
	public WebServiceFormatter createFormatter(MediaType mediaType) {
		switch (mediaType) {
			case XML:
				return new DefaultXmlWebServiceFormatter();
			
			default:
				return new DefaultJsonWebServiceFormatter();
		}
	}
	
	public WebServiceRequest getRequest() {
		return _request;
	}
	
	public OperationDefinition getOperation() {
		return _request == null ? null : _request.getOperation();
	}
	
	public WebServiceURL getWebServiceURL() {
		return _request.getWebServiceURL();
	}
	
	public RequestedRange getRange() {
		return _request == null ? null : _request.getRange();
	}
	
	/**
	 * XML request bodies for creates and updates must then have the root "create" or "update".
	 * Off by default, so bodies with any root element (such as the client library's "execute")
	 * are accepted.
	 */
	public boolean shouldEnforceXMLRootNodeNames() {
		return false;
	}
	
	public boolean isReadAllowed(Entity entity) {
		return entity.getDefinition().isReadGranted();
	}
	
	/**
	 * Headers to preset in the console for the operation; null for none.
	 */
	public List<HttpHeaderValue> getStandardHeaders(OperationDefinition opDefn) {
		return null;
	}
	
	/**
	 * Headers to preset in the console for every operation.
	 */
	public List<HttpHeaderValue> getStandardHeaders() {
		return new ArrayList<HttpHeaderValue>();
	}
	
	// ExecutionContext
	
	@Override
	public RequestMethod getMethod() throws WebServiceException {
		return _request.getMethod();
	}
	
	@Override
	public MediaType getContentType() {
		return _request.getContentType().getMediaType();
	}
	
	@Override
	public List<SpecifiedMediaType> getRequestedMediaTypes() {
		return _request.getRequestedMediaTypes();
	}
	
	@Override
	public boolean isDirective(String name) {
		// Names listed here are treated as request directives, not as operation inputs.
		return WebServiceRequest.isDirective(name) || WebServiceRequestDirective.s_directives.contains(name) || PageServlet.getSystemParameterList().contains(name)
				|| name.equals(WebServiceRequest.PARAMETER_BULK);
	}
	
	@Override
	public Object toValue(Entity parentEntity, Attribute attribute, Object value) throws BaseException {
		return _inputConverter.toValue(parentEntity, attribute, value);
	}
	
	/**
	 * The body is parsed in the media type it was sent in; without one, "<" means XML.
	 */
	@Override
	public HasNamedValues parse(String body) throws BaseException {
		MediaType mediaType = getContentType();
		
		// Any other content type, including none, is guessed from the body: a leading "<" means
		// XML, anything else (even a null body) means JSON.
		if (mediaType != MediaType.XML && mediaType != MediaType.JSON) {
			mediaType = (body != null && body.trim().startsWith("<")) ? MediaType.XML : MediaType.JSON;
		}
		
		return createFormatter(mediaType).parse(this, body);
	}
	
	/**
	 * The entities addressed by the request: the one entity of a key URL, the elements of a
	 * collection attribute, or the page of entities the read service returns.
	 */
	@Override
	public List<Entity> getTargetedEntities() throws BaseException {
		if (_targetedEntities == null) {
			List<Entity> entities = new ArrayList<Entity>();
			WebServiceURL last = getLastURL();
			
			// The root collection is read with the read service. The service's count is narrowed
			// to int.
			if (last.isRoot() && !last.isAction(false)) {
				ReadResponse<? extends Entity> readResponse = readRoot();
				entities.addAll(readResponse.list());
				_totalEntitiesAvailable = (int) readResponse.count();
			} else {
				Object value = resolve(last);
				
				if (value instanceof Entity) {
					entities.add((Entity) value);
					_totalEntitiesAvailable = 1;
				} else if (value instanceof Collection) {
					List<Entity> elements = new ArrayList<Entity>();
					
					for (Object element : (Collection<?>) value) {
						// Elements the user may not read are dropped before counting, so the total
						// counts only readable elements.
						if (element instanceof Entity && isReadAllowed((Entity) element)) {
							elements.add((Entity) element);
						}
					}
					
					_totalEntitiesAvailable = elements.size();
					
					RequestedRange range = getRange();
					// Worked example: with 7 readable elements, _range first 5 and max 10, first
					// is 5 and end is min(15, 7) = 7, so 2 entities are returned. A first result
					// past the end gives an empty page, and a negative max counts as 0. The sum is
					// taken as a long so a max of Integer.MAX_VALUE cannot overflow.
					int first = Math.min(range.getFirstResult(), elements.size());
					int end = (int) Math.min((long) first + Math.max(range.getMaxResults(), 0), elements.size());
					entities.addAll(elements.subList(first, end));
				} else {
					// A null or non-entity value targets nothing and counts 0.
					_totalEntitiesAvailable = 0;
				}
			}
			
			_targetedEntities = entities;
		}
		
		return _targetedEntities;
	}
	
	public int getTotalEntitiesAvailable() throws BaseException {
		if (_totalEntitiesAvailable == -1) {
			getTargetedEntities();
		}
		
		return _totalEntitiesAvailable;
	}
	
	/**
	 * Reads the root collection with the operation's read service, applying the request's filter,
	 * sorting and range.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ReadResponse<? extends Entity> readRoot() throws BaseException {
		ServiceDefinition svcDefn = null;
		EntityDefinition entityDefn = _request.getWebServiceURL().getLastEntityDefinition();
		
		if (_request.getOperation() instanceof ServiceDefinition) {
			svcDefn = (ServiceDefinition) _request.getOperation();
		}
		
		// When the URL names a create, update or other non-read service, the entity's default read
		// service lists the collection instead. When there is none, the response is 405.
		if (svcDefn == null || !svcDefn.isRead()) {
			svcDefn = entityDefn.getDefaultReadServiceDefinition(true);
		}
		
		if (svcDefn == null) {
			throw new WebServiceException(HttpServletResponse.SC_METHOD_NOT_ALLOWED, AppMessages.METHOD_NOT_ALLOWED);
		}
		
		List<OrderBy> orderBy = new ArrayList<OrderBy>();
		
		for (WebServiceRequest.WebServiceRequestSortBy sortBy : _request.getSorting()) {
			Attribute attribute;
			
			// An unknown _sort attribute answers 400 instead of failing the read.
			try {
				attribute = entityDefn.getAttribute(sortBy.getAttribute());
			} catch (Throwable t) {
				throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, "Invalid attribute specified: " + sortBy.getAttribute());
			}
			
			orderBy.add(new OrderBy(attribute, sortBy.isAscending() ? OrderBy.Direction.ASCENDING : OrderBy.Direction.DESCENDING));
		}
		
		RequestedRange range = getRange();
		ReadService readService = (ReadService) svcDefn.newInstance();
		readService.setContext(this);
		
		if (svcDefn.isDefaultImplementation()) {
			// the default service filters by equality only, so the query carries the full filter
			ObjectQuery query = entityDefn.select();
			query.setWhere(_request.getWhere());
			query.setOrderBy(orderBy);
			query.setFirstResult(range.getFirstResult());
			query.setMaxResults(range.getMaxResults());
			
			return readService.read(query, true);
		}
		
		// A custom read service gets the filter, sorting and range and applies them itself.
		return readService.read(_request.getWhere(), orderBy, range.getFirstResult(), range.getMaxResults());
	}
	
	/**
	 * The single entity the URL addresses; a 404 when it addresses none.
	 */
	protected Entity getTargetedEntity() throws BaseException {
		WebServiceURL url = getLastURL();
		
		// an action or the action list belongs to the entity before it
		if (url.isAction(false) || url.isActionQuery(false)) {
			url = getParentURL(url);
		}
		
		Object value = resolve(url);
		
		if (!(value instanceof Entity)) {
			throw new WebServiceException(HttpServletResponse.SC_NOT_FOUND);
		}
		
		return (Entity) value;
	}
	
	private Entity resolveEntity(WebServiceURL url) throws BaseException {
		Object value = resolve(url);
		
		if (!(value instanceof Entity)) {
			throw new WebServiceException(HttpServletResponse.SC_NOT_FOUND);
		}
		
		return (Entity) value;
	}
	
	private WebServiceURL getLastURL() {
		WebServiceURL url = _request.getWebServiceURL();
		
		// The last element of the URL chain is the one the request addresses.
		while (url.getNext() != null) {
			url = url.getNext();
		}
		
		return url;
	}
	
	private WebServiceURL getParentURL(WebServiceURL child) {
		WebServiceURL url = _request.getWebServiceURL();
		
		// Returns the element just before the child. For the first element itself, the first
		// element is returned.
		while (url.getNext() != null && url.getNext() != child) {
			url = url.getNext();
		}
		
		return url;
	}
	
	/**
	 * Follows the URL from its root down to the given element: an entity for a key, the value of
	 * an attribute (an entity or a collection), or null for the root collection.
	 */
	private Object resolve(WebServiceURL target) throws BaseException {
		WebServiceURL url = _request.getWebServiceURL();
		Object value = null;
		
		// The target must be an element of this request's URL chain. The head element is the root
		// and resolves to null; resolving starts from the element after it.
		while (url != target) {
			url = url.getNext();
			
			if (url.isKey()) {
				// A key right after the root is looked up in the database. A key after a
				// collection attribute is matched against the elements' keys by string equality. A
				// key after anything else addresses nothing.
				if (value == null) {
					value = findByKey(url.getFirstEntityDefinition(), url.getKey());
				} else if (value instanceof Collection) {
					Entity found = null;
					
					for (Object element : (Collection<?>) value) {
						if (element instanceof Entity && url.getKey().equals(((Entity) element).getKey())) {
							found = (Entity) element;
							break;
						}
					}
					
					if (found == null) {
						throw new WebServiceException(HttpServletResponse.SC_NOT_FOUND);
					}
					
					value = found;
				} else {
					throw new WebServiceException(HttpServletResponse.SC_NOT_FOUND);
				}
			} else if (url.isAttribute()) {
				if (!(value instanceof Entity)) {
					throw new WebServiceException(HttpServletResponse.SC_NOT_FOUND);
				}
				
				// An attribute that is null addresses nothing and answers 404.
				value = ((Entity) value).getValue(url.getAttribute());
				
				if (value == null) {
					throw new WebServiceException(HttpServletResponse.SC_NOT_FOUND);
				}
			}
			
			// Every entity along the path is checked, so a parent the user may not read answers
			// 403 even if its child is readable.
			if (value instanceof Entity && !isReadAllowed((Entity) value)) {
				throw new WebServiceException(HttpServletResponse.SC_FORBIDDEN);
			}
		}
		
		return value;
	}
	
	private Entity findByKey(EntityDefinition entityDefn, String key) throws BaseException {
		try {
			return entityDefn.findByKey(key, true);
		} catch (NoSuchObjectException | NumberFormatException e) {
			// a key that cannot be parsed, like "abc" for a numeric id, names no entity either
			throw new WebServiceException(HttpServletResponse.SC_NOT_FOUND);
		}
	}
}
