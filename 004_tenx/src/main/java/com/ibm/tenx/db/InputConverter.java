package com.ibm.tenx.db;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;

import java.io.Serializable;

/**
 * Turns values coming from outside callers or the UI into entity values. The required flag decides
 * whether an unresolved reference throws or yields null.
 */
public interface InputConverter extends Serializable {

	/**
	 * Find the entity defined by key. If required is true then we are in an API
	 * call and must throw an exception if we can't resolve the object. If
	 * required is false then we are in an interactive session so we can silently
	 * return null if the object fails to be resolved.
	 */
	public Entity findByKey(EntityDefinition def, String key, boolean required) throws BaseException;

	/**
	 * Find an entity that has the attribute set to the value. Note that external
	 * systems will often use the name attribute.
	 */
	public Entity findByAttribute(EntityDefinition def, Attribute attribute, String value, boolean required)
			throws BaseException;

	/**
	 * Gets a NamedValues for the source object
	 */
	public HasNamedValues getNamedValues(Object source);

	/**
	 * Returns the version we should use when updating or deleting an object. If
	 * the API supports an attribute called version then pull that off the named
	 * values object, otherwise use the version we were given from the UI.
	 */
	public String getProvidedVersion(EntityDefinition def, HasNamedValues namedValues, String version);

	/**
	 * Convert the given value to an entity value, either by looking in the third
	 * party table, finding an entity elsewhere in the cache, or by getting it
	 * from the database. If required is true then we are in an API call and must
	 * throw an exception if we can't resolve the object. If required is false
	 * then we are in an interactive session so we can silently set null if the
	 * object fails to be resolved.
	 */
	public Entity toEntityValue(EntityDefinition valueEntityDefn, Entity thirdPartyEntity, Object value, boolean required)
			throws NoSuchObjectException, ServiceException, BaseException;

	/**
	 * Converts the given value to the appropriate value for the given attribute.
	 * Presently this is a no-op unless the attribute is an entity attribute where
	 * we will convert it to the appropriate type of object using toEntityValue.
	 */
	public Object toValue(Entity thirdPartyEntity, Attribute attribute, Object value) throws BaseException;

}
