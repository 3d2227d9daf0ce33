/*
 * Adds an Options tab to an operation form whose fields depend on what the definition is.
 * Web-service options come first: exposure, partial updates for non-custom update services, a
 * unique attribute for non-custom services that are not creates, the media type with a placeholder
 * built from repository defaults, the URI name for actions, and the web-service class for
 * services. Read options and the undeclared-inputs choice follow for everything except custom
 * services. The data is bound last.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.UndeclaredInputs;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Spacer;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.WorkbenchMessages;

class OperationOptionsTab extends Tab
{
   OperationOptionsTab()
   {
      super(UIMessages.OPTIONS);
   }
   
   @Override
   protected Component createContent()
   {
      OperationDefinition svcDefn = (OperationDefinition) ((MetadataForm) getForm()).getData();
      return new ServiceOptionsForm(svcDefn);
   }

   private static final class ServiceOptionsForm extends MetadataForm
   {
      private ServiceOptionsForm(OperationDefinition opDefn)
      {
         super(opDefn.getRepository(), Form.FormStyle.PLAIN, Form.Actions.EDIT);

         addGroup(WorkbenchMessages.WEB_SERVICE_OPTIONS);
         addField(OperationDefinition.EXPOSE_AS_A_WEB_SERVICE);

         if (opDefn instanceof ServiceDefinition)
         {
            // Partial updates are offered only for update services that are not custom.
            if (((ServiceDefinition) opDefn).isUpdate()&&!(((ServiceDefinition)opDefn).isCustom()))
            {
               addField(ServiceDefinition.ALLOW_PARTIAL_UPDATES);
            }
         }

         if (opDefn instanceof ServiceDefinition)
         {
            if (!(((ServiceDefinition)opDefn).isCustom()))
            {
               if(!(((ServiceDefinition)opDefn).isCreate()))
               {
                  // The unique attribute is offered for non-custom services other than create.
                  addField(ServiceDefinition.UNIQUE_ATTRIBUTE);

                  // this is a kludge to produce a sensible null message for the field
                  String nullText = "";
                  // Each key name is prepended, so keys A then B give "B+A+", and the trailing
                  // plus is then cut to "B+A". With no key attributes the null text stays empty.
                  for (Attribute key : ((ServiceDefinition)opDefn).getEntityDefinition().getKeyAttributes())
                  {
                     nullText = key.getName() + "+" + nullText;
                  }
                  if (nullText.endsWith("+"))
                  {
                     nullText = nullText.substring(0, nullText.length() - 1);
                  }

                  getField(ServiceDefinition.UNIQUE_ATTRIBUTE).setNullText(nullText);
               }
            }
         }

         addField(OperationDefinition.MEDIA_TYPE, Form.FieldLayout.START_NEWLINE_AND_STRETCH);

         if (opDefn instanceof ActionDefinition)
         {
            addField(OperationDefinition.URI_NAME, Form.FieldLayout.START_NEWLINE_AND_STRETCH);
         }

         try
         {
            // Example: prefix "p" with entity class Order gives the placeholder "p.order.[name]".
            // The checked exception is rethrown unchecked because this constructor declares none.
            getField(OperationDefinition.MEDIA_TYPE).setPlaceholder(getRepository().getDefaultProperties().getDefaultMediaTypePrefx()+"."+opDefn.getEntityDefinition().getSimpleClassName().toLowerCase()+".[name]");
         }
         catch (BaseException e)
         {
            throw new BaseRuntimeException(e);
         }

         if (opDefn instanceof ServiceDefinition)
         {
            addField(ServiceDefinition.WEB_SERVICE_CLASS_NAME, Form.FieldLayout.START_NEWLINE_AND_STRETCH);
         }

         // Custom services skip both read options and undeclared inputs; actions and non-custom
         // services get them.
         if (!(opDefn instanceof ServiceDefinition) || !((ServiceDefinition) opDefn).isCustom())
         {
            if (opDefn instanceof ServiceDefinition)
            {
               if (((ServiceDefinition) opDefn).isRead())
               {
                  addGroup(WorkbenchMessages.READ_OPTIONS, 1);
                  addField(ServiceDefinition.MAX_ENTITIES).setWidth(200);
                  add(new Spacer(0, 20));
                  add(new Label(MetadataMessages.INCLUDE_DESCRIPTION));
                  addField(ServiceDefinition.INCLUDE_ID);
                  addField(ServiceDefinition.INCLUDE_TITLE);
                  addField(ServiceDefinition.INCLUDE_HREF);
                  addField(ServiceDefinition.INCLUDE_REF);
               }
            }

            addGroup(WorkbenchMessages.UNDECLARED_INPUTS);
            Label l = new Label(WorkbenchMessages.UNDECLARED_INPUTS_INSTRUCTIONS);
            l.addStyle(Style.EMPHASIZED);
            l.addStyle(Style.SUBTLE_TEXT);
            l.setMarginBottom(5);
            add(l);
            // A raw-typed field with radio buttons takes its required flag and description from
            // the UNDECLARED_INPUTS property, because it replaces the default editor.
            @SuppressWarnings("unchecked")
            SingleSelectField<UndeclaredInputs> undeclaredInputs = new SingleSelectField(null, OperationDefinition.UNDECLARED_INPUTS.isRequired(), SingleSelectField.EditorType.RADIO_BUTTONS);
            undeclaredInputs.setDescription(OperationDefinition.UNDECLARED_INPUTS.getDescription());
            undeclaredInputs.setDisplayPlaceholder(false);
            undeclaredInputs.addItem(UndeclaredInputs.IGNORE, MetadataMessages.SILENTLY_IGNORE_THEM);
            undeclaredInputs.addItem(UndeclaredInputs.THROW, MetadataMessages.THROW_AN_EXCEPTION);
            // The two process options are added only for default-implementation services that are
            // not deletes; every other operation offers just ignore and throw.
            if (opDefn instanceof ServiceDefinition)
            {
               if (opDefn.isDefaultImplementation())
               {
                  if (!((ServiceDefinition)opDefn).isDelete())
                  {
                     undeclaredInputs.addItem(UndeclaredInputs.PROCESS_IGNORE, MetadataMessages.PROCESS_INPUTS_IGNORE);
                     undeclaredInputs.addItem(UndeclaredInputs.PROCESS_THROW, MetadataMessages.PROCESS_INPUTS_THROW);
                  }
               }
            }
            // Binds the custom radio field to the property in place of the default editor.
            addField(OperationDefinition.UNDECLARED_INPUTS, undeclaredInputs);
         }
         setData(opDefn);
      }
   }
}
