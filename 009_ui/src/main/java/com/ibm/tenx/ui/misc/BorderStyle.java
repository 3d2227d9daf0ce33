/*
 * Enumerates eleven border styles, NONE through INHERIT.
 */
package com.ibm.tenx.ui.misc;

//CHECKSTYLE:OFF
public enum BorderStyle
{
  NONE, HIDDEN, DOTTED, DASHED, SOLID, DOUBLE, GROOVE, RIDGE, INSET, OUTSET, INHERIT
}
