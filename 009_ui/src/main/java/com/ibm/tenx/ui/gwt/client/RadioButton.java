/*
 * Wraps a GWT radio button and an optional label component in a grid, placing the label on the
 * side named by TEXT_LOCATION. The constructor wires the input's id, name and ARIA attributes, set
 * applies pushed properties, and relayout rebuilds the grid once attached. A click on the grid or
 * label selects the radio, sets the SELECTED style and aria-checked, clears them on other radios
 * of the same group and fires value-changed when the state differs from the baseline in
 * _originalValue. getUpdatedProperties reports VALUE only when it moved from that baseline and
 * then resets it. In text-only style, focus goes to the label instead of the input.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.EventTarget;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.UIObject;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RadioButton extends Grid implements IComponent, Updatable, ClickHandler, FocusHandler, BlurHandler, Focusable, HasEnabled, HasValue<Boolean>, LabelListener, HasDragText {

    /**
     * Inner GWT radio that holds the checked state; getValue, setValue and isEnabled read and
     * write it.
     */
    private MyRadioButton _rb;
    private Label _label;
    /**
     * Baseline checked state for change detection, set from VALUE pushes and reset whenever
     * getUpdatedProperties reports a change.
     */
    private boolean _originalValue;
    /**
     * Tracked both by explicit setFocus and removeFocus calls and by focus and blur events from
     * the input or label.
     */
    private boolean _hasFocus;
    private Element _inputElement;

    private EventSupport _eventSupport = new EventSupport();
    private ValueChangedSupport _valueChangedSupport;

    private String _textPosition;
    /**
     * True when the STYLE value contains "text_only"; it moves focus handling to the label and
     * filters clicks.
     */
    private boolean _textOnly;

    private String _groupName;
    private String _dragText;

    RadioButton(ComponentValues values) {
        _groupName = values.getString(Property.GROUP_NAME);

        _rb = new MyRadioButton(this, _groupName);
        _rb.addFocusHandler(this);
        _rb.addBlurHandler(this);
        _valueChangedSupport = new ValueChangedSupport(this);

        // _rb is rendered as a span holding the input element and a GWT label
        Element spanElement = _rb.getElement();
        
        WidgetUtil.setRole(spanElement, "radio");
        
        // The id derives from the component id and the input tag, e.g. "abc" becomes "abc_INPUT".
        // The name attribute is the group name, or that same id when there is no group.
        _inputElement = spanElement.getFirstChildElement();
        _inputElement.setId(values.getId() + "_" + _inputElement.getTagName().toUpperCase());
        WidgetUtil.setAttribute(_inputElement, "name", _groupName != null ? _groupName : _inputElement.getId());
        // When GWT renders its own label, it gets the for link and the LABEL text but is hidden
        // with display none; any visible text comes from the label component placed by relayout.
        if (spanElement.getChildCount() > 1) {
            com.google.gwt.dom.client.Element gwtLabel = (Element) spanElement.getChild(1);
            gwtLabel.setAttribute("for", _inputElement.getId());
            gwtLabel.setInnerHTML(values.getValue(Property.LABEL).toString());
            gwtLabel.getStyle().setDisplay(Style.Display.NONE);
        }

        Value labelValue = values.getValue(Property.COMPONENT);
        // Starts unchecked for assistive technology regardless of VALUE; updateStyle later
        // rewrites it from the checked state.
        setAriaChecked("false");
        if (labelValue != null) {
            set(Property.COMPONENT, labelValue);
            spanElement.setAttribute("aria-labelledby", _label.getID());
            _label.getElement().setAttribute("aria-label", values.getValue(Property.LABEL).toString());
        }
    }
    
    String getGroupName() {
        return _groupName;
    }

    @Override
    public void set(Property property, Value value) {
        if (property == Property.ALTERNATIVE_TEXT) {
            _dragText = ValueUtil.getString(value);
        }
        else if (property == Property.COMPONENT) {
            // The label is built by the component factory from nested ComponentValues and cast to
            // Label; its for attribute points at the input, and this object becomes its listener
            // for clicks, keys, focus and blur.
            _label = (Label) ComponentFactory.getInstance().createIComponent((ComponentValues) value);
            WidgetUtil.setAttribute(_label, "for", _inputElement.getId());
            _label.setListener(this);
            updateLabelFocusability();
            // relayout does nothing while detached; onLoad repeats it once the widget is attached.
            relayout();
        }
        else if (property == Property.GROUP_NAME) {
            // Only a real change renames the GWT radio; _groupName also decides which sibling
            // radios lose SELECTED on a click.
            if (!WidgetUtil.equals(_rb.getName(), ValueUtil.getString(value))) {
                _groupName = ValueUtil.getString(value);
                _rb.setName(_groupName);
            }
        }
        else if (property == Property.MOUSEOVER_PANEL) {
            _rb.set(property, value);
        }
        else if (property == Property.VALUE_CHANGED_MODE) {
            _valueChangedSupport.set(property, value);
        }
        else if (property == Property.TEXT_LOCATION) {
            _textPosition = ValueUtil.getString(value);
            relayout();
        }
        else {
            // STYLE and VALUE are noted here and then still fall through to WidgetUtil.set like
            // every other property.
            if (property == Property.STYLE) {
                String style = ValueUtil.getString(value);
                // Case-insensitive substring test: "myStyle TEXT_ONLY" turns text-only on, "plain"
                // turns it off.
                _textOnly = style != null && style.toLowerCase().indexOf("text_only") != -1;
                updateLabelFocusability();
            }
            else if (property == Property.VALUE) {
                // A pushed value becomes the new baseline, so getUpdatedProperties does not echo
                // it back; restoreValue takes the same path.
                _originalValue = ValueUtil.getBoolean(value);
            }
            WidgetUtil.set(this, property, value);
        }
    }

    /**
     * The label accepts user focus only in text-only style while enabled; otherwise it can be
     * focused programmatically only. Does nothing before a label exists.
     */
    private void updateLabelFocusability() {
        if (_label != null) {
            if (_textOnly && isEnabled()) {
                _label.setReceiveProgrammaticFocusOnly(false);
            }
            else {
                _label.setReceiveProgrammaticFocusOnly(true);
            }
        }
    }
    
    @Override
    protected void onLoad() {
        relayout();
        super.onLoad();
    }
    
    private void relayout() {
        if (!isAttached()) {
            return;
        }
        
        int rows = 0;
        int cols = 0;
        int rbRow = 0;
        int rbCol = 0;
        int labelRow = 0;
        int labelCol = 0;

        // Each branch picks the grid size and cells: north puts the label in row 0 above the
        // radio, south below it, east in column 1 after it, west in column 0 before it; without a
        // label each of these branches yields a single cell.
        if (_textPosition.equalsIgnoreCase("north")) {
            if (_label == null) {
                rows = 1;
                cols = 1;
                rbRow = 0;
                rbCol = 0;
                labelRow = 0;
                labelCol = 0;
            }
            else {
                rows = 2;
                cols = 1;
                rbRow = 1;
                rbCol = 0;
                labelRow = 0;
                labelCol = 0;
            }
        }
        else if (_textPosition.equalsIgnoreCase("south")) {
            if (_label == null) {
                rows = 1;
                cols = 1;
                rbRow = 0;
                rbCol = 0;
                labelRow = 0;
                labelCol = 0;
            }
            else {
                rows = 2;
                cols = 1;
                rbRow = 0;
                rbCol = 0;
                labelRow = 1;
                labelCol = 0;
            }
        }
        else if (_textPosition.equalsIgnoreCase("east")) {
            if (_label == null) {
                rows = 1;
                cols = 1;
                rbRow = 0;
                rbCol = 0;
                labelRow = 0;
                labelCol = 0;
            }
            else {
                rows = 1;
                cols = 2;
                rbRow = 0;
                rbCol = 0;
                labelRow = 0;
                labelCol = 1;
            }
        }
        else if (_textPosition.equalsIgnoreCase("west")) {
            if (_label == null) {
                rows = 1;
                cols = 1;
                rbRow = 0;
                rbCol = 0;
                labelRow = 0;
                labelCol = 0;
            }
            else {
                rows = 1;
                cols = 2;
                rbRow = 0;
                rbCol = 1;
                labelRow = 0;
                labelCol = 0;
            }
        }
        
        // Clears the old cells and their widgets before resizing, so repeated relayouts rebuild
        // the grid from scratch.
        clear(true);
        resize(rows, cols);
        
        // Marks the layout grid as presentation so assistive technology sees only the radio and
        // label roles.
        WidgetUtil.setRole(this, "presentation");
        setWidget(rbRow, rbCol, _rb);
        
        if (_label != null) {
            setWidget(labelRow, labelCol, _label);
        }
    }

    @Override
    public List<IComponent> getComponents() {
        return getComponents(false);
    }

    /**
     * The recursive flag makes no difference; the result is a one-element list with the label, or
     * null when there is none.
     */
    @Override
    public List<IComponent> getComponents(boolean recursive) {
        if (_label == null) {
            return null;
        }
        
        List<IComponent> components = new ArrayList<IComponent>(1);
        components.add(_label);
        return components;
    }

    @Override
    public Object getOriginalValue(Property property) {
        if (property == Property.VALUE) {
            return _originalValue;
        }
        return null;
    }

    @Override
    public void setOriginalValue(Property property, Value value) {
        if (property == Property.VALUE) {
            _originalValue = ValueUtil.getBoolean(value);
        }
    }

    @Override
    public Map<Property, Value> getUpdatedProperties() {
        // Example: baseline false, user checks the radio, so this returns {VALUE: true} and moves
        // the baseline to true; a second call then returns null until the state changes again.
        boolean currentValue = _rb.getValue();
        if (_originalValue == currentValue) {
            return null;
        }

        HashMap<Property, Value> updatedProperties = new HashMap<Property, Value>();
        updatedProperties.put(Property.VALUE, ValueUtil.toValue(currentValue));
        _originalValue = currentValue;
        return updatedProperties;
    }

    @Override
    public Object getCurrentValue() {
        return _rb.getValue();
    }

    @Override
    public void restoreValue(Object value) {
        set(Property.VALUE, ValueUtil.toValue(value));
    }

    @Override
    public void onClick(ClickEvent e) {
        // In text-only style a click counts only when its target element is a span; a click on any
        // other element, such as a cell of the grid, is dropped. Targets that are not elements
        // pass through.
        if (_textOnly) {
            EventTarget target = e.getNativeEvent().getEventTarget();
            if (com.google.gwt.dom.client.Element.is(target)) {
                if (!com.google.gwt.dom.client.Element.as(target).getTagName().equalsIgnoreCase("span")) {
                    return;
                }
            }
        }
        // Hands on the event source, which is this grid or the label depending on which registered
        // handler fired.
        onClick(e.getSource());        
    }
    
    private void onClick(Object source) {
        // Disabled radios ignore clicks entirely, including style and event updates.
        if (!_rb.isEnabled()) {
            return;
        }

        // A click on the grid itself only syncs the style to the input's current state; clicks
        // from the label or inner radio check it explicitly.
        if (source != _label && source != _rb) {
            updateStyle();
            
        }
        else {
            setValue(true, false);            
        }
                
        // Siblings' SELECTED style and aria-checked are cleared after every accepted click, even
        // if this radio was already selected.
        updateStylesOfRadioButtonsInOurGroup();
        // Fires only while VALUE_CHANGED is enabled and the state differs from the baseline, which
        // getUpdatedProperties later resets.
        if (_eventSupport.isEnabled(EventType.VALUE_CHANGED) && _rb.isEnabled()) {
            if (_originalValue != _rb.getValue()) {
                WidgetUtil.fireValueChanged(this);
            }
        }
    }

    /**
     * Keeps the SELECTED class and aria-checked in step with the inner radio's checked state.
     */
    private void updateStyle() {
        if (_rb.getValue()) {
            addStyleName("SELECTED");
            setAriaChecked("true");
        }
        else {
            removeStyleName("SELECTED");
            setAriaChecked("false");
        }
    }

    @Override
    public void setStyleName(String style) {
        // Replacing the style name drops SELECTED, so it is reapplied from the checked state right
        // after.
        super.setStyleName(style);
        updateStyle();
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
    public String getID() {
        return this.getElement().getId();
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
    public void setEventEnabled(EventType eventType, boolean enabled) {
        // Click handlers are attached when VALUE_CHANGED is enabled, guarded by the handlersAdded
        // check, which runs before the event is recorded as enabled below. The label handler is
        // added only if the label already exists at that moment.
        if (eventType == EventType.VALUE_CHANGED && enabled) {
            if (!_eventSupport.handlersAdded(EventType.VALUE_CHANGED)) {
                addClickHandler(this);
                if (_label != null) {
                    _label.addClickHandler(this);
                }
            }
        }
        _eventSupport.setEventEnabled(eventType, enabled);
    }

    @Override
    public boolean isEnabled(EventType eventType) {
        return _eventSupport.isEnabled(eventType);
    }

    @Override
    public void put(Property property, String key, Value value) {
        // A role attribute goes to the input element instead of the grid and stops here; other
        // attribute keys continue below.
        if (property == Property.ATTRIBUTES) {
            if (key.equals("role")) {
                WidgetUtil.setRole(_inputElement, ValueUtil.getString(value));
                return;
            }    
        }
        // MISC entries configure value-changed behaviour; everything else is applied through
        // WidgetUtil.
        if (property == Property.MISC) {
            _valueChangedSupport.putMisc(key, value);
        }
        else {
            WidgetUtil.put(this, property, key, value);
        }
    }

    @Override
    public void remove(Property property, String key) {
        WidgetUtil.remove(this, property, key);
    }

    @Override
    public boolean hasFocus() {
        return _hasFocus;
    }

    @Override
    public void setFocus() {
        // In text-only style focus goes to the label, which must already exist; the flag is set
        // without waiting for a focus event.
        if (_textOnly) {
            _label.setFocus();
        }
        else {
            _rb.setFocus(true);
        }
        _hasFocus = true;
    }

    @Override
    public void removeFocus() {
        if (_textOnly) {
            _label.removeFocus();
        }
        else {
            _rb.setFocus(false);
        }
        _hasFocus = false;
    }

    @Override
    public void onBlur(BlurEvent event) {
        _hasFocus = false;
        WidgetUtil.onBlur(this);
    }

    @Override
    public void onFocus(FocusEvent event) {
        _hasFocus = true;
        WidgetUtil.onFocus(this);
    }

    @Override
    public boolean canReceiveFocusRightNow() {
        if (_textOnly) {
            return _label.canReceiveFocusRightNow();
        }
        return WidgetUtil.canReceiveFocusRightNow(_rb);
    }

    @Override
    public void setFocusEnabled(boolean enabled) {
        if (_textOnly) {
            _label.setFocusEnabled(enabled);
        }
        else {
            // Enabling uses tab index 0, placing the input in the normal tab order.
            _rb.setTabIndex(enabled ? 0 : -2);
        }
    }

    @Override
    public Element getFocusableElement() {
        // Mirrors setFocus: the label's element in text-only style, otherwise the input element
        // found in the constructor.
        if (_textOnly) {
            return _label.getFocusableElement();
        }
        return _inputElement;
    }

    @Override
    public boolean fireValueChangedOnFocusLost() {
        return _valueChangedSupport.fireValueChangedOnFocusLost();
    }

    @Override
    public boolean fireValueChangedOnFocusLostIfNull() {
        return _valueChangedSupport.fireValueChangedOnFocusLostIfNull();
    }

    @Override
    public boolean isEnabled() {
        return _rb.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        _rb.setEnabled(enabled);
    }

    @Override
    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Boolean> handler) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Boolean getValue() {
        return _rb.getValue();
    }

    @Override
    public void setValue(Boolean value) {
        setValue(value, false);
    }

    @Override
    public void setValue(Boolean value, boolean fireEvents) {
        // The style and aria-checked are updated after the GWT value change so they match the new
        // state.
        _rb.setValue(value, fireEvents);
        updateStyle();
    }

    private void updateStylesOfRadioButtonsInOurGroup() {
        String ourGroupName = getGroupName();
        // This scans every component on the page; the group name is compared with equals, and a
        // radio without a group has no siblings.
        for (IComponent c : Page.getInstance().getComponents(true)) {
            // Only the style and aria-checked of siblings change; their checked state is left to
            // their inner radios.
            if (c instanceof RadioButton && c != this) {
                String groupName = ((RadioButton) c).getGroupName();
                if (ourGroupName != null && ourGroupName.equals(groupName)) {
                    ((UIObject) c).removeStyleName("SELECTED");
                    ((RadioButton) c).setAriaChecked("false");
                }
            }
        }
    }
    
    /**
     * GWT radio that also acts as an IComponent by forwarding almost every call to the owning
     * RadioButton; set handles only MOUSEOVER_PANEL, applied to this inner widget.
     */
    private class MyRadioButton extends com.google.gwt.user.client.ui.RadioButton implements IComponent {

        RadioButton _radio;

        public MyRadioButton(RadioButton radio, String name) {
            super(name);
            _radio = radio;
        }

        @Override
        public void onBrowserEvent(Event event) {
            switch (DOM.eventGetType(event)) {
            // mouse over/out events are re-fired on the element following the input
            case Event.ONMOUSEOVER:
            case Event.ONMOUSEOUT:
                DomEvent.fireNativeEvent(event, this, getElement().getFirstChildElement().getNextSiblingElement());
                return;
            default:
                super.onBrowserEvent(event);
            }
        }

        @Override
        public String getID() {
            // Reports the outer component's id, so lookups through the inner widget resolve to the
            // owning RadioButton.
            return _radio.getID();
        }

        @Override
        public void set(Property property, Value value) {
            if (property == Property.MOUSEOVER_PANEL) {
                WidgetUtil.set(this, property, value);
            }
        }

        @Override
        public List<IComponent> getComponents() {
            return _radio.getComponents();
        }

        @Override
        public List<IComponent> getComponents(boolean recursive) {
            return _radio.getComponents(recursive);
        }

        @Override
        public void add(IComponent component, int index) {
            _radio.add(component, index);
        }

        @Override
        public void remove(String id) {
            _radio.remove(id);
        }

        @Override
        public void add(Property property, int index, Value value) {
            _radio.add(property, index, value);
        }

        @Override
        public void remove(Property property, int index) {
            _radio.remove(property, index);
        }

        @Override
        public void remove(Property property, String key) {
            _radio.remove(property, key);
        }

        @Override
        public void update(Property property, int index, Value value) {
            _radio.update(property, index, value);
        }

        @Override
        public void put(Property property, String key, Value value) {
            _radio.put(property, key, value);
        }

        @Override
        public void setEventEnabled(EventType eventType, boolean enabled) {
            _radio.setEventEnabled(eventType, enabled);
        }

        @Override
        public boolean isEnabled(EventType eventType) {
            return _radio.isEnabled(eventType);
        }
    }

    @Override
    public void onLabelKeyDown(int keyCode) {
        // Space and Enter on the label act like a click on it; other keys are ignored.
        switch (keyCode) {
            case KeyCodes.KEY_SPACE:
            case KeyCodes.KEY_ENTER:
                onClick(_label);
                break;
        }
    }

    @Override
    public void onLabelClick(ClickEvent e) {
        onClick(_label);
    }

    @Override
    public void onLabelFocus() {
        // Passes null because onFocus and onBlur do not read the event.
        onFocus(null);
    }

    @Override
    public void onLabelBlur() {
        onBlur(null);
    }
    
    private void setAriaChecked(String checked) {
        // Written on the radio's span, which carries role radio, not on the input element.
        _rb.getElement().setAttribute("aria-checked", checked);
    }

    @Override
    public String getDragText() {
        return _dragText;
    }
}
