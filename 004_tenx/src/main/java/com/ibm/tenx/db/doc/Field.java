package com.ibm.tenx.db.doc;

/**
 * A document field by name, from which selection conditions are built, e.g.
 * <code>Field.named("name").isEqualTo("ORDER_SEQ")</code>.
 */
public final class Field {

	private final String _name;

	private Field(String name) {
		_name = name;
	}

	public static Field named(String name) {
		return new Field(name);
	}

	public String getName() {
		return _name;
	}

	public Condition isEqualTo(Object value) {
		// A leaf condition: a field and a value, with no child conditions.
		return new Condition(this, value, null, null);
	}

	/**
	 * A condition a document either meets or not. Numbers compare by value, so an int and a long
	 * holding the same number are equal.
	 */
	public static final class Condition {
		private final Field _field;
		private final Object _value;
		private final Condition _left;
		private final Condition _right;

		private Condition(Field field, Object value, Condition left, Condition right) {
			_field = field;
			_value = value;
			_left = left;
			_right = right;
		}

		public Condition and(Condition that) {
			// A conjunction node has no field, only two children. matches() recognises it by its
			// null field.
			return new Condition(null, null, this, that);
		}

		boolean matches(Document doc) {
			if (_field == null) {
				// The right side is not evaluated when the left side fails.
				return _left.matches(doc) && _right.matches(doc);
			}
			Object actual = doc.getValue(_field.getName());
			if (actual instanceof Number && _value instanceof Number) {
				// Both values are compared as doubles, so Integer 5 matches Long 5L. Longs above
				// 2^53 can round to the same double and compare equal.
				return ((Number) actual).doubleValue() == ((Number) _value).doubleValue();
			}
			// A missing field matches only isEqualTo(null).
			return actual == null ? _value == null : actual.equals(_value);
		}
	}
}
