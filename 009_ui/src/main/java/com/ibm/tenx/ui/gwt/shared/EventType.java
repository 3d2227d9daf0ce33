/*
 * Lists the event kinds that a component can switch on or off through IComponent.setEventEnabled
 * and check with isEnabled.
 */
package com.ibm.tenx.ui.gwt.shared;

import java.io.Serializable;

public enum EventType implements Serializable
{
  ACTION_PERFORMED,
  CHART_CLICKED,
  COLUMN_CLICKED,
  COMPONENT_DROPPED,
  COMPONENT_EXPANDED,
  COMPONENT_REPOSITIONED,
  COMPONENT_RESIZED,
  CONNECTION_STARTED,
  CONNECTION_ATTEMPTED,
  DRAG_OVER,
  DRAG_STARTED,
  DRAG_STOPPED,
  FETCH,
  FOCUS_CHANGED,
  FRAGMENT_CHANGED,
  GET_UPDATES,
  INVOKE_METHOD,
  KEY_PRESSED,
  MESSAGE_RECEIVED,
  NODE_COLLAPSED,
  NODE_EXPANDED,
  POPUP_CLOSED,
  PROPERTY_CHANGED,
  RIGHT_BUTTON_CLICKED,
  SELECTION_CHANGED,
  TABLE_CHANGED,
  VALUE_CHANGED,
  WINDOW_CLOSING
}
