/*
 * Builds a tree of search conditions and evaluates it in memory against a row's named values. A
 * leaf node holds a column name on the left, an operator, and a comparison value on the right.
 * AND, OR and NOT nodes hold nested TableSearchCriteria instead, and the and/or helpers wrap the
 * current node as the left child of a new node. matches delegates to evaluate, which recurses
 * through the tree and reads each leaf's row value with values.getValue(name). The same tree also
 * answers nameSet and getValue, so it can itself be read as a set of named values.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.table.TableFilter.RelationalOperator;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Table Criteria oriented class which can be used to store multiple levels of search criteria.
 */
public class AdvancedTableSearchCriteria implements TableSearchCriteria
{
  /**
   * For AND, OR and NOT this must be a TableSearchCriteria; for every other operator it must be a
   * String column name, because evaluate casts it to one of those types.
   */
  private Object              _left;
  private RelationalOperator  _oper;
  /**
   * Holds the literal comparison value for leaf operators and the second child for AND and OR; NOT
   * never reads it.
   */
  private Object              _right;

  /**
   * Create search criteria for an operation matching left, operator and right.
   * 
   * @param left
   * @param oper
   * @param right
   */
  public AdvancedTableSearchCriteria(Object left, RelationalOperator oper, Object right)
  {
    _left = left;
    _oper = oper;
    _right = right;
  }

  @Override
  public boolean matches(HasNamedValues values)
  {
    return evaluate(values);
  }

  public boolean evaluate(HasNamedValues values)
  {
    // The result starts false, so any leaf case that skips on a null operand reports no match; for
    // example, GREATER_THAN against a missing row value yields false.
    boolean result = false;
    Object leftValue = null;
    Object rightValue = null;

    RelationalOperator oper = getOperator();

    switch (oper)
    {
      case AND:
      {
        // The && short-circuits, so the right child is evaluated only when the left child matches.
        if (((TableSearchCriteria) getLeft()).matches(values)
            && (((TableSearchCriteria) getRight()).matches(values)))
          result = true;
        break;
      }
      case OR:
      {
        result = ((TableSearchCriteria) getLeft()).matches(values)
            || (((TableSearchCriteria) getRight()).matches(values));
      }
        break;

      case NOT:
      {
        // NOT negates only the left child.
        result = !((TableSearchCriteria) getLeft()).matches(values);
      }
        break;

      default:
      {
        // Only the left side is looked up in the row; the right side is the literal supplied at
        // construction and is compared as given.
        leftValue = values.getValue((String) getLeft());
        rightValue = getRight();

        switch (oper)
        {
          // If leftValue is a List, at least one element of the list,
          // has to be equal to rightValue
          case ANY_ARE_EQUAL_TO:

            // ANY_ARE_EQUAL_TO needs a Collection, or null, from the row, and a single
            // non-collection value in the criteria; a null row value leaves the result false.
            if ((leftValue != null) && !(leftValue instanceof Collection<?>))
            {
              throw new BaseRuntimeException(
                  "Criteria used an ANY_ARE_EQUAL_TO but value is not a Collection: " + leftValue);
            }
            if ((rightValue != null) && (rightValue instanceof Collection<?>))
            {
              throw new BaseRuntimeException(
                  "Criteria used an ANY_ARE_EQUAL_TO but provided a Collection for the criteria value: "
                      + rightValue);
            }
            if (leftValue != null)
            {
              // Example: a row value [a, b] with right value b matches on the second element.
              for (Object element : (Collection<?>) leftValue)
              {
                if (ObjectUtil.equals(element, rightValue))
                {
                  result = true;
                  break;
                }
              }
            }
            break;

          // If leftValue is a List, at least one element of the left list,
          // has to be equal to a rightValue element. rightValue must
          // be a collection.
          case ANY_ARE_IN:

            // ANY_ARE_IN expects both sides to be collections or null; if either side is null the
            // result stays false.
            if ((leftValue != null) && !(leftValue instanceof Collection<?>))
            {
              throw new BaseRuntimeException(
                  "Criteria used an ANY_ARE_IN but value is not a Collection: " + leftValue);
            }
            if ((rightValue != null) && !(rightValue instanceof Collection<?>))
            {
              throw new BaseRuntimeException(
                  "Criteria used an ANY_ARE_IN but provided a Collection for the criteria value: "
                      + rightValue);
            }
            if ((leftValue != null) && (rightValue != null))
            {
              // Example: a left value of [1, 2] and a right value of [2, 3] match because 2
              // appears in both; once result is set true, nothing resets it.
              for (Object leftElement : (Collection<?>) leftValue)
              {
                for (Object rightElement : (Collection<?>) rightValue)
                {
                  if (ObjectUtil.equals(leftElement, rightElement))
                  {
                    result = true;
                    break;
                  }
                }
              }
            }
            break;

          case CONTAINS:

            // The text operators compare the toString() of both values, so non-strings match by
            // their text; for example, 1234 contains "23".
            if (leftValue != null && rightValue != null)
              result = leftValue.toString().indexOf(rightValue.toString()) != -1;
            break;

          case CONTAINS_IGNORE_CASE:

            if (leftValue != null && rightValue != null)
            {
              // Both sides are upper-cased before the search, so "Abc" contains "bC".
              result = leftValue.toString().toUpperCase().indexOf(rightValue.toString().toUpperCase()) != -1;
            }
            break;

          case DOES_NOT_CONTAIN:
            
            // A missing row value counts as not containing the text, so the row matches; a
            // non-null row value with a null criteria value leaves the result false.
            if (leftValue == null)
            {
              result = true;
            }
            else if (leftValue != null && rightValue != null)
            {
              result = leftValue.toString().indexOf(rightValue.toString()) == -1;
            }
            break;

          case DOES_NOT_CONTAIN_IGNORE_CASE:
            
            if (leftValue == null)
            {
              result = true;
            }
            else if (leftValue != null && rightValue != null)
            {
              result = leftValue.toString().toUpperCase().indexOf(rightValue.toString().toUpperCase()) == -1;
            }
            break;

          case ENDS_WITH:

            if (leftValue != null && rightValue != null)
              result = leftValue.toString().endsWith(rightValue.toString());
            break;

          case ENDS_WITH_IGNORE_CASE:

            if (leftValue != null && rightValue != null)
              result = leftValue.toString().toUpperCase().endsWith(rightValue.toString().toUpperCase());
            break;

          case EQUAL_TO:

            // Example: a row value that is an empty list, compared against a null right value,
            // counts as equal; any other pairing falls through to ObjectUtil.equals.
            if (leftValue != null && leftValue instanceof Collection<?> && ((Collection<?>)leftValue).isEmpty() && rightValue == null)
            {
              // an empty collection counts as equal to null
              result = true;
            }
            else
            {
              result = ObjectUtil.equals(leftValue, rightValue);
            }
            break;

          case EQUAL_TO_IGNORE_CASE:

            result = ObjectUtil.equalsIgnoreCase(leftValue, rightValue);
            break;

          case GREATER_THAN:

            // The ordering operators need both values to be non-null and leave the ordering itself
            // to ObjectUtil.compareTo.
            if (leftValue != null && rightValue != null)
              result = ObjectUtil.compareTo(leftValue, rightValue) > 0;
            break;

          case GREATER_THAN_OR_EQUAL_TO:

            if (leftValue != null && rightValue != null)
              result = ObjectUtil.compareTo(leftValue, rightValue) >= 0;
            break;

          // If rightValue is a Collection type, have we found any matching values in the collection for leftValue?
          case IN:

            // IN requires the criteria value to be a Collection, so a null right value throws
            // rather than returning false.
            if (!(rightValue instanceof Collection))
            {
              throw new BaseRuntimeException(
                  "Criteria used an IN clause but did not provide a Collection: " + this);
            }
            for (Object element : (Collection<?>) rightValue)
            {
              if (ObjectUtil.equals(leftValue, element))
              {
                result = true;
                break;
              }
            }

            break;

          case LESS_THAN:

            if (leftValue != null && rightValue != null)
              result = ObjectUtil.compareTo(leftValue, rightValue) < 0;
            break;

          case LESS_THAN_OR_EQUAL_TO:

            if (leftValue != null && rightValue != null)
              result = ObjectUtil.compareTo(leftValue, rightValue) <= 0;
            break;

          case NOT_EQUAL_TO:

            result = !ObjectUtil.equals(leftValue, rightValue);
            break;

          case NOT_EQUAL_TO_IGNORE_CASE:

            result = !ObjectUtil.equalsIgnoreCase(leftValue, rightValue);
            break;

          // If rightValue is a Collection, we want to check that leftValue doesn't match any values in right value
          // collection
          case NOT_IN:

            // NOT_IN starts true and turns false on the first equal element; a null or
            // non-collection right value throws, and the message names its class when it is
            // non-null.
            if (rightValue instanceof Collection<?>)
            {
              result = true;

              for (Object element : (Collection<?>) rightValue)
              {
                if (ObjectUtil.equals(leftValue, element))
                {
                  result = false;
                  break;
                }
              }
            }
            else
            {
              if (rightValue == null)
              {
                throw new BaseRuntimeException(
                    "Unsupported right value (null), expected Collection: " + this);
              }
              else
              {
                throw new BaseRuntimeException("Unsupported right value (" + rightValue.getClass()
                    + "), expected Collection: " + this);
              }
            }
            break;

          case NOT_NULL:

            // NULL and NOT_NULL test only the row value and ignore the right side.
            result = !ObjectUtil.equals(leftValue, null);
            break;

          case NULL:

            result = ObjectUtil.equals(leftValue, null);
            break;

          case STARTS_WITH:

            if (leftValue != null && rightValue != null)
              result = leftValue.toString().startsWith(rightValue.toString());
            break;

          case STARTS_WITH_IGNORE_CASE:

            if (leftValue != null && rightValue != null)
              result = leftValue.toString().toUpperCase().startsWith(rightValue.toString().toUpperCase());
            break;

          default:
          {
            // Any operator without a case above, at either switch level, ends here with an
            // exception instead of a silent false.
            throw new UnsupportedOperationException("In-memory evaluation of " + oper
                + " is not yet supported.");
          }
        }
      }
        break;
    }

    return result;
  }
  
  /**
   * Gets a new search criteria that joins this criteria with a new one using an AND operator.
   * @param name
   * @param operator
   * @param value
   * @return
   */
  public AdvancedTableSearchCriteria and(String name, RelationalOperator operator, Object value)
  {
    // Builds a leaf and delegates to and(criteria), so this node becomes the left child;
    // a.and(x).or(y) therefore nests as ((a AND x) OR y), and neither a nor x is changed.
    return and(new AdvancedTableSearchCriteria(name, operator, value));
  }

  /**
   * Gets a new search criteria that joins this criteria with a new one using an OR operator.
   * @param name
   * @param operator
   * @param value
   * @return
   */
  public AdvancedTableSearchCriteria or(String name, RelationalOperator operator, Object value)
  {
    return or(new AdvancedTableSearchCriteria(name, operator, value));
  }

  /**
   * Gets a new search criteria that joins this criteria with the given criteria using an AND operator.
   * @param criteria
   * @return
   */
  public AdvancedTableSearchCriteria and(TableSearchCriteria criteria)
  {
    return new AdvancedTableSearchCriteria(this, RelationalOperator.AND, criteria);
  }

  /**
   * Gets a new search criteria that joins this criteria with the given criteria using an OR operator.
   * @param criteria
   * @return
   */
  public AdvancedTableSearchCriteria or(TableSearchCriteria criteria)
  {
    return new AdvancedTableSearchCriteria(this, RelationalOperator.OR, criteria);
  }

  @Override
  public Object getLeft()
  {
    return _left;
  }

  @Override
  public RelationalOperator getOperator()
  {
    return _oper;
  }

  @Override
  public Object getRight()
  {
    return _right;
  }
  
  @Override
  public Set<String> nameSet()
  {
    // A LinkedHashSet keeps the left names before the right names and drops duplicates. A leaf
    // contributes its column name; its literal right value adds nothing unless it is itself
    // HasNamedValues.
    Set<String> names = new LinkedHashSet<String>();
    if (_left instanceof HasNamedValues)
      names.addAll(((HasNamedValues) _left).nameSet());
    else
      names.add(StringUtil.toString(_left));
    if (_right instanceof HasNamedValues)
      names.addAll(((HasNamedValues) _right).nameSet());
    return names;
  }

  @Override
  public Object getValue(String name)
  {
    Object value = null;
    // Searches the left subtree first, then the right, and finally treats a leaf whose column
    // equals the name as supplying its literal. Example: for (status EQUAL_TO open) AND (...),
    // getValue("status") returns open.
    if (_left instanceof HasNamedValues && ((HasNamedValues) _left).nameSet().contains(name))
      value = ((HasNamedValues) _left).getValue(name);
    else if (_right instanceof HasNamedValues && ((HasNamedValues) _right).nameSet().contains(name))
      value = ((HasNamedValues) _right).getValue(name);
    else if (ObjectUtil.equals(_left, name))
      value = _right;
    return value;
  }

  @Override
  public String toString()
  {
    // AND and OR wrap each child in parentheses, so nested trees print with their grouping
    // visible; all other operators print as left, operator, right.
    switch (_oper)
    {
      case AND:
      case OR:
        return "(" + _left + ") " + _oper.name() + " (" + _right + ")";
      default:
        return _left + " " + _oper + " " + _right;
    }
  }
}
