/*
 * Builds a Swagger 2.0 JSON description of the web services and actions declared in entity
 * metadata, and writes it as UTF-8 to an output stream. generateSwagger stores the host and base
 * path, fills in the header fields, and walks every entity that has services to build one path
 * item per sub-path. It then adds the shared error model, attaches the accumulated definitions and
 * serializes the whole document. While operation objects build their parameters, request bodies
 * and responses, helper methods register named schemas in the shared _definitions object, which
 * the operations point to through "#/definitions/..." references. Static settings, read once from
 * system properties, decide how constrained attributes and XML attributes appear in read-response
 * schemas.
 */
package com.ibm.tenx.ws;

import com.ibm.tenx.core.json.JSONArray;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.core.json.JSONObject;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FieldType;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.Style;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SwaggerGenerator
{
	/**
	 * Vendor extension keys, following the Swagger rule that extra keys start with "x-". The first
	 * marks query parameters that are not declared inputs of the operation. The other two hold the
	 * list of codes or display values of a constrained attribute.
	 */
	private static final String ADVANCED_QUERY_PARAM = "x-supports-advanced-query";
	private static final String CONSTRAINED_CODES = "x-constrained-codes";
	private static final String CONSTRAINED_DISPLAYS = "x-constrained-displays";
	
	/**
	 * _swagger is the root document. _definitions collects named schemas while paths are built and
	 * is attached under "definitions" only at the end of generateSwagger. Both are created once
	 * per instance and are not cleared between calls, so one instance should describe one
	 * document.
	 */
	protected JSONObject _swagger = new JSONObject();
	protected JSONObject _definitions = new JSONObject();
	/**
	 * Every operation gets one response entry per code in this list, with its text from
	 * getErrorMessage. The list is filled once in the static initializer and shared by all
	 * instances.
	 */
	private static List<Integer> _errorCodes = new ArrayList<>();
	private String _host;
	private String _basePath;
	
	/**
	 * Holds "both", "code" or another value. "both" makes read properties of constrained
	 * attributes point to a code/display schema. "code" adds a list of codes. Any other value adds
	 * a list of display values.
	 */
	private static String s_constrainedAttributeStyle;
	/**
	 * True only when the XML style property equals "element". Scalar read-response properties then
	 * get xml.attribute false, so they map to elements instead of XML attributes.
	 */
	private static boolean s_attributeAsXMLField;
	
	/**
	 * Runs once when the class loads. A missing constrained style falls back to "both", and a
	 * missing XML style leaves attributes as XML attributes.
	 */
	static
	{
		_errorCodes.add(400);
		_errorCodes.add(401);
		_errorCodes.add(403);
		_errorCodes.add(404);
		_errorCodes.add(500);
		s_constrainedAttributeStyle = SystemProperties.getInstance().getConstrainedAttributesStyle();
		if(s_constrainedAttributeStyle == null)
		{
			s_constrainedAttributeStyle = "both";
		}
		String xmlStyle = SystemProperties.getInstance().getXmlStyle();
		if(xmlStyle == null)
		{
			s_attributeAsXMLField = false;
		}
		else
		{
			s_attributeAsXMLField = xmlStyle.equals("element");
		}
	}
	
	protected void initSwaggerObject()
	{
		_swagger.setSorted(false);
		_swagger.setValue("swagger", "2.0");
		JSONObject info = new JSONObject();
		info.setValue("version", SystemProperties.getInstance().getDefaultSwaggerVersion()); //$NON-NLS-1$
		info.setValue("title", SystemProperties.getInstance().getDefaultSwaggerTitle());
		info.setValue("description", SystemProperties.getInstance().getDefaultSwaggerDescription());
		_swagger.setValue("info", info);

		// Both values come from getHost/getBasePath, so generateSwagger must have stored them
		// before this runs; a null host would fail at startsWith.
		String host = getHost();
		String basePath = getBasePath();
		int startIndex = 7;
		JSONArray schemes = new JSONArray();
		if(host.startsWith("https"))
		{ //$NON-NLS-1$
			startIndex = 8;
			schemes.add("https");
		}
		else
		{
			schemes.add("http");
		}
		_swagger.setValue("host", host.substring(startIndex, host.length()));
		_swagger.setValue("basePath", basePath);
		// The same array object serves as both the root "consumes" and the root "produces" list.
		JSONArray mimeTypes = new JSONArray();
		mimeTypes.add("application/json");
		mimeTypes.add("application/xml");
		_swagger.setValue("schemes", schemes);
		_swagger.setValue("consumes", mimeTypes);
		_swagger.setValue("produces", mimeTypes);
		JSONObject externalDocumentation = new JSONObject();
		externalDocumentation.setValue("description", "External Doc");
		// The documentation URL keeps the scheme, because it uses the raw host rather than the
		// stripped value written to "host".
		String url = getHost();
		url = url + getBasePath()+"/doc";
		externalDocumentation.setValue("url", url);
		_swagger.setValue("externalDocs", externalDocumentation);
	}
	
	/**
	 * The order of steps matters. The host and base path are stored first because
	 * initSwaggerObject and produceOperationObject read them. Paths are built before "definitions"
	 * is set because path building fills _definitions. The stream is written but not flushed or
	 * closed here, so the caller keeps ownership of it.
	 */
	public void generateSwagger(OutputStream servletOutputStream, Collection<EntityDefinition> collection, String host, String basePath) throws FileException, IOException
	{
		_host = host;
		_basePath = basePath;
		initSwaggerObject();
		addPathsObject(collection);
		addErrorModel();
		_swagger.setValue("definitions", _definitions);
		servletOutputStream.write(_swagger.toString().getBytes("utf-8"));
	}
		
	protected void addPathsObject(Collection<EntityDefinition> collection)
	{
		JSONObject pathObject = new JSONObject();
		for (EntityDefinition e : collection)
		{
			// An entity whose getServices(null, true, false) is empty is skipped completely, so
			// its actions are not described either.
			if(e.getServices(null, true, false).isEmpty())
			{
				continue;
			}
			// Services go in before actions, and both write path items into the same pathObject
			// keyed by sub-path.
			addServiceForEntity(e, pathObject);
			addActionForEntity(e, pathObject);
		}
		_swagger.setValue("paths", pathObject);
	}
	
	protected void addActionForEntity(EntityDefinition entity, JSONObject pathObject)
	{
		// Groups the operations by sub-path so that every HTTP method on one path ends up in a
		// single path item object. The first loop only seeds the keys with null.
		Map<String, List<Map<String, Object>>> subPathsMapping = new HashMap<String, List<Map<String, Object>>>();
		List<ActionDefinition> actions = entity.getActions(true, false);
		for (ActionDefinition act : actions)
		{
			String subPath = getSubPath(act);
			subPathsMapping.put(subPath, null);
		}

		for (ActionDefinition act : actions)
		{
			String subPath = getSubPath(act);
			JSONObject svcObj = produceOperationObject(act, entity);
			Map<String, Object> m = new HashMap<String, Object>();
			m.put(getHTTPMethod(act), svcObj);
			// A null value means this sub-path has not been seen in this pass yet, so its list is
			// created here. Later operations on the same path are appended to that list.
			if(subPathsMapping.get(subPath) == null)
			{
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				list.add(m);
				subPathsMapping.put(subPath, list);
			}
			else
			{
				List<Map<String, Object>> map = subPathsMapping.get(subPath);
				map.add(m);
				subPathsMapping.put(subPath, map);
			}
		}
		// Each sub-path's list of one-entry maps is merged into one path item whose keys are HTTP
		// methods. The walk follows HashMap order, so paths are not written in declaration order.
		for (Map.Entry<String, List<Map<String, Object>>> entry : subPathsMapping.entrySet())
		{
			List<Map<String, Object>> value = entry.getValue();
			JSONObject pathItemObject = new JSONObject();
			for (Map<String, Object> v : value)
			{
				for (Map.Entry<String, Object> e : v.entrySet())
				{
					pathItemObject.setValue(e.getKey(), e.getValue());
				}
			}
			pathObject.setValue(entry.getKey(), pathItemObject);
		}
	}

	protected void addServiceForEntity(EntityDefinition entity, JSONObject pathObject)
	{
		// Uses the same grouping as addActionForEntity. For example, a read service (get) and a
		// create service (post) that both default to the entity URI "/orders/" become one path
		// item with "get" and "post" keys.
		Map<String, List<Map<String, Object>>> subPathsMapping = new HashMap<String, List<Map<String, Object>>>();
		List<ServiceDefinition> services = entity.getServices(true, false);

		// The seeding pass registers sub-paths only for services that are exposed as web services.
		for (ServiceDefinition svc : services)
		{
			if(svc.isExposedAsWebService())
			{
				String subPath = getSubPath(svc);
				subPathsMapping.put(subPath, null);
			}
		}
		for (ServiceDefinition svc : services)
		{
			String subPath = getSubPath(svc);
			JSONObject svcObj = produceOperationObject(svc, entity);
			Map<String, Object> m = new HashMap<String, Object>();
			m.put(getHTTPMethod(svc), svcObj);
			if(subPathsMapping.get(subPath) == null)
			{
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				list.add(m);
				subPathsMapping.put(subPath, list);
			}
			else
			{
				List<Map<String, Object>> map = subPathsMapping.get(subPath);
				map.add(m);
				subPathsMapping.put(subPath, map);
			}
		}
		for (Map.Entry<String, List<Map<String, Object>>> entry : subPathsMapping.entrySet())
		{
			List<Map<String, Object>> value = entry.getValue();
			JSONObject pathItemObject = new JSONObject();
			for (Map<String, Object> v : value)
			{
				for (Map.Entry<String, Object> e : v.entrySet())
				{
					pathItemObject.setValue(e.getKey(), e.getValue());
				}
			}
			pathObject.setValue(entry.getKey(), pathItemObject);
		}
	}
	
	/**
	 * Read maps to get, create to post, update to put, and every other service type to delete.
	 */
	private static String getHTTPMethod(OperationDefinition opDefn)
	{
		if (opDefn instanceof ServiceDefinition)
		{
			ServiceDefinition svc = (ServiceDefinition) opDefn;
			if (svc.isRead())
			{
				return "get"; //$NON-NLS-1$
			}
			else if (svc.isCreate())
			{
				return "post"; //$NON-NLS-1$
			}
			else if (svc.isUpdate())
			{
				return "put"; //$NON-NLS-1$
			}
			else
			{
				return "delete"; //$NON-NLS-1$
			}
		}
		else
		{
			// all invokes are post
			return "post"; //$NON-NLS-1$
		}
	}
	
	/**
	 * An explicit service URI is converted from colon variables to brace variables and loses its
	 * query string. Without a URI, the entity URI is used, with "{id}" appended for update and
	 * delete. An action becomes entity URI + "{id}/actions/" + its URI name, for example
	 * "/orders/" and "ship" give "/orders/{id}/actions/ship". No separator is inserted, so the
	 * result relies on the entity URI ending in a slash.
	 */
	private static String getSubPath(OperationDefinition opDefn)
	{
		String subPath;
		if (opDefn instanceof ServiceDefinition)
		{
			ServiceDefinition svc = (ServiceDefinition) opDefn;
			String uri = svc.getURI();
			if (uri != null)
			{
				subPath = replaceVariablesInUri(uri);
			}
			else
			{
				// default to the entity uri
				subPath = opDefn.getEntityDefinition().getURI();
				if (svc.isDelete() || svc.isUpdate())
				{
					// add on the key
					subPath += "{id}"; //$NON-NLS-1$
				}
			}
		}
		else
		{

			// actions are under the entity uri
			subPath = opDefn.getEntityDefinition().getURI() + "{id}/actions/" + ((ActionDefinition) opDefn).getUriName(); //$NON-NLS-1$
		}
		return subPath;
		
	}
	
	protected static String replaceVariablesInUri(String uri)
	{
		String formattedUri = uri;
		// Each pass replaces exactly one colon with "{", so the loop runs once per colon in the
		// URI. A variable runs up to the next slash, or to the end of the string when no slash
		// follows.
		for (int colonIndex = formattedUri.indexOf(':'); colonIndex >= 0; colonIndex = formattedUri.indexOf(':'))
		{
			int slashIndex = formattedUri.indexOf('/', colonIndex);
			if (slashIndex >= 0)
			{
				formattedUri = formattedUri.substring(0, colonIndex) + "{" + formattedUri.substring(colonIndex + 1, slashIndex) + "}" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ formattedUri.substring(slashIndex);
			}
			else
			{
				formattedUri = formattedUri.substring(0, colonIndex) + "{" + formattedUri.substring(colonIndex + 1) + "}"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		// Everything from the first "?" onward is dropped. For example,
		// "/orders/:orderId/items?sort=name" becomes "/orders/{orderId}/items?sort=name" and then
		// "/orders/{orderId}/items".
		if (formattedUri.contains("?")) //$NON-NLS-1$
		{
			formattedUri = formattedUri.substring(0, formattedUri.indexOf('?'));
		}
		return formattedUri;
	}
	
	/**
	 * Builds one Swagger operation. The entity's simple class name is used as its tag, so
	 * operations are grouped per entity. The operation name with spaces removed is both the
	 * operationId and the prefix of the "Model" and "ResponseModel" definition keys. Building the
	 * parameters may register the request body model, and building the responses registers the
	 * response model, both in _definitions.
	 */
	protected JSONObject produceOperationObject(OperationDefinition opDefn, EntityDefinition entity)
	{
		JSONObject svcObj = new JSONObject();
		JSONArray tags = new JSONArray();
		tags.add(getSimpleClassName(entity));
		// Lists XML before JSON, which is the reverse of the root-level order. The per-operation
		// scheme below repeats the root test on the host prefix.
		JSONArray mimeTypes = new JSONArray();
		mimeTypes.add("application/xml");
		mimeTypes.add("application/json");
		svcObj.setValue("consumes", mimeTypes);
		svcObj.setValue("produces", mimeTypes);
		JSONArray scheme = new JSONArray();
		if(getHost().startsWith("https"))
		{
			scheme.add("https");
		}else
		{
			scheme.add("http");
		}
		svcObj.setValue("schemes", scheme);
		svcObj.setValue("tags", tags);
		svcObj.setValue("summary", getSimpleClassName(entity)+" : " + getOperationName(opDefn));
		StringBuffer descriptionBuffer = getOpMessage(opDefn);
		svcObj.setValue("description", descriptionBuffer.toString());
		// For example, an operation named "Update Order" gets the operationId "UpdateOrder".
		svcObj.setValue("operationId", getOperationName(opDefn).replace(" ", ""));
		JSONArray parameters = new JSONArray();
		addParameters(parameters, opDefn, entity);
		svcObj.setValue("parameters", parameters);
		JSONObject response = createResponseBodyObject(opDefn);
		svcObj.setValue("responses", response);
		JSONObject externalDocumentation = new JSONObject();
		String url = getHost();
		url = url + getBasePath() + "/doc";
		externalDocumentation.setValue("url", url);
		svcObj.setValue("externalDocs", externalDocumentation);
		return svcObj;
	}

	/**
	 * Builds an HTML description with three parts. First comes the operation's own description, or
	 * a localized fallback naming its type in lower case. Next comes a preconditions line, which
	 * is always present. Last comes a security line, added only when getSecurity returns a
	 * component.
	 */
	protected StringBuffer getOpMessage(OperationDefinition opDefn)
	{
		StringBuffer descriptionBuffer = new StringBuffer();
		String description = StringUtil.toString(opDefn.getDescription());
		if (description == null)
		{
			description = WebServiceMessages.NO_DESCRIPTION_OF_THIS_X_IS_AVAILABLE.args(new Object[]
			{ opDefn.getTypeName().toLowerCase() }).translate();
		}
		// The description is wrapped in an HTML component with the description style, and its
		// markup is taken from getHTML.
		HTML html = new HTML(description);
		html.addStyle(Style.DESCRIPTION);
		descriptionBuffer.append(html.getHTML() + "<br><br>"); //$NON-NLS-1$
		// The cast holds because getPrecondition always returns an HTML component.
		descriptionBuffer.append("<strong>" + MetadataMessages.PRECONDITIONS.translate() + "</strong> : " + ((HTML) getPrecondition(opDefn)).getHTML() + "<br><br>");
		Component security = getSecurity(opDefn);
		if (security != null)
		{
			descriptionBuffer.append("<strong>" + MetadataMessages.SECURITY.translate() + "</strong> : " + ((HTML) security).getHTML() + "<br>");
		}
		return descriptionBuffer;
	}
	
	/**
	 * Chooses the operation's inputs and turns them into Swagger parameters. Services with no
	 * declared inputs get default inputs, and actions always receive the entity's key attributes.
	 * Read services describe every input as a path or query parameter. Other operations describe
	 * only path-bound inputs that way and send the rest in one body parameter. When the final
	 * input list is empty, no parameters are added at all, not even a body.
	 */
	protected void addParameters(JSONArray parameters, OperationDefinition opDefn, EntityDefinition entityDefn)
	{
		List<Attribute> inputs = opDefn.getInputsInOrder(true);
		boolean declaredInputs = true;
		// Defaults apply only when the service declares no inputs of its own.
		if (opDefn instanceof ServiceDefinition && inputs.isEmpty())
		{
			ServiceDefinition svc = (ServiceDefinition) opDefn;
			// Update and delete need the key attributes to address the record. Any key already
			// present is not added twice.
			if (svc.isUpdate() || svc.isDelete())
			{
				for (AttributeDefinition keyAttr : entityDefn.getKeyAttributes())
				{
					if (!inputs.contains(keyAttr))
					{
						inputs.add(keyAttr);
					}
				}
			}
			if (opDefn.isDefaultImplementation())
			{
				// Delete falls through to default, so it gets only the key attributes.
				switch (svc.getType())
				{
				case READ:
					for (Attribute att : entityDefn.getAttributes())
					{
						if (att.isSearchable())
						{
							inputs.add(att);
						}
					}
					// Default read inputs count as undeclared. createJsonForAttribute then never
					// marks them required and instead flags them with the advanced-query
					// extension.
					declaredInputs = false;
					break;
				case CREATE:
				case UPDATE:
					for (Attribute att : entityDefn.getAttributes())
					{
						if (att.isEditable())
						{
							inputs.add(att);
						}
					}
					break;
				default:
					break;
				}
			}
		}
		else if (opDefn instanceof ActionDefinition)
		{
			// Action paths always contain "{id}", so the key attributes are appended to the inputs
			// here.
			for (AttributeDefinition keyAttr : entityDefn.getKeyAttributes())
			{
				if (!inputs.contains(keyAttr))
				{
					inputs.add(keyAttr);
				}
			}
		}
		if (!inputs.isEmpty())
		{
			if ((opDefn instanceof ServiceDefinition) && ((ServiceDefinition) opDefn).isRead())
			{
				// With input expressions enabled, a read accepts the normal inputs plus optional
				// filters on other searchable attributes. These filters can expand recursively
				// into related entities.
				if (opDefn.isInputExpressionEnabled())
				{
					parameters.addAll(getParameters(opDefn, entityDefn, inputs, declaredInputs, false, null));
					List<Attribute> optionalInputs = new ArrayList<Attribute>();
					// Maps each searchable exposed attribute to the group it belongs to. A chain
					// is keyed by its first attribute, so exposed "customer.name" and
					// "customer.city" both fall under "customer".
					Map<Attribute, Set<Attribute>> exposedAttributes = new HashMap<Attribute, Set<Attribute>>();
					if (opDefn instanceof ServiceDefinition)
					{
						for (Attribute attr : ((ServiceDefinition) opDefn).getExposedAttributes())
						{
							if (attr.isSearchable())
							{
								// chains are grouped under their first attribute
								Attribute key = attr instanceof AttributeChain ? (Attribute) ((AttributeChain) attr).getAttributes(false).get(0) : attr;
								Set<Attribute> attrs = exposedAttributes.containsKey(key) ? exposedAttributes.get(key) : new HashSet<Attribute>();
								attrs.add(attr);
								exposedAttributes.put(key, attrs);
							}
						}
					}
					for (Attribute attribute : entityDefn.getAttributes())
					{
						// With no searchable exposed attributes, every searchable entity attribute
						// that is not already an input becomes optional. Otherwise only attributes
						// that head an exposed group qualify, and the group's members are added in
						// their place. For example, exposed "customer.name" produces a parameter
						// for the chain, not for "customer".
						boolean exposed = exposedAttributes.isEmpty() || exposedAttributes.containsKey(attribute);

						if (attribute.isSearchable() && exposed && !inputs.contains(attribute))
						{
							if(exposedAttributes.isEmpty())
							{
								optionalInputs.add(attribute);
							}
							else
							{
								for(Attribute exposedAttr: exposedAttributes.get(attribute))
								{
									optionalInputs.add(exposedAttr);
								}
							}
						}
					}
					// Optional filters are passed as undeclared, so they carry the advanced-query
					// flag, and with recursion on, so entity-typed filters expand into the related
					// entity's attributes.
					parameters.addAll(getParameters(opDefn, entityDefn, optionalInputs, false, true, null));
				}
				else
				{
					parameters.addAll(getParameters(opDefn, entityDefn, inputs, declaredInputs, false, null));
				}
			}
			else
			{
				// An input becomes a path parameter only when "{name}" appears in the sub-path.
				// For example, an update with no URI has the path "/orders/{id}", so a key
				// attribute named "id" goes in the path.
				String subPath = getSubPath(opDefn);
				List<Attribute> pathParams = new ArrayList<>();
				for (Attribute param : inputs)
				{
					if (subPath.contains("{" + getAttributeName(param, opDefn) + "}"))
					{
						pathParams.add(param);
					}
				}
				if (!pathParams.isEmpty())
				{
					parameters.addAll(getParameters(opDefn, entityDefn, pathParams, declaredInputs, false, null));
				}

				// Every non-read operation with inputs gets a body parameter, including deletes.
				// Its schema leaves out path-bound inputs.
				parameters.add(createRequestBodyObject(opDefn));
			}

		}
	}
	
	/**
	 * Produces one parameter per input. With recurse set, an entity-typed input or a collection of
	 * entities expands into chained parameters for the related entity's searchable attributes.
	 * When the related entity's default read service exposes attributes, the expansion is limited
	 * to those. The expansion continues to further levels.
	 */
	protected  List<JSONObject> getParameters(OperationDefinition opDefn, EntityDefinition entityDefn, List<Attribute> inputs, boolean declaredInputs, boolean recurse, Collection<EntityDefinition> entitiesToIgnore)
	{
		List<JSONObject> parameters = new ArrayList<>();

		if (entitiesToIgnore == null)
		{
			entitiesToIgnore = new HashSet<EntityDefinition>();
		}
		// The ignore set is shared and changed across the whole recursion rather than copied. An
		// entity is therefore expanded at most once per call tree, which stops cycles such as A to
		// B to A. It also stops a second expansion of an entity reached by another branch.
		entitiesToIgnore.add(entityDefn);
		for (Attribute input : inputs)
		{
			parameters.add(createJsonForAttribute(input, opDefn, declaredInputs));
			if (recurse && ((input.getType() instanceof EntityDefinition) || (input.isCollection() && input.getElementType() != null)))
			{
				EntityDefinition subEntity = input.getType() instanceof EntityDefinition ? (EntityDefinition) input.getType() : input.getElementType();
				List<Attribute> exposedAttributes = new ArrayList<Attribute>();
				ServiceDefinition subEntityRead = subEntity.getDefaultReadServiceDefinition(true);
				if (subEntityRead != null)
				{
					exposedAttributes = subEntityRead.getExposedAttributes();
				}
				if (!entitiesToIgnore.contains(subEntity))
				{
					List<Attribute> subEntityInputs = new ArrayList<Attribute>();
					for (Attribute attribute : subEntity.getAttributes())
					{
						boolean exposed = exposedAttributes.isEmpty() || exposedAttributes.contains(attribute);
						if (attribute.isSearchable() && exposed)
						{
							// The parameter built for each of these uses the chained attribute
							// that input.append returns, not the sub-entity attribute on its own.
							subEntityInputs.add(input.append(attribute));
						}
					}
					parameters.addAll(getParameters(opDefn, subEntity, subEntityInputs, declaredInputs, recurse, entitiesToIgnore));
				}
			}
		}
		return parameters;
	}
	
	/**
	 * Builds one path or query parameter. Its name comes from the overridable getAttributeName,
	 * and the same name is matched against "{name}" in the sub-path to choose "path" or "query".
	 * Only declared inputs can be marked required. The parameter is typed by the simpler mapping
	 * in setAttributeTypeAndFormat, and constrained attributes add their list of codes.
	 */
	protected JSONObject createJsonForAttribute(Attribute input, OperationDefinition opDefn, boolean declaredInputs)
	{
		JSONObject att = new JSONObject();
		String name = getAttributeName(input, opDefn);

		att.setValue("name", name);
		if (input.getDescription() != null)
		{
			att.setValue("description", input.getDescription());
		}
		
		if (declaredInputs && input.isRequired())
		{
			att.setValue("required", true);
		}
		String location = (getSubPath(opDefn).contains("{" + name + "}")) ? "path" : "query";
		att.setValue("in", location);
		setAttributeTypeAndFormat(input, att);
		if (!declaredInputs)
		{
			att.setValue(ADVANCED_QUERY_PARAM, true);
		}
		
		if(input.isConstrained())
		{			
			JSONArray array = new JSONArray();
			
			for(ConstrainedValue v : input.getConstrainedValues())
			{
				String code = v.getCode();
				array.add(code);
			}
			
			att.setValue(CONSTRAINED_CODES, array);
		}
		
		return att;
	}
	
	/**
	 * Overridable naming hooks that default to the metadata names. Path placement, body properties
	 * and definition keys are all derived from these names, so an override must keep them
	 * consistent with the "{name}" variables in URIs.
	 */
	protected String getAttributeName(Attribute input, OperationDefinition opDefn)
	{
		return input.getName();
	}

	
	protected String getTypeName(Type type)
	{
		return type.getName();
	}
	
	protected String getOperationName(OperationDefinition operationDefn)
	{
		return operationDefn.getName();
	}
	
	protected String getSimpleClassName(EntityDefinition entityDefn)
	{
		return entityDefn.getSimpleClassName();
	}
	
	/**
	 * Builds the single body parameter. Its schema is registered as "<OperationName>Model" with
	 * spaces removed and is referenced by $ref. For example, "Update Order" registers
	 * "UpdateOrderModel". Inputs bound to the path are left out, and a required integer "version"
	 * property is added when the operation requires a version.
	 */
	protected JSONObject createRequestBodyObject(OperationDefinition opDefn)
	{
		JSONObject requestBody = new JSONObject();

		requestBody.setValue("name", AppMessages.INPUTS.translate());
		requestBody.setValue("in", "body");
		requestBody.setValue("description", getOperationName(opDefn) + " " + AppMessages.INPUTS.translate());
		requestBody.setValue("required", true);

		JSONObject schema = new JSONObject();
		schema.setValue("type", "object");
		
		JSONArray required = new JSONArray();
		
		List<Map<String, Object>> properties = new ArrayList<Map<String,Object>>();
		String subPath = getSubPath(opDefn);
		for (Attribute input : opDefn.getInputsInOrder(true))
		{
			// A derived input is described by the attribute it derives from, including that
			// attribute's name and whether it is required.
			Attribute realInput = input.isDerived() ? input.getDerivedFromAttribute(false) : input;
			String name = getAttributeName(realInput, opDefn);
			if (!subPath.contains("{" + name + "}"))
			{
				Map<String, Object> map = new HashMap<String, Object>();
				if(realInput.isRequired())
				{
					required.add(name);
				}
				map.put(name, createInputPropertyObject(realInput, opDefn));
				properties.add(map);
			}
		}
		if (opDefn.requiresVersion())
		{
			required.add("version");
		}
		// The "required" key is written only when at least one property is required, so the schema
		// never carries an empty array.
		if(!required.isEmpty())
		{
			schema.setValue("required", required);
		}
		JSONObject propertiesObj = new JSONObject();
		
		for(Map<String, Object> propObj : properties)
		{
			for(Map.Entry<String, Object> entry : propObj.entrySet())
			{
				propertiesObj.setValue(entry.getKey(), entry.getValue());
			}
		}
		
		if(opDefn.requiresVersion())
		{
			JSONObject version = new JSONObject();
			version.setValue("type", "integer");
			propertiesObj.setValue("version", version);
		}
		
		schema.setValue("properties", propertiesObj);
		
		_definitions.setValue(getOperationName(opDefn).replace(" ", "")+"Model", schema);
		JSONObject ref = new JSONObject();
		ref.setValue("$ref", "#/definitions/"+getOperationName(opDefn).replace(" ", "")+"Model");
		requestBody.setValue("schema", ref);
		return requestBody;
	}
	
	/**
	 * Maps one body input to a property schema. Booleans, dates, numbers, entity references and
	 * strings become XML attributes. Timestamps use format date-time instead of date. Entity-typed
	 * inputs are described as 32-bit integers. Collections become arrays described as wrapped
	 * elements. Constrained inputs also list their codes.
	 */
	protected JSONObject createInputPropertyObject(Attribute input, OperationDefinition opDefn)

	{
		JSONObject inputObj = new JSONObject();

		if (input.getDescription() != null)
		{
			inputObj.setValue("description", input.getDescription());
		}
		if (input.isBoolean())
		{
			inputObj.setValue("type", "boolean");
			JSONObject xml = new JSONObject();
			xml.setValue("attribute", true);
			inputObj.setValue("xml", xml);
		}
		else if (input.isDate())
		{
			inputObj.setValue("type", "string");
			inputObj.setValue("format", "date");
			if (input.getType() == SimpleType.TIMESTAMP)
			{
				inputObj.setValue("format", "date-time");
			}
			JSONObject xml = new JSONObject();
			xml.setValue("attribute", true);
			inputObj.setValue("xml", xml);
		}
		else if (input.isCollection())
		{ 
			JSONObject xml = new JSONObject();
			JSONObject items = new JSONObject();
			// A one-to-many collection whose element's default create service has inputs points
			// its items to an "<Identifier>Input" definition built by createCollectionInputRef.
			// Without such inputs the items are plain objects. A many-to-many collection is an
			// array of integers instead. This branch requires the element entity to have a default
			// create service, because the result of getDefaultCreateServiceDefinition is
			// dereferenced directly.
			if(input.getMappingType() != MappingType.MANY_TO_MANY )
			{
				
				if(input.getElementType().getDefaultCreateServiceDefinition().getInputsInOrder(true).isEmpty())
				{
					inputObj.setValue("type", "array");
					items.setValue("type", "object");
					inputObj.setValue("items", items);
					xml.setValue("attribute", false); 
				}else
				{
					inputObj.setValue("type", "array");
					String inputName = getAttributeName(input, opDefn);
					items.setValue("$ref", "#/definitions/"+StringUtil.createJavaIdentifier(inputName, true)+"Input");
					inputObj.setValue("items", items);
				
					_definitions.setValue(StringUtil.createJavaIdentifier(inputName, true)+"Input", createCollectionInputRef(input.getElementType(), input, opDefn));
					xml.setValue("attribute", false);
					xml.setValue("wrapped", true);
				}
			}
			else
			{	
				inputObj.setValue("type", "array");
				items.setValue("type", "integer");
				inputObj.setValue("items", items);
				xml.setValue("attribute", false);
				xml.setValue("wrapped", true);
			}
			
			inputObj.setValue("xml", xml);
		}
		else if (input.isNumeric())
		{
			// Only a simple class name of exactly "int" or "long" gives type integer, with format
			// int32 or int64. "double" and "float" give a number with that format, and any other
			// numeric class gives a number without a format.
			String inputTypeClass = ClassUtil.getSimpleName(input.getType().getClassName(), true);
			if (inputTypeClass.equals("int") || inputTypeClass.equals("long"))
			{
				inputObj.setValue("type", "integer");
				if (inputTypeClass.equals("int"))
				{
					inputObj.setValue("format", "int32");
				}
				else
				{
					inputObj.setValue("format", "int64");
				}
			}
			else
			{
				inputObj.setValue("type", "number");
				if (inputTypeClass.equals("double"))
				{
					inputObj.setValue("format", "double");
				}
				else if (inputTypeClass.equals("float"))
				{
					inputObj.setValue("format", "float");
				}
			}
			JSONObject xml = new JSONObject();
			xml.setValue("attribute", true);
			inputObj.setValue("xml", xml);
		}
		else if (input.getType() instanceof EntityDefinition)
		{
			inputObj.setValue("type", "integer");
			inputObj.setValue("format", "int32");
			JSONObject xml = new JSONObject();
			xml.setValue("attribute", true);
			inputObj.setValue("xml", xml);
		}
		else
		{
			inputObj.setValue("type", "string");
			String typeName = ClassUtil.getSimpleName(input.getType().getClassName(), true);
			// A class name ending in "[]" marks an array type and gets format byte; other strings
			// have no format.
			if(typeName.endsWith("[]"))
			{
				inputObj.setValue("format", "byte");
			}
			JSONObject xml = new JSONObject();
			xml.setValue("attribute", true);
			inputObj.setValue("xml", xml);
		}
		if(input.isConstrained())
		{			
			JSONArray array = new JSONArray();
			
			for(ConstrainedValue v : input.getConstrainedValues())
			{
				String code = v.getCode();
				array.add(code);
			}
			
			inputObj.setValue(CONSTRAINED_CODES, array);
		}
		return inputObj;
	}
	
	/**
	 * Gives query and path parameters a coarser typing than body properties. Numbers other than
	 * int and long get no format, dates always use format date, and entities and collections fall
	 * through to string.
	 */
	private static void setAttributeTypeAndFormat(Attribute attribute,
			JSONObject json)
	{
		if(attribute.isBoolean())
		{
			json.setValue("type", "boolean");
		}
		else if(attribute.isNumeric())
		{
			String inputTypeClass = ClassUtil.getSimpleName(attribute.getType().getClassName(), true);
			if (inputTypeClass.equals("int") || inputTypeClass.equals("long"))
			{
				json.setValue("type", "integer");
				if (inputTypeClass.equals("int"))
				{
					json.setValue("format", "int32");
				}
				else
				{
					json.setValue("format", "int64");
				}
			}
			else
			{
				json.setValue("type", "number");
			}
		}
		else
		{
			json.setValue("type", "string");
			if(attribute.isDate())
			{
				json.setValue("format", "date");
			}
		}
	}

	/**
	 * Builds the responses map. A read returns an array whose items point to
	 * "<OperationName>ResponseModel", while any other operation returns that model directly. The
	 * model itself is registered from createOkayReponseSchemaObject. Every code in _errorCodes and
	 * the "default" entry point to the shared "errorModel" definition.
	 */
	protected JSONObject createResponseBodyObject(OperationDefinition opDefn)
	{
		JSONObject response = new JSONObject();
		JSONObject twoHundred = new JSONObject();
		twoHundred.setValue("description", (opDefn.getDescription()+ " Response"));

		if ((opDefn instanceof ServiceDefinition) && ((ServiceDefinition) opDefn).isRead())
		{
			JSONObject schema = new JSONObject();
			schema.setValue("type", "array");
			JSONObject item = new JSONObject();
			item.setValue("$ref", "#/definitions/"+getOperationName(opDefn).replace(" ", "")+"ResponseModel");
			schema.setValue("items", item);
			twoHundred.setValue("schema", schema);
			_definitions.setValue(getOperationName(opDefn).replace(" ", "")+"ResponseModel", createOkayReponseSchemaObject(opDefn));
		}
		else
		{
			JSONObject schema = new JSONObject();
			schema.setValue("$ref", "#/definitions/"+getOperationName(opDefn).replace(" ", "")+"ResponseModel");
			twoHundred.setValue("schema", schema);
			_definitions.setValue(getOperationName(opDefn).replace(" ", "")+"ResponseModel", createOkayReponseSchemaObject(opDefn));
		}
		// Create services list the same success object under both "201" and "200".
		if(opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCreate())
		{
			response.setValue("201", twoHundred);		
		}
		response.setValue("200", twoHundred);
		for (int errorCode : _errorCodes)
		{
			JSONObject error = new JSONObject();
			error.setValue("description", getErrorMessage(errorCode));
			JSONObject schema = new JSONObject();
			schema.setValue("$ref", "#/definitions/errorModel");
			error.setValue("schema", schema);
			response.setValue("" + errorCode, error);
		}
		JSONObject error = new JSONObject();
		error.setValue("description", "A sytem error has occured");
		JSONObject schema = new JSONObject();
		schema.setValue("$ref", "#/definitions/errorModel");
		error.setValue("schema", schema);
		response.setValue("default", error);
		return response;
	}
	
	/**
	 * Maps 400, 401, 403 and 404 to their reason phrases. Any other code, including 500, returns
	 * "Internal Server Error".
	 */
	protected String getErrorMessage(int error)
	{
		if (error == 400)
		{
			return "Bad Request";
		}
		else if (error == 401)
		{
			return "Unauthorized";
		}
		else if (error == 403)
		{
			return "Forbidden";
		}
		else if (error == 404)
		{
			return "Not found";
		}
		else
		{
			return "Internal Server Error";
		}

	}
	
	/**
	 * For a read service, the properties come from the exposed attributes. When none are exposed,
	 * every entity attribute is used except those whose lower-cased name contains "password" or
	 * whose default field type is PASSWORD. A dotted name is treated as a chain and nested under
	 * its first attribute. Other operations return one string property: "Location" for creates,
	 * "rowsAffected" for other services, and "response" for actions.
	 */
	protected JSONObject createOkayReponseSchemaObject(OperationDefinition opDefn)
	{
		JSONObject schema = new JSONObject();
		if (opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead())
		{
			ServiceDefinition svc = (ServiceDefinition) opDefn;
			List<Attribute> attributes = svc.getExposedAttributes();
			if (attributes.isEmpty())
			{
				// get them all except password
				for (Attribute att : opDefn.getEntityDefinition().getAttributes())
				{
					if (att.getName().toLowerCase().indexOf("password") == -1 && att.getDefaultFieldType() != FieldType.PASSWORD)
					{
						attributes.add(att);
					}
				}
			}
			JSONArray required = new JSONArray();
			Map<String, JSONObject> map = new HashMap<String, JSONObject>();

			JSONObject property = new JSONObject();
			for (Attribute exposed : attributes)
			{
				// Every chain that shares a head updates the same JSON object held in map, so
				// setting the head property again simply re-attaches that object with all nested
				// properties added so far. The head's name enters "required" only once, even when
				// several chains start with it.
				if (exposed.getName().indexOf(".") != -1)
				{
					Attribute real = (Attribute) exposed.getAttributes(true).get(0);
					String pojoName = getAttributeName(real, opDefn);
					createPropertyObjectForReadResponseAttributeChain(exposed, opDefn, map);

					property.setValue(pojoName, map.get(pojoName));
					if (real.isRequired() && !required.contains(pojoName))
					{
						required.add(pojoName);
					}
				}
				else
				{
					String name = getAttributeName(exposed, opDefn);
					property.setValue(name, createPropertyObjectForReadReponseAttribute(exposed, opDefn));
					if (exposed.isRequired())
					{
						required.add(name);
					}
				}

			}
			schema.setValue("properties", property);
			if(!required.isEmpty())
			{
				schema.setValue("required", required);
			}
		}
		else
		{
			JSONObject response = new JSONObject();
			response.setValue("type", "string");
			JSONObject property = new JSONObject();
			if(opDefn instanceof ServiceDefinition)
			{
				ServiceDefinition svc = (ServiceDefinition)opDefn;
				if(svc.isCreate())
				{
					property.setValue("Location", response);
				}
				else
				{
					property.setValue("rowsAffected", response);
				}
			}
			else
			{
				property.setValue("response", response);
			}
			schema.setValue("properties", property);
		}
		return schema;
	}
	
	/**
	 * Turns one exposed chain into nested schema objects. Element 0 is the head attribute, and
	 * every later element is cast to an AttributeChain whose last attribute is the link at that
	 * depth. map holds the JSON objects built so far, keyed by head name and chain name, so chains
	 * that share a prefix reuse them. Properties of a collection's items are written into the
	 * matching "<EntityTypeName><Identifier>" definition, not into map.
	 */
	protected void createPropertyObjectForReadResponseAttributeChain(Attribute exposed, OperationDefinition opDefn, Map<String, JSONObject> map)
	{
		List<Attribute> attributes = exposed.getAttributes(true);
		for (int i = 0; i < attributes.size(); i++)
		{
			Attribute att = attributes.get(i);
			String attName = getAttributeName(att, opDefn);
			if (i == 0)
			{
				// The head object is built only once per name, and later chains with the same head
				// reuse it from map.
				if (map.keySet().contains(attName))
				{
					continue;
				}
				if (att.isCollection())
				{
					JSONObject obj = handleCollectionAttributeForAttributeChain(opDefn, att, attName);
					JSONObject xml = new JSONObject();
					xml.setValue("attribute", false);
					xml.setValue("wrapped", true);
					obj.setValue("xml", xml);
					map.put(attName, obj);
				}
				else
				{
					JSONObject obj = new JSONObject();
					obj.setValue("type", "object");
					obj.setValue("properties", new JSONObject());

					JSONObject xml = new JSONObject();
					xml.setValue("attribute", false);
					obj.setValue("xml", xml);
					map.put(attName, obj);
				}

			}
			else
			{
				String name = getAttributeName(((AttributeChain) att).getLastAttribute(), opDefn);
				Attribute parentAtt = getParentAttribute((AttributeChain) att);
				String parentName = getAttributeName(parentAtt, opDefn);

				// The parent object is normally the map entry under the previous element's name.
				// For a two-link chain it is looked up under the parent's getAttributeName, which
				// is the key that the head step stored it under.
				JSONObject o = map.get(attributes.get(i - 1).getName());
				if (i == 1 && i == attributes.size() - 1)
				{
					o = map.get(parentName);
				}

				// When the previous link is a collection, properties belong to that collection's
				// item definition. That definition was registered under the entity type name plus
				// the identifier form of the capitalised chain name, for example "customer.orders"
				// gives "CustomerOrders".
				if (i - 1 > 0 && ((AttributeChain) attributes.get(i - 1)).getLastAttribute().isCollection())
				{
					String defName = getDefNameForNestedCollectionAttributeChain(attributes.get(i - 1));
					o = (JSONObject) (Object) _definitions.getObject(getTypeName(opDefn.getEntityDefinition()) + StringUtil.createJavaIdentifier(defName, true));
				}
				else if (i - 1 == 0 && attributes.get(i - 1).isCollection())
				{
					// A collection at the head has its item definition keyed by the head's name,
					// matching the call made for element 0.
					o = (JSONObject) (Object) _definitions.getObject(getTypeName(opDefn.getEntityDefinition()) + StringUtil.createJavaIdentifier(parentName, true));
				}

				Attribute lastAttribute = ((AttributeChain) att).getLastAttribute();
				// A scalar last link gets the full read-property mapping. An entity-typed or
				// collection link gets an empty object or an array that deeper links fill later.
				if (!lastAttribute.isCollection() && !(lastAttribute.getType() instanceof EntityDefinition))
				{
					JSONObject property = createPropertyObjectForReadReponseAttribute(lastAttribute, opDefn);
					((JSONObject) o.getValue("properties")).setValue(name, property);

				}
				else if (lastAttribute.getType() instanceof EntityDefinition && i == (attributes.size() - 1))
				{
					JSONObject property = new JSONObject();
					property.setValue("type", "object");
					property.setValue("properties", new JSONObject());

					JSONObject xml = new JSONObject();
					xml.setValue("attribute", false);

					property.setValue("xml", xml);
					((JSONObject) o.getValue("properties")).setValue(name, property);
					map.put(name, property);

				}
				else if (lastAttribute.isCollection() && i == (attributes.size() - 1))
				{
					String defName = getDefNameForNestedCollectionAttributeChain(att);
					JSONObject property = handleCollectionAttributeForAttributeChain(opDefn, lastAttribute, defName);
					JSONObject xml = new JSONObject();
					xml.setValue("attribute", false);
					xml.setValue("wrapped", true);
					property.setValue("xml", xml);
					((JSONObject) o.getValue("properties")).setValue(name, property);
				}
				else if (lastAttribute.getType() instanceof EntityDefinition)
				{
					// Intermediate object and array nodes are created only once per chain name, so
					// deeper chains find them in map.
					if (!map.containsKey(att.getName()))
					{
						JSONObject property = new JSONObject();
						property.setValue("type", "object");
						property.setValue("properties", new JSONObject());

						JSONObject xml = new JSONObject();
						xml.setValue("attribute", false);
						property.setValue("xml", xml);

						((JSONObject) o.getValue("properties")).setValue(name, property);
						map.put(att.getName(), property);
					}

				}
				else
				{
					if (!map.containsKey(att.getName()))
					{
						String defName = getDefNameForNestedCollectionAttributeChain(att);
						JSONObject property = handleCollectionAttributeForAttributeChain(opDefn, lastAttribute, defName);
						JSONObject xml = new JSONObject();
						xml.setValue("attribute", false);
						xml.setValue("wrapped", true);
						property.setValue("xml", xml);

						((JSONObject) o.getValue("properties")).setValue(name, property);
						map.put(att.getName(), property);
					}
				}
				// A required chain adds the last link's name to its parent's "required" array,
				// creating the array when it is missing and skipping duplicates.
				if (att.isRequired())
				{

					if (o.getValue("required") != null)
					{
						JSONArray required = o.getArray("required");
						if (!required.contains(name))
						{
							required.add(name);
						}
					}
					else
					{
						JSONArray required = new JSONArray();
						required.add(name);
						o.setValue("required", required);
					}

				}
			}
		}
	}
	
	/**
	 * Upper-cases the first character of each dot-separated piece and joins the pieces, so
	 * "customer.orders" gives "CustomerOrders". An empty piece, for example from two dots in a
	 * row, makes charAt(0) throw.
	 */
	private String getDefNameForNestedCollectionAttributeChain(Attribute att)
	{
		String attributeName = att.getName();
		String defName = "";
		for (String piece : attributeName.split("\\."))
		{
			defName = defName + Character.toUpperCase(piece.charAt(0)) + piece.substring(1);
		}
		return defName;
	}

	/**
	 * Removes the last piece of the chain name and walks the remaining pieces from the declaring
	 * entity. It follows the element type for collections and the entity type otherwise. For
	 * example, "customer.address.city" returns the "address" attribute of the customer's entity.
	 * The name must contain a dot, and every piece except the last must lead to an entity.
	 */
	private Attribute getParentAttribute(AttributeChain chain)
	{
		String chainName = chain.getName();
		String parentName = chainName.substring(0, chainName.lastIndexOf("."));
		String[] pieces = parentName.split("\\.");
		Attribute att = null;
		EntityDefinition entityDef = chain.getDeclaredBy();
		for (int i = 0; i < pieces.length; i++)
		{
			att = entityDef.getAttribute(pieces[i]);
			entityDef = att.isCollection() ? att.getElementType() : (EntityDefinition) att.getType();
		}
		return att;
	}
	
	/**
	 * Returns an array property whose items point to "<EntityTypeName><Identifier(name)>". It also
	 * registers that key as an object with empty properties, XML-named after the element type,
	 * which later chain links fill in through _definitions.getObject.
	 */
	private JSONObject handleCollectionAttributeForAttributeChain(OperationDefinition opDefn, Attribute att, String name)
	{
		JSONObject property = new JSONObject();

		property.setValue("type", "array");
		JSONObject items = new JSONObject();
		items.setValue("$ref", "#/definitions/" + getTypeName(opDefn.getEntityDefinition()) + StringUtil.createJavaIdentifier(name, true));
		property.setValue("items", items);
		JSONObject xml = new JSONObject();
		xml.setValue("attribute", false);
		property.setValue("xml", xml);

		JSONObject item = new JSONObject();
		item.setValue("type", "object");
		item.setValue("properties", new JSONObject());
		JSONObject itemXML = new JSONObject();
		itemXML.setValue("name", getTypeName(att.getElementType()));
		item.setValue("xml", itemXML);
		_definitions.setValue(getTypeName(opDefn.getEntityDefinition()) + StringUtil.createJavaIdentifier(name, true), item);

		return property;
	}

	/**
	 * Builds one read-response property, using the source attribute when the exposed one is
	 * derived. A constrained attribute in "both" mode becomes a reference to a per-entity
	 * code/display schema, and this check comes before any type check. Collections and entity
	 * references whose target entity can be read through web services point to an
	 * "<Identifier>Proxy" definition of link fields. Otherwise they point to a plain object
	 * definition. Scalars follow s_attributeAsXMLField for their XML placement.
	 */
	protected JSONObject createPropertyObjectForReadReponseAttribute(Attribute exposed, OperationDefinition opDefn)
	{

		if (exposed.isDerived())
		{
			exposed = exposed.getDerivedFromAttribute(false);
		}
		JSONObject exposedAttribute = new JSONObject();
		String attributeName = getAttributeName(exposed, opDefn);
		
		if(exposed.isConstrained() && s_constrainedAttributeStyle.equals("both"))
		{
			exposedAttribute.setValue("$ref", "#/definitions/" + getTypeName(opDefn.getEntityDefinition())+ StringUtil.createJavaIdentifier(attributeName, true));
			_definitions.setValue(getTypeName(opDefn.getEntityDefinition()) + StringUtil.createJavaIdentifier(attributeName, true), createConstrainedAttributeObjectForRead(exposed));
		}
		else if (exposed.isBoolean())
		{
			exposedAttribute.setValue("type", "boolean");
			JSONObject xml = new JSONObject();
			xml.setValue("attribute", !s_attributeAsXMLField);
			exposedAttribute.setValue("xml", xml);
		}
		else if (exposed.isDate())
		{
			exposedAttribute.setValue("type", "string");
			exposedAttribute.setValue("format", "date");
			if (exposed.getType() == SimpleType.TIMESTAMP)
			{
				exposedAttribute.setValue("format", "date-time");
			}
			JSONObject xml = new JSONObject();
			xml.setValue("attribute", !s_attributeAsXMLField);
			exposedAttribute.setValue("xml", xml);
		}
		else if (exposed.isNumeric())
		{
			String inputTypeClass = ClassUtil.getSimpleName(exposed.getType().getClassName(), true);
			if (inputTypeClass.equals("int") || inputTypeClass.equals("long"))
			{
				exposedAttribute.setValue("type", "integer");
				if (inputTypeClass.equals("int"))
				{
					exposedAttribute.setValue("format", "int32");
				}
				else
				{
					exposedAttribute.setValue("format", "int64");
				}
			}
			else
			{
				exposedAttribute.setValue("type", "number");
				if (inputTypeClass.equals("double"))
				{
					exposedAttribute.setValue("format", "double");
				}
				else if (inputTypeClass.equals("float"))
				{
					exposedAttribute.setValue("format", "float");
				}
			}
			JSONObject xml = new JSONObject();
			xml.setValue("attribute", !s_attributeAsXMLField);
			exposedAttribute.setValue("xml", xml);
		}
		else if (exposed.isCollection())
		{
			// The Proxy definition holds only an href property, and only when the element's
			// default read service includes href.
			if (exposed.getElementType().isReadViaWebServiceEnabled())
			{
				exposedAttribute.setValue("$ref", "#/definitions/" + StringUtil.createJavaIdentifier(attributeName, true) + "Proxy");
				_definitions.setValue(StringUtil.createJavaIdentifier(attributeName, true) + "Proxy", createCollectionRef(exposed.getElementType()));
			}
			else
			{
				exposedAttribute.setValue("type", "array");
				JSONObject item = new JSONObject();
				item.setValue("type", "object");
				_definitions.setValue(StringUtil.createJavaIdentifier(attributeName, true), item);
				JSONObject items = new JSONObject();
				items.setValue("$ref", "#/definitions/" + StringUtil.createJavaIdentifier(attributeName, true));
				exposedAttribute.setValue("items", items);
				JSONObject xml = new JSONObject();
				xml.setValue("attribute", false);
				xml.setValue("wrapped", true);
				exposedAttribute.setValue("xml", xml);
			}
		}
		else if (exposed.getType() instanceof EntityDefinition)
		{
			if (((EntityDefinition) exposed.getType()).isReadViaWebServiceEnabled())
			{
				exposedAttribute.setValue("$ref", "#/definitions/" + StringUtil.createJavaIdentifier(attributeName, true) + "Proxy");
				_definitions.setValue(StringUtil.createJavaIdentifier(attributeName, true) + "Proxy", createEntityRef((EntityDefinition) exposed.getType()));
			}
			else
			{
				JSONObject item = new JSONObject();
				item.setValue("type", "object");
				_definitions.setValue(StringUtil.createJavaIdentifier(attributeName, true), item);
				exposedAttribute.setValue("$ref", "#/definitions/" + StringUtil.createJavaIdentifier(attributeName, true));
			}

		}
		else
		{
			exposedAttribute.setValue("type", "string");
			if (exposed.getType() == SimpleType.BYTE_ARRAY)
			{
				exposedAttribute.setValue("format", "byte");
			}
			JSONObject xml = new JSONObject();
			xml.setValue("attribute", !s_attributeAsXMLField);
			exposedAttribute.setValue("xml", xml);
		}
		
		// Outside "both" mode the constraint is listed inline. "code" lists the codes under the
		// code extension, and any other style lists the display values under the display
		// extension.
		if(exposed.isConstrained() && !s_constrainedAttributeStyle.equals("both"))
		{
			JSONArray values = new JSONArray();
			for(ConstrainedValue v : exposed.getConstrainedValues())
			{
				if(s_constrainedAttributeStyle.equals("code"))
				{
					values.add(v.getCode());
				}
				else
				{
					values.add(v.getDisplay());
				}
			}
			if(s_constrainedAttributeStyle.equals("code"))
			{
				exposedAttribute.setValue(CONSTRAINED_CODES, values);
			}
			else
			{
				exposedAttribute.setValue(CONSTRAINED_DISPLAYS, values);
			}
		}
		return exposedAttribute;
	}
	
	/**
	 * Registers the "errorModel" definition that every error response and the "default" response
	 * point to: an object with a required integer code and a required string description.
	 */
	protected void addErrorModel()
	{
		JSONObject error = new JSONObject();
		JSONArray required = new JSONArray();
		required.add("errorCode");
		required.add("errorDiscription");
		error.setValue("required", required);
		JSONObject code = new JSONObject();
		code.setValue("type", "integer");
		JSONObject message = new JSONObject();
		message.setValue("type", "string");
		JSONObject property = new JSONObject();
		property.setValue("errorCode", code);
		property.setValue("errorDiscription", message);
		error.setValue("properties", property);
		_definitions.setValue("errorModel", error);
	}
	
	/**
	 * Returns the explicit security description when there is one. Otherwise it collects every
	 * role that grants the operation, using the entity-level permission that matches the service
	 * type, or isGranted for actions. It then returns the localized message followed by the sorted
	 * role names joined by ", ", for example "... Admin, Clerk". When no role grants the operation
	 * it returns null, and getOpMessage then leaves out the security line.
	 */
	private static Component getSecurity(OperationDefinition opDefn)
	{
		StringBuffer sb = new StringBuffer();
		if (StringUtil.toString(opDefn.getSecurityDescription()) != null)
		{
			sb.append(opDefn.getSecurityDescription());
		}
		else
		{
			List<RoleDefinition> rolesGrantingOp = new ArrayList<RoleDefinition>();
			for (RoleDefinition roleDefn : MetadataManager.getInstance().getRoles())
			{
				Boolean granted = null;
				if (opDefn instanceof ServiceDefinition)
				{
					switch (((ServiceDefinition) opDefn).getType())
					{
					case READ:
						granted = roleDefn.getBooleanPermission(opDefn.getEntityDefinition(), RolePermissionDefinition.Permission.READ, true);
						break;
					case CREATE:
						granted = roleDefn.getBooleanPermission(opDefn.getEntityDefinition(), RolePermissionDefinition.Permission.CREATE, true);
						break;
					case UPDATE:
						granted = roleDefn.getBooleanPermission(opDefn.getEntityDefinition(), RolePermissionDefinition.Permission.UPDATE, true);
						break;
					case DELETE:
						granted = roleDefn.getBooleanPermission(opDefn.getEntityDefinition(), RolePermissionDefinition.Permission.DELETE, true);
						break;
					default:
						break;
					}
				}
				else
				{
					granted = roleDefn.isGranted(opDefn, true);
				}
				// A null Boolean means the role made no decision, and it counts the same as not
				// granted.
				if (granted != null && granted)
				{
					rolesGrantingOp.add(roleDefn);
				}
			}
			if (rolesGrantingOp.isEmpty())
			{
				return null;
			}

			sb.append(WebServiceMessages.YOU_MUST_BE_A_MEMBER_OF_ROLE.translate() + " ");
			Collections.sort(rolesGrantingOp);
			for (int i = 0; i < rolesGrantingOp.size(); i++)
			{
				sb.append(rolesGrantingOp.get(i).getName());
				if (i != rolesGrantingOp.size() - 1)
				{
					sb.append(", ");
				}
			}
		}
		HTML html = new HTML(sb.toString());
		html.addStyle(Style.DESCRIPTION);
		return html;
	}

	/**
	 * Returns the explicit precondition description, or the precondition expression rendered as
	 * one bold list item after a localized introduction. When no expression exists it returns
	 * "None". Actions fetch their precondition through the action-specific overload with an extra
	 * flag. The result is always an HTML component, which the cast in getOpMessage relies on.
	 */
	private static Component getPrecondition(OperationDefinition opDefn)
	{
		StringBuffer sb = new StringBuffer();
		if (StringUtil.toString(opDefn.getPreconditionDescription()) != null)
		{
			sb.append(opDefn.getPreconditionDescription());
		}
		else
		{
			Expression precondition = null;
			if (opDefn instanceof ActionDefinition)
			{
				precondition = ((ActionDefinition) opDefn).getPrecondition(false, true);
			}
			else
			{
				precondition = opDefn.getPrecondition(false);
			}
			if (precondition == null)
			{
				sb.append("None");
			}
			else
			{
				sb.append(WebServiceMessages.THE_FOLLOWING_CONDITIONS_MUST_BE_MET.translate());
				sb.append("<strong><ul><li>");
				sb.append(precondition.toString());
				sb.append("</li></ul></strong>");
			}
		}
		HTML html = new HTML(sb.toString());
		html.addStyle(Style.DESCRIPTION);
		return html;
	}
	
	/**
	 * Describes a constrained value as an object with required "code" and "display" properties.
	 * The display is a string. The code is a boolean, or an integer only when the simple type name
	 * is "int", so "long" becomes a number here, unlike elsewhere. All other types give a string.
	 */
	private static JSONObject createConstrainedAttributeObjectForRead(Attribute att)
	{
		JSONObject display = new JSONObject();
		display.setValue("type", "string");
		JSONObject code = new JSONObject();
		if(att.isBoolean())
		{
			code.setValue("type", "boolean");
		}
		else if(att.isNumeric())
		{
			String type = ClassUtil.getSimpleName(att.getType().getClassName(), true);
			if(type.equals("int"))
			{
				code.setValue("type", "integer");
			}
			else
			{
				code.setValue("type", "number");
			}
		}
		else
		{
			code.setValue("type", "string");
		}
		JSONObject property = new JSONObject();
		property.setValue("code", code);
		property.setValue("display", display);
		JSONObject schema = new JSONObject();
		schema.setValue("properties", property);
		JSONArray required = new JSONArray();
		required.add("code");
		required.add("display");
		schema.setValue("required", required);
		return schema;
	}
	
	private static JSONObject createCollectionRef(EntityDefinition def)
	{
		JSONObject ref = new JSONObject();
		ref.setValue("type", "string");
		JSONObject href = new JSONObject();
		href.setValue("type", "string");
		JSONObject property = new JSONObject();
		ServiceDefinition readService = def.getDefaultReadServiceDefinition(true);
		if (readService != null && readService.includeHref())
		{
			property.setValue("href", href);
		}
		
		JSONObject result = new JSONObject();
		result.setValue("properties", property);

		return result;
	}
	
	/**
	 * Each link field is added only when the entity's default read service enables it: "href" and
	 * "title" as strings, and "_id" as a 32-bit integer. Without a default read service the
	 * properties object stays empty.
	 */
	private static JSONObject createEntityRef(EntityDefinition def)
	{
		JSONObject ref = new JSONObject();
		ref.setValue("type", "string");
		JSONObject href = new JSONObject();
		href.setValue("type", "string");
		JSONObject id = new JSONObject();
		id.setValue("type", "integer");
		id.setValue("format", "int32");
		JSONObject title = new JSONObject();
		title.setValue("type", "string");

		JSONObject property = new JSONObject();
		ServiceDefinition read = def.getDefaultReadServiceDefinition(true);
		if (read != null)
		{
			if (read.includeHref())
			{

				property.setValue("href", href);
			}
			if (read.includeTitle())
			{
				property.setValue("title", title);
			}
			if (read.includeId())
			{
				property.setValue("_id", id);
			}
		}
		
		JSONObject result = new JSONObject();
		result.setValue("properties", property);

		return result;
	}
	
	/**
	 * Builds the item schema for a collection in a request body from the element entity's default
	 * create service inputs. It calls getDefaultCreateServiceDefinition without a null check, so
	 * that service must exist. Each input is typed by addType, which may recurse into nested
	 * collections. The object is XML-named after the collection's element type. When the create
	 * service has no inputs, the result is a "null" type with a null default.
	 */
	private JSONObject createCollectionInputRef(EntityDefinition entity, Attribute att, OperationDefinition opDefn)
	{
		JSONObject result = new JSONObject();
		ServiceDefinition create = entity.getDefaultCreateServiceDefinition();
		JSONArray required = new JSONArray();
		List<Map<String, Object>> props = new ArrayList<Map<String, Object>>();
		if(!create.getInputsInOrder(true).isEmpty())
		{
			for (Attribute input : create.getInputsInOrder(true))
			{
				// The property name is taken before a derived input is swapped for its source. The
				// name therefore stays the input's own, while the type and the required flag come
				// from the source attribute.
				String inputName = getAttributeName(input, opDefn);
				Map<String, Object> m = new HashMap<String, Object>();
				JSONObject prop = new JSONObject();
				if (input.isDerived())
				{
					input = input.getDerivedFromAttribute(false);
					if (input.isRequired())
					{
						required.add(inputName);
					}
					addType(input, prop, entity, att, opDefn);
					m.put(inputName, prop);
				}
				else
				{
					if (input.isRequired())
					{
						required.add(inputName);
					}
					addType(input, prop, entity, att, opDefn);
					m.put(inputName, prop);
				}
				props.add(m);
			}
			if(!required.isEmpty())
			{
				result.setValue("required", required);
			}
			JSONObject properties = new JSONObject();
			for(Map<String, Object> m : props)
			{
				for(Map.Entry<String, Object> e : m.entrySet())
				{
					properties.setValue(e.getKey(), e.getValue());
				}
			}
			if(!props.isEmpty())
			{
				result.setValue("properties", properties);
			}
			result.setValue("type", "object");
			JSONObject resultXML = new JSONObject();
			resultXML.setValue("name", getTypeName(att.getElementType()));
			result.setValue("xml", resultXML);
		}else
		{
			result.setValue("type", "null");
			result.setValue("default", null);
		}
		return result;
	}
	
	/**
	 * Types one property of a collection's item schema and sets its XML placement. Dates always
	 * use format date here, and numbers other than int and long get no format. A collection whose
	 * element is the same entity points back to the outer "<Identifier>Input" definition instead
	 * of recursing. A collection whose element has create inputs registers its own
	 * "<Identifier>SubInput" definition recursively.
	 */
	private void addType(Attribute att, JSONObject p, EntityDefinition entity, Attribute other, OperationDefinition opDefn)
	{
		JSONObject xml = new JSONObject();
		if (att.isDate())
		{
			p.setValue("type", "string");
			p.setValue("format", "date");
			xml.setValue("attribute", true);
		}
		else if(att.isBoolean())
		{
			p.setValue("type", "boolean");
			xml.setValue("attribute", true);
		}
		else if (att.isNumeric())
		{
			String type = ClassUtil.getSimpleName((att.getType().getClassName()), true);
			if (type.equals("int") || type.equals("long"))
			{
				p.setValue("type", "integer");
				if (type.equals("int"))
				{
					p.setValue("format", "int32");
				}
				else
				{
					p.setValue("format", "int64");
				}
			}
			else
			{
				p.setValue("type", "number");
			}
			xml.setValue("attribute", true);
		}
		else if (att.isCollection())
		{
			JSONObject item = new JSONObject();
			if(att.getMappingType() == MappingType.MANY_TO_MANY)
			{
				item.setValue("type", "number");
				p.setValue("type", "array");
				p.setValue("items", item);
				xml.setValue("attribute", false);
				xml.setValue("wrapped", true);
			}else
			{
				ServiceDefinition create = att.getElementType().getDefaultCreateServiceDefinition();
				// Entities are compared by name. A match means the collection holds the same
				// entity being described, so the existing Input definition named after the outer
				// attribute is reused.
				if(att.getElementType().getName().equals(entity.getName()))
				{
					item.setValue("$ref", "#/definitions/"+StringUtil.createJavaIdentifier(getAttributeName(other, opDefn), true)+"Input");
					item.setValue("type", "object");
					p.setValue("type", "array");
					p.setValue("items", item);
					xml.setValue("attribute", false);
					xml.setValue("wrapped", true);
				}else if(!create.getInputsInOrder(true).isEmpty())
				{
					JSONObject related = createCollectionInputRef(att.getElementType(), att, opDefn);
					String attName = getAttributeName(att, opDefn);
					_definitions.setValue(StringUtil.createJavaIdentifier(attName, true)+"SubInput", related);
					item.setValue("$ref", "#/definitions/"+StringUtil.createJavaIdentifier(attName, true)+"SubInput");
					item.setValue("type", "object");
					p.setValue("type", "array");
					p.setValue("items", item);
					xml.setValue("attribute", false);
					xml.setValue("wrapped", true);
				}
				else
				{
					p.setValue("type", "array");
					item.setValue("type", "object");
					p.setValue("items", item);
					xml.setValue("attribute", false);
				}
			}
		}
		else if (att.getType() instanceof EntityDefinition)
		{
			p.setValue("type", "integer");
			p.setValue("format", "int32");
			xml.setValue("attribute", true);
		}
		else
		{
			p.setValue("type", "string");
			xml.setValue("attribute", true);
		}
		p.setValue("xml", xml);
	}
	
	/**
	 * Returns the value stored by generateSwagger, which is null before the first call. Subclasses
	 * can override this to supply a different host; getBasePath works the same way for the base
	 * path.
	 */
	protected String getHost()
	{
		return _host;
	}
	
	protected String getBasePath()
	{
		return _basePath;
	}
}
