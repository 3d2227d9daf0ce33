package com.ibm.tenx.db.metadata;

/**
 * Form definition
 * 
 */
public class FormDefinition extends MetadataElement {

  public FormDefinition(MetadataRepository repository) {
    // This element has no metadata type, since null is passed.
    super(null, repository); // We don't have a FORM type right now
  }

  @Override
  public void setDefaults() {
    super.setDefaults();
  }

  public EntityDefinition getEntityDefinition() {
    // Always throws.
    throw new UnsupportedOperationException();
  }
}
