/*
 * Builds the Properties screen of the health-check UI: a toolbar above a split panel whose top
 * pane holds a description label and whose bottom pane holds a PropertyTable filled from the
 * current user's HealthCheckManager. Filling reads the healthCheckUI settings, adds the main
 * healthCheck group, then one group per vendor tag found among the scanner classes, then any extra
 * tags listed in the settings. Each toolbar button gets a small listener that holds the shared
 * table and passes its click to one table operation, or opens a RunDialog with the table's tests.
 * The nested save and load listeners write all properties to a temp file offered as a download,
 * and read uploaded property files and then re-fill the table.
 */
package com.ibm.si.healthcheck.ui.property;

import com.ibm.si.healthcheck.ClassHolder;
import com.ibm.si.healthcheck.HealthCheckManager;
import com.ibm.si.healthcheck.ScannerWrapper;
import com.ibm.si.healthcheck.controller.HealthCheckController;
import com.ibm.si.healthcheck.ui.core.SIUser;
import com.ibm.si.healthcheck.ui.run.RunDialog;
import com.ibm.si.healthcheck.ui.util.PropertyIOManager;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DockPanel;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.SplitPanel;
import com.ibm.tenx.ui.Toolbar;
import com.ibm.tenx.ui.app.Application;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.download.DownloadManager;
import com.ibm.tenx.ui.download.FileDownload;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.file.FileEvent;
import com.ibm.tenx.ui.file.FileListener;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/*****************************************************************
 * Properties Module
 */

public class PropertiesModule extends Module
{
  // Internationalized strings
  private static final String RUN = HealthCheckManager.getString("UI_RUN", "Run");
  private static final String ADD_PROPERTY = HealthCheckManager.getString("UI_ADD_PROPERTY", "Add Property");
  private static final String HIDE = HealthCheckManager.getString("UI_HIDE", "Hide");
  private static final String REVEAL = HealthCheckManager.getString("UI_REVEAL", "Reveal");
  private static final String ENABLE = HealthCheckManager.getString("UI_ENABLE", "Enable");
  private static final String DISABLE = HealthCheckManager.getString("UI_DISABLE", "Disable");
  private static final String ENABLE_SUB_TREE = HealthCheckManager.getString("UI_ENABLE_SUB_TREE", "Enable Sub-Tree");
  private static final String DISABLE_SUB_TREE = HealthCheckManager.getString("UI_DISABLE_SUB_TREE", "Disable Sub-Tree");
  private static final String EXPAND_ALL = HealthCheckManager.getString("UI_EXPAND_ALL", "Expand All");
  private static final String COLLAPSE_ALL = HealthCheckManager.getString("UI_COLLAPSE_ALL", "Collapse All");
  private static final String EXPAND_SUB_TREE = HealthCheckManager.getString("UI_EXPAND_SUB_TREE", "Expand Sub-Tree");
  private static final String COLLAPSE_SUB_TREE = HealthCheckManager.getString("UI_COLLAPSE_SUB_TREE", "Collapse Sub-Tree");
  private static final String PROPERTIES = HealthCheckManager.getString("UI_PROPERTIES", "Properties");
  private static final String SAVE = HealthCheckManager.getString("UI_SAVE", "Save");
  private static final String LOAD = HealthCheckManager.getString("UI_LOAD", "Load");
  private static final String ERROR_GENERATING_FILE = HealthCheckManager.getString("UI_ERROR_GENERATING_FILE", "Error generating properties file");
  private static final String ERROR_LOADING_FILE = HealthCheckManager.getString("UI_ERROR_LOADING_FILE", "An error occurred while attempting to load the property file.");
  
  /**
   * Taken from the current application's user when the module is constructed, so that user must be
   * an SIUser or the cast throws ClassCastException; setupTestProps and its helpers read all
   * settings and groups through this manager.
   */
  HealthCheckManager healthCheckManager = ((SIUser) Application.currentApplication().getUser()).getHealthCheckManager();
  
  PropertiesModule thisModule = this;
  
  public PropertiesModule()
  {
    super(PROPERTIES);
  }

  protected Component createContent()
  {
    // SplitPanel
    HTML descriptionLabel = new HTML("");
    // Newlines in the description text are shown as line breaks; the same label object is passed
    // to the table and placed in the top pane, so the two share one label.
    descriptionLabel.setInterpretNewlines(true);
    PropertyTable pt = new PropertyTable("classes", descriptionLabel);
    // Filled before the panels are built, so the table already holds every group when it is first
    // laid out.
    refreshTable(pt);
        
    SplitPanel splitPanel = new SplitPanel(SplitPanel.SplitOrientation.TOP_BOTTOM, 100);
    splitPanel.setTop(descriptionLabel);
    splitPanel.setBottom(pt);

    // Main panel
    DockPanel dockPanel = new DockPanel();
    // Toolbar docked at the top with size 35; setupToolbar binds every button to this same table
    // instance.
    dockPanel.setNorth(setupToolbar(pt), 35);
    dockPanel.setCenter(splitPanel);
    
    return dockPanel;
  }
  
  /**
   * Re-adds all property groups through setupTestProps and then redraws; PropertyFileListener
   * calls it after uploaded files are loaded, so the table shows the new values.
   */
  public void refreshTable(PropertyTable propTable)
  {
    setupTestProps(propTable);
    propTable.Refresh();
  }
  
  private void setupTestProps(PropertyTable pt)
  {
    // All three UI settings come from the healthCheckUI group: the key that names each group's
    // include list (default include), extra comma-separated tags (default empty), and the addAll
    // flag, which is on only for the text true in any letter case.
    String includeName = healthCheckManager.getProperty("healthCheckUI", "ui.includeName", "include");
    String extraVendorTags = healthCheckManager.getProperty("healthCheckUI", "ui.vendorTags", "");
    boolean addAll = healthCheckManager.getProperty("healthCheckUI", "ui.addAll", "false").equalsIgnoreCase("true");
    
     // Main table
    pt.AddProperty(getVendorSpecificProperties("healthCheck", includeName), "healthCheck", true);
    // The main healthCheck group always gets its include list, added with the extra true flag;
    // with addAll set, the group's full property set is added after it, and a null result is
    // skipped.
    if (addAll)
    {
      Properties tempProps = healthCheckManager.obtainProperties("healthCheck");
      if (tempProps != null)
      {
        pt.AddProperty(tempProps, "healthCheck");
      }
    }
    
    // Vendor tables
    for (String vendor : getKnownVendors())
    {
      // One group per distinct vendor tag, handled like the main group; the tags come from a
      // HashSet, so the order of the vendor groups is unspecified.
      pt.AddProperty(getVendorSpecificProperties(vendor, includeName), vendor, true);
      if (addAll)
      {
        Properties tempProps = healthCheckManager.obtainProperties(vendor);
        if (tempProps != null)
        {
          pt.AddProperty(tempProps, vendor);
        }
      }
    }
    
    // Any tags specified as extra vendor,tags
    String[] listOfVendorTags = extraVendorTags.split(",");
    // Tags are split on commas without trimming, so a setting of a, b yields the tags a and " b";
    // with the default empty setting, split returns one empty tag, which is still looked up. Only
    // tags with non-null properties are added, and without the true flag.
    for (String vendorTag : listOfVendorTags)
    {
      Properties tempProps = healthCheckManager.obtainProperties(vendorTag);
      if (tempProps != null)
      {
        pt.AddProperty(tempProps, vendorTag);
      }
    }
  }
  
  /**
   * Reads the vendor's include entry, e.g. include=timeout,retries, then looks up timeout and
   * retries in the same vendor group and stores each result under its name; names are not trimmed.
   */
  private Properties getVendorSpecificProperties(String vendorName, String includeName)
  {
    String propertyList = healthCheckManager.getProperty(vendorName, includeName, "");
    // An empty include entry still splits into one empty name, which is looked up like any other.
    String[] parsedPropertyList = propertyList.split(",");
    
    Properties properties = new Properties();
    
    for (String property : parsedPropertyList)
    {
      String newProperty = healthCheckManager.getProperty(vendorName, property, "");
      // Properties is a Hashtable and rejects null values, so only non-null results are stored.
      if (newProperty != null)
      {
        properties.put(property, newProperty);
      }
    }
    
    return properties;
  }
  
  /**
   * Loads the scanner class information for the healthCheck group's classes entry and reads each
   * ScannerWrapper's vendor tag; the set drops duplicates, so a vendor shared by several scanners
   * appears once.
   */
  private Set<String> getKnownVendors()
  {
    Set<String> vendorList = new HashSet<String>();
    
    ClassHolder classHolder = new ClassHolder();
    classHolder.obtainClassInformation("healthCheck", "classes");
    
    Hashtable<String, ScannerWrapper> classes = classHolder.getClassInformation();
    Set<String> keys = classes.keySet();
    
    for (String key : keys)
    {
      ScannerWrapper current = classes.get(key);
      String vendorTag = current.getVendorTag();
      vendorList.add(vendorTag);
    }
    
    return vendorList;
  }
  
  /**
   * Adds the buttons left to right in groups divided by separators; each button gets its own
   * listener instance holding propTable, and the two buttons of each pair share a listener class
   * that differs only in the boolean passed in, true for the Enable or Expand button and false for
   * the other.
   */
  private Toolbar setupToolbar(PropertyTable propTable)
  {
    // Toolbar
    Toolbar toolbar = new Toolbar();
    // Button to run selected tests
    Button submit = new Button(RUN);
    submit.addActionListener(new RunActionListener(propTable));
    toolbar.addLeft(submit);
    
    toolbar.addSeparatorLeft();
    
    // Button to create a new property
    Button create = new Button(ADD_PROPERTY);
    create.addActionListener(new CreateActionListener(propTable));
    toolbar.addLeft(create);
    
    toolbar.addSeparatorLeft();
    
    // Button to hide property
    Button hide = new Button(HIDE);
    hide.addActionListener(new HideActionListener(propTable));
    toolbar.addLeft(hide);
    // Button to unhide a property
    Button unhide = new Button(REVEAL);
    unhide.addActionListener(new RevealActionListener(propTable));
    toolbar.addLeft(unhide);
    
    toolbar.addSeparatorLeft();
    
    // Button to enable/reveal selected rows
    Button enable = new Button(ENABLE);
    enable.addActionListener(new ToggleActionListener(propTable, true));
    toolbar.addLeft(enable);
    // Button to disable/hide selected rows
    Button disable = new Button(DISABLE);
    disable.addActionListener(new ToggleActionListener(propTable, false));
    toolbar.addLeft(disable);
    
    toolbar.addSeparatorLeft();
    
    // Button to enable/reveal selected row and its subtree.
    Button enableTree = new Button(ENABLE_SUB_TREE);
    enableTree.addActionListener(new SubTreeToggleActionListener(propTable, true));
    toolbar.addLeft(enableTree);
    // Button to disable/hide selected row and its subtree.
    Button disableTree = new Button(DISABLE_SUB_TREE);
    disableTree.addActionListener(new SubTreeToggleActionListener(propTable, false));
    toolbar.addLeft(disableTree);
    toolbar.addSeparatorLeft();
    // Button to expand all rows.
    Button expandAll = new Button(EXPAND_ALL);
    expandAll.addActionListener(new ExpandAllActionListener(propTable, true));
    toolbar.addLeft(expandAll);
    // Button to collapse all rows.
    Button collapseAll = new Button(COLLAPSE_ALL);
    collapseAll.addActionListener(new ExpandAllActionListener(propTable, false));
    toolbar.addLeft(collapseAll);
    // Button to expand selected row and its subtree.
    Button expandSubTree = new Button(EXPAND_SUB_TREE);
    expandSubTree.addActionListener(new ExpandSubTreeActionListener(propTable, true));
    toolbar.addLeft(expandSubTree);
    // Button to collapse selected row and its subtree.
    Button collapseSubTree = new Button(COLLAPSE_SUB_TREE);
    collapseSubTree.addActionListener(new ExpandSubTreeActionListener(propTable, false));
    toolbar.addLeft(collapseSubTree);
    
    return toolbar;
  }


  /**
   * Base for the toolbar listeners: keeps the table given at construction, so every click acts on
   * that table.
   */
  abstract private class PropertyTableListener implements ActionListener
  {
    protected PropertyTable propertyTable;

    public PropertyTableListener(PropertyTable table)
    {
      propertyTable = table;
    }

    public abstract void onActionPerformed(ActionEvent e);
  }
  
  /***********************************************************************************************************
   * Hide a property
   ***********************************************************************************************************/

  private class HideActionListener extends PropertyTableListener
  {
    public HideActionListener(PropertyTable table)
    {
      super(table);
    }

    public void onActionPerformed(ActionEvent e)
    {
      propertyTable.hideSelected();
    }
  }

  /**********************************************************************************************************
   *  Unhide a property
   **********************************************************************************************************/

  private class RevealActionListener extends PropertyTableListener
  {
    public RevealActionListener(PropertyTable table)
    {
      super(table);
    }

    public void onActionPerformed(ActionEvent e)
    {
      // Opens the table's reveal dialog instead of acting on the current selection directly.
      propertyTable.revealRowDialog();
    }
  }
  
  /**********************************************************************************************************
  *  Set Selected Rows
  **********************************************************************************************************/

  private class ToggleActionListener extends PropertyTableListener
  {
    /**
     * true for the Enable button, false for Disable; passed unchanged to setSelected on every
     * click.
     */
    private boolean rowToggle;
    
    public ToggleActionListener(PropertyTable table, boolean toggle)
    {
      super(table);
      rowToggle = toggle;
    }

    public void onActionPerformed(ActionEvent e)
    {
      propertyTable.setSelected(rowToggle);
    }
  }
  
  /**********************************************************************************************************
  *  Toggle Selected Sub Tree
  **********************************************************************************************************/

  private class SubTreeToggleActionListener extends PropertyTableListener
  {
    /**
     * true for Enable Sub-Tree, false for Disable Sub-Tree; passed unchanged to toggleSubTree.
     */
    private boolean rowToggle;
    
    public SubTreeToggleActionListener(PropertyTable table, boolean toggle)
    {
      super(table);
      rowToggle = toggle;
    }
    
    public void onActionPerformed(ActionEvent e)
    {
      propertyTable.toggleSubTree(rowToggle);
    }
  }
  
  /**********************************************************************************************************
  *  Expand/Collapse All
  **********************************************************************************************************/
  
  private class ExpandAllActionListener extends PropertyTableListener
  {
    /**
     * true for Expand All, false for Collapse All.
     */
    private boolean rowExpand;
    
    public ExpandAllActionListener(PropertyTable table, boolean expand)
    {
      super(table);
      rowExpand = expand;
    }
    
    public void onActionPerformed(ActionEvent e)
    {
      propertyTable.expandAll(rowExpand);
    }
  }
  
  /**********************************************************************************************************
  *  Expand/Collapse Selected
  **********************************************************************************************************/
  
  private class ExpandSubTreeActionListener extends PropertyTableListener
  {
    /**
     * true for Expand Sub-Tree, false for Collapse Sub-Tree.
     */
    private boolean rowExpand;
    
    public ExpandSubTreeActionListener(PropertyTable table, boolean expand)
    {
      super(table);
      rowExpand = expand;
    }
    
    public void onActionPerformed(ActionEvent e)
    {
      propertyTable.expandSubTree(rowExpand);
    }
  }

  
  /**********************************************************************************************************
  *  Execute Property Tests
  **********************************************************************************************************/

  private class RunActionListener extends PropertyTableListener
  {
    public RunActionListener(PropertyTable table)
    {
      super(table);
    }

    public void onActionPerformed(ActionEvent e)
    {
      // Each click builds a fresh controller for its own dialog.
      HealthCheckController hcl = new HealthCheckController();
      // before creating RunDialog, determine if the user has system admin priviliges
      boolean isAdmin = ((Application.currentApplication().getUser()).isSystemAdministrator());
      // The flag is read from the current application's user at click time and set before the
      // controller is handed to the dialog.
      hcl.setUserAsAdmin(isAdmin);
      // Opens an 850 by 450 dialog titled Run with no standard buttons, given the controller and
      // the tests the table returns at this moment.
      RunDialog dialog = new RunDialog(RUN, 850, 450, true, Buttons.NONE, hcl, propertyTable.getTests());
      dialog.setVisible(true);
    }
  }

  
  /****************************************************************************
   * Add a new property
   ***************************************************************************/

  private class CreateActionListener extends PropertyTableListener
  {
    public CreateActionListener(PropertyTable table)
    {
      super(table);
    }

    public void onActionPerformed(ActionEvent e)
    {
      // The table itself adds the new property row.
      propertyTable.create();
    }
  }
  
  /****************************************************************************
   * Save properties
   ***************************************************************************/
  private class SaveActionListener implements ActionListener
  {
    /**
     * Its own manager reference, passed in by whoever creates the listener rather than read from
     * the module's field.
     */
    HealthCheckManager healthCheckManager = null;
    public SaveActionListener(HealthCheckManager healthCheckManager)
    {
      this.healthCheckManager = healthCheckManager;
    }

    public void onActionPerformed(ActionEvent e)
    {
      try
      {
        PropertyIOManager propertyIOManager = new PropertyIOManager(healthCheckManager);
        // Writes all properties through PropertyIOManager into a new temp file named with the
        // UserProperties prefix and the .properties suffix, then queues that file as a download.
        File tempFile = File.createTempFile("UserProperties", ".properties");
        OutputStream outStream = new FileOutputStream(tempFile);
      
        propertyIOManager.save(outStream);
      
        DownloadManager.queue(new FileDownload(tempFile, true));
      }
      catch(FileNotFoundException e1)
      {
        // Log the error to the console and present a popup window to the end-user
        e1.printStackTrace();
        // The download is only queued after save returns, so after either failure nothing is
        // offered to the user; both failures print the stack trace and show the same error dialog.
        Dialog error = new ErrorDialog("", ERROR_GENERATING_FILE);
        error.setVisible(true);
      }
      catch(IOException e1)
      {
        // Log the error to the console and present a popup window to the end-user
        e1.printStackTrace();
        Dialog error = new ErrorDialog("", ERROR_GENERATING_FILE);
        error.setVisible(true);
      }
    }
  }
  /****************************************************************************
   * Used to support property file loading
   ***************************************************************************/
  private class PropertyFileListener implements FileListener
  {
    /**
     * The manager that receives the loaded values and the table re-filled afterwards, both fixed
     * at construction.
     */
    HealthCheckManager healthCheckManager = null;
    PropertyTable propertyTable = null;
    
    public PropertyFileListener(HealthCheckManager healthCheckManager, PropertyTable propertyTable)
    {
      this.healthCheckManager = healthCheckManager;
      this.propertyTable = propertyTable;
    }
    
    public void filesUploaded(FileEvent e)
    {
      // Loads each uploaded file into the manager in list order and re-fills the table once, after
      // the last file. An exception from any file stops the loop, skips the refresh and shows an
      // error dialog; files earlier in the list have already been passed to load by then.
      List<IFile> files = e.getFiles();
      PropertyIOManager propertyIOManager = new PropertyIOManager(healthCheckManager);
      
      try
      {
        for(IFile file : files)
        {
          propertyIOManager.load(file.getInputStream());
        }
        // This will force the screen to refresh an bring in the new properties
        refreshTable(propertyTable);
      }
      catch(BaseException e1)
      {
        e1.printStackTrace();
        Dialog error = new ErrorDialog("", ERROR_GENERATING_FILE);
        error.setVisible(true);
      }
      catch (IOException e1)
      {
        e1.printStackTrace();
        Dialog error = new ErrorDialog("", ERROR_GENERATING_FILE);
        error.setVisible(true);
      }
    }

    /**
     * Cancel, error and per-upload notifications are ignored; only filesUploaded does any work.
     */
    @Override
    public void onCancel(FileEvent arg0)
    {
    }

    @Override
    public void onError(FileEvent arg0)
    {
    }

    @Override
    public void onUploaded(FileEvent arg0)
    {
    }
    
  }
}
