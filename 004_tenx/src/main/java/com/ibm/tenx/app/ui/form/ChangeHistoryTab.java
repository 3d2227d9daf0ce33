/*
 * A tab that, when its content is built, shows the audit details and the change-history records of
 * the entity held by its form. createContent reads the form's data and passes it, with any
 * relationships registered through addRelationship, to ChangeHistoryContent. ChangeHistoryContent
 * first adds a plain two-column form with whichever audit attributes the entity defines. It then
 * adds a table of change-history records, newest first, filtered to that entity and its related
 * entities. Relationships added after the content is built have no effect on it.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.app.ui.form.field.EntityField;
import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.db.ChangeHistory;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.OrderBy;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.AttributeRole;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.tab.Tab;

import java.util.ArrayList;
import java.util.List;

public class ChangeHistoryTab extends Tab {
	/**
	 * Relationships read only when the content is built; each one that holds a non-null entity
	 * widens the history filter to include that entity.
	 */
	private List<Attribute> _additionalRelationshipsToInclude = new ArrayList<>();

	public ChangeHistoryTab() {
		super(UIMessages.CHANGE_HISTORY);
	}

	/**
	 * Adds an additional relationship from the entity being displayed to an entity whose change
	 * history should be included.
	 */
	public void addRelationship(Attribute relationship) {
		_additionalRelationshipsToInclude.add(relationship);
	}

	@Override
	protected Component createContent() {
		Entity entity = (Entity) getForm().getData();
		return new ChangeHistoryContent(entity, _additionalRelationshipsToInclude);
	}

	/**
	 * Builds the whole panel in its constructor, so the entity's values at construction time
	 * decide what is shown.
	 */
	public static class ChangeHistoryContent extends VerticalPanel {
		public ChangeHistoryContent(Entity entity, List<Attribute> additionalRelationshipsToInclude) {
			setFullWidth();

			AttributeDefinition createdByAttribute = entity.getDefinition().getAttribute(
					AttributeRole.CREATED_BY);
			AttributeDefinition creationDateAttribute = entity.getDefinition().getAttribute(
					AttributeRole.CREATION_DATE);
			AttributeDefinition modifiedByAttribute = entity.getDefinition().getAttribute(
					AttributeRole.MODIFIED_BY);
			AttributeDefinition modificationDateAttribute = entity.getDefinition().getAttribute(
					AttributeRole.MODIFICATION_DATE);
			// The audit form is added only when the definition declares at least one of the four
			// roles; otherwise the panel begins directly with the table.
			if (createdByAttribute != null || creationDateAttribute != null
					|| modifiedByAttribute != null || modificationDateAttribute != null) {

				EntityForm form = new EntityForm(entity.getDefinition(), Form.FormStyle.PLAIN, Form.Actions.NONE);
				form.addGroup(null, 2);
				// The cast below assumes addField returns an EntityField for a created-by
				// attribute; turning off drilling keeps the user reference from being a navigable
				// link.
				if (createdByAttribute != null) {
					((EntityField) form.addField(createdByAttribute)).setDrillable(false);
				}
				if (creationDateAttribute != null) {
					form.addField(creationDateAttribute);
				}
				if (modifiedByAttribute != null) {
					((EntityField) form.addField(modifiedByAttribute)).setDrillable(false);
				}
				if (modificationDateAttribute != null) {
					form.addField(modificationDateAttribute);
				}
				form.setData(entity);

				add(form);
			}

			EntityDefinition cht = EntityDefinition.getChangeHistoryType();
			// With no change-history type defined, the panel holds only the audit form, or nothing
			// at all.
			if (cht == null) {
				return;
			}

			EntityTable table = (EntityTable) cht.createDefaultTable();
			table.setSelectable(false);
			table.setToolbarVisible(false);
			Attribute orderBy = null;
			// The first attribute with the CREATION_DATE role wins and ends the loop; otherwise
			// the last date attribute seen is used. For example, [dateA, dateB] gives dateB, and
			// [dateA, created, dateB] gives created.
			for (Attribute attr : cht.getAttributes()) {
				if (attr.getRole() == AttributeRole.CREATION_DATE) {
					orderBy = attr;
					break;
				} else if (attr.isDate()) {
					orderBy = attr;
				}
			}
			if (orderBy != null) {
				table.setOrderBy(orderBy, OrderBy.Direction.DESCENDING);
			}

			// This instance exists only to build filter expressions and is not shown or saved.
			ChangeHistory temp = (ChangeHistory) cht.newInstance();
			Expression rls = temp.createExpression(entity);
			for (Attribute relationship : additionalRelationshipsToInclude) {
				Entity relatedEntity = (Entity) entity.getValue(relationship);
				if (relatedEntity != null) {
					// OR-ing the expressions shows the rows that match either the main entity or
					// any related entity.
					rls = Expression.or(rls, temp.createExpression(relatedEntity));
				}
			}
			table.setRowLevelSecurity(rls);
			add(table);
		}
	}
}
