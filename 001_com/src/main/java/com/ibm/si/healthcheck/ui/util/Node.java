package com.ibm.si.healthcheck.ui.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A tree node keyed by a dotted name. Children are sorted lazily with NodeComp, and the sort is
 * redone only after addChild or BuildTree adds a child.
 */
public class Node {
	private int priority = 0;
	private String name = "";
	private String value = "";
	private String vendorTag = "";
	private String defaultValue = "";
	private Node parent = null;
	private ArrayList<Node> children = new ArrayList<Node>();
	boolean initialized = false;
	boolean hidden = false;
	boolean enabled = true;
	boolean sorted = false;
	private Object content = null;

	public void setPriority(int i) {
		priority = i;
	}

	public int getPriority() {
		return priority;
	}

	public void setName(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public void setValue(String v) {
		value = v;
	}

	public String getValue() {
		return value;
	}

	public void setVendorTag(String v) {
		vendorTag = v;
	}

	public String getVendorTag() {
		return vendorTag;
	}

	public void setDefault(String value) {
		this.defaultValue = value;
	}

	public String getDefault() {
		return defaultValue;
	}

	public void setParent(Node p) {
		parent = p;
	}

	public Node getParent() {
		return parent;
	}

	/**
	 * Clearing the flag makes the next getChildren or getExpectedRowPosition re-sort the list.
	 */
	public void addChild(Node c) {
		sorted = false;
		children.add(c);
	}

	public ArrayList<Node> getChildren() {
		sortChildren();
		return children;
	}

	public void Initialize() {
		initialized = true;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void hide() {
		hidden = true;
	}

	public void unhide() {
		hidden = false;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void enable() {
		enabled = true;
	}

	public void disable() {
		enabled = false;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enable) {
		enabled = enable;
	}

	public void setContent(Object o) {
		content = o;
	}

	public Object getContent() {
		return content;
	}

	public boolean hasChildren() {
		return (children.size() > 0) ? true : false;
	}

	/**
	 * Counts this node plus all of its descendants, hidden or not.
	 */
	public int size() {
		int total = 1;
		for (Node child : children) {
			total += child.size();
		}
		return total;
	}

	public int hiddenSize() {
		int total = 0;
		if (hidden) {
			total++;
		}
		for (Node child : children) {
			total += child.hiddenSize();
		}
		return total;
	}

	public void unhideAll() {
		hidden = false;
		for (Node child : children) {
			child.unhideAll();
		}
	}

	public boolean hasParent() {
		return (parent != null) ? true : false;
	}

	public boolean hasContent() {
		return (content != null) ? true : false;
	}

	// Returns the topmost node without content on the path up from this node
	public Node getNodeWithoutContentUp() {
		Node returnNode = null;
		if (hasParent() && !parent.hasContent()) {
			returnNode = parent.getNodeWithoutContentUp();
		}
		if (returnNode == null && !hasContent()) {
			returnNode = this;
		}
		return returnNode;
	}

	/**
	 * Counts the visible siblings that sort before n. If n is not a child, this counts all visible
	 * children.
	 */
	public int getExpectedRowPosition(Node n) {
		sortChildren();
		int position = 0;
		int i = 0;
		boolean posFound = false;
		for (i = 0; i < children.size() && !posFound; i++) {
			Node child = children.get(i);
			if (!child.equals(n) && !child.isHidden()) {
				position++;
			} else if (child.equals(n)) {
				posFound = true;
			}
		}
		i = (i > children.size()) ? -1 : i;
		return position; // counts visible children before n; i is the position in the children.
	}

	/**
	 * Descends only into a child whose ID is a prefix of the requested ID. Returns null if there
	 * is no match. For example, "a.b.c" is found through child "a.b".
	 */
	public Node getNodeFromID(String ID) {
		Node nodeToReturn = null;
		if (this.getID().equals(ID)) {
			nodeToReturn = this;
		} else {
			for (Node child : children) {
				if (nodeToReturn == null && ID.startsWith(child.getID())) {
					nodeToReturn = child.getNodeFromID(ID);
				}
			}
		}
		return nodeToReturn;
	}

	/**
	 * Sorting is skipped while the flag is set, so changing a child's priority or children does
	 * not re-sort.
	 */
	private void sortChildren() {
		if (!sorted) {
			Collections.sort(children, new NodeComp());
		}
		sorted = true;
	}

	public void BuildTree(String vendorTag, String Name, String Value) {
		this.BuildTree(vendorTag, Name, Value, false, 0);
	}

	public void BuildTree(String vendorTag, String Name, String Value, boolean isDefaultValue) {
		this.BuildTree(vendorTag, Name, Value, isDefaultValue, 0);
	}

	/**
	 * For the name "a.b.c", this makes or reuses child "a", then recurses with "b.c". The value,
	 * priority and default are set only on the last part. An empty name adds nothing.
	 */
	public void BuildTree(String vendorTag, String Name, String Value, boolean isDefaultValue, int Priority) {
		if (Name.length() < 1)
			return;
		String[] nameAndSubName = Name.split("\\.", 2);
		// Make a new node with the vendor Tag, and name
		Node newNode = new Node();
		newNode.setName(nameAndSubName[0]);
		newNode.setParent(this);
		newNode.setVendorTag(vendorTag);

		// Check if this node you're adding has already been added
		boolean childrenContains = false;
		int i;
		for (i = 0; i < children.size() && !childrenContains; i++) {
			if (children.get(i).equals(newNode)) {
				childrenContains = true;
			}
		}
		if (childrenContains) {
			// This means the current tag already exists so add the rest of the properties to this one
			// Should take the children index of the newNode and call buildtree on it with the next name or if it doesn't have a next name, set the value.
			Node child = children.get((i - 1));
			if (nameAndSubName.length > 1) {
				// The name has more parts so add them below this child
				child.BuildTree(vendorTag, nameAndSubName[1], Value, isDefaultValue, Priority);
			} else {
				// No more name parts so just set the value.
				child.setValue(Value);
				child.setPriority(Priority);
				if (isDefaultValue) {
					child.setDefault(Value);
				}
				child.Initialize();
			}
		} else {
			sorted = false;
			children.add(newNode); // not sorted here; children are sorted lazily in sortChildren

			if (nameAndSubName.length > 1) {
				// now call Newnode Build tree with the new value
				newNode.BuildTree(vendorTag, nameAndSubName[1], Value, isDefaultValue, Priority);
			} else {
				newNode.setValue(Value);
				newNode.setPriority(Priority);
				if (isDefaultValue) {
					newNode.setDefault(Value);
				}
				newNode.Initialize();
			}
		}
	}

	public String getID() {
		// Gets the name of this key. It should be
		// ~parent1.~parent2.~parent3.~parent4.this._name
		if (parent == null)
			return name;
		else {
			return parent.getID() + "." + name;
		}
	}

	/**
	 * This overloads rather than overrides Object.equals, so collections still compare by
	 * identity. Nodes are equal when their names match, regardless of vendor tag.
	 */
	public boolean equals(Node n) {
		if (n == null)
			return false;
		else if (n == this) {
			return true;
		} else if (!(n instanceof Node))
			return false;
		else {
			return name.equals(n.getName());
		}
	}
}
