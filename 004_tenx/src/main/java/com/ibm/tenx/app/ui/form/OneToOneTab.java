/*
 * A tab that shows the single entity referenced by a one-to-one relationship in a plain default
 * form. The owning entity comes from setEntity, refetched, or otherwise from the form's data.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tab.Tab;

public class OneToOneTab extends Tab {
	private Attribute _relationship;
	private Boolean _readOnly;
	private Entity _entity;

	public OneToOneTab(Attribute relationship) {
		super(relationship.getLabel());
		_relationship = relationship;
	}

	public void setReadOnly(Boolean readOnly) {
		_readOnly = readOnly;
	}

	public void setEntity(Entity entity) {
		_entity = entity;
	}

	@Override
	protected Component createContent() {
		Entity entity = _entity;
		if (entity == null) {
			entity = (Entity) getForm().getData();
		} else {
			entity = entity.refetch(false);
		}

		Entity related = (Entity) entity.getValue(_relationship);
		// With no related entity, a new instance of the relationship's type is shown, so the form
		// is never empty.
		if (related == null) {
			related = ((EntityDefinition) _relationship.getType()).newInstance();
		}

		EntityForm form = createForm(((EntityDefinition) _relationship.getType()));
		form.setData(related);
		// Null keeps the form's own read-only state.
		if (_readOnly != null) {
			form.setReadOnly(_readOnly);
		}

		return form;
	}

	/**
	 * Overridable hook; the default form is set to plain style.
	 */
	protected EntityForm createForm(EntityDefinition entityDefn) {
		EntityForm form = ((EntityForm) entityDefn.createDefaultForm());
		form.setPlain();
		return form;
	}
}
