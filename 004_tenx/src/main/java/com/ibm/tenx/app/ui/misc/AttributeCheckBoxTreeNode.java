/*
 * Builds a checkbox tree node for an attribute, whose children are created lazily from the
 * sub-attributes of an entity-typed attribute. The constructor marks the node as a leaf unless at
 * least one sub-attribute passes the filter, so only nodes with visible children can expand.
 * createChildren makes one child per passing sub-attribute, and each child gets the parent's chain
 * extended by that sub-attribute and a filter taken from getFilter. The filter always judges a
 * sub-attribute by its full chain from getFullAttribute.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tree.CheckBoxTreeNode;
import com.ibm.tenx.ui.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class AttributeCheckBoxTreeNode extends CheckBoxTreeNode
{
  private AttributeFilter _filter;
  private AttributeTree.Display _display;

  public AttributeCheckBoxTreeNode(Attribute attribute, AttributeFilter filter, AttributeTree.Display display)
  {
    // The node text comes from AttributeTree.getText for the chosen display.
    super(attribute, AttributeTree.getText(attribute, display));

    _filter = filter;
    _display = display;

    boolean leaf = true;

    // An attribute whose type is not an entity definition is always a leaf.
    if (attribute.getType() instanceof EntityDefinition)
    {
      for (AttributeDefinition subAttribute : ((EntityDefinition)attribute.getType())
          .getAttributes())
      {
        // The filter sees the whole path, not just the sub-attribute, so it can accept or reject
        // by path.
        Attribute fullAttribute = new AttributeChain(getFullAttribute(), subAttribute);

        if (_filter.isValidToDisplay(fullAttribute))
        {
          leaf = false;
          // One passing sub-attribute is enough to make the node expandable.
          break;
        }
      }
    }

    setLeaf(leaf);
  }

  public Attribute getAttribute()
  {
    return (Attribute)getValue();
  }

  @SuppressWarnings("unchecked")
  public List<TreeNode> createChildren()
  {
    List<TreeNode> children = new ArrayList<TreeNode>();

    Attribute attribute = (Attribute)getValue();
    // The cast needs an entity-typed attribute, and that type is what lets the constructor mark a
    // node as non-leaf.
    EntityDefinition entityDefn = (EntityDefinition)attribute.getType();

    for (AttributeDefinition subAttribute : entityDefn.getAttributes())
    {
      Attribute fullAttribute = new AttributeChain(getFullAttribute(), subAttribute);
      
      if (_filter.isValidToDisplay(fullAttribute))
      {
        // The child's value chains this node's value with the sub-attribute, and its filter comes
        // from getFilter on that chain, so each level can narrow the one below.
        Attribute attributeChain = new AttributeChain(attribute, subAttribute);
        children.add(new AttributeCheckBoxTreeNode(attributeChain, _filter
            .getFilter(attributeChain), _display));
      }
    }

    return children;
  }

  /**
   * Builds the attribute chain from the root down to this node by walking parents recursively.
   * A chain value is taken as already complete, since createChildren builds each child's chain
   * from its parent's value.
   */
  private Attribute getFullAttribute()
  {
    Component parent = getParent();
    Attribute thisAttribute = (Attribute)getValue();

    if (thisAttribute instanceof AttributeChain)
    {
      return thisAttribute;
    }
    else if (parent instanceof AttributeCheckBoxTreeNode)
    {
      return new AttributeChain(((AttributeCheckBoxTreeNode)parent).getFullAttribute(),
          thisAttribute);
    }
    else
    {
      return thisAttribute;
    }
  }
}
