/*
 * Builds and drives the workbench editor for one operation definition, configured once at
 * construction as either a service form or an action form. The constructor lays out the general
 * fields, the precondition group, the inputs and output panel, the exposed-attributes group and
 * two tabs, then wires listeners that keep the form consistent. setData loads a definition and
 * runs the same sync methods the listeners use. validate and applyChanges check the edited values
 * and copy them back onto the definition. save persists it, repoints role permissions after an
 * identifier change and regenerates code. A service's type and custom flag share one select value,
 * encoded as "TYPE_flag" and decoded by getServiceType and isCustom.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.core.Identifier;
import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.app.ui.misc.HasEntityDefinition;
import com.ibm.tenx.db.metadata.ActionDefinition;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.RoleDefinition;
import com.ibm.tenx.db.metadata.RolePermissionDefinition;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.CollapsablePanel;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HoverHelpIcon;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.form.FormData;
import com.ibm.tenx.ui.form.FormDataState;
import com.ibm.tenx.ui.form.FormException;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.form.field.BooleanField;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldGroup;
import com.ibm.tenx.ui.form.field.SingleSelectField;
import com.ibm.tenx.ui.form.field.StringField;
import com.ibm.tenx.ui.misc.InvalidItemMode;
import com.ibm.tenx.ui.misc.ValueChangedMode;
import com.ibm.tenx.ui.misc.VerticalAlignment;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.ui.window.MessageDialog;
import com.ibm.tenx.workbench.MetadataForm;
import com.ibm.tenx.workbench.WorkbenchMessages;
import com.ibm.tenx.workbench.WorkbenchProperties;
import com.ibm.tenx.workbench.codegen.CodeGenerator;

public class OperationDefinitionForm extends MetadataForm implements HasEntityDefinition
{
  /**
   * Identifier of the definition as last loaded in a SAVED state; save compares it with the
   * post-save identifier to detect a rename.
   */
  private Identifier _origId;
  /**
   * Created only for service forms and null for action forms, so every use sits behind a
   * _forService check. Each item value joins a ServiceType name and the custom flag with an
   * underscore, e.g. "UPDATE_true" for a custom update.
   */
  private SingleSelectField<String> _type;
  private FieldGroup _preconditionGroup;
  private HorizontalPanel _inputOutputPanel;
  private InputsPanel _inputs;
  private ExposedAttributesGroup _exposedAttributes;
  /**
   * Created only for action forms and null for service forms; holds the action's return type, with
   * null shown as "void".
   */
  protected Field<Type> _output;
  /**
   * Link-plus-help panel shown beside the class name in view mode; setData makes it visible only
   * for saved default or inherited operations.
   */
  private ChangeImplementation _changeImplementation;
  /**
   * Captured from the data in setData. It locks the include-version field for non-create services
   * and is passed to the code generator on save.
   */
  private boolean _wasDefaultImplementation;
  /**
   * Fixed for the life of the form and decides which fields, suffixes and packages are used
   * throughout.
   */
  private boolean _forService;
  private HTML _generalInstructions;
  private HTML _preconditionInstructions;

  public OperationDefinitionForm(MetadataRepository repository, Form.FormStyle formStyle, boolean forService)
  {
    super(repository, formStyle);

    _forService = forService;
    setPrefersMaximized(true);

    // Lower-case label of the operation kind, used as an argument in the version-field
    // descriptions.
    String typeName = MetadataMessages.SERVICE.translate().toLowerCase();
    if (!forService)
    {
      typeName = MetadataMessages.ACTION.translate().toLowerCase();
    }

    setPreferredWidth(975);
    setPreferredHeight(600);

    addGroup(UIMessages.GENERAL);

    _generalInstructions = new HTML();
    _generalInstructions.addStyle(Style.SUBTLE_TEXT);
    _generalInstructions.setVisible(false);
    _generalInstructions.setPaddingBottom(10);
    add(_generalInstructions);

    // Service forms add the type select and the URI between name and enabled; action forms have
    // neither.
    if (forService)
    {
      addField(OperationDefinition.NAME);

      // Built by hand rather than from the property because its items are the combined type/custom
      // strings, not plain ServiceType values. The four "_false" items are the standard kinds, and
      // the four "_true" items are the custom variants.
      _type = new SingleSelectField(ServiceDefinition.TYPE.getLabel(), ServiceDefinition.TYPE.isRequired());
      _type.setDescription(ServiceDefinition.TYPE.getDescription());
      _type.setDisplayPlaceholder(false);
      _type.setInvalidItemMode(InvalidItemMode.ADD);
      _type.addItem(ServiceType.CREATE.name() + "_false", MetadataMessages.CREATE);
      _type.addItem(ServiceType.READ.name() + "_false", MetadataMessages.READ);
      _type.addItem(ServiceType.UPDATE.name() + "_false", MetadataMessages.UPDATE);
      _type.addItem(ServiceType.DELETE.name() + "_false", MetadataMessages.DELETE);
      _type.addItem(ServiceType.CREATE.name() + "_true", MetadataMessages.CUSTOM_CREATE);
      _type.addItem(ServiceType.READ.name() + "_true", MetadataMessages.CUSTOM_READ);
      _type.addItem(ServiceType.UPDATE.name() + "_true", MetadataMessages.CUSTOM_UPDATE);
      _type.addItem(ServiceType.DELETE.name() + "_true", MetadataMessages.CUSTOM_DELETE);
      addField(_type);

      addField(ServiceDefinition.URI);
      addField(OperationDefinition.ENABLED);
    }
    else
    {
      addField(OperationDefinition.NAME);
      addField(OperationDefinition.ENABLED);
    }

    addField(OperationDefinition.INTERFACE, Form.FieldLayout.START_NEWLINE_AND_STRETCH);

    addField(OperationDefinition.SUPERCLASS, Form.FieldLayout.START_NEWLINE_AND_STRETCH);
    getField(OperationDefinition.SUPERCLASS).setEditorTrailer(new HoverHelpIcon(MetadataMessages.OPERATION_SUPERCLASS_TRAILER));

    addField(OperationDefinition.CLASS_NAME, Form.FieldLayout.START_NEWLINE_AND_STRETCH);

    addField(OperationDefinition.INCLUDE_VERSION);
    addField(OperationDefinition.REQUIRE_VERSION);

    // Any change to the bulk flag clears the confirmation flag and enables it only while bulk is
    // allowed, so confirmation can never stay set without bulk. Both bulk fields are added for
    // actions too, and setData hides them there.
    addField(ServiceDefinition.ALLOW_BULK_OPERATION, Form.FieldLayout.START_NEWLINE).addValueListener(new ValueListener()
    {
      public void onValueChanged(ValueEvent e)
      {
        Boolean value = getValue(ServiceDefinition.ALLOW_BULK_OPERATION);
        getField(ServiceDefinition.REQUIRE_BULK_CONFIRMATION).setEnabled(value);
        getField(ServiceDefinition.REQUIRE_BULK_CONFIRMATION).setValue(false);
      }
    });

    addField(ServiceDefinition.REQUIRE_BULK_CONFIRMATION);

    getField(OperationDefinition.INCLUDE_VERSION).setDescription(
        WorkbenchMessages.INCLUDE_VERSION_DESCRIPTION.args(typeName));

    getField(OperationDefinition.REQUIRE_VERSION).setDescription(
        WorkbenchMessages.REQUIRE_VERSION_DESCRIPTION.args(typeName));
    // A null require-version value is shown as N/A instead of blank.
    getField(OperationDefinition.REQUIRE_VERSION).setNullText(UIMessages.N_A);

    getField(OperationDefinition.INCLUDE_VERSION).addValueListener(new ValueListener()
    {
      public void onValueChanged(ValueEvent e)
      {
        doIncludeVersionChanged();
      }
    });

    getField(OperationDefinition.REQUIRE_VERSION).addValueListener(new ValueListener()
    {
      public void onValueChanged(ValueEvent e)
      {
        doRequireVersionChanged();
      }
    });

    Field<?> name = getField(OperationDefinition.NAME);
    // IMMEDIATE makes the listener fire while typing, so the derived interface and class names
    // follow the name as it is entered.
    name.setValueChangedMode(ValueChangedMode.IMMEDIATE);
    name.addValueListener(new ValueListener()
    {
      public void onValueChanged(ValueEvent e)
      {
        doNameChanged();
      }
    });

    if (forService)
    {
      // Registered only for services, because _type does not exist on action forms.
      _type.addValueListener(new ValueListener()
      {
        public void onValueChanged(ValueEvent e)
        {
          doTypeChanged();
        }
      });
    }

    _changeImplementation = new ChangeImplementation(this, _forService);
    // Attached as a viewer trailer, so the link appears only while the class name is displayed
    // read-only.
    getField(OperationDefinition.CLASS_NAME).setViewerTrailer(_changeImplementation);

    // Subclass hook; any groups it adds appear between the general group and the precondition
    // group.
    addOtherGroups();

    // Kept in a field so doTypeChanged can hide the precondition for create, read and custom
    // services.
    _preconditionGroup = addGroup(MetadataMessages.PRECONDITION, 1);

    _preconditionInstructions = new HTML();
    _preconditionInstructions.addStyle(Style.SUBTLE_TEXT);
    _preconditionInstructions.setVisible(false);
    _preconditionInstructions.setPaddingBottom(10);
    add(_preconditionInstructions);

    addField(OperationDefinition.PRECONDITION);

    _inputs = new InputsPanel(this, forService);

    CollapsablePanel outputPanel = null;

    if (!_forService)
    {
      // Output is an action-only concept, so service forms get no output panel and _output stays
      // null.
      _output = ActionDefinition.OUTPUT.createField(repository);
      _output.setDisplayPlaceholder(true);
      _output.setNullText("void");
      _output.setPlaceholder("void");
      _output.setName(ActionDefinition.OUTPUT.getName());
      outputPanel = new CollapsablePanel(MetadataMessages.OUTPUT, _output);
    }

    // Inputs and output sit side by side with a 50-pixel gap, both aligned to the top.
    _inputOutputPanel = new HorizontalPanel(50);
    _inputOutputPanel.setFullWidth();
    _inputOutputPanel.add(_inputs);
    _inputOutputPanel.setVerticalAlignment(_inputs, VerticalAlignment.TOP);

    if (outputPanel != null)
    {
      _inputOutputPanel.add(outputPanel);
      _inputOutputPanel.setVerticalAlignment(outputPanel, VerticalAlignment.TOP);
    }

    // Unnamed single-column group that holds the input/output row.
    addGroup(null, 1);
    add(_inputOutputPanel);

    // Shown only for non-custom READ services; doTypeChanged and setData toggle its visibility.
    _exposedAttributes = new ExposedAttributesGroup();
    addGroup("exposedAttributes", _exposedAttributes);

    addTab(new OperationOptionsTab());
    addTab(new OperationDocumentationTab());
  }

  /**
   * Sets HTML instruction text that will be displayed between the "New/Edit ..." header and the
   * first form field in the General group.
   */
  protected void setGeneralInstructions(Object instructions)
  {
    // Visibility follows the stored text: the panel is shown only when StringUtil.toString of it
    // is non-null.
    _generalInstructions.setText(instructions);
    _generalInstructions.setVisible(StringUtil.toString(_generalInstructions.getText()) != null);
  }

  /**
   * Sets HTML instruction text that will be displayed between the "Precondition" header and the
   * precondition field in the Precondition group.
   */
  protected void setPreconditionInstructions(Object instructions)
  {
    // Same show/hide rule as setGeneralInstructions, applied to the precondition instructions.
    _preconditionInstructions.setText(instructions);
    _preconditionInstructions.setVisible(StringUtil.toString(_preconditionInstructions.getText()) != null);
  }

  /**
   * Empty by default. Because it is called from the constructor, an override runs before the
   * subclass's own field initializers.
   */
  protected void addOtherGroups()
  {
  }

  private void doIncludeVersionChanged()
  {
    // Require-version depends on include-version: it is editable only while include is on, and
    // switching include off forces require back to false. This runs on every change and once per
    // setData.
    boolean includeVersion = getValue(OperationDefinition.INCLUDE_VERSION);
    getField(OperationDefinition.REQUIRE_VERSION).setEditable(includeVersion);
    if (!includeVersion)
    {
      setValue(OperationDefinition.REQUIRE_VERSION, false);
    }
  }

  private void doRequireVersionChanged()
  {
    // Require-version affects the system-defined inputs, so the inputs panel is told to rebuild
    // them.
    _inputs.updateSystemDefinedInputs();
  }

  @Override
  public void validate(FormData data) throws ValidationException
  {
    // Base validation runs first, so the field-level rules are checked before these cross-field
    // ones.
    super.validate(data);

    // Names containing a comma are rejected outright.
    if (((String) getValue(OperationDefinition.NAME)).indexOf(",") != -1)
    {
      throw new ValidationException(WorkbenchMessages.NAME_CANNOT_CONTAIN_A_COMMA);
    }

    // The interface name must end in the kind's suffix, e.g. "...CancelService" for a service or
    // "...CancelAction" for an action; the check is case-sensitive.
    if (_forService)
    {
      if (!((String) getValue(OperationDefinition.INTERFACE)).endsWith("Service"))
      {
        throw new ValidationException(WorkbenchMessages.INTERFACE_NAME_SHOULD_END_WITH_SERVICE);
      }
    }
    else
    {
      if (!((String) getValue(OperationDefinition.INTERFACE)).endsWith("Action"))
      {
        throw new ValidationException(WorkbenchMessages.INTERFACE_NAME_SHOULD_END_WITH_ACTION);
      }
    }

    String int3rface = getValue(OperationDefinition.INTERFACE);

    OperationDefinition opDefn = (OperationDefinition) data;

    EntityDefinition entityDefn = opDefn.getEntityDefinition();

    if (!opDefn.isDefaultInterface())
    {
      // Make sure not viewing/editing default service, cause we generate the interface, and so it's
      // going to conflict with itself.

      if (_forService)
      {
        // Make sure the interface name is unique
        for (ServiceDefinition aSvcDefn : entityDefn.getServices())
        {
          // Identity comparison skips the definition being edited, so only a different service
          // with an equal interface string fails.
          if (aSvcDefn != opDefn && aSvcDefn.getInterface().equals(int3rface))
          {
            throw new ValidationException(WorkbenchMessages.CANT_DEFINE_MORE_THAN_ONE_SERVICE_WITH_SAME_NAME
                .args(ClassUtil.getSimpleName(int3rface)));
          }
        }
      }
      else
      {
        // Make sure the interface name is unique
        for (ActionDefinition aActionDefn : entityDefn.getActions())
        {
          // Same uniqueness rule as for services, applied to the entity's actions.
          if (aActionDefn != opDefn && aActionDefn.getInterface().equals(int3rface))
          {
            throw new ValidationException(WorkbenchMessages.CANT_DEFINE_MORE_THAN_ONE_ACTION_WITH_SAME_NAME
                .args(ClassUtil.getSimpleName(int3rface)));
          }
        }
      }
    }

    // Make sure URI path elements are input parameters
    validateURIInputs();
    // Make sure URI does not start with any previously allocated URI
    validateURIReservedPrefixes();
  }

  private void validateURIInputs() throws ValidationException
  {
    // Standard services get a fixed URI from doTypeChanged, so only custom URIs are checked.
    if (!isCustom()) {
      return;
    }
    String uri = getValue(ServiceDefinition.URI);

    if (uri != null)
    {
      // Splits on "/", so a leading slash yields an empty first element, which matches neither
      // placeholder form and is ignored.
      String[] elements = uri.split("[/]");

      for (String element : elements)
      {
        element = element.trim();

        String name = null;
        // Two placeholder forms are accepted. For "/orders/{orderId}/items/:itemId" the names are
        // orderId and itemId. An element like "{abc" with no closing brace is treated as literal
        // text.
        if (element.startsWith("{"))
        {
          int index = element.indexOf("}");
          if (index != -1)
          {
            // extract the path parameter without the braces
            name = element.substring(1, index);
          }
        }
        else if (element.startsWith(":"))
        {
          name = element.substring(1);
        }

        if (name != null)
        {
          boolean declared = false;
          boolean required = false;

          // The first input with an exactly matching name decides the outcome; later inputs with
          // the same name are not looked at.
          for (Attribute o : _inputs.getInputs())
          {
            if (o.getName().equals(name))
            {
              declared = true;
              // A mapped attribute may be derived depending on the entity implementation.
              if (o.isDerived())
              {
                // Create a template operation input to ensure required is evaluated correctly.
                o = new OperationDefinition.OperationInput((AttributeDefinition)o);
              }
              // Read from the wrapping OperationInput when the attribute is derived, otherwise
              // from the input itself.
              required = o.isRequired();
              break;
            }
          }

          // Each placeholder must name a declared input that is also required; otherwise the first
          // failing placeholder aborts validation with its name in the message.
          if (!declared)
          {
            throw new ValidationException("URI placeholder \"" + name + "\" must be declared as an input.");
          }

          if (!required)
          {
            throw new ValidationException("URI placeholder \"" + name + "\" must be declared as required.");
          }
        }
      }
    }
  }

  private void validateURIReservedPrefixes() throws ValidationException
  {
    // Like the placeholder check, this applies only to custom services.
    if (!isCustom()) {
      return;
    }
    String reservedURI = null;
    // Comparison is case-insensitive. A trailing slash is appended, so "/orders" and "/orders/"
    // are treated alike.
    String relativeURI = ((String)getValue(ServiceDefinition.URI)).toLowerCase();

    if (!relativeURI.endsWith("/")) {
      relativeURI += "/";
    }

    // The first entity whose URI prefixes the service URI stops the scan. This includes the
    // service's own entity, so a custom URI cannot sit under any entity URI. For example,
    // "/orders/export/" fails if an entity URI is "/orders/".
    for (EntityDefinition anEntityDefn : EntityDefinition.getEntityDefinitions()) {
      String entityURI = anEntityDefn.getURI();
      if (relativeURI.startsWith(entityURI.toLowerCase())) {
        reservedURI = entityURI;
        break;
      }
    }

    if (reservedURI != null) {
      throw new ValidationException(reservedURI + " is a reserved URI prefix.");
    }
  }

  protected void doNameChanged()
  {
    // Names are derived only for unsaved definitions; renaming a saved operation leaves its
    // interface and class unchanged.
    if (!isSaved())
    {
      // Update interface value when name changes
      try
      {
        // An invalid name returns early, leaving the previously derived interface and class values
        // in place.
        getField(OperationDefinition.NAME).validate();
      }
      catch (ValidationException e)
      {
        return;
      }

      String name = getValue(OperationDefinition.NAME);

      String packageName = WorkbenchProperties.getDefaultEntityPackage();
      // Requires a dot in the default entity package; without one, nothing is derived.
      int index = packageName.lastIndexOf(".");

      OperationDefinition opDefn = (OperationDefinition) getData();
      EntityDefinition entityDefn = opDefn.getEntityDefinition();

      if (index != -1)
      {
        String pkg = "svc";
        String suffix = "Service";
        if (!_forService)
        {
          pkg = "action";
          suffix = "Action";
        }
        // The last package segment is replaced by "svc" or "action". For example, "a.b.entity"
        // becomes "a.b.svc".
        String parentPkg = packageName.substring(0, index) + "." + pkg;

        String int3rface = null;
        String className = null;

        if (name != null)
        {
          // Worked case: package "a.b.entity", entity simple class "Order", and an identifier of
          // "Cancel" made from the name. A service then gets the interface
          // "a.b.svc.order.CancelService" and the class "a.b.svc.order.impl.CancelServiceImpl".
          String simpleClassName = StringUtil.createJavaIdentifier(name, true);
          int3rface = parentPkg + "." + entityDefn.getSimpleClassName().toLowerCase() + "." + simpleClassName + suffix;
          className = parentPkg + "." + entityDefn.getSimpleClassName().toLowerCase() + ".impl." + simpleClassName
              + suffix + "Impl";
        }

        // A null name clears both derived values rather than leaving stale ones.
        setValue(OperationDefinition.INTERFACE, int3rface);
        setValue(OperationDefinition.CLASS_NAME, className);
      }
    }
  }

  private void doTypeChanged()
  {
    // Called from setData and from the type listener, both only on service forms; each step below
    // reads the decoded type and custom flag.
    ServiceType type = getServiceType();
    OperationDefinition opDefn = (OperationDefinition) getData();

    BooleanField allowBulkOperation = (BooleanField) getField(ServiceDefinition.ALLOW_BULK_OPERATION);
    BooleanField requireBulkConfirmation = (BooleanField) getField(ServiceDefinition.REQUIRE_BULK_CONFIRMATION);

    EntityDefinition entityDefn = opDefn.getEntityDefinition();

    // Custom services take a hand-written URI. Standard kinds get a fixed, read-only one: the
    // entity URI for CREATE and READ, and the entity URI plus ":id" for UPDATE and DELETE.
    if (isCustom())
    {
      getField(ServiceDefinition.URI).setEditable(true);
    }
    else
    {
      switch (type)
      {
        case CREATE:
        case READ:
          setValue(ServiceDefinition.URI, entityDefn.getURI());
          break;

        case UPDATE:
        case DELETE:
          setValue(ServiceDefinition.URI, entityDefn.getURI() + ":id");
          break;

        default:
      }
      getField(ServiceDefinition.URI).setEditable(false);
    }

    // A precondition applies only to standard UPDATE and DELETE; custom, create and read services
    // hide it.
    if (isCustom())
    {
      _preconditionGroup.setVisible(false);
    }
    else
    {
      switch (type)
      {
        case CREATE:
        case READ:
          _preconditionGroup.setVisible(false);
          break;

        default:
          _preconditionGroup.setVisible(true);
      }
    }

    if (_output != null)
    {
      switch (type)
      {
        case CREATE:
        case READ:
          // Create and read return the entity itself, update and delete return nothing, and any
          // other type leaves the output editable.
          _output.setValue(opDefn.getEntityDefinition());
          _output.setEditable(false);
          break;

        case UPDATE:
        case DELETE:
          _output.setValue(null);
          _output.setEditable(false);
          break;

          default:
            _output.setEditable(true);
      }
    }

    // Bulk options exist only for standard UPDATE and DELETE, and the label names the kind.
    if (isCustom())
    {
      allowBulkOperation.setVisible(false);
      requireBulkConfirmation.setVisible(false);
    }
    else
    {
    switch (type)
    {
      case CREATE:
      case READ:
        allowBulkOperation.setVisible(false);
        requireBulkConfirmation.setVisible(false);
        break;

      case UPDATE:
      case DELETE:
        if (type == ServiceType.UPDATE)
        {
          allowBulkOperation.setLabel(MetadataMessages.ALLOW_BULK_UPDATE);
        }
        else
        {
          allowBulkOperation.setLabel(MetadataMessages.ALLOW_BULK_DELETE);
        }
        allowBulkOperation.setVisible(true);
        requireBulkConfirmation.setVisible(true);

        // Re-applies the rule that confirmation is only enabled while bulk is allowed, since the
        // bulk listener fires only on changes.
        boolean bulkOperationEnabled = getValue(ServiceDefinition.ALLOW_BULK_OPERATION);
        requireBulkConfirmation.setEnabled(bulkOperationEnabled);

        break;

      default:
    }
    }

    // Version options are shown only for standard UPDATE and DELETE. There, require-version's
    // editability mirrors the current include-version value.
    BooleanField includeVersion = (BooleanField) getField(OperationDefinition.INCLUDE_VERSION);
    BooleanField requireVersion = (BooleanField) getField(OperationDefinition.REQUIRE_VERSION);

    if (isCustom())
    {
      includeVersion.setVisible(false);
      requireVersion.setVisible(false);
    }
    else {
      switch (type)
      {
        case CREATE:
        case READ:
          includeVersion.setVisible(false);
          requireVersion.setVisible(false);
          break;

        case UPDATE:
        case DELETE:
          includeVersion.setVisible(true);
          includeVersion.setEditable(true);
          requireVersion.setVisible(true);
          requireVersion.setEditable(includeVersion.getValue());
          break;

        default:
      includeVersion.setVisible(true);
      includeVersion.setValue(false);
      includeVersion.setEditable(false);
          requireVersion.setVisible(true);
          requireVersion.setValue(false);
          requireVersion.setEditable(false);
      }

      // For a service that was loaded as a default implementation, include-version is locked for
      // every non-create type; setMode then adds a help icon explaining the lock.
      if (type != ServiceType.CREATE)
      {
        if (_wasDefaultImplementation)
        {
          includeVersion.setEditable(false);
        }
      }
    }

    Field<?> name = getField(OperationDefinition.NAME);

    if (_forService)
    {
    switch (type)
    {
      case CREATE:
        name.setPlaceholder(WorkbenchMessages.CREATE_SOMETHING);
        break;

      case READ:
        name.setPlaceholder(WorkbenchMessages.READ_SOMETHING);
        break;

      case UPDATE:
        name.setPlaceholder(WorkbenchMessages.UPDATE_SOMETHING);
        break;

      case DELETE:
        name.setPlaceholder(WorkbenchMessages.DELETE_SOMETHING);
        break;

        default:
    }
    }
    else
    {
      name.setPlaceholder(WorkbenchMessages.DO_SOMETHING);
    }

    // Exposed attributes apply only to standard READ services.
    _exposedAttributes.setVisible(type == ServiceType.READ && !isCustom());
  }

  ServiceType getServiceType()
  {
    if (_forService)
    {
      // Decodes the prefix before the underscore, e.g. "DELETE_true" becomes DELETE. It returns
      // null for action forms or when nothing is selected.
      String serviceType = _type.getValue();
      if (serviceType == null)
      {
        return null;
      }
      else
      {
        return ServiceType.valueOf(serviceType.substring(0, serviceType.indexOf("_")));
      }
    }
    return null;
  }

  boolean isCustom()
  {
    if (_forService)
    {
      // Decodes the part after the underscore, so "READ_true" is custom and "READ_false" is not;
      // matching is case-insensitive. It returns false for action forms or when nothing is
      // selected.
      String serviceType = _type.getValue();
      if (serviceType == null)
      {
        return false;
      }
      else
      {
        return serviceType.substring(serviceType.indexOf("_") + 1).equalsIgnoreCase("true");
      }
    }
    return false;
  }

  @Override
  public void setMode(FormMode mode)
  {
    // The base mode change runs first, so the editability checked next is the state left by
    // setData and doTypeChanged.
    super.setMode(mode);

    BooleanField includeVersion = (BooleanField) getField(OperationDefinition.INCLUDE_VERSION);

    // In edit mode a locked include-version field gets a help icon explaining why; otherwise any
    // earlier icon is removed.
    if (mode == FormMode.EDIT && !includeVersion.isEditable())
    {
      if (_forService)
      {
        includeVersion.setViewerTrailer(new HoverHelpIcon(WorkbenchMessages.INCLUDE_VERSION_TRAILER_MSG1));

      }
      else
      {
        includeVersion.setViewerTrailer(new HoverHelpIcon(WorkbenchMessages.INCLUDE_VERSION_TRAILER_MSG2));
      }
    }
    else
    {
      if (includeVersion != null)
      {
        includeVersion.clearViewerTrailer();
      }
    }
  }

  @Override
  public void setData(FormData data)
  {
    OperationDefinition opDefn = (OperationDefinition) data;

    // Read before the base call so the flag belongs to the incoming data by the time doTypeChanged
    // and the lock logic below run.
    _wasDefaultImplementation = opDefn.isDefaultImplementation();

    super.setData(data);

    // Must occur after super call, since that's where data is set
    if (data.getFormDataState() == FormDataState.SAVED)
    {
      _origId = opDefn.getIdentifier();
    }

    // Syncs the require-version field with the loaded include-version value, since the listener
    // only fires on changes.
    doIncludeVersionChanged();

    if (_forService)
    {
      // Services derive visibility from their type. Actions instead hide the bulk fields and
      // exposed attributes, which only services use.
      doTypeChanged();
    }
    else
    {
      getField(ServiceDefinition.ALLOW_BULK_OPERATION).setVisible(false);
      getField(ServiceDefinition.REQUIRE_BULK_CONFIRMATION).setVisible(false);
      _exposedAttributes.setVisible(false);
    }

    // Inherited operations keep their interface, name and service type as defined by their parent.
    lockFieldIfInherited(OperationDefinition.INTERFACE);
    lockFieldIfInherited(OperationDefinition.NAME);
    if (_forService)
    {
      lockFieldIfInherited(ServiceDefinition.TYPE, _type);
    }

    // default and inherited operations must have similar restrictions.

    if (opDefn.getMetadataState() == MetadataState.SAVED)
    {
      // Saved default or inherited operations lock their interface, class and type, leaving the
      // change-implementation link as the only way to alter them.
      if (_wasDefaultImplementation || opDefn.isInherited())
      {
        _changeImplementation.setVisible(true);
        getField(OperationDefinition.CLASS_NAME).setEditable(false);
        getField(OperationDefinition.INTERFACE).setEditable(false);
        if (_forService)
        {
          _type.setEditable(false);
        }
      }
      else
      {
        _changeImplementation.setVisible(false);
        getField(OperationDefinition.CLASS_NAME).setEditable(true);
        getField(OperationDefinition.INTERFACE).setEditable(true);
        // Only this branch re-enables the name field, so a form reused for different data does not
        // keep an earlier lock.
        getField(OperationDefinition.NAME).setEditable(true);
        if (_forService)
        {
          _type.setEditable(true);
        }
      }
    }
  }

  @Override
  protected void setData(FormData data, Component parent)
  {
    super.setData(data, parent);

    ServiceDefinition svcDefn;
    if (data instanceof ServiceDefinition)
    {
      svcDefn = (ServiceDefinition) data;
    }
    else
    {
      // Action data has no service type, so nothing more is loaded for it.
      return;
    }

    // set value of service type based on it's type and whether it's a custom type
    ServiceType type = svcDefn.getType();
    if (type == null)
    {
      // fall back to CREATE when no type has been set
      type = ServiceType.CREATE;
    }
    // Rebuilds the select's encoded value, e.g. an UPDATE service with custom set becomes
    // "UPDATE_true".
    String value = type.name() + "_" + svcDefn.isCustom();
    _type.setValue(value);
  }

  @Override
  public void deletePrompt()
  {
    // Default services cannot be deleted; an error dialog is shown and the base delete prompt is
    // never opened.
    if (_forService)
    {
      ServiceDefinition svcDefn = (ServiceDefinition) getData();
      if (svcDefn.isDefaultImplementation())
      {
        new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.YOU_CANT_DELETE_A_DEFAULT_SERVICE).setVisible(true);
        return;
      }
    }

    super.deletePrompt();
  }

  @Override
  public void applyChanges(FormData data) throws FormException, ValidationException
  {
    // The base call copies the standard fields. The values below live in custom panels or in the
    // encoded select, so they are copied by hand afterwards.
    super.applyChanges(data);

    OperationDefinition opDefn = (OperationDefinition) data;

    if (_forService)
    {
      ((ServiceDefinition) opDefn).setExposedAttributes(_exposedAttributes.getValue());
    }

    opDefn.setInputs(_inputs.getInputs());
    opDefn.setInputExpressionEnabled(_inputs.isInputExpressionEnabled());

    if (_output != null && !_forService)
    {
      ((ActionDefinition) opDefn).setValue(ActionDefinition.OUTPUT, _output.getValue());
    }

    // Computed only when empty, so an existing media type is kept. Worked case: prefix "p", entity
    // "Order", name identifier "cancelOrder" gives "p.order.cancelorder". The dot is added only
    // when the prefix lacks one.
    if (opDefn.getMediaType() == null)
    {
      try
      {
        StringBuffer mediaType = new StringBuffer();

        mediaType.append(getRepository().getDefaultProperties().getDefaultMediaTypePrefx());

        if (!mediaType.toString().endsWith("."))
        {
          mediaType.append('.');
        }

        mediaType.append(opDefn.getEntityDefinition().getSimpleClassName().toLowerCase());

        mediaType.append('.');
        mediaType.append(StringUtil.createJavaIdentifier(opDefn.getName(), false).toLowerCase());

        opDefn.setMediaType(mediaType.toString());
      }
      catch (BaseException e)
      {
        // Wrapped because this method's signature does not allow BaseException.
        throw new BaseRuntimeException(e);
      }
    }

    // Like the media type, the URI name is set only once: the lower-cased identifier made from the
    // name, e.g. "cancelorder".
    if (opDefn.getUriName() == null)
    {
      String uriName = StringUtil.createJavaIdentifier(opDefn.getName(), false).toLowerCase();

      opDefn.setUriName(uriName);
    }

    // Decodes the select back into the separate type and custom properties on the service.
    if (opDefn instanceof ServiceDefinition)
    {
      ((ServiceDefinition) opDefn).setType(getServiceType());
      ((ServiceDefinition) opDefn).setCustom(isCustom());
    }
  }

  @Override
  public void save() throws BaseException, ValidationException
  {
    // Captured before the base save, which may change the data's state and identifier.
    boolean wasDefaultImplementation = _wasDefaultImplementation;
    Identifier origId = _origId;
    boolean wasSaved = getData().getFormDataState() == FormDataState.SAVED;

    super.save();

    // Update any permissions which reference this service

    Identifier id = ((OperationDefinition) getData()).getIdentifier();

    // Runs only for a definition that was already saved and whose identifier changed. Each role
    // permission still holding the old id is switched to the new one, and only roles that changed
    // are committed.
    if (wasSaved && !ObjectUtil.equals(origId, id))
    {
      String oldId = origId.getId();
      String newId = id.getId();

      for (RoleDefinition roleDefn : getRepository().getRoles())
      {
        boolean changed = false;

        for (RolePermissionDefinition perm : roleDefn.getPermissions())
        {
          if (perm.getId().equals(oldId))
          {
            perm.setId(newId);
            changed = true;
          }
        }

        if (changed)
        {
          roleDefn.commit();
        }
      }
    }

    boolean inputsModified = _inputs.isModified();
    // Code is generated from the pre-save default flag and whether the inputs changed. The
    // modified flag is cleared only after generation succeeds.
    CodeGenerator.generateCode((OperationDefinition) getData(), wasDefaultImplementation, inputsModified);
    _inputs.setModified(false);
  }

  public EntityDefinition getEntityDefinition()
  {
    // Reads through the current form data, so it reflects whatever setData last loaded.
    return ((OperationDefinition) getData()).getEntityDefinition();
  }

  @Override
  public Field getField(MetadataProperty<?> property)
  {
    // The type select was added by hand rather than by property, so lookups by
    // ServiceDefinition.TYPE are routed to it. On action forms this yields null.
    if (property == ServiceDefinition.TYPE)
    {
      return _type;
    }

    return super.getField(property);
  }

  /**
   * Viewer trailer on the class name; each click of its link opens a fresh
   * ChangeImplementationDialog for the owning form.
   */
  private static final class ChangeImplementation extends HorizontalPanel implements ActionListener
  {
    private OperationDefinitionForm _form;
    private boolean _forService;

    private ChangeImplementation(OperationDefinitionForm form, boolean forService)
    {
      super(10);
      _form = form;
      _forService = forService;

      HyperlinkButton link = new HyperlinkButton(UIMessages.CHANGE.ellipsis());
      link.addActionListener(this);
      add(link);

      String typeName = MetadataMessages.SERVICE.translate().toLowerCase();
      if (!forService)
      {
        typeName = MetadataMessages.ACTION.translate().toLowerCase();
      }

      HoverHelpIcon icon =
          new HoverHelpIcon(WorkbenchMessages.CHANGE_IMPLEMENTATION_HELP_TEXT.args(typeName));
      add(icon);
    }

    public void onActionPerformed(ActionEvent e)
    {
      new ChangeImplementationDialog(_form, _forService).setVisible(true);
    }
  }

  /**
   * Lets the user pick a new interface, superclass and implementation class for a locked
   * operation, then writes them to the parent form and saves it.
   */
  private static final class ChangeImplementationDialog extends Dialog
  {
    private OperationDefinitionForm _parentForm;
    private Form _form;
    private StringField _interface;
    private StringField _superclass;
    private StringField _impl;

    private ChangeImplementationDialog(OperationDefinitionForm parentForm, boolean forService)
    {
      // Modal-style dialog, 600 by 250, with OK and Cancel buttons.
      super(WorkbenchMessages.CHANGE_IMPLEMENTATION, 600, 250, true, Buttons.OK_CANCEL);

      _parentForm = parentForm;

      _form = new Form(Form.FormStyle.PLAIN, Form.Actions.NONE);
      _form.addGroup(null, 1);

      _interface = (StringField) OperationDefinition.INTERFACE.createField(parentForm.getRepository());
      // validate the field whenever its value changes
      _interface.setValidateOnValueChanged(true);
      _form.addField(_interface);

      _superclass = (StringField) OperationDefinition.SUPERCLASS.createField(parentForm.getRepository());
      _superclass.setEditorTrailer(new HoverHelpIcon(MetadataMessages.OPERATION_SUPERCLASS_TRAILER));
      // validate the field whenever its value changes
      _superclass.setValidateOnValueChanged(true);
      _form.addField(_superclass);

      _impl = (StringField) OperationDefinition.CLASS_NAME.createField(parentForm.getRepository());
      // validate the field whenever its value changes
      _impl.setValidateOnValueChanged(true);
      _form.addField(_impl);

      String packageName = WorkbenchProperties.getDefaultEntityPackage();
      int index = packageName.lastIndexOf(".");

      // Pre-fills the interface and class using the same package and suffix rule as doNameChanged,
      // so the proposal matches a freshly named operation. The superclass starts empty.
      if (index != -1)
      {
        OperationDefinition opDefn = (OperationDefinition) parentForm.getData();
        EntityDefinition entityDefn = opDefn.getEntityDefinition();

        String parentPkg = packageName.substring(0, index);
        String suffix = null;
        if (forService)
        {
          parentPkg = parentPkg + ".svc";
          suffix = "Service";
        }
        else
        {
          parentPkg = parentPkg + ".action";
          suffix = "Action";
        }

        String name = opDefn.getName();
        if (name != null)
        {
          String simpleClassName = StringUtil.createJavaIdentifier(name, true);

          _interface.setValue(parentPkg + "." + entityDefn.getSimpleClassName().toLowerCase() + "." + simpleClassName
              + suffix);
          _impl.setValue(parentPkg + "." + entityDefn.getSimpleClassName().toLowerCase() + ".impl." + simpleClassName
              + suffix + "Impl");
        }
      }

      // The small form is put into edit mode so its fields accept input.
      _form.setMode(FormMode.EDIT);

      String typeName = MetadataMessages.SERVICE.translate().toLowerCase();
      if (!forService)
      {
        typeName = MetadataMessages.ACTION.translate().toLowerCase();
      }

      VerticalPanel content = new VerticalPanel(10);

      Label l = new Label(WorkbenchMessages.CHANGE_IMPLEMENTATION_INSTRUCTIONS.args(typeName));
      content.add(l);
      content.add(_form);

      setContent(content);
    }

    @Override
    protected void doOkay()
    {
      try
      {
        // Any validation failure jumps to the catch blocks, leaving the dialog open and the parent
        // unchanged.
        _form.validate();
        // if we got this far, everything validates.
        if (_parentForm.getMode() == FormMode.VIEW)
        {
          _parentForm.setMode(FormMode.EDIT);
        }

        // The parent fields were locked by setData, so each is unlocked before its value is
        // written.
        _parentForm.getField(OperationDefinition.INTERFACE).setEditable(true);
        _parentForm.setValue(OperationDefinition.INTERFACE, _interface.getValue());

        _parentForm.getField(OperationDefinition.SUPERCLASS).setEditable(true);
        _parentForm.setValue(OperationDefinition.SUPERCLASS, _superclass.getValue());

        _parentForm.getField(OperationDefinition.CLASS_NAME).setEditable(true);
        _parentForm.setValue(OperationDefinition.CLASS_NAME, _impl.getValue());

        // Saving before closing means a failed save keeps the dialog open, with the error shown in
        // an error dialog.
        _parentForm.save();

        super.doOkay();

        OperationDefinition opDefn = (OperationDefinition) _parentForm.getData();

        StringBuffer msg = new StringBuffer();
        msg.append(WorkbenchMessages.CHANGE_IMPLEMENTATION_SUCCESS.translate());

        // Add a reminder for create and update services that have no inputs.

        boolean isCreate = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isCreate();
        boolean isUpdate = opDefn instanceof ServiceDefinition && ((ServiceDefinition) opDefn).isUpdate();

        // Create and update services with no inputs get an extra reminder appended to the success
        // message.
        if ((isCreate || isUpdate) && opDefn.getInputsInOrder(false).isEmpty())
        {
          msg.append("  ");
          msg.append(WorkbenchMessages.CHANGE_IMPLEMENTATION_SUCCESS_REMINDER.translate());
        }

        new MessageDialog(UIMessages.DONE, msg.toString()).setVisible(true);
      }
      catch (ValidationException e)
      {
        new ErrorDialog(e).setVisible(true);
      }
      catch (BaseException e)
      {
        new ErrorDialog(e).setVisible(true);
      }
    }
  }
}
