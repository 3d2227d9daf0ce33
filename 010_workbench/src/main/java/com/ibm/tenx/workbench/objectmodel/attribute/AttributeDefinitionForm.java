/*
 * Edits one attribute definition, either as an entity attribute (when _forEntity is true, with
 * mapping, key, role, null text, date and time style, currency and cascade fields) or as an
 * operation input with a smaller field set. setData normalizes the attribute, loads it and the
 * composite fields, applies inherited locks, and then runs the same change handlers that the field
 * listeners call, so item lists, editability and visibility match the type, role and mapping.
 * applyChanges writes the composite fields back and forces required for key, creation-date and
 * version attributes. save checks reserved names, renames derived operation inputs, saves, and on
 * an entity attribute's first save creates missing tables or columns and may prompt for an inverse
 * attribute or for adding the attribute to services.
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.app.SystemProperties;
import com.ibm.tenx.app.ui.misc.AttributeField;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.AttributeRole;
import com.ibm.tenx.db.metadata.ColumnDefinition;
import com.ibm.tenx.db.metadata.ConstrainedValue;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.FieldType;
import com.ibm.tenx.db.metadata.FormatType;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataElement;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.RelationshipType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.SimpleType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.metadata.ValidatorDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.HoverHelpIcon;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Panel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormDialog;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.ui.tab.Tab;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.ui.window.WindowState;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.form.SaveAsButton;
import com.ibm.tenx.workbench.objectmodel.attribute.mapping.AttributeMapping;
import com.ibm.tenx.workbench.objectmodel.attribute.mapping.AttributeMappingField;

import java.sql.Types;
import java.util.List;

/**
 * Form for defining and editing attributes.
 */
public class AttributeDefinitionForm
    extends MetadataForm
{
  /**
   * Empty-titled group shown only while a saved derived operation input is loaded; otherwise
   * setData hides it.
   */
  private FieldGroup _warningGroup;
  /**
   * Rebuilt by setData for each derived operation input, holding the linked-input sentence with
   * its edit and unlink links.
   */
  private Panel _warningPanel;
  private PrecisionAndScaleField _precisionAndScale;
  /**
   * Created only for entity forms and null otherwise, so each use sits inside a _forEntity branch
   * or behind a null _role check.
   */
  private PartOfKeyAndSequenceField _partOfKeyAndSequence;
  private ShowPlaceholderField _showPlaceholder;
  private ShowNullTextField _showNullText;
  /**
   * Null on operation-input forms, which turns doRoleChanged into a no-op there.
   */
  private SingleSelectField<AttributeRole> _role;
  /**
   * Null on operation-input forms; doNameChanged, doTypeChanged, doElementTypeChanged and
   * updateRelationshipTypeField check for that.
   */
  private AttributeMappingField _mapping;
  private SingleSelectField<FieldType> _fieldType;
  private SingleSelectField<FormatType> _formatType;
  private SingleSelectField<DateStyle> _dateStyle;
  private SingleSelectField<TimeStyle> _timeStyle;
  /**
   * doTypeChanged sets its title to the boolean-mappings text for BOOLEAN attributes and to the
   * constraints text for all other types.
   */
  protected Tab _constraintsTab;
  /**
   * Fixed at construction; each add method branches on it, so it must be set before the groups are
   * built.
   */
  private boolean _forEntity;
  protected Form.Actions _actionsForConstraintsTab;
  protected boolean _commitWorkForConstraintsTab;
  /**
   * Set by setData when the given attribute belongs to an operation; doUnlinkDerivedAttribute
   * copies values onto it, then clears it, and throws if it is null.
   */
  private AttributeDefinition _operationInput;
  /**
   * Required flag as loaded; save uses it to detect an existing attribute that has just become
   * required.
   */
  private boolean _wasRequired;
  /**
   * The attribute passed to setData, kept even when a derived input is swapped for its source
   * definition; supplies override values and trailers.
   */
  private AttributeDefinition _givenAttribute;
  /**
   * save looks up the lower-cased name in this list before anything is persisted.
   */
  private AttributeReservedWordList _reservedWords;
  /**
   * Exists only on entity forms; setData enables it only for attributes that are not transient.
   */
  private SaveAsButton _saveAsButton;
  /**
   * Last non-empty name loaded by setData; save compares the current name with it to rename
   * derived inputs of the entity's services and actions.
   */
  private String _originalName;

  /**
   * Create.
   */
  public AttributeDefinitionForm(MetadataRepository repository)
  {
    // Entity configuration: default form actions, and a constraints tab that uses SAVE actions and
    // commits its own work.
    this(repository, Form.Actions.DEFAULT, true, Form.Actions.SAVE, true);
  }

  /**
   * Create.
   */
  public AttributeDefinitionForm(
      MetadataRepository repository,
      Form.Actions actions,
      boolean forEntity,
      Form.Actions actionsForConstraintsTab,
      boolean commitWorkForConstraintsTab)
  {
    super(repository, actions);
    _reservedWords = new AttributeReservedWordList();
    // Must be assigned before the add methods run, because each of them reads it to choose the
    // fields.
    _forEntity = forEntity;
    _actionsForConstraintsTab = actionsForConstraintsTab;
    _commitWorkForConstraintsTab = commitWorkForConstraintsTab;
    setPreferredWidth(900);
    setPreferredHeight(600);
    setPrefersMaximized(true);
    // The hidden warning group is added first so that the linked-input notice appears above the
    // general fields when it is shown.
    _warningGroup = addGroup(null, 1);
    _warningGroup.setVisible(false);
    _warningPanel = new FlowPanel();
    add(_warningPanel);

    // The sections appear in call order: general, presentation, advanced settings, then the
    // right-hand actions and the constraints tab.
    addGeneralGroup();
    addPresentationGroup();
    addAdvancedSettings();
    addActions();
    addTabs();
  }

  /**
   * Add tabs.
   */
  private void addTabs()
  {
    // The tab receives the constraints-tab actions and commit flag and builds its content from the
    // form's current data when it is shown.
    _constraintsTab =
        new ConstraintsTab(_actionsForConstraintsTab, _commitWorkForConstraintsTab);
    addTab(_constraintsTab);
  }

  private void addActions()
  {
    // The save-as action appears only on entity forms and is given the name, label and mapping
    // properties.
    if (_forEntity) {
      _saveAsButton = new SaveAsButton(
          this,
          AttributeDefinition.NAME,
          AttributeDefinition.LABEL,
          AttributeDefinition.MAPPING);
      addActionRight(_saveAsButton);
    }
  }

  /**
   * Add advanced settings group.
   */
  private void addAdvancedSettings()
  {
    // Entity forms use three columns: relationship type on its own row, an emphasized description
    // label, then cascade, orphan and fetch checkboxes whose editability doMappingChanged
    // controls.
    if (_forEntity) {
      addGroup(MetadataMessages.ADVANCED_SETTINGS, 3);
      this.addField(AttributeDefinition.RELATIONSHIP_TYPE,
          FieldLayout.START_NEWLINE_AND_STRETCH);
      Label l = new Label(MetadataMessages.CASCADE_GROUP_DESCRIPTION);
      l.addStyle(Style.EMPHASIZED);
      l.setMargin(10);
      this.addField(null, l, FieldLayout.START_NEWLINE_AND_STRETCH, false);
      this.addField(AttributeDefinition.CASCADE_MERGE);
      this.addField(AttributeDefinition.CASCADE_REFRESH);
      this.addField(AttributeDefinition.CASCADE_PERSIST);
      this.addField(AttributeDefinition.CASCADE_REMOVE);
      this.addField(AttributeDefinition.DELETE_ORPHANS);
      this.addField(AttributeDefinition.EAGER_FETCH);
    }
    else {
      // Operation inputs only get the relationship type, which updateRelationshipTypeField resets
      // to DEFAULT and locks unless the type is a set or an entity.
      addGroup(MetadataMessages.ADVANCED_SETTINGS, 1);
      this.addField(AttributeDefinition.RELATIONSHIP_TYPE);
    }
  }

  /**
   * Add presentation group.
   */
  private void addPresentationGroup()
  {
    this.addGroup(UIMessages.PRESENTATION, 3);
    this.addField(AttributeDefinition.LABEL);
    // Editable and required sit here only for entities; operation inputs add REQUIRED in the
    // general group instead, so the field exists on both forms.
    if (_forEntity) {
      this.addField(AttributeDefinition.EDITABLE);
      this.addField(AttributeDefinition.REQUIRED);
    }
    if (_forEntity) {
      this.addField(AttributeDefinition.COLUMN_LABEL);
      this.addField(AttributeDefinition.SEARCHABLE);
      this.addField(AttributeDefinition.SORTABLE);
    }
    // Field type and format type are plain select fields whose item lists doTypeChanged rebuilds
    // for each type; with no placeholder a concrete item is always displayed.
    _fieldType = new SingleSelectField<FieldType>(WorkbenchMessages.FIELD_TYPE, false);
    _fieldType.setDisplayPlaceholder(false);
    this.addField(AttributeDefinition.FIELD_TYPE, _fieldType);
    if (_forEntity) {
      _showNullText = new ShowNullTextField();
      this.addField(_showNullText);
    }
    _showPlaceholder = new ShowPlaceholderField();
    this.addField(_showPlaceholder);
    _formatType = new SingleSelectField<FormatType>(WorkbenchMessages.FORMAT, false);
    _formatType.setDisplayPlaceholder(false);
    if (_forEntity) {
      // Only entity forms listen for format changes, because only they have the currency fields
      // that doFormatTypeChanged shows or hides.
      _formatType.addValueListener(new ValueListener() {

        public void onValueChanged(ValueEvent e)
        {
          doFormatTypeChanged();
        }

      });
    }
    this.addField(AttributeDefinition.FORMAT_TYPE, _formatType);
    if (_forEntity) {
      // Date and time style exist only on entity forms; doTypeChanged refills them and hides the
      // ones that don't apply to the type.
      _dateStyle = new SingleSelectField<DateStyle>(WorkbenchMessages.DATE_STYLE, false);
      _dateStyle.setDisplayPlaceholder(false);
      this.addField(AttributeDefinition.DATE_STYLE, _dateStyle);
      _timeStyle = new SingleSelectField<TimeStyle>(WorkbenchMessages.TIME_STYLE, false);
      _timeStyle.setDisplayPlaceholder(false);
      this.addField(AttributeDefinition.TIME_STYLE, _timeStyle);
      this.addField(AttributeDefinition.CURRENCY_ATTRIBUTE);
      this.addField(AttributeDefinition.CURRENCY_DATE_ATTRIBUTE);
    }
  }

  /**
   * Add general group.
   */
  private void addGeneralGroup()
  {
    this.addGroup(UIMessages.GENERAL);
    this.addField(AttributeDefinition.NAME);
    this.addField(AttributeDefinition.TYPE);
    // Entity forms put role before element type and default; operation inputs put default and
    // element type first and add REQUIRED here.
    if (_forEntity) {
      _role = new SingleSelectField<AttributeRole>(WorkbenchMessages.ROLE, false);
      _role.setDescription(AttributeDefinition.ROLE.getDescription());
      _role.setDisplayPlaceholder(false);
      // The listener passes true so that picking a role also resets editable, required and default
      // values, not just their editability.
      _role.addValueListener(new ValueListener() {

        public void onValueChanged(ValueEvent e)
        {
          doRoleChanged(true);
        }

      });
      this.addField(AttributeDefinition.ROLE, _role);
      this.addField(AttributeDefinition.ELEMENT_TYPE);
      this.addField(AttributeDefinition.DEFAULT);
    }
    else {
      this.addField(AttributeDefinition.DEFAULT);
      this.addField(AttributeDefinition.ELEMENT_TYPE);
      this.addField(AttributeDefinition.REQUIRED);
    }
    if (_forEntity) {
      _partOfKeyAndSequence = new PartOfKeyAndSequenceField();
      this.addField(_partOfKeyAndSequence);
    }
    // Length and precision/scale are on both forms; doTypeChanged decides which of them is
    // editable.
    this.addField(AttributeDefinition.LENGTH);
    _precisionAndScale = new PrecisionAndScaleField();
    this.addField(_precisionAndScale);
    if (_forEntity) {
      this.addField(AttributeDefinition.UNIQUE);
      this.addField(AttributeDefinition.CASE_SENSITIVE);
      _mapping = new AttributeMappingField();
      // Every mapping edit revalidates the mapping and refreshes the delete-orphans, eager-fetch,
      // role, default and relationship type fields.
      _mapping.addValueListener(new ValueListener() {

        public void onValueChanged(ValueEvent e)
        {
          doMappingChanged();
        }

      });
      this.addField(_mapping, FieldLayout.START_NEWLINE_AND_STRETCH);
    }
    this.addField(AttributeDefinition.DESCRIPTION, FieldLayout.START_NEWLINE_AND_STRETCH);

    Field<?> name = this.getField(AttributeDefinition.NAME);
    name.setPlaceholder(WorkbenchMessages.NAME_OF_ATTRIBUTE);
    // Immediate mode makes doNameChanged run while the user types, so labels and the suggested
    // mapping follow each keystroke.
    name.setValueChangedMode(ValueChangedMode.IMMEDIATE);

    this.getField(AttributeDefinition.NAME).addValueListener(new ValueListener() {

      public void onValueChanged(ValueEvent e)
      {
        doNameChanged();
      }

    });
    // The listener passes true so the mapping field also learns the new type; setData calls the
    // handler with false.
    this.getField(AttributeDefinition.TYPE).addValueListener(new ValueListener() {

      public void onValueChanged(ValueEvent e)
      {
        doTypeChanged(true);
      }

    });
    // Element type changes matter only to the mapping field, which doElementTypeChanged notifies
    // when present.
    this.getField(AttributeDefinition.ELEMENT_TYPE).addValueListener(new ValueListener() {

      public void onValueChanged(ValueEvent e)
      {
        doElementTypeChanged();
      }

    });
    if (_forEntity) {
      // Registered only on entity forms because the part-of-key field exists only there.
      _partOfKeyAndSequence.addValueListener(new ValueListener() {

        public void onValueChanged(ValueEvent e)
        {
          doPartOfKeyChanged();
        }

      });
    }
  }

  /**
   * Validate the mapping and update the fields that depend on it.
   */
  private void doMappingChanged()
  {
    // Runs on each mapping edit and at the end of each type change on entity forms.
    AttributeDefinition attribute = (AttributeDefinition) getData();

    AttributeMapping mapping = _mapping.getValue();

    MappingType mappingType = null;

    // The mapping is validated only for saved attributes; for a transient one mappingType stays
    // null, so below delete-orphans is locked, eager fetch is editable and the CLOB check is
    // skipped.
    if (mapping != null && attribute.getMetadataState() == MetadataState.SAVED) {
      mappingType = mapping.getMappingType();
      try {
        EntityDefinition declaredBy = attribute.getDeclaredBy();

        // The element type comes from the field being edited, not from the stored attribute, so
        // the check uses the user's unsaved choice.
        EntityDefinition elementType =
            (EntityDefinition) this.getField(AttributeDefinition.ELEMENT_TYPE).getValue();

        AttributeDefinition.validateMapping(
            getRepository(),
            declaredBy,
            mappingType,
            mapping.getMapping(),
            elementType);
        // A validation failure only marks the mapping field with the error; it doesn't block the
        // handler, which goes on to update the dependent fields.
        _mapping.clearError();
      }
      catch (ValidationException e) {
        _mapping.setError(e);
      }
    }

    // Delete-orphans can be changed only for one-to-many mappings.
    if (mappingType == MappingType.ONE_TO_MANY) {
      this.getField(AttributeDefinition.DELETE_ORPHANS).setEditable(true);
    }
    else {
      this.getField(AttributeDefinition.DELETE_ORPHANS).setEditable(false);
    }

    // The eager-fetch field is looked up and null-checked before it is used.
    if (this.getField(AttributeDefinition.EAGER_FETCH) != null) {
      if (mappingType == MappingType.ONE_TO_ONE) {
        // A one-to-one mapping forces eager fetch on and locks it; any other mapping type unlocks
        // it but leaves the value as is.
        this.getField(AttributeDefinition.EAGER_FETCH).setValue(true);
        this.getField(AttributeDefinition.EAGER_FETCH).setEditable(false);
      }
      else {
        this.getField(AttributeDefinition.EAGER_FETCH).setEditable(true);
      }
    }

    // A basic mapping to a column whose SQL type is CLOB turns sortable off; for example mapping
    // to a CLOB column named NOTES sets SORTABLE to false, while a VARCHAR column leaves it alone.
    if (mappingType == MappingType.BASIC && mapping.getMapping() != null) {
      TableDefinition table = attribute.getDeclaredBy().getTable();
      if (table != null && table.definesColumn(mapping.getMapping())) {
        switch (table.getColumn(mapping.getMapping()).getSqlType()) {
          case Types.CLOB:
            this.setValue(AttributeDefinition.SORTABLE, false);
            break;
          default:
            break;
        }
      }
    }
    // Role choices, default editability and relationship type all depend on the mapping, so they
    // are refreshed after it.
    updateRoleField();
    updateDefaultField();
    updateRelationshipTypeField();
  }

  /**
   * Update the relationship type field based on whether the attribute is mapped, etc.
   */
  private void updateRelationshipTypeField()
  {
    // Only set-typed and entity-typed attributes get a visible relationship type derived from the
    // mapping.
    Type type = this.getValue(AttributeDefinition.TYPE);
    Field<RelationshipType> relationshipType =
        this.getField(AttributeDefinition.RELATIONSHIP_TYPE);
    if (type == SimpleType.SET || (type instanceof EntityDefinition)) {
      relationshipType.setVisible(true);
      MappingType mappingType = MappingType.UNMAPPED;
      // Operation-input forms have no mapping field, so the mapping type counts as UNMAPPED and
      // the user may pick the relationship type.
      if (_mapping != null) {
        mappingType = _mapping.getMappingType();
      }
      // DERIVED gives DEFAULT, one-to-many and one-to-one give PRIVATELY_OWNED, many-to-many and
      // many-to-one give SHARED, all locked; UNMAPPED leaves the field editable; any other value
      // locks it unchanged.
      switch (mappingType) {
        case DERIVED:
          relationshipType.setValue(RelationshipType.DEFAULT);
          relationshipType.setEditable(false);
          break;
        case ONE_TO_MANY:
        case ONE_TO_ONE:
          relationshipType.setValue(RelationshipType.PRIVATELY_OWNED);
          relationshipType.setEditable(false);
          break;
        case MANY_TO_MANY:
        case MANY_TO_ONE:
          relationshipType.setValue(RelationshipType.SHARED);
          relationshipType.setEditable(false);
          break;
        case UNMAPPED:
          relationshipType.setEditable(true);
          break;
        default:
          relationshipType.setEditable(false);
          break;
      }
    }
    else {
      // Non-relationship types always reset to DEFAULT; entity forms then hide the field,
      // operation forms keep it visible but locked.
      relationshipType.setValue(RelationshipType.DEFAULT);
      if (_forEntity) {
        relationshipType.setVisible(false);
      }
      else {
        relationshipType.setEditable(false);
      }
    }
  }

  /**
   * Check for invalid names.
   */
  private void doNameChanged()
  {
    String name = this.getValue(AttributeDefinition.NAME);
    Field<?> field = this.getField(AttributeDefinition.NAME);
    // A Java keyword only marks the name field with an error; save checks the separate
    // reserved-word list.
    if (StringUtil.isJavaKeyword(name)) {
      field.setError(WorkbenchMessages.NAME_CANNOT_BE_A_JAVA_KEYWORD);
    }
    else {
      field.clearError();
    }

    // Label, column label and mapping suggestion follow the name only until the form holds saved
    // data, so renaming a saved attribute keeps its labels and mapping.
    if (!isSaved() && name != null) {
      boolean capitalizeOnlyFirstLetter =
          SystemProperties.getInstance().shouldCapitalizeOnlyFirstLetter();
      // The label style reads the system-wide capitalize-only-first-letter setting.
      String label = StringUtil.createLabel(name, capitalizeOnlyFirstLetter).translate();
      this.setValue(AttributeDefinition.LABEL, label);
      this.setValue(AttributeDefinition.COLUMN_LABEL, label);
      if (_mapping != null) {
        // The suggested mapping is a constant-style string built from the name; it goes to the
        // mapping field only on entity forms.
        String mapping = StringUtil.createConstant(name);
        // For example a generated string of 35 characters passes only its first 30 to the mapping
        // field, while one of 20 passes unchanged.
        if (mapping.length() > 30) {
          // Truncate the generated mapping to 30 characters
          _mapping.onNameChanged(mapping.substring(0, 30));
        }
        else {
          _mapping.onNameChanged(mapping);
        }
      }
    }
  }

  /**
   * Part of key attributes are always required.
   */
  private void doPartOfKeyChanged()
  {
    // A key attribute is forced to required and the required field is locked; clearing the key
    // unlocks the field but keeps its current value.
    if (_partOfKeyAndSequence.getValue().isPartOfKey()) {
      this.setValue(AttributeDefinition.REQUIRED, true);
      this.getField(AttributeDefinition.REQUIRED).setEditable(false);
    }
    else {
      this.getField(AttributeDefinition.REQUIRED).setEditable(true);
    }
    // The role list is rebuilt after a key change; setData later calls doRoleChanged, which sets
    // the final editability of the required field.
    updateRoleField();
  }

  /**
   * Notification that type changed.
   */
  private void doTypeChanged(boolean changedInteractively)
  {
    // setData passes false, because the mapping field gets its value from setData directly and
    // need not be told the type again.
    Type type = this.getValue(AttributeDefinition.TYPE);
    if (changedInteractively) {
      if (_mapping != null) {
        _mapping.setType(type);
      }
    }

    // With no type chosen, neither length nor precision can be edited.
    if (type == null) {
      this.getField(AttributeDefinition.LENGTH).setEditable(false);
      _precisionAndScale.setEditable(false);
    }
    else {
      // STRING: length becomes editable unless inherited, gets 30 when empty, and precision and
      // scale are cleared.
      if (type == SimpleType.STRING) {
        if (!this.isLocked(AttributeDefinition.LENGTH)) {
          this.getField(AttributeDefinition.LENGTH).setEditable(true);
        }
        _precisionAndScale.setEditable(false);
        if (this.<Integer> getValue(AttributeDefinition.LENGTH) == null) {
          this.setValue(AttributeDefinition.LENGTH, 30);
        }
        _precisionAndScale.setValue(null);
      }
      else if (type == SimpleType.DOUBLE || type == SimpleType.BIG_DECIMAL) {
        this.getField(AttributeDefinition.LENGTH).setEditable(false);
        if (!this.isLocked(AttributeDefinition.PRECISION)) {
          _precisionAndScale.setEditable(true);
        }
        this.setValue(AttributeDefinition.LENGTH, null);
        Integer precision = null;
        Integer scale = null;
        if (_precisionAndScale.getValue() != null) {
          precision = _precisionAndScale.getValue().getPrecision();
          scale = _precisionAndScale.getValue().getScale();
        }
        if (precision == null) {
          precision = 10;
        }
        if (scale == null) {
          scale = 2;
        }
        _precisionAndScale.setValue(new PrecisionAndScale(precision, scale));
      }
      else {
        this.getField(AttributeDefinition.LENGTH).setEditable(false);
        _precisionAndScale.setEditable(false);
        this.setValue(AttributeDefinition.LENGTH, null);
        _precisionAndScale.setValue(null);
      }
    }

    // Only SET attributes have an element type; any other type clears it and locks the field.
    if (type == SimpleType.SET) {
      if (!this.isLocked(AttributeDefinition.ELEMENT_TYPE)) {
        this.getField(AttributeDefinition.ELEMENT_TYPE).setEditable(true);
      }
    }
    else {
      this.getField(AttributeDefinition.ELEMENT_TYPE).setEditable(false);
      this.setValue(AttributeDefinition.ELEMENT_TYPE, null);
    }

    if (_forEntity) {
      // Mapping editability depends on type and element type, which were just settled.
      updateMappingEditability();

      // Part of key is allowed only for types whose class name starts with java., excluding
      // OBJECT, BYTE_ARRAY and SET; any other type is forced out of the key and locked.
      if (type == null
          || type == SimpleType.OBJECT
          || type == SimpleType.BYTE_ARRAY
          || type == SimpleType.SET
          || !type.getClassName().startsWith("java.")) {
        _partOfKeyAndSequence.setEditable(false);
        _partOfKeyAndSequence.setValue(new PartOfKeyAndSequence(false, null));
      }
      else {
        // Editability is granted only when the property isn't locked as inherited, matching the
        // length and precision checks.
        if (!this.isLocked(AttributeDefinition.PART_OF_KEY)) {
          _partOfKeyAndSequence.setEditable(true);
        }
      }
    }

    AttributeDefinition attribute = (AttributeDefinition) getData();

    // The current choice is read before the list is rebuilt and set back afterwards, so a type
    // change keeps the field type when the new list offers it.
    FieldType currentFieldType = this.getValue(AttributeDefinition.FIELD_TYPE);
    _fieldType.removeAllItems();
    if (type == SimpleType.STRING) {
      _fieldType.addItem(FieldType.DEFAULT, StringUtil.createLabel(FieldType.DEFAULT.name()));
      _fieldType.addItem(
          FieldType.CHECKBOX,
          StringUtil.createLabel(FieldType.CHECKBOX.name()));
      // List box and radio buttons are offered only for saved attributes that report constrained
      // values.
      if (attribute.getMetadataState() == MetadataState.SAVED && attribute.isConstrained()) {
        _fieldType.addItem(
            FieldType.LIST_BOX,
            StringUtil.createLabel(FieldType.LIST_BOX.name()));
      }
      _fieldType.addItem(
          FieldType.PASSWORD,
          StringUtil.createLabel(FieldType.PASSWORD.name()));
      _fieldType.addItem(
          FieldType.POPUP_TEXT_AREA,
          StringUtil.createLabel(FieldType.POPUP_TEXT_AREA.name()));
      if (attribute.getMetadataState() == MetadataState.SAVED && attribute.isConstrained()) {
        _fieldType.addItem(
            FieldType.RADIO_BUTTONS,
            StringUtil.createLabel(FieldType.RADIO_BUTTONS.name()));
      }
      _fieldType.addItem(
          FieldType.TEXT_AREA,
          StringUtil.createLabel(FieldType.TEXT_AREA.name()));
      _fieldType.addItem(
          FieldType.TEXT_FIELD,
          StringUtil.createLabel(FieldType.TEXT_FIELD.name()));
      _fieldType.setEditable(true);
    }
    else if (type instanceof EntityDefinition) {
      _fieldType.addItem(FieldType.DEFAULT, StringUtil.createLabel(FieldType.DEFAULT.name()));
      _fieldType.addItem(
          FieldType.LIST_BOX,
          StringUtil.createLabel(FieldType.LIST_BOX.name()));
      _fieldType.setEditable(true);
    }
    else {
      _fieldType.addItem(FieldType.DEFAULT, StringUtil.createLabel(FieldType.DEFAULT.name()));
      // Other types get only DEFAULT, plus list box and radio buttons for saved constrained
      // numeric attributes; without those extra items the field is locked.
      if (type.isNumeric()
          && attribute.getMetadataState() == MetadataState.SAVED
          && attribute.isConstrained()) {
        _fieldType.addItem(
            FieldType.LIST_BOX,
            StringUtil.createLabel(FieldType.LIST_BOX.name()));
        _fieldType.addItem(
            FieldType.RADIO_BUTTONS,
            StringUtil.createLabel(FieldType.RADIO_BUTTONS.name()));
        _fieldType.setEditable(true);
      }
      else {
        _fieldType.setEditable(false);
      }
    }
    _fieldType.setValue(currentFieldType);

    // Read from the stored attribute, so constrained values added but not saved on the constraints
    // tab don't count here.
    boolean hasConstrainedValues =
        attribute.getConstrainedValues() != null
            && !attribute.getConstrainedValues().isEmpty();

    // The format list depends on the field type read before the rebuild: a string shown as a
    // password gets an empty locked list, and otherwise any constrained values give a single
    // locked CONSTRAINED_VALUES item.
    FormatType currentFormatType = this.getValue(AttributeDefinition.FORMAT_TYPE);
    _formatType.removeAllItems();
    if (type == SimpleType.STRING && currentFieldType == FieldType.PASSWORD) {
      _formatType.setEditable(false);
    }
    else if (hasConstrainedValues) {
      _formatType.addItem(
          FormatType.CONSTRAINED_VALUES,
          StringUtil.createLabel(FormatType.CONSTRAINED_VALUES.name()));
      _formatType.setEditable(false);
    }
    else if (type == SimpleType.STRING) {
      _formatType.addItem(
          FormatType.DEFAULT,
          StringUtil.createLabel(FormatType.DEFAULT.name()));
      _formatType.addItem(
          FormatType.LOWER_CASE,
          StringUtil.createLabel(FormatType.LOWER_CASE.name()));
      _formatType.addItem(FormatType.NONE, StringUtil.createLabel(FormatType.NONE.name()));
      _formatType.addItem(
          FormatType.PASSWORD,
          StringUtil.createLabel(FormatType.PASSWORD.name()));
      _formatType.addItem(
          FormatType.UPPER_CASE,
          StringUtil.createLabel(FormatType.UPPER_CASE.name()));
      _formatType.setEditable(true);
    }
    else if (type == SimpleType.SIMPLE_DATE) {
      _formatType.addItem(
          FormatType.DEFAULT,
          StringUtil.createLabel(FormatType.DEFAULT.name()));
      _formatType.addItem(FormatType.DATE, StringUtil.createLabel(FormatType.DATE.name()));
    }
    else if (type == SimpleType.TIME) {
      _formatType.addItem(
          FormatType.DEFAULT,
          StringUtil.createLabel(FormatType.DEFAULT.name()));
      _formatType.addItem(FormatType.TIME, StringUtil.createLabel(FormatType.TIME.name()));
      _formatType.setEditable(true);
    }
    else if (type == SimpleType.DATE || type == SimpleType.TIMESTAMP) {
      _formatType.addItem(
          FormatType.DEFAULT,
          StringUtil.createLabel(FormatType.DEFAULT.name()));
      _formatType.addItem(FormatType.DATE, StringUtil.createLabel(FormatType.DATE.name()));
      _formatType.addItem(
          FormatType.DATE_WITH_TIME,
          StringUtil.createLabel(FormatType.DATE_WITH_TIME.name()));
      _formatType.addItem(FormatType.TIME, StringUtil.createLabel(FormatType.TIME.name()));
      _formatType.setEditable(true);
    }
    else if (type.isNumeric()) {
      _formatType.addItem(
          FormatType.DEFAULT,
          StringUtil.createLabel(FormatType.DEFAULT.name()));
      _formatType.addItem(
          FormatType.CURRENCY,
          StringUtil.createLabel(FormatType.CURRENCY.name()));
      _formatType.addItem(FormatType.NONE, StringUtil.createLabel(FormatType.NONE.name()));
      _formatType.addItem(
          FormatType.PERCENT,
          StringUtil.createLabel(FormatType.PERCENT.name()));
      _formatType.addItem(
          FormatType.SCIENTIFIC_NOTATION,
          StringUtil.createLabel(FormatType.SCIENTIFIC_NOTATION.name()));
      _formatType.setEditable(true);
    }
    else {
      _formatType.addItem(
          FormatType.DEFAULT,
          StringUtil.createLabel(FormatType.DEFAULT.name()));
      _formatType.addItem(FormatType.NONE, StringUtil.createLabel(FormatType.NONE.name()));
      _formatType.setEditable(true);
    }
    _formatType.setValue(currentFormatType);

    // Date styles are listed and shown for DATE, SIMPLE_DATE and TIMESTAMP; time styles for TIME,
    // DATE and TIMESTAMP; for example TIMESTAMP shows both, TIME shows only time styles, INTEGER
    // hides both with only DEFAULT listed.
    if (_forEntity) {
      DateStyle currentDateStyle = this.getValue(AttributeDefinition.DATE_STYLE);
      _dateStyle.removeAllItems();
      if (type == SimpleType.DATE
          || type == SimpleType.SIMPLE_DATE
          || type == SimpleType.TIMESTAMP) {
        _dateStyle.addItem(
            DateStyle.DEFAULT,
            StringUtil.createLabel(DateStyle.DEFAULT.name()));
        _dateStyle.addItem(
            DateStyle.SHORT,
            StringUtil.createLabel(DateStyle.SHORT.name()));
        _dateStyle.addItem(
            DateStyle.MEDIUM,
            StringUtil.createLabel(DateStyle.MEDIUM.name()));
        _dateStyle.addItem(DateStyle.LONG, StringUtil.createLabel(DateStyle.LONG.name()));
        _dateStyle.addItem(DateStyle.FULL, StringUtil.createLabel(DateStyle.FULL.name()));
        _dateStyle.addItem(
            DateStyle.MONTH,
            StringUtil.createLabel(DateStyle.MONTH.name()));
        _dateStyle.addItem(
            DateStyle.MONTH_AND_YEAR,
            StringUtil.createLabel(DateStyle.MONTH_AND_YEAR.name()));
        _dateStyle.addItem(DateStyle.YEAR, StringUtil.createLabel(DateStyle.YEAR.name()));
        _dateStyle.setVisible(true);
      }
      else {
        _dateStyle.addItem(
            DateStyle.DEFAULT,
            StringUtil.createLabel(DateStyle.DEFAULT.name()));
        _dateStyle.setVisible(false);
      }
      _dateStyle.setValue(currentDateStyle);

      TimeStyle currentTimeStyle = this.getValue(AttributeDefinition.TIME_STYLE);
      _timeStyle.removeAllItems();
      // SIMPLE_DATE leaves the time style list empty and its visibility unchanged.
      if (type == SimpleType.TIME
          || type == SimpleType.DATE
          || type == SimpleType.TIMESTAMP) {
        _timeStyle.addItem(
            TimeStyle.DEFAULT,
            StringUtil.createLabel(TimeStyle.DEFAULT.name()));
        _timeStyle.addItem(
            TimeStyle.SHORT,
            StringUtil.createLabel(TimeStyle.SHORT.name()));
        _timeStyle.addItem(
            TimeStyle.MEDIUM,
            StringUtil.createLabel(TimeStyle.MEDIUM.name()));
        _timeStyle.addItem(TimeStyle.LONG, StringUtil.createLabel(TimeStyle.LONG.name()));
        _timeStyle.addItem(TimeStyle.FULL, StringUtil.createLabel(TimeStyle.FULL.name()));
        _timeStyle.addItem(
            TimeStyle.TIME_AGO,
            StringUtil.createLabel(TimeStyle.TIME_AGO.name()));
        _timeStyle.setVisible(true);
      }
      else if (type == SimpleType.SIMPLE_DATE) {
        // do nothing
      }
      else {
        _timeStyle.addItem(
            TimeStyle.DEFAULT,
            StringUtil.createLabel(TimeStyle.DEFAULT.name()));
        _timeStyle.setVisible(false);
      }
      _timeStyle.setValue(currentTimeStyle);
    }

    // For BOOLEAN attributes the constraints tab is titled as boolean mappings; every other type
    // uses the constraints title.
    if (type == SimpleType.BOOLEAN) {
      _constraintsTab.setTitle(MetadataMessages.BOOLEAN_MAPPINGS);
    }
    else {
      _constraintsTab.setTitle(MetadataMessages.CONSTRAINTS);
    }
    // On entity forms the mapping handler runs again so role choices, default and relationship
    // type see the new type; case sensitivity is shown only for STRING.
    if (_forEntity) {
      doMappingChanged();
      this.getField(AttributeDefinition.CASE_SENSITIVE).setVisible(type == SimpleType.STRING);
    }
    // Operation-input forms reach the relationship type update only through this call.
    updateRelationshipTypeField();
  }

  /**
   * Update the editable, required and default fields for the selected role.
   */
  private void doRoleChanged(boolean updateValue)
  {
    // Returns at once on operation-input forms, where no role field exists.
    if (_role == null) {
      return;
    }
    AttributeRole role = _role.getValue();
    // updateValue is true only from the role listener; each audit role makes the attribute not
    // editable, NONE leaves it, and any other role throws.
    if (updateValue) {
      switch (role) {
        case CREATED_BY:
        case CREATION_DATE:
        case LOGICALLY_DELETED:
        case MODIFICATION_DATE:
        case MODIFIED_BY:
        case VERSION_IDENTIFIER:
          this.setValue(AttributeDefinition.EDITABLE, false);
          break;
        case NONE:
          // Nothing to do
          break;
        default:
          throw new BaseRuntimeException();
      }
    }
    // CREATED_BY is required but may be cleared; CREATION_DATE, LOGICALLY_DELETED and
    // VERSION_IDENTIFIER are required and locked; MODIFICATION_DATE and MODIFIED_BY are not
    // required and locked; NONE keeps the current value, editable unless the attribute is part of
    // the key.
    boolean required = false;
    boolean requiredEditable = false;
    switch (role) {
      case CREATED_BY:
        required = true;
        requiredEditable = true;
        break;
      case CREATION_DATE:
      case LOGICALLY_DELETED:
        required = true;
        break;
      case MODIFICATION_DATE:
      case MODIFIED_BY:
        required = false;
        break;
      case VERSION_IDENTIFIER:
        required = true;
        requiredEditable = false;
        break;
      case NONE:
        required = this.getValue(AttributeDefinition.REQUIRED);
        if (!(_partOfKeyAndSequence.getValue().isPartOfKey())) {
          requiredEditable = true;
        }
        break;
      default:
        throw new BaseRuntimeException();
    }
    // Values are written only for interactive changes; when setData calls with false just the
    // editability changes, so the stored required flag and default survive.
    if (updateValue) {
      this.setValue(AttributeDefinition.REQUIRED, required);
    }
    this.getField(AttributeDefinition.REQUIRED).setEditable(requiredEditable);
    // The default field's null text and editability follow the role, and an interactive role
    // change also clears any default value.
    updateDefaultField();
    if (updateValue) {
      this.setValue(AttributeDefinition.DEFAULT, null);
    }
  }

  /**
   * Update the user-editable role field.
   */
  private void updateRoleField()
  {
    // NONE is always offered; DATE adds creation and modification date, TIMESTAMP also logically
    // deleted and version identifier, the repository's user type adds created-by and modified-by,
    // and other basic-mapped types add logically deleted plus version identifier for INTEGER or
    // LONG.
    boolean roleEditable = false;
    AttributeRole currentRole = _role.getValue();
    _role.removeAllItems();
    _role.addItem(AttributeRole.NONE, StringUtil.createLabel(AttributeRole.NONE.name()));
    Type type = this.getValue(AttributeDefinition.TYPE);
    if (type != null) {
      Type userType = null;
      // A failed user-type lookup is swallowed; userType stays null and the user-type branch can't
      // match a non-null type.
      try {
        userType = getRepository().getUserType();
      }
      catch (Throwable t) {
        // Ignore
      }
      if (type == SimpleType.DATE || type == SimpleType.TIMESTAMP) {
        _role.addItem(
            AttributeRole.CREATION_DATE,
            StringUtil.createLabel(AttributeRole.CREATION_DATE.name()));
        _role.addItem(
            AttributeRole.MODIFICATION_DATE,
            StringUtil.createLabel(AttributeRole.MODIFICATION_DATE.name()));
        if (type == SimpleType.TIMESTAMP) {
          _role.addItem(
              AttributeRole.LOGICALLY_DELETED,
              StringUtil.createLabel(AttributeRole.LOGICALLY_DELETED.name()));
          _role.addItem(
              AttributeRole.VERSION_IDENTIFIER,
              StringUtil.createLabel(AttributeRole.VERSION_IDENTIFIER.name()));
        }
        roleEditable = true;
      }
      else if (type == userType) {
        _role.addItem(
            AttributeRole.CREATED_BY,
            StringUtil.createLabel(AttributeRole.CREATED_BY.name()));
        _role.addItem(
            AttributeRole.MODIFIED_BY,
            StringUtil.createLabel(AttributeRole.MODIFIED_BY.name()));
        roleEditable = true;
      }
      else if (_mapping.getValue().getMappingType() == MappingType.BASIC) {
        _role.addItem(
            AttributeRole.LOGICALLY_DELETED,
            StringUtil.createLabel(AttributeRole.LOGICALLY_DELETED.name()));
        if (type == SimpleType.INTEGER || type == SimpleType.LONG) {
          _role.addItem(
              AttributeRole.VERSION_IDENTIFIER,
              StringUtil.createLabel(AttributeRole.VERSION_IDENTIFIER.name()));
        }
        roleEditable = true;
      }
    }
    // When only NONE applies, the role is reset to NONE and locked; for example retyping a
    // basic-mapped attribute to a one-to-many SET drops a chosen LOGICALLY_DELETED role.
    if (roleEditable) {
      _role.setValue(currentRole);
      _role.setEditable(true);
    }
    else {
      _role.setValue(AttributeRole.NONE);
      _role.setEditable(false);
    }
  }

  /**
   * Update the default value field based on the attribute role.
   */
  private void updateDefaultField()
  {
    // A missing role counts as NONE. The null text describes what an empty default means for each
    // role; only NONE on a type that is neither SET nor an entity lets the user type a default.
    AttributeRole role = this.getValue(AttributeDefinition.ROLE);
    if (role == null) {
      role = AttributeRole.NONE;
    }
    Message nullText = null;
    boolean defaultEditable = false;
    switch (role) {
      case CREATED_BY:
        nullText = WorkbenchMessages.CURRENT_USER;
        break;
      case CREATION_DATE:
        nullText = WorkbenchMessages.TODAYS_DATE;
        break;
      case LOGICALLY_DELETED:
        nullText = WorkbenchMessages.ACTIVE_NOT_LOGICALLY_DELETED;
        break;
      case MODIFICATION_DATE:
      case MODIFIED_BY:
      case VERSION_IDENTIFIER:
        nullText = WorkbenchMessages.NONE;
        break;
      case NONE:
        nullText = WorkbenchMessages.NONE;
        Type type = this.getValue(AttributeDefinition.TYPE);
        if (type != SimpleType.SET && !(type instanceof EntityDefinition)) {
          defaultEditable = true;
        }
        break;
      default:
        // Unknown roles throw.
        throw new BaseRuntimeException();
    }
    this.getField(AttributeDefinition.DEFAULT).setNullText(nullText);
    this.getField(AttributeDefinition.DEFAULT).setEditable(defaultEditable);
  }

  /**
   * Update mapping editability based on the type vs. the element type.
   */
  private void updateMappingEditability()
  {
    AttributeDefinition attribute = (AttributeDefinition) getData();

    // Attributes whose declaring entity has no table keep their mapping editability untouched.
    if (attribute.getDeclaredBy().getTable() == null) {
      return;
    }

    Type type = this.getValue(AttributeDefinition.TYPE);
    Type elementType = this.getValue(AttributeDefinition.ELEMENT_TYPE);
    // A missing type, or a SET without an element type, locks the mapping; otherwise it becomes
    // editable unless the mapping type is inherited.
    if (type == null || (type == SimpleType.SET && elementType == null)) {
      _mapping.setEditable(false);
    }
    else {
      if (!this.isLocked(AttributeDefinition.MAPPING_TYPE)) {
        _mapping.setEditable(true);
      }
    }
  }

  /**
   * Notify the attribute mapping field that the element type has changed.
   */
  private void doElementTypeChanged()
  {
    // Only entity forms have a mapping field; it is told the element type and its editability is
    // rechecked.
    if (_mapping != null) {
      Type elementType = this.getValue(AttributeDefinition.ELEMENT_TYPE);
      _mapping.setElementType(elementType);
      updateMappingEditability();
    }
  }

  /**
   * Show the currency fields only for the currency format.
   */
  private void doFormatTypeChanged()
  {
    // The currency and currency-date fields show only for the CURRENCY format and are hidden for
    // every other format.
    FormatType formatType = _formatType.getValue();
    switch (formatType) {
      case CURRENCY:
        this.getField(AttributeDefinition.CURRENCY_ATTRIBUTE).setVisible(true);
        this.getField(AttributeDefinition.CURRENCY_DATE_ATTRIBUTE).setVisible(true);
        break;
      default:
        this.getField(AttributeDefinition.CURRENCY_ATTRIBUTE).setVisible(false);
        this.getField(AttributeDefinition.CURRENCY_DATE_ATTRIBUTE).setVisible(false);
        break;
    }
  }

  /**
   * Set data.
   */
  @Override
  public void setData(FormData data)
  {
    // The given attribute is normalized first, a derived operation input is then swapped for its
    // source definition, and only afterwards are fields loaded and handlers run.
    AttributeDefinition attribute = (AttributeDefinition) data;
    if (_forEntity) {
      _saveAsButton.setEnabled(attribute.getMetadataState() != MetadataState.TRANSIENT);
    }

    // A new attribute on an entity without a table starts as unmapped.
    if (attribute.getMetadataState() == MetadataState.TRANSIENT) {
      if (attribute.getDeclaredBy() != null) {
        if (attribute.getDeclaredBy().getTable() == null) {
          attribute.setMappingType(MappingType.UNMAPPED);
        }
      }
    }
    // Missing column label and role are written into the attribute itself, not just the form, so
    // later handlers and applyChanges see non-null values.
    if (attribute.getValue(AttributeDefinition.COLUMN_LABEL) == null) {
      attribute.setValue(AttributeDefinition.COLUMN_LABEL, attribute.getLabel(false));
    }

    if (attribute.getValue(AttributeDefinition.ROLE) == null) {
      attribute.setValue(AttributeDefinition.ROLE, AttributeRole.NONE);
    }

    if (attribute.getDeclaringOperation() != null) {
      _operationInput = attribute;
    }

    _givenAttribute = attribute;
    // A derived operation input is displayed as the definition of the attribute it derives from,
    // read-only; _givenAttribute still holds the input.
    boolean forOperationAndDerived =
        attribute.getDeclaringOperation() != null && attribute.isDerived();
    if (forOperationAndDerived) {
      attribute = AttributeDefinition.toDefinition(attribute.getDerivedFromAttribute(true));
    }

    setReadOnly(forOperationAndDerived);
    super.setData(attribute);

    // Empty names are not recorded, so a new attribute gives save no original name to compare.
    String name = getValue(AttributeDefinition.NAME);
    if ((name != null) && !name.equals("")) {
      _originalName = name;
    }
    // For derived inputs this is the source definition's required flag, since attribute was
    // swapped above.
    _wasRequired = attribute.isRequired();

    // Only saved attributes get a title, the view-mode mapping check and the linked-input warning.
    if (attribute.getMetadataState() == MetadataState.SAVED) {
      if (attribute.getDeclaredBy() != null) {
        this.setTitle(
            MetadataType.ATTRIBUTE.getLabel().translate()
                + " - "
                + attribute.getDeclaredBy().getSimpleClassName()
                + "."
                + attribute.getName());
      }
      else {
        this.setTitle(MetadataMessages.INPUT.translate() + " - " + attribute.getName());
      }

      // In view mode an invalid mapping shows as a warning icon beside the mapping value instead
      // of blocking.
      if (_forEntity && getMode() == FormMode.VIEW) {
        try {
          attribute.validateMapping();
          _mapping.clearViewerTrailer();
        }
        catch (ValidationException e) {
          _mapping.setViewerTrailer(new HoverHelpIcon(Icon.warning(), e));
        }
      }
      // Builds one sentence from labels and two links: the edit link opens the source attribute,
      // the unlink link copies its settings onto the input.
      if (forOperationAndDerived) {
        _warningPanel.removeAll();
        HyperlinkButton edit = new HyperlinkButton(WorkbenchMessages.CLICK_HERE);
        edit.addStyle(Style.EMPHASIZED);
        edit.setPaddingLeft(10);
        edit.setPaddingRight(4);
        edit.addActionListener(new ActionListener() {

          @Override
          public void onActionPerformed(ActionEvent e)
          {
            doEditDerivedAttribute();
          }

        });
        Label l =
            new Label(
                WorkbenchMessages.THIS_INPUT_IS_LINKED_TO.args(((Attribute) data)
                    .getMapping()));
        l.addStyle(Style.EMPHASIZED);
        l.setPaddingLeft(10);
        _warningPanel.add(l);
        _warningPanel.add(edit);
        l = new Label(WorkbenchMessages.TO_EDIT_IT_OR_YOU_CAN);
        l.addStyle(Style.EMPHASIZED);
        _warningPanel.add(l);
        HyperlinkButton unlink = new HyperlinkButton(WorkbenchMessages.UNLINK_IT);
        unlink.addStyle(Style.EMPHASIZED);
        unlink.setPaddingLeft(4);
        unlink.setPaddingRight(4);
        unlink.addActionListener(new ActionListener() {

          @Override
          public void onActionPerformed(ActionEvent e)
          {
            doUnlinkDerivedAttribute();
          }

        });
        _warningPanel.add(unlink);
        l = new Label(".");
        l.addStyle(Style.EMPHASIZED);
        _warningPanel.add(l);
        _warningGroup.setVisible(true);
      }
      else {
        _warningGroup.setVisible(false);
      }
    }

    // The composite fields combine several properties, so they are loaded here from the attribute
    // rather than by super.setData.
    _precisionAndScale.setValue(new PrecisionAndScale(attribute.getPrecision(), attribute
        .getScale()));
    if (_forEntity) {
      _partOfKeyAndSequence.setValue(new PartOfKeyAndSequence(
          attribute.isPartOfKey(),
          attribute.getPartOfKeySequence()));
    }
    _showPlaceholder.setValue(new ShowPlaceholder(
        attribute.shouldShowPlaceholder(),
        attribute.getPlaceholder(false)));
    if (_forEntity) {
      _showNullText.setValue(new ShowNullText(
          attribute.shouldShowBlankForNull(),
          attribute.getNullText(false)));
      _mapping.setValue(new AttributeMapping(
          attribute,
          attribute.getMappingType(),
          attribute.getMapping()));
    }

    // Inherited locks are applied before the handlers run, because the handlers consult isLocked
    // before making fields editable.
    this.lockFieldIfInherited(AttributeDefinition.ELEMENT_TYPE);
    this.lockFieldIfInherited(AttributeDefinition.LENGTH);
    this.lockFieldIfInherited(AttributeDefinition.NAME);
    this.lockFieldIfInherited(AttributeDefinition.TYPE);
    this.lockFieldIfInherited(AttributeDefinition.MAPPING_TYPE, _mapping);
    this.lockFieldIfInherited(AttributeDefinition.PART_OF_KEY, _partOfKeyAndSequence);
    this.lockFieldIfInherited(AttributeDefinition.PRECISION, _precisionAndScale);

    // Handlers run in non-interactive mode so field lists, visibility and editability match the
    // loaded data; doTypeChanged can still fill an empty length or precision default.
    if (_forEntity) {
      doPartOfKeyChanged();
    }
    doTypeChanged(false);
    if (_forEntity) {
      // The currency attribute pickers are limited to attributes of the declaring entity.
      doFormatTypeChanged();
      AttributeField currencyAttribute =
          (AttributeField) this.getField(AttributeDefinition.CURRENCY_ATTRIBUTE);
      currencyAttribute.setEntityDefinition(attribute.getDeclaredBy());
      AttributeField currencyDateAttribute =
          (AttributeField) this.getField(AttributeDefinition.CURRENCY_DATE_ATTRIBUTE);
      currencyDateAttribute.setEntityDefinition(attribute.getDeclaredBy());
    }

    // For saved derived inputs, each overridable property shows the input's overridden value
    // instead of the source's and gets a trailer; in every other case the trailers are cleared.
    if (!_forEntity) {
      for (MetadataProperty<?> prop : OperationDefinition.getOverridableInputProperties()) {
        Field<Object> field = this.getField(prop);
        if (field != null) {
          if (forOperationAndDerived
              && _givenAttribute.getMetadataState() == MetadataState.SAVED) {
            if (_givenAttribute.isOverridden(prop)) {
              field.setValue(_givenAttribute.getValue(prop));
            }
            field.setViewerTrailer(new OverridePropertyTrailer(_givenAttribute, prop));
          }
          else {
            field.clearViewerTrailer();
          }
        }
      }
    }

    // Run last so role-driven editability of required and default has the final say, after
    // doPartOfKeyChanged.
    doRoleChanged(false);
    makeReadOnlyIfNecessary(data);
  }

  private void makeReadOnlyIfNecessary(FormData data)
  {
    // An attribute of an entity that has a source, or that overrides without overriding its class
    // name, gets a read-only form with all actions disabled and a red notice.
    MetadataElement element = ((AttributeDefinition) data).getParent();
    if (element instanceof EntityDefinition) {
      EntityDefinition entity = (EntityDefinition) element;
      if (entity.getSource() != null
          || (entity.overrides() && !entity.isOverridden(EntityDefinition.CLASS_NAME))) {
        Label label = new Label(MetadataMessages.ATTRIBUTE_NOT_EDITABLE);
        label.addStyle(Style.BOLD);
        label.setColor(Color.RED);
        label.setEmphasized(true);
        setReadOnly(true);
        getToolbar().setVisible(true);
        for (Component act : getActions()) {
          act.setEnabled(false);
        }
        addActionLeft(label);
      }
    }
  }

  /**
   * User clicked the link to edit the derived attribute.
   */
  private void doEditDerivedAttribute()
  {
    // getData holds the source definition here, so an attribute that still has a declaring
    // operation makes this throw; otherwise it opens in a new default form dialog and this form
    // closes.
    AttributeDefinition attribute = (AttributeDefinition) getData();
    if (attribute.getDeclaringOperation() != null) {
      throw new BaseRuntimeException();
    }
    Form form = new AttributeDefinitionForm(getRepository());
    form.setData(attribute);
    FormDialog dialog = new FormDialog(form, true);
    dialog.setState(WindowState.NORMAL);
    dialog.setVisible(true);
    close();
  }

  /**
   * User clicked the link to unlink the attribute from its source.
   */
  private void doUnlinkDerivedAttribute()
  {
    // Only valid after setData loaded a derived operation input.
    if (_operationInput == null) {
      throw new BaseRuntimeException();
    }
    AttributeDefinition derivedFrom = (AttributeDefinition) getData();
    // The mapping type is cleared and each copied property is taken from the source definition
    // shown in the form.
    _operationInput.setMappingType(null);
    _operationInput.setValue(
        AttributeDefinition.APPLY_DEFAULT_VALIDATORS,
        derivedFrom.shouldApplyDefaultValidators());
    _operationInput.setValue(AttributeDefinition.DEFAULT, derivedFrom.getDefault());
    _operationInput.setValue(AttributeDefinition.DESCRIPTION, derivedFrom.getDescription());
    _operationInput.setValue(AttributeDefinition.ELEMENT_TYPE, derivedFrom.getElementType());
    _operationInput.setValue(AttributeDefinition.FIELD_TYPE, derivedFrom.getDefaultFieldType());
    _operationInput.setValue(AttributeDefinition.FORMAT_TYPE, derivedFrom.getFormatType());
    _operationInput.setValue(AttributeDefinition.LABEL, derivedFrom.getLabel());
    _operationInput.setValue(AttributeDefinition.LENGTH, derivedFrom.getLength());
    _operationInput.setValue(AttributeDefinition.PLACEHOLDER, derivedFrom.getPlaceholder());
    _operationInput.setValue(AttributeDefinition.PRECISION, derivedFrom.getPrecision());
    _operationInput.setValue(AttributeDefinition.REQUIRED, derivedFrom.isRequired());
    _operationInput.setValue(AttributeDefinition.SCALE, derivedFrom.getScale());
    _operationInput.setValue(
        AttributeDefinition.SHOW_PLACEHOLDER,
        derivedFrom.shouldShowPlaceholder());
    _operationInput.setValue(AttributeDefinition.TYPE, derivedFrom.getType());
    // Constrained values and validators are cloned into new lists and reparented, so the input
    // holds its own copies instead of the source's objects.
    List<ConstrainedValue> constrainedValues = derivedFrom.getConstrainedValues();
    List<ConstrainedValue> newConstrainedValues = AttributeDefinition.CONSTRAINED_VALUES.newList();
    MetadataRepository repository = _operationInput.getRepository();
    if (constrainedValues != null) {
      for (ConstrainedValue cv : constrainedValues) {
        ConstrainedValue childClone = (ConstrainedValue) cv.clone(repository);
        childClone.setParent(_operationInput);
        newConstrainedValues.add(childClone);
      }
    }
    _operationInput.setValue(AttributeDefinition.CONSTRAINED_VALUES, newConstrainedValues);
    List<ValidatorDefinition> validators = derivedFrom.getValidatorDefinitions();
    List<ValidatorDefinition> newValidators = AttributeDefinition.VALIDATORS.newList();
    if (validators != null) {
      for (ValidatorDefinition cv : validators) {
        ValidatorDefinition childClone = (ValidatorDefinition) cv.clone(repository);
        childClone.setParent(_operationInput);
        newValidators.add(childClone);
      }
    }
    _operationInput.setValue(AttributeDefinition.VALIDATORS, newValidators);
    // The input is reloaded, which hides the warning since it is no longer derived, and opened for
    // editing; the nearest enclosing dialog's OK button is then enabled so the change can be
    // confirmed.
    setData(_operationInput);
    setMode(FormMode.EDIT);
    _operationInput = null;
    for (Component parent = getParent(); parent != null; parent = parent.getParent()) {
      if (parent instanceof Dialog) {
        ((Dialog) parent).getOkayButton().setEnabled(true);
        break;
      }
    }
  }

  /**
   * Apply changes.
   */
  @Override
  public void applyChanges(FormData data)
      throws FormException,
        ValidationException
  {
    // super.applyChanges copies the bound fields first; the composite fields are written after it.
    super.applyChanges(data);

    AttributeDefinition attribute = (AttributeDefinition) data;
    if (_forEntity) {
      applyMapping(attribute);
      applyPartOfKey(attribute);
      applyNullText(attribute);
    }
    applyPrecisionAndScale(attribute);
    applyPlaceholder(attribute);

    // Key, creation-date and version-identifier attributes are always stored as required, whatever
    // the REQUIRED field says.
    if (attribute.isPartOfKey()) {
      attribute.setRequired(true);
    }
    if (attribute.getRole() == AttributeRole.CREATION_DATE) {
      attribute.setRequired(true);
    }
    if (attribute.getRole() == AttributeRole.VERSION_IDENTIFIER) {
      attribute.setRequired(true);
    }
  }

  /**
   * Parse the mapping from the mapping field.
   */
  private void applyMapping(AttributeDefinition attribute)
  {
    // An empty mapping field stores UNMAPPED with a null mapping.
    MappingType mappingType = MappingType.UNMAPPED;
    String mapping = null;
    if (_mapping.getValue() != null) {
      mappingType = _mapping.getValue().getMappingType();
      mapping = _mapping.getValue().getMapping();
    }
    attribute.setMappingType(mappingType);
    attribute.setMapping(mapping);
  }

  /**
   * Parse placeholder information from the placeholder field.
   */
  private void applyPlaceholder(AttributeDefinition attribute)
  {
    // The repository default applies only when the field has no value; lookup failures are
    // rethrown unchecked.
    boolean showPlaceholder = false;
    try {
      showPlaceholder = getRepository().getDefaultProperties().getDefaultShowPlaceholder();
    }
    catch (BaseException e) {
      throw new BaseRuntimeException(e);
    }
    String placeholder = null;
    if (_showPlaceholder.getValue() != null) {
      showPlaceholder = _showPlaceholder.getValue().getShowPlaceholder();
      // A shown placeholder with no text is stored as an empty string; a hidden one stores null.
      if (showPlaceholder) {
        placeholder = _showPlaceholder.getValue().getPlaceholder();
        if (placeholder == null) {
          placeholder = "";
        }
      }
    }
    attribute.setShowPlaceholder(showPlaceholder);
    attribute.setPlaceholder(placeholder);
  }

  /**
   * Parse null text information from the null text field.
   */
  private void applyNullText(AttributeDefinition attribute)
  {
    // Defaults come from the repository; a field value overrides both. Showing blank for null
    // stores an empty null text, and otherwise missing text also becomes empty, so nullText is
    // never null.
    boolean showBlankForNull = false;
    String nullText = "";
    try {
      showBlankForNull = getRepository().getDefaultProperties().getDefaultShowBlankForNull();
      nullText = getRepository().getDefaultProperties().getDefaultNullText();
    }
    catch (BaseException e) {
      throw new BaseRuntimeException(e);
    }
    if (_showNullText.getValue() != null) {
      showBlankForNull = _showNullText.getValue().getShowBlankForNull();
      if (showBlankForNull) {
        nullText = "";
      }
      else {
        nullText = _showNullText.getValue().getNullText();
        if (nullText == null) {
          nullText = "";
        }
      }
    }
    attribute.setShowBlankForNull(showBlankForNull);
    attribute.setNullText(nullText);
  }

  /**
   * Parse part of key information from the part of key field.
   */
  private void applyPartOfKey(AttributeDefinition attribute)
  {
    // A key attribute without a sequence is stored with sequence 0.
    boolean partOfKey = false;
    int partOfKeySequence = 0;
    if (_partOfKeyAndSequence.getValue() != null) {
      partOfKey = _partOfKeyAndSequence.getValue().isPartOfKey();
      if (_partOfKeyAndSequence.getValue().getSequence() != null) {
        partOfKeySequence = _partOfKeyAndSequence.getValue().getSequence();
      }
    }
    attribute.setPartOfKey(partOfKey);
    attribute.setPartOfKeySequence(partOfKeySequence);
  }

  /**
   * Parse precision and scale information from the precision and scale field.
   */
  private void applyPrecisionAndScale(AttributeDefinition attribute)
  {
    // Missing parts are stored as 0; for example a STRING attribute, whose precision was cleared
    // by doTypeChanged, stores 0 and 0.
    int precision = 0;
    int scale = 0;
    if (_precisionAndScale.getValue() != null) {
      if (_precisionAndScale.getValue().getPrecision() != null) {
        precision = _precisionAndScale.getValue().getPrecision();
      }
      if (_precisionAndScale.getValue().getScale() != null) {
        scale = _precisionAndScale.getValue().getScale();
      }
    }
    attribute.setPrecision(precision);
    attribute.setScale(scale);
  }

  /**
   * Save
   */
  @Override
  public void save()
      throws BaseException,
        ValidationException
  {
    boolean isReservedWord = false;

    // Reserved words are checked case-insensitively before anything is saved.
    isReservedWord =
        _reservedWords.getReservedWords()
            .contains(
                ((String) this.getField(AttributeDefinition.NAME).getValue()).toLowerCase());

    if (isReservedWord == true) {
      throw new ValidationException(WorkbenchMessages.VALUE_GIVEN_IN_NAME_FIELD);
    }
    AttributeDefinition attribute = (AttributeDefinition) getData();
    // Saved state and prior required flag are captured before super.save, which changes the state.
    boolean wasSaved = attribute.getMetadataState() == MetadataState.SAVED;

    boolean wasRequired = _wasRequired;
    // Derived inputs of the entity's operations are renamed before the attribute itself is saved.
    updateOperationsIfNecessary(attribute);

    super.save();

    attribute = (AttributeDefinition) getData();
    boolean promptToAddToServices = false;
    // Offer to add the attribute to services only when it is required, is new or newly required,
    // and candidate services exist.
    if (attribute.getDeclaredBy() != null
        && attribute.isRequired()
        && (!wasSaved || !wasRequired)
        && AddAttributeToServicesDialog.candidateServicesExist(attribute)) {
      promptToAddToServices = true;
    }

    if (_forEntity) {
      // Every entity save resets the declaring entity's key attributes.
      attribute.getDeclaredBy().resetKeyAttributes();

      // Schema work happens only on the first save of an entity attribute whose entity has a table
      // and that has a mapping.
      if (!wasSaved) {
        attribute = (AttributeDefinition) getData();
        TableDefinition table = attribute.getDeclaredBy().getTable();
        String mapping = attribute.getMapping();
        if (table != null && mapping != null) {
          switch (attribute.getMappingType()) {
            case ONE_TO_MANY:
            case MANY_TO_ONE:
              createMissingColumns(attribute);

              // One-to-many and many-to-one mappings get their join columns, then an inverse name
              // that reuses a matching inverse if one exists.
              String inverseAttributeName = getInverseAttributeName(attribute);
              boolean inverseExists = false;
              EntityDefinition inverseType = null;

              // A many-to-one inverse lives in the attribute's type; a one-to-many inverse lives
              // in its element type.
              if (attribute.getMappingType() == MappingType.MANY_TO_ONE) {
                inverseType = (EntityDefinition) attribute.getType();
                inverseExists = inverseType.declaresAttribute(inverseAttributeName);
              }
              else {
                inverseType = attribute.getElementType();
                inverseExists = inverseType.declaresAttribute(inverseAttributeName);
              }

              // only prompt to create the inverse if we're authoring the model
              if (!inverseExists && inverseType.getSource() == null) {
                new CreateInversePrompt(attribute, inverseAttributeName, promptToAddToServices)
                    .setVisible(true);
                // With the inverse prompt shown, the services prompt is deferred to that prompt's
                // close instead of opening here too.
                promptToAddToServices = false;
              }
              break;
            case MANY_TO_MANY:
              createMissingTableAndColumns(attribute);
              break;
            case BASIC:
              createColumnForAttribute(table, attribute);
              break;
            default:
              break;
          }
        }
        // The form is reverted after the first save of an entity attribute, whether or not schema
        // changes were made.
        revert();
      }
    }
    if (promptToAddToServices) {
      new AddAttributeToServicesDialog(attribute).setVisible(true);
    }
  }

  private void updateOperationsIfNecessary(AttributeDefinition attribute)
  {
    // Renaming happens only on entity forms that loaded a non-empty name that has since changed;
    // every service and action of the declaring entity is checked.
    if (_forEntity && _originalName != null) {
      String currentName = this.getValue(ServiceDefinition.NAME);
      if (!currentName.equals(_originalName)) {
        EntityDefinition entity = attribute.getDeclaredBy();
        for (ServiceDefinition svc : entity.getServices(false, true)) {
          updateOperationInputs(attribute, currentName, _originalName, entity, svc);
        }
        for (ActionDefinition act : entity.getActions(false, true)) {
          updateOperationInputs(attribute, currentName, _originalName, entity, act);
        }
      }
    }
  }

  private static void updateOperationInputs(
      AttributeDefinition attribute,
      String currentName,
      String originalName,
      EntityDefinition entity,
      OperationDefinition opDefn)
  {
    // An input with the old name is renamed, retyped and remapped to the entity identifier plus
    // the new name if derived; for example identifier id Order and new name total give the mapping
    // Order.total.
    if (opDefn.declaresInput(originalName)) {
      AttributeDefinition input = (AttributeDefinition) opDefn.getInput(originalName, false);
      if (input.isDerived()) {
        input.setName(currentName);
        input.setType(attribute.getType());
        input.setMapping(entity.getIdentifier().getId() + "." + currentName);
      }
      // Every matching input, derived or not, is reparented and the operation's XML cleared.
      input.setParent(opDefn);
      opDefn.clearXml();
    }
  }

  /**
   * Create any missing tables and columns referenced by the given many-to-many attribute
   * mapping.
   */
  private static void createMissingTableAndColumns(AttributeDefinition attribute)
      throws BaseException
  {
    // Mapping elements are split on commas or semicolons, each of the form
    // joinTable.joinCol=pkTable.pkCol; elements without an equals sign, without a qualifying dot,
    // or naming an unknown primary key column are skipped.
    String mapping = attribute.getMapping();
    if (mapping == null) {
      return;
    }
    for (String mappingElement : mapping.split("[,;]")) {
      int index = mappingElement.indexOf("=");
      if (index != -1) {
        String joinCol = mappingElement.substring(0, index);
        String pkCol = mappingElement.substring(index + 1);
        index = pkCol.indexOf(".");
        if (index != -1) {
          String pkTable = pkCol.substring(0, index);
          pkCol = pkCol.substring(index + 1);

          // For example ORDER_ITEM.ITEM_ID=ITEMS.ID creates ORDER_ITEM if absent and adds ITEM_ID
          // as a key column copying the nullability, length, precision, scale and SQL type of
          // ITEMS.ID.
          TableDefinition pkTableDefn = attribute.getRepository().getTable(pkTable);
          if (pkTableDefn != null && pkTableDefn.definesColumn(pkCol)) {
            ColumnDefinition pkColDefn = pkTableDefn.getColumn(pkCol);
            index = joinCol.indexOf(".");
            if (index != -1) {
              String joinTable = joinCol.substring(0, index);
              joinCol = joinCol.substring(index + 1);

              TableDefinition joinTableDefn = attribute.getRepository().getTable(joinTable);
              if (joinTableDefn == null) {
                joinTableDefn =
                    (TableDefinition) MetadataType.TABLE.newInstance(attribute.getRepository());
                joinTableDefn.setName(joinTable.toUpperCase());
                // A new join table is committed before columns are added to it, and is named in
                // upper case.
                joinTableDefn.commit();
              }
              // A join column that already exists is left alone and the next element is processed.
              if (joinTableDefn.definesColumn(joinCol)) {
                continue;
              }

              ColumnDefinition joinColDefn =
                  (ColumnDefinition) MetadataType.COLUMN.newInstance(attribute.getRepository());
              joinColDefn.setAllowsNull(pkColDefn.allowsNull());
              joinColDefn.setLength(pkColDefn.getLength());
              joinColDefn.setName(joinCol.toUpperCase());
              joinColDefn.setPartOfKey(true);
              joinColDefn.setPartOfKeySequence(0);
              joinColDefn.setPrecision(pkColDefn.getPrecision());
              joinColDefn.setScale(pkColDefn.getScale());
              joinColDefn.setSqlType(pkColDefn.getSqlType());
              joinTableDefn.addColumn(joinColDefn);
              joinTableDefn.commit();
            }
          }
        }
      }
    }
  }

  /**
   * Create any missing columns referenced by the given many-to-one or one-to-many attribute
   * mapping.
   */
  private static void createMissingColumns(AttributeDefinition attribute)
      throws BaseException
  {
    // Missing mapping, mapping type or table ends the method without changes.
    TableDefinition table = attribute.getDeclaredBy().getTable();
    MappingType mappingType = attribute.getMappingType();
    String mapping = attribute.getMapping();
    if (mapping == null || mappingType == null || table == null) {
      return;
    }
    Type type = attribute.getType();
    Type elementType = attribute.getElementType();
    TableDefinition referencedTable = null;
    // Many-to-one join columns allow null only when the attribute isn't required; one-to-many
    // columns always allow null.
    boolean allowsNull = true;
    if (mappingType != null) {
      switch (mappingType) {
        case ONE_TO_MANY:
          if (elementType != null && elementType instanceof EntityDefinition) {
            referencedTable = ((EntityDefinition) elementType).getTable();
          }
          break;
        case MANY_TO_ONE:
          if (type != null && type instanceof EntityDefinition) {
            referencedTable = ((EntityDefinition) type).getTable();
          }
          allowsNull = !attribute.isRequired();
          break;
        default:
          // Only one-to-many and many-to-one are handled; save calls this only for those two.
          throw new BaseRuntimeException();
      }
    }
    if (referencedTable == null) {
      return;
    }
    // Each element is left=right; the left column is created, copying type, length, precision and
    // scale from the right column, which must exist.
    for (String mappingElement : mapping.split("[,;]")) {
      int index = mappingElement.indexOf("=");
      if (index != -1) {
        String left = mappingElement.substring(0, index);
        String right = mappingElement.substring(index + 1);
        ColumnDefinition columnToMatch = null;
        TableDefinition tableToAddTo = null;
        String columnNameToAdd = null;
        switch (mappingType) {
          // One-to-many adds the left column to the element's table, matched against this table;
          // left must be unqualified or qualified with that table's name.
          case ONE_TO_MANY:
            if (left.indexOf(".") == -1
                || left.toUpperCase().startsWith(referencedTable.getName().toUpperCase() + ".")) {
              tableToAddTo = referencedTable;
              columnNameToAdd = ColumnDefinition.normalizeName(left);
              if (table.definesColumn(right)) {
                columnToMatch = table.getColumn(ColumnDefinition.normalizeName(right));
              }
            }
            break;
          // Many-to-one adds the left column to this table, matched against the referenced table;
          // for example CUSTOMER_ID=ID on ORDERS adds CUSTOMER_ID copying CUSTOMERS.ID.
          case MANY_TO_ONE:
            if (left.indexOf(".") == -1
                || left.toUpperCase().startsWith(table.getName().toUpperCase() + ".")) {
              tableToAddTo = table;
              columnNameToAdd = ColumnDefinition.normalizeName(left);
              if (referencedTable.definesColumn(right)) {
                columnToMatch =
                    referencedTable.getColumn(ColumnDefinition.normalizeName(right));
              }
            }
            break;
          default:
            break;
        }
        // If the target table already has a column with that name, ignoring case, the method
        // returns without processing the remaining mapping elements.
        if (columnToMatch != null && tableToAddTo != null && columnNameToAdd != null) {
          List<ColumnDefinition> columns = tableToAddTo.getColumns();
          for (ColumnDefinition column : columns) {
            if (column != null
                && column.getName() != null
                && columnNameToAdd.toUpperCase().equals(column.getName().toUpperCase())) {
              return;
            }
          }
          ColumnDefinition column =
              (ColumnDefinition) MetadataType.COLUMN
                  .newInstance(table.getRepository());
          column.setAllowsNull(allowsNull);
          column.setLength(columnToMatch.getLength());
          column.setName(columnNameToAdd.toUpperCase());
          column.setPrecision(columnToMatch.getPrecision());
          column.setScale(columnToMatch.getScale());
          column.setSqlType(columnToMatch.getSqlType());
          tableToAddTo.addColumn(column);
          tableToAddTo.commit();
        }
      }
    }
  }

  /**
   * Prompt the user to create the given inverse attribute name.
   */
  private static final class CreateInversePrompt
      extends MessageDialog
  {
    /**
     * The attribute just saved, the computed inverse name, and whether the services prompt waits
     * for this prompt to close.
     */
    private AttributeDefinition _attribute;
    private String _inverseAttributeName;
    private boolean _promptToAddToServices;

    private CreateInversePrompt(
        AttributeDefinition attribute,
        String inverseAttributeName,
        boolean promptToAddToServices)
    {
      super(
          WorkbenchMessages.PLEASE_RESPOND,
          getMessage(attribute, inverseAttributeName),
          Buttons.OK_CANCEL);
      _attribute = attribute;
      _inverseAttributeName = inverseAttributeName;
      _promptToAddToServices = promptToAddToServices;
      // Cancel is labelled as a refusal, so OK means create the inverse.
      setCancelText(UIMessages.NO_THANKS);
    }

    @Override
    public void close()
    {
      // Once closed, the deferred services prompt opens if save asked for it.
      super.close();
      if (_promptToAddToServices) {
        new AddAttributeToServicesDialog(_attribute).setVisible(true);
      }
    }

    private static Message getMessage(
        AttributeDefinition attribute,
        String inverseAttributeName)
    {
      // The message names the inverse and the entity that would receive it: the element type for
      // one-to-many, the type for many-to-one.
      switch (attribute.getMappingType()) {
        case ONE_TO_MANY:
          return WorkbenchMessages.CREATE_INVERSE_ATTRIBUTE_X_IN_Y.args(
              inverseAttributeName,
              attribute.getElementType().getName());
        case MANY_TO_ONE:
          return WorkbenchMessages.CREATE_INVERSE_ATTRIBUTE_X_IN_Y.args(
              inverseAttributeName,
              (attribute.getType()).getName());
        default:
          throw new BaseRuntimeException();
      }
    }

    @Override
    protected void doOkay()
    {
      // The inverse is created after the dialog's own okay handling; a failure shows an error
      // dialog instead of propagating.
      super.doOkay();
      try {
        createInverseAttribute(_attribute, _inverseAttributeName);
      }
      catch (BaseException e) {
        new ErrorDialog(e).setVisible(true);
      }
    }

  }

  /**
   * Create the inverse attribute in the referenced entity.
   */
  private static void createInverseAttribute(
      AttributeDefinition attribute,
      String inverseAttributeName)
      throws BaseException
  {
    // The inverse reuses the same mapping string with the opposite mapping type, takes its label
    // from a generated column label, and is committed in the referenced entity.
    String mapping = attribute.getMapping();
    boolean capitalizeOnlyFirstLetter =
        SystemProperties.getInstance().shouldCapitalizeOnlyFirstLetter();
    switch (attribute.getMappingType()) {
      case ONE_TO_MANY:
        // One-to-many gives a many-to-one attribute in the element entity, typed as the declaring
        // entity.
        EntityDefinition referencedType = attribute.getElementType();
        AttributeDefinition inverse =
            (AttributeDefinition) MetadataType.ATTRIBUTE.newInstance(attribute.getRepository());
        inverse.setColumnLabel(StringUtil.createLabel(
            inverseAttributeName,
            capitalizeOnlyFirstLetter).translate());
        inverse.setLabel(inverse.getColumnLabel(false));
        inverse.setMapping(mapping);
        inverse.setMappingType(MappingType.MANY_TO_ONE);
        inverse.setName(inverseAttributeName);
        inverse.setRole(AttributeRole.NONE);
        inverse.setType(attribute.getDeclaredBy());
        referencedType.addAttribute(inverse);
        referencedType.commit();
        break;
      case MANY_TO_ONE:
        // Many-to-one gives a SET attribute in the referenced entity, with the declaring entity as
        // its element type and a one-to-many mapping.
        referencedType = (EntityDefinition) attribute.getType();
        inverse =
            (AttributeDefinition) MetadataType.ATTRIBUTE.newInstance(attribute.getRepository());
        inverse.setColumnLabel(StringUtil.createLabel(
            inverseAttributeName,
            capitalizeOnlyFirstLetter).translate());
        inverse.setElementType(attribute.getDeclaredBy());
        inverse.setLabel(inverse.getColumnLabel(false));
        inverse.setMapping(mapping);
        inverse.setMappingType(MappingType.ONE_TO_MANY);
        inverse.setName(inverseAttributeName);
        inverse.setRole(AttributeRole.NONE);
        inverse.setType(SimpleType.SET);
        referencedType.addAttribute(inverse);
        referencedType.commit();
        break;
      default:
        break;
    }
  }

  /**
   * Calculate the inverse relationship attribute name.
   */
  private static String getInverseAttributeName(AttributeDefinition attribute)
      throws BaseException
  {
    String mapping = attribute.getMapping();
    switch (attribute.getMappingType()) {
      case ONE_TO_MANY:
        EntityDefinition referencedType = attribute.getElementType();
        // An existing attribute with the opposite mapping type that points back to this entity and
        // has the same mapping, ignoring case, is reused as the inverse.
        for (AttributeDefinition anAttribute : referencedType.getAttributes()) {
          if (anAttribute.getMappingType() == MappingType.MANY_TO_ONE
              && anAttribute.getType() == attribute.getDeclaredBy()
              && ObjectUtil.equalsIgnoreCase(anAttribute.getMapping(), mapping)) {
            return anAttribute.getName();
          }
        }
        // Otherwise the name comes from the declaring class's simple name; if taken it tries
        // base2, then base3, since the suffix is pre-incremented from 1.
        String baseAttributeName =
            StringUtil.createJavaIdentifier(attribute.getDeclaredBy().getSimpleClassName(),
                false);
        String newAttributeName = baseAttributeName;
        int suffix = 1;
        while (referencedType.declaresAttribute(newAttributeName)) {
          newAttributeName = baseAttributeName + (++suffix);
        }
        return newAttributeName;
      case MANY_TO_ONE:
        referencedType = (EntityDefinition) attribute.getType();
        for (AttributeDefinition anAttribute : referencedType.getAttributes()) {
          if (anAttribute.getMappingType() == MappingType.ONE_TO_MANY
              && anAttribute.getElementType() == attribute.getDeclaredBy()
              && ObjectUtil.equalsIgnoreCase(anAttribute.getMapping(), mapping)) {
            return anAttribute.getName();
          }
        }
        // The many-to-one inverse is a collection, so its base name is the plural form.
        baseAttributeName =
            StringUtil.getPlural(StringUtil.createJavaIdentifier(attribute.getDeclaredBy()
                .getSimpleClassName(), false));
        newAttributeName = baseAttributeName;
        suffix = 1;
        while (referencedType.declaresAttribute(newAttributeName)) {
          newAttributeName = baseAttributeName + (++suffix);
        }
        return newAttributeName;
      default:
        throw new BaseRuntimeException();
    }
  }

  /**
   * Create the column for the attribute if the table doesn't define it yet.
   */
  private static void createColumnForAttribute(
      TableDefinition table,
      AttributeDefinition attribute)
      throws BaseException
  {
    // A mapping qualified with a different table name is left alone; an unqualified one or one
    // qualified with this table creates the column.
    String columnName = attribute.getMapping();
    if (columnName.indexOf(".") != -1
        && !columnName.toUpperCase().startsWith(table.getName().toUpperCase() + ".")) {
      return;
    }
    columnName = ColumnDefinition.normalizeName(columnName);

    // Only a missing column is created, nullable unless required, with the attribute's length,
    // precision, scale and key sequence.
    if (!table.definesColumn(columnName)) {
      ColumnDefinition column =
          (ColumnDefinition) MetadataType.COLUMN.newInstance(table.getRepository());
      column.setAllowsNull(!attribute.isRequired());
      column.setLength(attribute.getLength());
      column.setName(columnName.toUpperCase());
      column.setPartOfKey(attribute.isPartOfKey());
      if (attribute.isPartOfKey()) {
        column.setPartOfKeySequence(attribute.getPartOfKeySequence());
      }
      column.setPrecision(attribute.getPrecision());
      column.setScale(attribute.getScale());
      Type type = attribute.getType();
      // SQL type defaults to VARCHAR; BOOLEAN stays VARCHAR with length 1, TIME maps to TIME,
      // DATE, SIMPLE_DATE and TIMESTAMP to TIMESTAMP, INTEGER to INTEGER, other numeric types to
      // DECIMAL.
      int sqlType = Types.VARCHAR;
      if (type != null) {
        if (type == SimpleType.BOOLEAN) {
          column.setLength(1);
        }
        else if (type == SimpleType.TIME) {
          sqlType = Types.TIME;
        }
        else if (type == SimpleType.SIMPLE_DATE) {
          sqlType = Types.TIMESTAMP;
        }
        else if (type == SimpleType.DATE || type == SimpleType.TIMESTAMP) {
          sqlType = Types.TIMESTAMP;
        }
        else if (type == SimpleType.INTEGER) {
          sqlType = Types.INTEGER;
        }
        else if (type.isNumeric()) {
          sqlType = Types.DECIMAL;
          // A DECIMAL column with precision 0 gets 19; for example a numeric attribute stored with
          // precision 0 and scale 0 becomes DECIMAL with precision 19, scale 0.
          if (column.getPrecision() == 0) {
            column.setPrecision(19);
          }
        }
      }
      column.setSqlType(sqlType);
      table.addColumn(column);
      table.commit();
    }
  }

  /**
   * Tab whose content depends on the attribute type, built by createContent from the owning form's
   * data.
   */
  private static final class ConstraintsTab
      extends Tab
  {
    private Form.Actions _actions;
    private boolean _commitWork;

    private ConstraintsTab(Form.Actions actions, boolean commitWork)
    {
      super(MetadataMessages.CONSTRAINTS);
      _actions = actions;
      _commitWork = commitWork;
      setStateful(true);
    }

    @Override
    protected Component createContent()
    {
      AttributeDefinitionForm form = (AttributeDefinitionForm) this.getForm();
      AttributeDefinition attributeDefn = (AttributeDefinition) form.getData();
      // SET, BYTE_ARRAY and entity-typed attributes show a notice instead of constraints; other
      // types get a constraints form honoring the owning form's read-only state.
      if (attributeDefn.getType() == SimpleType.SET
          || attributeDefn.getType() == SimpleType.BYTE_ARRAY
          || attributeDefn.getType() instanceof EntityDefinition) {
        Label l = new Label(WorkbenchMessages.CONSTRAINTS_ARE_ONLY_DEFINED_ON_PRIMITIVE_ATTRIBUTES);
        l.setEmphasized(true);
        return l;
      }
      AttributeConstraintsForm constraints =
          new AttributeConstraintsForm(attributeDefn, _actions, _commitWork, form.isReadOnly());
      constraints.determineIfSpecialLabelIsNeeded(form);
      return constraints;
    }
  }
}
