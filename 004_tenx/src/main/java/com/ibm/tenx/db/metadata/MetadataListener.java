/*
 * Callback contract, which is Serializable, for objects told when a metadata element is created,
 * updated or deleted.
 */
package com.ibm.tenx.db.metadata;

import java.io.Serializable;

public interface MetadataListener extends Serializable {

  public void metadataCreated(MetadataElement created);

  public void metadataUpdated(MetadataElement updated);

  public void metadataDeleted(MetadataElement deleted);

}
