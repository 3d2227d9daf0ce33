package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.text.Format;
import java.util.ArrayList;
import java.util.List;

/**
 * The class represents the "page links" (e.g. Previous, 1, 2, 3, Next) for a
 * given table. The class automatically updates the "current page"
 * on the table when a page link is followed, so typically an application should
 * not have to maintain these components.
 */
public class TablePageLinks extends FlowPanel {
  private PageLink _first;
  private PageLink _last;
  private Label _less;
  private List<PageLink> _links;
  private int _maxLinks;
  private Label _more;
  private PageLink _next;
  private Label _pageInfo;
  private PageLink _previous;
  private Table _table;

  public TablePageLinks(Table table) {
    _links = new ArrayList<PageLink>();
    // -1 makes sure that setMaxLinks(10) at the end of the constructor does not return early, so
    // the numbered links get built.
    _maxLinks = -1;
    _table = table;
    _table.addListener(new TableListener() {
      public void tableChanged(TableEvent e) {
        doTableChanged();
      }
    });

    // Paging is off when the page size is 0 or less.
    setVisible(table.getPageSize() > 0);
    setStyle(Style.TABLE_PAGE_LINKS);

    _first = new PageLink(table, UIMessages.FIRST);
    _first.setEnabled(false);
    add(_first);

    _previous = new PageLink(table, UIMessages.PREV);
    _previous.setEnabled(false);
    add(_previous);

    _less = new Label("...");
    _less.setStyle(Style.TABLE_PAGE_LINK_DISABLED);
    add(_less);

    _pageInfo = new Label();
    _pageInfo.setStyle(Style.TABLE_PAGE_INFO);
    _pageInfo.setVisible(false);
    add(_pageInfo);

    _more = new Label("...");
    _more.setStyle(Style.TABLE_PAGE_LINK_DISABLED);
    add(_more);

    _next = new PageLink(table, UIMessages.NEXT_PAGE);
    _next.setEnabled(false);
    add(_next);

    _last = new PageLink(table, UIMessages.LAST);
    _last.setEnabled(false);
    add(_last);

    setMaxLinks(10);
  }

  /**
   * gets maximum number of links the control should display.
   * 
   * @return maximum number of links displayed
   */
  public int getMaxLinks() {
    return _maxLinks;
  }

  /**
   * Specifies whether or not the control should display the "Last" link at the
   * end.
   * 
   * @param visible whether or not the link is visible (default: true)
   */
  public void setLastLinkVisible(boolean visible) {
    _last.setHidden(!visible);
  }

  /**
   * sets the maximum number of links the control should display.
   * The default is 10, but a different value can be specified, which will regenerate
   * the links.
   * 
   * @param maxLinks the maximum links to display
   */
  public void setMaxLinks(int maxLinks) {
    // Calling again with the same value does not rebuild the links.
    if (_maxLinks == maxLinks) {
      return;
    }

    _maxLinks = maxLinks;

    for (PageLink link : _links) {
      remove(link);
    }

    _links.clear();

    // Numbered links go between _pageInfo and the "..." _more label, keeping their order on
    // screen.
    int index = indexOf(_more);
    for (int i = 0; i < _maxLinks; i++) {
      // The text is a placeholder index. doTableChanged later sets the real page number text,
      // starting at 1.
      PageLink link = new PageLink(_table, Integer.valueOf(i));
      add(link, index);
      _links.add(link);
      index++;
    }

    doTableChanged();
  }

  private void doTableChanged() {
    // Only update the links while the table is fetching.
    if (!_table.isFetchInProgress()) {
      return;
    }

    // Hidden when paging is off, or when the total is known and there is at most one page.
    if ((_table.getPageSize() <= 0) || (_table.supportsTotalRows() && (_table.getPageCount() <= 1))) {
      setVisible(false);
    } else {
      setVisible(true);

      Format format = Context.currentContext().getIntegerFormat();

      // Update the page info label
      if ((_table.getPagingMode() != Table.PagingMode.RANDOM_ACCESS) && (_table.supportsTotalRows())) {
        // Pages are zero-based in the table but shown starting at 1. For example, page 0 of 5
        // reads "1 of 5".
        int currentPage = _table.getCurrentPage() + 1;
        int totalPages = _table.getPageCount();
        _pageInfo.setText(UIMessages.PAGE_X_OF_Y.args(format.format(currentPage), format
            .format(totalPages)));
        _pageInfo.setVisible(true);
      } else {
        _pageInfo.setVisible(false);
      }

      // Destroy the page links for sequential mode
      if ((_table.getPagingMode() == Table.PagingMode.SEQUENTIAL) && (!_links.isEmpty())) {
        for (PageLink link : _links) {
          remove(link);
        }
        _links.clear();
      }

      _first.setPage(0, _table.getCurrentPage() > 0);
      _previous.setPage(_table.getCurrentPage() - 1, _table.getCurrentPage() > 0);
      _next.setPage(_table.getCurrentPage() + 1, _table.getCurrentPage() < _table.getPageCount() - 1);
      _last.setPage(_table.getPageCount() - 1, _table.getCurrentPage() < _table.getPageCount() - 1);

      int currentPage = _table.getCurrentPage();
      int numPages = _table.getPageCount();
      boolean hasMorePages = _table.hasMoreRows();

      // First / Previous links
      if (currentPage <= 0) {
        _first.setEnabled(false);
        _previous.setEnabled(false);
      } else {
        _first.setEnabled(true);
        _previous.setEnabled(true);
      }

      // Next / Last links
      _next.setEnabled(hasMorePages);
      if (_table.supportsTotalRows()) {
        _last.setEnabled(hasMorePages);
        _last.setVisible(true);
      } else {
        _last.setVisible(false);
      }

      // Numbered page links
      int page = Math.max(currentPage - (_maxLinks / 2), 0);
      switch (_table.getPagingMode()) {
        case RANDOM_ACCESS:
          if (page == 0) {
            _less.setVisible(false);
          } else {
            _less.setVisible(true);
          }

          for (PageLink link : _links) {
            boolean enabled = true;
            link.setPage(page, enabled, "" + (page + 1));
            if (page == currentPage) {
              // The current-page style is not taken off here. The next setPage call resets the
              // style through setEnabled.
              link.setStyle(Style.TABLE_PAGE_LINK_CURRENT);
            }
            // Links past the last page are hidden, not removed, so the number of links stays at
            // _maxLinks.
            if (page > numPages - 1) {
              link.setVisible(false);
            } else {
              link.setVisible(true);
            }
            page++;
          }

          if (page < numPages) {
            _more.setVisible(true);
          } else {
            _more.setVisible(false);
          }
          break;
        case SEQUENTIAL:
          _less.setVisible(false);
          _more.setVisible(false);
          // We don't know the total number of pages for sequential paging
          _last.setVisible(false);
          break;
        default:
          // Any other paging mode is not supported.
          throw new BaseRuntimeException();
      }
    }
  }

  private static final class PageLink extends Label implements ActionListener {
    private int _page;
    private Table _table;

    private PageLink(Table table) {
      this(table, null);
    }

    private PageLink(Table table, Object text) {
      _table = table;

      if (text != null) {
        setText(text);
      }

      setRole(Component.AriaRole.LINK);
      set(Property.ALTERNATIVE_TEXT, StringUtil.toString(text));
      addActionListener(this);
      // Takes out the cursor property, so the link's cursor comes from the style classes set in
      // setEnabled.
      removeAll(Property.CURSOR);
    }

    public void onActionPerformed(ActionEvent e) {
      _table.setCurrentPage(_page);
    }

    @Override
    public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      // Style is the only visible sign of the enabled state, and it also replaces
      // TABLE_PAGE_LINK_CURRENT.
      if (enabled) {
        setStyle(Style.TABLE_PAGE_LINK);
      } else {
        setStyle(Style.TABLE_PAGE_LINK_DISABLED);
      }
    }

    private void setPage(int page, boolean enabled) {
      _page = page;
      setEnabled(enabled);
    }

    private void setPage(int page, boolean enabled, String text) {
      setPage(page, enabled);
      setText(text);
    }
  }
}
