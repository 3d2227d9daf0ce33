/*
 * Adds a Documentation tab to an operation form. When its content is first created, it builds a
 * plain, editable sub-form over the same definition, with one collapsible group per description
 * text. Non-custom services also get an expose-through-parent option.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.HeaderlessFieldGroup;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.WorkbenchMessages;

class OperationDocumentationTab extends Tab
{
   OperationDocumentationTab()
   {
      super(WorkbenchMessages.DOCUMENTATION);
   }
   
   @Override
   protected Component createContent()
   {
      // Assumes the enclosing form is a MetadataForm whose data is an OperationDefinition;
      // anything else fails the cast.
      OperationDefinition svcDefn = (OperationDefinition) ((MetadataForm) getForm()).getData();
      return new OperationDocumentationForm(svcDefn);
   }

   private static final class OperationDocumentationForm extends MetadataForm
   {
      private OperationDocumentationForm(OperationDefinition opDefn)
      {
         super(opDefn.getRepository(), Form.FormStyle.PLAIN, Form.Actions.EDIT);

         setTitle(WorkbenchMessages.DOCUMENTATION);

         // With exclusive expansion and only Description expanded at the start, opening another
         // description group closes the one that is open.
         setFieldGroupExpansionMutuallyExclusive(true);
         addGroup(MetadataMessages.DESCRIPTION, 1);
         // The label is dropped because the group header already names the text.
         addField(OperationDefinition.DESCRIPTION).setLabel(null);
         addGroup(MetadataMessages.PRECONDITION_DESCRIPTION, 1).setExpanded(false);
         addField(OperationDefinition.PRECONDITION_DESCRIPTION).setLabel(null);
         addGroup(MetadataMessages.SECURITY_DESCRIPTION, 1).setExpanded(false);
         addField(OperationDefinition.SECURITY_DESCRIPTION).setLabel(null);
         addGroup(MetadataMessages.RESPONSE_DESCRIPTION, 1).setExpanded(false);
         addField(OperationDefinition.RESPONSE_DESCRIPTION).setLabel(null);
         addGroup(MetadataMessages.SDK_DESCRIPTION, 1).setExpanded(false);
         addField(OperationDefinition.SDK_DESCRIPTION).setLabel(null);

         /*
          * Note: this field is marked as BETA in the UI
          */
         if (opDefn instanceof ServiceDefinition)
         {
            // Only non-custom services get this option; actions and custom services do not.
            if (!(((ServiceDefinition)opDefn).isCustom()))
            {
               addGroup(null, new HeaderlessFieldGroup(Orientation.HORIZONTAL, 1,null));
               Field<?> f = addField(OperationDefinition.EXPOSE_THROUGH_PARENT);
               f.setDescription("Beta (invocation of nested parent URL currently is only supported for REST client)");
            }
         }

         // Data is bound only after every field has been added.
         setData(opDefn);
      }
   }
}
