/*
 * Event fired by a canvas, holding either a source element with an optional target or a single
 * connection, depending on the constructor used.
 */
package com.ibm.tenx.ui.event;

import com.ibm.tenx.ui.canvas.Canvas;
import com.ibm.tenx.ui.canvas.CanvasConnection;
import com.ibm.tenx.ui.canvas.CanvasElement;

public class CanvasEvent extends Event
{
  private CanvasElement _source;
  private CanvasElement _target;
  private CanvasConnection _connection;

  public CanvasEvent( Canvas canvas, CanvasElement source )
  {
    this( canvas, source, null );
  }

  public CanvasEvent( Canvas canvas, CanvasElement source, CanvasElement target )
  {
    super( canvas );
    _source = source;
    _target = target;
  }

  /**
   * Source and target stay null here, while the element constructors leave the connection null.
   */
  public CanvasEvent( Canvas canvas, CanvasConnection connection )
  {
    super( canvas );
    _connection = connection;
  }

  public Canvas getCanvas()
  {
    // Calls super because getSource is overridden below to return the element, not the canvas.
    return (Canvas)super.getSource();
  }

  public CanvasElement getSource()
  {
    return _source;
  }

  public CanvasElement getTarget()
  {
    return _target;
  }

  public CanvasConnection getConnection()
  {
    return _connection;
  }
}
