package com.ibm.tenx.db.metadata;

import com.ibm.tenx.db.metadata.property.DiagramTypeProperty;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;

import java.util.List;

/**
 * Represents a visual metadata diagram.
 * 
 */
public class DiagramDefinition
	extends MetadataElement
{
	/**
	 * The name of the diagram.
	 */
	public static final StringProperty NAME = new StringProperty(
		MetadataType.DIAGRAM, "name", MetadataMessages.NAME, true);

	/**
	 * The type of diagram.
	 */
	public static final DiagramTypeProperty TYPE = new DiagramTypeProperty();

	/**
	 * The collection of elements that comprise the diagram.
	 */
	public static final ListProperty<DiagramElementDefinition> ELEMENTS = new ListProperty<DiagramElementDefinition>(
		MetadataType.DIAGRAM, "elements", MetadataMessages.DIAGRAM_ELEMENTS, MetadataType.DIAGRAM_ELEMENT);

	/**
	 * Constructs the diagram definition.
	 * 
	 * @param repository The metadata repository.
	 */
	public DiagramDefinition(MetadataRepository repository)
	{
		super(MetadataType.DIAGRAM, repository);
	}

	/**
	 * Returns the name of the diagram.
	 * 
	 * @return The name of the diagram.
	 */
	public String getName()
	{
		return getValue(NAME);
	}

	/**
	 * Returns the collection of elements that comprise the diagram.
	 * 
	 * @return The collection of elements that comprise the diagram.
	 */
	public List<DiagramElementDefinition> getElements()
	{
		return getValue(ELEMENTS);
	}

	/**
	 * Returns the type of diagram.
	 * 
	 * @return The type of diagram.
	 */
	public DiagramType getType()
	{
		return getValue(TYPE);
	}

	void addElement(DiagramElementDefinition elementDefn)
	{
		// This is package-private so that only DiagramElementDefinition.commit adds elements,
		// after its duplicate check.
		addElement(ELEMENTS, elementDefn);
	}

	boolean definesElement(String id)
	{
		// Ids are compared with equals on each stored element, so an element with a null id here
		// throws a NullPointerException. The search is linear in the number of elements.
		for (DiagramElementDefinition elementDefn : getElements())
		{
			if (elementDefn.getId().equals(id))
			{
				return true;
			}
		}

		return false;
	}

	@Override
	public String toString()
	{
		// This returns the name as is, which is null before a name is set.
		return getName();
	}
}
