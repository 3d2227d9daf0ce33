/*
 * Display states for a window: normal, maximized or minimized.
 */
package com.ibm.tenx.ui.gwt.client;

enum WindowState
  {
  NORMAL, MAXIMIZED, MINIMIZED;
  }
