package com.ibm.tenx.ui.desktop.menu;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.MenuItem;

public class StartMenuItem extends MenuItem
{
   public StartMenuItem(Icon icon, Message text)
   {
      super(icon, text);
   }

   /**
    * Walks up the parent chain and hides only the nearest start panel, so nested submenus also
    * close the menu.
    */
   @Override
   public void fireActionPerformed()
   {
      //The start panel should be hidden for any actions in the start menu or submenus
      Component parent = getParent();
      while (parent != null)
      {
         if (parent instanceof StartMenuPanel)
         {
            ((StartMenuPanel) parent).hide();
            break;
         }
         parent = parent.getParent();
      }

      // Listeners run after the panel is hidden, so a listener that throws still leaves the menu
      // closed.
      super.fireActionPerformed();
   }
}
