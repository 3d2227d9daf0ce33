/*
 * One editable row of the condition table: a token text box, an attribute list box, a relation
 * chooser (or fixed equal-to text in simple mode), a value editor and a remove link, each stored
 * in the row under the column keys from ExpressionTable. Choosing an attribute rebuilds the
 * relation choices and the value link and assigns the next free token letter when the row has
 * none. Changes to the token, relation or value enable or disable dependent cells and ask the
 * table to refresh the editor's preview. getExpression turns the row into a single
 * attribute-relation-value Expression.
 */
package com.ibm.tenx.app.ui.expression;

import static com.ibm.tenx.app.ui.expression.ExpressionTable.ATTRIBUTE;
import static com.ibm.tenx.app.ui.expression.ExpressionTable.RELATION;
import static com.ibm.tenx.app.ui.expression.ExpressionTable.REMOVE;
import static com.ibm.tenx.app.ui.expression.ExpressionTable.TOKEN;
import static com.ibm.tenx.app.ui.expression.ExpressionTable.VALUE;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.misc.AttributeFilter;
import com.ibm.tenx.app.ui.misc.AttributeListBox;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.Expression.Relation;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.EnumListBox;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.misc.HasValue;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.TableRow;

import java.util.List;

class ExpressionRow extends DefaultTableRow {

	private ExpressionTable _table;

	/**
	 * Cells are created first, then doAttributeChanged and doTokenChanged run with preview updates
	 * off, so the value cell exists before the initial value is written into it at the end; that
	 * value is applied only when non-null.
	 */
	ExpressionRow(ExpressionTable table, EntityDefinition entityDefn, String token, Attribute attribute, Relation relation, Object value, AttributeFilter filter) {

		_table = table;

		TextBox tb = new TextBox(token);
		tb.setLabel(AppMessages.TOKEN);
		tb.setPlaceholder(AppMessages.TOKEN_PLACEHOLDER);
		tb.setValueChangedMode(ValueChangedMode.IMMEDIATE);
		tb.addValueListener(new ValueListener() {
			
				@Override
				public void onValueChanged(ValueEvent e) {
					doTokenChanged(true);
				}
			});
		setValue(TOKEN, tb);

		AttributeListBox attributeSelector = new AttributeListBox(entityDefn, UIMessages.SELECT.ellipsis(), filter);
		attributeSelector.setLabel(AppMessages.ATTRIBUTE);
		if(attribute != null) {
			attributeSelector.setValue(attribute);
		}
		attributeSelector.addValueListener(new ValueListener() {

				@Override
				public void onValueChanged(ValueEvent e) {
					doAttributeChanged(true);
				}
			});
		setValue(ATTRIBUTE, attributeSelector);

		// In simple mode the relation cell holds only the translated equal-to text, not a
		// component, which is why other methods test instanceof Component or check isSimple before
		// casting it.
		if(table.isSimple()) {
			setValue(RELATION, Relation.EQUAL_TO.translate());
		} else {
			EnumListBox<Relation> relationBox = new EnumListBox(Relation.class, false);
			relationBox.setLabel(AppMessages.RELATION);
			// The logical connectives are removed because a row holds one comparison;
			// ExpressionTable.parseRows splits AND and OR into separate rows.
			relationBox.removeItem(Relation.AND);
			relationBox.removeItem(Relation.OR);
			relationBox.removeItem(Relation.NOT);
			if(relation != null) {
				relationBox.setValue(relation);
			}
			relationBox.addValueListener(new ValueListener() {

					@Override
					public void onValueChanged(ValueEvent e) {
						doRelationChanged();
					}
				});
			setValue(RELATION, relationBox);
		}

		setValue(REMOVE, new RemoveLink(table, this));

		// Attribute handling runs first because it creates the value cell that doTokenChanged then
		// enables or disables; both pass false so building a row triggers no preview refresh.
		doAttributeChanged(false);
		doTokenChanged(false);
		
		if(value != null) {
			@SuppressWarnings("unchecked") HasValue<Object> editor = (HasValue) getValue(VALUE);
			editor.setValue(value);
		}
	}

	private void doTokenChanged(boolean updatePreview) {

		// A null token disables the relation and value cells; with a token, the value cell is
		// enabled only when the relation is not NOT_NULL.
		String token = getToken();
		if (token == null) {
			if(getValue(RELATION) instanceof Component) {
				((Component) getValue(RELATION)).setEnabled(false);
			}
			((Component) getValue(VALUE)).setEnabled(false);
		} else {
			if(getValue(RELATION) instanceof Component) {
				((Component) getValue(RELATION)).setEnabled(true);
			}
			((Component) getValue(VALUE)).setEnabled(isValueRequired());
		}
		if(updatePreview) {
			_table.updatePreview(token);
		}
		
	}

	private void doAttributeChanged(boolean updatePreview) {
		
		Attribute attribute = getAttribute();
		// Relations are rebuilt before the value link because the new link is created with the
		// current relation.
		updateRelations(attribute);
		if (attribute == null) {
			// Without an attribute the value cell becomes an empty label, leaving nothing to edit.
			setValue(VALUE, new Label());
		} else {
			// The value link comes first, as a new token enables or disables it.
			createOrReplaceExpressionValueLink();
			// If we don't have a token yet - set one
			if(getToken() == null) {
				updateTokenWithNextAvailable(updatePreview);
			}
		}
		if(updatePreview) {
			_table.updatePreview();
		}
		
	}
	
	public void updateRelations() {
		updateRelations(getAttribute());
	}
	
	/**
	 * In non-simple mode the previous relation is kept if the new attribute still offers it, else
	 * EQUAL_TO, else ANY_ARE_EQUAL_TO, else no value is set; for example a row on EQUAL_TO keeps
	 * EQUAL_TO whenever the new attribute lists it.
	 */
	private void updateRelations(Attribute attribute) {
		// Update the relation options
		if(_table.isSimple()) {
			setValue(RELATION, Relation.EQUAL_TO.translate());
			return;
		}
		
		@SuppressWarnings("unchecked") ListBox<Relation> relation = (ListBox) getValue(RELATION);
		Relation currentRelation = relation.getValue();
		// The box is emptied even for a null attribute, so no relation can be chosen until an
		// attribute is picked.
		relation.removeAllItems();
		if (attribute == null) {
			return;
		}

		// The offered relations depend on the table's web-services flag, which is why
		// setForWebServices rebuilds every row through this method.
		relation.setItems(attribute.getRelations(_table.isForWebServices()));
		if (relation.getItems().contains(currentRelation)) {
			relation.setValue(currentRelation);
		} else if(relation.getItems().contains(Relation.EQUAL_TO)) {
			relation.setValue(Relation.EQUAL_TO);
		} else if(relation.getItems().contains(Relation.ANY_ARE_EQUAL_TO)) {
			relation.setValue(Relation.ANY_ARE_EQUAL_TO);
		}
	}

	/**
	 * Scans the rows once in table order, advancing the candidate letter each time a row's token
	 * matches it ignoring case; tokens A, B, C in that order give D. This row's own token is null
	 * here, so it never matches.
	 */
	private void updateTokenWithNextAvailable(boolean updatePreview) {
		char token = 'A';
		for (TableRow row : _table.getRows()) {
			// Just keep moving on to the next if this one matches the currently selected
			String rowToken = ((ExpressionRow) row).getToken();
			if (rowToken != null) {
				if (rowToken.equalsIgnoreCase("" + token)) {
					token++;
				}
			}
		}

		((TextBox) getValue(TOKEN)).setValue("" + token);
		// Passes false so the preview is refreshed once below, with the new token, instead of
		// twice.
		doTokenChanged(false);
		if(updatePreview) {
			_table.updatePreview("" + token);
		}
	}

	private void doRelationChanged() {
		createOrReplaceExpressionValueLink();
		
		// The cast holds because a new link was just stored in the value cell; building it
		// discards whatever value had been entered.
		ExpressionValueLink valueLink = (ExpressionValueLink) getValue(VALUE);
		valueLink.setRelation(getRelation());
		valueLink.setEnabled(isValueRequired());
		
		_table.updatePreview();
	}

	private boolean isValueRequired() {
		// Only NOT_NULL takes no value; in simple mode the relation is always EQUAL_TO, so a value
		// is always required.
		return getRelation() != Relation.NOT_NULL;
	}

	/**
	 * A fresh link is built on each attribute or relation change; its listener refreshes the
	 * preview whenever the value is edited.
	 */
	private void createOrReplaceExpressionValueLink() {
		ExpressionValueLink valueLink = new ExpressionValueLink(getAttribute(), getRelation());
		valueLink.addValueListener(new ValueListener() {

				@Override
				public void onValueChanged(ValueEvent e) {
					doValueChanged();
				}
			});
		valueLink.setEnabled(isValueRequired());
		setValue(VALUE, valueLink);
	}

	private void doValueChanged() {
		_table.updatePreview();
	}

	String getToken() {
		return getString(TOKEN);
	}

	/**
	 * Relation and value are read before the attribute check; only a missing attribute fails
	 * validation, while a null relation or value is passed on as is.
	 */
	Expression getExpression() throws ValidationException {
		Attribute attribute = getAttribute();
		Relation relation = getRelation();
		Object value = getValue();
		
		if (attribute == null) {
			throw new ValidationException(MetadataMessages.ATTRIBUTE_NOT_SPECIFIED);
		}

		return new Expression(attribute, relation, value);
	}

	private Attribute getAttribute() {
		return (Attribute) ((AttributeListBox) getValue(ATTRIBUTE)).getValue();
	}

	@SuppressWarnings("rawtypes")
	private Relation getRelation() {
		if(_table.isSimple()) {
			return Relation.EQUAL_TO;
		}
		return (Relation) ((EnumListBox) getValue(RELATION)).getValue();
	}

	@SuppressWarnings("rawtypes")
	private Object getValue() {
		// A ValidationException from the value editor is rethrown unchecked, so getExpression's
		// ValidationException comes only from the missing-attribute check.
		try {
			return ((HasValue) getValue(VALUE)).getValue();
		} catch (ValidationException e) {
			throw new BaseRuntimeException(e);
		}
	}
	
	/**
	 * The bottom row is cleared instead of removed, so a row to edit remains: with rows A, B, C,
	 * removing B drops it, while removing C clears C and leaves three rows.
	 */
	private static final class RemoveLink extends HyperlinkButton implements ActionListener {
		
		private ExpressionTable _table;
		private ExpressionRow _row;
		
		private RemoveLink(ExpressionTable table, ExpressionRow row) {
			super(UIMessages.REMOVE);
			_table = table;
			_row = row;
			addActionListener(this);
		}
		
		@Override
		public void onActionPerformed(ActionEvent e) {
			// If this is the last row or only row, just clear it
			List<? extends TableRow> rows = _table.getRows();
			if(!rows.isEmpty()) {
				ExpressionRow lastRow = (ExpressionRow) rows.get(rows.size() - 1);
				if(_row == lastRow) {
					_row.clear();
					return;
				}
			}
			
			// Removal is followed by a preview refresh so the editor stops showing the dropped
			// condition.
			_table.removeRow(_row.getKey());
			_table.updatePreview();
		}
	}
}
