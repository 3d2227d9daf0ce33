package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.event.DragListener;

import java.io.Serializable;

/**
 * An interface for UI elements that support being dragged from 1 container to another (or within a 
 * single container).
 */
public interface Draggable extends Serializable
{
  /**
   * Indicates whether this component may be dragged
   * 
   * @param draggable indicates whether this component may be dragged
   */
  public void setDraggable(boolean draggable);

  /**
   * Indicates whether this component may be dragged
   * 
   * @return indicates whether this component may be dragged
   */
  public boolean isDraggable();

  /**
   * Adds a listener to receive events when this component is dragged
   * 
   * @param listener the listener
   */
  public void addDragListener(DragListener listener);

  /**
   * Removes a listener to receive events when this component is dragged
   * 
   * @param listener the listener
   */
  public void removeDragListener(DragListener listener);
  
  /**
   * Allows you to set the text that will be displayed when the component is being dragged.
   * 
   * @param dragText The text (or alternate representation) for the drag preview.
   */
  public void setDragText(Object dragText);
}
