package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.misc.HasContent;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar of tabs at the bottom of a mobile view. Tab 0 stands for the view itself and shows its
 * default content; each added tab shows its own content in the view when tapped.
 */
public class TabBar extends FlowPanel
{
  private static final long serialVersionUID = 1L;

  private MobileView _view;
  private List<HasContent> _tabs = new ArrayList<HasContent>();
  private List<Button> _buttons = new ArrayList<Button>();
  private int _selectedIndex = -1;

  public TabBar(MobileView view)
  {
    addStyle(TabBar.class.getSimpleName());
    _view = view;
    // The view itself is tab 0, labelled with the view's title.
    addTab(view, null);
    // setSelected only marks the button; select would also replace the content the view already
    // shows.
    setSelected(0);
  }

  /**
   * Adds a tab (with an optional icon) at the end of the bar.
   */
  public void add(HasContent tab, Icon icon)
  {
    addTab(tab, icon);
  }

  private void addTab(HasContent tab, Icon icon)
  {
    // Captured when the button is made; this class removes no tabs, so the index stays valid.
    final int index = _tabs.size();
    Button button = new Button(tab.getTitle());
    if (icon != null)
    {
      button.setIcon(icon);
    }
    button.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        select(index);
      }
    });
    _tabs.add(tab);
    _buttons.add(button);
    add(button);
  }

  public void setIcon(int index, Icon icon)
  {
    _buttons.get(index).setIcon(icon);
  }

  public void setText(int index, Object text)
  {
    _buttons.get(index).setText(text);
  }

  public int getTabCount()
  {
    return _tabs.size();
  }

  public int getSelectedIndex()
  {
    return _selectedIndex;
  }

  /**
   * Shows the content of the tab at the index in the view (the view's default content for tab 0).
   */
  public void select(int index)
  {
    // Tapping the selected tab again does nothing, so its content is not rebuilt.
    if (index == _selectedIndex)
    {
      return;
    }
    if (index == 0)
    {
      _view.setContent(_view.getDefaultContent());
    }
    else
    {
      // An index out of range throws here, before the selection changes.
      _view.setContent(_tabs.get(index).getContent());
    }
    setSelected(index);
  }

  private void setSelected(int index)
  {
    // -1 means nothing has been selected yet, which holds only during the constructor.
    if (_selectedIndex != -1)
    {
      _buttons.get(_selectedIndex).removeStyle(Style.SELECTED);
    }
    _selectedIndex = index;
    _buttons.get(index).addStyle(Style.SELECTED);
  }
}
