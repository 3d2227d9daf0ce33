/*
 * Holds one column filter condition as a column name, a relational operator and a value, none of
 * which change after construction. Each Attribute constructor resolves to the String one through
 * the attribute's name, and the two without an operator use EQUAL_TO.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.core.util.DateRange;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.table.TableFilter;

import java.io.Serializable;

/**
 * Represents a column filter entry that represents a condition that is applied to a table.
 * 
 */
@SuppressWarnings("serial")
public class ColumnFilterEntry implements Serializable
{
  private String _name;
  private TableFilter.RelationalOperator _op;
  private Object _value;

  public ColumnFilterEntry(Attribute attribute, Object value)
  {
    this(attribute, TableFilter.RelationalOperator.EQUAL_TO, value);
  }
  
  /**
   * A DateRange is stored unchanged as the value with EQUAL_TO, so getValue returns the range
   * itself.
   */
  public ColumnFilterEntry(Attribute attribute, DateRange range)
  {
    this(attribute, TableFilter.RelationalOperator.EQUAL_TO, range);
  }
  
  public ColumnFilterEntry(Attribute attribute, TableFilter.RelationalOperator op, Object value)
  {
    // Only the attribute's name is kept, not the Attribute.
    this(attribute.getName(), op, value);
  }
  
  public ColumnFilterEntry(String name, TableFilter.RelationalOperator op, Object value)
  {
    _name = name;
    _op = op;
    _value = value;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return _name;
  }

  /**
   * @return the op
   */
  public TableFilter.RelationalOperator getOperator()
  {
    return _op;
  }

  /**
   * @return the value
   */
  public Object getValue()
  {
    return _value;
  }
}
