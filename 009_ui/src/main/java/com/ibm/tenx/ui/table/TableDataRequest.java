package com.ibm.tenx.ui.table;

import java.util.List;

/**
 * A request to get data for table.
 */
public class TableDataRequest
{
  /**
   * Used together with _maxRows to select the page of rows to fetch.
   */
  private int _startRow;
  private int _maxRows;

  private List<OrderBy> _orderBy;
  private TableSearchCriteria _searchCriteria;
  private String _searchText;
  private boolean _populateTotalRows;

  /**
   * The first and last rows from the previous fetch, which may be null; a data source can compare
   * against them to fetch only rows that are new for the page.
   */
  private TableRow _firstRowFetched;
  private TableRow _lastRowFetched;
  /**
   * Tell which direction the previous request moved in, next page or previous page.
   */
  private boolean _next;
  private boolean _previous;

  /**
   * Package-private, so requests are only created inside this package.
   */
  TableDataRequest(int startRow, int maxRows,
                   TableRow firstRowFetched,
                   TableRow lastRowFetched,
                   List<OrderBy> orderBy,
                   TableSearchCriteria searchCriteria,
                   String searchText,
                   boolean next,
                   boolean previous,
                   boolean populateTotalRows)
  {
    _startRow = startRow;
    _maxRows = maxRows;
    _firstRowFetched = firstRowFetched;
    _lastRowFetched = lastRowFetched;
    _orderBy = orderBy;
    _searchCriteria = searchCriteria;
    _searchText = searchText;
    _next = next;
    _previous = previous;
    _populateTotalRows = populateTotalRows;
  }

  /**
   * Returns the first row that should be fetched.
   */
  public int getStartRow()
  {
    return _startRow;
  }

  /**
   * Returns the max rows that should be fetched.
   */
  public int getMaxRows()
  {
    return _maxRows;
  }

  /**
   * Returns the first row that was fetched by the last request to fetch data for the table.<br>
   * <br>
   * This can be used along with {@link #getLastRowFetched()} to detect if any rows already exist for a page and only query rows that might have been added for a page.
   */
  public TableRow getFirstRowFetched()
  {
    return _firstRowFetched;
  }

  /**
   * Returns the last row that was fetched by the last request to fetch data for the table.
   */
  public TableRow getLastRowFetched()
  {
    return _lastRowFetched;
  }

  /**
   * Returns the columns for which the data should be sorted, as specified by the application.
   */
  public List<OrderBy> getOrderBy()
  {
    return _orderBy;
  }

  /**
   * Returns the criteria that the application provided to filter the data being returned by the table.
   */
  public TableSearchCriteria getSearchCriteria()
  {
    return _searchCriteria;
  }

  /**
   * Returns the text that the application provided to filter data for the table.
   */
  public String getSearchText()
  {
    return _searchText;
  }

  /**
   * If the data source needs to provide an updated total number of rows, then this will be true.
   */
  public boolean needToPopulateTotalRows()
  {
    return _populateTotalRows;
  }

  /**
   * If true, the last query of table was requesting data on the next page.
   */
  public boolean isNext()
  {
    return _next;
  }

  /**
   * If true, the last query of table was requesting data on the previous page.
   */
  public boolean isPrevious()
  {
    return _previous;
  }
}
