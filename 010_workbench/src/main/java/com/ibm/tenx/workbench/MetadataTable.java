/*
 * A table base class listing the metadata elements of one type. By default it shows every element
 * of that type in the repository. Once setParent is called, it shows the children a parent holds
 * under a child property. Repository events keep the rows current: a static table patches or
 * removes rows in place, and any other table refreshes. Row hyperlinks and create open a form from
 * createForm in a dialog, and delete removes the selected rows but refuses inherited ones.
 */
package com.ibm.tenx.workbench;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.format.BooleanFormat;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.core.util.HasNamedValues;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataListener;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.property.BooleanProperty;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.action.EnablementExpression;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormDataState;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableActionListener;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableData;
import com.ibm.tenx.ui.table.TableDataRequest;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.window.ErrorDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class MetadataTable<E extends MetadataElement> extends Table implements TableActionListener, MetadataListener {

  private static final Logger s_log = Logger.getLogger(MetadataTable.class);

  private MetadataType _type;
  private MetadataRepository _repository;
  /**
   * The parent's property that holds the rows in child mode. It is only read while _parent is
   * non-null.
   */
  private MetadataProperty<?> _childProperty;
  /**
   * A non-null value puts the table in child mode. It is set through setParent.
   */
  private MetadataElement _parent;
  /**
   * Table-wide flag checked by create and delete, and the default for forms opened from rows.
   */
  private boolean _readOnly;

  public MetadataTable(MetadataType type, MetadataRepository repository) {
    this(type, repository, null, Actions.DEFAULT);
  }

  public MetadataTable(MetadataType type, MetadataRepository repository, MetadataProperty<?> childProperty, Actions actions) {
    super(actions, true);
    _type = type;
    _repository = repository;
    _childProperty = childProperty;

    setFetchAndCache(true);

    // disallow delete of inherited rows
    if (getDeleteAction() != null) {
      // The delete action is enabled only for rows whose source is null, the same rule
      // validateDelete applies.
      getDeleteAction().appendEnablementExpression(new EnablementExpression() {
        @Override
        public boolean matches(HasNamedValues values) {
          return ((MetadataElement)values).getSource() == null;
        }

        @Override
        public EnablementExpression and(EnablementExpression that) {
          throw new UnsupportedOperationException();
        }
      });
    }
  }

  protected MetadataType getMetadataType() {
    return _type;
  }

  protected MetadataRepository getRepository() {
    return _repository;
  }

  @Override
  public void setReadOnly(boolean readOnly) {
    _readOnly = readOnly;
    // Only turning read-only on changes the toolbar; passing false leaves it as it was.
    if (_readOnly) {
      setToolbarVisible(false);
    }
  }

  public TableColumn addColumn(MetadataProperty<?> property) {
    return addColumn(property, false);
  }

  public TableColumn getColumn(MetadataProperty<?> property) {
    return getColumn(property.getName());
  }

  public TableColumn addColumn(MetadataProperty<?> property, boolean hyperlink) {
    // Columns are keyed by property name so getColumn(property) finds them. Boolean properties get
    // a BooleanFormat.
    TableColumn col = addColumn(property.getName(), property.getLabel(), hyperlink);
    col.setNullText(property.getNullText());
    if (property instanceof BooleanProperty) {
      col.setFormat(new BooleanFormat());
    }
    return col;
  }

  protected void addOverrides() {
    addColumn("overrides", MetadataMessages.MODIFIED);
  }

  protected void addSource() {
    addColumn("source", "Source");
  }

  public void setOrderBy(MetadataProperty<?> property) {
    setOrderBy(property.getName());
  }

  @Override
  public TableData fetch(TableDataRequest request) throws BaseException {
    // In child mode the parent is refetched on each fetch and its child collection becomes the
    // rows; the request is not consulted on this path.
    if (_parent != null) {
      _parent = (MetadataElement)_parent.refetch(true);
      @SuppressWarnings("unchecked")
      Collection<MetadataElement> children = (Collection<MetadataElement>)_parent.getValue(_childProperty);
      DefaultTableData data = new DefaultTableData();
      for (MetadataElement child : children) {
        data.addRow(child);
      }
      return data;
    }
    else {
      return new DefaultTableData(getRepository().getElements(_type));
    }
  }

  @Override
  public void primaryHyperlinkClicked(TableRow row, TableColumn column) {
    MetadataElement element = (MetadataElement)row;
    // createForm(element) defaults to the no-argument createForm, so subclasses can choose a form
    // for each element.
    Form form = createForm(element);

    // set readonly before setting data
    form.setReadOnly(isReadOnly(element));
    form.setData(element);

    new FormDialog(form, false).setVisible(true);
  }

  /**
   * Hook for per-row read-only. The default applies the table-wide flag to every element.
   */
  protected boolean isReadOnly(MetadataElement element) {
    return _readOnly;
  }

  @Override
  public void metadataCreated(MetadataElement created) {
    // Events for other types, or for children of a different parent, are ignored.
    if (_type == created.getMetadataType() && isOwnChild(created)) {
      addRow(created);
    }
  }

  @Override
  public void metadataUpdated(MetadataElement updated) {
    if (_type == updated.getMetadataType() && isOwnChild(updated)) {
      // A static table keeps its rows: the cached row object takes the updated values when it is a
      // different instance, and the row is then redrawn. A non-static table refetches through
      // refresh.
      if (isStatic()) {
        try {
          TableRow row = getRow(updated.getKey());
          if (row != updated) {
            ((MetadataElement)row).updateFrom(updated);
          }
        }
        catch (Throwable e) {
        }
        notifyRowUpdated(updated.getKey());
      }
      else {
        refresh();
      }
    }
  }

  /** A child-mode table shows only the children of its own parent. */
  private boolean isOwnChild(MetadataElement element) {
    return _parent == null || _parent.equals(element.getParent());
  }

  @Override
  public void metadataDeleted(MetadataElement deleted) {
    if (_type == deleted.getMetadataType()) {
      if (isStatic()) {
        // Removal matches on type and key.
        removeRow(deleted.getKey());
      }
      else {
        refresh();
      }
    }
  }

  @Override
  public Object create() {
    // Opens a new element of the table's type in EDIT mode inside a dialog and returns the form.
    if (_readOnly) {
      throw new BaseRuntimeException();
    }

    Form form = createForm();
    form.setData(_type.newInstance(getRepository()));
    form.setMode(FormMode.EDIT);
    new FormDialog(form, true).setVisible(true);

    return form;
  }

  @Override
  public void delete() throws BaseException {
    // Workbench read-only raises a message-bearing BaseException, table read-only raises an
    // unchecked one, and an empty selection returns quietly.
    if (Workbench.isReadOnly()) {
      throw new BaseException(WorkbenchMessages.WORKBENCH_IS_IN_READ_ONLY_MODE);
    }
    
    if (_readOnly) {
      throw new BaseRuntimeException();
    }

    List<String> selectedKeys = getSelectedKeys();
    if (selectedKeys.isEmpty()) {
      return;
    }
    List<MetadataElement> elementsToRemove = new ArrayList<MetadataElement>();
    // Every selected row is validated before anything is deleted. If the second of three rows is
    // inherited, its error is shown and none of the three are deleted.
    for (String selectedKey : selectedKeys) {
      TableRow row = getRow(selectedKey);
      if (row == null) {
        throw new BaseRuntimeException("Could not find a row with key " + selectedKey + "!");
      }
      E element = GenericsUtil.createParameterizedType(row);
      try {
        validateDelete(element);
      }
      catch (ValidationException e) {
        new ErrorDialog(e).setVisible(true);
        return;
      }
      elementsToRemove.add(element);
    }

    if (elementsToRemove.isEmpty()) {
      return;
    }

    // The first element decides the path. With a parent, each element is deleted from its parent,
    // and each distinct parent is saved once through the first parent's repository, so five
    // children of two parents give two saves. A failing save shows an error, and the remaining
    // saves still run.
    if (elementsToRemove.get(0).getParent() != null) {
      final MetadataRepository repository = elementsToRemove.get(0).getParent().getRepository();
      List<MetadataElement> parentsToSave = new ArrayList<MetadataElement>();
      for (MetadataElement elementToRemove : elementsToRemove) {
        elementToRemove.delete();
        MetadataElement parent = elementToRemove.getParent();
        if (!parentsToSave.contains(parent)) {
          parentsToSave.add(parent);
        }
      }
      for (MetadataElement parentToSave : parentsToSave) {
        try {
          repository.save(parentToSave);
        }
        catch (BaseException e) {
          new ErrorDialog(e).setVisible(true);
        }
      }
    }
    else {
      // Top-level elements are removed in one repository call by type and the selected keys.
      final MetadataRepository repository = getRepository();
      try {
        repository.delete(_type, selectedKeys);
      }
      catch (BaseException e) {
        new ErrorDialog(e).setVisible(true);
      }
    }
  }

  protected void validateDelete(E element) throws ValidationException {
    if (element.getSource() != null) {
      throw new ValidationException(MetadataMessages.X_CANNOT_BE_DELETED_BECAUSE_ITS_INHERITED_FROM_Y.args(element.toString(), element.getSource()));
    }
  }

  @Override
  public void refresh() {
    // In child mode the rows are set directly from the parent's child list instead of through a
    // fetch.
    if (_parent == null) {
      super.refresh();
    }
    else {
      if (_parent.getFormDataState() == FormDataState.SAVED) {
        // if the parent form has been saved, refetch it
        _parent = (MetadataElement)_parent.refetch(false);
      }
      List<E> children = (List<E>)_parent.getValue(_childProperty);
      setRows(children);
    }
  }

  /**
   * Stores the parent and then refreshes, so the table shows that parent's children straight away.
   */
  public void setParent(MetadataElement parent) {
    _parent = parent;
    refresh();
  }

  protected MetadataElement getParentMetadataElement() {
    return _parent;
  }

  /**
   * Keys whose lookup fails are logged and skipped, so the result can hold fewer rows than keys.
   */
  public TableData fetch(List<String> keys) {
    DefaultTableData data = new DefaultTableData();
    for (String key : keys) {
      try {
        data.addRow(_repository.findByKey(_type, key));
      }
      catch (BaseException e) {
        s_log.warn(e);
      }
    }
    return data;
  }

  @Override
  public String getStyle(TableRow row) {
    // Rows with a source, which are inherited, are drawn as subtle text; other rows use the
    // default style.
    if (((MetadataElement)row).getSource() != null) {
      return Style.SUBTLE_TEXT.name();
    }
    else {
      return null;
    }
  }

  protected MetadataForm createForm(MetadataElement element) {
    return createForm();
  }

  protected abstract MetadataForm createForm();

}
