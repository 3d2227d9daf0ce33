package com.ibm.tenx.core.format;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.util.StringUtil;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Formatter for Boolean values that can be customized to display certain values
 * for true, such as Y or Checked and certain values for false, such as N or
 * Unchecked.
 */
public class BooleanFormat extends Format {

    private String _trueDisplay;
    private String _falseDisplay;

    /**
     * Default constructor
     * <ul>
     * <li>true - display "Yes"
     * <li>false - display "No"
     * </ul>
     */
    public BooleanFormat() {
        this(CoreMessages.YES, CoreMessages.NO);
    }

    /**
     * Constructor that allows the display of true and false to be customized
     * 
     * @param trueDisplay The display for true values
     * @param falseDisplay The display for false values
     */
    public BooleanFormat(Object trueDisplay, Object falseDisplay) {
        _trueDisplay = StringUtil.toString(trueDisplay);
        _falseDisplay = StringUtil.toString(falseDisplay);
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // Null and any non-Boolean object both show the false display.
        if (obj instanceof Boolean && (Boolean)obj) {
            toAppendTo.append(_trueDisplay);
        } else {
            toAppendTo.append(_falseDisplay);
        }

        return toAppendTo;
    }

    /**
     * Display-only; parsing is not supported.
     */
    @Override
    public Object parseObject(String source, ParsePosition pos) {
        throw new UnsupportedOperationException();
    }
}
