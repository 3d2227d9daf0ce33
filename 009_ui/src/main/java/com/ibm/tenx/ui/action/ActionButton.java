package com.ibm.tenx.ui.action;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.PropertyEvent;
import com.ibm.tenx.ui.PropertyListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * Button that works as the GUI representation of an {@link Action}. The content of the button is
 * controled by the Action, and will be kept in sync with it (for example, if the Action's icon
 * changes, so will the icon rendered by the button)
 */
public class ActionButton extends Button implements PropertyListener, HasAction
{
    private Action _action;

    private boolean _treatDisabledAsInvisible;

    public ActionButton(Action action)
    {
        this(action, false);
    }

    /**
     * Creates a new action button. If treatDisabledAsInvisible is set to true, then when the
     * enabled property is set, so is the visible property.
     * 
     * @param action
     * @param treatDisabledAsInvisible
     */
    public ActionButton(Action action, boolean treatDisabledAsInvisible)
    {
        // Registers itself as a listener on the action, so the action keeps a reference to this
        // button.
        super(action.getText());
        _action = action;
        _treatDisabledAsInvisible = treatDisabledAsInvisible;
        _action.addPropertyListener(this);
        if (getClass() != ActionButton.class) {
            addStyle(ActionButton.class.getSimpleName());
        }
        if (action.isStandard()) {
            setStandard(true);
        }

        // add the classes that represent the hierarchy
        Class<?> c = action.getClass();
        List<String> actionStyles = new ArrayList<String>();
        // Adds the simple class names from just below Action down to the concrete class, most
        // general first.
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
        // When the flag is set, the button is shown only if the action is both visible and
        // enabled.
        if (_treatDisabledAsInvisible) {
            setVisible(action.isVisible() && action.isEnabled());
        } else {
            setVisible(action.isVisible());
        }
        setTooltip(action.getText());
        updateStyle();
        addActionListener(action);
    }

    public void onPropertyChanged(PropertyEvent e)
    {
        Property property = e.getProperty();
        Object newValue = e.getNewValue();

        if (property == Property.TEXT) {
            setTooltip(newValue);
            updateStyle();
        } else if (property == Property.ENABLED) {
            setEnabled((Boolean) newValue);
            if (_treatDisabledAsInvisible) {
                setVisible((Boolean) newValue && _action.isVisible());
            }
        } else if (property == Property.ICON) {
            updateStyle();
        } else if (property == Property.STYLE) {
            updateStyle();
        } else if (property == Property.VISIBLE) {
            if (_treatDisabledAsInvisible) {
                setVisible(_action.isEnabled() && (Boolean) newValue);
            } else {
                setVisible((Boolean) newValue);
            }
        }
    }

    public Action getAction()
    {
        return _action;
    }

    /**
     * Sets the icon and text based on the ActionStyle.
     */
    private void updateStyle()
    {
        // ICON_ONLY shows the icon and no text, ICON_AND_TEXT shows both, and TEXT_ONLY shows the
        // text and no icon. When no icon is set, one is named after the action class.
        Icon icon = null;
        String text = null;
        switch (_action.getActionStyle()) {
            case ICON_ONLY:
            case ICON_AND_TEXT:
                icon = _action.getIcon();
                if (icon == null) {
                    // no icon set. create a default icon based on the
                    // action class name
                    icon = new Icon("ACTION " + _action.getClass().getSimpleName());
                }
                break;
            default:
                // leave icon null
        }
        switch (_action.getActionStyle()) {
            case ICON_AND_TEXT:
            case TEXT_ONLY:
                text = _action.getText();
                break;
            default:
                // leave text null
        }
        setIcon(icon);
        setText(text);
    }
}
