package com.ibm.tenx.ui.table;

import com.ibm.tenx.ui.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement createChildren to supply children
 */
public abstract class DefaultTreeTableRow extends DefaultTableRow implements TreeTableRow
{
  private List<TableRow> _children;
  /**
   * Null means leaf status is unknown; isLeaf() then works it out from the children.
   */
  private Boolean        _leaf;

  public DefaultTreeTableRow()
  {

  }

  /**
   * Creates this row with specified key. The key is used by the UI client to track state from update to update. It's
   * useful to use a value that will remain consistent, for example database ids.
   */
  public DefaultTreeTableRow(String key)
  {
    super(key);
  }

  /**
   * Creates this row with specified key and specified leaf status.
   * 
   * @param key
   * @param leaf
   */
  public DefaultTreeTableRow(String key, boolean leaf)
  {
    super(key);
    _leaf = leaf;
  }

  @Override
  public List<TableRow> getChildren()
  {
    if (_children == null)
    {
      // Children are created lazily on first access, once; a null result becomes an empty list.
      _children = createChildren();
      if (_children == null)
      {
        _children = new ArrayList<TableRow>();
      }
    }
    return _children;
  }

  public void addChild(TableRow row)
  {
    addChild(row, -1);
  }

  @Override
  public void addChild(TableRow child, int index)
  {
    // this is not a leaf node
    _leaf = false;

    // An index of -1 appends; any other index is passed to List.add and must be within the list
    // size.
    if (index == -1)
    {
      getChildren().add(child);
    }
    else
    {
      getChildren().add(index, child);
    }

    // Before we can call add child, the row needs to have its parent set
    if (child instanceof Component)
    {
      ((Component) child).setParent(this);
    }

    // get to the table and add the child row
    Component parent = getParent();
    // If the row is not yet attached to a Table or InternalTable, only the local child list is
    // updated.
    while (parent != null)
    {
      if (parent instanceof Table)
      {
        ((Table) parent).addChildRow(getKey(), child, index);
        break;
      }
      if (parent instanceof InternalTable)
      {
        ((InternalTable) parent).addChildRow(getKey(), child, index);
        break;
      }
      parent = parent.getParent();
    }
  }

  @Override
  public void removeAll()
  {
    // Iterates over a copy because removeChild() modifies the child list.
    for (TableRow child : new ArrayList<TableRow>(getChildren()))
    {
      removeChild(child);
    }
  }

  @Override
  public void removeChild(TableRow child)
  {
    getChildren().remove(child);

    // get to the table and remove the child row
    Component parent = getParent();
    while (parent != null)
    {
      if (parent instanceof Table)
      {
        ((Table) parent).removeRow(child.getKey());
        break;
      }
      if (parent instanceof InternalTable)
      {
        ((InternalTable) parent).removeRow(child.getKey());
        break;
      }
      parent = parent.getParent();
    }
  }

  public void setLeaf(boolean leaf)
  {
    _leaf = leaf;
  }

  @Override
  public boolean isLeaf()
  {
    if (_leaf == null)
    {
      // Forces createChildren(), so calling isLeaf() can trigger loading of the children.
      _leaf = getChildren().isEmpty();
    }
    return _leaf;
  }

  public abstract List<TableRow> createChildren();

  /**
   * Returns a collection of all child components including sub children.
   */
  @Override
  public List<Component> getComponents(boolean recursive)
  {
    List<Component> components = super.getComponents(recursive);

    // Only children already loaded are included; this does not trigger createChildren().
    if (_children != null && !_children.isEmpty())
    {
      for (TableRow childRow : _children)
      {
        if (childRow instanceof Component)
        {
          List<Component> childRowChildren = ((Component) childRow).getComponents(recursive);
          if (childRowChildren != null)
          {
            if (components == null)
            {
              components = new ArrayList<Component>();
            }
            components.addAll(childRowChildren);
          }
        }
      }
    }
    return components;
  }
}
