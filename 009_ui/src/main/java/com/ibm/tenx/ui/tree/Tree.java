package com.ibm.tenx.ui.tree;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.event.DragEvent;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.DropEvent;
import com.ibm.tenx.ui.event.DropListener;
import com.ibm.tenx.ui.event.EventListener;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.HasSelectableItems;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Trees are used to graphically organize {@link TreeNode TreeNodes} hierarchically.
 * 
 * They contain only {@link TreeNode TreeNodes}, which themselves can be wrapping any kind of
 * component.
 * 
 * @see TreeNode
 */
public class Tree extends Component implements HasSelectableItems<TreeNode>, Draggable {

  public enum CheckBoxSelectionMode {
    NODE_ONLY, NODE_AND_ALL_CHILDREN_RECURSIVELY, NODE_AND_INITIALIZED_CHILDREN_RECURSIVELY, NODE_AND_IMMEDIATE_CHILDREN
  }

  private Boolean _draggable;
  private List<DragListener> _dragListeners;
  private List<DropListener> _dropListeners;

  private DragListener _dragListener;
  private DropListener _dropListener;

  private CheckBoxSelectionMode _checkBoxSelectionMode = CheckBoxSelectionMode.NODE_AND_ALL_CHILDREN_RECURSIVELY;

  private boolean _autoExpandParentsOfSelectedNodes;

  private Object _previouslySelectedKeys;

  /**
   * Creates a new Tree without a root element. Roots can be added through the #addRoot
   * methods.
   */
  public Tree() {
    this(null);
  }

  /**
   * Creates a new Tree using the TreeNode passed-in as the root element, expanded.
   */
  public Tree(TreeNode root) {
    super();

    Map<String, String> textStrings = new HashMap<String, String>();
    textStrings.put("collapsed", UIMessages.COLLAPSED.translate());
    textStrings.put("expanded", UIMessages.EXPANDED.translate());
    set(Property.TEXT_STRINGS, textStrings);

    // By default trees are only single select
    setMultipleSelect(false);
    setRequiresMargin(false);

    if (root != null) {
      addRoot(root, true);
    }

    addStyle(Tree.class.getSimpleName());
    // Subclasses get a style named after their own class in addition to "Tree", so styling can
    // target either.
    if (this.getClass() != Tree.class) {
      addStyle(this.getClass().getSimpleName());
    }
  }

  public void setMultipleSelect(boolean multipleSelect) {
    set(Property.MULTIPLE_SELECT, multipleSelect);
  }

  public boolean isMultipleSelect() {
    return getBoolean(Property.MULTIPLE_SELECT);
  }

  public void setCheckBoxSelectionMode(CheckBoxSelectionMode checkBoxSelectionMode) {
    _checkBoxSelectionMode = checkBoxSelectionMode;
  }

  public CheckBoxSelectionMode getCheckBoxSelectionMode() {
    return _checkBoxSelectionMode;
  }

  /**
   * {@inheritDoc}
   * 
   * Roots may be added at any index.
   */
  @Override
  protected boolean supportsAddingComponentAtAnyIndex() {
    return true;
  }

  @Override
  public void setDraggable(boolean draggable) {
    _draggable = draggable;
    for (TreeNode treeNode : getRoots()) {
      treeNode.setDraggable(draggable);
    }
  }

  @Override
  public boolean isDraggable() {
    if (_draggable == null) {
      return false;
    }
    return _draggable;
  }

  /**
   * Adds a root to the Tree.
   * 
   * @param root
   *          the new root.
   */
  public void addRoot(TreeNode root) {
    addRoot(root, -1, true);
  }

  public void addRoot(TreeNode root, int index) {
    addRoot(root, index, true);
  }

  public void addRoot(TreeNode root, boolean expanded) {
    addRoot(root, -1, expanded);
  }

  public void addRoot(TreeNode root, int index, boolean expanded) {
    if (expanded) {
      root.setExpanded(true);
    }
    // _draggable stays null until setDraggable is called, so new roots keep their own draggable
    // setting unless the tree has one.
    if (_draggable != null) {
      root.setDraggable(_draggable);
    }
    // Roots added after a drop listener exists get the same relay, so drops on them reach the
    // tree's listeners.
    if (_dropListener != null) {
      root.addDropListener(_dropListener);
    }
    if (_dragListener != null) {
      root.addDragListener(_dragListener);
    }
    // HighVolumeTreeNode relies on SELECTION_CHANGED events to see clicks on its MoreNode, so the
    // event is turned on even when no selection listener is registered.
    if (root instanceof HighVolumeTreeNode && !isEnabled(EventType.SELECTION_CHANGED)) {
      enableEvent(EventType.SELECTION_CHANGED);
    }
    // The first root added names the tree when no label is set. Later roots do not change it.
    if (this.getLabel() == null) {
      this.setLabel(root.getText() + " " + UIMessages.TREE.translate());
    }
    addElement(Property.COMPONENTS, root, index);
  }

  /**
   * Removes the given root from the Tree.
   * 
   * @param root
   *          the root to be removed.
   */
  public void removeRoot(TreeNode root) {
    removeElement(Property.COMPONENTS, root);
    if (_dropListener != null) {
      root.removeDropListener(_dropListener);
    }
  }

  @Override
  protected ComponentType getType() {
    return ComponentType.TREE;
  }

  /**
   * @return the single root of this Tree, or null if it has none. Throws if the Tree has more
   *         than one root.
   */
  public TreeNode getRoot() {
    // Returns null for an empty tree. With several roots it throws instead of picking one, so
    // callers that allow several roots must use getRoots.
    List<?> components = getList(Property.COMPONENTS);
    if (components != null && !components.isEmpty()) {
      if (components.size() > 1) {
        throw new BaseRuntimeException("Tree has more than one root!");
      }
      return (TreeNode) components.get(0);
    }
    return null;
  }

  /**
   * @return the list containing all the roots of this Tree.
   */
  public List<TreeNode> getRoots() {
    // Builds a new list on every call, so changing the result does not add or remove roots.
    List<TreeNode> roots = new ArrayList<TreeNode>();
    List<?> components = getList(Property.COMPONENTS);
    if (components != null) {
      for (Object o : components) {
        roots.add((TreeNode) o);
      }
    }
    return roots;
  }

  /**
   * Adds a selection listener to the Tree.
   * 
   * @param l
   *          the listener to be added.
   */
  @Override
  public void addSelectionListener(SelectionListener l) {
    addListener(EventType.SELECTION_CHANGED, l);
  }

  /**
   * Removes a selection listener from the Tree.
   * 
   * @param l
   *          the listener to be removed.
   */
  @Override
  public void removeSelectionListener(SelectionListener l) {
    removeListener(EventType.SELECTION_CHANGED, l);
  }

  /**
   * Adds a value listener to the Tree.
   * 
   * @param l
   *          the listener to be added.
   */
  public void addValueListener(ValueListener l) {
    addListener(EventType.VALUE_CHANGED, l);
  }

  /**
   * Removes a value listener from the Tree.
   * 
   * @param l
   *          the listener to be removed.
   */
  public void removeValueListener(ValueListener l) {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  protected void set(Property property, Object newValue, boolean trackChanges, boolean force) {
    if (property == Property.SELECTED_KEYS) {
      // Stores the selection as it was before each change, so a click on a MoreNode can be undone
      // in fireEvent. This must run before super.set replaces the value.
      _previouslySelectedKeys = get(Property.SELECTED_KEYS);
    }

    super.set(property, newValue, trackChanges, force);
  }

  @Override
  public void fireEvent(ComponentEvent e) {
    switch (e.getType()) {
      case ACTION_PERFORMED:
        doActionPerformed(e.getEventData());
        break;
      case NODE_EXPANDED:
        fireNodeExpanded(e.getEventData());
        break;
      case SELECTION_CHANGED:
        // If one of the selected nodes yet to be fetched is somehow selected
        // by the user, respond by acting as if the fetch was triggered via
        // pagination
        for (TreeNode treeNode : getSelectedNodes()) {
          if (treeNode instanceof MoreNode) {
            if (treeNode.getParent() instanceof HighVolumeTreeNode) {
              // Calling set() here overwrites _previouslySelectedKeys with the keys the user just
              // chose, so the saved value is captured first and put back afterwards. Otherwise a
              // second click on a MoreNode would restore the wrong selection.
              Object previouslySelectedKeys = _previouslySelectedKeys;
              set(Property.SELECTED_KEYS, previouslySelectedKeys);
              _previouslySelectedKeys = previouslySelectedKeys;
              ((HighVolumeTreeNode) treeNode.getParent()).fetchNext();
              // Returns without firing selection or value listeners, because the selection has
              // been rolled back and only a page fetch happens.
              return;
            }
          }
        }

        // Take any extra actions required by checkbox selection modes
        Value eventData = e.getEventData();
        if (eventData != null) {
          // If (and only if) the tree is multi-select and a checkbox selection
          // mode other than NODE_ONLY is present, handle the node correctly
          if (isMultipleSelect() && _checkBoxSelectionMode != CheckBoxSelectionMode.NODE_ONLY) {
            // The event data is expected to be the key of the node the user last toggled. A
            // non-StringValue payload fails with a ClassCastException.
            String lastNodeSelectedId = ((StringValue) eventData).get();
            TreeNode selectedNode = findByKey(lastNodeSelectedId);
            if (selectedNode == null) {
              // A key the tree cannot resolve is treated as an error rather than ignored, since
              // the checkbox cascade would otherwise be applied to nothing.
              throw new BaseRuntimeException("Could not locate node: " + lastNodeSelectedId);
            }
            // Only non-leaf nodes wrapping a CheckBox cascade. The checkbox already holds the
            // user's new value, and that value decides whether the children are selected or
            // cleared.
            if (selectedNode.getComponent() instanceof CheckBox && !selectedNode.isLeaf()) {
              CheckBox cbx = (CheckBox) selectedNode.getComponent();
              boolean selected = cbx.getValue();
              switch (_checkBoxSelectionMode) {
                case NODE_AND_ALL_CHILDREN_RECURSIVELY: {
                  // The recursive flag passes the multi-select check in setSelectedNodes because
                  // this branch only runs when isMultipleSelect() is true.
                  setSelectedNode(selectedNode, selected, true);
                  break;
                }
                case NODE_AND_INITIALIZED_CHILDREN_RECURSIVELY: {
                  List<TreeNode> selectedNodes = new ArrayList<TreeNode>();
                  selectedNodes.add(selectedNode);
                  if (!selectedNode.isLeaf()) {
                    selectedNodes.addAll(selectedNode.getInitializedChildren(true));
                  }
                  // The children are already gathered here, so recursive is false and no further
                  // expansion is done.
                  setSelectedNodes(selectedNodes, selected, false);
                  break;
                }
                case NODE_AND_IMMEDIATE_CHILDREN: {
                  List<TreeNode> selectedNodes = new ArrayList<TreeNode>();
                  selectedNodes.add(selectedNode);
                  if (!selectedNode.isLeaf()) {
                    selectedNodes.addAll(selectedNode.getChildren());
                  }
                  setSelectedNodes(selectedNodes, selected, false);
                  break;
                }

              }
            }
          }

        }

        fireSelectionChanged();
        fireValueChanged();
        break;
      default:
        super.fireEvent(e);
        break;
    }
  }

  private void doActionPerformed(Value eventData) {
    String key = ((StringValue) eventData).get();
    TreeNode node = findByKey(key);
    if ((node instanceof HighVolumeTreeNode) && ((HighVolumeTreeNode) node).isFilterEnabled()) {
      ((HighVolumeTreeNode) node).showFilterPopupPanel();
    }
  }

  private void fireNodeExpanded(Value eventData) {
    String key = ((StringValue) eventData).get();
    // Throws NullPointerException if the expanded key no longer matches any node.
    findByKey(key).nodeExpanded();
  }

  @Override
  public void fireSelectionChanged() {
    SelectionEvent e = new SelectionEvent(this);
    for (EventListener l : getListeners(EventType.SELECTION_CHANGED)) {
      ((SelectionListener) l).onSelectionChanged(e);
    }
  }

  @Override
  public void fireComponentDropped(Component dragged, boolean shift, boolean ctrl, int droppedLeft,
          int droppedTop) {
    if (_dropListeners != null) {
      DropEvent e = new DropEvent(this, dragged, this, shift, ctrl, droppedLeft, droppedTop);
      for (EventListener l : _dropListeners) {
        ((DropListener) l).onComponentDropped(e);
      }
    }
  }

  private void fireComponentDropped(Component dragged, Component droppedUpon, boolean shift,
          boolean ctrl) {
    if (_dropListeners != null) {
      DropEvent e = new DropEvent(this, dragged, droppedUpon, shift, ctrl, 0, 0);
      for (EventListener l : _dropListeners) {
        ((DropListener) l).onComponentDropped(e);
      }
    }
  }

  /**
   * Finds the node with the given value, first among the initialized components, then starting
   * from the roots of the Tree.
   * 
   * @param value
   *          the value to search for.
   * @return the node having an equal value, or null if no node was found.
   */
  public TreeNode findByValue(Object value) {

    List<Component> initialized = getComponents(true);
    if (initialized != null) {
      for (Component c : initialized) {
        if (c instanceof TreeNode && ObjectUtil.equals(((TreeNode) c).getValue(), value)) {
          return (TreeNode) c;
        }
      }
    }

    for (TreeNode root : getRoots()) {
      if (ObjectUtil.equals(root.getValue(), value)) {
        return root;
      }
      // Searches without the flag first and only then with it, so a match found by the cheaper
      // lookup wins over one found by the second pass.
      TreeNode node = root.findByValue(value, false);
      if (node == null) {
        node = root.findByValue(value, true);
      }
      if (node != null) {
        return node;
      }
    }
    return null;
  }

  /**
   * Finds the node with the given key starting from the roots of the Tree.
   * 
   * @param key
   *          the key to search for.
   * @return the node having the same key, or null if no node was found.
   */
  public TreeNode findByKey(String key) {

    List<Component> initialized = getComponents(true);
    if (initialized != null) {
      for (Component c : initialized) {
        if (c instanceof TreeNode && ObjectUtil.equals(((TreeNode) c).getKey(), key)) {
          return (TreeNode) c;
        }
      }
    }

    for (TreeNode root : getRoots()) {
      // Unlike the loop above, this compares with equals on the root key, so a root whose key is
      // null throws here.
      if (root.getKey().equals(key)) {
        return root;
      }
      // Same two-pass lookup as findByValue: the false pass runs first, then true only if nothing
      // was found.
      TreeNode node = root.findByKey(key, false);
      if (node == null) {
        node = root.findByKey(key, true);
      }
      if (node != null) {
        return node;
      }
    }
    return null;
  }

  /**
   * Selects the given node. If auto-expanding is enabled, the parent nodes of this node are
   * expanded so that this node can be seen immediately.
   * 
   * @param node
   *          the node to select.
   */
  public void setSelectedNode(TreeNode node) {
    setSelectedNode(node, true, false);
  }

  /**
   * Selects or deselects the given node. If selecting and auto-expanding is enabled, the parent
   * nodes of this node are expanded so that this node can be seen immediately.
   * 
   * @param node
   *          the node to select.
   * @param selected
   *          true if the node should be selected, false if it should be deselected.
   * @param recursive
   *          if true, and selected is true, this method will select the provided TreeNode root and
   *          all of its children. If selected is false and recursive true, will deselect the root
   *          and all its children.
   */
  public void setSelectedNode(TreeNode node, boolean selected, boolean recursive) {
    List<TreeNode> targetedTreeNodes = new ArrayList<TreeNode>();
    if (node != null) {
      targetedTreeNodes.add(node);
      if (recursive && !node.isLeaf()) {
        targetedTreeNodes.addAll(node.getChildren(true));
      }
    }
    setSelectedNodes(targetedTreeNodes, selected, recursive);
  }

  private List<String> getSelectedKeys() {
    List<?> selectedKeys = getList(Property.SELECTED_KEYS);
    if (selectedKeys == null) {
      return new ArrayList<String>();
    }
    return (List<String>) selectedKeys;
  }

  /**
   * Selects the given nodes. If auto-expanding is enabled, the parent nodes of these nodes are
   * expanded so that these nodes can be seen immediately.
   * 
   * @param nodes
   *          the nodes to select.
   */
  public void setSelectedNodes(Collection<TreeNode> nodes) {
    setSelectedNodes(nodes, true, false);
  }

  public void setSelectedNodes(Collection<TreeNode> nodes, boolean selected, boolean recursive) {
    // Recursive selection is rejected in single-select mode, because it would try to select more
    // than one node.
    if (recursive && !isMultipleSelect()) {
      throw new BaseRuntimeException(
              "You can't recursively select tree nodes in a tree not configured for multiple selections!");
    }
    // An empty or null collection clears the selection only in single-select mode. In multi-select
    // mode it leaves the current selection unchanged.
    if (nodes == null || nodes.isEmpty()) {
      if (!isMultipleSelect()) {
        clearSelection();
      }
      return;
    }
    // In single-select mode the new key list starts empty. Old selections are unchecked here so no
    // CheckBox stays ticked for a node that is no longer selected.
    if (!isMultipleSelect()) {
      // When not multiselect, ensure all previous selections are unchecked
      for (TreeNode existingSelection : getSelectedNodes()) {
        if (existingSelection != null && existingSelection.getComponent() instanceof CheckBox) {
          (((CheckBox) existingSelection.getComponent())).setValue(false);
        }
      }
    }
    List<String> newSelectedKeys = new ArrayList<String>();
    if (isMultipleSelect()) {
      // If multiselect, make sure we're working off of a copy of the existing
      // selections
      newSelectedKeys.addAll(getSelectedKeys());
    }
    if (selected) {
      for (TreeNode node : nodes) {
        // Skips keys already present so a node is never listed twice in SELECTED_KEYS.
        if (!newSelectedKeys.contains(node.getKey())) {
          newSelectedKeys.add(node.getKey());
        }
        if (node.getComponent() instanceof CheckBox) {
          ((CheckBox) node.getComponent()).setValue(true);
        }
      }
    } else {
      for (TreeNode node : nodes) {
        if (newSelectedKeys.contains(node.getKey())) {
          newSelectedKeys.remove(node.getKey());
        }
        if (node.getComponent() instanceof CheckBox) {
          ((CheckBox) node.getComponent()).setValue(false);
        }
      }
    }

    // Promotes each direct parent whose CheckBox children are all ticked. For example, if two of
    // two children are checked, the parent is checked and its key is added. This goes one level up
    // only, and each parent is evaluated once. Children without a CheckBox do not block the
    // promotion. Deselection never unchecks parents.
    if (selected && isMultipleSelect()) {
      // If we are selecting nodes and multiselect is configured,
      // check to see if there exist any parent nodes whose children
      // are now all checked. If so check their check boxes.
      List<TreeNode> parentsEvaluated = new ArrayList<TreeNode>();
      for (TreeNode node : nodes) {
        Component parent = node.getParent();
        if (parent instanceof TreeNode && !parentsEvaluated.contains(parent)) {
          TreeNode treeNodeParent = (TreeNode) parent;
          if (treeNodeParent.getComponent() instanceof CheckBox) {
            boolean allSelected = true;
            for (TreeNode child : treeNodeParent.getChildren()) {
              if (child.getComponent() instanceof CheckBox) {
                if (!((CheckBox) child.getComponent()).getValue()) {
                  allSelected = false;
                  break;
                }
              }
            }
            if (allSelected) {
              ((CheckBox) treeNodeParent.getComponent()).setValue(true);
              if (!newSelectedKeys.contains(treeNodeParent.getKey())) {
                newSelectedKeys.add(treeNodeParent.getKey());
              }
            }
          }

          parentsEvaluated.add(treeNodeParent);
        }
      }
    }

    // Expands every ancestor up to the first non-TreeNode parent, so each selected node is
    // visible. Deselection never collapses anything.
    if (selected && _autoExpandParentsOfSelectedNodes) {
      for (TreeNode node : nodes) {
        Component parent = node.getParent();
        while (parent != null && parent instanceof TreeNode) {
          ((TreeNode) parent).setExpanded(true);
          parent = parent.getParent();
        }
      }
    }
    set(Property.SELECTED_KEYS, newSelectedKeys);
  }

  /**
   * Set to true if you want to automatically expand the parents of any selections made. Set to
   * false to disable. The value is false by default.
   * 
   * @param autoExpandParentsOfSelectedNodes
   *          set to true to enable.
   */
  public void setAutoExpandParentsOfSelectedNodes(boolean autoExpandParentsOfSelectedNodes) {
    _autoExpandParentsOfSelectedNodes = autoExpandParentsOfSelectedNodes;
  }

  /**
   * Gets the selected node (which must be single selection) or null if no nodes are selected.
   * 
   * @return the currently selected node.
   */
  public TreeNode getSelectedNode() {
    List<TreeNode> selectedNodes = getSelectedNodes();
    if (selectedNodes.isEmpty()) {
      return null;
    }
    // Throws rather than returning the first node when several are selected.
    if (selectedNodes.size() == 1) {
      return selectedNodes.get(0);
    }

    throw new BaseRuntimeException(
            "getSelectedNode must not be called when multiple nodes are selected!");
  }

  /**
   * Gets the selected nodes.
   * 
   * @return the currently selected nodes.
   */
  public List<TreeNode> getSelectedNodes() {
    List<TreeNode> selectedNodes = new ArrayList<TreeNode>();
    if (getList(Property.SELECTED_KEYS) != null) {
      for (Object key : getList(Property.SELECTED_KEYS)) {
        // Keys that no longer resolve to a node are skipped, so the result can be shorter than
        // SELECTED_KEYS.
        TreeNode node = findByKey((String) key);
        if (node != null) {
          selectedNodes.add(node);
        }
      }
    }
    return selectedNodes;
  }

  @Override
  public void clearSelection() {
    // Ensure all selections are unchecked
    for (TreeNode existingSelection : getSelectedNodes()) {
      if (existingSelection.getComponent() instanceof CheckBox) {
        ((CheckBox) existingSelection.getComponent()).setValue(false);
      }
    }
    // Checkboxes are cleared before the keys are removed, because getSelectedNodes needs the keys
    // to find the nodes.
    removeAll(Property.SELECTED_KEYS);
  }

  @Override
  public void addDropListener(DropListener l) {
    if (_dropListeners == null) {
      _dropListeners = new ArrayList<DropListener>();
      // One relay listener is created per tree and attached to every root. It forwards node drops
      // to this tree's listeners with coordinates 0,0.
      _dropListener = new DropListener() {
        @Override
        public void onComponentDropped(DropEvent e) {
          fireComponentDropped(e.getDragged(), e.getDroppedUpon(), e.isShiftKeyHeldDown(),
                  e.isControlKeyHeldDown());
        }
      };
      for (TreeNode treeNode : getRoots()) {
        treeNode.addDropListener(_dropListener);
      }
    }
    if (!_dropListeners.contains(l)) {
      _dropListeners.add(l);
    }
  }

  @Override
  public void removeDropListener(DropListener l) {
    if (_dropListeners != null) {
      _dropListeners.remove(l);
      // Once the last listener is removed, the relay is detached from the roots and dropped. A
      // later add builds a new one.
      if (_dropListeners.isEmpty()) {
        for (TreeNode treeNode : getRoots()) {
          treeNode.removeDropListener(_dropListener);
        }
        _dropListeners = null;
        _dropListener = null;
      }
    }
  }

  @Override
  public void addDragListener(DragListener l) {
    if (_dragListeners == null) {
      _dragListeners = new ArrayList<DragListener>();
      // Same relay pattern as for drop listeners. Drag start and stop on any root are forwarded
      // through the tree.
      _dragListener = new DragListener() {
        @Override
        public void onDragStarted(DragEvent e) {
          fireDragStarted(e.getDragged(), e.isShiftKeyHeldDown(), e.isControlKeyHeldDown());
        }

        @Override
        public void onDragStopped(DragEvent e) {
          fireDragStopped(e.getDragged());
        }
      };
      for (TreeNode treeNode : getRoots()) {
        treeNode.addDragListener(_dragListener);
      }
    }
    if (!_dragListeners.contains(l)) {
      _dragListeners.add(l);
    }
  }

  @Override
  public void removeDragListener(DragListener l) {
    if (_dragListeners != null) {
      _dragListeners.remove(l);
      // The relay is detached only when no listeners remain, matching removeDropListener.
      if (_dragListeners.isEmpty()) {
        for (TreeNode treeNode : getRoots()) {
          treeNode.removeDragListener(_dragListener);
        }
        _dragListeners = null;
        _dragListener = null;
      }
    }
  }

  /**
   * Expands all nodes in the tree.
   */
  public void expandAll() {
    for (TreeNode root : getRoots()) {
      root.setExpanded(true, true);
    }
  }

  /**
   * Collapses all nodes in the tree.
   */
  public void collapseAll() {
    for (TreeNode root : getRoots()) {
      root.setExpanded(false, true);
    }
  }

  @Override
  public void addItem(TreeNode item) {
    addRoot(item);
  }

  @Override
  public void addItem(TreeNode item, Object displayValue) {
    if (displayValue != null) {
      item.setText(displayValue);
    }
    addRoot(item);
  }

  @Override
  public int getItemCount() {
    return getRoots().size();
  }

  @Override
  public TreeNode getItem(int index) {
    return getRoots().get(index);
  }

  @Override
  public Collection<TreeNode> getItems() {
    return getRoots();
  }

  @Override
  public void removeItem(TreeNode item) {
    // Removes the node from whatever parent holds it, so this also works for non-root nodes,
    // unlike removeRoot.
    item.removeFromParent();
  }

  @Override
  public void removeAllItems() {
    removeAll(Property.COMPONENTS);
  }

  @Override
  public void setItems(Collection<TreeNode> items) {
    // Existing roots are removed before the new ones are added, so passing null leaves the tree
    // empty.
    removeAllItems();
    if (items != null) {
      for (TreeNode item : items) {
        addRoot(item);
      }
    }
  }

  @Override
  public String getFormattedItemValue(TreeNode item) {
    return item.getText();
  }

  @Override
  public Collection<TreeNode> getSelectedItems() {
    return getSelectedNodes();
  }

  @Override
  public void setSelectedItems(Collection<TreeNode> items) {
    setSelectedNodes(items);
  }

  @Override
  public void setDragText(Object text) {
    set(Property.DRAG_TEXT, StringUtil.toString(text));
  }

}
