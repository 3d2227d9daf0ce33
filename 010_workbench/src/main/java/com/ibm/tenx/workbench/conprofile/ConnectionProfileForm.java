/*
 * Lets a user edit a connection profile's name, driver class, URL, username and password, and
 * check those settings with a Test Connection action. The constructor lays out the fields and
 * wires up the action. doTestConnection then validates the form data, loads the driver class,
 * opens a JDBC connection through DriverManager and reports the outcome in a dialog. Each failing
 * step shows its own dialog and stops before the next step runs.
 */
package com.ibm.tenx.workbench.conprofile;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.ConnectionProfile;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.MetadataForm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Form for viewing/editing Connection Profile objects
 * 
 */
public class ConnectionProfileForm extends MetadataForm
{
  public ConnectionProfileForm(MetadataRepository metadataRepository)
  {
    super(metadataRepository);

    addGroup(UIMessages.GENERAL);
    addField(ConnectionProfile.NAME);
    addField(ConnectionProfile.JDBC_DRIVER_CLASS_NAME);
    // The URL starts a new row and stretches to the full width.
    addField(ConnectionProfile.URL, FieldLayout.START_NEWLINE_AND_STRETCH);
    addField(ConnectionProfile.USERNAME);
    addField(ConnectionProfile.PASSWORD);

    addAction(new Action(UIMessages.TEST_CONNECTION)
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        doTestConnection();
      }
    });
  }

  private void doTestConnection()
  {
    try
    {
      // Validation runs first, so the later steps only read values that passed the form's checks;
      // on failure the error is shown and nothing else happens.
      validate(getData());
    }
    catch (ValidationException e)
    {
      new ErrorDialog(e).setVisible(true);
      return;
    }

    String driver = getValue(ConnectionProfile.JDBC_DRIVER_CLASS_NAME);
    try
    {
      // Loading the class by name lets the JDBC driver register itself with DriverManager before
      // connecting. An unknown name is reported together with the class name that was tried.
      Class.forName(driver);
    }
    catch (ClassNotFoundException e)
    {
      new MessageDialog(UIMessages.ERROR, UIMessages.CLASS_NOT_FOUND.args(driver)).setVisible(true);
      return;
    }

    String url = getValue(ConnectionProfile.URL);
    String username = getValue(ConnectionProfile.USERNAME);
    String password = getValue(ConnectionProfile.PASSWORD);

    Connection con = null;
    try
    {
      con = DriverManager.getConnection(url, username, password);
      new MessageDialog(UIMessages.SUCCESS, UIMessages.CONNECTION_WAS_SUCCESSFUL).setVisible(true);
    }
    catch (Throwable t)
    {
      new ErrorDialog(t).setVisible(true);
    }
    finally
    {
      // The connection is closed only if it was opened, and a failure to close gets its own error
      // dialog.
      if (con != null)
      {
        try
        {
          con.close();
        }
        catch (SQLException e)
        {
          new ErrorDialog(e).setVisible(true);
        }
      }
    }
  }
}
