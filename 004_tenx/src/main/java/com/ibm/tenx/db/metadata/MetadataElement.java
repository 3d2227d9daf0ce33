/*
 * Base for metadata definitions that keep property values in a map keyed by property descriptor.
 * Values are parsed lazily from a source or cached XML element, and each element tracks whether it
 * is transient, saved or queued for deletion. Elements form a tree through list-valued properties:
 * addElement and removeElement set the child's parent, and every change calls clearXml so cached
 * XML is dropped up to the root. Keys are the key property prefixed by the parent's key, and
 * commit saves from the root. An element loaded from another source becomes a local override on
 * its first change after being saved, and its earlier values are kept as the inherited ones that
 * isOverridden compares against.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormDataState;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class MetadataElement implements TableRow, FormData, Cloneable, Comparable,
    MetadataListener {

  private static final Logger s_log = Logger.getLogger(MetadataElement.class);

  static {
    com.ibm.tenx.core.System.logVersion("10x-app", MetadataElement.class);
  }

  public static final String OVERRIDES = "overrides";

  public static final String PARENT = "parent";

  public static final String SOURCE = "source";

  private MetadataType _type;

  private MetadataRepository _repository;

  private MetadataElement _parent;

  /**
   * Explicitly set or already parsed values; a missing entry means getValue reads the attribute
   * from the source element or cached XML, then falls back to the default.
   */
  private Map<MetadataProperty<?>, Object> _values = new HashMap<MetadataProperty<?>, Object>();

  /**
   * Values the element held before it became a local override; while this is null,
   * getOverriddenValue throws and isOverridden returns false.
   */
  private Map<MetadataProperty<?>, Object> _inheritedValues;

  private MetadataState _state = MetadataState.TRANSIENT;

  /**
   * Key recorded when the element was last marked saved; commit compares it with a freshly built
   * key to detect a rename.
   */
  private String _previousKey;

  /**
   * Cached result of getKey; reset when a parent is attached or the element goes back to
   * transient.
   */
  protected String _key;

  /**
   * Element read by populate, kept until finalizeReferences so that lazy getValue calls can still
   * parse attributes from it.
   */
  protected Element _sourceElement;

  /**
   * Cached output of toXML, or the source element after the first save; set to null by clearXml
   * whenever anything changes.
   */
  protected Element _xml;

  /** whether this overrides another element */
  private boolean _overrides;

  /** the source of the element that this element overrides */
  private String _overridesSource;

  /** the source that this element came from, or null if local */
  private String _source;

  protected MetadataElement(MetadataType type, MetadataRepository repository) {
    _type = type;
    _repository = repository;
  }

  public MetadataRepository getRepository() {
    return _repository;
  }

  public MetadataType getMetadataType() {
    return _type;
  }

  public boolean getBoolean(MetadataProperty<Boolean> property) {
    Boolean value = getValue(property);
    if (value == null) {
      value = false;
    }
    return value;
  }

  public int getInt(MetadataProperty<Integer> property) {
    Integer value = getValue(property);
    if (value == null) {
      value = 0;
    }
    return value;
  }

  /**
   * Resolves the stored, parsed or default value; an unset list property gets a new empty list,
   * which is stored in the map while callers receive an unmodifiable view of it.
   */
  public synchronized <E> E getValue(MetadataProperty<E> property) {
    E value = getValue(property, getDefault(property));
    if (value == null) {
      if (property instanceof ListProperty) {
        value = (E) ((ListProperty) property).newList();
        // Stored so that addElement and removeElement, which mutate the list in the map directly,
        // find the same mutable list.
        _values.put(property, value);
      }
      else if (property.isRequired()) {
        return null;
      }
    }
    // Only List values are wrapped; any other Collection type throws instead of being returned.
    if (value instanceof Collection) {
      // getValue() should never return a mutable source collection
      if (value instanceof List) {
        value = (E) Collections.unmodifiableList((List<?>) value);
      }
      else {
        throw new BaseRuntimeException("Collections of type " + value.getClass().getName()
            + " are not supported!");
      }
    }
    return value;
  }

  protected <E> E getDefault(MetadataProperty<E> property) {
    return property.getDefault(getRepository());
  }

  @SuppressWarnings("unchecked")
  protected synchronized <E> E getValue(MetadataProperty<E> property, Object defaultValue) {
    E value = (E) _values.get(property);
    if (value == null) {
      Element source = null;
      source = _sourceElement;
      if (source == null) {
        source = _xml;
      }
      if (source != null) {
        try {
          Attribute attribute = source.getAttribute(property.getName());
          value = (E) property.toValue(getParent(), this, attribute);
          _values.put(property, value);
        }
        catch (Throwable e) {
        }
      }
      if (value == null) {
        value = (E) defaultValue;
      }
    }
    if (value == null) {
      value = (E) defaultValue;
    }
    return value;
  }

  /**
   * Gets the overridden value, or the property's default if no inherited value was set.
   */
  public Object getOverriddenValue(MetadataProperty<?> property) {
    // Precondition: the element must hold an inherited snapshot, otherwise this throws; a property
    // missing from the snapshot falls back to its default.
    if (_inheritedValues != null) {
      Object inheritedValue = _inheritedValues.get(property);
      if (inheritedValue == null) {
        inheritedValue = property.getDefault(_repository);
      }
      return inheritedValue;
    }
    else {
      throw new BaseRuntimeException(property + " is not overridden!");
    }
  }

  public Map<MetadataProperty<?>, Object> getOverriddenValues() {
    return _inheritedValues;
  }

  public void setValue(MetadataProperty<?> property, Object value) {
    setValue(property, value, false);
  }

  /**
   * For an element that does not override another, a value equal to the property default becomes
   * null and its entry is removed, so only non-default values are kept; for example, setting a
   * property whose default is false to false on a local element drops its entry. An unchanged
   * non-list value returns early without touching state or XML, and force skips both checks.
   */
  public void setValue(MetadataProperty<?> property, Object value, boolean force) {
    if (!_overrides && !force) {
      // don't set default values for elements that don't override others
      if (value != null) {
        Object defaultValue = property.getDefault(_repository);
        if (defaultValue != null && value.equals(defaultValue)) {
          value = null;
        }
      }
    }
    // List values skip the unchanged check, so setting a list always stores it and clears the XML.
    if (!(property instanceof ListProperty) && !force) {
      Object existing = _values.get(property);
      if (ObjectUtil.equals(value, existing)) {
        return;
      }
    }

    // The first change to a saved element that came from another source turns it into a local
    // override; this must run before the put so the snapshot holds the values from before this
    // change.
    if (_state == MetadataState.SAVED && _source != null) {
      setNowOwned();
    }
    // Overriding or forced writes keep an explicit entry even for null instead of removing the
    // property.
    if (value == null && !_overrides && !force) {
      _values.remove(property);
    }
    else {
      _values.put(property, value);
    }
    // Every stored change invalidates the cached XML of this element and all its ancestors.
    clearXml();
  }

  /**
   * Turns an inherited element into a locally owned override, keeping the current values as the
   * inherited ones.
   */
  void setNowOwned() {
    // Keeps the origin so getValue(SOURCE) can still report it; the snapshot taken below is what
    // isOverridden later compares against.
    _overridesSource = _source;
    _source = null;
    _overrides = true;
    _inheritedValues = new HashMap<MetadataProperty<?>, Object>(_values);
  }

  /**
   * Creates the snapshot map on first use, after which getOverriddenValue stops throwing for this
   * element.
   */
  public void setOverriddenValue(MetadataProperty<?> property, Object value) {
    if (_inheritedValues == null) {
      _inheritedValues = new HashMap<MetadataProperty<?>, Object>();
    }
    _inheritedValues.put(property, value);
  }

  public void addElement(ListProperty<?> property, MetadataElement element) {
    if (_state == MetadataState.SAVED && _source != null) {
      setNowOwned();
    }
    // Called first so an unset list is created and stored, letting the add below work on the
    // mutable list in the map rather than on the returned view.
    List<?> list = getValue(property);
    // Duplicates by equals (same class and key) are not added again, but the parent is still set,
    // and setParent throws if the element already belongs to a different parent.
    if (!list.contains(element)) {
      ((List) _values.get(property)).add(element);
    }
    element.setParent(this);
    clearXml();
  }

  public void removeElement(ListProperty<?> property, MetadataElement element) {
    if (_state == MetadataState.SAVED && _source != null) {
      setNowOwned();
    }
    List<?> list = getValue(property);
    // The child's parent is cleared only if it was actually in the list.
    if (list.contains(element)) {
      ((List) _values.get(property)).remove(element);
      element.setParent(null);
    }
    clearXml();
  }

  protected void removeAllElements(ListProperty<?> property) {
    if (_state == MetadataState.SAVED && _source != null) {
      setNowOwned();
    }
    // Reads the map directly, so a list that was never created is left alone; every child is
    // detached before the list is emptied.
    List<?> list = (List<?>) _values.get(property);
    if (list != null) {
      for (Object element : list) {
        ((MetadataElement) element).setParent(null);
      }
      list.clear();
    }
    clearXml();
  }

  public void clear() {
    // Afterwards values come from the source element if it is still held, otherwise from defaults.
    _values.clear();
    clearXml();
  }

  /**
   * Walks up the parent chain so the cached XML of every ancestor is discarded too.
   */
  public void clearXml() {
    _xml = null;
    if (_parent != null) {
      _parent.clearXml();
    }
  }

  public MetadataState getMetadataState() {
    return _state;
  }

  public void setMetadataState(MetadataState state) {
    setMetadataState(state, false);
  }

  /**
   * SAVED records the rebuilt key for commit's rename check and, when coming from TRANSIENT,
   * reuses the parsed source element as the cached XML. Going back to TRANSIENT from any other
   * state forgets both keys; DELETED and TO_BE_DELETED only change the state. With recursive set,
   * every child in every list value gets the same state.
   */
  public void setMetadataState(MetadataState state, boolean recursive) {
    boolean wasTransient = (_state == MetadataState.TRANSIENT);
    _state = state;
    switch (state) {
      case SAVED:
        _previousKey = getKey(true);
        if (wasTransient) {
          _xml = _sourceElement;
        }
        break;

      case TRANSIENT:
        if (!wasTransient) {
          _previousKey = null;
          _key = null;
        }
        break;
    }
    if (recursive) {
      for (Object value : _values.values()) {
        if (value != null && value instanceof List) {
          for (Object child : (List<?>) value) {
            ((MetadataElement) child).setMetadataState(state, true);
          }
        }
      }
    }

  }

  /**
   * Works children first, then drops this element's source element; after that, unparsed
   * properties are read from the cached XML if any, else from defaults.
   */
  protected void finalizeReferences() {

    for (MetadataProperty<?> property : MetadataProperty.getProperties(getMetadataType())) {
      if (property instanceof ListProperty) {
        for (MetadataElement child : (List<MetadataElement>) (List) getValue((ListProperty) property)) {
          child.finalizeReferences();
        }
      }
    }
    _sourceElement = null;

  }

  @Override
  public FormDataState getFormDataState() {
    // Maps each metadata state one to one onto the form state; any other state throws.
    switch (_state) {
      case SAVED:
        return FormDataState.SAVED;

      case TRANSIENT:
        return FormDataState.TRANSIENT;

      case DELETED:
        return FormDataState.DELETED;

      case TO_BE_DELETED:
        return FormDataState.TO_BE_DELETED;

      default:
        throw new BaseRuntimeException();
    }
  }

  public void setValue(String name, Object value) {
    setValue(getProperty(name), value);
  }

  @Override
  public Object getValue(String name) {
    if (name.equalsIgnoreCase(OVERRIDES)) {
      if (overrides()) {
        return CoreMessages.YES.translate();
      }
      else if (getSource() == null) {
        // it's local
        return CoreMessages.N_A.translate();
      }
      return CoreMessages.NO.translate();
    }
    else if (name.equalsIgnoreCase(PARENT)) {
      return getParent();
    }
    else if (name.equalsIgnoreCase(SOURCE)) {
      if (overrides()) {
        return _overridesSource;
      }
      if (getSource() == null) {
        return MetadataMessages.LOCAL.translate();
      }
      return getSource();
    }

    return getValue(getProperty(name));
  }

  public Set<String> nameSet() {
    return MetadataProperty.getPropertyNames(_type);
  }

  @Override
  public String getKey() {
    return getKey(false);
  }

  protected String regenerateKey() {
    return getKey(true);
  }

  /**
   * Builds the parent's key, a dot, then this element's key value, so a parent key "orders" with
   * key value "status" gives "orders.status", and caches it. When the key property has no value it
   * returns null without caching. force rebuilds only this level; the parent's cached key is
   * reused.
   */
  protected String getKey(boolean force) {
    if (_key == null || force) {
      String keyValue = getValue(getKeyProperty());
      if (keyValue == null) {
        return null;
      }

      StringBuffer key = new StringBuffer();
      if (_parent != null) {
        key.append(_parent.getKey());
        key.append(".");
      }
      key.append(keyValue);
      _key = key.toString();
    }
    return _key;
  }

  protected MetadataProperty<?> getProperty(String name) {
    return MetadataProperty.getProperty(getMetadataType(), name);
  }

  private StringProperty getKeyProperty() {
    return getMetadataType().getKeyProperty();
  }

  /**
   * Delegates up to the root, which does the saving. For a saved root whose key changed since it
   * was marked saved, the element is first saved as TO_BE_DELETED under the old key. It is then
   * saved again, with all descendants set transient, under the new key. A saved root with no key
   * value throws.
   */
  public void commit() throws BaseException {
    if (_parent != null) {
      _parent.commit();
    }
    else {
      if (_state == MetadataState.SAVED) {
        String oldKey = _previousKey;
        String newKey = getKey(true);

        if (newKey == null) {
          throw new BaseException(getKeyProperty().getLabel().translate() + " not specified!");
        }

        if (!oldKey.equals(newKey)) {
          // keys don't match - need to delete old definition
          _state = MetadataState.TO_BE_DELETED;
          _key = oldKey;
          _repository.save(this);

          // re-save with new key
          _state = MetadataState.TRANSIENT;
          _key = newKey;

          // force update of all child keys
          for (MetadataElement child : getChildren(true)) {
            // Every descendant takes the root's transient state so the second save covers the
            // whole tree in the same state.
            child._state = _state;
          }

          _repository.save(this);
          return;
        }
      }
      _repository.save(this);
    }
  }

  public void delete() {
    // Only marks the element; the repository sees the deletion when commit saves it.
    _state = MetadataState.TO_BE_DELETED;
  }

  @Override
  public FormData refetch(boolean refresh) {
    if (_parent != null) {

      MetadataElement parent = (MetadataElement) _parent.refetch(refresh);
      for (MetadataProperty<?> property : MetadataProperty.getProperties(parent.getMetadataType())) {
        if (property instanceof ListProperty) {
          for (MetadataElement child : (List<MetadataElement>) (List) parent.getValue((ListProperty) property)) {
            if (ObjectUtil.equals(getKey(), child.getKey())) {
              return child;
            }
          }
        }
      }

      throw new BaseRuntimeException("Unable to find a copy of " + this + " in latest parent: " + parent);
    }
    else {
      try {
        return _repository.findByKey(getMetadataType(), getKey());
      }
      catch (BaseException e) {
        throw new BaseRuntimeException(e);
      }
    }
  }

  public void validateUniqueness() throws ValidationException {
  }

  public String getTypeName() {
    return getMetadataType().getLabel().translate();
  }

  public MetadataElement getParent() {
    return _parent;
  }

  /**
   * Setting the same parent again does nothing, and replacing one non-null parent with another
   * throws, so a child must be detached with null first. Attaching resets the cached keys so the
   * key is rebuilt with the parent's prefix.
   */
  public void setParent(MetadataElement parent) {
    if (_parent == parent) {
      return;
    }
    if (_parent != null && parent != null) {
      throw new BaseRuntimeException("parent is already set!");
    }
    _parent = parent;
    if (_parent != null) {
      _previousKey = null;
      _key = null;
    }
  }

  @Override
  public int compareTo(Object that) {
    if (that != null) {
      String thisString = this.toString();
      String thatString = that.toString();

      if (thisString != null && thatString != null) {
        return SortUtil.compare(thisString, thatString);
      }
    }
    return 0;
  }

  /**
   * Deep-clone this.
   */
  public Object clone(MetadataRepository repository) {
    try {
      MetadataElement clone = (MetadataElement) clone();
      clone._repository = repository;
      clone._values = new HashMap<MetadataProperty<?>, Object>(_values);
      clone._xml = null;
      clone._parent = null;
      if (_inheritedValues != null) {
        clone.setInheritedValues(new HashMap<MetadataProperty<?>, Object>(_inheritedValues));
      }

      for (MetadataProperty<?> property : clone._values.keySet()) {
        if (!(property instanceof ListProperty)) {
          continue;
        }

        ListProperty<MetadataElement> listProp = GenericsUtil.createParameterizedType(property);
        List<?> list = (List<?>) clone._values.get(property);

        if (list != null) {
          List<MetadataElement> newList = listProp.newList();
          for (Object element : list) {
            MetadataElement childClone = (MetadataElement) ((MetadataElement) element).clone(repository);
            // Succeeds because the child clone's parent was already set to null in its own clone
            // call.
            childClone.setParent(clone);
            newList.add(childClone);
          }
          // Replaces the list in the value map directly, keeping the clone's source and ownership.
          clone._values.put(property, newList);
        }
      }
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new BaseRuntimeException(e);
    }
  }

  /**
   * Tries every list property of the type, since the child may sit in any of them.
   */
  public void removeElement(MetadataElement child) {
    for (MetadataProperty<?> property : MetadataProperty.getProperties(getMetadataType())) {
      if (property instanceof ListProperty) {
        removeElement((ListProperty<?>) property, child);
      }
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that != null && that instanceof MetadataElement) {
      return this.getClass() == that.getClass() && ObjectUtil.equals(getKey(), ((MetadataElement) that).getKey());
    }
    return false;
  }

  @Override
  public int hashCode() {
    StringBuffer sb = new StringBuffer();
    sb.append(getMetadataType().getName());
    // A missing key contributes the text "null", matching equals treating two null keys as equal.
    sb.append("" + getKey());
    return sb.toString().hashCode();
  }

  /**
   * Updates this element with the values from another.
   */
  public synchronized void updateFrom(MetadataElement other) {
    if (this == other) {
      s_log.warn("Attempt to update self!");
      return;
    }

    for (MetadataProperty<?> property : MetadataProperty.getProperties(getMetadataType())) {
      if (property instanceof ListProperty) {

        ListProperty<?> listProperty = (ListProperty<?>) property;
        List<? extends MetadataElement> children = (List<? extends MetadataElement>) getValue(listProperty);
        List<? extends MetadataElement> otherChildren = (List<? extends MetadataElement>) other.getValue(listProperty);

        List<MetadataElement> childrenToAdd = new ArrayList<MetadataElement>(otherChildren);
        List<MetadataElement> childrenToRemove = new ArrayList<MetadataElement>();

        for (MetadataElement child : children) {

          boolean contains = false;

          for (MetadataElement otherChild : otherChildren) {
            if (otherChild.getKey().equals(child.getKey())) {
              child.updateFrom(otherChild);
              childrenToAdd.remove(otherChild);
              contains = true;
              break;
            }
          }

          if (!contains) {
            childrenToRemove.add(child);
          }

        }

        for (MetadataElement childToRemove : childrenToRemove) {
          removeElement(listProperty, childToRemove);
        }

        for (MetadataElement childToAdd : childrenToAdd) {
          MetadataElement clone = (MetadataElement) childToAdd.clone(_repository);
          addElement(listProperty, clone);
        }

      }
      else {
        // Both sides are resolved with this repository's default, so a value absent on both counts
        // as equal and is not written.
        Object thisValue = getValue(property, property.getDefault(getRepository()));
        Object otherValue = other.getValue(property, property.getDefault(getRepository()));
        if (!ObjectUtil.equals(thisValue, otherValue)) {
          setValue(property, otherValue);
        }
      }
    }

  }

  /**
   * Loads attributes from an XML element: SOURCE records where the element came from, and every
   * other attribute is parsed and stored, with failures logged and skipped. A nested
   * inherited-values element then fills the snapshot, marks a local element as overriding and
   * gives the overridden source. Children are populated by the type only when asked.
   */
  void populate(MetadataElement parent, Element element, boolean populateChildren) {
    _sourceElement = element;

    /* set the properties */
    for (Attribute attribute : element.getAttributes()) {
      String propertyName = attribute.getName();
      if (propertyName.equals(MetadataElement.SOURCE)) {
        _source = attribute.getValue();
        continue;
      }
      try {
        MetadataProperty<?> property = getProperty(attribute.getName());
        Object value = getValue(parent, attribute, attribute.getValue());
        // _overrides is not yet set from the inherited-values element here, so on a fresh element
        // values equal to their default are dropped rather than stored.
        setValue(property, value);
      }
      catch (Throwable t) {
        s_log.warn(t);
      }
    }
    // Builds and caches the key now that the key attribute has been loaded.
    getKey();

    Element overrides = element.getInheritedvalues(false);

    /* set the inherited values */
    if (overrides != null) {
      // Only a local element, one with no SOURCE attribute, is marked as overriding; an element
      // from another source keeps the flag false.
      if (_source == null) {
        _overrides = true;
      }
      for (Attribute attribute : overrides.getAttributes()) {
        String propertyName = attribute.getName();
        if (propertyName.equals(MetadataElement.SOURCE)) {
          _overridesSource = attribute.getValue();
          continue;
        }
        try {
          MetadataProperty<?> property = getProperty(attribute.getName());
          Object value = getValue(parent, attribute, attribute.getValue());
          setOverriddenValue(property, value);
        }
        catch (Throwable t) {
          s_log.warn(t);
        }
      }
    }

    if (populateChildren) {
      _type.populateChildren(parent, this, element);
    }

  }

  /**
   * Missing or blank text gives null; the trimmed text is used only for that check, and toValue
   * still receives the whole attribute. An unknown property or a conversion error is logged and
   * also gives null.
   */
  private Object getValue(MetadataElement parent, Attribute attribute, String text) {
    Object value = null;
    if (text != null) {
      // blank attribute text yields no value
      text = text.trim();
      if (text.length() != 0) {
        MetadataProperty<?> property = null;
        try {
          property = getProperty(attribute.getName());
        }
        catch (Throwable t) {
          s_log.warn(t);
        }

        if (property != null) {
          try {
            value = property.toValue(parent, this, attribute);
          }
          catch (BaseException e) {
            s_log.warn(e);
          }
        }
      }
    }
    return value;
  }

  /**
   * Use to set default values after creating an element.
   */
  public void setDefaults() {
    // Each non-null default goes through setValue, so the default-stripping rule for
    // non-overriding elements applies to it as well.
    for (MetadataProperty<?> property : MetadataProperty.getProperties(_type)) {
      Object defaultValue = property.getDefault(getRepository());
      if (defaultValue != null) {
        setValue(property, defaultValue);
      }
    }
  }

  void setXML(Element xml) {
    _xml = xml;
  }

  /**
   * Generated by the type on first use and reused until a change calls clearXml.
   */
  Element toXML() {
    if (_xml == null) {
      _xml = getMetadataType().toXML(_repository, this);
    }
    return _xml;
  }

  public Collection<String> getKeys() {
    return _type.getPropertyNames();
  }

  @Override
  public String toString() {
    // A keyless new element shows a translated new-object message carrying the type name.
    if (getKey() == null) {
      return UIMessages.NEW_OBJECT.args(getMetadataType().getName()).translate();
    }
    else {
      return getKey();
    }
  }

  @Override
  public void metadataCreated(MetadataElement created) {
    // not used
  }

  @Override
  public void metadataUpdated(MetadataElement updated) {
    // Reacts only to an element equal by class and key; a notification about this very instance is
    // ignored by updateFrom.
    if (updated.equals(this)) {
      updateFrom(updated);
    }
  }

  @Override
  public void metadataDeleted(MetadataElement deleted) {
    // not used
  }

  /**
   * Collects children in property order, each followed by its own descendants when recursive.
   * Reading through getValue also creates empty lists for unset list properties.
   */
  public List<MetadataElement> getChildren(boolean recursive) {
    List<MetadataElement> allChildren = new ArrayList<MetadataElement>();
    for (MetadataProperty<?> property : MetadataProperty.getProperties(getMetadataType())) {
      if (property instanceof ListProperty<?>) {
        List<MetadataElement> children = (List<MetadataElement>) GenericsUtil.createParameterizedList((List<?>) getValue(property), false);
        if (children != null) {
          for (MetadataElement child : children) {
            allChildren.add(child);
            if (recursive) {
              allChildren.addAll(child.getChildren(true));
            }
          }
        }
      }
    }
    return allChildren;
  }

  /**
   * Creates a clone of this persistent object and commits it using values that are passed in.
   * 
   * @param saveAsValues
   *          A mapping of MetadataProperties to their values for when saving as a new element.
   * @return The clone of the persistent object.
   * @throws BaseException
   *           if a given value equals the current one
   */
  public MetadataElement saveAs(Map<MetadataProperty<?>, Object> saveAsValues)
      throws BaseException {

    for (MetadataProperty<?> prop : saveAsValues.keySet()) {
      Object oldValue = getValue(prop);
      Object newValue = saveAsValues.get(prop);
      if (ObjectUtil.equals(oldValue, newValue)) {
        throw new BaseException(UIMessages.YOU_MUST_SUPPLY_A_DIFFERENT_VALUE_FOR_X.args(prop.getLabel()));
      }
    }

    MetadataElement clone = (MetadataElement) clone(getRepository());

    // Reset before the new values are applied, so setValue treats the clone as a local,
    // non-overriding element.
    clone.setInheritedValues(null);
    clone.setMetadataState(MetadataState.TRANSIENT);
    clone.setOverrides(false);
    clone.setSource(null);

    processChildrenForSaveAs(clone);

    // Set all the values as given
    for (MetadataProperty<?> prop : saveAsValues.keySet()) {
      Object value = saveAsValues.get(prop);
      ((MetadataElement) clone).setValue(prop, value);
    }

    attachSaveAsChildToParentIfApplicable(clone);

    clone.commit();

    return clone;
  }

  /**
   * Resets all children of a save-as clone to a local, transient state.
   */
  protected void processChildrenForSaveAs(MetadataElement parent) {
    List<MetadataElement> children = parent.getChildren(true);
    for (MetadataElement child : children) {
      child.setInheritedValues(null);
      child.setMetadataState(MetadataState.TRANSIENT);
      child.setOverrides(false);
      child.setSource(null);
    }
  }

  /**
   * For classes that can be children of other things, re-attach the saved/cloned child to its
   * parent. Subclasses should override this if applicable.
   */
  protected void attachSaveAsChildToParentIfApplicable(MetadataElement child) {

  }

  void setSource(String source) {
    _source = source;
  }

  public String getSource() {
    return _source;
  }

  void setOverrides(boolean overrides) {
    _overrides = overrides;
    // Turning overriding off also forgets which source was overridden.
    if (!overrides) {
      _overridesSource = null;
    }
  }

  public boolean overrides() {
    return _overrides;
  }

  void setInheritedValues(Map<MetadataProperty<?>, Object> inheritedValues) {
    _inheritedValues = inheritedValues;
  }

  public boolean isOverridden(MetadataProperty<?> property) {
    if (_inheritedValues != null) {
      // True only when a snapshot exists and the current value differs from it; a property missing
      // from the snapshot is compared with its default, so an unchanged default is not overridden.
      return !ObjectUtil.equals(getOverriddenValue(property), getValue(property));
    }
    return false;
  }

  public String getOverriddesSource() {
    return _overridesSource;
  }

  public boolean isInherited() {
    // True both for elements loaded from another source and for local overrides of them.
    return getSource() != null || overrides();
  }
}
