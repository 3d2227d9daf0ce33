/*
 * Manages the ResizableWindows placed inside one AbsolutePanel. show attaches a window, cascades
 * it away from existing windows, schedules centering and adds a taskbar button for non-modal
 * windows. The top window is found from the highest inline z-index among visible windows.
 * cycleWindows uses _cycleStart to detect when a keyboard cycle has passed through every window.
 * On resize, the windows are repositioned at once and a timer then resizes every component in the
 * panel.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class WindowManager implements RequiresResize
  {
  private AbsolutePanel _parent;
  private FlowPanel _taskBar;
  /**
   * Window where the current cycle began; null means no cycle is in progress.
   */
  private ResizableWindow _cycleStart;
  /**
   * Resizes the whole panel 10ms after onResize schedules it; scheduling it again before it fires
   * replaces the pending run.
   */
  private Timer _resizeTimer;

  WindowManager(AbsolutePanel parent)
    {
    _parent = parent;

    _resizeTimer = new ResizeTimer(_parent);
    }

  /**
   * The window needs its parent set before it is added, so that its positioning calls have a
   * manager and a panel to work with.
   */
  void show(ResizableWindow window)
    {
    window.setParent(this, _parent);

    if (window.shouldCenter() && !window.isModal())
      {
      List<ResizableWindow> existingWindows = getWindows();
      if (!existingWindows.isEmpty())
        {
        // Left and top are maximised separately and can come from different windows; for example,
        // existing windows at (100,80) and (60,200) with no scroll place the new one at 130,230.
        int left = -1;
        int top = -1;
        for (ResizableWindow existing : existingWindows)
          {
          left = Math.max(left, existing.getAbsoluteLeft());
          top = Math.max(top, existing.getAbsoluteTop());
          }
        if (left != -1 && top != -1)
          {
          int scrollTop = Window.getScrollTop();
          int scrollLeft = Window.getScrollLeft();

          int fixedLeft = left - scrollLeft;
          int fixedTop = top - scrollTop;

          fixedLeft += 30;
          fixedTop += 30;

          window.setLeft(fixedLeft);
          window.setTop(fixedTop);
          // Centering is turned off so the cascaded position is kept.
          window.setShouldCenter(false);
          }
        }
      }

    _parent.add(window);

    // Deferred until after the current event loop returns, when the window is attached to the
    // page.
    if (window.shouldCenter())
      Scheduler.get().scheduleDeferred(new CenterWindowCommand(window));

    removeExtraneousDiv();

    // Modal windows get no taskbar button.
    if (!window.isModal())
      {
      getTaskBar().add(window.getTaskbarButton());
      }
    }

  private void removeExtraneousDiv()
    {
    // removes hidden off-screen helper divs from the parent panel
    Element parent = _parent.getElement();
    Element child = parent.getFirstChildElement();

    // The next sibling is read before any removal so the walk continues past a removed node; a
    // child is removed only when its inline style contains all four fragments.
    while (child != null)
      {
      boolean removeNode = false;

      if (child.hasAttribute("style"))
        {
        String style = child.getAttribute("style");
        if (style != null
            && style.indexOf("z-index") != -1
            && style.indexOf("-32767") != -1
            && style.indexOf("top") != -1
            && style.indexOf("-20cm") != -1)
          {
          removeNode = true;
          }
        }

      Element nextChild = child.getNextSiblingElement();
      if (removeNode)
        child.removeFromParent();
      child = nextChild;
      }
    }

  private void repositionWindowsIfNecessary()
    {
    for (ResizableWindow window : getWindows())
      window.parentResized();
    }

  List<ResizableWindow> getWindows()
    {
    List<ResizableWindow> windows = new ArrayList<ResizableWindow>();
    Iterator<Widget> widgets = _parent.iterator();
    if (widgets != null)
      {
      while (widgets.hasNext())
        {
        Widget w = widgets.next();
        if (w instanceof ResizableWindow)
          windows.add((ResizableWindow)w);
        }
      }

    return windows;
    }

  List<Acknowledgement> getAcknowledgements()
    {
    List<Acknowledgement> acknowledgements = new ArrayList<Acknowledgement>();
    Iterator<Widget> widgets = _parent.iterator();
    if (widgets != null)
      {
      while (widgets.hasNext())
        {
        Widget w = widgets.next();
        if (w instanceof Acknowledgement)
          acknowledgements.add((Acknowledgement)w);
        }
      }

    return acknowledgements;
    }

  /**
   * Windows are repositioned immediately, while the heavier component resize is deferred to the
   * timer.
   */
  @Override
  public void onResize()
    {
    repositionWindowsIfNecessary();
    // this will resize all components
    _resizeTimer.schedule(10);
    }

  /**
   * Creates the taskbar on first use and adds it to the panel; later calls make it visible again.
   */
  private FlowPanel getTaskBar()
    {
    if (_taskBar == null)
      {
      _taskBar = new FlowPanel();
      _taskBar.setStyleName("TASK_BAR");
      _parent.add(_taskBar);
      }
    else
      {
      _taskBar.setVisible(true);
      }

    return _taskBar;
    }

  /**
   * Without a visible top window, every window is restored. Shift with ctrl minimises all windows,
   * shift alone minimises the top one, and no modifier moves to the next window in panel order.
   */
  void cycleWindows(boolean shift, boolean ctrl)
    {
    ResizableWindow topWindow = getTopWindow();

    List<ResizableWindow> windows = getWindows();

    if (topWindow == null)
      {
      for (ResizableWindow window : windows)
        {
        window.restore(false);
        }
      topWindow = getTopWindow();
      if (topWindow != null)
        topWindow.setFirstOrLastFocusable();
      setCycleStart(topWindow);
      }
    else if (shift && ctrl)
      {
      minimizeAllWindows(windows);
      }
    else if (shift)
      {
      topWindow.setState(WindowState.MINIMIZED);
      setCycleStart(getTopWindow());
      updateFocus();
      }
    else
      {
      if (_cycleStart == null)
        setCycleStart(topWindow);
      // topWindow comes from the same list, so its index is found; the last window wraps round to
      // index 0.
      int index = windows.indexOf(topWindow);
      ResizableWindow nextWindow = null;
      if (index < windows.size() - 1)
        nextWindow = windows.get(index + 1);
      else
        nextWindow = windows.get(0);

      // Reaching the starting window again means every window has been visited, so all of them are
      // minimised and the cycle ends.
      if (nextWindow == _cycleStart)
        {
        minimizeAllWindows(windows);
        }
      else
        {
        // The start is saved and written back after restore, so the cycle keeps its starting point
        // even if restoring changes it.
        ResizableWindow cycleStart = _cycleStart;
        nextWindow.restore(true);
        setCycleStart(cycleStart);
        }
      }
    }

  private void minimizeAllWindows(List<ResizableWindow> windows)
    {
    for (ResizableWindow window : windows)
      {
      if (window.getState() != WindowState.MINIMIZED)
        window.setState(WindowState.MINIMIZED);
      }
    setCycleStart(null);
    updateFocus();
    }

  /**
   * Only visible windows with a non-empty inline z-index count; on equal z-indexes the earlier
   * window in panel order wins.
   */
  ResizableWindow getTopWindow()
    {
    ResizableWindow topWindow = null;
    int highestZIndex = -1;
    for (ResizableWindow window : getWindows())
      {
      if (window.isVisible())
        {
        String zIndex = window.getElement().getStyle().getZIndex();
        if (zIndex != null && zIndex.length() > 0)
          {
          int zIndexInt = Integer.parseInt(zIndex);
          if (zIndexInt > highestZIndex)
            {
            topWindow = window;
            highestZIndex = zIndexInt;
            }
          }
        }
      }
    return topWindow;
    }

  void setCycleStart(ResizableWindow window)
    {
    _cycleStart = window;
    }

  /**
   * Falls back to the page-wide focus update when no window is on top.
   */
  void updateFocus()
    {
    ResizableWindow topWindow = getTopWindow();
    if (topWindow == null)
      WidgetUtil.updateFocus();
    else
      topWindow.setFirstOrLastFocusable();
    }

  /**
   * Passes -1 to setTop and setLeft once the deferred command runs.
   */
  private static final class CenterWindowCommand implements Scheduler.ScheduledCommand
    {
    private ResizableWindow _window;

    private CenterWindowCommand(ResizableWindow window)
      {
      _window = window;
      }

    @Override
    public void execute()
      {
      _window.setTop(-1);
      _window.setLeft(-1);
      }
    }

  private static final class ResizeTimer extends Timer
    {
    private AbsolutePanel _parent;

    private ResizeTimer(AbsolutePanel parent)
      {
      _parent = parent;
      }

    public void run()
      {
      WidgetUtil.onResize(_parent);
      }
    }
  }
