/*
 * Turns an HTTP servlet request into a parsed web-service request. The factory
 * createWebServiceRequest matches the URI against entity URIs, then against custom service
 * patterns, and builds an instance. The four-argument constructor logs headers and parameters,
 * then resolves the operation, the requested attributes, the where expression and the sorting, and
 * last the paging range. parseOperation must run first, because the validity checks in
 * parseAttributes and parseWhere read _opDefn and _exposedAttributes, and parseRange reads the
 * operation to cap the page size. Query parameters are read through Page.currentPage(); the
 * method, the Range header and the raw headers come from the servlet request.
 */
package com.ibm.tenx.ws;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ws.client.http.HttpHeader;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.http.SpecifiedMediaType;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.Expression.Relation;
import com.ibm.tenx.db.RequestedRange;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.DynamicAttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FieldType;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.servlet.PageServlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class WebServiceRequest {
	
	private final static Logger s_log = Logger.getLogger(WebServiceRequest.class);
	
	public static final String ATTRIBUTE_ID = "_id";
	public static final String PARAMETER_ACCEPT = "_accept";
	public static final String PARAMETER_CONTENT_TYPE = "_contentType";
	public static final String PARAMETER_EXCLUDE = "_exclude";
	/**
	 * Not added to s_directives below, so isDirective returns false for it.
	 */
	public static final String PARAMETER_BULK = "_bulk";
	public static final String PARAMETER_HEADERS = "_headers";
	public static final String PARAMETER_INCLUDE = "_include";
	public static final String PARAMETER_METHOD = "_method";
	public static final String PARAMETER_QUERY = "_query";
	public static final String PARAMETER_RANGE = "_range";
	public static final String PARAMETER_SORT = "_sort";
	public static final String PARAMETER_WHERE = "_where";
	/**
	 * Used only with the component id parameter to recognise multipart file uploads; it is not a
	 * directive.
	 */
	public static final String PARAMETER_PAGE = "page";
	
	/**
	 * When true, filter names the entity does not declare become dynamic string attributes instead
	 * of a 400 error. This is static, so setAllowUndeclaredAttribute changes it for every later
	 * request.
	 */
	private static boolean s_allowUndeclaredAttribute = true;
	
	/**
	 * Parameter names that parseWhere and getAttribute never turn into filters; isDirective checks
	 * for an exact, case-sensitive match.
	 */
	private final static List<String> s_directives = new ArrayList<String>();
	
	static {
		s_directives.add(PARAMETER_ACCEPT);
		s_directives.add(PARAMETER_CONTENT_TYPE);
		s_directives.add(PARAMETER_EXCLUDE);
		s_directives.add(PARAMETER_HEADERS);
		s_directives.add(PARAMETER_INCLUDE);
		s_directives.add(PARAMETER_METHOD);
		s_directives.add(PARAMETER_RANGE);
		s_directives.add(PARAMETER_SORT);
		s_directives.add(PARAMETER_WHERE);
		s_directives.add(PARAMETER_QUERY);
	}
	
	protected transient HttpServletRequest _request;
	protected WebServiceURL _url;
	protected SpecifiedMediaType _contentType;
	/**
	 * parseOperation walks this list in order, and each media type that matches a service
	 * overwrites _opDefn, so the last matching requested type wins.
	 */
	protected List<SpecifiedMediaType> _requestedMediaTypes;
	/**
	 * Holds one entry per top-level attribute; dotted paths are grouped under their first segment
	 * by initRequestedAttributes.
	 */
	protected List<RequestedAttribute> _requestedAttributes = new ArrayList<RequestedAttribute>();
	/**
	 * Stays null until a filter parameter or _where builds an expression; each new expression is
	 * ANDed onto it.
	 */
	protected Expression _where;
	protected List<WebServiceRequestSortBy> _sorting = new ArrayList<WebServiceRequestSortBy>();
	protected RequestedRange _range;
	protected OperationDefinition _opDefn;
	/**
	 * Set only for a GET resolved to a ServiceDefinition. While it is null, isValid applies no
	 * exposure restriction for the operation's own entity.
	 */
	protected List<Attribute> _exposedAttributes;
	/**
	 * Cached by getMethod; parseOperation can preset it to GET for reads or to POST for actions,
	 * which overrides what the request says.
	 */
	private RequestMethod _method;
	/**
	 * Empty unless the factory fills it for an OPTIONS request; throwMethodNotAllowed computes its
	 * own list when it is empty.
	 */
	private Collection<RequestMethod> _supportedMethods = new ArrayList<>();
	
	/**
	 * Used when the operation is already known (a matched custom service) or deliberately absent
	 * (OPTIONS). It parses only the range, so getWhere stays null and the sorting and requested
	 * attributes stay empty.
	 */
	public WebServiceRequest(HttpServletRequest request, WebServiceURL url,
			SpecifiedMediaType contentType, List<SpecifiedMediaType> mediaTypes, OperationDefinition opDefn) {
		_request = request;
		_url = url;
		_opDefn = opDefn;
		_contentType = contentType;
		_requestedMediaTypes = mediaTypes;
		
		debugHeaders();
		debugParameters();
		
		// parseRange reads getOperation(), so it must follow the assignment of _opDefn.
		parseRange();
	}
	
	public WebServiceRequest(HttpServletRequest request, WebServiceURL url,
			SpecifiedMediaType contentType, List<SpecifiedMediaType> mediaTypes)
			throws WebServiceException {
		_request = request;
		_url = url;
		_contentType = contentType;
		_requestedMediaTypes = mediaTypes;

		debugHeaders();
		debugParameters();
		
		// OPTIONS requests skip operation resolution entirely and only get a range. A request with
		// no method is still parsed in full.
		if (request.getMethod() == null || !request.getMethod().equalsIgnoreCase("options")) {
			parseOperation();
			parseAttributes();
			parseWhere();
			parseSorting();
		}
		parseRange();
	}
	
	public HttpServletRequest getRequest() {
		return _request;
	}
	
	public WebServiceURL getWebServiceURL() {
		return _url;
	}
	
	public SpecifiedMediaType getContentType() {
		return _contentType;
	}
	
	public List<SpecifiedMediaType> getRequestedMediaTypes() {
		return _requestedMediaTypes;
	}
	
	public List<RequestedAttribute> getRequestedAttributes() {
		return _requestedAttributes;
	}
	
	/**
	 * Re-reads _include on each call instead of using _requestedAttributes, resolves each name
	 * against the last entity in the URL, and drops wildcard specs, with no exposure or password
	 * filtering. Example: "_include=name,address.*,id" yields name and id, sorted by Attribute's
	 * natural order.
	 */
	public List<Attribute> getAttributesToInclude() {
		List<String> include = parseAttributes(Page.currentPage().getParameterValues(PARAMETER_INCLUDE));
		EntityDefinition entityDefn = _url.getLastEntityDefinition();
		
		List<Attribute> attributesToInclude = new ArrayList<Attribute>();
		
		for (String name : include) {
			if (name.indexOf("*") == -1) {
				attributesToInclude.add(entityDefn.getAttribute(name));
			}
		}
		
		Collections.sort(attributesToInclude);
		
		return attributesToInclude;
	}
	
	/**
	 * Same as getAttributesToInclude, except that wildcard specs are not skipped and are passed to
	 * getAttribute as they are.
	 */
	public List<Attribute> getAttributesToExclude() {
		List<String> exclude = parseAttributes(Page.currentPage().getParameterValues(PARAMETER_EXCLUDE));
		EntityDefinition entityDefn = _url.getLastEntityDefinition();
				
		List<Attribute> attributesToExclude = new ArrayList<Attribute>();
		
		for (String name : exclude) {
			attributesToExclude.add(entityDefn.getAttribute(name));
		}
		
		Collections.sort(attributesToExclude);
		
		return attributesToExclude;
	}
	
	public Expression getWhere() {
		return _where;
	}
	
	public RequestedRange getRange() {
		return _range;
	}
	
	public List<WebServiceRequestSortBy> getSorting() {
		return _sorting;
	}
	
	/**
	 * Chooses _opDefn and a ServiceType from the URL shape, the _query parameter, the content type
	 * and the effective method, then refines the choice by the requested media types. It throws
	 * 405 when nothing matches.
	 */
	private void parseOperation() throws WebServiceException {
		ServiceType serviceType = null;
		
		boolean action = _url.isAction(true);
		boolean actionQuery = _url.isActionQuery(true);
		
		String query = Page.currentPage().getParameter(PARAMETER_QUERY);
		
		// A _query parameter makes the request a read, whatever HTTP method was used.
		boolean read = (query != null);
		
		String contentType = _request.getContentType();
		
		// RPC posts are treated as reads
        if (parseMethod(_request) == RequestMethod.POST && contentType != null && contentType.toLowerCase().indexOf("x-10x-rpc") != -1) {
        	read = true;
        }
		
		// Forcing _method to GET makes the getMethod() switch below take the GET branch, so a POST
		// carrying _query is resolved as a read.
		if (read || actionQuery) {
			_method = RequestMethod.GET;
			serviceType = ServiceType.READ;
		}
		
		if (action) {
			_opDefn = _url.getAction(true);
		} else if (actionQuery) {
			_opDefn = _url.getLastEntityDefinition().getDefaultReadServiceDefinition(true);
		} else {
			switch (getMethod()) {
				case DELETE: {
					_opDefn = _url.getLastEntityDefinition().getDefaultDeleteServiceDefinition(true);
					serviceType = ServiceType.DELETE;
					break;
				}
				
				case HEAD:
				case GET: {
					// The named query is matched case-insensitively against the uri names of the
					// first entity's read services, and only when the URL has no further segment.
					if (_url.getNext() == null && query != null) { // query directly on entity
						for (ServiceDefinition svcDefn : _url.getFirstEntityDefinition().getServices(ServiceType.READ, true, false)) {
							if (ObjectUtil.equalsIgnoreCase(svcDefn.getUriName(), query)) {
								_opDefn = svcDefn;
								break;
							}
						}
					}
					
					// Falls back to the default read service when _query is absent or matched
					// nothing.
					if (_opDefn == null) {
						_opDefn = _url.getFirstEntityDefinition().getDefaultReadServiceDefinition(true);
					}
					
					serviceType = ServiceType.READ;
					
					break;
				}
				
				case POST: {
					_opDefn = _url.getLastEntityDefinition().getDefaultCreateServiceDefinition(true);
					serviceType = ServiceType.CREATE;
					
					// check to see if this is actually an update
					if (_url.getNext() != null && _url.getNext().isKey()) {
						if (_url.getNext().getNext() == null) {
							_opDefn = _url.getLastEntityDefinition().getDefaultUpdateServiceDefinition(true);
							serviceType = ServiceType.UPDATE;
						} else if (_url.getNext().getNext().isAttribute()) {
							WebServiceURL temp = _url.getNext().getNext();
							
							while (temp != null && temp.getNext() != null && temp.isAttribute()) {
								if (temp.getNext().isKey() && temp.getNext().getNext() == null) {
									_opDefn = temp.getLastEntityDefinition().getDefaultUpdateServiceDefinition(true);
									serviceType = ServiceType.UPDATE;
								}
								temp = temp.getNext().getNext();
							}
						}
					}
					
					break;
				}
				
				case PUT:
				case PATCH: {
					_opDefn = _url.getLastEntityDefinition().getDefaultUpdateServiceDefinition(true);
					serviceType = ServiceType.UPDATE;
					break;
				}
				
				// Any method not listed above ends here with a runtime exception rather than a
				// WebServiceException.
				default:
					throw new BaseRuntimeException("Unable to determine service for method: " + getMethod());
			}
		}
		
		if (_opDefn == null) {
			throw new WebServiceException(HttpServletResponse.SC_METHOD_NOT_ALLOWED, AppMessages.METHOD_NOT_ALLOWED);
		} else {
			// Actions accept only POST. Setting _method afterwards also undoes the GET forced
			// above for _query or action-query requests.
			if (action) {
				if (parseMethod(_request) != RequestMethod.POST) {
					throwMethodNotAllowed();
				}
				
				_method = RequestMethod.POST;
			}
			
			for (SpecifiedMediaType rmt : getRequestedMediaTypes()) {
				String typeRequested = rmt.getActualTypeRequested();
				
				// Example: a requested type "type+suffix" is compared as "type", so bulk variants
				// select the same service.
				int index = typeRequested.indexOf("+"); // trim off any bulk info
				
				if (index != -1) {
					typeRequested = typeRequested.substring(0, index);
				}
				
				if (action) {
					for (ActionDefinition actionDefn : _url.getLastEntityDefinition().getActions(true, false)) {
						if (ObjectUtil.equalsIgnoreCase(actionDefn.getMediaType(), typeRequested)) {
							_opDefn = actionDefn;
							break;
						}
					}
				} else {
					// serviceType is never null here: action-query and _query requests set READ,
					// and every other path went through the switch.
					for (ServiceDefinition aSvcDefn : _url.getLastEntityDefinition().getServices(serviceType, true, false)) {
						if (ObjectUtil.equalsIgnoreCase(aSvcDefn.getMediaType(), typeRequested)) {
							_opDefn = aSvcDefn;
							break;
						}
					}
				}
			}
			
			// HEAD resolves through the GET branch but is not GET here, so HEAD requests leave
			// _exposedAttributes null.
			if (_opDefn instanceof ServiceDefinition && getMethod() == RequestMethod.GET) {
				_exposedAttributes = ((ServiceDefinition) _opDefn).getExposedAttributes();
			}
		}
	}
	
	/**
	 * Always throws a 405 with an Allow header. The allowed methods come, in this order of
	 * preference, from the factory-set list, from the operation itself for actions and custom
	 * services, or from the union of every service and action of the last entity. The
	 * LinkedHashSet removes duplicates and keeps first-seen order.
	 */
	public void throwMethodNotAllowed() throws WebServiceException {
		Collection<RequestMethod> allowedMethods = getSupportedMethods();
		
		if (allowedMethods.isEmpty()) {
			allowedMethods = new LinkedHashSet<>();
			
			if (getOperation() instanceof ActionDefinition || (getOperation() instanceof ServiceDefinition && ((ServiceDefinition) getOperation()).isCustom())) {
				allowedMethods.addAll(getOperation().getSupportedMethods());
			} else {
				EntityDefinition entityDefinition = getWebServiceURL().getLastEntityDefinition();
				
				for (OperationDefinition opDefn : entityDefinition.getServices(true, false)) {
					allowedMethods.addAll(opDefn.getSupportedMethods());
				}
				
				for (OperationDefinition opDefn : entityDefinition.getActions(true, false)) {
					allowedMethods.addAll(opDefn.getSupportedMethods());
				}
			}
		}
		
		WebServiceException e = new WebServiceException(HttpServletResponse.SC_METHOD_NOT_ALLOWED, AppMessages.METHOD_NOT_ALLOWED_WITH_SUPPORTED_METHODS.args(allowedMethods));
		// The Allow header value is taken from a throwaway WebServiceException built from the
		// method collection and copied onto the exception that is thrown.
		e.setHeader(HttpHeader.ALLOW.getName(), new WebServiceException(allowedMethods).getHeader(HttpHeader.ALLOW.getName()));
		throw e;
	}
	
	public OperationDefinition getOperation() {
		return _opDefn;
	}
	
	/**
	 * Builds the attribute list from _include (default "*") minus _exclude. Excludes are applied
	 * after includes, so an excluded name always drops out. Any exception while resolving a spec,
	 * including a wildcard error from assertValidWildcards, becomes a 400 carrying its message.
	 */
	protected void parseAttributes() throws WebServiceException {
		List<String> include = parseAttributes(Page.currentPage().getParameterValues(PARAMETER_INCLUDE));
		List<String> exclude = parseAttributes(Page.currentPage().getParameterValues(PARAMETER_EXCLUDE));
		
		if (include.isEmpty()) {
			include.add("*");
		}
		
		List<Attribute> attributes = new ArrayList<Attribute>();
		
		EntityDefinition entityDefn = _url.getLastEntityDefinition();
		
		for (String attributeSpec : include) {
			try {
				assertValidWildcards(attributeSpec);
				
				if (attributeSpec.equals("*")) {
					attributes.addAll(getExposedAttributes(entityDefn));
				} else if (attributeSpec.endsWith(".*")) {
					int index = attributeSpec.lastIndexOf(".*");
					String parentAttributeSpec = attributeSpec.substring(0, index);
					
					Attribute parentAttribute = entityDefn.getAttribute(parentAttributeSpec);
					
					if (parentAttribute.getTypeOrElementType() instanceof EntityDefinition) {
						attributes.addAll(getExposedAttributes((EntityDefinition) parentAttribute.getTypeOrElementType()));
					} else {
						if (isValid(parentAttribute, true) && !attributes.contains(parentAttribute)) {
							attributes.add(parentAttribute);
						}
					}
				} else {
					Attribute attribute = entityDefn.getAttribute(attributeSpec);
					
					if (isValid(attribute, true) && !attributes.contains(attribute)) {
						attributes.add(attribute);
					}
				}
			} catch (Exception e) {
				throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, e.getLocalizedMessage());
			}
		}
		
		for (String anExclude : exclude) {
			try {
				attributes.remove(entityDefn.getAttribute(anExclude));
			} catch (Exception e) {
				throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, e.getLocalizedMessage());
			}
		}
		
		// Attributes are grouped only after all includes and excludes are applied, so an excluded
		// nested path never reaches _requestedAttributes.
		initRequestedAttributes(attributes);
		
		s_log.debug("requested attributes: " + _requestedAttributes);
	}
	
	/**
	 * Uses the current operation when it is a read service on this same entity, and otherwise the
	 * entity's default read service. A missing service is treated as an empty exposure list.
	 */
	private List<Attribute> getExposedAttributes(EntityDefinition entityDefn) {
		ServiceDefinition svcDefn = null;
		
		if (_opDefn instanceof ServiceDefinition && _opDefn.getEntityDefinition() == entityDefn && ((ServiceDefinition) _opDefn).isRead()) {
			svcDefn = (ServiceDefinition) _opDefn;
		} else {
			svcDefn = entityDefn.getDefaultReadServiceDefinition(true);
		}
		
		List<Attribute> exposedAttributes = null;
		
		if (svcDefn == null) {
			exposedAttributes = new ArrayList<Attribute>();
		} else {
			exposedAttributes = svcDefn.getExposedAttributes();
		}
		
		if (exposedAttributes.isEmpty()) { // all attributes are marked exposed
			for (Attribute attribute : entityDefn.getAttributes()) {
				if (isValid(attribute, true) && !exposedAttributes.contains(attribute)) {
					exposedAttributes.add(attribute);
				}
			}
		}
		
		return exposedAttributes;
	}
	
	/**
	 * Plain names become their own RequestedAttribute. A dotted name is split at its first dot and
	 * attached to the entry for that first segment, which is created if needed. Example:
	 * "customer.name" and "customer.city" produce one customer entry holding "name" and "city";
	 * "a.b.c" adds "b.c" under "a".
	 */
	private void initRequestedAttributes(List<Attribute> attributes) {
		for (Attribute attribute : attributes) {
			String name = attribute.getName();
			
			int index = name.indexOf("."); // path?
			if (index == -1) {
				_requestedAttributes.add(new RequestedAttribute((AttributeDefinition) attribute));
			} else {
				String firstPart = name.substring(0, index);
				String remainder = name.substring(index + 1);
				
				RequestedAttribute requestedAttribute = null;
				
				for (RequestedAttribute aRequestedAttribute : _requestedAttributes) {
					if (aRequestedAttribute.getAttribute().getName().equals(firstPart)) {
						requestedAttribute = aRequestedAttribute;
						break;
					}
				}
				
				if (requestedAttribute == null) {
					requestedAttribute = new RequestedAttribute((AttributeDefinition) _url.getLastEntityDefinition().getAttribute(firstPart));
					_requestedAttributes.add(requestedAttribute);
				}
				
				requestedAttribute.addRequestedAttribute(remainder);
			}
		}
	}
	
	/**
	 * Allows at most one "*" path element, and only as the whole spec or as its last element.
	 * Example: "*" and "address.*" pass, while "*.name" and "a.*.*" throw. "address*" contains no
	 * "*" element, so it passes here and is left to attribute lookup.
	 */
	private void assertValidWildcards(String attributeSpec) {
		int numWildcards = 0;
		
		for (String element : attributeSpec.split("\\.")) {
			if (element.trim().equals("*")) {
				numWildcards++;
			}
		}
		
		if (numWildcards > 0) {
			if (numWildcards > 1) {
				throw new BaseRuntimeException("Invalid attribute specification: " + attributeSpec);
			} else {
				if (!attributeSpec.equals("*") && !attributeSpec.endsWith(".*")) {
					throw new BaseRuntimeException("Invalid attribute specification: " + attributeSpec);
				}
			}
		}
	}
	
	/**
	 * With forView true, decides whether an attribute may appear in output; with forView false,
	 * whether it may be used as a filter. Both modes apply exposure lists, using the operation's
	 * own list for its entity and the default read service's list for other entities.
	 */
	protected boolean isValid(Attribute attribute, boolean forView) {
		EntityDefinition attributeEntity = attribute.getDeclaredBy();
		EntityDefinition operationEntity = getOperation().getEntityDefinition();
		
		if (forView) {
			// An empty or missing exposure list means every attribute of the operation's entity is
			// viewable.
			if (operationEntity.equals(attributeEntity) && _exposedAttributes != null && !_exposedAttributes.isEmpty() && !_exposedAttributes.contains(attribute)) {
				return false;
			}
			
			if (!operationEntity.equals(attributeEntity)) {
				ServiceDefinition read = attributeEntity.getDefaultReadServiceDefinition(true);
				
				List<Attribute> secondaryExposedAttributes = null;
				
				if (read != null) { // nested secondary entity, get exposed attributes
					secondaryExposedAttributes = read.getExposedAttributes();
				}
				
				if (secondaryExposedAttributes != null && !secondaryExposedAttributes.isEmpty() && !secondaryExposedAttributes.contains(attribute)) {
					return false;
				}
			}
			
			// Any name containing "password" in any case, or any PASSWORD field, is never
			// viewable, whatever the exposure lists say.
			if (attribute.getName().toLowerCase().indexOf("password") != -1 || attribute.getDefaultFieldType() == FieldType.PASSWORD) {
				return false;
			}
			
			return true;
		} else {
			// Filter mode: the attribute must be searchable first.
			if (!attribute.isSearchable()) {
				return false;
			}
			
			List<Attribute> exposedAttributes = _exposedAttributes;
			OperationDefinition opDefn = _opDefn;
			
			// For an attribute of another entity, that entity's default read service supplies the
			// exposure list, and when the operation is a read it also replaces opDefn for the
			// input checks below.
			if (!operationEntity.equals(attributeEntity) && attributeEntity != null) { // nested secondary entity
				ServiceDefinition read = attributeEntity.getDefaultReadServiceDefinition(true);
				
				if (read != null) {
					if (opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead()) {
						opDefn = read;
					}
					exposedAttributes = read.getExposedAttributes(); // get exposed attributes
				}
			}
			
			// When the read service declares inputs, they decide the result. Without input
			// expressions only a declared input is accepted; with them, a chain must be exposed
			// and searchable, and a plain attribute is accepted if the entity has a searchable
			// attribute of the same name.
			if (opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead()) {
				List<Attribute> inputs = opDefn.getInputsInOrder(false);
				
				if (!inputs.isEmpty()) {
					boolean found = false;
					
					for (Attribute input : inputs) {
						if (input.getName().equals(attribute.getName())) {
							found = true; // in read service definition
							break;
						}
					}
					
					if (!opDefn.isInputExpressionEnabled()) {
						return found;
					} else if (attribute instanceof AttributeChain) {
						List<Attribute> exposed = ((ServiceDefinition) opDefn).getExposedAttributes();
						found = exposed.contains(attribute) && attribute.isSearchable();
					} else {
						for (Attribute attr : opDefn.getEntityDefinition().getAttributes()) {
							if (attr.getName().equals(attribute.getName()) && attr.isSearchable()) {
								found = true;
								return found;
							}
						}
					}
					
					return found;
				}
			}
			
			// Without declared inputs, a missing or empty exposure list allows every searchable
			// attribute.
			return exposedAttributes == null || exposedAttributes.isEmpty() || exposedAttributes.contains(attribute);
		}
	}
	
	/**
	 * Splits every value on commas, trims the pieces, and drops blanks and repeats while keeping
	 * first-seen order. Example: ["a, b", "b,,c"] gives [a, b, c]; a null array gives an empty,
	 * modifiable list.
	 */
	protected List<String> parseAttributes(String[] s) {
		List<String> attributes = new ArrayList<String>();
		
		if (s != null) {
			for (String value : s) {
				for (String attribute : value.split(",")) {
					if (attribute.trim().length() > 0 && !attributes.contains(attribute.trim())) {
						attributes.add(attribute.trim());
					}
				}
			}
		}
		
		return attributes;
	}
	
	/**
	 * Turns each query parameter into a filter, except sort(...) parameters. An operator can sit
	 * in the parameter name. Example: "status<10" arrives as name "status<10", giving attribute
	 * status, LESS_THAN and value 10. "price>=5" arrives as name "price>" with value "5", giving
	 * GREATER_THAN_OR_EQUAL_TO 5.
	 */
	protected void parseWhere() throws WebServiceException {
		EntityDefinition entityDefn = _url.getLastEntityDefinition();
		Map<String, String> parameters = Page.currentPage().getParameters();
		
		for (String paramName : parameters.keySet()) {
			paramName = paramName.trim();
			
			if (paramName.toLowerCase().startsWith("sort(")) {
				continue; // sorting handled in parseSorting
			}
			
			String attributeName = getAttributeName(paramName);
			Relation relation = getRelation(paramName);
			String value = getValue(paramName);
			
			// friendlier URLs, e.g. status<10 instead of status=%3C10
			if (attributeName == null) {
				attributeName = paramName;
			}
			
			// A plain "name=Bob" parameter has no operator in its name, so it becomes an equality
			// whose value comes from the parameter map below.
			if (relation == null) {
				relation = Relation.EQUAL_TO;
			}
			
			// no value after the relation, e.g. name>=value arrives as parameter "name>", means inclusive
			if (value == null || value.trim().length() == 0) {
				switch (relation) {
					case GREATER_THAN: {
						relation = Relation.GREATER_THAN_OR_EQUAL_TO;
						break;
					}
					
					case LESS_THAN: {
						relation = Relation.LESS_THAN_OR_EQUAL_TO;
						break;
					}
				}
			}
			
			if (value == null || value.trim().length() == 0) {
				value = parameters.get(paramName);
			}
			
			// A blank value becomes null, which later maps to a null native value.
			if (value != null) {
				value = value.trim();
				
				if (value.length() == 0) {
					value = null;
				}
			}
			
			Attribute attribute = getAttribute(entityDefn, attributeName, relation, value);
			
			if (attribute != null) {
				// A constrained value matches either a code or a display text case-insensitively
				// and is replaced by the code; a missing value is accepted only when the attribute
				// is not required.
				if (attribute.isConstrained()) { // ensure it's properly constrained
					boolean valid = false;
					String stringValue = StringUtil.toString(value);
					
					if (stringValue != null) {
						for (ConstrainedValue cv : attribute.getConstrainedValues()) {
							if (stringValue.equalsIgnoreCase(cv.getCode()) || stringValue.equalsIgnoreCase(cv.getDisplay())) {
								valid = true;
								value = cv.getCode();
								break;
							}
						}
					} else {
						valid = !attribute.isRequired();
					}
					
					if (!valid) {
						throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, "Invalid value specified for '" + attribute + "': " + value);
					}
				}
				
				// decode %3A to : and %2B to + for Date and Time fields
				if (value != null && (attribute.isDate() || attribute.getType() == SimpleType.TIME)) {
					value = value.replaceAll("%3A", ":").replaceAll("%2B", "+");
				}
				
				Expression expr = createExpression(attribute, relation, value);
				
				_where = Expression.and(_where, expr);
			} else if (!PageServlet.getSystemParameterList().contains(attributeName) && !isDirective(attributeName)) {
				throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, "Invalid attribute specified: " + attributeName);
			}
		}
		
		// The _where expression is parsed separately and ANDed onto whatever the simple parameters
		// produced.
		String where = parameters.get(PARAMETER_WHERE);
		
		if (where != null && where.trim().length() > 0) {
			Expression complexWhere = parseWhere(entityDefn, where);
			
			_where = Expression.and(_where, complexWhere);
		}
		
		s_log.debug("where: " + _where);
	}
	
	/**
	 * Checks "<", "%3C", ">", "%3E" in that fixed order and returns the text after the first
	 * match, or null when none occurs. getRelation and getAttributeName use the same order, so the
	 * three agree. Example: "age%3c30" gives "30", since the encoded forms are matched
	 * case-insensitively.
	 */
	protected static String getValue(String paramName) {
		String value = null;
		int index = -1;
		
		if (paramName.indexOf("<") != -1) {
			index = paramName.indexOf("<");
			value = paramName.substring(index + 1);
		} else if (paramName.toUpperCase().indexOf("%3C") != -1) {
			index = paramName.toUpperCase().indexOf("%3C");
			value = paramName.substring(index + 3);
		} else if (paramName.indexOf(">") != -1) {
			index = paramName.indexOf(">");
			value = paramName.substring(index + 1);
		} else if (paramName.toUpperCase().indexOf("%3E") != -1) {
			index = paramName.toUpperCase().indexOf("%3E");
			value = paramName.substring(index + 3);
		}
		
		return value;
	}
	
	/**
	 * Returns null when the name holds no operator, and parseWhere then defaults to EQUAL_TO.
	 */
	protected static Expression.Relation getRelation(String paramName) {
		Expression.Relation relation = null;
	
		if (paramName.indexOf("<") != -1) {
			relation = Expression.Relation.LESS_THAN;
		} else if (paramName.toUpperCase().indexOf("%3C") != -1) {
			relation = Expression.Relation.LESS_THAN;
		} else if (paramName.indexOf(">") != -1) {
			relation = Expression.Relation.GREATER_THAN;
		} else if (paramName.toUpperCase().indexOf("%3E") != -1) {
			relation = Expression.Relation.GREATER_THAN;
		}
		
		return relation;
	}
	
	/**
	 * Returns the text before the operator, or null when there is none.
	 */
	protected static String getAttributeName(String paramName) {
		String attributeName = null;
		int index = -1;
		
		if (paramName.indexOf("<") != -1) {
			index = paramName.indexOf("<");
			attributeName = paramName.substring(0, index);
		} else if (paramName.toUpperCase().indexOf("%3C") != -1) {
			index = paramName.toUpperCase().indexOf("%3C");
			attributeName = paramName.substring(0, index);
		} else if (paramName.indexOf(">") != -1) {
			index = paramName.indexOf(">");
			attributeName = paramName.substring(0, index);
		} else if (paramName.toUpperCase().indexOf("%3E") != -1) {
			index = paramName.toUpperCase().indexOf("%3E");
			attributeName = paramName.substring(0, index);
		}
		
		return attributeName;
	}	
	
	/**
	 * Returns null when the name is not resolved and no dynamic attribute may be created. For a
	 * read operation, a declared input takes precedence over an entity attribute of the same name,
	 * and a required input without a value is a 400. For delete and update operations, the inputs
	 * of the operation, then those of the entity's default read service, are tried.
	 */
	protected Attribute getAttribute(EntityDefinition entityDefn, String attributeName, Relation relation, String value)
		throws WebServiceException {
		
		Attribute attribute = null;
		
		if (attributeName != null && relation != null) {
			if (entityDefn.declaresAttribute(attributeName)
					|| (_opDefn instanceof ServiceDefinition && ((ServiceDefinition) _opDefn).isRead() && _opDefn.declaresInput(attributeName))) {
				
				if (_opDefn instanceof ServiceDefinition && ((ServiceDefinition) _opDefn).isRead() && _opDefn.declaresInput(attributeName)) {
					attribute = _opDefn.getInput(attributeName, true);
					
					if (attribute.isRequired() && StringUtil.toString(value) == null) {
						throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, "Required value missing: " + attributeName);
					}
				} else {
					attribute = entityDefn.getAttribute(attributeName);
				}
				
				if (!isValid(attribute, false)) {
					throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, "Invalid attribute specified: " + attributeName);
				}
			} else if (_opDefn instanceof ServiceDefinition && (((ServiceDefinition) _opDefn).isDelete() || ((ServiceDefinition) _opDefn).isUpdate())) {
				if (_opDefn.declaresInput(attributeName)) {
					attribute = _opDefn.getInput(attributeName, true);
				} else {
					ServiceDefinition read = _opDefn.getEntityDefinition().getDefaultReadServiceDefinition(true);
					
					if (read != null && read.declaresInput(attributeName)) {
						attribute = read.getInput(attributeName, true);
					}
				}
			}
		}
		
		// Directives and system parameters never become dynamic attributes, so parseWhere can
		// recognise and skip them.
		if (attribute == null && !isDirective(attributeName) && s_allowUndeclaredAttribute && !PageServlet.getSystemParameterList().contains(attributeName)) {
			// create a dynamic attribute for additional search fields
			attribute = DynamicAttributeDefinition.newBasicAttribute(entityDefn, attributeName, SimpleType.STRING);
		}
		
		return attribute;
	}
	
	/**
	 * For a string equality, asterisks become pattern relations: "*" becomes NOT_NULL, "*ab*"
	 * CONTAINS "ab", "*ab" ENDS_WITH "ab" and "ab*" STARTS_WITH "ab". "ab\*" stays an equality
	 * whose value is unescaped to "ab*". isEqualTo is captured first, so the unescaping still
	 * applies after the relation changes; "*ab\*" becomes ENDS_WITH "ab*".
	 */
	protected Expression createExpression(Attribute attribute, Relation relation, String value)
		throws WebServiceException {
		
		boolean isEqualTo = (relation == Relation.EQUAL_TO);
		
		if (value != null && attribute.getType() == SimpleType.STRING && isEqualTo) {
			if (value.equals("*")) {
				relation = Relation.NOT_NULL;
			} else if (value.startsWith("*") && value.endsWith("*") && !value.endsWith("\\*")) {
				relation = Relation.CONTAINS;
				value = value.substring(1, value.length() - 1);
			} else if (value.startsWith("*")) {
				relation = Relation.ENDS_WITH;
				value = value.substring(1);
			} else if (value.endsWith("*") && !value.endsWith("\\*")) {
				relation = Relation.STARTS_WITH;
				value = value.substring(0, value.length() - 1);
			}
		}
		
		Object nativeValue = null;
		
		try {
			// IN and NOT_IN values are split on commas. For constrained attributes each element
			// must match a code or a display text exactly, case-sensitively, and is stored as the
			// code.
			if (relation == Relation.IN || relation == Relation.NOT_IN) {
				List<Object> list = new ArrayList<Object>();
				
				if (value != null) {
					for (String element : StringUtil.toList(value, ',')) {
						if (attribute.isConstrained()) { // ensure it's properly constrained
							List<ConstrainedValue> constraints = attribute.getConstrainedValues();
							
							for (ConstrainedValue v : constraints) {
								if (element.equals(v.getCode())) {
									list.add(toNativeValue(attribute, element, isEqualTo));
								} else if (element.equals(v.getDisplay())) {
									list.add(toNativeValue(attribute, v.getCode(), isEqualTo));
								}
							}
							
							if (list.isEmpty()) {
								throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, "Invalid value specified for " + attribute.getName() + ": " + value);
							}
						} else {
							list.add(toNativeValue(attribute, element, isEqualTo));
						}
					}
				}
				
				nativeValue = list;
			} else {
				nativeValue = toNativeValue(attribute, value, isEqualTo);
			}
		} catch (Throwable t) {
			throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, "Invalid value specified for " + attribute.getName() + ": " + value);
		}
		
		// For a collection attribute, equality becomes a match on any element.
		if (attribute.isCollection() && relation == Relation.EQUAL_TO) {
			relation = Relation.ANY_ARE_EQUAL_TO;
		}
		
		return new Expression(attribute, relation, nativeValue);
	}
	
	/**
	 * Converts the text with the attribute's type, or with the element type for collections. The
	 * regex matches a backslash followed by a star, so "a\*b" becomes "a*b" only for equality
	 * filters.
	 */
	private static Object toNativeValue(Attribute attribute, String value, boolean escapeWildcards) {
		if (value == null) {
			return null;
		}
		
		// an escaped wildcard (\*) becomes a literal *
		if (escapeWildcards) {
			value = value.replaceAll("\\\\\\*", "*");
		}
		
		if (attribute.isCollection()) {
			return attribute.getTypeOrElementType().toValue(value);
		}
		
		// decode %3A to : and %2B to + for Date and Time fields
		if (attribute.isDate() || attribute.getType() == SimpleType.TIME) {
			value = value.replaceAll("%3A", ":").replaceAll("%2B", "+");
		}
		
		return attribute.getType().toValue(value);
	}
	
	protected Expression parseWhere(EntityDefinition entityDefn, String where)
		throws WebServiceException {
		return createExpression(entityDefn, WebServiceExpression.parseExpression(where));
	}
	
	/**
	 * Recursively maps a parsed _where tree: and, or and not nodes combine sub-expressions, and
	 * any other node is a leaf whose left side is an attribute name and whose right side is a
	 * string value. A leaf goes through the same createExpression as simple parameters, so "eq"
	 * with "ab*" becomes STARTS_WITH "ab".
	 */
	protected Expression createExpression(EntityDefinition entityDefn, WebServiceExpression wsExpr)
		throws WebServiceException {
		
		switch (wsExpr.getRelation()) {
			case and: {
				return new Expression(
					createExpression(entityDefn, (WebServiceExpression) wsExpr.getLeft()),
					Relation.AND,
					createExpression(entityDefn, (WebServiceExpression) wsExpr.getRight())
				);
			}
			
			case not: {
				return new Expression(
					createExpression(entityDefn, (WebServiceExpression) wsExpr.getLeft()),
					Relation.NOT,
					null
				);
			}
			
			case or: {
				return new Expression(
					createExpression(entityDefn, (WebServiceExpression) wsExpr.getLeft()),
					Relation.OR,
					createExpression(entityDefn, (WebServiceExpression) wsExpr.getRight())
				);
			}
				
			default: {
				Attribute attribute = null;
				String name = (String) wsExpr.getLeft();
				
				// An undeclared name becomes a dynamic string attribute when that is allowed and
				// it is not a system parameter; otherwise the request fails with a 400 without a
				// message.
				if (entityDefn.declaresAttribute(name)) {
					attribute = entityDefn.getAttribute(name);
				}
				
				if (attribute != null) {
					if (!isValid(attribute, false)) {
						throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, "Invalid attribute specified: " + name);
					}
				} else if (s_allowUndeclaredAttribute && !PageServlet.getSystemParameterList().contains(name)) {
					attribute = DynamicAttributeDefinition.newBasicAttribute(entityDefn, name, SimpleType.STRING);
				}
				
				if (attribute == null) {
					throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST);
				}
				
				Relation relation = null;
				String value = (String) wsExpr.getRight();
				
				switch (wsExpr.getRelation()) {
					case con: {
						relation = Relation.CONTAINS;
						break;
					}
					
					case coni: {
						relation = Relation.CONTAINS_IGNORE_CASE;
						break;
					}
					
					case eq: {
						relation = Relation.EQUAL_TO;
						break;
					}
					
					case eqi: {
						relation = Relation.EQUAL_TO_IGNORE_CASE;
						break;
					}
					
					case ew: {
						relation = Relation.ENDS_WITH;
						break;
					}
					
					case ewi: {
						relation = Relation.ENDS_WITH_IGNORE_CASE;
						break;
					}
					
					case ge: {
						relation = Relation.GREATER_THAN_OR_EQUAL_TO;
						break;
					}
					
					case gt: {
						relation = Relation.GREATER_THAN;
						break;
					}
					
					case in: {
						relation = Relation.IN;
						break;
					}
					
					case le: {
						relation = Relation.LESS_THAN_OR_EQUAL_TO;
						break;
					}
					
					case lt: {
						relation = Relation.LESS_THAN;
						break;
					}
					
					case ne: {
						relation = Relation.NOT_EQUAL_TO;
						break;
					}
					
					case nei: {
						relation = Relation.NOT_EQUAL_TO_IGNORE_CASE;
						break;
					}
					
					case ncon: {
						relation = Relation.DOES_NOT_CONTAIN;
						break;
					}
					
					case nconi: {
						relation = Relation.DOES_NOT_CONTAIN_IGNORE_CASE;
						break;
					}
					
					case nin: {
						relation = Relation.NOT_IN;
						break;
					}
					
					case nn: {
						relation = Relation.NOT_NULL;
						break;
					}
					
					case sw: {
						relation = Relation.STARTS_WITH;
						break;
					}
					
					case swi: {
						relation = Relation.STARTS_WITH_IGNORE_CASE;
						break;
					}
					
					// A leaf relation missing from this mapping throws a runtime exception rather
					// than a 400.
					default: {
						throw new BaseRuntimeException();
					}
				}
				
				return createExpression(attribute, relation, value);
			}
		}
	}
	
	/**
	 * Reads _sort, or else the first parameter named sort(...). Example: "_sort=-date,+name"
	 * yields descending date then ascending name; a parameter "sort(-date)" yields descending
	 * date. Names are not checked against the entity here.
	 */
	protected void parseSorting() {
		String sort = Page.currentPage().getParameter(PARAMETER_SORT);
		
		if (sort == null || sort.trim().length() == 0) {
			for (String paramName : Page.currentPage().getParameters().keySet()) {
				paramName = paramName.trim();
				
				if (paramName.toLowerCase().startsWith("sort(")) {
					// The search starts at 5, the length of "sort(", so the text between the
					// parentheses is taken.
					int index = paramName.indexOf(")", 5);
					
					if (index != -1) {
						sort = paramName.substring(5, index);
						break;
					}
				}
			}
		}
		
		if (sort != null && sort.trim().length() > 0) {
			for (String aSort : sort.split(",")) {
				aSort = aSort.trim();
				
				if (aSort.length() > 0) {
					boolean ascending = true;
					
					if (aSort.startsWith("+")) {
						aSort = aSort.substring(1);
					} else if (aSort.startsWith("-")) {
						aSort = aSort.substring(1);
						ascending = false;
					}
					
					_sorting.add(new WebServiceRequestSortBy(aSort, ascending));
				}
			}
		}
		
		s_log.debug("order by: " + _sorting);
	}
	
	/**
	 * Reads _range, or else the Range header. With a range, a read service's positive maxEntities
	 * caps the size. Without one, the range starts at 0 with 1000 rows, or with the read service's
	 * maxEntities when the operation is a read.
	 */
	protected void parseRange() {
		String rangeRequested = Page.currentPage().getParameter(PARAMETER_RANGE);
		
		if (rangeRequested == null || rangeRequested.trim().length() == 0) {
			rangeRequested = _request.getHeader(HttpHeader.RANGE.getName());
		}
		
		if (rangeRequested != null) {
			int limit = Integer.MAX_VALUE;
			OperationDefinition o = getOperation();
			
			if (o instanceof ServiceDefinition && ((ServiceDefinition) o).isRead() && ((ServiceDefinition) o).getMaxEntities() > 0) { //read
				limit = ((ServiceDefinition) o).getMaxEntities();
			}
			
			_range = parseRange(rangeRequested, limit);
		} else {
			OperationDefinition o = getOperation();
			int maxEntities = 1000; // default page size
			
			if (o instanceof ServiceDefinition && ((ServiceDefinition) o).isRead()) { //read
				maxEntities = ((ServiceDefinition) o).getMaxEntities();
			}
			
			_range = new RequestedRange(0, maxEntities);
		}
		
		s_log.debug("paging: " + _range);
	}
	
	/**
	 * Applies no operation cap. A missing range is parsed as "", which yields offset 0 and 1000
	 * rows.
	 */
	public static RequestedRange parseRange(HttpServletRequest request) {
		String rangeRequested = request.getParameter(PARAMETER_RANGE);
		
		if (rangeRequested == null || rangeRequested.trim().length() == 0) {
			rangeRequested = request.getHeader(HttpHeader.RANGE.getName());
		}
		
		return parseRange(rangeRequested == null ? "" : rangeRequested);
	}
	
	public static RequestedRange parseRange(String rangeRequested) {
		return parseRange(rangeRequested, Integer.MAX_VALUE);
	}
	
	/**
	 * Accepts an optional "items=" prefix and an inclusive "first-last" pair. Example:
	 * "items=0-24" gives first 0 and 25 rows; "10-9" or non-numeric parts throw
	 * NumberFormatException; text without "-" keeps 0 and 1000. The long arithmetic keeps
	 * "0-2147483647" from overflowing and clamps it to Integer.MAX_VALUE before the limit is
	 * applied.
	 */
	private static RequestedRange parseRange(String rangeRequested, int limit) {
		int firstResult = 0;
		int maxResults = 1000; // default page size
		
		rangeRequested = rangeRequested.trim();
		
		if (rangeRequested.startsWith("items=")) {
			rangeRequested = rangeRequested.substring(6);
		}
		
		int index = rangeRequested.indexOf("-");
		
		if (index != -1) {
			firstResult = Integer.parseInt(rangeRequested.substring(0, index).trim());
			int lastResult = Integer.parseInt(rangeRequested.substring(index + 1).trim());
			
			if (firstResult < 0 || lastResult < firstResult) {
				throw new NumberFormatException("Invalid range: " + rangeRequested);
			}
			
			maxResults = (int) Math.min((long) lastResult - firstResult + 1, Integer.MAX_VALUE);
		}
		
		maxResults = Math.min(maxResults, limit);
		
		return new RequestedRange(firstResult, maxResults);
	}
	
	@SuppressWarnings("unchecked")
	protected void debugHeaders() {
		if (s_log.isDebugEnabled()) {
			s_log.debug("Headers:");
			
			for (Enumeration<String> headerNames = _request.getHeaderNames(); headerNames.hasMoreElements();) {
				String name = headerNames.nextElement();
				
				// The header name is compared case-insensitively, so a differently cased
				// Authorization header is not logged either.
				if (!HttpHeader.AUTHORIZATION.getName().equalsIgnoreCase(name)) { // don't log the Authorization header
					Enumeration<String> headerValues = _request.getHeaders(name);
					
					while (headerValues.hasMoreElements()) {
						String value = headerValues.nextElement();
						
						s_log.debug(name + ": " + value);
					}
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void debugParameters() {
		if (s_log.isDebugEnabled()) {
			s_log.debug("Parameters:");
			
			Enumeration<String> parameterNames = _request.getParameterNames();
			
			while (parameterNames.hasMoreElements()) {
				String name = parameterNames.nextElement();
				String[] parameterValues = _request.getParameterValues(name);
				
				if (parameterValues != null) {
					for (String value : parameterValues) {
						s_log.debug(name + " = " + value);
					}
				}
			}
		}
	}
	
	/**
	 * Parses the method on first use only, so a value preset by parseOperation is never replaced.
	 */
	public RequestMethod getMethod() throws WebServiceException {
		if (_method == null) {
			_method = parseMethod(_request);
		}
		
		return _method;
	}
	
	/**
	 * The _method parameter wins over the X-HTTP-Method-Override header, which wins over the real
	 * HTTP method, and the name is matched case-insensitively. An unknown name, or a null method,
	 * is caught and reported through a WebServiceException built from all RequestMethod values.
	 */
	public static RequestMethod parseMethod(HttpServletRequest request) throws WebServiceException {
		String method = request.getParameter(PARAMETER_METHOD);
		
		if (method == null) {
			method = request.getHeader(HttpHeader.X_HTTP_METHOD_OVERRIDE.getName()); // method override header
		}
		
		if (method == null) {
			method = request.getMethod(); // HTTP method
		}
		
		try {
			return RequestMethod.valueOf(method.toUpperCase());
		} catch (Throwable t) {
			throw new WebServiceException(RequestMethod.values());
		}
	}
	
	public boolean isAction() {
		return _opDefn instanceof ActionDefinition;
	}
	
	public boolean isActionQuery(boolean recursive) {
		return getWebServiceURL().isActionQuery(recursive);
	}
	
	public boolean isSingleEntityRequest() {
		return getWebServiceURL().isSingleEntityRequest();
	}
	
	/**
	 * Requests whose content type contains the RPC marker, multipart page uploads and resource
	 * URLs are not web-service requests.
	 */
	public static boolean isWebServiceRequest(HttpServletRequest request, String url) {
		if (request.getContentType() != null && request.getContentType().contains("text/x-10x-rpc")) {
			return false;
		}
		
		return !isFileUploadMultiPartRequest(request) && !isResourceRequest(request, url);
	}
	
	/**
	 * A multipart body alone is not enough; both the page parameter and the component id parameter
	 * must be present.
	 */
	private static boolean isFileUploadMultiPartRequest(HttpServletRequest request) {
		if (ServletFileUpload.isMultipartContent(request)) {
			String pageId = request.getParameter(PARAMETER_PAGE);
			String cid = request.getParameter(Property.COMPONENT_ID.getName());
			
			return pageId != null && cid != null;
		}
		
		return false;
	}
	
	/**
	 * Collapses "//" to "/", then tests the part after the servlet path. Example:
	 * "/app//api/resources/x.css" with servlet path "/api" leaves "/resources/x.css", so the
	 * request is a resource request.
	 */
	protected static boolean isResourceRequest(HttpServletRequest request, String url) {
		String servletPath = request.getServletPath();
		url = StringUtil.replace(url, "//", "/");
		
		int index = url.indexOf(servletPath);
		
		if (index != -1) {
			url = url.substring(index + servletPath.length());
			
			if (url.startsWith("/resources")) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Reads only the _contentType parameter, with no header fallback.
	 */
	public static String parseContentType(HttpServletRequest request) {
		return request.getParameter(PARAMETER_CONTENT_TYPE);
	}
	
	/**
	 * First tries each entity URI as a case-insensitive prefix of the path after the servlet path,
	 * and the first match returns. Only a 404 from that stage, or a non-WebServiceException, lets
	 * the search continue to custom services. Exactly one custom service matching both path and
	 * method wins; for OPTIONS the matching services and entity actions supply the Allow list;
	 * anything else is 404.
	 */
	public static WebServiceRequest createWebServiceRequest(HttpServletRequest request, String uri, SpecifiedMediaType contentType, List<SpecifiedMediaType> mediaTypes)
			throws WebServiceException {
		
		String servletPath = request.getServletPath();
		int index = uri.indexOf(servletPath);
		
		if (index == -1) {
			throw new WebServiceException(HttpServletResponse.SC_NOT_FOUND);
		}
		
		String relativeURI = uri.substring(index + servletPath.length());
		String lc = relativeURI.toLowerCase();
		
		EntityDefinition entityDefn = null;
		
		try {
			for (EntityDefinition anEntityDefn : EntityDefinition.getEntityDefinitions()) {
				String entityURI = anEntityDefn.getURI();
				
				if (lc.startsWith(entityURI.toLowerCase())) {
					entityDefn = anEntityDefn;
					
					// Example: with entity URI "/orders", "/orders/5" leaves "/5", and "/orders"
					// leaves "" which becomes "/".
					String relativeEntityURI = relativeURI.substring(entityURI.length());
					
					if (!relativeEntityURI.startsWith("/")) {
						relativeEntityURI = "/" + relativeEntityURI;
					}
					
					WebServiceURL url = new WebServiceURL(anEntityDefn, relativeEntityURI);
					
					return new WebServiceRequest(request, url, contentType, mediaTypes);
				}
			}
		} catch (WebServiceException e) {
			if (e.getErrorCode() != HttpServletResponse.SC_NOT_FOUND) {
				throw e;
			}
		} catch (Throwable t) {
		}
		
		RequestMethod method;
		
		try {
			// Uses the real HTTP method and ignores the _method parameter and the override header.
			method = RequestMethod.valueOf(request.getMethod().toUpperCase());
		} catch (RuntimeException e) {
			throw new WebServiceException(HttpServletResponse.SC_METHOD_NOT_ALLOWED, AppMessages.METHOD_NOT_ALLOWED);
		}
		
		List<OperationDefinition> candidates = new ArrayList<OperationDefinition>();
		List<OperationDefinition> candidatesWithRightMethod = new ArrayList<OperationDefinition>();
		
		for (EntityDefinition anEntityDefn : EntityDefinition.getEntityDefinitions()) {
			for (ServiceDefinition svcDefn : anEntityDefn.getServices(null, true, false)) {
				if (svcDefn.isCustom() && svcDefn.matches(request, relativeURI)) {
					candidates.add(svcDefn);
					
					if (isRightMethod(svcDefn, method)) {
						candidatesWithRightMethod.add(svcDefn);
					}
				}
			}
		}
		
		// No candidate, or several, with the right method falls through to the OPTIONS handling or
		// a 404.
		if (candidatesWithRightMethod.size() == 1) {
			ServiceDefinition svcDefn = (ServiceDefinition) candidatesWithRightMethod.get(0);
			
			WebServiceURL url = new WebServiceURL(svcDefn.getEntityDefinition(), relativeURI, false); // fake URL
			
			return new WebServiceRequest(request, url, contentType, mediaTypes, svcDefn);
		}
		
		if (method == RequestMethod.OPTIONS) {
			// entityDefn is still set when building the request for the matched entity failed with
			// a 404, so that entity's actions are added here.
			if (entityDefn != null) {
				for (ActionDefinition actionDefn : entityDefn.getActions(true, false)) {
					candidates.add(actionDefn);
				}
			}
			
			if (candidates.isEmpty()) {
				throw new WebServiceException(HttpServletResponse.SC_NOT_FOUND);
			} else {
				Set<RequestMethod> supportedMethods = new LinkedHashSet<>();
				
				for (OperationDefinition opDefn : candidates) {
					supportedMethods.addAll(opDefn.getSupportedMethods());
				}
				
				// OPTIONS itself is not advertised among the supported methods.
				supportedMethods.remove(RequestMethod.OPTIONS);
				
				WebServiceURL url = new WebServiceURL(null, relativeURI, false); // fake URL
				// With a null operation, the constructor's parseRange falls back to offset 0 and
				// 1000 rows.
				WebServiceRequest wsr = new WebServiceRequest(request, url, contentType, mediaTypes, null);
				wsr.setSupportedMethods(supportedMethods);
				
				return wsr;
			}
		}
		
		throw new WebServiceException(HttpServletResponse.SC_NOT_FOUND);
	}
	
	/**
	 * Maps DELETE to delete, GET and HEAD to read, POST to create and PUT to update services;
	 * PATCH, OPTIONS and any other method never match.
	 */
	private static boolean isRightMethod(ServiceDefinition svcDefn, RequestMethod method) {
		switch (method) {
			case DELETE: {
				if (svcDefn.isDelete()) {
					return true;
				}
				break;
			}
			
			case GET:
			case HEAD: {
				if (svcDefn.isRead()) {
					return true;
				}
				break;
			}
			
			case POST: {
				if (svcDefn.isCreate()) {
					return true;
				}
				break;
			}
			
			case PUT: {
				if (svcDefn.isUpdate()) {
					return true;
				}
				break;
			}
		}
		
		return false;
	}
	
	private void setSupportedMethods(Collection<RequestMethod> supportedMethods) {
		_supportedMethods = supportedMethods;
	}
	
	public Collection<RequestMethod> getSupportedMethods() {
		return _supportedMethods;
	}
	
	public static boolean isDirective(String name) {
		return s_directives.contains(name);
	}

	public static void setAllowUndeclaredAttribute(boolean allow) {
		s_allowUndeclaredAttribute = allow;
	}
	
	/**
	 * Immutable entry for one sort key, created only by parseSorting. toString restores the sign
	 * prefix, so "-date" prints as it was requested, and "date" prints as "+date".
	 */
	public static final class WebServiceRequestSortBy implements Serializable {
		
		private String _attribute;
		private boolean _ascending;
		
		private WebServiceRequestSortBy(String attribute, boolean ascending) {
			_attribute = attribute;
			_ascending = ascending;
		}
		
		public String getAttribute() {
			return _attribute;
		}
		
		public boolean isAscending() {
			return _ascending;
		}
		
		@Override
		public String toString() {
			if (_ascending) {
				return "+" + _attribute;
			}
			
			return "-" + _attribute;
		}
	}
}
