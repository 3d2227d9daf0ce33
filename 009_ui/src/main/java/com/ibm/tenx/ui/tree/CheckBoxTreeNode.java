/*
 * Abstract tree node whose component is built without icons and with the extra flag true; text
 * defaults to the value's string form.
 */
package com.ibm.tenx.ui.tree;

import com.ibm.tenx.core.util.StringUtil;

public abstract class CheckBoxTreeNode extends TreeNode {

    public CheckBoxTreeNode(Object value) {
        this(value, StringUtil.toString(value));
    }

    public CheckBoxTreeNode(Object value, Object text) {
        super(value, createComponent(null, null, text, true));
    }

}
