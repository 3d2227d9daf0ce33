/*
 * Common focus contract: query, give or drop focus, toggle focusability and expose the focused
 * element.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;

public interface Focusable
{
   public boolean hasFocus();

   public void setFocus();
   
   public void removeFocus();

   public boolean canReceiveFocusRightNow();
      
   public void setFocusEnabled(boolean enabled);      
   
   public Element getFocusableElement();
}
