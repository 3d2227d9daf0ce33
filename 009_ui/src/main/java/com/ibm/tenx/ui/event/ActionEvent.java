/*
 * Event whose only data is the component passed as its source.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.Component;

public class ActionEvent extends Event
{
  public ActionEvent( Component source )
  {
    super( source );
  }
}
