/*
 * Reuses the attribute form to edit one input of a service, with its label made required and no
 * form actions. The parent form's mode, fixed at construction, decides persistence. When the
 * parent is viewed, changes are committed and acknowledged. Otherwise they stay on the transient
 * attribute definition held by this form, and a commit only closes it. Saving always marks the
 * input unmapped first.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.window.Acknowledgement;
import com.ibm.tenx.workbench.objectmodel.attribute.AttributeConstraintsForm;
import com.ibm.tenx.workbench.objectmodel.attribute.AttributeDefinitionForm;

public class ServiceInputDefinitionForm extends AttributeDefinitionForm
{
   private FormMode _parentFormMode;

   public ServiceInputDefinitionForm(MetadataRepository repository, FormMode parentFormMode)
   {
      super(repository, Form.Actions.NONE, false, Form.Actions.NONE, parentFormMode == FormMode.VIEW);
      _parentFormMode = parentFormMode;
      setPostSaveAction(Form.PostSaveAction.DO_NOTHING);
      // Inputs need a label, even though the base attribute form may not require one.
      getField(AttributeDefinition.LABEL).setRequired(true);
   }

   @Override
   public void applyChanges(FormData data) throws FormException, ValidationException
   {
      super.applyChanges(data);

      // The constraints tab is saved only if it has been built and its content is a constraints
      // form. A ValidationException passes through unchanged and any other BaseException is
      // wrapped, so callers see only the declared types.
      if (_constraintsTab.isInitialized() && _constraintsTab.getContent() instanceof AttributeConstraintsForm)
      {
         try
         {
            ((AttributeConstraintsForm) _constraintsTab.getContent()).save();
         }
         catch (ValidationException e)
         {
            throw e;
         }
         catch (BaseException e)
         {
            throw new ValidationException(e);
         }
      }
   }

   @Override
   public void commit(FormData data) throws BaseException
   {
      // commit attribute properties only if the parent form is in view mode
      if (_parentFormMode == FormMode.VIEW)
      {
         super.commit(data);

         Acknowledgement.show(UIMessages.CHANGES_SAVED);
      }
      // The form closes in both modes, including when nothing was committed.
      close();
   }

   @Override
   public FormData getData(boolean refresh)
   {
      // return the original data only if the parent is in view mode. Otherwise return transient attribute definition
      // created by a service definition form.
      if (_parentFormMode == FormMode.VIEW)
      {
         return super.getData(refresh);
      }
      else
      {
         // The refresh flag is ignored here; the transient definition is returned as it stands.
         return _data;
      }
   }

   @Override
   public void save() throws BaseException, ValidationException
   {
      ((AttributeDefinition) getData()).setMappingType(MappingType.UNMAPPED);
      // The mapping type is forced to UNMAPPED before every save, whatever was chosen in the form.
      super.save();
   }

}
