/*
 * Holds one DDL string together with a flag that tells whether errors from running it may be
 * ignored.
 */
package com.ibm.tenx.db.metadata;

public class DDLStatement {

  private String _ddl;
  private boolean _ignoreErrors;
  
  public DDLStatement(String ddl) {
    this(ddl, false);
  }
  
  public DDLStatement(String ddl, boolean ignoreErrors) {
    _ddl = ddl;
    _ignoreErrors = ignoreErrors;
  }
  
  public String getDDL() {
    return _ddl;
  }
  
  public boolean shouldIgnoreErrors() {
    return _ignoreErrors;
  }
  
  public String toString() {
    return _ddl;
  }
  
}
