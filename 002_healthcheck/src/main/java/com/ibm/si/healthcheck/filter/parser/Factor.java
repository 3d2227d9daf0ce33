/*
 * Parses an optionally negated operand. The operand is either a parenthesised BooleanExpression,
 * which lets "or" be grouped inside "and", or a single Equal comparison. A leading "not" or "!"
 * flips the operand's result.
 */
package com.ibm.si.healthcheck.filter.parser;

import com.ibm.si.healthcheck.Health;

import java.text.ParseException;

public class Factor extends Expression {

	Expression expression;
	boolean notExpression=false;

	public Factor(Tokenizer tokenizer) throws ParseException {

		if (tokenizer.matches("not") || tokenizer.matches("!")) {
			notExpression=true;
			tokenizer.next();
		}
		if (tokenizer.matches("(")) {
			tokenizer.next();
			expression = new BooleanExpression(tokenizer);
			// After the nested expression, the current token must be the closing parenthesis, or
			// parsing fails at that position.
			if (!tokenizer.matches(")")) {
				throw new ParseException("Unable to match ending ')'",tokenizer.position());
			}
			tokenizer.next();
		} else {
			expression = new Equal(tokenizer);
		}

	}

	@Override
	public boolean evaluate(Health h) {
		boolean b= expression.evaluate(h);
		if (notExpression){
			b=!b;
		}
		return b;
	}

}
