package com.ibm.tenx.ui.action;

import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.PropertyEvent;
import com.ibm.tenx.ui.PropertyListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * Label that works as the GUI representation of an {@link Action}, kept in sync with the Action's
 * text, visibility and enabled state.
 */
public class ActionLabel extends Label implements PropertyListener {
	private Action _action;

	/**
	 * Mirrors the action's text, visibility and enabled state, and forwards clicks to it.
	 */
	public ActionLabel(Action action) {
		super(action.getText());
		_action = action;
		_action.addPropertyListener(this);
		setEnabled(action.isEnabled());
		setVisible(action.isVisible());
		addActionListener(action);
	}

	public void onPropertyChanged(PropertyEvent e) {
		Property property = e.getProperty();
		Object newValue = e.getNewValue();

		if (property == Property.TEXT) {
			setText(newValue);
		} else if (property == Property.VISIBLE) {
			setVisible((Boolean) newValue);
		} else if (property == Property.ENABLED) {
			setEnabled((Boolean) newValue);
		}
	}

	public Action getAction() {
		return _action;
	}
}
