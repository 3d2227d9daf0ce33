/*
 * Asks the user to pick one form by name from a map of forms. The outer dialog is only a handle:
 * the constructor builds a second PromptDialog, fills it with one radio button per map key and
 * shows it. getOkayButton hands out that inner dialog's OK button so callers can react to it and
 * then read getSelectedForm.
 */
package com.ibm.tenx.workbench.dridoc.dialogs;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.form.Form;
import com.ibm.tenx.ui.window.PromptDialog;

import java.util.HashMap;
import java.util.Iterator;

public class FormDesignerNewFieldGroupDialog extends PromptDialog {

    private RadioButtonGroup<String> selectedForm;

    private PromptDialog dialogBox;

    public FormDesignerNewFieldGroupDialog(HashMap<String, Form> forms) {
        super("Prompt Dialog");
        Label formLabel = new Label("Select which Form to add to");
        selectedForm = new RadioButtonGroup<String>();
        VerticalPanel panel = new VerticalPanel(5);
        panel.add(formLabel);

        dialogBox = new PromptDialog("Select A Form");
        dialogBox.setWidth(325);
        dialogBox.setHeight(200);
        dialogBox.setContent(panel);
        // Only the keys are used, and buttons appear in the HashMap's iteration order, which is
        // unspecified; an empty map leaves just the label.
        Iterator<String> formNames = forms.keySet().iterator();
        RadioButton<String> temp;
        while (formNames.hasNext()) {
            temp = new RadioButton<String>(selectedForm, formNames.next());
            temp.setMargin(5);
            panel.add(temp);
        }
        dialogBox.setVisible(true);
    }

    public String getSelectedForm() {
        return selectedForm.getValue();
    }

    @Override
    public Button getOkayButton() {
        return dialogBox.getOkayButton();
    }

}
