package com.ibm.tenx.db.metadata;

/**
 * These attributes are never mapped to a column, since every constructor path sets
 * MappingType.UNMAPPED.
 */
public class DynamicAttributeDefinition extends AttributeDefinition
{
	protected DynamicAttributeDefinition(MetadataElement parent, String name, Type type, EntityDefinition elementType)
	{
		// The attribute takes the parent's repository, so the parent must not be null.
		super(parent.getRepository());

		// The one name fills the column label, label and name alike.
		setColumnLabel(name);
		setElementType(elementType);
		setLabel(name);
		setMappingType(MappingType.UNMAPPED);
		setName(name);
		// Only the parent link is set here; the parent's attribute list is left unchanged. The
		// static factories return unattached attributes, while the DynamicEntityDefinition add
		// methods also call addAttribute.
		setParent(parent);
		setType(type);
	}
	
	/**
	 * Constructs a new basic attribute for a dynamic entity.
	 * 
	 * @param parent The parent element to which the attribute will belong.
	 * @param name The attribute name.
	 * @param type The attribute type.
	 * 
	 * @return The attribute.
	 */
	public static AttributeDefinition newBasicAttribute(MetadataElement parent, String name, Type type)
	{
		return new DynamicAttributeDefinition(parent, name, type, null);
	}
	
	/**
	 * Constructs a new privately-owned collection for a dynamic entity.
	 * 
	 * @param parent The parent element to which the attribute will belong.
	 * @param name The attribute name.
	 * @param elementType The attribute element type.
	 * 
	 * @return The attribute.
	 */
	public static AttributeDefinition newPrivateCollection(MetadataElement parent, String name, EntityDefinition elementType)
	{
		// A collection's own type is always SET, and the entity it holds goes in elementType.
		DynamicAttributeDefinition attributeDefn = new DynamicAttributeDefinition(parent, name, SimpleType.SET, elementType);
		attributeDefn.setRelationshipType(RelationshipType.PRIVATELY_OWNED);
		return attributeDefn;
	}
	
	/**
	 * Constructs a new privately-owned relationship for a dynamic entity.
	 * 
	 * @param parent The parent element to which the attribute will belong.
	 * @param name The attribute name.
	 * @param type The attribute type.
	 * 
	 * @return The attribute.
	 */
	public static AttributeDefinition newPrivateRelationship(MetadataElement parent, String name, EntityDefinition type)
	{
		// For a single relationship the target entity is the attribute type itself and the element
		// type stays null.
		DynamicAttributeDefinition attributeDefn = new DynamicAttributeDefinition(parent, name, type, null);
		attributeDefn.setRelationshipType(RelationshipType.PRIVATELY_OWNED);
		return attributeDefn;
	}
	
	/**
	 * Constructs a new shared collection for a dynamic entity.
	 * 
	 * @param parent The parent element to which the attribute will belong.
	 * @param name The attribute name.
	 * @param elementType The attribute element type.
	 * 
	 * @return The attribute.
	 */
	public static AttributeDefinition newSharedCollection(MetadataElement parent, String name, EntityDefinition elementType)
	{
		DynamicAttributeDefinition attributeDefn = new DynamicAttributeDefinition(parent, name, SimpleType.SET, elementType);
		attributeDefn.setRelationshipType(RelationshipType.SHARED);
		return attributeDefn;
	}
	
	/**
	 * Constructs a new shared relationship for a dynamic entity.
	 * 
	 * @param parent The parent element to which the attribute will belong.
	 * @param name The attribute name.
	 * @param type The attribute type.
	 * 
	 * @return The attribute.
	 */
	public static AttributeDefinition newSharedRelationship(MetadataElement parent, String name, EntityDefinition type)
	{
		DynamicAttributeDefinition attributeDefn = new DynamicAttributeDefinition(parent, name, type, null);
		attributeDefn.setRelationshipType(RelationshipType.SHARED);
		return attributeDefn;
	}
}
