package com.ibm.tenx.core.format;

import com.ibm.tenx.core.util.StringUtil;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.HashMap;
import java.util.Map;

/**
 * Formatter for enumerated types
 *
 * @param <E> The enum type
 */
public class EnumFormat<E extends Enum<?>> extends Format {

    private Map<String, String> _displayValuesByConstant = new HashMap<String, String>();

    /**
     * Creates a format for the given enum class.
     * <ul>
     * <li>Display values are labels created from the constant names, keyed by the constants'
     * toString() form.
     * </ul>
     * 
     * @param enumClass The enum class to use
     */
    public EnumFormat(Class<E> enumClass) {
        for (E e : enumClass.getEnumConstants()) {
            // Keyed by toString() but labelled from name(), so an enum with a custom toString is
            // still looked up by the text format receives.
            _displayValuesByConstant.put(e.toString(), StringUtil.toString(StringUtil.createLabel(e.name())));
        }
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj != null) {
            // Values that are not constants of this enum append nothing.
            String displayValue = _displayValuesByConstant.get(obj.toString());
            if (displayValue != null)
                toAppendTo.append(displayValue);
        }

        return toAppendTo;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        throw new UnsupportedOperationException();
    }
}
