package com.ibm.tenx.ui.table;

/**
 * Search criteria for a simple search.
 * 
 */
public class SimpleTableSearchCriteria extends AdvancedTableSearchCriteria
{
  /**
   * Constructs the search criteria.
   * 
   * @param left
   * @param oper
   * @param right
   */
  public SimpleTableSearchCriteria(Object left, TableFilter.RelationalOperator oper, Object right)
  {
    // All behaviour comes from the advanced criteria, and only the type differs.
    super(left, oper, right);
  }
}
