/*
 * Splits a filter string into tokens that the parser walks with a single cursor. The matches and
 * peek methods never move the cursor, while next returns the current token and always advances.
 * Reading past the end gives null or false rather than an exception.
 */
package com.ibm.si.healthcheck.filter.parser;

public class Tokenizer {

	String[] tokens;
	int pos = 0;

	public Tokenizer(String string) {
	    // Replace operators and deliminators with equivalents with surrounding spaces.
		string = string.replaceAll("\\(", " ( ");
		string = string.replaceAll("\\)", " ) ");
		string = string.replaceAll("=", " = ");
		// Padding "!" on its own means a!=b yields the tokens a, !, =, b, which Equal reads as a
		// negated comparison.
		string = string.replaceAll("!", " ! ");
		string = string.replaceAll("\\|\\|", " \\|\\| ");
		string = string.replaceAll("&&", " && ");
		// Trim first, since leading whitespace would yield an empty first token.
		tokens=string.trim().split("(\\s)+");
		
	}

	
	public boolean matches(String string) {
		boolean match=false;
		try {
			match = tokens[pos].equalsIgnoreCase(string);
		} catch (IndexOutOfBoundsException e) {
		}
		return match;
	}

	public String next() {
		String previous=null;
		try {
			previous = tokens[pos];
		} catch (IndexOutOfBoundsException e) {
		}
		pos++;
		return previous;
	}
	
	public String peek() {
		String current=null;
		try {
			current= tokens[pos];
		} catch (IndexOutOfBoundsException e) {
		}
		return current;
	}
	
	public int position(){
		return pos;
	}

}
