/*
 * Builds a filter tree: leaves tie an Attribute to an operator code and a value, and or/and join
 * two expressions under a new node. toString renders the tree in prefix form, each value formatted
 * by its attribute. For example, name equal to A joined by and with age greater than B gives
 * and(eq(name,A),gt(age,B)).
 */
package com.ibm.tenx.ws.client;

import java.util.Collection;

public class Expression {

	private Attribute _attribute;

	private String _operator;

	private Object _value;

	private Expression _left;

	private Expression _right;

	public Expression(Attribute attribute, String op, Object value) {
		_attribute = attribute;
		_operator = op;
		_value = value;
	}

	public Expression(Expression left, String op, Expression right) {
		_left = left;
		_right = right;
		_operator = op;
	}

	public Expression or(Expression right) {
		return new Expression(this, "or", right);
	}

	public Expression and(Expression right) {
		return new Expression(this, "and", right);
	}

	@Override
	public String toString() {
		String result = "";

		// A non-null right child marks a joined node. A leaf with a null value, as isNotNull
		// builds, prints only the attribute name.
		if (_right != null) {
			result += _operator + "(" + _left.toString() + "," + _right.toString() + ")";
		}
		else if (_value != null) {
			result += _operator + "(" + _attribute.getName() + "," + getValueString() + ")";
		}
		else {
			result += _operator + "(" + _attribute.getName() + ")";
		}
		return result;

	}

	private String getValueString() {
		// Collections, as passed to isIn, become a comma-separated list with null elements
		// skipped: elements A, null, B give "A,B", each formatted separately.
		if (_value instanceof Collection) {
			StringBuilder string = new StringBuilder();
			for (Object element : (Collection<?>)_value) {
				if (element != null) {
					if (string.length() > 0) {
						string.append(",");
					}
					string.append(_attribute.toFormattedURLParameter(element));
				}
			}
			return string.toString();
		}
		else {
			return _attribute.toFormattedURLParameter(_value);
		}
	}

}
