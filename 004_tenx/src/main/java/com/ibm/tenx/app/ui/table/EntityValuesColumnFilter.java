/*
 * Filters a column that refers to another entity by listing every row of that entity as a check
 * box. createContent runs a query over the referenced entity definition, ordered by its
 * identifying attribute when one exists, and maps each box to its entity. getExpression collects
 * the entities behind checked boxes into an is-in condition, or returns null when none are checked
 * or the boxes are not yet built.
 */
package com.ibm.tenx.app.ui.table;

import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EntityValuesColumnFilter extends ColumnFilter
{
  private Attribute _attribute;
  private Map<CheckBox, Entity> _entitiesByCheckBox;
  
  public EntityValuesColumnFilter(Table table, TableColumn column, Attribute attribute)
  {
    super(table, column);
    _attribute = attribute;
    setStateful(true);
  }

  public Expression getExpression()
  {
    Expression expr = null;
    if (_entitiesByCheckBox != null)
    {
      List<Entity> selectedValues = new ArrayList<Entity>();
      for (CheckBox cbx : _entitiesByCheckBox.keySet())
      {
        if (cbx.getValue())
        {
          selectedValues.add(_entitiesByCheckBox.get(cbx));
        }
      }
      if (!selectedValues.isEmpty())
      {
        expr = _attribute.isIn(selectedValues);
      }
    }
    return expr;
  }

  public void clearExpression()
  {
    if (_entitiesByCheckBox != null)
    {
      for (CheckBox cbx : _entitiesByCheckBox.keySet())
      {
        cbx.setValue(false);
      }
    }
    search();
  }

  protected Component createContent()
  {
    ColumnFilterContent content = new ColumnFilterContent(this);
    _entitiesByCheckBox = new HashMap<CheckBox, Entity>();
    
    // The cast assumes the attribute's type is an entity definition; any other type throws
    // ClassCastException here.
    EntityDefinition entityDefn = (EntityDefinition) _attribute.getType();
    ObjectQuery<?> query = entityDefn.select();
    
    if (entityDefn.getIdentifyingAttribute() != null)
    {
      query = query.orderBy(entityDefn.getIdentifyingAttribute());
    }
    
    // The query runs each time the content is created, so the list reflects the rows at that
    // moment, and each box is labelled with its entity's toString.
    for (Iterator<?> iterator = query.execute().iterator(); iterator.hasNext();)
    { 
      Entity entity = (Entity) iterator.next();
      CheckBox cbx = new CheckBox(entity.toString()); 
      cbx.addValueListener(this); 
      content.add(cbx);
      _entitiesByCheckBox.put(cbx, entity);
    }
    return content;
  }
}
