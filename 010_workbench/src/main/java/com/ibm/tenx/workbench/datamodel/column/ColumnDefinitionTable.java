/*
 * Lists the columns of a table definition and lets the user create or edit them through
 * ColumnDefinitionForm. When built with generateAttributes, it adds a button that is enabled only
 * while rows are selected. That button passes the selected columns, together with every table and
 * entity in the workbench repository, to ReverseEngineeringUtility under the configured default
 * entity package. Both create and the generate action read their parent from the enclosing form's
 * data: create expects a table definition and generation expects an entity definition.
 */
package com.ibm.tenx.workbench.datamodel.column;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.app.schema.ReverseEngineeringUtility;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.MetadataTable;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;

import java.util.ArrayList;
import java.util.List;

public class ColumnDefinitionTable extends MetadataTable<ColumnDefinition> implements SelectionListener {
  /**
   * Set only when generateAttributes is true; otherwise it stays null and this table is not
   * registered as a selection listener.
   */
  private Button _generateAttributes;

  public ColumnDefinitionTable(MetadataRepository repository) {
    // Uses the default actions and adds no generate button.
    this(repository, Table.Actions.DEFAULT, false);
  }

  public ColumnDefinitionTable(MetadataRepository repository, Table.Actions actions, boolean generateAttributes) {
    super(MetadataType.COLUMN, repository, TableDefinition.COLUMNS, actions);

    addColumn(ColumnDefinition.NAME, true);
    addColumn(ColumnDefinition.TYPE);
    addColumn(ColumnDefinition.LENGTH);
    addColumn(ColumnDefinition.PRECISION);
    addColumn(ColumnDefinition.SCALE);
    addColumn(ColumnDefinition.ALLOWS_NULL);
    addColumn(ColumnDefinition.PART_OF_KEY);

    addSource();
    addOverrides();

    setOrderBy(ColumnDefinition.NAME);

    if (generateAttributes) {
      _generateAttributes = new Button(WorkbenchMessages.GENERATE_ATTRIBUTES);
      _generateAttributes.setEnabled(false);
      _generateAttributes.addActionListener(new ActionListener() {
        @Override
        public void onActionPerformed(ActionEvent e) {
          doGenerateAttributes();
        }
      });
      addActionLeft(_generateAttributes);
      addSelectionListener(this);
    }
  }

  /**
   * Requires the enclosing form to hold an entity that has a table; otherwise a
   * BaseRuntimeException is thrown before anything is generated.
   */
  private void doGenerateAttributes() {
    Form parentForm = getForm();
    EntityDefinition entityDefn = (EntityDefinition) parentForm.getData();

    TableDefinition tableDefn = entityDefn.getTable();
    if (tableDefn == null) {
      throw new BaseRuntimeException();
    }

    List<ColumnDefinition> columnsToGenerateAttributesFor = new ArrayList<ColumnDefinition>();
    // Anything up to the first dot in a selected key is dropped before the column lookup, so
    // "ORDERS.CUSTOMER_ID" looks up "CUSTOMER_ID" and "A.B.C" looks up "B.C".
    for (String key : getSelectedKeys()) {
      String name = key;

      // Remove prefix
      int index = name.indexOf(".");
      if (index != -1) {
        name = name.substring(index + 1);
      }

      ColumnDefinition columnDefn = tableDefn.getColumn(name);
      columnsToGenerateAttributesFor.add(columnDefn);
    }

    try {
      String rootPackage = WorkbenchProperties.getDefaultEntityPackage();
      // Without a default entity package nothing is generated and the user only sees a message.
      if (rootPackage == null) {
        new MessageDialog(WorkbenchMessages.ERROR, WorkbenchMessages.DEFAULT_ENTITY_PACKAGE_HAS_NOT_BEEN_CONFIGURED).setVisible(true);
        return;
      }

      List<TableDefinition> tables = Workbench.getMetadataRepository().getTables();
      List<EntityDefinition> entities = Workbench.getMetadataRepository().getEntities();

      ReverseEngineeringUtility util = new ReverseEngineeringUtility(tables, entities, columnsToGenerateAttributesFor);
      util.execute(Workbench.getMetadataRepository(), rootPackage);

      // After a successful run the list is emptied and its toolbar hidden. If the utility throws
      // BaseException, the rows stay and the error is shown in a dialog instead.
      setRows(new ArrayList());
      setToolbarVisible(false);

      new MessageDialog(WorkbenchMessages.GENERATE_ATTRIBUTES, WorkbenchMessages.DONE).setVisible(true);
    }
    catch (BaseException e) {
      new ErrorDialog(e).setVisible(true);
    }
  }

  @Override
  public Object create() {
    Form parentForm = getForm();
    TableDefinition tableDefn = (TableDefinition) parentForm.getData();

    // The new column is given the table being edited as its parent before the form sees it. The
    // form then opens in edit mode inside a dialog, and the form itself is returned rather than
    // the column.
    ColumnDefinition colDefn = (ColumnDefinition) MetadataType.COLUMN.newInstance(getRepository());
    colDefn.setParent(tableDefn);

    Form form = new ColumnDefinitionForm(getRepository());
    form.setData(colDefn);
    form.setMode(FormMode.EDIT);

    FormDialog dialog = new FormDialog(form, true);
    dialog.setVisible(true);

    return form;
  }

  @Override
  protected MetadataForm createForm() {
    return new ColumnDefinitionForm(getRepository());
  }

  @Override
  public void onSelectionChanged(SelectionEvent e) {
    // Enables the generate button only while at least one row is selected.
    _generateAttributes.setEnabled(getSelectionCount() > 0);
  }
}
