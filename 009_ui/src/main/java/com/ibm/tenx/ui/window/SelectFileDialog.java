/*
 * Shows a modal OK/Cancel dialog holding a tree of the file system, rooted at each existing drive
 * letter, else at "/", else at the working directory. Selecting a node enables OK, and
 * getSelectedFile returns the file of the selected node. Each FileNode builds its children from
 * its file's listing in createChildren, keeping only directories in DIRECTORY mode.
 */
package com.ibm.tenx.ui.window;

import com.ibm.tenx.core.file.DiskFile;
import com.ibm.tenx.core.file.IFile;
import com.ibm.tenx.core.i18n.Message;
import com.ibm.tenx.ui.Glyphicon;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.tree.Tree;
import com.ibm.tenx.ui.tree.TreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Allows the user to select a file or directory.
 */
public class SelectFileDialog
    extends Dialog
{
  public enum SelectionMode
  {
    FILE, DIRECTORY
  }

  private FileTree _tree;

  public SelectFileDialog(Message title, IFile dir, SelectionMode selectionMode)
  {
    super(title, 500, 400, true, Buttons.OK_CANCEL);

    _tree = new FileTree(dir, selectionMode);

    _tree.addSelectionListener(new SelectionListener()
    {
      @Override
      public void onSelectionChanged(SelectionEvent e)
      {
        doTreeNodeSelected();
      }
    });

    setContent(_tree);

    // OK stays disabled until the first selection event, so the dialog cannot be confirmed before
    // the tree has a selected node for getSelectedFile.
    getOkayButton().setEnabled(false);
  }

  private void doTreeNodeSelected()
  {
    // Nothing disables OK again, so it stays enabled after the first selection.
    getOkayButton().setEnabled(true);
  }

  public IFile getSelectedFile()
  {
    // The cast holds because FileTree adds only FileNode roots and createChildren adds only
    // FileNode children.
    FileNode node = (FileNode) _tree.getSelectedNode();

    return node.getFile();
  }

  private static final class FileTree
      extends Tree
  {
    private FileTree(IFile dir, SelectionMode selectionMode)
    {
      // all of the drives
      for (char c = 'A'; c <= 'Z'; c++)
      {
        // Probes each letter A to Z as a drive root; where no such roots exist the root list stays
        // empty and the fallback below runs.
        File f = new File(c + ":/");

        if (f.exists() && f.isDirectory())
        {
          FileNode aRoot = new FileNode(new DiskFile(f), selectionMode);
          aRoot.setText(c + ":");
          addRoot(aRoot);
        }
      }

      // nix
      if (getRoots().isEmpty())
      {
        File f = new File("/");

        if (f.exists() && f.isDirectory())
        {
          FileNode aRoot = new FileNode(new DiskFile(f), selectionMode);
          aRoot.setText("/");
          addRoot(aRoot);
        }
        else
        {
          // appserver
          f = new File(System.getProperty("user.dir"));
          // Last fallback: roots the tree at the process working directory, labelled with its last
          // path segment.
          FileNode aRoot = new FileNode(new DiskFile(f), selectionMode);
          aRoot.setText(f.getName());
          addRoot(aRoot);
        }
      }
    }
  }

  private static final class FileNode
      extends TreeNode
  {
    private IFile _file;
    private SelectionMode _selectionMode;

    private FileNode(IFile file, SelectionMode selectionMode)
    {
      super(file.toString(), new Icon(new Glyphicon(Glyphicon.Glyphicons.FOLDER_CLOSE)), new Icon(new Glyphicon(
          Glyphicon.Glyphicons.FOLDER_OPEN)), file.getName());

      _file = file;
      _selectionMode = selectionMode;
    }

    private IFile getFile()
    {
      return _file;
    }

    @Override
    public List<TreeNode> createChildren()
    {
      List<TreeNode> children = new ArrayList<TreeNode>();
      
      // In DIRECTORY mode plain files are skipped, so they never appear; in FILE mode every listed
      // entry becomes a node.
      for (IFile f : _file.list())
      {
        if (_selectionMode == SelectionMode.DIRECTORY && !f.isDirectory())
        {
          continue;
        }
        
        children.add(new FileNode(f, _selectionMode));
      }

      return children;
    }
  }
}
