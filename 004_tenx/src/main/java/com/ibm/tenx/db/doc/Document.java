package com.ibm.tenx.db.doc;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A document: named field values, kept in the order they were set.
 */
public class Document {

	/**
	 * A LinkedHashMap keeps fields in the order they were first set. Setting a field again keeps
	 * its place.
	 */
	private final Map<String, Object> _values = new LinkedHashMap<String, Object>();

	public Object getValue(String field) {
		return _values.get(field);
	}

	public void setValue(String field, Object value) {
		_values.put(field, value);
	}

	/**
	 * A missing field reads as 0.
	 */
	public int getInt(String field) {
		Object value = _values.get(field);
		if (value == null) {
			return 0;
		}
		// Any other value is parsed from its text, so "42" reads as 42 and "4.2" throws
		// NumberFormatException. A Long beyond int range is cut down by intValue.
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
	}

	/**
	 * This is the live map, not a copy, so Update can change values in place.
	 */
	Map<String, Object> getValues() {
		return _values;
	}

	@Override
	public String toString() {
		return _values.toString();
	}
}
