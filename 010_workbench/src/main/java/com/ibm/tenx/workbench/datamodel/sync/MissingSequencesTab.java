/*
 * Lists tables whose sequences are missing and offers one button that creates all of them over a
 * connection from the given profile. The tab, its table and the button handler share one list. The
 * tab titles itself from the list's size, the table shows its rows, and a fully successful
 * creation empties it. The tab listens to the table and recomputes its title on each change event.
 */
package com.ibm.tenx.workbench.datamodel.sync;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.jdbc.DatabaseDialect;
import com.ibm.tenx.core.jdbc.JDBCUtil;
import com.ibm.tenx.db.metadata.ConnectionProfile;
import com.ibm.tenx.db.metadata.DDLStatement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableEvent;
import com.ibm.tenx.ui.table.TableListener;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.MetadataTable;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class MissingSequencesTab extends Tab implements TableListener
{
  private MetadataRepository _repository;
  private ConnectionProfile _conProfile;
  private List<TableDefinition> _tablesWhoseSequencesAreMissing;

  public MissingSequencesTab(MetadataRepository repository, ConnectionProfile conProfile, List<TableDefinition> tablesWhoseSequencesAreMissing)
  {
    super(WorkbenchMessages.MISSING_SEQUENCES);

    _repository = repository;
    _conProfile = conProfile;
    _tablesWhoseSequencesAreMissing = tablesWhoseSequencesAreMissing;

    updateLabel();
  }

  private void updateLabel()
  {
    // The title reads the shared list, so once createSequences has cleared it, the next update
    // shows 0.
    setTitle(WorkbenchMessages.MISSING_SEQUENCES.translate() + " (" + _tablesWhoseSequencesAreMissing.size() + ")");
  }

  public void tableChanged(TableEvent e)
  {
    updateLabel();
  }

  @Override
  protected Component createContent()
  {
    MissingSequencesTable table = new MissingSequencesTable(_repository, _conProfile, _tablesWhoseSequencesAreMissing);
    table.addListener(this);
    return table;
  }

  private static final class MissingSequencesTable extends MetadataTable<TableDefinition>
  {
    private ConnectionProfile _conProfile;
    private List<TableDefinition> _tablesWhoseSequencesAreMissing;

    private MissingSequencesTable(MetadataRepository repository, ConnectionProfile conProfile, List<TableDefinition> tablesWhoseSequencesAreMissing)
    {
      super(MetadataType.TABLE, repository, null, Table.Actions.NONE);

      _conProfile = conProfile;
      _tablesWhoseSequencesAreMissing = tablesWhoseSequencesAreMissing;

      addColumn((MetadataProperty) TableDefinition.SEQUENCE_NAME);
      addColumn((MetadataProperty) TableDefinition.SEQUENCE_BATCH_SIZE);

      Button createSequences = new Button(UIMessages.CREATE_OBJECT.args(MetadataMessages.SEQUENCES));
      // The button is enabled only if the list has entries when the table is built, and this code
      // never checks it again.
      createSequences.setEnabled(!tablesWhoseSequencesAreMissing.isEmpty());
      createSequences.addActionListener(new ActionListener()
      {
        public void onActionPerformed(ActionEvent e)
        {
          createSequences();
        }
      });
      addActionLeft(createSequences);

      setRows(tablesWhoseSequencesAreMissing);
    }

    private void createSequences()
    {
      Connection con = null;

      try
      {
        // A BaseException from connecting or from guessing the dialect is caught below and
        // rethrown as BaseRuntimeException.
        con = _conProfile.createConnection();
        DatabaseDialect dialect = JDBCUtil.guessDialect(con);

        // Tables run in list order, and each table's statements run in the order
        // getCreateSequenceDdl returns them.
        for (TableDefinition tableDefn : _tablesWhoseSequencesAreMissing)
        {
          for (DDLStatement ddl : tableDefn.getCreateSequenceDdl(dialect))
          {
            try
            {
              JDBCUtil.executePreparedStatementUpdate(con, ddl.getDDL(), true);
            }
            catch (Throwable t)
            {
              // A failing statement marked to ignore errors is skipped. Any other failure leaves
              // as a RuntimeException, with checked ones wrapped. That ends the run before the
              // list is cleared, so statements already executed stay in effect and every row is
              // still shown.
              if (ddl.shouldIgnoreErrors())
              {
                continue;
              }

              if (t instanceof RuntimeException)
              {
                throw (RuntimeException) t;
              }

              throw new BaseRuntimeException(t);
            }
          }
        }

        // Reached only when every statement succeeded or was ignored. The list is emptied, the
        // toolbar is hidden and the table gets an empty row list, and then a done message is
        // shown.
        _tablesWhoseSequencesAreMissing.clear();
        setToolbarVisible(false);
        setRows(new ArrayList<TableDefinition>());

        new MessageDialog(UIMessages.CREATE_OBJECT.args(MetadataMessages.SEQUENCES), WorkbenchMessages.DONE).setVisible(true);
      }
      catch (BaseException e)
      {
        throw new BaseRuntimeException(e);
      }
      finally
      {
        if (con != null)
        {
          try
          {
            // Autocommit is set back to true before the connection closes. An SQLException from
            // either call is swallowed, so it cannot replace an exception already thrown from the
            // try block.
            con.setAutoCommit(true);
            con.close();
          }
          catch (SQLException e)
          {
          }
        }
      }
    }

    @Override
    protected MetadataForm createForm()
    {
      // These rows have no edit form, so any request for one throws.
      throw new UnsupportedOperationException();
    }
  }
}
