/*
 * Collapsible panel titled with an entity's name that collects the entity's enabled, web-exposed
 * operations matching a search text. It takes read, create, update and delete services in that
 * order, then actions, and that is the display order. Subclasses decide what panel each operation
 * gets through createCustomPanel, which createContent calls once per collected operation. The
 * operation count is fixed at construction, so pages can drop entities without building any
 * content.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.CollapsablePanel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.VerticalPanel;

import java.util.ArrayList;

/**
 * Panel containing documentation of a given Entity and its services.
 */
public abstract class EntityServicesPanel extends CollapsablePanel {

  /**
   * The count is set once, at the end of the constructor, and later searches do not change it.
   */
  private int _numOpsAdded;
  private EntityDefinition _entityDefn;
  private VerticalPanel _referencePanelContent;

  private ArrayList<OperationDefinition> _operationDefinitionList;

  public EntityServicesPanel(EntityDefinition entityDefn, String searchText) {
    super(new Label(WebServiceMessages.X_SERVICES.args(entityDefn.getName())));

    Label l = (Label) getTitleComponent();
    l.addStyle("ENTITY_SERVICE_TITLE");

    _entityDefn = entityDefn;

    _operationDefinitionList = new ArrayList<>();

    // Read services are listed first, then create, update and delete, then actions, and that is
    // the order in which createContent shows them.
    for (ServiceDefinition svcDefn : entityDefn.getServices(ServiceType.READ, true, false)) {
      if (displayOperation(svcDefn, searchText)) {
        _operationDefinitionList.add(svcDefn);
      }
    }

    for (ServiceDefinition svcDefn : entityDefn.getServices(ServiceType.CREATE, true, false)) {
      if (displayOperation(svcDefn, searchText)) {
        _operationDefinitionList.add(svcDefn);
      }
    }

    for (ServiceDefinition svcDefn : entityDefn.getServices(ServiceType.UPDATE, true, false)) {
      if (displayOperation(svcDefn, searchText)) {
        _operationDefinitionList.add(svcDefn);
      }
    }

    for (ServiceDefinition svcDefn : entityDefn.getServices(ServiceType.DELETE, true, false)) {
      if (displayOperation(svcDefn, searchText)) {
        _operationDefinitionList.add(svcDefn);
      }
    }

    for (ActionDefinition actionDefn : entityDefn.getActions(true, false)) {
      if (displayOperation(actionDefn, searchText)) {
        _operationDefinitionList.add(actionDefn);
      }
    }

    // Pages check this count to leave out entities with no operations to show.
    _numOpsAdded = _operationDefinitionList.size();
  }

  @Override
  public Component createContent() {
    _referencePanelContent = new VerticalPanel(10);
    _referencePanelContent.setPaddingLeft(30);

    // The content panel is set on the collapsible panel first and then filled, one entry per
    // collected operation.
    setContent(_referencePanelContent);

    for (OperationDefinition opDefn : _operationDefinitionList) {
      _referencePanelContent.add(createCustomPanel(_entityDefn, opDefn));
    }

    return _referencePanelContent;
  }

  public int getNumOperationsAdded() {
    return _numOpsAdded;
  }

  /**
   * Filter to allow user to search services apis for specific values defined in their metadata
   * 
   * @param opDefn metadata definition
   * @param searchText value entered for search
   * @return true if displayed operation
   */
  private static boolean displayOperation(OperationDefinition opDefn, String searchText) {
    // Null, disabled or non-exposed operations are never shown, whatever the search text.
    if (opDefn != null && opDefn.isEnabled() && opDefn.isExposedAsWebService()) {
      boolean matchesSearch = true;
      // Matching is a case-insensitive substring test on the name, the description and the
      // URI_NAME value. "ORD" matches an operation named "getOrders".
      if (searchText != null) {
        String lc = searchText.toLowerCase();
        matchesSearch =
            StringUtil.toString(opDefn.getName(), true, false, true).toLowerCase().contains(lc)
                || StringUtil.toString(opDefn.getDescription(), true, false, true).toLowerCase()
                    .contains(lc)
                || StringUtil
                    .toString(opDefn.getValue((MetadataProperty) ActionDefinition.URI_NAME), true,
                        false, true)
                    .toLowerCase().contains(lc);
      }

      // Custom services that match are still hidden when the system says to hide custom services.
      // Actions are not affected by this.
      if (matchesSearch && (opDefn instanceof ServiceDefinition)
          && ((ServiceDefinition) opDefn).isCustom()) {
        matchesSearch = !com.ibm.tenx.core.System.shouldHideCustomServices();
      }

      return matchesSearch;
    }
    return false;
  }

  /**
   * Subclasses supply the panel shown for each collected operation.
   */
  protected abstract Component createCustomPanel(EntityDefinition entityDefn,
      OperationDefinition opDefn);

}
