/*
 * Lists connection profiles in a table with name, driver class and URL columns. Through createForm
 * it supplies a ConnectionProfileForm bound to the same repository. The no-argument constructor
 * uses the workbench's shared metadata repository.
 */
package com.ibm.tenx.workbench.conprofile;

import com.ibm.tenx.db.metadata.ConnectionProfile;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.MetadataTable;
import com.ibm.tenx.workbench.Workbench;

/**
 * Table for viewing/editing Connection Profile objects
 * 
 */
public class ConnectionProfileTable extends MetadataTable<ConnectionProfile>
{
  public ConnectionProfileTable()
  {
    this(Workbench.getMetadataRepository());
  }

  public ConnectionProfileTable(MetadataRepository metadataRepository)
  {
    super(MetadataType.CONNECTION_PROFILE, metadataRepository);
    addColumn(ConnectionProfile.NAME, true);
    addColumn(ConnectionProfile.JDBC_DRIVER_CLASS_NAME);
    addColumn(ConnectionProfile.URL);
  }

  @Override
  protected MetadataForm createForm()
  {
    // The form gets this table's repository, so profiles edited there are stored where the table
    // reads them.
    return new ConnectionProfileForm(getRepository());
  }
}
