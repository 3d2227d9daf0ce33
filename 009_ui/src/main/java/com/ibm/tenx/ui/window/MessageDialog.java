package com.ibm.tenx.ui.window;

import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;

/**
 * A dialog used to display a non-urgent message to the user. It consists of a
 * message and one or more buttons (by default, just an OK button).
 */
public class MessageDialog
    extends IconDialog
{
  /**
   * Creates a Message dialog
   * 
   * @param title the tile of the dialog
   * @param msg the content of the dialog
   */
  public MessageDialog(Object title, Object msg)
  {
    this(title, msg, Buttons.OK);
  }

  /**
   * Creates a Message dialog
   * 
   * @param title the title of the dialog
   * @param msg the content of the dialog
   * @param buttons the buttons to display on the dialog
   */
  public MessageDialog(Object title, Object msg, Buttons buttons)
  {
    // The icon is chosen once, at construction, from the page's style sheets at that moment.
    this(title, getDefaultWidth(), getDefaultHeight(), true, buttons, getIconToDisplay(), msg);
  }

  /**
   * Creates a Message dialog
   * 
   * @param title the title of the dialog
   * @param width the width of the dialog
   * @param height the height of the dialog
   * @param modal if the dialog is modal
   * @param buttons the buttons to display on the dialog
   * @param icon the icon to show
   * @param msg the content of the dialog
   */
  public MessageDialog(Object title, int width, int height, boolean modal, Buttons buttons, Icon icon, Object msg)
  {
    super(title, width, height, modal, buttons, icon, msg);

    // Subclasses also get this class's style name, so styling meant for this dialog still applies
    // to them; this exact class presumably gets it from IconDialog.
    if (getClass() != MessageDialog.class)
    {
      addStyle(MessageDialog.class.getSimpleName());
    }
  }

  /**
   * Picks the icon from the current page's style sheets, so a page must be current when the dialog
   * is built.
   */
  private static Icon getIconToDisplay()
  {
    // new desktop style sheet icon
    if (Page.currentPage().getStyleSheets().contains(StyleSheet.DESKTOP_ONE_UI))
    {
      return Icon.information24();
    }
    else
    {
      // Without the desktop style sheet, a large white info icon is drawn.
      return new Icon(IconDefinition.INFO_MOREINFO, Color.WHITE, Icon.Size.LARGE);
    }
  }
}
