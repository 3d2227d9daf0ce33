/*
 * Holds the metadata of one entity attribute or one operation input as typed properties read and
 * written through the inherited getValue and setValue. It turns that metadata into UI fields,
 * table columns, display formats, validators and query expressions. It also derives facts such as
 * inverse relationships, mapped columns and effective relationship types. Several results
 * (collection flag, format, label message, validators, field validators, currency flags) are
 * cached in fields under the instance lock and all are cleared by updateFrom. The parent element
 * decides both the message key prefix for translated texts and whether equality compares by
 * declaring entity and name. Serialization replaces an instance with a small proxy that resolves
 * back through MetadataManager.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.app.ui.form.field.AttributeFieldValidator;
import com.ibm.tenx.app.ui.form.field.EntityField;
import com.ibm.tenx.app.ui.form.field.ManyToManyField;
import com.ibm.tenx.app.ui.form.field.OneToManyField;
import com.ibm.tenx.app.ui.misc.HasEntityDefinition;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.User;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.format.BooleanFormat;
import com.ibm.tenx.core.format.CurrencyValueFormat;
import com.ibm.tenx.core.format.KeyValueFormat;
import com.ibm.tenx.core.format.LowerCaseFormat;
import com.ibm.tenx.core.format.NoFormat;
import com.ibm.tenx.core.format.PasswordFormat;
import com.ibm.tenx.core.format.UpperCaseFormat;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.DefaultComparator;
import com.ibm.tenx.core.util.NumberUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.RuntimeParameter;
import com.ibm.tenx.db.metadata.property.AttributeProperty;
import com.ibm.tenx.db.metadata.property.AttributeRoleProperty;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.CaseSensitiveProperty;
import com.ibm.tenx.db.metadata.property.DateStyleProperty;
import com.ibm.tenx.db.metadata.property.DefaultProperty;
import com.ibm.tenx.db.metadata.property.FieldTypeProperty;
import com.ibm.tenx.db.metadata.property.FormatTypeProperty;
import com.ibm.tenx.db.metadata.property.IntegerProperty;
import com.ibm.tenx.db.metadata.property.JavaIdentifierFormat;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.MappingProperty;
import com.ibm.tenx.db.metadata.property.MappingTypeProperty;
import com.ibm.tenx.db.metadata.property.MessageProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.property.NullTextProperty;
import com.ibm.tenx.db.metadata.property.RelationshipTypeProperty;
import com.ibm.tenx.db.metadata.property.ShowBlankForNullProperty;
import com.ibm.tenx.db.metadata.property.ShowPlaceholderProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;
import com.ibm.tenx.db.metadata.property.TimeStyleProperty;
import com.ibm.tenx.db.metadata.property.TypeProperty;
import com.ibm.tenx.db.metadata.validator.Validator;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.field.BigDecimalField;
import com.ibm.tenx.ui.form.field.BooleanField;
import com.ibm.tenx.ui.form.field.CurrencyCodeField;
import com.ibm.tenx.ui.form.field.CurrencyDateField;
import com.ibm.tenx.ui.form.field.CurrencyValueField;
import com.ibm.tenx.ui.form.field.DateField;
import com.ibm.tenx.ui.form.field.DoubleField;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldValidator;
import com.ibm.tenx.ui.form.field.IntegerField;
import com.ibm.tenx.ui.form.field.LongField;
import com.ibm.tenx.ui.form.field.NonEditableField;
import com.ibm.tenx.ui.form.field.NumberField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.table.TableColumn;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines the functional mapping between attributes and database columns.
 */
public class AttributeDefinition extends MetadataElement
    implements Attribute, HasEntityDefinition {
  /**
   * Used only for warnings: a regular expression validator with no pattern, and an attribute type
   * for which createField has no matching field.
   */
  private static final Logger s_log = Logger.getLogger(AttributeDefinition.class);

  /**
   * When this property is true, getValidators adds every default validator registered in
   * MetadataManager for this attribute's type, ahead of the validators declared locally.
   */
  public static final BooleanProperty APPLY_DEFAULT_VALIDATORS =
      new BooleanProperty(MetadataType.ATTRIBUTE, "apply-default-validators",
          MetadataMessages.APPLY_DEFAULT_VALIDATORS, true);
  /**
   * The four cascade flags are read by the shouldCascade* methods, so they can be switched on and
   * off separately for persist, remove, refresh and merge.
   */
  public static final BooleanProperty CASCADE_PERSIST =
      new BooleanProperty(MetadataType.ATTRIBUTE, "cascade-persist", MetadataMessages.CASCADE_PERSIST, true);
  public static final BooleanProperty CASCADE_REMOVE =
      new BooleanProperty(MetadataType.ATTRIBUTE, "cascade-remove", MetadataMessages.CASCADE_REMOVE, false);
  public static final BooleanProperty CASCADE_REFRESH =
      new BooleanProperty(MetadataType.ATTRIBUTE, "cascade-refresh", MetadataMessages.CASCADE_REFRESH, false);
  public static final BooleanProperty CASCADE_MERGE =
      new BooleanProperty(MetadataType.ATTRIBUTE, "cascade-merge", MetadataMessages.CASCADE_MERGE, false);
  /**
   * Read with a null default in isCaseSensitive, so that an unset value can fall back to the
   * referenced entity's keys or to the repository default.
   */
  public static final CaseSensitiveProperty CASE_SENSITIVE = new CaseSensitiveProperty();
  public static final MessageProperty COLUMN_LABEL = new MessageProperty(MetadataType.ATTRIBUTE,
      "column-label", MetadataMessages.COLUMN_LABEL, false);
  /**
   * The stored list is never handed out directly; getConstrainedValues returns a sorted copy, or
   * an interface's list when an interface constrains the same attribute name.
   */
  public static final ListProperty<ConstrainedValue> CONSTRAINED_VALUES =
      new ListProperty<ConstrainedValue>(MetadataType.ATTRIBUTE, "constrained-values",
          MetadataMessages.CONSTRAINED_VALUES, MetadataType.CONSTRAINED_VALUE);
  /**
   * Other attributes name this attribute as their currency attribute; isCurrencyCode scans the
   * repository for such references to decide whether this attribute holds a currency code.
   */
  public static final AttributeProperty CURRENCY_ATTRIBUTE =
      new AttributeProperty(MetadataType.ATTRIBUTE, "currency-attribute",
          MetadataMessages.CURRENCY_ATTRIBUTE, false, CoreMessages.NONE);
  public static final AttributeProperty CURRENCY_DATE_ATTRIBUTE =
      new AttributeProperty(MetadataType.ATTRIBUTE, "currency-date-attribute",
          MetadataMessages.CURRENCY_DATE_ATTRIBUTE, false, CoreMessages.NONE);
  public static final DateStyleProperty DATE_STYLE = new DateStyleProperty();
  /**
   * Filled in by setParent when first attached to an entity, and resolved by the overridden
   * getValue when unset, so getDeclaredByClass can still answer for elements without a source.
   */
  public static final StringProperty DECLARED_BY_CLASS = new StringProperty(MetadataType.ATTRIBUTE,
      "declared-by", MetadataMessages.DECLARED_BY, false);
  public static final DefaultProperty DEFAULT = new DefaultProperty(MetadataType.ATTRIBUTE);
  public static final BooleanProperty DELETE_ORPHANS = new BooleanProperty(MetadataType.ATTRIBUTE, "delete-orphans",
      MetadataMessages.DELETE_ORPHANS, false);
  public static final MessageProperty DESCRIPTION = new MessageProperty(MetadataType.ATTRIBUTE, "description",
      MetadataMessages.DESCRIPTION, false, 4000);
  public static final BooleanProperty EDITABLE = new BooleanProperty(MetadataType.ATTRIBUTE, "editable",
      MetadataMessages.EDITABLE, true);
  public static final TypeProperty ELEMENT_TYPE = new TypeProperty(MetadataType.ATTRIBUTE, "element-type",
      MetadataMessages.ELEMENT_TYPE, true, true, false, false);
  public static final BooleanProperty EAGER_FETCH = new BooleanProperty(MetadataType.ATTRIBUTE, "eager-fetch",
      MetadataMessages.EAGER_FETCH, false);
  public static final FieldTypeProperty FIELD_TYPE = new FieldTypeProperty(MetadataType.ATTRIBUTE);
  public static final FormatTypeProperty FORMAT_TYPE = new FormatTypeProperty();
  public static final MessageProperty LABEL = new MessageProperty(MetadataType.ATTRIBUTE, "label",
      MetadataMessages.LABEL, false);
  public static final IntegerProperty LENGTH = new IntegerProperty(MetadataType.ATTRIBUTE, "length",
      MetadataMessages.LENGTH, false);
  public static final MappingProperty MAPPING = new MappingProperty();
  public static final MappingTypeProperty MAPPING_TYPE = new MappingTypeProperty();
  /**
   * Checked with JavaIdentifierFormat because the name also becomes Java member names:
   * getName(true) prefixes an underscore for the field name, and getSetterName and getGetterName
   * prefix "set" and "get".
   */
  public static final StringProperty NAME =
      new StringProperty(MetadataType.ATTRIBUTE, "name", MetadataMessages.NAME, true, 100,
          new JavaIdentifierFormat(MetadataMessages.ATTRIBUTE_NAME));
  public static final MessageProperty NULL_TEXT = new NullTextProperty();
  /**
   * Kept as one comma-separated string of property names; getOverriddenPropertyNames parses it and
   * setOverriddenProperty rewrites it.
   */
  public static final StringProperty OVERRIDDEN_PROPERTIES = new StringProperty(MetadataType.ATTRIBUTE,
      "overridden-properties", MetadataMessages.OVERRIDDEN_PROPERTIES, false);
  public static final BooleanProperty PART_OF_KEY = new BooleanProperty(MetadataType.ATTRIBUTE, "part-of-key",
      MetadataMessages.PART_OF_KEY, false);
  /**
   * Read with 0 as the default by getPartOfKeySequence, so an attribute with no stored sequence
   * reports 0.
   */
  public static final IntegerProperty PART_OF_KEY_SEQUENCE = new IntegerProperty(MetadataType.ATTRIBUTE, "part-of-key-sequence",
      null, MetadataMessages.PART_OF_KEY_SEQUENCE, true, 0);
  public static final MessageProperty PLACEHOLDER = new MessageProperty(MetadataType.ATTRIBUTE, "placeholder",
      MetadataMessages.PLACEHOLDER, false);
  public static final IntegerProperty PRECISION = new IntegerProperty(MetadataType.ATTRIBUTE, "precision",
      null, MetadataMessages.PRECISION, true, 0);
  public static final RelationshipTypeProperty RELATIONSHIP_TYPE = new RelationshipTypeProperty();
  public static final BooleanProperty REQUIRED = new BooleanProperty(MetadataType.ATTRIBUTE, "required",
      MetadataMessages.REQUIRED);
  public static final AttributeRoleProperty ROLE = new AttributeRoleProperty();
  public static final IntegerProperty SCALE = new IntegerProperty(MetadataType.ATTRIBUTE, "scale",
      null, MetadataMessages.SCALE, true, 0);
  public static final BooleanProperty SEARCHABLE = new BooleanProperty(MetadataType.ATTRIBUTE, "searchable",
      MetadataMessages.SEARCHABLE, true);
  /**
   * Read with a null default in several places, so "not set" can be told apart from an explicit
   * false and fall back to the repository's default setting.
   */
  public static final BooleanProperty SHOW_BLANK_FOR_NULL = new ShowBlankForNullProperty();
  public static final BooleanProperty SHOW_PLACEHOLDER = new ShowPlaceholderProperty(MetadataType.ATTRIBUTE);
  public static final BooleanProperty SORTABLE = new BooleanProperty(MetadataType.ATTRIBUTE, "sortable",
      MetadataMessages.SORTABLE, true);
  public static final TimeStyleProperty TIME_STYLE = new TimeStyleProperty();
  public static final TypeProperty TYPE =
      new TypeProperty(MetadataType.ATTRIBUTE, "type", MetadataMessages.TYPE, true, true, true, true);
  public static final BooleanProperty UNIQUE = new BooleanProperty(MetadataType.ATTRIBUTE, "unique",
      MetadataMessages.UNIQUE);
  /**
   * Besides explicitly declared validators, populate rewrites legacy format type names into
   * reference entries of this list before the XML is parsed.
   */
  public static final ListProperty<ValidatorDefinition> VALIDATORS = new ListProperty<ValidatorDefinition>(MetadataType.ATTRIBUTE, "validators",
      MetadataMessages.VALIDATORS, MetadataType.VALIDATOR);

  static {
    DESCRIPTION.setEditorType(StringField.EditorType.POPUP_TEXT_AREA);
    DESCRIPTION.setNullText(CoreMessages.NONE);
    ELEMENT_TYPE.setDescription(MetadataMessages.ELEMENT_TYPE_DESCRIPTION);
    ELEMENT_TYPE.setNullText(MetadataMessages.N_A);
    LENGTH.setNullText(MetadataMessages.N_A);
    NULL_TEXT.setDescription(MetadataMessages.NULL_TEXT_DESCRIPTION);
    PRECISION.setNullText(MetadataMessages.N_A);
    ROLE.setDescription(MetadataMessages.ROLE_DESCRIPTION);
    SCALE.setNullText(MetadataMessages.N_A);
    SHOW_PLACEHOLDER.setDescription(MetadataMessages.SHOW_PLACEHOLDER_DESCRIPTION);
  }

  /**
   * Shared stateless instance returned by createDefaultFormat for plain values; getFormat caches
   * it in _format because it is not a date, number, currency or boolean format.
   */
  private static final Format NO_FORMAT = new NoFormat();
  private static final AttributeRole NO_ROLE = AttributeRole.NONE;

  /**
   * Cached result of isCollection; null means not yet computed. Cleared by setType and updateFrom
   * because it depends only on the type's Java class.
   */
  private Boolean _collection;
  /**
   * Cached result of getFormat. Only formats that do not depend on the current Context are stored
   * here; the others are fetched again on each call.
   */
  private Format _format;
  /**
   * Cached result of isCurrencyCode and isCurrencyDate; both require a scan of every attribute in
   * the repository, so they are computed once and cleared only by updateFrom.
   */
  private Boolean _currencyCode;
  private Boolean _currencyDate;
  /**
   * Cached label message built by getLabelMessage and shared with the field validators; it keeps
   * the label text read when it was first built until updateFrom clears it.
   */
  private Message _label;
  /**
   * Runtime validators built once by getValidators from default and local definitions;
   * getFieldValidators wraps this same list.
   */
  private List<Validator> _validators;
  /**
   * UI field validators wrapping _validators with the label message; resetFieldValidators clears
   * only this cache, leaving _validators in place.
   */
  private List<FieldValidator> _fieldValidators;

  /**
   * Constructs a new AttributeDefinition object.
   *
   * @param repository The repository.
   */
  public AttributeDefinition(MetadataRepository repository) {
    super(MetadataType.ATTRIBUTE, repository);
  }

  /**
   * Get the attribute name. Comes from the "name" metadata field.
   *
   * @return The name of this attribute.
   */
  @Override
  public String getName() {
    return getName(false);
  }

  /** {@inheritDoc} */
  @Override
  public String getName(boolean returnFieldName) {
    // With returnFieldName the name is prefixed with an underscore to give the member field name,
    // e.g. "amount" becomes "_amount".
    String name = getValue(NAME);
    if (returnFieldName) {
      name = '_' + name;
    }
    return name;
  }

  /**
   * Set the attribute name. Corresponds to the "name" metadata field.
   * @param name Specifies the name of this attribute.
   */
  public void setName(String name) {
    setValue(NAME, name);
  }

  /**
   * Returns this Attribute's constant name.
   *
   * @return This attribute's constant name.
   */
  public String getConstantName() {
    return StringUtil.createConstant(getName());
  }

  public String getSetterName() {
    return "set" + StringUtil.getCapitalizedName(getName());
  }

  public String getGetterName() {
    return "get" + StringUtil.getCapitalizedName(getName());
  }

  /**
   * Returns the attribute type. Comes from the "type" metadata attribute.
   * @return Specifies the attribute type.
   */
  @Override
  public Type getType() {
    // For a derived attribute with no stored type, the type is copied from the final source
    // attribute (following derived chains) and stored, so later calls read it directly.
    Type type = getValue(TYPE);
    if (type == null && isDerived()) {
      type = getDerivedFromAttribute(true).getType();
      setValue(TYPE, type);
    }
    return type;
  }

  /**
   * Sets the attribute type.
   *
   * Corresponds to the "type" metadata attribute.
   *
   * @param type Specifies the attribute type.
   */
  public void setType(Type type) {
    setValue(TYPE, type);
    // The cached collection flag depends on the type, so it is reset here and isCollection
    // recomputes it on next use.
    _collection = null;
  }

  /**
   * Returns the element type used for collections. Comes from the "element-type" metadata
   * attribute.
   *
   * @return Specifies the element type for collections.
   */
  @Override
  public EntityDefinition getElementType() {
    return (EntityDefinition) getValue(ELEMENT_TYPE);
  }

  /** {@inheritDoc} */
  @Override
  public Type getTypeOrElementType() {
    // Collections report their element entity type; everything else reports its own type. This is
    // what isCaseSensitive casts to EntityDefinition for references.
    if (isCollection()) {
      return getElementType();
    } else {
      return getType();
    }
  }

  /**
   * Set the element type used for collection attributes.
   *
   * Corresponds to the "element-type" metadata field.
   *
   * @param type Specifies the element type.
   */
  public void setElementType(EntityDefinition type) {
    setValue(ELEMENT_TYPE, type);
  }

  @Override
  public String getMapping() {
    return getValue(MAPPING);
  }

  /**
   * Set the database mapping.
   *
   * @param mapping Specifies how this attribute is mapped to the database.
   */
  public void setMapping(String mapping) {
    setValue(MAPPING, mapping);
  }

  @Override
  public boolean isPartOfKey() {
    return getValue(PART_OF_KEY);
  }

  /**
   * Sets whether the attribute is part of the entity key.
   * @param partOfKey Whether the attribute is part of this entity's key.
   */
  public void setPartOfKey(boolean partOfKey) {
    setValue(PART_OF_KEY, partOfKey);
  }

  @Override
  public int getPartOfKeySequence() {
    // Returns 0 when no sequence is stored.
    return getValue(PART_OF_KEY_SEQUENCE, 0);
  }
  public void setPartOfKeySequence(int partOfKeySequence) {
    setValue(PART_OF_KEY_SEQUENCE, partOfKeySequence);
  }

  @Override
  public RelationshipType getRelationshipType() {
    // An unset relationship type is reported as DEFAULT; getEffectiveRelationshipType later
    // resolves DEFAULT into a concrete type from the mapping type and shape of the attribute.
    RelationshipType relationshipType = getValue(RELATIONSHIP_TYPE);
    if (relationshipType == null) {
      relationshipType = RelationshipType.DEFAULT;
    }
    return relationshipType;
  }

  @Override
  public MappingType getMappingType() {
    // An unset mapping type is reported as UNMAPPED, so this getter never returns null. populate
    // relies on this when it clears the stored mapping type.
    MappingType mappingType = getValue(MAPPING_TYPE);
    if (mappingType == null) {
      mappingType = MappingType.UNMAPPED;
    }
    return mappingType;
  }

  public void setMappingType(MappingType mappingType) {
    setValue(MAPPING_TYPE, mappingType);
  }

  public void setRelationshipType(RelationshipType relationshipType) {
    setValue(RELATIONSHIP_TYPE, relationshipType);
  }

  /** {@inheritDoc} */
  @Override
  public AttributeRole getRole() {
    // An unset role is reported as NONE, the role getDefault uses to read the DEFAULT property.
    AttributeRole role = getValue(ROLE);
    if (role == null) {
      role = NO_ROLE;
    }
    return role;
  }

  /**
   * Sets the attribute role.
   *
   * @param role The attribute role.
   */
  public void setRole(AttributeRole role) {
    setValue(ROLE, role);
  }

  /**
   * Return whether or not this attribute holds a collection, based on its
   * type.
   * @return True if this attribute holds a collection.
   */
  @Override
  public synchronized boolean isCollection() {
    // Computed once under the instance lock from whether the type's Java class is a Collection.
    // Any failure, such as a null type or a class that cannot be loaded, is cached as false.
    if (_collection == null) {
      try {
        _collection = Collection.class.isAssignableFrom(getType().getJavaClass());
      } catch (Throwable t) {
        _collection = false;
      }
    }
    return _collection;
  }

  /**
   * Returns whether or not this attribute is derived.
   *
   * @return True if this attribute is derived.
   */
  @Override
  public boolean isDerived() {
    // A derived attribute's mapping names its source attribute instead of a column; getType and
    // getJavadoc follow that source.
    return getMappingType() == MappingType.DERIVED;
  }

  /**
   * Returns whether or not this attribute is required. The "required" metadata field defines this.
   * @return True if this entity attribute must have a value.
   */
  @Override
  public boolean isRequired() {
    return getValue(REQUIRED);
  }

  /**
   * Set whether or not this attribute is required. Corresponds to the "required" metadata field.
   * @param required Specifies whether the attribute is required.
   */
  public void setRequired(boolean required) {
    setValue(REQUIRED, required);
  }

  /**
   * Return whether or not this attribute is editable. Comes from the "editable"
   * metadata field.
   * @return True iff the attribute value should be editable by app users.
   */
  @Override
  public boolean isEditable() {
    return getValue(EDITABLE);
  }

  /**
   * Set the description of the attribute. Corresponds to the "description" metadata attribute.
   * @param description A description of this attribute.
   */
  public void setDescription(String description) {
    setValue(DESCRIPTION, description);
  }

  /** {@inheritDoc} */
  @Override
  public String getDescription() {
    return getDescription(true);
  }

  /**
   * The stored text is used as the English text of a message keyed by the prefix plus
   * ".description", e.g. entity id "order" and attribute "total" give key
   * "order.attributes.total.description". Translation throws when there is no entity or operation
   * parent.
   */
  public String getDescription(boolean translated) {
    String description = getValue(DESCRIPTION);
    if (translated) {
      description =
          new EnglishMessage(getMessageKeyPrefix() + ".description", description).translate();
    }
    return description;
  }

  public String getMessageKeyPrefix() {
    // Entity attributes key their messages as "<entity id>.attributes.<name>" and operation inputs
    // as "<operation id>.inputs.<name>". Any other parent, including none, throws
    // BaseRuntimeException, so translated getters need the parent set first.
    if (getParent() instanceof EntityDefinition) {
      return getDeclaredBy().getIdentifier().getId() + ".attributes." + getName();
    } else if (getParent() instanceof OperationDefinition) {
      return ((OperationDefinition) getParent()).getIdentifier().getId() + ".inputs." + getName();
    } else {
      throw new BaseRuntimeException();
    }
  }

  @Override
  public void setParent(MetadataElement parent) {
    // The declaring class name is recorded only on the first attach to an entity while nothing is
    // stored yet. super.getValue is called so the fallback in the overridden getValue does not
    // make an unset value look set.
    super.setParent(parent);
    if (super.getValue(DECLARED_BY_CLASS) == null && parent instanceof EntityDefinition) {
      setDeclaredByClass(((EntityDefinition) parent).getClassName());
    }
  }

  /**
   * Returns the EntityDefinition that declared this attribute.
   *
   * @return Specifies the entity definition that declared this attribute.
   */
  @Override
  public EntityDefinition getDeclaredBy() {
    // Returns null for operation inputs and detached elements; many methods here skip
    // entity-specific work when this is null.
    MetadataElement parent = getParent();
    if (parent instanceof EntityDefinition) {
      return (EntityDefinition) parent;
    }
    return null;
  }

  /**
   * Returns the operation definition that declared this attribute for operation attributes.
   *
   * @return Specifies the operation definition that declared this attribute.
   */
  public OperationDefinition getDeclaringOperation() {
    // Counterpart of getDeclaredBy for operation inputs; null when the parent is an entity or
    // absent.
    MetadataElement parent = getParent();
    if (parent instanceof OperationDefinition) {
      return (OperationDefinition) parent;
    }
    return null;
  }

  public String getDeclaredByClass() {
    // Through the overridden getValue, an unset value falls back to the declaring entity's class
    // name when the element has no source.
    return getValue(DECLARED_BY_CLASS);
  }

  public void setDeclaredByClass(String declaredByClass) {
    setValue(DECLARED_BY_CLASS, declaredByClass);
  }

  /**
   * Returns the attribute length. Comes from the "length" metadata field.
   *
   * @return Specifies the attribute length.
   */
  @Override
  public int getLength() {
    // Length, precision and scale all return 0 when unset, which createField and the format
    // builders receive unchanged.
    return getValue(LENGTH, 0);
  }

  /**
   * Set the attribute length. Corresponds to the "length" metadata field.
   *
   * @param length Specifies the attribute length.
   */
  public void setLength(int length) {
    setValue(LENGTH, length);
  }

  /**
   * Returns the attribute precision. Comes from the "precision" metadata field.
   *
   * @return Specifies the attribute precision.
   */
  @Override
  public int getPrecision() {
    return getValue(PRECISION, 0);
  }

  /**
   * Set the attribute precision. Corresponds to the "precision" metadata field.
   *
   * @param precision Specifies the attribute precision.
   */
  public void setPrecision(int precision) {
    setValue(PRECISION, precision);
  }

  /**
   * Returns the attribute scale. Comes from the "scale" metadata field.
   *
   * @return Specifies the attribute scale.
   */
  @Override
  public int getScale() {
    return getValue(SCALE, 0);
  }

  /**
   * Set the attribute scale. Corresponds to the "scale" metadata field.
   *
   * @param scale Specifies the attribute scale.
   */
  public void setScale(int scale) {
    setValue(SCALE, scale);
  }

  /**
   * Returns the attribute label. This is a human readable label that identifies a given attribute.
   * Comes from the "label" metadata field.
   *
   * @return String representing the attribute label.
   */
  @Override
  public String getLabel() {
    return getLabel(true);
  }

  public String getLabel(boolean translated) {
    // Translation needs a parent for the message key prefix, so a detached attribute always
    // returns the raw stored label.
    if (translated && getParent() != null) {
      return getLabelMessage().translate();
    }
    return getValue(LABEL);
  }

  /**
   * Built once under the instance lock with key prefix plus ".label" and the label text at that
   * time; setLabel does not reset it, only updateFrom does.
   */
  private synchronized Message getLabelMessage() {
    if (_label == null) {
      _label = new EnglishMessage(getMessageKeyPrefix() + ".label", getValue(LABEL));
    }
    return _label;
  }

  /**
   * Set the attribute label. Corresponds to the "label" metadata field.
   * @param label The new attribute label.
   */
  public void setLabel(String label) {
    setValue(LABEL, label);
  }

  /**
   * Returns whether or not to show the attribute placeholder.
   *
   * @return True iff the attribute placeholder should be shown.
   */
  @Override
  public boolean shouldShowPlaceholder() {
    return getValue(SHOW_PLACEHOLDER);
  }

  /**
   * Set whether or not to show the attribute placeholder.
   *
   * @param showPlaceholder Whether or not to show the attribute placeholder.
   */
  public void setShowPlaceholder(boolean showPlaceholder) {
    setValue(SHOW_PLACEHOLDER, showPlaceholder);
  }

  /**
   * Returns the attribute placeholder.
   *
   * @return The attribute placeholder.
   */
  @Override
  public String getPlaceholder() {
    return getPlaceholder(true);
  }

  public String getPlaceholder(boolean translate) {
    String placeholder = null;
    // Returns null when placeholders are hidden. When shown, an unset placeholder becomes "" both
    // before and after translation, so callers get a non-null string.
    if (shouldShowPlaceholder()) {
      placeholder = getValue(PLACEHOLDER);
      if (placeholder == null) {
        placeholder = "";
      }
      if (translate) {
        placeholder = new EnglishMessage(getMessageKeyPrefix() + ".placeholder", placeholder).translate();
        if (placeholder == null) {
          placeholder = "";
        }
      }
    }
    return placeholder;
  }

  /**
   * Set the attribute placeholder.
   *
   * @param placeholder The new attribute placeholder.
   */
  public void setPlaceholder(String placeholder) {
    setValue(PLACEHOLDER, placeholder);
  }

  @Override
  public boolean shouldShowBlankForNull() {
    // An explicit stored value wins; otherwise the repository-wide default from MetadataManager's
    // properties decides.
    Boolean showBlankForNull = getValue(SHOW_BLANK_FOR_NULL, null);
    if (showBlankForNull == null) {
      showBlankForNull = MetadataManager.getInstance().getProperties().getDefaultShowBlankForNull();
    }
    return showBlankForNull;
  }

  public void setShowBlankForNull(boolean showBlankForNull) {
    setValue(SHOW_BLANK_FOR_NULL, showBlankForNull);
  }

  /**
   * Returns the attribute null text.
   *
   * @return The attribute null text.
   */
  @Override
  public String getNullText() {
    return getNullText(true);
  }

  /**
   * Blank-for-null takes precedence and gives "" with no translation. Otherwise the stored null
   * text, or the repository default when unset, is translated under the ".nullText" key when
   * requested.
   */
  public String getNullText(boolean translated) {
    String nullText = null;
    if (shouldShowBlankForNull()) {
      nullText = "";
    } else {
      nullText = getValue(NULL_TEXT, null);
      if (nullText == null) {
        nullText = MetadataManager.getInstance().getProperties().getDefaultNullText();
      }
      if (translated) {
        nullText =
            new EnglishMessage(getMessageKeyPrefix() + ".nullText", nullText).translate();
      }
    }
    return nullText;
  }

  /**
   * Set the attribute null text.
   *
   * @param nullText The new attribute null text.
   */
  public void setNullText(String nullText) {
    setValue(NULL_TEXT, nullText);
  }

  /**
   * Returns the attribute column label. If this has not been specifically set the attribute
   * label is used.
   *
   * @return The attribute column label.
   */
  @Override
  public String getColumnLabel() {
    return getColumnLabel(true);
  }

  public String getColumnLabel(boolean translated) {
    // An unset column label falls back to getLabel with the same translated flag; only an explicit
    // column label is translated under its own ".columnLabel" key.
    String columnLabel = getValue(COLUMN_LABEL);
    if (columnLabel == null) {
      columnLabel = getLabel(translated);
    } else if (translated) {
      columnLabel =
          new EnglishMessage(getMessageKeyPrefix() + ".columnLabel", columnLabel).translate();
    }
    return columnLabel;
  }

  /**
   * Set the attribute column label.
   *
   * @param columnLabel The new attribute column label.
   */
  public void setColumnLabel(String columnLabel) {
    setValue(COLUMN_LABEL, columnLabel);
  }

  /**
   * Returns the default field type(one of text field, list box, text area, etc.).
   *
   * @return Specifies the default attribute field type.
   */
  @Override
  public FieldType getDefaultFieldType() {
    // Returns DEFAULT when unset; createField and createDefaultFormat then pick the field from the
    // attribute's type and constraints.
    FieldType fieldType = getValue(FIELD_TYPE);
    if (fieldType == null) {
      fieldType = FieldType.DEFAULT;
    }
    return fieldType;
  }

  public void setDefaultFieldType(FieldType fieldType) {
    setValue(FIELD_TYPE, fieldType);
  }

  /**
   * Get the list of constrained values. Values constrained by an interface definition take
   * precedence.
   *
   * @return A sorted copy of the constrained values, an empty list if there are none.
   */
  @Override
  public List<ConstrainedValue> getConstrainedValues() {
    // An interface of the declaring entity takes precedence: the first one that declares an
    // attribute with the same name and has constrained values supplies its list. Otherwise the
    // attribute's own list is copied and sorted, numerically by code when the attribute is
    // numeric.
    if (getDeclaredBy() != null) {
      for (EntityDefinition entityDefn : getDeclaredBy().getInterfaceDefinitions()) {
        if (entityDefn.declaresAttribute(getName())
            && entityDefn.getAttribute(getName()).isConstrained()) {
          return entityDefn.getAttribute(getName()).getConstrainedValues();
        }
      }
    }

    List<ConstrainedValue> constrainedValues = getValue(CONSTRAINED_VALUES);
    if (constrainedValues == null) {
      return new ArrayList<ConstrainedValue>();
    }
    // Copying keeps the sort from reordering the stored list; an unset list gives a new empty list
    // rather than null.
    constrainedValues = new ArrayList<ConstrainedValue>(constrainedValues);
    Collections.sort(constrainedValues, new ConstrainedValueComparator(isNumeric()));
    // noinspection TypeMayBeWeakened
    return constrainedValues;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isConstrained() {
    // Rebuilds and sorts the full list on each call, including the interface lookup.
    return !getConstrainedValues().isEmpty();
  }

  /**
   * @return True if this attribute is constrained on the entity's interface definition, false
   *         otherwise.
   */
  public boolean isConstrainedByInterace() {
    return getConstrainedBy() != null;
  }

  /**
   * @return the interface that constrains this attribute on this entity, null if it is not
   *         constrained by the interface.
   */
  public EntityDefinition getConstrainedBy() {

    // Same search as getConstrainedValues, but returns the interface entity that supplies the
    // values instead of the values themselves.
    if (getDeclaredBy() != null) {
      for (EntityDefinition interfaceDefn : getDeclaredBy().getInterfaceDefinitions()) {
        if (interfaceDefn.declaresAttribute(getName())
            && interfaceDefn.getAttribute(getName()).isConstrained()) {
          return interfaceDefn;
        }
      }
    }
    return null;
  }

  /**
   * Set the constrained values list.
   *
   * @param constrainedValues The new attribute constrained values list.
   */
  public void setConstrainedValues(List<ConstrainedValue> constrainedValues) {
    // Replaces all stored elements, keeping the order of the given list; getConstrainedValues
    // sorts on read.
    removeAllElements(CONSTRAINED_VALUES);
    for (ConstrainedValue constrainedValue : constrainedValues) {
      addElement(CONSTRAINED_VALUES, constrainedValue);
    }
  }

  /**
   * Set the list of attribute validators.
   *
   * @param validators The new attribute validators list.
   */
  public void setValidators(List<ValidatorDefinition> validators) {
    // Replaces all stored validator definitions; getValidators still returns any list it has
    // already cached until updateFrom clears it.
    removeAllElements(VALIDATORS);
    for (ValidatorDefinition validatorDefn : validators) {
      addElement(VALIDATORS, validatorDefn);
    }
  }

  /** {@inheritDoc} */
  @Override
  public synchronized List<Validator> getValidators() {
    // Built once under the instance lock: default validators registered for this exact type come
    // first when enabled, then the local definitions in sorted order. Later changes to definitions
    // are not seen until updateFrom clears the cache.
    if (_validators == null) {
      _validators = new ArrayList<Validator>(0);

      // Load all of the default validators registered for the field's data type if enabled
      if (shouldApplyDefaultValidators()) {
        Type type = getType();
        for (ValidatorDefinition validatorDefn : MetadataManager.getInstance().getValidators()) {
          if (validatorDefn.isDefault() && validatorDefn.getDataType().equals(type)) {
            _validators.add(validatorDefn.createValidator());
          }
        }
      }

      // Load all of validators specified to be declared local to this attribute
      for (ValidatorDefinition validatorDefn : getValidatorDefinitions()) {
        // Only regular expression validators get extra checks here; all other types fall straight
        // through to be created and added.
        switch (validatorDefn.getType()) {
          case REGULAR_EXPRESSION:
            String regex = validatorDefn.getRegularExpression();
            boolean validateRegex = true;
            // A reference takes its pattern from the validator it points to; when that validator
            // is not a regular expression, the pattern check is skipped and the reference is added
            // as is.
            if (validatorDefn.isReference()) {
              ValidatorDefinition referencedValidatorDefn = validatorDefn.getReferencedValidator();
              if (referencedValidatorDefn.getType() == ValidatorType.REGULAR_EXPRESSION) {
                regex = referencedValidatorDefn.getRegularExpression();
              } else {
                validateRegex = false;
              }
            }
            // A regular expression validator whose pattern StringUtil.toString reduces to null is
            // skipped with a warning instead of being created.
            if (validateRegex && StringUtil.toString(regex) == null) {
              s_log.warn("Validator is missing regex: " + validatorDefn);
              continue;
            }
            break;
        }
        _validators.add(validatorDefn.createValidator());
      }
    }
    return _validators;
  }

  /** @return A sorted copy of the attribute validator definitions. */
  public List<ValidatorDefinition> getValidatorDefinitions() {
    // Returns a copy sorted with DefaultComparator, or a new empty list when none are stored, so
    // callers can modify the result freely.
    List<ValidatorDefinition> validators = getValue(VALIDATORS);
    if (validators == null) {
      return new ArrayList<ValidatorDefinition>(0);
    }
    validators = new ArrayList<ValidatorDefinition>(validators);
    Collections.sort(validators, new DefaultComparator());
    // noinspection TypeMayBeWeakened
    return validators;
  }

  @Override
  public ValidatorDefinition getValidatorDefinition(String name) {
    // Matches by exact name in sorted order and throws, instead of returning null, when no
    // definition has that name.
    for (ValidatorDefinition validatorDefn : getValidatorDefinitions()) {
      if (validatorDefn.getName().equals(name)) {
        return validatorDefn;
      }
    }
    throw new BaseRuntimeException("Unrecognized validator: " + name);
  }

  /** @return True if default validators should be used for this attribute */
  public boolean shouldApplyDefaultValidators() {
    return getValue(APPLY_DEFAULT_VALIDATORS);
  }

  /** @return True if persist operations are cascaded. */
  public boolean shouldCascadePersist() {
    return getValue(CASCADE_PERSIST);
  }

  public void setCascadePersist(boolean cascadePersist) {
    setValue(CASCADE_PERSIST, cascadePersist);
  }

  /** @return True if remove operations are cascaded. */
  public boolean shouldCascadeRemove() {
    return getValue(CASCADE_REMOVE);
  }

  public void setCascadeRemove(boolean cascadeRemove) {
    setValue(CASCADE_REMOVE, cascadeRemove);
  }

  /** @return True if refresh operations are cascaded. */
  public boolean shouldCascadeRefresh() {
    return getValue(CASCADE_REFRESH);
  }

  public void setCascadeRefresh(boolean cascadeRefresh) {
    setValue(CASCADE_REFRESH, cascadeRefresh);
  }

  /** @return True if merge operations are cascaded. */
  public boolean shouldCascadeMerge() {
    return getValue(CASCADE_MERGE);
  }

  public void setCascadeMerge(boolean cascadeMerge) {
    setValue(CASCADE_MERGE, cascadeMerge);
  }

  public boolean shouldDeleteOrphans() {
    return getValue(DELETE_ORPHANS);
  }

  public void setEagerFetch(boolean eagerFetch) {
    setValue(EAGER_FETCH, eagerFetch);
  }

  public boolean shouldEagerFetch() {
    return getValue(EAGER_FETCH);
  }

  @Override
  public boolean isCaseSensitive() {
    // An explicit value wins. For collections and entity references, the attribute is case
    // sensitive when any key attribute of the referenced entity is explicitly true; keys set to
    // false or left unset do not count. Everything else uses the repository default.
    Boolean caseSensitive = getValue(CASE_SENSITIVE, null);
    if (caseSensitive == null) {
      if (isCollection() || getType() instanceof EntityDefinition) {
        EntityDefinition referedEntity = (EntityDefinition) getTypeOrElementType();
        List<AttributeDefinition> keys = referedEntity.getKeyAttributes();
        for (AttributeDefinition att : keys) {
          if (Boolean.TRUE.equals(att.getValue(CASE_SENSITIVE, null))) {
            caseSensitive = Boolean.TRUE;
            break;
          }
        }
        if (caseSensitive == null) {
          caseSensitive =
            MetadataManager.getInstance().getProperties().getDefaultCaseSensitive();
        }
      } else {
        caseSensitive =
          MetadataManager.getInstance().getProperties().getDefaultCaseSensitive();
      }
    }
    return caseSensitive.booleanValue();
  }

  public void setCaseSensitive(boolean caseSensitive) {
    setValue(CASE_SENSITIVE, caseSensitive);
  }

  /** {@inheritDoc} */
  @Override
  protected <E> E getValue(MetadataProperty<E> property, Object defaultValue) {
    // The declaring class name falls back to the declaring entity's class name only when the value
    // is unset and the element has no source; all other properties pass through unchanged.
    E value = super.getValue(property, defaultValue);

    // If the declared by entity is not specified use the parent instead
    if (value == null && property == DECLARED_BY_CLASS && getSource() == null
      && getDeclaredBy() != null) {
      String declaredByClass = getDeclaredBy().getClassName();
      // noinspection unchecked
      value = (E) declaredByClass;
    }

    return value;
  }

  /** {@inheritDoc} */
  @Override
  public void setDefaults() {
    // New attributes start as BASIC-mapped strings. Null text, blank-for-null and placeholder
    // defaults are copied from the repository's properties, and left unset when those cannot be
    // loaded.
    super.setDefaults();
    setMappingType(MappingType.BASIC);
    setType(SimpleType.STRING);
    SystemProperties props = null;
    try {
      props = getRepository().getDefaultProperties();
    } catch (BaseException e) {
      // Without repository properties the remaining defaults are left unset.
    }
    if (props != null) {
      setNullText(props.getDefaultNullText());
      setShowBlankForNull(props.getDefaultShowBlankForNull());
      setShowPlaceholder(props.getDefaultShowPlaceholder());
    }
  }

  //Expression Support

  /** {@inheritDoc} */
  @Override
  public Attribute append(Attribute attribute) {
    // Appending builds an AttributeChain, the path form used to reach an attribute of a referenced
    // entity.
    return new AttributeChain(this, attribute);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isEqualTo(Object value) {
    // The expression builders below pair this attribute with a relation and an operand; the
    // negated forms wrap the positive expression in a NOT relation with a null operand.
    return new Expression(this, Expression.Relation.EQUAL_TO, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isEqualToIgnoreCase(Object value) {
    return new Expression(this, Expression.Relation.EQUAL_TO_IGNORE_CASE, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isNotEqualTo(Object value) {
    return new Expression(isEqualTo(value), Expression.Relation.NOT, null);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isNotEqualToIgnoreCase(Object value) {
    return new Expression(isEqualToIgnoreCase(value), Expression.Relation.NOT, null);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isNull() {
    return new Expression(this, Expression.Relation.NULL, null);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isNotNull() {
    return new Expression(this, Expression.Relation.NOT_NULL, null);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isGreaterThan(Object value) {
    return new Expression(this, Expression.Relation.GREATER_THAN, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isGreaterThanOrEqualTo(Object value) {
    return new Expression(this, Expression.Relation.GREATER_THAN_OR_EQUAL_TO, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isLessThan(Object value) {
    return new Expression(this, Expression.Relation.LESS_THAN, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isLessThanOrEqualTo(Object value) {
    return new Expression(this, Expression.Relation.LESS_THAN_OR_EQUAL_TO, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isIn(Object value) {
    return new Expression(this, Expression.Relation.IN, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isNotIn(Object value) {
    return new Expression(this, Expression.Relation.NOT_IN, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression anyAreEqualTo(Object value) {
    return new Expression(this, Expression.Relation.ANY_ARE_EQUAL_TO, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression anyAreIn(Collection<? > values) {
    return new Expression(this, Expression.Relation.ANY_ARE_IN, values);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isTrue() {
    // Boolean tests are equality expressions against Boolean values, so they can be combined and
    // negated like any other equality.
    return isEqualTo(true);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isFalse() {
    return isEqualTo(false);
  }

  @Override
  public int compareTo(Object that) {
    // Attributes are ordered by their toString text, the translated label or else the name;
    // anything that is not an Attribute compares as equal.
    if (that != null && that instanceof Attribute) {
      return this.toString().compareTo(that.toString());
    }
    return 0;
  }

  @Override
  public Field<?> createField() {
    return createField(getDefaultFieldType());
  }

  @Override
  public Field<?> createField(FieldType fieldType) {
    // DEFAULT is replaced by the stored field type, which may itself be DEFAULT. The branches are
    // tested in a fixed order, so a type matching several checks gets the first one: a currency
    // date gets CurrencyDateField ahead of DateField, and a currency-formatted number gets
    // CurrencyValueField ahead of the numeric fields.
    if (fieldType == FieldType.DEFAULT) {
      fieldType = getDefaultFieldType();
    }
    Type type = getType();

    Field<?> field = null;
    // Collections get a one-to-many field unless they are many-to-many mapped or their effective
    // relationship is SHARED, which gives a many-to-many field.
    if (isCollection()) {
      if ((getMappingType() != MappingType.MANY_TO_MANY)
          && (getEffectiveRelationshipType(this) != RelationshipType.SHARED)) {
        field = (Field<?>) new OneToManyField(this);
      } else {
        field = (Field<?>) new ManyToManyField(this);
      }
    } else if (isBoolean()) {
      // Booleans accept only DEFAULT, CHECKBOX or RADIO_BUTTONS; DEFAULT becomes a checkbox and
      // any other field type throws.
      switch (fieldType) {
        case CHECKBOX:
        case DEFAULT:
          field = (Field<?>) new BooleanField(getLabel(), BooleanField.EditorType.CHECKBOX);
          break;
        case RADIO_BUTTONS:
          field = (Field<?>) new BooleanField(getLabel(), BooleanField.EditorType.RADIO_BUTTONS);
          break;
        default:
          throw new BaseRuntimeException("Invalid field type specified for boolean attribute: " + fieldType);
      }
    } else if (isCurrencyDate()) {
      // The time part is edited only when the format type is DATE_WITH_TIME.
      boolean includeTime = getFormatType() == FormatType.DATE_WITH_TIME;
      field = (Field<?>) new CurrencyDateField(getLabel(), isRequired(), includeTime);
    } else if (isDate()) {
      boolean includeTime = getFormatType() == FormatType.DATE_WITH_TIME;
      field = (Field<?>) new DateField(getLabel(), isRequired(), includeTime);
    } else if (isCurrencyValue()) {
      // Currency values always use a text box and receive precision and scale from this
      // attribute's own metadata.
      field = (Field<?>) new CurrencyValueField(getLabel(), isRequired(), getPrecision(), getScale(),
          NumberField.EditorType.TEXT_BOX);
    } else if (isNumeric()) {
      // An explicit RADIO_BUTTONS or LIST_BOX wins; any other field type gives a list box when
      // values are constrained and a text box otherwise.
      NumberField.EditorType editorType = NumberField.EditorType.TEXT_BOX;
      switch (fieldType) {
        case RADIO_BUTTONS:
          editorType = NumberField.EditorType.RADIO_BUTTONS;
          break;
        case LIST_BOX:
          editorType = NumberField.EditorType.LIST_BOX;
          break;
        default:
          if (!getConstrainedValues().isEmpty()) {
            editorType = NumberField.EditorType.LIST_BOX;
          }
      }
      // Limit the value range to the precision of the mapped column
      StringBuffer max = null;
      // Bounds come only from a BASIC-mapped entity attribute whose table defines the mapped
      // column. A column precision p gives p nines, e.g. precision 5 gives max 99999 and min
      // -99999; a precision of 0 or less leaves the field unbounded.
      if (getMappingType() == MappingType.BASIC && getDeclaredBy() != null) {
        TableDefinition table = getDeclaredBy().getTable();
        if (table != null) {
          // For BASIC mapping getMappedColumns returns the mapping string itself as the single
          // column name.
          String columnName = getMappedColumns().get(0);
          if (table.definesColumn(columnName)) {
            ColumnDefinition mappedColumn = table.getColumn(columnName);
            int precision = mappedColumn.getPrecision();
            if (precision > 0) {
              max = new StringBuffer();
              for (int i = 0; i < precision; i++) {
                max.append('9');
              }
            }
          }
        }
      }
      // BigDecimal bounds are set exactly from the nines string, with no clamping.
      if (type == SimpleType.BIG_DECIMAL) {
        field = (Field<?>) new BigDecimalField(getLabel(), isRequired(), getPrecision(), getScale(), editorType);
        if (max != null) {
          ((BigDecimalField) field).setMaximumValue(new BigDecimal(max.toString()));
          ((BigDecimalField) field).setMinimumValue(new BigDecimal("-" + max.toString()));
        }
      } else if (type == SimpleType.DOUBLE) {
        // Double bounds are converted from BigDecimal, so very long nines strings lose precision
        // but stay within double range.
        field = (Field<?>) new DoubleField(getLabel(), isRequired(), getPrecision(), getScale(), editorType);
        if (max != null) {
          ((DoubleField) field).setMaximumValue(new BigDecimal(max.toString()).doubleValue());
          ((DoubleField) field).setMinimumValue(new BigDecimal("-" + max.toString()).doubleValue());
        }
      } else if (type == SimpleType.INTEGER) {
        // Integer bounds are clamped: column precision 12 gives 999999999999, which is reduced to
        // Integer.MAX_VALUE 2147483647, and the minimum to Integer.MIN_VALUE.
        field = (Field<?>) new IntegerField(getLabel(), isRequired(), editorType);
        // The int bounds are clamped to the int range.
        if (max != null) {
          ((IntegerField) field).setMaximumValue(
              new BigDecimal(max.toString()).min(BigDecimal.valueOf(Integer.MAX_VALUE)).intValue());
          ((IntegerField) field).setMinimumValue(
              new BigDecimal("-" + max.toString()).max(BigDecimal.valueOf(Integer.MIN_VALUE)).intValue());
        }
      } else if (type == SimpleType.LONG) {
        // Long bounds are clamped the same way: precision 20 gives a 20-digit nines value, reduced
        // to Long.MAX_VALUE, and the minimum to Long.MIN_VALUE.
        field = (Field<?>) new LongField(getLabel(), isRequired(), editorType);
        if (max != null) {
          // The long bounds are clamped to the long range.
          ((LongField) field).setMaximumValue(
              new BigDecimal(max.toString()).min(BigDecimal.valueOf(Long.MAX_VALUE)).longValue());
          ((LongField) field).setMinimumValue(
              new BigDecimal("-" + max.toString()).max(BigDecimal.valueOf(Long.MIN_VALUE)).longValue());
        }
      } else {
        // A numeric type other than BigDecimal, double, integer or long has no field here and
        // throws.
        throw new BaseRuntimeException();
      }
      // Constrained codes are parsed into the field's value type; a code that does not parse as
      // that type makes field creation fail with the parser's exception.
      if (!getConstrainedValues().isEmpty()) {
        if (type == SimpleType.BIG_DECIMAL) {
          for (ConstrainedValue constrainedValue : getConstrainedValues()) {
            ((BigDecimalField) field).addItem(
                NumberUtil.toBigDecimal(constrainedValue.getCode()), constrainedValue.getDisplay());
          }
        } else if (type == SimpleType.DOUBLE) {
          for (ConstrainedValue constrainedValue : getConstrainedValues()) {
            ((DoubleField) field).addItem(Double.parseDouble(constrainedValue.getCode()),
            constrainedValue.getDisplay());
          }
        } else if (type == SimpleType.INTEGER) {
          for (ConstrainedValue constrainedValue : getConstrainedValues()) {
            ((IntegerField) field).addItem(Integer.parseInt(constrainedValue.getCode()),
            constrainedValue.getDisplay());
          }
        } else if (type == SimpleType.LONG) {
          for (ConstrainedValue constrainedValue : getConstrainedValues()) {
            ((LongField) field).addItem(Long.parseLong(constrainedValue.getCode()),
            constrainedValue.getDisplay());
          }
        } else {
          throw new BaseRuntimeException();
        }
      }
    } else if (isCurrencyCode()) {
      // Currency code fields use the fixed UIMessages.CURRENCY label rather than the attribute's
      // own label.
      field = (Field<?>) new CurrencyCodeField(UIMessages.CURRENCY, isRequired());
    } else if (type == SimpleType.STRING) {
      // An explicit field type maps one-to-one to a string editor, and any type not listed throws.
      // With no explicit type, constrained values give a list box, a length over 100 gives a text
      // area (length 255 does, length 100 does not), and anything else a text box.
      StringField.EditorType editorType = StringField.EditorType.TEXT_BOX;
      if (fieldType != null && fieldType != FieldType.DEFAULT) {
        switch (fieldType) {
          case CHECKBOX:
            editorType = StringField.EditorType.CHECKBOX;
            break;
          case RADIO_BUTTONS:
            editorType = StringField.EditorType.RADIO_BUTTONS;
            break;
          case LIST_BOX:
            editorType = StringField.EditorType.LIST_BOX;
            break;
          case PASSWORD:
            editorType = StringField.EditorType.PASSWORD;
            break;
          case POPUP_TEXT_AREA:
            editorType = StringField.EditorType.POPUP_TEXT_AREA;
            break;
          case TEXT_AREA:
            editorType = StringField.EditorType.TEXT_AREA;
            break;
          case TEXT_FIELD:
            editorType = StringField.EditorType.TEXT_BOX;
            break;
          default:
            throw new BaseRuntimeException();
        }
      } else if (!getConstrainedValues().isEmpty()) {
        editorType = StringField.EditorType.LIST_BOX;
      } else if (getLength() > 100) {
        editorType = StringField.EditorType.TEXT_AREA;
      }
      field = (Field<?>) new StringField(getLabel(), isRequired(), getLength(), editorType);
      if (!getConstrainedValues().isEmpty()) {
        for (ConstrainedValue constrainedValue : getConstrainedValues()) {
          ((StringField) field).addItem(constrainedValue.getCode(),
          constrainedValue.getDisplay());
        }
      }
    } else if (type instanceof EntityDefinition) {
      // Entity references are shown as hyperlinks unless a list box is requested explicitly.
      EntityField.EditorType editorType = EntityField.EditorType.HYPERLINK;
      if ((fieldType != null) && (fieldType == FieldType.LIST_BOX)) {
        editorType = EntityField.EditorType.LIST_BOX;
      }
      field = (Field<?>) new EntityField<Entity>((EntityDefinition) type, getLabel(), isRequired(),
          editorType);
    } else {
      // Types matched by none of the branches get a read-only field so the form can still show the
      // value.
      s_log.warn("Don't know what kind of field to create " + "for attributes of type " + type + "!");
      field = (Field<?>) new NonEditableField(getLabel());
    }
    // The steps below apply to every field kind, after the type-specific field has been built.
    field.setDescription(getDescription());

    // Non-editable attributes switch editing off; editable ones leave the field's own default
    // untouched.
    if (!isEditable()) {
      field.setEditable(false);
    }

    // Currency value and date fields take the format only for viewing; every other field uses it
    // as its format.
    if (field instanceof CurrencyValueField) {
      field.setViewerFormat(getFormat());
    } else if (field instanceof DateField) {
      field.setViewerFormat(getFormat());
    } else {
      field.setFormat(getFormat());
    }

    // Every field receives the same cached validator wrappers, so all fields built from this
    // attribute share them.
    for (FieldValidator fieldValidator : getFieldValidators()) {
      field.addValidator(fieldValidator);
    }

    // Date fields receive a placeholder only when it is non-blank; other fields always receive it,
    // including null when placeholders are hidden.
    String placeholder = getPlaceholder();
    if (!(field instanceof DateField) || (StringUtil.toString(placeholder) != null)) {
      field.setPlaceholder(placeholder);
    }

    // The raw stored value is read here, not shouldShowBlankForNull, so the repository default
    // does not apply: only an explicit true blanks nulls, and without an explicit null text the
    // field keeps its own.
    Boolean showBlankForNull = getValue(SHOW_BLANK_FOR_NULL, null);
    if (showBlankForNull != null
        && showBlankForNull.booleanValue()) {
      field.setNullText("");
    } else {
      String nullText = getValue(NULL_TEXT, null);
      if (nullText != null) {
        // The null text is passed as a message under the ".nullText" key rather than a translated
        // string, so it is translated by whatever displays it.
        Message nullTextMsg = new EnglishMessage(this.getMessageKeyPrefix() + ".nullText", nullText);
        field.setNullText(nullTextMsg);
      }
    }

    return field;
  }

  @Override
  public TableColumn createColumn() {
    // Columns use the translated column label. Numeric columns are right aligned only when
    // unconstrained, because constrained values are shown as display text.
    TableColumn column = new TableColumn(getName(), getColumnLabel(true));
    column.setFormat(getFormat());
    column.setSortable(isSortable());
    if (isNumeric() && !isConstrained()) {
      column.setAlignment(HorizontalAlignment.RIGHT);
    }
    // Same null text rule as createField: only an explicit true blanks nulls, and only an explicit
    // null text is applied.
    Boolean showBlankForNull = getValue(SHOW_BLANK_FOR_NULL, null);
    if (showBlankForNull != null
        && showBlankForNull) {
      column.setNullText("");
    } else {
      String nullText = getValue(NULL_TEXT, null);
      if (nullText != null) {
        Message nullTextMsg = new EnglishMessage(this.getMessageKeyPrefix() + ".nullText", nullText);
        column.setNullText(nullTextMsg);
      }
    }

    return column;
  }

  /**
   * True when any attribute of any entity in the repository names this one as its currency
   * attribute, after resolving proxies and chains with toDefinition. The first answer is cached,
   * and false is cached when there is no repository.
   */
  private synchronized boolean isCurrencyCode() {
    if (_currencyCode == null) {
      if (getRepository() != null) {
        for (EntityDefinition entityDefn : getRepository().getEntities()) {
          for (Attribute attribute : entityDefn.getAttributes()) {
            Attribute currencyAttribute = attribute.getCurrencyAttribute();
            if ((currencyAttribute != null) && toDefinition(currencyAttribute).equals(this)) {
              _currencyCode = true;
              break;
            }
          }
        }
      }
      if (_currencyCode == null) {
        _currencyCode = false;
      }
    }
    return _currencyCode;
  }

  /**
   * Like isCurrencyCode, but for currency date references; only chains are unwrapped, to their
   * last attribute, before comparing with equals.
   */
  private synchronized boolean isCurrencyDate() {
    if (_currencyDate == null) {
      if (getRepository() != null) {
        for (EntityDefinition entityDefn : getRepository().getEntities()) {
          for (Attribute attribute : entityDefn.getAttributes()) {
            Attribute currencyDateAttribute = attribute.getCurrencyDateAttribute();
            if (currencyDateAttribute != null) {
              if (currencyDateAttribute instanceof AttributeChain) {
                currencyDateAttribute = ((AttributeChain) currencyDateAttribute)
                    .getLastAttribute();
              }
              if (currencyDateAttribute.equals(this)) {
                _currencyDate = true;
                break;
              }
            }
          }
        }
      }
      if (_currencyDate == null) {
        _currencyDate = false;
      }
    }
    return _currencyDate;
  }

  @Override
  public FormatType getFormatType() {
    // Returns DEFAULT when unset; getFormat then builds the format through createDefaultFormat.
    FormatType formatType = getValue(FORMAT_TYPE);
    if (formatType == null) {
      formatType = FormatType.DEFAULT;
    }
    return formatType;
  }

  @Override
  public DateStyle getDateStyle() {
    // An unset style becomes DEFAULT, which is then replaced by the system-wide default date
    // style, so callers always receive a concrete style when the system properties define one.
    DateStyle dateStyle = getValue(DATE_STYLE);
    if (dateStyle == null) {
      dateStyle = DateStyle.DEFAULT;
    }
    if (dateStyle == DateStyle.DEFAULT) {
      dateStyle = SystemProperties.getInstance().getDefaultDateStyle();
    }
    return dateStyle;
  }

  @Override
  public TimeStyle getTimeStyle() {
    // Same two-step fallback as getDateStyle, using the system-wide default time style.
    TimeStyle timeStyle = getValue(TIME_STYLE);
    if (timeStyle == null) {
      timeStyle = TimeStyle.DEFAULT;
    }
    if (timeStyle == TimeStyle.DEFAULT) {
      timeStyle = SystemProperties.getInstance().getDefaultTimeStyle();
    }
    return timeStyle;
  }

  @Override
  public synchronized Format getFormat() {
    // Only the CONSTRAINED_VALUES, NONE and PASSWORD formats, and default formats that are not
    // date, number, currency or boolean, are cached. Currency, date, time, percent and scientific
    // formats come from the current Context on every call, and the case formats are new instances
    // each time.
    if (_format == null) {
      switch (this.getFormatType()) {
        case CONSTRAINED_VALUES:
          _format = new ConstrainedValuesFormat(this.getType(), this.getConstrainedValues());
          break;
        case CURRENCY:
          return Context.currentContext().getCurrencyFormat();
        case DATE:
          return Context.currentContext().getDateFormat(this.getDateStyle());
        case DATE_WITH_TIME:
          return Context.currentContext().getDateTimeFormat(this.getDateStyle(), this.getTimeStyle());
        case LOWER_CASE:
          return new LowerCaseFormat();
        case NONE:
          _format = new NoFormat();
          break;
        case PASSWORD:
          _format = new PasswordFormat();
          break;
        case PERCENT:
          return Context.currentContext().getPercentFormat(this.getScale());
        case SCIENTIFIC_NOTATION:
          return Context.currentContext().getScientificNotationFormat(this.getPrecision(), this.getScale());
        case TIME:
          return Context.currentContext().getTimeFormat(this.getTimeStyle());
        case UPPER_CASE:
          return new UpperCaseFormat();
        default: {
          // Date, number, currency and boolean formats are not cached
          Format format = createDefaultFormat();
          if (!(format instanceof DateFormat)
              && !(format instanceof NumberFormat)
              && !(format instanceof com.ibm.icu.text.DateFormat)
              && !(format instanceof com.ibm.icu.text.NumberFormat)
              && !(format instanceof CurrencyValueFormat)
              && !(format instanceof BooleanFormat)) {
            _format = format;
          } else {
            return format;
          }
        }
      }
    }
    return _format;
  }

  private Format createDefaultFormat() {
    // The checks run in a fixed order: password field type, boolean, currency, date, constrained
    // values, integer, other numeric, then NO_FORMAT. A constrained INTEGER attribute therefore
    // gets a ConstrainedValuesFormat rather than the integer format.
    Format format = null;
    if (getDefaultFieldType() == FieldType.PASSWORD) {
      format = new PasswordFormat();
    } else if (isBoolean()) {
      format = new BooleanFormat();
    } else if (isCurrencyValue()) {
      format = Context.currentContext().getCurrencyFormat(
          this.getPrecision(), this.getScale());
    } else if (isDate()) {
      format = Context.currentContext().getDateTimeFormat(this.getDateStyle(),
          this.getTimeStyle());
    } else if (!this.getConstrainedValues().isEmpty()) {
      format = new ConstrainedValuesFormat((this.getType()), this.getConstrainedValues());
    } else if (this.getType() == SimpleType.INTEGER) {
      format = Context.currentContext().getIntegerFormat();
    } else if (isNumeric()) {
      format = Context.currentContext().getNumberFormat(this.getPrecision(), this.getScale());
    } else {
      format = NO_FORMAT;
    }
    return format;
  }

  @Override
  public AttributeDefinition getInverse() {
    // Finds the attribute on the other side of a relationship, and returns null for operation
    // inputs, for mapping types without a case here, and when no match exists.
    EntityDefinition declaredBy = this.getDeclaredBy();
    if (declaredBy == null) {
      return null;
    }
    String mapping = this.getMapping();
    AttributeDefinition inverse = null;
    if (getMappingType() != null) {
      EntityDefinition elementType = this.getElementType();
      mappingSwitch: switch (this.getMappingType()) {
        // A many-to-many inverse is a many-to-many attribute of the element type whose element
        // type is the declaring entity and whose comma-split mapping list matches this one through
        // ObjectUtil.listsEqual.
        case MANY_TO_MANY: {
          for (AttributeDefinition elementTypeAttribute : elementType.getAttributes()) {
            if ((elementTypeAttribute.getMappingType() == MappingType.MANY_TO_MANY)
                && (ObjectUtil.equals(elementTypeAttribute.getElementType(), declaredBy))) {
              String thatMapping = elementTypeAttribute.getMapping();
              List<String> thatMappingList = StringUtil.toList(thatMapping, ',');
              List<String> thisMappingList = StringUtil.toList(mapping, ',');
              if (ObjectUtil.listsEqual(thatMappingList, thisMappingList, true, true)) {
                inverse = elementTypeAttribute;
                break;
              }
            }
          }
          // The plain break in each loop leaves only the loop; the labelled break then leaves the
          // switch.
          break mappingSwitch;
        }
        case MANY_TO_ONE: {
          // A many-to-one inverse is a one-to-many attribute of the referenced entity whose
          // element type is the declaring entity and whose mapping string is equal.
          EntityDefinition type = (EntityDefinition) this.getType();
          for (AttributeDefinition typeAttribute : type.getAttributes()) {
            if ((typeAttribute.getMappingType() == MappingType.ONE_TO_MANY)
                && (typeAttribute.getElementType() != null)
                && (typeAttribute.getElementType().equals(declaredBy))
                && (ObjectUtil.equals(typeAttribute.getMapping(), mapping))) {
              inverse = typeAttribute;
              break;
            }
          }
          break mappingSwitch;
        }
        case ONE_TO_MANY: {
          // A one-to-many inverse is a many-to-one attribute of the element type whose type is the
          // declaring entity and whose mapping string is equal.
          for (AttributeDefinition elementTypeAttribute : elementType.getAttributes()) {
            if ((elementTypeAttribute.getMappingType() == MappingType.MANY_TO_ONE)
                && (elementTypeAttribute.getType().equals(declaredBy))
                && (ObjectUtil.equals(elementTypeAttribute.getMapping(), mapping))) {
              inverse = elementTypeAttribute;
              break;
            }
          }
          break mappingSwitch;
        }
      }
    }
    return inverse;
  }

  @Override
  public boolean equals(Object that) {
    // When both sides belong to entities, equality means the same declaring entity and the same
    // name, so a proxy or a reloaded copy can match. Otherwise only the same instance is equal.
    if (that != null && that instanceof Attribute) {
      Attribute thatAttribute = (Attribute) that;
      if (this.getDeclaredBy() != null && thatAttribute.getDeclaredBy() != null) {
        return ObjectUtil.equals(this.getDeclaredBy(), thatAttribute.getDeclaredBy())
            && ObjectUtil.equals(this.getName(), thatAttribute.getName());
      } else {
        return this == that;
      }
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Hashes "<declaring class>.<name>" for entity attributes and "<operation interface>.<name>"
    // for operation inputs, so equal entity attributes give the same hash.
    StringBuffer sb = new StringBuffer();
    if (getDeclaredBy() != null) {
      sb.append(getDeclaredBy().getClassName());
      sb.append('.');
    } else if (getParent() instanceof OperationDefinition) {
      sb.append(((OperationDefinition) getParent()).getInterface());
      sb.append('.');
    }
    sb.append(getName());
    return sb.toString().hashCode();
  }

  /** {@inheritDoc} */
  @Override
  public void commit() throws BaseException {

    // The attribute is added to its declaring entity only when the entity does not yet declare
    // that name, and this happens before the base commit.
    if (this.getDeclaredBy() != null && !this.getDeclaredBy().declaresAttribute(this.getName())) {
      this.getDeclaredBy().addAttribute(this);
    }
    super.commit();
  }

  /** {@inheritDoc} */
  @Override
  protected void finalizeReferences() {
    // Calling the getters resolves the type and element type references; for derived attributes
    // getType also stores the type copied from the source.
    this.getType();
    this.getElementType();

    // When the declaring entity has no tenant attribute, an attribute whose source XML role reads
    // "tenant" (any case) becomes it, and both cached XML copies are cleared so they are
    // regenerated. Any failure, such as a missing role attribute, is ignored.
    if (this.getDeclaredBy() != null && this.getDeclaredBy().getTenantAttribute() == null) {
      try {
        if (_sourceElement.getAttribute("role").getValue().equalsIgnoreCase("tenant")) {
          this.getDeclaredBy().setValue(EntityDefinition.TENANT_ATTRIBUTE, this);
          this.getDeclaredBy().clearXml();
          this.clearXml();
        }
      } catch (Throwable t) {
        // A missing source role leaves the tenant attribute unset.
      }
    }

    super.finalizeReferences();
  }

  @Override
  public List<String> getMappedColumns() {
    // BASIC gives the mapping string as the single column. MANY_TO_ONE and ONE_TO_ONE split on
    // commas and semicolons and keep the normalized left side of each "=", e.g.
    // "CUST_ID=ID;REGION=REGION" gives the normalized CUST_ID and REGION. Other types and a null
    // mapping give an empty list.
    List<String> mappedColumns = new ArrayList<String>();
    if (this.getMapping() != null) {
      switch (this.getMappingType()) {
        case BASIC:
          mappedColumns.add(this.getMapping());
          break;
        case DERIVED:
        case UNMAPPED:
          break;
        case MANY_TO_MANY:
        case ONE_TO_MANY:
          break;
        case MANY_TO_ONE:
        case ONE_TO_ONE:
          for (String mapping : this.getMapping().split("[,;]")) {
            String columnName = mapping;
            int index = columnName.indexOf("=");
            if (index != -1) {
              columnName = columnName.substring(0, index).trim();
            }
            mappedColumns.add(ColumnDefinition.normalizeName(columnName));
          }
          break;
        default:
          throw new BaseRuntimeException(); // shouldn't happen
      }
    }
    return mappedColumns;
  }

  @Override
  Element toXML() {
    // Entity attributes that show blank for null store an empty null text before the base
    // serialization writes the values, so the stored value is changed as a side effect.
    if (this.getParent() instanceof EntityDefinition) {
      if (this.shouldShowBlankForNull()) {
        this.setNullText("");
      }
    }
    return super.toXML();
  }

  @Override
  public Object toValue(String stringValue) {
    // Collection values accept an optional "[...]" wrapper and are split on commas; each key is
    // either a runtime parameter or an element-type value. "[1,2]" gives a two-element list, but
    // "[1]" returns the single value itself.
    if (stringValue == null) {
      return null;
    }
    if (this.isCollection()) {
      EntityDefinition entityDefn = this.getElementType();
      List<Object> values = new ArrayList<Object>();
      if (stringValue.startsWith("[") && stringValue.endsWith("]")) {
        stringValue = stringValue.substring(1, stringValue.length() - 1);
      }
      for (String key : stringValue.split(",")) {
        if (RuntimeParameter.isRuntimeParameter(getRepository(), key)) {
          values.add(RuntimeParameter.parseParameter(getRepository(), key));
        } else {
          values.add(entityDefn.toValue(key));
        }
      }
      if (values.size() == 1) {
        return values.get(0);
      }
      // noinspection TypeMayBeWeakened
      return values;
    } else {
      return this.getType().toValue(stringValue);
    }
  }

  @Override
  public Object toDisplayValue(Object value) {
    // Null and blank strings give null. Collections are joined with ", " element by element. A
    // value matching a constrained code or display text, ignoring case, shows the display text;
    // anything else shows its toString.
    if (value == null || ((value instanceof String) && ((String) value).trim().length() == 0)) {
      return null;
    } else if (value instanceof Collection) {
      StringBuffer sb = new StringBuffer();
      for (Object element : (Collection<? >) value) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(this.toDisplayValue(element));
      }
      return sb.toString();
    } else {
      if (this.getConstrainedValues().isEmpty() == false) {
        String stringValue = StringUtil.toString(value);
        for (ConstrainedValue cv : this.getConstrainedValues()) {
          if (ObjectUtil.equalsIgnoreCase(cv.getCode(), stringValue)
              || ObjectUtil.equalsIgnoreCase(cv.getDisplay(), stringValue)) {
            return cv.getDisplay();
          }
        }
      }
      return value.toString();
    }
  }

  @Override
  public boolean isBoolean() {
    return this.getType() == SimpleType.BOOLEAN;
  }

  @Override
  public Object getDefault() {

    // The role decides the default: the current user (refetched) for CREATED_BY, the current time
    // for CREATION_DATE, null for modification and version roles, and the DEFAULT property for
    // NONE. LOGICALLY_DELETED and unknown roles throw.
    switch (this.getRole()) {
      case CREATED_BY:
        User user = Context.currentContext().getUser();
        if (user == null) {
          return null;
        } else {
          return user.refetch(false);
        }
      case CREATION_DATE:
        return new Timestamp(System.currentTimeMillis());
      case LOGICALLY_DELETED:
        throw new BaseRuntimeException("Don't know what the active/deleted values are!");
      case MODIFICATION_DATE:
      case MODIFIED_BY:
        return null;
      case NONE:
        String defaultValue = getValue(DEFAULT);
        if (defaultValue == null) {
          return null;
        }
        // A boolean default matching a constrained value code is true only when its display text
        // is "true". Otherwise the default is true only when it reads "true", ignoring case.
        if (getType() == SimpleType.BOOLEAN) {
          // For example, codes "Y" and "N" displayed as "true" and "false" with default "y" give
          // true; with no matching code, a default of "TRUE" gives true and "yes" gives false.
          List<ConstrainedValue> constrainedValues = getConstrainedValues();
          if (constrainedValues != null) {
            for (ConstrainedValue cv : constrainedValues) {
              if (cv.getCode().equalsIgnoreCase(defaultValue)) {
                return cv.getDisplay(false).equalsIgnoreCase("true");
              }
            }
          }
          return Boolean.parseBoolean(defaultValue);
        }
        try {
          // Conversion failures are rethrown naming the entity, attribute, type and raw default
          // text so bad metadata can be traced.
          return getType().toValue(defaultValue);
        } catch (Throwable t) {
          throw new BaseRuntimeException("Exception occurred trying to convert default value \"" + defaultValue + "\" for "
              + getDeclaredBy() + "." + getName() + " to " + getType(), t);
        }
      case VERSION_IDENTIFIER:
        return null;
      default:
        throw new BaseRuntimeException("Unrecognized role: " + this.getRole());
    }
  }

  @Override
  public List<Attribute> getAttributes(boolean returnAttributeChains) {
    // A plain attribute is its own single-element path whatever the flag says.
    List<Attribute> attributes = new ArrayList<Attribute>(1);
    attributes.add(this);
    return attributes;
  }

  /** {@inheritDoc} */
  @Override
  public MetadataElement saveAs(Map<MetadataProperty<?>, Object> saveAsValues) throws BaseException {

    // need to get the column mappings before change the attribute name
    Map<ColumnDefinition, String> newColumnNamesByColumn = getNewColumnMappings(saveAsValues);

    // now change the attribute name
    AttributeDefinition clone = (AttributeDefinition) super.saveAs(saveAsValues);

    // set the Column Label and commit the attribute
    clone.setColumnLabel(clone.getLabel(false));
    // Committing adds the clone to its declaring entity when that entity does not yet declare the
    // new name.
    clone.commit();

    // change the column names if any exist
    for (ColumnDefinition oldColumn : newColumnNamesByColumn.keySet()) {
      // Each affected column is saved under its new name through its own saveAs, with only the
      // column NAME changed.
      String newName = newColumnNamesByColumn.get(oldColumn);
      Map<MetadataProperty<?>, Object> columnSaveAsValues =
        new HashMap<MetadataProperty<?>, Object>();
      columnSaveAsValues.put(ColumnDefinition.NAME, newName);
      oldColumn.saveAs(columnSaveAsValues);
    }
    return clone;
  }

  /**
   * Maps each column affected by a mapping change to its new name. It throws BaseRuntimeException
   * without a declaring entity and returns an empty map when the entity has no table. It throws
   * BaseException when the mappings differ in shape: only one is null, only one contains "=", or
   * both contain "=" but have different element counts.
   */
  private Map<ColumnDefinition, String> getNewColumnMappings(Map<MetadataProperty<?>, Object> saveAsValues) throws BaseException {

    if (this.getDeclaredBy() == null) {
      throw new BaseRuntimeException();
    }

    TableDefinition tableDefn = this.getDeclaredBy().getTable();
    Map<ColumnDefinition, String> newColumnNamesByColumn = new HashMap<ColumnDefinition, String>();
    if (tableDefn == null) {
      return newColumnNamesByColumn;
    }

    String oldMapping = this.getMapping();
    String newMapping = (String) saveAsValues.get(AttributeDefinition.MAPPING);

    int index1 = 0;
    int index2 = 0;

    if ((oldMapping == null && newMapping != null) || (oldMapping != null && newMapping == null)) {
      throw new BaseException(MetadataMessages.OLD_AND_NEW_MAPPINGS_MUST_BE_SIMILAR);
    }

    if (oldMapping != null && newMapping != null) {

      // make sure the old and new mapping match
      index1 = oldMapping.indexOf("=");
      // For example "CUST_ID=ID" and "CLIENT_ID" fail because only the old mapping has "=";
      // "A=X;B=Y" and "C=X" fail because they have two and one elements.
      index2 = newMapping.indexOf("=");
      if ((index1 == -1 && index2 != -1) || (index1 != -1 && index2 == -1)) {
        throw new BaseException(MetadataMessages.OLD_AND_NEW_MAPPINGS_MUST_BE_SIMILAR);
      }
      if (index1 != -1 && index2 != -1
          && oldMapping.split("[,;]").length != newMapping.split("[,;]").length) {
        throw new BaseException(MetadataMessages.OLD_AND_NEW_MAPPINGS_MUST_BE_SIMILAR);
      }

      // calculate any name changes
      String oldMappingElements[] = null;
      String newMappingElements[] = null;
      switch (this.getMappingType()) {
        case BASIC:
          try {
            // For BASIC the whole mapping is the column name; a lookup failure is reported as
            // REFERENCED_COLUMN_NOT_FOUND with the old mapping.
            newColumnNamesByColumn.put(tableDefn.getColumn(oldMapping), newMapping);
          } catch (Throwable t) {
            throw new BaseException(MetadataMessages.REFERENCED_COLUMN_NOT_FOUND.args(oldMapping));
          }
          break;
        case DERIVED:
        case ONE_TO_ONE:
        case MANY_TO_MANY:
        case UNMAPPED:
          break;
        case MANY_TO_ONE:
          oldMappingElements = oldMapping.split("[,;]");
          newMappingElements = newMapping.split("[,;]");
          // For MANY_TO_ONE the foreign key on the left of each "=" lives in the declaring table;
          // "CUST_ID=ID" renamed to "CLIENT_ID=ID" maps column CUST_ID to the normalized
          // CLIENT_ID.
          for (int i = 0, length = oldMappingElements.length; i < length; i++) {
            index1 = oldMappingElements[i].indexOf("=");
            index2 = newMappingElements[i].indexOf("=");
            String oldFk = oldMappingElements[i].substring(0, index1);
            String newFk = newMappingElements[i].substring(0, index2);
            newFk = ColumnDefinition.normalizeName(newFk);
            try {
              newColumnNamesByColumn.put(tableDefn.getColumn(oldFk), newFk);
            } catch (Throwable t) {
              throw new BaseException(MetadataMessages.REFERENCED_COLUMN_NOT_FOUND.args(oldFk));
            }
          }
          break;
        case ONE_TO_MANY:
          // For ONE_TO_MANY the foreign key on the right of each "=" lives in the element type's
          // table; an element without a table, or no element type, means no columns are renamed.
          EntityDefinition elementType = this.getElementType();
          if (elementType == null) {
            break;
          }
          TableDefinition referencedTable = elementType.getTable();
          if (referencedTable == null) {
            break;
          }
          oldMappingElements = oldMapping.split("[,;]");
          newMappingElements = newMapping.split("[,;]");
          for (int i = 0, length = oldMappingElements.length; i < length; i++) {
            index1 = oldMappingElements[i].indexOf("=");
            index2 = newMappingElements[i].indexOf("=");
            // Taking index + 1 means an element without "=" (index -1) uses the whole element as
            // the column name.
            String oldFk = oldMappingElements[i].substring(index1 + 1);
            String newFk = newMappingElements[i].substring(index2 + 1);
            newFk = ColumnDefinition.normalizeName(newFk);

            try {
              newColumnNamesByColumn.put(referencedTable.getColumn(oldFk), newFk);
            } catch (Throwable t) {
              throw new BaseException(MetadataMessages.REFERENCED_COLUMN_NOT_FOUND
                .args(referencedTable.getName() + "." + oldFk));
            }
          }
          break;
        default:
          throw new BaseRuntimeException(); // can't happen
      }
    }
    return newColumnNamesByColumn;
  }

  @Override
  protected void attachSaveAsChildToParentIfApplicable(MetadataElement child) {
    // The saved copy joins the same owner as the original: the declaring entity's attributes, or
    // the operation's inputs.
    if (getDeclaredBy() != null) {
      getDeclaredBy().addAttribute((AttributeDefinition) child);
    } else if (getParent() instanceof OperationDefinition) {
      ((OperationDefinition) getParent()).addInput((AttributeDefinition) child);
    }
  }

  /** {@inheritDoc} */
  @Override
  public Expression startsWith(String value) {
    // String-matching builders follow the same pattern as the comparison builders, one relation
    // per operation and case variant.
    return new Expression(this, Expression.Relation.STARTS_WITH, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression startsWithIgnoreCase(String value) {
    return new Expression(this, Expression.Relation.STARTS_WITH_IGNORE_CASE, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression endsWith(String value) {
    return new Expression(this, Expression.Relation.ENDS_WITH, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression endsWithIgnoreCase(String value) {
    return new Expression(this, Expression.Relation.ENDS_WITH_IGNORE_CASE, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression between(Object fromInclusive, Object toInclusive) {
    // Both ends are inclusive: the result is the AND of a greater-or-equal and a less-or-equal
    // expression.
    return new Expression(isGreaterThanOrEqualTo(fromInclusive), Expression.Relation.AND,
        isLessThanOrEqualTo(toInclusive));
  }

  /** {@inheritDoc} */
  @Override
  public Expression isLike(String value) {
    // "Like" is a substring match expressed with the CONTAINS relation, not a wildcard pattern.
    return new Expression(this, Expression.Relation.CONTAINS, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isLikeIgnoreCase(String value) {
    return new Expression(this, Expression.Relation.CONTAINS_IGNORE_CASE, value);
  }

  /** {@inheritDoc} */
  @Override
  public Expression isNotLike(String value) {
    // The negated forms call not() on the positive expression instead of using the
    // DOES_NOT_CONTAIN relations.
    return isLike(value).not();
  }

  /** {@inheritDoc} */
  @Override
  public Expression isNotLikeIgnoreCase(String value) {
    return isLikeIgnoreCase(value).not();
  }

  @Override
  public boolean isSearchable() {
    return getValue(SEARCHABLE);
  }

  @Override
  public boolean isUnique() {
    return getValue(UNIQUE);
  }

  @Override
  public boolean isSortable() {
    return getValue(SORTABLE);
  }

  @Override
  public boolean isNumeric() {
    // An attribute with no type is never numeric; otherwise the type decides.
    Type type = getType();
    if (type == null) {
      return false;
    }
    return type.isNumeric();
  }

  @Override
  public boolean isDate() {
    // DATE, SIMPLE_DATE and TIMESTAMP types all count as dates for fields, formats and query
    // relations.
    return (this.getType() == SimpleType.DATE)
        || (this.getType() == SimpleType.SIMPLE_DATE)
        || (this.getType() == SimpleType.TIMESTAMP);
  }

  @Override
  public EntityDefinition getEntityDefinition() {
    return getDeclaredBy();
  }

  @Override
  public Attribute getCurrencyAttribute() {
    return getValue(CURRENCY_ATTRIBUTE);
  }

  @Override
  public Attribute getCurrencyDateAttribute() {
    return getValue(CURRENCY_DATE_ATTRIBUTE);
  }

  @Override
  public boolean isCurrencyValue() {
    // Currency values are identified solely by the CURRENCY format type, not by the Java type.
    return getFormatType() == FormatType.CURRENCY;
  }

  /** {@inheritDoc} */
  @Override
  public synchronized void updateFrom(MetadataElement other) {
    // Every cache is cleared before the base class copies the other element's values, under the
    // same lock as the caching getters, so nothing keeps results computed from the old values.
    _collection = null;
    _currencyCode = null;
    _currencyDate = null;
    _fieldValidators = null;
    _format = null;
    _label = null;
    _validators = null;
    super.updateFrom(other);
  }

  /**
   * Clears the cached field validators so they are rebuilt on next use.
   */
  public synchronized void resetFieldValidators() {
    // Only the field validator wrappers are dropped; the cached runtime validators are reused when
    // the wrappers are rebuilt.
    _fieldValidators = null;
  }

  /** {@inheritDoc} */
  @Override
  void populate(MetadataElement parent, Element e, boolean populateChildren) {
    // Legacy format types are converted into validator references
    String formatTypeName = StringUtil.toString(e.getAttributeValue(FORMAT_TYPE.getName()));
    // The legacy format type names "ascii_only", "numbers_only" and "text_only" (any case) are
    // removed from the XML and turned into validator references before the base populate parses
    // it. Any other value stays as the format type.
    if (formatTypeName != null) {
      if (formatTypeName.equalsIgnoreCase("ascii_only")) {
        e.removeAttribute(FORMAT_TYPE.getName());
        addValidator(e, SystemValidators.ASCII_ONLY);
      } else if (formatTypeName.equalsIgnoreCase("numbers_only")) {
        e.removeAttribute(FORMAT_TYPE.getName());
        addValidator(e, SystemValidators.NUMBERS_ONLY);
      } else if (formatTypeName.equalsIgnoreCase("text_only")) {
        e.removeAttribute(FORMAT_TYPE.getName());
        addValidator(e, SystemValidators.TEXT_ONLY);
      }
    }
    super.populate(parent, e, populateChildren);
    // For entities without a table and no explicit relationship type, many-to-many and many-to-one
    // attributes become SHARED, one-to-many and one-to-one become PRIVATELY_OWNED, and the stored
    // mapping type is cleared so getMappingType then reports UNMAPPED.
    String relationshipType = StringUtil.toString(e.getAttributeValue(RELATIONSHIP_TYPE.getName()));
    if (relationshipType == null && parent instanceof EntityDefinition) {
      EntityDefinition entityDefn = (EntityDefinition) parent;
      if (entityDefn.getTable() == null) {
        switch (this.getMappingType()) {
          case MANY_TO_MANY:
          case MANY_TO_ONE:
            setValue(RELATIONSHIP_TYPE, RelationshipType.SHARED);
            setValue(MAPPING_TYPE, null);
            break;
          case ONE_TO_MANY:
          case ONE_TO_ONE:
            setValue(RELATIONSHIP_TYPE, RelationshipType.PRIVATELY_OWNED);
            setValue(MAPPING_TYPE, null);
            break;
        }
      }
    }
    // One-to-many entity attributes register themselves on their element type. Attributes whose
    // mapping type was just cleared above now read as UNMAPPED and are not registered.
    if (parent instanceof EntityDefinition && this.getMappingType() == MappingType.ONE_TO_MANY) {
      EntityDefinition element = this.getElementType();
      if (element != null) {
        element.addReferenceAttribute(this);
      }
    }
  }

  /**
   * Adds a validator reference by name to the element's validators child, unless a child with that
   * name already exists, so populating the same XML twice does not duplicate the entry.
   */
  private static void addValidator(Element e, ValidatorDefinition validatorDefn) {
    Element validators = e.getChild(VALIDATORS.getName(), true);
    boolean alreadyAdded = false;
    for (Element child : validators.getChildren()) {
      String name = child.getAttributeValue(ValidatorDefinition.NAME.getName());
      if (ObjectUtil.equals(name, validatorDefn.getName())) {
        alreadyAdded = true;
        break;
      }
    }
    if (!alreadyAdded) {
      Element validator = validators.addChild(MetadataType.VALIDATOR.getName());
      validator.setAttribute(ValidatorDefinition.NAME.getName(), validatorDefn.getName());
      validator.setAttribute(ValidatorDefinition.REFERENCE.getName(), "true");
    }
  }

  /**
   * Validate the current relational mapping for this attribute.
   *
   * @throws ValidationException If the associated mapping is invalid.
   */
  public void validateMapping() throws ValidationException {
    // Only entity attributes are checked; operation inputs have no declaring entity and pass
    // without validation.
    if (this.getDeclaredBy() != null) {
      validateMapping(getRepository(), this.getDeclaredBy(), this.getMappingType(),
          this.getMapping(), this.getElementType());
    }
  }

  /**
   * Each runtime validator is wrapped once with the shared label message, so error messages name
   * the attribute; the list is cached until resetFieldValidators or updateFrom.
   */
  private synchronized List<FieldValidator> getFieldValidators() {
    if (_fieldValidators == null) {
      List<Validator> validators = getValidators();
      _fieldValidators = new ArrayList<FieldValidator>(validators.size());
      for (Validator validator : validators) {
        _fieldValidators.add(new AttributeFieldValidator(validator, getLabelMessage()));
      }
    }
    return _fieldValidators;
  }

  @Override
  public String getJavadoc() {

    // Builds a parameter tag such as "@param total Order total [required]". Derived attributes
    // take their description and required flag from the final source attribute, and a null
    // description is left out.
    StringBuffer sb = new StringBuffer();
    sb.append("@param ");
    sb.append(getName());
    String description = null;
    boolean required = isRequired();
    if (isDerived()) {
      description = toDefinition(getDerivedFromAttribute(true)).getDescription(false);
      required = toDefinition(getDerivedFromAttribute(true)).isRequired();
    } else {
      description = getDescription(false);
    }

    if (description != null) {
      sb.append(' ');
      sb.append(description);
    }
    if (required) {
      if (sb.length() > 0) {
        sb.append(" ");
      }
      sb.append("[required]");
    }
    return sb.toString();
  }

  /**
   * Static version of this method for convenience.
   *
   * @param repository
   *          The repository containing all applicable entity definitions
   * @param declaredBy
   *          The EntityDefinition this attribute belongs to
   * @param mappingType
   *          The mapping type for this attribute. This value may be different than the current
   *          declaredBy values in case the mapping type was just changed in a write transaction
   * @param mapping
   *          The mapping for this attribute. This value may be different than the current
   *          declaredBy values in case the mapping was just changed in a write transaction
   * @param elementType
   *          The element type for collection attributes. This value may be different than the
   *          current declaredBy values in case the element type was just changed in a write
   *          transaction
   * @throws ValidationException
   *           If the associated mapping is invalid
   */
  public static void validateMapping(MetadataRepository repository, EntityDefinition declaredBy,
      MappingType mappingType, String mapping, EntityDefinition elementType)
      throws ValidationException {

    // Entities without a table skip every check. The mapping is passed through StringUtil.toString
    // first, and a null result fails for every mapping type except UNMAPPED.
    if (declaredBy.getTable() == null) {
      return;
    }

    mapping = StringUtil.toString(mapping);
    int index;
    if (mappingType != MappingType.UNMAPPED && mapping == null) {
      throw new ValidationException(MetadataMessages.NO_MAPPING_SPECIFIED);
    }
    switch (mappingType) {
      case BASIC:
      case MANY_TO_ONE:
      case ONE_TO_ONE:
        TableDefinition tableDefn = declaredBy.getTable();
        // For these types the column on the left of each "=", or the whole element when there is
        // none, must exist in the declaring table; "CUST_ID=ID" checks only CUST_ID.
        for (String mappingElement : mapping.split("[,;]")) {
          String columnName = mappingElement;
          index = columnName.indexOf("=");
          if (index != -1) {
            columnName = columnName.substring(0, index).trim();
          }
          if (!tableDefn.definesColumn(columnName)) {
            throw new ValidationException(MetadataMessages.COLUMN_NOT_FOUND_IN_TABLE.args(
                tableDefn.getName(), columnName));
          }
        }
        break;
      case MANY_TO_MANY:
        // Every many-to-many element needs an "=", and both sides are checked through the
        // repository as a whole, so they can name columns of any table.
        for (String mappingElement : mapping.split("[,;]")) {
          index = mappingElement.indexOf("=");
          if (index == -1) {
            throw new ValidationException(MetadataMessages.INVALID_MAPPING_FORMAT
              .args(mappingElement));
          }
          String fk = mappingElement.substring(0, index);
          String pk = mappingElement.substring(index + 1);
          if (!repository.isColumnDefined(fk)) {
            throw new ValidationException(MetadataMessages.TABLE_OR_COLUMN_NOT_FOUND.args(fk));
          }
          if (!repository.isColumnDefined(pk)) {
            throw new ValidationException(MetadataMessages.TABLE_OR_COLUMN_NOT_FOUND.args(pk));
          }
        }
        break;
      case ONE_TO_MANY:
        // One-to-many needs an element type mapped to a table, and each left-hand column must
        // exist there. When the name is prefixed with that table's name, the error shows the
        // normalized column name.
        if (elementType == null) {
          throw new ValidationException(MetadataMessages.NO_ELEMENT_TYPE_SPECIFIED);
        }
        TableDefinition referencedTable = elementType.getTable();
        if (referencedTable == null) {
          throw new ValidationException(MetadataMessages.REFERENCED_ENTITY_TYPE_IS_NOT_MAPPED_TO_ANY_TABLE
            .args(elementType.getSimpleClassName()));
        }
        for (String mappingElement : mapping.split("[,;]")) {
          String columnName = mappingElement;
          index = columnName.indexOf("=");
          if (index != -1) {
            columnName = columnName.substring(0, index).trim();
          }
          if (!referencedTable.definesColumn(columnName)) {
            if (columnName.toUpperCase().startsWith(referencedTable.getName().toUpperCase() + ".")) {
              throw new ValidationException(MetadataMessages.COLUMN_NOT_FOUND_IN_TABLE.args(
                  referencedTable.getName(), ColumnDefinition.normalizeName(columnName)));
            } else {
              throw new ValidationException(MetadataMessages.COLUMN_NOT_FOUND_IN_TABLE.args(
                  referencedTable.getName(), columnName));
            }
          }
        }
        break;
      case DERIVED:
        // A derived mapping must name an attribute declared by the same entity.
        if (!declaredBy.declaresAttribute(mapping)) {
          throw new ValidationException(MetadataMessages.UNRECOGNIZED_DERIVED_FROM_ATTRIBUTE_SPECIFIED
            .args(mapping));
        }
        break;
      case UNMAPPED:
        // An UNMAPPED attribute is rejected when a mapping is present, the reverse of the check
        // made before the switch.
        if (mapping != null) {
          throw new ValidationException(MetadataMessages.MAPPING_TYPE_IS_UNMAPPED_BUT_MAPPING_SPECIFIED
            .args(mapping));
        }
        break;
      default:
        break;
    }
  }

  /**
   * @return the attribute from which this attribute is derived, resolved to the final source
   *         attribute if recursive is true
   */
  @Override
  public Attribute getDerivedFromAttribute(boolean recursive) {
    // Throws for non-derived attributes. The mapping is either a plain attribute name on the
    // declaring entity or, when it starts with the lower-case ENTITY type name and a dot,
    // "<prefix>.<entity id>.<attribute>", e.g. "entity.order.total" gives entity id "order" and
    // attribute "total".
    if (!this.isDerived()) {
      throw new BaseRuntimeException("Attribute is not derived: " + this);
    }
    String mapping = this.getMapping();
    EntityDefinition declaredBy = null;
    if (mapping.startsWith(MetadataType.ENTITY.getName().toLowerCase() + ".")) {

      // Skip the "entity" prefix
      int index = mapping.indexOf(".");

      // Get the entity id
      int index2 = mapping.indexOf(".", index + 1);
      String id = mapping.substring(index + 1, index2);

      // Find the entity definition
      Collection<EntityDefinition> entityDefinitions = null;
      // Entities are looked up in this element's repository when it has one, otherwise in the
      // global list; an unknown id throws.
      if (getRepository() != null) {
        entityDefinitions = getRepository().getEntities();
      } else {
        entityDefinitions = EntityDefinition.getEntityDefinitions();
      }
      for (EntityDefinition entityDefn : entityDefinitions) {
        if (entityDefn.getId().equals(id)) {
          declaredBy = entityDefn;
          break;
        }
      }
      if (declaredBy == null) {
        throw new BaseRuntimeException("Unable to dereference derived attribute: " + mapping);
      }

      // Remove the entity id prefix
      mapping = mapping.substring(index2 + 1);

    } else {
      declaredBy = getDeclaredBy();
    }

    Attribute derivedFrom = declaredBy.getAttribute(mapping);

    // With recursive set, derived chains are followed until a non-derived attribute is reached.
    if (recursive && derivedFrom.isDerived()) {
      return derivedFrom.getDerivedFromAttribute(true);
    } else {
      return derivedFrom;
    }
  }

  /**
   * Returns true if this attribute can be read from a service that does not require any arguments.
   *
   * @return true if read by default service
   */
  public boolean isReadViaWebServiceEnabled() {
    // True when the declaring entity's default read service is enabled and either exposes no
    // explicit attribute list or lists this attribute, compared with equals.
    ServiceDefinition svcDefn = this.getDeclaredBy().getDefaultReadServiceDefinition(true);
    if (svcDefn != null && svcDefn.isEnabled()) {
      List<Attribute> exposedAttributes = svcDefn.getExposedAttributes();
      if (exposedAttributes == null || exposedAttributes.isEmpty()
          || exposedAttributes.contains(this)) {
        return true;
      }
    }
    return false;
  }

  /** @return The given attribute as an AttributeDefinition instance. */
  public static AttributeDefinition toDefinition(Attribute attribute) {
    // Proxies are unwrapped recursively and chains give their last attribute; any other Attribute
    // implementation throws.
    if (attribute instanceof AttributeProxy) {
      return toDefinition(((AttributeProxy) attribute).getRealAttribute());
    } else if (attribute instanceof AttributeDefinition) {
      return (AttributeDefinition) attribute;
    } else if (attribute instanceof AttributeChain) {
      return ((AttributeChain) attribute).getLastAttribute();
    }
    throw new BaseRuntimeException();
  }

  /** {@inheritDoc} */
  @Override
  public boolean isOverridden(MetadataProperty<?> property) {
    // A property counts as overridden when the base class says so or its name appears in
    // OVERRIDDEN_PROPERTIES.
    return super.isOverridden(property) || getOverriddenPropertyNames().contains(property.getName());
  }

  /**
   * Used to indicate that the specified property has been overridden with a different value at the
   * entity level.
   *
   * @param property
   *          The property that has been overridden.
   * @param overrides
   *          True whether the property has been overridden with a different value, false otherwise.
   */
  public void setOverriddenProperty(MetadataProperty<?> property, boolean overrides) {

    // The set keeps first-seen order, so the stored string keeps its order: "label,description"
    // with label removed becomes "description". An empty set stores null instead of "".
    Set<String> nameSet = getOverriddenPropertyNames();

    if (overrides) {
      nameSet.add(property.getName());
    } else {
      nameSet.remove(property.getName());
    }
    StringBuffer overriddenProperties = new StringBuffer();
    for (String name : nameSet) {
      if (overriddenProperties.length() > 0) {
        overriddenProperties.append(',');
      }
      overriddenProperties.append(name);
    }
    if (overriddenProperties.length() > 0) {
      setValue(OVERRIDDEN_PROPERTIES, overriddenProperties.toString());
    } else {
      setValue(OVERRIDDEN_PROPERTIES, null);
    }
  }

  /**
   * Returns a set of the names of the properties that have been overridden from the entity definition.
   */
  private Set<String> getOverriddenPropertyNames() {
    // An unset value gives an empty set; otherwise the string is split on commas with no trimming.
    String overriddenProperties = getValue(OVERRIDDEN_PROPERTIES);
    Set<String> nameSet = null;
    if (overriddenProperties == null) {
      nameSet = new LinkedHashSet<String>(0);
    } else {
      nameSet = new LinkedHashSet<String>();
      for (String overriddenProperty : overriddenProperties.split(",")) {
        nameSet.add(overriddenProperty);
      }
    }
    return nameSet;
  }

  /**
   * @return The effective relationship type for this attribute.
   */
  public static RelationshipType getEffectiveRelationshipType(Attribute attribute) {
    // Only DEFAULT is resolved; explicit types pass through. Non-collection, non-entity attributes
    // become PRIMITIVE. Many-to-many and many-to-one become SHARED. Unmapped collections are
    // PRIVATELY_OWNED while unmapped single references are SHARED, and every other mapping type is
    // PRIVATELY_OWNED.
    RelationshipType relationshipType = attribute.getRelationshipType();
    if (relationshipType == RelationshipType.DEFAULT) {
      if ((!attribute.isCollection())
          && (!(attribute.getType() instanceof EntityDefinition))) {
        relationshipType = RelationshipType.PRIMITIVE;
      } else {
        switch (attribute.getMappingType()) {
          case MANY_TO_MANY:
          case MANY_TO_ONE:
            relationshipType = RelationshipType.SHARED;
            break;
          case UNMAPPED:
            if (attribute.isCollection()) {
              relationshipType = RelationshipType.PRIVATELY_OWNED;
            } else {
              relationshipType = RelationshipType.SHARED;
            }
            break;
          default:
            relationshipType = RelationshipType.PRIVATELY_OWNED;
            break;
        }
      }
    }
    return relationshipType;
  }

  /** {@inheritDoc} */
  @Override
  public Set<Expression.Relation> getRelations(boolean forWebServices) {
    // Lists the relations a query builder should offer, in insertion order, with a smaller set for
    // web services. Collections offer only EQUAL_TO to web services, and ordering relations only
    // for non-entity elements. Numbers and dates add ordering relations. Strings add substring and
    // case-insensitive relations.
    Set<Expression.Relation> relations = new LinkedHashSet<Expression.Relation>();
    Type type = getType();
    if (isCollection()) {
      if (forWebServices) {
        relations.add(Expression.Relation.EQUAL_TO);
      } else {
        relations.add(Expression.Relation.ANY_ARE_EQUAL_TO);
        Type elementType = getElementType();
        if (!(elementType instanceof EntityDefinition)) {
          relations.add(Expression.Relation.ANY_ARE_GREATER_THAN);
        }
        relations.add(Expression.Relation.ANY_ARE_IN);
        if (!(elementType instanceof EntityDefinition)) {
          relations.add(Expression.Relation.ANY_ARE_LESS_THAN);
        }
      }
    } else if (type instanceof EntityDefinition) {
      relations.add(Expression.Relation.EQUAL_TO);
      relations.add(Expression.Relation.NOT_EQUAL_TO);
      if (!forWebServices) {
        relations.add(Expression.Relation.NOT_NULL);
        relations.add(Expression.Relation.IN);
        relations.add(Expression.Relation.NULL);
      }
    } else if (isNumeric() || isDate()) {
      relations.add(Expression.Relation.NOT_NULL);
      relations.add(Expression.Relation.EQUAL_TO);
      relations.add(Expression.Relation.GREATER_THAN);
      relations.add(Expression.Relation.GREATER_THAN_OR_EQUAL_TO);
      relations.add(Expression.Relation.LESS_THAN);
      relations.add(Expression.Relation.LESS_THAN_OR_EQUAL_TO);
      relations.add(Expression.Relation.NOT_EQUAL_TO);
      if (!forWebServices) {
        relations.add(Expression.Relation.NULL);
        relations.add(Expression.Relation.IN);
      } else if (!isDate()) {
        relations.add(Expression.Relation.IN);
      }
    } else {
      relations.add(Expression.Relation.EQUAL_TO);
      relations.add(Expression.Relation.NOT_EQUAL_TO);
      relations.add(Expression.Relation.NOT_NULL);
      relations.add(Expression.Relation.CONTAINS);
      relations.add(Expression.Relation.ENDS_WITH);
      relations.add(Expression.Relation.IN);
      relations.add(Expression.Relation.STARTS_WITH);
      if (!forWebServices) {
        relations.add(Expression.Relation.CONTAINS_IGNORE_CASE);
        relations.add(Expression.Relation.DOES_NOT_CONTAIN);
        relations.add(Expression.Relation.DOES_NOT_CONTAIN_IGNORE_CASE);
        relations.add(Expression.Relation.ENDS_WITH_IGNORE_CASE);
        relations.add(Expression.Relation.EQUAL_TO_IGNORE_CASE);
        relations.add(Expression.Relation.NOT_EQUAL_TO_IGNORE_CASE);
        relations.add(Expression.Relation.NULL);
        relations.add(Expression.Relation.STARTS_WITH_IGNORE_CASE);
      }
    }
    return relations;
 }

  /**
   * Replaces this instance with a proxy holding the declaring class name and the attribute name.
   * Any failure, including the null declaring entity of an operation input or a class
   * MetadataManager cannot provide, serializes the full instance instead.
   */
  private Object writeReplace() {
    try {
      // Touch the declaring type; if it cannot be loaded this instance is serialized as is
      MetadataManager.getInstance().getType(getDeclaredBy().getClassName());
      return new AttributeDefinitionProxy(getDeclaredBy().getClassName(), getName());
    } catch (Throwable t) {
      return this;
    }
  }

  @Override
  public String toString() {
    // Uses the translated label, and the name only when that label is null.
    String label = getLabel();
    if (label == null) {
      return getName();
    } else {
      return label;
    }
  }

  /**
   * Sorts constrained values by numeric code for numeric attributes and by the values' own
   * ordering otherwise. Nulls and codes that fail numeric conversion compare as equal, so they
   * keep their relative order under the stable list sort.
   */
  private static final class ConstrainedValueComparator implements Comparator<ConstrainedValue> {

    private boolean _compareByNumericCode;

    private ConstrainedValueComparator(boolean compareByNumericCode) {
      _compareByNumericCode = compareByNumericCode;
    }

    @Override
    public int compare(ConstrainedValue o1, ConstrainedValue o2) {
      if (o1 != null && o2 != null) {
        if (_compareByNumericCode) {
          try {
            return NumberUtil.toBigDecimal(o1.getCode()).compareTo(NumberUtil.toBigDecimal(o2.getCode()));
          } catch (Throwable t) {
            return 0;
          }
        } else {
          return o1.compareTo(o2);
        }
      }
      return 0;
    }
  }

  /**
   * Maps each code, converted into the attribute's type, to its display message, so formatting a
   * typed value such as Integer 1 finds the entry stored for code "1".
   */
  private static final class ConstrainedValuesFormat extends KeyValueFormat {

    private ConstrainedValuesFormat(Type type, List<ConstrainedValue> constrainedValues) {
      for (ConstrainedValue constrainedValue : constrainedValues) {
        Object code = type.toValue(constrainedValue.getCode());
        setKeyValue(code, constrainedValue.getDisplayMessage());
      }
    }
  }

  private static final class AttributeDefinitionProxy implements Serializable {

    private String _declaredBy;
    private String _name;

    private AttributeDefinitionProxy(String declaredBy, String name) {
      _declaredBy = declaredBy;
      _name = name;
    }

    /**
     * On deserialization the entity is looked up by class name in the receiving side's
     * MetadataManager and its attribute of that name is returned in place of the proxy.
     */
    private Object readResolve() {
      EntityDefinition entityDefn = (EntityDefinition) MetadataManager.getInstance().getType(_declaredBy);
      return entityDefn.getAttribute(_name);
    }
  }
}
