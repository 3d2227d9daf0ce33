/*
 * One shared "please wait" popup, reference-counted across callers, where each showLoadingPanel is
 * balanced by a hideLoadingPanel. The first show starts a timer, so the popup appears only if the
 * work lasts longer than the delay. The last hide cancels the timer and hides the popup.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;

class LoadingPanel extends PopupPanel
{
  private static final LoadingPanel s_instance = new LoadingPanel();
  
  private static final LoadingPanelTimer s_timer = new LoadingPanelTimer();
  
  /**
   * Number of shows not yet matched by a hide.
   */
  private static int s_counter;
  
  /**
   * Delay in milliseconds before the popup is shown; a new value takes effect the next time the
   * timer is started.
   */
  private static int s_delay = 500;
  
  private com.google.gwt.user.client.ui.Label _loadingLabel;
  
  private LoadingPanel()
  {
    // Passing false disables auto-hide, so clicks outside the popup do not close it.
    super(false);
    
    FlowPanel loadingPanel = new FlowPanel();
    loadingPanel.setStyleName("LOADING_PANEL");
    
    FlowPanel img = new FlowPanel();
    img.setStyleName("LOADING_PANEL_IMAGE");
    loadingPanel.add(img);
    
    _loadingLabel = new com.google.gwt.user.client.ui.Label(ClientMessage.PLEASE_WAIT.translate());
    _loadingLabel.setStyleName("LOADING_LABEL");
    _loadingLabel.setWordWrap(false);
    loadingPanel.add(_loadingLabel);
    
    setWidget(loadingPanel);
    setStyleName("POPUP_PANEL");
  }
  
  static void showLoadingPanel()
  {
    if (s_counter == 0)
      s_timer.schedule(s_delay);
    // Example: two shows and one hide leave the counter at 1, so the popup stays.
    s_counter++;
  }
  
  static void setDelay(int delay)
  {
    s_delay = delay;
  }
  
  static void setDelayMessage(String text)
  {
    if (text == null)
      text = "";
    s_instance._loadingLabel.setText(text);
  }
  
  static void hideLoadingPanel()
  {
    s_counter--;
    if (s_counter <= 0)
    {
      s_timer.cancel();
      s_instance.hide();
      // Reset to zero so that extra hides cannot leave the count negative and stop the next show
      // from starting the timer.
      s_counter = 0;
    }
  }
  
  private static final class LoadingPanelTimer extends Timer
  {
    public void run()
    {
      s_instance.center();
    }
  }
}
