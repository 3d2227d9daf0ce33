/*
 * Lets the user pick a connection profile and optional schema, reverse-engineers that database
 * into a throwaway in-memory repository, and shows how it differs from the workbench metadata.
 * Choosing a profile opens a short-lived connection only to list its schemas. Pressing refresh
 * opens a second connection, builds the temporary repository from the live database, and hands
 * both repositories to SynchronizeSchemaTabs. The tab panel is kept in a field so each refresh
 * replaces the previous result instead of stacking a new one beside it.
 */
package com.ibm.tenx.workbench.datamodel.sync;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.jdbc.ResultSet;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.schema.ReverseEngineeringUtility;
import com.ibm.tenx.core.file.FileManager;
import com.ibm.tenx.db.metadata.ConnectionProfile;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.misc.MarginPanel;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.WindowState;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

public class SynchronizeSchemaDialog extends Dialog
{
   /**
    * Lists the profiles of the given repository first, then any from the default repository that
    * the list does not already contain.
    */
   private SingleSelectField<ConnectionProfile> _conProfile;
   private SingleSelectField<String> _schema;
   private Button _refresh;
   /**
    * Holds the result panel from the last successful refresh, or null before the first one or
    * after a failed one.
    */
   private TabPanel _tabs;
   
   public SynchronizeSchemaDialog(MetadataRepository repository)
   {
      // The 800 by 600 size is passed to the superclass, but the window is then set to open
      // maximized.
      super(WorkbenchMessages.SYNCHRONIZE_SCHEMA_WITH_DATABASE, 800, 600, false, Buttons.CLOSE);
      setState(WindowState.MAXIMIZED);
      setMaximizable(true);
      
      Form form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
      form.addGroup(null);
      
      _conProfile = new SingleSelectField<ConnectionProfile>(WorkbenchMessages.SELECT_CONNECTION_PROFILE, true);
      
      for(ConnectionProfile conProfile : repository.getConnectionProfiles())
         _conProfile.addItem(conProfile);
      // The contains check keeps a profile that is in both repositories from appearing twice; it
      // relies on ConnectionProfile equality.
      for(ConnectionProfile conProfile : MetadataRepository.getDefault().getConnectionProfiles())
         if(!_conProfile.getItems().contains(conProfile))
            _conProfile.addItem(conProfile);

      
      _conProfile.addValueListener(new ValueListener()
      {
         public void onValueChanged(ValueEvent e)
         {
            doConnectionProfileChanged();
         }
      });
      form.addField(_conProfile);

      _schema = new SingleSelectField<String>(AppMessages.SCHEMA, false);
      _schema.addValueListener(new ValueListener()
      {
         @Override
         public void onValueChanged(ValueEvent e)
         {
            doSchemaChanged();
         }
      });
      form.addField(_schema);

      form.setMode(FormMode.EDIT);

      _refresh = new Button(AppMessages.REFRESH);
      _refresh.addActionListener(new ActionListener()
      {
         public void onActionPerformed(ActionEvent e)
         {
            doRefresh();
         }
      });

      VerticalPanel col = new VerticalPanel();
      col.setFullWidth();
      col.add(form);
      col.add(_refresh);
      
      DockPanel dock = new DockPanel();
      // The form and refresh button sit in the 100-unit north slot; doRefresh later places the
      // result tabs in the center.
      dock.setNorth(new MarginPanel(col), 100);
      
      setContent(dock);
      
      // Fills the schema list for whichever profile is selected at start; with no selection the
      // method just clears the list and returns.
      doConnectionProfileChanged();
   }
   
   /**
    * Rebuilds the schema choices for the selected profile from JDBC DatabaseMetaData.getSchemas.
    * The list is cleared first, so a null profile or a failed connection leaves it empty. A
    * connection error shows a dialog and stops. Any connection opened here is closed in the
    * finally block, and close errors are ignored.
    */
   protected void doConnectionProfileChanged()
   {
	   _schema.removeAllItems();
	   ConnectionProfile conProfile = _conProfile.getValue();
	   if (conProfile == null)
		   return;
	   
	   Connection con = null;
	   try
	   {
		   con = conProfile.createConnection();
	   }
	   catch(BaseException e)
	   {
		   new ErrorDialog(e).setVisible(true);
		   return;
	   }

	   try
	   {
		   DatabaseMetaData dmd = con.getMetaData();
		   // The JDBC result set is wrapped in the core ResultSet so its rows can be counted and
		   // read by index; TABLE_SCHEM is the standard JDBC column that holds the schema name.
		   com.ibm.tenx.core.jdbc.ResultSet rs = new com.ibm.tenx.core.jdbc.ResultSet(dmd.getSchemas());
		   int numSchemas = rs.getRowCount();
		   for (int i = 0; i < numSchemas; i++)
		   {
			   _schema.addItem(rs.getRow(i).getString("TABLE_SCHEM"));
		   }
		   
		   // Leaves the field with no schema chosen, so a refresh made now passes a null schema
		   // pattern and the profile's schema is left as it is.
		   _schema.setValue(null);
	   }
	   catch (SQLException e)
	   {
		   new ErrorDialog(e).setVisible(true);
		   return;
	   }
	   finally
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
   
   private void doSchemaChanged()
   {
   }

   /**
    * Discards the previous results before checking input, so a refresh that fails leaves the
    * center empty instead of showing stale tabs.
    */
   private void doRefresh()
   {
      if(_tabs != null)
      {
         _tabs.removeFromParent();
         _tabs = null;
      }
      
      ConnectionProfile conProfile = _conProfile.getValue();
      if(conProfile == null)
      {
         new MessageDialog(UIMessages.ERROR, UIMessages.YOU_MUST_SUPPLY_A_VALUE_FOR_X.args(WorkbenchMessages.CONNECTION_PROFILE)).setVisible(true);
         return;
      }
      
      String schemaPattern = _schema.getValue();
      
      Connection con = null;
      
      try
      {
    	 // The chosen schema is written into the profile itself before connecting, so the new
    	 // connection and later uses of the same profile object see that schema.
    	 if (schemaPattern != null) {  
    		 conProfile.setSchema(schemaPattern);
    	 }
         con = conProfile.createConnection();
      }
      catch(BaseException e)
      {
         new ErrorDialog(e).setVisible(true);
         return;
      }
      
      try
      {
         // The timestamp in the directory name gives each refresh its own in-memory store, so
         // results from earlier runs cannot mix into this one.
         IFile tempRepository = FileManager.getInstance().newMemoryDirectory("10x-sync-schema-" + System.currentTimeMillis());
         MetadataRepository temp = new MetadataRepository(tempRepository);
      
         ReverseEngineeringUtility util = new ReverseEngineeringUtility(temp, con, schemaPattern, false);
         // Reverse-engineers the live tables into the temporary repository. The comparison that
         // follows uses the workbench's repository, not the one passed to the constructor.
         util.execute(temp, "ignore");

         _tabs = new SynchronizeSchemaTabs(Workbench.getMetadataRepository(), temp, conProfile);
         ((DockPanel)getContent()).setCenter(_tabs);
      }
      catch(SQLException e)
      {
         new ErrorDialog(e).setVisible(true);
         return;
      }
      catch(BaseException e)
      {
         new ErrorDialog(e).setVisible(true);
         return;
      }
      finally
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
