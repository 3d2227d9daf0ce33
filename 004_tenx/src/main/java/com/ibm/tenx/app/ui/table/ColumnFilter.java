/*
 * Turns a table column header into a filter popup. createContent builds the filter controls for
 * the column's attribute plus a close button, and a change in those controls triggers search.
 * search walks every column whose header is a ColumnFilter. It joins their filter panels and
 * conditions with one combining operator and hands the result to the table. updateAppliedFilters
 * snapshots the applied panels, and updateFilterList restores them when the popup closes, so edits
 * made without applying are discarded.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.PopupPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.table.AdvancedTableSearchCriteria;
import com.ibm.tenx.ui.table.FilterPanel;
import com.ibm.tenx.ui.table.FilterPanelContent;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableColumnHeaderWithPopupPanel;
import com.ibm.tenx.ui.table.TableFilter;
import com.ibm.tenx.ui.table.TableSearchCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation of a column filter that makes a column filterable.
 */
public class ColumnFilter extends TableColumnHeaderWithPopupPanel implements ValueListener {

  /**
   * Built in createContent and null until then; search, updateFilterList and popupClosed check for
   * that.
   */
  private FilterPanelContent _filterPanelContent;
  /**
   * The operator search uses to join panels and conditions from all columns; it defaults to AND.
   */
  private TableFilter.RelationalOperator _filterCombinationRelation = TableFilter.RelationalOperator.AND;
  /**
   * Snapshot of the filter panels last applied, used to undo edits that were made but not applied.
   */
  private List<FilterPanel> _appliedFilters = new ArrayList<FilterPanel>();

  /**
   * Constructs the ColumnFilter for the specified column.
   * 
   * @param table the table
   * @param column The column to make filterable
   */
  public ColumnFilter(Table table, TableColumn column) {
    super(table, column);
    // Tags the header button with the runtime class's simple name, so a subclass gets its own
    // style.
    getColumnFilterButton().addStyle(getClass().getSimpleName());
  }

  /**
   * Creates the component that contains the actual filter controls.
   * 
   * @return The popup content for the filter
   */
  @Override
  protected Component createContent() {
    ColumnFilterContent content = new ColumnFilterContent(this);
    List<TableFilter> tableFilterList = createFilterList();
    // One filter gets the single-filter panel; any other count, including none, goes to the list
    // form.
    if (tableFilterList.size() == 1) {
      _filterPanelContent = createFilterPanelContent(tableFilterList.get(0));
    } else {
      _filterPanelContent = createFilterPanelContent(tableFilterList);
    }

    _filterPanelContent.addValueListener(new ValueListener() {
      @Override
      public void onValueChanged(ValueEvent e) {
        // Ignores value events whose source is anything other than the panel content.
        if (e.getSource() == _filterPanelContent) {
          search();
        }
      }
    });

    content.add(_filterPanelContent);

    IconButton close = new IconButton(new Icon(new Glyphicon(Glyphicon.Glyphicons.REMOVE)), null, UIMessages.CLOSE);
    close.addStyle("COLUMN_FILTER_CLOSE");
    close.addActionListener(new ActionListener() {

      @Override
      public void onActionPerformed(ActionEvent e) {
        // Walks up from the button to the nearest enclosing PopupPanel and hides it; if there is
        // none, nothing happens.
        Component parent = ((Component) e.getSource()).getParent();
        while (parent != null) {
          if (parent instanceof PopupPanel) {
            ((PopupPanel) parent).hide();
            break;
          }
          parent = parent.getParent();
        }
      }
    });
    content.add(close);

    return content;
  }

  /**
   * Hook for subclasses to supply their own panel for a single filter.
   */
  protected FilterPanelContent createFilterPanelContent(TableFilter tableFilter) {
    return new FilterPanelContent(tableFilter);
  }

  protected FilterPanelContent createFilterPanelContent(List<TableFilter> tableFilterList) {
    return new FilterPanelContent(tableFilterList);
  }

  /**
   * Creates a list of filters
   * 
   * @return the list of filters
   */
  protected List<TableFilter> createFilterList() {
    // Only entity tables yield a filter; for any other table the list is empty, and any error
    // while looking up the column's attribute also leaves it empty.
    List<TableFilter> tableFilterList = new ArrayList<TableFilter>();
    if (getTable() instanceof EntityTable) {
      EntityTable entityTable = (EntityTable) getTable();

      Attribute columnAttribute = null;

      try {
        columnAttribute = entityTable.getEntityDefinition().getAttribute(getColumn().getName());
        tableFilterList.add(new AttributeTableFilter(columnAttribute));
      } catch (Throwable e) {
      }
    }

    return tableFilterList;
  }

  @Override
  public void onValueChanged(ValueEvent e) {
    // A value change from any field this header listens to reruns the full table search.
    search();
  }

  /**
   * Returns the condition of a filter whose own controls build it, or null; this one uses filter
   * panels instead.
   */
  public Expression getExpression() {
    return null;
  }

  /**
   * Rebuilds criteria from the filters and conditions of every filtering column in the table, so
   * the search reflects all columns and not just this one.
   */
  protected void search() {
    // criteria takes the first panel's value as is, and later panels are joined to it with the
    // combining operator.
    TableSearchCriteria criteria = null;
    Expression expression = null;
    TableColumn thisColumn = this.getColumn();
    for (TableColumn column : getTable().getColumns()) {
      Component customHeader = column.getCustomHeader();
      if ((customHeader != null) && (customHeader instanceof ColumnFilter)) {
        ColumnFilter filter = (ColumnFilter) customHeader;
        // Conditions from every filtering column, this one included, are folded together with the
        // same operator.
        expression = _filterCombinationRelation == TableFilter.RelationalOperator.OR ? Expression.or(expression, filter.getExpression())
            : Expression.and(expression, filter.getExpression());
        List<FilterPanel> filterPanelList = null;
        if ((filter.getFilterPanelContent() != null) && (filter.getFilterPanelContent().getFilterPanelList() != null)) {
          filterPanelList = filter.getFilterPanelContent().getFilterPanelList();
          for (FilterPanel currentFilter : filterPanelList) {
            if (criteria == null) {
              criteria = currentFilter.getFilterValue();
            } else {
              switch (_filterCombinationRelation) {
                case AND:
                  criteria = ((AdvancedTableSearchCriteria) criteria).and(currentFilter.getFilterValue());
                  break;
                case OR:
                  criteria = ((AdvancedTableSearchCriteria) criteria).or(currentFilter.getFilterValue());
                  break;
              }
            }
          }
        }
        // Only this column's button badge is updated: it shows the number of its own filter
        // panels, or 0 when it has none.
        if (column == thisColumn) {
          if ((filterPanelList != null) && (filterPanelList.size() > 0)) {
            getColumnFilterButton().setBadge(filterPanelList.size());
          } else {
            getColumnFilterButton().setBadge(0);
          }
        }
      }
    }

    // The conditions are joined after the panels, as joining a panel casts the criteria so far.
    if (expression != null) {
      // With no panel criteria, the conditions alone are searched; otherwise both are wrapped with
      // the combining operator. If neither exists, criteria stays null.
      criteria = criteria == null ? expression : new AdvancedTableSearchCriteria(criteria, _filterCombinationRelation, expression);
    }
    getTable().search(criteria);
  }

  /**
   * Returns the FilterPanelContent component that contains filter controls.
   * 
   * @return the filter panel component
   */
  public FilterPanelContent getFilterPanel() {
    return getFilterPanelContent();
  }

  /**
   * Returns the FilterPanelContent component that contains filter controls.
   * 
   * @return the filter panel component
   */
  public FilterPanelContent getFilterPanelContent() {
    return _filterPanelContent;
  }

  /**
   * Sets the operator search uses to join every column's filters; it takes effect on the next
   * search.
   */
  public void setFilterCombinationRelation(TableFilter.RelationalOperator combinator) {
    _filterCombinationRelation = combinator;
  }

  /**
   * Copies the current panels so that a later close restores exactly these; the popup content must
   * already exist.
   */
  void updateAppliedFilters() {
    _appliedFilters.clear();
    _appliedFilters.addAll(getFilterPanelContent().getFilterPanelList());
  }

  /**
   * Rebuilds both the visible container and the panel list from the snapshot, dropping panels
   * added or removed since the last apply; does nothing before the content exists.
   */
  void updateFilterList() {
    if (getFilterPanelContent() == null) {
      return;
    }
    VerticalPanel filterPanelContentContainer = getFilterPanelContent().getContainer();
    List<FilterPanel> filterPanelList = getFilterPanelContent().getFilterPanelList();
    filterPanelContentContainer.removeAll();
    filterPanelList.clear();
    for (FilterPanel fp : _appliedFilters) {
      filterPanelContentContainer.add(fp);
    }
    filterPanelList.addAll(_appliedFilters);
  }

  @Override
  protected void popupClosed() {
    // The parent's close handling runs first, then the unapplied edits are reverted.
    super.popupClosed();
    updateFilterList();
    // With no applied filters, the header loses its has-value indicator.
    if (_appliedFilters.size() == 0) {
      removePopupIndicatorStyle(Style.HAS_VALUE);
    }

    if (getFilterPanelContent() != null) {
      // Clears the value field so the next opening starts empty.
      getFilterPanelContent().getValueField().setValue(null);
    }
  }
}
