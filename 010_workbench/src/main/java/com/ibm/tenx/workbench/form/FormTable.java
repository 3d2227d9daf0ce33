/*
 * Lists the default form class of every entity in a repository. Clicking a row creates that form
 * by reflection and opens it in FormEditorDialog. Each fetch refreshes a map from form class name
 * to entity definition, and the click handler reads this map. A row can therefore only be opened
 * after the fetch that produced it has run.
 */
package com.ibm.tenx.workbench.form;

import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.app.ui.form.EntityForm;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FormTable extends Table {
  private MetadataRepository _repository;
  /**
   * Filled by fetch and read by primaryHyperlinkClicked. When two entities share a default form
   * class, the later entity in repository order overwrites the earlier one.
   */
  private Map<String, EntityDefinition> _entityDefinitionsByFormClassName = new HashMap<String, EntityDefinition>();

  /**
   * Constructor
   * 
   * @param repository
   */
  FormTable(MetadataRepository repository) {
    // No row actions are given; rows are opened only through the primary hyperlink.
    super(Table.Actions.NONE, true);

    _repository = repository;

    addColumn("entity", WorkbenchMessages.ENTITY);
    addColumn("name", WorkbenchMessages.NAME);
    addColumn("default", WorkbenchMessages.DEFAULT);
  }

  @Override
  public void primaryHyperlinkClicked(TableRow row, TableColumn column) {
    // Row keys are fully qualified form class names, set in fetch.
    String className = row.getKey();

    Form form = null;

    try {
      // Any failure to create the form, including a missing class or a failing constructor, is
      // shown in an error dialog and ends the click.
      form = ClassUtil.newInstance(className);
    } catch (Throwable t) {
      new ErrorDialog(t).setVisible(true);
      return;
    }

    if (!(form instanceof EntityForm)) {
      new MessageDialog(WorkbenchMessages.ERROR, WorkbenchMessages.SORRY_ONLY_FORMS_THAT_INHERIT_FROM_ENTITY_FORM_CAN_BE_CONFIGURED).setVisible(true);
      return;
    }

    // Looked up only after the instance check, so the dialog always receives an EntityForm. The
    // entity definition comes from the most recent fetch.
    EntityDefinition entityDefn = _entityDefinitionsByFormClassName.get(className);
    new FormEditorDialog(entityDefn, (EntityForm) form).setVisible(true);
  }

  /**
   * Rebuilds the table from scratch: the map is cleared first so that it holds only forms in the
   * current result. Entities without a default form are skipped. Each row is keyed by the form
   * class name, and its default column always says yes.
   */
  public TableData fetch(TableDataRequest request) {
    _entityDefinitionsByFormClassName.clear();

    DefaultTableData data = new DefaultTableData();

    for (EntityDefinition entityDefn : _repository.getEntities()) {
      if (entityDefn.getDefaultForm() == null) {
        continue;
      }

      data.addRow(entityDefn.getDefaultForm());
      data.set("entity", entityDefn.getSimpleClassName());
      data.set("name", entityDefn.getDefaultForm());
      data.set("default", WorkbenchMessages.YES);

      _entityDefinitionsByFormClassName.put(entityDefn.getDefaultForm(), entityDefn);
    }

    return data;
  }

  /**
   * Returns rows that carry only the requested keys, with no cell values and without touching the
   * class-name map.
   */
  public TableData fetch(List<String> keys) {
    DefaultTableData data = new DefaultTableData();

    for (String key : keys) {
      data.addRow(key);
    }

    return data;
  }
}
