/*
 * Builds a date input from a text box and a calendar icon, with a date picker that opens in a
 * popup. Clicking the icon, pressing the mouse on the text box, or pressing Down opens the picker.
 * Choosing a date hides the popup, fires a value change only when the date actually differs, and
 * returns focus to the text box. The outer panel handles layout, visibility and style properties
 * itself, keeps the drag text, and passes everything else to the inner box. The inner box tracks
 * the selected date against the last one the server set or was sent, and reports the date as
 * updated only when the two differ.
 */
package com.ibm.tenx.ui.gwt.client;

import com.allen_sauer.gwt.dnd.client.HasDragHandle;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.InlineStyleProperty;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DateBox extends com.google.gwt.user.client.ui.FlowPanel implements IComponent, Updatable, HasValue<String>, HasPlaceholder,
    HasText, HasEnabled, HasDragHandle, Focusable, HasDragText {
    private InternalDateBox _dateBox;
    private com.google.gwt.user.client.ui.FlowPanel _icon;
    private String _dragText;

    DateBox(ComponentValues values) {
        // remove the tabIndex attribute value on the div element
        getElement().removeAttribute("tabindex");

        _dateBox = new InternalDateBox(this, values);
        add(_dateBox);

        _icon = new com.google.gwt.user.client.ui.FlowPanel();
        _icon.setStyleName("DATE_BOX_ICON");
        _icon.setTitle(ClientMessage.DATE_BOX_ICON_TOOLTIP.translate());

        add(_icon);

        // sink onMouseDown events
        sinkEvents(Event.ONMOUSEDOWN);

        // give the text box element an id: the parent id plus the _INPUT suffix
        String inputElementId = values.getId() + "_INPUT";
        // The inner date box is added first, so the first child element is the text input that
        // receives the derived id.
        getElement().getFirstChildElement().setAttribute("id", inputElementId);
    }

    @Override
    public void onBrowserEvent(Event e) {
        switch (e.getTypeInt()) {
            case Event.ONMOUSEDOWN:
                // Only a mouse down directly on the icon element of an enabled box opens the
                // picker. The event is cancelled and stopped so the default action and outer
                // handlers do not run.
                if (isEnabled() && Element.as(e.getEventTarget()) == _icon.getElement()) {
                    e.preventDefault();
                    e.stopPropagation();
                    _dateBox.setFocus();
                    _dateBox.showDatePicker();
                }
                break;
        }
    }

    public String getID() {
        return getElement().getId();
    }

    public void set(Property property, Value value) {
        // Layout, position, visibility, enablement and inline style properties apply to the outer
        // panel. ALTERNATIVE_TEXT is kept locally as the drag text. Every other property goes to
        // the inner date box.
        if (property == Property.CONTEXT_MENU || property == Property.DROP_TARGET_FEEDBACK
            || property == Property.ENABLED || property == Property.HEIGHT
            || property == Property.INLINE_STYLE || property == Property.LAYOUT_DATA
            || property == Property.LEFT || property == Property.MOUSEOVER_PANEL
            || property == Property.REPOSITIONABLE || property == Property.STYLE
            || property == Property.TOP || property == Property.VISIBLE || property == Property.WIDTH
            || property instanceof InlineStyleProperty) {

            WidgetUtil.set(this, property, value);
        } else if (property == Property.ALTERNATIVE_TEXT) {
            _dragText = ValueUtil.getString(value);
        } else {
            _dateBox.set(property, value);

            // EXPANDABLE turns the picker on or off, so the icon tooltip has to be re-evaluated
            // afterwards.
            if (property == Property.EXPANDABLE) {
                updateIconTooltip();
            }
        }
    }

    private void updateIconTooltip() {
        // The tooltip is shown only while the picker can actually open, meaning it is enabled and
        // the box is enabled; otherwise the title is cleared.
        if (_dateBox.isDatePickerEnabled() && isEnabled()) {
            _icon.setTitle(ClientMessage.DATE_BOX_ICON_TOOLTIP.translate());
        } else {
            _icon.setTitle(null);
        }
    }

    @Override
    public List<IComponent> getComponents() {
        return _dateBox.getComponents();
    }

    @Override
    public List<IComponent> getComponents(boolean recursive) {
        return _dateBox.getComponents(recursive);
    }

    /**
     * The child list is fixed to the inner box's picker, so structural changes and indexed
     * property edits are rejected.
     */
    @Override
    public void add(IComponent component, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void add(Property property, int index, Value value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(String id) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(Property property, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(Property property, String key) {
        _dateBox.remove(property, key);
    }

    @Override
    public void update(Property property, int index, Value value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void put(Property property, String key, Value value) {
        _dateBox.put(property, key, value);
    }

    public void setEventEnabled(EventType eventType, boolean enabled) {
        _dateBox.setEventEnabled(eventType, enabled);
    }

    public boolean isEnabled(EventType eventType) {
        return _dateBox.isEnabled(eventType);
    }

    public boolean hasFocus() {
        return _dateBox.hasFocus();
    }

    public void setFocus() {
        _dateBox.setFocus();
    }

    public void removeFocus() {
        _dateBox.removeFocus();
    }

    public boolean canReceiveFocusRightNow() {
        return _dateBox.canReceiveFocusRightNow();
    }

    public void setFocusEnabled(boolean enabled) {
        _dateBox.setFocusEnabled(enabled);
    }

    public Element getFocusableElement() {
        return _dateBox.getFocusableElement();
    }

    @Override
    public Object getCurrentValue() {
        return _dateBox.getCurrentValue();
    }

    @Override
    public void restoreValue(Object value) {
        _dateBox.restoreValue(value);
    }

    @Override
    public Object getOriginalValue(Property property) {
        return _dateBox.getOriginalValue(property);
    }

    @Override
    public void setOriginalValue(Property property, Value value) {
        _dateBox.setOriginalValue(property, value);
    }

    @Override
    public Map<Property, Value> getUpdatedProperties() {
        return _dateBox.getUpdatedProperties();
    }

    public boolean fireValueChangedOnFocusLost() {
        return _dateBox.fireValueChangedOnFocusLost();
    }

    public boolean fireValueChangedOnFocusLostIfNull() {
        return _dateBox.fireValueChangedOnFocusLostIfNull();
    }

    void hidePopup() {
        _dateBox.hidePopup();
    }

    void onDateSelected(DatePicker.YearMonthDay date) {
        _dateBox.onDateSelected(date);
    }

    public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
        return _dateBox.addValueChangeHandler(handler);
    }

    public String getValue() {
        return _dateBox.getValue();
    }

    public void setValue(String value) {
        _dateBox.setValue(value);
    }

    public void setValue(String value, boolean fireEvents) {
        _dateBox.setValue(value, fireEvents);
    }

    public boolean isEnabled() {
        return _dateBox.isEnabled();
    }

    /**
     * Enabling or disabling also changes whether the icon can open the picker, so the tooltip is
     * refreshed here as well.
     */
    public void setEnabled(boolean enabled) {
        _dateBox.setEnabled(enabled);
        updateIconTooltip();
    }

    public String getText() {
        return _dateBox.getText();
    }

    public void setText(String text) {
        _dateBox.setText(text);
    }

    /**
     * Dragging starts from the inner text box, not from the icon.
     */
    public Widget getDragHandle() {
        return _dateBox;
    }

    @Override
    public String getDragText() {
        return _dragText;
    }

    /**
     * Holds the selected date (_date) and the last date set by or reported to the server
     * (_origDate). The two differ only after a user selection that has not yet been reported. The
     * two timestamps record when the popup last opened and closed, in milliseconds. A value of
     * zero means the event has not happened yet.
     */
    static final class InternalDateBox extends TextBox implements MouseDownHandler, KeyDownHandler {
        private DateBox _parent;
        private DatePicker.YearMonthDay _origDate;
        private DatePicker.YearMonthDay _date;
        private DatePicker _datePicker;
        private DatePickerPopupPanel _datePickerPopup;
        private long _popupPanelClosed;
        private long _popupPanelOpened;
        private boolean _datePickerEnabled = true;
        private boolean _ignoreFocusLost;

        private InternalDateBox(DateBox parent, ComponentValues values) {
            super(values);

            _parent = parent;
            setStyleName(null);

            // create date picker component
            ComponentValues cv = (ComponentValues) values.getValue(Property.COMPONENT);
            _datePicker = (DatePicker) ComponentFactory.getInstance().createIComponent(cv);
            _datePicker.setDateBox(parent);

            getElement().setAttribute("aria-haspopup", "true");
            addKeyDownHandler(this);
            // Value-change events are switched on at construction, and setEventEnabled below keeps
            // them on even if a later call tries to disable them.
            setEventEnabled(EventType.VALUE_CHANGED, true);
        }

        private boolean isDatePickerEnabled() {
            return _datePickerEnabled;
        }

        @Override
        public List<IComponent> getComponents(boolean recursive) {
            // The result holds only the picker whatever the recursive flag is, and a new list is
            // built on each call.
            List<IComponent> components = new ArrayList<IComponent>(1);
            components.add(_datePicker);
            return components;
        }

        @Override
        public void add(IComponent component, int index) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void set(Property property, Value value) {
            if (property == Property.EXPANDABLE) {
                _datePickerEnabled = ValueUtil.getBoolean(value);
            } else if (property == Property.YEAR_MONTH_DAY) {
                // Setting both fields keeps a server-supplied date from being reported back as a
                // user change by getUpdatedProperties.
                _date = new DatePicker.YearMonthDay(value);
                _origDate = _date;

                // An open popup is redrawn right away to show the new date's year and month. A
                // closed popup is refreshed the next time it is shown.
                if (_datePickerPopup != null && _datePickerPopup.isAttached() && _datePicker != null) {
                    _datePicker.refresh(_date.getYear(), _date.getMonth(), _date,
                        _datePicker.getFirstDayOfWeek());
                }
            } else {
                super.set(property, value);
            }
        }

        public void setEventEnabled(EventType eventType, boolean enabled) {
            // value change events are always handled
            if (eventType == EventType.VALUE_CHANGED) {
                super.setEventEnabled(eventType, true);
            } else {
                super.setEventEnabled(eventType, enabled);
            }
        }

        private void onPopupPanelClosed() {
            _popupPanelClosed = System.currentTimeMillis();
        }

        public void onMouseDown(MouseDownEvent e) {
            // The default is cancelled, and the rest of this method toggles the popup. A press
            // while the popup is attached hides it, and a press while it is not attached shows it.
            e.preventDefault();

            // ignore a mouse down right after the popup panel was opened
            if (_popupPanelOpened != 0 && System.currentTimeMillis() - _popupPanelOpened < 30) {
                return;
            }

            // ignore a mouse down right after the popup panel was closed
            if (_popupPanelClosed != 0 && System.currentTimeMillis() - _popupPanelClosed < 30) {
                return;
            }

            if (_datePickerPopup != null && _datePickerPopup.isAttached()) {
                _datePickerPopup.hide();
                return;
            }

            showDatePicker();
            _popupPanelOpened = System.currentTimeMillis();
        }

        public void onKeyDown(KeyDownEvent e) {
            switch (e.getNativeKeyCode()) {
                case KeyCodes.KEY_ESCAPE:
                    // Escape is consumed here, so it does not reach outer handlers while focus is
                    // in the box.
                    e.preventDefault();
                    e.stopPropagation();
                    return;
                case KeyCodes.KEY_DOWN:
                    e.preventDefault();
                    e.stopPropagation();
                    showDatePicker();
                    break;
            }
        }

        private void showDatePicker() {
            // With EXPANDABLE false, every route to the picker does nothing.
            if (!_datePickerEnabled) {
                return;
            }

            // The popup is built on first use only, and the picker is told about it once.
            if (_datePickerPopup == null) {
                _datePickerPopup = new DatePickerPopupPanel(this, _datePicker);
                _datePicker.setPopupPanel(_datePickerPopup);
            }

            Date d = new Date();
            // java.util.Date reports the year as an offset from 1900, so 1900 is added. With no
            // date selected, the picker opens on the current year and month.
            int year = d.getYear() + 1900;
            int month = d.getMonth();
            if (_date != null) {
                year = _date.getYear();
                month = _date.getMonth();
            }

            // Moving focus into the picker blurs the text box. The flag makes onBlur skip its
            // normal focus-lost handling for that blur, and the finally block clears the flag even
            // if showing the popup fails.
            _ignoreFocusLost = true;
            try {
                _datePicker.refresh(year, month, _date, _datePicker.getFirstDayOfWeek());
                _datePickerPopup.showRelativeTo(this);
                _datePicker.setFocus(true);
            } finally {
                _ignoreFocusLost = false;
            }
        }

        private void onDateSelected(DatePicker.YearMonthDay date) {
            _datePickerPopup.hide();

            // Selecting the same date again only hides the popup and restores focus, without
            // firing a value change.
            if (!WidgetUtil.equals(_date, date)) {
                _date = date;

                // notify listeners of the newly selected date
                WidgetUtil.fireValueChanged(_parent);
            }

            // Focus is restored in a deferred command, after the popup hide has been processed.
            Scheduler.get().scheduleDeferred(new RequestFocusCommand(this));
        }

        public Map<Property, Value> getUpdatedProperties() {
            Map<Property, Value> updatedProperties = super.getUpdatedProperties();
            // The selected date is added to the superclass updates, or reported alone when there
            // are none. Reporting resets the original, so the same date is not sent twice.
            if (!WidgetUtil.equals(_date, _origDate)) {
                if (updatedProperties == null) {
                    updatedProperties = new HashMap<Property, Value>();
                }
                updatedProperties.put(Property.YEAR_MONTH_DAY, _date.toValue());
                _origDate = _date;
            }
            return updatedProperties;
        }

        protected Focusable getFocusable() {
            // this bubbles the keyboard focus management up to the parent
            return _parent;
        }

        @Override
        public void onBlur(BlurEvent e) {
            if (!_ignoreFocusLost) {
                super.onBlur(e);
            }
        }

        private void hidePopup() {
            _datePickerPopup.hide();
        }

        DateBox getDateBox() {
            return _parent;
        }
    }

    private static final class DatePickerPopupPanel extends PopupPanel {
        private InternalDateBox _parent;

        /**
         * The popup's role is set to presentation, and its content is the picker that this date
         * box owns.
         */
        private DatePickerPopupPanel(InternalDateBox parent, DatePicker datePicker) {
            super(true, true, false);
            _parent = parent;

            WidgetUtil.setRole(this, "presentation");
            setStyleName("PopupPanel");
            addStyleName("DATE_PICKER_POPUP");
            setWidget(datePicker);
        }

        public void onClose(CloseEvent<com.google.gwt.user.client.ui.PopupPanel> e) {
            // The close time is recorded before the rest of the close handling, so onMouseDown can
            // ignore a press that arrives in the next 30 ms.
            _parent.onPopupPanelClosed();
            super.onClose(e);

            // request focus for the date box once the popup has closed
            Scheduler.get().scheduleDeferred(new RequestFocusCommand(_parent));
        }
    }
}
