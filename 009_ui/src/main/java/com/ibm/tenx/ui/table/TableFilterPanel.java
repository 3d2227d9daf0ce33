/*
 * Builds the filter area above a table and turns its contents into search criteria for that table.
 * The panel stacks a hidden error message, a row of Form-based filter groups and a TableFilterBar.
 * Components added through addFilter(Component) go into the most recent group and, when enabled,
 * report value changes back to this panel. On each change the panel validates every filter and, if
 * all pass, asks the table to search with the combined criteria. getSearchCriteria joins the named
 * simple filters with AND and, when the bar is visible, ANDs the result with the bar's own
 * criteria.
 */
package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.CellLayoutData;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.DateRangeField;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.HasValue;
import com.ibm.tenx.ui.misc.Orientation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableFilterPanel extends VerticalPanel implements ValueListener {
  private ErrorMessage _errorMessage;

  private Table _table;
  private HorizontalPanel _filterGroups;
  private TableFilterBar _filterBar;
  /**
   * Read only when addFilter(Component) runs, so changing it later does not add or remove
   * listeners on filters that were already added.
   */
  public boolean _filterOnValueChanged = true;

  public TableFilterPanel(Table table) {
    addStyle(TableFilterPanel.class.getSimpleName());

    _table = table;

    setFullWidth();

    // The error message is at the top of the table filter panel.
    _errorMessage = new ErrorMessage();
    _errorMessage.setVisible(false);
    add(_errorMessage, CellLayoutData.north());

    _filterGroups = new HorizontalPanel();
    _filterGroups.setStyle(Style.FILTER_GROUPS);
    _filterGroups.setVisible(false);
    add(_filterGroups);

    _filterBar = constructFilterBar();
    add(_filterBar);
  }

  protected Table getTable() {
    return _table;
  }

  /**
   * The bar starts hidden and becomes visible only once addFilter(TableFilter) is called, and
   * getSearchCriteria ignores the bar while it is hidden.
   */
  protected TableFilterBar constructFilterBar() {
    TableFilterBar filterBar = new TableFilterBar();
    filterBar.setVisible(false);
    filterBar.addValueListener(this);
    return filterBar;
  }

  private Collection<HasValue<?>> getFilters() {
    return getFilters(this);
  }

  public TableFilterBar getFilterBar() {
    return _filterBar;
  }

  /**
   * A value-holding component is kept only if no other collected filter contains it. For example,
   * a composite field holding two inner editors yields just the composite, so its value is read
   * once.
   */
  private Collection<HasValue<?>> getFilters(Component parent) {
    List<Component> children = parent.getComponents(true);
    List<HasValue<?>> filters = new ArrayList<HasValue<?>>();
    if (children != null) {
      for (Component child : children) {
        if (child instanceof HasValue) {
          filters.add((HasValue<?>) child);
        }
      }
    }

    // Remove any filters that are contained within other filters, to avoid
    // counting the same value twice.
    int numFilters = filters.size();
    for (int i = 0; i < numFilters; i++) {
      Component filter = (Component) filters.get(i);
      for (int j = 0; j < numFilters; j++) {
        // After a removal, i is stepped back and the count reduced so the element shifted into
        // slot i is still checked.
        if (filters.get(j) != filter && ((Component) filters.get(j)).contains(filter, true)) {
          filters.remove(i);
          i--;
          numFilters--;
          break;
        }
      }
    }

    return filters;
  }

  /**
   * Filters with a null name or a null value are skipped. Each remaining one becomes an EQUAL_TO
   * criterion, and these are chained with AND. For example, status=A and type=B give And(status=A,
   * type=B), with the order following HashMap iteration. Returns null when no filter has a value
   * and the bar is hidden or yields nothing.
   */
  public TableSearchCriteria getSearchCriteria() throws ValidationException {
    Map<String, Object> filterValues = new HashMap<String, Object>();
    for (HasValue<?> filter : getFilters()) {
      String name = ((Component) filter).getName();
      if (name == null) {
        // Unnamed filter - do not participate in simple filtering
        continue;
      }
      Object value = filter.getValue();
      if (value != null) {
        filterValues.put(name, value);
      }
    }

    TableSearchCriteria simpleCriteria = null;
    if (!filterValues.isEmpty()) {
      for (String name : filterValues.keySet()) {
        TableSearchCriteria subCriteria = new SimpleTableSearchCriteria(name,
            TableFilter.RelationalOperator.EQUAL_TO, filterValues.get(name));
        if (simpleCriteria == null) {
          simpleCriteria = subCriteria;
        } else {
          simpleCriteria =
              new SimpleTableSearchCriteria(simpleCriteria, TableFilter.RelationalOperator.AND,
                  subCriteria);
        }
      }
    }

    TableSearchCriteria advancedCriteria = null;
    if (_filterBar.isVisible()) {
      advancedCriteria = _filterBar.getSearchCriteria();
    }

    if ((simpleCriteria == null) && (advancedCriteria == null)) {
      return null;
    } else if (advancedCriteria == null) {
      return simpleCriteria;
    } else if (simpleCriteria == null) {
      return advancedCriteria;
    } else {
      // Both parts present: the simple chain and the bar's criteria are wrapped together under
      // AND.
      return new AdvancedTableSearchCriteria(simpleCriteria, TableFilter.RelationalOperator.AND,
          advancedCriteria);
    }

  }

  @Override
  public void onValueChanged(ValueEvent e) {
    // If any filter is invalid, no search is run. A ValidationException raised while building the
    // criteria also leaves the table unchanged.
    if (shouldProceedWithFiltering()) {
      try {
        _table.search(getSearchCriteria());
      } catch (ValidationException ex) {
        // Ignored
      }
    }
  }

  /**
   * Every filter is checked, with no early exit once one fails. A Field must pass validate(). Any
   * other editor fails if reading its value throws, or if it shows text that produced no value.
   */
  private boolean shouldProceedWithFiltering() {
    boolean result = true;
    for (HasValue<?> filter : getFilters()) {
      if (filter instanceof Field) {
        Field<?> field = (Field<?>) filter;
        try {
          field.validate();
        } catch (ValidationException e) {
          result = false;
        }
      } else {
        HasValue<?> editor = (HasValue<?>) filter;
        Object value = null;
        try {
          value = editor.getValue();
          if ((editor instanceof HasText) && (value == null) && (((HasText) editor).getText() != null)) {
            // Text was entered but did not produce a value
            result = false;
          }
        } catch (ValidationException e) {
          result = false;
        }
      }
    }
    return result;
  }

  /**
   * name must not be null. Each matching filter is removed from the nearest enclosing Form found
   * by walking up its parents, and the name is then also removed from the filter bar.
   */
  public void removeFilter(String name) {
    for (HasValue<?> filter : getFilters()) {
      if (name.equals(((Component) filter).getName())) {
        // Remove the field from its form
        Component parent = ((Component) filter).getParent();
        while (parent != null) {
          if (parent instanceof Form) {
            ((Form) parent).removeField(name);
            break;
          }
          parent = parent.getParent();
        }
      }
    }
    _filterBar.removeFilter(name);
  }

  public void addFilter(Component filter) {
    initFilter(filter);

    // The filter is placed in the last group, or in a new single-column untitled group when there
    // are no groups yet or the last child is not a Form.
    Form lastForm = null;
    if ((_filterGroups.getComponentCount() != 0)
        && (_filterGroups.getComponent(_filterGroups.getComponentCount() - 1) instanceof Form)) {
      lastForm = (Form) _filterGroups.getComponent(_filterGroups.getComponentCount() - 1);
    } else {
      lastForm = addGroup(null);
    }

    if (filter instanceof Field) {
      lastForm.addField(filter);
    } else {
      lastForm.add(filter);
    }

    if (_filterOnValueChanged) {
      if (filter instanceof HasValue) {
        if (filter instanceof HasValueListeners) {
          ((HasValueListeners) filter).addValueListener(this);
        }
      } else {
        // If the filter contains other filters, then add a value listener to
        // each of those sub-filters individually.
        for (HasValue<?> aFilter : getFilters(filter)) {
          if (aFilter instanceof HasValueListeners) {
            ((HasValueListeners) aFilter).addValueListener(this);
          }
        }
      }
    }
  }

  /**
   * Each field is forced into editable, optional EDIT mode so an empty filter never fails the
   * required check.
   */
  private static void initFilter(Component filter) {
    for (Field<?> field : getFields(filter)) {
      field.setMode(FormMode.EDIT);
      field.setEditable(true);
      field.setRequired(false);

      // Hide the clear button on date range fields.
      if (field instanceof DateRangeField) {
        ((DateRangeField) field).setClearVisible(false);
      }
    }
  }

  /**
   * Returns the component itself if it is a Field, otherwise the Field children returned by
   * getComponents(true).
   */
  private static Collection<Field<?>> getFields(Component filter) {
    List<Field<?>> fields = new ArrayList<Field<?>>();
    if (filter instanceof Field) {
      fields.add((Field<?>) filter);
    } else {
      List<Component> children = filter.getComponents(true);
      if (children != null) {
        for (Component child : children) {
          if (child instanceof Field) {
            fields.add((Field<?>) child);
          }
        }
      }
    }
    return fields;
  }

  public Form addGroup(Object text) {
    return addGroup(text, 1);
  }

  /**
   * Each call appends a new Form, so later addFilter(Component) calls go into this newest group.
   * Adding a group also makes the group row visible.
   */
  public Form addGroup(Object text, int filtersPerRow) {
    Form filterGroup = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
    filterGroup.setMode(FormMode.EDIT);
    filterGroup.setFieldGroupStyle(Form.FieldGroupStyle.DEFAULT);
    filterGroup.setLabelOrientation(Orientation.HORIZONTAL);
    filterGroup.addStyle(Style.FILTER_GROUP);
    filterGroup.addGroup(text, filtersPerRow);

    _filterGroups.add(filterGroup, CellLayoutData.northwest());
    _filterGroups.setVisible(true);

    return filterGroup;
  }

  public void addFilter(TableFilter filter) {
    _filterBar.addFilter(filter);
    _filterBar.setVisible(true);
  }

  public void clearErrorMessage() {
    setErrorMessage(null);
  }

  /**
   * The message is shown only when its text converts to a non-null string, so null hides it.
   */
  public void setErrorMessage(Object text) {
    _errorMessage.setText(text);
    _errorMessage.setVisible(StringUtil.toString(_errorMessage.getText()) != null);
  }

  public void setCombinator(TableFilter.RelationalOperator oper) {
    _filterBar.setCombinator(oper);
  }
}
