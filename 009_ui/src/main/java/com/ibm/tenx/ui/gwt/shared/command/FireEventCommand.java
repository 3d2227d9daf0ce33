package com.ibm.tenx.ui.gwt.shared.command;

import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;

/**
 * Names a JavaScript event to fire on its target, with the inherited ComponentUpdate values as
 * arguments. CommandManager passes both to WidgetUtil when the target exists.
 */
public class FireEventCommand extends ComponentCommand
{
  private String _name;
  
  private FireEventCommand()
  {
    super();
  }
  
  public FireEventCommand(String name)
  {
    super();
    
    _name = name;
  }
  
  public String getName()
  {
    return _name;
  }
  
  public HashMap<String,Value> getArgs()
  {
    return getValues();
  }
  
  public String toString()
  {
    return "FireEventCommand(" + _name + ", " + getValues() + ")";
  }
}
