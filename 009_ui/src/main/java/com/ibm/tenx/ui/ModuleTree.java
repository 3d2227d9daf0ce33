/*
 * Shows the granted modules as a tree and keeps the selection on leaf module nodes, because
 * selecting a non-leaf node puts the selection back on the last leaf. A leaf selection runs the
 * node's own selection handler, then the optional steps switched on by the setters: collapsing the
 * earlier top-level node, collapsing the whole tree, and closing the wrapper. selectInitialModule
 * also sets the last leaf, so a later non-leaf click can fall back to it.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.app.ModuleTreeNode;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.tree.Tree;
import com.ibm.tenx.ui.tree.TreeNode;

import java.util.List;

public class ModuleTree extends Tree
{
  private boolean _autoModuleCollapse;
  private boolean _autoTreeCollapse;
  private com.ibm.tenx.core.util.AutoCloseable _wrapper;

  /**
   * Last selected node that sits directly under the tree; only autoModuleCollapse updates it.
   */
  private ModuleTreeNode _previouslySelected;
  /**
   * Leaf to reselect when a non-leaf node is clicked; null until a leaf is selected or found by
   * selectInitialModule.
   */
  private ModuleTreeNode _lastLeaf;

  /**
   * Creates a tree with a {@link TreeNode} for each {@link Module}.
   * 
   * @param modules the list of modules.
   */
  public ModuleTree(List<Module> modules)
  {
    for (Module module : modules)
    {
      // Modules that are not granted get no node at all.
      if (module.isGranted())
      {
        TreeNode tn = module.createTreeNodeComponent();
        addItem(tn);
      }
    }
    collapseAll();

    addSelectionListener(new SelectionListener()
    {
      @Override
      public void onSelectionChanged(SelectionEvent e)
      {
        Tree tree = (Tree)e.getSource();
        TreeNode tn = tree.getSelectedNode();
        // A cleared selection or a node of another type is ignored.
        if (tn != null && tn instanceof ModuleTreeNode)
        {
          onTreeSelectionChanged(e);
        }
      }
    });
  }

  public void setAutoModuleCollapse(boolean autoModuleCollapse)
  {
    _autoModuleCollapse = autoModuleCollapse;
  }

  public void setAutoTreeCollapse(boolean autoTreeCollapse)
  {
    _autoTreeCollapse = autoTreeCollapse;
  }

  public void setAutoCloseWrapper(com.ibm.tenx.core.util.AutoCloseable wrapper)
  {
    _wrapper = wrapper;
  }

  public void selectInitialModule(Module module)
  {
    ModuleTreeNode selectedModuleNode = null;

    for (TreeNode treeNode : getItems())
    {
      if (!(treeNode instanceof ModuleTreeNode))
      {
        continue;
      }
      ModuleTreeNode currentTreeNode = (ModuleTreeNode)treeNode;
      // Only a leaf whose module id matches counts; the search covers the top-level nodes and the
      // nodes returned by getChildren(true).
      if (module.getId() == currentTreeNode.getModule().getId() && currentTreeNode.isLeaf())
      {
        _lastLeaf = currentTreeNode;
        selectedModuleNode = currentTreeNode;
        break;
      }
      for (TreeNode childTreeNode : currentTreeNode.getChildren(true))
      {
        // Assumes every child is a ModuleTreeNode; any other node type would throw
        // ClassCastException here.
        ModuleTreeNode currentChildTreeNode = (ModuleTreeNode)childTreeNode;
        if (module.getId() == currentChildTreeNode.getModule().getId() && currentChildTreeNode.isLeaf())
        {
          _lastLeaf = currentChildTreeNode;
          selectedModuleNode = currentChildTreeNode;
          break;
        }
      }
    }

    if (selectedModuleNode != null)
    {
      Component parent = selectedModuleNode.getParent();
      // Expands each ancestor node up to the tree so that the selected leaf is visible.
      while (parent != null && parent instanceof TreeNode)
      {
        ((TreeNode)parent).setExpanded(true);
        parent = parent.getParent();
      }
      setSelectedNode(selectedModuleNode);
    }
    else
    {
      // With no matching leaf, nothing is selected and _lastLeaf is left unchanged.
      clearSelection();
    }
  }

  private void onTreeSelectionChanged(SelectionEvent e)
  {
    ModuleTreeNode currentlySelected = (ModuleTreeNode)getSelectedNode();
    currentlySelected.doTreeNodeSelected();

    if (currentlySelected.isLeaf())
    {
      autoModuleCollapse();
      autoTreeCollapse();
      autoWrapperClose();
      // Saved so that a later non-leaf click can fall back to this leaf.
      _lastLeaf = currentlySelected;
    }
    else
    {
      // non-leaf nodes can't be selected
      clearSelection();
      if (_lastLeaf != null)
      {
        setSelectedNode(_lastLeaf);
      }
    }
  }

  /**
   * Collapse previously expanded tree node as needed when a new tree node is expanded.
   */
  private void autoModuleCollapse()
  {
    if (_autoModuleCollapse)
    {
      ModuleTreeNode currentlySelectedNode = (ModuleTreeNode)getSelectedNode();
      if (_previouslySelected != null && _previouslySelected != currentlySelectedNode)
      {
        boolean found = false;
        Component component = currentlySelectedNode.getParent();
        // Walks up from the new selection's parent to the tree. For example, with A as the
        // remembered top-level node, choosing a leaf under A finds A and keeps it open, while
        // choosing a leaf under B collapses A.
        while (component != this)
        {
          if (component == _previouslySelected)
          {
            found = true;
            break;
          }
          component = component.getParent();
        }
        if (!found)
        {
          _previouslySelected.setExpanded(false);
        }
      }

      // Only a node directly under the tree becomes the remembered one, so a deeper leaf leaves it
      // as it was.
      if (currentlySelectedNode.getParent() == this)
      {
        _previouslySelected = currentlySelectedNode;
      }
    }
  }

  private void autoTreeCollapse()
  {
    if (_autoTreeCollapse)
    {
      ModuleTreeNode currentlySelected = (ModuleTreeNode)getSelectedNode();
      List<TreeNode> children = currentlySelected.getChildren();
      // A selected node with no children collapses every node, including that node's own
      // ancestors.
      if (children == null || children.size() == 0)
      {
        // if no children, collapse all nodes
        collapseAll();
      }
    }
  }

  private void autoWrapperClose()
  {
    if (_wrapper != null)
    {
      ModuleTreeNode currentlySelected = (ModuleTreeNode)getSelectedNode();
      List<TreeNode> children = currentlySelected.getChildren();
      if (children == null || children.size() == 0)
      {
        try
        {
          _wrapper.close();
        }
        catch (Exception err)
        {
          // An exception from close is rethrown as an unchecked BaseRuntimeException.
          throw new BaseRuntimeException(err);
        }
      }
    }
  }
}
