package com.ibm.tenx.core;

import java.io.Serializable;

/**
 * An Identifiable item that can be granted to another item.
 */
public interface Grantable extends Serializable {

	/**
	 * Get the globally unique identifier for this item.
	 */
	public Identifier getIdentifier();

}
