package com.ibm.tenx.db;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.core.xml.InvalidXMLException;
import com.ibm.tenx.core.xml.XMLDocument;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.EnablementExpression;
import com.ibm.tenx.ui.table.TableFilter;
import com.ibm.tenx.ui.table.TableSearchCriteria;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A binary expression tree node. Compound nodes (AND, OR, NOT) hold Expressions on both sides, or
 * on the left only for NOT. Leaf nodes hold an Attribute or null on the left and a value,
 * Collection, query or RuntimeParameter on the right.
 */
public class Expression implements Cloneable, TableSearchCriteria, EnablementExpression, HasNamedValues
{
	public enum Relation implements Serializable
	{
		// keys for Expression relations
		AND(CoreMessages.AND),
		ANY_ARE_EQUAL_TO(CoreMessages.ANY_ARE_EQUAL_TO),
		ANY_ARE_GREATER_THAN(CoreMessages.ANY_ARE_GREATER_THAN),
		ANY_ARE_IN(CoreMessages.ANY_ARE_IN),
		ANY_ARE_LESS_THAN(CoreMessages.ANY_ARE_LESS_THAN),
		CONTAINS(CoreMessages.CONTAINS),
		CONTAINS_IGNORE_CASE(CoreMessages.CONTAINS_IGNORE_CASE),
		DOES_NOT_CONTAIN(CoreMessages.DOES_NOT_CONTAIN),
		DOES_NOT_CONTAIN_IGNORE_CASE(CoreMessages.DOES_NOT_CONTAIN_IGNORE_CASE),
		ENDS_WITH(CoreMessages.ENDS_WITH),
		ENDS_WITH_IGNORE_CASE(CoreMessages.ENDS_WITH_IGNORE_CASE),
		EQUAL_TO(CoreMessages.EQUAL_TO),
		EQUAL_TO_IGNORE_CASE(CoreMessages.EQUAL_TO_IGNORE_CASE),
		GREATER_THAN(CoreMessages.GREATER_THAN),
		GREATER_THAN_OR_EQUAL_TO(CoreMessages.GREATER_THAN_OR_EQUAL_TO),
		IN(CoreMessages.IN),
		LESS_THAN(CoreMessages.LESS_THAN),
		LESS_THAN_OR_EQUAL_TO(CoreMessages.LESS_THAN_OR_EQUAL_TO),
		NOT(CoreMessages.NOT),
		NOT_EQUAL_TO(CoreMessages.NOT_EQUAL_TO),
		NOT_EQUAL_TO_IGNORE_CASE(CoreMessages.NOT_EQUAL_TO_IGNORE_CASE),
		NOT_IN(CoreMessages.NOT_IN),
		NOT_NULL(CoreMessages.NOT_NULL),
		NULL(CoreMessages.NULL),
		OR(CoreMessages.OR),
		STARTS_WITH(CoreMessages.STARTS_WITH),
		STARTS_WITH_IGNORE_CASE(CoreMessages.STARTS_WITH_IGNORE_CASE);

		private Message _msg;

		Relation(Message msg)
		{
			_msg = msg;
		}

		public Relation getEquivalentNonCollectionRelation()
		{
			switch (this)
			{
				case ANY_ARE_EQUAL_TO:
					return EQUAL_TO;
				case ANY_ARE_GREATER_THAN:
					return GREATER_THAN;
				case ANY_ARE_IN:
					return IN;
				case ANY_ARE_LESS_THAN:
					return LESS_THAN;
				default:
					throw new BaseRuntimeException("No equivalent non-collection relation for " + this + "!");
			}
		}

		public Relation getEquivalentCollectionRelation()
		{
			switch (this)
			{
				case IN:
					return ANY_ARE_IN;
				case EQUAL_TO:
					return ANY_ARE_EQUAL_TO;
				case GREATER_THAN:
					return ANY_ARE_GREATER_THAN;
				case LESS_THAN:
					return ANY_ARE_LESS_THAN;
				default:
					throw new BaseRuntimeException("No equivalent collection relation for " + this + "!");
			}
		}

		public String translate()
		{
			return _msg.translate();
		}

		public String getDisplay()
		{
			return translate();
		}

		@Override
		public String toString()
		{
			return translate();
		}
	}

	@SuppressWarnings("deprecation")
	@Deprecated
	public static final Expression FALSE = new BooleanExpression(false);
	@SuppressWarnings("deprecation")
	@Deprecated
	public static final Expression TRUE = new BooleanExpression(true);

	private Object _left;
	private Relation _relation;
	private Object _right;

	public Expression(Object left, Relation relation, Object right)
	{
		_left = left;
		_relation = relation;
		_right = right;

		// If right is an Enum, then store it as the Enum's code instead.
		if (right != null && right.getClass().isEnum())
		{
			try
			{
				// Enum constants are stored by the value of their getCode() method, so comparisons
				// and XML output use that code. Enums without getCode() keep the constant itself.
				Method m = right.getClass().getMethod("getCode");
				_right = m.invoke(right);
			}
			catch (SecurityException | NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e)
			{
				// swallow this, default behavior should work fine
			}
		}
	}

	protected Expression()
	{
	}

	@Override
	public Object getLeft()
	{
		return _left;
	}

	public Relation getRelation()
	{
		return _relation;
	}

	@Override
	public Object getRight()
	{
		return _right;
	}

	public Expression and(Expression expr)
	{
		return new Expression(this, Relation.AND, expr);
	}

	@Override
	public Expression and(EnablementExpression enablementExpression)
	{
		return and((Expression) enablementExpression);
	}

	public Expression or(Expression expr)
	{
		return new Expression(this, Relation.OR, expr);
	}

	public Expression not()
	{
		return new Expression(this, Relation.NOT, null);
	}

	/**
	 * A null on either side counts as "no condition", which lets callers fold optional filters.
	 * When both are null, the result is null.
	 */
	public static Expression and(Expression where1, Expression where2)
	{
		if (where1 == null)
		{
			return where2;
		}

		if (where2 == null)
		{
			return where1;
		}

		return new Expression(where1, Relation.AND, where2);
	}

	public static Expression or(Expression where1, Expression where2)
	{
		if (where1 == null)
		{
			return where2;
		}

		if (where2 == null)
		{
			return where1;
		}

		return new Expression(where1, Relation.OR, where2);
	}

	/**
	 * Makes a deep copy of nested Expression nodes only. Attributes, values and collections on
	 * either side are shared with the original.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		try
		{
			Expression clone = (Expression) super.clone();
			if (_left instanceof Expression)
			{
				clone._left = ((Expression) _left).clone();
			}
			if (_right instanceof Expression)
			{
				clone._right = ((Expression) _right).clone();
			}
			return clone;
		}
		catch (CloneNotSupportedException e)
		{
			throw new BaseRuntimeException(e);
		}
	}

	public boolean evaluate(HasNamedValues values)
	{
		return evaluate(values, true);
	}

	protected boolean evaluate(HasNamedValues values, boolean createExpressionToEvaluate)
	{
		Expression expr = this;
		// This really only needs to be called once for the top level Expression,
		// not each time this method is called recursively.
		if (createExpressionToEvaluate)
		{
			// The rewrite is done once, on the whole tree. Every recursive call passes false, so
			// nested nodes are evaluated as they stand and are not rewritten again.
			expr = createExpressionToEvaluate(this);
			return expr.evaluate(values, false);
		}

		// there are some values that we must pass in (e.g., the actual Object attempting to be evaluated) to the
		// Expression to actually evaluate it against.
		Relation oper = expr.getRelation();
		switch (oper)
		{
			case AND:
				// Short-circuits, so the right subtree is not evaluated once the left side is
				// false.
				if (((Expression) expr.getLeft()).evaluate(values, createExpressionToEvaluate) && ((Expression) expr.getRight()).evaluate(values, createExpressionToEvaluate))
				{
					return true;
				}
				return false;
			case OR:
				return ((Expression) expr.getLeft()).evaluate(values, createExpressionToEvaluate) || ((Expression) expr.getRight()).evaluate(values, createExpressionToEvaluate);
			case NOT:
				return !((Expression) expr.getLeft()).evaluate(values, createExpressionToEvaluate);
			default:
				// if this expression is a non-compound expression, we just evaluate if the left attribute value
				// matches the relation with the right value
				Object objectValue = null;
				// A null left side is evaluated as a null value rather than being looked up.
				if (expr.getLeft() != null)
				{
					// a non-null left side must be an Attribute
					if (!(expr.getLeft() instanceof Attribute))
					{
						throw new BaseRuntimeException();
					}
					Attribute left = (Attribute) expr.getLeft();
					objectValue = values.getValue(left.getName());
				}

				// evaluate against the Expression's right side value based on its relation and return
				return expr.evaluateAgainstValue(objectValue);
		}
	}

	/**
	 * Evaluates the value against this <b>non-compound</b> expression to determine if it passes the expression's
	 * relation with the right value.
	 * <p>
	 * If the right value is a {@link RuntimeParameter}, it is resolved before the comparison.
	 *
	 * @param leftValue
	 *            value against which the expression will be tested.
	 * @return <code>true</code> if the value satisfies the relation; <code>false</code> otherwise.
	 */
	protected boolean evaluateAgainstValue(Object leftValue)
	{
		Relation relation = getRelation();

		// If there is a runtime parameter, it could either be a named or property parameter (e.g., "{xyz}" or "{bean.property1.property2}").
		Object rightValue = getRight();
		if (rightValue instanceof RuntimeParameter)
		{
			// resolve the runtime parameter to its actual value
			rightValue = ((RuntimeParameter<?>) rightValue).resolve();
		}

		// if the left side is a Collection but a simple EQUAL_TO relation was specified
		// then translate the relation based on what was intended, ANY_ARE_EQUAL_TO.
		if ((leftValue instanceof Collection) && (relation == Relation.EQUAL_TO))
		{
			relation = Relation.ANY_ARE_EQUAL_TO;
		}

		boolean result = false;

		switch (relation)
		{
			case ANY_ARE_EQUAL_TO:
				// verify the left value is either a Collection or null; if not throw an exception
				if ((leftValue != null) && (leftValue instanceof Collection == false))
				{
					throw new BaseRuntimeException("Expression used an ANY_ARE_EQUAL_TO but value is not a Collection: " + leftValue);
				}

				// verify the right side value is not a Collection, which is not allowed for an ANY_ARE_EQUAL_TO since the expected
				// comparison value is not a Collection if the left one is
				if ((rightValue != null) && (rightValue instanceof Collection))
				{
					throw new BaseRuntimeException("Expression used an ANY_ARE_EQUAL_TO but provided a Collection for the expression value: " + rightValue);
				}

				// if left side expression has a null value, then it must not match an ANY_ARE_EQUAL_TO relation
				if (leftValue != null)
				{
					// the left side value of the expression was a collection, so now determine if one of the elements in the collection
					// matches the right value for the expression
					{
						for (Object element : (Collection<?>) leftValue)
						{
							if (ObjectUtil.equals(element, rightValue))
							{
								// found element that matches the expression relation, the evaluation expression would pass
								result = true;
								break;
							}
						}
					}
				}
				break;

			// Matches when the two collections share at least one element. If either side is null,
			// the result is false.
			case ANY_ARE_IN:
				// verify the left value is either a Collection or null; if not throw an exception
				if ((leftValue != null) && (leftValue instanceof Collection == false))
				{
					throw new BaseRuntimeException("Expression used an ANY_ARE_IN but value is not a Collection: " + leftValue);
				}

				// verify the right side value is either a Collection or null; if not throw an exception
				if ((rightValue != null) && (rightValue instanceof Collection == false))
				{
					throw new BaseRuntimeException("Expression used an ANY_ARE_IN but provided a Collection for the expression value: " + rightValue);
				}

				// if either side has a null value, then it must not match an ANY_ARE_IN relation
				if ((leftValue != null) && (rightValue != null))
				{
					// the left side value of the expression was a collection, so now determine if one of the elements in the collection
					// is contained in the right value for the expression
					outerLoop: for (Object element1 : (Collection<?>) leftValue)
					{
						for (Object element2 : (Collection<?>) rightValue)
						{
							if (ObjectUtil.equals(element1, element2))
							{
								// found element that matches the expression relation, the evaluation expression would pass
								result = true;
								break outerLoop;
							}
						}
					}
				}
				break;

			// The left value may be null. It matches only if the collection holds a null element.
			case IN:
				if (!(rightValue instanceof Collection))
				{
					throw new BaseRuntimeException("Expression used an IN clause but did not provide a Collection: " + this);
				}

				// determine if the left value is found in the right side collection
				{
					for (Object element : (Collection<?>) rightValue)
					{
						if (ObjectUtil.equals(leftValue, element))
						{
							// found element that matches the expression relation, the evaluation expression would pass
							result = true;
							break;
						}
					}
				}
				break;

			case EQUAL_TO:
				// an empty collection on the left side is considered equal to a null right side value
				if ((leftValue != null) && (leftValue instanceof Collection))
				{
					if (((Collection<?>) leftValue).isEmpty() && (rightValue == null))
					{
						result = true;
						break;
					}
				}

				result = ObjectUtil.equals(leftValue, rightValue);
				break;

			case GREATER_THAN:
				// Every ordering and string relation below yields false when either side is null,
				// never true. Note that this means DOES_NOT_CONTAIN is also false for a null
				// value.
				result = ((leftValue != null) && (rightValue != null)) ? ObjectUtil.compareTo(leftValue, rightValue) > 0 : false;
				break;

			case LESS_THAN:
				result = ((leftValue != null) && (rightValue != null)) ? ObjectUtil.compareTo(leftValue, rightValue) < 0 : false;
				break;

			case CONTAINS:
				result = ((leftValue != null) && (rightValue != null)) ? (leftValue.toString().indexOf(rightValue.toString()) != -1) : false;
				break;

			case CONTAINS_IGNORE_CASE:
				result = ((leftValue != null) && (rightValue != null)) ? (leftValue.toString().toUpperCase().indexOf(rightValue.toString().toUpperCase()) != -1) : false;
				break;

			case DOES_NOT_CONTAIN:
				result = ((leftValue != null) && (rightValue != null)) ? (leftValue.toString().indexOf(rightValue.toString()) == -1) : false;
				break;

			case DOES_NOT_CONTAIN_IGNORE_CASE:
				result = ((leftValue != null) && (rightValue != null)) ? (leftValue.toString().toUpperCase().indexOf(rightValue.toString().toUpperCase()) == -1) : false;
				break;

			case ENDS_WITH:
				result = ((leftValue != null) && (rightValue != null)) ? leftValue.toString().endsWith(rightValue.toString()) : false;
				break;

			case ENDS_WITH_IGNORE_CASE:
				result = ((leftValue != null) && (rightValue != null)) ? leftValue.toString().toUpperCase().endsWith(rightValue.toString().toUpperCase()) : false;
				break;

			case EQUAL_TO_IGNORE_CASE:
				result = ObjectUtil.equalsIgnoreCase(leftValue, rightValue);
				break;

			case GREATER_THAN_OR_EQUAL_TO:
				result = ((leftValue != null) && (rightValue != null)) ? ObjectUtil.compareTo(leftValue, rightValue) >= 0 : false;
				break;

			case LESS_THAN_OR_EQUAL_TO:
				result = ((leftValue != null) && (rightValue != null)) ? ObjectUtil.compareTo(leftValue, rightValue) <= 0 : false;
				break;

			case NOT_EQUAL_TO:
				result = !ObjectUtil.equals(leftValue, rightValue);
				break;

			case NOT_EQUAL_TO_IGNORE_CASE:
				result = !ObjectUtil.equalsIgnoreCase(leftValue, rightValue);
				break;

			case NOT_IN:

				// For NOT_IN only, a query on the right is executed at evaluation time, and its
				// result must be a Collection. A null right side throws here instead of returning
				// a result.
				if (rightValue instanceof ObjectQuery)
				{
					rightValue = ((ObjectQuery) rightValue).execute();
				}
				else if (rightValue instanceof AttributeQuery)
				{
					rightValue = ((AttributeQuery) rightValue).execute();
				}

				if (!(rightValue instanceof Collection))
				{
					if (rightValue == null)
						throw new BaseRuntimeException("Unsupported right value (null), expected Collection: " + this);
					throw new BaseRuntimeException("Unsupported right value (" + rightValue.getClass() + "), expected Collection: " + this);
				}

				result = true;
				{
					for (Object element : (Collection<?>) rightValue)
					{
						if (ObjectUtil.equals(leftValue, element))
						{
							// found element that matches the expression relation, the evaluation expression would fail
							result = false;
							break;
						}
					}
				}
				break;

			case NOT_NULL:
				// The NULL and NOT_NULL relations ignore the right side entirely.
				result = !ObjectUtil.equals(leftValue, null);
				break;

			case NULL:
				result = ObjectUtil.equals(leftValue, null);
				break;

			case STARTS_WITH:
				result = ((leftValue != null) && (rightValue != null)) ? leftValue.toString().startsWith(rightValue.toString()) : false;
				break;

			case STARTS_WITH_IGNORE_CASE:
				result = ((leftValue != null) && (rightValue != null)) ? leftValue.toString().toUpperCase().startsWith(rightValue.toString().toUpperCase()) : false;
				break;

			default:
				throw new UnsupportedOperationException("In-memory evaluation of " + relation + " is not yet supported.");
		}
		return result;
	}

	/**
	 * Creates a new expression to be evaluated for the given expression. This will ensure the plain collection Relation
	 * types of EQUAL_TO are transformed to their equivalent collection Relation type of ANY_ARE_EQUAL_TO for both the outer
	 * most expression and its sub-expressions.
	 *
	 * @param expr
	 *            the Expression to evaluate.
	 * @return Expression the expression to be evaluated.
	 */
	private static Expression createExpressionToEvaluate(Expression expr)
	{
		if (expr.getRelation() == Relation.AND)
		{
			Expression left = createExpressionToEvaluate((Expression) expr.getLeft());
			Expression right = createExpressionToEvaluate((Expression) expr.getRight());
			if (left instanceof CollectionExpression && right instanceof CollectionExpression)
			{
				Attribute collectionAttr1 = (Attribute) left.getLeft();
				Attribute collectionAttr2 = (Attribute) right.getLeft();
				// Two sibling CollectionExpressions over the same collection attribute and
				// relation are merged into one. Their inner conditions are then ANDed and tested
				// against the same element, instead of being satisfied by two different elements.
				if (collectionAttr1.equals(collectionAttr2) && left.getRelation() == right.getRelation())
				{
					Expression leftExpr = (Expression) left.getRight();
					Expression rightExpr = (Expression) right.getRight();
					return new CollectionExpression(collectionAttr1, left.getRelation(), leftExpr.and(rightExpr));
				}
			}
			return left.and(right);
		}
		else if (expr.getRelation() == Relation.OR)
		{
			return createExpressionToEvaluate((Expression) expr.getLeft()).or(createExpressionToEvaluate((Expression) expr.getRight()));
		}
		else if (expr.getRelation() == Relation.NOT)
		{
			return createExpressionToEvaluate((Expression) expr.getLeft()).not();
		}
		else if ((expr.getRelation() == Relation.EQUAL_TO) && (expr.getRight() == null))
		{
			return expr;
		}

		// if we've found a collection, then we'll have to add a CollectionExpression to traverse that collection
		if ((expr.getLeft() instanceof Attribute) && ((Attribute) expr.getLeft()).isCollection())
		{
			Attribute attr = (Attribute) expr.getLeft();

			// discover the "first" collection that is found when traversing the Attribute chain by asking the Attribute for its
			// list
			List<Attribute> attributes = attr.getAttributes(false);
			int numAttributes = attributes.size();

			// With a single attribute in the chain there is no deeper path to walk, so a plain
			// copy is returned. Collection handling then falls to evaluateAgainstValue.
			if (numAttributes == 1)
			{
				// single attribute that should be just a collection or a regular attribute, we're done
				return new Expression(expr.getLeft(), expr.getRelation(), expr.getRight());
			}
			// we've determined that this expression involves a collection, so we determine the path on the attribute chain that
			// we need so that we can create a CollectionExpression
			else if (attributes.get(0).isCollection())
			{
				Attribute collectionAttribute = null;

				// chain the leading collection attributes together until the first non-collection attribute is found
				for (int i = 0; i < numAttributes; i++)
				{
					Attribute anAttr = attributes.get(i);
					if (anAttr.isCollection())
					{
						if (collectionAttribute == null)
						{
							collectionAttribute = anAttr;
						}
						else if (i == numAttributes - 1)
						{
							break; // a trailing collection attribute is evaluated as a plain expression below
						}
						else
						{
							collectionAttribute = new AttributeChain(collectionAttribute, anAttr);
						}
					}
					else
					{
						// we have found a non-collection Attribute, so the remaining attributes are chained together
						// to be evaluated against each element of the collection
						Attribute remainingAttribute = anAttr;
						for (int j = i + 1; j < numAttributes; j++)
						{
							remainingAttribute = new AttributeChain(remainingAttribute, attributes.get(j));
						}

						Relation relation = expr.getRelation();
						Expression expressionToEvaluate = null;

						// if the expression is a general equal to, we turn it into an ANY_ARE_EQUAL_TO since that is what we can only
						// evaluate in memory anyway.
						if (relation == Relation.EQUAL_TO)
						{
							relation = Relation.ANY_ARE_EQUAL_TO;
						}

						// This throws for any relation that has no collection counterpart, so only
						// EQUAL_TO and the ANY_ARE relations can reach this point without failing.
						Relation operator = relation.getEquivalentNonCollectionRelation();
						expressionToEvaluate = new Expression(remainingAttribute, operator, expr.getRight());

						switch (relation)
						{
							case ANY_ARE_EQUAL_TO:
								return new CollectionExpression(collectionAttribute, Relation.ANY_ARE_EQUAL_TO, expressionToEvaluate);
							// Relations other than ANY_ARE_EQUAL_TO fall out of the loop and
							// become a plain copy at the end of the method.
							default:
								break;
						}
					}
				}
			}
		}

		return new Expression(expr.getLeft(), expr.getRelation(), expr.getRight());

	}

	/**
	 * Parses the specified String expression into an <code>Expression</code> object.
	 * 
	 * @param entityDefn
	 *            EntityDefinition to search for key to create runtime objects.
	 * @param expr
	 *            Binary tree expression in xml form.
	 * @return <code>Expression</code> object.
	 */
	public static Expression parseExpression(EntityDefinition entityDefn, String expr)
	{
		if (expr == null)
			return null;
		try
		{
			return parseExpression(entityDefn, new XMLDocument(expr).getRoot());
		}
		catch (InvalidXMLException e)
		{
			throw new BaseRuntimeException(e);
		}
	}

	/**
	 * Parses the specified XML element into an <code>Expression</code> object.
	 * 
	 * @param entityDefn
	 *            EntityDefinition to search for key to create runtime objects.
	 * @param e
	 *            The XML element.
	 * @return <code>Expression</code> object.
	 */
	public static Expression parseExpression(EntityDefinition entityDefn, Element e)
	{
		if (e == null)
			return null;

		// The element name maps to a Relation by upper-casing it and turning '-' into '_', so
		// "not-equal-to" becomes NOT_EQUAL_TO. An unknown name throws IllegalArgumentException.
		// This is the inverse of the naming used by toXML.
		Relation relation = Relation.valueOf(e.getName().toUpperCase().replace('-', '_'));
		Object left = null;
		Object right = null;

		if (e.hasChild("left"))
		{
			Element leftElement = e.getChild("left");

			if (leftElement.hasChildren())
			{
				// Only the first child element is parsed as the nested expression; any other
				// children are ignored.
				left = parseExpression(entityDefn, leftElement.getChild(0));
			}
			else
			{
				// Leaf text on the left is looked up as an attribute name of entityDefn, so the
				// left side must come after entityDefn has been resolved, and the right side is
				// parsed after the left.
				left = entityDefn.getAttribute(leftElement.getText());
			}
		}

		if (e.hasChild("right"))
		{
			Element rightElement = e.getChild("right");

			if (rightElement.hasChildren())
			{
				right = parseExpression(entityDefn, rightElement.getChild(0));
			}
			else
			{
				String rightText = rightElement.getText();

				// Blank or whitespace-only right text leaves right as null.
				if (rightText != null && rightText.trim().length() > 0)
				{
					if (RuntimeParameter.isRuntimeParameter(null, rightText))
					{
						right = RuntimeParameter.parseParameter(null, rightText);
					}
					else
					{
						if (left instanceof Attribute)
						{
							Attribute attribute = (Attribute) left;
							// Values for entity-typed or collection attributes are kept as text
							// and converted on each resolve() call, not at parse time.
							if ((attribute.getType() instanceof EntityDefinition) || (attribute.isCollection()))
							{
								// the left side attribute is an object type or collection type, so the value(s) represent stored key(s)
								// that are converted at runtime when the expression is evaluated.
								right = new ExpressionValueRuntimeParameter((Attribute) left, rightText);
							}
							else
							{
								right = ((Attribute) left).toValue(rightText);
							}
						}
						else
						{
							// left side is not an attribute, so the text is used as is
							right = rightText;
						}
					}
				}

				// A single ANY_ARE_IN value is wrapped in a one-element list, so evaluation always
				// sees a Collection.
				if (relation == Relation.ANY_ARE_IN && right != null && !(right instanceof Collection))
				{
					List<Object> list = new ArrayList<Object>();
					list.add(right);
					right = list;
				}
			}
		}

		return new Expression(left, relation, right);
	}

	/**
	 * Returns the XML element for this expression.
	 */
	public Element toXML()
	{
		Element e = new Element(getRelation().name().toLowerCase().replace('_', '-'));
		if (_left != null)
		{
			Element left = e.addChild("left");
			if (_left instanceof Expression)
			{
				left.addChild(((Expression) _left).toXML());
			}
			else if (_left instanceof Attribute)
			{
				left.setText(((Attribute) _left).getName());
			}
			else if (_left instanceof Entity)
			{
				left.setText(((Entity) _left).getKey());
			}
			else if (_left instanceof RuntimeParameter)
			{
				left.setText(((RuntimeParameter<?>) _left).getName());
			}
			else
			{
				left.setText(_left);
			}
		}
		if (_right != null)
		{
			Element right = e.addChild("right");
			if (_right instanceof Expression)
			{
				right.addChild(((Expression) _right).toXML());
			}
			else if (_right instanceof Attribute)
			{
				right.setText(((Attribute) _right).getName());
			}
			else if (_right instanceof Entity)
			{
				right.setText(((Entity) _right).getKey());
			}
			else if (_right instanceof Collection)
			{
				StringBuffer keys = new StringBuffer();
				keys.append('[');
				int index = 0;
				for (Object element : (Collection<?>) _right)
				{
					if (index > 0)
					{
						keys.append(',');
					}

					if (element instanceof Entity)
					{
						keys.append(((Entity) element).getKey());
					}
					else
					{
						keys.append(StringUtil.toString(element));
					}

					index++;
				}
				keys.append(']');
				right.setText(keys.toString());
			}
			else if (_right instanceof RuntimeParameter)
			{
				@SuppressWarnings("rawtypes")
				RuntimeParameter r = (RuntimeParameter) _right;
				if (r instanceof ExpressionValueRuntimeParameter)
				{
					// This writes the raw text the value was parsed from, so it reads back as the
					// same text.
					right.setText(r.toString());
				}
				else
				{
					right.setText(r.getName());
				}
			}
			else
			{
				right.setText(_right);
			}
		}

		return e;
	}

	public String toTokenString()
	{
		return toTokenString(new Token());
	}

	private String toTokenString(Token token)
	{
		StringBuffer sb = new StringBuffer();

		// Leaves are labelled A, B, C and so on in left-to-right order from the one shared Token.
		// For example, (x AND (y OR z)) becomes "(A AND (B OR C))". The labels are chars, so past
		// 'Z' they continue into the following characters.
		switch (_relation)
		{
			case AND:
			case OR:
				sb.append("(");
				sb.append(((Expression) getLeft()).toTokenString(token));
				sb.append(" ");
				sb.append(_relation.name());
				sb.append(" ");
				sb.append(((Expression) getRight()).toTokenString(token));
				sb.append(")");
				break;
			default:
				sb.append(token.getNextToken());
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object exp)
	{
		// Equality is based on the rendered text, so two expressions that display the same are
		// equal even if their values differ in type. hashCode is not overridden to match.
		return ((exp instanceof Expression) && toString().equals(exp.toString()));
	}

	@Override
	public String toString()
	{
		if (_relation == Relation.NOT)
			return "NOT (" + _left + ")";
		StringBuilder sb = new StringBuilder();
		if (_left instanceof ObjectOrientedQuery)
		{
			sb.append("(");
			sb.append(_left);
			sb.append(")");
		}
		else
		{
			if (_relation == Relation.AND || _relation == Relation.OR)
			{
				sb.append("(");
			}
			sb.append(_left);
		}
		sb.append(" ");

		if (_relation == Relation.EQUAL_TO && _right == null)
		{
			// EQUAL_TO with a null right side is displayed as "is unspecified" rather than "equal
			// to null".
			sb.append(UIMessages.IS_UNSPECIFIED.toLowerCase().translate());
		}
		else
		{
			sb.append(_relation.translate());

			// NULL and NOT_NULL have no right side value to display
			switch (_relation)
			{
				case NOT_NULL:
				case NULL:
					break;
				default:
					sb.append(" ");
					if (_left != null && _left instanceof Attribute)
					{
						if (_right instanceof ObjectOrientedQuery)
						{
							sb.append("(");
							sb.append(_right);
							sb.append(")");
						}
						else
						{
							Object displayValue = ((Attribute) _left).toDisplayValue(_right);
							// Falls back to the raw right value when the attribute gives no
							// display form for it.
							if (displayValue == null && _right != null)
							{
								displayValue = _right;
							}
							sb.append(displayValue);
						}
					}
					else
					{
						sb.append(_right);
					}
					break;
			}
		}

		if (_relation == Relation.AND || _relation == Relation.OR)
		{
			sb.append(")");
		}

		return sb.toString();
	}

	private static final class Token
	{
		private char _token = 'A';

		private String getNextToken()
		{
			String s = _token + "";
			_token++;
			return s;
		}
	}

	/**
	 * Generate a new expression by adding the specified Attribute as a prefix to the attributes of each expression.
	 *
	 * @param attribute
	 *            parent attribute to prefix.
	 * @return Expression copy with modifications.
	 */
	public Expression prepend(Attribute attribute)
	{
		switch (_relation)
		{
			case AND:
			case OR:
				return new Expression(((Expression) _left).prepend(attribute), _relation, ((Expression) _right).prepend(attribute));
			case NOT:
				return new Expression(((Expression) _left).prepend(attribute), _relation, null);
			default:

				Object left = _left;
				Object right = _right;

				if (_left instanceof Attribute)
				{
					// start the prefix process from the attribute
					left = new AttributeChain(attribute, (Attribute) _left);
				}
				if (_right instanceof Attribute)
				{
					right = new AttributeChain(attribute, (Attribute) _right);
				}
				return new Expression(left, _relation, right);
		}
	}

	/**
	 * Determine if the given values match the criteria in this expression.
	 *
	 * @param values
	 *            values to be evaluated.
	 * @return boolean true if the values match.
	 */
	public boolean matches(HasNamedValues values)
	{
		return evaluate(values);
	}

	/**
	 * Determine if this expression includes a logical or.
	 */
	public boolean includesOr()
	{
		switch (getRelation())
		{
			case AND:
				if (((Expression) getLeft()).includesOr())
					return true;
				if (((Expression) getRight()).includesOr())
					return true;
				return false;
			case OR:
				return true;
			case NOT:
				return ((Expression) getLeft()).includesOr();
			default:
				return false;
		}
	}

	/**
	 * Determine if this expression includes a logical and.
	 */
	public boolean includesAnd()
	{
		switch (getRelation())
		{
			case AND:
				return true;
			case OR:
				if (((Expression) getLeft()).includesAnd())
					return true;
				if (((Expression) getRight()).includesAnd())
					return true;
				return false;
			case NOT:
				return ((Expression) getLeft()).includesAnd();
			default:
				return false;
		}
	}

	/**
	 * Get the sub expressions.
	 *
	 * @return List<Expression> of sub expressions.
	 */
	public List<Expression> getSubExpressions()
	{
		List<Expression> subExpressions = new ArrayList<Expression>();
		switch (getRelation())
		{
			case AND:
			case OR:
				subExpressions.addAll(((Expression) getLeft()).getSubExpressions());
				subExpressions.addAll(((Expression) getRight()).getSubExpressions());
				break;
			case NOT:
				subExpressions.addAll(((Expression) getLeft()).getSubExpressions());
				break;
			default:
				subExpressions.add(this);
		}
		return subExpressions;
	}

	public Expression replaceDerivedAttributes()
	{
		switch (getRelation())
		{
			case AND:
			case OR:
				return new Expression(((Expression) getLeft()).replaceDerivedAttributes(), getRelation(),
						((Expression) getRight()).replaceDerivedAttributes());
			case NOT:
				return new Expression(((Expression) getLeft()).replaceDerivedAttributes(), getRelation(), null);
			default:

				Object left = _left;
				if (left instanceof Attribute && ((Attribute) left).isDerived())
				{
					left = ((Attribute) left).getDerivedFromAttribute(true);
				}

				Object right = _right;
				if (right instanceof Attribute && ((Attribute) right).isDerived())
				{
					right = ((Attribute) right).getDerivedFromAttribute(true);
				}

				// Returns this node itself when nothing was replaced, so callers can check by
				// identity whether any change was made.
				if (left == _left && right == _right)
					return this;
				return new Expression(left, getRelation(), right);
		}
	}

	@SuppressWarnings({ "deprecation" })
	private static final class BooleanExpression extends Expression
	{
		private boolean _value;

		private BooleanExpression(boolean value)
		{
			// Passing a null relation means any method that switches on getRelation() throws a
			// NullPointerException for this node. That is why the public entry points are
			// overridden to return _value directly.
			super(null, null, null);
			_value = value;
		}

		@Override
		public Expression not()
		{
			// Comparison is by identity against the shared constants, so any instance other than
			// TRUE negates to TRUE.
			if (this == TRUE)
			{
				return FALSE;
			}
			else
			{
				return TRUE;
			}
		}

		@Override
		public boolean evaluateAgainstValue(Object leftValue)
		{
			return _value;
		}

		@Override
		public Element toXML()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public String toTokenString()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public String toString()
		{
			return "" + _value;
		}

		@Override
		public Expression prepend(Attribute attribute)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean matches(HasNamedValues values)
		{
			return _value;
		}

		@Override
		public boolean evaluate(HasNamedValues values)
		{
			return _value;
		}
	}

	@Override
	public Set<String> nameSet()
	{
		// Leaf nodes give the name of their left side. Compound nodes gather names from both
		// subtrees in order, with duplicates removed.
		Set<String> names = null;
		if (_left instanceof Attribute)
		{
			names = new LinkedHashSet<>(1);
			names.add(((Attribute) _left).getName());
		}
		else if (_left instanceof String)
		{
			names = new LinkedHashSet<>(1);
			names.add((String) _left);
		}
		else
		{
			names = new LinkedHashSet<>();
			if (_left instanceof Expression)
			{
				names.addAll(((Expression) _left).nameSet());
			}
			if (_right instanceof Expression)
			{
				names.addAll(((Expression) _right).nameSet());
			}
		}
		return names;
	}

	@Override
	public Object getValue(String name)
	{
		// Returns the right value of the first leaf whose left side matches the name, searching
		// left before right. NOT and AND/OR nodes delegate to their children.
		if (_left instanceof Attribute && ((Attribute) _left).getName().equals(name))
		{
			return _right;
		}
		else if (_left instanceof String && ((String) _left).equals(name))
		{
			return _right;
		}
		else if (_left instanceof Expression && ((Expression) _left).hasValue(name))
		{
			return ((Expression) _left).getValue(name);
		}
		else if (_right instanceof Expression && ((Expression) _right).hasValue(name))
		{
			return ((Expression) _right).getValue(name);
		}
		return null;
	}

	private boolean hasValue(String name)
	{
		return (_left instanceof Expression && ((Expression) _left).hasValue(name)) || (_right instanceof Expression && ((Expression) _right).hasValue(name))
				|| (_left instanceof Attribute && ((Attribute) _left).getName().equals(name)) || (_left instanceof String && ((String) _left).equals(name));
	}

	@Override
	public TableFilter.RelationalOperator getOperator()
	{
		// Only works for relations whose name also exists in TableFilter.RelationalOperator; any
		// other name throws IllegalArgumentException.
		return TableFilter.RelationalOperator.valueOf(getRelation().name());
	}

	/**
	 * A {@link RuntimeParameter} that converts the stored text into a value of its attribute when resolved.
	 */
	private static final class ExpressionValueRuntimeParameter extends RuntimeParameter<Object>
	{
		private Attribute _attribute;
		private String _text;

		private ExpressionValueRuntimeParameter(Attribute attribute, String text)
		{
			// The parameter name is built from the text, so two parameters with the same text have
			// the same name.
			super("RuntimeParameter(" + text + ")", "RuntimeParameter(" + text + ")", Object.class);
			_attribute = attribute;
			_text = text;
		}

		@Override
		public Object resolve()
		{
			return _attribute.toValue(_text);
		}

		@Override
		public String toString()
		{
			return _text;
		}
	}
}
