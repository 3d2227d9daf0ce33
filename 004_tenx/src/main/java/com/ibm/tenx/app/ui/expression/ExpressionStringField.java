/*
 * A form field that stores an Expression as XML text while letting users edit it as an expression,
 * either inline through ExpressionStringEditor or through a link opening ExpressionDialog.
 * getExpression and setExpression convert between the stored XML string and Expression objects.
 * The formatted value and the link's display value show the parsed expression's text, falling back
 * to the default display when parsing fails.
 */
package com.ibm.tenx.app.ui.expression;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.xml.InvalidXMLException;
import com.ibm.tenx.core.xml.XMLDocument;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.PopupLink;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

public class ExpressionStringField extends Field<String> {

	private EntityDefinition _entityDefn;
	private EditorType _editorType;
	private boolean _simple;

	public enum EditorType {
		INLINE, POPUP,
	}

	public ExpressionStringField(Object label, boolean required, EntityDefinition entityDefn, EditorType editorType) {
		super(label, required);
		_entityDefn = entityDefn;
		_editorType = editorType;
	}

    @Override
    public String getFormattedValue(String val) {
    	// Any Throwable from building or parsing the XML falls back to the default formatting of
    	// the raw value.
    	try {
    		return Expression.parseExpression(_entityDefn, new XMLDocument(val).getRoot()).toString();
    	}
    	catch (Throwable t) {
    	    return super.getFormattedValue(val);
    	}
    }
	
	@Override
	protected FieldEditor<String> createEditor(EditMode editMode) {
		switch(_editorType) {
			case INLINE:
				// The inline editor is built without the simple flag; only the popup path passes
				// it, via isSimple, to the dialog.
				return new ExpressionStringEditor(new ExpressionEditor(_entityDefn));
			case POPUP:
				return new ExpressionEditorHyperlink(this, _entityDefn);
			default:
				throw new BaseRuntimeException();
		}
	}

	public Expression getExpression() {
		String stringValue = getValue();
		// Invalid stored XML surfaces here as an unchecked BaseRuntimeException, whereas the
		// display paths fall back to the raw text.
		if (stringValue == null) {
			return null;
		}
		try {
			return Expression.parseExpression(_entityDefn, new XMLDocument(stringValue).getRoot());
		}
		catch (InvalidXMLException e) {
			throw new BaseRuntimeException(e);
		}
	}
	
	public void setExpression(Expression expr) {
		if (expr == null) {
			setValue(null);
		}
		else {
			setValue(expr.toXML().toXML());
		}
	}
	
	public void setSimple(boolean simple) {
		// Nothing happens unless the flag changes; an existing editor is replaced, otherwise the
		// flag is only stored for later.
		if(_simple != simple) {
			_simple = simple;
			if(getEditor(false) != null) {
				setEditor(createEditor());
			}
		}
	}
	
	public boolean isSimple() {
		return _simple;
	}

	/**
	 * Popup link editor
	 * 
	 */
	private static final class ExpressionEditorHyperlink extends PopupLink<String> {

		private ExpressionStringField _field;
		private EntityDefinition _entityDefn;

		private ExpressionEditorHyperlink(ExpressionStringField field, EntityDefinition entityDefn) {
			_field = field;
			_entityDefn = entityDefn;
		}

		@Override
		protected void doPopup() {

			// The simple flag is read from the field each time the popup opens, so a change takes
			// effect on the next popup, and the dialog title is always the field label.
			ExpressionDialog dialog = new ExpressionDialog(_field.getLabel(), _entityDefn, _field.getExpression(), _field.isSimple());
			dialog.setWindowPartner(this);
			
			dialog.addListener(new WindowListener() {

				@Override
				public void windowClosed(WindowEvent e) {
					if (!e.isCancelled()) {
						_field.setExpression(((ExpressionDialog) e.getSource()).getExpression());
						_field.fireValueChanged();
					}
				}
			});

			dialog.setVisible(true);
		}
		
		@Override
		protected String getDisplayValue(String value) {
	    	try {
	    		return Expression.parseExpression(_entityDefn, new XMLDocument(value).getRoot()).toString();
	    	}
	    	catch (InvalidXMLException e) {
	    	    return super.getDisplayValue(value);
	    	}
		}
	}
}
