package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.RegionLayoutData;

/**
 * A version of RegionPanel that contains drawer behavior. A Drawer is a
 * hideable region on the left hand side of the screen that, depending on the
 * device size, displays or hides itself by clicking a toggle button. The
 * contents of this drawer are content that may be regarded as secondary to your
 * main content; for example: A Menu, Play List, or Application Options.
 * <p>
 * This component is designed to be similar to Android's Navigation Drawer
 * toggling behavior, which means the drawer will be open by default if the
 * screen is "wide" enough to show space for its desired content. However, if
 * the screen is too small, the drawer will be closed by default. The user can
 * open the drawer and the attendant button for their own desire.
 * <p>
 * A user can set the styling of the toggle button for their own custom look and
 * feel needs; for example: hide it.
 * 
 */
public class DrawerPanel extends RegionPanel<DrawerPanel.Region, DrawerPanel.DrawerLayoutData> implements PropertyListener
{
    static public enum Region
    {
        DRAWER, MAIN
    }

    static public class DrawerLayoutData extends RegionLayoutData<Region>
    {
        public DrawerLayoutData(Region region)
        {
            super(region);
        }
    }

    private Component _mainContent;

    private Component _drawerContent;

    // Defines how the drawer pushes content as it opens and closes.
    static public enum DrawerTransition
    {
        PUSH, COMPRESS, SLIDE, SWING
    }

    // Defines where the button that opens and closes the drawer is placed.
    static public enum ButtonPlacement
    {
        CORNER, EDGE, NONE
    }

    // Defines what transition action the drawer panel user requested from the server.
    static protected enum DrawerExpansionAction
    {
        OPEN_WITH_TRANSITION, OPEN_IMMEDIATELY, CLOSE_WITH_TRANSITION, CLOSE_IMMEDIATELY
    }

    // Define the default width of the drawer
    private Extent _drawerWidth;

    // Define how the drawer opens and closes.
    private DrawerTransition _drawerTransition;

    // Define whether the drawer toggling button should be placed on edge or corner of the drawer.
    private ButtonPlacement _buttonPlacement;

    // The transparency of the drawer toggling button.
    private double _buttonOpacity;

    /**
     * Creates an instance of this class.
     */
    public DrawerPanel()
    {
        // Region.MAIN is passed as the default region for the superclass.
        super(Region.MAIN);

        addStyle(DrawerPanel.class.getSimpleName());

        // Drawer content has its own scroll panel by default.
        setRegionWrapping(Region.DRAWER, true);

        // The behavior for the drawer panel is too similar if the scroll panel below was used as well.
        setFullHeight();
        setFullWidth();
        setRequiresMargin(false);
        setRequiresScrollPanel(false);

        // Set some default values for drawer size, transition duration, animation type, and button behavior.
        setDrawerWidth(Extent.PCT25);
        // The transition time is in milliseconds and must not be negative.
        setTransitionTime(300);
        setDrawerModal(false);
        setDrawerTransition(DrawerTransition.COMPRESS);
        setButtonPlacement(ButtonPlacement.CORNER);
        // -1 stores null, meaning the client uses its default corner margin.
        setCornerMargin(-1);
        // Values outside 0 to 1 are clamped.
        setButtonOpacity(0.5);

        // Set the default expanded state by the server side code. A transition is not acted on.
        setDrawerOpened(false);

        // Set the alternative text for the drawer button.
        addPropertyListener(this);
    }

    @Override
    protected Class<Region> getRegionEnumClass()
    {
        return Region.class;
    }

    @Override
    protected Class<DrawerLayoutData> getLayoutDataClass()
    {
        return DrawerLayoutData.class;
    }

    @Override
    protected DrawerLayoutData createLayoutData(Region region)
    {
        return (region == null) ? null : new DrawerLayoutData(region);
    }

    // This must always return DRAWER_PANEL
    @Override
    protected ComponentType getType()
    {
        return ComponentType.DRAWER_PANEL;
    }

    /**
     * Requests whether the drawer itself is open or closed. The Drawer panel,
     * contrary to the RegionPanel itself, does not allow addressing multiple
     * drawers.
     * 
     * @return true - the drawer is open, false otherwise.
     */
    public boolean isDrawerOpened()
    {
        // Throws NullPointerException if EXPANDED was never set; the constructor always sets it.
        return (Boolean) get(Property.EXPANDED);
    }

    /**
     * An internal method used to internally sync the toggle state of the drawer
     * to the client. This method is not to be used to transition the drawer to
     * the given state. For transitioning the drawer to open and close, use the
     * convenience open and close drawer methods instead.
     * 
     * @param open - if true the drawer is toggled opened, false otherwise.
     */
    public void setDrawerOpened(boolean open)
    {
        set(Property.EXPANDED, open);
        if (open)
        {
            // OPTIONS entries map names to values that the client reads; the immediate action sets
            // the state without an animation.
            putElement(Property.OPTIONS, "drawerExpansionAction",
                       DrawerExpansionAction.OPEN_IMMEDIATELY, true, true);
        }
        else
        {
            putElement(Property.OPTIONS, "drawerExpansionAction",
                       DrawerExpansionAction.CLOSE_IMMEDIATELY, true, true);
        }
    }

    /**
     * Convenience method for opening the drawer in an UI triggered action.
     * The drawer will be open with the current transition style.
     */
    public void openDrawer()
    {
        set(Property.EXPANDED, true);
        // The same EXPANDED change as setDrawerOpened, but the action asks the client to animate.
        putElement(Property.OPTIONS, "drawerExpansionAction",
                   DrawerExpansionAction.OPEN_WITH_TRANSITION, true, true);
    }

    /**
     * Convenience method for closing the drawer in an UI triggered action.
     * The drawer will close with the current transition style.
     */
    public void closeDrawer()
    {
        set(Property.EXPANDED, false);
        putElement(Property.OPTIONS, "drawerExpansionAction",
                   DrawerExpansionAction.CLOSE_WITH_TRANSITION, true, true);
    }

    /**
     * Retrieve the transition being utilized by this drawer panel to pull the
     * drawer in and out of its toggled state.
     * 
     * @return {@link DrawerPanel.DrawerTransition} the current transition type
     *         being utilized.
     */
    public DrawerTransition getDrawerTransition()
    {
        return _drawerTransition;
    }

    /**
     * Set the transition type utilized by the drawer panel. This defines how
     * the drawer performs its open and close actions. The default is
     * {@see DrawerTransition#COMPRESS}.
     * 
     * @param trans {@link DrawerPanel.DrawerTransition} the desired transition
     *            type to be utilized.
     */
    public void setDrawerTransition(DrawerTransition trans)
    {
        _drawerTransition = trans;
        putElement(Property.OPTIONS, "drawerTransition", _drawerTransition);
    }

    /**
     * Get the current setting specifying how long the panel transition animation
     * will occur.
     * 
     * @return the amount of time in milliseconds that the drawer panels animated
     *         transition will occur.
     */
    public int getTransitionTime()
    {
        // Throws NullPointerException if the option is missing; the constructor sets 300.
        return (Integer) getElement(Property.OPTIONS, "transitionTime");
    }

    /**
     * Define how long the panel will take to open or close.
     * 
     * @param milliseconds - the amount in milliseconds that the drawer should
     *            take to transition.
     */
    public void setTransitionTime(int milliseconds)
    {
        if (milliseconds < 0)
        {
            throw new IllegalArgumentException("The specified duration is negative.  duration=[ " + milliseconds + " ]");
        }
        putElement(Property.OPTIONS, "transitionTime", milliseconds);
    }

    /**
     * Although the drawer panel provides behavior aimed at increasing
     * the amount of main content visible with the secondary content
     * closed by default on smaller screens, the drawer can be made
     * modal so that it occupies the full screen below the top toolbar.
     * @return <code>true</code> if the drawer is in modal state, otherwise
     * <code>false</code>
     */
    public boolean isDrawerModal()
    {
        // Unboxing fails if the option was never set; the constructor sets false.
        return (Boolean) getElement(Property.OPTIONS, "drawerModal");
    }

    /**
     * Although the drawer panel provides behavior aimed at increasing
     * the amount of main content visible with the secondary content
     * closed by default on smaller screens, the drawer can be made
     * modal so that it occupies the full screen below the top toolbar.
     * @param modal the new modal state.
     */
    public void setDrawerModal(boolean modal)
    {
        putElement(Property.OPTIONS, "drawerModal", modal);
    }

    /**
     * Retrieve the current setting for where the toggle drawer button is
     * placed. The default is {@see DrawerPanel.ButtonPlacement#CORNER}.
     * 
     * @return {@link DrawerPanel.ButtonPlacement} - the placement type
     *         currently utilized.
     */
    public ButtonPlacement getButtonPlacement()
    {
        return _buttonPlacement;
    }

    /**
     * Define the desired placement of the drawer panel.
     * 
     * @param placement {@link DrawerPanel.ButtonPlacement} - the desired
     *            placement of the drawer button.
     */
    public void setButtonPlacement(ButtonPlacement placement)
    {
        _buttonPlacement = placement;
        putElement(Property.OPTIONS, "buttonPlacement", _buttonPlacement);
    }

    /**
     * Retrieve the current button opacity setting that currently being utilized
     * by the drawer panel.
     * 
     * @return a value from 0 to 1 where 0 is visually transparent and 1 is
     *         visually opaque.
     */
    public double getButtonOpacity()
    {
        return _buttonOpacity;
    }

    /**
     * Define the desired opacity for the drawer button.
     * 
     * @param opacity a value from 0 to 1 where 0 is visually transparent and 1
     *            is visually opaque
     */
    public void setButtonOpacity(double opacity)
    {
        if (opacity < 0)
        {
            // Values below 0 or above 1 are clamped, so 1.7 is stored as 1.
            opacity = 0;
        }

        if (opacity > 1)
        {
            opacity = 1;
        }

        _buttonOpacity = opacity;
        putElement(Property.OPTIONS, "buttonOpacity", _buttonOpacity);
    }

    /**
     * Determine the drawer toggle buttons custom pixel width.
     * 
     * @return the custom <code>int</code> pixel value for the width of the
     *         drawer toggle button, <code>0</code> will be returned if no
     *         explicitly defined width exists.
     */
    public int getDrawerButtonWidth()
    {
        Number buttonWidth = (Number) getElement(Property.OPTIONS, "drawerButtonWidth");
        // A missing option reads as 0, which matches the null stored by the setter for non
        // positive widths.
        return buttonWidth == null ? 0 : buttonWidth.intValue();
    }

    /**
     * Define the width to utilize for the drawer toggle button.
     * 
     * @param pixelWidth the custom pixel width to utilize for the drawer toogle
     *            button. If <code>0</code> or less is specified, will utilize
     *            default <code>0</code> will be returned in such cases.
     */
    public void setDrawerButtonWidth(int pixelWidth)
    {
        if (pixelWidth <= 0)
        {
            // Null removes the custom size so the client default applies; 0 and negative values
            // behave the same.
            putElement(Property.OPTIONS, "drawerButtonWidth", null);
        }
        else
        {
            putElement(Property.OPTIONS, "drawerButtonWidth", pixelWidth);
        }
    }

    /**
     * Determine the drawer toggle buttons custom pixel height.
     * 
     * @return the custom <code>int</code> pixel height of the drawer toggle
     *         button, <code>0</code> will be returned if no explicitly defined
     *         height exists.
     */
    public int getDrawerButtonHeight()
    {
        Number buttonHeight = (Number) getElement(Property.OPTIONS, "drawerButtonHeight");
        return buttonHeight == null ? 0 : buttonHeight.intValue();
    }

    /**
     * Define the height to utilize for the drawer toggle button.
     * 
     * @param pixelHeight the custom pixel height to utilize for the drawer
     *            toogle button, If <code>0</code> or less is specified,
     *            will utilize default <code>0</code> will be returned in such
     *            cases.
     */
    public void setDrawerButtonHeight(int pixelHeight)
    {
        if (pixelHeight <= 0)
        {
            putElement(Property.OPTIONS, "drawerButtonHeight", null);
        }
        else
        {
            putElement(Property.OPTIONS, "drawerButtonHeight", pixelHeight);
        }
    }

    /**
     * Get the margin placement for the drawer toggle button when placed in a
     * corner.
     * 
     * @return the margin value for sliding the drawer toggle button in pixels
     *         away from its default corner. If the default value was specified
     *         <code>-1</code> will be returned.
     */
    public int getCornerMargin()
    {
        Number cornerMargin = (Number) getElement(Property.OPTIONS, "cornerMargin");
        // A missing option reads as -1, the default marker written by setCornerMargin.
        return (cornerMargin == null) ? -1 : cornerMargin.intValue();
    }

    /**
     * Define the margin for the toggle button from its corner position.
     * 
     * @param margin the value is pixels for sliding the drawer toggle button in
     *            from its default corner.
     */
    public void setCornerMargin(int margin)
    {
        if (margin < 0)
        {
            putElement(Property.OPTIONS, "cornerMargin", null);
        }
        else
        {
            putElement(Property.OPTIONS, "cornerMargin", margin);
        }
    }

    /**
     * Specify the width of the drawer's opened width.
     * 
     * @param pixelWidth width unit in pixels that the drawer will default to
     *            when opened in pixels.
     */
    public void setDrawerWidth(int pixelWidth)
    {
        if (pixelWidth < 0)
        {
            throw new IllegalArgumentException("The specified pixel drawer width width cannot be negative.  drawerWidth=[ " + pixelWidth + " ]");
        }

        // A zero width is allowed; only negative widths are rejected.
        setDrawerWidth(new Extent(pixelWidth));
    }

    /**
     * Specify the width of the drawer open width.
     * 
     * @param drawerWidth width unit in the specified size extent units when the
     *            drawer is opened.
     */
    public void setDrawerWidth(Extent drawerWidth)
    {
        if (drawerWidth == null)
        {
            // Width is never null, so getDrawerWidth can always return a value.
            throw new NullPointerException("The specified drawer width parameter cannot be null");
        }
        _drawerWidth = drawerWidth;
        putElement(Property.OPTIONS, "drawerWidth", _drawerWidth);
    }

    /**
     * Gets the drawer width. The default value is 25PCT. NOTE: This is the
     * current value of the panel, and not the server default value specified by
     * {@link DrawerPanel#setDrawerWidth(Extent)}.
     * 
     * @return Drawer width size.
     */
    public Extent getDrawerWidth()
    {
        return _drawerWidth;
    }

    /**
     * Set the content of the drawer.
     * 
     * @param c Component to set as drawer content.
     */
    public void setDrawerContent(Component c)
    {
        // Null means remove, which also clears the tracked drawer content.
        if (c == null)
        {
            removeDrawerContent();
        }
        else
        {
            // Replaces every component in the drawer region with this one.
            replaceRegionComponents(Region.DRAWER, c);
            _drawerContent = c;
        }
    }

    /**
     * Get the current component stored in the drawer region.
     * 
     * @return Current drawer component.
     */
    public Component getDrawerContent()
    {
        return _drawerContent;
    }

    /**
     * Remove the current drawer component if its exists.
     */
    public void removeDrawerContent()
    {
        removeRegionComponents(Region.DRAWER);
        _drawerContent = null;
    }

    /**
     * Set the content of the main region.
     * 
     * @param c Component to set as main content
     */
    public void setMainContent(Component c)
    {
        if (c == null)
        {
            removeMainContent();
        }
        else
        {
            // Like the drawer, the main region holds just this component after the call.
            replaceRegionComponents(Region.MAIN, c);
            _mainContent = c;
        }
    }

    /**
     * Get the current main component if it exists.
     * 
     * @return Current main component
     */
    public Component getMainContent()
    {
        return _mainContent;
    }

    /**
     * Remove the current main component if it exists.
     */
    public void removeMainContent()
    {
        removeRegionComponents(Region.MAIN);
        _mainContent = null;
    }

    /**
     * Sets the alt description for the drawer toggle button.
     * 
     * @param alt alternate description for drawer toggle button
     */
    public void setAlternativeText(Object alt)
    {
        set(Property.ALTERNATIVE_TEXT, StringUtil.toString(alt));
    }

    /**
     * Returns the alternative text of the drawer toggle button.
     * 
     * @return alternate description for drawer toggle button, <code>null</code> if not set
     */
    public String getAlternativeText()
    {
        return getString(Property.ALTERNATIVE_TEXT);
    }

    //Track the expansion state so that an appropriate alttext can be set.
    @Override
    public void onPropertyChanged(PropertyEvent e)
    {
        if (e.getProperty().equals(Property.EXPANDED))
        {
            // The text offered on the button follows the state: COLLAPSE while the drawer is open
            // and EXPAND while it is closed.
            if (getBoolean(Property.EXPANDED))
            {
                setAlternativeText(UIMessages.COLLAPSE);
            }
            else
            {
                setAlternativeText(UIMessages.EXPAND);
            }
        }
    }
}
