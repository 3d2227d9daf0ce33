/*
 * A text box for choosing a sort attribute of the given service, limited to the attributes that
 * SortableAttributesFilter allows.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.db.metadata.ServiceDefinition;

class SortField extends AttributeTextBox {
  SortField(ServiceDefinition svcDefn) {
    super(AppMessages.SORT, svcDefn, new SortableAttributesFilter(svcDefn));
  }
}
