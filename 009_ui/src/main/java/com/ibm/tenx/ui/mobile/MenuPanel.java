/*
 * Builds a menu that slides up from the bottom, holding action buttons above a Cancel button that
 * always closes it. Every item added that accepts action listeners gets the shared close listener,
 * so choosing an item also dismisses the menu. Showing attaches the panel to the page content on
 * first use; hiding plays a slide-out effect.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Composite;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.action.ActionButton;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.misc.EffectType;
import com.ibm.tenx.ui.page.Page;

import java.util.List;

public class MenuPanel extends Composite
{
  private FlowPanel _buttonsPanel;
  private ActionListener _closeListener;

  public MenuPanel()
  {
    super(new FlowPanel());

    setStyle(MenuPanel.class.getSimpleName());

    // A subclass gets both the base style name and its own, so shared rules still apply.
    if (getClass() != MenuPanel.class)
    {
      addStyle(getClass().getSimpleName());
    }

    _buttonsPanel = new FlowPanel();
    _buttonsPanel.setStyle(MobileStyle.BUTTONS.name());
    ((Panel) getCompositeRoot()).add(_buttonsPanel);

    // One listener instance is shared by Cancel and by every added item, so any click closes the
    // menu.
    _closeListener = new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        close();
      }
    };

    Button hideMenuButton = new Button(UIMessages.CANCEL);
    hideMenuButton.addStyle(MobileStyle.CANCEL.name());
    hideMenuButton.addActionListener(_closeListener);
    _buttonsPanel.add(hideMenuButton);

    // Calls the superclass directly to start hidden without the slide-out effect the overridden
    // setVisible would play.
    super.setVisible(false);
  }

  public int getComponentCount()
  {
    return _buttonsPanel.getComponentCount();
  }

  public Component getComponent(int index)
  {
    return _buttonsPanel.getComponent(index);
  }

  public List<Component> getComponents()
  {
    return _buttonsPanel.getComponents();
  }

  public void remove(Component c)
  {
    _buttonsPanel.remove(c);
  }

  public void add(Component c)
  {
    add(c, -1);
  }

  public void add(Component c, int index)
  {
    Action action = null;

    // A bare Action is wrapped in an ActionButton; the original Action is kept to check whether it
    // is primary.
    if (c instanceof Action)
    {
      action = (Action) c;
      c = new ActionButton((Action) c);
    }
    else if (c instanceof ActionButton)
    {
      action = ((ActionButton) c).getAction();
    }

    if (c instanceof HasActionListeners)
    {
      ((HasActionListeners) c).addActionListener(_closeListener);
    }

    // Primary actions are drawn as special buttons, but only when the resulting component is a
    // Button.
    if ((action != null) && action.isPrimary() && (c instanceof Button))
    {
      ((Button) c).setSpecial(true);
    }

    // Index -1 means just before the last child, which is Cancel. With Cancel and two items the
    // count is 3, so the new item goes at 2 and Cancel stays last.
    if (index == -1)
    {
      index = _buttonsPanel.getComponentCount() - 1;
    }
    _buttonsPanel.add(c, index);
  }

  @Override
  public void setVisible(boolean visible)
  {
    // Only a change of state triggers show or hide, so repeated calls replay no effect.
    if (visible && !isVisible())
    {
      show();
    }
    else if (!visible && isVisible())
    {
      hide();
    }
  }

  public void show()
  {
    super.setVisible(true);

    // The cast assumes page content is a FlowPanel, which MobileApplication.login sets up.
    if (getParent() == null)
    {
      FlowPanel content = (FlowPanel) Page.currentPage().getContent();
      content.add(this);
    }

    playEffect(EffectType.SLIDE_IN_FROM_BOTTOM);
  }

  public void hide()
  {
    close();
  }

  public void close()
  {
    playEffectAndHide(EffectType.SLIDE_OUT_TO_BOTTOM);
  }
}
