package com.ibm.tenx.ws;

/**
 * Operators for filter expressions; a suffix i marks the case-insensitive form.
 */
public enum WebServiceRelation {

	and, // and(expr, expr)
	con, // con(str, str)
	coni, // coni(str, str)
	eq, // eq(str, str)
	eqi, // eqi(str, str)
	ew, // ew(str, str)
	ewi, // ewi(str, str)
	ge, // ge(date|number, date|number)
	gt, // gt(date|number, date|number)
	/**
	 * The right operand holds the value list.
	 */
	in, // in(str, str) = {val1, val2, val3}
	le, // le(date|number, date|number)
	lt, // lt(date|number, date|number)
	ne, // ne(str, str)
	nei, // nei(str, str)
	ncon, // ncon(str, str)
	nconi, // nconi(str, str)
	nin, // nin(str, str) = {val1, val2, val3}
	nn, // nn(str)
	not, // not(expr)
	or, // or(expr, expr)
	sw, // sw(str, str)
	swi; // swi(str, str)

}
