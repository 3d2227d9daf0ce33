/*
 * Wraps an ActionDefinition as an EntityAction so it can stand where entity actions are expected;
 * its entity-based execute always throws UnsupportedOperationException.
 */
package com.ibm.tenx.ws;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.action.EntityAction;
import com.ibm.tenx.db.metadata.ActionDefinition;

public class WebServiceActionAdapter extends EntityAction {

	public WebServiceActionAdapter(ActionDefinition actionDefn) {
		super(actionDefn);
	}

	@Override
	public Object execute(Entity entity, HasNamedValues input, boolean commit) throws BaseException {
		throw new UnsupportedOperationException();
	}
	
}
