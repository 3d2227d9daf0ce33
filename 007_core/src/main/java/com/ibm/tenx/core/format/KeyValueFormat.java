/*
 * Displays an object by looking it up in a key-to-value map filled through setKeyValue; repeating
 * a key replaces its value. Parsing does not reverse the mapping and hands the text back as is.
 */
package com.ibm.tenx.core.format;

import com.ibm.tenx.core.util.StringUtil;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/Value pair based formatter
 */
public class KeyValueFormat extends Format {

    private Map<Object, Object> _valuesByKey;

    public KeyValueFormat() {
        _valuesByKey = new HashMap<Object, Object>();
    }

    public void setKeyValue(Object key, Object value) {
        _valuesByKey.put(key, value);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj != null) {
            String value = StringUtil.toString(_valuesByKey.get(obj));
            if (value != null)
                toAppendTo.append(value);
        }

        return toAppendTo;
    }

    /**
     * Overridden because Format's own single-argument parseObject throws ParseException when the
     * position stays at 0, and the two-argument form here never advances it.
     */
    @Override
    public Object parseObject(String source) throws ParseException {
        // parse just returns the input unchanged
        return source;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        // parse just returns the input unchanged
        return source;
    }
}
