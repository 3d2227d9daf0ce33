/*
 * Shows an activity indicator at once, then a scheduled task calls the subclass's createContent
 * and swaps the indicator for the result. Subclasses do their slow building in createContent,
 * which runs inside the task.
 */
package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Task;

public abstract class TaskPanel extends FlowPanel {
  public TaskPanel() {
    this(null);
  }

  public TaskPanel(Object text) {
    addStyle(TaskPanel.class.getSimpleName());
    add(new ActivityIndicator(text));
    schedule(new MyTask(this));
  }

  protected abstract Component createContent();

  private static final class MyTask extends Task {

    private MyTask(TaskPanel panel) {
      super(panel);
    }

    public void run() {
      TaskPanel panel = (TaskPanel) getComponent();
      Component c = panel.createContent();
      // removeAll drops the activity indicator, so only the new content remains.
      panel.removeAll();
      panel.add(c);
    }

  }
}
