/*
 * Filters a table column whose attribute has a fixed list of constrained values, showing one check
 * box per value. Each box maps to its value's code string, and getExpression converts the codes of
 * checked boxes through the attribute's type into an is-in condition. The map is built in
 * createContent, so before that both getExpression and clearExpression skip the boxes.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ConstrainedValuesColumnFilter extends ColumnFilter
{
  private Attribute _attribute;
  /**
   * Keyed by check box, so a checked box leads straight to its stored code; a fresh map replaces
   * it each time createContent runs.
   */
  private Map<CheckBox, String> _codesByCheckBox;
  
  ConstrainedValuesColumnFilter(Table table, TableColumn column, Attribute attribute)
  {
    super(table, column);
    _attribute = attribute;
    setStateful(true);
  }

  public Expression getExpression()
  {
    Expression expr = null;
    if (_codesByCheckBox != null)
    {
      List<Object> selectedCodes = new ArrayList<Object>();
      Type attributeType = _attribute.getType();
      // HashMap order is unspecified, so the order of codes in the is-in list can vary; with
      // nothing checked the list stays empty and no expression is returned.
      for (CheckBox cbx : _codesByCheckBox.keySet())
      {
        if (cbx.getValue())
        {
          selectedCodes.add(attributeType.toValue(_codesByCheckBox.get(cbx)));
        }
      }
      if (!selectedCodes.isEmpty())
      {
        expr = _attribute.isIn(selectedCodes);
      }
    }
    return expr;
  }

  public void clearExpression()
  {
    if (_codesByCheckBox != null)
    {
      for (CheckBox cbx : _codesByCheckBox.keySet())
      {
        cbx.setValue(false);
      }
    }
    search();
  }

  protected Component createContent()
  {
    ColumnFilterContent content = new ColumnFilterContent(this);
    _codesByCheckBox = new HashMap<CheckBox, String>();
    for (ConstrainedValue cv : _attribute.getConstrainedValues())
    {
      CheckBox cbx = new CheckBox(cv.getDisplay());
      cbx.addValueListener(this);
      content.add(cbx);
      _codesByCheckBox.put(cbx, cv.getCode());
    }
    return content;
  }
}
