/*
 * Edit form for one stored configuration property, with its name, tenant and value fields in a
 * single general group.
 */
package com.ibm.tenx.app.admin.config.ui.property;

import com.ibm.tenx.app.admin.config.model.Property;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.core.CoreMessages;

public class PropertyForm extends EntityForm {

  public PropertyForm() {
    super(Property.DEFINITION);

    addGroup(CoreMessages.GENERAL);
    addField(Property.NAME);
    addField(Property.TENANT);
    addField(Property.VALUE);
  }
}
