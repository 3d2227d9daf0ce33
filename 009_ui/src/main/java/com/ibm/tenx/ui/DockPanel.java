package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Direction;
import com.ibm.tenx.ui.misc.MarginPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * A container that can position components at the north, south, east, west,
 * and center.
 */
public class DockPanel extends Panel
{
    // Null implies backward compatibility mode
    private Boolean _padCenter = null;
    //That center wrapped in a ScrollPanel/MarginPanel
    private boolean _centerWrapped = false;

    /**
     * Creates an instance of the class.
     */
    public DockPanel()
    {
        // Fills its parent so the center region can take whatever space the docked edges leave.
        addStyle(DockPanel.class.getSimpleName());
        setFullHeight();
        setFullWidth();

        // Wrapping in a ScrollPanel/MarginPanel is done for the center component only
        setRequiresMargin(false);
        // The panel itself is not wrapped; only the center child can receive a ScrollPanel or
        // MarginPanel, in setComponent.
        setRequiresScrollPanel(false);
    }

    @Override
    protected ComponentType getType()
    {
        return ComponentType.DOCK_PANEL;
    }

    /**
     * Repositions the component at the top of the panel (the North).
     * 
     * @param c component to be positioned
     * @param height stated height of the component
     */
    public void setNorth(Component c, int height)
    {
        // FIXME: check for null
        setComponent(c, Direction.NORTH, height);
    }

    public Component getNorth()
    {
        return getComponent(Direction.NORTH);
    }

    public void removeNorth()
    {
        remove(Direction.NORTH);
    }

    /**
     * Repositions the component at the bottom of the panel (the South).
     * 
     * @param c component to be positioned
     * @param height stated height of the component
     */
    public void setSouth(Component c, int height)
    {
        // FIXME: check for null
        setComponent(c, Direction.SOUTH, height);
    }

    public Component getSouth()
    {
        return getComponent(Direction.SOUTH);
    }

    public void removeSouth()
    {
        remove(Direction.SOUTH);
    }

    /**
     * Repositions the component at the right of the panel (the East).
     * 
     * @param c component to be positioned
     * @param width stated width of the component
     */
    public void setEast(Component c, int width)
    {
        // FIXME: check for null
        if (getLeading() == null && getTrailing() == null)
        {
            // EAST and WEST cannot be mixed with LEADING or TRAILING; each setter checks the other
            // pair first.
            setComponent(c, Direction.EAST, width);
        }
        else
        {
            throw new IllegalStateException("Cannot mix LEADING/TRAILING with EAST/WEST content in DockPanel");
        }
    }

    public Component getEast()
    {
        return getComponent(Direction.EAST);
    }

    public void removeEast()
    {
        remove(Direction.EAST);
    }

    /**
     * Repositions the component at the left of the panel (the West).
     * 
     * @param c component to be positioned
     * @param width stated width of the component
     */
    public void setWest(Component c, int width)
    {
        // FIXME: check for null
        if (getLeading() == null && getTrailing() == null)
        {
            setComponent(c, Direction.WEST, width);
        }
        else
        {
            throw new IllegalStateException("Cannot mix LEADING/TRAILING with EAST/WEST content in DockPanel");
        }
    }

    public Component getWest()
    {
        return getComponent(Direction.WEST);
    }

    public void removeWest()
    {
        remove(Direction.WEST);
    }

    /**
     * Repositions the component at the left of the panel in locales that are left
     * to right (the West).
     * 
     * @param c Component to be positioned.
     * @param width The stated width of the component.
     */
    public void setLeading(Component c, int width)
    {
        if (getWest() == null && getEast() == null)
        {
            setComponent(c, Direction.LEADING, width);
        }
        else
        {
            throw new IllegalStateException("Cannot mix LEADING/TRAILING with EAST/WEST content in DockPanel");
        }
    }

    public Component getLeading()
    {
        return getComponent(Direction.LEADING);
    }

    public void removeLeading()
    {
        remove(Direction.LEADING);
    }

    /**
     * Repositions the component at the right of the panel in locales that are
     * left to right (the East).
     * 
     * @param c Component to be positioned.
     * @param width The stated width of the component.
     */
    public void setTrailing(Component c, int width)
    {
        if (getWest() == null && getEast() == null)
        {
            setComponent(c, Direction.TRAILING, width);
        }
        else
        {
            throw new IllegalStateException("Cannot mix LEADING/TRAILING with EAST/WEST content in DockPanel");
        }
    }

    public Component getTrailing()
    {
        return getComponent(Direction.TRAILING);
    }

    public void removeTrailing()
    {
        remove(Direction.TRAILING);
    }

    /**
     * Repositions the component at the center of the panel.
     * 
     * @param c component to be placed at center position
     */
    public void setCenter(Component c)
    {
        // A null direction marks the center; a center child carries no DockLayoutData.
        setComponent(c, null, 0);
    }

    /**
     * The unwrapped center component, so getCenter returns what the caller passed even when a
     * wrapper was added to the panel.
     */
    private Component _center;

    public Component getCenter()
    {
        return _center;
    }

    public void removeCenter()
    {
        remove((Direction) null);
    }

    private void remove(Direction direction)
    {
        Component c = getComponent(direction);
        if (c != null)
        {
            remove(c);
        }

        // Only the center can be wrapped; the wrapped component is detached from its wrapper so it
        // can be reused elsewhere.
        if (c instanceof ScrollPanel && _centerWrapped && direction == null)
        {
            ((ScrollPanel) c).getContent().removeFromParent();
        }
        else if (c instanceof MarginPanel && _centerWrapped && direction == null)
        {
            ((MarginPanel) c).getComponent(0).removeFromParent();
        }

        if (direction == null)
        {
            _center = null;
        }
    }

    private Component getComponent(Direction direction)
    {
        List<Component> children = getComponents();
        Component c = null;
        if (children != null)
        {
            for (Component child : children)
            {
                DockLayoutData dld = (DockLayoutData) child.getLayoutData();
                // The first child with no layout data or no direction counts as the center.
                if (direction == null && (dld == null || dld.getDirection() == null))
                {
                    c = child;
                    break;
                }
                if (dld != null && dld.getDirection() == direction)
                {
                    c = child;
                    break;
                }
            }
        }
        return c;
    }

    /**
     * Adds a component to the dock panel.
     * 
     * @param c component to be added
     * @param index redundant value
     */
    @Override
    public void add(Component c, int index)
    {
        // add accepts a single component as the center; once a center exists it throws, and index
        // is ignored.
        if (getCenter() == null)
        {
            setCenter(c);
        }
        else
        {
            throw new BaseRuntimeException("DockPanel components should be set explicitly via setNorth, setSouth, setEast, setWest, or setCenter.");
        }
    }

    private void setComponent(Component c, Direction direction, int size)
    {
        List<Component> existing = getComponents();
        if (existing != null)
        {
            Direction dir = null;
            // Iterates a copy because children are removed during the loop.
            for (Component child : new ArrayList<Component>(existing))
            {
                DockLayoutData dld = (DockLayoutData) child.getLayoutData();
                if (dld != null)
                {
                    // dir is not reset for a child without layout data, so a null direction match
                    // is also tested through dld being null.
                    dir = dld.getDirection();
                }
                // Any existing child in the same slot is removed first, so each slot holds at most
                // one component.
                if ((direction == null && (dld == null || dir == null)) || (dld != null && dir == direction))
                {
                    remove(child);
                }
            }
        }
        Component componentToAdd = c;
        if (direction == null)
        {
            // A ScrollPanel takes priority over a margin; the margin is used when no scroll panel
            // is required and padding is not turned off.
            if (componentToAdd.requiresScrollPanel())
            {
                // The Center Panel always fills the reamining space so the border will always be invisible
                boolean borderVisible = false;
                ScrollPanel scroll = new ScrollPanel(componentToAdd, borderVisible);
                scroll.setFullWidth();
                scroll.setFullHeight();
                componentToAdd = scroll;
                _centerWrapped = true;
            }
            else if (componentToAdd.requiresMargin() && (_padCenter == null || _padCenter))
            {
                componentToAdd = new MarginPanel(componentToAdd);
                _centerWrapped = true;
            }
            else
            {
                _centerWrapped = false;
            }
            _center = c;
        }
        else
        {
            // If margin or wrappers are needed they are already on the component.
            DockLayoutData dld = new DockLayoutData(direction, size);
            componentToAdd.setLayoutData(dld);
        }
        // -1 adds at the end; slot order comes from the layout data, not from the child index.
        super.add(componentToAdd, -1);
    }

    /**
     * Determines if the center component of the Dock Panel will be padded.
     * By default the center is padded for  backward compatability. If this method is called padding must be explicitly requested.
     *
     * @param padCenter <code>true</code> to pad the center otherwise <code>false</code>.
     */
    public void setPadCenter(boolean padCenter)
    {
        // Applies only to centers set afterwards; an existing center keeps its wrapper.
        _padCenter = padCenter;
    }

    public class DockLayoutData extends LayoutData
    {
        public DockLayoutData(Direction direction)
        {
            this(direction, null);
        }

        public DockLayoutData(Direction direction, Integer size)
        {
            set(Property.DIRECTION, direction);
            if (size != null)
            {
                set(Property.SIZE, size);
            }
        }

        void setSize(int size)
        {
            set(Property.SIZE, size);
        }

        Direction getDirection()
        {
            return (Direction) get(Property.DIRECTION);
        }
    }
}
