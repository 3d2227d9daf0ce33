package com.ibm.tenx.ui.gwt.client;

/**
 * An interface to allow multiple widgets to do the "right thing".
 * From a screen reader perspective, the "clickable" elements are anchors and buttons.
 */
public interface Clickable 
{
  /** Fires a click event, doing the "right thing" depending on the widget. */
  public void click();
}
