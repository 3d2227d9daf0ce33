/*
 * A form factory that returns the entity's own default form and does not use the forCreate flag.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.db.Entity;
import com.ibm.tenx.ui.form.Form;

public class DefaultFormFactory implements FormFactory {
	@Override
	public Form createForm(Entity entity, boolean forCreate) {
		return entity.createDefaultForm();
	}
}
