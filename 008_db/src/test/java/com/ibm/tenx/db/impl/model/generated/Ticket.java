/*
 * Plays the same role for Ticket that the generated Item class plays for Item: DEFINITION is found
 * by the concrete Ticket's class name, the id and title attributes are resolved from it when the
 * class is initialized, and select queries that definition. The identity is the id and the display
 * text is the title.
 */
package com.ibm.tenx.db.impl.model.generated;

import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;

/**
 * Test entity in the generated form (fields and accessors in the ".generated" superclass, mapped
 * by orm.xml); mapped to the TICKETS table of the test metadata.
 */
@SuppressWarnings("all")
public abstract class Ticket extends Entity
{
    private static final long serialVersionUID = 1L;

    public static final EntityDefinition DEFINITION = (EntityDefinition) MetadataManager.getInstance().getType("com.ibm.tenx.db.impl.model.Ticket");
    /**
     * DEFINITION must stay above these lines, since static fields are initialized in the order
     * written.
     */
    public static final Attribute ID = DEFINITION.getAttribute("id");
    public static final Attribute TITLE = DEFINITION.getAttribute("title");

    private Long _id;
    private String _title;

    public Long getId()
    {
        return _id;
    }

    public void setId(Long id)
    {
        _id = id;
    }

    public String getTitle()
    {
        return _title;
    }

    public void setTitle(String title)
    {
        _title = title;
    }

    public static ObjectQuery<com.ibm.tenx.db.impl.model.Ticket> select()
    {
        return new ObjectQuery<com.ibm.tenx.db.impl.model.Ticket>(DEFINITION);
    }

    @Override
    public EntityDefinition getDefinition()
    {
        return DEFINITION;
    }

    @Override
    public Object getIdentity()
    {
        return getId();
    }

    @Override
    public String toDisplay()
    {
        // Null while no title is set.
        return getTitle();
    }
}
