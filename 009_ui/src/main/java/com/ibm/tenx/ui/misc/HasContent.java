package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.Component;

/**
 * An interface that provides similar properties as an {@link Accordion}.
 */
public interface HasContent extends HasPropertyListeners {
  /**
   * Gets the title of the content.
   * 
   * @return the title
   */
  String getTitle();

  /**
   * Gets the tooltip for the content.
   * 
   * @return the tooltip
   */
  String getTooltip();

  /**
   * Gets the component to use for displaying the title.
   * 
   * @return the component
   */
  Component getTitleComponent();

  /**
   * Gets the component to use for displaying the content.
   * 
   * @return the component
   */
  Component getContent();

  /**
   * Gets whether the content is enabled.
   * 
   * @return <code>true</code> if enabled
   */
  boolean isEnabled();

  /**
   * Sets whether the content is enabled.
   * 
   * @param enabled
   */
  void setEnabled(boolean enabled);

  /**
   * Gets whether the content is visible.
   * 
   * @return <code>true</code> if visible
   */
  boolean isVisible();

  /**
   * Sets whether the content is visible.
   * 
   * @param visible
   */
  void setVisible(boolean visible);

  /**
   * Gets whether the content is stateful.
   * 
   * @return <code>true</code> if stateful
   */
  boolean isStateful();

}
