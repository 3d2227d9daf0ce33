/*
 * Lists the action definitions held under an entity's actions property and opens an
 * ActionDefinitionForm for both existing and new elements.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.Workbench;

/**
 * This is the default table for {@link ActionDefinition}s.
 * 
 * @see {@link ActionDefinition}
 * @see {@link ActionDefinitionForm}
 */
public class ActionDefinitionTable
    extends OperationDefinitionTable
{
    public ActionDefinitionTable()
    {
        this(Workbench.getMetadataRepository());
    }

    public ActionDefinitionTable(
        MetadataRepository repository)
    {
        // Binds the table to the action metadata type and to the entity's actions.
        super(MetadataType.ACTION, repository, EntityDefinition.ACTIONS);
    }

    /**
     * The element is ignored; existing elements get the same fresh form as new ones.
     */
    @Override
    protected MetadataForm createForm(
        MetadataElement element)
    {
        return createForm();
    }

    @Override
    protected MetadataForm createForm()
    {
        return new ActionDefinitionForm(getRepository());
    }
}
