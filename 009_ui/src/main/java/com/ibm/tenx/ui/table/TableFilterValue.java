/*
 * Search criterion of the form name-operator-value that also carries a readable description. When
 * no description is supplied, one is built from the operator's whole-description message, filled
 * with the name and, except for NULL and NOT_NULL, the value as a string. For a DateRange value, a
 * before, after or between phrase using short dates in the current locale is written first.
 * toString returns this description.
 */
package com.ibm.tenx.ui.table;

import com.ibm.icu.text.DateFormat;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.util.DateRange;
import com.ibm.tenx.core.util.StringUtil;

import java.text.Format;

public class TableFilterValue extends AdvancedTableSearchCriteria {
  private String _description;

  public TableFilterValue(String name, Object value) {
    this(name, TableFilter.RelationalOperator.EQUAL_TO, value);
  }

  public TableFilterValue(String name, TableFilter.RelationalOperator oper, Object value) {
    this(name, oper, value, null);
  }

  public TableFilterValue(String name, TableFilter.RelationalOperator oper, Object value, String description) {
    super(name, oper, value);

    if (description == null) {
      StringBuffer sb = new StringBuffer();

      // For a date range, prepend a description of the range
      if (value instanceof DateRange) {
        Format format = DateFormat.getDateInstance(DateFormat.SHORT, Context.currentContext().getLocale());
        DateRange range = (DateRange) value;
        // An open start gives "before To", an open end gives "after From", and both ends give
        // "between From and To".
        if (range.getFrom() == null) {
          sb.append(CoreMessages.X_BEFORE_Y.args(name, format.format(range.getTo())).translate());
        } else if (range.getTo() == null) {
          sb.append(CoreMessages.X_AFTER_Y.args(name, format.format(range.getFrom())).translate());
        } else {
          sb
              .append(CoreMessages.X_BETWEEN_Y_AND_Z.args(name, format.format(range.getFrom()),
                  format.format(range.getTo())).translate());
        }
      }

      // Always use the description from the relational operator as the base description
      switch (oper) {
        case NULL:
        case NOT_NULL:
          sb.append(oper.getWholeDescription().args(name).translate());
          break;
        default:
          sb.append(oper.getWholeDescription().args(name, StringUtil.toString(value)).translate());
          break;
      }

      description = sb.toString();
    }

    _description = description;
  }

  /**
   * Relies on the left operand being the String name passed to the constructor.
   */
  public String getName() {
    return (String) getLeft();
  }

  public Object getValue() {
    return getRight();
  }

  @Override
  public String toString() {
    if (_description == null) {
      return super.toString();
    } else {
      return _description;
    }
  }
}
