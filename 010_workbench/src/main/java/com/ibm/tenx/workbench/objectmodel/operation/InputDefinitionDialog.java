/*
 * Hosts a ServiceInputDefinitionForm for one input of an operation. The add constructor creates a
 * new attribute parented to the operation being edited and always opens it in edit mode; OK saves
 * it and hands it to the InputsPanel. The edit constructor loads an existing input from a
 * UserDefinedInputPanel; derived inputs keep the parent form's mode, get a plain title and a
 * disabled OK button, and other inputs open in edit mode. OK saves and then refreshes that panel.
 */
package com.ibm.tenx.workbench.objectmodel.operation;

import com.ibm.tenx.core.exception.BaseException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.MetadataRepository;
import com.ibm.tenx.db.metadata.MetadataType;
import com.ibm.tenx.db.metadata.OperationDefinition;
import com.ibm.tenx.ui.form.FormMode;
import com.ibm.tenx.ui.window.Buttons;
import com.ibm.tenx.ui.window.Dialog;
import com.ibm.tenx.ui.window.ErrorDialog;
import com.ibm.tenx.workbench.WorkbenchMessages;

/**
 * This dialog is used for both adding and editing inputs on an operation. When adding, a new input is
 * created for the OperationDefinition. When editing, derived inputs are shown read-only, whereas
 * user-defined inputs can be edited.
 * 
 * @see {@link ActionDefinitionForm}
 * @see {@link UserDefinedInputPanel}
 */
class InputDefinitionDialog
    extends Dialog
{
    /**
     * Set only by the add constructor.
     */
    private InputsPanel _panel;
    /**
     * Set only by the edit constructor; doOkay uses null here to mean add mode.
     */
    private UserDefinedInputPanel _inputDefnPanel;
    private ServiceInputDefinitionForm _form;

    InputDefinitionDialog(
        MetadataRepository repository,
        OperationDefinitionForm serviceForm,
        InputsPanel panel)
    {
        super(WorkbenchMessages.ADD_INPUT, 900, 600, true, Buttons.OK_CANCEL);
        _panel = panel;
        // The form starts in the parent form's mode and is switched to edit below so the new input
        // can be filled in.
        _form = new ServiceInputDefinitionForm(repository, serviceForm.getMode());
        AttributeDefinition attributeDefn = (AttributeDefinition) MetadataType.ATTRIBUTE.newInstance(repository);
        // The parent form's data must be an OperationDefinition; the new attribute is parented to
        // it.
        attributeDefn.setParent((OperationDefinition) serviceForm.getData());
        _form.setData(attributeDefn);
        _form.setMode(FormMode.EDIT);
        setContent(_form);
    }

    InputDefinitionDialog(UserDefinedInputPanel inputDefnPanel, FormMode parentFormMode)
    {
        super(WorkbenchMessages.EDIT_INPUT.append(" - " + inputDefnPanel.getInput().getName()),
            900, 600, true, Buttons.OK_CANCEL);
        _inputDefnPanel = inputDefnPanel;
        _form = new ServiceInputDefinitionForm(inputDefnPanel.getInput().getRepository(), parentFormMode);
        AttributeDefinition input = inputDefnPanel.getInput();
        _form.setData(input);
        // Derived inputs stay in the parent's mode, and OK is disabled so they cannot be saved
        // from here.
        if (input.isDerived())
        {
            // derivations cannot be edited
            setTitle(WorkbenchMessages.INPUT.append(" - " + input.getName()));
            getOkayButton().setEnabled(false);
        }
        else
        {
            _form.setMode(FormMode.EDIT);
        }
        setContent(_form);
    }

    @Override
    protected void doOkay()
    {
        // On a failed save the error is shown and the method returns, so no panel is updated; both
        // catch branches do the same.
        try
        {
            _form.save();
        }
        catch (ValidationException e)
        {
            new ErrorDialog(e).setVisible(true);
            return;
        }
        catch (BaseException e)
        {
            new ErrorDialog(e).setVisible(true);
            return;
        }
        // Add mode passes the saved attribute to the inputs panel; edit mode only refreshes the
        // existing input panel.
        if (_inputDefnPanel == null)
        {
            _panel.addInput((AttributeDefinition) _form.getData());
        }
        else
        {
            _inputDefnPanel.refresh();
        }
    }
}
