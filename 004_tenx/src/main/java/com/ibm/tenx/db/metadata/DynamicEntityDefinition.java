/*
 * Builds entity definitions at run time with no repository, backed by DynamicEntity instances and
 * the default dynamic form and table classes. The constructor derives the id, name, plural and URI
 * from the given name, adds the "_from" key attribute, and can register one create, read, update
 * and delete service each. The add methods wrap DynamicAttributeDefinition construction and then
 * addAttribute. addService fills each default service slot, plain and web, only while it is empty.
 * forKey looks up a registered definition by key and casts it to this class.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.ui.form.DefaultDynamicEntityForm;
import com.ibm.tenx.app.ui.table.DefaultDynamicEntityTable;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.DynamicEntity;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.action.EntityAction;
import com.ibm.tenx.db.svc.ServiceUtil;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.table.Table;

/**
 * An unmanaged entity definition.
 * 
 */
public class DynamicEntityDefinition extends EntityDefinition
{
	/**
	 * Attribute used to create key for metadata access purposes (non-persistent).
	 */
	public AttributeDefinition FROM;
	
	/**
	 * Construct the entity definition. Create default services for the set of
	 * dynamic entities.
	 * 
	 * @param name The entity name.
	 */
	public DynamicEntityDefinition(String name)
	{
		this(name, true);
	}

	/**
	 * Construct the entity definition.
	 * 
	 * @param createDefaultServices	Indicates whether default services should be created.
	 * 
	 * @param name The entity name.
	 */
	public DynamicEntityDefinition(String name, boolean createDefaultServices)
	{
		// No repository is passed to the base class, so attributes later built with this as parent
		// take whatever getRepository returns here.
		super(null);
		setClassName(DynamicEntity.class.getName());
		setDefaultForm(DefaultDynamicEntityForm.class.getName());
		setDefaultTable(DefaultDynamicEntityTable.class.getName());

		setId(name);
		setName(name);
		setPlural(StringUtil.getPlural(name));
		// Unlike the plural, the URI is lower-cased before pluralizing, so a mixed-case name still
		// yields a lower-case URI.
		setURI(StringUtil.getPlural(name.toLowerCase()));

		// FROM is the first attribute added. The DynamicAttributeDefinition constructor marks it
		// UNMAPPED, so it joins the key without a persistent column.
		FROM = addBasicAttribute("_from", SimpleType.STRING);
		FROM.setPartOfKey(true);
		FROM.setPartOfKeySequence(-1);
		
		// When false, no services are added and the default service slots keep whatever the base
		// class holds.
		if (createDefaultServices)
		{
			addService(ServiceType.CREATE, "Create " + name);
			addService(ServiceType.READ, "Read " + StringUtil.getPlural(name));
			addService(ServiceType.UPDATE, "Update " + name);
			addService(ServiceType.DELETE, "Delete " + name);
		}
	}
	
	public AttributeDefinition addBasicAttribute(String name, Type type)
	{
		// Passing this as parent sets the attribute's owner, but it only joins the attribute list
		// through addAttribute below.
		DynamicAttributeDefinition attribute = new DynamicAttributeDefinition(this, name, type, null);
		// Class names are compared, so only types whose class is exactly java.lang.String get
		// unbounded length and a text-field default; other types keep the base defaults.
		if (type.getClassName().equals(String.class.getName()))
		{
			attribute.setLength(Integer.MAX_VALUE);
			attribute.setDefaultFieldType(FieldType.TEXT_FIELD);
		}
		addAttribute(attribute);
		return attribute;
	}
	
	/**
	 * Adds a new private collection.
	 * 
	 * @param name
	 *            The attribute name.
	 * @param elementType
	 *            The element type.
	 * 
	 * @return The attribute.
	 *
	 */
	public AttributeDefinition addPrivateCollection(String name, EntityDefinition elementType)
	{
		// Collections use SimpleType.SET as the type and carry the entity as element type, whereas
		// relationships use the entity itself as type with no element type.
		DynamicAttributeDefinition attributeDefn = new DynamicAttributeDefinition(this, name, SimpleType.SET, elementType);
		attributeDefn.setRelationshipType(RelationshipType.PRIVATELY_OWNED);
		addAttribute(attributeDefn);
		return attributeDefn;
	}
	
	/**
	 * Adds a new private relationship.
	 * 
	 * @param name
	 *            The attribute name.
	 * @param type
	 *            The attribute type.
	 * 
	 * @return The attribute.
	 *
	 */
	public AttributeDefinition addPrivateRelationship(String name, EntityDefinition type)
	{
		DynamicAttributeDefinition attributeDefn = new DynamicAttributeDefinition(this, name, type, null);
		attributeDefn.setRelationshipType(RelationshipType.PRIVATELY_OWNED);
		addAttribute(attributeDefn);
		return attributeDefn;
	}
	
	/**
	 * Adds a new shared collection.
	 * 
	 * @param name
	 *            The attribute name.
	 * @param elementType
	 *            The element type.
	 * 
	 * @return The attribute.
	 *
	 */
	public AttributeDefinition addSharedCollection(String name, EntityDefinition elementType)
	{
		DynamicAttributeDefinition attributeDefn = new DynamicAttributeDefinition(this, name, SimpleType.SET, elementType);
		attributeDefn.setRelationshipType(RelationshipType.SHARED);
		addAttribute(attributeDefn);
		return attributeDefn;
	}
	
	/**
	 * Adds a new shared relationship.
	 * 
	 * @param name
	 *            The attribute name.
	 * @param type
	 *            The attribute type.
	 * 
	 * @return The attribute.
	 *
	 */
	public AttributeDefinition addSharedRelationship(String name, EntityDefinition type)
	{
		DynamicAttributeDefinition attributeDefn = new DynamicAttributeDefinition(
			this, name, type, null);
		attributeDefn.setRelationshipType(RelationshipType.SHARED);
		addAttribute(attributeDefn);
		return attributeDefn;
	}
		
	@Override
	public Entity newInstance()
	{
		// Only this overload applies defaults; newInstance(identity) builds the entity without
		// calling setDefaults.
		DynamicEntity entity = new DynamicEntity(this);
		entity.setDefaults();
		return entity;
	}

	public Entity newInstance(Object identity)
	{
		return new DynamicEntity(this, identity);
	}

	@Override
	public Form createDefaultForm()
	{
		return new DefaultDynamicEntityForm(this);
	}
	
	@Override
	public Table createDefaultTable()
	{
		return new DefaultDynamicEntityTable(this);
	}
	
	public static DynamicEntityDefinition forKey(String key)
	{
		// Scans every registered definition and returns the first whose key matches. The cast
		// fails if that definition is not dynamic, and no match ends in BaseRuntimeException.
		for (EntityDefinition entityDefn : getEntityDefinitions())
		{
			if (entityDefn.getKey().equals(key))
			{
				return (DynamicEntityDefinition) entityDefn;
			}
		}
		throw new BaseRuntimeException("Unrecognized dynamic entity: " + key);
	}
	
	public ServiceDefinition addService(ServiceType type, String name)
	{
		// The service is added before the defaults are checked, so a later service of the same
		// type is still added but does not replace the defaults.
		ServiceDefinition svcDefn = ServiceUtil.createDefaultService(this, type);
		svcDefn.setName(name);
		addService(svcDefn);

		switch (type)
		{
			case CREATE:
				// The false and true lookups pair with the plain and web setters. For example,
				// addService(CREATE, "A") then addService(CREATE, "B") leaves "A" as both
				// defaults.
				if (getDefaultCreateServiceDefinition(false) == null)
				{
					setDefaultCreateService(svcDefn);
				}
				if (getDefaultCreateServiceDefinition(true) == null)
				{
					setDefaultCreateWebService(svcDefn);
				}
				break;
			case DELETE:
				if (getDefaultDeleteServiceDefinition(false) == null)
				{
					setDefaultDeleteService(svcDefn);
				}
				if (getDefaultDeleteServiceDefinition(true) == null)
				{
					setDefaultDeleteWebService(svcDefn);
				}
				break;
			case READ:
				if (getDefaultReadServiceDefinition(false) == null)
				{
					setDefaultReadService(svcDefn);
				}
				if (getDefaultReadServiceDefinition(true) == null)
				{
					setDefaultReadWebService(svcDefn);
				}
				break;
			case UPDATE:
				if (getDefaultUpdateServiceDefinition(false) == null)
				{
					setDefaultUpdateService(svcDefn);
				}
				if (getDefaultUpdateServiceDefinition(true) == null)
				{
					setDefaultUpdateWebService(svcDefn);
				}
				break;
			default:
				// An unlisted service type throws here, after the service has already been added
				// at the top of the method.
				throw new BaseRuntimeException();
	
		}

		return svcDefn;
	}
		
	public ActionDefinition addAction(String name, Class<? extends EntityAction> implClass)
	{
		ActionDefinition actionDefn = (ActionDefinition) MetadataType.ACTION.newInstance(getRepository());
		actionDefn.setName(name);
		actionDefn.setClassName(implClass.getName());
		// The URI name is the name converted to a Java identifier and then lower-cased.
		actionDefn.setUriName(StringUtil.createJavaIdentifier(name, false).toLowerCase());
	
		addAction(actionDefn);

		return actionDefn;
	}

	@Override
	public String toString()
	{
		return getName();
	}
}
