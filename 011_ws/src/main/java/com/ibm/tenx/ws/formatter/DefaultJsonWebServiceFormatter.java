/*
 * Renders web-service results as JSON and parses JSON request bodies into named values.
 * getReadContent first passes the response to the inherited init, then builds each entity with
 * createJSONObject as a root. That method adds the id, title, ref/href and actions members
 * according to the inherited include flags, then hands each requested attribute to populate, which
 * recurses into createJSONObject for nested entities as non-roots. Child URLs are built from a
 * base URL passed down that recursion. Metadata and action inputs go through the private attribute
 * overload of createJSONObject, which uses set so that null properties are left out.
 */
package com.ibm.tenx.ws.formatter;

import com.google.gson.Gson;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.json.JSONArray;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.MapAdapter;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.json.JSONObject;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.misc.FormatUtil;
import com.ibm.tenx.ws.RequestedAttribute;
import com.ibm.tenx.ws.WebServiceException;
import com.ibm.tenx.ws.WebServiceReadResponse;
import com.ibm.tenx.ws.ui.WebServiceBrowser;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Default web service formatter for rendering JSON
 */
public class DefaultJsonWebServiceFormatter extends AbstractWebServiceFormatter
      implements WebServiceFormatter {

   /**
    * Used only by parse, to log the underlying failure before it is turned into a 400 error.
    */
   private static final Logger s_log = Logger.getLogger(DefaultJsonWebServiceFormatter.class);

   /**
    * Key for a link to the resource; it holds the same formatted URL as ATTRIBUTE_REF and is
    * written only when the matching href flag allows it.
    */
   public static final String ATTRIBUTE_HREF = "href";
   /**
    * Reference key; formatForHTML's link pattern matches this key and ATTRIBUTE_HREF only.
    */
   public static final String ATTRIBUTE_REF = "$ref";
   /**
    * Key for the entity's toString() text, written when titles are enabled.
    */
   public static final String ATTRIBUTE_TITLE = "_title";

   /**
    * When true, populate writes an explicit null member for a null attribute value; when false the
    * member is left out. It is set once, by a constructor.
    */
   private boolean _includeNullValues;

   /**
    * Constructor
    */
   public DefaultJsonWebServiceFormatter() {
      // Without an argument, the null-values setting comes from the system properties singleton.
      this(SystemProperties.getInstance().shouldIncludeNullValues());
   }

   /**
    * Constructor
    * 
    * @param includeNullValues Whether or not to include attribute values that are set to null
    */
   public DefaultJsonWebServiceFormatter(boolean includeNullValues) {
      _includeNullValues = includeNullValues;
   }

   /**
    * {@inheritDoc} <br>
    * 
    * If the list of entities is empty, the returned JSON will be as follows:<br>
    * <br>
    * []<br>
    * <br>
    * If a single entity was requested and the list contains exactly one entity, the returned JSON
    * will be as follows:<br>
    * <br>
    * {attribute:value, attribute:value}<br>
    * <br>
    * Otherwise the returned JSON will be as follows:<br>
    * <br>
    * [{attribute:value, attribute:value},{attribute:value, attribute:value}]
    */
   @Override
   public String getReadContent(WebServiceReadResponse response) {
      // The inherited setup gets this response before anything is rendered; getRequestedAttributes
      // and the include flags are read only after this call.
      init(response);
      String content = null;

      JSONArray array = new JSONArray();
      // Unsorted, so entities keep the order the response returns them in.
      array.setSorted(false);

      // Actions are linked only when the global metadata property is on and the URL's last entity
      // definition has at least one action; with zero actions no "actions" member is written, even
      // with the property on.
      EntityDefinition entityDefn = response.getRequest().getWebServiceURL().getLastEntityDefinition();
      boolean includeActions =
            MetadataManager.getInstance().getProperties().includeActions()
                  && (entityDefn.getActions(true, false).size() > 0);
      for (Entity entity : response.getEntities()) {
         // Each entity is a root with a null url, because the root branch of createJSONObject
         // computes its own URLs.
         array.add(createJSONObject(entity, true, null, getRequestedAttributes(), includeActions));
      }
      // Unwrapping needs both conditions: a single-entity request that finds nothing still returns
      // "[]", and a collection request with one match still returns a one-element array.
      if (array.size() == 1 && response.getRequest().isSingleEntityRequest()) {
         JSONObject loneResult = (JSONObject) array.getElements().iterator().next();
         content = loneResult.toString();
      } else {
         boolean dojoDataStoreFormat = false;
         if (dojoDataStoreFormat) {
            JSONObject object = new JSONObject();
            object.setSorted(false);
            object.setValue("items", array);
            content = object.toString();
         } else {
            content = array.toString();
         }
      }
      return content;
   }

   @Override
   protected String getActionsAvailableContent(Entity entity) {
      // Builds one object per available action, with its label, description, optional ref/href,
      // ordered inputs and output type name.
      JSONArray array = new JSONArray();
      for (ActionDefinition actionDefn : entity.getAvailableActions(true)) {
         JSONObject object = new JSONObject();

         // For example, an entity URL ending in /orders/42 and an action whose URI name is approve
         // give /orders/42/actions/approve.
         String actionsURL =
               entity.getURL(getContext()).toExternalForm() + '/' + "actions" + '/'
                     + actionDefn.getUriName();

         object.setValue("label", actionDefn.getFormLabel());
         object.setValue("description", actionDefn.getDescription());

         // no read response sets the flags for an action list, so the entity's read service does
         if (includeRef(entity.getDefinition())) {
            object.setValue(ATTRIBUTE_REF, actionsURL);
         }
         if (includeHref(entity.getDefinition())) {
            object.setValue(ATTRIBUTE_HREF, actionsURL);
         }

         JSONArray inputs = new JSONArray();
         for (Attribute input : actionDefn.getInputsInOrder(true)) {
            // Inputs use the shorter operation-input property set of the attribute overload.
            inputs.add(createJSONObject(input, true));
         }
         object.setValue("inputs", inputs);

         // Stays null when the action declares no output type, and is still passed to setValue
         // under "output".
         String output = null;
         if (actionDefn.getOutput() != null) {
            output = getTypeName(actionDefn.getOutput());
         }
         object.setValue("output", output);

         array.add(object);
      }
      return array.toString();
   }

   /**
    * Builds one entity's object. rootEntity chooses the response-level include flags for the root,
    * and the per-definition overloads for nested entities. For a root the url argument is ignored
    * and recomputed; for a nested entity it is the entity's own link and the base for its
    * children. Actions appear only on roots.
    */
   protected JSONObject createJSONObject(Entity entity, boolean rootEntity, String url,
         Collection<RequestedAttribute> requestedAttributes, boolean includeActions) {

      String formattedURL = null;
      String actionsURL = null;

      // populate attributes
      JSONObject object = new JSONObject();
      object.setSorted(false);

      // include the ID if requested
      if ((rootEntity && includeId()) || (!rootEntity && includeId(entity.getDefinition()))) {
         object.setValue("_id", entity.getKey());
      }
      if ((rootEntity && includeTitle()) || (!rootEntity && includeTitle(entity.getDefinition()))) {
         object.setValue(ATTRIBUTE_TITLE, entity.toString());
      }

      // A root normally links to its own URL. When its default read service is exposed through a
      // parent, it has no standalone URL and the requested URL is used instead.
      if (rootEntity) {
         formattedURL = formatURL(entity.getURL(getContext()));

         // if readServiceDefn is exposed through parent, then use the requested url
         String requestURL = entity.getURL(getContext()).toExternalForm();
         EntityDefinition def = entity.getDefinition();

         if (def.getDefaultReadServiceDefinition().isExposedThroughParent()) {
            // When the request ended in a collection, the key is appended with no separator. For
            // example, a requested URL ending in /lines/ and key 7 gives /lines/7.
            requestURL = getRequestedURL();
            if (isLastElementCollection()) {
               String key = entity.getKey();
               Attribute uniqueAttribute =
                     def.getDefaultReadServiceDefinition().getUniqueAttribute();
               if (uniqueAttribute != null) {
                  // A unique attribute defined on the read service replaces the entity key in the
                  // URL, using its value as a string.
                  key = StringUtil.toString(entity.getValue(uniqueAttribute));
               }
               requestURL = requestURL + key;
            }
            formattedURL = formatURL(requestURL);
         }

         if (includeActions) {
            // Built from requestURL, so a parent-exposed entity's actions sit under the requested
            // path too.
            actionsURL = formatURL(requestURL + "/" + "actions");
         }

         // always use the requestedURL as the base of the child entity URL
         url = getRequestedURL();
         if (isLastElementCollection()) {
            String key = entity.getKey();
            Attribute uniqueAttribute = def.getDefaultReadServiceDefinition().getUniqueAttribute();
            if (uniqueAttribute != null) {
               key = StringUtil.toString(entity.getValue(uniqueAttribute));
            }
            url = url + key;
         }

      } else if (url != null) {
         // A nested entity with a url uses it for its links. With a null url, formattedURL stays
         // null and no ref or href is written.
         formattedURL = formatURL(url);
         actionsURL = formatURL(url + "/" + "actions");
      }

      // include the references to the entity
      if (formattedURL != null) {
         if ((rootEntity && includeRef())
               || (!rootEntity && includeRef(entity.getDefinition()))) {
            object.setValue(ATTRIBUTE_REF, formattedURL);
         }
         if ((rootEntity && includeHref())
               || (!rootEntity && includeHref(entity.getDefinition()))) {
            object.setValue(ATTRIBUTE_HREF, formattedURL);
         }
      }

      // The actions object needs a root, includeActions and at least one of href or ref.
      // actionsURL is set here, because includeActions made the root branch compute it.
      if (rootEntity && includeActions && (includeHref() || includeRef())) {
         JSONObject actionsObject = new JSONObject();

         if (includeHref()) {
            actionsObject.setValue(ATTRIBUTE_HREF, actionsURL);
         }
         if (includeRef()) {
            actionsObject.setValue(ATTRIBUTE_REF, actionsURL);
         }

         object.setValue("actions", actionsObject);
      }

      // only populate requested attributes (if specified)
      if ((requestedAttributes == null) || requestedAttributes.isEmpty()) {
         return object;
      }
      else {
         for (RequestedAttribute requestedAttribute : requestedAttributes) {
            AttributeDefinition attribute = requestedAttribute.getAttribute();
   
            // Attributes that isAllowed rejects for this entity are skipped without any output.
            if (!isAllowed(entity, attribute)) {
               continue;
            }
   
            // A collection with no sub-attributes requested and a readable element type becomes a
            // link instead of its contents. For example, attribute lines under url /orders/42
            // links to /orders/42/lines/. The attribute is omitted if neither href nor ref is
            // enabled for the element type.
            if (attribute.isCollection() && requestedAttribute.getRequestedAttributes().isEmpty()
                  && attribute.getElementType().isReadViaWebServiceEnabled()) {
               String collectionURL = url + '/' + attribute.getName() + '/';
               JSONObject collectionObject = null;
               if (includeHref(attribute.getElementType())) {
                  collectionObject = new JSONObject();
                  collectionObject.setValue(ATTRIBUTE_HREF, formatURL(collectionURL));
               }
               if (includeRef(attribute.getElementType())) {
                  if (collectionObject == null) {
                     collectionObject = new JSONObject();
                  }
                  collectionObject.setValue(ATTRIBUTE_REF, formatURL(collectionURL));
               }
               if (collectionObject != null) {
                  object.setValue(getAttributeName(attribute), collectionObject);
               }
            }
            else {
               // Every other attribute is rendered with its value, or with its nested entities.
               populate(entity, url, object, requestedAttribute);
            }
         }
         return object;
      }
   }

   /**
    * Writes one attribute value in one of four shapes: a null, a nested entity object, repeated
    * nested objects for a collection, or a scalar. Child entities that the current web service may
    * not read are left out silently.
    */
   protected void populate(Entity entity, String url, JSONObject object,
         RequestedAttribute requestedAttribute) {
      AttributeDefinition attribute = requestedAttribute.getAttribute();
      Object value = entity.getValue(attribute);

      WebServiceBrowser webSvc = WebServiceBrowser.currentWebService();

      // no value
      if (value == null) {
         if (_includeNullValues) {
            object.setValue(getAttributeName(attribute), null);
         }
      }

      // single entity
      else if (value instanceof Entity) {
         Entity child = (Entity) value;
   
         // An unreadable child drops the whole member, not just its contents.
         if (webSvc.isReadAllowed(child)) {
            String childURL = null;
            // A child gets a link only when the parent's url is known and the child's definition
            // is readable through the web service.
            if ((url != null) && child.getDefinition().isReadViaWebServiceEnabled()) {
               childURL = getChildEntityURL(child, url, attribute);
            }
   
            // Nested as a non-root with its own sub-attribute list, and never with actions.
            object.setValue(getAttributeName(attribute), createJSONObject(child, false, childURL,
                  requestedAttribute.getRequestedAttributes(), false));
         }
      }

      // collection of entities
      else if (value instanceof Collection) {
         Collection<RequestedAttribute> requestedCollectionAttributes =
               requestedAttribute.getRequestedAttributes();
         // Taken from the first readable child and reused for every later child. It stays null
         // until a readable child is found.
         Boolean readViaWebServiceEnabled = null;
         for (Object element : (Collection<?>) value) {
            if (element instanceof Entity) {
               Entity child = (Entity) element;
               if (webSvc.isReadAllowed(child)) {
                  if (readViaWebServiceEnabled == null) {
                     readViaWebServiceEnabled = child.getDefinition().isReadViaWebServiceEnabled();
                  }
                  String childURL = null;
                  if ((url != null) && readViaWebServiceEnabled) {
                     childURL = getChildEntityURL(child, url, attribute);
                  }

                  JSONObject collectionObject =
                        createJSONObject(child, false, childURL, requestedCollectionAttributes,
                              false);
                  // add is called once per child under the same attribute name, not setValue. An
                  // empty collection writes nothing.
                  object.add(getAttributeName(attribute), collectionObject);
               }
            } else {
               // Any element that is not an Entity aborts the whole rendering with a
               // BaseRuntimeException.
               throw new BaseRuntimeException();
            }
         }
      }

      // simple or constrained attribute value
      else {
         // For CODE the stored value stays as it is. DISPLAY swaps in the formatted value, and
         // BOTH wraps both in a {code, display} object. Any other style throws.
         if (attribute.isConstrained()) {
            switch (getConstrainedAttributesStyle()) {
               case CODE:
                  break;
               case DISPLAY:
                  value = entity.getFormattedValue(attribute);
                  break;
               case BOTH:
                  JSONObject codeAndDisplay = new JSONObject();
                  codeAndDisplay.setValue("code", value);
                  codeAndDisplay.setValue("display", entity.getFormattedValue(attribute));
                  value = codeAndDisplay;
                  break;
               default:
                  throw new BaseRuntimeException();
            }
         }

         // Both the declared type and the runtime class must match. A BOTH wrapper is not a Date
         // or a Timestamp, so it falls through to the plain write.
         if (attribute.getType() == SimpleType.SIMPLE_DATE && value instanceof Date) {
            object.setValue(getAttributeName(attribute), formatSimpleDate((Date) value));
         }
         else if (attribute.getType() == SimpleType.TIMESTAMP && value instanceof Timestamp) {
            // A FULL time style keeps the Timestamp unchanged. Every other style is written as ISO
            // 8601 without nanoseconds.
            if (attribute.getTimeStyle() == TimeStyle.FULL) {
               object.setValue(getAttributeName(attribute), value);
            } else {
            object.setValue(getAttributeName(attribute),
                  FormatUtil.formatTimestampWithoutNanoSecondsPrecisionForISO8601((Timestamp) value));
            }
         }
         // simple attribute
         else {
            object.setValue(getAttributeName(attribute), value);
         }
      }
   }

   @Override
   public MediaType getContentType() {
      return MediaType.JSON;
   }

   /**
    * {@inheritDoc} <br>
    * 
    * The JSON returned will be as follows:<br>
    * <br>
    * {errorCode:error-code,errorDescription:error-description}
    */
   @Override
   public String getErrorContent(int errorCode, String description) {
      JSONObject error = new JSONObject();
      // The code is stored as a number, next to the free-text description.
      error.setValue("errorCode", errorCode);
      error.setValue("errorDescription", description);
      return error.toString();
   }

   /**
    * Escapes the JSON for HTML, then turns ref and href string values that hold an anchor tag back
    * into a live anchor. The pattern expects the escaped quotes of the JSON key and the
    * backslash-escaped quotes inside the value, and the replacement restores plain quotes.
    */
   @Override
   protected String formatForHTML(String content) {
      // escape the content and make URLs at the same time
      StringBuffer html = new StringBuffer();
      // A pre block keeps the JSON's line breaks and indentation in the browser.
      html.append("<pre style=\"margin: 0; padding: 0 10px 0 10px;\">\n");
      // escape the content
      content = StringUtil.escapeForHTML(content, false);
      // make the URLs link
      content = content.replaceAll(
            // pattern for finding URLs
            "&quot;(\\$ref|href)&quot;(\\s*:\\s*)&quot;&lt;a href=\\\\&quot;(.*)\\\\&quot; target=\\\\&quot;(.*)\\\\&quot;&gt;(.*)&lt;(.*)&gt;&quot;",
            // pattern for creating anchor tag, its attribute quotes no longer JSON-escaped
            "\"$1\"$2<a href=\"$3\" target=\"$4\">$5<$6>");
      // append the content to the buffer
      html.append(content + "\n");
      html.append("</pre>\n");
      return html.toString();
   }

   @SuppressWarnings("unchecked")
   @Override
   public HasNamedValues parse(WebServiceBrowser webService, String content) throws BaseException {
      // Gson reads the body into a raw HashMap, so JSON numbers arrive as Double and nested
      // objects as maps.
      try {
         Gson gson = new Gson();
         Map<String, Object> map = (Map<String, Object>) gson.fromJson(content, HashMap.class);
         return new MapAdapter(map);
      }
      catch (Throwable t) {
         // Any failure, not only a syntax error, is logged and reported as a 400 with a fixed
         // message.
         s_log.error(t);
         throw new WebServiceException(400, "Request is not valid JSON.");
      }
   }

   @Override
   protected String getMetadataContent(OperationDefinition opDefn) {
      JSONObject object = new JSONObject();
      set(object, EntityDefinition.NAME, getOperationName(opDefn));

      // A read service lists its exposed attributes with the full property set. Any other
      // operation lists its ordered inputs with the operation-input set.
      JSONArray attributes = new JSONArray();
      // for a read service, describe the attributes it exposes
      if (opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead()) {
         for (Attribute anAttribute : ((ServiceDefinition) opDefn).getExposedAttributes()) {
            attributes.add(createJSONObject(anAttribute, false));
         }
      }
      else {
         for (Attribute input : opDefn.getInputsInOrder(true)) {
            attributes.add(createJSONObject(input, true));
         }
      }
      object.setValue("attributes", attributes);
      return attributes.toString();
   }

   /**
    * asOperationInput picks the shorter property list used for action and operation inputs; false
    * gives the full display and key properties. Constrained values are appended in both modes, as
    * an ordered list of code/display pairs.
    */
   private JSONObject createJSONObject(Attribute attribute, boolean asOperationInput) {
      JSONObject object = new JSONObject();

      if (asOperationInput) {
         set(object, AttributeDefinition.DEFAULT, attribute.getDefault());
         set(object, AttributeDefinition.DESCRIPTION, attribute.getDescription());
         set(object, AttributeDefinition.ELEMENT_TYPE, attribute.getElementType());
         set(object, AttributeDefinition.FIELD_TYPE, attribute.getDefaultFieldType());
         set(object, AttributeDefinition.FORMAT_TYPE, attribute.getFormatType());
         set(object, AttributeDefinition.LABEL, attribute.getLabel());
         set(object, AttributeDefinition.LENGTH, attribute.getLength());
         set(object, AttributeDefinition.NAME, getAttributeName(attribute));
         set(object, AttributeDefinition.PLACEHOLDER, attribute.getPlaceholder());
         set(object, AttributeDefinition.PRECISION, attribute.getPrecision());
         set(object, AttributeDefinition.REQUIRED, attribute.isRequired());
         set(object, AttributeDefinition.SCALE, attribute.getScale());
         set(object, AttributeDefinition.SHOW_PLACEHOLDER, attribute.shouldShowPlaceholder());
         set(object, AttributeDefinition.TYPE, attribute.getType());
      }
      else {
         set(object, AttributeDefinition.COLUMN_LABEL, attribute.getColumnLabel());
         set(object, AttributeDefinition.CURRENCY_ATTRIBUTE, attribute.getCurrencyAttribute());
         set(object, AttributeDefinition.CURRENCY_DATE_ATTRIBUTE, attribute.getCurrencyDateAttribute());
         set(object, AttributeDefinition.DATE_STYLE, attribute.getDateStyle());
         set(object, AttributeDefinition.DEFAULT, attribute.getDefault());
         set(object, AttributeDefinition.DESCRIPTION, attribute.getDescription());
         set(object, AttributeDefinition.EDITABLE, attribute.isEditable());
         set(object, AttributeDefinition.ELEMENT_TYPE, attribute.getElementType());
         set(object, AttributeDefinition.FIELD_TYPE, attribute.getDefaultFieldType());
         set(object, AttributeDefinition.FORMAT_TYPE, attribute.getFormatType());
         set(object, AttributeDefinition.LABEL, attribute.getLabel());
         set(object, AttributeDefinition.LENGTH, attribute.getLength());
         set(object, AttributeDefinition.NAME, getAttributeName(attribute));
         set(object, AttributeDefinition.NULL_TEXT, attribute.getNullText());
         set(object, AttributeDefinition.PART_OF_KEY, attribute.isPartOfKey());
         set(object, AttributeDefinition.PART_OF_KEY_SEQUENCE, attribute.getPartOfKeySequence());
         set(object, AttributeDefinition.PLACEHOLDER, attribute.getPlaceholder());
         set(object, AttributeDefinition.PRECISION, attribute.getPrecision());
         set(object, AttributeDefinition.REQUIRED, attribute.isRequired());
         set(object, AttributeDefinition.ROLE, attribute.getRole());
         set(object, AttributeDefinition.SCALE, attribute.getScale());
         set(object, AttributeDefinition.SEARCHABLE, attribute.isSearchable());
         set(object, AttributeDefinition.SHOW_BLANK_FOR_NULL, attribute.shouldShowBlankForNull());
         set(object, AttributeDefinition.SHOW_PLACEHOLDER, attribute.shouldShowPlaceholder());
         set(object, AttributeDefinition.SORTABLE, attribute.isSortable());
         set(object, AttributeDefinition.TIME_STYLE, attribute.getTimeStyle());
         set(object, AttributeDefinition.TYPE, attribute.getType());
      }

      if (attribute.isConstrained()) {
         JSONArray constrainedValues = new JSONArray();
         for (ConstrainedValue cv : attribute.getConstrainedValues()) {
            JSONObject constrainedValue = new JSONObject();
            constrainedValue.setValue("code", cv.getCode());
            constrainedValue.setValue("display", cv.getDisplay());
            constrainedValues.add(constrainedValue);
         }
         object.setValue("constrainedValues", constrainedValues);
      }

      return object;
   }

   /**
    * A null value leaves the property out. Boolean getters are autoboxed and are never null, so
    * flags such as REQUIRED are always written.
    */
   private void set(JSONObject object, MetadataProperty<?> property, Object value) {
      if (value != null) {
         object.setValue(property.getName(), value);
      }
   }

   @Override
   protected String getEntitiesAffectedContent(int numEntitiesAffected) {
      JSONObject object = new JSONObject();
      // The count is written as given, including zero.
      object.setValue("rowsAffected", numEntitiesAffected);
      return object.toString();
   }

   @Override
   protected String getActionResponseContent(int numEntitiesAffected, Object svcResponse) {
      JSONObject object = new JSONObject();
      object.setValue("rowsAffected", numEntitiesAffected);
      // The response is always stringified. An entity result is also rendered under "entity" as a
      // non-root, linked by its own formatted URL, limited to the requested attributes and without
      // actions.
      object.setValue("response", StringUtil.toString(svcResponse));
      // add the entity if it is an entity result
      if (svcResponse instanceof Entity) {
         JSONObject obj =
               createJSONObject((Entity) svcResponse, false,
                     formatURL(((Entity) svcResponse).getURL(getContext())),
                     getRequestedAttributes(), false);
         object.setValue("entity", obj);
      }
      return object.toString();
   }

   @Override
   protected String getCreateContent(String location) {
      JSONObject obj = new JSONObject();
      // Holds the location value passed in, under the key "Location".
      obj.setValue("Location", location);
      return obj.toString();
   }

   /**
    * Used for every attribute key written by this class. Subclasses can override it to rename
    * members, and the default is the attribute's own name.
    */
   protected String getAttributeName(Attribute attribute) {
      return attribute.getName();
   }

   /**
    * Used for an action's output type name, and defaults to the type's own name.
    */
   protected String getTypeName(Type type) {
      return type.getName();
   }

   /**
    * Used for the metadata NAME property, and defaults to the operation's own name.
    */
   protected String getOperationName(OperationDefinition operationDefn) {
      return operationDefn.getName();
   }
}
