package com.ibm.tenx.ui.window;

/**
 * Event fired when a <code>Window</code> is about to be closed. Listeners
 * can cancel the closing of a window via this event.
 */
public class WindowClosingEvent
    extends WindowEvent
{
  /**
   * Starts false; once cancel() is called it stays cancelled, since it can never be set back to
   * false.
   */
  private boolean _cancelled;

  public WindowClosingEvent(Window source)
  {
    super(source);
  }

  /**
   * Any listener can veto the close; fireWindowClosing stops at the first veto.
   */
  public void cancel()
  {
    _cancelled = true;
  }

  public boolean isCancelled()
  {
    return _cancelled;
  }
}
