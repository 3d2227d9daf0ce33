package com.ibm.tenx.ui.form.field;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.FlowPanel;
import com.ibm.tenx.ui.misc.CollapseAll;
import com.ibm.tenx.ui.misc.ExpandAll;

/**
 * Provides collapse all and expand all links.
 */
public class ExpandAndCollapseAllLinks extends FlowPanel {

    /**
     * @param parent
     *            the component whose contents are collapsed or expanded by the links.
     */
    public ExpandAndCollapseAllLinks(Component parent) {

        // The class name is used as a style name so the links can be styled as a group.
        addStyle(ExpandAndCollapseAllLinks.class.getSimpleName());

        add(new CollapseAll(parent));
        add(new ExpandAll(parent));
    }
}
