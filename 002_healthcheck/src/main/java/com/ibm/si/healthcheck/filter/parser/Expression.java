/*
 * Base of every filter tree node; evaluate tests one Health.
 */
package com.ibm.si.healthcheck.filter.parser;

import com.ibm.si.healthcheck.Health;

public abstract class Expression {

    public abstract boolean evaluate(Health h);
}
