/*
 * A two-state button component whose text and Boolean value are stored as component properties
 * under Property.TEXT and Property.VALUE. Value listeners are registered for
 * EventType.VALUE_CHANGED, and fireEvent sends incoming value-change events to fireValueChanged
 * while passing every other event type to the base component.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.HasValue;

/**
 * A '|on/off|' selection button. Depressing the toggle button toggles
 * the state.
 */
public class ToggleButton extends Component implements HasText, HasValue<Boolean>, HasValueListeners
{
    public ToggleButton()
    {
        this(null);
    }
    
    public ToggleButton(Object text)
    {
        this(text, false);
    }
    
    public ToggleButton(Object text, boolean value)
    {
        // set style
        setStyle(Style.BUTTON);
        
        addStyle(ToggleButton.class.getSimpleName());
        // A subclass also gets its own simple class name as a style, on top of the ToggleButton
        // style, so it can be styled separately.
        if(getClass() != ToggleButton.class)
        {
            addStyle(getClass().getSimpleName());
        }

        setText(text);
        setValue(value);
        
        throw new UnsupportedOperationException("Sorry!  ToggleButton is still a work-in-progress.");
    }
    
    @Override
    public void setValue(Boolean value)
    {
        // Null is stored as false, so the VALUE property is never set to null.
        if (value == null)
        {
            value = false;
        }
        set(Property.VALUE, value);
    }
    
    @Override
    public Boolean getValue()
    {
        return getBoolean(Property.VALUE);
    }
    
    @Override
    public void setText(Object text)
    {
        set(Property.TEXT, StringUtil.toString(text));
    }
    
    @Override
    public String getText()
    {
        return getString(Property.TEXT);
    }
    
    @Override
    protected ComponentType getType()
    {
        return ComponentType.TOGGLE_BUTTON;
    }
    
    @Override
    public void addValueListener(ValueListener l)
    {
        addListener(EventType.VALUE_CHANGED, l);
    }
    
    @Override
    public void removeValueListener(ValueListener l)
    {
        removeListener(EventType.VALUE_CHANGED, l);
    }
    
    @Override
    public void fireEvent(ComponentEvent e)
    {
        // Only VALUE_CHANGED is handled here, by notifying the value listeners; every other event
        // type goes to the base component.
        switch (e.getType())
        {
            case VALUE_CHANGED:
            {
                fireValueChanged();
                break;
            }
            default:
            {
                super.fireEvent(e);
                break;
            }
        }
    }
}
