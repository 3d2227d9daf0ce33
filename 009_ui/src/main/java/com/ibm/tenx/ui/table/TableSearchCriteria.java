/*
 * Criterion with left and right operands and a relational operator, tested against named values.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.util.HasNamedValues;

public interface TableSearchCriteria extends HasNamedValues
{
  public boolean matches(HasNamedValues values);
  public TableFilter.RelationalOperator getOperator();
  public Object getLeft();
  public Object getRight();
}
