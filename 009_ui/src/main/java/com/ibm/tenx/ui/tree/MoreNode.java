/*
 * Leaf node shown as a hyperlink-style label announcing how many more children can be fetched. A
 * count of -1 means the total is unknown and shows a plain "More" label. The TYPE value MORE marks
 * the node for the client.
 */
package com.ibm.tenx.ui.tree;

import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.List;

public class MoreNode extends TreeNode {

    private int _numRemaining;

    public MoreNode(int numRemaining) {
        super(UIMessages.X_MORE.args(numRemaining).ellipsis());
        _numRemaining = numRemaining;

        // Replaces the count label built by the super call, which would otherwise show -1.
        if (numRemaining == -1) {
            setText(UIMessages.MORE.ellipsis());
        }

        addStyle(Style.HYPERLINK_BUTTON);
        setLeaf(true);
        set(Property.TYPE, "MORE");
    }

    public int getNumRemaining() {
        return _numRemaining;
    }

    /**
     * Uses the same -1 rule as the constructor.
     */
    public void setNumRemaining(int numRemaining) {
        this._numRemaining = numRemaining;

        if (numRemaining == -1) {
            setText(UIMessages.MORE.ellipsis());
        } else {
            setText(UIMessages.X_MORE.args(numRemaining).ellipsis());
        }
    }

    @Override
    public List<TreeNode> createChildren() {
        // A leaf never expands, so it has no children to create.
        throw new UnsupportedOperationException();
    }

}
