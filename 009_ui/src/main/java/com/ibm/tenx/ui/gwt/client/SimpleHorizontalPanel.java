/*
 * Lays out cells in a row and keeps a left padding equal to the configured margin between visible
 * neighbours. Hidden cells and the first visible cell get no padding.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;

class SimpleHorizontalPanel extends SimpleLayoutPanel
{

  /**
   * The component values are not used.
   */
  SimpleHorizontalPanel(ComponentValues values)
  {
  }

  @Override
  void updateMargins()
  {
    int marginBetweenComponents = getMarginBetweenComponents();

    int numWidgets = getWidgetCount();
    int visibleWidget = 0;
    for (int i = 0; i < numWidgets; i++)
    {
      SimpleLayoutPanelCell cell = getCell(i);
      Style style = cell.getElement().getStyle();
      Widget child = cell.getWidget();

      if (!child.isVisible())
      {
        // No padding for invisible components
        style.clearPaddingLeft();
      }
      else
      {
        // With a margin of 5 and cells that are visible, hidden, visible, cell 0 is cleared as the
        // first visible cell, cell 1 is cleared as hidden, and cell 2 gets 5px of left padding.
        if ((visibleWidget == 0) || (marginBetweenComponents == 0.0))
        {
          // No padding before the first visible widget or when no margin is set
          style.clearPaddingLeft();
        }
        else
        {
          style.setPaddingLeft(marginBetweenComponents, Style.Unit.PX);
        }
        visibleWidget++;
      }
    }
  }

}
