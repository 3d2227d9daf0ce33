/*
 * Filters a numeric column between an optional lower bound and an optional upper bound entered in
 * two double fields on a plain form. getExpression turns a filled more-than field into a strict
 * greater-than condition and joins a filled less-than field with Expression.and, so entering 10
 * and 20 keeps values strictly between them. The fields are created in createContent, so both
 * getExpression and clearExpression check for them first.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.DoubleField;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;

public class NumericColumnFilter extends ColumnFilter
{
  private Attribute _attribute;
  private DoubleField _greaterThan;
  private DoubleField _lessThan;
  
  public NumericColumnFilter(Table table, TableColumn column, Attribute attribute)
  {
    super(table, column);
    _attribute = attribute;
    setStateful(true);
  }

  public Expression getExpression()
  {
    Expression expr = null;
    if (_greaterThan != null)
    {
      Double greaterThan = (Double) _greaterThan.getValue();
      if (greaterThan != null)
      {
        expr = _attribute.isGreaterThan(greaterThan);
      }

      Double lessThan = (Double) _lessThan.getValue();
      if (lessThan != null)
      {
        expr = Expression.and(expr, _attribute.isLessThan(lessThan));
      }
    }
    return expr;
  }
  
  public void clearExpression()
  {
    // the fields don't exist until the content has been created
    if (_greaterThan != null)
    {
      _greaterThan.setValue(null);
      _lessThan.setValue(null);
    }
    search();
  }

  protected Component createContent()
  {
    Form form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
    form.addGroup(null, 1);
    
    // Precision and scale come from the attribute, so the input is sized to the column's own
    // number format.
    _greaterThan = new DoubleField(AppMessages.MORE_THAN, false, _attribute.getPrecision(), _attribute.getScale());
    _greaterThan.addValueListener(this);
    // A zero trailer width reserves no space after the editor.
    _greaterThan.setReservedEditorTrailerWidth(new Extent(0));
    form.addField("greaterThan", _greaterThan);
    
    _lessThan = new DoubleField(AppMessages.LESS_THAN, false, _attribute.getPrecision(), _attribute.getScale());
    _lessThan.setReservedEditorTrailerWidth(new Extent(0));
    _lessThan.addValueListener(this);
    form.addField("lessThan", _lessThan);
    
    // Edit mode is set after both fields are added, so the form opens with editable inputs.
    form.setMode(FormMode.EDIT);

    ColumnFilterContent content = new ColumnFilterContent(this);
    content.add(form);
    
    return content;
  }
}
