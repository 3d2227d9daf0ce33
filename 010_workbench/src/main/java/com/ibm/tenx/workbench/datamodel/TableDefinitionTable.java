/*
 * Lists every table definition in the repository, ordered by name, with source and override
 * columns, and edits rows in a TableDefinitionForm. With the default action set it adds two
 * actions. Synchronize opens SynchronizeSchemaDialog unless the workbench is read-only. Generate
 * DDL prompts for a connection profile and a script type, asks SchemaManager for create or upgrade
 * statements over a live connection from that profile, and queues the statements as one
 * downloadable script. The connection is closed before the result is examined, and an empty result
 * ends in a message instead of a download.
 */
package com.ibm.tenx.workbench.datamodel;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.jdbc.DatabaseDialect;
import com.ibm.tenx.app.schema.SchemaManager;
import com.ibm.tenx.db.metadata.ConnectionProfile;
import com.ibm.tenx.db.metadata.DDLStatement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.download.DownloadManager;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.PromptDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.MetadataTable;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.datamodel.sync.SynchronizeSchemaDialog;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Table for viewing/editing Table objects
 * 
 */
public class TableDefinitionTable extends MetadataTable<TableDefinition>
{
  public TableDefinitionTable()
  {
    // The no-argument form uses the shared workbench repository and the default action set.
    this(Workbench.getMetadataRepository(), Actions.DEFAULT);
  }

  public TableDefinitionTable(MetadataRepository metadataRepository, Actions actions)
  {
    super(MetadataType.TABLE, metadataRepository, null, actions);
    addColumn(TableDefinition.NAME, true);
    addColumn(TableDefinition.SEQUENCE_NAME);
    addColumn(TableDefinition.SEQUENCE_BATCH_SIZE);

    addSource();
    addOverrides();

    setOrderBy(TableDefinition.NAME);

    // Any action set other than DEFAULT gets neither the synchronize action nor the DDL action.
    if (actions == Actions.DEFAULT)
    {
      addActionLeft(new Action(WorkbenchMessages.SYNCHRONIZE_WITH_DB.ellipsis())
      {
        @Override
        public void onActionPerformed(ActionEvent e)
        {
          doSynchronize();
        }
      });

      addActionLeft(new Action(WorkbenchMessages.GENERATE_DDL.ellipsis())
      {
        @Override
        public void onActionPerformed(ActionEvent e)
        {
          doGenerateDDL();
        }
      });
    }
  }

  private void doGenerateDDL()
  {
    final SingleSelectField<ConnectionProfile> conProfile = new SingleSelectField<ConnectionProfile>(MetadataMessages.CONNECTION_PROFILE, true);
    conProfile.setDisplayPlaceholder(false);
    // Offers each connection profile in the repository, labelled by its name, with no placeholder
    // entry.
    for (ConnectionProfile cp : getRepository().getConnectionProfiles())
    {
      conProfile.addItem(cp, cp.getName());
    }

    final Message createSchema = UIMessages.CREATE_OBJECT.args(MetadataMessages.SCHEMA);
    SingleSelectField<Message> createOrAlter = new SingleSelectField<Message>(WorkbenchMessages.SCRIPT_TYPE, true, SingleSelectField.EditorType.RADIO_BUTTONS);
    createOrAlter.addItem(createSchema);
    createOrAlter.addItem(WorkbenchMessages.SYNCHRONIZE_SCHEMA);
    // Creating the schema is the preselected script type.
    createOrAlter.setValue(createSchema);

    PromptDialog prompt = new PromptDialog(WorkbenchMessages.GENERATE_DDL,
        new Field[] { conProfile, createOrAlter });
    prompt.setHeight(300);
    prompt.setOkayText(WorkbenchMessages.GENERATE);
    prompt.addListener(new WindowListener()
    {
      public void windowClosed(WindowEvent e)
      {
        if (!e.isCancelled())
        {
          PromptDialog d = (PromptDialog) e.getSource();
          // Values are read by position, so index 0 is the profile and index 1 is the script type,
          // matching the order of the Field array.
          ConnectionProfile profile = (ConnectionProfile) d.getValue(0);
          // The choice is compared by reference against the same Message constant added to the
          // field. Any choice other than synchronize counts as create, so leaving the default
          // gives createSchema true.
          boolean createSchema = d.getValue(1) != WorkbenchMessages.SYNCHRONIZE_SCHEMA;
          generateDDL(profile, createSchema);
        }
      }
    });
    prompt.setVisible(true);
  }

  private void generateDDL(ConnectionProfile conProfile, boolean createSchema)
  {
    List<DDLStatement> list = null;
    // The dialect is read up front for the file name. For example, a dialect named ORACLE yields
    // create-schema-for-oracle.ddl.
    DatabaseDialect dialect = conProfile.getDialect();
    Connection con = null;
    try
    {
      con = conProfile.createConnection();
      // Create mode builds DDL for the whole schema. Otherwise the statements come from
      // getUpgradeSchemaDDL run against the database reached through con.
      if (createSchema)
      {
        list = SchemaManager.getInstance().getCreateSchemaDDL(getRepository().getTables(), con);
      }
      else
      {
        list = SchemaManager.getInstance().getUpgradeSchemaDDL(getRepository().getTables(), con);
      }
    }
    catch (BaseException e)
    {
      // After the error is shown, the finally block still closes the connection before the method
      // returns.
      new ErrorDialog(e).setVisible(true);
      return;
    }
    finally
    {
      if (con != null)
      {
        try
        {
          // Auto-commit is switched back on before the connection is closed, and any SQLException
          // here is ignored so it does not block delivery of the generated script.
          con.setAutoCommit(true);
          con.close();
        }
        catch (SQLException e)
        {
          // ignore
        }
      }
    }

    // The message depends on the mode: in create mode an empty list suggests that no tables exist,
    // and in synchronize mode it means no differences were found.
    if (list.isEmpty())
    {
      if (createSchema)
      {
        new MessageDialog(UIMessages.DONE, WorkbenchMessages.NOTHING_TO_EXECUTE_HAVE_YOU_CREATED_ANY_TABLES).setVisible(true);
      }
      else
      {
        new MessageDialog(UIMessages.DONE, WorkbenchMessages.NO_DIFFERENCES_FOUND).setVisible(true);
      }

      return;
    }

    StringBuffer sb = new StringBuffer();
    for (DDLStatement ddl : list)
    {
      // Statements are separated by newlines and each ends with a semicolon. For example, two
      // statements A and B give "A;\nB;" with no trailing newline.
      if (sb.length() > 0)
      {
        sb.append("\n");
      }
      sb.append(ddl.getDDL());
      sb.append(';');
    }

    // The file name always starts with create-schema-for, even for upgrade scripts.
    DownloadManager.queue("create-schema-for-" + dialect.name().toLowerCase() + ".ddl", sb.toString());
  }

  private void doSynchronize()
  {
    // Synchronizing is refused in read-only mode, while DDL generation has no such check.
    if (Workbench.isReadOnly())
    {
      new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
      return;
    }

    new SynchronizeSchemaDialog(getRepository()).setVisible(true);
  }

  @Override
  protected MetadataForm createForm()
  {
    return new TableDefinitionForm(getRepository());
  }
}
