/*
 * Shows a prompt dialog titled "Base Class" in which the user picks one of six base class names
 * from one radio button group, under a bold heading. The constructor builds the buttons, lays them
 * out, shows the dialog and then hooks its OK button to close it. The chosen name is read
 * afterwards through getChoice, which returns the group's current value.
 */
package com.ibm.tenx.workbench.dridoc.dialogs;

import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.window.PromptDialog;

public class FormDesignerBaseClassDialog extends PromptDialog {
    /**
     * Every option button is created in this group and getChoice reads its value; the constructor
     * never sets an initial value.
     */
    RadioButtonGroup<String> baseClass = new RadioButtonGroup<String>();

    public FormDesignerBaseClassDialog() {
        super("Base Class");

        RadioButton<String> scrollPanel = new RadioButton<String>(baseClass, "ScrollPanel");
        RadioButton<String> verticalPanel = new RadioButton<String>(baseClass, "VerticalPanel");
        RadioButton<String> horizPanel = new RadioButton<String>(baseClass, "HorizontalPanel");
        RadioButton<String> dialog = new RadioButton<String>(baseClass, "Dialog");
        RadioButton<String> promptDialog = new RadioButton<String>(baseClass, "PromptDialog");
        RadioButton<String> none = new RadioButton<String>(baseClass, "None");

        Label purpose = new Label("Select which class this form will extend from:\n\n");
        VerticalPanel buttons = new VerticalPanel(5);

        purpose.setStyle(Style.BIG_BOLD_LABEL);

        buttons.add(purpose);
        // The buttons are added in a different order from the one they were created in, so
        // "HorizontalPanel" is listed first, just under the heading.
        buttons.add(horizPanel);
        buttons.add(scrollPanel);
        buttons.add(verticalPanel);
        buttons.add(dialog);
        buttons.add(promptDialog);
        buttons.add(none);

        setContent(buttons);
        setVisible(true);

        getOkayButton().addActionListener(new ActionListener() {
            public void onActionPerformed(ActionEvent e) {
                // The value returned here is discarded; callers get the choice by calling
                // getChoice themselves after the dialog closes.
                getChoice();
                close();
            }
        });
    }

    public String getChoice() {
        return baseClass.getValue();
    }
}
