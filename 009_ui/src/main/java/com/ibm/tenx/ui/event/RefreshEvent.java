/*
 * Event with only a source component, passed to refresh listeners.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.Component;

public class RefreshEvent extends Event
{
  public RefreshEvent( Component source )
  {
    super( source );
  }
}
