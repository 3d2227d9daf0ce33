/*
 * Popup panel holding the start menu bar, anchored at the left edge and raised above the taskbar.
 */
package com.ibm.tenx.ui.desktop.menu;

import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.PopupPanel;
import com.ibm.tenx.ui.Style;

public class StartMenuPanel extends PopupPanel
{
   private StartMenuBar _menuBar;

   public StartMenuPanel()
   {
      setStyle(Style.START_MENU_PANEL);
      setLeft(0);
      // Forty matches the taskbar height that the desktop sets, so the panel sits just above it.
      setBottom(40);

      _menuBar = new StartMenuBar();
      add(_menuBar);
   }

   public void addApplicationMenu(MenuItem mi)
   {
      _menuBar.addApplicationMenu(mi);
   }
}
