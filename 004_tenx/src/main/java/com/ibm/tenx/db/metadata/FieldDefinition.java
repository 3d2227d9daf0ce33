/*
 * Describes one form field as a metadata element of the FIELD type. Its attribute, editable flag,
 * label, name and required flag are properties read and written through getValue and setValue. A
 * definition can be built from a live Field, copying those settings and looking up the matching
 * attribute in the nearest enclosing EntityForm. Its entity definition is found by walking up to
 * the form that contains its field group.
 */
package com.ibm.tenx.db.metadata;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.app.ui.misc.HasEntityDefinition;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.metadata.property.AttributeProperty;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.StringProperty;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.form.field.Field;

public class FieldDefinition extends MetadataElement implements HasEntityDefinition {

	public static final AttributeProperty ATTRIBUTE = new AttributeProperty(MetadataType.FIELD, "attribute", AppMessages.ATTRIBUTE, true, CoreMessages.NONE);
	public static final BooleanProperty EDITABLE = new BooleanProperty(MetadataType.FIELD, "editable", MetadataMessages.EDITABLE);
	public static final StringProperty LABEL = new StringProperty(MetadataType.FIELD, "label", MetadataMessages.LABEL, true, 100);
	public static final StringProperty NAME = new StringProperty(MetadataType.FIELD, "name", MetadataMessages.NAME, true, 100);
	public static final BooleanProperty REQUIRED = new BooleanProperty(MetadataType.FIELD, "required", MetadataMessages.REQUIRED);

	/**
	 * Creates a blank definition; no field settings are copied and the state is left as the
	 * superclass sets it.
	 */
	public FieldDefinition(MetadataRepository repository) {
		this(repository, null);
	}

	/**
	 * Construct a {@link FieldDefinition} from a {@link Field}
	 * 
	 * @param repository
	 *            The repository
	 * @param field
	 *            The field
	 */
	public FieldDefinition(MetadataRepository repository, Field<?> field) {
		super(MetadataType.FIELD, repository);
		// With a null field only the superclass setup runs and no property is set; otherwise the
		// editable, label, name and required settings are copied from the field.
		if (field != null) {
			setEditable(field.isEditable());
			setLabel(field.getLabel());
			setName(field.getName());
			setRequired(field.isRequired());

			// Field comes from an existing component, so treat it as saved
			setMetadataState(MetadataState.SAVED);

			// Attribute definitions are associated with an EntityDefinition.
			if (field.getName() != null) {
				// Search up to find the enclosing entity form
				for (Component parent = field.getParent(); parent != null; parent = parent.getParent()) {
					// The walk stops at the first EntityForm ancestor and looks up the attribute
					// there by the field's name; if no ancestor is an EntityForm, the attribute
					// property stays unset.
					if (parent instanceof EntityForm) {
						EntityDefinition entityDefn = ((EntityForm) parent).getEntityDefinition();
						Attribute attribute = entityDefn.getAttribute(field.getName());
						setAttribute(attribute);
						break;
					}
				}
			}
		}
	}

	public Attribute getAttribute() {
		return getValue(ATTRIBUTE);
	}

	public void setAttribute(Attribute attribute) {
		setValue(ATTRIBUTE, attribute);
	}

	public boolean isEditable() {
		return getValue(EDITABLE);
	}

	public void setEditable(boolean editable) {
		setValue(EDITABLE, editable);
	}

	public String getLabel() {
		return getValue(LABEL);
	}

	public void setLabel(String label) {
		setValue(LABEL, label);
	}

	public String getName() {
		return getValue(NAME);
	}

	public void setName(String name) {
		setValue(NAME, name);
	}

	public boolean isRequired() {
		return getValue(REQUIRED);
	}

	public void setRequired(boolean required) {
		setValue(REQUIRED, required);
	}

	@Override
	public void setDefaults() {
		super.setDefaults();
	}

	@Override
	protected void finalizeReferences() {
		// Force attribute to be created
		getAttribute();

		// Runs after the attribute read above, whose result is discarded.
		super.finalizeReferences();
	}

	@Override
	public EntityDefinition getEntityDefinition() {
		// Expects the parent to be a FieldGroupDefinition inside a FormDefinition; any other
		// parent chain fails with ClassCastException, and a missing parent fails with
		// NullPointerException.
		FieldGroupDefinition fieldGroupDefn = (FieldGroupDefinition) getParent();
		FormDefinition formDefn = (FormDefinition) fieldGroupDefn.getParent();
		return formDefn.getEntityDefinition();
	}

}
