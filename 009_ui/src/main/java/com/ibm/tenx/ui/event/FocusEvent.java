/*
 * Event with only a source, delivered for focus gained and focus lost.
 */
package com.ibm.tenx.ui.event;

public class FocusEvent extends Event
{
  public FocusEvent( Object source )
  {
    super( source );
  }
}
