package com.ibm.tenx.core.util;

import com.ibm.icu.util.Currency;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.xml.Element;

import java.util.Date;

/**
 * An amount of money: a number with its currency and, optionally, the date the amount applies to
 * (for conversions). It is a Number, so number formats and fields accept it; the currency and
 * date may be null.
 * <p>
 * The web service client library has its own CurrencyValue (com.ibm.tenx.ws.client), which holds
 * the currency as its code and reads the value and date from text; the two meet in the XML and
 * JSON forms written here: the attributes or properties "value", "currency" and "date".
 */
public class CurrencyValue extends Number {

    private static final long serialVersionUID = 1L;

    private Currency _currency;
    /**
     * May be null. The numeric accessors then return 0, so a value-less amount formats as zero.
     */
    private Number _value;
    private Date _date;

    public CurrencyValue(Currency currency, Number value) {
        this(currency, value, null);
    }

    public CurrencyValue(Currency currency, Number value, Date date) {
        _currency = currency;
        _value = value;
        _date = date;
    }

    public Currency getCurrency() {
        return _currency;
    }

    public void setCurrency(Currency currency) {
        _currency = currency;
    }

    /**
     * Returns the ISO 4217 code of the currency, or null if there is no currency.
     */
    public String getCurrencyCode() {
        return _currency == null ? null : _currency.getCurrencyCode();
    }

    public Number getValue() {
        return _value;
    }

    public Date getDate() {
        return _date;
    }

    public void setDate(Date date) {
        _date = date;
    }

    @Override
    public int intValue() {
        return _value == null ? 0 : _value.intValue();
    }

    @Override
    public long longValue() {
        return _value == null ? 0L : _value.longValue();
    }

    @Override
    public float floatValue() {
        return _value == null ? 0F : _value.floatValue();
    }

    @Override
    public double doubleValue() {
        return _value == null ? 0D : _value.doubleValue();
    }

    /**
     * Returns the value as an XML element with the given name and the attributes "value",
     * "currency" (the ISO 4217 code) and "date" (ISO 8601 in the current context's time zone);
     * absent parts are left out.
     */
    public Element toXML(String name) {
        Element e = new Element(name);
        if (_value != null) {
            // The Number's own toString is written, so a BigDecimal keeps its scale ("10.50").
            e.setAttribute("value", _value.toString());
        }
        if (_currency != null) {
            e.setAttribute("currency", _currency.getCurrencyCode());
        }
        if (_date != null) {
            // Needs a current Context whenever a date is present.
            e.setAttribute("date", DateUtil.toISO8601(_date, Context.currentContext().getTimeZone()));
        }
        return e;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CurrencyValue)) {
            return false;
        }
        CurrencyValue that = (CurrencyValue)o;
        return ObjectUtil.equals(_value, that._value) && ObjectUtil.equals(_currency, that._currency)
            && ObjectUtil.equals(_date, that._date);
    }

    @Override
    public int hashCode() {
        // The date is left out, and the value is cut to its integer part, so USD 10.75 and USD
        // 10.20 get the same hash.
        return (_currency == null ? 0 : _currency.hashCode()) * 31 + (int)doubleValue();
    }

    /**
     * Returns the currency code and the value, such as "USD 10.50".
     */
    @Override
    public String toString() {
        // Without a value this gives "USD " with a trailing space. Without a currency it gives
        // only the value, and with neither it gives "".
        return (_currency == null ? "" : _currency.getCurrencyCode() + " ") + (_value == null ? "" : _value);
    }
}
