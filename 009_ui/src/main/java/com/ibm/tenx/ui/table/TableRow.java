/*
 * Named-value row that a table identifies by a string key.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.util.HasNamedValues;

public interface TableRow extends HasNamedValues
{
  public String getKey();
  
  @Override
  public Object getValue(String key);
  
}
