/*
 * An expression that tests the elements of a collection-valued attribute against an inner
 * expression. The constructor accepts an attribute chain or a single attribute definition and
 * requires the last attribute to be a collection. evaluate reads the collection from the supplied
 * values, flattens nested collections and, under ANY_ARE_EQUAL_TO, returns true as soon as one
 * element matches. Entity elements are tested with evaluate and all other elements with
 * evaluateAgainstValue.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class CollectionExpression extends Expression
{
  CollectionExpression(Attribute collectionAttribute, Relation relation,
    Expression expressionToEvaluate)
  {
    super(collectionAttribute, relation, expressionToEvaluate);

    List<Attribute> attributes = new ArrayList<Attribute>();

    if (collectionAttribute instanceof AttributeChain)
    {
      attributes.addAll(((AttributeChain) collectionAttribute).getAttributes(false));
    }
    else if (collectionAttribute instanceof AttributeDefinition)
    {
      attributes.add(collectionAttribute);
    }
    else
      throw new IllegalArgumentException("Unexpected attribute type: "
        + collectionAttribute.getClass().getName());

    // Only the last link is checked, so in a two-link chain the first link may be single-valued as
    // long as the second is a collection.
    if (!attributes.get(attributes.size() - 1).isCollection())
      throw new BaseRuntimeException("Expecting last element to be a collection: " + collectionAttribute);
  }

  @Override
  protected boolean evaluate(HasNamedValues values,
    boolean createExpressionToEvaluate)
  {
    // Building an expression to evaluate is refused here, so the flag passed on to entity elements
    // below is always false.
    if (createExpressionToEvaluate)
      throw new BaseRuntimeException();

    Attribute collectionAttribute = (Attribute) getLeft();
    Object value = values.getValue(collectionAttribute.getName());

    if (!(value instanceof Collection<?>))
      throw new BaseRuntimeException("Expecting " + collectionAttribute + " to return a collection, got a "
        + (value == null ? "null" : value.getClass().getName()) + ", instead!");

    Relation relation = getRelation();
    Expression expression = (Expression) getRight();

    // Any relation other than ANY_ARE_EQUAL_TO leaves this false, and an empty collection also
    // returns false.
    boolean result = false;

    List<Object> collection = getSingleCollection((Collection<?>) value);

    for (Object element : collection)
    {
      boolean elementResult = false;

      if (element instanceof Entity)
        elementResult = expression.evaluate((Entity) element,
          createExpressionToEvaluate);
      else
        elementResult = expression.evaluateAgainstValue(element);

      // for now, only support 'any' relation.
      if (relation == Relation.ANY_ARE_EQUAL_TO && elementResult)
      {
        result = true;
        break;
      }
    }

    return result;
  }

  @SuppressWarnings("unchecked")
  private List<Object> getSingleCollection(Collection<?> value)
  {
    List<Object> result = new ArrayList<Object>();

    for (Object element : value)
    {
      if (element instanceof Collection<?>)
      {
        result.addAll(getSingleCollection((Collection<Object>) element));
        continue;
      }

      result.add(element);
    }

    return result;
  }
}
