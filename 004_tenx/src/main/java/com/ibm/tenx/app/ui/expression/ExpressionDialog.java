/*
 * Puts an ExpressionEditor in a 600 by 300 dialog with OK and Cancel buttons. OK closes the dialog
 * only when the editor's expression validates; otherwise an error dialog shows the problem and
 * this dialog stays open.
 */
package com.ibm.tenx.app.ui.expression;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;

public class ExpressionDialog extends Dialog
{

  private ExpressionEditor _editor;
  
  public ExpressionDialog(Object title, EntityDefinition entityDefn, Expression expr, boolean simple)
  {
    this(title, entityDefn, expr, simple, null);
  }
  
  public ExpressionDialog(Object title, EntityDefinition entityDefn, Expression expr, boolean simple, Object nullText)
  {
    super(title, 600, 300, true, Buttons.OK_CANCEL);
    
    // With no null text, the editor falls back to the entity's all-objects message as its empty
    // preview.
    if (nullText == null)
    {
      _editor = new ExpressionEditor(entityDefn, expr);
    }
    else
    {
      _editor = new ExpressionEditor(entityDefn, expr, nullText);
    }
    // The editor starts non-simple, so setSimple is needed only for true.
    if (simple)
    {
      _editor.setSimple(simple);
    }
    setContent(_editor);
  }
  
  protected void doOkay()
  {
    try
    {
      _editor.getExpression();
      super.doOkay();
    }
    catch (ValidationException e)
    {
      new ErrorDialog(e).setVisible(true);
    }
  }
  
  public Expression getExpression()
  {
    try
    {
      // Parses the editor state again; a validation failure is rethrown unchecked.
      return _editor.getExpression();
    }
    catch (ValidationException e)
    {
      throw new BaseRuntimeException(e);
    }
  }
}
