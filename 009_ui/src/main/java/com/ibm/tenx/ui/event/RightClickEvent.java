/*
 * Event with only a source component, passed to right-click listeners.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.Component;

public class RightClickEvent extends Event
{
  public RightClickEvent( Component source )
  {
    super( source );
  }
}
