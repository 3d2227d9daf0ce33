package com.ibm.tenx.db.metadata;

/**
 * The different types of services.
 */
public enum ServiceType {

  /**
   * Constants are compared by identity in switches, so a new constant reaches the default branch
   * there and makes it throw.
   */
  CREATE,
  DELETE,
  READ,
  UPDATE;

}
