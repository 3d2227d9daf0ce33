/*
 * Base for field editors that forward change events from a separately supplied value source
 * instead of wrapping a widget. Subclasses call setHasValueListeners once, before or after
 * listeners are added. Once both exist, one forwarding listener is attached, and each source
 * change refires as this component's VALUE_CHANGED. Value access and getComponent throw until
 * overridden, and placeholder and required settings are ignored.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

public abstract class FieldEditorSupport<E> extends NonVisualComponent
    implements
        FieldEditor<E> {

    private HasValueListeners _hasValueListeners;
    private boolean _listeningForValueEvents;

    protected FieldEditorSupport() {

    }

    protected void setHasValueListeners(HasValueListeners hasValueListeners) {
        if (_hasValueListeners != null) {
            // The source may be set only once; a second call throws.
            throw new BaseRuntimeException(); // Already set
        }

        _hasValueListeners = hasValueListeners;
        if (hasListeners(EventType.VALUE_CHANGED)) {
            listenForValueChanged();
        }
    }

    protected HasValueListeners getHasValueListeners() {
        return _hasValueListeners;
    }

    @Override
    public void addValueListener(ValueListener l) {
        addListener(EventType.VALUE_CHANGED, l);
        listenForValueChanged();
    }

    @Override
    public void removeValueListener(ValueListener l) {
        removeListener(EventType.VALUE_CHANGED, l);
    }

    /**
     * The flag limits this to one forwarding listener, which is never detached, even when
     * removeValueListener drops the last listener.
     */
    private void listenForValueChanged() {
        if (_hasValueListeners != null && !_listeningForValueEvents) {
            _hasValueListeners.addValueListener(new ValueListener() {
                @Override
                public void onValueChanged(ValueEvent e) {
                    fireValueChanged();
                }
            });
            _listeningForValueEvents = true;
        }
    }

    protected boolean isListeningForValueEvents() {
        return _listeningForValueEvents;
    }

    /**
     * Clearing the flag makes the next addValueListener attach another forwarding listener to the
     * source.
     */
    protected void setListeningForValueEvents(boolean listeningForValueEvents) {
        _listeningForValueEvents = listeningForValueEvents;
    }

    @Override
    public void setPlaceholder(Object placeholder) {
        // ignore
    }

    @Override
    public void setRequired(boolean required) {
        // ignore
    }

    @Override
    public void setValue(E value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public E getValue() throws ValidationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Component getComponent() {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public ComponentValues toValues() {
        // Always throws, so this editor can't be converted to client-side values.
        throw new UnsupportedOperationException("FieldEditorSupport should not get serialized to the client!");
    }

}
