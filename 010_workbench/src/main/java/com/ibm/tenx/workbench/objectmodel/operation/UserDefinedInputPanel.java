package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.MetadataState;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.db.metadata.property.MetadataProperty;
import com.ibm.tenx.ui.HTML;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.IconButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.workbench.WorkbenchMessages;

/**
 * One row in the inputs list, showing a single operation input with a link that opens its dialog
 * and, in edit mode only, a delete button.
 */
class UserDefinedInputPanel extends HorizontalPanel implements ActionListener {
  private InputsPanel _panel;
  private AttributeDefinition _attributeDefn;

  UserDefinedInputPanel(InputsPanel panel, AttributeDefinition attributeDefn) {
    _panel = panel;

    // If this service is in Edit mode and this attribute is already saved then clone
    // it so that it will get saved in the unsaved mode (in the working area) and
    // can be edited. Otherwise, any edits to this child wouldn't get registered
    if (panel.getMode() == FormMode.EDIT
        && attributeDefn.getMetadataState() == MetadataState.SAVED) {
      OperationDefinition svcDefn = attributeDefn.getDeclaringOperation();
      attributeDefn = (AttributeDefinition) attributeDefn.clone(attributeDefn.getRepository());
      attributeDefn.setParent(svcDefn);
    }

    // From here on this panel holds the clone, not the caller's object, so edits made through
    // getInput() go to the unsaved copy.
    _attributeDefn = attributeDefn;

    // Add some margin at the bottom to put a little space between this panel and
    // the next one
    setMarginBottom(5);
    // The icon and asterisk columns take 21 and 10 pixels of this fixed width, and the name link
    // gets the rest.
    setWidth(300);
    refresh();
  }

  AttributeDefinition getInput() {
    return _attributeDefn;
  }

  /**
   * Rebuilds every child from the current definition, so it can be called again after the
   * definition changes without stacking duplicate widgets.
   */
  void refresh() {
    removeAll();
    Icon icon = null;
    // A derived input gets a gray icon with the "linked" tooltip, and an independent input gets a
    // green icon with the "copied" tooltip.
    if (_attributeDefn.isDerived()) {
      icon = Icon.triangleRightGray();
      icon.setTooltip(WorkbenchMessages.USER_DEFINED_INPUT_TOOLTIP_LINKED);
    } else {
      icon = Icon.triangleRightGreen();
      icon.setTooltip(WorkbenchMessages.USER_DEFINED_INPUT_TOOLTIP_COPIED);
    }
    icon.setWidth(16);
    icon.setMarginRight(5);
    add(icon);
    setWidth(icon, 21);

    boolean required = _attributeDefn.isRequired();
    // A derived input takes its required flag from the attribute it derives from, unless REQUIRED
    // has been overridden locally.
    if (_attributeDefn.isDerived()
        && !_attributeDefn.isOverridden((MetadataProperty) AttributeDefinition.REQUIRED)) {
      required = _attributeDefn.getDerivedFromAttribute(true).isRequired();
    }
    if (required) {
      // Add the red asterisk required field indicator
      HTML html = new HTML("<span class=\"" + Style.REQUIRED_FIELD_INDICATOR + "\">*</span>");
      add(html);
      setWidth(html, 10);
    } else {
      // So the input names line up visually, add a placeholder that's the width
      // of the asterisk
      Label placeholder = new Label();
      add(placeholder);
      setWidth(placeholder, 10);
    }

    HyperlinkButton link = new HyperlinkButton(
        _attributeDefn.getName() + " (" + _attributeDefn.getType().getName() + ")");
    link.addActionListener(this);
    add(link);
    setHorizontalAlignment(link, HorizontalAlignment.LEFT);

    // Only edit mode gets a delete button, so in any other mode every action event comes from the
    // link.
    if (_panel.getMode() == FormMode.EDIT) {
      IconButton delete = new IconButton(Icon.delete(), null, UIMessages.DELETE);
      delete.addActionListener(this);
      add(delete);
      setHorizontalAlignment(delete, HorizontalAlignment.RIGHT);
    }
  }

  public void onActionPerformed(ActionEvent e) {
    // Both the link and the delete button notify this listener, and the source type tells them
    // apart.
    if (e.getSource() instanceof HyperlinkButton) {
      new InputDefinitionDialog(this, _panel.getMode()).setVisible(true);
    } else {
      // Removing the row also marks the panel modified so the removal is picked up when the form
      // is saved.
      _panel.removeInput(this);
      _panel.setModified(true);
    }
  }
}
