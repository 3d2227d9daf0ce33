/*
 * Receives a label's click, Enter or Space key-down, focus and blur instead of its default
 * handling.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.ClickEvent;

public interface LabelListener
{
  void onLabelClick(ClickEvent e);
  
  void onLabelKeyDown(int keyCode);
  
  void onLabelFocus();
  
  void onLabelBlur();
}
