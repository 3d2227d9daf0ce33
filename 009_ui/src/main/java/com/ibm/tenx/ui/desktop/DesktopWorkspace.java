/*
 * Plain panel used as the desktop's centre area, which holds its windows and content.
 */
package com.ibm.tenx.ui.desktop;

import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.gwt.shared.ComponentType;

class DesktopWorkspace extends Panel
{
   DesktopWorkspace()
   {
      setStyle(Style.DESKTOP_WORKSPACE);
   }

   @Override
   protected ComponentType getType()
   {
      return ComponentType.DESKTOP_WORKSPACE;
   }
}
