package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.i18n.DefaultMessageManager;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.i18n.MessageManager;
import com.ibm.tenx.core.log.DefaultLogFactory;
import com.ibm.tenx.core.log.LoggerFactory;
import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.DBMessages;
import com.ibm.tenx.db.PersistenceSession;
import com.ibm.tenx.db.identity.DefaultIdentityGenerator;
import com.ibm.tenx.db.identity.IdentityGenerator;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.field.Field;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Handles metadata values that are stored in the definition as properties.
 */
public abstract class MetadataProperty<E> implements Comparable<MetadataProperty<?>>,
        Serializable {
  /** Map of metadata property lists by metadata element type */
  private static Map<MetadataType, List<MetadataProperty<?>>> s_propertiesByElementType = new HashMap<MetadataType, List<MetadataProperty<?>>>();
  /** Map of metadata property name lists by metadata element type */
  private static Map<MetadataType, List<String>> s_propertyNamesByType = new HashMap<MetadataType, List<String>>();
  /** Map of metadata properties by metadata element type plus key */
  private static Map<String, MetadataProperty<?>> s_propertiesByKey = new HashMap<String, MetadataProperty<?>>();
  /** Name */
  private String _name;
  /** Group label */
  private Message _group;
  /** Label */
  private Message _label;
  /** Is the value required */
  private boolean _required;
  /** Default value */
  private E _default;
  /** Text to use for null values */
  private String _nullText;
  /** Description */
  private Message _description;

  static {
    // Registering these providers in the static initializer means they exist before any subclass
    // constructor adds its own PROPERTIES entries, so they are always first in that list.
    new ServiceProviderProperty(UIMessages.SYSTEM, UIMessages.LOG_FACTORY, LoggerFactory.class,
        DefaultLogFactory.class);
    new ServiceProviderProperty(UIMessages.SYSTEM, UIMessages.MESSAGE_MANAGER, MessageManager.class,
        DefaultMessageManager.class);
    new ServiceProviderProperty(UIMessages.SYSTEM, DBMessages.IDENTITY_GENERATOR, IdentityGenerator.class,
        DefaultIdentityGenerator.class);

    // Create a persistence session once; any failure is ignored
    try {
      // Creating a session here may itself register further metadata properties; any Throwable is
      // swallowed so class loading never fails because of it.
      PersistenceSession.newInstance();
    } catch (Throwable t) {
      // Don't care
    } finally {
      // Don't pollute the last persistence session with the one created
      PersistenceSession.clearLast();
    }
  }

  /**
   * Constructor
   *
   * @param type element type
   * @param name property name
   * @param label property label
   * @param required is this required
   */
  protected MetadataProperty(MetadataType type, String name, Message label, boolean required) {
    _name = name;
    _label = label;
    _required = required;

    // Registration has no synchronization, so properties are expected to be created during
    // single-threaded class initialization.
    List<MetadataProperty<?>> properties = s_propertiesByElementType.get(type);
    List<String> propertyNames = s_propertyNamesByType.get(type);
    if (properties == null) {
      properties = new ArrayList<MetadataProperty<?>>();
      s_propertiesByElementType.put(type, properties);

      propertyNames = new ArrayList<String>();
      s_propertyNamesByType.put(type, propertyNames);

      // ACTION, OPERATION and SERVICE share one property list and one name list, so a property
      // registered for any of them is visible under all three and a name may be used only once
      // across the three.
      switch (type) {
        case ACTION:
          s_propertiesByElementType.put(MetadataType.OPERATION, properties);
          s_propertyNamesByType.put(MetadataType.OPERATION, propertyNames);

          s_propertiesByElementType.put(MetadataType.SERVICE, properties);
          s_propertyNamesByType.put(MetadataType.SERVICE, propertyNames);
          break;
        case OPERATION:
          s_propertiesByElementType.put(MetadataType.ACTION, properties);
          s_propertyNamesByType.put(MetadataType.ACTION, propertyNames);

          s_propertiesByElementType.put(MetadataType.SERVICE, properties);
          s_propertyNamesByType.put(MetadataType.SERVICE, propertyNames);
          break;
        case SERVICE:
          s_propertiesByElementType.put(MetadataType.ACTION, properties);
          s_propertyNamesByType.put(MetadataType.ACTION, propertyNames);

          s_propertiesByElementType.put(MetadataType.OPERATION, properties);
          s_propertyNamesByType.put(MetadataType.OPERATION, propertyNames);
          break;
        default:
          // Don't care
      }
    }

    // Duplicate names within a type, or within the shared ACTION/OPERATION/SERVICE group, are
    // rejected; the check runs before anything is added, so a failed registration leaves the maps
    // unchanged.
    if (propertyNames.contains(name)) {
      throw new BaseRuntimeException("Attempt to register same metadata property twice: " + name);
    }

    properties.add(this);
    propertyNames.add(name);
    // Keys have the form "<type name>.<property name>"; getProperty builds the same form for
    // lookups.
    s_propertiesByKey.put(type.getName() + "." + name, this);

    // Mirrors the shared lists above so getProperty finds a shared property under each of the
    // three type names.
    switch (type) {
      case ACTION:
        s_propertiesByKey.put(MetadataType.OPERATION.getName() + "." + name, this);
        s_propertiesByKey.put(MetadataType.SERVICE.getName() + "." + name, this);
        break;
      case OPERATION:
        s_propertiesByKey.put(MetadataType.ACTION.getName() + "." + name, this);
        s_propertiesByKey.put(MetadataType.SERVICE.getName() + "." + name, this);
        break;
      case SERVICE:
        s_propertiesByKey.put(MetadataType.ACTION.getName() + "." + name, this);
        s_propertiesByKey.put(MetadataType.OPERATION.getName() + "." + name, this);
        break;
      default:
        // Don't care
    }
  }

  /**
   * Set the default value
   *
   * @param defaultValue default value
   */
  public void setDefault(E defaultValue) {
    _default = defaultValue;
  }

  /**
   * @param repo repository, may be null
   *
   * @return default value
   */
  public E getDefault(MetadataRepository repo) {
    // The repository is ignored here; subclasses override this to read defaults from the
    // repository.
    return _default;
  }

  /**
   * Set the null text value
   *
   * @param nullText value to use when a null value would be displayed
   */
  public void setNullText(Object nullText) {
    // A null argument clears the text instead of converting it.
    if (nullText == null) {
      _nullText = null;
    } else {
      _nullText = StringUtil.toString(nullText);
    }
  }

  /**
   * @return value to be displayed when there is a null value
   */
  public String getNullText() {
    return _nullText;
  }

  /** @return property name */
  public String getName() {
    return _name;
  }

  /** @return group label */
  public Message getGroup() {
    return _group;
  }

  /**
   * Set the group label
   *
   * @param group group label
   */
  public void setGroup(Message group) {
    _group = group;
  }

  /** @return property label */
  public Message getLabel() {
    return _label;
  }

  /** @return property is required */
  public boolean isRequired() {
    return _required;
  }

  /** @return all metadata properties */
  public static List<MetadataProperty<?>> getProperties() {
    List<MetadataProperty<?>> properties = new ArrayList<MetadataProperty<?>>();
    // Because the three shared types map to one list, each shared property is added three times in
    // the result.
    for (List<MetadataProperty<?>> someProps : s_propertiesByElementType.values()) {
      properties.addAll(someProps);
    }

    return properties;
  }

  /**
   * @param type element type
   *
   * @return properties for the element type
   */
  public static List<MetadataProperty<?>> getProperties(MetadataType type) {
    // Types with no registered property throw here rather than returning an empty list.
    List<MetadataProperty<?>> properties = s_propertiesByElementType.get(type);
    if (properties == null) {
      throw new BaseRuntimeException("Unrecognized metadata element type: " + type);
    }

    return properties;
  }

  /**
   * @param type element type
   *
   * @return property names in alphabetical order
   */
  public static Set<String> getPropertyNames(MetadataType type) {
    // A TreeSet sorts the names and drops the copies that come from the shared lists.
    Set<String> propertyNames = new TreeSet<String>();
    for (MetadataProperty<?> property : getProperties(type)) {
      propertyNames.add(property.getName());
    }

    return propertyNames;
  }

  /**
   * @param type element type
   * @param key property key
   *
   * @return property, never null
   */
  public static MetadataProperty<?> getProperty(MetadataType type, String key) {
    // Throws rather than returning null when the key is unknown.
    MetadataProperty<?> property = s_propertiesByKey.get(type.getName() + "." + key);
    if (property == null) {
      throw new BaseRuntimeException("Unrecognized property for " + type + ": " + key);
    }

    return property;
  }

  /**
   * @param value metadata value
   * @return string to display for a value
   */
  public String toString(Object value) {
    if (value == null) {
      return null;
    }
    return value.toString();
  }

  @Override
  public int compareTo(MetadataProperty<?> that) {
    // A null argument compares as equal; otherwise ordering is by label, not by name.
    if (that != null) {
      return SortUtil.compare(this.getLabel(), that.getLabel());
    }

    return 0;
  }

  /**
   * Set the description
   *
   * @param description description
   */
  public void setDescription(Message description) {
    _description = description;
  }

  /** @return description */
  public Message getDescription() {
    return _description;
  }

  /** @return create property value */
  public abstract E toValue(MetadataElement parent, MetadataElement child, Attribute attr)
      throws BaseException;

  /** @return create property value */
  public abstract E toValue(MetadataElement parent, MetadataElement child, Element propsEl)
      throws BaseException;

  /**
   * @return field editor for the property
   */
  public abstract Field<E> createField(MetadataRepository repo);

  @Override
  public String toString() {
    return _name;
  }
}
