package com.ibm.tenx.ui.action;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Style;

/**
 * A button styled for use in a toolbar.
 */
@SuppressWarnings("serial")
public class ToolbarButton extends Button
{
   /**
    * Constructor.
    * 
    * @param icon The icon for the button
    */
   public ToolbarButton(Icon icon)
   {
      // The cast picks the icon and text constructor over the single-argument overload, avoiding
      // an ambiguous call.
      this(icon, (String) null);
   }

   /**
    * Constructor.
    * 
    * @param text The text for the button
    */
   public ToolbarButton(Object text)
   {
      this(null, text);
   }

   /**
    * Constructor.
    * 
    * @param icon The icon for the button
    * @param text The text for the button
    */
   public ToolbarButton(Icon icon, Object text)
   {
      super(icon, text);
      setStyle(Style.TOOLBAR_BUTTON);
      // The extra style is added only when an icon is present, leaving text-only buttons with just
      // the toolbar style.
      if (icon != null)
      {
         addStyle(Style.WITH_ICON);
      }
   }
}
