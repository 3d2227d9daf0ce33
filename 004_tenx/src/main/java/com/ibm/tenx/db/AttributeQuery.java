/*
 * A query over an entity definition that yields one attribute's values, or an aggregate of them,
 * rather than whole entities. where, and and orderBy never change the receiver: each clones the
 * query, sets the new part on the copy and returns the copy, so a base query can be shared and
 * refined. The execute methods hand the query and its attribute to the current persistence
 * session. toString builds a readable SQL-like description.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AttributeQuery<E extends Entity> extends ObjectOrientedQuery<E>
{
  private Attribute _attribute;
  private Operator _operator;

  public AttributeQuery(EntityDefinition from, Attribute attribute)
  {
    this(from, attribute, null);
  }

  public AttributeQuery(EntityDefinition startFromHere,
    Attribute attribute, Operator operator)
  {
    super(startFromHere);

    _attribute = attribute;
    _operator = operator;
  }

  public Attribute getAttribute()
  {
    return _attribute;
  }

  public Operator getOperator()
  {
    return _operator;
  }

  /**
   * Same as where: the new condition is ANDed with whatever condition the query already has.
   */
  public AttributeQuery<E> and(Expression expr)
  {
    return where(expr);
  }

  public AttributeQuery<E> where(Expression where)
  {
    AttributeQuery<E> clone = (AttributeQuery<E>) GenericsUtil.createParameterizedType(clone());
    // getWhere is null on a fresh query, so Expression.and is given a possibly null left side.
    clone.setWhere(Expression.and(getWhere(), where));

    return clone;
  }

  public AttributeQuery<E> orderBy(Attribute attribute)
  {
    return orderBy(attribute, OrderBy.Direction.ASCENDING);
  }

  /**
   * Replaces any earlier ordering with this single key instead of appending to it.
   */
  public AttributeQuery<E> orderBy(Attribute attribute, OrderBy.Direction direction)
  {
    List<OrderBy> orderBy = new ArrayList<OrderBy>();
    orderBy.add(new OrderBy(attribute, direction));
    return orderBy(orderBy);
  }

  public AttributeQuery<E> orderBy(List<OrderBy> orderBy)
  {
    AttributeQuery<E> clone = (AttributeQuery<E>) GenericsUtil.createParameterizedType(clone());
    clone.setOrderBy(orderBy);
    return clone;
  }

  /**
   * The stored operator is not passed on here; this returns plain values, and the min/max/avg/sum
   * methods pick their aggregate by which session method they call.
   */
  public List<?> execute()
  {
    return PersistenceSession.currentSession().getValues(this, _attribute);
  }

  public BigDecimal executeMin()
  {
    return PersistenceSession.currentSession().getMin(this, _attribute);
  }

  public BigDecimal executeMax()
  {
    return PersistenceSession.currentSession().getMax(this, _attribute);
  }

  public Date executeOldest()
  {
    return PersistenceSession.currentSession().getOldest(this, _attribute);
  }

  public Date executeNewest()
  {
    return PersistenceSession.currentSession().getNewest(this, _attribute);
  }

  public BigDecimal executeAvg()
  {
    return PersistenceSession.currentSession().getAvg(this, _attribute);
  }

  public BigDecimal executeSum()
  {
    return PersistenceSession.currentSession().getSum(this, _attribute);
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("select ");

    if (_operator != null)
    {
      sb.append(_operator);
      sb.append("(");
    }

    // _attribute is dereferenced without a check, so a query built with a null attribute fails
    // when printed.
    sb.append(_attribute.getName());

    if (_operator != null)
      sb.append(")");

    sb.append(" from ");
    sb.append(getFrom().getSimpleClassName().toLowerCase());

    if (getWhere() != null)
    {
      sb.append(" where ");
      sb.append(getWhere());
    }

    if (getOrderBy() != null && !getOrderBy().isEmpty())
    {
      sb.append(" order by ");
      sb.append(getOrderBy());
    }

    // Example: firstResult 10 and maxResults 5 print "limited to 10 - 14", while firstResult 0
    // prints "limited to the first 5".
    if (getMaxResults() > 0)
    {
      sb.append(" limited to ");

      if (getFirstResult() <= 0)
      {
        sb.append("the first ");
        sb.append(getMaxResults());
      }
      else
      {
        sb.append(getFirstResult());
        sb.append(" - ");
        sb.append(getFirstResult() + getMaxResults() - 1);
      }
    }

    return sb.toString();
  }

}
