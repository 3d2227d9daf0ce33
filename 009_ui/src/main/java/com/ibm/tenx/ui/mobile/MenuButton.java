/*
 * Shows a menu icon button that opens a MenuPanel when clicked. Its add, remove and component
 * accessors all forward to that panel, so items put on the button become rows in the sliding menu
 * rather than children of the button.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

import java.util.List;

public class MenuButton extends IconButton
{

  private MenuPanel _menuPanel = new MenuPanel();

  public MenuButton()
  {
    super(MobileIcon.menu(), null, null);

    addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        // MenuPanel.show attaches the panel to the current page's content the first time, because
        // nothing else gives it a parent.
        _menuPanel.setVisible(true);
      }
    });
  }

  public void add(Component c)
  {
    _menuPanel.add(c);
  }

  public void add(Component c, int index)
  {
    _menuPanel.add(c, index);
  }

  public int getComponentCount()
  {
    return _menuPanel.getComponentCount();
  }

  public Component getComponent(int index)
  {
    return _menuPanel.getComponent(index);
  }

  public List<Component> getComponents()
  {
    return _menuPanel.getComponents();
  }

  public void remove(Component c)
  {
    _menuPanel.remove(c);
  }

  public MenuPanel getMenuPanel()
  {
    return _menuPanel;
  }

}
