package com.ibm.tenx.ui.event;

import java.util.EventObject;

/**
 * Base class of the events the framework raises, carrying the object the event happened on.
 */
public class Event extends EventObject
{
  private static final long serialVersionUID = 1L;

  public Event( Object source )
  {
    // EventObject refuses a null source with IllegalArgumentException.
    super( source );
  }
}
