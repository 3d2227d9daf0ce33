package com.ibm.tenx.ui.gwt.shared.command;

/**
 * Requests a reload, with a flag read through withParameters that the no-argument constructor
 * leaves false. CommandManager hands it to the target or page handler.
 */
public class ReloadCommand extends ComponentCommand
{
  private boolean _withParameters;
  
  private ReloadCommand()
  {
  }
  
  public ReloadCommand(boolean withParameters)
  {
    _withParameters = withParameters;
  }
  
  public boolean withParameters()
  {
    return _withParameters;
  }
  
  public String toString()
  {
    return "ReloadCommand(" + withParameters() + ")";
  }
}
