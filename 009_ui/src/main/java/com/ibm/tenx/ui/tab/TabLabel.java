package com.ibm.tenx.ui.tab;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.misc.HasText;

/**
 * The title a TabPanel shows for a tab that has no title component of its own: the title text,
 * and for a closable tab a button that closes it. Clicking the text selects the tab.
 */
public class TabLabel
  extends HorizontalPanel
  implements HasText, HasActionListeners
{
  private static final long serialVersionUID = 1L;

  private HasContent _tab;
  private Label _label;
  private IconButton _closeButton;

  /**
   * A label that cannot be closed.
   */
  public TabLabel(HasContent tab, Object title, Object tooltip)
  {
    // The text is not a link; clicks on it select the tab.
    this(tab, title, tooltip, false);
  }

  public TabLabel(HasContent tab, Object title, Object tooltip, boolean closable)
  {
    _tab = tab;
    setSimple();
    addStyle(TabLabel.class.getSimpleName());

    _label = new Label(title);
    if (tooltip != null)
    {
      _label.setTooltip(tooltip);
    }
    add(_label);

    if (closable)
    {
      _closeButton = new IconButton(Icon.tabClose(), UIMessages.CLOSE);
      _closeButton.addActionListener(new ActionListener()
      {
        public void onActionPerformed(ActionEvent e)
        {
          close();
        }
      });
      add(_closeButton);
    }
  }

  public HasContent getTab()
  {
    return _tab;
  }

  /**
   * Removes the tab from its tab panel, then tells the tab's action listeners.
   */
  protected void close()
  {
    TabPanel tabPanel = null;
    // A Tab knows its panel; for any other content the nearest TabPanel above this label is used.
    if (_tab instanceof Tab)
    {
      tabPanel = ((Tab)_tab).getTabPanel();
    }
    Component parent = getParent();
    // The walk stops at the first TabPanel found or at the top of the tree.
    while (tabPanel == null && parent != null)
    {
      if (parent instanceof TabPanel)
      {
        tabPanel = (TabPanel)parent;
      }
      parent = parent.getParent();
    }

    // When no panel is found nothing is removed, but the listeners are still told.
    if (tabPanel != null)
    {
      tabPanel.remove((Component)_tab);
    }
    // This runs after the removal, so the listeners see the tab already gone; content that is not
    // a Component tells no one.
    if (_tab instanceof Component)
    {
      ((Component)_tab).fireActionPerformed();
    }
  }

  public void setText(Object text)
  {
    _label.setText(text);
  }

  public String getText()
  {
    return _label.getText();
  }

  /**
   * The tab panel also adds its listener to the text label inside, which the user clicks.
   */
  public void addActionListener(ActionListener l)
  {
    // These listeners are kept on this panel, not on the inner text label.
    addListener(EventType.ACTION_PERFORMED, l);
  }

  public void removeActionListener(ActionListener l)
  {
    removeListener(EventType.ACTION_PERFORMED, l);
  }
}
