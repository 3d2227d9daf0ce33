package com.ibm.tenx.ui.table;

import com.ibm.icu.text.DateFormat;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DateRange;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.BooleanField;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.table.TableFilter.RelationalOperator;
import com.ibm.tenx.ui.window.Acknowledgement;

import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * This class is a panel for filter value configuration.
 * 
 */
public class FilterPanelContent extends VerticalPanel implements ValueListener, HasValueListeners
{
  /**
   * Panel that contains the filter editor form fields
   */
  protected VerticalPanel _filterEditorContainer;

  /**
   * The form field editor used to select the name of filter
   */
  protected FieldEditor<TableFilter> _filterSelector;

  /**
   * The form field editor used to select the operator of the filter
   */
  protected FieldEditor<RelationalOperator> _oper;

  /**
   * The form field used to select value for the filter.
   */
  protected Field<?> _valueField;
  
  /**
   * The label for the value field.
   */
  protected Label _valueFieldLabel;
  
  /**
   * The label for the operator below the filter field.
   */
  protected Label _operatorLabel;

  /**
   * The table filters
   */
  protected TableFilter _tableFilter;
  
  /**
   * The list of filters being edited.
   */
  protected List<FilterPanel> _filterPanelList;

  /**
   * Container the holds the panel that contains the list of filter values
   */
  protected VerticalPanel _filterPanelContainer;
  
  /**
   * Button to add the filter.
   */
  protected Button _addFilter;

  /**
   * Sets up the filter panel.
   * 
   * @param filter
   *          table filter
   */
  public FilterPanelContent(TableFilter filter)
  {
    // Wraps the single filter in a one-element list so both constructors share one path; with one
    // filter no selector list box is built.
    this(Arrays.asList(filter));
  }

  /**
   * Sets up the filter panel with a list of filters.
   * 
   * @param filters
   *          table filters.
   */
  public FilterPanelContent(List<TableFilter> filters)
  {
    super(10);
    addStyle(FilterPanelContent.class.getSimpleName());
    setFullWidth();
    _filterPanelList = new ArrayList<FilterPanel>();
    // The list must exist before the panels are built, because adding a filter appends to it.
    constructFilterPanel(filters);
  }
  
  /**
   * Construct the filter panel.
   * 
   * @param filters
   */
  public void constructFilterPanel(List<TableFilter> filters)
  {
    initDefaultPanelComponents();

    // With exactly one filter there is nothing to choose, so it is fixed directly and its operator
    // and value fields are built at once.
    if (filters.size() == 1)
    {
      setFilter(filters.get(0));
      initFilterFields(filters.get(0));
    }
    else
    {
      Label filterLabel = new Label(UIMessages.FILTER);
      filterLabel.setStrong(true);
      // The label goes in at index 0 and the selector at index 1, so both sit above the operator
      // label and selector added earlier.
      _filterEditorContainer.add(filterLabel, 0);

      ListBox<TableFilter> filterSelector = new ListBox<TableFilter>();
      filterSelector.setLabel(UIMessages.SELECT_X.args(UIMessages.FILTER));
      for (TableFilter filter : filters)
      {
        filterSelector.addItem(filter, filter.getLabel());
      }
      
      // This panel listens to the selector so that choosing a filter rebuilds the operator and
      // value fields in onValueChanged.
      filterSelector.addValueListener(this);
      setFilterSelectorField(filterSelector);
      
      filterSelector.setMarginBottom(15);
      _filterEditorContainer.add(filterSelector, 1);

      // Here the list always has more than one entry, because size one took the other branch; the
      // else path only runs for an empty list.
      if (filters.size() > 1)
      {
        filterSelector.setPlaceholder(UIMessages.SELECT_X.args(UIMessages.FILTER));
      }
      else
      {
        if (filters.size() == 1)
        {
          filterSelector.setSelectedItem(filters.get(0));
        }
        // Firing a change lets onValueChanged hide the operator and value fields when nothing is
        // selected.
        filterSelector.fireValueChanged();
      }
    }
  }
  
  private void initDefaultPanelComponents()
  {
    //init container for the filter editor fields
    _filterEditorContainer = new VerticalPanel(5);
    _filterEditorContainer.setFullHeight();
    _filterEditorContainer.setFullWidth();
    
    //init local relation label
    _operatorLabel = new Label(UIMessages.SELECT_OPERATOR);
    _operatorLabel.setStrong(true);
    _operatorLabel.setVisible(false);
    _filterEditorContainer.add(_operatorLabel);
    
    //init local relation selector
    ListBox<RelationalOperator> operatorSelector = new ListBox<RelationalOperator>();
    operatorSelector.setLabel(UIMessages.RELATION);
    operatorSelector.addValueListener(this);
    // The operator selector stays hidden until a filter is chosen and initFilterFields fills it.
    operatorSelector.setVisible(false);
    setRelationalOperatorField(operatorSelector);
    _filterEditorContainer.add(operatorSelector);
    
    //add editor container
    add(_filterEditorContainer);
    
    //init the container that holds the list of filters that were added
    _filterPanelContainer = new VerticalPanel(10);
    _filterPanelContainer.setFullHeight();	
    _filterPanelContainer.setFullWidth();
    add(_filterPanelContainer);
    
    //init the add filter button
    _addFilter = new Button(UIMessages.ADD_FILTER);
    _addFilter.setIcon(new Icon(new Glyphicon(Glyphicon.Glyphicons.PLUS)));
    _addFilter.addStyle(Style.MINIMAL);
    _addFilter.addActionListener(new ActionListener()
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        performFilterAdded();
      }
    });
    add(_addFilter);
  }
  
  /**
   * Method to invoke when a filter is added to the content panel
   */
  public void performFilterAdded()
  {
    // An invalid filter is reported on the value field when there is one, otherwise in a dialog,
    // and nothing is added.
    try
    {
    	validate();
    }
    catch (ValidationException e)
    {
    	if (getValueField() != null)
      	  getValueField().setError(e.getMessage());
    	else
    	  Acknowledgement.show(e);
    	return;
    }
    if (getFilterValue() != null)
    {
    	//add removal button to the filter on the panel, which will add the completed filter to the list
    	final TableFilterValue newFilterValue = getFilterValue();
    	// The chip shows the description built by getFilterValue, through
    	// TableFilterValue.toString.
    	final FilterPanel filterPanel = new FilterPanel(newFilterValue, newFilterValue.toString());
    	filterPanel.getDeleteButton().addActionListener(new ActionListener()
    	{
    		public void onActionPerformed(ActionEvent e)
    		{
    			performFilterRemoved(filterPanel);
    		}
		});
    	_filterPanelList.add(filterPanel);
    	_filterPanelContainer.add(filterPanel);
    	// The value field is cleared after each add so the next value can be entered. The filter
    	// and operator stay as they are.
    	getValueField().setValue(null);
    }
  }
  
  /**
   * Method to invoke when a filter has been removed from the panel
   * 
   * @param removedFilter
   */
  public void performFilterRemoved(FilterPanel removedFilter)
  {
	  // The panel is removed from both the list and the container so that getFilterValueList
	  // matches what is shown.
	  _filterPanelList.remove(removedFilter);
	  _filterPanelContainer.remove(removedFilter);
  }

  /**
   * Sets the filter.
   * 
   * @param tableFilter
   *          table filter
   */
  public void setFilter(TableFilter tableFilter)
  {
    _tableFilter = tableFilter;
  }

  /**
   * Returns the table filter.
   * 
   * @return table filter
   */
  public TableFilter getFilter()
  {
    TableFilter tableFilter = _tableFilter;

    // A filter fixed through setFilter takes precedence, and the selector is read only when none
    // was set. A value that fails validation is treated as no filter.
    if ((tableFilter == null) && (_filterSelector != null))
    {
      try
      {
        tableFilter = _filterSelector.getValue();
      }
      catch (ValidationException e)
      {
      }
    }

    return tableFilter;
  }
  
  /**
   * Returns the operator
   * 
   * @return operator
   */
  public RelationalOperator getOperator()
  {   
    RelationalOperator relationalOperator = null;

    if (getRelationalOperatorField() != null)
    {
      try
      {
        // A value that fails validation counts as no operator, so this returns null.
        relationalOperator = (RelationalOperator)getRelationalOperatorField().getValue();
      }
      catch (ValidationException e)
      {
      }
    }

    return relationalOperator;
  }
  
  /**
   * Returns the filter and value.
   * 
   * @return filter value
   */
  public TableFilterValue getFilterValue()
  {
    TableFilterValue tableFilterValue = null;

    TableFilter filter = getFilter();
    if (filter != null)
    {
      String name = filter.getName();
      RelationalOperator oper = getOperator();
      Object value = _valueField.getValue();

      StringBuffer description = new StringBuffer();
      // boolean fields say "is foo" or "is not foo"
      if (value instanceof Boolean && (oper == RelationalOperator.EQUAL_TO || oper == RelationalOperator.NOT_EQUAL_TO))
      {
        if (oper == RelationalOperator.EQUAL_TO && ((Boolean)value) || oper == RelationalOperator.NOT_EQUAL_TO && !((Boolean)value))
        {
          // The filter label is lowercased so it reads naturally after "is".
          description.append(UIMessages.IS_X.args(filter.getLabel().toLowerCase()).translate());
        }
        else
        {
          description.append(UIMessages.IS_NOT_X.args(filter.getLabel().toLowerCase()).translate());
        }
      }
      // other fields contain operators
      else
      {
        switch (oper)
        {
          // NULL and NOT_NULL take no value, so only the filter label is filled into the
          // description.
          case NULL:
          case NOT_NULL:
            description.append(oper.getWholeDescription().args(filter.getLabel()).translate());
            break;
          default:
            // date ranges are described by their bounds
            if (value instanceof DateRange)
            {
              // Dates are formatted in the short style of the current context locale.
              Format format = DateFormat.getDateInstance(DateFormat.SHORT, Context.currentContext().getLocale());
              DateRange range = (DateRange)value;
              // A range with no start reads as "before" its end, one with no end reads as "after"
              // its start, and one with both bounds reads as "between".
              if (range.getFrom() == null)
                description.append(CoreMessages.X_BEFORE_Y.args(filter.getLabel(),
                    format.format(range.getTo())).translate());
              else if (range.getTo() == null)
                description.append(CoreMessages.X_AFTER_Y.args(filter.getLabel(),
                    format.format(range.getFrom())).translate());
              else
                description.append(CoreMessages.X_BETWEEN_Y_AND_Z.args(filter.getLabel(),
                    format.format(range.getFrom()), format.format(range.getTo())).translate());
            }
            // other fields have values
            else
            {
              description.append(oper.getWholeDescription().args(filter.getLabel(),
                  ((Field) _valueField).getFormattedValue(value)).translate());
            }
            break;
        }
      }
      // The name, operator and value come from the current editor state, and the description is
      // only for display.
      tableFilterValue = new TableFilterValue(name, oper, value, description.toString());
    }

    return tableFilterValue;
  }

  /**
   * Method invoked when a value in any of the field editors is changed.
   */
  public void onValueChanged(ValueEvent e)
  {
    // A change on the filter selector rebuilds or hides the dependent fields. A change on the
    // operator shows or hides the value field.
    if (e.getSource() == _filterSelector)
    {
      TableFilter filter = getFilter();

      if (filter == null)
      {
        ((Component) _oper).setVisible(false);
        _operatorLabel.setVisible(false);
        if (getValueField() != null)
        {
          getValueField().setVisible(false);
          _valueFieldLabel.setVisible(false);
        }
      }
      else
      {
        initFilterFields(filter);
      }
    }
    else if (e.getSource() == _oper)
    {
      if (_valueField != null)
      {
        // NULL and NOT_NULL need no value, so the value field and its label are hidden. A hidden
        // field is also skipped by validate.
        boolean visible = getOperator() != RelationalOperator.NULL && getOperator() != RelationalOperator.NOT_NULL;
        _valueField.setVisible(visible);
        _valueFieldLabel.setVisible(visible);
      }
    }
  }
  
  /**
   * Initialize all the field.
   * 
   * @param filter
   */
  private void initFilterFields(TableFilter filter)
  {      
    if (getRelationalOperatorField() != null)
    {
      ((HasItems<RelationalOperator>)_oper).removeAllItems();
      RelationalOperator operToSelect = null;
      for (RelationalOperator oper : filter.getOperators())
      {
        ((HasItems<RelationalOperator>)_oper).addItem(oper, oper.translate());
        // CONTAINS is preferred over any other operator. EQUAL_TO is chosen only if nothing has
        // been picked yet, and the first listed operator is the fallback.
        if (oper == RelationalOperator.CONTAINS || operToSelect == null && oper == RelationalOperator.EQUAL_TO)
          operToSelect = oper;
      }
      if (operToSelect == null && ((HasItems<RelationalOperator>)_oper).getItemCount() > 0)
      {
        operToSelect = ((HasItems<RelationalOperator>)_oper).getItem(0);
      }
      _oper.setValue(operToSelect);
      ((Component) _oper).setVisible(true);
      _operatorLabel.setVisible(true);

      if (_valueField != null)
      {
        // The previous filter's value field is detached before a new one is built for the newly
        // chosen filter.
        _valueField.removeFromParent();
        _valueField = null;
      }
      _valueField = createField(filter);
      if (_valueField.getEditor() != null && _valueField.getEditor().getComponent() != null && _valueField.getEditor().getComponent().getLabel() == null)
        _valueField.getEditor().getComponent().setLabel(UIMessages.VALUE);

      // Boolean fields start as true, so "equal to" reads as "is X" by default.
      if (_valueField instanceof BooleanField)
        ((BooleanField)_valueField).setValue(true);
      _valueField.setEditable(true);
      _valueField.setMode(FormMode.EDIT);
      
      // The value label is created once and reused, while the value field is replaced each time a
      // filter is chosen.
      if (_valueFieldLabel == null)
      {
        _valueFieldLabel = new Label(UIMessages.ADD_VALUE);
        _valueFieldLabel.setStrong(true);
        _valueFieldLabel.setMarginTop(15);
        _filterEditorContainer.add(_valueFieldLabel);
      }
      _filterEditorContainer.add(_valueField);
      
      if (_oper != null && getFilter() != null)
      {
        //hide the relation field if only one option 
        boolean visible = ((HasItems<RelationalOperator>)_oper).getItemCount() > 1;
        _operatorLabel.setVisible(visible);
        ((Component) _oper).setVisible(visible);
        if (!visible)
          _valueFieldLabel.setMarginTop(-5);
      }
    }
  }

  /**
   * Create the field.
   * 
   * @param filter
   * 
   * @return field
   */
  protected Field<?> createField(TableFilter filter)
  {
    // This can be overridden to supply a different value field for a filter.
    return filter.createField();
  }

  /**
   * Validates the filter.
   * 
   * @throws ValidationException
   *           if the filter values are invalid
   */
  public void validate() throws ValidationException
  {
    if (getFilter() == null)
      throw new ValidationException(UIMessages.PLEASE_SELECT_A_FILTER);

    // The value is required only when the field is shown, enabled and editable. A null value or an
    // empty collection counts as missing.
    if (_valueField != null && _valueField.isVisible() && _valueField.isEnabled() && _valueField.isEditable())
    {
      if (_valueField.getValue() == null || (_valueField.getValue() instanceof Collection<?> && ((Collection<?>)_valueField.getValue())
          .isEmpty()))
      {
        Object errorMsg = UIMessages.YOU_MUST_SUPPLY_A_VALUE_FOR_X.args(getFilter().getLabel());
        throw new ValidationException(errorMsg);
      }
      else
      {
        _valueField.validate();
      }
    }
  }
  
  /**
   * Returns the add filter button
   * 
   * @return add filter button
   */
  public Button getAddFilterButton()
  {
    return _addFilter;
  }

  /**
   * Returns the filter selector field.
   * 
   * @return field editor for selecting a table filter
   */
  public FieldEditor<TableFilter> getFilterSelectorField()
  {
    return _filterSelector;
  }

  /**
   * Sets the filter selector field.
   * 
   * @param filterSelectorListBox
   *          field editor for selecting a table filter
   */
  public void setFilterSelectorField(FieldEditor<TableFilter> filterSelectorListBox)
  {
    _filterSelector = filterSelectorListBox;
  }

  /**
   * Returns the relational operator field.
   * 
   * @return field editor for selecting a relational operator
   */
  public FieldEditor<RelationalOperator> getRelationalOperatorField()
  {
    return _oper;
  }

  /**
   * Sets the relational operator field.
   * 
   * @param relationalOperator
   *          field editor for selecting a relational operator
   */
  public void setRelationalOperatorField(FieldEditor<RelationalOperator> relationalOperator)
  {
    _oper = relationalOperator;
  }

  /**
   * Returns the value field.
   * 
   * @return field for selecting a table filtering value
   */
  public Field<?> getValueField()
  {
    return _valueField;
  }

  /**
   * Sets the value field.
   * 
   * @param valueField
   *          field for selecting a table filtering value
   */
  public void setValue(Field<?> valueField)
  {
    _valueField = valueField;
  }
   
  /**
   * The values come from the filters added so far, in the order they were added, not from the
   * editor's current selection.
   */
  public List<TableFilterValue> getFilterValueList()
  {
    List<TableFilterValue> filterValueList = new ArrayList<TableFilterValue>();
    for (FilterPanel fp : _filterPanelList)
      filterValueList.add(fp.getFilterValue());
    return filterValueList;
  }
  
  public List<FilterPanel> getFilterPanelList() {
	  return _filterPanelList;
  }

  public VerticalPanel getContainer() {
	  return _filterPanelContainer;
  }
  
  @Override
  public void addValueListener(ValueListener l)
  {
    addListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void removeValueListener(ValueListener l)
  {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  /**
   * Returns the panel that holds the field editors for name, relation, and value.
   * 
   * @return panel
   */
  public VerticalPanel getFilterEditorContainer()
  {
    return _filterEditorContainer;
  }
  
}
