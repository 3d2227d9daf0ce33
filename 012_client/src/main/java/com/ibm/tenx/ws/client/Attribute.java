/*
 * Names a field that query filters can test and builds Expression leaves from it. Each comparison
 * method pairs this attribute with a short operator code and the given value. Expression later
 * renders that value through toFormattedURLParameter.
 */
package com.ibm.tenx.ws.client;

import com.ibm.tenx.ws.client.util.StringUtil;

public class Attribute {

	private String _attributeName;

	private Relationship _relation;

	public Attribute(String name) {
		_attributeName = name;
	}

	public Attribute(String name, Relationship mapping) {
		_attributeName = name;
		_relation = mapping;
	}

	/**
	 * Delegates to the other attribute so its class decides how the chain is built. With plain
	 * attributes, "customer".append("name") yields "customer.name". The chained attribute carries
	 * no Relationship.
	 */
	public Attribute append(Attribute other) {
		return other.createAttributeChain(this);
	}

	protected Attribute createAttributeChain(Attribute attribute) {
		return new Attribute(attribute.getName() + "." + getName());
	}

	public Expression contains(Object value) {
		return new Expression(this, "con", value);
	}

	public Expression endsWith(Object value) {
		return new Expression(this, "ew", value);
	}

	public Expression isIn(Object value) {
		return new Expression(this, "in", value);
	}

	public Expression isNotIn(Object value) {
		return new Expression(this, "nin", value);
	}

	/**
	 * Passes a null value, so Expression renders this as "nn(name)" with no value argument.
	 */
	public Expression isNotNull() {
		return new Expression(this, "nn", null);
	}

	public Expression isNotEquals(Object value) {
		return new Expression(this, "ne", value);
	}

	public Expression isEqualTo(Object value) {
		return new Expression(this, "eq", value);
	}

	public Expression isLessThanOrEqualTo(Object value) {
		return new Expression(this, "le", value);
	}

	public Expression isLessThan(Object value) {
		return new Expression(this, "lt", value);
	}

	public Expression isGreaterThan(Object value) {
		return new Expression(this, "gt", value);
	}

	public Expression isGreaterThanOrEqualTo(Object value) {
		return new Expression(this, "ge", value);
	}

	public String getName() {
		return _attributeName;
	}

	public Relationship getMapping() {
		return _relation;
	}

	/**
	 * Hook that Expression calls for every value, including each element of a collection;
	 * subclasses can override it to change how values appear.
	 */
	protected String toFormattedURLParameter(Object value) {
		return StringUtil.toURLParameter(value);
	}

	public Expression startsWith(Object value) {
		return new Expression(this, "sw", value);
	}
}
