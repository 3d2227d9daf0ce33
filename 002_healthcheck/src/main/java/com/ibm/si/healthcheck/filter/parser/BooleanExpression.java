/*
 * Parses and evaluates the lowest-precedence level of the filter grammar: Term objects separated
 * by "or" or "||", matched case-insensitively, giving true when any term is true.
 */
package com.ibm.si.healthcheck.filter.parser;

import com.ibm.si.healthcheck.Health;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class BooleanExpression extends Expression {

	List<Expression> terms = new ArrayList<Expression>();

	public BooleanExpression(Tokenizer tokenizer) throws ParseException {
		terms.add(new Term(tokenizer));
		while (tokenizer.matches("or") || tokenizer.matches("||")) {
			tokenizer.next();
			terms.add(new Term(tokenizer));
		}

	}

	@Override
	public boolean evaluate(Health h) {
		boolean b = false;
		// Every term is evaluated, with no early exit once b becomes true.
		for (Expression term:terms) {
			b|=term.evaluate(h);
		}
			
		return b;
	}

}
