package com.ibm.tenx.ui.misc;

import java.io.Serializable;

/**
 * Interface for {@link Component}s that have text.
 */
public interface HasText extends Serializable {
  /**
   * Sets the text.
   * 
   * @param text
   */
  public void setText(Object text);

  /**
   * Gets the text.
   * 
   * @return the text
   */
  public String getText();
}
