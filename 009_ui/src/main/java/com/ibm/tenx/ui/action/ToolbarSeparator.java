package com.ibm.tenx.ui.action;

import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Style;

/**
 * A separator which can be used to delineate a collection of toolbar buttons. This normally
 * displays as a narrow vertical bar within a horizontal toolbar, but it may vary depending upon the
 * layout of the toolbar (horizontal or vertical) and stylesheet.
 */
@SuppressWarnings("serial")
public class ToolbarSeparator extends Composite
{
   /**
    * Constructor.
    */
   public ToolbarSeparator()
   {
      // The outer panel is the composite root; the styled inner panel, added below, is what
      // renders the separator bar.
      super(new FlowPanel());

      FlowPanel fp = new FlowPanel();
      fp.setStyle(Style.TOOLBAR_SEPARATOR);

      ((FlowPanel) getCompositeRoot()).add(fp);
   }
}
