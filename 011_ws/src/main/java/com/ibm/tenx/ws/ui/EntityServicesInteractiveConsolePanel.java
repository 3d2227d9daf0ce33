/*
 * Shows an entity's services as interactive consoles, giving each operation the base panel
 * collects an OperationPanel that uses the chosen default media type.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.ui.Component;

/**
 * Panel containing interactive consoles for the services of a given Entity.
 */
public class EntityServicesInteractiveConsolePanel extends EntityServicesPanel {

  /**
   * Stays JSON when the constructor gets null.
   */
  private MediaType _defaultMediaType = MediaType.JSON;

  public EntityServicesInteractiveConsolePanel(EntityDefinition entityDefn, String searchText) {
    this(entityDefn, searchText, null);
  }

  public EntityServicesInteractiveConsolePanel(EntityDefinition entityDefn, String searchText,
      MediaType defaultMediaType) {
    super(entityDefn, searchText);
    if (defaultMediaType != null) {
      _defaultMediaType = defaultMediaType;
    }
  }

  @Override
  protected Component createCustomPanel(EntityDefinition entityDefn, OperationDefinition opDefn) {
    // Each console receives the same media type.
    return new OperationPanel(entityDefn, opDefn, _defaultMediaType);
  }

}
