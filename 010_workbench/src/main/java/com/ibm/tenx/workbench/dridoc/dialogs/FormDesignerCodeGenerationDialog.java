/*
 * Builds a prompt dialog titled "Class Name" that holds a label and a 200-wide text box side by
 * side in a 400 by 50 horizontal panel, and sizes the dialog itself to 500 by 200. It also creates
 * a "Dialog Box" checkbox, and both label texts are set twice with the same strings.
 */
package com.ibm.tenx.workbench.dridoc.dialogs;

import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.window.PromptDialog;

public class FormDesignerCodeGenerationDialog extends PromptDialog {

    public FormDesignerCodeGenerationDialog() {
        super("Class Name");
        Label classsNameLabel = new Label("Class Name:");
        CheckBox dialogBox = new CheckBox("Is Dialolg Box?");

        HorizontalPanel classNamePanel = new HorizontalPanel();
        TextBox className = new TextBox();

        classsNameLabel.setMargin(10);
        classNamePanel.add(classsNameLabel);

        classsNameLabel.setLabel("Class Name:");
        dialogBox.setLabel("Is Dialolg Box?");

        classNamePanel.setHeight(50);
        classNamePanel.setWidth(400);
        className.setWidth(200);
        classNamePanel.add(className);
        this.setWidth(500);
        this.setHeight(200);
    }

}
