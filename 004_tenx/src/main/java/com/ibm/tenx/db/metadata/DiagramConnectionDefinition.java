package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.IntegerProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

/**
 * Represents the connection between two elements in a visual diagram. The left
 * and top attributes specify the winding position of the connection.
 * 
 */
public class DiagramConnectionDefinition
	extends MetadataElement
{
	/**
	 * The left winding of the connection between the source and target of the
	 * connection in the diagram.
	 */
	public static final IntegerProperty LEFT = new IntegerProperty(
		MetadataType.DIAGRAM_CONNECTION, "left", null, true);

	/**
	 * A flag indicating whether the connection is temporarily hidden in the UI.
	 */
	public static final BooleanProperty HIDDEN = new BooleanProperty(
		MetadataType.DIAGRAM_CONNECTION, "hidden", MetadataMessages.HIDDEN, 
		false);

	/**
	 * The connection identifier.
	 */
	public static final StringProperty ID = new StringProperty(
		MetadataType.DIAGRAM_CONNECTION, "id", MetadataMessages.ID, true);

	/**
	 * The top winding of the connection between the source and target of the
	 * connection in the diagram.
	 */
	public static final IntegerProperty TOP = new IntegerProperty(
		MetadataType.DIAGRAM_CONNECTION, "top", null, true);

	/**
	 * Constructs the connection definition.
	 * 
	 * @param repository The metadata repository.
	 */
	public DiagramConnectionDefinition(MetadataRepository repository)
	{
		super(MetadataType.DIAGRAM_CONNECTION, repository);
	}

	/**
	 * Returns the diagram element that owns the connection.
	 * 
	 * @return The diagram element definition.
	 */
	public DiagramElementDefinition getElement()
	{
		// The cast assumes the parent is always a diagram element; a parent of another type fails
		// here with a ClassCastException.
		return (DiagramElementDefinition) getParent();
	}

	/**
	 * Returns the connection identifier.
	 * 
	 * @return The connection identifier.
	 */
	public String getId()
	{
		return getValue(ID);
	}

	/**
	 * Returns the left winding of the connection between the source and target
	 * of the connection in the diagram.
	 * 
	 * @return The left winding of the connection.
	 */
	public int getLeft()
	{
		// An unset left winding reads as 0 rather than null, so a new connection starts without an
		// offset.
		return getValue(LEFT, 0);
	}

	/**
	 * Returns the top winding of the connection between the source and target
	 * of the connection in the diagram.
	 * 
	 * @return The top winding of the connection.
	 */
	public int getTop()
	{
		return getValue(TOP, 0);
	}

	/**
	 * Returns a flag indicating whether the connection is temporarily hidden in
	 * the UI.
	 * 
	 * @return A flag indicating whether the connection is temporarily hidden in
	 *         the UI.
	 */
	public boolean isHidden()
	{
		return getValue(HIDDEN);
	}

	@Override
	public void commit()
		throws BaseException
	{
		// The element's connection list is checked by id first, so committing the same connection
		// twice never adds it twice.
		if (!getElement().definesConnection(getId()))
		{
			getElement().addConnection(this);
		}

		// The connection joins its element before the base commit, so the element already lists it
		// when the commit runs.
		super.commit();
	}

	@Override
	public String toString()
	{
		// toString returns the id as is and can be null when no id has been set.
		return getId();
	}
}
