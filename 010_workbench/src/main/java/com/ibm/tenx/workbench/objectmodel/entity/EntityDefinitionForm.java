/*
 * Edits an entity definition in the workbench. The constructor builds the general fields, a hidden
 * default-expression group, a Save As button and the tabs. It wires listeners on name, interface,
 * identity generator type and table to helpers that fill in derived values, switch field
 * visibility or set requiredness. setData rebinds the per-record state and then reapplies the
 * interface layout. validate, applyChanges and save then check the edits, write services or the
 * default expression into the definition, and carry a class rename, sequence name or first-time
 * reverse engineering into the repository.
 */
package com.ibm.tenx.workbench.objectmodel.entity;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.schema.ReverseEngineeringUtility;
import com.ibm.tenx.app.ui.expression.ExpressionStringField;
import com.ibm.tenx.app.ui.misc.HasEntityDefinition;
import com.ibm.tenx.core.CoreMessages;
import com.ibm.tenx.db.Entity;
import com.ibm.tenx.db.Expression;
import com.ibm.tenx.db.ReservedWords;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.IdentityGeneratorType;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.TableDefinition;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.db.svc.ServiceUtil;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.Workbench;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;
import com.ibm.tenx.workbench.codegen.GenerateAction;
import com.ibm.tenx.workbench.form.SaveAsButton;
import com.ibm.tenx.workbench.objectmodel.attribute.AttributeDefinitionTable;
import com.ibm.tenx.workbench.objectmodel.operation.ActionDefinitionTable;

import java.util.ArrayList;
import java.util.List;

public class EntityDefinitionForm extends MetadataForm implements HasEntityDefinition
{
  /**
   * Runs once when the class loads, so the description is already set on the INTERFACE property
   * before any form adds that field.
   */
  static
  {
    EntityDefinition.INTERFACE.setDescription(WorkbenchMessages.INTERFACE_DESCRIPTION);
  }

  /**
   * Replaced on every setData call, so the form holds one generate action, bound to the currently
   * loaded definition.
   */
  private GenerateAction _generateAction;
  /**
   * Class name as loaded by setData; validate and save compare the edited class name against it to
   * detect a rename.
   */
  private String _origClassName;
  /**
   * Holds an explanatory label and the expression editor; it starts hidden and is rebuilt by
   * setData for saved definitions only.
   */
  private FieldGroup _defaultExprGroup;
  /**
   * Not bound to a metadata property (it is added with a null property), so applyChanges copies
   * its expression into the definition by hand.
   */
  private ExpressionStringField _defaultExpr;
  private SaveAsButton _saveAsButton;

  public EntityDefinitionForm(MetadataRepository repository)
  {
    super(repository);

    // Set the form size
    setPreferredWidth(850);
    setPreferredHeight(500);
    setPrefersMaximized(true);

    // Form fields
    addGroup(UIMessages.GENERAL);
    addField(EntityDefinition.NAME);
    addField(EntityDefinition.TABLE);
    addField(EntityDefinition.PLURAL);
    addField(EntityDefinition.INTERFACE);
    addField(EntityDefinition.IDENTIFYING_ATTRIBUTE, FieldLayout.START_NEWLINE);
    addField(EntityDefinition.TENANT_ATTRIBUTE);
    addField(EntityDefinition.CLASS_NAME, FieldLayout.START_NEWLINE_AND_STRETCH);
    addField(EntityDefinition.SUPERCLASS_NAME, FieldLayout.START_NEWLINE_AND_STRETCH);
    addField(EntityDefinition.IMPLEMENTS, FieldLayout.START_NEWLINE_AND_STRETCH);
    addField(EntityDefinition.IDENTITY_GENERATOR_TYPE);
    addField(EntityDefinition.IDENTITY_GENERATOR_INFO);
    addField(EntityDefinition.DEFAULT_TABLE, FieldLayout.START_NEWLINE_AND_STRETCH);
    addField(EntityDefinition.DEFAULT_FORM, FieldLayout.START_NEWLINE_AND_STRETCH);

    addField(EntityDefinition.DESCRIPTION);
    // Immediate mode makes doNameChanged run on each edit, so the derived plural, class and UI
    // class names follow the name as it is typed.
    Field<?> name = getField(EntityDefinition.NAME);
    name.setValueChangedMode(ValueChangedMode.IMMEDIATE);
    name.addValueListener(new ValueListener()
    {
      public void onValueChanged(ValueEvent e)
      {
        doNameChanged();
      }
    });

    Field<?> interfaceField = getField(EntityDefinition.INTERFACE);
    interfaceField.addValueListener(new ValueListener()
    {
      @Override
      public void onValueChanged(ValueEvent e)
      {
        doInterfaceChanged();
      }
    });

    Field<?> idGenType = getField(EntityDefinition.IDENTITY_GENERATOR_TYPE);
    idGenType.addValueListener(new ValueListener()
    {
      @Override
      public void onValueChanged(ValueEvent e)
      {
        doIdentityGeneratorTypeChanged();
      }
    });

    Field<?> table = getField(EntityDefinition.TABLE);
    table.addValueListener(new ValueListener()
    {
      @Override
      public void onValueChanged(ValueEvent e)
      {
        doTableChanged();
      }
    });

    // Added last among the groups and kept hidden here; setData and doInterfaceChanged decide when
    // it is shown.
    _defaultExprGroup = addGroup(WorkbenchMessages.DEFAULT_EXPRESSION, 1);
    _defaultExprGroup.setVisible(false);

    // The button is handed the name, class name and new table name properties; setData disables it
    // while the definition is still transient.
    _saveAsButton = new SaveAsButton(this, EntityDefinition.NAME, EntityDefinition.CLASS_NAME, EntityDefinition.NEW_TABLE_NAME);
    addActionRight(_saveAsButton);

    addTab(EntityDefinition.ATTRIBUTES, AttributeDefinitionTable.class);
    addTab(EntityDefinition.ACTIONS, ActionDefinitionTable.class);

    addTab(new ServicesTab());
    addTab(new StateTransitionDiagramsTab());
  }

  /**
   * Flags a Java keyword as a field error but still derives defaults from it. Defaults only
   * overwrite a value when the form's data is unsaved or that field is empty. For example, with
   * name Order and default package com.acme.model, and if createJavaIdentifier yields Order, the
   * class becomes com.acme.model.Order, the form com.acme.ui.order.OrderForm and the table
   * com.acme.ui.order.OrderTable.
   */
  private void doNameChanged()
  {
    String name = getValue(EntityDefinition.NAME);

    Field<?> field = getField(EntityDefinition.NAME);

    if (StringUtil.isJavaKeyword(name))
    {
      field.setError(WorkbenchMessages.NAME_CANNOT_BE_A_JAVA_KEYWORD);
    }
    else
    {
      field.clearError();
    }

    if (name != null)
    {
      // Set the default plural
      if (!isSaved() || getValue(EntityDefinition.PLURAL) == null)
      {
        setValue(EntityDefinition.PLURAL, StringUtil.getPlural(name));
      }

      String packageName = WorkbenchProperties.getDefaultEntityPackage();

      // Set the default class name
      if (!isSaved() || getValue(EntityDefinition.CLASS_NAME) == null)
      {
        String simpleClassName = StringUtil.createJavaIdentifier(name, true);
        String fullyQualifiedClassName = (packageName != null) ? packageName + "." + simpleClassName : simpleClassName;
        setValue(EntityDefinition.CLASS_NAME, fullyQualifiedClassName);

        // Set default table and form classes if possible
        int index = (packageName != null) ? packageName.lastIndexOf(".") : -1;
        if (index != -1)
        {
          // Swaps the last package segment for ui: com.acme.model gives com.acme.ui.
          String uiPkg = packageName.substring(0, index) + ".ui";
          String entityPkg = uiPkg + "." + simpleClassName.toLowerCase();

          setValue(EntityDefinition.DEFAULT_FORM, entityPkg + "." + simpleClassName + "Form");
          setValue(EntityDefinition.DEFAULT_TABLE, entityPkg + "." + simpleClassName + "Table");

        }
      }
    }
  }

  /**
   * The generator info is required for any chosen type except CUSTOM; no type or CUSTOM makes it
   * optional.
   */
  private void doIdentityGeneratorTypeChanged()
  {
    IdentityGeneratorType idGenType = getValue(EntityDefinition.IDENTITY_GENERATOR_TYPE);
    if ((idGenType != null) && (idGenType != IdentityGeneratorType.CUSTOM))
    {
      getField(EntityDefinition.IDENTITY_GENERATOR_INFO).setRequired(true);
    }
    else
    {
      getField(EntityDefinition.IDENTITY_GENERATOR_INFO).setRequired(false);
    }
  }

  /**
   * Overwrites the generator info with the table's sequence name whenever a table is picked and a
   * non-CUSTOM generator type is set. Otherwise the info keeps whatever value it had.
   */
  private void doTableChanged()
  {
    TableDefinition tableDefn = getValue(EntityDefinition.TABLE);
    IdentityGeneratorType idGenType = getValue(EntityDefinition.IDENTITY_GENERATOR_TYPE);
    if ((tableDefn != null) && (idGenType != null) && (idGenType != IdentityGeneratorType.CUSTOM))
    {
      String sequenceName = tableDefn.getSequenceName();
      if (sequenceName == null)
      {
        // Fallback when the table has no sequence: table ORDERS gives ORDERS_SEQ.
        sequenceName = tableDefn.getName() + "_SEQ";
      }

      setValue(EntityDefinition.IDENTITY_GENERATOR_INFO, sequenceName);
    }
  }

  @Override
  public void setData(FormData data)
  {
    // Must run first so the getValue calls in the helpers below read the newly loaded record.
    super.setData(data);

    EntityDefinition entityDefn = (EntityDefinition) data;

    // Save As needs a persisted definition to copy from, so it is off for transient ones.
    _saveAsButton.setEnabled(entityDefn.getMetadataState() != MetadataState.TRANSIENT);

    _origClassName = entityDefn.getClassName();

    // Removing the previous action keeps repeated setData calls from stacking several generate
    // actions.
    if (_generateAction != null)
    {
      removeAction(_generateAction);
    }
    _generateAction = new GenerateAction(getRepository(), entityDefn);
    addAction(_generateAction);

    // Recomputes the generator info requiredness for the loaded record's generator type.
    doIdentityGeneratorTypeChanged();

    lockFieldIfInherited(EntityDefinition.TABLE);

    // make superclass locked if the class name is locked
    if ((entityDefn.getSource() == null) && (entityDefn.overrides()) && entityDefn.isOverridden(EntityDefinition.CLASS_NAME))
    {
      lockField(EntityDefinition.SUPERCLASS_NAME, WorkbenchMessages.SUPERCLASS_OF_INHERITED_ENTITIES_CANNOT_BE_CHANGED);
    }
    else
    {
      unlockField(EntityDefinition.SUPERCLASS_NAME);
    }

    // Clears fields from the previous record before rebuilding, so the label and editor are not
    // duplicated.
    _defaultExprGroup.removeAllFields();
    if (entityDefn.getMetadataState() == MetadataState.SAVED)
    {
      Label l = new Label(MetadataMessages.DEFAULT_EXPRESSION_DESCRIPTION);
      l.addStyle(Style.EMPHASIZED);
      l.addStyle(Style.SUBTLE_TEXT);
      l.setMargin(10);
      _defaultExprGroup.addField(null, l, FieldLayout.START_NEWLINE_AND_STRETCH, false);

      _defaultExpr = new ExpressionStringField(null, false, entityDefn, ExpressionStringField.EditorType.INLINE);
      // With no expression, the editor shows an all-objects text naming the entity's plural.
      _defaultExpr.setNullText(UIMessages.ALL_OBJECTS.args(entityDefn.getPlural()));
      _defaultExpr.setExpression(entityDefn.getDefaultExpression());
      _defaultExprGroup.addField(null, _defaultExpr, FieldLayout.START_NEWLINE_AND_STRETCH, false);

      _defaultExprGroup.setVisible(true);
    }
    else
    {
      _defaultExprGroup.setVisible(false);
    }

    // Runs last because it may hide the default-expression group that was just made visible, for
    // interfaces.
    doInterfaceChanged();
  }

  /**
   * A null INTERFACE value counts as false. For interfaces, the class-only fields are hidden and
   * the superclass field is relabeled as extended interfaces, made optional and given no null
   * text. Non-interfaces get the fields back, a required superclass shown with Entity's class name
   * as null text, and the default-expression group for saved definitions only.
   */
  private void doInterfaceChanged()
  {
    Boolean isInterface = getValue(EntityDefinition.INTERFACE);
    if ((isInterface != null) && isInterface)
    {
      getField(EntityDefinition.DEFAULT_FORM).setVisible(false);
      getField(EntityDefinition.DEFAULT_TABLE).setVisible(false);

      getField(EntityDefinition.IDENTITY_GENERATOR_INFO).setVisible(false);
      getField(EntityDefinition.IDENTITY_GENERATOR_TYPE).setVisible(false);
      getField(EntityDefinition.IDENTIFYING_ATTRIBUTE).setVisible(false);
      getField(EntityDefinition.IMPLEMENTS).setVisible(false);
      getField(EntityDefinition.TABLE).setVisible(false);
      getField(EntityDefinition.TENANT_ATTRIBUTE).setVisible(false);

      getField(EntityDefinition.SUPERCLASS_NAME).setLabel(WorkbenchMessages.EXTENDS_INTERFACES);
      getField(EntityDefinition.SUPERCLASS_NAME).setRequired(false);
      getField(EntityDefinition.SUPERCLASS_NAME).setNullText(null);
      // Entity's class name is the default shown for non-interfaces, so that value is cleared when
      // switching to interface.
      if (ObjectUtil.equals(getField(EntityDefinition.SUPERCLASS_NAME).getValue(), Entity.class.getName()))
      {
        getField(EntityDefinition.SUPERCLASS_NAME).setValue(null);
      }
      _defaultExprGroup.setVisible(false);
    }
    else
    {
      getField(EntityDefinition.DEFAULT_FORM).setVisible(true);
      getField(EntityDefinition.DEFAULT_TABLE).setVisible(true);
      getField(EntityDefinition.IDENTITY_GENERATOR_INFO).setVisible(true);
      getField(EntityDefinition.IDENTITY_GENERATOR_TYPE).setVisible(true);
      getField(EntityDefinition.IDENTIFYING_ATTRIBUTE).setVisible(true);
      getField(EntityDefinition.IMPLEMENTS).setVisible(true);
      getField(EntityDefinition.TABLE).setVisible(true);
      getField(EntityDefinition.TENANT_ATTRIBUTE).setVisible(true);

      getField(EntityDefinition.SUPERCLASS_NAME).setLabel(EntityDefinition.SUPERCLASS_NAME.getLabel());
      getField(EntityDefinition.SUPERCLASS_NAME).setRequired(true);
      getField(EntityDefinition.SUPERCLASS_NAME).setNullText(Entity.class.getName());
      _defaultExprGroup.setVisible(getEntityDefinition().getMetadataState() == MetadataState.SAVED);
    }

  }

  /**
   * Each failed check throws ValidationException at once, so only the first problem found is
   * reported.
   */
  @Override
  public void validate(FormData data) throws ValidationException
  {
    super.validate(data);
    EntityDefinition entityDefn = (EntityDefinition) getData();

    // The rename rules apply only to saved definitions that have a source. Example: original
    // com.a.Order may become com.b.Order only if the superclass is set to com.a.Order;
    // com.b.Invoice is rejected because its simple name differs.
    if ((entityDefn.getMetadataState() == MetadataState.SAVED) && (entityDefn.getSource() != null))
    {
      String currentClassName = getValue(EntityDefinition.CLASS_NAME);
      if (!currentClassName.equals(_origClassName))
      {
        if (!ClassUtil.getSimpleName(currentClassName).equals(ClassUtil.getSimpleName(_origClassName)))
        {
          throw new ValidationException(WorkbenchMessages.THE_SIMPLE_CLASS_NAME_OF_INHERITED_ENTITIES_MUST_REMAIN_THE_SAME);
        }
        if (!ObjectUtil.equals(getValue(EntityDefinition.SUPERCLASS_NAME), _origClassName))
        {
          throw new ValidationException(WorkbenchMessages.ENTITY_MUST_INHERIT_FROM.args(_origClassName));
        }
      }
    }

    String interfacesImplemented = getValue(EntityDefinition.IMPLEMENTS);
    if (interfacesImplemented != null)
    {
      // Splits on commas and trims each part, so "A, B" checks A and B. Java's split drops
      // trailing empty strings, so "A,B," checks only two names.
      for (String interfaceImplemented : interfacesImplemented.split("[,]"))
      {
        interfaceImplemented = interfaceImplemented.trim();
        StringUtil.validateJavaClassName(interfaceImplemented, CoreMessages.INTERFACE_NAME.translate());
      }
    }

    // The reserved-word check on a NATIVE generator's info is made only while the definition is
    // still transient.
    if (entityDefn.getMetadataState() == MetadataState.TRANSIENT)
    {
      IdentityGeneratorType idGenType = getValue(EntityDefinition.IDENTITY_GENERATOR_TYPE);
      String idGenInfo = getValue(EntityDefinition.IDENTITY_GENERATOR_INFO);
      if ((idGenType == IdentityGeneratorType.NATIVE) && (idGenInfo != null) && ReservedWords.includes(idGenInfo))
      {
        throw new ValidationException(CoreMessages.X_IS_POSSIBLY_A_RESERVED_WORD.args(idGenInfo));
      }
    }
  }

  @Override
  public EntityDefinition getEntityDefinition()
  {
    return (EntityDefinition) getData();
  }

  /**
   * Runs after the superclass has applied the bound fields. Saved definitions take the default
   * expression from the unbound editor. Transient interfaces lose all services. Transient
   * non-interfaces with no services get create, read, update and delete services, each also set as
   * the matching default service. Other states get nothing extra.
   */
  @Override
  public void applyChanges(FormData data) throws FormException, ValidationException
  {
    super.applyChanges(data);
    EntityDefinition entityDefn = (EntityDefinition) data;
    switch (entityDefn.getMetadataState())
    {
      case SAVED:
        Expression defaultExpr = _defaultExpr.getExpression();
        entityDefn.setDefaultExpression(defaultExpr);
        break;

      case TRANSIENT:
        if (entityDefn.isInterface())
        {
          if (!entityDefn.getServices().isEmpty())
          {
            // Iterates over a copy, so removing services from the definition's own list does not
            // disturb the loop.
            for (ServiceDefinition svcDefn : new ArrayList<ServiceDefinition>(entityDefn.getServices()))
            {
              entityDefn.removeService(svcDefn);
            }
          }
        }
        else
        {
          // The empty check means services already present on a transient entity are left as they
          // are.
          if (entityDefn.getServices().isEmpty())
          {
            // new entity so create default services

            ServiceDefinition svcDefn;

            svcDefn = ServiceUtil.createDefaultService(entityDefn, ServiceType.CREATE);
            entityDefn.addService(svcDefn);
            entityDefn.setValue(EntityDefinition.DEFAULT_CREATE_SERVICE, svcDefn);

            svcDefn = ServiceUtil.createDefaultService(entityDefn, ServiceType.READ);
            entityDefn.addService(svcDefn);
            entityDefn.setValue(EntityDefinition.DEFAULT_READ_SERVICE, svcDefn);

            svcDefn = ServiceUtil.createDefaultService(entityDefn, ServiceType.UPDATE);
            entityDefn.addService(svcDefn);
            entityDefn.setValue(EntityDefinition.DEFAULT_UPDATE_SERVICE, svcDefn);

            svcDefn = ServiceUtil.createDefaultService(entityDefn, ServiceType.DELETE);
            entityDefn.addService(svcDefn);
            entityDefn.setValue(EntityDefinition.DEFAULT_DELETE_SERVICE, svcDefn);
          }
        }
        break;
    }
  }

  @Override
  public void save() throws BaseException, ValidationException
  {
    EntityDefinition entityDefn = (EntityDefinition) getData();

    // Both values are captured before super.save(), so wasSaved and the old class name describe
    // the state before this save.
    String origClassName = _origClassName;
    boolean wasSaved = entityDefn.getMetadataState() == MetadataState.SAVED;

    super.save();

    String currentClassName = getValue(EntityDefinition.CLASS_NAME);

    // if the class name changed
    if (wasSaved && !ObjectUtil.equals(origClassName, currentClassName))
    {
      // for all entity definitions
      for (EntityDefinition anEntityDefn : getRepository().getEntities())
      {
        // for each attribute definition referencing the old class name, clear
        // XML meta data so it can be regenerated
        for (AttributeDefinition attributeDefn : anEntityDefn.getAttributes())
        {
          // Checked for both the type and the element type, so an attribute referencing the class
          // either directly or as its element type is caught.
          clearXmlIfReferencingClassName(attributeDefn, attributeDefn.getType(), origClassName, currentClassName);
          clearXmlIfReferencingClassName(attributeDefn, attributeDefn.getElementType(), origClassName, currentClassName);
        }
      }

      // for all attribute definitions declared by the old class name,
      // change the attributes to be declared by the current class name
      for (AttributeDefinition attributeDefn : entityDefn.getAttributes())
      {
        // Only attributes with no source that were declared by the old class name are moved to the
        // new name.
        if ((attributeDefn.getSource() == null) && attributeDefn.getDeclaredByClass().equals(origClassName))
        {
          attributeDefn.setDeclaredByClass(currentClassName);
        }
      }

      // Commits the repository so the cleared XML and moved declarations are kept together with
      // the rename.
      getRepository().commit();
    }

    TableDefinition tableDefn = entityDefn.getTable();
    if (tableDefn != null)
    {
      // Copies the generator info onto the table only when the table has no sequence yet and a
      // non-CUSTOM generator type is set, so an existing table sequence is never replaced.
      if ((tableDefn.getSequenceName() == null) && (entityDefn.getIdentityGeneratorType() != null) &&
          (entityDefn.getIdentityGeneratorType() != IdentityGeneratorType.CUSTOM))
      {
        String sequenceName = entityDefn.getIdentityGeneratorInfo();
        // Blank info such as "   " is skipped. A sequence that is set gets a batch size of 1
        // unless one exists, and the table is committed on its own.
        if ((sequenceName != null) && (sequenceName.trim().length() > 0))
        {
          tableDefn.setSequenceName(sequenceName);
          if (tableDefn.getSequenceBatchSize() == null)
          {
            tableDefn.setSequenceBatchSize(1);
          }
          tableDefn.commit();
        }
      }
    }

    // Reverse engineer this single entity if saved for the first time - and we have a default package to work with
    if (!wasSaved && tableDefn != null)
    {
      String rootPackage = WorkbenchProperties.getDefaultEntityPackage();
      if (rootPackage != null)
      {
        List<EntityDefinition> entities = Workbench.getMetadataRepository().getEntities();
        List<TableDefinition> tables = new ArrayList<TableDefinition>();
        tables.add(tableDefn);

        ReverseEngineeringUtility util = new ReverseEngineeringUtility(tables, entities);
        util.execute(Workbench.getMetadataRepository(), rootPackage);
      }
    }
  }

  /**
   * Matches the old or the new class name, so attributes already pointing at the new name also
   * have their XML cleared and regenerated. A null type is ignored.
   */
  private void clearXmlIfReferencingClassName(AttributeDefinition attributeDefn, Type type, String origClassName, String currentClassName)
  {
    if ((type != null) && (ObjectUtil.equals(type.getClassName(), origClassName) || ObjectUtil.equals(type.getClassName(), currentClassName)))
    {
      attributeDefn.clearXml();
    }
  }
}
