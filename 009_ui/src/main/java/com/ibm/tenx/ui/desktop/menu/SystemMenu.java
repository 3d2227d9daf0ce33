/*
 * Builds the System submenu with a single Log out item. It is a StartMenuItem, so choosing it
 * hides the start panel before its own listener runs.
 */
package com.ibm.tenx.ui.desktop.menu;

import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

class SystemMenu extends AbstractStartMenu
{
   SystemMenu()
   {
      super(UIMessages.SYSTEM);

      MenuItem logout = new StartMenuItem(Icon.logout(), UIMessages.LOGOUT);
      logout.addActionListener(new ActionListener()
      {
         @Override
         public void onActionPerformed(ActionEvent e)
         {
            // TODO isn't hooked up
            throw new UnsupportedOperationException();
         }
      });
      add(logout);
   }
}
