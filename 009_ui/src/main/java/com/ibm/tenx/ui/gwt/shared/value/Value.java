/*
 * Common serializable base for every value that can be stored in ComponentValues.
 */
package com.ibm.tenx.ui.gwt.shared.value;

import java.io.Serializable;

public abstract class Value implements Serializable
{
  protected Value()
  {
  }
}
