package com.ibm.tenx.app.admin.config.model;

import com.ibm.tenx.app.admin.user.PropertyDefinition;

/**
 * Pushes each saved name/value pair to PropertyDefinition after both insert and update, so cached
 * definitions see the new value.
 */
public class Property extends com.ibm.tenx.app.admin.config.model.generated.Property {
  private static final long serialVersionUID = 5404122161860507530L;
  
  @Override
  protected void postPersist() {
    super.postPersist();
    PropertyDefinition.propertyUpdated(getName(), getValue());
  }

  @Override
  protected void postUpdate() {
    super.postUpdate();
    PropertyDefinition.propertyUpdated(getName(), getValue());
  }

}
