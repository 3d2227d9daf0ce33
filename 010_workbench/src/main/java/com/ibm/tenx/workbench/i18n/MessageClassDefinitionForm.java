/*
 * Edit form for a message class definition. It shows a general group holding the definition's
 * name, class name and superclass name, and locks each of these three fields when
 * lockFieldIfInherited finds it inherited.
 */
package com.ibm.tenx.workbench.i18n;

import com.ibm.tenx.db.metadata.MessageClassDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.workbench.MetadataForm;

/**
 * A form to display a message class.
 * 
 */
public class MessageClassDefinitionForm extends MetadataForm
{

    /**
     * Uses the default form style. The actions are always the default set, since the two-argument
     * constructor passes them itself.
     */
    public MessageClassDefinitionForm(MetadataRepository repository)
    {
        this(repository, Form.FormStyle.DEFAULT);
    }

    public MessageClassDefinitionForm(MetadataRepository repository, Form.FormStyle formStyle)
    {
        super(repository, formStyle, Form.Actions.DEFAULT);
        addGroup(UIMessages.GENERAL, 1);
        addField((MetadataProperty)MessageClassDefinition.NAME);
        addField((MetadataProperty)MessageClassDefinition.CLASS_NAME);
        addField((MetadataProperty)MessageClassDefinition.SUPERCLASS_NAME);
        lockFieldIfInherited((MetadataProperty)MessageClassDefinition.NAME);
        lockFieldIfInherited((MetadataProperty)MessageClassDefinition.CLASS_NAME);
        lockFieldIfInherited((MetadataProperty)MessageClassDefinition.SUPERCLASS_NAME);
    }
}
