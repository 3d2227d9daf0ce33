/*
 * Footer button sets a Dialog can add; NONE gives a zero-height footer.
 */
package com.ibm.tenx.ui.window;

public enum Buttons
{
   NONE, OK, OK_CANCEL, CANCEL, CLOSE;
}
