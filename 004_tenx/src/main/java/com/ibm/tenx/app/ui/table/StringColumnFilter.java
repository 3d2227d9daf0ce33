/*
 * Filters a text column by a relation chosen from a list box and text typed in a box.
 * getExpression maps the chosen relation to the matching attribute call, such as startsWith for
 * the default starts-with choice, and returns null while the text box is empty. Text changes reach
 * this filter's own listener, while a relation change goes through doRelationChanged, which reruns
 * only when there is text to match.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;

public class StringColumnFilter extends ColumnFilter
{
  private Attribute _attribute;
  private ListBox<Expression.Relation> _relation;
  private TextBox _text;
  
  public StringColumnFilter(Table table, TableColumn column, Attribute attribute)
  {
    super(table, column);
    _attribute = attribute;
    setStateful(true);
  }

  public Expression getExpression()
  {
    Expression expr = null;
    if (_text != null)
    {
      String text = _text.getValue();
      if (text != null)
      {
        // Only the four relations added in createContent can be selected; any other value falls to
        // the default branch and throws.
        switch ((Expression.Relation) _relation.getValue())
        {
          case CONTAINS:
            // Contains maps to isLike with the text passed unchanged.
            expr = _attribute.isLike(text);
            break;
          case ENDS_WITH:
            expr = _attribute.endsWith(text);
            break;
          case EQUAL_TO:
            expr = _attribute.isEqualTo(text);
            break;
          case STARTS_WITH:
            expr = _attribute.startsWith(text);
            break;
          default:
            throw new BaseRuntimeException();
        }
      }
    }
    return expr;
  }
  
  public void clearExpression()
  {
    if (_text != null)
    {
      // Only the text is cleared; the chosen relation stays, and the empty text makes
      // getExpression return null.
      _text.setValue(null);
    }
    search();
  }

  protected Component createContent()
  {
    Form form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
    form.addGroup(null, 1);
    
    _relation = new ListBox<Expression.Relation>(false);
    _relation.addItem(Expression.Relation.CONTAINS, AppMessages.CONTAINS);
    _relation.addItem(Expression.Relation.ENDS_WITH, AppMessages.ENDS_WITH);
    _relation.addItem(Expression.Relation.EQUAL_TO, AppMessages.IS_EQUAL_TO);
    _relation.addItem(Expression.Relation.STARTS_WITH, AppMessages.STARTS_WITH);
    _relation.setValue(Expression.Relation.STARTS_WITH);
    _relation.addValueListener(new ValueListener()
    {
      public void onValueChanged(ValueEvent e)
      {
        doRelationChanged(e);
      }
    });
    form.addField("relation", _relation);
    
    _text = new TextBox();
    // Text changes are reported in AFTER_DELAY mode, while the relation list box keeps its default
    // mode.
    _text.setValueChangedMode(ValueChangedMode.AFTER_DELAY);
    _text.addValueListener(this);
    form.addField("text", _text);
    
    form.setMode(FormMode.EDIT);

    ColumnFilterContent content = new ColumnFilterContent(this);
    content.add(form);
    
    return content;
  }
  
  private void doRelationChanged(ValueEvent e)
  {
    // only rerun search if something was in the text box
    // otherwise no reason
    String text = _text.getValue();
    if (text != null)
    {
      // Passes the relation event on to the inherited value handler, the same one the text box is
      // registered with.
      onValueChanged(e);
    }
  }
}
