/*
 * Mobile view whose content is a full-width vertical panel; each added component is centered
 * horizontally in it.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.misc.HorizontalAlignment;

public class ButtonListView extends MobileView {

  public ButtonListView(Object title) {
    super(title);
    // Only subclasses get this class's name added as an extra style.
    if (getClass() != ButtonListView.class) {
      addStyle(ButtonListView.class.getSimpleName());
    }
    VerticalPanel vp = new VerticalPanel();
    vp.setFullWidth();
    setContent(vp);
  }

  /**
   * Relies on the content still being the constructor's VerticalPanel.
   */
  public void add(Component c) {
    ((VerticalPanel) getContent()).add(c);
    ((VerticalPanel) getContent()).setHorizontalAlignment(c, HorizontalAlignment.CENTER);
  }
}
