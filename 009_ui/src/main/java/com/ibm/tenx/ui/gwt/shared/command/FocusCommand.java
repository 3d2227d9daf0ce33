package com.ibm.tenx.ui.gwt.shared.command;

/**
 * Asks for focus; CommandManager defers it and skips targets that are not Focusable.
 */
public class FocusCommand extends ComponentCommand
{
  public FocusCommand()
  {
    super();
  }
  
  public String toString()
  {
    return "FocusCommand(" + getId() + ")";
  }
}
