/*
 * Workbench module that checks the metadata repository for consistency and shows the findings in
 * three tabs: tables no entity maps to, entities with no table, and attributes of mapped entities
 * that have problems. MetadataErrorsContent.refresh builds every list in one pass over the
 * repository, discards the old tabs and adds new ones, then reselects the tab of the same class
 * that was selected before. The three metadata listener callbacks each call refresh, so created,
 * updated and deleted elements all rebuild the whole view. UnresolvedAttributesTab holds three
 * attribute lists and builds one table per non-empty list when its content is created.
 */
package com.ibm.tenx.workbench.tools;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataListener;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.misc.IconDefinition;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.datamodel.sync.EntitiesTab;
import com.ibm.tenx.workbench.datamodel.sync.TablesTab;
import com.ibm.tenx.workbench.objectmodel.attribute.AttributeDefinitionTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetadataIntegrityModule extends Module {

	public MetadataIntegrityModule() {
		super(WorkbenchMessages.INTEGRITY);
		setIcon(IconDefinition.SUCCESS_CONFIRMATION);
	}

	@Override
	protected Component createContent() {
		return new MetadataErrorsContent();
	}

	private static final class MetadataErrorsContent extends TabPanel implements MetadataListener {

		private MetadataErrorsContent() {
			refresh();
		}

		private void refresh() {
			// The selected tab is read before removeAll so the same kind of tab can be selected
			// again after the rebuild.
			HasContent previouslySelectedTab = getSelectedTab();
			removeAll();

			MetadataRepository repository = Workbench.getMetadataRepository();

			List<EntityDefinition> unmappedEntities = new ArrayList<EntityDefinition>();
			List<TableDefinition> unmappedTables = new ArrayList<TableDefinition>();
			List<AttributeDefinition> unresolvedAttributes = new ArrayList<AttributeDefinition>();
			List<AttributeDefinition> attributesWithNoType = new ArrayList<AttributeDefinition>();
			List<AttributeDefinition> collectionAttributesWithNoElementType = new ArrayList<AttributeDefinition>();
			List<String> tableNames = new ArrayList<String>();
			Map<String, EntityDefinition> entitiesByTableName = new HashMap<String, EntityDefinition>();

			for (TableDefinition tableDefn : repository.getTables()) {
				// Names are upper-cased so that matching against entity tables ignores case.
				tableNames.add(tableDefn.getName().toUpperCase());
			}

			for (EntityDefinition entityDefn : repository.getEntities()) {

				TableDefinition tableDefn = entityDefn.getTable();
				// An entity with no table goes to the unmapped list and its attributes are not
				// checked.
				if (tableDefn == null) {
					unmappedEntities.add(entityDefn);
				} else {
					// Keyed by upper-cased table name, so "orders" and "ORDERS" count as the same
					// table; when two entities share a table the later one replaces the earlier,
					// which does not matter because only presence is tested below.
					entitiesByTableName.put(tableDefn.getName().toUpperCase(), entityDefn);

					for (AttributeDefinition attribute : entityDefn.getAttributes()) {
						if (attribute.getType() == null) {
							attributesWithNoType.add(attribute);
						}

						// A collection attribute is listed here only when its element type is
						// missing; it can also appear in the other two lists.
						if (attribute.isCollection() && (attribute.getElementType() == null)) {
							collectionAttributesWithNoElementType.add(attribute);
						}

						try {
							// A ValidationException from validateMapping puts the attribute in the
							// unresolved list; other attributes are added to no list here.
							attribute.validateMapping();
						} catch (final ValidationException e) {
							unresolvedAttributes.add(attribute);
						}
					}
				}
			}

			for (TableDefinition tableDefn : repository.getTables()) {
				EntityDefinition mappedEntity = entitiesByTableName.get(tableDefn.getName().toUpperCase());

				// Join tables are left out of the unmapped tables even when no entity maps to
				// them.
				if (mappedEntity == null && !tableDefn.isJoinTable()) {
					unmappedTables.add(tableDefn);
				}
			}

			add(new UnmappedTablesTab(repository, unmappedTables));
			add(new UnmappedEntitiesTab(repository, unmappedEntities));
			add(new UnresolvedAttributesTab(repository, unresolvedAttributes, attributesWithNoType,
					collectionAttributesWithNoElementType));

			// When we refresh the tabs, try to keep the tab that we had selected previously selected.
			if (previouslySelectedTab != null) {
				for (HasContent hasContent : getTabs()) {
					// Tabs are matched by class, and each of the three tabs has its own class, so
					// at most one tab matches and the loop stops there.
					if (previouslySelectedTab.getClass() == hasContent.getClass()) {
						setSelectedTab(hasContent);
						break;
					}
				}
			}
		}

		@Override
		public void metadataCreated(MetadataElement created) {
			refresh();
		}

		@Override
		public void metadataUpdated(MetadataElement updated) {
			refresh();
		}

		@Override
		public void metadataDeleted(MetadataElement deleted) {
			refresh();
		}

	}

	private static final class UnmappedTablesTab extends TablesTab {

		private UnmappedTablesTab(MetadataRepository repository, List<TableDefinition> tables) {
			super(WorkbenchMessages.UNMAPPED_TABLES, repository, null, tables, false, false, true);
		}

	}

	private static final class UnmappedEntitiesTab extends EntitiesTab {

		private UnmappedEntitiesTab(MetadataRepository repository, List<EntityDefinition> entities) {
			super(WorkbenchMessages.UNMAPPED_ENTITIES, repository, entities);
		}

	}

	private static final class UnresolvedAttributesTab extends Tab {

		private MetadataRepository _repository;
		private List<AttributeDefinition> _unresolvedAttributes;
		private List<AttributeDefinition> _attributesWithNoType;
		private List<AttributeDefinition> _collectionAttributesWithNoElementType;

		private UnresolvedAttributesTab(MetadataRepository repository, List<AttributeDefinition> unresolvedAttributes,
				List<AttributeDefinition> attributesWithNoType,
				List<AttributeDefinition> collectionAttributesWithNoElementType) {
			// The count in the title is the sum of the three list sizes; with 2 unresolved, 1
			// without a type and 0 collections it reads "(3)", and an attribute found in two lists
			// is counted twice.
			super(WorkbenchMessages.UNRESOLVED_ATTRIBUTES.translate() + " (" + (unresolvedAttributes.size()
					+ attributesWithNoType.size() + collectionAttributesWithNoElementType.size()) + ")");
			_repository = repository;
			_unresolvedAttributes = unresolvedAttributes;
			_attributesWithNoType = attributesWithNoType;
			_collectionAttributesWithNoElementType = collectionAttributesWithNoElementType;
		}

		@Override
		protected Component createContent() {
			// When all three lists are empty, a single label is shown instead of tables.
			if (_unresolvedAttributes.isEmpty() && _attributesWithNoType.isEmpty()
					&& _collectionAttributesWithNoElementType.isEmpty()) {
				return new Label(WorkbenchMessages.NO_UNRESOLVED_ATTRIBUTES_DETECTED);
			}

			VerticalPanel panel = new VerticalPanel();
			panel.setFullWidth();

			AttributeDefinitionTable table;
			// Each non-empty list gets its own titled, full-width table, in a fixed order:
			// unresolved mappings, then attributes without a type, then collection attributes
			// without an element type.
			if (!_unresolvedAttributes.isEmpty()) {
				table = new AttributeDefinitionTable(_repository, Table.Actions.NONE, _unresolvedAttributes);
				table.setFullWidth();
				table.setTitle(WorkbenchMessages.UNRESOLVED_MAPPINGS);
				panel.add(table);
			}

			if (!_attributesWithNoType.isEmpty()) {
				table = new AttributeDefinitionTable(_repository, Table.Actions.NONE, _attributesWithNoType);
				table.setFullWidth();
				table.setTitle(WorkbenchMessages.ATTRIBUTES_WITHOUT_A_TYPE);
				panel.add(table);
			}

			if (!_collectionAttributesWithNoElementType.isEmpty()) {
				table = new AttributeDefinitionTable(_repository, Table.Actions.NONE,
						_collectionAttributesWithNoElementType);
				table.setFullWidth();
				table.setTitle(WorkbenchMessages.COLLECTION_ATTRIBUTES_WITHOUT_AN_ELEMENT_TYPE);
				panel.add(table);
			}

			return panel;
		}

	}

}
