/*
 * A form for a service operation that passes its entity definition, operation definition, entity,
 * URL and media type straight to OperationForm and adds nothing else.
 */
package com.ibm.tenx.db.ui;

import com.ibm.tenx.core.http.MediaType;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.OperationDefinition;

public class ServiceForm extends OperationForm {

	public ServiceForm(EntityDefinition entityDefn, OperationDefinition opDefn, Entity entity, String url,
			MediaType mediaType) {
		super(entityDefn, opDefn, entity, url, mediaType);
	}
}
