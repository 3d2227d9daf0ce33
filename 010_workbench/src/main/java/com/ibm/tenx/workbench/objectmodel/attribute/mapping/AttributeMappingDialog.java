/*
 * Modal OK/Cancel dialog where the user picks a mapping type with radio buttons and edits its
 * details in a type-specific editor panel below. The constructor builds the type choices and adds
 * a red status label in the south area. It then calls onValueChanged(null) to place the first
 * editor in the center. Each later type change resets the shared working AttributeMapping and
 * swaps in a new editor built on it. On OK, the current editor validates and produces the result,
 * which is pushed back to the AttributeMappingEditor that opened the dialog.
 */
package com.ibm.tenx.workbench.objectmodel.attribute.mapping;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldPanel;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Font;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;

class AttributeMappingDialog extends Dialog implements ValueListener {
	private AttributeMappingEditor _editor;
	private AttributeDefinition _attribute;
	private AttributeMapping _value;
	private Type _type;
	private Type _elementType;
	private SingleSelectField<MappingType> _mappingType;
	private AbstractAttributeMappingEditor _mappingEditor;
	private Label _status;

	/**
	 * Default constructor.
	 * @param title The dialog title.
	 * @param editor The editor to notify when the data is valid and chosen by the user.
	 * @param value The starting metadata.
	 */
	AttributeMappingDialog(Object title, AttributeMappingEditor editor, AttributeDefinition attribute, AttributeMapping value, Type type, Type elementType) {
		super(title, 600, 350, true, Buttons.OK_CANCEL);
		_editor = editor;
		_attribute = attribute;
		// A null starting value becomes an UNMAPPED mapping, so later code can call methods on
		// _value without null checks.
		if (value == null) {
			value = new AttributeMapping(attribute, MappingType.UNMAPPED, null);
		}
		_value = value;
		_type = type;
		_elementType = elementType;

		// create the mapping type
		_mappingType = new SingleSelectField<MappingType>(AttributeDefinition.MAPPING_TYPE.getLabel(), true, SingleSelectField.EditorType.RADIO_BUTTONS);
		_mappingType.setDisplayPlaceholder(false);
		_mappingType.addItem(MappingType.UNMAPPED, StringUtil.createLabel(MappingType.UNMAPPED.name()));
		_mappingType.addItem(MappingType.DERIVED, StringUtil.createLabel(MappingType.DERIVED.name()));

		// Table-backed types are offered only when the declaring entity has a table. SET types get
		// the collection mappings, entity types get the single-reference ones, and anything else
		// gets BASIC.
		if (value.getAttribute().getDeclaredBy().getTable() != null) {
			if (type == SimpleType.SET) {
				_mappingType.addItem(MappingType.ONE_TO_MANY, StringUtil.createLabel(MappingType.ONE_TO_MANY.name()));
				_mappingType.addItem(MappingType.MANY_TO_MANY, StringUtil.createLabel(MappingType.MANY_TO_MANY.name()));
			} else if (type instanceof EntityDefinition) {
				_mappingType.addItem(MappingType.ONE_TO_ONE, StringUtil.createLabel(MappingType.ONE_TO_ONE.name()));
				_mappingType.addItem(MappingType.MANY_TO_ONE, StringUtil.createLabel(MappingType.MANY_TO_ONE.name()));
			} else {
				_mappingType.addItem(MappingType.BASIC, StringUtil.createLabel(MappingType.BASIC.name()));
			}
		}

		// The listener is attached only after the initial value is set, and the first editor is
		// built by the explicit onValueChanged(null) call at the end.
		_mappingType.setValue(value.getMappingType());
		_mappingType.addValueListener(this);
		DockPanel content = new DockPanel();
		content.setNorth(new FieldPanel(_mappingType, true), 100);

		_status = new Label();
		_status.setFont(new Font(2, 10));
		_status.setPaddingLeft(10);
		_status.setColor(Color.RED);
		content.setSouth(_status, 30);
		setContent(content);

		// A null event tells onValueChanged to keep the starting mapping data instead of clearing
		// it.
		onValueChanged(null);
	}

	@Override
	protected void doOkay() {
		AttributeMapping mapping = null;
		if (_mappingEditor != null) {
			try {
				// A validation failure shows an error dialog and returns, leaving this dialog open
				// so the user can correct the input.
				_mappingEditor.validate();
			} catch (ValidationException e) {
				new ErrorDialog(e).setVisible(true);
				return;
			}
			mapping = _mappingEditor.getValue();
		} else {
			mapping = new AttributeMapping(_attribute, _mappingType.getValue(), null);
		}
		// Passing true fires a value-changed event, so the owning field sees the new mapping
		// before the dialog closes.
		_editor.setValue(mapping, true);
		super.doOkay();
	}

	/**
	 * The mapping type has changed.
	 */
	@Override
	public void onValueChanged(ValueEvent e) {
		MappingType mappingType = _mappingType.getValue();
		// Only a real user change resets the shared mapping; clearing the data stops a column name
		// chosen for one type from carrying over to another.
		if (e != null) {
			_value.setMappingType(mappingType);
			_value.setMapping(null);
		}

		// Entities without a table offer only UNMAPPED and DERIVED, so any type other than DERIVED
		// falls back to the unmapped editor.
		if (_attribute.getDeclaredBy().getTable() == null) {
			_mappingEditor = null;

			Component content = null;
			switch (mappingType) {
			case DERIVED:
				_mappingEditor = new DerivedMappingEditor(_value, _type, _elementType);
				content = _mappingEditor;
				break;
			default:
				_mappingEditor = new UnmappedMappingEditor(_value);
				content = _mappingEditor;
			}

			((DockPanel) getContent()).setCenter(content);
		} else {
			// construct the new mapping editor based on the new mapping type
			switch (mappingType) {
			case DERIVED:
				_mappingEditor = new DerivedMappingEditor(_value, _type, _elementType);
				break;
			case BASIC:
				_mappingEditor = new BasicMappingEditor(this, _value);
				break;
			case MANY_TO_MANY:
				// Collection mappings receive the element entity, while the single-reference
				// mappings below receive the attribute type itself.
				_mappingEditor = new ManyToManyMappingEditor(_value, (EntityDefinition) _elementType);
				break;
			case MANY_TO_ONE:
				_mappingEditor = new ManyToOneMappingEditor(_value, _type);
				break;
			case ONE_TO_MANY:
				_mappingEditor = new OneToManyMappingEditor(_value, (EntityDefinition) _elementType);
				break;
			case ONE_TO_ONE:
				_mappingEditor = new OneToOneMappingEditor(_value, _type);
				break;
			case UNMAPPED:
				_mappingEditor = new UnmappedMappingEditor(_value);
				break;
			default:
				throw new BaseRuntimeException();
			}
			((DockPanel) getContent()).setCenter(_mappingEditor);

			// if this is a many-to-many mapping, ask the user if they want to use the suggested table name
			if (_mappingEditor instanceof ManyToManyMappingEditor && StringUtil.toString(_value.getMapping()) == null) {
				new SuggestJoinTablePrompt((ManyToManyMappingEditor) _mappingEditor).setVisible(true);
			}
		}
	}

	/**
	 * Called by BasicMappingEditor to show reserved-word warnings; passing an empty string clears
	 * the label.
	 */
	void setStatus(Object status) {
		_status.setText(status);
	}
}
