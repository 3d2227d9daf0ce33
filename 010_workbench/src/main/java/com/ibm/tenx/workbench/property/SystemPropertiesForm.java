/*
 * Edits the workbench setup together with the repository's system properties. The setup covers the
 * source, META-INF and client source directories and the view-source command, which are stored as
 * user preferences. The one-argument constructor builds only the two directory fields, in edit
 * mode and with no repository. The two-argument constructor adds the client fields, the system and
 * default property groups, one tab per remaining group and a reload action, then loads the
 * repository's default properties. setData records the original required-metadata and
 * file-per-element lists, and save compares them with the new selections to decide between
 * reinitializing the workbench and refreshing the parent panel.
 */
package com.ibm.tenx.workbench.property;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.HoverHelpIcon;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.action.Action;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.MultiSelectField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.FileField;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.SelectFileDialog;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

class SystemPropertiesForm extends MetadataForm {

  /**
   * Refreshed by save when no reinit is needed, and passed to each group tab.
   */
  private SystemPropertiesPanel _parent;
  private MetadataRepository _repository;
  private FileField _srcDir;
  private FileField _metaInfDir;
  private FileField _clientSrcDir;
  private StringField _viewSrcCmd;
  private RequiredMetadataField _requiredMetadata;
  /**
   * Required-metadata selection as last loaded by setData; save compares the new selection against
   * it to decide on a reinit.
   */
  private List<String> _origRequiredMetadata;
  private MetadataFilePerElementField _metadataFilePerElement;
  /**
   * Taken from the data only on the first setData call; after that, save replaces it with the
   * selection it just saved, so it tracks the last saved choice.
   */
  private List<String> _origMetadataFilePerElement;

  SystemPropertiesForm(SystemPropertiesPanel parent) {
    // Without a repository only the directory fields exist, and the form opens straight in edit
    // mode because it has no edit action.
    super(null, Form.FormStyle.PLAIN, Form.Actions.NONE);
    addGroup(WorkbenchMessages.WORKBENCH_SETUP, 1);
    init(parent, null);
    setMode(FormMode.EDIT);
  }

  SystemPropertiesForm(SystemPropertiesPanel parent, MetadataRepository repository) {
    // In read-only mode no edit action is offered.
    super(repository, Workbench.isReadOnly() ? Form.Actions.NONE : Form.Actions.EDIT);

    addGroup(WorkbenchMessages.WORKBENCH_SETUP, 2);
    init(parent, repository);

    _clientSrcDir =
        new FileField(WorkbenchMessages.CLIENT_SOURCE_DIRECTORY, true,
            SelectFileDialog.SelectionMode.DIRECTORY);
    _clientSrcDir.setNullText(WorkbenchMessages.SET_YOUR_CLIENT_SOURCE_DIRECTORY);
    _clientSrcDir.setPlaceholder(WorkbenchMessages.SET_YOUR_CLIENT_SOURCE_DIRECTORY);
    _clientSrcDir.setDescription(WorkbenchMessages.CLIENT_SOURCE_DIRECTORY_DESCRIPTION);
    if (WorkbenchProperties.getClientSourceDirectory() != null) {
      _clientSrcDir.setValue(new DiskFile(WorkbenchProperties.getClientSourceDirectory()));
    }
    addField(_clientSrcDir, Form.FieldLayout.START_NEWLINE);

    _viewSrcCmd =
        new StringField(WorkbenchMessages.VIEW_SOURCE_COMMAND, false, 200,
            StringField.EditorType.TEXT_BOX);
    _viewSrcCmd.setValue(WorkbenchProperties.getViewSourceCommand());
    addField(_viewSrcCmd, Form.FieldLayout.START_NEWLINE);

    addProperties(repository, WorkbenchMessages.SYSTEM);
    addProperties(repository, WorkbenchMessages.DEFAULTS);
    addTabs();
    addActions();
    try {
      // Must come after the addProperties calls, because setData uses _requiredMetadata and
      // _metadataFilePerElement, which those calls create. The checked BaseException is rethrown
      // unchecked.
      setData(repository.getDefaultProperties());
    } catch (BaseException e) {
      throw new BaseRuntimeException(e);
    }
  }

  /**
   * Shared by both constructors. It fills the source and META-INF fields from the stored
   * preferences, and it hooks the source field so that picking a directory can derive the other
   * paths.
   */
  private void init(SystemPropertiesPanel parent, MetadataRepository repository) {
    _parent = parent;
    _repository = repository;

    _srcDir =
        new FileField(WorkbenchMessages.SOURCE_DIRECTORY, true,
            SelectFileDialog.SelectionMode.DIRECTORY);
    _srcDir.setNullText(WorkbenchMessages.SET_YOUR_SOURCE_DIRECTORY);
    _srcDir.setPlaceholder(WorkbenchMessages.SET_YOUR_SOURCE_DIRECTORY);
    _srcDir.setDescription(WorkbenchMessages.SOURCE_DIRECTORY_DESCRIPTION);
    if (WorkbenchProperties.getSourceDirectory() != null) {
      _srcDir.setValue(new DiskFile(WorkbenchProperties.getSourceDirectory()));
    }
    _srcDir.addValueListener(new ValueListener() {
      public void onValueChanged(ValueEvent e) {
        doSrcDirChanged();
      }
    });
    addField(_srcDir, Form.FieldLayout.START_NEWLINE);

    _metaInfDir =
        new FileField(WorkbenchMessages.META_INF_DIRECTORY, true,
            SelectFileDialog.SelectionMode.DIRECTORY);
    _metaInfDir.setNullText(WorkbenchMessages.SET_YOUR_META_INF_DIRECTORY);
    _metaInfDir.setPlaceholder(WorkbenchMessages.SET_YOUR_META_INF_DIRECTORY);
    _metaInfDir.setDescription(WorkbenchMessages.META_INF_DIRECTOR_DESCRIPTION);
    if (WorkbenchProperties.getMetaInfDirectory() != null) {
      _metaInfDir.setValue(new DiskFile(WorkbenchProperties.getMetaInfDirectory()));
    }
    addField(_metaInfDir, Form.FieldLayout.START_NEWLINE);
  }

  /**
   * Examples: choosing /p/src when /p/src/main/java exists switches the field to /p/src/main/java
   * and sets META-INF to /p/src/main/resources/META-INF, replacing any earlier value. Choosing
   * /p/src/main/java with META-INF empty gives /p/src/main/resources/META-INF. Choosing /p/code
   * with META-INF empty gives /p/code/META-INF.
   */
  private void doSrcDirChanged() {
    IFile srcDir = (IFile) _srcDir.getValue();
    if (srcDir != null) {
      // prefer the main/java sub-directory if the chosen directory has one
      IFile mainDir = srcDir.create("main");
      if (mainDir.exists()) {
        IFile javaDir = mainDir.create("java");
        if (javaDir.exists()) {
          _srcDir.setValue(javaDir);
          _metaInfDir.setValue(srcDir.create("main").create("resources").create("META-INF"));
          // This early return also skips defaulting the client source directory below.
          return;
        }
      }

      if (_metaInfDir.getValue() == null) {
        if (srcDir.getParent().getName().equals("main")) {
          // source lives in main/<dir>, so META-INF goes under main/resources
          _metaInfDir.setValue(srcDir.getParent().create("resources").create("META-INF"));
        } else {
          _metaInfDir.setValue(srcDir.create("META-INF"));
        }
      }

      // _clientSrcDir is null in the one-argument form. Otherwise the client directory copies the
      // source directory only while it is still empty.
      if (_clientSrcDir != null && _clientSrcDir.getValue() == null) {
        _clientSrcDir.setValue(_srcDir.getValue());
      }
    }
  }

  /**
   * Builds one inline group from the PROPERTIES metadata type, skipping DEFAULT and sorting the
   * rest by their natural order. REQUIRES and METADATA_FILE_PER_ELEMENT get the custom
   * multi-select fields, which are kept for setData and save; every other property supplies its
   * own field through createField.
   */
  private void addProperties(MetadataRepository repository, Message group) {
    List<MetadataProperty<?>> props = new ArrayList<MetadataProperty<?>>();
    for (MetadataProperty<?> prop : MetadataProperty.getProperties(MetadataType.PROPERTIES)) {
      if (prop == SystemProperties.DEFAULT) {
        continue;
      }
      if (ObjectUtil.equals(prop.getGroup(), group)) {
        props.add(prop);
      }
    }
    Collections.sort(props);

    int fieldsPerRow = 1;
    // DEFAULTS lays out two fields per row; any other group gets one.
    if (group == WorkbenchMessages.DEFAULTS) {
      fieldsPerRow = 2;
    }
    addGroup(group, fieldsPerRow);

    for (MetadataProperty<?> prop : props) {
      if (prop.getGroup().equals(group)) {
        if (prop == SystemProperties.REQUIRES) {
          _requiredMetadata = new RequiredMetadataField();
          addField(_requiredMetadata);
        } else if (prop == SystemProperties.METADATA_FILE_PER_ELEMENT) {
          _metadataFilePerElement = new MetadataFilePerElementField();
          addField(_metadataFilePerElement);
        } else {
          Field<?> field = prop.createField(repository);
          if (prop == SystemProperties.CAPITALIZE_ONLY_FIRST_LETTER) {
            field.setViewerTrailer(new HoverHelpIcon(
                MetadataMessages.CAPITALIZE_ONLY_FIRST_LETTER_DESCRIPTION));
          }
          addField(prop.getName(), field);
        }
      }
    }
  }

  /**
   * Required-metadata names that are not among the checkbox items, for example names with no
   * matching directory under META-INF, are added as items first so they can still show as
   * selected.
   */
  @Override
  public void setData(FormData data) {
    super.setData(data);

    _origRequiredMetadata = ((SystemProperties) data).getRequiredMetadata();
    for (String requiredMetadataElement : _origRequiredMetadata) {
      if (!_requiredMetadata.getItems().contains(requiredMetadataElement)) {
        _requiredMetadata.addItem(requiredMetadataElement);
      }
    }
    _requiredMetadata.setValue(_origRequiredMetadata);

    if (_origMetadataFilePerElement == null) {
      _origMetadataFilePerElement = ((SystemProperties) data).getMetadataFilePerElement();
    }
    _metadataFilePerElement.setValue(((SystemProperties) data).getMetadataFilePerElement());
  }

  /**
   * Skips the preference-backed fields so that loading repository data does not overwrite them. A
   * failure to set any other field is logged and does not stop the remaining fields from loading.
   */
  protected void setData(String name, Field field, FormData data) {
    if (name.equals(_srcDir.getName()) || name.equals(_metaInfDir.getName())
        || name.equals(_viewSrcCmd.getName())) {
      // these hold user preferences, already filled in by the constructors
    } else {
      try {
        field.setValue(data.getValue(name));
      } catch (Throwable t) {
        Logger.getLogger(SystemPropertiesForm.class).warn(t);
      }
    }
  }

  private void addActions() {
    addActionLeft(new Action(WorkbenchMessages.RELOAD_METADATA) {
      @Override
      public void onActionPerformed(ActionEvent e) {
        if (Workbench.isReadOnly()) {
          new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE)
              .setVisible(true);
        } else {
          ((Workbench) (Object) getPage()).reinit();
        }
      }
    });
  }

  /**
   * Collects each distinct group except DEFAULTS and SYSTEM, which addProperties shows inline,
   * sorts the groups and adds one tab per group. A property without a group aborts construction
   * with an exception.
   */
  private void addTabs() {
    List<Message> groups = new ArrayList<Message>();
    for (MetadataProperty<?> prop : MetadataProperty.getProperties(MetadataType.PROPERTIES)) {
      if (prop != SystemProperties.DEFAULT && prop != SystemProperties.NAME) {
        if (prop.getGroup() == null) {
          throw new BaseRuntimeException(
              "Encountered a system property that has no group defined: " + prop.getName());
        }
        if (prop.getGroup() != MetadataMessages.DEFAULTS
            && prop.getGroup() != MetadataMessages.SYSTEM) {
          if (!groups.contains(prop.getGroup())) {
            groups.add(prop.getGroup());
          }
        }
      }
    }
    Collections.sort(groups);

    for (Message group : groups) {
      addTab(new SystemPropertiesGroupTab(_parent, _repository, group));
    }
  }

  private void doCommit() {
    if (Workbench.isReadOnly()) {
      new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE)
          .setVisible(true);
      return;
    }

    try {
      Workbench.getMetadataRepository().commit();
      new MessageDialog(WorkbenchMessages.COMMIT, WorkbenchMessages.DONE).setVisible(true);
    } catch (BaseException ex) {
      new ErrorDialog(ex).setVisible(true);
    }
  }

  /**
   * The source directory must already exist and be a directory. META-INF is created when missing
   * and must then be a directory named exactly META-INF.
   */
  @Override
  public void validate(FormData data) throws ValidationException {
    if (Workbench.isReadOnly()) {
      throw new ValidationException(WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE);
    }

    _srcDir.validate();
    _metaInfDir.validate();
    if (_viewSrcCmd != null) {
      _viewSrcCmd.validate();
    }

    IFile srcDir = (IFile) _srcDir.getValue();
    if (!srcDir.exists()) {
      throw new ValidationException(WorkbenchMessages.X_DOES_NOT_EXIST.args(srcDir));
    }
    if (!srcDir.isDirectory()) {
      throw new ValidationException(CoreMessages.X_IS_NOT_A_DIRECTORY.args(srcDir));
    }

    IFile metaInfDir = (IFile) _metaInfDir.getValue();
    if (!metaInfDir.exists()) {
      // Validation therefore creates directories on disk. The second exists check catches a mkdirs
      // call that did not succeed.
      metaInfDir.mkdirs();
    }
    if (!metaInfDir.exists()) {
      throw new ValidationException(WorkbenchMessages.X_DOES_NOT_EXIST.args(metaInfDir));
    }
    if (!metaInfDir.isDirectory()) {
      throw new ValidationException(CoreMessages.X_IS_NOT_A_DIRECTORY.args(metaInfDir));
    }
    if (!metaInfDir.getName().equals("META-INF")) {
      throw new ValidationException(
          WorkbenchMessages.META_INF_DIRECTORY_NAME_SHOULD_BE_META_INF);
    }
  }

  /**
   * After the base form copies the ordinary fields, the two multi-select fields are written back
   * as comma-joined strings: for example [a, b] becomes "a,b", and an empty selection becomes "".
   */
  @Override
  public void applyChanges(FormData data) throws FormException, ValidationException {
    super.applyChanges(data);

    applyStringListChanges((SystemProperties) data, _requiredMetadata,
        (MetadataProperty<?>) SystemProperties.REQUIRES);

    applyStringListChanges((SystemProperties) data, _metadataFilePerElement,
        (MetadataProperty<?>) SystemProperties.METADATA_FILE_PER_ELEMENT);
  }

  private void applyStringListChanges(SystemProperties data, MultiSelectField<String> field,
      MetadataProperty<?> property) {
    StringBuffer list = new StringBuffer();
    for (String element : (Collection<String>) (Collection) field.getValue()) {
      if (list.length() > 0) {
        list.append(",");
      }
      list.append(element);
    }
    data.setValue(property, list.toString());
  }

  /**
   * The read-only check happens before anything else, so no preference or repository change is
   * made in that mode.
   */
  @Override
  public void save() throws BaseException, ValidationException {
    if (Workbench.isReadOnly()) {
      new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE)
          .setVisible(true);
      return;
    }

    // Captured first, so that the comparison below uses the list from before this save even if
    // setData runs during the save step.
    List<String> oldRequiredMetadata = _origRequiredMetadata;

    IFile srcDir = (IFile) _srcDir.getValue();
    IFile metaInfDir = (IFile) _metaInfDir.getValue();

    // With no repository there is nothing in the repository to save, so only validation runs; that
    // still checks, and may create, the directories.
    if (getRepository() == null) {
      validate((FormData) null);
    } else {
      super.save();
    }

    // reinit becomes true when either directory preference changes or the required-metadata
    // selection changes. For example, changing only the view-source command ends with a plain
    // parent refresh.
    boolean reinit = false;

    if (WorkbenchProperties.getSourceDirectory() == null
        || !WorkbenchProperties.getSourceDirectory().equals(srcDir.toString())
        || WorkbenchProperties.getMetaInfDirectory() == null
        || !WorkbenchProperties.getMetaInfDirectory().equals(metaInfDir.toString())) {
      WorkbenchProperties.setSourceDirectory(srcDir.toString());
      WorkbenchProperties.setMetaInfDirectory(metaInfDir.toString());
      reinit = true;
    }

    if (_clientSrcDir != null && _clientSrcDir.getValue() != null) {
      WorkbenchProperties.setClientSourceDirectory(((IFile) _clientSrcDir.getValue()).toString());
    }

    if (_viewSrcCmd != null) {
      WorkbenchProperties.setViewSourceCommand((String) _viewSrcCmd.getValue());
    }

    // Saves the directory, client and command preferences together, after they have all been set
    // above.
    WorkbenchProperties.saveUserPreferences();

    if (_requiredMetadata != null) {
      List<String> newRequiredMetadata = (List<String>) _requiredMetadata.getValue();
      if (!ObjectUtil.listsEqual(oldRequiredMetadata, newRequiredMetadata, false, true)) {
        reinit = true;
      }
    }

    if (_metadataFilePerElement != null) {
      List<String> newMetadataFilePerElement = (List<String>) _metadataFilePerElement.getValue();
      if (!ObjectUtil
          .listsEqual(_origMetadataFilePerElement, newMetadataFilePerElement, false, true)) {
        // Only types whose membership flipped are committed. For example, ticking one extra type
        // commits just that type in the repository, and unchanged types are left alone.
        for (MetadataType type : MetadataType.values()) {
          String name = type.getName();
          if (_origMetadataFilePerElement.contains(name) != newMetadataFilePerElement
              .contains(name)) {
            _repository.commit(type);
          }
        }
      }

      _origMetadataFilePerElement = newMetadataFilePerElement;
    }

    if (reinit) {
      ((Workbench) (Object) getPage()).reinit();
    } else {
      _parent.refresh();
    }
  }

  /**
   * Offers each subdirectory of the saved META-INF preference as a choice. It reads the stored
   * preference, not the form's current META-INF field. With no preference, a missing directory or
   * no subdirectories, the field is not editable.
   */
  private static final class RequiredMetadataField extends MultiSelectField<String> {

    private RequiredMetadataField() {
      super(MetadataMessages.INHERITED_METADATA, false, MultiSelectField.EditorType.CHECKBOX);
      boolean editable = false;
      setNullText(MetadataMessages.NONE);
      if (WorkbenchProperties.getMetaInfDirectory() != null) {
        File metaInfDir = new File(WorkbenchProperties.getMetaInfDirectory());
        if (metaInfDir.exists()) {
          File[] listing = metaInfDir.listFiles();
          if (listing != null) {
            for (File f : listing) {
              if (f.isDirectory()) {
                addItem(f.getName());
                editable = true;
              }
            }
          }
        }
      }
      setEditable(editable);
    }
  }

  /**
   * Lists only the types that support file-per-element and have a file name, keyed by type name
   * and shown by label.
   */
  private static final class MetadataFilePerElementField extends MultiSelectField<String> {

    private MetadataFilePerElementField() {
      super(MetadataMessages.METADATA_FILE_PER_ELEMENT, false, MultiSelectField.EditorType.CHECKBOX);
      setEditable(true);
      setNullText(MetadataMessages.NONE);
      setDescription(MetadataMessages.METADATA_FILE_PER_ELEMENT_DESCRIPTION);
      for (MetadataType type : MetadataType.values()) {
        if (type.isFilePerElementSupported() && type.getFileName() != null) {
          addItem(type.getName(), type.getLabel());
        }
      }
    }
  }
}
