/*
 * The Recent Items submenu, which holds only one item with no icon.
 */
package com.ibm.tenx.ui.desktop.menu;

import com.ibm.tenx.ui.UIMessages;

class RecentItemsMenu extends AbstractStartMenu
{
   RecentItemsMenu()
   {
      super(UIMessages.RECENT_ITEMS);

      add(new StartMenuItem(null, UIMessages.EMPTY));
   }
}
