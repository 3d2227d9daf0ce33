/*
 * The start menu's All Programs submenu, which starts empty.
 */
package com.ibm.tenx.ui.desktop.menu;

import com.ibm.tenx.ui.UIMessages;

class AllProgramsMenu extends AbstractStartMenu
{
   AllProgramsMenu()
   {
      super(UIMessages.ALL_PROGRAMS);
   }
}
