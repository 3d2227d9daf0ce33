/*
 * Shows a banner panel holding one styled title label, whose text setText can replace later.
 */
package com.ibm.tenx.ui.app;

import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;

public class SecondLevelBanner extends FlowPanel {

  private Label _title;

  public SecondLevelBanner(Object title) {
    setStyle(Style.SECOND_LEVEL_BANNER);
    _title = new Label(title, Style.SECOND_LEVEL_BANNER_TITLE);
    add(_title);
  }

  public void setText(Object text) {
    _title.setText(text);
  }
}
