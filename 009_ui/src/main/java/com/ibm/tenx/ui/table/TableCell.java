package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;

/**
 * Represents a cell within a table's body.
 * 
 */
public class TableCell extends FlowPanel
{
  private Table _table;
  private TableRow _row;
  /**
   * The column is never assigned here, so it is always null when passed to
   * primaryHyperlinkClicked.
   */
  private TableColumn _column;

  /**
   * Constructs a table cell.
   * 
   * @param table
   *          table in which this cell appears
   * @param row
   *          row in which this cell appears
   * @param primaryText
   *          the primary text
   * @param secondaryText
   *          secondary text
   * @param hyperlink
   *          whether or not the text should be a hyperlink
   */
  public TableCell(Table table, TableRow row, String primaryText, String secondaryText, boolean hyperlink)
  {
    _table = table;
    _row = row;

    setStyle(Style.TABLE_CELL);

    if (hyperlink)
    {
      HyperlinkButton link = new HyperlinkButton(primaryText);
      link.addStyle(Style.PRIMARY_TEXT);
      link.addActionListener(new ActionListener()
      {
        @Override
        public void onActionPerformed(ActionEvent e)
        {
          // A link click does nothing in configuration mode, selects the row in select mode, and
          // otherwise reports the click to the table.
          switch (_table.getMode())
          {
            case CONFIGURATION:
              break;
            case SELECT:
              _table.setSelectedKey(_row.getKey());
              break;
            default:
              _table.primaryHyperlinkClicked(_row, _column);
              break;
          }
        }
      });

      add(link);
    }
    else
    {
      Label l = new Label(primaryText);
      l.addStyle(Style.PRIMARY_TEXT);
      add(l);
    }

    // The secondary line is added only when text is given, so a cell may hold just the primary
    // text.
    if (secondaryText != null)
    {
      Label l = new Label(secondaryText);
      l.addStyle(Style.SECONDARY_TEXT);
      add(l);
    }
  }
}
