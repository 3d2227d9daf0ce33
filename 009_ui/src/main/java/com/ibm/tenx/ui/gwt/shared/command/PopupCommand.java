package com.ibm.tenx.ui.gwt.shared.command;

/**
 * Asks a list box target to show its popup; CommandManager ignores it for other targets.
 */
public class PopupCommand extends ComponentCommand
{
  public PopupCommand()
  {
    super();
  }
  
  public String toString()
  {
    return "PopupCommand(" + getId() + ")";
  }
}
