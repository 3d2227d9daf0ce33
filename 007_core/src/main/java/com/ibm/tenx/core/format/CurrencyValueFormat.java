/*
 * A CurrencyValue whose currency is set gets a format for the configured precision and scale,
 * cached per currency in a map. Anything else, including values with no currency, goes to the
 * default format, which also handles all parsing.
 */
package com.ibm.tenx.core.format;

import com.ibm.icu.util.Currency;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.util.CurrencyValue;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;

/**
 * Formatter for CurrencyValue values, using the current context's format for each value's currency
 */
public class CurrencyValueFormat extends Format {

    private Format _defaultFormat;
    private Map<Currency, Format> _formatsByCurrency;
    private int _precision;
    private int _scale;

    public CurrencyValueFormat(Format defaultFormat, int precision, int scale) {
        _formatsByCurrency = new HashMap<Currency, Format>();
        _defaultFormat = defaultFormat;
        _precision = precision;
        _scale = scale;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // A null value appends nothing.
        if (obj == null)
            return toAppendTo;

        if (obj instanceof CurrencyValue && ((CurrencyValue)obj).getCurrency() != null) {

            CurrencyValue cv = (CurrencyValue)obj;
            Currency currency = cv.getCurrency();

            // get an existing format or create a new one
            Format format = _formatsByCurrency.get(currency);
            // Built on the first sight of a currency and reused afterwards, so each currency keeps
            // the format from whichever context was current then.
            if (format == null) {
                format = Context.currentContext().getCurrencyFormat(_precision, _scale, currency);
                _formatsByCurrency.put(currency, format);
            }

            return format.format(obj, toAppendTo, pos);
        }

        return _defaultFormat.format(obj, toAppendTo, pos);
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return _defaultFormat.parseObject(source, pos);
    }

}
