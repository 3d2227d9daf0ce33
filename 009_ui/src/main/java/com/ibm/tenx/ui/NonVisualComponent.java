package com.ibm.tenx.ui;

import com.ibm.tenx.ui.event.DragOverListener;
import com.ibm.tenx.ui.event.DropListener;
import com.ibm.tenx.ui.event.FocusListener;
import com.ibm.tenx.ui.event.RightClickListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * A NonVisualComponent is a component that has no rendered representation. Components can only be
 * attached to it through {@link #addComponent(Component)}; drop, drag-over, right-click and focus
 * listeners are not supported.
 */
public abstract class NonVisualComponent extends Component
{
  /**
   * By default an id is assigned.
   */
  protected NonVisualComponent()
  {
    this(true);
  }

  protected NonVisualComponent(boolean assignId)
  {
    super(assignId);
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.NVC;
  }

  /**
   * This is the only route for adding components; it calls super directly to get past the override
   * below that rejects them.
   */
  protected void addComponent(Component c)
  {
    super.addElement(Property.COMPONENTS, c, -1, true);
  }

  /**
   * Adds an element to the {@code NonVisualComponent}. Components may not be added via this method -
   * see {@link #addComponent(Component)}.
   */
  @Override
  public void addElement(Property property, Object element, int index, boolean trackChanges)
  {
    // components must go through addComponent
    if (property == Property.COMPONENTS)
    {
      throw new UnsupportedOperationException("Can't add components to a NonVisualComponent!");
    }
    super.addElement(property, element, index, trackChanges);
  }

  @Override
  public void addDropListener(DropListener l)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addDragOverListener(DragOverListener l)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addRightClickListener(RightClickListener l)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void addFocusListener(FocusListener l)
  {
    throw new UnsupportedOperationException();
  }
}
