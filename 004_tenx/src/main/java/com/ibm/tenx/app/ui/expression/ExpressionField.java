/*
 * A form field whose value is an Expression, edited either inline by an ExpressionEditor or
 * through a link that opens an ExpressionDialog. createEditor picks the editor from the EditorType
 * given at construction and passes on the simple flag. The entity definition comes from the
 * constructor argument or, when that is null, from the nearest ancestor component implementing
 * HasEntityDefinition. The popup editor writes the dialog's expression back into the field, and
 * fires a value change, only when the dialog closes without being cancelled.
 */
package com.ibm.tenx.app.ui.expression;

import com.ibm.tenx.app.ui.misc.HasEntityDefinition;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.PopupLink;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;

public class ExpressionField extends Field<Expression> {

	private EntityDefinition _entityDefn;
	private EditorType _editorType;
	private Object _dialogTitle;
	private boolean _simple;

	public enum EditorType {
		INLINE, POPUP,
	}

	public ExpressionField(Object label, boolean required, EntityDefinition entityDefn, EditorType editorType) {
		super(label, required);
		_entityDefn = entityDefn;
		_editorType = editorType;

		setPlaceholder(UIMessages.EDIT.ellipsis());
	}

	public void setDialogTitle(Object dialogTitle) {
		_dialogTitle = dialogTitle;
	}
	
	public Object getDialogTitle() {
		// Falls back to the field label when no title was set, so by default the popup dialog is
		// titled after the field.
		if(_dialogTitle == null) {
			return getLabel();
		}
		return _dialogTitle;
	}
	
	@Override
	protected FieldEditor<Expression> createEditor(EditMode editMode) {
		// With only two constants declared, the default branch is not reached by any current
		// value; a null _editorType makes the switch itself throw NullPointerException.
		switch(_editorType) {
			case INLINE:
				ExpressionEditor editor = new ExpressionEditor(getEntityDefinition());
				if(_simple) {
					editor.setSimple(true);
				}
				return editor;
			case POPUP:
				ExpressionEditorHyperlink editorLink = new ExpressionEditorHyperlink(this, getEntityDefinition());
				if(_simple) {
					editorLink.setSimple(true);
				}
				return editorLink;
			default:
				throw new BaseRuntimeException();
		}
	}

	/**
	 * Resolved each time an editor is created rather than cached, so a field built with a null
	 * definition must already sit under a HasEntityDefinition ancestor by then, or this throws.
	 */
	private EntityDefinition getEntityDefinition() {
		if(_entityDefn != null) {
			return _entityDefn;
		}
		
		Component parent = getParent();
		while(parent != null) {
			if(parent instanceof HasEntityDefinition) {
				return ((HasEntityDefinition) parent).getEntityDefinition();
			}
			parent = parent.getParent();
		}

		throw new BaseRuntimeException("Unable to determine what type of Entity this expression is for!");
	}
	
	public void setSimple(boolean simple) {
		// Nothing happens unless the flag really changes; with no editor reported by
		// getEditor(false) the flag is only stored for the next createEditor call, otherwise the
		// current editor is replaced so the change shows at once.
		if(_simple != simple) {
			_simple = simple;
			if(getEditor(false) != null) {
				setEditor(createEditor());
			}
		}
	}

	/**
	 * Popup link editor
	 * 
	 */
	private static final class ExpressionEditorHyperlink extends PopupLink<Expression> {

		/**
		 * _entityDefn is fixed when the editor is created, while _field supplies the dialog title
		 * and current value and receives the result.
		 */
		private ExpressionField _field;
		private EntityDefinition _entityDefn;
		private boolean _simple;
		
		private ExpressionEditorHyperlink(ExpressionField field, EntityDefinition entityDefn) {
			_field = field;
			_entityDefn = entityDefn;
		}
		
		public void setSimple(boolean simple) {
			_simple = simple;
		}
		
		@Override
		protected void doPopup() {

			// The dialog is seeded with the field's current value and with the simple flag
			// captured when this editor was built.
			ExpressionDialog dialog = new ExpressionDialog(_field.getDialogTitle(), _entityDefn, _field.getValue(), _simple);
			dialog.setWindowPartner(this);
			
			dialog.addListener(new WindowListener() {
			
				@Override
				public void windowClosed(WindowEvent e) {
					// A cancelled close leaves the field value untouched and fires no change
					// event.
					if (!e.isCancelled()) {
						_field.setValue(((ExpressionDialog) e.getSource()).getExpression());
						_field.fireValueChanged();
					}
				}
			});

			dialog.setVisible(true);
		}
	}
}
