/*
 * Turns parsed XML elements or Gson JSON trees into Entity objects for requests that read
 * entities. Subclasses supply newInstance for the top-level type and for related types by
 * attribute name, and that choice decides which names count as related entities. Both createEntity
 * overloads sort each field by shape into a coded enum value, a currency value, a plain field or
 * nested related entities, and they recurse through helper methods. Every top-level or related
 * entity gets the request's user name and password under "requestUsername" and "requestPassword".
 * When hasNeedToMakeFurtherRequest returns true for a parsed related list, a RelatedPojoProxy is
 * stored in its place.
 */
package com.ibm.tenx.ws.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ibm.tenx.ws.client.http.RequestMethod;
import com.ibm.tenx.ws.client.xml.Element;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Request object with entity parsing capability
 * 
 */
public abstract class RequestWithEntityParsing<E extends Entity>
  extends ServiceRequest
{
  
  /**
   * When false, attributes of the top-level XML element are ignored and only child elements supply
   * fields, unless a nested child carries xlink:href.
   */
  private boolean _fieldsAreAttributes;

  protected RequestWithEntityParsing(String baseURL, RequestMethod method)
  {
    super(baseURL, method);
  }

  public boolean isFieldsAreAttributes()
  {
    return _fieldsAreAttributes;
  }

  public void setFieldsAreAttributes(boolean fieldsAreAttributes)
  {
    _fieldsAreAttributes = fieldsAreAttributes;
  }


  /**
   * Creates an instance of E from the given XML.
   * 
   * @param element the element from which to create an E instance
   * @return new object (pojo) containing the element data, or null if it has none
   */
  E createEntity(Element element)
  {
    E pojo = newInstance();
    // Credentials are set before parsing, so even an entity that ends up discarded holds them.
    pojo.set("requestUsername", getUserName());
    pojo.set("requestPassword", getPassWord());

    boolean addPojo = false;
    if (isFieldsAreAttributes()) {
      for (com.ibm.tenx.ws.client.xml.Attribute att : element.getAttributes()) {
        // Attributes whose names start with "xlink" are skipped and don't count toward addPojo, so
        // an element with only xlink attributes and no children gives null.
        if (!att.getName().startsWith("xlink")) {
          // take care to exclude xlink attributes
          pojo.set(att.getName(), att.getValue());
          addPojo = true;
        }
      }
    }
    
    if (pojo.getMap().containsKey("_id")) {
      pojo.getMap().put("id", pojo.getMap().get("_id"));
    }

    // Any child element makes the entity count as data, even if every child is a related entity.
    if(element.getChildCount() != 0) {
      addPojo = true;
      for (Element grandChild : element.getChildren()){
        // Order matters: a "code" attribute wins over currency attributes, and both checks come
        // before the plain-field test, so such children are never stored as text.
        if (grandChild.hasAttribute("code")){
          addConstrainedValue(pojo, grandChild.getName(),grandChild);
        }
        else if (grandChild.hasAttribute("currency") && grandChild.hasAttribute("value")) {
          setCurrencyValue(pojo, grandChild.getName(), grandChild);
        }
        else if (isBasicAttribute(grandChild.getName(), null)) {
          // field given as a child element
          pojo.set(grandChild.getName(), grandChild.getText());
        }
        else {
          //This grandchild's getName() is a collection pojo
          addCollectionPojo(grandChild, pojo);
        }
      }
    }
    // Null signals an element with no usable attribute or child, which callers skip.
    return addPojo ? pojo : null;
  }

  private void addCollectionPojo(Element grandChild, E readPojo)
  {
    // Leaves readPojo untouched when the subclass maps no related type to this name.
    Entity e = newInstance(grandChild.getName());
    if (e == null) {
      return;
    }
    List<Entity> collection = new ArrayList<Entity>();
    Entity entity = newInstance(grandChild.getName());
    // With no mapping, the parent's getter return type is checked by reflection. ONE_TO_MANY
    // always counts as a list and UNMAPPED asks the entity. Any other relationship, such as
    // MANY_TO_ONE, is read as a single object.
    Relationship type = entity.getMapping();
    boolean isCollection = false;
    if(type == null) {
      isCollection = isCollection(readPojo, grandChild.getName());
    }
    else if(type == Relationship.ONE_TO_MANY) {
      isCollection = true;
    }
    else if(type == Relationship.UNMAPPED) {
      isCollection = entity.isCollection();
    }
    // child is a collection, iterate through its children
    if (isCollection && 
        grandChild.getChildCount() > 0)
    {
      // Each child of a list wrapper becomes its own instance. For example,
      // <orders><order/><order/></orders> gives two entries, each of the type mapped to "orders".
      for (Element child : grandChild.getChildren()) {
        Entity pojo = newInstance(grandChild.getName());
        pojo.set("requestUsername", getUserName());
        pojo.set("requestPassword", getPassWord());
        boolean addPojo = createPojoFromElement(child, pojo);
        if(addPojo) {
          collection.add(pojo);
        }
      }
    }
    // child is a single object
    else {
      // A single object, or a list wrapper with no children, is parsed from the element itself.
      Entity pojo = newInstance(grandChild.getName());
      pojo.set("requestUsername", getUserName());
      pojo.set("requestPassword", getPassWord());
      boolean addPojo = createPojoFromElement(grandChild, pojo);
      if(addPojo) {
        collection.add(pojo);
      }
    }
    
    // The proxy keeps only the first entry's class and link. Otherwise the list itself is stored,
    // even for one object.
    if(hasNeedToMakeFurtherRequest(collection)) {
      readPojo.set(grandChild.getName(), new RelatedPojoProxy(collection.get(0).getClass(), collection.get(0).getLink(),this));
    }
    else {
      // set collection
      readPojo.set(grandChild.getName(), collection);
    }
  }

  private boolean createPojoFromElement(Element child, Entity pojo)
  {
    boolean addPojo = false;
    // An xlink:href makes a link-only reference keep its attributes and count as data. Unlike
    // createEntity(Element), xlink attributes are kept here.
    if(isFieldsAreAttributes() || child.hasAttribute("xlink:href")) {
      // child entity has fields as attributes
      for (com.ibm.tenx.ws.client.xml.Attribute att : child.getAttributes()) {
        pojo.set(att.getName(), att.getValue());
        addPojo = true;
      }
    }
    if (pojo.getMap().containsKey("_id")) {
      pojo.getMap().put("id", pojo.getMap().get("_id"));
    }
    if(child.getChildCount() != 0) {
      addPojo = true;
      for (Element c : child.getChildren()) {
        if (c.hasAttribute("code")){
          addConstrainedValue(pojo, c.getName(), c);
        }
        else if (c.hasAttribute("currency") && c.hasAttribute("value")) {
          setCurrencyValue(pojo, c.getName(), c);
        }
        else if (isBasicAttribute(c.getName(), pojo)) {
          // child entity has fields as elements
          pojo.set(c.getName(), c.getText());
        }
        else {
          //child is a collection pojo
          addCollectionToCollection(c, pojo);
        }
      }
    }
    return addPojo;
  }

  /**
   * With no pojo, a name is basic when the subclass returns no related instance for it. With a
   * pojo, it is basic when Entity.getPojo finds nothing or throws a RuntimeException.
   */
  private boolean isBasicAttribute(String attribute, Entity pojo)
  {
    boolean isBasic;
    if(pojo == null) {
      isBasic = (newInstance(attribute) == null);
    }
    else {
      try {
        isBasic = Entity.getPojo(pojo, attribute) == null;
      }
      catch(RuntimeException ex) {
        isBasic = true;
      }
    }
    return isBasic;
  }

  private void addCollectionToCollection(Element furtherDescendent, Entity readPojo)
  {
    List<Entity> collection = new ArrayList<Entity>();
    // Nested types come from Entity.getPojo on the parent, with no reflection fallback, so a null
    // mapping is read as a single object.
    Entity entity = Entity.getPojo(readPojo, furtherDescendent.getName());
    Relationship relation = entity.getMapping();
    boolean isCollection = false;
    if(relation == Relationship.ONE_TO_MANY) {
      isCollection = true;
    }
    else if(relation == Relationship.UNMAPPED) {
      isCollection = entity.isCollection();
    }
    // child is a collection, iterate through its children
    if (isCollection && 
        furtherDescendent.getChildCount() > 0)
    {
      for (Element child : furtherDescendent.getChildren()) {
        Entity pojo = Entity.getPojo(readPojo, furtherDescendent.getName());
        pojo.set("requestUsername", getUserName());
        pojo.set("requestPassword", getPassWord());
        boolean addPojo = createPojoFromElement(child, pojo);
        if(addPojo) {
          collection.add(pojo);
        }
      }
    }
    // child is a single object
    else {
      Entity pojo = Entity.getPojo(readPojo, furtherDescendent.getName());
      pojo.set("requestUsername", getUserName());
      pojo.set("requestPassword", getPassWord());
      boolean addPojo = createPojoFromElement(furtherDescendent, pojo);
      if(addPojo) {
        collection.add(pojo);
      }
    }
    // set collection
    readPojo.set(furtherDescendent.getName(), collection);
  }

  private void addConstrainedValue(Entity pojo, String key, Element value)
  {
    // The enum name is the key with its first letter upper-cased: key "status" with code "A" asks
    // getEnum for "Status" and "A". An empty key makes charAt(0) throw.
    String enumName = Character.toUpperCase(key.charAt(0)) + key.substring(1);
    String code = value.getAttribute("code").getValue();
    Object o = pojo.getEnum(pojo, enumName, code);
    pojo.set(key, o);
  }

  /**
   * A null attribute builds the top-level type E; otherwise the subclass's related type for that
   * name is built, and null is returned if there is none. The value must be a JSON object.
   */
  Entity createEntity(String attribute, JsonElement value)
  {
    Entity pojo = null;
    if(attribute == null) {
      pojo = newInstance();
    }
    else  {
      pojo = newInstance(attribute);
    }
    if(pojo == null) {
      return null;
    }
    pojo.set("requestUsername", getUserName());
    pojo.set("requestPassword", getPassWord());
    boolean addPojo = false;
    JsonObject obj = value.getAsJsonObject();
    for (Map.Entry<String, JsonElement> item : obj.entrySet()) {
      JsonElement v = item.getValue();

      // An explicit JSON null is stored and still counts as data, so {"name": null} yields an
      // entity.
      if (v == null || v.isJsonNull()) {
        pojo.set(item.getKey(), null);
        addPojo = true;
      }
      else if (v.isJsonPrimitive()) {
        // basic value attribute
        JsonPrimitive primitive = v.getAsJsonPrimitive();
        // Booleans and numbers keep their Gson types; strings and any other primitive are stored
        // as strings.
        if (primitive.isBoolean()) {
          pojo.set(item.getKey(), primitive.getAsBoolean());
        }
        else if (primitive.isNumber()) {
          pojo.set(item.getKey(), primitive.getAsNumber());
        }
        else {
          pojo.set(item.getKey(), primitive.getAsString());
        }
        addPojo = true;
      }
      else if (attribute == null) {
        // this is an instance of E, and this attribute is a related Entity(pojo)
        addCollectionPojoIfAppropriate(pojo, item.getKey(), v);
        // At the top level, every non-primitive field counts as data even if nothing is stored, as
        // happens for "actions".
        addPojo = true;
      }
      else if (v.isJsonObject()) {
        JsonObject o = v.getAsJsonObject();
        // For nested entities the currency check precedes the code check, the reverse of the
        // top-level order.
        if (o.has("currency") && o.has("value")) {
          setCurrencyValue(pojo, item.getKey(), o);
        }
        else if(o.has("code")) {
          addConstrainedValue(pojo, item.getKey(), o);
        }
        else {
          List<Entity> higherCollection = new ArrayList<Entity>();
          addCollectionToCollectionPojo(pojo, item.getKey(), v, higherCollection);
        }
        addPojo = true;
      }
      else if(v.isJsonArray()) {
        // this is a collection
        JsonArray array2 = v.getAsJsonArray();
        // All array entries share one list. An empty array sets nothing and adds no data flag.
        List<Entity> higherCollection = new ArrayList<Entity>();
        for (JsonElement el : array2) {
          addPojo = true;
          JsonObject o = el.getAsJsonObject();
          addCollectionToCollectionPojo(pojo, item.getKey(), o, higherCollection);
        }
      }
    }
    return addPojo ? pojo : null;
  }

  private void addCollectionPojoIfAppropriate(Entity pojo, String key, JsonElement value)
  {
    // Only objects and arrays get here; other kinds are ignored.
    if(value.isJsonObject()) {
      JsonObject obj = value.getAsJsonObject();
      if(obj.has("code")) {
        addConstrainedValue(pojo, key, value);
      }
      else if(obj.has("currency") && obj.has("value")) {
        setCurrencyValue(pojo, key, obj);
      }
      else if(key.equals("createdBy") || key.equals("modifiedBy")) {
        // Takes the same path as the final branch.
        addCollectionPojo(pojo, key, value);
      }
      else if(key.equals("actions")) {
        // actions are not read into the pojo
      }
      else {
        addCollectionPojo(pojo, key, value);
      }
    }
    else if(value.isJsonArray())  {
      addCollectionPojo(pojo, key, value);
    }
  }

  /**
   * The JSON amount is read as a Number and the optional date as a string.
   */
  private void setCurrencyValue(Entity pojo, String key, JsonObject obj)
  {
    String currency = obj.get("currency").getAsString();
    Number amount = obj.get("value").getAsNumber();
    String date = null;
    if(obj.has("date")) {
      date = obj.get("date").getAsString();
    }
    pojo.set(key, new CurrencyValue(currency, amount, date));
  }
  
  private void setCurrencyValue(Entity pojo, String key, Element element)
  {
    String value = element.getAttributeValue("value");
    String currency = element.getAttributeValue("currency");
    String date = null;
    if(element.hasAttribute("date")) {
      date = element.getAttributeValue("date");
    }
    // Stores under the element's name; callers pass that name as key. Unlike the JSON overload,
    // the amount stays a string.
    pojo.set(element.getName(), new CurrencyValue(currency, value, date));
  }

  private void addCollectionPojo(Entity readPojo, String attribute, JsonElement value)
  {
    List<Entity> collection = new ArrayList<Entity>();
    // Arrays always store the list, even an empty one; only a single object can become a proxy.
    if (value.isJsonArray()) {
      // this is a collection
      JsonArray array = value.getAsJsonArray();
      for (JsonElement e : array) {
        Entity pojo = createEntity(attribute, e);
        if (pojo != null) {
          collection.add(pojo);
        }
      }
      // set collection
      readPojo.set(attribute, collection);
    }
    // this is a single related instance
   else {
      Entity pojo = createEntity(attribute, value);
      if (pojo != null) {
        collection.add(pojo);
      }
      if(hasNeedToMakeFurtherRequest(collection)) {
        readPojo.set(attribute, new RelatedPojoProxy(pojo.getClass(), pojo.getLink(),this));
      }
      else {
        readPojo.set(attribute, collection);
      }
    }
  }

  private void addConstrainedValue(Entity pojo, String key, JsonElement value)
  {
    String enumName = Character.toUpperCase(key.charAt(0)) + key.substring(1);
    String code = value.getAsJsonObject().get("code").getAsString();
    Object o = pojo.getEnum(pojo, enumName, code);
    pojo.set(key, o);
  }

  /**
   * Fills the entity that Entity.getPojo gives for key, recursing into nested objects and arrays.
   * It appends that entity to list when any field was found and then sets the parent's key to
   * list.
   */
  private void addCollectionToCollectionPojo(Entity pojo, String key, JsonElement value, List<Entity> list)
  {
    // The credentials go on the parent, not on collectionPojo.
    pojo.set("requestUsername", getUserName());
    pojo.set("requestPassword", getPassWord());
    Entity collectionPojo = Entity.getPojo(pojo, key);
    JsonObject obj = value.getAsJsonObject();
    boolean addPojo = false;
    
    for (Map.Entry<String, JsonElement> item : obj.entrySet()) {
      JsonElement v = item.getValue();

      if (v == null || v.isJsonNull()) {
        collectionPojo.set(item.getKey(), null);
        addPojo = true;
      }
      else if (v.isJsonPrimitive()) {
        // basic value attribute
        JsonPrimitive primitive = v.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
          collectionPojo.set(item.getKey(), primitive.getAsBoolean());
        }
        else if (primitive.isNumber()) {
          collectionPojo.set(item.getKey(), primitive.getAsNumber());
        }
        else {
          collectionPojo.set(item.getKey(), primitive.getAsString());
        }
        addPojo = true;
      }
      else if (v.isJsonObject()) {
        // this is collection pojo, and this attribute is another collection
        JsonObject o = v.getAsJsonObject();
        if(o.has("currency") && o.has("value")) {
          setCurrencyValue(collectionPojo, item.getKey(), o);
        }
        else {
          List<Entity> higherCollection = new ArrayList<Entity>();
          addCollectionToCollectionPojo(collectionPojo, item.getKey(), v, higherCollection);
        }
        addPojo = true;
      } 
      else {
        //this is a collection
        JsonArray array = v.getAsJsonArray();
        List<Entity> higherCollection = new ArrayList<Entity>();
        for (JsonElement e : array) {
          addPojo = true;
          JsonObject o = e.getAsJsonObject();
          addCollectionToCollectionPojo(collectionPojo, item.getKey(), o, higherCollection);
        }
      }
    }
    if (addPojo) {
      list.add(collectionPojo);
    }
    // Runs on every call, so after an array loop the key holds the full shared list.
    pojo.set(key, list);
  }

  protected abstract E newInstance();
  
  /**
   * Get a new instance of a related pojo from an attribute name.
   * 
   * @param attribute the name of the attribute
   * @return a related pojo of the corresponding class, or null
   */
  protected abstract Entity newInstance(String attribute);

  /**
   * Checks whether the getter named get plus the capitalized attribute returns a Collection type;
   * for example, "orders" checks getOrders(). A missing getter means not a collection, and a
   * SecurityException is rethrown unchecked.
   */
  boolean isCollection(Object pojo, String attribute)
  {
    String getMethodName = "get" + Character.toUpperCase(attribute.charAt(0)) + attribute.substring(1);
    try {
      Method method = pojo.getClass().getMethod(getMethodName);
      Class<?> returnType = method.getReturnType();
      if(!Collection.class.isAssignableFrom(returnType)) {
        return false;
      }
      return true;
    } catch (SecurityException e) {
      throw new RuntimeException(e);
    } catch (NoSuchMethodException e) {
      return false;
    }
  }
}
