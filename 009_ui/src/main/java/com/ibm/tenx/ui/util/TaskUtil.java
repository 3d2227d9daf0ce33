package com.ibm.tenx.ui.util;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.Session;
import com.ibm.tenx.ui.page.Page;

/**
 * Sets up and clears the thread state (context, current page and session) a task needs when it
 * runs on a thread of its own for a page.
 */
public class TaskUtil
{
  private TaskUtil()
  {
  }

  /**
   * Makes the page, the session holding it and a context for its tenant, user, locale etc. current
   * for this thread.
   */
  public static void setup(Page page)
  {
    // Cleared first so that no context left on this thread carries into the task.
    Context.clear();
    Context.setCurrentContext(new Context(page.getTenant(), page.getUser()));
    // Runs after the new context is current, so it updates that one.
    page.updateContext();

    Page.setCurrentPage(page);
    // what the task changes is sent to the browser with the page's next updates
    Page.setTrackChanges(true);

    Session.set(findSession(page));
  }

  /**
   * Clears what setup made current.
   */
  public static void teardown()
  {
    Page.setTrackChanges(false);
    Page.clear();
    Session.clear();
    Context.clear();
  }

  private static Session findSession(Page page)
  {
    Session current = Session.currentSession();
    // The current session is preferred when it holds the page, then any session holding it. If
    // none does, the current session, possibly null, is used.
    if (current != null && current.getPages().contains(page))
    {
      return current;
    }
    for (Session session : Session.getSessions())
    {
      if (session.getPages().contains(page))
      {
        return session;
      }
    }
    return current;
  }
}
