/*
 * Presents the attributes of an entity definition, or of every entity definition when none is
 * given, as a tree whose nodes build their children on demand, and also serves as a form field
 * editor for a collection of attributes. The constructor picks one of two root node classes by
 * selection style. A root with no entity lists entity nodes, while a root with an entity lists its
 * sorted attributes that pass the filter. An attribute maps to its node by walking its chain from
 * the root one link at a time, which the selection setters, addItem and the add/remove panel all
 * rely on.
 */
package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.app.AppMessages;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.db.metadata.Attribute;
import com.ibm.tenx.db.metadata.AttributeChain;
import com.ibm.tenx.db.metadata.AttributeDefinition;
import com.ibm.tenx.db.metadata.EntityDefinition;
import com.ibm.tenx.db.metadata.MetadataManager;
import com.ibm.tenx.db.metadata.Type;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ScrollPanel;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.tree.CheckBoxTreeNode;
import com.ibm.tenx.ui.tree.Tree;
import com.ibm.tenx.ui.tree.TreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AttributeTree extends Tree implements FieldEditor<Collection<Attribute>> {

	/**
	 * CHECKBOXES makes the constructor install a checkbox root and makes getSelectedAttribute
	 * accept at most one selected attribute; DEFAULT installs a plain root and reads the single
	 * selected node.
	 */
	public enum MultipleSelectionStyle {

		CHECKBOXES,

		DEFAULT
	}

	public enum Display {

		/**
		 * Displays the full name of the attribute, for instance lastName or company.name.
		 */
		FULLY_QUALIFIED_NAME,

		/**
		 * Displays the friendly label of the attribute.
		 */
		LABEL,

		/**
		 * Displays the friendly label of the attribute followed by the fully qualified name.
		 */
		LABEL_AND_FULLY_QUALIFIED_NAME,

		/**
		 * Displays the friendly label of the attribute followed by the name.
		 */
		LABEL_AND_NAME,

		/**
		 * Displays the name but not the label.
		 */
		NAME
	}

	/**
	 * Fixed at construction; decides which branch getSelectedAttribute takes.
	 */
	private MultipleSelectionStyle _multipleSelectionStyle;
	/**
	 * Created by the first getComponent call and returned again on every later call.
	 */
	private Component _fieldEditorComponent;

	/**
	 * Single-selection tree that shows each attribute's label followed by its fully qualified
	 * name.
	 */
	public AttributeTree(EntityDefinition entityDefn, AttributeFilter filter) {
		this(entityDefn, filter, Display.LABEL_AND_FULLY_QUALIFIED_NAME);
	}

	public AttributeTree(EntityDefinition entityDefn, AttributeFilter filter, Display display) {
		this(entityDefn, filter, display, false, MultipleSelectionStyle.DEFAULT);
	}

	/**
	 * Selection settings are applied before the root is added. A null entityDefn gives a root
	 * whose children are every entity definition known to the metadata manager.
	 */
	public AttributeTree(EntityDefinition entityDefn, AttributeFilter filter, Display display, boolean multipleSelect,
			MultipleSelectionStyle multipleSelectionStyle) {

		_multipleSelectionStyle = multipleSelectionStyle;
		setMultipleSelect(multipleSelect);
		setCheckBoxSelectionMode(Tree.CheckBoxSelectionMode.NODE_ONLY);

		if (multipleSelectionStyle == MultipleSelectionStyle.CHECKBOXES) {
			addRoot(new AttributeCheckBoxTreeNodeRoot(entityDefn, filter, display));
		} else {
			addRoot(new AttributeTreeNodeRoot(entityDefn, filter, display));
		}
	}

	/**
	 * Delegates to whichever root class the constructor installed. Both resolve only the root's
	 * own entity or, under a root with no entity, an immediate entity child, and throw for
	 * anything else; a root of any other class also throws.
	 */
	public TreeNode findByValue(Object value) {
		if (getRoot() instanceof AttributeCheckBoxTreeNodeRoot) {
			return ((AttributeCheckBoxTreeNodeRoot)getRoot()).findByValue(value);
		} else if (getRoot() instanceof AttributeTreeNodeRoot) {
			return ((AttributeTreeNodeRoot)getRoot()).findByValue(value);
		}
		throw new BaseRuntimeException();
	}

	/**
	 * getNode returns null when the attribute has no node, and that null is passed on to
	 * setSelectedNode unchanged.
	 */
	public void setSelectedAttribute(Attribute attribute) {
		setSelectedNode(getNode(attribute));
	}

	/**
	 * Attributes that have no node in the tree are dropped without notice, and a null collection
	 * selects an empty list of nodes.
	 */
	public void setSelectedAttributes(Collection<Attribute> attributes) {
		List<TreeNode> nodes = new ArrayList<TreeNode>();

		if (attributes != null) {
			for (Attribute attribute : attributes) {
				TreeNode node = getNode(attribute);
				if (node != null) {
					nodes.add(node);
				}
			}
		}

		setSelectedNodes(nodes);
	}

	/**
	 * Walks down from the root, matching each link returned by getAttributes(true) against the
	 * current node's children. For example, if the links are company then name, it first finds the
	 * child whose value equals company and then that node's child equal to name. Returns null as
	 * soon as a link has no match.
	 */
	public TreeNode getNode(Attribute attribute) {

		TreeNode parent = getRoot();

		for (Attribute anAttribute : attribute.getAttributes(true)) {

			boolean foundIt = false;

			for (TreeNode child : parent.getChildren()) {
				if (ObjectUtil.equals(child.getValue(), anAttribute)) {
					parent = child;
					foundIt = true;
					break;
				}
			}

			if (!foundIt) {
				return null;
			}
		}

		// Parent is still the root only when no link was matched at all, so the root itself is
		// never returned.
		if (parent == getRoot()) {
			return null;
		} else {
			return parent;
		}
	}

	/**
	 * In CHECKBOXES mode the result comes from getSelectedAttributes: none gives null, exactly one
	 * gives that attribute, and two or more throw. In DEFAULT mode only the single selected node
	 * is read, and a selected entity node gives null.
	 */
	public Attribute getSelectedAttribute() {
		switch (_multipleSelectionStyle) {
			case CHECKBOXES:
				Collection<Attribute> attributes = getSelectedAttributes();
				if (attributes.isEmpty()) {
					return null;
				} else if (attributes.size() == 1) {
					return attributes.iterator().next();
				} else {
					throw new BaseRuntimeException(
						"getSelectedAttribute() should not be called when it's possible to select more than one attribute!");
				}
			case DEFAULT:
				if (getSelectedNode() != null && getSelectedNode().getValue() instanceof Attribute) {
					return (Attribute)getSelectedNode().getValue();
				} else {
					return null;
				}
			default:
				throw new BaseRuntimeException();
		}
	}

	/**
	 * Keeps only selected nodes whose value is an Attribute, in the order the tree returns them.
	 * Entity nodes are skipped, so the result may be empty but is never null.
	 */
	public Collection<Attribute> getSelectedAttributes() {
		List<Attribute> attributes = new ArrayList<Attribute>();
		for (TreeNode node : getSelectedNodes()) {
			if (node.getValue() instanceof Attribute) {
				attributes.add((Attribute)node.getValue());
			}
		}
		return attributes;
	}

	/**
	 * Builds the text in two passes: the first picks the base text and the second appends a suffix
	 * in parentheses. With LABEL_AND_FULLY_QUALIFIED_NAME, an attribute labelled Company Name
	 * whose name is company.name gives "Company Name (company.name)". NAME and LABEL_AND_NAME use
	 * the name of the attribute's definition instead of the attribute's own name.
	 */
	public static String getText(Attribute attribute, Display display) {
		StringBuffer text = new StringBuffer();

		switch (display) {
			case FULLY_QUALIFIED_NAME:
				text.append(attribute.getName());
				break;
			case LABEL:
			case LABEL_AND_FULLY_QUALIFIED_NAME:
			case LABEL_AND_NAME:
				text.append(attribute.getLabel());
				break;
			case NAME:
				text.append(AttributeDefinition.toDefinition(attribute).getName());
				break;
			default:
				throw new BaseRuntimeException();
		}

		// Displays that take no suffix match no case here and leave the text as it is.
		switch (display) {
			case LABEL_AND_FULLY_QUALIFIED_NAME:
				text.append(" (");
				text.append(attribute.getName());
				text.append(")");
				break;
			case LABEL_AND_NAME:
				text.append(" (");
				text.append(AttributeDefinition.toDefinition(attribute).getName());
				text.append(")");
				break;
		}

		return text.toString();
	}

	/**
	 * For this editor the field value and the tree selection are the same thing, in both
	 * directions.
	 */
	public void setValue(Collection<Attribute> value) {
		setSelectedAttributes(value);
	}

	public Collection<Attribute> getValue() throws ValidationException {
		return getSelectedAttributes();
	}

	public void setPlaceholder(Object placeholder) {
	}

	public void setRequired(boolean required) {
		set(Property.REQUIRED, required);
	}

	/**
	 * Adds the given attribute as an item in the tree.
	 * <p>
	 * If the attribute is an attribute chain whose parent attribute already has a node in the tree,
	 * the new node is nested within that node; otherwise it is added under the root.
	 * 
	 * @param attribute
	 *        - the attribute to add to the entity tree
	 */
	public TreeNode addItem(Attribute attribute) {

		// The parent is resolved first, so a chain is nested under the node of its prefix when
		// that node already exists.
		TreeNode parent = getParent(attribute);
		TreeNode child = null;
		// The new node must match the root class, so a checkbox tree gets checkbox nodes.
		if (getRoot() instanceof AttributeCheckBoxTreeNodeRoot) {
			child = ((AttributeCheckBoxTreeNodeRoot)getRoot()).createNode(attribute);
		} else {
			child = ((AttributeTreeNodeRoot)getRoot()).createNode(attribute);
		}

		parent.add(child);

		return child;
	}

	/**
	 * For a chain, the parent is the node of its second-to-last link, e.g. the company node for
	 * company.name. When that link has no node, or the attribute is not a chain, the root is used.
	 */
	private TreeNode getParent(Attribute attribute) {
		TreeNode parent = null;
		if (attribute instanceof AttributeChain) {
			List<Attribute> attributes = attribute.getAttributes(true);
			attribute = attributes.get(attributes.size() - 2);
			parent = getNode(attribute);
		}
		if (parent == null) {
			parent = getRoot();
		}

		return parent;
	}

	/**
	 * On the first call the tree is wrapped in a scroll panel of height 200; later calls return
	 * that same wrapper.
	 */
	@Override
	public Component getComponent() {
		if (_fieldEditorComponent == null) {
			ScrollPanel scroll = new ScrollPanel(this);
			scroll.setHeight(200);
			_fieldEditorComponent = scroll;
		}
		return _fieldEditorComponent;
	}

	/**
	 * Root for the DEFAULT style. Its value is the entity (or null), and its text is the entities
	 * message when there is no entity, or the attributes message filled with the entity name.
	 */
	private static final class AttributeTreeNodeRoot extends TreeNode {

		private EntityDefinition _entityDefn;
		private AttributeFilter _filter;
		private AttributeTree.Display _display;

		private AttributeTreeNodeRoot(EntityDefinition entityDefn, AttributeFilter filter, Display display) {
			super(entityDefn, entityDefn == null ? AppMessages.ENTITIES : AppMessages.X_ATTRIBUTES
				.args(entityDefn.getName()));

			_entityDefn = entityDefn;
			_filter = filter;
			_display = display;
		}

		/**
		 * Matches this node's own entity first, so a null value matches a root with no entity.
		 * Then, only under a root with no entity, it searches the immediate entity children and
		 * throws if none matches. Any other value, attributes included, is unsupported.
		 */
		public TreeNode findByValue(Object value) {

			if (ObjectUtil.equals(_entityDefn, value)) {
				return this;
			}

			if (_entityDefn == null && value instanceof EntityDefinition) {
				for (TreeNode child : getChildren()) {
					if (ObjectUtil.equals(child.getValue(), value)) {
						return child;
					}
				}

				throw new BaseRuntimeException("No immediate child found for " + value + "!");
			}

			throw new UnsupportedOperationException();
		}

		/**
		 * Nested entity roots share this root's filter and display.
		 */
		@Override
		public List<TreeNode> createChildren() {

			List<TreeNode> children = new ArrayList<TreeNode>();

			if (_entityDefn == null) {
				// Display the entities
				for (Type type : MetadataManager.getInstance().getTypes()) {
					if (type instanceof EntityDefinition) {
						children.add(new AttributeTreeNodeRoot((EntityDefinition)type, _filter, _display));
					}
				}
			} else {
				// Display the attributes
				List<Attribute> attributes = new ArrayList<Attribute>(_entityDefn.getAttributes());
				// Copying into a new list lets the attributes be sorted without touching the
				// collection the entity returns; only attributes the filter accepts become nodes.
				Collections.sort(attributes);

				for (Attribute attribute : attributes) {

					if (_filter.isValidToDisplay(attribute)) {
						children.add(createNode(attribute));
					}
				}
			}

			return children;
		}

		/**
		 * Each attribute node gets the filter that the current filter returns for that attribute,
		 * and that filter then governs the node's own sub-attributes.
		 */
		protected TreeNode createNode(Attribute attribute) {
			return new AttributeTreeNode(attribute, _filter.getFilter(attribute), _display);
		}
	}

	/**
	 * Checkbox counterpart of AttributeTreeNodeRoot with the same logic, building checkbox nodes
	 * and nested checkbox roots instead. A change to one of the two classes must be copied into
	 * the other.
	 */
	private static final class AttributeCheckBoxTreeNodeRoot extends CheckBoxTreeNode {

		private EntityDefinition _entityDefn;
		private AttributeFilter _filter;
		private AttributeTree.Display _display;

		private AttributeCheckBoxTreeNodeRoot(EntityDefinition entityDefn, AttributeFilter filter, Display display) {
			super(entityDefn, entityDefn == null ? AppMessages.ENTITIES : AppMessages.X_ATTRIBUTES
				.args(entityDefn.getName()));

			_entityDefn = entityDefn;
			_filter = filter;
			_display = display;
		}

		public TreeNode findByValue(Object value) {

			if (ObjectUtil.equals(_entityDefn, value)) {
				return this;
			}

			if (_entityDefn == null && value instanceof EntityDefinition) {
				for (TreeNode child : getChildren()) {
					if (ObjectUtil.equals(child.getValue(), value)) {
						return child;
					}
				}

				throw new BaseRuntimeException("No immediate child found for " + value + "!");
			}

			throw new UnsupportedOperationException();
		}

		@Override
		public List<TreeNode> createChildren() {

			List<TreeNode> children = new ArrayList<TreeNode>();

			if (_entityDefn == null) {
				// Display the entities
				for (Type type : MetadataManager.getInstance().getTypes()) {
					if (type instanceof EntityDefinition) {
						children.add(new AttributeCheckBoxTreeNodeRoot((EntityDefinition)type, _filter, _display));
					}
				}
			} else {
				// Display the attributes
				List<Attribute> attributes = new ArrayList<Attribute>(_entityDefn.getAttributes());
				Collections.sort(attributes);

				for (Attribute attribute : attributes) {

					if (_filter.isValidToDisplay(attribute)) {
						children.add(createNode(attribute));
					}
				}
			}

			return children;
		}

		/**
		 * Used both when children are built and by AttributeTree.addItem.
		 */
		protected TreeNode createNode(Attribute attribute) {
			return new AttributeCheckBoxTreeNode(attribute, _filter.getFilter(attribute), _display);
		}
	}
}
