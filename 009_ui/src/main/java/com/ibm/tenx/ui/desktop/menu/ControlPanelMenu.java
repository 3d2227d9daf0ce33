/*
 * The start menu's Control Panel submenu, which holds one Settings item. That item hides the start
 * panel when chosen.
 */
package com.ibm.tenx.ui.desktop.menu;

import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.UIMessages;

class ControlPanelMenu extends AbstractStartMenu
{
   ControlPanelMenu()
   {
      super(UIMessages.CONTROL_PANEL);

      MenuItem settings = new StartMenuItem(Icon.settings(), UIMessages.SETTINGS);
      add(settings);
   }
}
