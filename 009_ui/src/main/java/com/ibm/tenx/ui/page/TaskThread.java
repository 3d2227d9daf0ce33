/*
 * Runs one Task on its own thread for a page. TaskUtil.setup prepares the page first, failures are
 * logged rather than thrown, and the page is told the task finished before teardown, even after an
 * error.
 */
package com.ibm.tenx.ui.page;

import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.ui.Task;
import com.ibm.tenx.ui.util.TaskUtil;

public class TaskThread extends Thread
{
  private static final Logger s_log = Logger.getLogger(TaskThread.class);

  private static long s_nextId = 1;

  private Page _page;
  private Task _task;

  public TaskThread(Page page, Task task)
  {
    _page = page;
    _task = task;
    setName("TaskThread-" + s_nextId++);
  }

  @Override
  public void run()
  {
    TaskUtil.setup(_page);

    try
    {
      _task.run();
    }
    catch (Throwable t)
    {
      s_log.error(t);
    }
    finally
    {
      _page.onTaskFinished(this);
      TaskUtil.teardown();
    }
  }

  @Override
  public String toString()
  {
    return "TaskThread(" + getName() + ") for " + _task.getClass().getSimpleName();
  }
}
