/*
 * Holds a widget's id, name, quantity and set of parts as plain fields, and ties them to the
 * entity metadata through static Attribute constants. DEFINITION and the attributes are looked up
 * when the class initializes, so MetadataManager must already know the concrete Widget type by
 * then. select starts a query over that definition, and getIdentity and toDisplay pass the id and
 * name to the Entity base class.
 */
package com.ibm.tenx.ws.test.model.generated;

import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;

/**
 * Test entity in the generated form (fields and accessors in the ".generated" superclass, mapped
 * by orm.xml); mapped to the WIDGETS table of the test metadata.
 */
@SuppressWarnings("all")
public abstract class Widget extends Entity
{
    private static final long serialVersionUID = 1L;

    /**
     * The lookup uses the concrete subclass name, which is the type that select's queries are
     * typed to.
     */
    public static final EntityDefinition DEFINITION = (EntityDefinition) MetadataManager.getInstance().getType("com.ibm.tenx.ws.test.model.Widget");
    public static final Attribute ID = DEFINITION.getAttribute("id");
    public static final Attribute NAME = DEFINITION.getAttribute("name");
    public static final Attribute QUANTITY = DEFINITION.getAttribute("quantity");
    public static final Attribute PARTS = DEFINITION.getAttribute("parts");

    private Long _id;
    private String _name;
    private Integer _quantity;
    /**
     * LinkedHashSet keeps parts in insertion order and drops a part already present; the field
     * starts as an empty set, not null.
     */
    private java.util.Set<com.ibm.tenx.ws.test.model.Widget> _parts = new java.util.LinkedHashSet<com.ibm.tenx.ws.test.model.Widget>();

    public Long getId()
    {
        return _id;
    }

    public void setId(Long id)
    {
        _id = id;
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public Integer getQuantity()
    {
        return _quantity;
    }

    public void setQuantity(Integer quantity)
    {
        _quantity = quantity;
    }

    public java.util.Set<com.ibm.tenx.ws.test.model.Widget> getParts()
    {
        // Returns the live set, so changes made through it change this entity's parts.
        return _parts;
    }

    public void addToParts(com.ibm.tenx.ws.test.model.Widget part)
    {
        _parts.add(part);
    }

    public static ObjectQuery<com.ibm.tenx.ws.test.model.Widget> select()
    {
        return new ObjectQuery<com.ibm.tenx.ws.test.model.Widget>(DEFINITION);
    }

    @Override
    public EntityDefinition getDefinition()
    {
        return DEFINITION;
    }

    @Override
    public Object getIdentity()
    {
        // The identity is the Long id, which is null until setId is called.
        return getId();
    }

    @Override
    public String toDisplay()
    {
        // The display text is the name, which is null if no name has been set.
        return getName();
    }
}
