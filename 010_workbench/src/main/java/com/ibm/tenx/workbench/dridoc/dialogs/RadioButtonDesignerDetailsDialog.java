package com.ibm.tenx.workbench.dridoc.dialogs;

import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.RadioButton;
import com.ibm.tenx.ui.RadioButtonGroup;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.window.PromptDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Lets the user either name a new radio button group or pick one from the existing groups.
 * getIsNewGroup and getSelectedValue report the result.
 */
public class RadioButtonDesignerDetailsDialog extends PromptDialog {

    private static final long serialVersionUID = 2007682780767026519L;

    /**
     * The radio button group that is selected.
     */
    private RadioButtonGroup<String> radioButtonGroupSelection;

    /**
     * The choice between creating a new radio button group or using an existing one.
     */
    private RadioButtonGroup<String> choiceBetweenNewOrOld;

    /**
     * The radio button that is selected creating the new radio button.
     */
    private RadioButton<String> newGroup;

    /**
     * The text box used to create the new radio button group.
     */
    private TextBox newRadioButtonGroup = new TextBox();

    /**
     * The constructor for the dialog.
     * 
     * @param buttonGroups - the list of radio button groups to select from.
     */
    public RadioButtonDesignerDetailsDialog(HashMap<String, RadioButtonGroup<String>> buttonGroups) {
        super("PromptDialog");
        // Defining the panels used
        VerticalPanel framework = new VerticalPanel();
        // Holds one button per existing group, shown inside the scroll panel.
        VerticalPanel radioButtonPanel = new VerticalPanel(5);

        // Defining the radio button groups that will list the radio button groups
        radioButtonGroupSelection = new RadioButtonGroup<String>();

        // Defining the radio button group to select the type of radio button group
        choiceBetweenNewOrOld = new RadioButtonGroup<String>();

        // The radio buttons for the choice of new or old radio button group.
        newGroup = new RadioButton<String>(choiceBetweenNewOrOld, "New RadioButtonGroup");
        RadioButton<String> oldGroup =
                new RadioButton<String>(choiceBetweenNewOrOld, "Old RadioButtonGroup");

        // Defining the scroll panel
        ScrollPanel scroll = new ScrollPanel();

        // Defining labels
        Label radioButtonLabel = new Label("Please type the new name of the group:");

        // List used to hold radio buttons
        ArrayList<RadioButton<String>> tempButtonList = new ArrayList<RadioButton<String>>();
        // Reassigned once from tempButtonList and never again, so the anonymous listener below can
        // capture it as effectively final.
        ArrayList<RadioButton<String>> buttonList;

        // Setting the dimensions for the panels
        framework.setWidth(300);
        framework.setHeight(100);
        framework.setMargin(10);

        scroll.setHeight(100);
        scroll.setWidth(300);
        scroll.setStyle(Style.THIN_BORDER);
        scroll.setMargin(10);

        // The button order follows the HashMap key order, which is not fixed. An empty map leaves
        // the scroll panel empty.
        Iterator<String> i = buttonGroups.keySet().iterator();

        // Changing the hashmap to a list...
        while (i.hasNext()) {
            String s = i.next();
            RadioButton<String> temp = new RadioButton<String>(radioButtonGroupSelection, s);
            radioButtonPanel.add(temp);
            // Existing-group buttons start disabled to match the default "New" choice set below.
            // The listener re-enables them when "Old" is chosen.
            temp.setEnabled(false);
            tempButtonList.add(temp);
        }

        // Creating the list
        buttonList = tempButtonList;

        // Adding the panel with the scroll panel
        scroll.setContent(radioButtonPanel);

        // Setting the default selected value
        choiceBetweenNewOrOld.setValue("New RadioButtonGroup");

        // Adding the label and text box for the new group name
        framework.add(radioButtonLabel);
        framework.add(newRadioButtonGroup);

        // The main panel that holds the others
        VerticalPanel contentPanel = new VerticalPanel();

        // Keeps exactly one input mode active: the text box for a new group, or the list of
        // existing groups.
        choiceBetweenNewOrOld.addValueListener(new ValueListener() {
            private static final long serialVersionUID = -3663456719636544932L;

            public void onValueChanged(ValueEvent e) {
                if (newGroup.isSelected()) {
                    newRadioButtonGroup.setEnabled(true);
                    for (int i = 0; i < buttonList.size(); i++) {
                        buttonList.get(i).setEnabled(false);
                    }
                } else {
                    newRadioButtonGroup.setEnabled(false);
                    for (int i = 0; i < buttonList.size(); i++) {
                        buttonList.get(i).setEnabled(true);
                    }
                }
            }
        });
        contentPanel.add(newGroup);
        contentPanel.add(framework);
        contentPanel.add(oldGroup);
        contentPanel.add(scroll);

        setContent(contentPanel);
        setWidth(450);
        setHeight(450);
        setVisible(true);
    }

    /**
     * Helper function used to determine which radio button within the group is
     * selected.
     * 
     * @return String - The radio button selected from the group.
     */
    public String getSelectedValue() {

        if ("New RadioButtonGroup".equals(choiceBetweenNewOrOld.getValue())) {
            return newRadioButtonGroup.getValue();
        }

        return radioButtonGroupSelection.getValue();
    }

    /**
     * Getter function to weather the user picked new or old radio button group.
     * 
     * @return boolean newGroup.isSelected()
     */
    public boolean getIsNewGroup() {
        return newGroup.isSelected();
    }
}
