/*
 * Describes a metadata property whose value is a TableDefinition from the repository. The value is
 * stored as the table's name in an attribute and resolved by key lookup. Its editor is a list box
 * of every repository table sorted with DefaultComparator, plus a "New…" link that opens
 * CreateTableDialog on the same field. The dialog validates the typed name and rejects reserved
 * words. It then commits a new table with a single not-null primary key column, and only after
 * that adds the table to the list, selects it and closes. The key column's type and precision copy
 * the most common ones among existing primary keys, falling back to INTEGER and 10.
 */
package com.ibm.tenx.db.metadata.property;

import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.DefaultComparator;
import com.ibm.tenx.core.xml.Attribute;
import com.ibm.tenx.core.xml.Element;
import com.ibm.tenx.db.ReservedWords;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldPanel;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableProperty
    extends MetadataElementProperty<TableDefinition> {

  public TableProperty(MetadataType type, String name, Message label,
      boolean required, Message nullText) {
    this(type, name, null, label, required, nullText);
  }

  public TableProperty(MetadataType type, String name, Message group, Message label,
      boolean required, Message nullText) {
    super(type, name, label, required);
    // Null group or null text leaves the base class's settings unchanged rather than overwriting
    // them with null.
    if (group != null) {
      setGroup(group);
    }
    if (nullText != null) {
      setNullText(nullText);
    }
  }

  @Override
  public Field<TableDefinition> createField(
      final MetadataRepository repository) {
    final SingleSelectField<TableDefinition> field = new SingleSelectField<TableDefinition>(getLabel(),
        isRequired(), SingleSelectField.EditorType.LIST_BOX, "");
    field.setDescription(getDescription());
    // The repository's tables are copied into a local list so they can be sorted without touching
    // the repository's own collection.
    List<TableDefinition> tables = new ArrayList<TableDefinition>();
    for (TableDefinition tableDefn : repository.getTables()) {
      tables.add(tableDefn);
    }
    Collections.sort(tables, new DefaultComparator());
    for (TableDefinition table : tables) {
      field.addItem(table);
    }
    field.setNullText(getNullText());
    HyperlinkButton create = new HyperlinkButton(UIMessages.NEW.ellipsis());
    create.addActionListener(new ActionListener() {
      @Override
      public void onActionPerformed(ActionEvent e) {
        // The listener captures the same field instance, so a table created in the dialog is added
        // to and selected in the list the user is looking at.
        new CreateTableDialog(repository, field).setVisible(true);
      }
    });
    field.setEditorTrailer(create);
    return field;
  }

  @Override
  public TableDefinition toValue(
      MetadataElement parent, MetadataElement e, Attribute attribute)
      throws BaseException {
    MetadataRepository repository = e.getRepository();
    String name = attribute.getValue();
    // The attribute holds the table name, which is used as the TABLE key; the result is cast
    // straight to TableDefinition.
    return (TableDefinition) repository.findByKey(MetadataType.TABLE, name);
  }

  @Override
  public TableDefinition toValue(
      MetadataElement parent, MetadataElement e, Element element)
      throws BaseException {
    throw new UnsupportedOperationException();
  }

  private static final class CreateTableDialog
      extends Dialog {
    private MetadataRepository _repository;
    private SingleSelectField<TableDefinition> _field;
    private StringField _name;

    private CreateTableDialog(MetadataRepository repository,
        SingleSelectField<TableDefinition> field) {
      super(MetadataMessages.CREATE_A_NEW_TABLE, 400, 175, true, Buttons.OK_CANCEL);
      _repository = repository;
      _field = field;
      // The new table's name is required and limited to 30 characters, and the format below is
      // attached to it.
      _name = new StringField(UIMessages.NAME, true, 30, StringField.EditorType.TEXT_BOX);
      _name.setFormat(new DatabaseIdentifierFormat(MetadataMessages.TABLE_NAME));
      setContent(new FieldPanel(_name, true));
    }

    @Override
    protected void doOkay() {
      try {
        // On a validation failure the error is shown on the name field and the dialog stays open,
        // so nothing is created.
        _name.validate();
      } catch (ValidationException e) {
        _name.setError(e.getMessage());
        return;
      }
      String name = (String) _name.getValue();
      // A name flagged as possibly reserved is refused the same way, leaving the dialog open for
      // another try.
      if (ReservedWords.includes(name)) {
        _name.setError(CoreMessages.X_IS_POSSIBLY_A_RESERVED_WORD.args(name));
        return;
      }
      TableDefinition tableDefn =
          (TableDefinition) MetadataType.TABLE.newInstance(_repository);
      tableDefn.setName(name);
      // The type is found first because the precision count considers only primary key columns of
      // that same type.
      String pkType = getMostPopularPrimaryKeyType();
      int pkPrecision = getMostPopularPrimaryKeyPrecision(pkType);
      // default empty TableDefinition to have a non-null, single-column primary key
      ColumnDefinition pk =
          (ColumnDefinition) MetadataType.COLUMN.newInstance(_repository);
      pk.setAllowsNull(false);
      // The length is cleared, so the key column's size is given only by the precision and a scale
      // of 0.
      pk.setValue(ColumnDefinition.LENGTH, null);
      // The key column is named after the table: a table named ORDERS gets a column ORDERS_ID.
      pk.setName(name + "_ID");
      pk.setPartOfKey(true);
      pk.setPartOfKeySequence(0);
      pk.setPrecision(pkPrecision);
      pk.setScale(0);
      pk.setType(pkType);
      tableDefn.addColumn(pk);
      try {
        // A commit failure is rethrown unchecked, so the field is not updated and the dialog is
        // not closed.
        tableDefn.commit();
      } catch (BaseException e) {
        throw new BaseRuntimeException(e);
      }
      // The table is added before it is selected, and the change is fired after both, so listeners
      // see the new table already chosen.
      _field.addItem(tableDefn);
      _field.setValue(tableDefn);
      _field.fireValueChanged();
      // The dialog closes only after the table has been committed and selected.
      super.doOkay();
    }

    /**
     * Counts the type of every primary key column across all tables and returns the most frequent
     * one. A composite key contributes one count per column. For example, three INTEGER keys and
     * one VARCHAR key give INTEGER. Because the comparison is strict, a tie goes to whichever type
     * the HashMap yields first.
     */
    private String getMostPopularPrimaryKeyType() {
      Map<String, Integer> pkCountsByType = new HashMap<String, Integer>();
      for (TableDefinition aTableDefn : _repository.getTables()) {
        for (ColumnDefinition pkCol : aTableDefn.getPrimaryKeys()) {
          String pkType = pkCol.getType();
          Integer count = pkCountsByType.get(pkType);
          if (count == null) {
            count = 0;
          }
          pkCountsByType.put(pkType, count + 1);
        }
      }
      String type = null;
      int maxCount = 0;
      for (String pkType : pkCountsByType.keySet()) {
        int count = pkCountsByType.get(pkType);
        if (count > maxCount) {
          type = pkType;
          maxCount = count;
        }
      }
      if (type == null) {
        type = "INTEGER"; // default to INTEGER if there are no previously-defined primary keys
      }
      return type;
    }

    private int getMostPopularPrimaryKeyPrecision(String pkType) {
      Map<Integer, Integer> precisionCountsByPrecision = new HashMap<Integer, Integer>();
      for (TableDefinition aTableDefn : _repository.getTables()) {
        for (ColumnDefinition pkCol : aTableDefn.getPrimaryKeys()) {
          if (pkCol.getType().equals(pkType)) {
            int pkPrecision = pkCol.getPrecision();
            // Precisions of zero or less are skipped. For example, matching precisions 10, 10, 19
            // and 0 give 10. A result of 0 can only mean no usable precision was found, which
            // triggers the fallback below.
            if (pkPrecision > 0) {
              Integer count = precisionCountsByPrecision.get(pkPrecision);
              if (count == null) {
                count = 0;
              }
              precisionCountsByPrecision.put(pkPrecision, count + 1);
            }
          }
        }
      }
      int precision = 0;
      int maxCount = 0;
      for (Integer pkPrecision : precisionCountsByPrecision.keySet()) {
        int count = precisionCountsByPrecision.get(pkPrecision);
        if (count > maxCount) {
          precision = pkPrecision;
          maxCount = count;
        }
      }
      if (precision == 0) {
        precision = 10; // default to a maximum of 10 "integer" digits if there are no previously-defined primary keys of matching type
      }
      return precision;
    }
  }
}
