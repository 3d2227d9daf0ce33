/*
 * Renders web-service results as XML and parses XML request bodies. Read responses become a tree
 * of entity elements, with nested entities, collections and xlink links. Scalar values are written
 * as attributes or as child elements, depending on the style fixed at construction. createElement
 * and populate call each other recursively for entity-valued attributes. While building the tree
 * they set _includeXlinkAttribute, which getReadContent checks only after the tree is complete, to
 * decide whether the root declares the xlink namespace. Error, success, create, action, metadata
 * and action-list responses are small documents built directly.
 */
package com.ibm.tenx.ws.formatter;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.core.util.CurrencyValue;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.xml.InvalidXMLException;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.xml.XMLDocument;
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

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Helpers called without a receiver but not defined here (init, includeId, includeHref, isAllowed,
 * getRequestedURL, getChildEntityURL and others) are inherited, so their behaviour comes from the
 * parent formatter.
 */
public class DefaultXmlWebServiceFormatter
    extends
        AbstractWebServiceFormatter
    implements
        WebServiceFormatter
{
  /**
   * Applies only to null, date and plain scalar values in populate. Entities, collections,
   * currency values and BOTH-style constrained values always become child elements whatever the
   * style.
   */
  public enum XmlStyle
  {
    EACH_FIELD_IS_AN_ATTRIBUTE, EACH_FIELD_IS_ITS_OWN_ELEMENT
  }

  public static final String ELEMENT_ERROR = "error";

  public static final String ELEMENT_SUCCESS = "success";

  public static final String XLINK_HREF = "xlink:href";

  public static final String XLINK_TITLE = "xlink:title";

  public static final String XLINK_TYPE = "xlink:type";

  public static final String XLINK_TYPE_SIMPLE = "simple";

  /**
   * Both constructors assign this field, so the initializer value only matters until the
   * constructor body runs.
   */
  private XmlStyle _xmlStyle = XmlStyle.EACH_FIELD_IS_AN_ATTRIBUTE;

  /**
   * When false, an attribute whose value is null is left out of the output entirely. When true, it
   * is written as an empty attribute or an empty element.
   */
  private boolean _includeNullValues;

  /**
   * Set to true whenever an element gets an xlink attribute, and read at the end of
   * getReadContent. It must therefore be checked after all elements are built, not before.
   */
  private boolean _includeXlinkAttribute;

  public DefaultXmlWebServiceFormatter()
  {
    // Passing a null style makes the other constructor resolve the style from system properties.
    this(null, SystemProperties.getInstance().shouldIncludeNullValues());
  }

  public DefaultXmlWebServiceFormatter(XmlStyle xmlStyle,
                                       boolean includeNullValues)
  {
    _xmlStyle = xmlStyle;
    _includeNullValues = includeNullValues;
    // Resolution order is the explicit argument, then the system property, then the attribute
    // style. For example, a null argument with property "element" gives
    // EACH_FIELD_IS_ITS_OWN_ELEMENT. A null argument with property "attribute", or no property at
    // all, reaches the second check still null and gets EACH_FIELD_IS_AN_ATTRIBUTE.
    if (_xmlStyle == null)
    {
      String style = SystemProperties.getInstance().getXmlStyle();
      if (style != null && style.equals("element"))
      {
        _xmlStyle = XmlStyle.EACH_FIELD_IS_ITS_OWN_ELEMENT;
      }
    }
    if (_xmlStyle == null)
    {
      _xmlStyle = XmlStyle.EACH_FIELD_IS_AN_ATTRIBUTE;
    }
  }

  @Override
  public String getReadContent(WebServiceReadResponse response)
  {
    // init runs before any inherited helper is used below, because createElement relies on those
    // helpers for requested attributes and URLs.
    init(response);

    // The element names come from the last entity segment of the request URL, not from each
    // entity's own definition.
    EntityDefinition entityDefn = response.getRequest().getWebServiceURL().getLastEntityDefinition();
    String simpleName = getSimpleClassName(entityDefn);
    // Actions are only rendered when they are enabled globally and this entity type defines at
    // least one action.
    boolean includeActions = MetadataManager.getInstance().getProperties().includeActions() && entityDefn.getActions(true, false).size() > 0;

    List<Entity> entities = response.getEntities();
    XMLDocument doc = null;
    // There are three result shapes. An empty list gives an empty root named by the plural of the
    // simple class name. Exactly one entity on a single-entity request makes the entity element
    // itself the root. Any other case wraps each entity in the plural root, so a collection
    // request that returns one row still gets the wrapper.
    if (entities.isEmpty())
    {
      doc = new XMLDocument();
      doc.getRoot().setName(StringUtil.getPlural(getSimpleClassName(entityDefn)));
    }
    else if (entities.size() == 1 && response.getRequest().isSingleEntityRequest())
    {
      doc = new XMLDocument(createElement(simpleName,
                                          entities.get(0),
                                          true,
                                          null,
                                          getRequestedAttributes(),
                                          includeActions));
    }
    else
    {
      doc = new XMLDocument();
      Element root = doc.getRoot();
      root.setName(StringUtil.getPlural(getSimpleClassName(entityDefn)));
      for (Entity entity : entities)
      {
        root.addChild(createElement(simpleName, entity, true, null, getRequestedAttributes(), includeActions));
      }
    }
    // The flag was set while the elements above were created, which is why this check comes after
    // the tree is built.
    if (_includeXlinkAttribute)
    {
      doc.getRoot().setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
    }
    // Sorting is turned off so attributes keep insertion order: _id, title and type, href, then
    // requested values in the requested order.
    doc.setShouldSortAttributes(false);
    return doc.toXML();
  }

  /**
   * Builds the element for one entity. Top-level entities (rootEntity true) use the formatter-wide
   * include flags, and their url argument is ignored and recomputed. Nested entities use the
   * per-definition flags and take their link from url, which may be null. The method recurses
   * through populate for nested values.
   */
  protected Element createElement(String name,
                                  Entity entity,
                                  boolean rootEntity,
                                  String url,
                                  Collection<RequestedAttribute> requestedAttributes,
                                  boolean includeActions)
  {
    String formattedURL = null;
    String actionsURL = null;

    Element e = new Element(name);

    // _id holds the entity key, not the unique attribute used in URLs below.
    if ((rootEntity && includeId()) || (!rootEntity && includeId(entity.getDefinition())))
    {
      e.setAttribute("_id", entity.getKey());
    }
    if ((rootEntity && includeTitle()) || (!rootEntity && includeTitle(entity.getDefinition())))
    {
      e.setAttribute(XLINK_TITLE, entity.toString());
      e.setAttribute(XLINK_TYPE, XLINK_TYPE_SIMPLE);
      _includeXlinkAttribute = true;
    }
    // A top-level entity normally links to its own canonical URL. If it is exposed through a
    // parent, it links to the requested URL instead, with a key appended when the request ends in
    // a collection. For example, a requested URL "X/" with unique attribute value "A1" gives
    // "X/A1". Without a unique attribute, the entity key is appended instead.
    if (rootEntity)
    {
      formattedURL = entity.getURL(getContext()).toExternalForm();

      EntityDefinition def = entity.getDefinition();
      if (def.getDefaultReadServiceDefinition().isExposedThroughParent())
      {
        formattedURL = getRequestedURL();
        if (isLastElementCollection())
        {
          String key = entity.getKey();
          Attribute uniqueAttribute = def.getDefaultReadServiceDefinition()
                                         .getUniqueAttribute();
          if (uniqueAttribute != null)
          {
            key = StringUtil.toString(entity.getValue(uniqueAttribute));
          }
          formattedURL += key;
        }
      }
      if (includeActions)
      {
        // The actions link is derived from the href, so "X/A1" gives "X/A1/actions".
        actionsURL = formattedURL + "/" + "actions";
      }

      // The base for nested links is always built from the requested URL, even when the href above
      // is the canonical URL. Children and collections are therefore addressed relative to what
      // the client asked for.
      url = getRequestedURL();
      if (isLastElementCollection())
      {
        String key = entity.getKey();
        Attribute uniqueAttribute = def.getDefaultReadServiceDefinition()
                                       .getUniqueAttribute();
        if (uniqueAttribute != null)
        {
          key = StringUtil.toString(entity.getValue(uniqueAttribute));
        }

        url += key;
      }
    }
    else if (url != null)
    {
      // For a nested entity, the caller's URL serves both as href and as actions base. The actions
      // element itself is only added for top-level entities.
      formattedURL = url;
      actionsURL = url + "/" + "actions";
    }

    // No href is written when no URL is known, for example for a nested entity whose caller passed
    // null.
    if (formattedURL != null && ((rootEntity && includeHref()) || (!rootEntity && includeHref(entity.getDefinition()))))
    {
      e.setAttribute(XLINK_HREF, formattedURL);
      _includeXlinkAttribute = true;
    }
    // Only top-level entities carry the actions link element, and only when the definition has
    // actions.
    if (rootEntity && includeActions)
    {
      Element actionsElement = e.addChild("actions");
      actionsElement.setAttribute(XLINK_HREF, actionsURL);
      actionsElement.setAttribute(XLINK_TITLE, "actions");
      actionsElement.setAttribute(XLINK_TYPE, XLINK_TYPE_SIMPLE);
      _includeXlinkAttribute = true;
    }

    // Without requested attributes, the element carries only its identity and link attributes.
    // Both return paths give the same element.
    if (requestedAttributes != null && !requestedAttributes.isEmpty())
    {
      for (RequestedAttribute requestedAttribute : requestedAttributes)
      {
        AttributeDefinition attribute = requestedAttribute.getAttribute();
        // Attributes the inherited isAllowed check rejects for this entity produce no output at
        // all.
        if (isAllowed(entity, attribute))
        {
          // A collection with no nested attributes requested, whose element type is readable
          // through the web service, is rendered as a link only, with no items. For example, url
          // "B/orders/7" and attribute "lines" give href "B/orders/7/lines/". If url is null or
          // hrefs are disabled for that type, the collection is omitted completely.
          if (attribute.isCollection() &&
              requestedAttribute.getRequestedAttributes().isEmpty() &&
              attribute.getElementType().isReadViaWebServiceEnabled())
          {
            if (url != null && includeHref(attribute.getElementType()))
            {
              String collectionURL = url + "/" + attribute.getName() + "/";

              Element collectionElement = new Element(getAttributeName(attribute));
              collectionElement.setAttribute(XLINK_HREF, collectionURL);
              collectionElement.setAttribute(XLINK_TYPE, XLINK_TYPE_SIMPLE);
              e.addChild(collectionElement);
              _includeXlinkAttribute = true;
            }
          }
          else
          {
            // Every other requested attribute, including collections with nested attributes, is
            // rendered by value type in populate.
            populate(entity, url, e, requestedAttribute);
          }
        }
      }
      return e;
    }

    return e;
  }

  /**
   * Picks a rendering by the runtime value, checked in a fixed order: null, Entity, Collection,
   * Date, CurrencyValue, constrained BOTH, then plain string. The order decides overlaps. A
   * constrained attribute holding a Date is written as a date, never as a code/display pair.
   */
  protected void populate(Entity entity, String url, Element e, RequestedAttribute requestedAttribute)
  {
    AttributeDefinition attribute = requestedAttribute.getAttribute();
    Object value = entity.getValue(attribute);

    // The current web service decides read permission for each child entity.
    WebServiceBrowser webSvc = WebServiceBrowser.currentWebService();

    if (value == null)
    {
      if (_includeNullValues)
      {
        switch (_xmlStyle)
        {
          case EACH_FIELD_IS_AN_ATTRIBUTE:
            e.setAttribute(getAttributeName(attribute), "");
            break;

          case EACH_FIELD_IS_ITS_OWN_ELEMENT:
            e.addChild(getAttributeName(attribute), "");
            break;

          default:
            throw new BaseRuntimeException();
        }
      }
    }
    else if (value instanceof Entity)
    {
      Entity child = (Entity) value;
      // A child the caller may not read is dropped silently; no placeholder element is written.
      if (webSvc.isReadAllowed(child))
      {
        String childURL = null;
        if (url != null)
        {
          childURL = getChildEntityURL(child, url, attribute);
        }
        // Nested entities are rendered with rootEntity false and no actions, using the nested
        // attribute selection from the request.
        e.addChild(createElement(getAttributeName(attribute),
                                 child,
                                 false,
                                 childURL,
                                 requestedAttribute.getRequestedAttributes(),
                                 false));
      }
    }
    else if (value instanceof Collection)
    {
      Collection<RequestedAttribute> requestedCollectionAttributes = requestedAttribute.getRequestedAttributes();

      // Computed from the first readable child and reused for all later children of this
      // collection.
      Boolean readViaWebServiceEnabled = null;
      // The container is added before iterating, so an empty collection, or one whose items are
      // all filtered out, still yields an empty element.
      Element childContainer = e.addChild(getAttributeName(requestedAttribute.getAttribute()));
      for (Object element : (Collection<?>) value)
      {
        if (element instanceof Entity)
        {
          Entity child = (Entity) element;

          if (webSvc.isReadAllowed(child))
          {
            String childElementName = getSimpleClassName(child.getDefinition());

            if (readViaWebServiceEnabled == null)
            {
              readViaWebServiceEnabled = child.getDefinition().isReadViaWebServiceEnabled();
            }

            // When the child type is readable through the web service, children get a null URL, so
            // they carry no href and their collections produce no links. Otherwise each child gets
            // a URL built from this entity's URL.
            if (readViaWebServiceEnabled)
            {
              childContainer.addChild(createElement(childElementName,
                                                    child,
                                                    false,
                                                    null,
                                                    requestedCollectionAttributes,
                                                    false));
            }
            else
            {
              String childURL = null;
              if (url != null)
              {
                childURL = getChildEntityURL(child, url, attribute);
              }
              childContainer.addChild(createElement(childElementName,
                                                    child,
                                                    false,
                                                    childURL,
                                                    requestedCollectionAttributes,
                                                    false));
            }
          }
        }
        else
        {
          // Collections may only hold entities here; any other element type aborts the whole
          // response.
          throw new BaseRuntimeException();
        }
      }
    }
    else if (value instanceof Date)
    {
      // java.sql.Time keeps its own toString form. Other dates become ISO 8601 in the current
      // context's time zone. Two overrides follow: SIMPLE_DATE attributes use formatSimpleDate,
      // and Timestamp values whose time style is not FULL drop their sub-second nanosecond
      // precision.
      String date = value instanceof Time ? value.toString() :
                                          DateUtil.toISO8601((Date) value,
                                                             Context.currentContext()
                                                                    .getTimeZone());
      if (attribute.getType() == SimpleType.SIMPLE_DATE)
      {
        date = formatSimpleDate((Date) value);
      }
      else if (attribute.getType() == SimpleType.TIMESTAMP &&
               value instanceof Timestamp && attribute.getTimeStyle() != TimeStyle.FULL)
      {
        date = FormatUtil.formatTimestampWithoutNanoSecondsPrecisionForISO8601((Timestamp) value);
      }

      switch (_xmlStyle)
      {
        case EACH_FIELD_IS_AN_ATTRIBUTE:
          e.setAttribute(getAttributeName(attribute), date);
          break;

        case EACH_FIELD_IS_ITS_OWN_ELEMENT:
          e.addChild(getAttributeName(attribute), date);
          break;

        default:
          throw new BaseRuntimeException();
      }
    }
    else if (value instanceof CurrencyValue)
    {
      // Currency values always become a child element built by CurrencyValue itself, whatever the
      // XML style.
      e.addChild(((CurrencyValue) value).toXML(getAttributeName(attribute)));
    }
    else if (attribute.isConstrained() &&
             getConstrainedAttributesStyle() == ConstrainedAttributesStyle.BOTH)
    {
      // With the BOTH style, the raw code and the formatted display text are written side by side
      // on one child element.
      Element codeAndDisplay = new Element(getAttributeName(attribute));
      codeAndDisplay.setAttribute("code", "" + value);
      codeAndDisplay.setAttribute("display",
                                  "" + entity.getFormattedValue(attribute));
      e.addChild(codeAndDisplay);
    }
    else
    {
      // With the DISPLAY style, the formatted text replaces the stored code; any other style
      // writes the raw value.
      if (attribute.isConstrained() &&
          getConstrainedAttributesStyle() == ConstrainedAttributesStyle.DISPLAY)
      {
        value = entity.getFormattedValue(attribute);
      }

      switch (_xmlStyle)
      {
        case EACH_FIELD_IS_AN_ATTRIBUTE:
          e.setAttribute(getAttributeName(attribute),
                         StringUtil.toString(value, true, true, false, false));
          break;

        case EACH_FIELD_IS_ITS_OWN_ELEMENT:
          e.addChild(getAttributeName(attribute),
                     StringUtil.toString(value, true, true, false, false));
          break;

        default:
          throw new BaseRuntimeException();
      }
    }
  }

  @Override
  public MediaType getContentType()
  {
    return MediaType.XML;
  }

  @Override
  public String getErrorContent(int errorCode, String errorDescription)
  {
    // Error responses are a single error root carrying the numeric code and the description as
    // attributes.
    XMLDocument error = new XMLDocument();
    Element root = error.getRoot();
    root.setName(ELEMENT_ERROR);
    root.setAttribute("errorCode", "" + errorCode);
    root.setAttribute("errorDescription", errorDescription);
    return error.toXML();
  }

  @Override
  protected String formatForHTML(String content)
  {
    // The content is escaped first, so the added <pre> and <br/> tags are the only markup in the
    // result.
    StringBuffer html = new StringBuffer();
    html.append("<pre style=\"padding: 0 10px 0 10px;\">\n");
    String s = StringUtil.escapeForHTML(content);

    // replace newlines with html breaks so when it displays in the browser it respects the linebreaks
    s = s.replace("\n", "<br/>");
    // "%0a" is the URL-encoded line feed, so encoded newlines also display as line breaks.
    s = s.replace("%0a", "<br/>");

    html.append(s);

    html.append("</pre>");
    return html.toString();
  }

  @Override
  protected String getMetadataContent(OperationDefinition opDefn)
  {
    // The root element and its name attribute both use the operation name. An attributes child
    // lists either the exposed attributes of a read service or the operation's inputs in order.
    XMLDocument doc = new XMLDocument();
    Element root = doc.getRoot();
    root.setName(getOperationName(opDefn));
    root.setAttribute(EntityDefinition.NAME.getName(), getOperationName(opDefn));

    Element attributes = root.addChild("attributes");
    if (opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isRead())
    {
      for (Attribute anAttribute : ((ServiceDefinition) opDefn).getExposedAttributes())
      {
        // Metadata uses the full property set (false), unlike action inputs, which use the shorter
        // set.
        attributes.addChild(createElement(anAttribute, false));
      }
    }
    else
    {
      for (Attribute input : opDefn.getInputsInOrder(true))
      {
        attributes.addChild(createElement(input, false));
      }
    }
    return doc.toXML();
  }

  /**
   * Describes one attribute's metadata. Action inputs (asOperationInput true) get a reduced
   * property set; other attributes get the full one. Because set skips nulls, unset properties
   * simply don't appear. Constrained attributes also get their allowed code and display pairs as a
   * child list.
   */
  private Element createElement(Attribute attribute, boolean asOperationInput)
  {
    Element e = new Element("attribute");

    if (asOperationInput)
    {
      set(e, AttributeDefinition.DEFAULT, attribute.getDefault());
      set(e, AttributeDefinition.DESCRIPTION, attribute.getDescription());
      set(e, AttributeDefinition.ELEMENT_TYPE, attribute.getElementType());
      set(e, AttributeDefinition.FIELD_TYPE, attribute.getDefaultFieldType());
      set(e, AttributeDefinition.FORMAT_TYPE, attribute.getFormatType());
      set(e, AttributeDefinition.LABEL, attribute.getLabel());
      set(e, AttributeDefinition.LENGTH, attribute.getLength());
      set(e, AttributeDefinition.NAME, getAttributeName(attribute));
      set(e, AttributeDefinition.PLACEHOLDER, attribute.getPlaceholder());
      set(e, AttributeDefinition.PRECISION, attribute.getPrecision());
      set(e, AttributeDefinition.REQUIRED, attribute.isRequired());
      set(e, AttributeDefinition.SCALE, attribute.getScale());
      set(e, AttributeDefinition.SHOW_PLACEHOLDER, attribute.shouldShowPlaceholder());
      set(e, AttributeDefinition.TYPE, attribute.getType());
    }
    else
    {
      set(e, AttributeDefinition.COLUMN_LABEL, attribute.getColumnLabel());
      set(e, AttributeDefinition.CURRENCY_ATTRIBUTE, attribute.getCurrencyAttribute());
      set(e, AttributeDefinition.CURRENCY_DATE_ATTRIBUTE, attribute.getCurrencyDateAttribute());
      set(e, AttributeDefinition.DATE_STYLE, attribute.getDateStyle());
      set(e, AttributeDefinition.DEFAULT, attribute.getDefault());
      set(e, AttributeDefinition.DESCRIPTION, attribute.getDescription());
      set(e, AttributeDefinition.EDITABLE, attribute.isEditable());
      set(e, AttributeDefinition.ELEMENT_TYPE, attribute.getElementType());
      set(e, AttributeDefinition.FIELD_TYPE, attribute.getDefaultFieldType());
      set(e, AttributeDefinition.FORMAT_TYPE, attribute.getFormatType());
      set(e, AttributeDefinition.LABEL, attribute.getLabel());
      set(e, AttributeDefinition.LENGTH, attribute.getLength());
      set(e, AttributeDefinition.NAME, getAttributeName(attribute));
      set(e, AttributeDefinition.NULL_TEXT, attribute.getNullText());
      set(e, AttributeDefinition.PART_OF_KEY, attribute.isPartOfKey());
      set(e, AttributeDefinition.PART_OF_KEY_SEQUENCE, attribute.getPartOfKeySequence());
      set(e, AttributeDefinition.PLACEHOLDER, attribute.getPlaceholder());
      set(e, AttributeDefinition.PRECISION, attribute.getPrecision());
      set(e, AttributeDefinition.REQUIRED, attribute.isRequired());
      set(e, AttributeDefinition.ROLE, attribute.getRole());
      set(e, AttributeDefinition.SCALE, attribute.getScale());
      set(e, AttributeDefinition.SEARCHABLE, attribute.isSearchable());
      set(e, AttributeDefinition.SHOW_BLANK_FOR_NULL, attribute.shouldShowBlankForNull());
      set(e, AttributeDefinition.SHOW_PLACEHOLDER, attribute.shouldShowPlaceholder());
      set(e, AttributeDefinition.SORTABLE, attribute.isSortable());
      set(e, AttributeDefinition.TIME_STYLE, attribute.getTimeStyle());
      set(e, AttributeDefinition.TYPE, attribute.getType());
    }

    // Constrained values are listed in the order getConstrainedValues returns them, with both code
    // and display text.
    if (attribute.isConstrained())
    {
      Element constrainedValues = new Element("constrainedValues");
      for (ConstrainedValue cv : attribute.getConstrainedValues())
      {
        Element constrainedValue = new Element("constrainedValue");
        constrainedValue.setAttribute("code", cv.getCode());
        constrainedValue.setAttribute("display", cv.getDisplay());
        constrainedValues.addChild(constrainedValue);
      }
      e.addChild(constrainedValues);
    }
    return e;
  }

  /**
   * A null value writes nothing, so the absence of an XML attribute means the property is unset.
   */
  private void set(Element e, MetadataProperty<?> property, Object value)
  {
    if (value != null)
    {
      e.setAttribute(property.getName(), StringUtil.toString(value));
    }
  }

  /**
   * Returns the parsed document itself as the named-value source. For update and create services,
   * the root must be named "update" or "create" when the web service enforces root names;
   * otherwise the request is rejected with 400. Content that is not valid XML is also reported as
   * a 400.
   */
  @Override
  public HasNamedValues parse(WebServiceBrowser webService, String content)
    throws BaseException
  {
    try
    {
      XMLDocument doc = new XMLDocument(content, false);

      OperationDefinition opDefn = webService.getOperation();
      if (opDefn instanceof ServiceDefinition)
      {
        ServiceDefinition svc = (ServiceDefinition) opDefn;

        if (svc.isUpdate())
        {
          if (webService.shouldEnforceXMLRootNodeNames())
          {
            if (!doc.getRoot()
                    .getName()
                    .equals("update"))
            {
              throw new WebServiceException(400,
                                            "The root node name is wrong. It should be update.");
            }
          }
        }
        else if (svc.isCreate())
        {
          if (webService.shouldEnforceXMLRootNodeNames())
          {
            if (!doc.getRoot()
                      .getName()
                      .equals("create"))
            {
              throw new WebServiceException(400,
                                            "The root node name is wrong. It should be create.");
            }
          }
        }
      }

      return doc;
    }
    catch (InvalidXMLException t)
    {
      throw new WebServiceException(400,
                                    "Request is not valid XML.",
                                    t);
    }
  }

  @Override
  protected String getEntitiesAffectedContent(int numEntitiesAffected)
  {
    // The count is written as text on the success root.
    XMLDocument doc = new XMLDocument();
    Element root = doc.getRoot();
    root.setName(ELEMENT_SUCCESS);
    root.setAttribute("rowsAffected", "" + numEntitiesAffected);
    return doc.toXML();
  }

  @Override
  protected String getActionResponseContent(int numEntitiesAffected,
                                            Object svcResponse)
  {
    // The service result goes in a response attribute as text. An entity result is also rendered
    // as a nested element, linked to its canonical URL through formatURL.
    XMLDocument doc = new XMLDocument();
    Element root = doc.getRoot();
    root.setName(ELEMENT_SUCCESS);
    root.setAttribute("rowsAffected", "" + numEntitiesAffected);
    root.setAttribute("response", StringUtil.toString(svcResponse));

    if (svcResponse instanceof Entity)
    {
      String name = getSimpleClassName(((Entity) svcResponse).getDefinition());
      // rootEntity is false, so the per-definition include flags apply, and the given URL becomes
      // the href.
      Element entity = createElement(name,
                                     (Entity) svcResponse,
                                     false,
                                     formatURL(((Entity) svcResponse).getURL(getContext())),
                                     getRequestedAttributes(),
                                     false);
      root.addChild(entity);
    }

    return doc.toXML();
  }

  @Override
  protected String getActionsAvailableContent(Entity entity)
  {
    // The namespace is declared unconditionally here, since every action element carries xlink
    // attributes.
    XMLDocument doc = new XMLDocument();
    Element root = doc.getRoot();
    root.setName("actions");
    root.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");

    for (ActionDefinition actionDefn : entity.getAvailableActions(true))
    {
      Element child = root.addChild("action");
      child.setValue("label", actionDefn.getFormLabel());
      child.setValue("description", actionDefn.getDescription());

      // Each action's link is the entity's canonical URL plus "/actions/" plus the action's URI
      // name.
      String actionsURL = entity.getURL(getContext()).toExternalForm() + "/" +
                          "actions" + "/" + actionDefn.getUriName();


      child.setAttribute(XLINK_HREF, actionsURL);
      child.setAttribute(XLINK_TYPE, XLINK_TYPE_SIMPLE);

      Element inputs = child.addChild("inputs");
      for (Attribute input : actionDefn.getInputsInOrder(true))
      {
        // Inputs use the reduced property set meant for operation inputs.
        inputs.addChild(createElement(input, true));

      }
      // output stays null when the action defines no output type.
      String output = null;
      if (actionDefn.getOutput() != null)
      {
        output = getTypeName(actionDefn.getOutput());
      }

      child.setValue("output", output);
    }
    return doc.toXML();
  }

  @Override
  protected String getCreateContent(String location)
  {
    // The location of the created resource is returned on the success root.
    XMLDocument doc = new XMLDocument();
    Element root = doc.getRoot();
    root.setName(ELEMENT_SUCCESS);
    root.setAttribute("location", location);
    return doc.toXML();
  }

  /**
   * Get the attribute name to use in the XML. For subclasses to override.
   *
   * @param attribute
   * @return
   */
  protected String getAttributeName(Attribute attribute)
  {
    // Used for data attribute and element names in read output and for metadata names, so an
    // override renames both consistently.
    return attribute.getName();
  }

  /**
   * Get the type name. For subclasses to override.
   *
   * @param type
   * @return
   */
  protected String getTypeName(Type type)
  {
    // Used here only for the output type of available actions.
    return type.getName();
  }

  /**
   * Get the operation name. For subclasses to override.
   *
   * @param operationDefn
   * @return
   */
  protected String getOperationName(OperationDefinition operationDefn)
  {
    // Supplies both the root element name and its name attribute in metadata output.
    return operationDefn.getName();
  }

  /**
   * Get the simple class name. For subclasses to override.
   *
   * @param entityDefn
   * @return
   */
  protected String getSimpleClassName(EntityDefinition entityDefn)
  {
    // Used for entity element names, and pluralised for the root of multi-entity and empty
    // results.
    return entityDefn.getSimpleClassName();
  }
}
