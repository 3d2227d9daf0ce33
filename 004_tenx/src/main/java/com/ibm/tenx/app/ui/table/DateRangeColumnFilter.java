/*
 * Filters a date column between two optional bounds typed into an after box and a before box.
 * getExpression builds a greater-than condition from the after date and joins a less-than
 * condition from the before date with Expression.and, so both bounds are strict. The boxes are
 * made together in createContent, so checking only the after box for null covers both.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DateBox;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;

import java.util.Date;

public class DateRangeColumnFilter extends ColumnFilter
{
  private Attribute _attribute;
  private DateBox _after;
  private DateBox _before;
  
  public DateRangeColumnFilter(Table table, TableColumn column, Attribute attribute)
  {
    super(table, column);
    _attribute = attribute;
    setStateful(true);
  }

  public Expression getExpression()
  {
    Expression expr = null;
    if (_after != null)
    {
      Date after = _after.getValue();
      if (after != null)
      {
        expr = _attribute.isGreaterThan(after);
      }
      Date before = _before.getValue();
      if (before != null)
      {
        expr = Expression.and(expr, _attribute.isLessThan(before));
      }
    }
    return expr;
  }
  
  public void clearExpression()
  {
    if (_after != null)
    {
      // Both boxes are emptied before search, so the rerun sees no bounds and getExpression
      // returns null.
      _after.setValue(null);
      _before.setValue(null);
    }
    search();
  }

  protected Component createContent()
  {
    VerticalPanel vp = new VerticalPanel(5);

    _after = new DateBox();
    _after.setPlaceholder(AppMessages.AFTER);
    _after.addValueListener(this);
    vp.add(_after);

    _before = new DateBox();
    _before.setPlaceholder(AppMessages.BEFORE);
    _before.addValueListener(this);
    vp.add(_before);

    ColumnFilterContent content = new ColumnFilterContent(this);
    content.setWidth(150);
    content.add(vp);
    
    return content;
  }

  protected void setDefaultFocus(Component content)
  {
    // don't set any focus, since this is a group of two date boxes
  }
}
