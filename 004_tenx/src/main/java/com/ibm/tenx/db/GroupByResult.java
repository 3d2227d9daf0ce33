/*
 * Holds one group's row from a group-by query in two string-keyed maps. Group-by values are keyed
 * by attribute name. Aggregate values are keyed as OPERATOR(name), or OPERATOR(*) when the
 * aggregation has no attribute. Every aggregate setter and getter builds its key through getKey,
 * so a value stored with an Aggregation can be read back with an operator plus an Attribute or a
 * plain name. The no-argument accessors such as getCount instead take any key starting with the
 * operator's prefix.
 */
package com.ibm.tenx.db;

import com.ibm.tenx.db.metadata.Attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the result of a group by query, including the unique group by
 * values (such as state = 'VT') as well as all the values produced by the
 * aggregation (such as count = 1).
 * 
 */
public class GroupByResult {

	private Map<String, Object> _groupByValues = new HashMap<String, Object>();
	private Map<String, Object> _aggregateValues = new HashMap<String, Object>();

	public void setValue(Attribute attribute, Object value) {
		setValue(attribute.getName(), value);
	}

	/**
	 * Attribute-based and name-based values share this map, so an attribute and a string with the
	 * same name overwrite each other.
	 */
	public void setValue(String name, Object value) {
		_groupByValues.put(name, value);
	}

	public void setValue(Aggregation aggregation, Object value) {
		_aggregateValues.put(getKey(aggregation), value);
	}

	public Object getValue(Attribute attribute) {
		return getValue(attribute.getName());
	}

	public Object getValue(String name) {
		return _groupByValues.get(name);
	}

	public Object getValue(Aggregation aggregation) {
		return getValue(aggregation.getOperator(), aggregation.getAttribute());
	}

	public Object getValue(Operator operator, Attribute attribute) {
		// A null attribute is passed on as a null name, which getKey turns into "*", matching an
		// aggregation built without an attribute.
		if (attribute == null) {
			return getValue(operator, (String) null);
		} else {
			return getValue(operator, attribute.getName());
		}
	}

	public Object getValue(Operator operator, String name) {
		return _aggregateValues.get(getKey(operator, name));
	}

	private static String getKey(Aggregation aggregation) {
		if (aggregation.getAttribute() == null) {
			return getKey(aggregation.getOperator(), null);
		} else {
			return getKey(aggregation.getOperator(), aggregation.getAttribute().getName());
		}
	}

	/**
	 * For example, COUNT with a null name gives "COUNT(*)", and SUM with "amount" gives
	 * "SUM(amount)".
	 */
	private static String getKey(Operator operator, String name) {
		StringBuffer key = new StringBuffer();
		key.append(operator.name());
		key.append("(");
		if (name != null) {
			key.append(name);
		} else {
			key.append("*");
		}
		key.append(")");
		return key.toString();
	}

	public Number getCount() {
		return (Number) getFirstAggregate(Operator.COUNT);
	}

	public Object getMin() {
		return getFirstAggregate(Operator.MIN);
	}

	public Object getMax() {
		return getFirstAggregate(Operator.MAX);
	}

	public Number getSum() {
		return (Number) getFirstAggregate(Operator.SUM);
	}

	public Number getAvg() {
		return (Number) getFirstAggregate(Operator.AVG);
	}

	public Number getCount(Attribute attribute) {
		return (Number) getValue(Operator.COUNT, attribute);
	}

	public Object getMin(Attribute attribute) {
		return getValue(Operator.MIN, attribute);
	}

	public Object getMax(Attribute attribute) {
		return getValue(Operator.MAX, attribute);
	}

	public Number getSum(Attribute attribute) {
		return (Number) getValue(Operator.SUM, attribute);
	}

	public Number getAvg(Attribute attribute) {
		return (Number) getValue(Operator.AVG, attribute);
	}

	/**
	 * HashMap iteration order is unspecified, so if both SUM(a) and SUM(b) are stored, which one
	 * is returned is not fixed. If no key matches, this throws IllegalArgumentException rather
	 * than returning null.
	 */
	private Object getFirstAggregate(Operator operator) {
		String prefix = operator.name() + "(";
		for (String key : _aggregateValues.keySet()) {
			if (key.startsWith(prefix)) {
				return _aggregateValues.get(key);
			}
		}
		throw new IllegalArgumentException("No aggregate values found for operator: " + operator);
	}
}
