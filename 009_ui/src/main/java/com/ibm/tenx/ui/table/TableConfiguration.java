package com.ibm.tenx.ui.table;

import com.ibm.tenx.core.json.JSONArray;
import com.ibm.tenx.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Pojo representing table user configurations.
 */
public class TableConfiguration extends JSONObject
{
  //top level json key names
  public static final String CURRENT_PAGE = "currentPage";
  public static final String ORDER_BY = "orderBy";
  public static final String PAGE_SIZE = "pageSize";
  public static final String SEARCH_TEXT = "searchText";
  public static final String SELECTED_KEYS = "selectedKeys";
  public static final String COLUMN_CONFIG = "columnConfig";

  /**
   * Constructor with no parameters.
   */
  public TableConfiguration()
  {
    // Passes false to the JSONObject constructor, and every nested object built here is created
    // with the same flag, so the whole tree is built consistently.
    super(false);
  }

  /**
   * The Constructor with the JSON object string.
   * 
   * @param configurationString - the json object string to create the TableConfiguration from.
   */
  public TableConfiguration(String configurationString)
  {
    // Parses the string into a JSONObject and then copies it through init, so the same key rules
    // apply to both string and object input.
    this(new JSONObject(configurationString, false));
  }

  /**
   * The constructor with the JSONObject
   * 
   * @param tableUserConfigJSON - if the tableUserConfigJSON is null then create a TableConfiguration with no values
   */
  public TableConfiguration(JSONObject tableUserConfigJSON)
  {
    super(false);

    init(tableUserConfigJSON);
  }

  private void init(JSONObject tableUserConfigJSON)
  {
    // A null source leaves the configuration empty, so the getters return their defaults.
    if (tableUserConfigJSON != null)
    {
      // Keys not listed in the constants above are dropped, so unknown properties never reach this
      // object.
      for (String propertyName : tableUserConfigJSON.nameSet())
      {
        // Get the page property
        if (propertyName.equals(CURRENT_PAGE))
        {
          // The page can arrive as a number or a string such as "3"; both go through toString, and
          // a non-numeric value throws NumberFormatException.
          Object configObject = tableUserConfigJSON.getValue(propertyName);

          // Make sure that the page number converted to an int value
          setCurrentPage(Integer.parseInt(configObject.toString()));
        }
        // Get the orderBy property
        else if (propertyName.equals(ORDER_BY))
        {
          // Get the orderBy array
          Object configObject = tableUserConfigJSON.getObject(propertyName);

          // A non-array orderBy is ignored rather than stored, which keeps getOrderBy's cast to
          // JSONArray valid.
          if (configObject instanceof JSONArray)
          {
            JSONArray currentOrderByArray = (JSONArray) configObject;
            setValue(ORDER_BY, currentOrderByArray);
          }
        }
        // Get the pageSize property
        else if (propertyName.equals(PAGE_SIZE))
        {
          // As with the current page, a value such as "25" parses to 25 and a non-numeric value
          // throws.
          Object configObject = tableUserConfigJSON.getValue(propertyName);

          // Make sure that the page size user configuration converted to an int value
          setPageSize(Integer.parseInt(configObject.toString()));
        }
        // Get the searchText property
        else if (propertyName.equals(SEARCH_TEXT))
        {
          setSearchText(tableUserConfigJSON.getString(propertyName));
        }
        // Get the selectedKeys array
        else if (propertyName.equals(SELECTED_KEYS))
        {
          // Get the selectedKeys array
          Object configObject = tableUserConfigJSON.getObject(propertyName);

          // A non-array selectedKeys is ignored, so getSelectedKeys only ever sees an array or
          // nothing.
          if (configObject instanceof JSONArray)
          {
            JSONArray currentSelectedKeysArray = (JSONArray) configObject;
            setValue(SELECTED_KEYS, currentSelectedKeysArray);
          }
        }
        // Get the columnConfig array
        else if (propertyName.equals(COLUMN_CONFIG))
        {
          // Get the columnConfig array
          Object configArray = tableUserConfigJSON.getObject(propertyName);

          // Each entry is rebuilt through addColumnConfiguration, so the stored array holds
          // TableColumnConfiguration instances rather than plain JSONObjects, which is what the
          // column getters filter on.
          if (configArray instanceof JSONArray)
          {
            // Loop through the array and extract the column configuration values
            for (Object configObject : (JSONArray)configArray)
            {
              // Entries that are not objects are skipped without error.
              if (configObject instanceof JSONObject)
              {
                JSONObject currentColumnConfig = (JSONObject) configObject;
                String name = null;
                Integer renderedOrder = null;
                Integer renderedWidth = null;
                // A column with no "visible" key is treated as visible.
                boolean visible = true;

                if (currentColumnConfig.getValue("name") != null)
                {
                  name = currentColumnConfig.getString("name");
                }
                if (currentColumnConfig.getValue("renderedOrder") != null)
                {
                  // A missing "renderedOrder" stays null, while "2" or 2 both become 2.
                  renderedOrder = Integer.parseInt(currentColumnConfig.getValue("renderedOrder").toString());
                }
                if (currentColumnConfig.getValue("renderedWidth") != null)
                {
                  renderedWidth = Integer.parseInt(currentColumnConfig.getValue("renderedWidth").toString());
                }
                if (currentColumnConfig.getValue("visible") != null)
                {
                    // This cast requires a real boolean; a string such as "false" throws
                    // ClassCastException.
                    visible = (Boolean) currentColumnConfig.getValue("visible");
                }

                // A name that repeats an earlier entry replaces it, so the last entry for a name
                // wins.
                addColumnConfiguration(name, renderedOrder, renderedWidth, visible);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Get the current page the user is on. 
   * 
   * @return the current page of the table.
   */
  public int getCurrentPage()
  {
    // This cast requires the stored value to be an Integer, which setCurrentPage and init always
    // store.
    Integer currentPage = (Integer)this.getValue(CURRENT_PAGE);
    
    if (currentPage == null)
    {
      // A missing page defaults to 0.
      currentPage = 0;
    }
    
    return currentPage;
  }

  /**
   * Set the current page in the TableConfiguration.
   * 
   * @param currentPage - current page.
   */
  public void setCurrentPage(int currentPage)
  {
    setValue(CURRENT_PAGE, currentPage);
  }

  /**
   * Get the OrderBy array containing the column name I want to sort by, and if it sorted ascending.
   * 
   * @return - List of OrderBys.
   */
  public List<OrderBy> getOrderBy()
  {
    // Create the List of OrderBy's
    List<OrderBy> orderByArray = new ArrayList<OrderBy>();
    Object orderByJSONArray = (Object)this.getValue(ORDER_BY);

    // Make sure the orderBy JSONArray
    if (orderByJSONArray != null && orderByJSONArray instanceof JSONArray)
    {
      // Get the JSONArray and cast the object as a JSONObject
      for (Object currentOrderBy : ((JSONArray)orderByJSONArray).toArray())
      {
        // Every element is assumed to be an object with a name and an ascending flag; a missing
        // "ascending" makes the unboxing throw NullPointerException.
        JSONObject orderByJSONObjecct = (JSONObject) currentOrderBy;
  
        // Create an OrderBy object using the orderBy object
        String name = orderByJSONObjecct.getString("name");
        boolean ascending = (Boolean) orderByJSONObjecct.getValue("ascending");
        OrderBy newOrderBy = new OrderBy(name, ascending);
  
        // Put the new OrderBy object in the List
        orderByArray.add(newOrderBy);
      }
    }

    return orderByArray;
  }

  /**
   * Set the OrderBy array of column names.
   * 
   * @param orderBy - List of OrderBys.
   */
  public void setOrderBy(List<OrderBy> orderBy)
  {
    JSONArray orderByArray = new JSONArray();

    // A null list stores an empty array rather than removing the key.
    if (orderBy != null)
    {
      for (OrderBy currentOrderBy : orderBy)
      {
        // Create a JSONObject for the current order by in the list
        JSONObject orderByObject = new JSONObject(false);

        // Put the name and ascending properties on the orderByObject
        orderByObject.setValue("name", currentOrderBy.getName());
        orderByObject.setValue("ascending", currentOrderBy.isAscending());

        // Add the current orderByObject to the JSONArray
        orderByArray.add(orderByObject);
      }
    }

    // Put the JSONArray of orderByObjects in the ORDER_BY property
    setValue(ORDER_BY, orderByArray);
  }

  /**
   * Get the page size.
   * 
   * @return the page size.
   */
  public int getPageSize()
  {
    // A missing page size defaults to the default page size of tables.
    Object pageSize = this.getValue(PAGE_SIZE);
    return pageSize == null ? Table.getDefaultPageSize() : Integer.parseInt(pageSize.toString());
  }

  /**
   * Set the page size.
   * 
   * @param pageSize - the page size of the table.
   */
  public void setPageSize(int pageSize)
  {
    setValue(PAGE_SIZE, pageSize);
  }

  /**
   * Get List of of the selected items in the table
   * 
   * @return - List of selected keys.
   */
  public List<String> getSelectedKeys()
  {
    List<String> selectedKeysArray = new ArrayList<String>();

    // Get the selectedKeys JSONArray
    Object selectedKeysJSONArray = this.getValue(SELECTED_KEYS);

    // Make sure the selectedKeys JSONArray
    if (selectedKeysJSONArray != null && selectedKeysJSONArray instanceof JSONArray)
    {
      // Get the JSONArray and cast the object as a String
      for (Object currentSelectedKey : ((JSONArray)selectedKeysJSONArray).toArray())
      {
        // Non-string keys are turned into strings with toString, so a key of 5 comes back as "5".
        selectedKeysArray.add(currentSelectedKey.toString());
      }
    }

    return selectedKeysArray;
  }

  /**
   * The keys of the selected items in the table.
   * 
   * @param selectedKeys -
   */
  public void setSelectedKeys(List<String> selectedKeys)
  {
    JSONArray selectedKeysArray = new JSONArray();

    // A null list stores an empty array, which reads back as an empty list.
    if (selectedKeys != null)
    {
      // Loop through the selectedKeys list and put each key in the JSONArray
      for (String currentSelectedKey : selectedKeys)
      {
        selectedKeysArray.add(currentSelectedKey);
      }
    }

    // Put the JSONArray of selected keys in the SELECTED_KEYS property
    setValue(SELECTED_KEYS, selectedKeysArray);
  }

  /**
   * Get the search text that was applied
   * 
   * @return - the search text that is passed to the UI.
   */
  public String getSearchText()
  {
    return this.getString(SEARCH_TEXT);
  }

  /**
   * Set the search text for the TableConfiguration
   * 
   * @param searchText - search text that the Table has applied.
   */
  public void setSearchText(String searchText)
  {
    this.setValue(SEARCH_TEXT, searchText);
  }

  /**
   * Add the column configuration. Columns are considered to be the same if their name is the same. In this case the existing column configuration is replaced by one with the passed in values.
   * 
   * @param columnName - name of the Table column.
   * @param renderedOrder - order the Table column is being display in the UI.
   * @param renderedWidth - width the Table column is being displayed in the UI.
   * @param visible - whether the Table column is visible in the UI.
   */
  public void addColumnConfiguration(String columnName, Integer renderedOrder, Integer renderedWidth, boolean visible)
  {
    // Create a TableColumnConfiguration object
    TableColumnConfiguration tableColumnConfiguration = new TableColumnConfiguration(columnName);
    tableColumnConfiguration.setRenderedOrder(renderedOrder);
    tableColumnConfiguration.setRenderedWidth(renderedWidth);
    tableColumnConfiguration.setVisible(visible);

    // Look for a configuration for the same column wit the same name, and if it is found
    // remove it then add the input configuration
    TableColumnConfiguration existingConfiguration = this.getColumnConfiguration(columnName);
    // Removes any earlier entry with the same name before adding the new one, which keeps column
    // names unique.
    if (existingConfiguration != null)
    {
      remove(COLUMN_CONFIG, existingConfiguration);
    }

    // The replacement is appended at the end, so it does not keep the position of the entry it
    // replaced.
    add(COLUMN_CONFIG, tableColumnConfiguration);
  }

  /**
   * Returns the column configuration found for the passed in column name.
   * 
   * @param columnName The column name to look for in the TableCOnfiguration.
   * @return The column configuration if it is found. Otherwise, returns null.
   */
  public TableColumnConfiguration getColumnConfiguration(String columnName)
  {
    // Get the columnConfig JSONArray
    JSONArray columnConfigArray = (JSONArray) getValue(COLUMN_CONFIG);
    TableColumnConfiguration columnConfig = null;

    // Make sure the columnConfig JSONArray
    if (columnConfigArray != null)
    {
      // Get the JSONArray and cast the object as a TableColumnConfiguration
      for (Object columnConfigObject : columnConfigArray)
      {
        // Plain JSONObjects in the array are skipped; only entries added through
        // addColumnConfiguration are found here.
        if (columnConfigObject instanceof TableColumnConfiguration)
        {
          TableColumnConfiguration currentConfig = (TableColumnConfiguration) columnConfigObject;
          // Objects.equals lets a null column name match an entry that also has a null name.
          if (Objects.equals(currentConfig.getName(), columnName))
          {
            columnConfig = currentConfig;
            break;
          }
        }
      }
    }

    return columnConfig;
  }

  /**
   * Get the List of TableColumnConfigurations.
   * 
   * @return - TableColumnConfigurations passed in with the TableConfiguration.
   */
  public List<TableColumnConfiguration> getColumnConfigurations()
  {
    // Get the columnConfig JSONArray
    List<TableColumnConfiguration> columnConfigList = new ArrayList<TableColumnConfiguration>();
    JSONArray columnConfigArray = (JSONArray) getValue(COLUMN_CONFIG);

    // Make sure the columnConfig JSONArray
    if (columnConfigArray != null)
    {
      // Get the JSONArray and cast the object as a TableColumnConfiguration
      for (Object columnConfigObject : columnConfigArray)
      {
        // Returns the entries in their stored order, which follows the order they were added in,
        // not their rendered order.
        if (columnConfigObject instanceof TableColumnConfiguration)
        {
          TableColumnConfiguration tableColumnConfiguration = (TableColumnConfiguration) columnConfigObject;
          columnConfigList.add(tableColumnConfiguration);
        }
      }
    }

    return columnConfigList;
  }
}
