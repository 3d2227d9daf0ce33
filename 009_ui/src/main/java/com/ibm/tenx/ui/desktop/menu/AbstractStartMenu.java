/*
 * Base for every start menu; passes the menu title through and applies the start menu style.
 */
package com.ibm.tenx.ui.desktop.menu;

import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.ui.Menu;
import com.ibm.tenx.ui.Style;

public abstract class AbstractStartMenu extends Menu
{
   protected AbstractStartMenu(Message text)
   {
      super(text);

      setStyle(Style.START_MENU);
   }
}
