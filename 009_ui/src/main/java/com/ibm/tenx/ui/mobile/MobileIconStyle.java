/*
 * Lists icon style names; MobileIcon passes each constant's name() as a style.
 */
package com.ibm.tenx.ui.mobile;

public enum MobileIconStyle
{
  ADD, DOWNLOADS, HOME, IBM_LOGO_DARK, IBM_LOGO_LIGHT, MENU, MORE, SEARCH
}
