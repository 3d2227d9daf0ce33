/*
 * Pairs an aggregate operator with the attribute it applies to. The static factories fix the
 * operator, and count has no attribute, so toString prints "null" inside the parentheses for it.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.Attribute;

public class Aggregation
{
  private Operator _operator;
  private Attribute _attribute;

  public Aggregation(Operator operator, Attribute attribute)
  {
    _operator = operator;
    _attribute = attribute;
  }

  /**
   * The attribute is null here, so code reading getAttribute must allow for a count aggregation.
   */
  public static Aggregation count()
  {
    return new Aggregation(Operator.COUNT, null);
  }

  public static Aggregation min(Attribute attribute)
  {
    return new Aggregation(Operator.MIN, attribute);
  }

  public static Aggregation max(Attribute attribute)
  {
    return new Aggregation(Operator.MAX, attribute);
  }

  public static Aggregation sum(Attribute attribute)
  {
    return new Aggregation(Operator.SUM, attribute);
  }

  public static Aggregation avg(Attribute attribute)
  {
    return new Aggregation(Operator.AVG, attribute);
  }

  public Operator getOperator()
  {
    return _operator;
  }

  public Attribute getAttribute()
  {
    return _attribute;
  }

  @Override
  public String toString()
  {
    return _operator + "(" + _attribute + ")";
  }
}
