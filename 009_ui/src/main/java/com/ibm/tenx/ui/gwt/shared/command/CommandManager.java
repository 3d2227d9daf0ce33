package com.ibm.tenx.ui.gwt.shared.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Single process-wide queue of component commands; methods synchronize on the instance.
 */
public class CommandManager
{
  private final static CommandManager s_instance = new CommandManager();
  
  private List<ComponentCommand> _commands = new ArrayList<ComponentCommand>();
  
  private CommandManager() { }
  
  public static CommandManager getInstance()
  {
    return s_instance;
  }
  
  public synchronized void queue(ComponentCommand cmd)
  {
    _commands.add(cmd);
  }
  
  /**
   * Lets callers avoid queueing a second focus request while one is pending.
   */
  public synchronized boolean focusCommandQueued()
  {
    for(ComponentCommand cmd : _commands)
    {
      if(cmd instanceof FocusCommand)
      {
        return true;
      }
    }
    
    return false;
  }
}
