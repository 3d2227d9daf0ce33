/*
 * Lets the user move attributes from an attribute tree on one side into a list box of chosen
 * attributes on the other. Items added to the list stay in the tree and removed items are not put
 * back, so the tree keeps its full content. Nodes and attributes convert to each other through the
 * node value and AttributeTree.getNode, and the filter validates each attribute before it is
 * added.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.ui.AddRemovePanel;
import com.ibm.tenx.ui.ListBox;
import com.ibm.tenx.ui.misc.Orientation;
import com.ibm.tenx.ui.tree.Tree;
import com.ibm.tenx.ui.tree.TreeNode;

import java.util.Collection;
import java.util.List;

public class AttributesAddRemovePanel extends AddRemovePanel<TreeNode, Attribute> {

	private AttributeFilter _filter;
	private AttributeTree.Display _display;

	public AttributesAddRemovePanel(EntityDefinition entityDefn, AttributeFilter filter,
			Collection<Attribute> attributes, AttributeTree.Display display) {
		this(entityDefn, filter, attributes, display, AppMessages.AVAILABLE_ATTRIBUTES,
			AppMessages.SELECTED_ATTRIBUTES, Orientation.HORIZONTAL);
	}

	public AttributesAddRemovePanel(EntityDefinition entityDefn, AttributeFilter filter,
			Collection<Attribute> attributes, AttributeTree.Display display, Object chooseFromHeading,
			Object selectedHeading, Orientation orientation) {
		super(chooseFromHeading, new AttributeTree(entityDefn, filter, display), selectedHeading, new ListBox<Attribute>(
			true), orientation);

		_filter = filter;
		_display = display;

		setHeight(200);
		// With both flags off, the tree is left unchanged as items move back and forth.
		setRemoveAddedItemsFromChoseFrom(false);
		setAddRemovedItemsToChooseFrom(false);

		AttributeTree tree = (AttributeTree)getChooseFrom();
		// Multiple selection is switched on here whatever the tree constructor set.
		tree.setMultipleSelect(true);

		@SuppressWarnings("unchecked")
		ListBox<Attribute> selected = (ListBox<Attribute>)getSelected();
		selected.setFullHeight();
		selected.setItems(attributes);
	}

	@Override
	protected void validateChooseFrom(TreeNode chooseFrom) throws ValidationException {
		// Entity nodes carry no attribute and pass without validation.
		if (chooseFrom.getValue() instanceof Attribute) {
			Attribute attribute = (Attribute)chooseFrom.getValue();
			_filter.validate(attribute);
		}
	}

	@Override
	protected Attribute addItemToSelected(TreeNode chooseFrom) {

		// If the root node is selected, add every child
		if (chooseFrom == ((Tree)getChooseFrom()).getRoot()) {

			List<Attribute> alreadySelected = (List<Attribute>)getSelected().getItems();

			for (TreeNode child : chooseFrom.getChildren()) {
				Attribute attribute = toSelected(child);
				if (!alreadySelected.contains(attribute)) {
					addItemToSelected(child);
				}
			}

			return null;
		} else {
			return super.addItemToSelected(chooseFrom);
		}
	}

	@Override
	protected TreeNode toChooseFrom(Attribute selected) {
		AttributeTree tree = (AttributeTree)getChooseFrom();
		return tree.getNode(selected);
	}

	@Override
	protected Attribute toSelected(TreeNode chooseFrom) {
		return (Attribute)chooseFrom.getValue();
	}

	@Override
	protected String getChooseFromDisplayValue(TreeNode item) {
		Attribute attribute = (Attribute)item.getValue();
		return AttributeTree.getText(attribute, _display);
	}

	@Override
	protected void removeAddedItemFromChooseFrom(TreeNode item) {
		// Only leaf nodes are ever removed from the tree.
		if (item.isLeaf()) {
			super.removeAddedItemFromChooseFrom(item);
		}
	}

	@Override
	protected void addItemToChooseFrom(Attribute item) {
		AttributeTree tree = (AttributeTree)getChooseFrom();

		// A node is added only when getNode cannot already find the attribute, which avoids
		// duplicates; its text is then reset using this panel's display.
		if (!chooseFromContains(item)) {
			TreeNode node = tree.addItem(item);
			node.setText(getChooseFromDisplayValue(node));
		}
	}

	private boolean chooseFromContains(Attribute item) {
		AttributeTree tree = (AttributeTree)getChooseFrom();
		return tree.getNode(item) != null;
	}

	@Override
	protected String getSelectedDisplayValue(Attribute attribute) {
		// A chain shows its full label, a plain attribute its own label.
		if (attribute instanceof AttributeChain) {
			return ((AttributeChain)attribute).getFullLabel();
		} else {
			return attribute.getLabel();
		}
	}
}
