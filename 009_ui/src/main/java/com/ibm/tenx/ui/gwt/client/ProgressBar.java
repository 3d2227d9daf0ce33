/*
 * Renders a progress bar as an outer panel holding a fill panel and a text label, driven by
 * property updates pushed through set. TEXT goes to the label, VALUE sets the fill width as a
 * percentage and records the integer, COLOR becomes the fill's background, and any other property
 * is applied to the outer panel by WidgetUtil. The widget holds no child components: the list
 * queries return null and the indexed add, remove and update calls throw
 * UnsupportedOperationException.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasValue;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class ProgressBar extends com.google.gwt.user.client.ui.FlowPanel implements IComponent, HasValue<Integer> {

    private FlowPanel _progressPanel;
    private Label _label;
    /**
     * Last value set through set(VALUE) or setValue; null until one of them runs.
     */
    private Integer _value;

    public ProgressBar(ComponentValues values) {
        _progressPanel = new FlowPanel();
        _progressPanel.setStyleName("Progress");
        
        // The fill panel is added before the label, so the label follows it in the outer panel.
        add(_progressPanel);
        
        _label = new Label("");
        _label.setStyleName("ProgressBarLabel");
        
        add(_label);
    }

    @Override
    public String getID() {
        return getElement().getId();
    }

    @Override
    public void set(Property property, Value value) {
        if (property == Property.TEXT) {
            _label.setText(ValueUtil.getString(value));
        }
        else if (property == Property.VALUE) {
            // The number is used as a percentage without clamping, so 40 gives a width of "40%"
            // and 150 gives "150%".
            int percentComplete = ValueUtil.getInt(value, 0);
            _progressPanel.setWidth(percentComplete + "%");
            setValue(percentComplete, true);
        }
        else if (property == Property.COLOR) {
            WidgetUtil.set(_progressPanel, Property.BACKGROUND_COLOR, value);
        }
        else {
            WidgetUtil.set(this, property, value);
        }
    }

    @Override
    public List<IComponent> getComponents() {
        return null;
    }

    @Override
    public List<IComponent> getComponents(boolean recursive) {
        return null;
    }

    @Override
    public void add(IComponent component, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Property property, int index, Value value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(Property property, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void update(Property property, int index, Value value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void put(Property property, String key, Value value) {
        WidgetUtil.put(this, property, key, value);
    }

    @Override
    public void remove(Property property, String key) {
        WidgetUtil.remove(this, property, key);
    }

    /**
     * Event enabling is not tracked; isEnabled reports false for every event type.
     */
    @Override
    public void setEventEnabled(EventType eventType, boolean enabled) {
    }

    @Override
    public boolean isEnabled(EventType eventType) {
        return false;
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Integer> handler) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Integer getValue() {
        return _value;
    }

    @Override
    public void setValue(Integer value) {
        setValue(value, false);
    }

    /**
     * Only records the value; fireEvents is not acted on and addValueChangeHandler throws, so no
     * change event is raised from here.
     */
    @Override
    public void setValue(Integer value, boolean fireEvents) {
        this._value = value;
    }
}
