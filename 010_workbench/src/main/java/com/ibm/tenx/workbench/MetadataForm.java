/*
 * A form base class that edits one metadata element, building its fields from metadata properties
 * and reacting to repository change events. setData marks the fields whose values are overridden.
 * The lock helpers make inherited fields uneditable and record them for isLocked. Save and delete
 * are refused while the workbench is read-only. Update and delete events for the element on
 * display revert or close the form.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataListener;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.property.ListProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconStyle;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class MetadataForm extends Form implements MetadataListener {

  private MetadataRepository _repository;
  /**
   * Holds the properties locked by lockField. unlockField removes them again, and isLocked reads
   * this list.
   */
  private List<MetadataProperty<?>> _lockedProperties = new ArrayList<MetadataProperty<?>>();

  protected MetadataForm(MetadataRepository repository) {
    this(repository, FormStyle.DEFAULT, Actions.DEFAULT);
  }

  protected MetadataForm(MetadataRepository repository, FormStyle formStyle) {
    this(repository, formStyle, Actions.DEFAULT);
  }

  protected MetadataForm(MetadataRepository repository, Actions actions) {
    this(repository, FormStyle.DEFAULT, actions);
  }

  protected MetadataForm(MetadataRepository repository, FormStyle formStyle, Actions actions) {
    super(formStyle, actions);
    _repository = repository;
  }

  public MetadataRepository getRepository() {
    return _repository;
  }

  protected Field<?> addField(MetadataProperty<?> property) {
    return addField(property, (FieldLayout)null);
  }

  protected void addField(MetadataProperty<?> property, Field<?> field) {
    addField(property.getName(), field);
  }

  /**
   * The property builds its own field against this form's repository. The field is registered
   * under the property's name, so getField(property) and getValue(property) find it by that name.
   */
  protected Field<?> addField(MetadataProperty<?> property, FieldLayout fieldLayout) {
    Field<?> field = property.createField(_repository);
    addField(property.getName(), field, fieldLayout);
    return field;
  }

  public Field getField(MetadataProperty<?> property) {
    return getField(property.getName());
  }

  /**
   * Falls back to the property's repository default when the field holds null, so callers get the
   * default rather than null for an unset field.
   */
  protected <E>E getValue(MetadataProperty<E> property) {
    E value = (E)getValue(property.getName());
    if (value == null) {
      value = property.getDefault(getRepository());
    }
    return value;
  }

  @Override
  public void setData(FormData data) {
    super.setData(data);

    // Null data skips the trailer updates, and any other data is cast to MetadataElement.
    if (data == null) {
      return;
    }

    MetadataElement e = (MetadataElement)data;
    for (MetadataProperty<?> property : MetadataProperty.getProperties(e.getMetadataType())) {
      Field<?> field = getField(property);
      if (field != null) {
        // An overridden property gets an edit icon whose tooltip shows the overridden value.
        // Otherwise any Icon trailer is cleared, and that includes a LockIcon. A lock applied
        // before setData therefore loses its icon while the field stays uneditable.
        if (e.overrides() && e.isOverridden(property)) {
          Icon trailer = Icon.edit();
          trailer.setTooltip(WorkbenchMessages.MODIFIED_FROM_X.args(e.getOverriddenValue(property)));
          field.setViewerTrailer(trailer);
        }
        else if (field.getViewerTrailer() instanceof Icon) {
          field.clearViewerTrailer();
        }
      }
    }
  }

  protected <E>void setValue(MetadataProperty<E> property, E value) {
    setValue(property.getName(), value);
  }

  protected void addTab(ListProperty<?> property, Class<? extends MetadataTable<?>> tableClass) {
    addTab(new RelatedMetadataTab(property, tableClass));
  }

  @Override
  public void metadataCreated(MetadataElement created) {
  }

  @Override
  public void metadataUpdated(MetadataElement updated) {
    FormData data = getData(false);
    if (data instanceof MetadataElement) {
      MetadataElement current = (MetadataElement)data;
      if (updated.equals(current)) {
        FormMode mode = getMode();
        // The mode is captured before revert, and EDIT is set again afterwards unless
        // shouldRevertAfterSave returns true.
        revert();
        if (mode == FormMode.EDIT && !shouldRevertAfterSave()) {
          setMode(mode);
        }
      }
    }
  }

  @Override
  public void metadataDeleted(MetadataElement deleted) {
    MetadataElement current = (MetadataElement)getData(false);
    // The form closes when the element it shows is deleted elsewhere.
    if (deleted.equals(current)) {
      close();
    }
  }

  @Override
  public void setReadOnly(boolean readOnly) {
    super.setReadOnly(readOnly);
    // Read-only state is passed to every related-element tab so the tables they build use the same
    // setting.
    for (HasContent tab : getTabs()) {
      if (tab instanceof RelatedMetadataTab) {
        ((RelatedMetadataTab)tab).setReadOnly(readOnly);
      }
    }
  }

  @Override
  public void deletePrompt() {
    // Two refusals come before the normal prompt: first the whole workbench in read-only mode,
    // then an element with a non-null source, which is reported as inherited.
    if (Workbench.isReadOnly()) {
      new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE).setVisible(true);
      return;
    }

    if (getData() instanceof MetadataElement) {
      MetadataElement e = (MetadataElement)getData();
      if (e.getSource() != null) {
        new MessageDialog(UIMessages.SORRY, MetadataMessages.X_CANNOT_BE_DELETED_BECAUSE_ITS_INHERITED_FROM_Y.args(e.toString(), e.getSource())).setVisible(true);
        return;
      }
    }

    super.deletePrompt();
  }

  protected boolean isLocked(MetadataProperty<?> property) {
    return _lockedProperties.contains(property);
  }

  protected void lockFieldIfInherited(MetadataProperty<?> property) {
    lockFieldIfInherited(property, getField(property));
  }

  /**
   * A null field is ignored. An inherited element locks the field with a message naming its
   * source, using the overrides source when the direct source is null. A non-inherited element
   * unlocks it. Nothing changes if the data is not a MetadataElement.
   */
  protected void lockFieldIfInherited(MetadataProperty<?> property, Field<?> field) {
    if (field == null) {
      return;
    }

    if (getData() instanceof MetadataElement) {
      MetadataElement e = (MetadataElement)getData();
      if (e.isInherited()) {
        String inheritedFromWhere = e.getSource();
        if (inheritedFromWhere == null) {
          inheritedFromWhere = e.getOverriddesSource();
        }
        lockField(property, field, WorkbenchMessages.THIS_FIELD_IS_INHERITED_FROM_X_AND_CANNOT_BE_EDITED.args(inheritedFromWhere));
      }
      else {
        unlockField(property, field);
      }
    }
  }

  protected void lockField(MetadataProperty<?> property, Object explanation) {
    lockField(property, getField(property), explanation);
  }

  protected void lockField(MetadataProperty<?> property, Field<?> field, Object explanation) {
    // Expects a non-null field. The lock shows as a viewer trailer whose tooltip carries the
    // explanation.
    field.setEditable(false);
    field.setViewerTrailer(new LockIcon(explanation));
    _lockedProperties.add(property);
  }

  protected void unlockField(MetadataProperty<?> property) {
    unlockField(property, getField(property));
  }

  protected void unlockField(MetadataProperty<?> property, Field<?> field) {
    field.setEditable(true);

    // Only LockIcon trailers are removed, so other trailers, such as the overridden-value icon,
    // stay in place.
    if (field.getEditorTrailer() instanceof LockIcon) {
      field.clearEditorTrailer();
    }
    if (field.getViewerTrailer() instanceof LockIcon) {
      field.clearViewerTrailer();
    }

    _lockedProperties.remove(property);
  }

  // override to do version check
  protected void validateVersionHasntChanged(FormData data) throws ValidationException {
  }

  @Override
  public void save() throws BaseException, ValidationException {
    // Checked before super.save so nothing is written while the workbench is read-only.
    if (Workbench.isReadOnly()) {
      throw new BaseException(WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE);
    }

    super.save();
  }

  /**
   * A lock-style icon subclass that lets unlockField tell its own trailers apart from other icons.
   */
  private static final class LockIcon extends Icon {

    private LockIcon(Object explanation) {
      super(IconStyle.LOCK);
      if (explanation != null) {
        setTooltip(explanation);
      }
    }

  }

}
