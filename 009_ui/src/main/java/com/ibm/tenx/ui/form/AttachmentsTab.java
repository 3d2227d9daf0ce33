/*
 * A tab titled with the translated attachments message whose content is only a fixed placeholder
 * label.
 */
package com.ibm.tenx.ui.form;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.tab.Tab;

public class AttachmentsTab extends Tab {

    public AttachmentsTab() {
        super(UIMessages.ATTACHMENTS);
    }

    protected Component createContent() {
        return new Label("Placeholder for Attachments");
    }
}
