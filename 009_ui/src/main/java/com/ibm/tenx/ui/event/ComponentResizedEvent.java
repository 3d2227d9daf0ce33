package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.Component;

/**
 * Event raised when a component has been resized in the browser, carrying its new size in pixels.
 */
public class ComponentResizedEvent extends Event
{
  private static final long serialVersionUID = 1L;

  private int _width;
  private int _height;

  public ComponentResizedEvent( Component source, int width, int height )
  {
    super( source );
    _width = width;
    _height = height;
  }

  public Component getComponent()
  {
    return (Component)getSource();
  }

  public int getWidth()
  {
    return _width;
  }

  public int getHeight()
  {
    return _height;
  }

  @Override
  public String toString()
  {
    // Gives, for example, "ComponentResizedEvent(800x600)".
    return "ComponentResizedEvent(" + _width + "x" + _height + ")";
  }
}
