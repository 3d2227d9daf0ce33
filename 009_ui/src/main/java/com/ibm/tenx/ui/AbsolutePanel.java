package com.ibm.tenx.ui;

import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Position;

/**
 * A panel that places each child at a position (left and top, in pixels) within itself; children
 * can overlap.
 */
public class AbsolutePanel extends Panel
{
  private static final long serialVersionUID = 1L;

  public AbsolutePanel()
  {
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.ABSOLUTE_PANEL;
  }

  @Override
  protected boolean supportsAddingComponentAtAnyIndex()
  {
    return true;
  }

  /**
   * Adds the component at the given position within this panel.
   */
  public void add(Component c, int left, int top)
  {
    // The component is added first and then positioned, so it becomes a child before the position
    // is applied.
    add(c);
    setPosition(c, left, top);
  }

  /**
   * Moves a child to the given position within this panel.
   */
  public void setPosition(Component c, int left, int top)
  {
    c.setPosition(Position.ABSOLUTE);
    c.setLeft(left);
    c.setTop(top);
  }

  /**
   * Sets whether the user may select, move and resize the children with the mouse.
   */
  public void setEditable(boolean editable)
  {
    set(Property.EDITABLE, editable);
  }

  public boolean isEditable()
  {
    return getBoolean(Property.EDITABLE);
  }
}
