package com.ibm.tenx.db.metadata;

/**
 * Enumeration used to track the state of elements which are part of a model.
 */
public enum MetadataState {

   /**
    * Indicates that a metadata object is new but has not been committed to a model file yet.
    */
   TRANSIENT,
   /**
    * Indicates that a metadata object has been committed to a model file.
    */
   SAVED,
   /**
    * Indicates that a committed metadata object should be deleted from its model file.
    */
   TO_BE_DELETED,
   /**
    * Indicates the metadata object has been removed from its model file.
    */
   DELETED;
}
