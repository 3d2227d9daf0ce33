/*
 * Shows an entity's services as documentation, giving each operation the base panel collects an
 * OperationDocumentationPanel.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.ui.Component;

/**
 * Panel containing documentation of a given Entity and its services.
 */
public class EntityServicesApiReferencePanel extends EntityServicesPanel {

  public EntityServicesApiReferencePanel(EntityDefinition entityDefn, String searchText) {
    super(entityDefn, searchText);
  }

  @Override
  protected Component createCustomPanel(EntityDefinition entityDefn, OperationDefinition opDefn) {
    return new OperationDocumentationPanel(entityDefn, opDefn);
  }

}
