package com.ibm.tenx.ui.window;

import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;

/**
 * A dialog used to inform the user that an action initiated by the user
 * completed successfully. It consists of a message and one or more buttons (by
 * default, an OK button).
 */
public class SuccessDialog
    extends IconDialog
{
  /**
   * Creates a Success dialog
   * 
   * @param title the tile of the dialog
   * @param msg the content of the dialog
   */
  public SuccessDialog(Object title, Object msg)
  {
    this(title, msg, Buttons.OK);
  }

  /**
   * Creates a Success dialog
   * 
   * @param title the title of the dialog
   * @param msg the content of the dialog
   * @param buttons the buttons to display on the dialog
   */
  public SuccessDialog(Object title, Object msg, Buttons buttons)
  {
    this(title, getDefaultWidth(), getDefaultHeight(), true, buttons, getIconToDisplay(), msg);
  }

  /**
   * Creates a Success dialog
   * 
   * @param title the title of the dialog
   * @param width the width of the dialog
   * @param height the height of the dialog
   * @param modal if the dialog is modal
   * @param buttons the buttons to display on the dialog
   * @param icon the icon to show
   * @param msg the content of the dialog
   */
  public SuccessDialog(Object title, int width, int height, boolean modal, Buttons buttons, Icon icon, Object msg)
  {
    super(title, width, height, modal, buttons, icon, msg);

    // Subclasses also get this class's style name, so styling meant for success dialogs still
    // applies to them.
    if (getClass() != SuccessDialog.class)
    {
      addStyle(SuccessDialog.class.getSimpleName());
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
      return Icon.check24();
    }
    else
    {
      return new Icon(IconDefinition.SUCCESS_CONFIRMATION, Color.WHITE, Icon.Size.LARGE);
    }
  }
}
