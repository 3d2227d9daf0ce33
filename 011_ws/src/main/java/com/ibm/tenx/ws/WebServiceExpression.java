/*
 * Parses a filter string written in prefix form, such as "and(eq(name,Bob),gt(age,30))", into a
 * tree of expressions. Each node holds a relation and up to two operands: nested expressions for
 * and and or, one nested expression for not, a single string for nn, and two strings for the other
 * relations. Malformed input raises a WebServiceException with status 400.
 */
package com.ibm.tenx.ws;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.AppMessages;

import javax.servlet.http.HttpServletResponse;

class WebServiceExpression {

	private Object _left;
	private WebServiceRelation _relation;
	private Object _right;

	private WebServiceExpression(Object left, WebServiceRelation relation, Object right) {
		_left = left;
		_relation = relation;
		_right = right;
	}

	Object getLeft() {
		return _left;
	}

	WebServiceRelation getRelation() {
		return _relation;
	}

	Object getRight() {
		return _right;
	}

	static WebServiceExpression parseExpression(String where) throws WebServiceException {
		where = where.trim();
		int index = where.indexOf("(");
		// The input must hold a "(" and end with ")"; the text before the first "(" must match an
		// enum constant exactly, case included.
		if ((index == -1) || (where.endsWith(")") == false)) {
			throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST, AppMessages.INVALID_CRITERIA.args(where));
		}
		WebServiceRelation relation = null;
		try {
			relation = WebServiceRelation.valueOf(where.substring(0, index));
		} catch (Throwable t) {
			throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST,
					AppMessages.INVALID_CRITERIA.args(where.substring(0, index)));
		}
		// Operands are the text between the first "(" and the final ")".
		String operands = where.substring(index + 1, where.length() - 1);
		Object left = null;
		Object right = null;

		switch (relation) {
		case and:
		case or: {
			// Counts unescaped parentheses to find where the first operand closes; a "(" or ")"
			// right after a backslash is not counted. Example: in "eq(a,b),ne(c,d)" the count
			// returns to zero at index 6, so left is "eq(a,b)" and the text after the comma,
			// "ne(c,d)", is parsed as right.
			int parenCounter = 0;
			int length = operands.length();
			for (int i = 0; i < length; i++) {
				if ((operands.charAt(i) == '(') && ((i == 0) || (operands.charAt(i - 1) != '\\'))) {
					parenCounter++;
				} else if ((operands.charAt(i) == ')') && ((i == 0) || (operands.charAt(i - 1) != '\\'))) {
					parenCounter--;
					if (parenCounter < 0) {
						throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST,
								AppMessages.INVALID_CRITERIA.args(operands));
					} else if (parenCounter == 0) {
						String leftSide = operands.substring(0, i + 1);
						String rightSide = operands.substring(i + 1).trim();
						if (!rightSide.startsWith(",")) {
							throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST,
									AppMessages.INVALID_CRITERIA.args(operands));
						}
						left = WebServiceExpression.parseExpression(leftSide);
						right = WebServiceExpression.parseExpression(rightSide.substring(1));
						// The break leaves the loop only after both sides are parsed, with
						// parenCounter at zero so the check below passes.
						break;
					}
				}
			}
			if (parenCounter != 0) {
				throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST,
						AppMessages.INVALID_CRITERIA.args(operands));
			}
			break;
		}
		case not:
			// not takes the whole operand text as one nested expression.
			left = WebServiceExpression.parseExpression(operands);
			break;
		case nn:
			left = operands;
			break;
		default:
			// The field name ends at the first comma, so later commas stay in the value; escaped
			// parentheses in the value are replaced by plain ones, e.g. "name,a\(b\)" gives left
			// "name" and right "a(b)".
			index = operands.indexOf(",");
			if (index == -1) {
				throw new WebServiceException(HttpServletResponse.SC_BAD_REQUEST,
						AppMessages.INVALID_CRITERIA.args(operands));
			}
			left = operands.substring(0, index);
			right = operands.substring(index + 1);
			right = StringUtil.replace((String) right, "\\(", "(");
			right = StringUtil.replace((String) right, "\\)", ")");
		}
		return new WebServiceExpression(left, relation, right);
	}

	@Override
	public String toString() {
		return "(" + _left + " " + _relation + " " + _right + ")";
	}

}
