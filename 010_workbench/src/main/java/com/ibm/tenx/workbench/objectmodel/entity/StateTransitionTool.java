/*
 * Palette button that toggles the diagram canvas between normal mode and connection-drawing mode,
 * swapping its icon to show which is active. Its own mode field holds the state and is pushed to
 * the canvas on every click.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.ui.Border;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.canvas.Canvas;
import com.ibm.tenx.ui.canvas.CanvasElement;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.misc.BorderStyle;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.workbench.WorkbenchMessages;

/**
 * The tool in the palette that toggles the canvas into the mode for drawing
 * state transitions.
 */
class StateTransitionTool extends IconButton implements ActionListener
{
  private Canvas _canvas;
  /**
   * Starts at NORMAL; this field alone decides the next mode, and the canvas's current mode is
   * never read back.
   */
  private CanvasElement.Mode _mode;
  
  /**
   * Constructor.
   * @param canvas the canvas where the mode must be set
   */
  StateTransitionTool(Canvas canvas)
  {
    super(Icon.stateTransition(), null, null);
    _canvas = canvas;
    _mode = CanvasElement.Mode.NORMAL;
    setBorder(new Border(BorderStyle.OUTSET, 1, new Color("#ccc")));
    setHeight(84);
    setPadding(10);
    setTooltip(WorkbenchMessages.STATE_TRANSITION_TOOL_TOOLTIP);
    setWidth(84);
    addActionListener(this);
  }

  @Override
  public void onActionPerformed(ActionEvent e)
  {
    // Any mode other than NORMAL returns to NORMAL, so clicks alternate NORMAL,
    // CONNECT_SOURCE_OR_TARGET, NORMAL.
    switch (_mode)
    {
      case NORMAL:
        _mode = CanvasElement.Mode.CONNECT_SOURCE_OR_TARGET;
        setIcon(Icon.stateTransitionEngaged());
        break;
      default:
        _mode = CanvasElement.Mode.NORMAL;
        setIcon(Icon.stateTransition());
    }
    // The canvas is updated after every click, in both directions.
    _canvas.setMode(_mode);
  }
}
