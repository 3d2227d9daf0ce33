package com.ibm.tenx.ui.util;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.misc.HasValue;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.window.Window;

import java.util.List;

/**
 * Picks the component that gets the focus when a page or window is shown: the first component
 * that can take the focus now and holds a value (an editor), or else the first that can take the
 * focus at all.
 */
public class FocusUtil
{
  private FocusUtil()
  {
  }

  public static void setDefaultFocus(Page page)
  {
    Component content = page.getContent();
    // A page without content gets no default focus.
    if (content != null)
    {
      Component focus = findDefaultFocus(content);
      if (focus != null)
      {
        page.setFocus(focus);
      }
    }
  }

  public static void setDefaultFocus(Window window)
  {
    Component focus = findDefaultFocus(window);
    if (focus != null)
    {
      focus.focus();
    }
  }

  /**
   * @return the component within root (root included) that should get the focus, or null.
   */
  public static Component findDefaultFocus(Component root)
  {
    Component firstFocusable = null;
    // The root is checked before its descendants, so a focusable root holding a value wins
    // outright.
    if (root.canReceiveFocus(true))
    {
      if (root instanceof HasValue)
      {
        return root;
      }
      firstFocusable = root;
    }

    // The order of this list decides the choice: the first focusable value holder is returned at
    // once, otherwise the first focusable component found.
    List<Component> descendants = root.getComponents(true);
    if (descendants != null)
    {
      for (Component c : descendants)
      {
        if (c.canReceiveFocus(true))
        {
          if (c instanceof HasValue)
          {
            return c;
          }
          if (firstFocusable == null)
          {
            firstFocusable = c;
          }
        }
      }
    }
    return firstFocusable;
  }
}
