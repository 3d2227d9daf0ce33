/*
 * Prompts for the name of a new form. An inner PromptDialog carries the label and text box and is
 * the one shown. Its OK listener copies the typed text into formName and closes it, and
 * getNewFormName returns that text, or null until OK has been pressed.
 */
package com.ibm.tenx.workbench.dridoc.dialogs;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.window.PromptDialog;

public class FormDesignerNewFormDialog extends PromptDialog {

    private String formName;

    private PromptDialog dialogBox;

    public FormDesignerNewFormDialog() {
        super("Prompt Dialog");
        final TextBox nameBox = new TextBox();
        Label columnsLabel = new Label("Name of the new Form");
        nameBox.setWidth(150);
        HorizontalPanel panel = new HorizontalPanel(5);
        panel.add(columnsLabel);
        panel.add(nameBox);

        dialogBox = new PromptDialog("New Form Info");
        dialogBox.setWidth(325);
        dialogBox.setHeight(150);
        dialogBox.setContent(panel);

        dialogBox.getOkayButton().addActionListener(new ActionListener() {

            public void onActionPerformed(ActionEvent e) {
                formName = nameBox.getValue();
                dialogBox.close();
            }
        });

        dialogBox.setVisible(true);
    }

    public String getNewFormName() {
        return formName;
    }

    /**
     * Returns the inner dialog's button, because only the inner dialog is made visible here; a
     * listener added to the outer dialog's own button would never be triggered from the screen.
     */
    @Override
    public Button getOkayButton() {
        return dialogBox.getOkayButton();
    }
}
