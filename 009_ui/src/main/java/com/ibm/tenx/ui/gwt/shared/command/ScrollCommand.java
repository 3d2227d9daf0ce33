package com.ibm.tenx.ui.gwt.shared.command;

/**
 * Gives a scroll edge and an offset from that edge, so BOTTOM 0 reaches the bottom. CommandManager
 * scrolls the target element, or the window when the target is not a UIObject.
 */
public class ScrollCommand extends ComponentCommand
{
  public enum ScrollType { BOTTOM, LEFT, RIGHT, TOP }
  
  private ScrollType _type;
  
  private int _offset;
  
  private ScrollCommand()
  {
    super();
  }
  
  public ScrollCommand(ScrollType type, int offset)
  {
    super();
    
    _type = type;
    _offset = offset;
  }
  
  public ScrollType getScrollType()
  {
    return _type;
  }
  
  public int getOffset()
  {
    return _offset;
  }
  
  public String toString()
  {
    return "ScrollCommand(" + getId() + ", " + _type + ", " + _offset + ")";
  }
}
