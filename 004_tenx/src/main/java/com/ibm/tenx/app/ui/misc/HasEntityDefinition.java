package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.db.metadata.EntityDefinition;

import java.io.Serializable;

/**
 * Context in which a table can have advanced attribute selection, pulling the entity definition from the UI
 * context.
 * 
 */
public interface HasEntityDefinition extends Serializable {
    /**
     * @return entity definition
     */
    public EntityDefinition getEntityDefinition();
}
