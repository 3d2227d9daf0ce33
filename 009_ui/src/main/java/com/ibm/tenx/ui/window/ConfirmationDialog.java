/*
 * Shows a confirmation message beside an icon. By default the dialog is modal, uses the default
 * icon-dialog size and has OK and Cancel buttons. The icon depends on whether the current page
 * loads the DESKTOP_ONE_UI style sheet.
 */
package com.ibm.tenx.ui.window;

import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;

public class ConfirmationDialog extends IconDialog
{
   public ConfirmationDialog(Object title, Object msg)
   {
      this(title, msg, Buttons.OK_CANCEL);
   }

   public ConfirmationDialog(Object title, Object msg, Buttons buttons)
   {
      super(title, getDefaultWidth(), getDefaultHeight(), true, buttons, getIconToDisplay(), msg);

      // Dialog already adds the runtime class name as a style. A subclass therefore gets only its
      // own name there, and this adds ConfirmationDialog's style as well.
      if (getClass() != ConfirmationDialog.class)
         addStyle(ConfirmationDialog.class.getSimpleName());
   }
   
   public ConfirmationDialog(Object title, int width, int height, boolean modal, Buttons buttons, Icon icon, Object msg)
   {
      super(title, width, height, modal, buttons, icon, msg);

      if (getClass() != ConfirmationDialog.class)
         addStyle(ConfirmationDialog.class.getSimpleName());
   }

   /**
    * Static because it runs as a constructor argument before the superclass is built.
    */
   private static Icon getIconToDisplay()
   {
      if (Page.currentPage().getStyleSheets().contains(StyleSheet.DESKTOP_ONE_UI))
         return Icon.confirmation24();
      else
         return new Icon(IconDefinition.SUCCESS_CONFIRMATION, Color.WHITE, Icon.Size.LARGE);
   }
}
