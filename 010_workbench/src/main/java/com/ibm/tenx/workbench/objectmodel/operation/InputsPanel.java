/*
 * Shows and edits the inputs of an operation definition (a service or an action) as a collapsible
 * section of its form. It listens to the owning form, and each mode change or newly set data
 * triggers refresh. refresh rebuilds the system-defined rows (entity variable, version) and one
 * user-defined panel per stored input, then rewrites the instruction text. Menu items open dialogs
 * that add inputs by copying or linking entity attributes, add one from scratch, or reorder them.
 * Those dialogs call back into addInput, setInputs and setModified, and the edited state is
 * exposed through getInputs, isInputExpressionEnabled and isModified.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ClassUtil;
import com.ibm.tenx.app.ui.misc.AttributeFilter;
import com.ibm.tenx.app.ui.misc.AttributeSelectionDialog;
import com.ibm.tenx.app.ui.misc.AttributeTree;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MappingType;
import com.ibm.tenx.db.metadata.MetadataMessages;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.RelationshipType;
import com.ibm.tenx.db.metadata.ServiceDefinition;
import com.ibm.tenx.db.metadata.ServiceType;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.CollapsablePanel;
import com.ibm.tenx.ui.ComboButton;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HoverHelpIcon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.MenuItem;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.FormEvent;
import com.ibm.tenx.ui.form.FormListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.misc.ReorderItemsDialog;
import com.ibm.tenx.ui.tree.TreeNode;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * The user-defined panel holds UserDefinedInputPanel rows, and when _inputExpressionEnabled is
 * non-null that checkbox is always kept as its last component; addInput, removeInput and setInputs
 * all rely on this position.
 */
class InputsPanel extends CollapsablePanel implements FormListener
{
  private OperationDefinitionForm _form;
  private Label _instructions;
  /**
   * Cleared and refilled by updateSystemDefinedInputs whenever the service type, version flag,
   * mode or data changes, so its rows are never edited in place.
   */
  private VerticalPanel _systemDefinedInputs;
  /**
   * Hidden for non-custom DELETE services, and getInputs then reports no inputs at all.
   */
  private VerticalPanel _userDefinedInputs;
  /**
   * Null whenever no checkbox is shown; non-null also means it is the last child of
   * _userDefinedInputs.
   */
  private CheckBox _inputExpressionEnabled;

  private HorizontalPanel _menuPanel;
  private boolean _forService;
  /**
   * Set by the add dialog and the checkbox listener; nothing in this class resets it to false.
   */
  private boolean _modified;

  InputsPanel(OperationDefinitionForm form, boolean forService)
  {
    super(MetadataMessages.INPUT, new VerticalPanel());

    _form = form;
    _forService = forService;
    // Registering here makes onModeChanged and onDataSet drive refresh.
    _form.addListener(this);

    if (_forService)
    {
      // Only services have a type field, so actions never react to type changes.
      _form.getField((MetadataProperty)ServiceDefinition.TYPE).addValueListener(new ValueListener()
      {
        public void onValueChanged(ValueEvent e)
        {
          doTypeChanged();
        }
      });
    }

    // The include-version field may be absent from the form, so the listener is attached only when
    // it exists.
    if (_form.getField((MetadataProperty)OperationDefinition.INCLUDE_VERSION) != null)
    {
      _form.getField((MetadataProperty)OperationDefinition.INCLUDE_VERSION).addValueListener(new ValueListener()
      {
        public void onValueChanged(ValueEvent e)
        {
          doIncludeVersionChanged();
        }
      });
    }

    VerticalPanel content = (VerticalPanel)getContent();

    _instructions = new Label();
    _instructions.addStyle(Style.FIELD_VIEWER);
    _instructions.setMarginBottom(5);
    content.add(_instructions);

    _systemDefinedInputs = new VerticalPanel();
    content.add(_systemDefinedInputs);

    _userDefinedInputs = new VerticalPanel();
    content.add(_userDefinedInputs);

    ComboButton menuButton = new ComboButton();

    MenuItem addFromAttributeLinked = new MenuItem(WorkbenchMessages.ADD_FROM_ATTRIBUTE_LINK);
    addFromAttributeLinked.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        doAddFromAttribute(true);
      }
    });
    menuButton.add(addFromAttributeLinked);

    MenuItem addFromAttributeCopy = new MenuItem(WorkbenchMessages.ADD_FROM_ATTRIBUTE_COPY);
    addFromAttributeCopy.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        doAddFromAttribute(false);
      }
    });
    menuButton.add(addFromAttributeCopy);

    MenuItem addFromScratch = new MenuItem(WorkbenchMessages.ADD_INPUT.ellipsis());
    addFromScratch.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        doAddFromScratch();
      }
    });
    menuButton.add(addFromScratch);

    MenuItem reorder = new MenuItem(WorkbenchMessages.REORDER.ellipsis());
    reorder.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        // The dialog is seeded with the current getInputs list and writes the new order back
        // through setInputs.
        new ReorderAttributesDialog(InputsPanel.this).setVisible(true);
      }
    });
    menuButton.addSeparator();
    menuButton.add(reorder);

    _menuPanel = new HorizontalPanel(10);
    _menuPanel.add(menuButton);

    // The lowercased operation kind is passed as the argument of the help text, e.g. the
    // translated action label for actions.
    String typeName = MetadataMessages.SERVICE.translate().toLowerCase();

    if (!forService)
    {
      typeName = MetadataMessages.ACTION.translate().toLowerCase();
    }

    HoverHelpIcon helpIcon = new HoverHelpIcon(
            WorkbenchMessages.ADD_INPUT_HELP_TEXT.args(new Object[]
            {
              typeName
            }));
    helpIcon.getMouseoverPanel().setWidth(350);
    _menuPanel.add(helpIcon);
    // Starts hidden; refresh shows it only in EDIT mode and never for DELETE services.
    _menuPanel.setVisible(false);
    content.add(_menuPanel);
  }

  private void doAddFromScratch()
  {
    // Default-implementation services reject hand-written inputs with an error dialog, leaving
    // only the add-from-attribute choices.
    if (getOperationDefinition() instanceof ServiceDefinition
            && getOperationDefinition().isDefaultImplementation())
    {
      new ErrorDialog(UIMessages.SORRY, WorkbenchMessages.ADD_INPUT_FROM_SCRATCH_ERROR_MESSAGE).setVisible(true);
    }
    else
    {
      new InputDefinitionDialog(_form.getRepository(), _form, this).setVisible(true);
    }
  }
  
  public void onModeChanged(FormEvent e)
  {
    refresh();
  }

  /**
   * Saving and cancelling need no work here; the form pulls state through getInputs and
   * isModified.
   */
  public void onSave(FormEvent e)
  {
  }

  public void onCancel(FormEvent e)
  {
  }

  public void onDataSet(FormEvent e)
  {
    refresh();
  }

  private void doTypeChanged()
  {
    // Custom services always accept user inputs; among non-custom types only DELETE hides both the
    // inputs and the add menu.
    if (isCustom())
    {
      _userDefinedInputs.setVisible(true);
      _menuPanel.setVisible(true);
    }
    else
    {
      switch (getServiceType())
      {
        case DELETE:
          _userDefinedInputs.setVisible(false);
          _menuPanel.setVisible(false);
          break;
        default:
          _userDefinedInputs.setVisible(true);
          _menuPanel.setVisible(true);
      }
    }

    updateSystemDefinedInputs();
    updateInstructions();
  }

  private void doIncludeVersionChanged()
  {
    updateSystemDefinedInputs();
  }

  private OperationDefinition getOperationDefinition()
  {
    return (OperationDefinition)_form.getData();
  }

  private ServiceType getServiceType()
  {
    return _form.getServiceType();
  }

  private boolean isCustom()
  {
    return _form.isCustom();
  }

  @SuppressWarnings("unchecked")
  private boolean shouldIncludeVersion()
  {
    // Custom operations never get a version input, and neither do forms without an include-version
    // field.
    if (!isCustom())
    {
      if (_form.getField((MetadataProperty)OperationDefinition.INCLUDE_VERSION) != null)
      {
        return (Boolean)_form.getField((MetadataProperty)OperationDefinition.INCLUDE_VERSION).getValue();
      }
    }

    return false;
  }

  @SuppressWarnings("unchecked")
  private boolean requiresVersion()
  {
    return (Boolean)_form.getField((MetadataProperty)OperationDefinition.REQUIRE_VERSION).getValue();
  }

  FormMode getMode()
  {
    return _form.getMode();
  }

  void refresh()
  {
    // Menu visibility is decided first from the mode, then DELETE services override it to hidden.
    boolean menuVisible = getMode() == FormMode.EDIT;

    if (_forService && getServiceType() == ServiceType.DELETE)
    {
      menuVisible = false;
    }

    _menuPanel.setVisible(menuVisible);
    updateSystemDefinedInputs();

    OperationDefinition svcDefn = getOperationDefinition();

    List<AttributeDefinition> inputs = new ArrayList<AttributeDefinition>();

    // Stored inputs come back in their saved order and are cast to definitions so they can be
    // edited.
    for (Attribute input : svcDefn.getInputsInOrder(false))
    {
      inputs.add((AttributeDefinition)input);
    }

    setInputs(inputs);

    // The checkbox exists only if setInputs just created it, i.e. for non-custom READ services
    // with at least one input.
    if (_inputExpressionEnabled != null)
    {
      _inputExpressionEnabled.setValue(svcDefn.isInputExpressionEnabled());
      _inputExpressionEnabled.setEnabled(getMode() != FormMode.VIEW);
    }

    updateInstructions();
  }

  void updateSystemDefinedInputs()
  {
    _systemDefinedInputs.removeAll();

    boolean addEntityInput = false;

    // Non-custom actions always get an entity input; non-custom services get one only for DELETE
    // and UPDATE.
    if (!isCustom())
    {
      if (_forService)
      {
        switch (getServiceType())
        {
          case DELETE:
          case UPDATE:
            addEntityInput = true;
            break;
          default:
            break;
        }
      }
      else
      {
        addEntityInput = true;
      }
    }

    if (addEntityInput)
    {
      String simpleEntityName = ClassUtil.getSimpleName(getOperationDefinition().getEntityDefinition().getClassName());
      // The first letter is lowercased to form a variable name, e.g. a simple name Customer
      // becomes customer.
      String entityVariableName = Character.toLowerCase(simpleEntityName.charAt(0)) + simpleEntityName.substring(1);
      _systemDefinedInputs.add(new SystemDefinedInputPanel(entityVariableName, true));
    }

    if (shouldIncludeVersion())
    {
      // The version row is marked required according to the form's require-version field.
      _systemDefinedInputs.add(new SystemDefinedInputPanel("version", requiresVersion()));
    }
  }

  private void updateInstructions()
  {
    StringBuffer sb = new StringBuffer();

    // Counts only visible user inputs, so for a hidden (DELETE) panel this is 0.
    int userDefinedInputCount = getInputCount();

    if (isCustom())
    {
      if (userDefinedInputCount == 0)
      {
        sb.append(WorkbenchMessages.THIS_SERVICE_DOES_NOT_DECLARE_ANY_INPUTS.translate());
      }
    }
    else if (_forService)
    {
      ServiceType type = getServiceType();
      ServiceDefinition svcDefn = (ServiceDefinition)getOperationDefinition();

      // DELETE is tested first, so its message wins over the default-implementation texts.
      if (type == ServiceType.DELETE)
      {
        sb.append(WorkbenchMessages.DELETE_SERVICES_DO_NOT_ACCEPT_INPUTS.translate());
      }
      else if (svcDefn.isDefaultImplementation() && userDefinedInputCount == 0)
      {
        if (svcDefn.isRead())
        {
          sb.append(WorkbenchMessages.THIS_IS_A_DEFAULT_READ_SERVICE_WHICH_ACCEPTS_ANY_REACHABLE_INPUT.translate());

          if (getMode() == FormMode.VIEW)
          {
            sb.append("  "); //$NON-NLS-1$
            sb.append(WorkbenchMessages.CLICK_EDIT_TO_CONFIGURE_SPECIFIC_SEARCH_CRITERIA.translate());
          }
        }
        else
        {
          sb.append(WorkbenchMessages.THIS_IS_A_DEFAULT_OTHER_SERVICE_WHICH_ACCEPTS_ANY_REACHABLE_INPUT.translate());

          if (getMode() == FormMode.VIEW)
          {
            sb.append("  "); //$NON-NLS-1$
            sb.append(WorkbenchMessages.CLICK_EDIT_TO_RESTRICT_ATTRIBUTES.translate());
          }
        }
      }
      else if (type == ServiceType.UPDATE && userDefinedInputCount == 0)
      {
        // nothing to display
      }
      else if (userDefinedInputCount == 0)
      {
        sb.append(WorkbenchMessages.THIS_SERVICE_DOES_NOT_DECLARE_ANY_INPUTS.translate());
      }
    }

    // An empty buffer hides the label rather than showing a blank line.
    _instructions.setText(sb.toString());
    _instructions.setVisible(sb.length() > 0);
  }

  private void doAddFromAttribute(boolean link)
  {
    // Only default-implementation services pass their entity; with null the dialog instead expands
    // and selects the operation's own entity node.
    EntityDefinition entityDefn = null;

    if (_forService)
    {
      ServiceDefinition svcDefn = (ServiceDefinition)getOperationDefinition();

      if (svcDefn.isDefaultImplementation())
      {
        entityDefn = svcDefn.getEntityDefinition();
      }
    }

    new AddFromAttributeDialog(entityDefn, (OperationDefinition)_form.getData(), this, link).setVisible(true);
  }

  List<AttributeDefinition> getInputs()
  {
    List<AttributeDefinition> inputs = new ArrayList<AttributeDefinition>();

    // A hidden panel yields an empty list even when it still holds input panels.
    if (_userDefinedInputs.isVisible())
    {
      if (_userDefinedInputs.getComponents() != null)
      {
        for (Component c : _userDefinedInputs.getComponents())
        {
          // Skips the input-expression checkbox, which shares the container.
          if (c instanceof UserDefinedInputPanel)
          {
            inputs.add(((UserDefinedInputPanel)c).getInput());
          }
        }
      }
    }

    return inputs;
  }

  public Boolean isInputExpressionEnabled()
  {
    return _inputExpressionEnabled == null ? null : _inputExpressionEnabled.getValue();
  }

  /**
   * Counts exact name matches among current inputs, e.g. inputs name and name give 2 for name.
   */
  int getSameNameCount(String name)
  {
    int count = 0;

    for (AttributeDefinition attribute : getInputs())
    {
      if (attribute.getName().equals(name))
      {
        count++;
      }
    }

    return count;
  }

  private int getInputCount()
  {
    return getInputs().size();
  }

  void addInput(AttributeDefinition attributeDefn)
  {
    // For a non-custom operation without a checkbox, the new input is added and then a checkbox is
    // appended after it; this branch does not check the service type.
    if (!isCustom() && _inputExpressionEnabled == null)
    {
      _userDefinedInputs.add(new UserDefinedInputPanel(this, attributeDefn));
      _inputExpressionEnabled = createInputExpressionCheckBox();
      _userDefinedInputs.add(_inputExpressionEnabled, _userDefinedInputs.getComponentCount());
    }
    else
    {
      // Insert before the input expression checkbox, or at the end when there is none
      int index = _inputExpressionEnabled == null ? _userDefinedInputs.getComponentCount() : _userDefinedInputs.getComponentCount() - 1;
      _userDefinedInputs.add(new UserDefinedInputPanel(this, attributeDefn), index);
    }

    updateInstructions();
  }

  void removeInput(UserDefinedInputPanel inputDefinitionPanel)
  {
    inputDefinitionPanel.removeFromParent();

    // When only the checkbox is left after the removal, it is dropped too, so no checkbox is shown
    // without inputs.
    if (_inputExpressionEnabled != null && _userDefinedInputs.getComponentCount() == 1)
    {
      _inputExpressionEnabled.removeFromParent();
      _inputExpressionEnabled = null;
    }

    updateInstructions();
  }

  private CheckBox createInputExpressionCheckBox()
  {
    CheckBox checkBox = new CheckBox(MetadataMessages.INPUT_EXPRESSION_ENABLED);

    // Toggling the checkbox only marks the panel modified; the value itself is read later through
    // isInputExpressionEnabled.
    checkBox.addValueListener(new ValueListener()
    {
      public void onValueChanged(ValueEvent e)
      {
        setModified(true);
      }
    });

    return checkBox;
  }

  private void setInputs(List<AttributeDefinition> inputs)
  {
    // The current checkbox value is kept before the rebuild so a reorder or refresh does not lose
    // the user's choice.
    Boolean inputExpressionEnabled = isInputExpressionEnabled();
    _userDefinedInputs.removeAll();
    _inputExpressionEnabled = null;

    for (AttributeDefinition input : inputs)
    {
      _userDefinedInputs.add(new UserDefinedInputPanel(this, input));
    }

    // The input expression checkbox is only offered for non-custom READ services that have inputs
    if (getServiceType() == ServiceType.READ && !isCustom() && _userDefinedInputs.getComponentCount() > 0)
    {
      _inputExpressionEnabled = createInputExpressionCheckBox();
      if (inputExpressionEnabled != null)
      {
        // With no prior checkbox the new one keeps its default value.
        _inputExpressionEnabled.setValue(inputExpressionEnabled);
      }
      _userDefinedInputs.add(_inputExpressionEnabled, _userDefinedInputs.getComponentCount());
    }
  }

  void setModified(boolean modified)
  {
    _modified = modified;
  }

  boolean isModified()
  {
    return _modified;
  }

  /**
   * Lets the user pick entity attributes and turns each into a new input, either linked (derived)
   * or copied.
   */
  private static final class AddFromAttributeDialog extends AttributeSelectionDialog
  {
    private OperationDefinition _opDefn;
    private InputsPanel _panel;
    private boolean _link;

    private AddFromAttributeDialog(final EntityDefinition entityDefn, OperationDefinition opDefn, InputsPanel panel,
            boolean link)
    {
      // The filter snapshots the current input names now, so attributes already used are hidden
      // from this dialog.
      super(entityDefn, true, new MyFilter(opDefn, panel));

      _opDefn = opDefn;
      _panel = panel;
      _link = link;

      if (entityDefn == null)
      {
        AttributeTree tree = getTree();
        TreeNode node = tree.findByValue(opDefn.getEntityDefinition());
        node.setExpanded(true);
        tree.setSelectedNode(node);
      }

      if (link)
      {
        setTitle(WorkbenchMessages.ADD_INPUT_FROM_ATTRIBUTES_LINK);
      }
      else
      {
        setTitle(WorkbenchMessages.ADD_INPUT_FROM_ATTRIBUTES_COPY);
      }
    }

    @Override
    protected void doOkay()
    {
      // The base class runs first; the loop then reads its selection.
      super.doOkay();

      for (Attribute selectedAttribute : getSelectedAttributes())
      {
        String fullName = selectedAttribute.getName();

        AttributeDefinition attributeDefn = AttributeDefinition.toDefinition(selectedAttribute);

        // A linked input is a new DERIVED definition carrying only the source type; a copy clones
        // the full definition, clears its mapping type and keeps the effective relationship type.
        if (_link)
        {
          AttributeDefinition linked = new AttributeDefinition(_opDefn.getRepository());
          linked.setMappingType(MappingType.DERIVED);
          linked.setType(attributeDefn.getType());
          attributeDefn = linked;
        }
        else
        {
          RelationshipType relationshipType = AttributeDefinition.getEffectiveRelationshipType(attributeDefn);
          attributeDefn = (AttributeDefinition)attributeDefn.clone(_opDefn.getRepository());
          attributeDefn.setMappingType(null);
          attributeDefn.setRelationshipType(relationshipType);
        }

        attributeDefn.setName(fullName);
        // The mapping is the declaring entity's id, a dot, and the attribute name, so both forms
        // point back at their source.
        attributeDefn.setMapping(selectedAttribute.getDeclaredBy().getIdentifier().getId() + "." + selectedAttribute.getName());
        attributeDefn.setParent(_opDefn);

        // Duplicate names get a numeric suffix one past the count, e.g. one existing name gives
        // name2, two give name3.
        int numWithSameName = _panel.getSameNameCount(attributeDefn.getName());
        if (numWithSameName > 0)
        {
          attributeDefn.setName(attributeDefn.getName() + (numWithSameName + 1));
        }

        // Each input is added before the next is named, so later selections see earlier ones in
        // getSameNameCount.
        _panel.addInput(attributeDefn);
        _panel.setModified(true);
      }
    }
  }

  /**
   * Decides which attributes the selection dialog offers, using the operation's entity and whether
   * it is a read service.
   */
  private final static class MyFilter implements AttributeFilter
  {
    private EntityDefinition _entityDefn;
    private List<String> _alreadySelected = new ArrayList<String>();
    private boolean _isRead;

    private MyFilter(OperationDefinition opDefn, InputsPanel panel)
    {
      _entityDefn = opDefn.getEntityDefinition();
      _isRead = opDefn instanceof ServiceDefinition && ((ServiceDefinition)opDefn).isRead();

      for (AttributeDefinition attribute : panel.getInputs())
      {
        _alreadySelected.add(attribute.getName());
      }
    }

    @Override
    public boolean isValidToDisplay(Attribute attribute)
    {
      // For non-read operations, an attribute is rejected when any element except the last of
      // getAttributes(false) is a collection; a collection as the last element still passes.
      if (!_isRead)
      {
        boolean includesCollection = false;
        for (Attribute anAttribute : attribute.getAttributes(false))
        {
          if (includesCollection)
          {
            return false;
          }

          includesCollection = anAttribute.isCollection();
        }
      }

      // Attributes of other entities are always shown; those declared by the operation's own
      // entity are hidden only when their name is already an input.
      return !attribute.getDeclaredBy().equals(_entityDefn) || !_alreadySelected.contains(attribute.getName());
    }

    /**
     * Accepts every selection; all restriction happens in isValidToDisplay.
     */
    public void validate(Attribute attribute) throws ValidationException
    {
    }

    /**
     * Nested attributes are checked with this same filter and its same snapshot of names.
     */
    public AttributeFilter getFilter(Attribute attribute)
    {
      return this;
    }
  }

  /**
   * Reorders the current inputs and rebuilds the panel from the chosen order.
   */
  private final static class ReorderAttributesDialog extends ReorderItemsDialog<AttributeDefinition>
  {
    private InputsPanel _panel;

    private ReorderAttributesDialog(InputsPanel panel)
    {
      super(WorkbenchMessages.REORDER, 300, 350, panel.getInputs());
      _panel = panel;
    }

    @Override
    protected void doOkay()
    {
      super.doOkay();
      // setInputs recreates every input panel and keeps the checkbox value, so only the order
      // changes.
      _panel.setInputs(getItems());
    }
  }
}
