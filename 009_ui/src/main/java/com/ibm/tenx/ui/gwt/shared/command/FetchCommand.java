package com.ibm.tenx.ui.gwt.shared.command;

/**
 * Carries an append flag, read through shouldAppend, for the target or page handler to which
 * CommandManager routes it; the private constructor leaves it false.
 */
public class FetchCommand extends ComponentCommand
{
  private boolean _append;
  
  private FetchCommand()
  {
    super();
  }
  
  public FetchCommand(boolean append)
  {
    super();
    
    _append = append;
  }
  
  public boolean shouldAppend()
  {
    return _append;
  }
  
  public String toString()
  {
    return "FetchCommand(" + getId() + ", " + getValues() + ")";
  }
}
