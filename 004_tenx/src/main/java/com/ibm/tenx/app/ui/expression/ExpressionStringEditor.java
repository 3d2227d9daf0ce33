/*
 * Adapts an ExpressionEditor to a String value by treating the string as the XML form of an
 * Expression. setValue parses non-blank text into an Expression for the wrapped editor, and
 * getValue serializes the editor's expression back to XML; placeholder, required state and the
 * shown component are delegated to the wrapped editor.
 */
package com.ibm.tenx.app.ui.expression;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.xml.InvalidXMLException;
import com.ibm.tenx.core.xml.XMLDocument;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.form.field.FieldEditorSupport;

/**
 * Wrapper for the {@link ExpressionEditor} that is able to edit a string representation
 * of an {@link Expression}.
 * 
 *
 */
public class ExpressionStringEditor extends FieldEditorSupport<String> {

	private static final Logger s_log = Logger.getLogger(ExpressionStringEditor.class);
	
	public ExpressionStringEditor(ExpressionEditor editor) {
		setHasValueListeners(editor);
	}
	
	private ExpressionEditor getEditor() {
		return (ExpressionEditor) getHasValueListeners();
	}

	@Override
	public void setValue(String value) {
		ExpressionEditor editor = getEditor();
		Expression expr = null;
		// Null or blank text clears the editor; invalid XML is logged, the editor cleared and the
		// parse error shown in its preview instead of being thrown.
		if(value != null && value.trim().length() > 0) {
			try {
				XMLDocument doc = new XMLDocument(value);
				expr = Expression.parseExpression(getEditor().getEntityDefinition(), doc.getRoot());
			} catch (InvalidXMLException e) {
				s_log.error(e);
				editor.setExpression(null);
				editor.setPreview("Error: " + e.getMessage());
				return;
			}
		}
		editor.setExpression(expr);
	}

	@Override
	public String getValue() throws ValidationException {
		Expression expr = getEditor().getExpression();
		// An empty editor yields null rather than an empty string.
		if(expr == null) {
			return null;
		}
		return expr.toXML().toXML(0);
	}

	public void setPlaceholder(Object placeholder) {
		getEditor().setPlaceholder(placeholder);
	}

	public void setRequired(boolean required) {
		getEditor().setRequired(required);
	}

	@Override
	public Component getComponent() {
		return getEditor();
	}
}
