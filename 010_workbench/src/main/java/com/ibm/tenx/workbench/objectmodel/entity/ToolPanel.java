package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.canvas.Canvas;

/**
 * A panel with the tools contained in the palette on the left side
 * of a state transition diagram.
 */
class ToolPanel extends VerticalPanel
{
  /**
   * Palette order is fixed: the transition tool first, then the state tool, both anchored at the
   * top.
   */
  ToolPanel(Canvas canvas)
  {
    addStyle(ToolPanel.class.getSimpleName());
    add(new StateTransitionTool(canvas), CellLayoutData.north());
    add(new StateTool(), CellLayoutData.north());
  }
}
