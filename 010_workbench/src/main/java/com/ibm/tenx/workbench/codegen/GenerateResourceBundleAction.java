/*
 * Processes the resource bundle property files in the META-INF directory, and also supplies
 * helpers for listing message keys. When run, it checks read-only mode and both configured
 * directories, then passes every file whose name starts with "ResourceBundle" to
 * PhraseDefinitionTable.augmentAndOrganize. The template and English bundles are always passed
 * even when absent. getKeys derives a sorted, duplicate-free list of label keys from repository
 * metadata, optionally merged with the keys already in the English bundle.
 */
package com.ibm.tenx.workbench.codegen;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.app.WebServiceMessages;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.DBMessages;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;
import com.ibm.tenx.workbench.i18n.PhraseDefinitionTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class GenerateResourceBundleAction
  extends Action
{

  /**
   * This fixed list of framework message classes is filled once by the static block, and
   * getFrameworkClasses returns this same list object.
   */
  private static final List<Class<?>> s_messageClasses;
  static
  {
    s_messageClasses = new ArrayList<Class<?>>();
    s_messageClasses.add(AppMessages.class);
    s_messageClasses.add(CoreMessages.class);
    s_messageClasses.add(DBMessages.class);
    s_messageClasses.add(MetadataMessages.class);
    s_messageClasses.add(UIMessages.class);
    s_messageClasses.add(WebServiceMessages.class);
  }

  public GenerateResourceBundleAction()
  {
    super(WorkbenchMessages.GENERATE_RESOURCE_BUNDLES);
  }

  @Override
  public void onActionPerformed(ActionEvent e)
  {
    // Each of the three checks shows a dialog and returns before any file is touched; the source
    // directory is required even though only META-INF is read below.
    if (Workbench.isReadOnly())
    {
      new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
      return;
    }

    if (WorkbenchProperties.getSourceDirectory() == null)
    {
      new MessageDialog(WorkbenchMessages.ERROR, WorkbenchMessages.SOURCE_DIRECTORY_NOT_SET).setVisible(true);
      return;
    }

    if (WorkbenchProperties.getMetaInfDirectory() == null)
    {
      new MessageDialog(WorkbenchMessages.ERROR, WorkbenchMessages.META_INF_DIRECTORY_NOT_SET).setVisible(true);
      return;
    }

    File metaInf = new File(WorkbenchProperties.getMetaInfDirectory());

    boolean foundTemplate = false;
    boolean foundEnglish = false;

    // Besides processing every ResourceBundle file, the loop records whether the template and
    // English bundles were among them, which decides the follow-up calls below.
    for (File f : metaInf.listFiles())
    {
      if (f.getName().startsWith("ResourceBundle"))
      {
        PhraseDefinitionTable.augmentAndOrganize(f);
      }
      
      if (f.getName().equals("ResourceBundle_template.properties"))
      {
        foundTemplate = true;
      }      
      if (f.getName().equals("ResourceBundle_en.properties"))
      {
        foundEnglish = true;
      }
    }

    // When a bundle is missing, augmentAndOrganize is still called with its not-yet-existing path.
    // For a directory holding only ResourceBundle_fr.properties, that gives three calls: fr, then
    // template, then en.
    if (!foundTemplate)
    {
      File f = new File(metaInf, "ResourceBundle_template.properties");
      PhraseDefinitionTable.augmentAndOrganize(f);      
    }
    if (!foundEnglish)
    {
      File f = new File(metaInf, "ResourceBundle_en.properties");
      PhraseDefinitionTable.augmentAndOrganize(f);      
    }

    MessageDialog success = new MessageDialog(WorkbenchMessages.GENERATE_RESOURCE_BUNDLES, WorkbenchMessages.DONE);
    success.setWidth(455);
    success.setVisible(true);
  }

  public static List<Class<?>> getFrameworkClasses()
  {
    return s_messageClasses;
  }

  /**
   * getKeys throws if either directory is unset, even when includeUnrecognizedKeys is false and no
   * file would be read.
   */
  public static List<String> getKeys(MetadataRepository repository, boolean includeUnrecognizedKeys)
  {
    if (WorkbenchProperties.getSourceDirectory() == null)
    {
      throw new BaseRuntimeException(WorkbenchMessages.SOURCE_DIRECTORY_NOT_SET);
    }

    if (WorkbenchProperties.getMetaInfDirectory() == null)
    {
      throw new BaseRuntimeException(WorkbenchMessages.META_INF_DIRECTORY_NOT_SET);
    }

    List<String> keys = new ArrayList<String>();

    for (EntityDefinition entityDefn : repository.getEntities())
    {
      // Keys are prefixed by the entity id. For id "Customer" with attribute "name", the keys are
      // Customer.name, Customer.plural and Customer.attributes.name with the suffixes label,
      // columnLabel, description, nullText and placeholder, plus one key per constrained value's
      // display.
      String entityId = entityDefn.getIdentifier().getId();
      String key = entityId + ".name";
      addKey(keys, key);
      key = entityId + ".plural";
      addKey(keys, key);

      for (AttributeDefinition attribute : entityDefn.getAttributes())
      {
        key = entityId + ".attributes." + attribute.getName() + ".label";
        addKey(keys, key);
        
        key = entityId + ".attributes." + attribute.getName() + ".columnLabel";
        addKey(keys, key);
        
        key = entityId + ".attributes." + attribute.getName() + ".description";
        addKey(keys, key);

        key = entityId + ".attributes." + attribute.getName() + ".nullText";
        addKey(keys, key);

        key = entityId + ".attributes." + attribute.getName() + ".placeholder";
        addKey(keys, key);

        for (ConstrainedValue cv : attribute.getConstrainedValues())
        {
          key = entityId + ".attributes." + attribute.getName() + "." + cv.getDisplay(false);
          addKey(keys, key);
        }
      }
      for (ActionDefinition actionDefn : entityDefn.getActions())
      {
        // Action keys use the action's own id with no entity prefix: ".label" if shown on forms
        // and ".tableLabel" if shown on tables, so an action shown on both yields two keys.
        if (actionDefn.shouldDisplayOnForms())
        {
          key = actionDefn.getIdentifier().getId() + ".label";
          addKey(keys, key);
        }
        if (actionDefn.shouldDisplayOnTables())
        {
          key = actionDefn.getIdentifier().getId() + ".tableLabel";
          addKey(keys, key);
        }
      }
    }
    
    // Keys present in the English bundle but not derived from metadata are appended; a missing
    // bundle file is ignored, leaving only the metadata keys, while other read errors are rethrown
    // unchecked.
    if (includeUnrecognizedKeys)
    {
      File metaInf = new File(WorkbenchProperties.getMetaInfDirectory());
      File propsFile = new File(metaInf, "ResourceBundle_en.properties");
      
      Properties props = new Properties();
      FileReader fr = null;
      BufferedReader br = null;
      try
      {
        fr = new FileReader(propsFile);
        br = new BufferedReader(fr);
        
        props.load(br);
      }
      catch (FileNotFoundException e)
      {
        //ignore
      }
      catch (IOException e)
      {
        throw new BaseRuntimeException(e);
      }
      finally
      {
        StreamUtil.close(br);
        StreamUtil.close(fr);
      }
      
      for (Object key : props.keySet())
      {
        if (!keys.contains(key))
        {
          keys.add((String)key);
        }
      }
    }

    // Sorting in natural String order makes the result independent of the order in which entities
    // and attributes were visited.
    Collections.sort(keys);

    return keys;
  }
  
  /**
   * The linear contains check keeps the list free of duplicates, for instance when two entities
   * declare actions with the same id.
   */
  private static void addKey(List<String> keys, String key)
  {
    if (!keys.contains(key))
    {
      keys.add(key);
    }
  }
}
