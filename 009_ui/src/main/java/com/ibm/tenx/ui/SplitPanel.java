/*
 * A container that shows two child components on either side of a splitter, laid out along the
 * axis given by its orientation. Children are placed only through setLeft, setRight, setTop and
 * setBottom, which check the direction against the orientation, drop any child already in that
 * slot, wrap the new child in a scroll or margin panel if it asks for one, and tag it with
 * SplitLayoutData. Splitter position, size, orientation and the expanded flag are stored as
 * component properties. The panel listens to its own property changes so its alternative text
 * always matches the expanded state.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.misc.Direction;
import com.ibm.tenx.ui.misc.MarginPanel;

import java.util.ArrayList;
import java.util.List;

public class SplitPanel extends Panel implements PropertyListener
{
  public enum SplitOrientation implements ComponentProperty
  {
    LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM, BOTTOM_TOP;

    @Override
    public Value toValue()
    {
      return new StringValue(name());
    }
  };

  /**
   * Kept so setSplitterPositionRestored can return a splitter whose stored position reads 0 to
   * where it started.
   */
  private int _initialSplitterPosition;

  private Component _left;
  private Component _right;
  private Component _top;
  private Component _bottom;

  /**
   * The orientation must be set before any child is added, because assertValidDirection reads it;
   * a child slot that does not fit the orientation throws.
   */
  public SplitPanel(SplitOrientation orientation, int initialSplitterPosition)
  {
    _initialSplitterPosition = initialSplitterPosition;
    addStyle(SplitPanel.class.getSimpleName());
    setFullHeight();
    setFullWidth();
    setSplitterPosition(initialSplitterPosition);
    setSplitterSize(7);
    setOrientation(orientation);
    setRequiresMargin(false);
    setRequiresScrollPanel(false);

    // An initial position of 0 means the panel starts collapsed and its text offers to expand;
    // setSplitterPosition(0) above only cleared EXPANDED and stored no position.
    if (initialSplitterPosition == 0)
    {
      set(Property.EXPANDED, false);
      setAlternativeText(UIMessages.EXPAND);
    }
    else
    {
      set(Property.EXPANDED, true);
      setAlternativeText(UIMessages.COLLAPSE);
    }

    // The listener is registered last, so the property sets above do not reach it; from now on
    // every property change recomputes the alternative text from EXPANDED.
    addPropertyListener(this);
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.SPLIT_PANEL;
  }

  private void setOrientation(SplitOrientation orientation)
  {
    set(Property.SPLIT_ORIENTATION, orientation);
  }

  public SplitOrientation getOrientation()
  {
    return (SplitOrientation) get(Property.SPLIT_ORIENTATION);
  }

  public void setSplitterPositionCollapsed()
  {
    set(Property.EXPANDED, false);
  }

  /**
   * The stored position is replaced only when it reads 0, so a position kept from an earlier
   * expand survives a collapse and restore.
   */
  public void setSplitterPositionRestored()
  {
    // restore the initial location
    if (getSplitterPosition() == 0)
    {
      setSplitterPosition(_initialSplitterPosition);
    }

    set(Property.EXPANDED, true);
  }

  /**
   * A non-positive value only collapses and keeps the old position: after
   * setSplitterPosition(200), a call with -5 leaves SPLITTER_POSITION at 200 with EXPANDED false.
   */
  public void setSplitterPosition(int splitterPosition)
  {
    if (splitterPosition <= 0)
    {
      set(Property.EXPANDED, false);
    }
    else
    {
      set(Property.SPLITTER_POSITION, splitterPosition);
      set(Property.EXPANDED, true);
    }
  }

  public int getSplitterPosition()
  {
    return getInt(Property.SPLITTER_POSITION);
  }

  public void setSplitterSize(int splitterSize)
  {
    set(Property.SPLITTER_SIZE, splitterSize);
  }

  public int getSplitterSize()
  {
    return getInt(Property.SPLITTER_SIZE);
  }

  public boolean isCollapsed()
  {
    return !getBoolean(Property.EXPANDED);
  }

  /**
   * Override of the Panel.add(Component, int) method. Do not use this method directly! SplitPanel should only be set via the setTop, setBottom, setLeft etc. methods!
   */
  @Override
  public void add(Component c, int index)
  {
    // Always throws; setComponent reaches the panel through super.add instead, so only the slot
    // setters can add children.
    throw new UnsupportedOperationException("Components should be added via setTop, setBottom, setLeft, or setRight!");
  }

  public Component getLeftComponent()
  {
    return _left;
  }

  public Component getRightComponent()
  {
    return _right;
  }

  public Component getTopComponent()
  {
    return _top;
  }

  public Component getBottomComponent()
  {
    return _bottom;
  }

  public void setLeft(Component left)
  {
    setComponent(left, Direction.WEST);
  }

  public void removeLeft()
  {
    setComponent(null, Direction.WEST);
  }

  public void setRight(Component right)
  {
    setComponent(right, Direction.EAST);
  }

  public void removeRight()
  {
    setComponent(null, Direction.EAST);
  }

  public void setTop(Component top)
  {
    setComponent(top, Direction.NORTH);
  }

  public void removeTop()
  {
    setComponent(null, Direction.NORTH);
  }

  public void setBottom(Component bottom)
  {
    setComponent(bottom, Direction.SOUTH);
  }

  public void removeBottom()
  {
    setComponent(null, Direction.SOUTH);
  }

  /**
   * Passing null empties the slot: the old child is removed and the matching field is cleared,
   * which is how the remove methods work.
   */
  private void setComponent(Component c, Direction direction)
  {
    assertValidDirection(direction);

    List<Component> existing = getComponents();
    if (existing != null)
    {
      // The loop runs over a copy because remove changes the panel's own child list during
      // iteration.
      for (Component child : new ArrayList<Component>(existing))
      {
        // Every child added here carries a SplitLayoutData, so the cast holds; children without
        // layout data are skipped.
        SplitLayoutData dld = (SplitLayoutData) child.getLayoutData();
        if (dld != null)
        {
          if (dld.getDirection() == direction)
          {
            remove(child);
          }
        }
      }
    }

    switch (direction)
    {
      case EAST:
        _right = c;
        break;
      case NORTH:
        _top = c;
        break;
      case SOUTH:
        _bottom = c;
        break;
      case WEST:
        _left = c;
        break;
      default:
        break;
    }

    if (c != null)
    {
      Component componentToAdd = c;

      // A scroll panel takes precedence over a margin panel, and it carries the direction name as
      // a style; the field still holds the unwrapped component.
      if (c.requiresScrollPanel())
      {
        ScrollPanel scroll = new ScrollPanel(c, false);
        scroll.addStyle(direction.name());
        scroll.setFullWidth();
        scroll.setFullHeight();
        componentToAdd = scroll;
      }
      else if (c.requiresMargin())
      {
        componentToAdd = new MarginPanel(c);
      }

      SplitLayoutData spld = new SplitLayoutData(direction);
      componentToAdd.setLayoutData(spld);
      // Index -1 is passed through to Panel.add unchanged, so the child's place among siblings
      // follows Panel's handling of -1.
      super.add(componentToAdd, -1);
    }
  }

  private void assertValidDirection(Direction direction)
  {
    switch (getOrientation())
    {
      case BOTTOM_TOP:
      case TOP_BOTTOM:
        switch (direction)
        {
          case NORTH:
          case SOUTH:
            return;
          default:
            throw new BaseRuntimeException("Illegal direction specified for " + getOrientation() + " orientation: " + direction);
        }
      case LEFT_RIGHT:
      case RIGHT_LEFT:
        switch (direction)
        {
          case EAST:
          case WEST:
            return;
          default:
            throw new BaseRuntimeException("Illegal direction specified for " + getOrientation() + " orientation: " + direction);
        }
      default:
        throw new BaseRuntimeException();
    }
  }

  public static final class SplitLayoutData extends LayoutData
  {
    /**
     * The constructor is private, so only SplitPanel can create this layout data and set its
     * direction.
     */
    private SplitLayoutData(Direction direction)
    {
      set(Property.DIRECTION, direction);
    }

    Direction getDirection()
    {
      return (Direction) get(Property.DIRECTION);
    }
  }

  public void setAlternativeText(Object alt)
  {
    set(Property.ALTERNATIVE_TEXT, StringUtil.toString(alt));
  }

  public String getAlternativeText()
  {
    return getString(Property.ALTERNATIVE_TEXT);
  }

  @Override
  public void onPropertyChanged(PropertyEvent e)
  {
    // The cast and unboxing rely on EXPANDED having been set in the constructor before this
    // listener was added.
    if ((Boolean) get(Property.EXPANDED))
    {
      setAlternativeText(UIMessages.COLLAPSE);
    }
    else
    {
      setAlternativeText(UIMessages.EXPAND);
    }
  }
}
