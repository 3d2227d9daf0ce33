package com.ibm.tenx.ui.gwt.shared.property;

import java.io.Serializable;

/**
 * Common interface for all inline style property classes.
 */
public interface InlineStyleProperty extends Serializable
{
  /**
   * Name of the style in camel case.
   */
  String getCamelCase();
}
