/*
 * Shows a repository's entity definitions in a table sorted by name, with columns for name, class
 * name and table, plus source and overrides. Toolbar actions open a synchronize dialog and run
 * code generation against the repository. Opening a row through its primary hyperlink and creating
 * a new entity both call validateDefaultEntityPackage first. If the workbench's default entity
 * package is unset or not a valid name, an error dialog appears instead, and create returns null.
 * createForm supplies the form used for editing.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.MetadataTable;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;
import com.ibm.tenx.workbench.codegen.GenerateAction;
import com.ibm.tenx.workbench.datamodel.sync.SynchronizeObjectModelDialog;

/**
 * Table for listing entities in the db model.
 */
public class EntityDefinitionTable extends MetadataTable<EntityDefinition>
{

  /**
   * Builds the table over the workbench's shared metadata repository.
   */
  public EntityDefinitionTable()
  {
    this(Workbench.getMetadataRepository());
  }

  public EntityDefinitionTable(MetadataRepository repository)
  {
    super(MetadataType.ENTITY, repository);

    addColumn(EntityDefinition.NAME, true);
    addColumn(EntityDefinition.CLASS_NAME);
    addColumn(EntityDefinition.TABLE);
    addSource();
    addOverrides();

    setOrderBy(EntityDefinition.NAME);

    // Each click builds a new SynchronizeObjectModelDialog from getRepository().
    addActionLeft(new Action(WorkbenchMessages.SYNCHRONIZE.ellipsis())
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        doSynchronize();
      }
    });

    // Code generation gets the repository passed to this constructor.
    addActionLeft(new GenerateAction(repository));
  }

  private void doSynchronize()
  {
    (new SynchronizeObjectModelDialog(getRepository())).setVisible(true);
  }

  @Override
  public void primaryHyperlinkClicked(TableRow row, TableColumn col)
  {
    // Disable editing if default entity package not properly set
    try
    {
      validateDefaultEntityPackage();
      // The normal row handling runs only when validation passes, so an unusable package setting
      // blocks editing.
      super.primaryHyperlinkClicked(row, col);
    }
    catch (ValidationException e)
    {
      (new ErrorDialog(e)).setVisible(true);
    }
  }

  @Override
  public Object create()
  {
    // Disable creation if default entity package not properly set
    try
    {
      validateDefaultEntityPackage();
      // When validation fails, execution skips this call and falls through to return null, which
      // tells the caller that no object was created.
      return super.create();
    }
    catch (ValidationException e)
    {
      (new ErrorDialog(e)).setVisible(true);
    }

    return null;
  }

  /**
   * This method is public and static, and it reports problems by throwing rather than showing a
   * dialog. Callers such as primaryHyperlinkClicked and create decide how to display the error.
   */
  public static void validateDefaultEntityPackage() throws ValidationException
  {
    String defaultEntityPkg = WorkbenchProperties.getDefaultEntityPackage();
    if (defaultEntityPkg == null)
    {
      // If nothing specified, package hasn't been configured
      throw new ValidationException(
          WorkbenchMessages.DEFAULT_ENTITY_PACKAGE_HAS_NOT_BEEN_CONFIGURED);
    }

    // Only a non-null value gets here. It is checked as a Java name, with the translated
    // PACKAGE_NAME label as the second argument.
    StringUtil.validateJavaClassName(defaultEntityPkg,
        WorkbenchMessages.PACKAGE_NAME.translate());
  }

  @Override
  protected MetadataForm createForm()
  {
    return new EntityDefinitionForm(getRepository());
  }

}
