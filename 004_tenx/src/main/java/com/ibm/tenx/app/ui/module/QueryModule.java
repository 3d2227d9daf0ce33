/*
 * Builds a tabbed query screen: callers register plain queries, named groups, attribute-driven
 * value groups and other components in order, and createContent turns that ordered list into a
 * TabPanel with one tab per query, component or submodule. Queries added right after a group join
 * that group. Value groups either come from an attribute's constrained values or are built by
 * running a distinct-values query, limited by the row-level security expression. The same
 * expression, the table actions and any query name are handed to every QueryTab when the content
 * is built. createTable picks the default table of the entity behind the first query found.
 */
package com.ibm.tenx.app.ui.module;

import com.ibm.tenx.app.ui.tab.QueryTab;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.table.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryModule extends Module {

  /**
   * Chooses where the tabs sit; a header set through setLinkHeader is shown only when this is
   * WEST.
   */
  private TabPanel.TabOrientation _orientation;
  /**
   * Stays null unless setInitialSplitterPosition is called, and is passed to the TabPanel as is.
   */
  private Integer _initialSplitterPosition;
  /**
   * Holds QueryGroup objects, bare ObjectQuery objects, and any other entries, which createContent
   * casts to Component; list order is tab order.
   */
  private List<Object> _components = new ArrayList<Object>();
  private Expression _rls;
  private Table.Actions _actions = Table.Actions.DEFAULT;
  /**
   * Filled only for queries added with a non-null name, and read in createContent to give each
   * QueryTab its name.
   */
  private Map<ObjectQuery<?>, String> _queryNamesByQuery = new HashMap<ObjectQuery<?>, String>();
  private Component _header;
  private TabPanel _tabPanel;

  /** Orientation is west for the links style, north otherwise. */
  public QueryModule(Object title, Identifier id, TabPanel.TabPanelStyle style) {
    this(title, id, style == TabPanel.TabPanelStyle.LINKS ? TabPanel.TabOrientation.WEST : TabPanel.TabOrientation.NORTH);
  }

  /** Orientation is west for the links style, north otherwise. */
  public QueryModule(Object title, TabPanel.TabPanelStyle style) {
    this(title, style == TabPanel.TabPanelStyle.LINKS ? TabPanel.TabOrientation.WEST : TabPanel.TabOrientation.NORTH);
  }
  
  /** Default orientation of west. */
  public QueryModule(Object title) {
    this(title, TabPanel.TabOrientation.WEST);
  }
  
  /** Default orientation of west. */
  public QueryModule(Object title, Identifier id) {
    this(title, id, TabPanel.TabOrientation.WEST);
  }
  
  public QueryModule(Object title, TabPanel.TabOrientation orientation) {
    // Passes a null id to the full constructor.
    this(title, null, orientation);
  }

  public QueryModule(Object title, Identifier id, TabPanel.TabOrientation orientation) {
    super(title, id);
    _orientation = orientation;
  }

  /**
   * Value groups built from distinct values ran their lookup under the old expression, so their
   * cached queries and values are dropped here and getQueries rebuilds them on next use. Tabs that
   * already exist keep the expression they were given.
   */
  public void setRowLevelSecurity(Expression rls) {
    _rls = rls;
    for (Object c : _components) {
      if (c instanceof DistinctValuesQueryGroup) {
        ((DistinctValuesQueryGroup) c)._queries = null;
        ((DistinctValuesQueryGroup) c)._valuesByQuery.clear();
      }
    }
  }
  
  public void setActions(Table.Actions actions) {
    _actions = actions;
  }

  /** Add a group of queries. Queries added afterwards are placed in this group. */
  public void addGroup(Object name) {
    // An unnamed attribute-free group: its queries carry a null value, so their tabs get no
    // attribute binding.
    _components.add(new QueryGroup(name));
  }

  public void setLinkHeader(Object header) {
    if (header instanceof Component) {
      setLinkHeader((Component) header);
    } else {
      setLinkHeader(new Label(header));
    }
  }

  public void setLinkHeader(Component header) {
    Component oldHeader = _header;
    _header = header;
    // Once content exists the header is swapped in place at index 0 of the tab group panel;
    // otherwise it is only stored and createContent adds it.
    if (getContent(false) != null && _orientation == TabPanel.TabOrientation.WEST) {
      if (oldHeader != null) {
        _tabPanel.getTabGroupPanel().remove(oldHeader);
      }
      _tabPanel.getTabGroupPanel().add(_header, 0);
    }
  }

  public void setInitialSplitterPosition(int initialSplitterPosition) {
    _initialSplitterPosition = initialSplitterPosition;
  }
  
  /**
   * Add a simple query without a name.
   */
  public void addQuery(ObjectQuery<?> query) {
    addQuery(null, query);
  }

  /**
   * Add a simple query, with the specified name.
   */
  public void addQuery(String name, ObjectQuery<?> query) {
    addQuery(name, null, query);
  }

  /**
   * Add a simple query, with the specified name and title. If the last added component is a group, the query joins that group.
   */
  public void addQuery(String name, String title, ObjectQuery<?> query) {
    // The name and title are set on the query object itself, even when null.
    query.setName(name);
    query.setTitle(title);
    // Any QueryGroup subclass counts, so a query added right after addQueries joins that value
    // group with a null value.
    if (!_components.isEmpty() && (_components.get(_components.size() - 1) instanceof QueryGroup)) {
      ((QueryGroup) _components.get(_components.size() - 1)).addQuery(query, null);
    } else {
      _components.add(query);
    }
    if (name != null) {
      _queryNamesByQuery.put(query, name);
    }
  }

  /**
   * Adds a group of queries on attribute, where each query represents the objects where the attribute has a specific value.
   */
  public Map<String, ObjectQuery<?>> addQueries(Attribute attribute) {
    return addQueries(attribute, true, false);
  }

  /**
   * Adds a group of queries on attribute, where each query represents the objects where the attribute has a specific value.
   */
  public Map<String, ObjectQuery<?>> addQueries(Attribute attribute, boolean setAsDefault, boolean usePluralFormOfDisplayName) {
    return addQueries(attribute, setAsDefault, usePluralFormOfDisplayName, false);
  }

  /**
   * Adds a group of queries on attribute, where each query represents the objects where the attribute has a specific value.
   */
  public Map<String, ObjectQuery<?>> addQueries(Attribute attribute, boolean setAsDefault, boolean usePluralFormOfDisplayName, boolean includeNull) {
    // Uses the attribute's own constrained values; an empty or null list leads to a
    // distinct-values group.
    return addQueries(attribute, setAsDefault, usePluralFormOfDisplayName, attribute.getConstrainedValues(), includeNull);
  }

  /**
   * Adds a group of queries on attribute, where each query represents the objects where the attribute has a specific value.
   */
  public Map<String, ObjectQuery<?>> addQueries(Attribute attribute, boolean setAsDefault, boolean usePluralFormOfDisplayName, List<ConstrainedValue> constrainedValues) {
    return addQueries(attribute, setAsDefault, usePluralFormOfDisplayName, constrainedValues, false);
  }
  
  /**
   * Adds a group of queries on attribute, where each query represents the objects where the attribute has a specific value.
   */
  public Map<String, ObjectQuery<?>> addQueries(Attribute attribute, boolean setAsDefault, boolean usePluralFormOfDisplayName, List<ConstrainedValue> constrainedValues, boolean includeNull) {
    QueryGroup group = null;
    // With no constrained values the group's queries come from the data; the map built below calls
    // getQueries, so that lookup runs now, under the current row-level security.
    if (constrainedValues == null || constrainedValues.isEmpty()) {
      group = new DistinctValuesQueryGroup(this, attribute, setAsDefault, usePluralFormOfDisplayName, includeNull);
    } else {
      group = createGroup(attribute, setAsDefault, usePluralFormOfDisplayName, constrainedValues, includeNull);
    }
    _components.add(group);

    return createMapFromGroup(group);
  }

  /**
   * Creates a map of the queries in the group indexed by query title or a unique value if title is null.
   */
  private Map<String, ObjectQuery<?>> createMapFromGroup(QueryGroup group) {
    // Keys come from createUniqueObjectQueryMapKey and differ from the query names used as tab
    // labels.
    Map<String, ObjectQuery<?>> map = new HashMap<String, ObjectQuery<?>>();
    for (ObjectQuery<?> query : group.getQueries()) {
      String key = createUniqueObjectQueryMapKey(map, query);
      map.put(key, query);
    }
    return map;
  }

  private String createUniqueObjectQueryMapKey(Map<String, ObjectQuery<?>> map, ObjectQuery<?> query) {
    // create a unique key for the query
    String key = query.getTitle();
    if (key == null) {
      // With no title the key is the query's hash code, for example "_12345".
      key = "_" + query.hashCode();
    } else {
      // Colons become underscores and spaces are removed, so the title "Status: Open" yields the
      // key "Status_Open".
      key = StringUtil.replace(key, ":", "_");
      key = StringUtil.replace(key, " ", "");
    }
    // there are cases where these could be duplicate so let's check
    if (map.containsKey(key)) {
      key += "_" + query.hashCode();
    }
    return key;
  }

  private QueryGroup createGroup(Attribute attribute, boolean setAsDefault, boolean usePluralFormOfDisplayName, 
      List<ConstrainedValue> constrainedValues, boolean includeNull) {
    // The group is named after the attribute label and keeps setAsDefault for the tabs it
    // produces.
    QueryGroup group = new QueryGroup(attribute.getLabel(), attribute, setAsDefault);
    
    Type attributeType = attribute.getType();

    if (includeNull) {
      // The null query comes first and is stored with a null value, so its tab is not bound to the
      // attribute.
      ObjectQuery<?> nullQuery = attribute.getDeclaredBy().select().where(attribute.isNull());
      nullQuery.setName(attribute.getNullText());
      nullQuery.setTitle(attribute.getLabel() + ": " + attribute.getNullText());
      group.addQuery(nullQuery, null);
    }

    for (ConstrainedValue cv : constrainedValues) {
      // Each code is converted through the attribute's type so the equality test and the stored
      // tab value use the native value.
      Object nativeValue = attributeType.toValue(cv.getCode());
      ObjectQuery<?> query = attribute.getDeclaredBy().select().where(attribute.isEqualTo(nativeValue));
      String title = cv.getDisplay();
      if (usePluralFormOfDisplayName) {
        // Only the short name is pluralised; the title is "label: name", for example "Status:
        // Open".
        title = StringUtil.getPlural(title);
      }
      query.setName(title);
      query.setTitle(attribute.getLabel() + ": " + title);
      group.addQuery(query, nativeValue);
    }

    return group;
  }

  @Override
  protected Component createContent() {
    // Built fresh on each call and kept in _tabPanel so setLinkHeader and getTabPanel can reach
    // it.
    _tabPanel = new TabPanel(_orientation, _initialSplitterPosition);

    if (_header != null && _orientation == TabPanel.TabOrientation.WEST) {
      _tabPanel.getTabGroupPanel().add(_header, 0);
    }

    for (Object c : _components) {
      Object group = null;
      List<ObjectQuery<?>> queries = null;
      if (c instanceof QueryGroup) {
        queries = ((QueryGroup) c).getQueries();
        // Plain queries leave group null, so their tabs have no group set.
        group = ((QueryGroup) c).getName();
      } else if (c instanceof ObjectQuery) {
        queries = new ArrayList<ObjectQuery<?>>();
        queries.add((ObjectQuery<?>) c);
      } else {
        // if not a group or query assume it is a component that gets its own tab
        if (!_tabPanel.getTabs().isEmpty()) {
          ((Component) c).setMarginTop(20);
        }
        _tabPanel.add(new ComponentTab((Component) c));
        continue;
      }
      // create tabs for each query in the group
      for (ObjectQuery<?> query : queries) {
        // Returns null for queries added without a name.
        String name = _queryNamesByQuery.get(query);
        QueryTab tab = new QueryTab(query.getName(), query, name);
        if (group != null) {
          tab.setGroup(group);
        }
        tab.setQueryModule(this);
        tab.setRowLevelSecurity(_rls);
        tab.setActions(_actions);
        if (c instanceof QueryGroup) {
          // Only queries stored with a non-null value get the attribute, the value and the group's
          // default flag.
          Object value = ((QueryGroup) c).getValue(query);
          if (value != null) {
            tab.setAttributeAndValue(((QueryGroup) c).getAttribute(), value, ((QueryGroup) c)
                .shouldSetAsDefault());
          }
        }
        _tabPanel.add(tab);
      }
    }

    // Submodule tabs always follow every query and component tab.
    for (Module submodule : getSubmodules()) {
      _tabPanel.add(new ModuleTab(submodule));
    }

    return _tabPanel;
  }
  
  public TabPanel getTabPanel() {
    return _tabPanel;
  }

  /**
   * Delegates to createTable(), so the result depends only on the module's queries, not on the
   * name.
   */
  public EntityTable createTable(String name) {
    return createTable();
  }

  /**
   * Delegates to createTable(), so the result does not depend on the attribute or value.
   */
  public EntityTable createTable(Attribute attribute, Object value) {
    return createTable();
  }

  /**
   * Groups with no queries and entries that are plain components are skipped; the first group with
   * queries or the first bare query decides the entity. For a distinct-values group, reading its
   * queries may run the lookup.
   */
  protected EntityTable createTable() {
    EntityDefinition entityDefn = null;
    if (_components.isEmpty()) {
      throw new BaseRuntimeException("No queries/components added to query module!");
    }
    for (Object queryOrGroup : _components) {
      if (queryOrGroup instanceof QueryGroup) {
        List<ObjectQuery<?>> queries = ((QueryGroup) queryOrGroup).getQueries();
        if (queries.isEmpty()) {
          continue;
        }
        entityDefn = queries.get(0).getFrom();
        break;
      } else if (queryOrGroup instanceof ObjectQuery) {
        entityDefn = ((ObjectQuery<?>) queryOrGroup).getFrom();
        break;
      }
    }
    if (entityDefn == null) {
      throw new BaseRuntimeException("Unable to determine what kind of table to create!");
    }
    return (EntityTable) entityDefn.createDefaultTable();
  }

  /**
   * Pairs a display name with an ordered list of queries and, for attribute groups, the attribute
   * value each query filters on.
   */
  public static class QueryGroup implements Serializable {
    private String _name;

    protected Attribute _attribute;

    protected boolean _setAsDefault;

    protected List<ObjectQuery<?>> _queries = new ArrayList<ObjectQuery<?>>();

    /**
     * A query with no entry and a query stored with null both read back as null in getValue.
     */
    protected Map<ObjectQuery<?>, Object> _valuesByQuery = new HashMap<ObjectQuery<?>, Object>();

    private QueryGroup(Object name) {
      this(name, null);
    }

    private QueryGroup(Object name, Attribute attribute) {
      this(name, attribute, true);
    }

    /**
     * StringUtil.toString turns the name object into the group's string label.
     */
    private QueryGroup(Object name, Attribute attribute, boolean setAsDefault) {
      _name = StringUtil.toString(name);
      _attribute = attribute;
      _setAsDefault = setAsDefault;
    }

    private String getName() {
      return _name;
    }

    private void addQuery(ObjectQuery<?> query, Object value) {
      addQuery(query);

      _valuesByQuery.put(query, value);
    }

    private void addQuery(ObjectQuery<?> query) {
      _queries.add(query);
    }

    protected List<ObjectQuery<?>> getQueries() {
      return _queries;
    }

    private Attribute getAttribute() {
      return _attribute;
    }

    private boolean shouldSetAsDefault() {
      return _setAsDefault;
    }

    private Object getValue(ObjectQuery<?> query) {
      return _valuesByQuery.get(query);
    }
  }

  /**
   * Holds null in _queries until getQueries first runs; setRowLevelSecurity resets it to null so
   * the next call rebuilds from the data.
   */
  private static final class DistinctValuesQueryGroup extends QueryGroup {
    private QueryModule _module;
    private boolean _usePluralFormOfDisplayName;
    private boolean _includeNull;

    private DistinctValuesQueryGroup(QueryModule module, Attribute attribute, boolean setAsDefault,
        boolean usePluralFormOfDisplayName, boolean includeNull) {
      super(attribute.getLabel(), attribute, setAsDefault);

      _module = module;
      _usePluralFormOfDisplayName = usePluralFormOfDisplayName;
      _includeNull = includeNull;
      // The superclass set a list, so it is replaced with null here to mark the queries as not
      // built yet.
      _queries = null; // mark the queries as not built yet
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected List<ObjectQuery<?>> getQueries() {
      // lazily build all the queries
      if (_queries != null) {
        return _queries;
      }
      // The list is assigned before the lookup runs, so everything added below goes into this one
      // list.
      _queries = new ArrayList<ObjectQuery<?>>();

      if (_includeNull) {
        ObjectQuery<?> nullQuery = _attribute.getDeclaredBy().select().where(_attribute.isNull());
        nullQuery.setName(_attribute.getNullText());
        nullQuery.setTitle(_attribute.getLabel() + ": " + _attribute.getNullText());
        _queries.add(nullQuery);
        _valuesByQuery.put(nullQuery, null);
      }

      List<Object> distinctValues = new ArrayList<Object>();
      // For an entity-typed attribute the identifying attribute is appended, so results sort by
      // the referenced entity's identifying attribute rather than by the reference.
      Attribute orderByAttribute = _attribute;
      if ((_attribute.getType() instanceof EntityDefinition)) {
        EntityDefinition entityDefn = (EntityDefinition) _attribute.getType();
        if (entityDefn.getIdentifyingAttribute() != null) {
          orderByAttribute = orderByAttribute.append(entityDefn.getIdentifyingAttribute());
        }
      }
      // Null attribute values are excluded from the lookup, and the module's row-level security
      // limits which rows are read.
      Expression where = Expression.and(_module._rls, _attribute.isNotNull());
      ObjectQuery<?> query = _attribute.getDeclaredBy().select().where(where).orderBy(orderByAttribute);
      if (_attribute.isCollection()) {
        // collection values are gathered element by element
        for (Object entity : query.execute()) {
          Object value = ((Entity) entity).getValue(_attribute);
          if (value != null) {
            if (value instanceof Collection<?>) {
              for (Object valueElement : (Collection<Object>) value) {
                if (!distinctValues.contains(valueElement)) {
                  distinctValues.add(valueElement);
                }
              }
            } else {
              if (!distinctValues.contains(value)) {
                distinctValues.add(value);
              }
            }
          }
        }
      } else {
        // For single-valued attributes the database returns each value once, so no deduplication
        // is needed here.
        query.setDistinct(true);  
        for (Object value : query.execute(_attribute)) {
          distinctValues.add(value);
        }
      }

      for (Object distinctValue : distinctValues) {
        Expression expr = null;
        if (_attribute.isCollection()) {
          // Collection attributes match an entity when any element equals the value.
          expr = _attribute.anyAreEqualTo(distinctValue);
        } else {
          expr = _attribute.isEqualTo(distinctValue);
        }
        ObjectQuery<?> valueQuery = _attribute.getDeclaredBy().select().where(expr);
        String title = null;
        // The title falls back to the attribute's null text, then to the translated UNSPECIFIED
        // message.
        if (distinctValue == null) {
          title = _attribute.getNullText();
          if (title == null) {
            title = UIMessages.UNSPECIFIED.translate();
          }
        } else {
          // For a value "Open" on an attribute labelled "Status", the name is "Open" and the title
          // "Status: Open"; the plural flag changes only the name part.
          title = StringUtil.toString(distinctValue);
          if (_usePluralFormOfDisplayName) {
            title = StringUtil.getPlural(title);
          }
        }
        valueQuery.setName(title);
        valueQuery.setTitle(_attribute.getLabel() + ": " + title);
        _queries.add(valueQuery);
        _valuesByQuery.put(valueQuery, distinctValue);
      }

      return _queries;
    }
  }

  /**
   * The wrapped component is given to the Tab constructor as its content; isEnabled reports false,
   * and createContent throws UnsupportedOperationException.
   */
  private static final class ComponentTab extends Tab {
    private ComponentTab(Component c) {
      super(c);
    }

    @Override
    public boolean isEnabled() {
      return false;
    }

    @Override
    protected Component createContent() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Takes the submodule's title and stateful flag, and asks the submodule for its content only
   * when the tab's content is created.
   */
  private static final class ModuleTab extends Tab {
    private Module _module;

    private ModuleTab(Module module) {
      super(module.getTitle());
      _module = module;
      setStateful(module.isStateful());
    }

    @Override
    protected Component createContent() {
      return _module.getContent();
    }
  }
}
