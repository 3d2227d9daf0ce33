package com.ibm.tenx.workbench.objectmodel.validator;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.format.EnumFormat;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.SystemValidators;
import com.ibm.tenx.db.metadata.ValidatorDefinition;
import com.ibm.tenx.db.metadata.ValidatorType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.MetadataTable;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.List;

// This table is used in a number of places:
// 1. At the top-level metadata browser to list all top-level (i.e.
// ref=false) validators
// 2. On the content panel for an attribute to list all attribute-specific
// validators that are currently
// defined for that attribute
// 3. In the dialog launched off #2 to allow a user to select which validators
// to apply to the
// associated attribute
public class ValidatorDefinitionTable extends MetadataTable<ValidatorDefinition> {

  // If we're used on an AttributeDefinitionForm, this will be the attribute
  // definition we're tied to so
  // when form is opened for a new ValidatorDefinition, the parent will be set to
  // the attribute
  // definition
  private AttributeDefinition _attributeDefn;
  /**
   * Only the attribute-bound constructor sets this, and it is passed on to the forms this table
   * opens.
   */
  private boolean _readOnly = false;

  /**
   * Creates a table listing the validator definitions of the workbench's
   * metadata repository.
   */
  public ValidatorDefinitionTable() {
    this(Workbench.getMetadataRepository());
  }

  /**
   * Creates a table with columns that match the details tabbed panel, showing
   * the non-reference validator definitions of the given attribute.
   */
  public ValidatorDefinitionTable(AttributeDefinition attributeDefn, boolean readOnly) {
    super(MetadataType.VALIDATOR, attributeDefn.getRepository());
    _attributeDefn = attributeDefn;
    _readOnly = readOnly;
    addStyle(Style.COMPACT);
    // The rows are supplied here through setRows, so nothing is fetched, and fetch() throws if it
    // is called for an attribute table.
    setFetchAndCache(false);
    addColumn(ValidatorDefinition.NAME, true);
    addColumn(ValidatorDefinition.DESCRIPTION);
    addColumn(ValidatorDefinition.DATA_TYPE);
    addColumn(ValidatorDefinition.TYPE);
    addColumn(ValidatorDefinition.REGULAR_EXPRESSION);
    getColumn(ValidatorDefinition.TYPE).setFormat(new EnumFormat(ValidatorType.class));

    if (readOnly) {
      // A read-only table hides its toolbar, so no create or delete action is reachable.
      setToolbarVisible(false);
    } else {
      getCreateAction().setText(UIMessages.ADD.ellipsis());
      getDeleteAction().setText(UIMessages.REMOVE);
    }

    // We only want to allow hard-linked validators to be shown in the table since
    // you can only add new
    // validators at the top-level and you then use this table to select the
    // validators to apply to your
    // attribute
    List<TableRow> rows = new ArrayList<TableRow>();
    for (ValidatorDefinition validatorDefn : attributeDefn.getValidatorDefinitions()) {

      // Reference validators are left out, so only those defined directly on the attribute are
      // listed.
      if (!validatorDefn.isReference()) {
        rows.add(validatorDefn);
      }
    }

    setRows(rows);
  }

  /**
   * Creates a table listing the validator definitions of the given repository,
   * including the system-defined ones.
   * 
   * @param repository the repository whose validator definitions are listed
   */
  public ValidatorDefinitionTable(MetadataRepository repository) {
    super(MetadataType.VALIDATOR, repository);
    addColumn(ValidatorDefinition.NAME, true);
    addColumn(ValidatorDefinition.DESCRIPTION);
    addColumn(ValidatorDefinition.DATA_TYPE);
    addColumn(ValidatorDefinition.TYPE);
    addColumn(ValidatorDefinition.REGULAR_EXPRESSION);
    // The DEFAULT column appears only in the repository-wide table; the attribute table does not
    // show it.
    addColumn(ValidatorDefinition.DEFAULT);
    getColumn(ValidatorDefinition.TYPE).setFormat(new EnumFormat(ValidatorType.class));
  }

  @Override
  public Object create() {

    // Validators apply only to primitive-typed attributes, so creating one on an entity-typed
    // attribute shows an error and returns null instead of opening a form.
    if (_attributeDefn != null && _attributeDefn.getType() instanceof EntityDefinition) {
      new ErrorDialog(UIMessages.ERROR, WorkbenchMessages.VALIDATORS_ONLY_SUPPORT_FOR_PRIMITIVES)
          .setVisible(true);
      return null;
    } else {
      return super.create();
    }
  }

  @Override
  protected MetadataForm createForm() {
    if (_attributeDefn == null) {
      return new ValidatorDefinitionForm(getRepository());
    } else {
      return new ValidatorDefinitionForm(this, _attributeDefn, _readOnly);
    }
  }

  @Override
  public void deletePrompt() {
    if (_attributeDefn == null) {
      // If this table is not tied to an attribute definition then we reached this
      // method via the
      // top-level metadata browser, in which case the normal process to delete a
      // row is fine
      // But we can't delete system-defined validators
      for (String key : getSelectedKeys()) {
        // The whole delete is refused if any selected row is system-defined, even when other rows
        // in the selection could be deleted.
        ValidatorDefinition validatorDefn = (ValidatorDefinition) getRow(key);

        if (validatorDefn.isSystemDefined()) {
          new ErrorDialog(UIMessages.ERROR,
              WorkbenchMessages.X_IS_A_SYSTEM_DEFINED_VALIDATOR_AND_CANNOT_BE_DELETED
                  .args(validatorDefn.getName())).setVisible(true);
          return;
        }
      }

      super.deletePrompt();
    } else {
      // Otherwise we reached this method via a table tied to an attribute and that
      // changes the process
      // of deleting the row
      for (String key : getSelectedKeys()) {
        removeRow(key);
      }
    }
  }

  /**
   * Defers to the superclass to list all top-level validator definitions and
   * adds any system-defined ones that are missing. A table tied to an attribute
   * holds its rows directly and cannot fetch.
   */
  @Override
  public TableData fetch(TableDataRequest request) throws BaseException {
    if (_attributeDefn != null) {
      throw new BaseRuntimeException();
    }

    DefaultTableData data = (DefaultTableData) super.fetch(request);

    /*
     * Don't add the system defined validator definitions if there's an attribute. The
     * ValidatorDefinitionTable for an attribute doesn't allow you to create new
     * validator definitions - they're created at the top-level so add the system
     * defined ones there.
     */
    List<? extends TableRow> rows = data.getRows();
    // Each system validator that the fetch did not return is added as a clone bound to this
    // repository, matched by key, so nothing is listed twice.
    for (ValidatorDefinition validatorDefn : SystemValidators.getValidatorDefinitions()) {

      boolean present = false;

      for (TableRow row : rows) {

        if (row.getKey().equals(validatorDefn.getKey())) {
          present = true;
          break;
        }
      }

      if (!present) {
        data.addRow((ValidatorDefinition) validatorDefn.clone(getRepository()));
      }
    }

    return data;
  }

  @Override
  public void metadataCreated(MetadataElement created) {
    // An attribute table manages its own rows, so repository change events are ignored here and in
    // the two listeners below.
    if (_attributeDefn == null) {
      super.metadataCreated(created);
    }
  }

  @Override
  public void metadataUpdated(MetadataElement updated) {
    if (_attributeDefn == null) {
      super.metadataUpdated(updated);
    }
  }

  @Override
  public void metadataDeleted(MetadataElement deleted) {
    if (_attributeDefn == null) {
      super.metadataDeleted(deleted);
    }
  }
}
