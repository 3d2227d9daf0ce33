package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.NonVisualComponent;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * Used when dragging a component to provide feedback if the drag is over a
 * valid drop target. Intended to be added to the glass to provide drop feedback
 * in drag-and-drop interactions.
 */
public class DropTargetFeedback extends NonVisualComponent {

  /**
   * Provide the text to display as the drag item.
   * 
   * @param dragText
   */
  public DropTargetFeedback(Object dragText) {
    // Defaults to the drop-target style and marks the target as valid.
    this(dragText, Style.DROP_TARGET, true);
  }

  /**
   * Provide the text to display as the drag item and whether this indicates a
   * valid target or not.
   * 
   * @param dragText
   * @param validDropTarget
   */
  public DropTargetFeedback(Object dragText, boolean validDropTarget) {
    // Uses the default drop-target style; only the validity flag varies.
    this(dragText, Style.DROP_TARGET, validDropTarget);
  }

  /**
   * Provide the text to display as the drag target, the {@link Style} to use,
   * and whether this indicates a valid target or not.
   * 
   * @param dragText
   * @param dropStyle
   * @param validDropTarget
   */
  public DropTargetFeedback(Object dragText, Style dropStyle,
      boolean validDropTarget) {
    // The enum constant's name becomes the style string, so renaming a Style constant changes the
    // style sent.
    this(dragText, dropStyle.name(), validDropTarget);
  }

  /**
   * Indicate the text to display as the drag target, the style to apply, and
   * whether the drag indicates a valid drop target.
   * 
   * @param dragText
   * @param dropStyle
   * @param validDropTarget
   */
  public DropTargetFeedback(Object dragText, String dropStyle,
      boolean validDropTarget) {
    set(Property.TEXT, dragText);
    set(Property.STYLE, dropStyle);
    set(Property.ENABLED, validDropTarget);
  }
}
