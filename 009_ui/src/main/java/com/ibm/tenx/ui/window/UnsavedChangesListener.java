/*
 * Vetoes a window's close when any form among its components, searched with getComponents(true),
 * reports unsaved changes, and shows a warning dialog instead. If the user confirms that warning,
 * the dialog closes the original window again with closing checks skipped.
 */
package com.ibm.tenx.ui.window;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;

/**
 * Listener that warns the user when they are closing/navigating away from a
 * window that contains forms with unsaved changes.
 */
public class UnsavedChangesListener
    implements WindowClosingListener
{
  @Override
  public void onWindowClosing(WindowClosingEvent e)
  {
    Window w = e.getWindow();

    if (hasAnyFormsWithUnsavedChanges(w))
    {
      e.cancel();

      // Since cancel() was just called on the event, the dialog always receives true as the
      // cancelled flag.
      new UnsavedChangesDialog(w, e.isCancelled()).setVisible(true);
    }
  }

  public static boolean hasAnyFormsWithUnsavedChanges(Window w)
  {
    for (Component c : w.getComponents(true))
    {
      if (c instanceof Form && ((Form) c).hasUnsavedChanges())
      {
        return true;
      }
    }

    return false;
  }

  public static final class UnsavedChangesDialog
      extends WarningDialog
      implements WindowListener
  {
    private Window _window;
    private boolean _wasCancelled;

    public UnsavedChangesDialog(Window source, boolean wasCancelled)
    {
      super(UIMessages.ARE_YOU_SURE, UIMessages.UNSAVED_CHANGES_WARNING, Buttons.OK_CANCEL);
      _window = source;
      _wasCancelled = wasCancelled;
      addListener(this);
    }

    @Override
    public void windowClosed(WindowEvent e)
    {
      if (!e.isCancelled())
      {
        // Passing false for fireWindowClosing skips the unsaved-changes check and closing
        // listeners, so the warning is not shown a second time.
        _window.close(_wasCancelled, false);
      }
    }
  }
}
