/*
 * Builds the taskbar strip that the desktop docks along its bottom edge. It always creates a start
 * button that opens a popup start menu, but only puts that button in the taskbar when the
 * constructor flag is true. Application menu items passed to addApplicationMenu go through the
 * button to the start menu's All Programs list, whether or not the button is shown.
 */
package com.ibm.tenx.ui.desktop;

import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.desktop.menu.StartMenuPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;

class DesktopTaskbar extends Panel
{
   private StartButton _startButton;

   DesktopTaskbar(boolean addStartMenu)
   {
      setStyle(Style.TASKBAR);

      _startButton = new StartButton();
      // The button exists either way, so addApplicationMenu still works when it is not displayed.
      if (addStartMenu)
      {
         add(_startButton);
      }
   }

   @Override
   protected ComponentType getType()
   {
      return ComponentType.DESKTOP_TASKBAR;
   }

   void addApplicationMenu(MenuItem mi)
   {
      _startButton.addApplicationMenu(mi);
   }

   private static final class StartButton extends IconButton implements ActionListener
   {
      private StartMenuPanel _start;

      private StartButton()
      {
         super(Icon.startButton(), null, null);

         setStyle(Style.START_BUTTON);

         _start = new StartMenuPanel();
         addActionListener(this);
      }

      private void addApplicationMenu(MenuItem mi)
      {
         _start.addApplicationMenu(mi);
      }

      @Override
      public void onActionPerformed(ActionEvent e)
      {
         // A non-null parent means the popup is currently shown, so each click toggles it: hide
         // when open, show when closed.
         if (_start.getParent() != null)
         {
            _start.hide();
         }
         else
         {
            _start.setVisible(true);
         }
      }
   }
}
