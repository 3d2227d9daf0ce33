package com.ibm.tenx.db.ui;

import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;

/**
 * Operation form for an action
 * 
 */
public class ActionForm extends OperationForm {

    /**
     * Create a new action form
     */
    public ActionForm(EntityDefinition entityDefn, OperationDefinition opDefn, Entity entity, String url, MediaType mediaType) {
        super(entityDefn, opDefn, entity, url, mediaType);
    }

}
