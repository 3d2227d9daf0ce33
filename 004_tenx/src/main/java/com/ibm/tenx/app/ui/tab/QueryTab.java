package com.ibm.tenx.app.ui.tab;

import com.ibm.tenx.app.ui.module.QueryModule;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.PersistenceListener;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabLabel;
import com.ibm.tenx.ui.table.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements a {@link Tab} with a query.
 */
public class QueryTab extends Tab {
  private String _baseTabTitle;
  private String _tableTitle;
  private ObjectQuery<?> _query;

  private String _name;
  private Map<Attribute, Object> _defaultsByAttribute = new HashMap<Attribute, Object>();
  private Table.Actions _actions = Table.Actions.DEFAULT;
  private Expression _rls;
  private QueryModule _queryModule;
  private Attribute _attribute;
  private Object _value;
  private int _initialCount;

  /**
   * Creates a tab with a query.
   * 
   * @param title the displayed title
   * @param query the entity query
   */
  public QueryTab(Object title, ObjectQuery<?> query) {
    this(title, query, StringUtil.toString(title));
  }

  /**
   * Creates a tab with a query with the specified name.
   * 
   * @param title the displayed title
   * @param query the entity query
   * @param name the tab name
   */
  public QueryTab(Object title, ObjectQuery<?> query, String name) {
    // The tab title is not passed to the superclass; updateLabel sets it below, once the query is
    // stored, so the count can be appended.
    super(null);

    _baseTabTitle = StringUtil.toString(title);
    _tableTitle = query.getTitle();
    _query = query;
    _name = name;
    // Runs a count query at construction, so building a tab costs one database round trip.
    _initialCount = updateLabel();
  }

  @Override
  public Component getTitleComponent() {
    // A new label is built on each call, taking its empty-record styling from the count last
    // stored by the constructor or setRowLevelSecurity.
    return new QueryTabLabel(this, getTitle(), getTooltip(), _initialCount);
  }

  /**
   * Sets the default value for the specified attribute in the table.
   * 
   * @param attribute the attribute
   * @param value the value
   */
  public void setDefault(Attribute attribute, Object value) {
    _defaultsByAttribute.put(attribute, value);
  }

  /**
   * Sets the row level security for the tab.
   * 
   * @param rls the row level security
   */
  public void setRowLevelSecurity(Expression rls) {
    _rls = rls;
    // The count is recomputed because the extra restriction changes which records match.
    _initialCount = updateLabel();
  }

  /**
   * Sets the actions for the tab.
   * 
   * @param actions the actions
   */
  public void setActions(Table.Actions actions) {
    _actions = actions;
  }

  /**
   * Sets the query module.
   * 
   * @param queryModule the query module
   */
  public void setQueryModule(QueryModule queryModule) {
    _queryModule = queryModule;
  }

  /**
   * Sets the attribute and value for the tab.
   * 
   * @param attribute the attribute
   * @param value the value
   * @param setAsDefault true to set as default
   */
  public void setAttributeAndValue(Attribute attribute, Object value, boolean setAsDefault) {
    _attribute = attribute;
    _value = value;
    if (setAsDefault) {
      setDefault(attribute, value);
    }
  }

  /**
   * Creates the content.
   * 
   * @return The content
   */
  @SuppressWarnings("unchecked")
  protected Component createContent() {
    EntityTable table = null;

    if (_queryModule != null) {
      if (_attribute != null) {
        table = _queryModule.createTable(_attribute, _value);
      } else {
        table = _queryModule.createTable(_name);
      }
    } else {
      table = (EntityTable) _query.getFrom().createDefaultTable();
    }
    table.setTitle(_tableTitle);

    // Combines the table's own restriction, the tab's restriction and the query's where clause;
    // disabling the table's own application below keeps the first from being applied twice.
    Expression rls = Expression.and(table.getEffectiveRowLevelSecurity(), _rls);
    rls = Expression.and(rls, _query.getWhere());

    table.setRowLevelSecurity(rls);
    table.setApplyRowLevelSecurity(false);
    table.setDistinct(_query.isDistinct());

    if (_actions == Table.Actions.NONE) {
      table.setToolbarVisible(false);
    }

    for (Attribute anAttribute : _defaultsByAttribute.keySet()) {
      table.setDefault(anAttribute, _defaultsByAttribute.get(anAttribute));
    }

    return table;
  }

  /**
   * Updates the tab label with the number of records matching the query.
   * 
   * @return the record count
   */
  private int updateLabel() {

    // Uses the same three parts as createContent so the count in the title matches the rows the
    // table shows.
    Expression rls = Expression.and(_query.getFrom().getRowLevelSecurity(), _rls);
    rls = Expression.and(rls, _query.getWhere());

    // A fresh query over the same definition, so only the where clause and distinct flag carry
    // over from the tab query.
    ObjectQuery<?> countQuery = new ObjectQuery(_query.getFrom()).where(rls);
    countQuery.setApplyRowLevelSecurity(false);
    countQuery.setDistinct(_query.isDistinct());
    int count = countQuery.executeCount();
    // For a base title "Orders" and a count of 12 this gives "Orders (12)".
    setTitle(_baseTabTitle + " (" + count + ")");
    return count;
  }

  /**
   * A label for a {@link QueryTab}.
   */
  private static final class QueryTabLabel extends TabLabel implements PersistenceListener {
    private QueryTab _tab;

    /**
     * Creates a label for a {@link QueryTab}.
     * 
     * @param tab the query tab
     * @param text the tab title
     * @param tooltip the tooltip
     * @param count the initial count of the table
     */
    private QueryTabLabel(QueryTab tab, Object text, Object tooltip, int count) {
      super(tab, text, tooltip);
      _tab = tab;

      // Marks the label when the query matched nothing, and clears the mark otherwise.
      if (count == 0) {
        addStyle(Style.NO_RECORDS_FOUND);
      } else {
        removeStyle(Style.NO_RECORDS_FOUND);
      }
    }

    @Override
    public void entityCreated(Entity created) {
      updateTabLabelIfAppropriate(created);
    }

    @Override
    public void entityUpdated(Entity updated) {
      updateTabLabelIfAppropriate(updated);
    }

    @Override
    public void entityDeleted(Entity deleted) {
      updateTabLabelIfAppropriate(deleted);
    }

    /**
     * Updates the tab label if appropriate.
     *
     * @param entity the entity which may update the tab label
     */
    private void updateTabLabelIfAppropriate(Entity entity) {
      // Reference comparison: only changes to entities of exactly the queried definition trigger a
      // recount, and each one runs a new count query.
      if (entity.getDefinition() == _tab._query.getFrom()) {
        int count = _tab.updateLabel();

        if (count == 0) {
          addStyle(Style.NO_RECORDS_FOUND);
        } else {
          removeStyle(Style.NO_RECORDS_FOUND);
        }
      }
    }
  }
}
