/*
 * Catalogues every kind of metadata element, pairing each constant's XML element name with a
 * display label, the name of the class that implements it, the property that keys its instances,
 * and an optional file name. A static index maps XML names to constants for lookup. The file-name
 * methods build, parse and match storage file names, switching to one file per element when system
 * properties enable it for that type. `fromXML` and `toXML` read and write elements through
 * `MetadataProperty`, and instances are created by reflection on the stored class name.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.ListUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.property.ExpressionProperty;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Metadata element types
 */
public enum MetadataType
{
  /**
   * Arguments are XML name, label, implementing class name, key property name and file name; a
   * sixth argument of true marks the type as supporting one file per element. A null file name
   * leaves `getFileName`, `getFileNameRegex` and `getRootName` returning null for that type.
   */
  ACTION ("action", MetadataMessages.ACTION, ActionDefinition.class.getName(), "name", null),
  ATTRIBUTE ("attribute", MetadataMessages.ATTRIBUTE, AttributeDefinition.class.getName(), "name", null),
  COLUMN ("column", MetadataMessages.COLUMN, ColumnDefinition.class.getName(), "name", null),
  CONNECTION_PROFILE ("connection-profile", MetadataMessages.CONNECTION_PROFILE, ConnectionProfile.class.getName(), "name", "10x-connection-profiles.xml"),
  CONSTRAINED_VALUE ("constrained-value", MetadataMessages.CONSTRAINED_VALUE, ConstrainedValue.class.getName(), "code", null),
  DIAGRAM ("diagram", MetadataMessages.DIAGRAM, DiagramDefinition.class.getName(), "name", "10x-diagrams.xml"),
  DIAGRAM_CONNECTION ("connection", MetadataMessages.DIAGRAM_CONNECTION, DiagramConnectionDefinition.class.getName(), "id", null),
  DIAGRAM_ELEMENT ("element", MetadataMessages.DIAGRAM_ELEMENT, DiagramElementDefinition.class.getName(), "id", null),
  ENTITY ("entity", MetadataMessages.ENTITY, EntityDefinition.class.getName(), "id", "10x-entities.xml", true),
  FIELD ("field", MetadataMessages.FIELD, FieldDefinition.class.getName(), "name", null),
  FIELD_GROUP ("field-group", MetadataMessages.FIELD_GROUP, FieldGroupDefinition.class.getName(), "name", null),
  FOREIGN_KEY ("foreign-key", MetadataMessages.FOREIGN_KEY, ForeignKeyDefinition.class.getName(), "name", null),
  FOREIGN_KEY_COLUMN ("foreign-key-column", MetadataMessages.FOREIGN_KEY_COLUMN, ForeignKeyColumnDefinition.class.getName(), "name", null),
  INHERITED_VALUES ("inherited-values", MetadataMessages.INHERITED_VALUES, InheritedValues.class.getName(), null, null),
  MESSAGE_CLASS ("message-class", MetadataMessages.MESSAGE_CLASS , MessageClassDefinition.class.getName(), "class-name", "10x-messages.xml"),
  MODULE ("module", MetadataMessages.MODULE, ModuleDefinition.class.getName(), "name", "10x-modules.xml"),
  OPERATION ("operation", new EnglishMessage("Operation"), OperationDefinition.class.getName(), "name", null),
  PROPERTIES ("properties", MetadataMessages.PROPERTIES, SystemProperties.class.getName(), "name", "10x-properties.xml"),
  QUERY ("query", MetadataMessages.QUERY, QueryDefinition.class.getName(), "name", null),
  ROLE ("role", MetadataMessages.ROLE, RoleDefinition.class.getName(), "name", "10x-roles.xml", true),
  ROLE_PERMISSION ("permission", MetadataMessages.PERMISSION, RolePermissionDefinition.class.getName(), "key", null),
  SERVICE ("service", MetadataMessages.SERVICE, ServiceDefinition.class.getName(), "name", null),
  STATE ("state", MetadataMessages.STATE, StateDefinition.class.getName(), "name", null),
  STATE_TRANSITION ("state-transition", MetadataMessages.STATE_TRANSITION, StateTransitionDefinition.class.getName(), "name", null),
  STATE_TRANSITION_DIAGRAM ("state-transition-diagram", MetadataMessages.STATE_TRANSITION_DIAGRAM, StateTransitionDiagramDefinition.class.getName(), "name", null),
  TEST_DATA ("test-data", MetadataMessages.TEST_DATA, TestData.class.getName(), "value", null),
  TABLE ("table", MetadataMessages.TABLE, TableDefinition.class.getName(), "name", "10x-tables.xml", true),
  VALIDATOR ("validator", MetadataMessages.VALIDATOR, ValidatorDefinition.class.getName(), "name", "10x-validators.xml", true);
  
  private static final String SEPARATOR = "-";
  private static final Logger s_log = Logger.getLogger(MetadataType.class);
  /**
   * Filled once by the static block below, keyed by `getName()`; enum constants are always built
   * before static blocks run, so `values()` is complete there.
   */
  private static Map<String, MetadataType> s_typesByName = new HashMap<String, MetadataType>();

  static {
    for (MetadataType type : MetadataType.values())
    {
      // don't index inherited values.  Inherited values is not an actual user level element and so should not be
      // exposed in APIs
      if (type != INHERITED_VALUES) {
        s_typesByName.put(type.getName(), type);
      }
    }
  }
  
  public static MetadataType getType(String name)
  {
    // Returns null for an unknown name, and also for "inherited-values", because that type is
    // never indexed.
    return s_typesByName.get(name);
  }
  
  public static Collection<MetadataType> getTypes()
  {
    // Returns the map's live values view, so it never contains INHERITED_VALUES and its iteration
    // order follows the `HashMap`, not declaration order.
    return s_typesByName.values();
  }
  
  private String _name;
  private Message _label;
  private String _className;
  private String _keyProperty;
  private String _fileName;
  private boolean _filePerElementSupported;
  /**
   * Looked up on the first `newInstance` call and reused for later instances of this type.
   */
  private Constructor<MetadataElement> _oneArgConstructor;
  /**
   * Derived from the file name in the constructor, e.g. "entities" for ENTITY; stays null when
   * there is no file name.
   */
  private String _rootName;
  
  MetadataType(String name, Message label, String className, String keyProperty, String fileName)
  {
    this(name, label, className, keyProperty, fileName, false);
  }
  
  MetadataType(String name, Message label, String className, String keyProperty, String fileName, boolean filePerElementSupported)
  {
    _name = name;
    _label = label;
    _className = className;
    _keyProperty = keyProperty;
    _fileName = fileName;
    _filePerElementSupported = filePerElementSupported;
    // Takes the text between the first "-" and the next "." after it: for "10x-entities.xml" the
    // dash is at 3 and the dot at 12, so substring(4, 12) gives "entities"; for
    // "10x-connection-profiles.xml" it gives "connection-profiles".
    if(_fileName != null) {
      int index = _fileName.indexOf("-");
      int index2 = _fileName.indexOf(".", index);
      _rootName = _fileName.substring(index +1, index2);
    }    
  }
  
  public String getName()
  {
    return _name;
  }
  
  public Message getLabel()
  {
    return _label;
  }
  
  public String getFileName()
  {
    return _fileName;
  }
  
  public String getFileNameForElement(MetadataElement element)
  {
    String fileName;
    // Depends only on the system properties list, not on `_filePerElementSupported`. With
    // "10x-entities.xml" and key "Customer", the key is spliced in before the extension, giving
    // "10x-entities-Customer.xml".
    if(isFilePerElementEnabled()) {
      int dotIndex = _fileName.lastIndexOf('.');
      String root = _fileName.substring(0, dotIndex);
      String dottedExtension = _fileName.substring(dotIndex);
      fileName = root + SEPARATOR + element.getKey() + dottedExtension;
    } else {
      fileName = _fileName;
    }
    return fileName;
  }
  
  /**
   * Inverse of `getFileNameForElement`: for ENTITY, "10x-entities-Customer.xml" starts with prefix
   * "10x-entities-", so the text up to the last dot, "Customer", is returned. Returns null when
   * the type has no file name, the prefix does not match, or nothing lies between the prefix and
   * the extension.
   */
  public String getElementKeyFromFileName(String fileName)
  {
    String elementKey = null;
    if(_fileName != null && (_fileName.lastIndexOf('.') > 0)) {
      String root = _fileName.substring(0, _fileName.lastIndexOf('.'));
      String prefix = root + SEPARATOR;
      if(fileName.startsWith(prefix) && (fileName.lastIndexOf('.') > prefix.length())) {
        elementKey = fileName.substring(prefix.length(), fileName.lastIndexOf('.'));
      }
    }
    
    return elementKey;
  }
  
  public Pattern getFileNameRegex()
  {
    Pattern pattern = null;
    // For per-element types, ".*" between root and extension lets one pattern match both the
    // combined file and each per-element file, e.g. "10x-entities.*\.xml" matches
    // "10x-entities.xml" and "10x-entities-Customer.xml".
    if(_filePerElementSupported) {
      int dotIndex = _fileName.lastIndexOf('.');
      String root = _fileName.substring(0, dotIndex);
      String dottedExtension = _fileName.substring(dotIndex);
      pattern = Pattern.compile(root + ".*\\" + dottedExtension);
    } else if(_fileName != null) {
      pattern = Pattern.compile(_fileName);
    }
    return pattern;
  }
  
  public boolean isFilePerElementSupported()
  {
    return _filePerElementSupported;
  }
  
  /**
   * Returns true only when the `SystemProperties` instance exists and its per-element list
   * contains this type's XML name; a missing instance or list yields false.
   */
  public boolean isFilePerElementEnabled()
  {
    boolean enabled = false;
    SystemProperties props = SystemProperties.getInstance();
    if(props != null) {
      List<String> filePerElementTypes = props.getMetadataFilePerElement();
      if(filePerElementTypes != null) {
        for(String type : filePerElementTypes) {
          if(getName().equals(type)) {
            enabled = true;
            break;
          }
        }
      }
    }

    return enabled;
  }
  
  public String getClassName()
  {
    return _className;
  }
  
  public StringProperty getKeyProperty()
  {
    // The key property is looked up by name and cast to `StringProperty`; INHERITED_VALUES passes
    // a null name here.
    return (StringProperty)MetadataProperty.getProperty(this, _keyProperty);
  }
  
  public Set<String> getPropertyNames()
  {
    return MetadataProperty.getPropertyNames(this);
  }
  
  public MetadataElement fromXML(MetadataRepository repository, MetadataElement parent, Element xml, boolean populateChildren)
  {
    // Defaults are not applied, because `populate` fills the element from the XML.
    MetadataElement element = newInstance(repository, false);
    element.populate(parent, xml, populateChildren);
    return element;
  }
  
  public void populateChildren(MetadataElement parent, MetadataElement e, Element from)
  {
    for (Element child : from.getChildren())
    {
      String propertyName = child.getName();
      
      // "source" and "inherited-values" children are skipped because `toXML` writes them through
      // `setSource` and `getInheritedvalues`, not as ordinary properties.
      if ((propertyName.equals("source")) || (propertyName.equals("inherited-values")))
      {
        continue;
      }
      
      MetadataProperty<?> property = MetadataProperty.getProperty(this, propertyName);
      
      try
      {
        // A conversion failure is logged and the loop carries on, so one bad child leaves the
        // element partly populated rather than aborting the read.
        Object value = property.toValue(parent, e, child);
        e.setValue(property, value);
      }
      catch (BaseException be)
      {
        s_log.error(be);
      }
    }
  }

  Element toXML(MetadataRepository repository, MetadataElement element)
  {
    Element e = new Element(getName());
    e.setSource(element.getSource());

    // Overridden inherited values become attributes of a single inherited-values child, one
    // attribute per property name, with values converted by the property's `toString`.
    Map<MetadataProperty<?>, Object> overriddenValues = element.getOverriddenValues();
    if (overriddenValues != null)
    {
      Element inheritedValues = e.getInheritedvalues(true);
      
      for (MetadataProperty<?> property : overriddenValues.keySet())
      {
        inheritedValues.setAttribute(property.getName(), property.toString(overriddenValues.get(property)));
      }
    }

    // List properties become a wrapper element holding each child's XML, expression properties
    // become a child element only when set, and all other properties become attributes.
    for (MetadataProperty<?> property : MetadataProperty.getProperties(element.getMetadataType()))
    {
      if (property instanceof ListProperty<?>)
      {
        ListProperty<?> listProp = (ListProperty<?>)property;
        Element childrenElement = new Element(property.getName());
        // Sorting a copy gives a stable child order in the output without reordering the element's
        // own list.
        List<MetadataElement> children = new ArrayList<MetadataElement>(element.getValue(listProp));
        ListUtil.sort(children);
        for (MetadataElement child : children)
        {
          childrenElement.addChild(child.toXML());
        }
        e.addChild(childrenElement);
      }
      else if (property instanceof ExpressionProperty)
      {
        Expression expr = element.getValue((ExpressionProperty)property);
        if(expr != null) {
          Element exprChild = e.addChild(property.getName());
          exprChild.addChild(expr.toXML());
        }
      }
      else
      {
        Object defaultValue = property.getDefault(repository);
        Object value = element.getValue(property, defaultValue);

        // Values equal to the repository default are omitted, so only non-default settings appear
        // as attributes.
        if ((value != null) && (!ObjectUtil.equals(value, defaultValue)))
        {
          String s = property.toString(value);
          if(s != null) {
            e.setAttribute(property.getName(), s);
          }
        }
      }
    }
    
    return e;
  }
  
  /**
   * Public entry point; unlike the path used by `fromXML`, it applies defaults. The cast to the
   * caller's chosen type is unchecked, so a mismatched type only fails where the result is used.
   */
  @SuppressWarnings("unchecked")
  public <E extends MetadataElement> E newInstance(MetadataRepository repository)
  {
    return (E) newInstance(repository, true);
  }
  
  private MetadataElement newInstance(MetadataRepository repository, boolean setDefaults)
  {
    try
    {
      // The implementing class must have a public constructor taking a `MetadataRepository`; a
      // missing class or constructor, or a security failure, is rethrown as
      // `BaseRuntimeException`.
      if (_oneArgConstructor == null)
      {
        try
        {
          _oneArgConstructor = (Constructor<MetadataElement>)Class.forName(_className).getConstructor(MetadataRepository.class);
        }
        catch (SecurityException e)
        {
          throw new BaseRuntimeException(e);
        }
        catch (NoSuchMethodException e)
        {
          throw new BaseRuntimeException(e);
        }
        catch (ClassNotFoundException e)
        {
          throw new BaseRuntimeException(e);
        }
      }
      MetadataElement e = _oneArgConstructor.newInstance(new Object[] { repository });
      if (setDefaults)
      {
        e.setDefaults();
      }
      return e;
    }
    catch (InstantiationException ie)
    {
      throw new BaseRuntimeException(ie);
    }
    catch (IllegalAccessException iae)
    {
      throw new BaseRuntimeException(iae);
    }
    catch (IllegalArgumentException iare)
    {
      throw new BaseRuntimeException(iare);
    }
    catch (InvocationTargetException ite)
    {
      throw new BaseRuntimeException(ite);
    }
  }

  /**
   * Package-private accessor for the root derived in the constructor; returns null for types
   * without a file name.
   */
  String getRootName() {
    return _rootName;
  }
}
