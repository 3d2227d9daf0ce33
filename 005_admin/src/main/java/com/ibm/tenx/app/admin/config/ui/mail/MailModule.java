/*
 * Builds an admin module that shows mail service status above a west-side tab panel of unsent and
 * sent mail. A background RefreshTask polls the mail counts while the content is displayed. When
 * either count changes, it rebuilds the whole content under the current page's lock.
 * MailModuleContent and RefreshTask share no state except the content reference the task calls
 * refresh on.
 */
package com.ibm.tenx.app.admin.config.ui.mail;

import com.ibm.tenx.core.exception.MailException;
import com.ibm.tenx.core.mail.MailService;
import com.ibm.tenx.app.admin.user.UserMessages;
import com.ibm.tenx.app.admin.user.ui.ModuleIdentifier;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.Task;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.misc.MarginPanel;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.window.Acknowledgement;

public class MailModule extends Module {
  
  /**
   * This is the pause, in milliseconds, passed to Thread.sleep between polls.
   */
  private static final long s_refreshInterval = 5000;
  
  public MailModule() {
    super(UserMessages.MAIL, ModuleIdentifier.MAIL);
  }
  
  @Override
  protected Component createContent() {
    return new MailModuleContent();
  }
  
  private static final class MailModuleContent extends DockPanel {
    
    private MailModuleContent() {
      // The content is built before the task is scheduled, so the task never refreshes an empty
      // panel.
      refresh();
      schedule(new RefreshTask(this));
    }
    
    private void refresh() {
      // The old selection is read before setCenter replaces the tab panel, so it can be restored
      // afterwards.
      HasContent selectedTab = null;
      if (getCenter() instanceof TabPanel) {
        selectedTab = ((TabPanel)getCenter()).getSelectedTab();
      }
      
      MailStatusForm form = new MailStatusForm();
      // The status form is rebuilt on every refresh so its descriptions and last-run time are
      // current.
      setNorth(new MarginPanel(form), 117);
      
      try {
        TabPanel tabPanel = new TabPanel(TabPanel.TabOrientation.WEST);
        tabPanel.add(new UnsentMailTab());
        tabPanel.add(new SentMailTab());
        
        // SentMailTab is the second tab added, so index 1 restores a sent-tab selection. Any other
        // prior state falls back to the panel's default tab.
        if (selectedTab instanceof SentMailTab) {
          tabPanel.setSelectedTab(tabPanel.getTab(1));
        }
        
        setCenter(tabPanel);
      } catch (MailException e) {
        // Both tab constructors query MailService, so a failure there replaces the tabs with an
        // error while the status form stays shown.
        setCenter(new ErrorMessage(e));
      }
    }
    
  }
  
  private static final class RefreshTask extends Task {
    
    private MailModuleContent _content;
    private int _lastUnsentCount;
    private int _lastSentCount;
    
    private RefreshTask(MailModuleContent content) {
      super(content);
      
      _content = content;
      
      try {
        // These are the baseline counts. If the query fails they remain 0, so the first successful
        // poll that finds any mail triggers a refresh.
        _lastUnsentCount = MailService.getInstance().getMail(true, false).size();
        _lastSentCount = MailService.getInstance().getMail(false, true).size();
      } catch (MailException e) {
      }
    }
    
    @Override
    public void run() {
      // The loop ends once the content is no longer displayed. An interrupted sleep is ignored and
      // the loop continues.
      while (isDisplayed()) {
        try {
          Thread.sleep(s_refreshInterval);
        } catch (InterruptedException e) {
        }
        
        synchronized (Page.currentPage()) {
          // Display is checked again under the lock because the content may have been removed
          // during the sleep.
          if (isDisplayed()) {
            boolean refreshContent = false;
            try {
              int unsentCount = MailService.getInstance().getMail(true, false).size();
              int sentCount = MailService.getInstance().getMail(false, true).size();
              
              // If the last counts were 2 unsent and 7 sent and now are 1 and 8, the content
              // refreshes and 1 and 8 become the new baseline. A failed query leaves both the flag
              // and the baseline unchanged.
              refreshContent = unsentCount != _lastUnsentCount || sentCount != _lastSentCount;
              _lastUnsentCount = unsentCount;
              _lastSentCount = sentCount;
            } catch (MailException e) {
            }
            
            if (refreshContent) {
              _content.refresh();
              Acknowledgement.show("Refreshed", 0, false);
            }
          }
        }
      }
    }
    
  }
  
  private static final class UnsentMailTab extends Tab {
    
    private UnsentMailTab() throws MailException {
      // The tab label is the translated text followed by the live count, for example " (3)" when
      // three unsent mails exist.
      super(UserMessages.UNSENT_MAIL.translate() + " ("
          + MailService.getInstance().getMail(true, false).size() + ")");
    }
    
    @Override
    protected Component createContent() {
      try {
        // The table loads when the tab's content is created, and a mail failure shows as an error
        // message inside the tab.
        return new MailTable(true, false);
      } catch (MailException e) {
        return new ErrorMessage(e);
      }
    }
    
  }
  
  private static final class SentMailTab extends Tab {
    
    private SentMailTab() throws MailException {
      super(UserMessages.SENT_MAIL.translate() + " ("
          + MailService.getInstance().getMail(false, true).size() + ")");
    }
    
    @Override
    protected Component createContent() {
      try {
        // This mirrors the unsent tab, with the flags reversed to list only sent mail.
        return new MailTable(false, true);
      } catch (MailException e) {
        return new ErrorMessage(e);
      }
    }
    
  }
  
}
