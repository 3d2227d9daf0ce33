/*
 * Event with only a source, passed to selection listeners.
 */
package com.ibm.tenx.ui.event;

public class SelectionEvent extends Event
{
  public SelectionEvent( Object source )
  {
    super( source );
  }
}
