/*
 * Joins two attributes into one dotted path such as customer.address, where the left link leads to
 * the entity holding the right link. Nearly all type, format, display and validation questions are
 * forwarded to the right link, while the declaring entity comes from the left. Flags that depend
 * on the whole path combine both links: collection and derived are true if either link is, while
 * required, searchable and sortable hold only if both do. Either link may itself be a chain, so
 * longer paths nest; getFullLabel recurses down the left side and getLastAttribute down the right.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.metadata.validator.Validator;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.table.TableColumn;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AttributeChain extends AbstractAttribute {

    private Attribute _left;
    private Attribute _right;
    /**
     * Lazily built answer for getAttributes(true). It is filled once and the same list object is
     * handed to every caller, so changes made through it persist.
     */
    private List<Attribute> _attributeChains;

    /**
     * Creates a chain of attributes, the left attribute followed by the right one.
     */
    public AttributeChain(Attribute left, Attribute right) {
        // Neither link is checked for null. Most methods dereference both links, and only toString
        // and getValue(String) test for null.
        _left = left;
        _right = right;
    }

    public String getName() {
        return getName(false);
    }

    /**
     * Example: links named customer and address give customer.address; with a chain of address and
     * city on the right, the result is customer.address.city.
     */
    @Override
    public String getName(boolean returnFieldName) {
        StringBuffer name = new StringBuffer();
        name.append(_left.getName(returnFieldName));
        name.append(".");
        name.append(_right.getName(returnFieldName));
        return name.toString();
    }

    public Type getType() {
        return _right.getType();
    }

    @Override
    public EntityDefinition getElementType() {
        return _right.getElementType();
    }

    /**
     * Only the right link's collection flag matters here, unlike isCollection, which also counts
     * the left link.
     */
    @Override
    public Type getTypeOrElementType() {
        if (_right.isCollection()) {
            return _right.getElementType();
        } else {
            return _right.getType();
        }
    }

    @Override
    public String getMapping() {
        throw new UnsupportedOperationException();
    }

    /**
     * A path through another entity is never reported as a key column, and getMapping,
     * getPartOfKeySequence and getMappedColumns throw UnsupportedOperationException.
     */
    @Override
    public boolean isPartOfKey() {
        return false;
    }

    @Override
    public int getPartOfKeySequence() {
        throw new UnsupportedOperationException();
    }

    /**
     * An owned or shared left link decides the result: left PRIVATELY_OWNED with right SHARED
     * gives PRIVATELY_OWNED, while any other left value defers to the right link.
     */
    @Override
    public RelationshipType getRelationshipType() {
        RelationshipType relationshipType = _left.getRelationshipType();
        if (relationshipType == RelationshipType.PRIVATELY_OWNED
            || relationshipType == RelationshipType.SHARED) {
            return relationshipType;
        }
        return _right.getRelationshipType();
    }

    /**
     * A to-many left link (ONE_TO_MANY or MANY_TO_MANY) wins over whatever the right link maps as;
     * otherwise the right link's mapping type is used.
     */
    @Override
    public MappingType getMappingType() {
        MappingType mappingType = _left.getMappingType();
        if (mappingType == MappingType.ONE_TO_MANY || mappingType == MappingType.MANY_TO_MANY) {
            return mappingType;
        }
        return _right.getMappingType();
    }

    @Override
    public boolean isCollection() {
        return _left.isCollection() || _right.isCollection();
    }

    /**
     * A path value is required only when both the step and the final attribute are required.
     */
    @Override
    public boolean isRequired() {
        return _right.isRequired() && _left.isRequired();
    }

    @Override
    public String getDescription() {
        return _right.getDescription();
    }

    /**
     * The chain belongs to the entity where the path starts.
     */
    @Override
    public EntityDefinition getDeclaredBy() {
        return _left.getDeclaredBy();
    }

    @Override
    public int getLength() {
        return _right.getLength();
    }

    @Override
    public int getPrecision() {
        return _right.getPrecision();
    }

    @Override
    public int getScale() {
        return _right.getScale();
    }

    public String getLabel() {
        return _right.getLabel();
    }

    /**
     * @return the full label for the attribute chain by concatenating the labels of each attribute of the chain.
     */
    public String getFullLabel() {
        // Only the left side recurses: chain(chain(a, b), c) yields the labels of a, b and c
        // joined by dots. A chain nested on the right contributes just its own getLabel, which is
        // the label of its last link.
        StringBuffer sb = new StringBuffer();
        if (_left instanceof AttributeChain) {
            sb.append(((AttributeChain) _left).getFullLabel());
        } else {
            sb.append(_left.getLabel());
        }
        sb.append('.');
        sb.append(getLabel());
        return sb.toString();
    }

    public String getColumnLabel() {
        return _right.getColumnLabel();
    }

    public FieldType getDefaultFieldType() {
        return _right.getDefaultFieldType();
    }

    public Field<?> createField() {
        return _right.createField();
    }

    public Field<?> createField(FieldType fieldType) {
        return _right.createField(fieldType);
    }

    /**
     * The right link's column is renamed to the full dotted name, and its sortability is replaced
     * by the chain's, which requires both links to be sortable.
     */
    public TableColumn createColumn() {
        TableColumn column = _right.createColumn();
        column.setName(getName());
        column.setSortable(isSortable());
        return column;
    }

    /**
     * The inverse walks the path backwards: for chain(a, b) it is chain(inverse of b, inverse of
     * a). It is null as soon as either inverse is missing, with the right link checked first.
     */
    @Override
    public Attribute getInverse() {
        Attribute rightInverse = _right.getInverse();
        if (rightInverse == null) {
            return null;
        }
        Attribute leftInverse = _left.getInverse();
        if (leftInverse == null) {
            return null;
        }
        return new AttributeChain(rightInverse, leftInverse);
    }

    @Override
    public Format getFormat() {
        return _right.getFormat();
    }

    @Override
    public List<String> getMappedColumns() {
        throw new UnsupportedOperationException();
    }

    /**
     * Example for true with left a and plain right b: the result is a.getAttributes(true) followed
     * by chain(a, x) for each x in b.getAttributes(true), cached in _attributeChains. The false
     * branch builds a fresh list on every call and is not cached.
     */
    @Override
    public List<Attribute> getAttributes(boolean returnAttributeChains) {
        if (returnAttributeChains) {
            if (_attributeChains == null) {
                _attributeChains = new ArrayList<Attribute>();
                _attributeChains.addAll(_left.getAttributes(true));
                for (Attribute attribute : _right.getAttributes(true)) {
                    _attributeChains.add(new AttributeChain(_left, attribute));
                }
            }
            return _attributeChains;
        } else {
            List<Attribute> attributes = new ArrayList<Attribute>();
            attributes.addAll(_left.getAttributes(false));
            attributes.addAll(_right.getAttributes(false));
            return attributes;
        }
    }

    @Override
    public AttributeRole getRole() {
        return _right.getRole();
    }

    @Override
    public List<ConstrainedValue> getConstrainedValues() {
        return _right.getConstrainedValues();
    }

    @Override
    public List<Validator> getValidators() {
        return _right.getValidators();
    }

    @Override
    public boolean isConstrained() {
        return _right.isConstrained();
    }

    @Override
    public Object toDisplayValue(Object value) {
        return _right.toDisplayValue(value);
    }

    @Override
    public Object toValue(String stringValue) {
        return _right.toValue(stringValue);
    }

    @Override
    public boolean isSearchable() {
        return _left.isSearchable() && _right.isSearchable();
    }

    @Override
    public boolean isSortable() {
        return _left.isSortable() && _right.isSortable();
    }

    @Override
    public boolean isNumeric() {
        return _right.isNumeric();
    }

    @Override
    public boolean isDate() {
        return _right.isDate();
    }

    @Override
    public boolean isBoolean() {
        return _right.isBoolean();
    }

    @Override
    public boolean shouldShowBlankForNull() {
        return _right.shouldShowBlankForNull();
    }

    @Override
    public String getNullText() {
        return _right.getNullText();
    }

    @Override
    public boolean shouldShowPlaceholder() {
        return _right.shouldShowPlaceholder();
    }

    @Override
    public String getPlaceholder() {
        return _right.getPlaceholder();
    }

    @Override
    public boolean isCaseSensitive() {
        return _right.isCaseSensitive();
    }

    /**
     * The currency attribute found on the right link is re-rooted onto the left link so it is
     * reached from the same starting entity; a null result passes through.
     */
    @Override
    public Attribute getCurrencyAttribute() {
        Attribute currencyAttribute = _right.getCurrencyAttribute();
        if (currencyAttribute == null) {
            return null;
        }
        return new AttributeChain(_left, currencyAttribute);
    }

    /**
     * Same re-rooting as getCurrencyAttribute, applied to the currency date.
     */
    @Override
    public Attribute getCurrencyDateAttribute() {
        Attribute currencyDateAttribute = _right.getCurrencyDateAttribute();
        if (currencyDateAttribute == null) {
            return null;
        }
        return new AttributeChain(_left, currencyDateAttribute);
    }

    @Override
    public boolean isCurrencyValue() {
        return _right.isCurrencyValue();
    }

    @Override
    public DateStyle getDateStyle() {
        return _right.getDateStyle();
    }

    @Override
    public Object getDefault() {
        return _right.getDefault();
    }

    @Override
    public FormatType getFormatType() {
        return _right.getFormatType();
    }

    @Override
    public boolean isEditable() {
        return _right.isEditable();
    }

    @Override
    public TimeStyle getTimeStyle() {
        return _right.getTimeStyle();
    }

    /**
     * Follows right links down to the last one; that last link must be an AttributeDefinition, or
     * the cast throws ClassCastException.
     */
    public AttributeDefinition getLastAttribute() {
        if (_right instanceof AttributeChain) {
            return ((AttributeChain) _right).getLastAttribute();
        } else {
            return (AttributeDefinition) _right;
        }
    }

    @Override
    public boolean isDerived() {
        return _left.isDerived() || _right.isDerived();
    }

    @Override
    public Attribute getDerivedFromAttribute(boolean recursive) {
        throw new UnsupportedOperationException();
    }

    /**
     * The row key is the dotted name from getName().
     */
    @Override
    public String getKey() {
        return getName();
    }

    /**
     * Property lookup by name prefers the right link and uses the left one only when no right link
     * was given.
     */
    @Override
    public Object getValue(String name) {
        if (_right != null) {
            return _right.getValue(name);
        } else {
            return _left.getValue(name);
        }
    }

    /**
     * Every chain reports the same names: all metadata properties registered for the ATTRIBUTE
     * metadata type.
     */
    public Set<String> nameSet() {
        return MetadataProperty.getPropertyNames(MetadataType.ATTRIBUTE);
    }

    @Override
    public ValidatorDefinition getValidatorDefinition(String type) {
        return _right.getValidatorDefinition(type);
    }

    @Override
    public String getJavadoc() {
        return _right.getJavadoc();
    }

    @Override
    public <E> E getValue(MetadataProperty<E> property) {
        return _right.getValue(property);
    }

    @Override
    public boolean isUnique() {
        return _right.isUnique();
    }

    @Override
    public Set<Expression.Relation> getRelations(boolean forWebService) {
        return _right.getRelations(forWebService);
    }

    /**
     * Dotted form of both links' own toString results; with a link missing it falls back to the
     * inherited representation.
     */
    @Override
    public String toString() {
        if (_left != null && _right != null) {
            return _left.toString() + "." + _right.toString();
        }
        return super.toString();
    }
}
