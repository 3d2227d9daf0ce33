package com.ibm.tenx.ui.tab;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HeaderPanel;
import com.ibm.tenx.ui.misc.HasContent;

/**
 * This is a specialized HeaderPanel that looks and acts like a tab within a stacked
 * tab panel.
 */
public class HeaderTabPanel extends HeaderPanel
{
  private TabPanel _tabPanel;
  private HasContent _tab;

  public HeaderTabPanel(TabPanel tabPanel, HasContent tab)
  {
    // Title is the tab's title component when it has one, otherwise its text title.
    super(createTitle(tab), null, false, true);
    _tabPanel = tabPanel;
    _tab = tab;
    setFullWidth();
    setRole(Component.AriaRole.TAB);
  }

  private static Object createTitle(HasContent tab)
  {
    Component titleComponent = tab.getTitleComponent();

    if (titleComponent == null)
    {
      return tab.getTitle();
    }
    else
    {
      return titleComponent;
    }
  }

  @Override
  protected void doTitleClicked()
  {
    //here we're trying to swap the selected tab in the TabPanel when you click on the inactive tab,
    //rather than just expanding its content.
    //
    //(This is applicable for a stacked TabPanel)
    if (!isExpanded() && _tabPanel.getSelectedTab() != _tab)
    {
      _tabPanel.setSelectedTab(_tab);
    }
    else
    {
      super.doTitleClicked();
    }
  }
}
