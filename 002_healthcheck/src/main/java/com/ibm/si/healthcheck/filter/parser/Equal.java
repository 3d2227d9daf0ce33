/*
 * Parses one comparison of the form field = value or field ! = value and tests a Health entry
 * against it. The field token is matched case-insensitively against Health.Field names, and the
 * value is compared as text with equalsIgnoreCase.
 */
package com.ibm.si.healthcheck.filter.parser;

import com.ibm.si.healthcheck.Health;
import com.ibm.si.healthcheck.Health.Field;

import java.text.ParseException;

public class Equal extends Expression {

	Field field;
	String value = "";
	boolean not = false;

	public Equal(Tokenizer tokenizer) throws ParseException {

		String param = tokenizer.next();
		if (param == null) {
			throw new ParseException("No value found for field for equal", tokenizer.position());
		}
		param = param.replaceAll("_", " ");
		field = parseField(param);
		if (field == null) {
			throw new ParseException("Unable to match beginning field for equal:" + param, tokenizer.position());
		}
		if (tokenizer.matches("!")){
			tokenizer.next();
			not=true;
		}

		if (tokenizer.matches("=")) {
			tokenizer.next();
			param = tokenizer.next();
			if (param == null) {
				throw new ParseException("No value found for value for equal", tokenizer.position());
			}
			// Underscores become spaces because the tokenizer splits on whitespace; for example
			// the token disk_full is compared against "disk full".
			param = param.replaceAll("_", " ");
			value = param;
		} else {
			throw new ParseException("Unable to match equality", tokenizer.position());
		}

	}

	@Override
	public boolean evaluate(Health h) {
		Object fieldValue = h.get(field);
		boolean b = false;
		// When the Health has no value for the field, the result is false, even for a negated
		// comparison.
		if (fieldValue != null) {
			b = fieldValue.toString().equalsIgnoreCase(value);
			if (not) {
				b=!b;
			}
		}
		return b;
	}

	private Field parseField(String fieldName) {
		for (Field field : Field.values()) {
			if (fieldName.equalsIgnoreCase(field.name()))
				return field;
		}
		return null;
	}

}
