/*
 * A non-paged, non-selectable table that shows an Expression as one row per comparison so an
 * ExpressionEditor can edit it row by row. The constructor sets up the columns, adding the token
 * column only in the editor's ADVANCED mode, and then builds rows by flattening the expression's
 * AND and OR nodes left to right; a null expression gives one blank row. Rows call back into the
 * table for the simple and web-services flags and for preview refreshes, which go on to the owning
 * editor. All data lives in the rows set here, so both fetch methods are unsupported.
 */
package com.ibm.tenx.app.ui.expression;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.misc.AttributeFilter;
import com.ibm.tenx.app.ui.misc.DefaultAttributeFilter;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.Expression.Relation;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.List;

class ExpressionTable extends Table {

	/**
	 * Column keys, shared with ExpressionRow through static imports, under which each row stores
	 * its cell components.
	 */
	static final String TOKEN = "token";
	static final String ATTRIBUTE = "attribute";
	static final String RELATION = "relation";
	static final String VALUE = "value";
	static final String REMOVE = "remove";

	private ExpressionEditor _editor;
	private EntityDefinition _entityDefn;
	private AttributeFilter _filter;
	private boolean _forWebServices;

	ExpressionTable(ExpressionEditor editor, EntityDefinition entityDefn) {
		this(editor, entityDefn, new DefaultAttributeFilter());
	}
	
	ExpressionTable(ExpressionEditor editor, EntityDefinition entityDefn, AttributeFilter filter) {
		this(editor, entityDefn, filter, null);
	}
	
	ExpressionTable(ExpressionEditor editor, EntityDefinition entityDefn, Expression expr) {
		this(editor, entityDefn, new DefaultAttributeFilter(), expr);
	}
	
	ExpressionTable(ExpressionEditor editor, EntityDefinition entityDefn, AttributeFilter filter, Expression expr) {
		super(Actions.NONE, false);
		_editor = editor;
		_entityDefn = entityDefn;
		_filter = filter;

		addStyle(Style.COMPACT);
		setCacheRows(true);
		setPagingBarsVisible(false);
		setSelectable(false);
		setSortable(false);

		// Rows still hold a token cell in other modes; only the column showing it is left out.
		if(editor.getMode() == ExpressionEditor.Mode.ADVANCED) {
			TableColumn col = addColumn(TOKEN, AppMessages.ID);
			col.setWidth(100);
		}
		addColumn(ATTRIBUTE, AppMessages.ATTRIBUTE);
		TableColumn relation = addColumn(RELATION, AppMessages.RELATION);
		relation.setWidth(150);
		addColumn(VALUE, AppMessages.VALUE);
		TableColumn remove = addColumn(REMOVE, "");
		remove.setWidth(75);

		// Rows are built last because each ExpressionRow reads isSimple and isForWebServices from
		// this table while being constructed; _forWebServices is still false here.
		setExpression(expr);
	}

	boolean isSimple() {
		return _editor.isSimple();
	}
	
	void setExpression(Expression expr) {
		setRows(parseRows(this, _entityDefn, expr, _filter));
	}

	@Override
	public TableData fetch(List<String> keys) {
		throw new UnsupportedOperationException();
	}

	@Override
	public TableData fetch(TableDataRequest request) throws BaseException {
		throw new UnsupportedOperationException();
	}

	private static List<ExpressionRow> parseRows(ExpressionTable table, EntityDefinition entityDefn, Expression expr, AttributeFilter filter) {
		return parseRows(table, entityDefn, expr, 'A', filter);
	}

	/**
	 * Walks the tree depth-first, left then right, giving leaf rows consecutive letters from
	 * nextToken; for (x AND y) OR z the left subtree returns two rows, so the right one starts at
	 * 'A' + 2 = 'C', giving A, B, C. Only the leaves become rows.
	 */
	private static List<ExpressionRow> parseRows(ExpressionTable table, EntityDefinition entityDefn, Expression expr, char nextToken, AttributeFilter filter) {
		List<ExpressionRow> rows = new ArrayList<ExpressionRow>();
		if (expr == null) {
			// A null expression or subexpression produces one row with an empty token and
			// EQUAL_TO, so there is always something to edit.
			ExpressionRow row = new ExpressionRow(table, entityDefn, "", null, Relation.EQUAL_TO, null, filter);
			rows.add(row);
		} else {
			switch (expr.getRelation()) {
				case AND:
				case OR:
					List<ExpressionRow> subExprRows = parseRows(table, entityDefn, (Expression) expr.getLeft(), nextToken, filter);
					nextToken = (char) (nextToken + subExprRows.size());
					rows.addAll(subExprRows);
					rows.addAll(parseRows(table, entityDefn, (Expression) expr.getRight(), nextToken, filter));
					break;
				default:
					// The cast requires a leaf's left side to be an Attribute; its right side
					// becomes the row's initial value.
					ExpressionRow row = new ExpressionRow(table, entityDefn, "" + nextToken, (Attribute) expr.getLeft(), expr.getRelation(), expr.getRight(), filter);
					rows.add(row);
					break;
			}
		}

		return rows;
	}

	void updatePreview() {
		updatePreview(null);
	}
	
	void updatePreview(String addToken) {
		// Every preview refresh triggered by a row goes through here to the editor, with null when
		// no new token is involved.
		_editor.updatePreview(addToken, true, true);
	}

	public void setForWebServices(boolean forWebServices) {
		// Only a real change does work; each row then rebuilds its relation list, since the
		// relations offered depend on this flag.
		if(_forWebServices != forWebServices) {
			_forWebServices = forWebServices;
			List<? extends TableRow> rows = getRows();
			if (rows != null) {
				for (TableRow row : rows) {
					((ExpressionRow)row).updateRelations();
				}
			}
		}
	}
	
	public boolean isForWebServices() {
		return _forWebServices;
	}
}
