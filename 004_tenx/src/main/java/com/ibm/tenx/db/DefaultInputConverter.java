/*
 * Turns raw request input (strings, numbers, Booleans, maps or named-value objects, collections
 * and XML elements) into values that can be stored in an entity attribute. toValue picks a path
 * from the attribute's shape. Simple values go through the attribute type and are mapped onto
 * constrained codes. Currency maps become CurrencyValue objects. Entity references are resolved by
 * key, and then by the unique attribute of the default read service. Privately owned children are
 * created or updated through the entity's default create or update service. Nested conversions and
 * all lookups go through _parentInputConverter, which is this instance unless a wrapping converter
 * is supplied, so a wrapper can replace lookups while this class keeps the flow. Lookup failures
 * surface as ServiceException 404, and malformed input as 400.
 */
package com.ibm.tenx.db;

import com.ibm.icu.util.Currency;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.InvalidRequestException;
import com.ibm.tenx.core.util.CurrencyUtil;
import com.ibm.tenx.core.util.CurrencyValue;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.MapAdapter;
import com.ibm.tenx.core.util.NumberUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.RelationshipType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.svc.UpdateService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A default implementation of the input converter interface.
 */
public class DefaultInputConverter implements InputConverter {

    /**
     * Keys read from named-value input: "code" for a plain coded value; "currency", "value" and
     * "date" for currency values; "_id" for an entity key.
     */
    private static final String ATTRIBUTE_CODE = "code";

    private static final String ATTRIBUTE_CURRENCY = "currency";

    private static final String ATTRIBUTE_DATE = "date";

    private static final String ATTRIBUTE_ID = "_id";

    private static final String ATTRIBUTE_VALUE = "value";

    // converter used for nested conversions and lookups; defaults to this
    // instance
    private InputConverter _parentInputConverter = this;

    public DefaultInputConverter() {
    }

    /**
     * Use this form when another converter should handle the nested toValue and toEntityValue
     * calls, the getNamedValues calls and the key and attribute lookups.
     */
    public DefaultInputConverter(InputConverter parentInputConverter) {
        _parentInputConverter = parentInputConverter;
    }

    public Object toValue(Entity parentEntity, Attribute attribute, Object value)
            throws BaseException {
        // An empty string counts as no value, so "" clears the attribute instead of going to type
        // conversion.
        if (value == null || (value instanceof String && ((String)value).length() == 0)) {
            return null;
        } else if (attribute.isCollection()) {
            return toCollectionValue(attribute, value);
        } else if (attribute.getType() instanceof EntityDefinition) {
            try {
                // A privately owned child is looked up on the parent, so existing data leads to an
                // update of that child rather than a new one.
                boolean privatelyOwned = AttributeDefinition.getEffectiveRelationshipType(attribute) == RelationshipType.PRIVATELY_OWNED;
                Entity existing = null;

                if (privatelyOwned && parentEntity != null) {
                    // look-up the value from the parent (for updates)
                    existing = (Entity)parentEntity.getValue(attribute);
                }

                return _parentInputConverter.toEntityValue((EntityDefinition)attribute.getType(),
                        existing, value, privatelyOwned);
            } catch (IllegalArgumentException e) {
                throw new InvalidRequestException("Wrong type specified for attribute: "
                        + attribute, e);
            } catch (ServiceException e) {
                // change message
                if (e.getErrorCode() == 404) {
                    throw new ServiceException(404, AppMessages.ENTITY_X_NOT_FOUND.args(attribute, value));
                } else {
                    throw e;
                }
            }

        } else if (attribute.getType() == SimpleType.BOOLEAN && value instanceof Boolean) {
            return value;
        } else if (value instanceof Map || value instanceof HasNamedValues) {
            // this means we're trying to set a Currency or other
            // complex value type as a simple one, they should have the
            // correct codes/values
            HasNamedValues namedValues = _parentInputConverter.getNamedValues(value);

            // The currency code, amount and date are each read from the map; a date that fails to
            // parse is rethrown unchecked.
            if (attribute.isCurrencyValue()) {
                Currency currency = CurrencyUtil.toCurrency(namedValues.getValue(ATTRIBUTE_CURRENCY),
                        false);
                Number numericValue = NumberUtil.toBigDecimal(namedValues.getValue(ATTRIBUTE_VALUE),
                        true);
                Date date = null;

                try {
                    date = DateUtil.parseDate((String)namedValues.getValue(ATTRIBUTE_DATE));
                } catch (ParseException e) {
                    throw new BaseRuntimeException(e);
                }
                CurrencyValue currencyValue = new CurrencyValue(currency, numericValue, date);
                return currencyValue;

            } else {
                // For any other attribute, a map stands for a coded value. Its "code" entry
                // becomes the result, and a map with no code is rejected with 400.
                String code = (String)namedValues.getValue(ATTRIBUTE_CODE);

                if (code != null) {
                    return code;
                } else {
                    throw new ServiceException(400,
                            AppMessages.INVALID_VALUE_SPECIFIED_FOR_X_Y.args(attribute.getName(), value));
                }
            }
        } else {

            try {
                // If the type conversion throws, the assignment never happens, so the 400 message
                // shows the caller's original input.
                value = attribute.getType().toValue(value);
            } catch (Throwable t) {
                // change error message
                throw new ServiceException(400,
                        AppMessages.INVALID_VALUE_SPECIFIED_FOR_X_Y.args(attribute.getName(), value));
            }

            // Input may give either a code or its display text, compared without case. For
            // example, with a constrained value coded "A" and displayed as "Active", input
            // "active" matches the display and "A" is converted and returned.
            if (attribute.isConstrained()) {
                // map a matching constrained code or display value to its code
                String stringValue = StringUtil.toString(value, false, true, false, false);
                for (ConstrainedValue cv : attribute.getConstrainedValues()) {
                    if (stringValue.equalsIgnoreCase(cv.getCode())
                            || stringValue.equalsIgnoreCase(cv.getDisplay())) {
                        return attribute.getType().toValue(cv.getCode());
                    }
                }
            }
            // A constrained attribute whose value matches no entry still returns the converted
            // value; this branch does not reject it.
            return value;

        }
    }

    /**
     * Maps are wrapped in a MapAdapter so both shapes can be read by name. Any other type throws
     * IllegalArgumentException, which toValue reports as a wrong type.
     */
    public HasNamedValues getNamedValues(Object value) {
        if (value instanceof HasNamedValues) {
            return (HasNamedValues)value;
        } else if (value instanceof Map) {
            return new MapAdapter((Map)value);
        } else {
            throw new IllegalArgumentException("Could not convert value (" + value.getClass()
                    .getName() + ") into named values!");
        }
    }

    /**
     * The effective relationship type decides the path: privately owned elements are created or
     * updated, and shared ones are only looked up.
     */
    private Object toCollectionValue(Attribute attribute, Object value) throws BaseException,
            ServiceException, NoSuchObjectException {
        if (value instanceof Collection) {
            RelationshipType relation = AttributeDefinition.getEffectiveRelationshipType(attribute);
            if (relation == RelationshipType.PRIVATELY_OWNED) {
                return toPrivateCollectionValue(attribute, (Collection<?>)value);
            } else {
                return toSharedCollectionValue(attribute, (Collection<?>)value);
            }
        } else {
            throw new BaseException("Expecting collection for " + attribute.getName()
                    + ", received " + value.getClass().getSimpleName() + ", instead.");
        }
    }

    /**
     * An empty collection gives null, not an empty set. The LinkedHashSet keeps input order and
     * drops elements that Entity equality treats as duplicates.
     */
    private Object toSharedCollectionValue(Attribute attribute, Collection<?> values)
            throws BaseException, ServiceException, NoSuchObjectException {
        if (values.isEmpty()) {
            return null;
        } else {
            Set<Entity> entities = new LinkedHashSet<Entity>();
            List<String> keyValues = toKeyValues(values);
            for (String key : keyValues) {
                try {
                    // Each key is tried as a primary key first. On a 404 it is retried against the
                    // unique attribute of the element type's default read service; with no such
                    // attribute, the 404 is rethrown.
                    entities.add(findByKey(attribute.getElementType(), key));
                } catch (ServiceException e) {
                    // fall back to unique attribute
                    Attribute uniqueAtt = attribute.getElementType()
                            .getDefaultReadServiceDefinition()
                            .getUniqueAttribute();
                    if (uniqueAtt != null) {
                        entities.add(findByAttribute(attribute.getElementType(), uniqueAtt, key));
                    } else {
                        throw e;
                    }
                }
            }
            return entities;
        }
    }

    /**
     * A named-value element must carry "_id", or the request fails with 400. Any other element is
     * turned into a string with commas removed and trimmed, so "1,234 " becomes "1234".
     */
    private static List<String> toKeyValues(Collection<?> values) throws ServiceException {
        List<String> keyValues = new ArrayList<String>();
        for (Object value : values) {
            if (value instanceof HasNamedValues) {
                HasNamedValues namedValues = (HasNamedValues)value;
                String id = (String)namedValues.getValue(ATTRIBUTE_ID);
                if (id == null) {
                    throw new ServiceException(400, "Bad request.  Unable to parse key from "
                            + value);
                }
                keyValues.add(id);
            } else {
                // strip ',' characters from the key
                keyValues.add(StringUtil.toString(value).replaceAll(",", "").trim());
            }
        }
        return keyValues;
    }

    /**
     * Strings and numbers are treated as keys. Anything else must be convertible to named values
     * and is handled as an owned child to create or update, or as a shared reference given by
     * "_id".
     */
    public Entity toEntityValue(EntityDefinition entityDefn, Entity existing, Object value,
            boolean privatelyOwned) throws NoSuchObjectException, ServiceException, BaseException {

        if (value instanceof String) {
            // directly specified as the key
            try {
                return findByKey(entityDefn, (String)value);
            } catch (ServiceException e) {
                // fall back to unique attribute
                Attribute uniqueAtt = entityDefn.getDefaultReadServiceDefinition()
                        .getUniqueAttribute();
                if (uniqueAtt != null) {
                    return findByAttribute(entityDefn, uniqueAtt, (String)value);
                } else {
                    throw e;
                }
            }
        } else if (value instanceof Number) {
            // directly specified as a numeric key
            try {
                // The number is turned into a string, with commas stripped and trimmed, before the
                // lookup. This path calls the parent's public lookups directly, so their own
                // errors surface without the private 404 wrapping.
                return _parentInputConverter.findByKey(entityDefn,
                        StringUtil.toString(value).replaceAll(",", "").trim(),
                        true);
            } catch (BaseException e) {
                // fall back to unique attribute
                Attribute uniqueAtt = entityDefn.getDefaultReadServiceDefinition()
                        .getUniqueAttribute();
                if (uniqueAtt != null) {
                    return _parentInputConverter.findByAttribute(entityDefn, uniqueAtt, 
                            StringUtil.toString(value).replaceAll(",", "").trim(), true);
                } else {
                    throw e;
                }
            }
        } else {
            HasNamedValues namedValues = _parentInputConverter.getNamedValues(value);

            if (privatelyOwned) {

                // create a service to handle creates/updates
                ServiceDefinition svcDefn = null;
                Map<String, Object> valueMap = new HashMap<String, Object>();

                // With no child from the parent, an "_id" in the input can still point at an
                // existing entity, with the same fallback to the unique attribute.
                if (existing == null) {
                    // check for a valid key
                    String key = (String)namedValues.getValue(ATTRIBUTE_ID);
                    if (key != null) {
                        try {
                            existing = findByKey(entityDefn, key);
                        } catch (ServiceException e) {
                            // fall back to unique attribute
                            Attribute uniqueAtt = entityDefn.getDefaultReadServiceDefinition()
                                    .getUniqueAttribute();
                            if (uniqueAtt != null) {
                                existing = findByAttribute(entityDefn, uniqueAtt, key);
                            } else {
                                throw e;
                            }
                        }
                    }
                }

                // Whether a child entity was found decides between the default create and the
                // default update service definition; their inputs are used below.
                if (existing == null) {
                    svcDefn = entityDefn.getDefaultCreateServiceDefinition();
                } else {
                    svcDefn = entityDefn.getDefaultUpdateServiceDefinition();
                }

                // For each provided name, the attribute comes from the service's inputs first and
                // then from the entity definition. Names neither declares are copied into the map
                // without conversion.
                for (String name : namedValues.nameSet()) {
                    // look up the attribute if the service defines it
                    Attribute attribute = null;
                    if (svcDefn.declaresInput(name)) {
                        attribute = svcDefn.getInput(name, true);
                    } else if (entityDefn.declaresAttribute(name)) {
                        // otherwise, get it from the entity definition
                        attribute = entityDefn.getAttribute(name);
                    }
                    Object attributeValue = namedValues.getValue(name);

                    // convert the value
                    if (attribute != null) {
                        Entity parentEntity = null;
                        // For nested entity attributes of an existing child, a privately owned
                        // attribute gets the child itself as parent, while any other gets the
                        // entity currently stored in that attribute.
                        if (existing != null && attribute.getType() instanceof EntityDefinition) {
                            if (AttributeDefinition.getEffectiveRelationshipType(attribute) == RelationshipType.PRIVATELY_OWNED) {
                                parentEntity = existing;
                            } else {
                                parentEntity = (Entity)existing.getValue(attribute);
                            }
                        }
                        attributeValue = _parentInputConverter.toValue(parentEntity, attribute,
                                attributeValue);
                    }

                    valueMap.put(name, attributeValue);

                }

                // Only for creates: every optional input that was not given is put into the map as
                // an explicit null; required inputs are left absent.
                if (svcDefn.isCreate()) {
                    // if the service is a create all optional attributes which
                    // were not provided in the input data should be set to NULL

                    List<Attribute> inputs = svcDefn.getInputsInOrder(true);
                    int numInputs = inputs.size();
                    Set<String> providedInputs = namedValues.nameSet();
                    for (int i = 0; i < numInputs; i++) {
                        Attribute att = inputs.get(i);
                        if (!att.isRequired()) {
                            String name = att.getName();
                            if (!providedInputs.contains(name)) {
                                valueMap.put(name, null);
                            }
                        }
                    }
                }

                // The converted map replaces the raw input, so the service sees converted values
                // only.
                namedValues = new MapAdapter(valueMap);

                if (existing == null) {
                    existing = entityDefn.getDefaultCreateServiceDefinition().<Entity> newCreateService()
                            .create(namedValues, false);
                } else {
                    // The version comes from the entity's version attribute in the input, or is
                    // null when none was given. The service then receives the parent converter as
                    // context if that converter is also an ExecutionContext.
                    Object version = getProvidedVersion(existing, namedValues);
                    UpdateService<Entity> updateSvc = (UpdateService<Entity>) entityDefn.getDefaultUpdateServiceDefinition()
                            .newUpdateService();
                    if (_parentInputConverter instanceof ExecutionContext) {
                        updateSvc.setContext((ExecutionContext)_parentInputConverter);
                    }
                    updateSvc.update(existing, version, namedValues, false);
                }
                return existing;

            } else {
                // look up the entity by the provided key
                String key = (String)namedValues.getValue(ATTRIBUTE_ID);
                if (key != null) {
                    return findByKey(entityDefn, key);
                } else {
                    throw new ServiceException(400,
                            "Bad request.  Unable to determine key for '" + entityDefn + "': "
                                    + value);
                }
            }
        }
    }

    /**
     * The default is returned when the definition has no version attribute or the input has no
     * value for it. A Date version becomes its millisecond count, so a Date whose getTime() is
     * 1000 gives "1000".
     */
    public String getProvidedVersion(EntityDefinition entityDefn, HasNamedValues namedValues,
            String defaultVersion) {
        Attribute versionAttribute = entityDefn.getVersionAttribute();
        if (versionAttribute != null) {
            Object providedVersion = namedValues.getValue(versionAttribute.getName());
            if (providedVersion != null) {
                if (providedVersion instanceof Date) {
                    return "" + ((Date)providedVersion).getTime();
                } else {
                    return providedVersion.toString();
                }
            }
        }
        return defaultVersion;
    }

    private String getProvidedVersion(Entity entity, HasNamedValues namedValues) {
        String version = _parentInputConverter.getProvidedVersion(entity.getDefinition(),
                namedValues,
                null);
        return version;
    }

    /**
     * The private lookups always route through the parent with row-level security on, and turn any
     * Throwable into a 404 naming the entity and value.
     */
    private Entity findByAttribute(EntityDefinition entityDefn, Attribute attribute, String value)
            throws ServiceException {
        try {
            return _parentInputConverter.findByAttribute(entityDefn, attribute, value, true);
        } catch (Throwable t) {
            throw new ServiceException(404, AppMessages.ENTITY_X_NOT_FOUND.args(entityDefn.getName(), value));
        }
    }

    /**
     * The default lookup delegates to the entity definition; every failure, whatever its cause,
     * collapses into the same 404.
     */
    public Entity findByAttribute(EntityDefinition entityDefn, Attribute attribute, String value,
            boolean applyRowLevelSecurity) throws ServiceException {
        try {
            return entityDefn.findByAttribute(attribute, value, applyRowLevelSecurity);
        } catch (Throwable t) {
            throw new ServiceException(404, AppMessages.ENTITY_X_NOT_FOUND.args(entityDefn.getName(), value));
        }
    }

    private Entity findByKey(EntityDefinition entityDefn, String key) throws ServiceException {
        try {
            return _parentInputConverter.findByKey(entityDefn, key, true);
        } catch (Throwable t) {
            throw new ServiceException(404, AppMessages.ENTITY_X_NOT_FOUND.args(entityDefn.getName(), key));
        }
    }

    /**
     * Same as the attribute lookup above: the definition finds by key, and any Throwable becomes a
     * 404 naming the entity and key.
     */
    public Entity findByKey(EntityDefinition entityDefn, String key, boolean applyRowLevelSecurity)
            throws ServiceException {
        try {
            return entityDefn.findByKey(key, applyRowLevelSecurity);
        } catch (Throwable t) {
            throw new ServiceException(404, AppMessages.ENTITY_X_NOT_FOUND.args(entityDefn.getName(), key));
        }
    }

    /**
     * An empty collection gives null. Each element is converted with no existing child, so an
     * "_id" inside the element decides between creating a new entity and updating a found one.
     */
    private Collection<Entity> toPrivateCollectionValue(Attribute attribute, Collection<?> values)
            throws BaseException, ServiceException, NoSuchObjectException {
        if (values.isEmpty()) {
            return null;
        } else {
            EntityDefinition elementType = attribute.getElementType();
            Set<Entity> privateCollection = new LinkedHashSet<Entity>();

            for (Object value : values) {
                // XML elements must be named after the element type
                if (value instanceof Element) {
                    String elementName = ((Element)value).getName();
                    // An XML element must be named after the element type's simple class name, or
                    // the request fails with 400.
                    if (!elementName.equals(elementType.getSimpleClassName())) {
                        throw new ServiceException(400, "Invalid input for " + elementName);
                    }
                }
                privateCollection.add(_parentInputConverter.toEntityValue(elementType,
                        null,
                        value,
                        true));
            }
            return privateCollection;
        }
    }

}
