/*
 * A tab that lists the entities on the many side of a one-to-many relationship, in the default
 * table of the entity type that declares the inverse attribute. Rows are filtered to those whose
 * inverse attribute equals the owning entity, and new rows default that attribute to it. The owner
 * comes from setEntity, refetched, or otherwise from the form's data. Further defaults and the
 * read-only flag are set before the content is built.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.app.ui.table.EntityTable;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.tab.Tab;

import java.util.HashMap;
import java.util.Map;

public class OneToManyTab extends Tab {
	private Attribute _relationship;
	private Attribute _inverse;
	private boolean _applyMultitenancy = true;
	/**
	 * Null leaves the table's toolbar at its default; true hides it and false shows it.
	 */
	private Boolean _readOnly;
	private Entity _entity;
	private Map<Attribute, Object> _defaultValuesByAttribute = new HashMap<>();

	public OneToManyTab(Attribute relationship) {
		super(relationship.getLabel());
		_relationship = relationship;
	}

	public void setApplyMultitenance(boolean applyMultitenancy) {
		_applyMultitenancy = applyMultitenancy;
	}

	public void setReadOnly(Boolean readOnly) {
		_readOnly = readOnly;
	}

	public void setInverse(Attribute inverse) {
		_inverse = inverse;
	}

	@Override
	protected Component createContent() {
		// An inverse given through setInverse takes precedence over the one the relationship
		// reports.
		Attribute inverse = _inverse;
		if (inverse == null) {
			inverse = _relationship.getInverse();
		}
		if (inverse == null) {
			return new Label("Unable to determine the inverse relationship for "
					+ _relationship.getDeclaredBy() + "." + _relationship + "!");
		}
		EntityTable table = createTable(inverse.getDeclaredBy());
		table.setApplyMultitenance(_applyMultitenancy);

		Entity entity = _entity;
		if (entity == null) {
			Form form = getForm();
			entity = (Entity) form.getData();
		} else {
			// An entity given through setEntity is refetched before use, while form data is used
			// as it is.
			entity = entity.refetch(false);
		}
		Expression rls = inverse.isEqualTo(entity);
		table.setWhere(rls);

		table.setDefault(inverse, entity);

		// These defaults are applied after the inverse default, so an entry for the inverse
		// attribute replaces the owning entity as its default.
		for (Attribute attribute : _defaultValuesByAttribute.keySet()) {
			table.setDefault(attribute, _defaultValuesByAttribute.get(attribute));
		}

		if (_readOnly != null) {
			table.setToolbarVisible(!_readOnly);
		}
		return table;
	}

	/**
	 * Overridable hook for supplying another table for the many-side type.
	 */
	protected EntityTable createTable(EntityDefinition entityDefn) {
		return (EntityTable) entityDefn.createDefaultTable();
	}

	public void setEntity(Entity entity) {
		_entity = entity;
	}

	public void setDefault(Attribute attribute, Object defaultValue) {
		_defaultValuesByAttribute.put(attribute, defaultValue);
	}
}
