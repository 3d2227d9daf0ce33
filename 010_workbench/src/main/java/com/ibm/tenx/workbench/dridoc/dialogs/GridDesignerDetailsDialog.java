/*
 * Prompts for a grid column count through an inner PromptDialog, the same outer-handle pattern as
 * the other designer dialogs. The OK listener parses the text box into numColumns and closes the
 * inner dialog only when the result is nonzero. getNumberOfColumns returns the last parsed value,
 * which is 0 before any OK press.
 */
package com.ibm.tenx.workbench.dridoc.dialogs;

import com.ibm.tenx.ui.Button;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.TextBox;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.window.PromptDialog;

public class GridDesignerDetailsDialog extends PromptDialog {

    private int numColumns;

    private PromptDialog dialogBox;

    public GridDesignerDetailsDialog() {
        super("Prompt Dialog");
        final TextBox columnsBox = new TextBox();
        Label columnsLabel = new Label("Number of columns: ");
        columnsBox.setWidth(150);
        HorizontalPanel panel = new HorizontalPanel(5);
        panel.add(columnsLabel);
        panel.add(columnsBox);

        dialogBox = new PromptDialog("Grid Columns");
        dialogBox.setWidth(325);
        dialogBox.setHeight(150);
        dialogBox.setContent(panel);

        dialogBox.getOkayButton().addActionListener(new ActionListener() {

            private static final long serialVersionUID = 5421175086315201101L;

            public void onActionPerformed(ActionEvent e) {
                // Non-numeric text counts as zero. Zero leaves the
                // dialog open, and negative values close it and are kept.
                if (columnsBox.getValue() != null) {
                    // Integer.parseInt also throws on surrounding spaces or on values beyond the
                    // int range, so " 4" or "3000000000" also become 0 and keep the dialog open.
                    try {
                        numColumns = Integer.parseInt(columnsBox.getValue());
                    } catch (NumberFormatException ex) {
                        numColumns = 0;
                    }
                    if (numColumns != 0) {
                        dialogBox.close();
                    }
                }
            }
        });

        dialogBox.setVisible(true);
    }

    public int getNumberOfColumns() {
        return numColumns;
    }

    /**
     * Hands out the visible inner dialog's button, so a caller's listener fires on the same click
     * that runs the parse above.
     */
    @Override
    public Button getOkayButton() {
        return dialogBox.getOkayButton();
    }
}
