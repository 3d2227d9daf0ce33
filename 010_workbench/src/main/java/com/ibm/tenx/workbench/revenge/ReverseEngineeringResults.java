/*
 * Shows the output of a reverse-engineering run as two tabs, one listing the repository's table
 * definitions and one its entity definitions. Each tab reads its list from the repository when it
 * is constructed and builds its table with the toolbar hidden only when createContent is called.
 */
package com.ibm.tenx.workbench.revenge;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.workbench.datamodel.TableDefinitionTable;
import com.ibm.tenx.workbench.objectmodel.entity.EntityDefinitionTable;

import java.util.List;

/**
 * Container tab panel which shows the results of a reverse engineering operation.
 */
class ReverseEngineeringResults extends TabPanel {

    /**
     * Tabs are added tables first, then entities.
     */
    ReverseEngineeringResults(MetadataRepository repository) throws BaseException {
        add(new TablesTab(repository));
        add(new EntitiesTab(repository));
    }

    private static final class TablesTab extends Tab {

        private MetadataRepository _repository;
        private List<TableDefinition> _tables;

        public TablesTab(MetadataRepository repository) {
            super(AppMessages.TABLES);
            _repository = repository;
            // The list is captured here, so later changes to the repository appear only in a newly
            // constructed results panel.
            _tables = repository.getTables();
        }

        @Override
        protected Component createContent() {
            // The table is filled from the list captured in the constructor rather than re-read
            // from the repository.
            TableDefinitionTable table = new TableDefinitionTable(_repository, Table.Actions.DEFAULT);
            table.setToolbarVisible(false);
            table.setRows(_tables);
            return table;
        }
    }

    private static final class EntitiesTab extends Tab {

        private MetadataRepository _repository;
        private List<EntityDefinition> _entities;

        public EntitiesTab(MetadataRepository repository) {
            super(AppMessages.ENTITIES);
            _repository = repository;
            _entities = repository.getEntities();
        }

        @Override
        protected Component createContent() {
            EntityDefinitionTable table = new EntityDefinitionTable(_repository);
            table.setToolbarVisible(false);
            table.setRows(_entities);
            return table;
        }
    }
}
