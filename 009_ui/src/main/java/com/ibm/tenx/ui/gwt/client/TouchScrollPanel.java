/*
 * Scrolls a single child vertically by mouse or finger drags, moving an inner FlowPanel with a CSS
 * translate3d transform rather than native scrolling. A drag start measures how far the content
 * can move and starts a 25 ms timer that samples drag speed. Each move offsets the content by the
 * pointer's distance from the drag start, clamped to the content bounds. A drag end may add a
 * timed flick scaled by the last speed, then snap to the scroll quantum. onScrollEnd runs at once
 * when no transition started, otherwise from ScrollEndTimer after the transition time.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.Touch;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.TouchEndEvent;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class TouchScrollPanel extends com.google.gwt.user.client.ui.FocusPanel
    implements IComponent, MouseDownHandler, MouseMoveHandler, MouseUpHandler, TouchStartHandler, TouchMoveHandler,
    TouchEndHandler
{
  /**
   * Length in ms of a flick transition; it also multiplies the velocity in pixels per ms to give
   * the flick distance in pixels.
   */
  private static final int s_transitionDuration = 1000;

  /**
   * Holds the single child; its whole style attribute carries the transform and is rewritten on
   * every move.
   */
  private com.google.gwt.user.client.ui.FlowPanel _inner;

  /**
   * Set on the first touch start and never cleared, so on touch devices the emulated mouse events
   * do not start a second drag.
   */
  private boolean _ignoreMouseEvents;
  private boolean _dragging;

  /**
   * Pointer position that the current drag, flick or snap step is measured from; onDrag takes its
   * delta from here.
   */
  private int _dragStartTop;

  private int _lastTop;
  /**
   * Offset most recently written to the transform, after clamping.
   */
  private int _lastTransformedTop;
  /**
   * Offset at the end of the previous drag; each drag adds its delta to this, and getScroll
   * returns it, so during a drag it lags the shown position.
   */
  private int _transformedTop;

  /**
   * Most negative allowed offset, the content height minus the panel height, negated; zero or
   * above means the content fits and dragging is disabled.
   */
  private int _maxNegativeTop;

  /**
   * Snap step in pixels, where zero turns snapping off; the offset below is both the upper limit
   * of the transform and the origin from which snap steps are counted.
   */
  private int _scrollQuantum;
  private int _scrollQuantumOffset;

  /**
   * Pixels per ms between the last two samples; -1 means no sample has been taken since the drag
   * started.
   */
  private double _lastVelocity = -1;
  private int _lastVelocityTop;
  private long _lastVelocityTime;

  private ScrollEndTimer _scrollEndTimer;
  private VelocityTimer _velocityTimer;

  private double _velocityScale = 1;

  TouchScrollPanel(ComponentValues values)
  {
    _inner = new com.google.gwt.user.client.ui.FlowPanel();
    onDrag(0, false, 0);
    setWidget(_inner);

    addMouseDownHandler(this);
    addMouseMoveHandler(this);
    addMouseUpHandler(this);

    addTouchStartHandler(this);
    addTouchMoveHandler(this);
    addTouchEndHandler(this);

    _scrollEndTimer = new ScrollEndTimer(this);
    _velocityTimer = new VelocityTimer(this);
  }

  int getScroll()
  {
    return _transformedTop;
  }

  void setScrollQuantum(int quantum, int offset)
  {
    _scrollQuantum = quantum;
    _scrollQuantumOffset = offset;

    // The offset also becomes the base for the next drag, and the style is written without a
    // transition, so snapping starts from an aligned position.
    _lastTransformedTop = offset;
    _transformedTop = _lastTransformedTop;

    StringBuffer style = new StringBuffer();
    style.append("-webkit-transform: translate3d(0px, " + _lastTransformedTop + "px, 0px); ");
    style.append("transform: translate3d(0px, " + _lastTransformedTop + "px, 0px); ");

    WidgetUtil.setAttribute(_inner, "style", style.toString());
  }

  void setVelocityScale(double velocityScale)
  {
    _velocityScale = velocityScale;
  }

  void setScroll(int top)
  {
    // Setting the base offset as well means a later drag continues from here; replacing the whole
    // style attribute drops any transition.
    _lastTransformedTop = top;
    _transformedTop = top;

    StringBuffer style = new StringBuffer();
    style.append("-webkit-transform: translate3d(0px, " + top + "px, 0px); ");
    style.append("transform: translate3d(0px, " + top + "px, 0px); ");

    WidgetUtil.setAttribute(_inner, "style", style.toString());
  }

  @Override
  public String getID()
  {
    return getElement().getId();
  }

  @Override
  public void set(Property property, Value value)
  {
    WidgetUtil.set(this, property, value);
  }

  @Override
  public List<IComponent> getComponents()
  {
    return getComponents(false);
  }

  @Override
  public List<IComponent> getComponents(boolean recursive)
  {
    return WidgetUtil.getComponents(_inner, recursive);
  }

  @Override
  public void add(IComponent component, int index)
  {
    // Only index -1 is accepted, and it replaces whatever the inner panel held; the component must
    // be a Widget for the cast to succeed.
    if (index == -1)
    {
      _inner.clear();
      _inner.add((Widget) component);
    }
    else
    {
      throw new UnsupportedOperationException();
    }
  }

  @Override
  public void remove(String id)
  {
    WidgetUtil.remove(this, id);
  }

  @Override
  public void add(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void remove(Property property, int index)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void put(Property property, String key, Value value)
  {
    WidgetUtil.put(this, property, key, value);
  }

  @Override
  public void remove(Property property, String key)
  {
    WidgetUtil.remove(this, property, key);
  }

  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    return false;
  }

  @Override
  public void onTouchEnd(TouchEndEvent e)
  {
    // A touch end's touches list no longer holds the lifted finger, so the position last seen by
    // onTouchMove is used.
    onDragEnd(_lastTop);
  }

  @Override
  public void onTouchMove(TouchMoveEvent e)
  {
    JsArray<Touch> touchArray = e.getTouches();
    if ((touchArray != null) && (touchArray.length() > 0))
    {
      Touch touch = touchArray.get(0);
      onDrag(touch.getClientY(), false, 0);
    }
  }

  @Override
  public void onTouchStart(TouchStartEvent e)
  {
    JsArray<Touch> touchArray = e.getTouches();
    if ((touchArray != null) && (touchArray.length() > 0))
    {
      _ignoreMouseEvents = true;

      Touch touch = touchArray.get(0);
      onDragStart(touch.getClientY());
    }
  }

  @Override
  public void onMouseUp(MouseUpEvent e)
  {
    if (!_ignoreMouseEvents)
    {
      if (_dragging)
      {
        onDragEnd(e.getY());
      }
    }
  }

  @Override
  public void onMouseMove(MouseMoveEvent e)
  {
    if (!_ignoreMouseEvents)
    {
      if (_dragging)
      {
        onDrag(e.getY(), false, 0);
      }
    }
  }

  @Override
  public void onMouseDown(MouseDownEvent e)
  {
    if (!_ignoreMouseEvents)
    {
      onDragStart(e.getY());
    }
  }

  private void onDragStart(int dragStartTop)
  {
    _scrollEndTimer.cancel();

    // record that a drag has started
    WidgetUtil.updateLastDragEvent();

    // Example: content 1000 px high in a 400 px panel gives -600, the lowest the transform may go;
    // content no taller than the panel gives 0 or more, so the drag is not started and _dragging
    // stays false.
    _maxNegativeTop = -1 * (_inner.getOffsetHeight() - this.getOffsetHeight());
    if (_maxNegativeTop >= 0)
    {
      _maxNegativeTop = 0;

      return;
    }

    _dragStartTop = dragStartTop;

    // Resetting to -1 lets onDragEnd tell whether the timer sampled at least once during this
    // drag.
    _lastVelocity = -1;
    _lastVelocityTop = dragStartTop;
    _lastVelocityTime = System.currentTimeMillis();

    _velocityTimer.scheduleRepeating(25);

    _dragging = true;
    // A zero delta rewrites the transform at the current base without the transition class left
    // from an earlier flick or snap.
    onDrag(dragStartTop, false, 0);
  }

  private void onDrag(int top, boolean includeTransition, int transitionDuration)
  {
    // if scrolling isn't enabled, then don't record the drag or transform the widget
    if (_maxNegativeTop >= 0)
    {
      return;
    }

    _lastTop = top;
    // Example: base -100, drag started at 300, pointer now at 250: the delta of -50 gives -150,
    // which is then clamped between _maxNegativeTop and _scrollQuantumOffset.
    int delta = (_lastTop - _dragStartTop);
    _lastTransformedTop = _transformedTop + delta;

    if (_lastTransformedTop > _scrollQuantumOffset)
    {
      _lastTransformedTop = _scrollQuantumOffset;
    }
    else if (_lastTransformedTop < _maxNegativeTop)
    {
      _lastTransformedTop = _maxNegativeTop;
    }

    StringBuffer style = new StringBuffer();

    style.append("-webkit-transform: translate3d(0px, " + _lastTransformedTop + "px, 0px); ");
    style.append("transform: translate3d(0px, " + _lastTransformedTop + "px, 0px); ");

    // Transitions are used only by the flick and snap steps of onDragEnd; live dragging follows
    // the pointer with no delay.
    if (includeTransition)
    {
      style.append("-webkit-transition-property: all; ");
      style.append("transition-property: all; ");
      style.append("-webkit-transition-duration: " + transitionDuration + "ms; ");
      style.append("transition-duration: " + transitionDuration + "ms;");

      _inner.addStyleName("SCROLL_PANEL_TIMING_FUNCTION");
    }
    else
    {
      _inner.removeStyleName("SCROLL_PANEL_TIMING_FUNCTION");
    }

    WidgetUtil.setAttribute(_inner, "style", style.toString());
  }

  private void onDragEnd(int top)
  {
    if (!_dragging)
    {
      // not actually dragging if the scroll region isn't enabled
      return;
    }

    // apply any movement made since the last drag before finishing
    if (top != _lastTop)
    {
      onDrag(top, false, 0);
    }

    _velocityTimer.cancel();

    if (_lastVelocity == -1)
    {
      // this is needed in case a movement happens immediately before a touch end which prevented the timer from 
      // firing
      updateVelocity();
    }

    _dragging = false;

    // Computed before _dragStartTop is moved to _lastTop below; afterwards the comparison would
    // always be false.
    boolean up = _lastTop < _dragStartTop;

    // record the final transformed top in case it is needed later when the style is adjusted due to 
    // the flicking or the scroll quantization
    _transformedTop = _lastTransformedTop;

    boolean scheduleTimer = false;
    int additionalDrag = 0;
    int timerDelay = 0;

    int additionalDragThreshold = 25;

    // Example: 0.5 px/ms at scale 1 gives a 500 px flick, and the 25 px threshold needs more than
    // 0.025 px/ms at scale 1. If no sample was taken the velocity stays -1, the result is negative
    // and no flick occurs.
    additionalDrag = (int) (s_transitionDuration * _lastVelocity * _velocityScale);

    if (additionalDrag > additionalDragThreshold)
    {
      // cause flicking if the user dragged the panel fast enough
      _dragStartTop = _lastTop;

      // Moving the drag start to the current position makes onDrag's delta exactly the flick
      // distance from the just recorded base; onDrag still clamps the result to the content
      // bounds.
      if (up)
      {
        onDrag(_lastTop - additionalDrag, true, s_transitionDuration);
      }
      else
      {
        onDrag(_lastTop + additionalDrag, true, s_transitionDuration);
      }

      // if flicking occured, record the top again since it has now changed
      _transformedTop = _lastTransformedTop;

      scheduleTimer = true;
      timerDelay = s_transitionDuration;
    }

    if (_scrollQuantum != 0)
    {
      // compute how much the scroll amount is off from the quantum
      int offBy = Math.abs((_transformedTop - _scrollQuantumOffset) % _scrollQuantum);

      // Example with quantum 50 and offset 0: a top of -120 leaves -20, so offBy is 20. onDrag
      // keeps the top at or below the offset, so the remainder is zero or negative and offBy is
      // the distance down to the previous step.
      if (offBy != 0)
      {
        // adjust panel so it is scrolled to a proper quantum
        _dragStartTop = _lastTop;
        int transitionDuration = 200;

        // Any nonzero additionalDrag, including one below the flick threshold or the negative
        // value left by a missing sample, selects the longer duration.
        if (additionalDrag != 0)
        {
          transitionDuration = s_transitionDuration;
        }

        // Rounds to the nearer step: offBy 20 of 50 moves down 20 from -120 to -100, while offBy
        // 40 at -140 moves up 10 to -150; a tie moves up, further into the content.
        if ((offBy * 2) >= _scrollQuantum)
        {
          onDrag(_lastTop - (_scrollQuantum - offBy), true, transitionDuration);
        }
        else
        {
          onDrag(_lastTop + offBy, true, transitionDuration);
        }

        // if adjusting the scroll quantum occured, record the top again since it has now changed
        _transformedTop = _lastTransformedTop;

        scheduleTimer = true;
        timerDelay = transitionDuration;
      }
    }

    if (timerDelay > 0)
    {
      // record the drag event again since a transition is still running
      WidgetUtil.updateLastDragEvent();
    }

    // The timer delay is the last transition's duration, so onScrollEnd follows the end of the
    // movement unless a new drag start cancels it.
    if (scheduleTimer)
    {
      _scrollEndTimer.schedule(timerDelay);
    }
    else
    {
      onScrollEnd();
    }
  }

  /**
   * Called when the scroll panel has stopped moving.
   */
  protected void onScrollEnd()
  {
  }

  private void updateVelocity()
  {
    // Distance is taken without sign, so the speed serves both directions; the direction comes
    // from the up flag in onDragEnd.
    int dragDistance = Math.abs(_lastTop - _lastVelocityTop);
    double dragDuration = System.currentTimeMillis() - _lastVelocityTime;

    // A zero interval would divide by zero; the previous sample is then kept, and _lastVelocity
    // may stay -1.
    if (dragDuration != 0)
    {
      _lastVelocity = dragDistance / dragDuration;
      _lastVelocityTop = _lastTop;
      _lastVelocityTime = System.currentTimeMillis();
    }
  }

  private static final class ScrollEndTimer extends Timer
  {
    private TouchScrollPanel _panel;

    private ScrollEndTimer(TouchScrollPanel panel)
    {
      _panel = panel;
    }

    @Override
    public void run()
    {
      _panel.onScrollEnd();
    }
  }

  private static final class VelocityTimer extends Timer
  {
    private TouchScrollPanel _panel;

    private VelocityTimer(TouchScrollPanel panel)
    {
      _panel = panel;
    }

    @Override
    public void run()
    {
      _panel.updateVelocity();
    }
  }
}
