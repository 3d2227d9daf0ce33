/*
 * Describes one create, read, update or delete service on an entity type as metadata, keeping each
 * setting in a static property descriptor that the accessors read and write through the inherited
 * getValue and setValue. The service type decides the HTTP methods, the method name, the
 * permission check and the generated URI, while the custom flag switches to a stored URI matched
 * element by element in matchesCustom. commit registers the definition with its parent
 * EntityDefinition before the superclass commit runs. Serialization writes a proxy holding the
 * entity class name and service name, which is resolved on read to the matching service registered
 * on that entity.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.ui.misc.DefaultAttributeFilter;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.http.RequestMethod;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.property.AttributeProperty;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.IntegerProperty;
import com.ibm.tenx.db.metadata.property.ServiceTypeProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;
import com.ibm.tenx.db.metadata.property.WebServiceClassNameProperty;
import com.ibm.tenx.db.svc.CreateService;
import com.ibm.tenx.db.svc.DeleteService;
import com.ibm.tenx.db.svc.ReadService;
import com.ibm.tenx.db.svc.UpdateService;
import com.ibm.tenx.db.svc.impl.DefaultCreateService;
import com.ibm.tenx.db.svc.impl.DefaultDeleteService;
import com.ibm.tenx.db.svc.impl.DefaultReadService;
import com.ibm.tenx.db.svc.impl.DefaultUpdateService;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Metadata for a service related to an entity type.
 */
public class ServiceDefinition extends OperationDefinition {

  public static final BooleanProperty ALLOW_PARTIAL_UPDATES = new BooleanProperty(
      MetadataType.OPERATION, "allow-partial-updates", MetadataMessages.ALLOW_PARTIAL_UPDATES, false);
  public static final BooleanProperty ALLOW_BULK_OPERATION = new BooleanProperty(
      MetadataType.OPERATION, "allow-bulk-operation", MetadataMessages.ALLOW_BULK_OPERATION, true);
  public static final BooleanProperty CUSTOM = new BooleanProperty(MetadataType.OPERATION,
      "custom", MetadataMessages.CUSTOM);
  /**
   * Holds attribute names joined by commas, as written by setExposedAttributes and split again by
   * getExposedAttributes.
   */
  public static final StringProperty EXPOSED_ATTRIBUTES = new StringProperty(
      MetadataType.OPERATION, "exposed-attributes", MetadataMessages.EXPOSED_ATTRIBUTES, false);
  public static final AttributeProperty UNIQUE_ATTRIBUTE = new AttributeProperty(
      MetadataType.OPERATION, "unique-attribute", MetadataMessages.UNIQUE_ATTRIBUTE, false, null);
  public static final BooleanProperty INCLUDE_HREF = new BooleanProperty(MetadataType.OPERATION,
      "include-href", MetadataMessages.INCLUDE_HREF, true);
  public static final BooleanProperty INCLUDE_ID = new BooleanProperty(MetadataType.OPERATION,
      "include-id", MetadataMessages.INCLUDE_ID, true);
  public static final BooleanProperty INCLUDE_REF = new BooleanProperty(MetadataType.OPERATION,
      "include-ref", MetadataMessages.INCLUDE_REF, true);
  public static final BooleanProperty INCLUDE_TITLE = new BooleanProperty(MetadataType.OPERATION,
      "include-title", MetadataMessages.INCLUDE_TITLE, true);
  public static final IntegerProperty MAX_ENTITIES = new IntegerProperty(MetadataType.OPERATION,
      "max-entities", null, MetadataMessages.MAX_ENTITIES, true, 1000);
  public static final BooleanProperty REQUIRE_BULK_CONFIRMATION = new BooleanProperty(
      MetadataType.OPERATION, "require-bulk-confirmation", MetadataMessages.REQUIRE_BULK_CONFIRMATION);
  public static final ServiceTypeProperty TYPE = new ServiceTypeProperty();
  public static final StringProperty URI = new StringProperty(MetadataType.OPERATION, "uri",
      MetadataMessages.URI, true, 100);
  public static final WebServiceClassNameProperty WEB_SERVICE_CLASS_NAME = new WebServiceClassNameProperty(
      MetadataType.OPERATION, "web-service-class-name", MetadataMessages.WEB_SERVICE_CLASS_NAME);

  static {
    ALLOW_PARTIAL_UPDATES.setDescription(MetadataMessages.ALLOW_PARTIAL_UPDATES_DESCRIPTION);
    WEB_SERVICE_CLASS_NAME.setDescription(MetadataMessages.WEB_SERVICE_CLASS_NAME_DESCRIPTION);
    REQUIRE_BULK_CONFIRMATION.setDescription(MetadataMessages.REQUIRE_BULK_CONFIRMATION_DESCRIPTION);
    URI.setDescription(MetadataMessages.URI_DESCRIPTION);
    UNIQUE_ATTRIBUTE.setDescription(MetadataMessages.UNIQUE_ATTRIBUTE_DESCRIPTION);
    // The filter offers only attributes whose isUnique() is true as choices for this property.
    UNIQUE_ATTRIBUTE.setFilter(new UniqueAttributeFilter());
  }

  /**
   * Used for definitions kept in a repository; the package-private constructor below builds an
   * enabled definition attached directly to an entity with no repository.
   */
  public ServiceDefinition(MetadataRepository repository) {
    super(MetadataType.SERVICE, repository, EntityDefinition.SERVICES);
  }

  ServiceDefinition(EntityDefinition entityDefn, ServiceType type) {
    super(MetadataType.SERVICE, null, EntityDefinition.SERVICES);
    setEnabled(true);
    setParent(entityDefn);
    setType(type);
  }

  public Attribute getUniqueAttribute() {
    return getValue(UNIQUE_ATTRIBUTE);
  }

  @Override
  public void setDefaults() {
    super.setDefaults();
    // A newly defaulted definition is a CREATE service until its type is changed.
    setType(ServiceType.CREATE);
  }

  public boolean isBulkOperationEnabled() {
    return getValue(ALLOW_BULK_OPERATION);
  }

  public boolean requiresBulkConfirmation() {
    return getValue(REQUIRE_BULK_CONFIRMATION);
  }

  public List<Attribute> getExposedAttributes() {
    // A null stored value gives an empty list. Names the entity does not declare are dropped, so
    // "name,age,bogus" yields only name and age; names are not trimmed, so a space after a comma
    // stays part of the looked-up name.
    String exposedAttributes = getValue(EXPOSED_ATTRIBUTES);
    List<Attribute> exposedAttributesList = new ArrayList<Attribute>();
    if (exposedAttributes != null) {
      EntityDefinition entityDefn = getEntityDefinition();
      for (String name : exposedAttributes.split(",")) {
        if (entityDefn.declaresAttribute(name)) {
          exposedAttributesList.add(entityDefn.getAttribute(name));
        }
      }
    }
    return exposedAttributesList;
  }

  public void setExposedAttributes(Collection<Attribute> exposedAttributes) {
    // Attributes are joined by name in iteration order, so [name, age] is stored as "name,age"; a
    // null or empty collection stores an empty string, which reads back as an empty list.
    StringBuffer sb = new StringBuffer();
    if (exposedAttributes != null) {
      for (Attribute attribute : exposedAttributes) {
        if (sb.length() > 0) {
          sb.append(",");
        }
        sb.append(attribute.getName());
      }
    }
    setValue(EXPOSED_ATTRIBUTES, sb.toString());
  }

  public void setExposed(Attribute attribute, boolean exposed) {
    List<Attribute> exposedAttributes = getExposedAttributes();
    if (exposed) {
      // An empty list already exposes every attribute, so it stays as it is.
      if (!exposedAttributes.isEmpty() && !exposedAttributes.contains(attribute)) {
        exposedAttributes.add(attribute);
        setExposedAttributes(exposedAttributes);
      }
    } else {
      if (exposedAttributes.isEmpty()) {
        // Currently exposing everything - need to expose everything except this attribute
        Iterator iterator = getEntityDefinition().getAttributes().iterator();
        while (iterator.hasNext()) {
          Attribute anAttribute = (AttributeDefinition)iterator.next();
          if (!attribute.equals(anAttribute)) {
            exposedAttributes.add(anAttribute);
          }
        }
        setExposedAttributes(exposedAttributes);
      }
      else {
        // Hiding an attribute that is not in the explicit list changes nothing and writes nothing.
        if (exposedAttributes.contains(attribute)) {
          exposedAttributes.remove(attribute);
          setExposedAttributes(exposedAttributes);
        }
      }
    }
  }

  public int getMaxEntities() {
    return getValue(MAX_ENTITIES);
  }

  public void setMaxEntities(int maxEntities) {
    setValue(MAX_ENTITIES, maxEntities);
  }

  public ServiceType getType() {
    return getValue(TYPE);
  }

  public void setType(ServiceType type) {
    setValue(TYPE, type);
  }

  public String getWebServiceClassName() {
    return getValue(WEB_SERVICE_CLASS_NAME);
  }

  public void setWebServiceClassName(String webServiceClassName) {
    setValue(WEB_SERVICE_CLASS_NAME, webServiceClassName);
  }

  public boolean isCreate() {
    return getType() == ServiceType.CREATE;
  }

  public boolean isRead() {
    return getType() == ServiceType.READ;
  }

  public boolean isUpdate() {
    return getType() == ServiceType.UPDATE;
  }

  public boolean isDelete() {
    return getType() == ServiceType.DELETE;
  }

  @Override
  public void commit() throws BaseException {
    // Ensure that the service definition is added to the entity
    EntityDefinition entityDefn = (EntityDefinition)getParent();
    // The contains check keeps repeated commits from adding the definition twice, and adding it
    // first means the parent already lists it when the superclass commit runs. The parent must be
    // an EntityDefinition or the cast throws ClassCastException.
    if (!entityDefn.getServices().contains(this)) {
      entityDefn.addService(this);
    }
    super.commit();
  }

  @SuppressWarnings("unchecked")
  public CreateService<? extends Entity> newCreateService() {
    // The cast checks only the raw interface, so if newInstance returns an object that is not a
    // CreateService this throws ClassCastException; the same holds for the three methods below.
    return (CreateService<? extends Entity>)newInstance();
  }

  @SuppressWarnings("unchecked")
  public ReadService<? extends Entity> newReadService() {
    return (ReadService<? extends Entity>)newInstance();
  }

  @SuppressWarnings("unchecked")
  public UpdateService<? extends Entity> newUpdateService() {
    return (UpdateService<? extends Entity>)newInstance();
  }

  @SuppressWarnings("unchecked")
  public DeleteService<? extends Entity> newDeleteService() {
    return (DeleteService<? extends Entity>)newInstance();
  }

  @Override
  public String getMethodName() {
    // A null type makes the switch itself throw NullPointerException before any case is tried; the
    // same holds for the other switches on getType.
    switch (getType()) {
      case CREATE:
        return "create";
      case DELETE:
        return "delete";
      case READ:
        return "read";
      case UPDATE:
        return "update";
      default:
        throw new BaseRuntimeException();
    }
  }

  @Override
  public boolean isDefaultImplementation() {
    String className = getClassName();
    if (className == null) {
      return false;
    }
    // True for any of the four default service classes, whether or not it matches this
    // definition's type.
    return className.equals(DefaultCreateService.class.getName())
        || className.equals(DefaultReadService.class.getName())
        || className.equals(DefaultUpdateService.class.getName())
        || className.equals(DefaultDeleteService.class.getName());
  }

  @Override
  public boolean isDefaultInterface() {
    String className = getInterface();
    if (className == null) {
      return false;
    }
    // True for any of the four generic service interfaces, again without checking it against the
    // type.
    return className.equals(CreateService.class.getName())
        || className.equals(ReadService.class.getName())
        || className.equals(UpdateService.class.getName())
        || className.equals(DeleteService.class.getName());
  }

  @Override
  public boolean isGranted() {
    // Permission comes from the owning entity's grant for the matching operation.
    switch (getType()) {
      case CREATE:
        return getEntityDefinition().isCreateGranted();
      case DELETE:
        return getEntityDefinition().isDeleteGranted();
      case READ:
        return getEntityDefinition().isReadGranted();
      case UPDATE:
        return getEntityDefinition().isUpdateGranted();
      default:
        throw new BaseRuntimeException();
    }
  }

  @Override
  public Collection<RequestMethod> getSupportedMethods() {
    // Order is primary method, then HEAD for reads only, then OPTIONS: READ gives [GET, HEAD,
    // OPTIONS] and UPDATE gives [PUT, OPTIONS].
    List<RequestMethod> supportedMethods = new ArrayList<RequestMethod>();
    supportedMethods.add(getPrimaryMethod());
    if (getType() == ServiceType.READ) {
      supportedMethods.add(RequestMethod.HEAD);
    }
    supportedMethods.add(RequestMethod.OPTIONS);
    return supportedMethods;
  }

  @Override
  public RequestMethod getPrimaryMethod() {
    switch (getType()) {
      case CREATE:
        return RequestMethod.POST;
      case DELETE:
        return RequestMethod.DELETE;
      case READ:
        return RequestMethod.GET;
      case UPDATE:
        return RequestMethod.PUT;
      default:
        throw new BaseRuntimeException();
    }
  }

  public String getURI() {
    if (isCustom()) {
      // A custom service returns its stored URI as it is, with no entity prefix.
      return getValue(URI);
    }
    StringBuffer sb = new StringBuffer();
    // The suffix is appended straight after the entity URI with no separator added. DELETE and
    // UPDATE add ":id"; CREATE keeps the bare entity URI.
    sb.append(getEntityDefinition().getURI());
    switch (getType()) {
      case DELETE:
      case UPDATE:
        sb.append(":id");
        break;
      case READ:
        // The entity's default read service keeps the bare entity URI; another read service with a
        // URI name "open" gets "?_query=open" appended so it can be told apart.
        if (getEntityDefinition().getDefaultReadServiceDefinition(true) != this) {
          if (getUriName() != null) {
            sb.append("?_query=");
            sb.append(getUriName());
          }
        }
        break;
      default:
        break;
    }
    return sb.toString();
  }

  @Override
  public URL getURL(URL context) {
    // Joins context and URI with exactly one slash: a context ending in "app" or "app/" and a URI
    // of "/orders" or "orders" all give "app/orders".
    StringBuffer url = new StringBuffer();
    url.append(context.toExternalForm());
    if (!url.toString().endsWith("/")) {
      url.append("/");
    }
    String uri = getURI();
    if (uri.startsWith("/")) {
      uri = uri.substring(1);
    }
    url.append(uri);
    try {
      return new URL(url.toString());
    }
    catch (MalformedURLException e) {
      // A malformed result is rethrown unchecked, so callers see no checked exception.
      throw new BaseRuntimeException(e);
    }
  }

  public boolean includeRef() {
    // All three must hold: the service property, the global setting from MetadataManager, and not
    // being custom, so a custom service never includes ref; the three methods below follow the
    // same rule for href, id and title.
    return getBoolean(INCLUDE_REF) && MetadataManager.getInstance().getProperties().includeRef() && !isCustom();
  }

  public boolean includeHref() {
    return getBoolean(INCLUDE_HREF) && MetadataManager.getInstance().getProperties().includeHref() && !isCustom();
  }

  public boolean includeId() {
    return getBoolean(INCLUDE_ID) && MetadataManager.getInstance().getProperties().includeId() && !isCustom();
  }

  public boolean includeTitle() {
    return getBoolean(INCLUDE_TITLE) && MetadataManager.getInstance().getProperties().includeTitle() && !isCustom();
  }

  public boolean allowPartialUpdates() {
    return getBoolean(ALLOW_PARTIAL_UPDATES);
  }

  public boolean matches(HttpServletRequest request, String relativeURI) {
    if (isCustom()) {
      return matchesCustom(request, relativeURI);
    }
    // Generic prefix matching on the entity URI
    return relativeURI.toLowerCase().startsWith(getEntityDefinition().getURI().toLowerCase());
  }

  private boolean matchesCustom(HttpServletRequest request, String relativeURI) {
    // Compares path elements one by one after splitting both sides on '/', then checks fixed query
    // parameters against the request. For a custom URI "orders/{id}/items?status=open", the path
    // "orders/7/items" matches when the request parameter status is "open" and fails when it is
    // "closed" or when the path has a different number of elements.
    List<String> givenElements = parse(relativeURI);
    String uri = getURI();
    int index = uri.indexOf("?");
    boolean hasParameters = index != -1;
    boolean allElementsMatch = true;
    boolean allParametersMatch = true;
    if (hasParameters) {
      // Pull off the parameters - we'll deal with them separately
      uri = uri.substring(0, index);
    }
    List<String> ourElements = parse(uri);
    if (givenElements.size() == ourElements.size()) {
      // Check to ensure each element matches - parameter elements like {foo} or
      // :bar match by default
      int numElements = ourElements.size();
      for (int i = 0; i < numElements; i++) {
        String ourElement = ourElements.get(i);
        if (ourElement.startsWith(":") || ourElement.startsWith("{")) {
          // Parameter - always matches by default
        }
        else if (ourElement.equalsIgnoreCase(givenElements.get(i))) {
          // Matches because it is the same
        }
        else {
          // If any element does not match, we don't match
          allElementsMatch = false;
          break;
        }
      }
      if (allElementsMatch && hasParameters) {
        // Now handle parameters
        List<String> parameters = StringUtil.toList(getURI().substring(index + 1), '&');
        for (String parameter : parameters) {
          index = parameter.indexOf("=");
          if (index == -1) {
            // Parameter without verification value - always matches by default
          }
          else {
            String paramName = parameter.substring(0, index);
            if (paramName.startsWith(":") || paramName.startsWith("{")) {
              // Parameter - always matches by default
            }
            else {
              // The value must match for any non-parameters
              String paramValue = parameter.substring(index + 1);
              String givenValue = request.getParameter(paramName);
              // A fixed parameter's value from the URI must equal the request parameter of the
              // same name.
              if (!ObjectUtil.equals(paramValue, givenValue)) {
                allParametersMatch = false;
                break;
              }
            }
          }
        }
      }
    }
    else {
      // If the number of elements in the uri are different, it can't match
      allElementsMatch = false;
    }
    return allElementsMatch && allParametersMatch;
  }

  public static List<String> parse(String uri) {
    // Splits on '/', trims, and drops empty pieces, so " /a//b/ " gives [a, b] and a leading or
    // trailing slash never changes the element count. A null URI gives an empty list.
    List<String> elements = new ArrayList<String>();
    if (uri != null) {
      for (String element : uri.split("[/]")) {
        element = element.trim();
        if (element.length() > 0) {
          elements.add(element);
        }
      }
    }
    return elements;
  }

  public boolean isCustom() {
    return getBoolean(CUSTOM);
  }

  public void setCustom(boolean custom) {
    setValue(CUSTOM, custom);
  }

  @Override
  public boolean includesVersion() {
    // Custom services never include a version, whatever the superclass would return.
    if (isCustom()) {
      return false;
    }
    return super.includesVersion();
  }

  @Override
  public boolean requiresVersion() {
    // Custom services never require a version either.
    if (isCustom()) {
      return false;
    }
    return super.requiresVersion();
  }

  public boolean isDefault() {
    switch (getType()) {
      case CREATE:
        // Compares by identity with the entity's default definition for this service type.
        return getEntityDefinition().getDefaultCreateServiceDefinition(true) == this;
      case DELETE:
        return getEntityDefinition().getDefaultDeleteServiceDefinition(true) == this;
      case READ:
        return getEntityDefinition().getDefaultReadServiceDefinition(true) == this;
      case UPDATE:
        return getEntityDefinition().getDefaultUpdateServiceDefinition(true) == this;
      default:
        throw new BaseRuntimeException();
    }
  }

  private Object writeReplace() {
    // The lookup makes sure metadata for the entity can be found before a proxy that depends on it
    // is written; if anything at all is thrown, this object is serialized directly instead.
    try {
      // Doing this as a test to ensure everything is initialized
      MetadataManager.getInstance().getType(getEntityDefinition().getClassName());
      return new ServiceDefinitionProxy(getEntityDefinition().getClassName(), getName());
    }
    catch (Throwable t) {
      // Oops, something blew up during initialization.
      return this;
    }
  }

  // Serialization proxy
  private final static class ServiceDefinitionProxy implements Serializable {
    private String _declaredBy;
    private String _name;
    private ServiceDefinitionProxy(String declaredBy, String name) {
      _declaredBy = declaredBy;
      _name = name;
    }
    private Object readResolve() {
      // Finds the registered service with the same name on the entity; the first match wins, and
      // no match throws BaseRuntimeException.
      EntityDefinition entityDefn = (EntityDefinition)MetadataManager.getInstance().getType(_declaredBy);
      for (ServiceDefinition svcDefn : entityDefn.getServices()) {
        if (svcDefn.getName().equals(_name)) {
          return svcDefn;
        }
      }
      throw new BaseRuntimeException();
    }
  }

  private final static class UniqueAttributeFilter extends DefaultAttributeFilter {
    public UniqueAttributeFilter() {
      super(false);
    }

    @Override
    public boolean isValidToDisplay(Attribute attribute) {
      return attribute.isUnique();
    }
  }

}
