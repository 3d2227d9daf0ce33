package com.ibm.tenx.ui.test;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.property.TestStepType;
import com.ibm.tenx.ui.gwt.shared.value.NumberValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.util.ValueUtil;

/**
 * A test step that asks the client for a value as rendered (e.g. the height of a component in
 * pixels); the client sends it back when it reaches the step, after which later server steps can
 * read it.
 */
public class RenderedValue extends TestStep {

    private static final long serialVersionUID = 1L;

    private Value _value;

    public RenderedValue(Component target, Property property) {
        super(TestStepType.GET_RENDERED_VALUE, target, 0);
        set(Property.NAME, property.getName());
    }

    @Override
    public void fireEvent(ComponentEvent e) {
        // A value-changed event carries the client's answer to this step; any other event is
        // handled as for any step.
        if (e.getType() == EventType.VALUE_CHANGED) {
            _value = e.getEventData();
        } else {
            super.fireEvent(e);
        }
    }

    /**
     * @return the rendered value, or null if the client has not sent it yet.
     */
    public Object getValue() {
        return ValueUtil.toNative(_value);
    }

    /**
     * @return the rendered value as an int, 0 if the client has not sent it yet.
     */
    public int intValue() {
        // A number sent by the client is read directly; anything else goes through its native
        // form.
        if (_value instanceof NumberValue) {
            return ((NumberValue) _value).intValue();
        }
        Object value = getValue();
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // A string is parsed, so "42" gives 42. Text that is not an integer, such as "42.5",
        // throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    @Override
    public String toString() {
        return "RenderedValue(" + getString(Property.NAME) + " = " + getValue() + ")";
    }
}
