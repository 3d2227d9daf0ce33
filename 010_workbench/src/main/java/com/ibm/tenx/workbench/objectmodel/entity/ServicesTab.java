/*
 * Builds the services tab content from the entity held by the enclosing form. An interface gets
 * only an explanatory label, and any other entity gets a ServicesForm bound to it.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.workbench.WorkbenchMessages;

/**
 * Tab defining services for an entity.
 */
class ServicesTab extends Tab
{
  ServicesTab()
  {
    super(MetadataMessages.SERVICES);
  }

  protected Component createContent()
  {
    Form form = getForm();
    // The cast requires the form's data to be an EntityDefinition. Anything else throws
    // ClassCastException.
    EntityDefinition entityDefn = (EntityDefinition)form.getData();

    // The form is built only for non-interface entities.
    if (entityDefn.isInterface())
    {
      // Services can't be defined on an interface
      Label l = new Label(WorkbenchMessages.SERVICES_CANNOT_BE_DEFINED_ON_AN_INTERFACE);
      l.setEmphasized(true);
      l.addStyle(Style.SUBTLE_TEXT);
      return l;
    }
    
    return new ServicesForm(entityDefn);
  }
}
