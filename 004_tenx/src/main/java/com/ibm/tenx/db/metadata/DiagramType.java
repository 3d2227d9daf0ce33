package com.ibm.tenx.db.metadata;

/**
 * The type of diagram.
 * 
 */
public enum DiagramType
{
	/**
	 * An entity diagram.
	 */
	ENTITY,

	/**
	 * A table diagram.
	 */
	TABLE;
}
