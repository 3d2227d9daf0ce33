package com.ibm.tenx.ui.action;

import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.PropertyEvent;
import com.ibm.tenx.ui.PropertyListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * IconButton that works as the GUI representation of an {@link Action}. The content of the button
 * is controled by the Action, and will be kept in sync with it (for example, if the Action's icon
 * changes, so will the icon rendered by the button)
 */
public class ActionIconButton extends IconButton implements PropertyListener, HasAction {
	private Action _action;

	private boolean _treatDisabledAsInvisible;

	public ActionIconButton(Action action) {
		this(action, false);
	}

	/**
	 * Creates a new action-icon button. If treatDisabledAsInvisible is set to true, then when the
	 * enabled property is set, so is the visible property.
	 * 
	 * @param action
	 * @param treatDisabledAsInvisible
	 */
	public ActionIconButton(Action action, boolean treatDisabledAsInvisible) {
		// The action text is used both as the button text and as its tooltip.
		super(action.getIcon(), action.getText(), action.getText());
		_action = action;
		_treatDisabledAsInvisible = treatDisabledAsInvisible;
		_action.addPropertyListener(this);
		if (getClass() != ActionIconButton.class) {
			addStyle(ActionIconButton.class.getSimpleName());
		}
		if (action.isStandard()) {
			setStandard(true);
		}

		// add the classes that represent the hierarchy
		Class<?> c = action.getClass();
		List<String> actionStyles = new ArrayList<String>();
		// The same hierarchy styles as ActionButton, most general class first.
		while (c != Action.class) {
			actionStyles.add(0, c.getSimpleName());
			c = c.getSuperclass();
		}

		// add the new styles
		for (String addlStyle : actionStyles) {
			addStyle(addlStyle);
		}
		// and finally the custom style
		addStyle(action.getStyle());

		setEnabled(action.isEnabled());
		if (_treatDisabledAsInvisible) {
			setVisible(action.isVisible() && action.isEnabled());
		} else {
			setVisible(action.isVisible());
		}
		addActionListener(action);
	}

	public void onPropertyChanged(PropertyEvent e) {
		Property property = e.getProperty();
		Object newValue = e.getNewValue();

		// The flag ties visibility to enabled state in the same way as ActionButton.
		if (property == Property.ENABLED) {
			setEnabled((Boolean) newValue);
			if (_treatDisabledAsInvisible) {
				setVisible((Boolean) newValue && _action.isVisible());
			}
		} else if (property == Property.ICON) {
			setIcon((Icon) newValue);
		} else if (property == Property.TEXT) {
			setTooltip(newValue);
		} else if (property == Property.VISIBLE) {
			if (_treatDisabledAsInvisible) {
				setVisible(_action.isEnabled() && (Boolean) newValue);
			} else {
				setVisible((Boolean) newValue);
			}
		}
	}

	public Action getAction() {
		return _action;
	}
}
