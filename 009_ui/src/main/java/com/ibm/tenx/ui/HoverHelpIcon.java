package com.ibm.tenx.ui;

/**
 * An icon that displays help text (HoverHelp) when the mouse hovers over the icon.
 * <p>
 * The default icon is Icon.questionMark().
 * 
 */
public class HoverHelpIcon extends IconButton
{
    /**
     * Creates a HoverHelpIcon.
     * 
     * @param helpText Object that can be converted to a string via StringUtil.toString(Object), or a
     *            PopupPanel.
     */
    public HoverHelpIcon(Object helpText)
    {
        this(Icon.questionMark(), helpText);
    }

    /**
     * Creates a HoverHelpIcon.
     * 
     * @param icon The icon image to display
     * @param helpText Object that can be converted to a string via StringUtil.toString(Object), or a
     *            PopupPanel.
     */
    public HoverHelpIcon(Icon icon, Object helpText)
    {
        // A PopupPanel is used directly as the hover panel; any other value is wrapped in a new
        // HoverHelp.
        this(icon, helpText instanceof PopupPanel ? (PopupPanel) helpText : new HoverHelp(helpText));
    }

    public HoverHelpIcon(Icon icon, PopupPanel popupPanel)
    {
        super(icon, null, UIMessages.HELP);

        // With a null panel the icon shows no hover panel.
        if (popupPanel != null)
        {
            setMouseoverPanel(popupPanel);
        }
    }

    /**
     * Sets the help text displayed in the mouseover panel.
     * 
     * @param text Object that can be converted to a string via StringUtil.toString(Object).
     */
    public void setMouseoverPanelText(Object text)
    {
        // Replaces the whole hover panel with a new HoverHelp, so a custom PopupPanel set earlier
        // is discarded.
        setMouseoverPanel(new HoverHelp(text));
    }
}
