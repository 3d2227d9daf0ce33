/*
 * Metadata element of the INHERITED_VALUES type that adds no properties or methods of its own.
 */
package com.ibm.tenx.db.metadata;

/**
 * Inherited values
 * 
 */
public class InheritedValues extends MetadataElement {

  public InheritedValues(MetadataRepository repository) {
    super(MetadataType.INHERITED_VALUES, repository);
  }
}
