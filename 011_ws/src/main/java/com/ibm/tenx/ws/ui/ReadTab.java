/*
 * Provides a Read tab for an entity definition. When the entity does not allow reads through the
 * web service, createContent builds an error message saying the read operation has not been
 * enabled.
 */
package com.ibm.tenx.ws.ui;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ErrorMessage;
import com.ibm.tenx.ui.tab.Tab;

/**
 * Tab for the read operation of an entity.
 */
class ReadTab extends Tab
   {
   private EntityDefinition _entityDefn;


   /**
    * Constructor
    *
    * @param entityDefn Entity definition.
    */
   ReadTab(EntityDefinition entityDefn)
      {
      super(AppMessages.READ);
      _entityDefn = entityDefn;
      }


   @Override
   protected Component createContent()
      {
      if (!_entityDefn.isReadViaWebServiceEnabled())
         {
         return new ErrorMessage(AppMessages.OPERATION_HAS_NOT_BEEN_ENABLED.args(AppMessages.READ));
         }

      throw new UnsupportedOperationException();
      }
   }
