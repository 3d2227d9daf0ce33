/*
 * Edits a module definition's name and, when saving an already-saved module changes its
 * identifier, moves role permissions from the old identifier to the new one. setData records the
 * identifier of a module that is already saved. save compares that recorded value with the
 * identifier after the superclass save. If they differ, save walks the repository's roles,
 * rewrites permissions that carry the old id, and commits only the roles it touched.
 */
package com.ibm.tenx.workbench.module;

import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.ModuleDefinition;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormDataState;
import com.ibm.tenx.workbench.MetadataForm;

public class ModuleDefinitionForm extends MetadataForm
{
  /**
   * Identifier seen in setData. It is assigned only when the loaded module is already saved, so
   * save relies on setData having run first.
   */
  private Identifier _origId;

  public ModuleDefinitionForm(MetadataRepository repository)
  {
    super(repository);

    addGroup(UIMessages.GENERAL, 1);
    addField((MetadataProperty) ModuleDefinition.NAME);
  }

  @Override
  public void setData(FormData data)
  {
    super.setData(data);

    ModuleDefinition module = (ModuleDefinition) data;
    if (module.getMetadataState() == MetadataState.SAVED)
    {
      _origId = module.getIdentifier();
    }
  }

  @Override
  public void save() throws BaseException, ValidationException
  {
    // Read before super.save() so that only a module that existed before this save is considered;
    // a new module has no old id for permissions to point at.
    boolean wasSaved = getData().getFormDataState() == FormDataState.SAVED;
    Identifier origId = _origId;

    super.save();

    Identifier id = ((ModuleDefinition) getData()).getIdentifier();
    // For example, if the id goes from "sales" to "crm", every permission whose id is "sales"
    // becomes "crm". An unchanged id skips the role scan.
    if (wasSaved && !ObjectUtil.equals(origId, id))
    {
      String oldId = origId.getId();
      String newId = id.getId();

      for (RoleDefinition roleDefn : getRepository().getRoles())
      {
        boolean changed = false;
        for (RolePermissionDefinition perm : roleDefn.getPermissions())
        {
          if (perm.getId().equals(oldId))
          {
            perm.setId(newId);
            changed = true;
          }
        }

        // A role is committed only when at least one of its permissions was rewritten.
        if (changed)
        {
          roleDefn.commit();
        }
      }
    }
  }
}
