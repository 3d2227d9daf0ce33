/*
 * Creates the form for an entity; forCreate tells whether the form is for a new entity.
 */
package com.ibm.tenx.app.ui.form;

import com.ibm.tenx.db.Entity;
import com.ibm.tenx.ui.form.Form;

public interface FormFactory {
	public Form createForm(Entity entity, boolean forCreate);
}
