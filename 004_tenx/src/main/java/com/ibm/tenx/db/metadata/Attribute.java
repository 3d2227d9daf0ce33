/*
 * Declares the metadata contract for one attribute of an entity definition: builders that turn the
 * attribute into query Expression objects, factories for form fields and table columns, getters
 * for type, mapping, key, display and validation details, and conversions between stored, display
 * and string values. AttributeChain and AttributeProxy both implement it. AttributeChain combines
 * two attributes into a dotted path, and AttributeProxy forwards to an attribute it looks up by
 * name.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.validator.Validator;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;

import java.text.Format;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Comparable is used raw, so implementations compare against a plain Object.
 */
public interface Attribute extends Comparable, TableRow {

    public Expression anyAreEqualTo(Object value);

    public Expression anyAreIn(Collection<?> values);

    public Attribute append(Attribute attribute);

    public Field<?> createField();

    public Field<?> createField(FieldType fieldType);

    public TableColumn createColumn();

    public Expression endsWith(String valueStartingWith);

    public Expression endsWithIgnoreCase(String valueStartingWith);

    public Expression between(Object fromInclusive, Object toInclusive);

    /**
     * With true, a chain returns its left side's attributes followed by every right-side attribute
     * re-rooted onto the left link; with false, it returns the plain attributes of both sides in
     * order.
     */
    public List<Attribute> getAttributes(boolean returnAttributeChains);

    public String getColumnLabel();

    public List<ConstrainedValue> getConstrainedValues();

    public List<Validator> getValidators();

    public Attribute getCurrencyAttribute();

    public Attribute getCurrencyDateAttribute();

    public DateStyle getDateStyle();

    public EntityDefinition getDeclaredBy();

    public Object getDefault();

    public FieldType getDefaultFieldType();

    public String getDescription();

    public EntityDefinition getElementType();

    public Format getFormat();

    public FormatType getFormatType();

    /**
     * May return null; a chain yields null when either link has no inverse.
     */
    public Attribute getInverse();

    public String getLabel();

    public int getLength();

    /**
     * Chains throw UnsupportedOperationException for this, getMapping and getPartOfKeySequence.
     * Callers handling mixed attributes should check isPartOfKey, which a chain answers false,
     * before asking for a key sequence.
     */
    public List<String> getMappedColumns();

    public String getMapping();

    public RelationshipType getRelationshipType();

    public MappingType getMappingType();

    public String getName();

    /**
     * A chain passes the flag down to every link and joins the parts with dots.
     */
    public String getName(boolean returnFieldName);

    public String getNullText();

    public int getPartOfKeySequence();

    public String getPlaceholder();

    public int getPrecision();

    public AttributeRole getRole();

    public int getScale();

    public TimeStyle getTimeStyle();

    public Type getType();

    /**
     * Returns Type, so the EntityDefinition values from getElementType are used here as a Type; a
     * chain picks the element type only when its right link is a collection.
     */
    public Type getTypeOrElementType();

    public boolean isConstrained();

    public boolean isBoolean();

    public boolean isCollection();

    public boolean isCurrencyValue();

    public boolean isDate();

    public boolean isDerived();

    public boolean isEditable();

    /**
     * Unsupported on chains, where it throws UnsupportedOperationException.
     */
    public Attribute getDerivedFromAttribute(boolean inDerivedFromEntity);

    public Expression isEqualTo(Object value);

    public Expression isEqualToIgnoreCase(Object value);

    public Expression isFalse();

    public Expression isGreaterThan(Object value);

    public Expression isGreaterThanOrEqualTo(Object value);

    public Expression isIn(Object value);

    public Expression isLessThan(Object value);

    public Expression isLessThanOrEqualTo(Object value);

    public Expression isLike(String likeValueWithPercentWildcard);

    public Expression isLikeIgnoreCase(String likeValueWithPercentWildcard);

    public Expression isNotEqualTo(Object value);

    public Expression isNotEqualToIgnoreCase(Object value);

    public Expression isNotIn(Object value);

    public Expression isNotLike(String likeValueWithPercentWildcard);

    public Expression isNotLikeIgnoreCase(String likeValueWithPercentWildcard);

    public Expression isNotNull();

    public Expression isNull();

    public boolean isNumeric();

    public boolean isPartOfKey();

    public boolean isRequired();

    public boolean isSearchable();

    public boolean isSortable();

    public boolean isUnique();

    public Expression isTrue();

    public boolean shouldShowBlankForNull();

    public boolean shouldShowPlaceholder();

    public boolean isCaseSensitive();

    public Expression startsWith(String prefix);

    public Expression startsWithIgnoreCase(String prefix);

    public ValidatorDefinition getValidatorDefinition(String type);

    public Object toDisplayValue(Object value);

    public Object toValue(String value);

    public String getJavadoc();

    /**
     * The property's type parameter fixes the result type, so no cast is needed at the call site.
     */
    public <E> E getValue(MetadataProperty<E> property);

    public Set<Expression.Relation> getRelations(boolean forWebService);

}
