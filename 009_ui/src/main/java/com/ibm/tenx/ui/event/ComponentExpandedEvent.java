/*
 * Event with only a source, delivered to both expand and collapse callbacks.
 */
package com.ibm.tenx.ui.event;

public class ComponentExpandedEvent extends Event
{
  public ComponentExpandedEvent( Object source )
  {
    super( source );
  }
}
