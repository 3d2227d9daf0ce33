/*
 * Generates code for every service and action of the given entities through CodeGenerator,
 * producing an initiator class for each action first. Read services are collected across all
 * entities and generated only after every other service and action. A FileException is shown in an
 * error dialog and ends the run.
 */
package com.ibm.tenx.workbench.codegen;

import com.ibm.tenx.core.exception.FileException;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.objectmodel.operation.ActionDefinitionForm;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GenerateServicesAction
  extends Action
{

  private File _srcDir;

  private List<EntityDefinition> _entityDefinitions;

  /**
   * A single entity is wrapped in a new one-element list, so generation loops the same way in both
   * constructors.
   */
  public GenerateServicesAction(File srcDir, EntityDefinition entityDefn)
  {
    super("Services & Actions");

    _srcDir = srcDir;

    _entityDefinitions = new ArrayList<EntityDefinition>();
    _entityDefinitions.add(entityDefn);
  }

  public GenerateServicesAction(File srcDir, List<EntityDefinition> entityDefinitions)
  {
    super("Services & Actions");

    _srcDir = srcDir;
    _entityDefinitions = entityDefinitions;
  }

  @Override
  public void onActionPerformed(ActionEvent e)
  {
    try
    {
      List<ServiceDefinition> readServices = new ArrayList<ServiceDefinition>();

      for (EntityDefinition entityDefn : _entityDefinitions)
      {
        for (ServiceDefinition svcDefn : entityDefn.getServices())
        {
          // read services are generated after all the others
          if (svcDefn.isRead())
          {
            readServices.add(svcDefn);
          }
          else
          {
            CodeGenerator.generateCode(_srcDir, svcDefn, false, false);
          }
        }

        for (ActionDefinition actionDefn : entityDefn.getActions())
        {
          // For each action, the initiator class is generated before the action's own code.
          ActionDefinitionForm.generateInitiatorClass(_srcDir, actionDefn);
          CodeGenerator.generateCode(_srcDir, actionDefn, false, false);
        }
      }

      for (ServiceDefinition svcDefn : readServices)
      {
        CodeGenerator.generateCode(_srcDir, svcDefn, false, false);
      }
    }
    catch (FileException e2)
    {
      new ErrorDialog(e2).setVisible(true);
    }
  }
}
