package com.ibm.tenx.db.metadata;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.metadata.property.IntegerProperty;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

import java.util.List;

/**
 * Represents an element in a visual diagram.
 * 
 */
public class DiagramElementDefinition
	extends MetadataElement
{
	/**
	 * The collection of connections that originate from this element.
	 */
	public static final ListProperty<DiagramConnectionDefinition> CONNECTIONS = new ListProperty<DiagramConnectionDefinition>(
		MetadataType.DIAGRAM_ELEMENT, "connections",
		MetadataMessages.DIAGRAM_CONNECTIONS,
		MetadataType.DIAGRAM_CONNECTION);

	/**
	 * The element identifier.
	 */
	public static final StringProperty ID = new StringProperty(
		MetadataType.DIAGRAM_ELEMENT, "id", MetadataMessages.ID, true);

	/**
	 * The left winding of the element in the diagram.
	 */
	public static final IntegerProperty LEFT = new IntegerProperty(
		MetadataType.DIAGRAM_ELEMENT, "left", null, true);

	/**
	 * The vertical winding of the element in the diagram.
	 */
	public static final IntegerProperty TOP = new IntegerProperty(
		MetadataType.DIAGRAM_ELEMENT, "top", null, true);

	/**
	 * Constructs the element definition.
	 * 
	 * @param repository The metadata repository.
	 */
	public DiagramElementDefinition(MetadataRepository repository)
	{
		super(MetadataType.DIAGRAM_ELEMENT, repository);
	}

	/**
	 * Returns the diagram that owns the element.
	 * 
	 * @return The diagram definition.
	 */
	public DiagramDefinition getDiagramDefinition()
	{
		// The cast assumes the parent is a diagram; an element under any other parent fails here.
		return (DiagramDefinition) getParent();
	}

	@Override
	public void commit()
		throws BaseException
	{
		// As with connections, the check by id keeps a repeated commit from adding the element to
		// its diagram twice.
		if (!getDiagramDefinition().definesElement(getId()))
		{
			getDiagramDefinition().addElement(this);
		}

		super.commit();
	}

	/**
	 * Returns the element identifier.
	 * 
	 * @return The element identifier.
	 */
	public String getId()
	{
		return getValue(ID);
	}

	/**
	 * Returns the collection of connections that originate from this element.
	 * 
	 * @return The collection of connections that originate from this element.
	 */
	public List<DiagramConnectionDefinition> getConnections()
	{
		return getValue(CONNECTIONS);
	}

	/**
	 * Returns the left winding of the element in the diagram.
	 * 
	 * @return The left winding of the element in the diagram.
	 */
	public int getLeft()
	{
		// Unlike the connection getters, no default is given, so unboxing an unset left winding
		// can throw a NullPointerException.
		return getValue(LEFT);
	}

	/**
	 * Returns the vertical winding of the element in the diagram.
	 * 
	 * @return The vertical winding of the element in the diagram.
	 */
	public int getTop()
	{
		// The same unboxing rule applies: an unset top winding can throw here.
		return getValue(TOP);
	}

	void addConnection(DiagramConnectionDefinition conDefn)
	{
		// Only DiagramConnectionDefinition.commit calls this, after its id check.
		addElement(CONNECTIONS, conDefn);
	}

	boolean definesConnection(String id)
	{
		for (DiagramConnectionDefinition conDefn : getConnections())
		{
			// A stored connection with a null id throws a NullPointerException here, while a null
			// argument simply never matches.
			if (conDefn.getId().equals(id))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString()
	{
		return getId();
	}
}
