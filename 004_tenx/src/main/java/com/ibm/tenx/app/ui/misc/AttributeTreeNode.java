/*
 * A tree node for one attribute, possibly a chain, whose children are the filtered sub-attributes
 * of the entity it refers to. The constructor settles leaf status up front by probing for at least
 * one sub-attribute the filter accepts, and createChildren runs the filter again when the node is
 * expanded.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.tree.TreeNode;

import java.util.ArrayList;
import java.util.List;

public class AttributeTreeNode extends TreeNode {

	private AttributeFilter _filter;
	private AttributeTree.Display _display;

	public AttributeTreeNode(Attribute attribute, AttributeFilter filter, AttributeTree.Display display) {
		super(attribute, AttributeTree.getText(attribute, display));

		_filter = filter;
		_display = display;

		boolean leaf = true;
		Attribute lastAttribute = attribute;
		if (attribute instanceof AttributeChain) {
			lastAttribute = ((AttributeChain)attribute).getLastAttribute();
		}

		// Only a collection or an entity-typed last link can have children. The node is a non-leaf
		// only if the filter accepts at least one sub-attribute, and the probe stops at the first
		// one found.
		if (lastAttribute.isCollection() || lastAttribute.getType() instanceof EntityDefinition) {
			EntityDefinition type = null;
			// An entity-typed attribute supplies its own type; otherwise the element type of the
			// collection supplies the sub-attributes.
			if (attribute.getType() instanceof EntityDefinition) {
				type = (EntityDefinition)attribute.getType();
			} else {
				type = attribute.getElementType();
			}
			for (AttributeDefinition subAttribute : type.getAttributes()) {
				Attribute fullAttribute = new AttributeChain(attribute, subAttribute);
				if (_filter.isValidToDisplay(fullAttribute)) {
					leaf = false;
					break;
				}
			}
		} else {
			leaf = true;
		}

		setLeaf(leaf);
	}

	public Attribute getAttribute() {
		return (Attribute)getValue();
	}

	@Override
	public List<TreeNode> createChildren() {

		List<TreeNode> children = new ArrayList<TreeNode>();

		Attribute attribute = (Attribute)getValue();
		EntityDefinition type = null;
		if (attribute.getType() instanceof EntityDefinition) {
			type = (EntityDefinition)attribute.getType();
		} else {
			type = attribute.getElementType();
		}
		for (AttributeDefinition subAttribute : type.getAttributes()) {
			// The filter is shown the chain from the top-level attribute through getFullAttribute,
			// but the child's value is chained only onto this node's own attribute.
			Attribute fullAttribute = new AttributeChain(getFullAttribute(), subAttribute);
			if (_filter.isValidToDisplay(fullAttribute)) {
				Attribute attributeChain = new AttributeChain(attribute, subAttribute);
				children.add(new AttributeTreeNode(attributeChain, _filter.getFilter(attributeChain), _display));
			}
		}

		return children;
	}

	/**
	 * A chain value is returned as it is. A plain attribute is prefixed, recursively, by the full
	 * attribute of its parent as long as that parent is an attribute node.
	 */
	private Attribute getFullAttribute() {
		Component parent = getParent();
		Attribute thisAttribute = (Attribute)getValue();

		if (thisAttribute instanceof AttributeChain) {
			return thisAttribute;
		} else if ((Object)parent instanceof AttributeTreeNode) {
			return new AttributeChain(((AttributeTreeNode)(Object)parent).getFullAttribute(), thisAttribute);
		}

		return thisAttribute;
	}
}
