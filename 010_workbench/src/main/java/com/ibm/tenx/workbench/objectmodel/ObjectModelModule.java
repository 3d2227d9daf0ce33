/*
 * Builds the object model view as a tab panel holding entity diagrams, entities and validators
 * tabs, added in that order. The diagrams tab is built first so its diagram count can decide the
 * opening tab. When there are no diagrams, the entities tab is selected instead. Each nested tab
 * class builds its table only in its own createContent.
 */
package com.ibm.tenx.workbench.objectmodel;

import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.objectmodel.diagram.EntityDiagramsTab;
import com.ibm.tenx.workbench.objectmodel.entity.EntityDefinitionTable;
import com.ibm.tenx.workbench.objectmodel.validator.ValidatorDefinitionTable;

public class ObjectModelModule extends Module
{
  public ObjectModelModule()
  {
    super(WorkbenchMessages.OBJECT_MODEL);
    setIcon(IconDefinition.TILE_TILES_TILEVIEW);
  }

  @Override
  protected Component createContent()
  {
    TabPanel tabPanel = new TabPanel();

    // Add tabs
    EntityDiagramsTab diagrams = new EntityDiagramsTab();
    tabPanel.add(diagrams);
    tabPanel.add(new EntitiesTab());
    tabPanel.add(new ValidatorsTab());

    // Index 1 is the entities tab only because of the add order above, so reordering the tabs must
    // keep this index in step.
    if (diagrams.getDiagramCount() == 0)
    {
      tabPanel.setSelectedTab(tabPanel.getTab(1));
    }

    return tabPanel;
  }

  private static final class EntitiesTab extends Tab
  {
    private EntitiesTab()
    {
      super(MetadataMessages.ENTITIES);
    }

    @Override
    protected Component createContent()
    {
      return new EntityDefinitionTable();
    }
  }

  private static final class ValidatorsTab extends Tab
  {
    private ValidatorsTab()
    {
      super(MetadataMessages.VALIDATORS);
    }

    @Override
    protected Component createContent()
    {
      return new ValidatorDefinitionTable();
    }
  }
}
