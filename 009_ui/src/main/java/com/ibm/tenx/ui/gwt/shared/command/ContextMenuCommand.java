/*
 * Carries left and top coordinates for a context menu on a component. The no-argument constructor
 * uses -1 for both, and CommandManager passes it on to the target or page handler.
 */
package com.ibm.tenx.ui.gwt.shared.command;

public class ContextMenuCommand extends ComponentCommand
{
  private int _left;
  
  private int _top;
  
  public ContextMenuCommand()
  {
    this(-1, -1);
  }
  
  public ContextMenuCommand(int left, int top)
  {
    _left = left;
    _top = top;
  }
  
  public int getLeft()
  {
    return _left;
  }
  
  public int getTop()
  {
    return _top;
  }
  
  public String toString()
  {
    return "ContextMenuCommand(" + getId() + ", " + _left + ", " + _top + ")";
  }
}
