/*
 * Stands in for an attribute known only by its entity definition and name. On first use it
 * resolves the real attribute through the entity's getAttribute lookup and caches it. Almost every
 * metadata and UI call shown here is forwarded to that resolved attribute, so the lookup runs on
 * whichever call comes first. Only getName and getDeclaredBy answer from the proxy's own fields,
 * and a subclass or same-package code can supply the target ahead of time with setRealAttribute.
 * The table-row accessors getKey, getValue(String) and nameSet throw
 * UnsupportedOperationException.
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
import java.util.List;
import java.util.Set;

public class AttributeProxy extends AbstractAttribute {

    /**
     * Entity that owns the attribute; it is returned by getDeclaredBy and also used for the
     * lookup.
     */
    private EntityDefinition _declaredBy;
    private String _name;
    /**
     * Null until resolved or set; filled by getRealAttribute on first use.
     */
    private Attribute _realAttribute;

    /**
     * Construction does no lookup, so the named attribute only has to be resolvable once the proxy
     * is first used.
     */
    public AttributeProxy(EntityDefinition entityDefn, String name) {
        _declaredBy = entityDefn;
        _name = name;
    }

    /**
     * Answered from the stored name without resolving; this is also the name passed to the lookup.
     */
    public String getName() {
        return _name;
    }

    /**
     * Unlike getName(), this resolves the real attribute, so the field-name form comes from the
     * real attribute.
     */
    @Override
    public String getName(boolean returnFieldName) {
        return getRealAttribute().getName(returnFieldName);
    }

    public Type getType() {
        return getRealAttribute().getType();
    }

    @Override
    public EntityDefinition getElementType() {
        return getRealAttribute().getElementType();
    }

    @Override
    public Type getTypeOrElementType() {
        return getRealAttribute().getTypeOrElementType();
    }

    @Override
    public String getMapping() {
        return getRealAttribute().getMapping();
    }

    @Override
    public boolean isPartOfKey() {
        return getRealAttribute().isPartOfKey();
    }

    @Override
    public int getPartOfKeySequence() {
        return getRealAttribute().getPartOfKeySequence();
    }

    @Override
    public MappingType getMappingType() {
        return getRealAttribute().getMappingType();
    }

    @Override
    public boolean isCollection() {
        return getRealAttribute().isCollection();
    }

    @Override
    public boolean isRequired() {
        return getRealAttribute().isRequired();
    }

    @Override
    public String getDescription() {
        return getRealAttribute().getDescription();
    }

    /**
     * Returned from the field with no lookup, so it answers even when the name cannot be resolved.
     */
    @Override
    public EntityDefinition getDeclaredBy() {
        return _declaredBy;
    }

    @Override
    public int getLength() {
        return getRealAttribute().getLength();
    }

    @Override
    public int getPrecision() {
        return getRealAttribute().getPrecision();
    }

    @Override
    public int getScale() {
        return getRealAttribute().getScale();
    }

    public String getLabel() {
        return getRealAttribute().getLabel();
    }

    public String getColumnLabel() {
        return getRealAttribute().getColumnLabel();
    }

    public FieldType getDefaultFieldType() {
        return getRealAttribute().getDefaultFieldType();
    }

    /**
     * Goes through this proxy's getDefaultFieldType, so the default type is the real attribute's.
     */
    public Field<?> createField() {
        return createField(getDefaultFieldType());
    }

    public Field<?> createField(FieldType fieldType) {
        return getRealAttribute().createField(fieldType);
    }

    /**
     * Unlike AttributeChain, the column is returned exactly as the real attribute builds it,
     * without being renamed to the proxy's name.
     */
    public TableColumn createColumn() {
        return getRealAttribute().createColumn();
    }

    @Override
    public Format getFormat() {
        return getRealAttribute().getFormat();
    }

    @Override
    public Attribute getInverse() {
        return getRealAttribute().getInverse();
    }

    /**
     * Replaces any cached target; passing null makes the next getRealAttribute call look the name
     * up again.
     */
    protected void setRealAttribute(Attribute realAttribute) {
        _realAttribute = realAttribute;
    }
    
    /**
     * Shown as the attribute it stands for (its label, else its name).
     */
    @Override
    public String toString() {
        // Calling getRealAttribute here triggers the lookup, and the stored name is shown only
        // when that lookup yields null.
        return getRealAttribute() == null ? getName() : getRealAttribute().toString();
    }

    /**
     * Looks up the real attribute from the declaring entity definition on first use.
     */
    public Attribute getRealAttribute() {
        // A null lookup result is not cached, so each call retries the lookup, and the forwarding
        // methods then fail with NullPointerException on the null target.
        if (_realAttribute == null) {
            _realAttribute = _declaredBy.getAttribute(getName());
        }
        return _realAttribute;
    }

    @Override
    public List<String> getMappedColumns() {
        return getRealAttribute().getMappedColumns();
    }

    @Override
    public List<ConstrainedValue> getConstrainedValues() {
        return getRealAttribute().getConstrainedValues();
    }

    @Override
    public List<Validator> getValidators() {
        return getRealAttribute().getValidators();
    }

    @Override
    public boolean isConstrained() {
        return getRealAttribute().isConstrained();
    }

    @Override
    public List<Attribute> getAttributes(boolean returnAttributeChains) {
        return getRealAttribute().getAttributes(returnAttributeChains);
    }

    @Override
    public AttributeRole getRole() {
        return getRealAttribute().getRole();
    }

    @Override
    public Object toDisplayValue(Object value) {
        return getRealAttribute().toDisplayValue(value);
    }

    @Override
    public Object toValue(String stringValue) {
        return getRealAttribute().toValue(stringValue);
    }

    @Override
    public boolean isSearchable() {
        return getRealAttribute().isSearchable();
    }

    @Override
    public boolean isSortable() {
        return getRealAttribute().isSortable();
    }

    @Override
    public boolean isNumeric() {
        return getRealAttribute().isNumeric();
    }

    @Override
    public boolean isDate() {
        return getRealAttribute().isDate();
    }

    @Override
    public boolean isBoolean() {
        return getRealAttribute().isBoolean();
    }

    @Override
    public boolean shouldShowBlankForNull() {
        return getRealAttribute().shouldShowBlankForNull();
    }

    @Override
    public String getNullText() {
        return getRealAttribute().getNullText();
    }

    @Override
    public boolean shouldShowPlaceholder() {
        return getRealAttribute().shouldShowPlaceholder();
    }

    @Override
    public String getPlaceholder() {
        return getRealAttribute().getPlaceholder();
    }

    @Override
    public boolean isCaseSensitive() {
        return getRealAttribute().isCaseSensitive();
    }

    @Override
    public Attribute getCurrencyAttribute() {
        return getRealAttribute().getCurrencyAttribute();
    }

    @Override
    public Attribute getCurrencyDateAttribute() {
        return getRealAttribute().getCurrencyDateAttribute();
    }

    @Override
    public boolean isCurrencyValue() {
        return getRealAttribute().isCurrencyValue();
    }

    @Override
    public DateStyle getDateStyle() {
        return getRealAttribute().getDateStyle();
    }

    @Override
    public Object getDefault() {
        return getRealAttribute().getDefault();
    }

    @Override
    public FormatType getFormatType() {
        return getRealAttribute().getFormatType();
    }

    @Override
    public TimeStyle getTimeStyle() {
        return getRealAttribute().getTimeStyle();
    }

    @Override
    public boolean isEditable() {
        return getRealAttribute().isEditable();
    }

    @Override
    public boolean isDerived() {
        return getRealAttribute().isDerived();
    }

    @Override
    public Attribute getDerivedFromAttribute(boolean recursive) {
        return getRealAttribute().getDerivedFromAttribute(recursive);
    }

    /**
     * Proxies cannot serve as table rows: this method, getValue(String) and nameSet all throw
     * UnsupportedOperationException.
     */
    @Override
    public String getKey() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getValue(String name) {
        throw new UnsupportedOperationException();
    }

    public Set<String> nameSet() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ValidatorDefinition getValidatorDefinition(String type) {
        return getRealAttribute().getValidatorDefinition(type);
    }

    @Override
    public String getJavadoc() {
        return getRealAttribute().getJavadoc();
    }

    /**
     * Typed property values come from the resolved attribute, whereas the name-keyed getValue
     * above is unsupported.
     */
    @Override
    public <E> E getValue(MetadataProperty<E> property) {
        return getRealAttribute().getValue(property);
    }

    @Override
    public boolean isUnique() {
        return getRealAttribute().isUnique();
    }

    @Override
    public RelationshipType getRelationshipType() {
        return getRealAttribute().getRelationshipType();
    }
    
    @Override
    public Set<Expression.Relation> getRelations(boolean forWebService) {
        return getRealAttribute().getRelations(forWebService);
    }

}
