/*
 * Leaf tree node with fixed content: every constructor marks it as a leaf, and createChildren
 * returns an empty list.
 */
package com.ibm.tenx.ui.tree;

import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Icon;

import java.util.ArrayList;
import java.util.List;

public class StaticTreeNode extends TreeNode {

    public StaticTreeNode(Object value, Object text) {
        super(value, text);
        setLeaf(true);
    }

    public StaticTreeNode(Object value, Icon collapsedIcon, Icon expandedIcon, Object text) {
        super(value, collapsedIcon, expandedIcon, text);
        setLeaf(true);
    }

    public StaticTreeNode(Object value, Component c) {
        super(value, c);
        setLeaf(true);
    }

    @Override
    public List<TreeNode> createChildren() {
        // A new list on each call, so callers can add to it without affecting other calls.
        return new ArrayList<TreeNode>();
    }

}
