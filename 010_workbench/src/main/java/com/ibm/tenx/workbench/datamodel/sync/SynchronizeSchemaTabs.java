/*
 * Compares a local metadata repository with one reverse-engineered from the database and shows the
 * differences on four tabs: tables missing from the metadata, tables missing from the database,
 * tables whose columns differ, and local tables whose named sequence is not in the database.
 * Tables and columns are matched by upper-cased name, so a local ORDERS and a remote Orders count
 * as one table. All the work is done in the constructor. Sequence names come from a separate
 * connection opened through the same profile. The lists built here are passed to the tabs as they
 * are, and the tabs clear them after they act.
 */
package com.ibm.tenx.workbench.datamodel.sync;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.app.schema.SchemaManager;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.ConnectionProfile;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SynchronizeSchemaTabs extends TabPanel
{
   SynchronizeSchemaTabs(MetadataRepository local, MetadataRepository remote, ConnectionProfile conProfile)
   {
      Map<String, TableDefinition> localTablesByName = new HashMap<String, TableDefinition>();
      Map<String, TableDefinition> remoteTablesByName = new HashMap<String, TableDefinition>();
      
      Map<Integer,String> typeNamesByType = conProfile.getTypeNamesByType();
      
      // When two tables differ only in case, the later one replaces the earlier one in the map, so
      // only one of them takes part in the comparison.
      for(TableDefinition localTable : local.getTables())
         localTablesByName.put(localTable.getName().toUpperCase(), localTable);
      for(TableDefinition remoteTable : remote.getTables())
         remoteTablesByName.put(remoteTable.getName().toUpperCase(), remoteTable);
      
      List<TableDefinition> missingLocalTables = new ArrayList<TableDefinition>();
      List<TableDefinition> missingRemoteTables = new ArrayList<TableDefinition>();
      // The two "different" lists are filled in pairs, so the same index in each refers to the
      // same table on both sides.
      List<TableDefinition> differentLocalTables = new ArrayList<TableDefinition>();
      List<TableDefinition> differentRemoteTables = new ArrayList<TableDefinition>();
      
      for(TableDefinition localTable : local.getTables())
      {
         TableDefinition remoteTable = remoteTablesByName.get(localTable.getName().toUpperCase());
         
         if(remoteTable == null)
         {
            missingRemoteTables.add(localTable);
            continue;
         }
         
         if(tablesDifferent(localTable, remoteTable, typeNamesByType))
         {
            differentLocalTables.add(localTable);
            differentRemoteTables.add(remoteTable);
         }
      }
      
      // A second pass is needed because the first one only walks local tables; remote-only tables
      // are found here.
      for(TableDefinition remoteTable : remote.getTables())
      {
         TableDefinition localTable = localTablesByName.get(remoteTable.getName().toUpperCase());
    	  
    	  if(localTable == null)
    		  missingLocalTables.add(remoteTable);
      }
      
      List<TableDefinition> tablesWhoseSequencesAreMissing = new ArrayList<TableDefinition>();
      
      List<String> remoteSequences = getSequenceNames(conProfile);
      
      for(TableDefinition tableDefn : local.getTables())
      {
    	  String sequenceName = tableDefn.getSequenceName();
    	  // Blank or null sequence names are skipped. The upper-cased local name must appear in
    	  // the returned list exactly, so a local seq_orders matches only if the list contains
    	  // SEQ_ORDERS.
    	  if(sequenceName != null && sequenceName.trim().length() > 0 && !remoteSequences.contains(sequenceName.toUpperCase()))
    		  tablesWhoseSequencesAreMissing.add(tableDefn);
      }
      
      // The first list holds remote tables with no local twin, so its tab offers a metadata
      // update; the second holds local tables absent from the database, so its tab offers a
      // database update.
      add(new TablesTab(WorkbenchMessages.MISSING_FROM_METADATA, local, conProfile, missingLocalTables, true, false, false));
      add(new TablesTab(WorkbenchMessages.MISSING_FROM_DATABASE, local, conProfile, missingRemoteTables, false, true, false));
      add(new TablesWithDifferencesTab(local, conProfile, differentLocalTables, differentRemoteTables));      
      add(new MissingSequencesTab(local, conProfile, tablesWhoseSequencesAreMissing));
   }

   /**
    * Opens its own connection just to read sequence names and closes it afterwards. A
    * BaseException is rethrown unchecked, so a connection failure escapes from the tabs
    * constructor.
    */
   private static List<String> getSequenceNames(ConnectionProfile conProfile)
   {
	   Connection con = null;
	   try
	   {
		   con = conProfile.createConnection();
		   return SchemaManager.getSequenceNames(con);
	   }
	   catch(BaseException e)
	   {
	      throw new BaseRuntimeException(e);
	   }
	   finally
	   {
		   if(con != null)
		   {
			   try
			   {
				   con.setAutoCommit(true);
				   con.close();
			   }
			   catch(SQLException e)
			   {
				   // swallow this
			   }
		   }
	   }
   }
   
   /**
    * Returns true as soon as one column exists on only one side or when ColumnDefinition.different
    * reports a change using the profile's type-name map. For example, table1 with ID and NAME
    * against table2 with id, name and AGE: the first loop finds a match for both names, and the
    * second loop reaches AGE, finds no column in table1 and returns true.
    */
   private static boolean tablesDifferent(TableDefinition table1, TableDefinition table2, Map<Integer,String> typeNamesByType)
   {
      Map<String, ColumnDefinition> table1ColumnsByName = new HashMap<String, ColumnDefinition>();
      Map<String, ColumnDefinition> table2ColumnsByName = new HashMap<String, ColumnDefinition>();
      
      for(ColumnDefinition columnDefn : table1.getColumns())
         table1ColumnsByName.put(columnDefn.getName().toUpperCase(), columnDefn);
      for(ColumnDefinition columnDefn : table2.getColumns())
         table2ColumnsByName.put(columnDefn.getName().toUpperCase(), columnDefn);
      
      for(String name : table1ColumnsByName.keySet())
      {
         ColumnDefinition col1 = table1ColumnsByName.get(name);
         ColumnDefinition col2 = table2ColumnsByName.get(name);
         
         if(col2 == null)
            return true;
         
         if(col1.different(col2, typeNamesByType))
            return true;
      }

      // This loop also catches columns that exist only in table2, which the first loop never
      // visits; pairs it finds on both sides are checked by different a second time.
      for(String name : table2ColumnsByName.keySet())
      {
         ColumnDefinition col2 = table2ColumnsByName.get(name);
         ColumnDefinition col1 = table1ColumnsByName.get(name);
         
         if(col1 == null)
            return true;
         
         if(col1.different(col2, typeNamesByType))
            return true;
      }
      
      return false;
   }
}
