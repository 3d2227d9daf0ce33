/*
 * Lets any value widget serve as a FieldEditor by converting between the field's type E and the
 * widget's type R through two subclass hooks. setValue remembers the value and pushes its
 * converted form down; getValue converts back unless the widget still shows the remembered value.
 * Widget change events are relayed through one bridge listener that exists only while this adapter
 * has listeners. Placeholder and required settings pass through only when the widget is itself a
 * FieldEditor.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.HasValue;

/**
 * An adapter for a {@link FieldEditor} which wraps a {@link Component} and translates values
 * to/from the underlying {@link Component} values.
 * 
 */
public abstract class FieldEditorAdapter<E, R> extends NonVisualComponent
    implements
        FieldEditor<E> {

    private HasValue<R> _realEditor;
    private ValueListener _valueListener;
    private E _value;

    public FieldEditorAdapter(HasValue<R> editor) {
        _realEditor = editor;
    }

    protected abstract R toValue(E value);

    protected abstract E fromValue(R value);

    @Override
    public void setValue(E value) {
        _value = value;
        _realEditor.setValue(toValue(value));
    }

    /**
     * While the wrapped editor still holds what the value set was shown as, that value itself is
     * returned, so a value the editor can't hold exactly (a fraction in a spinner) is kept.
     */
    @Override
    public E getValue() throws ValidationException {
        R value = _realEditor.getValue();
        // A null widget value always goes through fromValue, even if the remembered value was
        // null.
        if (value != null && value.equals(toValue(_value))) {
            return _value;
        }
        return fromValue(value);
    }

    @Override
    public void addValueListener(ValueListener l) {
        // One bridge listener is created per listening period and attached only if the widget can
        // report changes; it refires them as this adapter's own VALUE_CHANGED.
        if (_valueListener == null) {
            _valueListener = new ValueListener() {
                @Override
                public void onValueChanged(ValueEvent e) {
                    fireValueChanged();
                }
            };

            if (_realEditor instanceof HasValueListeners) {
                ((HasValueListeners) _realEditor).addValueListener(_valueListener);
            }
        }

        addListener(EventType.VALUE_CHANGED, l);
    }

    @Override
    public void removeValueListener(ValueListener l) {
        removeListener(EventType.VALUE_CHANGED, l);

        // When the last listener goes, the bridge is detached and dropped, so the next
        // addValueListener attaches a fresh one.
        if (!hasListeners(EventType.VALUE_CHANGED)) {
            if (_valueListener != null) {
                if (_realEditor instanceof HasValueListeners) {
                    ((HasValueListeners) _realEditor).removeValueListener(_valueListener);
                }

                _valueListener = null;
            }
        }
    }

    @Override
    public void setPlaceholder(Object placeholder) {
        if (_realEditor instanceof FieldEditor) {
            ((FieldEditor<R>) _realEditor).setPlaceholder(placeholder);
        }
    }

    @Override
    public void setRequired(boolean required) {
        if (_realEditor instanceof FieldEditor) {
            ((FieldEditor<R>) _realEditor).setRequired(required);
        }
    }

    @Override
    public Component getComponent() {
        // A widget that is not a FieldEditor must itself be a Component, or this cast throws
        // ClassCastException.
        if (_realEditor instanceof FieldEditor) {
            return ((FieldEditor) _realEditor).getComponent();
        } else {
            return (Component) _realEditor;
        }
    }
}
