/*
 * A tab that manages a many-to-many relationship of an entity, either as check boxes or as two
 * tables. The entity comes from setEntity or, if that is unset, from the owning form's data. The
 * candidate items come from a query set by setChooseFromQuery or, if that is unset, from a
 * selection over the relationship's element type. createContent passes the validator, column count
 * and read-only flag to the chosen component, which calls back getValidator.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.ObjectQuery;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.tab.Tab;

import java.io.Serializable;

public class ManyToManyTab<E extends Entity> extends Tab {
	public interface ManyToManyValidator<E extends Entity> extends Serializable {
		public void validateAdd(E item) throws ValidationException;

		public void validateRemove(E item) throws ValidationException;
	}

	public enum Style {
		/**
		 * Shows the managed items as a set of check boxes in the form itself
		 */
		CHECKBOXES,

		/**
		 * Shows the managed items using two tables
		 */
		TWO_TABLES,
	}

	private Attribute _relationship;
	private Style _style;
	private ManyToManyValidator<E> _validator;
	/**
	 * Used only by the default choose-from query; a query given to setChooseFromQuery keeps its
	 * own setting.
	 */
	private boolean _applyMultitenancy = true;
	/**
	 * Number of check-box columns; used only by the CHECKBOXES style.
	 */
	private int _cbxColumns = 4;
	private ObjectQuery<E> _chooseFromQuery;
	private boolean _readOnly;
	/**
	 * When set, takes precedence over the form's data as the entity whose relationship is managed.
	 */
	private Entity _entity;

	public ManyToManyTab(Attribute relationship, Style style) {
		super(relationship.getLabel());
		_relationship = relationship;
		_style = style;
	}

	public void setValidator(ManyToManyValidator<E> validator) {
		_validator = validator;
	}

	public ManyToManyValidator<E> getValidator() {
		return _validator;
	}

	public void setApplyMultitenance(boolean applyMultitenancy) {
		_applyMultitenancy = applyMultitenancy;
	}

	public void setCheckBoxColumns(int numColumns) {
		_cbxColumns = numColumns;
	}

	public void setReadOnly(boolean readOnly) {
		_readOnly = readOnly;
	}

	@Override
	protected Component createContent() {
		EntityDefinition relatedEntityDefn = _relationship.getElementType();
		// An undefined element type yields an explanatory label instead of an editor.
		if (relatedEntityDefn == null) {
			return new Label("Element type for " + _relationship + " hasn't been defined!");
		}

		ObjectQuery<E> chooseFromQuery = getChooseFromQuery();

		Entity entity = _entity;
		if (entity == null) {
			entity = (Entity) getForm().getData();
		}

		switch (_style) {
		case CHECKBOXES:
			return new ManyToManyCheckBoxForm(this, entity, _relationship, chooseFromQuery,
					_cbxColumns, _readOnly);

		case TWO_TABLES:
			return new TwoTables(this, entity, _relationship, chooseFromQuery, _readOnly, null);

		}
		throw new BaseRuntimeException();
	}

	public ObjectQuery<E> getChooseFromQuery() {
		// The default query is built fresh on every call and is not stored, so a later change to
		// the multitenancy flag affects later calls.
		if (_chooseFromQuery == null) {
			EntityDefinition relatedEntityDefn = _relationship.getElementType();
			ObjectQuery<E> query = (ObjectQuery<E>) relatedEntityDefn.select();
			query.setApplyMultitenancy(_applyMultitenancy);
			return query;
		}
		return _chooseFromQuery;
	}

	public void setChooseFromQuery(ObjectQuery<E> chooseFromQuery) {
		_chooseFromQuery = chooseFromQuery;
	}

	public void setEntity(Entity entity) {
		_entity = entity;
	}
}
