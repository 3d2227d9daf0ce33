/*
 * Base class for user commands that can be marked valid or invalid independently of their enabled
 * and visible flags. An invalid action is disabled or hidden according to its InvalidMode.
 * Meanwhile setEnabled and setVisible keep recording the requested values so they can be replayed
 * when the action becomes valid again. Text, icon, tooltip and style are stored as component
 * properties, and the display style falls back to a default shared by every Action.
 */
package com.ibm.tenx.ui.action;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.Grantable;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasText;

/**
 * An abstract definition of an action - usually represents a command to be performed by a user. An
 * Action can be added as a menu item, button, etc.
 */
public abstract class Action extends NonVisualComponent implements ActionListener, HasText,
        Grantable
{
    /**
     * Chooses how invalidity shows: DISABLED turns the action off and INVISIBLE hides it; unset
     * means INVISIBLE.
     */
    public enum InvalidMode
    {
        DISABLED, INVISIBLE
    }

    public enum ActionStyle
    {
        /**
         * Display the icon only (no text)
         */
        ICON_ONLY,

        /**
         * Display the icon on a button with the text
         */
        ICON_AND_TEXT,

        /**
         * Display the text only
         */
        TEXT_ONLY,
    }

    /**
     * Shared by every action that never called setActionStyle, so changing it affects all such
     * actions at once.
     */
    private static ActionStyle s_defaultStyle = ActionStyle.TEXT_ONLY;

    private ActionStyle _currentStyle;

    private Identifier _id;

    protected InvalidMode _invalidMode;

    /**
     * While false, the enabled or visible flag (depending on the mode) is forced off, and
     * requested changes go only to _lastEnabled and _lastVisible.
     */
    private boolean _valid = true;

    private boolean _lastEnabled = true;

    private boolean _lastVisible = true;

    private boolean _primary;

    private boolean _standard;

    protected Action(Object text)
    {
        this(text, (Identifier) null);
    }

    protected Action(Object text, Identifier id)
    {
        this(text, id, null);
    }

    protected Action(Object text, Icon icon)
    {
        this(text, null, icon);
    }

    /**
     * Text is converted with StringUtil.toString; a null text or icon leaves that property unset.
     */
    protected Action(Object text, Identifier id, Icon icon)
    {
        _id = id;
        if (text != null) {
            setText(StringUtil.toString(text));
        }
        if (icon != null) {
            setIcon(icon);
        }
    }

    public void setInvalidMode(InvalidMode invalidMode)
    {
        // Flips _valid and then sets it back through setValid, which re-applies the current
        // validity under the new mode: a valid action gets its last requested state restored, and
        // an invalid one is disabled or hidden.
        if (_invalidMode != invalidMode) {
            _invalidMode = invalidMode;
            _valid = !_valid;
            setValid(!_valid);
        }
    }

    public void setValid()
    {
        setValid(true);
    }

    public void setInvalid()
    {
        setValid(false);
    }

    /**
     * On becoming valid, the last requested state is replayed through the overridden setters,
     * which now pass through. On becoming invalid, the superclass setters are called directly so
     * the remembered state is not overwritten by the forced false.
     */
    public void setValid(boolean valid)
    {
        if (_valid != valid) {
            _valid = valid;
            if (_valid) {
                switch (getInvalidMode()) {

                    case DISABLED:
                        setEnabled(_lastEnabled);
                        break;
                    case INVISIBLE:
                        setVisible(_lastVisible);
                        break;
                    default:
                        throw new BaseRuntimeException();

                }
            } else {
                switch (getInvalidMode()) {

                    case DISABLED:
                        super.setEnabled(false);
                        break;
                    case INVISIBLE:
                        super.setVisible(false);
                        break;
                    default:
                        throw new BaseRuntimeException();

                }
            }
        }
    }

    public boolean isValid()
    {
        return _valid;
    }

    public InvalidMode getInvalidMode()
    {
        if (_invalidMode == null) {
            return InvalidMode.INVISIBLE;
        }
        return _invalidMode;
    }

    public void setText(Object text)
    {
        set(Property.TEXT, StringUtil.toString(text));
    }

    public String getText()
    {
        return getString(Property.TEXT);
    }

    public void setDescription(Object description)
    {
        setTooltip(description);
    }

    public String getDescription()
    {
        return getTooltip();
    }

    public Icon getIcon()
    {
        return (Icon) get(Property.ICON);
    }

    public void setIcon(Icon icon)
    {
        set(Property.ICON, icon);
    }

    public boolean isPrimary()
    {
        return _primary;
    }

    public void setPrimary(boolean primary)
    {
        _primary = primary;
    }

    public void setStandard(boolean standard)
    {
        _standard = standard;
    }

    public boolean isStandard()
    {
        return _standard;
    }

    /**
     * Swaps the style class named after the enum constant; a null style throws
     * NullPointerException at name().
     */
    public void setActionStyle(ActionStyle style)
    {
        // remove the previous style
        if (_currentStyle != null) {
            removeStyle(_currentStyle.name());
        }
        // add the new one
        addStyle(style.name());
        _currentStyle = style;
    }

    /**
     * Should be used only to show icons/labels depending on action style.
     */
    public ActionStyle getActionStyle()
    {
        if (_currentStyle == null) {
            return s_defaultStyle;
        }
        return _currentStyle;
    }

    public static void setDefaultStyle(ActionStyle style)
    {
        s_defaultStyle = style;
    }

    public static ActionStyle getDefaultStyle()
    {
        return s_defaultStyle;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // While invalid, the change is only remembered and takes effect once setValid(true)
        // replays it.
        if (_valid) {
            super.setVisible(visible);
        }
        _lastVisible = visible;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        if (_valid) {
            super.setEnabled(enabled);
        }
        _lastEnabled = enabled;
    }

    public Identifier getIdentifier()
    {
        return _id;
    }

    protected void setIdentifier(Identifier id)
    {
        _id = id;
    }

    public boolean isGranted()
    {
        // Grant checks are delegated to the current context, with this action as the subject.
        return Context.currentContext().isGranted(this);
    }
}
