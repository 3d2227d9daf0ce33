package com.ibm.tenx.ui.window;

import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;

/**
 * A dialog used to notify the user of conditions that were detected. This
 * dialog is used to communicate with the user for an action that he or she
 * initiated. It is also used if there is a configuration or validation error
 * that requires care or action from the user in order to correct the error and
 * prevent further problems. It consists of a message and one or more buttons (by
 * default, an OK button).
 */
public class WarningDialog
    extends IconDialog
{
  /**
   * Creates a Warning dialog
   * 
   * @param title the tile of the dialog
   * @param msg the content of the dialog
   */
  public WarningDialog(Object title, Object msg)
  {
    this(title, msg, Buttons.OK);
  }

  /**
   * Creates a Warning dialog
   * 
   * @param title the title of the dialog
   * @param msg the content of the dialog
   * @param buttons the buttons to display on the dialog
   */
  public WarningDialog(Object title, Object msg, Buttons buttons)
  {
    this(title, getDefaultWidth(), getDefaultHeight(), true, buttons, getIconToDisplay(), msg);
  }

  /**
   * Creates a Warning dialog
   * 
   * @param title the title of the dialog
   * @param width the width of the dialog
   * @param height the height of the dialog
   * @param modal if the dialog is modal
   * @param buttons the buttons to display on the dialog
   * @param icon the icon to show
   * @param msg the content of the dialog
   */
  public WarningDialog(Object title, int width, int height, boolean modal, Buttons buttons, Icon icon, Object msg)
  {
    super(title, width, height, modal, buttons, icon, msg);
    // Subclasses such as UnsavedChangesDialog also get the WarningDialog style name.
    if (getClass() != WarningDialog.class)
    {
      addStyle(WarningDialog.class.getSimpleName());
    }
  }

  /**
   * Picks the icon from the current page's style sheets, so a page must be current when the dialog
   * is built.
   */
  private static Icon getIconToDisplay()
  {
    if (Page.currentPage().getStyleSheets().contains(StyleSheet.DESKTOP_ONE_UI))
    {
      return Icon.warning24();
    }
    else
    {
      // Without the desktop style sheet, a large grey warning icon is drawn.
      return new Icon(IconDefinition.WARNING, new Color("#4c4d53"), Icon.Size.LARGE);
    }
  }
}
