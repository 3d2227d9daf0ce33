/*
 * A draggable 84-by-84 palette tile with the state icon, a one-pixel grey outset border, ten
 * pixels of padding and a tooltip.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.ui.Border;
import com.ibm.tenx.ui.FocusPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.misc.BorderStyle;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.workbench.WorkbenchMessages;

class StateTool extends FocusPanel
{

  StateTool()
  {
    super(Icon.state());
    setBorder(new Border(BorderStyle.OUTSET, 1, new Color("#ccc")));
    setDraggable(true);
    setHeight(84);
    setPadding(10);
    setTooltip(WorkbenchMessages.STATE_TOOL_TOOLTIP);
    setWidth(84);
  }

}
