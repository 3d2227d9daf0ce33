/*
 * Parses report filter expressions with Tokenizer and BooleanExpression and evaluates them against
 * findings built from a test name and a numeric severity. Covers the operators and, or and not,
 * parentheses, = and !=, and expressions rejected while parsing.
 */
package com.ibm.si.healthcheck.filter.parser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.si.healthcheck.Health;

import java.text.ParseException;

import org.junit.Test;

/** The filter expressions of reports=name:filter. */
public class FilterExpressionTest {

	private static Health health(String testName, int severity) {
		Health h = new Health();
		h.setTestName(testName);
		h.setSeverity(severity);
		return h;
	}

	private static boolean keeps(String expr, Health h) throws ParseException {
		// Parsing happens in the constructor, so a bad expression throws before evaluate is
		// reached.
		return new BooleanExpression(new Tokenizer(expr)).evaluate(h);
	}

	@Test
	public void andOrNotAndParenthesesCombine() throws ParseException {
		Health severeLog = health("Log Scanner", 3);
		Health errorConfig = health("Config Scanner", 2);
		// The underscore matches the space in the test name: Config_Scanner excludes the finding
		// named Config Scanner.
		String expr = "Severity=SEVERE&&!(TestName=Config_Scanner)";
		assertTrue(keeps(expr, severeLog));
		assertFalse(keeps(expr, errorConfig));
		// Keywords and severity names are accepted in lower case, and spaces around = are allowed.
		assertTrue(keeps("severity = error or TestName=Log_Scanner", errorConfig));
		assertTrue(keeps("TestName!=Config_Scanner", severeLog));
		assertFalse(keeps("TestName!=Config_Scanner", errorConfig));
		// an unset field matches neither = nor !=
		assertFalse(keeps("Location!=x", severeLog));
	}

	@Test
	public void expressionMayStartWithAParenthesis() throws ParseException {
		assertTrue(keeps("(Severity=SEVERE)", health("Log Scanner", 3)));
	}

	@Test(expected = ParseException.class)
	public void unknownFieldIsRejected() throws ParseException {
		// The exception comes from the constructor alone; nothing is evaluated.
		new BooleanExpression(new Tokenizer("Colour=red"));
	}

	@Test(expected = ParseException.class)
	public void unclosedParenthesisIsRejected() throws ParseException {
		new BooleanExpression(new Tokenizer("(Severity=SEVERE"));
	}
}
