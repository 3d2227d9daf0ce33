/*
 * A component command that carries the id of the component to scroll to, stored separately from
 * the command's own id.
 */
package com.ibm.tenx.ui.gwt.shared.command;

public class ScrollToComponentCommand extends ComponentCommand
{
  
  String _id;
  
  public ScrollToComponentCommand(String componentIdToScrollTo)
  {
    _id = componentIdToScrollTo;
  }
  
  public String getComponentId()
  {
    return _id;
  }
  
  @Override
  public String toString()
  {
    // The text form shows the command's id and values, not the target component id.
    return "ScrollToComponentCommand(" + getId() + ", " + getValues() + ")"; 
  }

}
