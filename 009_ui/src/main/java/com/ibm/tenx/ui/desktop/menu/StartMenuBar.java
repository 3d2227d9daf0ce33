/*
 * Vertical menu bar inside the start panel, holding four submenus in this order: All Programs,
 * Recent Items, Control Panel, System. It keeps a reference to All Programs so application items
 * can be added later.
 */
package com.ibm.tenx.ui.desktop.menu;

import com.ibm.tenx.ui.MenuBar;
import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.misc.Orientation;

class StartMenuBar extends MenuBar
{
   private AllProgramsMenu _allPrograms;

   StartMenuBar()
   {
      super(Orientation.VERTICAL);

      setStyle(Style.START_MENU_BAR);

      _allPrograms = new AllProgramsMenu();
      add(_allPrograms);

      add(new RecentItemsMenu());
      add(new ControlPanelMenu());
      add(new SystemMenu());
   }

   /**
    * Items added here are appended after any already present in All Programs.
    */
   void addApplicationMenu(MenuItem mi)
   {
      _allPrograms.add(mi);
   }
}
