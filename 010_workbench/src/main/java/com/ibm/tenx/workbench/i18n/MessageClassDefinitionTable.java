/*
 * Workbench table that lists the repository's message class definitions, with name and class name
 * columns plus source and override columns, ordered by name. Its createForm supplies a
 * MessageClassDefinitionForm bound to the same repository.
 */
package com.ibm.tenx.workbench.i18n;

import com.ibm.tenx.db.metadata.MessageClassDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.MetadataTable;
import com.ibm.tenx.workbench.Workbench;

public class MessageClassDefinitionTable extends MetadataTable<MessageClassDefinition>
{

    /**
     * Binds the table to the workbench's shared metadata repository.
     */
    public MessageClassDefinitionTable()
    {
        this(Workbench.getMetadataRepository());
    }

    public MessageClassDefinitionTable(MetadataRepository repository)
    {
        super(MetadataType.MESSAGE_CLASS, repository);

        addColumn((MetadataProperty)MessageClassDefinition.NAME, true);
        addColumn((MetadataProperty)MessageClassDefinition.CLASS_NAME);

        addSource();
        addOverrides();

        setOrderBy((MetadataProperty)MessageClassDefinition.NAME);
    }

    @Override
    protected MetadataForm createForm()
    {
        return new MessageClassDefinitionForm(getRepository());
    }
}
