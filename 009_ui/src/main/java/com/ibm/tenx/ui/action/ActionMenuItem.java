package com.ibm.tenx.ui.action;

import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.PropertyEvent;
import com.ibm.tenx.ui.PropertyListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * MenuItem that works as the GUI representation of an {@link Action}. The content of the menu item
 * is controled by the Action, and will be kept in sync with it (for example, if the Action's text
 * changes, so will the text rendered by this menu item)
 */
public class ActionMenuItem extends MenuItem implements PropertyListener, HasAction
{
    private Action _action;

    /**
     * Stays in sync with the action's text, visibility and enabled state.
     */
    public ActionMenuItem(Action action)
    {
        super(action.getText());
        _action = action;
        _action.addPropertyListener(this);
        setEnabled(action.isEnabled());
        setVisible(action.isVisible());
        addActionListener(action);
    }

    public void onPropertyChanged(PropertyEvent e)
    {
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

    public Action getAction()
    {
        return _action;
    }
}
