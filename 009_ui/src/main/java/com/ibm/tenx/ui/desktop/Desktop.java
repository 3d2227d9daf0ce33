package com.ibm.tenx.ui.desktop;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.app.TopBanner;

/**
 * Represents the main UI container for desktop applications.
 */
public class Desktop extends DockPanel
{
   private DesktopWorkspace _workspace;
   private DesktopTaskbar _taskbar;

   public Desktop()
   {
      setStyle(Style.DESKTOP);

      _taskbar = new DesktopTaskbar(false);
      // The taskbar is 40 high, matching the bottom offset the start menu panel uses so the menu
      // opens just above it.
      setSouth(_taskbar, 40);

      _workspace = new DesktopWorkspace();
      setCenter(_workspace);
   }

   /**
    * @return the container for windows in this desktop.
    */
   public Panel getWindowContainer()
   {
      return _workspace;
   }

   /**
    * Sets the top banner for this app.
    */
   public void setTopBanner(TopBanner topBanner)
   {
      // Only SHORT and TALL have a height here; any other style throws, so a new banner style
      // needs a case added.
      switch (topBanner.getBannerStyle())
      {
         case SHORT:
            setNorth(topBanner, 38);
            break;
         case TALL:
            setNorth(topBanner, 61);
            break;
         default:
            throw new BaseRuntimeException();
      }
   }

   /**
    * Sets the content for this desktop.
    */
   public void setContent(Component c)
   {
      // Content replaces whatever the workspace held, so the workspace only ever shows the last
      // component set.
      _workspace.removeAll();
      _workspace.add(c);
   }
}
