/*
 * Filters a table column on a boolean attribute through three radio buttons for all, no and yes.
 * The chosen value becomes an equality condition, and there is no condition while all is chosen.
 * The radio group exists only after createContent runs, so getExpression and clearExpression check
 * it for null first.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;

public class BooleanColumnFilter extends ColumnFilter
{
  private Attribute _attribute;
  private RadioButtonGroup<Boolean> _rbGroup;
  
  public BooleanColumnFilter(Table table, TableColumn column, Attribute attribute)
  {
    super(table, column);
    _attribute = attribute;
    setStateful(true);
  }

  public Expression getExpression()
  {
    Expression expr = null;
    if (_rbGroup != null)
    {
      // The all button carries a null value, so choosing it yields no expression here.
      Boolean value = (Boolean) _rbGroup.getValue();
      if (value != null)
      {
        expr = _attribute.isEqualTo(value);
      }
    }
    return expr;
  }
  
  public void clearExpression()
  {
    if (_rbGroup != null)
    {
      _rbGroup.setValue(null);
    }
    search();
  }

  protected Component createContent()
  {
    _rbGroup = new RadioButtonGroup<Boolean>();
    ColumnFilterContent content = new ColumnFilterContent(this);
    
    RadioButton<Boolean> rb = new RadioButton<Boolean>(_rbGroup, null, UIMessages.ALL); 
    content.add(rb);

    rb = new RadioButton<Boolean>(_rbGroup, false, UIMessages.NO);
    content.add(rb);

    rb = new RadioButton<Boolean>(_rbGroup, true, UIMessages.YES);
    content.add(rb);
    
    // Starting on null selects the all button, so a new filter adds no condition until a user
    // picks yes or no.
    _rbGroup.setValue(null);
    _rbGroup.addValueListener(this);
    
    return content;
  }
}
