/*
 * Lists entity definitions in a tab titled with their count, in an entity table whose action
 * components are all hidden. The title is set once, in the constructor, from the list size.
 */
package com.ibm.tenx.workbench.datamodel.sync;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.workbench.objectmodel.entity.EntityDefinitionTable;

import java.util.List;

public class EntitiesTab extends Tab
{
  private Object _origText;
  private MetadataRepository _repository;
  private List<EntityDefinition> _entities;

  public EntitiesTab(Object text, MetadataRepository repository, List<EntityDefinition> entities)
  {
    super(text);

    _origText = text;
    _repository = repository;
    _entities = entities;

    updateLabel();
  }

  protected MetadataRepository getRepository()
  {
    return _repository;
  }

  /**
   * Lets subclasses build their own content from the same list.
   */
  protected List<EntityDefinition> getEntities()
  {
    return _entities;
  }

  private void updateLabel()
  {
    setTitle(StringUtil.toString(_origText) + " (" + _entities.size() + ")");
  }

  @Override
  protected Component createContent()
  {
    EntityDefinitionTable table = new EntityDefinitionTable(_repository);
    // Each action is hidden before the rows are loaded. The title's count is not refreshed after
    // this.
    for (Component action : table.getActions())
    {
      action.setVisible(false);
    }
    table.setRows(_entities);
    return table;
  }
}
