/*
 * Back control for the navigation bar. It is a panel holding an empty LEFT-styled panel and a
 * button, and clicking the button pops the current view off the MobileApplication that owns the
 * page. Any caption longer than the threshold is shown as the translated BACK message instead.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

class BackButton extends FlowPanel implements ActionListener {

  /**
   * A caption of nine or more characters, such as a twelve-character view title, falls back to the
   * translated BACK label.
   */
  private static int s_titleLengthThreshold = 8;

  private Button _button;

  public BackButton(Object text) {

    FlowPanel left = new FlowPanel();
    left.setStyle("LEFT");
    this.add(left);

    String buttonText = StringUtil.toString(text);
    if (buttonText.length() > s_titleLengthThreshold) {
      buttonText = UIMessages.BACK.translate();
    }

    _button = new Button(buttonText);
    _button.addActionListener(this);
    this.add(_button);
  }

  public void setText(Object text) {
    String buttonText = StringUtil.toString(text);
    if (buttonText.length() > s_titleLengthThreshold) {
      buttonText = UIMessages.BACK.translate();
    }
    _button.setText(buttonText);
  }

  @Override
  public void onActionPerformed(ActionEvent e) {
    ((MobileApplication) getPage()).pop();
  }
}
