/*
 * Contract a Field uses to drive its editing widget: value and listener access, plus placeholder,
 * required state and the widget to display.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.misc.HasValue;

/**
 * An editor for a Field.
 * 
 * @see Field
 */
public interface FieldEditor<E> extends HasValue<E>, HasValueListeners {

    public void setPlaceholder(Object placeholder);

    public void setRequired(boolean required);

    public Component getComponent();
}
