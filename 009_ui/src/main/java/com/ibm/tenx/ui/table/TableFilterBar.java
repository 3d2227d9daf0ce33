/*
 * Lets the user build table search criteria as a row of removable filter panels. The add-filter
 * button opens a modal dialog listing the registered filters. On OK, each returned value becomes a
 * FilterPanel child with a delete button, and the applied-filters label shows while any panel
 * exists. getSearchCriteria folds the panels' values, in child order, into one criteria using the
 * combinator. Adding or deleting a value through the UI always fires value changed; the
 * programmatic clear and remove methods fire only when asked and something was removed.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Component that encapsulates a set of filterable list of criterias applied to a table.
 * @see AdvancedTableSearchCriteria
 * @see TableFilter
 */
public class TableFilterBar extends FlowPanel implements HasValueListeners
{
  /**
   * These are the filter definitions offered in the add dialog, kept sorted and unique by name;
   * the applied values live in the FilterPanel children.
   */
  private List<TableFilter> _filters;

  private Label _appliedFilters;

  /**
   * Starts as AND; getSearchCriteria uses it to join each value after the first.
   */
  private TableFilter.RelationalOperator _combinator;

  public TableFilterBar()
  {
    _filters = new ArrayList<TableFilter>();
    
    _combinator = TableFilter.RelationalOperator.AND;
    
    addStyle(TableFilterBar.class.getSimpleName());

    Button addFilter = new Button(UIMessages.ADD_FILTER_BUTTON_TEXT);
    addFilter.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        doAddFilter();
      }
    });
    add(addFilter);

    _appliedFilters = new Label(UIMessages.APPLIED_FILTERS);
    // Stays hidden until the first filter value panel is added.
    _appliedFilters.setVisible(false);
    add(_appliedFilters);
  }

  /**
   * Returns the search criteria built from the current filter values.
   */
  public TableSearchCriteria getSearchCriteria()
    throws ValidationException
  {
    // Stays null when there are no filter panels, so callers get null rather than an empty
    // criteria.
    AdvancedTableSearchCriteria searchCriteria = null;
    
    for (FilterPanel filterPanel : getFilterPanels())
    {
      TableFilterValue filterValue = filterPanel.getFilterValue();
      
      if (searchCriteria == null)
      {
        // The first value seeds the chain; for example, values A, B and C with AND give
        // A.and(B).and(C).
        searchCriteria = filterValue;
      }
      else
      {
        switch(_combinator)
        {
          case AND:
            searchCriteria = searchCriteria.and(filterValue);
            break;
          case OR:
            searchCriteria = searchCriteria.or(filterValue);
            break;
        }
      }
    }

    return searchCriteria;
  }
  
  public void setCombinator(TableFilter.RelationalOperator combinator)
  {
    _combinator = combinator;
  }

  public List<TableFilter> getFilters()
  {
    return _filters;
  }

  public void addFilter(TableFilter filter)
  {
    for (TableFilter existing : _filters)
    {
      // Names are compared with equals, so a second filter with an existing name is ignored and
      // the first one registered keeps the name.
      if (existing.getName().equals(filter.getName()))
      {
        return;
      }
    }

    _filters.add(filter);

    // Sorting uses TableFilter's own compareTo, which sets the order the dialog receives.
    Collections.sort(_filters);
  }

  public void removeFilter(TableFilter filter)
  {
    removeFilter(filter.getName());
  }

  public void removeFilter(String name)
  {
    for (TableFilter filter : _filters)
    {
      if (filter.getName().equals(name))
      {
        // Breaking right after the removal matters, because continuing a for-each over the changed
        // ArrayList would throw ConcurrentModificationException.
        _filters.remove(filter);
        break;
      }
    }
  }

  protected void doAddFilter()
  {
    // The dialog is handed the live filter list, not a copy.
    final TableFilterDialog dialog = createTableFilterDialog(_filters);
    dialog.addListener(new WindowListener()
    {
      public void windowClosed(WindowEvent e)
      {
        // A cancelled dialog adds nothing; on OK each value becomes its own panel and fires its
        // own value-changed event.
        if (!e.isCancelled())
        {
          for (TableFilterValue filterValue : ((TableFilterDialog) e.getSource()).getFilterValues())
          {
            addFilterValue(filterValue);
          }
        }
      }
    });
    dialog.setVisible(true);
  }

  protected TableFilterDialog createTableFilterDialog(List<TableFilter> filters)
  {
    return new TableFilterDialog(filters);
  }

  /**
   * @see #clear(boolean) 
   */
  public void clear()
  {
    clear(false);
  }

  /**
   * Removes all current filter values and optionally fires a value changed event.
   * @param fireValueChanged If true, a value changed event will be fired
   */
  public void clear(boolean fireValueChanged)
  {
    boolean valueChanged = false;
    // getFilterPanels builds a fresh list, so removing children inside this loop does not disturb
    // the iteration.
    for (FilterPanel filterPanel : getFilterPanels())
    {
      remove(filterPanel);

      valueChanged = true;
    }

    _appliedFilters.setVisible(false);

    // Fires at most once, and only when at least one panel was actually removed.
    if (fireValueChanged && valueChanged)
    {
      fireValueChanged();
    }
  }

  /**
   * @see #removeFilterValue(TableFilter, boolean)
   */
  public void removeFilterValue(TableFilter filter)
  {
    removeFilterValue(filter, false);
  }

  /**
   * Removes the current filter value associated with {@link TableFilter} and optionally fires a value changed event.
   * @param filter the filter whose value should removed
   * @param fireValueChanged If true, a value changed event will be fired
   */
  public void removeFilterValue(TableFilter filter, boolean fireValueChanged)
  {
    removeFilterValue(filter.getName(), fireValueChanged);
  }

  /**
   * @see #removeFilterValue(String, boolean)
   */
  public void removeFilterValue(String name)
  {
    removeFilterValue(name, false);
  }

  /**
   * Removes the current filter value associated with the {@link TableFilter} name and optionally fires a value changed event.
   * @param name Name of the filter whose value should be removed
   * @param fireValueChanged If true, a value changed event will be fired
   */
  public void removeFilterValue(String name, boolean fireValueChanged)
  {
    boolean valueChanged = false;
    for (FilterPanel filterPanel : getFilterPanels())
    {
      // Matching is by filter name, so every panel for that filter is removed, not just the first
      // one.
      if (filterPanel.getFilterValue().getName().equals(name))
      {
        remove(filterPanel);

        valueChanged = true;
      }
    }

    // The label is set from the panels that remain, because values for other filters may still be
    // shown.
    _appliedFilters.setVisible(!getFilterPanels().isEmpty());

    if (fireValueChanged && valueChanged)
    {
      fireValueChanged();
    }
  }

  /**
   * Reached from a panel's delete button; unlike the public removal methods, it always fires value
   * changed.
   */
  protected void removeFilterValue(FilterPanel filterPanel)
  {
    remove(filterPanel);

    _appliedFilters.setVisible(!getFilterPanels().isEmpty());

    fireValueChanged();
  }

  public void addFilterValue(TableFilter filter, TableFilter.RelationalOperator oper, Object value)
  {
    addFilterValue(filter, oper, value, null);
  }

  public void addFilterValue(TableFilter filter, TableFilter.RelationalOperator oper, Object value, String text)
  {
    // The value refers to its filter only by name; text is passed through and may be null.
    TableFilterValue filterValue = new TableFilterValue(filter.getName(), oper, value, text);
    addFilterValue(filterValue);
  }

  public void addFilterValue(TableFilterValue filterValue)
  {
    // The panel's caption is the value's toString.
    FilterPanel filterPanel = new FilterPanel(filterValue, filterValue.toString());
    filterPanel.getDeleteButton().addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        removeFilterValue(filterPanel);
      }
    });

    add(filterPanel);

    _appliedFilters.setVisible(true);

    // Always fires; the new value is not checked against panels already shown for the same filter.
    fireValueChanged();
  }

  /**
   * Panels are found by scanning the child components, which skips the button and label and keeps
   * the order in which the panels were added.
   */
  protected Collection<FilterPanel> getFilterPanels()
  {
    List<FilterPanel> filterPanels = new ArrayList<FilterPanel>();

    for (Component c : getComponents())
    {
      if (c instanceof FilterPanel)
      {
        filterPanels.add((FilterPanel) c);
      }
    }

    return filterPanels;
  }

  public void addValueListener(ValueListener l)
  {
    addListener(EventType.VALUE_CHANGED, l);
  }

  public void removeValueListener(ValueListener l)
  {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  /**
   * A modal 500 by 400 OK/Cancel dialog whose FilterPanelContent holds the user's choices;
   * doAddFilter reads getFilterValues after the dialog closes.
   */
  protected class TableFilterDialog extends Dialog implements ValueListener
  {
    protected FilterPanelContent _filterPanelContent;

    protected TableFilterDialog(List<TableFilter> filters)
    {
      super(UIMessages.ADD_FILTER, 500, 400, true, Buttons.OK_CANCEL);

      _filterPanelContent = new FilterPanelContent(filters);

      setContent(_filterPanelContent);
    }

    public TableFilterValue getFilterValue()
    {
      return _filterPanelContent.getFilterValue();
    }

    public TableFilter getFilter()
    {
      return _filterPanelContent.getFilter();
    }

    public List<TableFilterValue> getFilterValues()
    {
      return _filterPanelContent.getFilterValueList();
    }

    /**
     * Passes value changes on to the content panel, which does the handling.
     */
    public void onValueChanged(ValueEvent e)
    {
      _filterPanelContent.onValueChanged(e);
    }
  }
}
