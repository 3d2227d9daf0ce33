/*
 * Builds an add/remove panel for picking which attributes of the service's entity to include. An
 * ExposedAttributesFilter in attribute-tree mode limits the choices to exposed attributes and to
 * parents of exposed nested paths.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.app.ui.misc.AttributeTree;
import com.ibm.tenx.app.ui.misc.AttributesField;
import com.ibm.tenx.db.metadata.ServiceDefinition;

/**
 * Field for choosing attributes to include.
 */
class IncludeField extends AttributesField
   {
   /**
    * Constructor.
    *
    * @param svcDefn Service definition.
    */
   IncludeField(ServiceDefinition svcDefn)
      {
      super(null, false, EditorType.ADD_REMOVE_PANEL, svcDefn.getEntityDefinition(), null, AttributeTree.Display.LABEL);

      ExposedAttributesFilter filter = new ExposedAttributesFilter(svcDefn);
      filter.setForAttributeTree(true);

      setChooseFromHeading(null);
      setSelectedHeading(null);
      setFilter(filter);
      }
   }
