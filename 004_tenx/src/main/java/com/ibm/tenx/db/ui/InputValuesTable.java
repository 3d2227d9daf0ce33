/*
 * Builds an editable table in which each row pairs an attribute label with an input, and gathers
 * what was entered into a map keyed by attribute. Every row is an AttributeValueRow. Ordinary rows
 * hold a Field made by the FieldFactory. Privately owned relationships become expandable parent
 * rows whose children hold the nested entity's inputs, and their values fold into EntityValues
 * objects or lists. A row with no attribute shows an attribute picker, and picking one swaps in a
 * matching field. Edits and remove clicks come back through the row to fireValueChanged, which can
 * append a fresh empty row before VALUE_CHANGED listeners hear of it.
 */
package com.ibm.tenx.db.ui;

import com.ibm.tenx.app.ui.misc.AttributeField;
import com.ibm.tenx.app.ui.misc.AttributeFilter;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.format.BooleanFormat;
import com.ibm.tenx.core.util.CurrencyValue;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.RelationshipType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.NonEditableField;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.table.DefaultTreeTableRow;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableColumn;
import com.ibm.tenx.ui.table.TableRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Component for selecting attributes and entering a value for each of them.
 */
public class InputValuesTable extends Table implements HasValueListeners {

  /**
   * Column identifiers. Rows store their cell contents under these same keys with setValue, so the
   * column name and the row key must stay equal.
   */
  private static final String INPUT = "input";

  private static final String VALUE = "value";

  private static final String REMOVE = "remove";

  /**
   * The entity definition and filter are read by each empty row to build its attribute picker.
   */
  private EntityDefinition _entityDefn;

  private AttributeFilter _filter;

  private boolean _addRemoveColumn;

  /**
   * When true, each fireValueChanged first makes sure the last row is an empty picker row.
   */
  private boolean _addNewRowsAutomatically;

  /**
   * May be null. Each property adds a column named after it, and every row fills that cell in
   * updateAdditionalColumns.
   */
  private MetadataProperty<?>[] _additionalColumns;

  /**
   * Never null once constructed, because a null argument is replaced by a DefaultFieldFactory.
   */
  private FieldFactory _fieldFactory;

  /**
   * Columns are added in a fixed order: the attribute label, the value, one per additional
   * property, then an optional narrow remove column. The table starts with no rows, and no empty
   * row is added here even when addNewRowsAutomatically is true.
   */
  public InputValuesTable(FieldFactory fieldFactory, EntityDefinition entityDefn, AttributeFilter filter,
      Object attributeLabel, boolean addRemoveColumn, boolean addNewRowsAutomatically,
      MetadataProperty<?>... additionalColumns) {

    super(Actions.NONE, false);

    if (fieldFactory == null) {
      fieldFactory = new DefaultFieldFactory();
    }

    _fieldFactory = fieldFactory;
    _entityDefn = entityDefn;
    _filter = filter;
    _addRemoveColumn = addRemoveColumn;
    _addNewRowsAutomatically = addNewRowsAutomatically;
    _additionalColumns = additionalColumns;

    removeStyle(Style.ROW_STRIPING);
    addStyle(Style.COMPACT);

    // Expandable so that rows for privately owned attributes can show their child rows.
    setExpandable(true);
    setPageSize(0);
    setPagingBarsVisible(false);
    setSelectable(false);
    setSortable(false);

    TableColumn col = addColumn(INPUT, attributeLabel);
    addColumn(VALUE, MetadataMessages.VALUE);

    if (_additionalColumns != null) {
      for (MetadataProperty<?> prop : _additionalColumns) {
        col = addColumn(prop.getName(), prop.getLabel());

        // The rows put a Boolean from isRequired into this column, so it is rendered with a
        // BooleanFormat.
        if (prop == AttributeDefinition.REQUIRED) {
          col.setFormat(new BooleanFormat());
        }
      }
    }

    if (_addRemoveColumn) {
      col = addColumn(REMOVE, "");
      col.setWidth(20);
    }

    // Starting with an empty row list lets getRows be iterated before any row is added.
    setRows(new ArrayList<TableRow>());
  }

  /**
   * Create the Field for the given attribute.
   */
  public Field<?> createField(Attribute attribute) {
    // Rows call this through their own createField, which also registers the row as a value
    // listener.
    return _fieldFactory.createField(attribute);
  }

  public EntityDefinition getEntityDefinition() {
    return _entityDefn;
  }

  public AttributeFilter getFilter() {
    return _filter;
  }

  public MetadataProperty<?>[] getAdditionalColumns() {
    return _additionalColumns;
  }

  /**
   * Uses the attribute's own required flag; the three-argument form lets the caller override it.
   */
  public void addAttribute(Attribute attribute, boolean removable) {
    addAttribute(attribute, removable, attribute.isRequired());
  }

  public void addAttribute(Attribute attribute, boolean removable, boolean required) {
    // The row constructor throws BaseRuntimeException for dotted names or AttributeChain
    // attributes.
    addRow(new AttributeValueRow(this, attribute, removable, required));
  }

  /**
   * The attribute must already have a row here, because getRow returns null otherwise.
   */
  public void setRemovable(Attribute attribute, boolean removable) {
    ((AttributeValueRow) getRow(attribute)).setRemovable(removable);
  }

  public boolean includes(Attribute attribute) {
    return getRow(attribute) != null;
  }

  /**
   * Scans getRows in order and returns the first row whose getAttribute matches, or null when none
   * does.
   */
  public TableRow getRow(Attribute attribute) {
    for (TableRow row : getRows()) {
      AttributeValueRow avr = (AttributeValueRow) row;
      if (ObjectUtil.equals(avr.getAttribute(), attribute)) {
        return avr;
      }
    }
    return null;
  }

  /**
   * Rows whose picker has nothing selected are skipped. If two rows hold the same attribute, the
   * later row's value replaces the earlier one in the map. Each value comes from the row's
   * getValue, so it may be a plain value, an EntityValues or a list.
   */
  public Map<Attribute, Object> getValues() {
    Map<Attribute, Object> values = new HashMap<Attribute, Object>();
    for (TableRow row : getRows()) {
      AttributeValueRow avr = (AttributeValueRow) row;
      Attribute attribute = avr.getAttribute();
      if (attribute != null) {
        values.put(avr.getAttribute(), avr.getValue());
      }
    }
    return values;
  }

  /**
   * Only the first matching row is updated, and an attribute that is not present is ignored.
   */
  public void setValue(Attribute attribute, Object value) {
    for (TableRow row : getRows()) {
      AttributeValueRow avr = (AttributeValueRow) row;
      if (ObjectUtil.equals(attribute, avr.getAttribute())) {
        avr.setValue(value);
        break;
      }
    }
  }

  /**
   * These listeners receive the VALUE_CHANGED events raised through fireValueChanged.
   */
  @Override
  public void addValueListener(ValueListener l) {
    addListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void removeValueListener(ValueListener l) {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  /**
   * Add a new empty row after a value change event, if there is not already an empty row.
   */
  public void setAddNewRowsAutomatically(boolean addNewRowsAutomatically) {
    // ensureFinalEmptyRow runs whether the new flag is true or false, so this call can append an
    // empty row even when it turns the feature off.
    _addNewRowsAutomatically = addNewRowsAutomatically;
    ensureFinalEmptyRow();
  }

  @Override
  public void fireValueChanged() {
    // The empty row is added before listeners are notified, so they see the final set of rows.
    if (_addNewRowsAutomatically) {
      ensureFinalEmptyRow();
    }
    super.fireValueChanged();
  }

  /**
   * A row counts as empty when getAttribute returns null. With no rows, or rows [A, B], an empty
   * row is appended; with [A, empty] nothing changes. Once the user picks an attribute in the last
   * empty row, that row is no longer empty, so the picker's change event leads to another empty
   * row being added.
   */
  private void ensureFinalEmptyRow() {
    List<? extends TableRow> rows = getRows();
    AttributeValueRow lastRow = null;
    if (!rows.isEmpty()) {
      lastRow = (AttributeValueRow) rows.get(rows.size() - 1);
    }

    if (lastRow == null || lastRow.getAttribute() != null) {
      addEmptyRow();
    }
  }

  public void addEmptyRow() {
    addRow(new AttributeValueRow(this));
  }

  /**
   * A single row in the table containing an attribute and an input value for that attribute.
   */
  public static final class AttributeValueRow extends DefaultTreeTableRow implements ValueListener, ActionListener {

    /**
     * The owning table, used to create fields, read metadata, expand rows, remove rows and fire
     * change events.
     */
    private InputValuesTable _table;

    /**
     * Null for empty rows, entity group rows and key rows. getAttribute prefers the picker's
     * selection.
     */
    private Attribute _attribute;

    // when set, overrides the attribute's own 'required' flag
    private Boolean _required;

    // for empty rows, we don't know the attribute
    private AttributeField _attributeField;

    // this is set when the row isn't an entity or entity list value. When
    // the row is one of those, the value will be set in the child rows,
    // so this won't be set
    private Field<Object> _value;

    // for entity and entity list values, the entity name is also important
    // for 'setting' values
    private String _entityName;

    // true if this represents the root entity for which we're getting the
    // properties
    private boolean _entity;

    /**
     * True only for the "_id" row built for a saved entity. Its parent group reads it through
     * isKey and stores its text as the EntityValues key.
     */
    private boolean _key;

    /**
     * Present only for privately owned attributes, where it fills the VALUE cell in place of a
     * field.
     */
    private Button _add;

    /**
     * Created only for single-valued privately owned attributes, where it takes the REMOVE cell in
     * place of the usual delete icon.
     */
    private IconButton _removeChildren;

    /**
     * An empty row: no attribute, removable and not required, so the main constructor shows an
     * attribute picker.
     */
    public AttributeValueRow(InputValuesTable table) {
      this(table, null, true, false);
    }

    /**
     * Passes no type, so the additional-column cells of this group row are never filled.
     */
    public AttributeValueRow(InputValuesTable table, String attributeText, String valueText, Entity entity,
        String entityName, List<Attribute> childAttributes) {
      this(table, attributeText, valueText, entity, entityName, childAttributes, null);
    }

    /**
     * Builds a group row for one element of a collection. Because _entity is true, getValue folds
     * the child rows into an EntityValues named entityName. A saved entity gets an "_id" key child
     * first, then one child per attribute, prefilled when an entity is given.
     */
    public AttributeValueRow(InputValuesTable table, String attributeText, String valueText, Entity entity,
        String entityName, List<Attribute> childAttributes, EntityDefinition type) {

      _table = table;
      _entity = true;
      _entityName = entityName;

      setLeaf(false);
      setValue(INPUT, attributeText);
      setValue(VALUE, valueText);
      setRemovable(true);

      if (entity != null && entity.isSaved()) {
        // The key child lets the folded EntityValues carry the saved entity's key through setKey.
        AttributeValueRow row = new AttributeValueRow(_table, entity.getKey());
        addChild(row);
      }

      for (Attribute childAttribute : childAttributes) {
        // Child attribute rows cannot be removed one by one and keep each attribute's own required
        // flag.
        AttributeValueRow row = new AttributeValueRow(_table, childAttribute, false, childAttribute.isRequired());
        if (entity != null) {
          Object value = entity.getValue(childAttribute);
          row.setValue(value);
        }

        addChild(row);
      }

      if (type != null) {
        updateAdditionalColumns(type);
      }
    }

    /**
     * A read-only leaf row that shows the entity key under the "_id" label and cannot be removed.
     */
    public AttributeValueRow(InputValuesTable table, String key) {
      _table = table;
      _key = true;

      setLeaf(true);
      setValue(INPUT, "_id");
      setValue(VALUE, key);
      setRemovable(false);
    }

    /**
     * Builds an attribute row, or an empty picker row when attribute is null. The required
     * argument is stored as an override, so isRequired returns it rather than the attribute's
     * flag.
     */
    public AttributeValueRow(InputValuesTable table, Attribute attribute, boolean removable, boolean required) {
      _table = table;
      _attribute = attribute;
      _required = required;

      if (attribute != null) {
        // Dotted names and AttributeChain instances are both rejected before any cell is set.
        if (attribute.getName().indexOf(".") != -1) {
          // attribute chains are not supported in this table
          throw new BaseRuntimeException();
        }

        if (attribute instanceof AttributeChain) {
          throw new BaseRuntimeException();
        }

        // Required attributes get the required indicator span in front of the label. Non-required
        // leaf rows get 11 pixels of left padding instead.
        StringBuffer sb = new StringBuffer();
        if (required) {
          sb.append("<span class=\"" + Style.REQUIRED_FIELD_INDICATOR + "\">*&nbsp;</span>");
        }
        sb.append(attribute.getLabel());
        HTML html = new HTML(sb.toString());
        html.setWordWrap(false);
        setValue(INPUT, html);

        // Privately owned attributes become expandable parents. For a collection _entity stays
        // false, so getValue goes through getOneToManyValue; for a single value _entity is set, so
        // getValue folds the children into an EntityValues named after the attribute.
        switch (AttributeDefinition.getEffectiveRelationshipType(attribute)) {
          case PRIVATELY_OWNED: {
            setLeaf(false);

            if (!attribute.isCollection()) {
              // single privately owned entities are edited through
              // their child rows
              _entity = true;
              _entityName = attribute.getName();
            }
            break;
          }
          default: {
            setLeaf(true);
            if (!required) {
              html.setPaddingLeft(11);
            }

            break;
          }
        }
      } else {
        // The picker uses the table's entity definition and filter, and this row listens to it, so
        // a selection reaches onValueChanged.
        _attributeField = new AttributeField(null, false, AttributeField.EditorType.LIST_BOX,
            table.getEntityDefinition(), table.getFilter());
        _attributeField.setPlaceholder("Additional Inputs...");
        _attributeField.addValueListener(this);
        _attributeField.setMode(FormMode.EDIT);
        setValue(INPUT, _attributeField);
        setLeaf(true);
      }

      // Privately owned rows get an Add button and no _value field, so their values come only from
      // child rows. Every other row, empty rows included, gets a field from createField.
      if (_attribute != null
          && (AttributeDefinition.getEffectiveRelationshipType(_attribute) == RelationshipType.PRIVATELY_OWNED)) {
        _add = new Button(UIMessages.ADD.ellipsis());
        _add.addActionListener(new ActionListener() {
          @Override
          public void onActionPerformed(ActionEvent e) {
            addChild();
          }
        });
        setValue(VALUE, _add);

        if (!_attribute.isCollection()) {
          _removeChildren = new IconButton(Icon.delete(), null, UIMessages.DELETE);
          // Hidden until addChild or setOneToOneValue creates child rows.
          _removeChildren.setVisible(false);
          _removeChildren.addActionListener(new ActionListener() {
            @Override
            public void onActionPerformed(ActionEvent e) {
              // Iterates over a copy because the loop removes these same rows through the table.
              List<TableRow> childRows = getChildren();
              if (childRows != null) {
                for (TableRow childRow : new ArrayList<TableRow>(childRows)) {
                  _table.removeRow(childRow);
                }
                _table.fireValueChanged();
              }

              // Puts the buttons back to the state before any child existed, so Add can create the
              // children again.
              _add.setVisible(true);
              _removeChildren.setVisible(false);
              setLeaf(false);
            }
          });
          setValue(REMOVE, _removeChildren);
        }
      } else {
        // For an empty row attribute is null, so this is a NonEditableField until an attribute is
        // picked.
        _value = (Field<Object>) createField(attribute);
        _value.setRequired(required);
        // The INPUT cell holds a component for both attribute rows (the HTML label) and empty rows
        // (the picker), so the field is tied to it with setLabeledBy.
        Object rowInputLabel = getValue(INPUT);
        if (rowInputLabel instanceof Component) {
          _value.setLabeledBy((Component) rowInputLabel);
        } else {
          _value.setLabel(rowInputLabel);
        }
        setValue(VALUE, _value);
      }

      // Set the attributes for the additional columns
      updateAdditionalColumns(null);

      // A single privately owned row already uses its REMOVE cell for _removeChildren, so the
      // removable argument is not applied to it.
      if (_removeChildren == null) {
        setRemovable(removable);
      }
    }

    /**
     * The target type is the element type for a collection. For a single value it is the attribute
     * type, which must be an EntityDefinition or BaseRuntimeException is thrown. The child
     * attributes are the inputs of the type's default create service, or all of its attributes
     * when the service has none.
     */
    public void addChild() {
      Attribute attribute = getAttribute();
      EntityDefinition type = null;

      if (attribute.isCollection()) {
        type = attribute.getElementType();
      } else {
        if (!(attribute.getType() instanceof EntityDefinition)) {
          throw new BaseRuntimeException();
        }

        type = (EntityDefinition) attribute.getType();
      }

      ServiceDefinition svcDefn = type.getDefaultCreateServiceDefinition();
      List<Attribute> childAttributes = svcDefn.getInputsInOrder(true);
      if (childAttributes.isEmpty()) {
        childAttributes.addAll(type.getAttributes());
      }

      if (attribute.isCollection()) {
        // The index is the number of existing children, so with two elements already present a new
        // element labelled "Items" shows as "Items[2]".
        String attributeText = attribute.getLabel() + "[" + getChildren().size() + "]";
        String valueText = UIMessages.NEW_OBJECT.args(type.getName()).translate();
        String entityName = type.getSimpleClassName();

        AttributeValueRow row = new AttributeValueRow(_table, attributeText, valueText, null, entityName,
            childAttributes, type);

        addChild(row);

        _table.setExpanded(this, true);
        _table.setExpanded(row, true, true);
      } else {
        // A single value gets its child attribute rows directly under this row, and Add is swapped
        // for the delete button.
        setLeaf(false);
        for (Attribute childAttribute : childAttributes) {
          AttributeValueRow row = new AttributeValueRow(_table, childAttribute, false, childAttribute.isRequired());
          addChild(row);
        }

        _table.setExpanded(this, true, true);
        _add.setVisible(false);
        _removeChildren.setVisible(true);
      }
    }

    /**
     * An empty row reports whatever the picker currently holds, which is null before a selection.
     */
    public Attribute getAttribute() {
      if (_attributeField != null) {
        return (Attribute) _attributeField.getValue();
      }

      return _attribute;
    }

    public boolean isKey() {
      return _key;
    }

    /**
     * Return a list of values for a collection, an EntityValues object for a single entity, or the
     * field value otherwise.
     * 
     * @return A list of values if the attribute can contain many values, an EntityValues object
     *         for an entity
     */
    public Object getValue() {
      // Key rows return their text. Group rows fold their children, with key children going to
      // setKey and the others to put. Privately owned attributes return a list built from the
      // children. Any other row converts its field value: an Entity of class Customer with key k
      // becomes EntityValues("customer", k), a collection becomes a list of such objects, and a
      // CurrencyValue becomes its plain value.
      if (_key) {
        return getValue(VALUE);
      } else if (_entity) {
        EntityValues values = new EntityValues(_entityName);

        List<TableRow> children = getChildren();
        // With no children nothing was entered, so null is returned rather than an empty
        // EntityValues.
        if (children.isEmpty()) {
          return null;
        }

        for (TableRow child : children) {
          AttributeValueRow avr = (AttributeValueRow) child;

          if (avr.isKey()) {
            values.setKey((String) avr.getValue());
          } else {
            Attribute attribute = avr.getAttribute();
            Object value = avr.getValue();
            values.put(attribute, value);
          }
        }

        return values;
      } else {
        Attribute attribute = getAttribute();

        if (attribute != null
            && AttributeDefinition.getEffectiveRelationshipType(attribute) == RelationshipType.PRIVATELY_OWNED) {
          if (attribute.isCollection()) {
            return getOneToManyValue();
          } else if (attribute.getType() instanceof EntityDefinition) {
            return getOneToOneValue();
          }
        }

        Object value = _value.getValue();
        if (value instanceof Entity) {
          String name = ((Entity) value).getDefinition().getSimpleClassName().toLowerCase();
          value = new EntityValues(name, ((Entity) value).getKey());
        } else if (value instanceof Collection<?>) {
          List<EntityValues> entityValueList = new ArrayList<EntityValues>();
          // Every element of the collection must be an Entity for this cast to succeed.
          for (Entity entity : (Collection<Entity>) value) {
            entityValueList
                .add(new EntityValues(entity.getDefinition().getSimpleClassName().toLowerCase(), entity.getKey()));
          }
          value = entityValueList;
        } else if (value instanceof CurrencyValue) {
          // TODO: get actual currency setting...
          value = ((CurrencyValue) value).getValue();
        }
        return value;
      }
    }

    /**
     * Gives a single value in the same list form as getOneToManyValue, one item per child row.
     */
    public Object getOneToOneValue() {
      return getOneToManyValue();
    }

    /**
     * Each child is a group row, so the list items are EntityValues objects, or null for a group
     * that has no children.
     */
    public Object getOneToManyValue() {
      List<TableRow> children = getChildren();
      if (children.isEmpty()) {
        return null;
      }

      List<Object> value = new ArrayList<Object>();
      for (TableRow child : children) {
        // the value may contain an entity values object or a list of
        // entity values objects
        value.add(((AttributeValueRow) child).getValue());
      }

      return value;
    }

    /**
     * A privately owned attribute must be given a Collection of Entity when it is a collection,
     * otherwise an Entity. Every other value goes straight to the field.
     */
    public void setValue(Object value) {
      Attribute attribute = getAttribute();

      if (attribute != null
          && AttributeDefinition.getEffectiveRelationshipType(attribute) == RelationshipType.PRIVATELY_OWNED) {
        if (attribute.isCollection()) {
          setOneToManyValue(((Collection<Entity>) value));
        } else if (attribute.getType() instanceof EntityDefinition) {
          setOneToOneValue(((Entity) value));
        }
      } else {
        _value.setValue(value);
      }
    }

    /**
     * Replaces all child rows. Null or empty input leaves the row as a leaf with no children.
     */
    public void setOneToManyValue(Collection<Entity> value) {
      removeAll();

      if (value == null || value.isEmpty()) {
        setLeaf(true);
      } else {
        for (TableRow row : createRows(value)) {
          addChild(row);
        }

        _table.setExpanded(this, true);
      }
    }

    /**
     * The child attributes are the inputs of the element type's default update service, or all of
     * its attributes when it has none. The rows are labelled label[0], label[1] and so on in
     * iteration order, and each is prefilled from its entity and named by the entity's simple
     * class name. Throws BaseRuntimeException when the row has no attribute.
     */
    public List<TableRow> createRows(Collection<Entity> value) {
      Attribute attribute = getAttribute();
      if (attribute == null) {
        throw new BaseRuntimeException();
      }

      int index = 0;
      String attributeLabel = attribute.getLabel();

      ServiceDefinition svcDefn = attribute.getElementType().getDefaultUpdateServiceDefinition();
      List<Attribute> childAttributes = svcDefn.getInputsInOrder(true);
      if (childAttributes.isEmpty()) {
        childAttributes.addAll(attribute.getElementType().getAttributes());
      }

      List<TableRow> rows = new ArrayList<TableRow>();
      for (Entity child : value) {
        String attributeText = attributeLabel + "[" + index + "]";
        String entityName = child.getDefinition().getSimpleClassName();
        AttributeValueRow row = new AttributeValueRow(_table, attributeText, child.toString(), child, entityName,
            childAttributes);

        rows.add(row);
        index++;
      }

      return rows;
    }

    /**
     * Needs the _add and _removeChildren buttons, which exist only for a single privately owned
     * attribute. Null clears the children and shows Add again. An entity gets one prefilled child
     * row per attribute of its default update service, or per attribute of its definition when the
     * service has none.
     */
    public void setOneToOneValue(Entity entity) {
      removeAll();

      if (entity == null) {
        setLeaf(true);
        _add.setVisible(true);
        _removeChildren.setVisible(false);
      } else {
        setLeaf(false);

        ServiceDefinition svcDefn = entity.getDefinition().getDefaultUpdateServiceDefinition();
        List<Attribute> childAttributes = svcDefn.getInputsInOrder(true);
        if (childAttributes.isEmpty()) {
          childAttributes.addAll(entity.getDefinition().getAttributes());
        }

        for (Attribute childAttribute : childAttributes) {
          // key attributes are not shown
          if (!childAttribute.isPartOfKey()) {
            AttributeValueRow row = new AttributeValueRow(_table, childAttribute, false, childAttribute.isRequired());
            Object value = entity.getValue(childAttribute);
            row.setValue(value);

            addChild(row);
          }
        }

        _table.setExpanded(this, true, true);
        _add.setVisible(false);
        _removeChildren.setVisible(true);
      }
    }

    /**
     * The listener is taken off the old delete icon before it is replaced, so a discarded icon
     * cannot still remove the row. A non-removable row shows an empty string in this cell.
     */
    public void setRemovable(boolean removable) {
      if (getValue("remove") instanceof IconButton) {
        ((IconButton) getValue("remove")).removeActionListener(this);
      }

      if (removable) {
        IconButton deleteIcon = new IconButton(Icon.delete(), null, UIMessages.DELETE);
        deleteIcon.addActionListener(this);
        setValue(REMOVE, deleteIcon);
      } else {
        setValue(REMOVE, "");
      }
    }

    @Override
    public void onValueChanged(ValueEvent e) {
      // Only picker events swap the value field. Events from the value field itself skip to the
      // table notification. The new field comes from createField, which registers this row as its
      // listener, and the additional columns are refreshed for the newly chosen attribute.
      if (e.getSource() == _attributeField) {
        // when we have the attribute, replace the field with a type
        // for the selected attribute
        _value.removeValueListener(this);
        _value = (Field<Object>) createField(getAttribute());
        setValue(VALUE, _value);
        updateAdditionalColumns(null);
      }

      _table.fireValueChanged();
    }

    /**
     * Without an attribute the cells are blanked, except that a given type fills the description
     * column with its description. With an attribute, the REQUIRED column gets isRequired, the
     * description column gets the attribute's description as HTML, and any other column gets
     * attribute.getValue for that property. A null description is stored as null and not wrapped
     * in HTML.
     */
    private void updateAdditionalColumns(EntityDefinition type) {
      if (_table.getAdditionalColumns() != null) {
        Attribute attribute = getAttribute();
        if (attribute == null) {
          if (type == null) {
            for (MetadataProperty<?> col : _table.getAdditionalColumns()) {
              setValue(col.getName(), "");
            }
          } else {
            for (MetadataProperty<?> col : _table.getAdditionalColumns()) {
              if (col.getName().equals("description")) {
                setValue(col.getName(), new HTML(type.getDescription()));
              } else {
                setValue(col.getName(), "");
              }
            }
          }
        } else {
          for (MetadataProperty<?> col : _table.getAdditionalColumns()) {
            Object value = null;
            if (col == AttributeDefinition.REQUIRED) {
              value = isRequired();
            } else if (col.getName().equals("description")) {
              value = attribute.getDescription();
            } else {
              value = attribute.getValue(col);
            }
            if (col.getName().equals("description") && value != null) {
              setValue(col.getName(), new HTML(value.toString()));
            } else {
              setValue(col.getName(), value);
            }
          }
        }
      }
    }

    // returns whether the attribute is required, using the row's own
    // flag when it has been set
    public boolean isRequired() {
      // Only group and key rows leave _required null. Their getAttribute is null, so this branch
      // returns false for them.
      if (_required == null) {
        Attribute attribute = getAttribute();

        // this is for a 'new' row that isn't associated with a
        // particular attribute
        if (attribute == null) {
          return false;
        } else {
          return attribute.isRequired();
        }
      }

      return _required;
    }

    /**
     * A null attribute gets a NonEditableField with no listener. Any other field routes its edits
     * through onValueChanged to the table.
     */
    public Field<?> createField(Attribute attribute) {
      if (attribute == null) {
        return new NonEditableField(null);
      } else {
        Field<?> field = _table.createField(attribute);
        field.addValueListener(this);
        return field;
      }
    }

    /**
     * Fired by the row's delete icon. Notifying the table afterwards can append a new empty row.
     */
    @Override
    public void onActionPerformed(ActionEvent e) {
      _table.removeRow(this);
      _table.fireValueChanged();
    }

    @Override
    public List<TableRow> createChildren() {
      if (_entity) {
        List<TableRow> children = new ArrayList<TableRow>();
        // TODO: multi language test step: add rows for all required and
        // populated fields
        return children;
      } else if (getAttribute().isCollection()) {
        return createOneToManyChildren();
      } else {
        return createOneToOneChildren();
      }
    }

    private List<TableRow> createOneToManyChildren() {
      List<TableRow> children = new ArrayList<TableRow>();
      // TODO: multi language test steps: add child rows for each entity
      return children;
    }

    private List<TableRow> createOneToOneChildren() {
      List<TableRow> children = new ArrayList<TableRow>();
      // TODO: multi language test steps: add child rows for all required
      // fields and all populated fields
      return children;
    }
  }
}
