package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.util.ComparatorSupport;

import java.util.Comparator;
import java.util.List;

/**
 * Compares rows by each OrderBy in turn; the first column whose values differ decides the order.
 */
public class TableRowComparator extends ComparatorSupport implements Comparator<TableRow>
{
  private List<OrderBy> _orderBy;

  public TableRowComparator(List<OrderBy> orderBy)
  {
    _orderBy = orderBy;
  }

  @SuppressWarnings({ "unchecked" })
  @Override
  public int compare(TableRow o1, TableRow o2)
  {
    int compare = 0;
    
    // With no order or a null row, every pair compares as equal.
    if(_orderBy != null && o1 != null && o2 != null) {
      for(OrderBy ob : _orderBy) {
        if(ob == null) {
          continue;
        }
        
        String name = ob.getName();

        Object v1 = o1.getValue(name);
        Object v2 = o2.getValue(name);

        // Nulls sort first regardless of direction, and a null on one side only ends the comparison
        // without checking later columns; two nulls move on to the next column.
        if (v1 == null && v2 == null) {
            continue;
        } else if (v1 == null) {
            return -1;
        } else if (v2 == null) {
            return 1;
        }

        int subCompare = compair(v1, v2);
        if(subCompare != 0) {
          // Reversing the sign applies descending order to this column only.
          if (!ob.isAscending()) {
            subCompare *= -1;
          }
          compare = subCompare;
          break;
        }
      }
    }
    return compare;
  }
  
}
