package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.VerticalAlignment;

/**
 * Arranges components left to right.
 * <p>
 * To control the layout of the individual components,
 * see {@link #setWidth(Component, int)},
 * {@link #setHorizontalAlignment(Component, HorizontalAlignment)},
 * {@link #setVerticalAlignment(Component, VerticalAlignment)}.
 * <p>
 * <div style='border-left: solid 1px grey; margin-left: 1em; padding-left: 1em;'>
 * The following example creates a horizontal panel
 * with three labels which are spaced 10 pixels apart.<br>
 * <br>
 * <code>
 * HorizontalPanel p = new HorizontalPanel(10);<br>
 * p.add(new Label("Hello"));<br>
 * p.add(new Label("World"));<br>
 * p.add(new Label("!"));<br>
 * </code>
 * </div>
 * 
 */
public class HorizontalPanel extends Panel
{
    /**
     * Read only at construction, so changing it affects panels created afterwards, not existing
     * ones.
     */
    private static boolean s_simpleByDefault;
    
    /**
     * Creates a horizontal panel.
     */
    public HorizontalPanel()
    {
        this(0);
    }

    /**
     * Creates a horizontal panel with the given margin between components
     * 
     * @param marginBetweenComponents The number of pixels between the components
     *            {@link #setMarginBetweenComponents(int)}
     */
    public HorizontalPanel(int marginBetweenComponents)
    {
        addStyle(HorizontalPanel.class.getSimpleName());
        // Marked presentational, since the panel only lays out its children.
        setRole(AriaRole.PRESENTATION);
        setMarginBetweenComponents(marginBetweenComponents);
        
        // Applied after the margin so the default simple mode overrides nothing set above.
        if (s_simpleByDefault)
        {
            setSimple();
        }
    }

    @Override
    protected ComponentType getType()
    {
        return ComponentType.HORIZONTAL_PANEL;
    }

    /**
     * Sets the horizontal margin to be added between each pair of components.
     *
     * @param marginBetweenComponents Pixels.
     */
    public void setMarginBetweenComponents(int marginBetweenComponents)
    {
        set(Property.MARGIN_BETWEEN_COMPONENTS, marginBetweenComponents);
    }

    /**
     * @return the horizontal margin added between each pair of components
     * @see #setMarginBetweenComponents(int)
     */
    public int setMarginBetweenComponents()
    {
        // Despite its name this is the getter; it returns the margin stored by the setter.
        return getInt(Property.MARGIN_BETWEEN_COMPONENTS);
    }

    /**
     * Sets the width of a component within this panel.
     * 
     * @param child Must have been added to this panel.
     * @param width Pixels. A value of 0 indicates no manually set width.
     */
    public void setWidth(Component child, int width)
    {
        // A width of 0 becomes a zero Extent, which means no manually set width.
        setWidth(child, new Extent(width));
    }

    /**
     * Sets the width of a component within this panel.
     * 
     * @param child Must have been added to this panel.
     * @param width {@link Extent#FULL} to fill available width. A value of null or
     *            {@link Extent#ZERO} indicates no manually set width.
     */
    public void setWidth(Component child, Extent width)
    {
        setLayoutData(child, Property.CELL_WIDTH, width);
    }

    /**
     * Sets the height of a component within this panel.
     * 
     * @param child Must have been added to this panel.
     * @param height Pixels. A value of 0 indicates no manually set height.
     */
    public void setHeight(Component child, int height)
    {
        setHeight(child, new Extent(height));
    }

    /**
     * Sets the height of a component within this panel.
     * 
     * @param child Must have been added to this panel.
     * @param height A value of null or {@link Extent#ZERO} indicates no manually set height.
     */
    public void setHeight(Component child, Extent height)
    {
        setLayoutData(child, Property.CELL_HEIGHT, height);
    }
    
    /**
     * Sets the horizontal alignment of the content of a component within this panel.
     * 
     * @param child Must have been added to this panel.
     * @param alignment null will default to left.
     */
    public void setHorizontalAlignment(Component child, HorizontalAlignment alignment)
    {
        setLayoutData(child, Property.HORIZONTAL_ALIGNMENT, alignment);
    }
    
    /**
     * Sets the vertical alignment of the content of a component within this panel.
     * 
     * @param child Must have been added to this panel.
     * @param alignment null will default to top.
     */
    public void setVerticalAlignment(Component child, VerticalAlignment alignment)
    {
        setLayoutData(child, Property.VERTICAL_ALIGNMENT, alignment);
    }

    /**
     * Registers a property on the given component's layout data.
     * 
     * If the given property is already defined, it will be replaced.
     *
     * @param child The component on which to register the property
     * @param property The property to set
     * @param value The property value to set.
     */
    private static void setLayoutData(Component child, Property property, Object value)
    {
        // Layout data of another type is replaced, not merged, so its previous settings are
        // dropped.
        CellLayoutData cld = null;
        
        if (child.getLayoutData() != null && child.getLayoutData() instanceof CellLayoutData)
        {
            cld = (CellLayoutData) child.getLayoutData();
        }
        
        if (cld == null)
        {
            cld = new CellLayoutData();
        }

        // Setting the same property again overwrites the earlier value; the data is reassigned to
        // the child so a newly created instance gets attached.
        cld.set(property, value);
        child.setLayoutData(cld);
    }

    @Override
    protected boolean supportsAddingComponentAtAnyIndex()
    {
        // Children may be inserted at any index, not only appended.
        return true;
    }

    /**
     * Specifies that this panel should display contained components in a manner that renders the
     * spacing between its components stable and regardless of the existence of components with
     * specified with widths.
     */
    public void setRigid()
    {
        set(Property.SIMPLE, false);
    }

    /**
     * Specifies that this panel should display contained components in a manner that gives the
     * appearance of varied spacing between its components depending on the existence of components
     * with specified with widths.
     * <p>
     * Use of {@link #setRigid()} is recommended.
     */
    public void setSimple()
    {
        set(Property.SIMPLE, true);
    }
    

    /**
     * {@inheritDoc}
     * <p>
     * Overridden to add/remove style.
     */
    @Override
    public void setWidth(Extent width)
    {
        super.setWidth(width);

        // The WITH_WIDTH style tracks whether an explicit width is set; null clears both the width
        // and the style.
        if (width == null)
        {
            removeStyle(Style.WITH_WIDTH);
        }
        else
        {
            addStyle(Style.WITH_WIDTH);
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Overridden to add/remove style.
     */
    @Override
    public void setHeight(Extent height)
    {
        super.setHeight(height);

        // Same rule for height: null removes WITH_HEIGHT, any Extent adds it.
        if (height == null)
        {
            removeStyle(Style.WITH_HEIGHT);
        }
        else
        {
            addStyle(Style.WITH_HEIGHT);
        }
    }

    /**
     * Controls whether HorizontalPanels should default to {@link #setSimple()}.
     *
     * @param simpleByDefault
     */
    public static void setSimpleByDefault(boolean simpleByDefault)
    {
        s_simpleByDefault = simpleByDefault;
    }
}
