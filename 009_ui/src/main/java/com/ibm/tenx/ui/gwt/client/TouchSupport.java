/*
 * Tells a tap apart from a drag for a TouchSource. A touch start records where the first finger
 * landed and tells the source to ignore clicks, and each move updates the last position. The touch
 * end calls onTouched only when the finger stayed within 10 px of its start on both axes.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.Touch;
import com.google.gwt.event.dom.client.TouchEndEvent;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;

class TouchSupport implements TouchStartHandler, TouchMoveHandler, TouchEndHandler
{
  private TouchSource _source;

  private int _touchStartLeft;
  private int _touchStartTop;

  private int _lastTouchLeft;
  private int _lastTouchTop;

  TouchSupport(TouchSource source)
  {
    _source = source;
  }

  @Override
  public void onTouchStart(TouchStartEvent e)
  {
    JsArray<Touch> touchArray = e.getTouches();
    if ((touchArray != null) && (touchArray.length() > 0))
    {
      Touch touch = touchArray.get(0);
      _touchStartLeft = touch.getClientX();
      _touchStartTop = touch.getClientY();

      _lastTouchLeft = _touchStartLeft;
      _lastTouchTop = _touchStartTop;

      // Clicks are switched off on the source here, and this class never switches them back on.
      _source.setIgnoreClick(true);
    }
  }

  @Override
  public void onTouchMove(TouchMoveEvent e)
  {
    JsArray<Touch> touchArray = e.getTouches();
    if ((touchArray != null) && (touchArray.length() > 0))
    {
      Touch touch = touchArray.get(0);
      _lastTouchLeft = touch.getClientX();
      _lastTouchTop = touch.getClientY();
    }
  }

  @Override
  public void onTouchEnd(TouchEndEvent e)
  {
    // Example: start (100, 200) and last (105, 215) differ by 15 vertically, so the touch counts
    // as a drag and onTouched is skipped.
    if (Math.abs(_lastTouchLeft - _touchStartLeft) > 10 || Math.abs(_lastTouchTop - _touchStartTop) > 10)
    {
      return;
    }

    _source.onTouched();
  }
}
