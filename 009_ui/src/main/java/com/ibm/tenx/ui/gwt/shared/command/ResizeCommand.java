/*
 * A component command whose text form shows its id and values.
 */
package com.ibm.tenx.ui.gwt.shared.command;

public class ResizeCommand extends ComponentCommand
{

  @Override
  public String toString()
  {
    return "ResizeCommand(" + getId() + ", " + getValues() + ")"; 
  }

}
