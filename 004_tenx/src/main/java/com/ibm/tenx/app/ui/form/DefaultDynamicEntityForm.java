/*
 * A form for a dynamic entity type that puts all of its attributes except FROM into a single
 * one-column General group.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.DynamicEntityDefinition;
import com.ibm.tenx.ui.UIMessages;

public class DefaultDynamicEntityForm extends EntityForm {
	public DefaultDynamicEntityForm(DynamicEntityDefinition entityDefn) {
		super(entityDefn);

		addGroup(UIMessages.GENERAL, 1);
		for (Attribute attribute : entityDefn.getAttributes()) {
			// FROM is compared by identity, so only that exact attribute object is left out.
			if (attribute != entityDefn.FROM) {
				addField(attribute);
			}
		}
	}
}
