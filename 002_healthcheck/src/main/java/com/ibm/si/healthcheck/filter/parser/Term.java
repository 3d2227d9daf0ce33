/*
 * Parses Factor objects joined by "and" or "&&", so "and" binds tighter than "or"; evaluates true
 * only when every factor is true.
 */
package com.ibm.si.healthcheck.filter.parser;

import com.ibm.si.healthcheck.Health;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class Term extends Expression {

	List<Expression> factors = new ArrayList<Expression>();

	public Term(Tokenizer tokenizer) throws ParseException {
		factors.add(new Factor(tokenizer));
		while (tokenizer.matches("and") || tokenizer.matches("&&")) {
			tokenizer.next();
			factors.add(new Factor(tokenizer));
		}

	}

	@Override
	public boolean evaluate(Health h) {
		// The first factor is evaluated again in the loop, which does not change the AND result.
		boolean b= factors.get(0).evaluate(h);
		for (Expression factor:factors) {
			b&=factor.evaluate(h);
		}
		
		return b;
	}

}
