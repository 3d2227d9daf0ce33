package com.ibm.tenx.ui.tree;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.ValueChangedMode;

import java.util.List;

/**
 * A TreeNode that only gets a subset of children at a time.
 *
 */
public abstract class HighVolumeTreeNode extends TreeNode {

    /**
     * Offset of the next page to request; it grows by the number of children actually returned.
     */
    private int _startNode = 0;

    private int _maxNodes = 100;

    private MoreNode _more;

    /**
     * The value -1 means the remaining count is not known.
     */
    private int _numRemaining = -1;

    private String _lastSearchText;

    private ValueChangedMode _filterValueChangedMode = ValueChangedMode.AFTER_DELAY;

    public HighVolumeTreeNode(Object value) {
        this(value, StringUtil.toString(value));
    }

    public HighVolumeTreeNode(Object value, Object text) {
        this(value, null, null, text);
    }

    public HighVolumeTreeNode(Object value, Icon collapsedIcon, Icon expandedIcon, Object text) {
        this(value, createComponent(collapsedIcon, expandedIcon, text));
    }

    public HighVolumeTreeNode(Object value, Component c) {
        // The node's component wraps c in a filter panel, which needs a back reference to this
        // node.
        super(value, new HighVolumeTreeNodeFilterPanel(c));
        ((HighVolumeTreeNodeFilterPanel) getComponent()).setNode(this);
    }

    public void setPageSize(int pageSize) {
        _maxNodes = pageSize;
    }

    public int getPageSize() {
        return _maxNodes;
    }

    /**
     * Loads only the first page. A MoreNode is appended when the page comes back full: for
     * example, a page of 100 with a total of 250 adds "150 more".
     */
    @Override
    public final List<TreeNode> createChildren() {
        List<TreeNode> children = createChildren(_startNode, _maxNodes, null);
        _startNode += children.size();

        if (children.size() >= _maxNodes) {

            // get the total nodes so we can tell how many nodes we have left
            int totalNodes = getTotalNodes();
            _numRemaining = totalNodes - children.size();

            // -1 means the total is unknown, so _numRemaining is meaningless here and the MoreNode
            // shows no count.
            if (totalNodes == -1) {
                // we don't know how many nodes we have left, so we can't tell
                // user
                _more = new MoreNode(totalNodes);
                children.add(_more);
            } else if (_numRemaining > 0) {
                _more = new MoreNode(_numRemaining);
                children.add(_more);
            }
        }

        return children;
    }

    public MoreNode getMoreNode() {
        return _more;
    }

    public void fetchNext() {
        fetchNext(_maxNodes);
    }

    public void fetchNext(int maxNodes) {
        // Reuses the last search text, so paging continues within the filtered results.
        List<TreeNode> nextChildren = createChildren(_startNode, maxNodes, _lastSearchText);
        initChildren(nextChildren);

        // New children are inserted in front of the MoreNode so that it stays last.
        int index = indexOf(_more);

        for (TreeNode child : nextChildren) {
            add(child, index);
            index++;
        }

        _startNode += nextChildren.size();

        if (_numRemaining != -1) {
            _numRemaining -= nextChildren.size();
        }

        // A short page marks the end; the MoreNode is then removed and cleared.
        if (!isLeaf() && nextChildren.size() >= maxNodes) {
            if (_numRemaining > 0) {
                _more.setNumRemaining(_numRemaining);
            }
        } else {
            // we've reached the end, remove more node
            remove(_more);
            _more = null;
        }
    }

    /**
     * @param lazilyCreate This is not supported. All children must be retrieved
     *            in order to find a value. All children are not loaded as part
     *            of this class.
     */
    @Override
    public TreeNode findByValue(Object value, boolean lazilyCreate) {
        if (lazilyCreate) {
            throw new UnsupportedOperationException("findByValue that lazily creates children as necessary is not supported for HighVolumeTreeNode!");
        }
        return super.findByValue(value, lazilyCreate);
    }

    /**
     * @param lazilyCreate This is not supported. All children must be retrieved
     *            in order to find a key. All children are not loaded as part
     *            of this class.
     */
    @Override
    public TreeNode findByKey(String key, boolean lazilyCreate) {
        if (lazilyCreate) {
            throw new UnsupportedOperationException("findByKey that lazily creates children as necessary is not supported for HighVolumeTreeNode!");
        }
        return super.findByKey(key, lazilyCreate);
    }

    @Override
    public void add(TreeNode child, int index) {
        // An append (-1) lands before the MoreNode and keeps it last.
        if (index == -1 && _more != null) {
            index = indexOf(_more);
        }
        super.add(child, index);
    }

    public void refresh(String searchText) {
        // remember what text we searched with
        _lastSearchText = searchText;

        // remove the current nodes and more node
        removeAllNodes();

        // removeAllNodes has already reset _startNode to 0, so this fetches the first page of the
        // filtered results.
        List<TreeNode> children = createChildren(_startNode, _maxNodes, searchText);
        if (children.size() >= _maxNodes) {

            // get the total nodes so we can tell how many nodes we have left
            int totalNodes = getTotalNodes();
            _numRemaining = totalNodes - children.size();

            if (totalNodes == -1) {
                // we don't know how many nodes we have left, so we can't tell
                // user
                _more = new MoreNode(totalNodes);
                children.add(_more);
            } else if (_numRemaining > 0) {
                _more = new MoreNode(_numRemaining);
                children.add(_more);
            }
        }

        for (TreeNode child : children) {
            // super.add is used because _more is now inside children and must stay in its place at
            // the end.
            super.add(child, -1);
        }
        _startNode += _more != null ? children.size() - 1 : children.size();
    }

    @Override
    public void removeAllNodes() {
        super.removeAllNodes();
        _more = null;
        _numRemaining = -1;
        // These resets let the next createChildren or refresh start from the first page.
        _startNode = 0;
    }

    public void setFilterEnabled(boolean enabled) {
        ((HighVolumeTreeNodeFilterPanel) getComponent()).setFilterEnabled(enabled);
    }

    public boolean isFilterEnabled() {
        return ((HighVolumeTreeNodeFilterPanel) getComponent()).isFilterEnabled();
    }

    public void setFilterValueChangedMode(ValueChangedMode valueChangedMode) {
        _filterValueChangedMode = valueChangedMode;
    }

    public ValueChangedMode getFilterValueChangedMode() {
        return _filterValueChangedMode;
    }

    public void showFilterPopupPanel() {
        if (isFilterEnabled()) {
            ((HighVolumeTreeNodeFilterPanel) getComponent()).showFilterPopupPanel();
        }
    }

    @Override
    public void setParent(Component parent) {
        super.setParent(parent);
        Tree tree = getTree();
        if (tree != null) {
            // Clicks on the MoreNode need ACTION_PERFORMED events from the tree.
            tree.enableEvent(EventType.ACTION_PERFORMED);
        }
    }

    protected abstract List<TreeNode> createChildren(int startNode, int maxNodes, String searchText);

    protected abstract int getTotalNodes();

}
