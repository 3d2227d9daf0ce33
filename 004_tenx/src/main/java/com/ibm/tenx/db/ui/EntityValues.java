package com.ibm.tenx.db.ui;

import com.ibm.tenx.db.metadata.Attribute;

import java.util.LinkedHashMap;

/**
 * The values entered for one entity in an operation's input, keyed by attribute in entry order.
 * The name is the element name used when the values are written as XML (the entity's lower-cased
 * simple class name), and the key identifies an existing entity; a new entity has no key.
 */
public class EntityValues extends LinkedHashMap<Attribute, Object> {

  private static final long serialVersionUID = 1L;

  private String _name;
  private String _key;

  /**
   * A new entity has no key; setKey gives it one later.
   */
  public EntityValues(String name) {
    this(name, null);
  }

  /**
   * The name is the XML element name, e.g. "user" for an entity class named User.
   */
  public EntityValues(String name, String key) {
    _name = name;
    _key = key;
  }

  public String getName() {
    return _name;
  }

  public String getKey() {
    return _key;
  }

  public void setKey(String key) {
    _key = key;
  }
}
