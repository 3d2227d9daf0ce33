/*
 * Filter node that accepts every Health, ignoring its argument.
 */
package com.ibm.si.healthcheck.filter.parser;

import com.ibm.si.healthcheck.Health;

public class TrueExpression extends Expression {

	public TrueExpression() {

	}

	@Override
	public boolean evaluate(Health h) {
		return true;
	}

}
