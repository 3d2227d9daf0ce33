/*
 * A form field whose value is a collection of attributes of one entity, edited through one of
 * three editor kinds chosen at construction: an add/remove panel, a checkbox attribute tree or an
 * attributes link. Its settings are stored in fields and read whenever an editor is built.
 * Changing the orientation or the entity rebuilds an editor that already exists, while new
 * headings are pushed into an existing panel. It also converts its value to and from a
 * comma-separated list of attribute names.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.misc.Orientation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("unchecked")
public class AttributesField extends Field<Collection<Attribute>> {

	public enum EditorType {
		ADD_REMOVE_PANEL, CHECKBOX_TREE, HYPERLINK_POPUP
	}

	private EditorType _editorType;
	private EntityDefinition _entityDefn;
	private AttributeFilter _filter;
	private AttributeTree.Display _display;
	/**
	 * Defaults used whenever an add/remove panel is built.
	 */
	private Object _chooseFromHeading = AppMessages.AVAILABLE_ATTRIBUTES;
	private Object _selectedHeading = AppMessages.SELECT_ATTRIBUTES;
	private Orientation _orientation = Orientation.HORIZONTAL;

	public AttributesField(Object label, boolean required, EditorType editorType, EntityDefinition entityDefn,
			AttributeFilter filter, AttributeTree.Display display) {
		super(label, required);

		_editorType = editorType;
		_entityDefn = entityDefn;
		_filter = filter;
		_display = display;
	}

	public void setOrientation(Orientation orientation) {
		// Only when getEditor(false) returns an add/remove panel is the editor rebuilt; other
		// editors ignore orientation.
		if (_orientation != orientation) {
			_orientation = orientation;
			if (getEditor(false) instanceof AttributesAddRemovePanel) {
				setEditor(createEditor());
			}
		}
	}

	public void setChooseFromHeading(Object chooseFromHeading) {
		_chooseFromHeading = chooseFromHeading;
		if (getEditor(false) instanceof AttributesAddRemovePanel) {
			((AttributesAddRemovePanel)getEditor()).setChooseFromHeading(chooseFromHeading);
		}
	}

	public void setSelectedHeading(Object selectedHeading) {
		_selectedHeading = selectedHeading;
		if (getEditor(false) instanceof AttributesAddRemovePanel) {
			((AttributesAddRemovePanel)getEditor()).setSelectedHeading(selectedHeading);
		}
	}

	protected FieldEditor<Collection<Attribute>> createEditor(EditMode editMode) {

		FieldEditor<Collection<Attribute>> editor = null;
		Component component = null;

		switch (_editorType) {
			case ADD_REMOVE_PANEL:
				// The panel starts with a null attribute collection; the field sets its value
				// afterwards.
				AttributesAddRemovePanel addRemovePanel = new AttributesAddRemovePanel(_entityDefn, _filter, null,
					_display, _chooseFromHeading, _selectedHeading, _orientation);
				// Only a vertical panel takes the field's height; otherwise the panel keeps the
				// height of 200 it set itself.
				if (_orientation == Orientation.VERTICAL && getHeight() != null) {
					addRemovePanel.setHeight(getHeight());
				}
				component = addRemovePanel;
				break;
			case CHECKBOX_TREE:
				component = new AttributeTree(_entityDefn, _filter, _display, true/* multipleSelect */,
					AttributeTree.MultipleSelectionStyle.CHECKBOXES);
				break;
			case HYPERLINK_POPUP:
				component = new AttributesLink(_entityDefn, getPlaceholder(), _filter);
				break;
			default:
				throw new BaseRuntimeException();
		}

		// The cast relies on each of the three components being a FieldEditor of attribute
		// collections.
		editor = (FieldEditor<Collection<Attribute>>)component;

		return editor;
	}

	public void setEntityDefinition(EntityDefinition entityDefn) {

		// Equal entities, including null and null, change nothing. Otherwise a link editor is
		// updated in place and any other built editor is rebuilt so that its tree shows the new
		// entity.
		if (!ObjectUtil.equals(_entityDefn, entityDefn)) {

			_entityDefn = entityDefn;

			if (getEditor(false) != null) {
				switch (_editorType) {
					case HYPERLINK_POPUP:
						((AttributesLink)getEditor()).setEntityDefinition(_entityDefn);
						break;
					default:
						setEditor(createEditor());
						break;
				}
			}
		}
	}

	public void setFilter(AttributeFilter filter) {
		// The filter is only stored; an editor that already exists keeps the filter it was built
		// with until it is rebuilt.
		_filter = filter;
	}

	/**
	 * @param commaDelimitedListOfAttributeNames
	 *          - the attribute names, without the entity name e.g. "firstName,lastName" or
	 *          "company.name"
	 */
	public void setString(String commaDelimitedListOfAttributeNames) {
		// Each name is looked up on the current entity, so an entity must be set first.
		// "firstName,lastName" gives two attributes in that order, and null gives an empty value.
		// Names are not trimmed, so a space next to a comma stays part of the name.
		List<Attribute> attributes = new ArrayList<Attribute>();
		if (commaDelimitedListOfAttributeNames != null) {
			for (String include : commaDelimitedListOfAttributeNames.split(",")) {
				attributes.add(_entityDefn.getAttribute(include));
			}
		}

		setValue(attributes);
	}

	/**
	 * @return comma delimited list of names, without the entity name e.g. "firstName,lastName" or
	 *         "company.name"
	 */
	public String getString() {
		// Joins the attribute names with commas, e.g. back to "firstName,lastName". An empty or
		// null value gives null, not an empty string.
		StringBuffer includes = new StringBuffer();

		Collection<Attribute> attributes = getValue();
		if (attributes != null) {
			for (Attribute attribute : attributes) {

				if (includes.length() > 0) {
					includes.append(',');
				}
				includes.append(attribute.getName());
			}
		}

		if (includes.length() > 0) {
			return includes.toString();
		} else {
			return null;
		}
	}
}
