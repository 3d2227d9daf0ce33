package com.ibm.tenx.workbench.i18n;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.i18n.EnglishMessage;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.i18n.MessageManager;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.StreamUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.FileUtil;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.core.util.CopyrightUtil;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MessageClassDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.StateDefinition;
import com.ibm.tenx.db.metadata.StateTransitionDiagramDefinition;
import com.ibm.tenx.db.metadata.ValidatorDefinition;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.PromptDialog;
import com.ibm.tenx.ui.window.WindowEvent;
import com.ibm.tenx.ui.window.WindowListener;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;
import com.ibm.tenx.workbench.codegen.GenerateResourceBundleAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Table for viewing and editing the phrases of a message class, or of all
 * phrases in the resource bundle, and for keeping the resource bundle files
 * and the generated message class source in sync.
 */
public class PhraseDefinitionTable extends Table
{
  private static final String TEXT = "text";
  private static final String KEY = "key";
  private static final String COMMENT_MANAGED_MESSAGES = "# Managed Messages";
  private static final String COMMENT_VALIDATOR_MESSAGES = "# Validator Messages";

  private static final String MANAGED_KEY_SECTION_NAME = "Managed";

  private MessageClassDefinition _messageClass;
  private List<String> _prefixesToIgnore;
  private String _keyToUpdate;
  private List<String> _keysToDelete;

  private static final Logger s_log = Logger
      .getLogger(PhraseDefinitionTable.class);
  private static final String NEW_LINE = System.getProperty("line.separator");
  private static final String PROPS_FILE_NEW_LINE = "\\n\\" + NEW_LINE;

  /**
   * Edit phrases for a messageClass
   * 
   * @param messageClass
   */
  public PhraseDefinitionTable(MessageClassDefinition messageClass)
  {
    super(messageClass.getMetadataState() == MetadataState.TRANSIENT
        ? Table.Actions.NONE : Table.Actions.DEFAULT, true);
    _messageClass = messageClass;

    setSelectionSensitivity(Table.SelectionSensitivity.TEXT);

    if (messageClass.getMetadataState() == MetadataState.TRANSIENT)
    {
      addColumn(KEY, WorkbenchMessages.KEY);
      addColumn(TEXT, WorkbenchMessages.PHRASE);
      setSelectable(false);
    }
    else
    {
      addColumn(KEY, WorkbenchMessages.KEY, true);
      addColumn(TEXT, WorkbenchMessages.PHRASE);
      getCreateAction().setText(UIMessages.ADD.ellipsis());
    }

    addActionLeft(new GenerateResourceBundleAction());

    refresh();
  }

  /*
   * Header comment lines for resource bundle.
   */
  private static List<String> getHeaderCommentList(File propsFile)
  {
    List<String> headers = new ArrayList<String>();
    headers.add("# NLS_ENCODING=UTF-8");
    headers.add("# NLS_MESSAGEFORMAT_VAR");
    Locale locale = I18nUtil.getLocaleFromResourceFileName(propsFile.getName());
    headers.add(CopyrightUtil.getPropertiesDefaultCopyright());
    headers.add("# 10x resource bundle for \"" + locale.getDisplayName() + "\", "
        + "generated " + new Date());
    return headers;
  }

  private static StringBuilder getHeaderCommentText(File propsFile)
  {
    StringBuilder sb = new StringBuilder();
    for (String comment : getHeaderCommentList(propsFile))
    {
      sb.append(comment).append(NEW_LINE);
    }

    addOverrideInstructions(sb);
    return sb;
  }

  /**
   * Edit phrases that are not associatable with specific messageClass .
   * 
   * @param prefixesToIgnore
   */
  public PhraseDefinitionTable(List<String> prefixesToIgnore)
  {
    super(Table.Actions.DEFAULT, true);

    _prefixesToIgnore = prefixesToIgnore;

    addColumn(KEY, WorkbenchMessages.KEY, true);
    addColumn(TEXT, WorkbenchMessages.PHRASE);
    getCreateAction().setText(UIMessages.ADD.ellipsis());

    refresh();
  }

  @Override
  public void refresh()
  {
    setOrderBy(KEY);

    // TRANSIENT message classes have no resource bundles backing them
    if (_messageClass != null
        && _messageClass.getMetadataState() == MetadataState.TRANSIENT)
    {
      addFrameworkMessages();
    }
    else
    {
      Properties props = getResourceBundleProperties();
      List<String> keys = getKeys(props);
      List<TableRow> rows = new ArrayList<TableRow>();
      if (_messageClass != null)
      {
        String prefix = _messageClass.getClassName() + ".";
        int prefixLength = prefix.length();
        for (String key : keys)
        {
          DefaultTableRow row = new DefaultTableRow(key);
          row.setValue(KEY, key.substring(prefixLength));
          row.setValue(TEXT, props.get(key));
          rows.add(row);
        }
      }
      else
      { // ALL MESSAGE CLASSES
        for (String key : keys)
        {
          DefaultTableRow row = new DefaultTableRow(key);
          row.setValue(KEY, key);
          row.setValue(TEXT, props.get(key));
          rows.add(row);
        }
      }
      setRows(rows);
    }
  }

  // read the messages from the fields of the java message class itself
  @SuppressWarnings("rawtypes")
  private void addFrameworkMessages()
  {
    s_log.debug("addFrameworkMessages invoked");
    try
    {
      Class c = Class.forName(_messageClass.getClassName());
      List<TableRow> rows = new ArrayList<TableRow>();

      for (Field field : c.getDeclaredFields())
      {
        if (Message.class.isAssignableFrom(field.getType()))
        {
          try
          {
            // This field is a 10x message. Add it to the phrase table!
            Message msg = (Message) field.get(null);
            if (msg != null)
            {
              if (((Object) msg) instanceof EnglishMessage)
              {
                String key = c.getName() + "." + field.getName();
                DefaultTableRow row = new DefaultTableRow(key);
                row.setValue(KEY, field.getName());
                row.setValue(TEXT, ((EnglishMessage) (Object) msg).getText());
                rows.add(row);
              }
            }
          }
          catch (Throwable e)
          {
            //don't display field if we could not get the Message object
          }
        }
      }
      setRows(rows);
    }
    catch (ClassNotFoundException e)
    {
      showFatalError(e);
    }
  }

  @Override
  public Object create()
  {
    if (Workbench.isReadOnly())
    {
      new ErrorDialog(UIMessages.SORRY,
          WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
      return null;
    }

    if (_messageClass != null && _messageClass.getSource() != null)
    {
      new MessageDialog(UIMessages.SORRY,
          MetadataMessages.X_CANNOT_BE_MODIFIED_BECAUSE_ITS_INHERITED_FROM_Y
              .args(MetadataMessages.THIS_MESSAGE_CLASS,
                  _messageClass.getSource()))
            .setVisible(true);
      return null;
    }

    // clear any state left over from a failed edit attempts
    _keyToUpdate = null;
    _keysToDelete = null;

    StringField field = new StringField(null, true, 1000,
        StringField.EditorType.TEXT_AREA);
    field.setHeight(150);
    field.setPlaceholder(WorkbenchMessages.ENTER_PHRASE);

    PromptDialog prompt = new PromptDialog(WorkbenchMessages.ADD_PHRASE, field);
    prompt.setWidth(600);

    prompt.addListener(new WindowListener()
    {
      @Override
      public void windowClosed(WindowEvent e)
      {
        if (!e.isCancelled())
        {
          String text = (String) ((PromptDialog) e.getSource()).getValue();
          String key = StringUtil.createMessageIdentifier(text);
          try
          {
            savePhrase(key, text);
          }
          catch (BaseException ex)
          {
            new ErrorDialog(ex).setVisible(true);
          }
        }
      }
    });

    prompt.setVisible(true);

    return prompt;
  }

  @Override
  public void primaryHyperlinkClicked(TableRow row, TableColumn column)
  {
    // inherited message classes CANNOT be changed in the workbench
    if (_messageClass != null && _messageClass.getSource() != null)
    {
      new MessageDialog(UIMessages.SORRY,
          MetadataMessages.X_CANNOT_BE_MODIFIED_BECAUSE_ITS_INHERITED_FROM_Y
              .args(MetadataMessages.THIS_MESSAGE_CLASS,
                  _messageClass.getSource()))
            .setVisible(true);
      return;
    }

    // remember the row being edited and clear any pending deletes
    _keyToUpdate = row.getKey();
    _keysToDelete = null;

    StringField key = new StringField(null, true, 1000,
        StringField.EditorType.TEXT_BOX);
    if (_messageClass == null)
    {
      // the row key is the full key
      key.setValue(row.getKey());
    }
    else
    {
      // key without the class name prefix
      key.setValue((String) row.getValue(KEY));
    }
    StringField text = new StringField(null, true, 1000,
        StringField.EditorType.TEXT_AREA);
    text.setValue((String) row.getValue(TEXT));
    text.setHeight(200);
    text.setPlaceholder(WorkbenchMessages.ENTER_PHRASE);

    PromptDialog prompt = new PromptDialog(WorkbenchMessages.EDIT_PHRASE, key,
        text);
    prompt.setWidth(600);
    prompt.setHeight(400);

    prompt.addListener(new WindowListener()
    {
      @Override
      public void windowClosed(WindowEvent e)
      {
        if (!e.isCancelled())
        {
          try
          {
            savePhrase((String) ((PromptDialog) e.getSource()).getValue(0),
                (String) ((PromptDialog) e.getSource()).getValue(1));
          }
          catch (BaseException ex)
          {
            new ErrorDialog(ex).setVisible(true);
          }
        }
      }
    });

    prompt.setVisible(true);
  }

  private void savePhrase(String key, String text) throws BaseException
  {
    String fullKey = key;
    if (_messageClass != null && key != null)
    {
      fullKey = _messageClass.getClassName() + "." + key;
    }

    Properties props = new Properties();
    List<String> keysToDelete = null;

    if (_keyToUpdate == null && _keysToDelete != null
        && _keysToDelete.isEmpty() == false)
    {
      keysToDelete = _keysToDelete;
    }
    else
    {
      // IS MESSAGE KEY RENAMED
      boolean keyChanged = _keyToUpdate != null && fullKey != null
          && !_keyToUpdate.equals(fullKey);
      if (keyChanged)
      {
        keysToDelete = new ArrayList<String>();
        keysToDelete.add(_keyToUpdate);
      }
      if (key != null)
      {
        props.setProperty(fullKey, text);
      }
    }

    if (_keyToUpdate != null)
    {
      DefaultTableRow row = new DefaultTableRow(fullKey);
      row.setValue(KEY, key);
      row.setValue(TEXT, text);
      // If the finalized key hasn't changed, update the value. If it HAS
      // changed, remove the old row and then re-add it under the new key's
      // name.
      if (_keyToUpdate.equals(fullKey))
      {
        updateRow(row);
      }
      else
      {
        removeRow(_keyToUpdate);
        addRow(row);
      }
    }
    else if (key != null)
    {
      DefaultTableRow row = new DefaultTableRow(fullKey);
      row.setValue(KEY, key);
      row.setValue(TEXT, text);
      addRow(row);
    }

    // FIRST - regenerate the message class source
    if (_messageClass != null)
    {
      try
      {
        generateMessagesClass();
      }
      catch (BaseException e)
      {
        throw new BaseRuntimeException(e);
      }
    }

    // THEN - update the English resource bundle, and the other resource
    // bundles with empty text
    updateResourceBundle(Locale.ENGLISH, props, keysToDelete);
    if (fullKey != null)
    {
      props.setProperty(fullKey, "");
    }
    File metaInf = new File(WorkbenchProperties.getMetaInfDirectory());
    List<Locale> locales = new ArrayList<Locale>();
    TranslationTable.populateResourceBundleLocales(metaInf, locales);
    locales.add(new Locale("template"));
    locales.remove(Locale.ENGLISH);
    for (Locale locale : locales)
    {
      updateResourceBundle(locale, props, keysToDelete);
    }
  }

  /**
   * Writes new or changed messages to the resource bundle of the given locale
   * and removes the messages with the given keys.
   *
   * @param locale
   * @param propsToAddOrUpdate new/changed messages
   * @param keysToDelete keys of messages to delete
   * @throws BaseException if there was a problem saving the message
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static void updateResourceBundle(Locale locale,
      Properties propsToAddOrUpdate, List<String> keysToDelete)
      throws BaseException
  {
    if (WorkbenchProperties.getSourceDirectory() == null)
    {
      throw new BaseException(WorkbenchMessages.SOURCE_DIRECTORY_NOT_SET);
    }
    if (WorkbenchProperties.getMetaInfDirectory() == null)
    {
      throw new BaseException(WorkbenchMessages.META_INF_DIRECTORY_NOT_SET);
    }

    boolean isTemplateResourceBundle = locale.getLanguage().equals("template");

    File metaInf = new File(WorkbenchProperties.getMetaInfDirectory());
    File propsFile = new File(metaInf,
        "ResourceBundle_" + locale.getLanguage() + ".properties");

    List<String> keysAddedOrUpdated = new ArrayList<String>();
    StringBuilder sb = new StringBuilder();

    if (propsFile.exists())
    {
      Reader fr = null;
      BufferedReader br = null;
      try
      {
        fr = new InputStreamReader(new FileInputStream(propsFile), "UTF-8");
        br = new BufferedReader(fr);

        // SKIP LEADING BLANK LINES IN EXISTING FILE
        String line = br.readLine();
        while (line != null)
        {
          line = line.trim();
          if (line.length() > 0)
          {
            break;
          }
          line = br.readLine();
        }

        while (line != null)
        {
          line = line.trim();
          boolean addLine = true;
          String fullLine = line;

          if (!line.startsWith("#"))
          {
            while (line.endsWith("\\"))
            {
              fullLine += NEW_LINE;
              line = br.readLine();
              if (line == null)
              {
                break;
              }
              fullLine += line.trim();
            }

            int index = fullLine.indexOf("=");
            if (index != -1)
            {
              String key = fullLine.substring(0, index);
              key = key.trim();

              if (keysToDelete != null)
              {
                addLine = !keysToDelete.contains(key);
              }

              if (propsToAddOrUpdate != null)
              {
                String text = propsToAddOrUpdate.getProperty(key);
                if (text != null)
                {
                  text = text.trim();
                  if (text.length() > 0)
                  {
                    text = StringUtil.replace(text, "\n", PROPS_FILE_NEW_LINE);
                  }
                  fullLine = StringUtil.replace(key, " ", "\\ ") + "=" + text;
                  keysAddedOrUpdated.add(key);
                }
              }

              if (isTemplateResourceBundle)
              {
                fullLine = fullLine.substring(0, index + 1);
              }
            }
          }

          if (addLine)
          {
            if (sb.length() > 0)
            {
              sb.append(NEW_LINE);
            }
            sb.append(fullLine);
          }

          line = br.readLine();
        }
      }
      catch (FileNotFoundException e)
      {
        throw new BaseRuntimeException(e);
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
    }

    if (propsToAddOrUpdate != null)
    {
      List keys = new ArrayList(propsToAddOrUpdate.keySet());
      Collections.sort(keys);

      for (Object key : keys)
      {
        if (!keysAddedOrUpdated.contains(key))
        {
          if (sb.length() > 0)
          {
            sb.append(NEW_LINE);
          }
          String text = propsToAddOrUpdate.getProperty((String) key);
          if (text == null)
          {
            text = "";
          }
          else
          {
            text = text.trim();
            text = StringUtil.replace(text, "\n", PROPS_FILE_NEW_LINE);
          }
          sb.append(
              StringUtil.replace((String) key, " ", "\\ ") + "=" + text);
        }
      }
    }

    try
    {
      FileUtil.write(propsFile, sb.toString(), "UTF-8", true);
    }
    catch (BaseException e)
    {
      throw new BaseRuntimeException(e);
    }

    // rebuild the file with its header and its messages grouped in sections
    augmentAndOrganize(propsFile);

    // update the texts known to the message manager
    MessageManager msgMgr = Message.getMessageManager();
    if (propsToAddOrUpdate != null)
    {
      for (Object key : propsToAddOrUpdate.keySet())
      {
        Message msg = new Message((String) key);
        String text = propsToAddOrUpdate.getProperty((String) key);
        if (text != null && text.length() > 0)
        {
          msgMgr.setText(msg, locale, text);
        }
      }
    }
  }

  private static Map<String, String> getManagedKeyMap()
  {
    Map<String, String> map = new HashMap<String, String>();
    SystemProperties systemProperties = null;

    systemProperties = MetadataManager.getInstance().getProperties();
    if (systemProperties == null)
    {
      throw new BaseRuntimeException(
          "Unable to fetch default system properties");
    }

    map.put("NONE", systemProperties.getDefaultNullText());
    return map;
  }

  public static void augmentAndOrganize(File propsFile)
  {
    s_log.debug(
        String.format("augmentAndOrganize invoked for '%s'", propsFile.getName()));

    StringBuilder propsFileContentBuilder = new StringBuilder();

    // add header text
    propsFileContentBuilder.append(getHeaderCommentText(propsFile));

    Map<String, PropertiesSection> sectionsByPrefix = new HashMap<String, PropertiesSection>();
    List<String> managedComments = new ArrayList<String>();

    // Step 1. Build the sections and their comments from the metadata
    // repository and the message classes
    s_log.debug("augmentAndOrganize - STEP 1");
    buildSectionsAndManagedComments(sectionsByPrefix, managedComments);
    // the header text holds the override instructions, so their lines in the existing file
    // are not copied again
    StringBuilder instructions = new StringBuilder();
    addOverrideInstructions(instructions);
    for (String comment : instructions.toString().split(NEW_LINE))
    {
      managedComments.add(comment.trim());
    }

    // Step 2. Copy the unrecognized lines of the existing file and sort the
    // recognized keys into their sections
    s_log.debug("augmentAndOrganize - STEP 2");
    if (propsFile.exists())
    {
      s_log.debug(String.format("existing properties file found:  '%s'",
          propsFile.getName()));
      processUnrecognizedPropertyKeys(propsFile, sectionsByPrefix,
          managedComments, propsFileContentBuilder);
    }

    // Step 3. Write out the sections, using the metadata repository
    // definitions for the keys
    s_log.debug("augmentAndOrganize - STEP 3");
    processRecognizedPropertyKeys(propsFile, sectionsByPrefix,
        propsFileContentBuilder);

    try
    {
      // Step 4. Write back out to disk
      s_log.debug("augmentAndOrganize - STEP 4");
      FileUtil.write(propsFile, propsFileContentBuilder.toString(), "UTF-8",
          true);
    }
    catch (BaseException e)
    {
      throw new BaseRuntimeException(e);
    }
  }
  
  private static void addOverrideInstructions(StringBuilder propsFileContentBuilder)
  {
    propsFileContentBuilder.append(NEW_LINE).append(NEW_LINE);
    propsFileContentBuilder.append("# You can override 10x platform strings by having a message in your own resource bundles with the same key as that of the 10x platform ").append(NEW_LINE);
    propsFileContentBuilder.append("# message you want to override.").append(NEW_LINE);
    propsFileContentBuilder.append(NEW_LINE);
    
    propsFileContentBuilder.append("# 10x messages comes with translated resource bundle files. Being a platform, translations have been made for most common scenarios ").append(NEW_LINE);
    propsFileContentBuilder.append("# where messages have arguments coming from consuming application metadata. Below messages having argument may have gender sensitivity problem ").append(NEW_LINE);
    propsFileContentBuilder.append("# when translated in language like French.").append(NEW_LINE);
    propsFileContentBuilder.append("# It is recommended to validate these messages during your TVT cycle.").append(NEW_LINE);
    propsFileContentBuilder.append("# In case translated text is grammatically incorrect, one can override these messages as the example below").append(NEW_LINE);
    propsFileContentBuilder.append("# 10x message:").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.UIMessages.CREATE_A_NEW_X=Create a New {0}").append(NEW_LINE);
    propsFileContentBuilder.append(NEW_LINE);
    propsFileContentBuilder.append("# Suppose for French you have incorrectly translated text because of the argument gender (new have different translation").append(NEW_LINE);
    propsFileContentBuilder.append("# based on what exactly the argument is).").append(NEW_LINE);
    propsFileContentBuilder.append(NEW_LINE);
    propsFileContentBuilder.append("# You can override this with the specific argument value by adding additional messages to your resource bundles.").append(NEW_LINE);
    propsFileContentBuilder.append("# A) If the argument can only have one possible value").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.UIMessages.CREATE_A_NEW_X=Create a New Ticket (with {0} as Ticket)").append(NEW_LINE);
    propsFileContentBuilder.append("# B) If the argument can have multiple values").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.UIMessages.CREATE_A_NEW_X_TICKET=Create a New Ticket").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.UIMessages.CREATE_A_NEW_X_USER=Create a New User").append(NEW_LINE);
    propsFileContentBuilder.append("#       etc...").append(NEW_LINE);
    propsFileContentBuilder.append(NEW_LINE);
    propsFileContentBuilder.append("# List of 10x Gender sensitive Messages:").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.app.AppMessages.ALL_X").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.app.AppMessages.ENTITY_X_NOT_FOUND").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.app.AppMessages.NEW_X_CREATED").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.app.AppMessages.NO_X_FOUND").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.app.AppMessages.UNIQUENESS_CONSTRAINT_VIOLATION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.app.AppMessages.SORRY_NOT_AUTHORIZED").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.CoreMessages.NEW_OBJECT").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.CoreMessages.THIS_X_CANNOT_BE_DELETED").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.MetadataMessages.CREATED_BY_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.MetadataMessages.CREATION_DATE_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.MetadataMessages.INITIAL_STATE_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.MetadataMessages.MODIFIED_BY_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.UIMessages.ALL_OBJECTS").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.UIMessages.CREATE_A_NEW_X").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.UIMessages.EDIT_IN_PROGRESS_WARNING").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.UIMessages.NO_SUCH_OBJECT_EXPLANATION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.UIMessages.OPTIMISTIC_CONCURRENCY_EXPLANATION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.ACTION_OUTPUT_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.AVAILABLE_ACTIONS_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.CREATE_OUTPUT_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.DELETE_OUTPUT_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.NO_AVAILABLE_ACTIONS_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.NO_DESCRIPTION_OF_THIS_X_IS_AVAILABLE").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.NO_UPDATE_OR_DELETE_SERVICES_ARE_AVAILABLE_FOR_THIS_X").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.OTHER_ACTIONS_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.READ_OUTPUT_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.THE_FOLLOWING_ACTIONS_ARE_NOT_VALID_FOR_THIS_X").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.UPDATE_OUTPUT_DESCRIPTION").append(NEW_LINE);
    propsFileContentBuilder.append("# \t\tcom.ibm.tenx.ui.WebServiceMessages.THE_FOLLOWING_SERVICES_ARE_AVAILABLE_FOR_THIS_X").append(NEW_LINE);
  }

  @SuppressWarnings({
    "rawtypes",
    "unchecked"
  })
  private static void processRecognizedPropertyKeys(File propsFile,
      Map<String, PropertiesSection> sectionsByPrefix,
      StringBuilder propsFileContentBuilder)
  {
    boolean isEnglishResourceBundle = propsFile.getName()
        .equals("ResourceBundle_en.properties");
    boolean isTemplateResourceBundle = propsFile.getName()
        .equals("ResourceBundle_template.properties");
    PropertiesSection section;
    Properties props;

    // Output Managed Messages
    section = sectionsByPrefix.get(MANAGED_KEY_SECTION_NAME);
    props = section.getProperties();

    propsFileContentBuilder.append(NEW_LINE).append(NEW_LINE);
    propsFileContentBuilder.append(COMMENT_MANAGED_MESSAGES);

    // English texts come from the system properties, others from the file
    String managedValue = "";
    Map<String, String> managedKeys = getManagedKeyMap();
    for(String key : managedKeys.keySet())
    {
      if (isEnglishResourceBundle)
      {
        managedValue = managedKeys.get(key);
      }
      else
      {
        managedValue = props.getProperty(key, "");
      }

      append(propsFileContentBuilder, key, managedValue);
    }

    // Output MessageClassDefinition Messages
    List<MessageClassDefinition> messageClasses = Workbench
        .getMetadataRepository().getMessageClasses();
    Collections.sort(messageClasses);
    for (MessageClassDefinition messageClass : messageClasses)
    {
      String prefix = messageClass.getClassName() + ".";
      section = sectionsByPrefix.get(prefix);
      props = section.getProperties();

      s_log.debug(String.format("Processing MessageClassDefinition '%s'",
          messageClass.getClassName()));

      if (props.isEmpty())
      {
        continue;
      }

      if (propsFileContentBuilder.length() > 0)
      {
        propsFileContentBuilder.append(NEW_LINE).append(NEW_LINE);
      }

      propsFileContentBuilder.append(section.getComment());
      List keys = new ArrayList(props.keySet());
      Collections.sort(keys);

      for (Object key : keys)
      {
        if (isTemplateResourceBundle)
        {
          append(propsFileContentBuilder, (String) key, "");
        }
        else
        {
          String text = props.getProperty((String) key);
          append(propsFileContentBuilder, (String) key, text);
        }
      }
    }

    // Output Validator Messages
    List<ValidatorDefinition> validators = Workbench.getMetadataRepository()
        .getValidators();
    if (!validators.isEmpty())
    {
      propsFileContentBuilder.append(NEW_LINE).append(NEW_LINE);
      propsFileContentBuilder.append(COMMENT_VALIDATOR_MESSAGES);
      for (ValidatorDefinition validatorDefn : validators)
      {
        section = sectionsByPrefix.get("validator.");
        props = section.getProperties();

        String fullKey = validatorDefn.getIdentifier().getId() + ".errorMsg";
        String text = getText(props, fullKey, validatorDefn.getErrorMessage(null, null, false),
            isEnglishResourceBundle);
        append(propsFileContentBuilder, fullKey, text);
      }
    }

    // Output Entity Messages
    List<EntityDefinition> entities = Workbench.getMetadataRepository()
        .getEntities();
    Collections.sort(entities);
    for (EntityDefinition entityDefn : entities)
    {
      String entityId = entityDefn.getIdentifier().getId();
      String prefix = entityId + ".";
      section = sectionsByPrefix.get(prefix);
      props = section.getProperties();

      propsFileContentBuilder.append(NEW_LINE).append(NEW_LINE);
      propsFileContentBuilder.append("# ").append(entityDefn.getName())
          .append(" Messages (")
            .append(entityDefn.getClassName()).append(")");

      String fullKey = entityId + ".name";
      String text = getText(props, fullKey, entityDefn.getName(false),
          isEnglishResourceBundle);
      append(propsFileContentBuilder, fullKey, text);

      fullKey = entityId + ".plural";
      text = getText(props, fullKey, entityDefn.getPlural(false),
          isEnglishResourceBundle);
      append(propsFileContentBuilder, fullKey, text);

      fullKey = entityId + ".description";
      text = getText(props, fullKey, entityDefn.getDescription(false),
          isEnglishResourceBundle);
      append(propsFileContentBuilder, fullKey, text);

      String keyPrefix = entityId + ".attributes.";
      for (AttributeDefinition attribute : entityDefn.getAttributes())
      {
        appendAttribute(propsFileContentBuilder, attribute,
            props, keyPrefix, isEnglishResourceBundle, false);
      }

      // for lifecycle states
      StateTransitionDiagramDefinition stateTransition = entityDefn
          .getStateTransitionDiagram();
      if (stateTransition != null)
      {
        for (StateDefinition stateDefn : stateTransition.getStates())
        {
          fullKey = entityDefn.getIdentifier().getId() + ".states."
              + stateDefn.getName(false) + ".name";
          text = getText(props, fullKey, stateDefn.getName(false),
              isEnglishResourceBundle);
          append(propsFileContentBuilder, fullKey, text);
        }
      }

      // for entity actions
      for (ActionDefinition actionDefn : entityDefn.getActions())
      {
        if (actionDefn.shouldDisplayOnForms())
        {
          fullKey = actionDefn.getIdentifier().getId() + ".label";
          text = getText(props, fullKey, actionDefn.getFormLabel(false),
              isEnglishResourceBundle);
          append(propsFileContentBuilder, fullKey, text);
        }
        if (actionDefn.shouldDisplayOnTables())
        {
          fullKey = actionDefn.getIdentifier().getId() + ".tableLabel";
          text = getText(props, fullKey, actionDefn.getTableLabel(false),
              isEnglishResourceBundle);
          append(propsFileContentBuilder, fullKey, text);
        }

        fullKey = actionDefn.getIdentifier().getId() + ".name";
        text = getText(props, fullKey, actionDefn.getName(false),
            isEnglishResourceBundle);
        append(propsFileContentBuilder, fullKey, text);

        fullKey = actionDefn.getIdentifier().getId() + ".description";
        text = getText(props, fullKey, actionDefn.getDescription(false),
            isEnglishResourceBundle);
        append(propsFileContentBuilder, fullKey, text);

        fullKey = actionDefn.getIdentifier().getId()
            + ".preconditionDescription";
        text = getText(props, fullKey,
            actionDefn.getPreconditionDescription(false),
            isEnglishResourceBundle);
        append(propsFileContentBuilder, fullKey, text);

        fullKey = actionDefn.getIdentifier().getId() + ".responseDescription";
        text = getText(props, fullKey,
            actionDefn.getResponseDescription(false),
            isEnglishResourceBundle);
        append(propsFileContentBuilder, fullKey, text);

        fullKey = actionDefn.getIdentifier().getId() + ".securityDescription";
        text = getText(props, fullKey,
            actionDefn.getSecurityDescription(false),
            isEnglishResourceBundle);
        append(propsFileContentBuilder, fullKey, text);

        // for action parameters
        keyPrefix = actionDefn.getIdentifier().getId() + ".inputs.";
        for (Attribute input : actionDefn.getInputsInOrder(true))
        {
          // process the attribute as a service parameter
          // vs an entity attribute
          appendAttribute(propsFileContentBuilder, input, props,
              keyPrefix, isEnglishResourceBundle, true);
        }
      }

      // For entity services
      for (OperationDefinition serviceDefn : entityDefn.getServices())
      {
        fullKey = serviceDefn.getIdentifier().getId() + ".name";
        text = getText(props, fullKey, serviceDefn.getName(false),
            isEnglishResourceBundle);
        append(propsFileContentBuilder, fullKey, text);

        fullKey = serviceDefn.getIdentifier().getId() + ".description";
        text = getText(props, fullKey, serviceDefn.getDescription(false),
            isEnglishResourceBundle);
        append(propsFileContentBuilder, fullKey, text);

        fullKey = serviceDefn.getIdentifier().getId()
            + ".preconditionDescription";
        text = getText(props, fullKey,
            serviceDefn.getPreconditionDescription(false),
            isEnglishResourceBundle);
        append(propsFileContentBuilder, fullKey, text);

        fullKey = serviceDefn.getIdentifier().getId() + ".responseDescription";
        text = getText(props, fullKey,
            serviceDefn.getResponseDescription(false),
            isEnglishResourceBundle);
        append(propsFileContentBuilder, fullKey, text);

        fullKey = serviceDefn.getIdentifier().getId()
            + ".securityDescription";
        text = getText(props, fullKey,
            serviceDefn.getSecurityDescription(false),
            isEnglishResourceBundle);
        append(propsFileContentBuilder, fullKey, text);

        // for service parameters
        keyPrefix = serviceDefn.getIdentifier().getId() + ".inputs.";
        for (Attribute input : serviceDefn.getInputsInOrder(true))
        {
          // process the attribute as a service parameter
          // vs an entity attribute
          appendAttribute(propsFileContentBuilder, input, props,
              keyPrefix, isEnglishResourceBundle, true);
        }
      }
    }
    
    //10x Overrides
    for (Class<?> c : GenerateResourceBundleAction.getFrameworkClasses())
    {
      String prefix = c.getName() + ".";
      section = sectionsByPrefix.get(prefix);

      // skip classes that have no section
      if (section == null)
      {
        continue;
      }

      props = section.getProperties();
      
      if (props.isEmpty())
      {
        continue;
      }

      propsFileContentBuilder.append(NEW_LINE).append(NEW_LINE);
      propsFileContentBuilder.append("# ").append(c.getSimpleName() + " Messages (10x Overrides)");

      List<String> keys = new ArrayList<String>();
      for (Object key : props.keySet())
      {
        keys.add((String) key);
      }
      Collections.sort(keys);

      for (String fullKey : keys)
      {
        String text = props.getProperty(fullKey);
        append(propsFileContentBuilder, fullKey, text);
      }
    }
  }

  private static void processUnrecognizedPropertyKeys(File propsFile,
      Map<String, PropertiesSection> sectionsByPrefix, List<String> managedComments,
      StringBuilder propsFileContentBuilder)
  {
    List<String> headerCommentList = getHeaderCommentList(propsFile);
    Reader fr = null;
    BufferedReader br = null;
    try
    {
      fr = new InputStreamReader(new FileInputStream(propsFile), "UTF-8");
      br = new BufferedReader(fr);

      String line = br.readLine();
      // Used to suppress multiple empty lines in a row in the file
      boolean lastLineAddedWasBlank = false;
      while (line != null)
      {
        line = line.trim();
        boolean addLine = true;
        String fullLine = line;

        if (line.length() == 0)
        {
          // blank lines are kept
        }
        else if (managedComments.contains(line))
        {
          addLine = false;
        }
        else if (line.startsWith("#"))
        {
          for (String item : headerCommentList)
          {
            // Don't reuse copyright or other standard header comments; we
            // will put new ones in.
            if (line.startsWith(item) || (item.length() >= 10
                && line.startsWith(item.substring(0, Math.min(item.length(), 10)))))
            {
              addLine = false;
            }
          }
        }
        else
        {
          // a line ending with \ is continued on the next line, so join
          // them into one message, e.g.
          // A message that is written in multiple lines = The \
          // quick brown fox.
          while (line.endsWith("\\"))
          {
            fullLine += NEW_LINE;
            line = br.readLine();
            if (line == null)
            {
              break;
            }
            fullLine += line.trim();
          }

          List<String> prefixes = new ArrayList<String>(sectionsByPrefix.keySet());
          for (String prefix : prefixes)
          {
            if (prefix.equals(MANAGED_KEY_SECTION_NAME))
            {
              for(String key : getManagedKeyMap().keySet())
              {
                if (fullLine.startsWith(key))
                {
                  int index = fullLine.indexOf("=");
                  String value = fullLine.substring(index + 1);

                  sectionsByPrefix.get(prefix).put(fullLine.substring(0, index), value);
                  addLine = false;

                  // break from for - we cant double define a key
                  break;
                }
              }
            }
            else
            {
              if (fullLine.startsWith(prefix))
              {
                int index = fullLine.indexOf("=");

                String key = fullLine.substring(0, index);
                key = StringUtil.replace(key, "\\ ", " ");

                String value = fullLine.substring(index + 1);

                sectionsByPrefix.get(prefix).put(key, value);                  
                addLine = false;

                // break from for - we cant double define a key
                break;
              }
            }
          }
        }

        // Add line to propsFileContentBuilder, unless it was a duplicate line.
        if (addLine)
        {
          // Don't write two empty lines in a row.
          if (!lastLineAddedWasBlank || fullLine.length() != 0)
          {
            if (propsFileContentBuilder.length() > 0)
            {
              propsFileContentBuilder.append(NEW_LINE);
            }

            propsFileContentBuilder.append(fullLine);
          }
          lastLineAddedWasBlank = fullLine.length() == 0;
        }

        // read next line
        line = br.readLine();
      }
    }
    catch (FileNotFoundException e)
    {
      throw new BaseRuntimeException(e);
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

  }

  private static void buildSectionsAndManagedComments(
      Map<String, PropertiesSection> sectionsByPrefix, List<String> managedComments)
  {
    sectionsByPrefix.put(MANAGED_KEY_SECTION_NAME, new PropertiesSection(COMMENT_MANAGED_MESSAGES));
    managedComments.add(COMMENT_MANAGED_MESSAGES);

    // FIRST - ADD MESSAGE CLASS DEFINITION MESSAGES
    for (MessageClassDefinition messageClass : Workbench.getMetadataRepository()
        .getMessageClasses())
    {
      s_log.debug(String.format("Adding MessageClassDefinition for '%s'",
          messageClass.getClassName()));

      String prefix = messageClass.getClassName() + ".";
      String comment = "# " + StringUtil.createLabel(messageClass.getName());
      sectionsByPrefix.put(prefix, new PropertiesSection(comment));

      Class<?> c = null;
      try
      {
        c = Class.forName(messageClass.getClassName());
        for (Field field : c.getDeclaredFields())
        {
          if (Message.class.isAssignableFrom(field.getType()))
          {
            try
            {
              Message msg = (Message) field.get(null);
              if (msg != null)
              {
                sectionsByPrefix.get(prefix).put(msg.getKey(), msg.translate(Locale.ENGLISH));
              }
            }
            catch (Throwable e)
            {
              //don't display field if we could not get the Message object
            }
          }
        }
      }
      catch (ClassNotFoundException e)
      {
        s_log.debug(
            "Warning: Java message class file could not be located for " + messageClass.getClassName());
      }
      managedComments.add(comment);
    }

    // ADD 10X MESSAGE CLASS OVERRIDES
    for (Class<?> c : GenerateResourceBundleAction.getFrameworkClasses())
    {
      s_log.debug(String.format("Adding Framework class '%s'", c.getName()));

      String prefix = c.getName() + ".";
      String comment = "# " + StringUtil.createLabel(c.getSimpleName());
      sectionsByPrefix.put(prefix, new PropertiesSection(comment));
      managedComments.add(comment);
    }

    // SECOND - ADD VALIDATOR MESSAGES
    sectionsByPrefix.put("validator.",
        new PropertiesSection(COMMENT_VALIDATOR_MESSAGES));
    managedComments.add(COMMENT_VALIDATOR_MESSAGES);

    // LAST - ADD ENTITY MESSAGES
    for (EntityDefinition entityDefn : Workbench.getMetadataRepository()
        .getEntities())
    {
      String entityId = entityDefn.getIdentifier().getId();
      String prefix = entityId + ".";
      String comment = new StringBuilder("# ").append(entityDefn.getName())
          .append(" Messages (")
          .append(entityDefn.getClassName()).append(")").toString();

      // setup the key/section mappings and comments which help in 
      // merging existing resource bundles together
      sectionsByPrefix.put(prefix, new PropertiesSection(comment));
      managedComments.add(comment);
    }
  }

  /**
   * Add common attribute information if the attribute is not derived.
   * 
   * @param sb
   * @param attribute
   * @param props
   * @param keyPrefix
   * @param isEnglishResourceBundle
   * @param forService
   */
  private static void appendAttribute(StringBuilder sb, Attribute attribute,
      Properties props, String keyPrefix, boolean isEnglishResourceBundle,
      boolean forService)
  {
    if (attribute.isDerived())
    {
      return;
    }

    AttributeDefinition attributeDefn = AttributeDefinition.toDefinition(attribute);

    // Used for both entity attributes and action parameters
    String fullKey = keyPrefix + attributeDefn.getName() + ".label";
    String text = getText(props, fullKey,
        attributeDefn.getLabel(false), isEnglishResourceBundle);
    append(sb, fullKey, text);

    // This is only used for entity attributes
    if (!forService)
    {
      fullKey = keyPrefix + attributeDefn.getName() + ".columnLabel";
      text = getText(props, fullKey,
          attributeDefn.getColumnLabel(false),
          isEnglishResourceBundle);
      append(sb, fullKey, text);
    }

    fullKey = keyPrefix + attributeDefn.getName() + ".description";
    text = getText(props, fullKey,
        attributeDefn.getDescription(false), isEnglishResourceBundle);
    append(sb, fullKey, text);

    // This is only used for entity attributes
    if (!forService)
    {
      fullKey = keyPrefix + attributeDefn.getName() + ".nullText";
      text = getText(props, fullKey, attributeDefn.getNullText(false),
          isEnglishResourceBundle);
      append(sb, fullKey, text);
    }

    fullKey = keyPrefix + attributeDefn.getName() + ".placeholder";
    text = getText(props, fullKey, attributeDefn.getPlaceholder(false),
        isEnglishResourceBundle);
    append(sb, fullKey, text);

    for (ConstrainedValue cv : attributeDefn.getConstrainedValues())
    {
      fullKey = keyPrefix + attributeDefn.getName() + "." + cv.getDisplay(false);
      text = getText(props, fullKey, cv.getDisplay(false),
          isEnglishResourceBundle);
      append(sb, fullKey, text);
    }

    for (ValidatorDefinition validatorDefn : attributeDefn
        .getValidatorDefinitions())
    {
      fullKey = validatorDefn.getIdentifier().getId() + ".errorMsg";
      text = getText(props, fullKey,
          validatorDefn.getErrorMessage(null, null, false),
          isEnglishResourceBundle);
      append(sb, fullKey, text);
    }
  }

  /**
   * Appends a line, e.g.
   * 
   * com.x.y.MyName.name=My Name
   */
  private static void append(StringBuilder sb, String fullKey,
      String text)
  {
    sb.append(NEW_LINE).append(StringUtil.replace(fullKey, " ", "\\ ")).append("=")
        .append(StringUtil.toString(text, true, false, true));
  }

  private static String getText(Properties props, String key,
      String englishValue, boolean isEnglishResourceBundle)
  {
    String value = StringUtil.toString(props.getProperty(key), true, false, true);
    if (isEnglishResourceBundle)
    {
      value = StringUtil.toString(englishValue, true, false, true);
    }
    return value;
  }

  @Override
  public TableData fetch(TableDataRequest request) throws BaseException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public TableData fetch(List<String> keys)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void delete() throws BaseException
  {
    // inherited message classes CANNOT be changed in the workbench
    if (_messageClass != null && _messageClass.getSource() != null)
    {
      new MessageDialog(UIMessages.SORRY,
          MetadataMessages.X_CANNOT_BE_MODIFIED_BECAUSE_ITS_INHERITED_FROM_Y
              .args(MetadataMessages.THIS_MESSAGE_CLASS,
                  _messageClass.getSource()))
            .setVisible(true);
      return;
    }

    // clear any state left over from a failed edit attempts
    _keyToUpdate = null;
    _keysToDelete = getSelectedKeys();

    for (String keyToDelete : _keysToDelete)
    {
      // remove the deleted rows from the table before saving
      removeRow(keyToDelete);
    }
    savePhrase(null, null);
    _keysToDelete = null;
  }

  private void generateMessagesClass() throws BaseException
  {
    if (_messageClass.getSource() != null)
    {
      throw new BaseRuntimeException();
    }
    StringBuilder sb = new StringBuilder();

    String simpleClassName = ClassUtil.getSimpleName(_messageClass.getClassName());
    String packageName = ClassUtil.getPackageName(_messageClass.getClassName());
    String name = _messageClass.getName();
    String superclassName = _messageClass.getSuperclassName();

    sb.append(SystemProperties.getInstance().getDefaultCopyright()).append(NEW_LINE);

    if (packageName != null)
    {
      sb.append("package ").append(packageName).append(";").append(NEW_LINE);
      sb.append(NEW_LINE);
    }
    sb.append("import ").append(Message.class.getName()).append(";").append(NEW_LINE);
    sb.append(NEW_LINE);
    sb.append("/**").append(NEW_LINE);
    sb.append(" * ").append(name).append(NEW_LINE);
    sb.append(" *").append(NEW_LINE);
    sb.append(" * NOTE: This class was automatically generated.  "
        + "Do not edit by hand!").append(NEW_LINE);
    sb.append(" */").append(NEW_LINE);
    sb.append("@SuppressWarnings(\"nls\")").append(NEW_LINE);
    sb.append("public class " + simpleClassName);
    if (superclassName == null)
    {
      sb.append(" extends Object").append(NEW_LINE);
    }
    else
    {
      sb.append(" extends ").append(superclassName).append(NEW_LINE);
    }
    sb.append("{").append(NEW_LINE);

    List<String> keys = new ArrayList<String>();
    for (TableRow row : getAllRows())
    {
      keys.add(row.getValue(KEY).toString());
    }
    String prefix = _messageClass.getClassName() + ".";
    for (String key : keys)
    {
      String variableName = StringUtil.createMessageIdentifier(key);

      sb.append("    public static final Message ").append(variableName)
          .append(" = new Message(\"")
          .append(prefix + key).append("\");").append(NEW_LINE);
    }

    sb.append(NEW_LINE);
    sb.append("    private " + simpleClassName + "()").append(NEW_LINE);
    sb.append("    {").append(NEW_LINE);
    sb.append("        super();").append(NEW_LINE);
    sb.append("    }").append(NEW_LINE);
    sb.append("}");
    File srcDir = new File(WorkbenchProperties.getSourceDirectory());
    File f = new File(srcDir, _messageClass.getClassName().replace('.', '/') + ".java");
    FileUtil.write(f, sb.toString(), true);
  }

  private static Properties getResourceBundleProperties()
  {
    File metaInf = new File(WorkbenchProperties.getMetaInfDirectory());
    File propsFile = new File(metaInf, "ResourceBundle_en.properties");
    Properties props = new Properties();
    Reader fr = null;
    if (propsFile.exists())
    {
      try
      {
        fr = new InputStreamReader(new FileInputStream(propsFile), "UTF-8");
        props.load(fr);
        fr.close();
      }
      catch (FileNotFoundException e)
      {
        throw new BaseRuntimeException(e);
      }
      catch (IOException e)
      {
        throw new BaseRuntimeException(e);
      }
      finally
      {
        StreamUtil.close(fr);
      }
    }
    return props;
  }

  private List<String> getKeys(Properties props)
  {
    List<String> keys = new ArrayList<String>();
    if (_messageClass != null)
    {
      String prefix = _messageClass.getClassName() + ".";
      for (Object key : props.keySet())
      {
        if (((String) key).startsWith(prefix))
        {
          keys.add((String) key);
        }
      }
    }
    else
    {
      for (Object key : props.keySet())
      {
        keys.add((String) key);
      }

      // drop the keys that start with an ignored prefix
      for (String prefix : _prefixesToIgnore)
      {
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext())
        {
          if (iter.next().startsWith(prefix))
          {
            iter.remove();
          }
        }
      }
    }
    Collections.sort(keys);
    return keys;
  }

  private static final class PropertiesSection
  {
    private String _comment;
    private Properties _props = new Properties();

    private PropertiesSection(String comment)
    {
      _comment = comment;
    }

    private String getComment()
    {
      return _comment;
    }

    private void put(String key, String text)
    {
      _props.setProperty(key, text);
    }

    private Properties getProperties()
    {
      return _props;
    }
  }
}
