package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.Attribute;

import java.io.Serializable;

/**
 * Describes sort criteria for query results.
 */
public class OrderBy implements Serializable {

	/**
	 * Describes an ascending vs. descending order
	 */
	public enum Direction {
		ASCENDING, DESCENDING
	};
	
	private Attribute _attribute;
	private Direction _direction;
	
	/**
	 * Creates an OrderBy object with ascending order.
	 * 
	 * @param attribute the attribute to order by
	 */
	public OrderBy(Attribute attribute) {
		// Defaults to ascending, so new OrderBy(attr) and new OrderBy(attr, Direction.ASCENDING)
		// sort the same way.
		this(attribute, Direction.ASCENDING);
	}

	/**
	 * Creates an OrderBy object.
	 * 
	 * @param attribute the attribute to order by
	 * @param direction the direction to order by
	 */
	public OrderBy(Attribute attribute, Direction direction) {
		// Neither argument is checked, so a null attribute or direction is kept and prints as
		// "null" in toString.
		_attribute = attribute;
		_direction = direction;
	}
	
	/**
	 * Returns the attribute to order by.
	 * 
	 * @return the attribute
	 */
	public Attribute getAttribute() {
		return _attribute;
	}
	
	/**
	 * Gets the direction to order by.  
	 * 
	 * @return the direction
	 */
	public Direction getDirection() {
		return _direction;
	}
	
	@Override
	public String toString() {
		// Renders as the attribute's toString, a space and the enum name, for example "name
		// DESCENDING".
		return _attribute + " " + _direction;
	}
}
