/*
 * Shows one list of table definitions as a read-only table on a tab, with action buttons chosen by
 * three flags: copy the tables into the metadata repository, create them in the database, or
 * generate entities from them. Each action works on every listed table. When it succeeds it
 * empties the shared list, updates the title count and hides the toolbar so the action cannot be
 * repeated. The list object is the caller's own, so clearing it also changes what the caller
 * holds. Protected getters and createTable let subclasses reuse the repository, the profile and
 * the table widget.
 */
package com.ibm.tenx.workbench.datamodel.sync;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.schema.ReverseEngineeringUtility;
import com.ibm.tenx.app.schema.SchemaManager;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.ConnectionProfile;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;
import com.ibm.tenx.workbench.datamodel.TableDefinitionTable;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class TablesTab extends Tab
{
   /**
    * Keeps the title without its count, because updateLabel rewrites the title every time the list
    * size changes.
    */
   private Object _origText;
   private MetadataRepository _repository;
   private ConnectionProfile _conProfile;
   /**
    * The caller's list, used directly; the actions clear it in place once they succeed.
    */
   private List<TableDefinition> _tables;
   private boolean _synchronizeMetadata;
   private boolean _synchronizeDatabase;
   private boolean _createEntity;

   public TablesTab(Object text, MetadataRepository repository, ConnectionProfile conProfile, List<TableDefinition> tables, boolean synchronizeMetadata, boolean synchronizeDatabase, boolean createEntity)
   {
      super(text);
      
      _origText = text;
      _repository = repository;
      _conProfile = conProfile;
      _tables = tables;
      _synchronizeMetadata = synchronizeMetadata;
      _synchronizeDatabase = synchronizeDatabase;
      _createEntity = createEntity;
      
      updateLabel();
   }
   
   protected MetadataRepository getRepository()
   {
      return _repository;
   }
   
   protected ConnectionProfile getConnectionProfile()
   {
      return _conProfile;
   }
   
   private void updateLabel()
   {
      // For example, a title of "Missing" with three tables becomes "Missing (3)", and it becomes
      // "Missing (0)" after an action clears the list.
      setTitle(StringUtil.toString(_origText) + " (" + _tables.size() + ")");
   }
   
   protected Component createContent()
   {
      TableDefinitionTable table = createTable();
      table.setReadOnly(true);
      table.setToolbarVisible(true);
      
      if(_synchronizeMetadata)
      {
         Button syncMetadata = new Button(WorkbenchMessages.UPDATE_METADATA);
         // Each action button is disabled when the list starts out empty.
         syncMetadata.setEnabled(!_tables.isEmpty());
         syncMetadata.addActionListener(new ActionListener()
         {
            public void onActionPerformed(ActionEvent e)
            {
               updateMetadata();
            }
         });
         table.addActionLeft(syncMetadata);
      }
      
      if(_synchronizeDatabase)
      {
         Button syncDatabase = new Button(WorkbenchMessages.UPDATE_DATABASE);
         syncDatabase.setEnabled(!_tables.isEmpty());
         syncDatabase.addActionListener(new ActionListener()
         {
            public void onActionPerformed(ActionEvent e)
            {
               updateDatabase();
            }
         });
         table.addActionLeft(syncDatabase);
      }
      
      if(_createEntity)
      {
         Button createEntity = new Button(UIMessages.CREATE_OBJECT.args(MetadataMessages.ENTITIES));
         // The label switches to the singular form when exactly one table is listed.
         if(_tables.size() == 1)
        	 createEntity.setText(UIMessages.CREATE_OBJECT.args(CoreMessages.ENTITY));
         createEntity.setEnabled(!_tables.isEmpty());
         createEntity.addActionListener(new ActionListener()
         {
            public void onActionPerformed(ActionEvent e)
            {
               createEntity();
            }
         });
         table.addActionLeft(createEntity);
      }
      
      table.setRows(_tables);
      
      return table;
   }
   
   protected TableDefinitionTable createTable()
   {
      return new TableDefinitionTable(_repository, Table.Actions.NONE);
   }
   
   /**
    * Clones each table into the repository, then marks the copy and all its columns as TRANSIENT
    * before saving it. If a save throws, the tables already saved stay saved, the list is not
    * cleared, and an error dialog is shown.
    */
   private void updateMetadata()
   {
      try
      {
         for(TableDefinition table : _tables)
         {
            table = (TableDefinition)table.clone(_repository);
            table.setMetadataState(MetadataState.TRANSIENT);
            
            for(ColumnDefinition columnDefn : table.getColumns())
               columnDefn.setMetadataState(MetadataState.TRANSIENT);
            
            _repository.save(table);
         }
         
         _tables.clear();
         
         updateLabel();
         // Expects the tab content to be the table built by createContent, and shows the now-empty
         // list in it.
         Table table = (Table)getContent();
         table.setRows(_tables);
         table.setToolbarVisible(false);
         
         new MessageDialog(WorkbenchMessages.UPDATE_METADATA, WorkbenchMessages.DONE).setVisible(true);
      }
      catch(BaseException e)
      {
         new ErrorDialog(e).setVisible(true);
      }
   }
   
   /**
    * Creates every listed table over one connection, which is closed in the finally block with
    * close errors ignored. A connection failure shows an error dialog and leaves the list as it
    * was.
    */
   private void updateDatabase()
   {
      Connection con = null;
      
      try
      {
         con = _conProfile.createConnection();
         
         // An SQLException on one table is handled inside createTable with its own dialog and the
         // loop goes on, so the list is still cleared after the loop.
         for(TableDefinition table : _tables)
            createTable(con, table);
         
         _tables.clear();
         
         updateLabel();
         Table table = (Table)getContent();
         table.setRows(_tables);
         table.setToolbarVisible(false);
         
         new MessageDialog(WorkbenchMessages.UPDATE_DATABASE, WorkbenchMessages.DONE).setVisible(true);
      }
      catch(BaseException e)
      {
         new ErrorDialog(e).setVisible(true);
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
               // swallow this one
            }
         }
      }
   }
   
   /**
    * Needs a default entity package to be set; without one it shows a message and changes nothing.
    * The existing entities of the workbench repository are passed to the reverse-engineering
    * utility together with the listed tables, and the entities are generated under that package.
    */
   private void createEntity()
   {
      try
      {
    	  String rootPackage = WorkbenchProperties.getDefaultEntityPackage();
    	  if(rootPackage == null)
    	  {
    		  new MessageDialog(WorkbenchMessages.ERROR, 
    				  WorkbenchMessages.DEFAULT_ENTITY_PACKAGE_HAS_NOT_BEEN_CONFIGURED).setVisible(true);
    		  return;
    	  }
    	  
    	  List<EntityDefinition> entities = Workbench.getMetadataRepository().getEntities();
          ReverseEngineeringUtility util = new ReverseEngineeringUtility(_tables, entities);
          util.execute(Workbench.getMetadataRepository(), rootPackage);
    	  
         _tables.clear();
         
         updateLabel();
         Table table = (Table)getContent();
         table.setRows(_tables);
         table.setToolbarVisible(false);
         
         new MessageDialog(UIMessages.CREATE_OBJECT.args(MetadataMessages.ENTITY), WorkbenchMessages.DONE).setVisible(true);
      }
      catch(BaseException e)
      {
         new ErrorDialog(e).setVisible(true);
      }
   }
   
   /**
    * Catches SQLException for each table on its own, so a single failure does not stop the
    * remaining tables in updateDatabase.
    */
   private static void createTable(Connection con, TableDefinition table)
   {
      try
      {
         SchemaManager.getInstance().createTable(con, table);
      }
      catch(SQLException e)
      {
         new ErrorDialog(e).setVisible(true);
      }
   }
}
