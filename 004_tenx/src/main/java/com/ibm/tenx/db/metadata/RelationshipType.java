package com.ibm.tenx.db.metadata;

/**
 * Defines the types of relationships between entities.
 */
public enum RelationshipType {
	/**
	 * DEFAULT is a separate constant and is never the same as any of the other three types.
	 */
	DEFAULT, PRIMITIVE, PRIVATELY_OWNED, SHARED
}
