/*
 * Renders a Table as a vertical list of mobile rows, with an optional quick-filter box, a
 * paging-info label and, for paged tables, a button that appends the next page. The list is
 * rebuilt from page 0 whenever the filter text changes and each time values are produced for the
 * client. The button moves the table to its next page and appends that page's rows below those
 * already shown. The component registers itself as a table listener, so table events refresh only
 * the paging label.
 */
package com.ibm.tenx.ui.mobile;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableEvent;
import com.ibm.tenx.ui.table.TableListener;
import com.ibm.tenx.ui.table.TableRow;

import java.text.Format;
import java.util.List;

public class MobileTableContent extends VerticalPanel implements TableListener
{
  private Table _table;
  /**
   * Null unless the table's quick filter is visible; only its value listener reads it.
   */
  private TextBox _quickFilter;
  private VerticalPanel _rows;
  private Label _pagingInfo;
  /**
   * Null for unpaged tables (page size 0 or less), which addCurrentRows checks before changing
   * visibility.
   */
  private Button _more;

  public MobileTableContent(Table table)
  {
    setStyle(MobileTableContent.class.getSimpleName());
    setRequiresMargin(false);
    setRequiresScrollPanel(false);

    _table = table;

    if (_table.isQuickFilterVisible())
    {
      _quickFilter = new TextBox();
      _quickFilter.addStyle(Style.QUICK_FILTER);
      _quickFilter.setPlaceholder(UIMessages.FILTER);
      _quickFilter.setValueChangedMode(ValueChangedMode.AFTER_DELAY);

      _quickFilter.addValueListener(new ValueListener()
      {
        @Override
        public void onValueChanged(ValueEvent e)
        {
          doQuickFilter();
        }
      });

      FlowPanel wrapper = new FlowPanel();
      wrapper.setStyle(MobileStyle.QUICK_FILTER_BAR.name());
      wrapper.add(_quickFilter);
      add(wrapper);

      addStyle(MobileStyle.WITH_FILTER.name());
    }

    VerticalPanel content = new VerticalPanel();
    content.setRequiresMargin(false);
    content.setStyle(Style.CONTENT);

    _rows = new VerticalPanel();
    _rows.setStyle(MobileStyle.ROWS.name());
    content.add(_rows);

    _pagingInfo = new Label();
    _pagingInfo.setStyle(Style.TABLE_PAGE_INFO);
    content.add(_pagingInfo);
    content.setHorizontalAlignment(_pagingInfo, HorizontalAlignment.CENTER);

    if (_table.getPageSize() > 0)
    {
      _more = new Button(UIMessages.MORE_RESULTS);
      _more.addStyle(MobileStyle.MORE_RESULTS.name());

      _more.addActionListener(new ActionListener()
      {
        @Override
        public void onActionPerformed(ActionEvent e)
        {
          showMore();
        }
      });

      content.add(_more);
      content.setHorizontalAlignment(_more, HorizontalAlignment.CENTER);
    }

    add(new ScrollPanel(content));
    // Registered after every child exists, because tableChanged writes to the paging label.
    _table.addListener(this);
  }

  /**
   * Clears the displayed rows and rewinds to page 0 before adding rows again, so the list starts
   * at the first page instead of keeping pages appended earlier.
   */
  private void refresh()
  {
    _rows.removeAll();

    if (_table.getCurrentPage() != 0)
    {
      _table.setCurrentPage(0);
    }

    addCurrentRows();
  }

  private void doQuickFilter()
  {
    String text = _quickFilter.getValue();
    _table.search(text);
    refresh();
  }

  /**
   * Appends rather than replaces, so rows from earlier pages stay: after two clicks on a table
   * with page size 10, the list holds up to 30 rows.
   */
  private void showMore()
  {
    _table.setCurrentPage(_table.getCurrentPage() + 1);
    addCurrentRows();
  }

  private void addCurrentRows()
  {
    List<? extends TableRow> rows = _table.getRows();

    for (TableRow row : rows)
    {
      _rows.add(_table.createMobileRow(row));
    }

    updatePageInfo();

    // the "more" button only exists for paged tables
    if (_more != null)
    {
      // Hidden on the last page: with pageCount 3, page index 1 keeps it visible (1 < 2) while
      // index 2 hides it.
      _more.setVisible(_table.getCurrentPage() < _table.getPageCount() - 1);
    }
  }

  @Override
  public void tableChanged(TableEvent e)
  {
    updatePageInfo();
  }

  /**
   * The range always starts at 1 because rows accumulate from the first page, and a total of -1
   * counts as 0. Example: 45 total rows and end row index 19 give the arguments 1, 20 and 45,
   * while a zero total gives the no-records message.
   */
  private void updatePageInfo()
  {
    int lastRow = 0;
    int totalRows = _table.getTotalRows();

    if (totalRows == -1)
    {
      totalRows = 0;
    }

    Format format = Context.currentContext().getIntegerFormat();

    if (totalRows > 0)
    {
      lastRow = _table.getEndRow() + 1;
    }

    if (lastRow == 0 || totalRows == 0)
    {
      _pagingInfo.setText(UIMessages.NO_RECORDS_FOUND);
    }
    else
    {
      _pagingInfo.setText(UIMessages.X_TO_Y_OF_Z.args(1,
          format.format(lastRow),
          format.format(totalRows)));
    }
  }

  /**
   * Deactivates each MobileTableRow in the list and skips any other components.
   */
  void clearActive()
  {
    List<Component> rows = _rows.getComponents();

    if (rows != null)
    {
      for (Component row : rows)
      {
        if (row instanceof MobileTableRow)
        {
          ((MobileTableRow)row).setActive(false);
        }
      }
    }
  }

  /**
   * Rebuilds the rows from page 0 before delegating, so every production of client values shows
   * the current filter result from the first page.
   */
  @Override
  public ComponentValues toValues()
  {
    refresh();
    return super.toValues();
  }
}
