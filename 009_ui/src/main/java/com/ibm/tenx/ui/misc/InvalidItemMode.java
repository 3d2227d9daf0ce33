package com.ibm.tenx.ui.misc;

/**
 * Specifies what to do when the given value is not one of the component's items.
 */
public enum InvalidItemMode
{
  /**
   * Add the given item to the items list.
   */
  ADD,

  /**
   * Complain about the invalid value.
   */
  COMPLAIN,

  /**
   * Ignore the invalid value.
   */
  IGNORE;
}
