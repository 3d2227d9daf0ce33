/*
 * Shows an informational message beside an icon. By default the dialog is modal, has an OK button
 * and uses the default width and height. The icon depends on whether the current page loads the
 * DESKTOP_ONE_UI style sheet. Subclasses get the InformationDialog style in addition to their own.
 */
package com.ibm.tenx.ui.window;

import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;

/**
 *  Specialized dialog for displaying an informational message.
 */
public class InformationDialog extends MessageDialog
{
   public InformationDialog(Object title, Object msg)
   {
      this(title, msg, Buttons.OK);
   }

   public InformationDialog(Object title, Object msg, Buttons buttons)
   {
      this(title, getDefaultWidth(), getDefaultHeight(), true, buttons, getIconToDisplay(), msg);
   }

   public InformationDialog(Object title, int width, int height, boolean modal, Buttons buttons, Icon icon, Object msg)
   {
      super(title, width, height, modal, buttons, icon, msg);

      // Dialog adds only the runtime class name as a style, so subclasses add this class's style
      // here.
      if (getClass() != InformationDialog.class)
         addStyle(InformationDialog.class.getSimpleName());
   }

   /**
    * Static because it is evaluated as a constructor argument before the superclass is built.
    */
   private static Icon getIconToDisplay()
   {
      if (Page.currentPage().getStyleSheets().contains(StyleSheet.DESKTOP_ONE_UI))
         return Icon.information24();
      else
         return new Icon(IconDefinition.INFO_MOREINFO, Color.WHITE, Icon.Size.LARGE);
   }
}
