/*
 * Holds a currency code, an amount and an optional date, keeping the raw objects and converting
 * them only when read.
 */
package com.ibm.tenx.ws.client;

import com.ibm.tenx.ws.client.util.DateUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

public class CurrencyValue {

	private String _currency;
	private Object _value;
	/**
	 * Typed as Object because the constructors take a String, Date or Timestamp; getDate
	 * normalizes it on read.
	 */
	private Object _date;

	public CurrencyValue(String currency, Object value, String date) {
		_currency = currency;
		_value = value;
		_date = date;
	}

	public CurrencyValue(String currency, Object value, Date date) {
		_currency = currency;
		_value = value;
		_date = date;
	}

	public CurrencyValue(String currency, Object value, Timestamp date) {
		_currency = currency;
		_value = value;
		_date = date;
	}

	public String getCurrency() {
		return _currency;
	}

	public BigDecimal getValue() {
		// Goes through toString, so any value whose text is a decimal number works; other text
		// throws NumberFormatException.
		return new BigDecimal(_value.toString());
	}

	public Date getDate() throws ParseException {
		if (_date != null) {
			if (_date instanceof Date) {
				return (Date)_date;
			}
			else if (_date instanceof Timestamp) {
				return new Date(((Timestamp)_date).getTime());
			}
			else {
				// Any other stored object is parsed from its text by DateUtil.parseDate, and its
				// ParseException reaches the caller.
				return DateUtil.parseDate(_date.toString());
			}
		}
		else {
			return null;
		}
	}
	
	@Override
	public String toString() {
		// Joins with no separator: currency "USD" and value 12.5 give "USD12.5", and a null part
		// is left out.
		StringBuffer sb = new StringBuffer();
		if (_currency != null) {
			sb.append(_currency);
		}
		if (_value != null) {
			sb.append(_value);
		}
		return sb.toString();
	}
}
