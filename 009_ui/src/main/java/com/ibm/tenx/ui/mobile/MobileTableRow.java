/*
 * Builds one tappable mobile row from a primary text and an optional secondary text. When the
 * table is selectable and has a primary-hyperlink column, a tap marks the row active and reports
 * the row and that column back to the table.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.FocusPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;

public class MobileTableRow extends FocusPanel
{
  private Table _table;
  private TableRow _row;
  /**
   * The first column flagged as a primary hyperlink, or null when no column is.
   */
  private TableColumn _primaryHyperlinkColumn;
  private boolean _active;

  public MobileTableRow(Table table, TableRow row, String primaryText, String secondaryText)
  {
    _table = table;
    _row = row;

    FlowPanel fp = new FlowPanel();
    fp.setStyle(Style.ROW);

    Label title = new Label(primaryText);
    title.addStyle(Style.PRIMARY_TEXT);
    fp.add(title);

    // secondaryText must be non-null; an empty string leaves out the second label.
    if (secondaryText.length() > 0)
    {
      Label title2 = new Label(secondaryText);
      title2.addStyle(Style.SECONDARY_TEXT);
      fp.add(title2);
    }

    for (TableColumn column : table.getColumns())
    {
      if (column.isPrimaryHyperlink())
      {
        _primaryHyperlinkColumn = column;
        break;
      }
    }

    // Without both conditions the row gets no click listener and no disclosure icon.
    if (table.isSelectable() && _primaryHyperlinkColumn != null)
    {
      addActionListener(new ActionListener()
      {
        @Override
        public void onActionPerformed(ActionEvent e)
        {
          rowClicked();
        }
      });

      fp.add(MobileIcon.disclosure());
    }

    setContent(fp);
  }

  /**
   * Acts only on a real change of state; rowClicked sets it to true and
   * MobileTableContent.clearActive resets it.
   */
  void setActive(boolean active)
  {
    if (active != _active)
    {
      _active = active;

      if (!active)
      {
        ((FlowPanel)getContent()).addStyle(Style.ACTIVE, 500L);
      }
    }
  }

  protected void rowClicked()
  {
    setActive(true);
    _table.primaryHyperlinkClicked(_row, _primaryHyperlinkColumn);
  }
}
