package com.ibm.tenx.ui.tree;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.CheckBox;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.ContextMenu;
import com.ibm.tenx.ui.FocusPanel;
import com.ibm.tenx.ui.Icon;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.Style;
import com.ibm.tenx.ui.event.DragEvent;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.DropEvent;
import com.ibm.tenx.ui.event.DropListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Direction;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.HasText;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for tree nodes. Every tree node has a value object and either a text or a component
 * representing it. Applications may use <em>value</em> as an identifier or a reference to a business object.
 * The tree node is visually represented by a component (e.g. a Label, wrapped in a FocusPanel when needed)
 * and may have {@link Icon}s for its "collapsed" and "expanded" states.
 */
public abstract class TreeNode extends Component implements HasText, Draggable
{
	private Object _value;

	private List<TreeNode> _children;
	private boolean _childrenAdded;

	private List<DragListener> _dragListeners;
	private List<DropListener> _dropListeners;

	private DragListener _dragListener; // forwards drag events of this node's component and of child nodes
	private DropListener _dropListener; // forwards drop events of this node's component and of child nodes

	private boolean _cascadeDraggable = true;
	private boolean _cascadeDragListeners = true;
	private boolean _cascadeDropListeners = true;

	// set when the specified component IS NOT a Draggable (e.g. a Label) and has been wrapped
	// in a FocusPanel, which is then the actual component (Component property) used
	private boolean _isWrapped = false;

	private Icon _collapsedIcon = null;
	private Icon _expandedIcon = null;

	/**
	 * @param value The business object or identifier represented by this node
	 */
	public TreeNode(Object value)
	{
		this(value, StringUtil.toString(value));
	}

	/**
	 * @param value The business object or identifier represented by this node
	 * @param text The display text shown to the user
	 */
	public TreeNode(Object value, Object text)
	{
		this(value, null, null, text);
	}

	/**
	 * @param value The business object or identifier represented by this node
	 * @param collapsedIcon Optional Icon used to represent the collapsed / not expanded state
	 * @param expandedIcon Optional Icon used to represent the expanded / not collapsed state
	 * @param text The display text shown to the user
	 */
	public TreeNode(Object value, Icon collapsedIcon, Icon expandedIcon, Object text)
	{
		this(value, createComponent(collapsedIcon, expandedIcon, text));
		setCollapsedIcon(collapsedIcon);
		setExpandedIcon(expandedIcon);
	}

	/**
	 * @param value The business object or identifier represented by this node
	 * @param c The component displayed to the user
	 */
	public TreeNode(Object value, Component c)
	{
		if (c == null)
		{
			throw new NullPointerException("Tree node must be given text or a component to display!");
		}
		_value = value;
		set(Property.KEY, getId());
		setComponent(c);
		set(Property.TABINDEX, -1);
		setCollapseExpandIconPosition(Direction.LEADING);
		setStyle(Style.TREE_NODE);
		//The node has the generic style, but also a style named after its concrete class
		addStyle(TreeNode.class.getSimpleName());
		if (getClass() != TreeNode.class)
		{
			addStyle(getClass().getSimpleName());
		}
	}

	/**
	 * Indicates the direction at which a node's collapse\expand icon is positioned relative to the node's component.
	 * For example, if LEADING is specified (the default), the icon will be positioned at the far left side of the content.
	 * If TRAILING is specified, the icon will be positioned at the far right side of the content.
	 * @param direction LEADING or TRAILING
	 */
	public void setCollapseExpandIconPosition(Direction direction)
	{
		if (direction != Direction.LEADING && direction != Direction.TRAILING)
		{
			throw new IllegalArgumentException("Invalid direction specified: " + direction.name());
		}
		if (_collapsedIcon != null)
		{
			setCollapsedIcon(_collapsedIcon);
		}
		if (_expandedIcon != null)
		{
			setExpandedIcon(_expandedIcon);
		}
		setMisc("collapseExpandIconPosition", direction);
	}

	protected static Component createComponent(Icon collapsedIcon, Icon expandedIcon, Object text)
	{
		return createComponent(collapsedIcon, expandedIcon, text, false);
	}

	protected static Component createComponent(Icon collapsedIcon, Icon expandedIcon, Object text, boolean asCheckBox)
	{
		if (asCheckBox)
		{
			CheckBox cb = new CheckBox(text);
			return cb;
		}
		return new Label(text);
	}

	/**
	 * Does nothing; the id of a tree node is used as its key and stays constant.
	 */
	@Override
	protected void updateIdMaybe()
	{}

	/**
	 * Returns the component type of tree nodes.
	 */
	@Override
	protected ComponentType getType()
	{
		return ComponentType.TREE_NODE;
	}

	/**
	 * The KEY is a unique identifier of this node within the tree; once created it is constant.
	 * @return the key
	 */
	public String getKey()
	{
		return getString(Property.KEY);
	}

	/**
	 * @return the record or value object represented by this node
	 */
	public Object getValue()
	{
		return _value;
	}

	/**
	 * Sets the record or value object represented by this node
	 * @param value for the tree node
	 */
	public void setValue(Object value)
	{
		_value = value;
	}

	/**
	 * Sets the component that is drawn in place of the text property
	 * @param c Component
	 */
	public void setComponent(Component c)
	{
		boolean draggable = false;
		// getComponent() returns the unwrapped content, so a wrapped Label reports non-Draggable
		// here and its draggable state is not carried over.
		Component existing = getComponent();
		if (existing != null && existing instanceof Draggable && ((Draggable) existing).isDraggable())
		{
			draggable = true;
		}
		// _isWrapped is recomputed for every component passed in, so it reflects only whether c is wrapped.
		_isWrapped = false;
		if (c != null && !(c instanceof Draggable))
		{
			// a component that is not Draggable (e.g. a Label) is wrapped in a FocusPanel, so the node can be dragged around
			_isWrapped = true;
			c = new FocusPanel(c);
		}
		set(Property.COMPONENT, c);
		setLabeledBy(c);
		// The drop listener was registered on the old component only, so the existing listener is
		// registered on the new component as well.
		if (_dropListeners != null && getComponent() != existing)
		{
			getComponent().addDropListener(_dropListener); // if there are drop listeners on this node, then the new component needs to fire events also 
		}
		if (draggable && c instanceof Draggable)
		{
			// if the existing component was draggable, then the new one should be too
			((Draggable) c).setDraggable(draggable);
		}
	}

	private void listenForDragEvents(TreeNode node)
	{
		// Drag listeners attach to the node's component, so it must be Draggable; a wrapped Label
		// is checked through its FocusPanel.
		if (!(get(Property.COMPONENT) instanceof Draggable))
		{
			throw new UnsupportedOperationException("TreeNode component (" + getComponent().getClass().getName() + ") is not Draggable!");
		}

		// add a drag listener to this node's component
		if (_dragListener == null)
		{
			_dragListener = new DragListener()
			{
				@Override
				public void onDragStarted(DragEvent e)
				{
					fireDragStarted(e.getDragged(), e.isShiftKeyHeldDown(), e.isControlKeyHeldDown());
				}

				@Override
				public void onDragStopped(DragEvent e)
				{
					fireDragStopped(e.getDragged());
				}
			};
			((Draggable) get(Property.COMPONENT)).addDragListener(_dragListener);
		}

		// forward DragEvents on "node" to this node's listeners
		if (node != this)
		{
			node.addDragListener(_dragListener);
		}
	}

	private void listenForDropEvents(TreeNode node)
	{
		// add a drop listener to this node's component
		if (_dropListener == null)
		{
			_dropListener = new DropListener()
			{
				@Override
				public void onComponentDropped(DropEvent e)
				{
					fireComponentDropped(e.getDragged(), e.getDroppedUpon(), e.isShiftKeyHeldDown(), e.isControlKeyHeldDown());
				}
			};
			// Registered once, on the component present at creation; a later setComponent relies
			// on the existing listener being reused.
			getComponent().addDropListener(_dropListener);
		}

		// forward DropEvents on "node" to this node's listeners
		if (node != this)
		{
			node.addDropListener(_dropListener);
		}
	}

	/**
	 * @return The component drawn in place of the text property
	 */
	public Component getComponent()
	{
		Component component = (Component) get(Property.COMPONENT);
		if (component != null && _isWrapped)
		{
			// a non-Draggable component was specified and wrapped in a FocusPanel; return the original component
			component = ((FocusPanel) component).getContent();
		}
		return component;
	}

	/**
	 * Explicitly marks whether this node is a leaf. If it has not been set, {@link #isLeaf()}
	 * determines it from whether the node has any children.
	 * @param leaf
	 */
	public void setLeaf(boolean leaf)
	{
		set(Property.LEAF, leaf);
	}

	/**
	 * @return the leaf
	 */
	public boolean isLeaf()
	{
		Boolean leaf = getBoolean(Property.LEAF, null);
		if (leaf == null)
		{
			leaf = getChildren().isEmpty();
		}
		return leaf;
	}

	/**
	 * Sets the expanded state for this node (but not descendants)
	 * @param expanded
	 */
	public void setExpanded(boolean expanded)
	{
		setExpanded(expanded, false);
	}

	/**
	 * Sets the expanded state for this node and possibly all descendent nodes
	 * @param expanded
	 */
	public void setExpanded(boolean expanded, boolean recursive)
	{
		// The property is only written on a change, but nodeExpanded() runs on every transition to
		// expanded and itself does work only once.
		if (expanded != isExpanded())
		{
			set(Property.EXPANDED, expanded);
			if (expanded)
			{
				nodeExpanded();
			}
		}
		// Recursion runs even when this node's state is unchanged, so descendants are always
		// brought to the requested state. Checking isLeaf() first avoids creating children of
		// leaves.
		if (recursive && !isLeaf())
		{
			for (TreeNode child : getChildren())
			{
				child.setExpanded(expanded, true);
			}
		}
	}

	/**
	 * @return whether this node is currently expanded on the client
	 */
	public boolean isExpanded()
	{
		return getBoolean(Property.EXPANDED);
	}

	/**
	 * Called when the node is expanded. The first time, the children are added to the node's components
	 * and the leaf state of this node is updated.
	 */
	void nodeExpanded()
	{
		if (!_childrenAdded)
		{
			if (!isLeaf())
			{
				for (TreeNode child : getChildren())
				{
					// Fixing each child's leafness here may create that child's children lazily,
					// one level deeper, but they are not sent until that child expands.
					child.setLeaf(child.isLeaf()); // transmit the "leafness" of this child to the client

					addElement(Property.COMPONENTS, child);
				}
			}

			// Leafness is now fixed explicitly; after this, isLeaf() no longer follows later
			// changes to the children list except where add/remove update it.
			setLeaf(getChildren().isEmpty());
			// Set only after the children have been transmitted, so add() and repeated expands
			// never send them twice.
			_childrenAdded = true;
		}
	}

	@Override
	public void removeFromParent()
	{
		Component parent = getParent();
		if (parent != null)
		{
			if (parent instanceof Tree)
			{
				((Tree) parent).removeRoot(this);
			}
			else if (parent instanceof TreeNode)
			{
				((TreeNode) parent).remove(this);
			}
		}
	}

	/**
	 * Removes a child node
	 * @param child
	 */
	public void remove(TreeNode child)
	{
		remove((Component) child);
	}

	/**
	 * Removes all the nodes underneath this node and marks this node as a leaf.
	 */
	public void removeAllNodes()
	{
		if (_children != null)
		{
			// Iterates over a copy because remove() also takes the child out of _children.
			for (TreeNode child : new ArrayList<TreeNode>(_children))
			{
				remove(child);
			}
			_children.clear();
		}

		setLeaf(true);
	}

	/**
	 * Removes the component, deselecting it first if it is a selected node of the tree.
	 * @param c The component to remove
	 */
	@Override
	public void remove(Component c)
	{
		// The child is deselected before removal, while getTree() still resolves through the
		// parent chain.
		if (c instanceof TreeNode && getTree() != null && getTree().getSelectedNodes().contains(c))
		{
			getTree().setSelectedNode((TreeNode) c, false, false);
		}
		super.remove(c);

		if (_children != null)
		{
			_children.remove(c);
			// Removal recomputes leafness, so emptying a node makes it a leaf.
			setLeaf(_children.isEmpty());
		}
		// Detaches the forwarding listener this node may have added when the child joined.
		if (_dropListener != null)
		{
			c.removeDropListener(_dropListener);
		}
	}

	/**
	 * Adds a child node
	 * @param child
	 */
	public void add(TreeNode child)
	{
		add(child, -1);
	}

	/**
	 * Adds a child node at a specific index.
	 * <p>If this node was previously a leaf, after adding a node it is no longer a leaf.
	 * If the passed in node is already a child of this node, it is moved to the new index;
	 * adding it at its current index throws an exception.
	 * @param child
	 * @param index
	 */
	public void add(TreeNode child, int index)
	{
		if (child.getParent() != null)
		{
			if (child.getParent() != this)
			{
				throw new BaseRuntimeException("Attempt to add a child (" + child + ") to a new parent (" + this + ") before removing it from the old parent (" + child.getParent() + ").  " +
						"First remove the child from its existing parent (e.g. child.removeFromParent()) before adding it to a new one.");
			}
			int indexOfChild = indexOf(child);
			if (indexOfChild != -1)
			{
				// Re-adding a child at its current index is rejected rather than treated as a
				// no-op; add(child) with index -1 never matches, since indexOf returns at least 0
				// for a present child.
				if (indexOfChild == index)
				{
					throw new BaseRuntimeException(child + " is already a child of " + this + "!");
				}
				else
				{
					// this is a hack to allow moving of a child node up / down within parent
					remove(child);
					// Removing the child shifts later siblings down by one, so the index is
					// adjusted to compensate. Example: children [a, b, c], moving a (at 0) to 2
					// removes a, leaving [b, c], and inserts at 1, giving [b, a, c]. Only an
					// index after the child's old position is adjusted.
					if (index > indexOfChild)
					{
						index--; // NB not robust such that we should handle edge cases (e.g. index is already maxed)
					}
				}
			}
		}

		// nodeExpanded() must run before this child is added, otherwise the lazily created
		// children would be appended after it and the client order would differ from
		// getChildren().
		if (!_childrenAdded)
		{
			//Ensure that if this is the first time the node is added to, with no previous expand event, the children are transmitted over to the client
			nodeExpanded();
		}

		// a node with children is no longer a leaf
		setLeaf(false);

		if (_cascadeDraggable)
		{
			child.setCascadeDraggable(true); // ensure that the child allows cascading down the tree 
			// The draggable state cascades only when explicitly set on this node's component; a
			// default state leaves the child's own default.
			if (((Component) get(Property.COMPONENT)).isSet(Property.DRAGGABLE))
			{
				// only an explicitly set draggable state is passed on to the child
				child.setDraggable(isDraggable());
			}
		}

		if (_cascadeDropListeners && _dropListener != null)
		{
			child.setCascadeDropListeners(true); // ensure that the child allows cascading down the tree
			listenForDropEvents(child);
		}

		if (index == -1)
		{
			// getChildren() may lazily create and initialize the children first, so this child is
			// appended after them.
			getChildren().add(child);
		}
		else
		{
			getChildren().add(index, child);
		}
		// The same index is used for the client-side components as for _children; both lists must
		// stay aligned for index-based adds to land in the same place.
		addElement(Property.COMPONENTS, child, index);

		// Reassigning its own computed leaf state forces an explicit LEAF property, so the client
		// knows whether to draw an expand control before the child has been expanded.
		child.setLeaf(child.isLeaf()); // push node state down to client, i.e. whether the node is a leaf node
	}

	@Override
	protected boolean supportsAddingComponentAtAnyIndex()
	{
		return true;
	}

	/**
	 * @param node
	 * @return the index of the node within this node's children.  If not found, -1.  Also returns
	 * -1 if the children have not been created yet.
	 */
	public int indexOf(TreeNode node)
	{
		if (_children == null)
		{
			return -1;
		}
		return _children.indexOf(node);
	}

	/**
	 * @return the child nodes of this node (only direct children, not all descendants)
	 */
	public List<TreeNode> getChildren()
	{
		if (_children == null)
		{
			_children = createChildren();

			if (_children == null)
			{
				_children = new ArrayList<TreeNode>();
			}
			else
			{
				initChildren(_children);
			}
			//NB the children are added to the node's components in nodeExpanded(), i.e. when the node is expanded
		}
		return _children;
	}

	/**
	 * Called whenever the children list is lazily created by {@link #getChildren()}. Sets this node as
	 * the children's parent and cascades the draggable state and drop listeners down to them.
	 * Subclasses may override to specialize initialization behavior.
	 * @param children
	 */
	protected void initChildren(List<TreeNode> children)
	{
		// The raw property is read because the stored wrapper, not the unwrapped content, carries
		// the DRAGGABLE setting.
		Component component = (Component) get(Property.COMPONENT);
		boolean draggableSet = component.isSet(Property.DRAGGABLE);
		for (TreeNode child : children)
		{
			// The parent must be set before getTree() below can resolve, since these children are
			// not yet added to the component tree.
			child.setParent(this); //This is needed for supporting getTree, which is used to determine if the tree already has high volume tree nodes 
			if (_cascadeDraggable)
			{
				child.setCascadeDraggable(true); // ensure that the child allows cascading down the tree
				if (draggableSet)
				{
					// only an explicitly set draggable state is passed on to the child
					child.setDraggable(isDraggable());
				}
			}

			if (_cascadeDropListeners && _dropListener != null)
			{
				child.setCascadeDropListeners(true);
				listenForDropEvents(child);
			}

			// Any HighVolumeTreeNode child turns on selection-change events for the whole tree,
			// once.
			if( child instanceof HighVolumeTreeNode && ! isEnabled(EventType.SELECTION_CHANGED) && getTree() != null )
			{
				getTree().enableEvent(EventType.SELECTION_CHANGED);
			}
		}
	}

	/**
	 * @param recursive get all children...drill down into all descendants
	 * @return list of TreeNodes representing every child of this tree node
	 */
	public List<TreeNode> getChildren(boolean recursive)
	{
		if (!recursive)
		{
			return getChildren();
		}
		List<TreeNode> allChildren = new ArrayList<TreeNode>();
		if (!isLeaf())
		{
			for (TreeNode child : getChildren())
			{
				allChildren.add(child);
				if (!child.isLeaf())
				{
					allChildren.addAll(child.getChildren(true));
				}
			}
		}
		return allChildren;
	}

	/**
	 * Unlike getChildren, this method never forces lazily loaded children to be created.
	 * @param recursive get all initialized children...drill down into all descendants
	 * @return list of Tree Nodes representing every child of this tree node.  These are
	 * initialized only, meaning that the lazily loaded subtrees are not followed.
	 */
	public List<TreeNode> getInitializedChildren(boolean recursive)
	{
		if (!recursive)
		{
			if (_children == null)
			{
				return new ArrayList<TreeNode>();
			}
			else
			{
				return _children;
			}
		}
		List<TreeNode> allChildren = new ArrayList<TreeNode>();
		if (_children != null)
		{
			for (TreeNode child : _children)
			{
				allChildren.add(child);
				// Only subtrees whose children already exist are followed, so no createChildren()
				// call happens.
				if (child._children != null) //Only follow lazy initialized tree nodes
				{
					allChildren.addAll(child.getInitializedChildren(true));
				}
			}
		}
		return allChildren;
	}

	/**
	 * @param key the key to look for
	 * @param lazilyCreate whether to create children that have not been created yet while searching
	 * @return the child node with the specified key (null if not found)
	 */
	public TreeNode findByKey(String key, boolean lazilyCreate)
	{
		// Initialized components are searched first; lazy creation happens only when this node has
		// never created children.
		List<Component> initialized = getComponents(true);
		if (initialized != null)
		{
			for (Component c : initialized)
			{
				if (c instanceof TreeNode && ObjectUtil.equals(((TreeNode) c).getKey(), key))
				{
					return (TreeNode) c;
				}
			}
		}
		// Only fires when _children is null, so a node whose children exist but were not sent is
		// not searched here.
		if (lazilyCreate && _children == null && !isLeaf())
		{
			getChildren();
			for (TreeNode child : _children)
			{
				// Direct children are checked before any deeper descent, giving breadth-first
				// precedence at this level.
				if (child.getKey().equals(key))
				{
					return child;
				}
			}
			for (TreeNode child : _children)
			{
				TreeNode node = child.findByKey(key, lazilyCreate);
				if (node != null)
				{
					return node;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Finds a descendant by value, creating lazily loaded children as needed
	 * @return the child node with the specified value (null if not found)
	 */
	public TreeNode findByValue(Object value)
	{
		return findByValue(value, true);
	}

	/**
	 * @param lazilyCreate whether to create children that have not been created yet while searching
	 * @return the child node with the specified value (null if not found)
	 */
	public TreeNode findByValue(Object value, boolean lazilyCreate)
	{
		List<Component> initialized = getComponents(true);
		if (initialized != null)
		{
			for (Component c : initialized)
			{
				if (c instanceof TreeNode && ObjectUtil.equals(((TreeNode) c).getValue(), value))
				{
					return (TreeNode) c;
				}
			}
		}
		if (lazilyCreate && _children == null && !isLeaf())
		{
			getChildren();
			for (TreeNode child : _children)
			{
				if (ObjectUtil.equals(child.getValue(), value))
				{
					return child;
				}
			}
			for (TreeNode child : _children)
			{
				TreeNode node = child.findByValue(value, lazilyCreate);
				if (node != null)
				{
					return node;
				}
			}
			return null;
		}
		else
		{
			return null;
		}
	}

	@Override
	public void setText(Object text)
	{
		if (getComponent() instanceof HasText)
		{
			((HasText) getComponent()).setText(text);
		}
	}

	@Override
	public String getText()
	{
		if (getComponent() instanceof HasText)
		{
			return ((HasText) getComponent()).getText();
		}
		return null;
	}

	@Override
	public void setDraggable(boolean draggable)
	{
		Component component = (Component) get(Property.COMPONENT);
		if (component == null)
		{
			return;
		}

		// a component that is not Draggable is wrapped in a FocusPanel to make the node draggable
		if (draggable && !(component instanceof Draggable))
		{
			_isWrapped = true;
			component = new FocusPanel(component);
			setComponent(component);
		}

		if (!draggable && _isWrapped)
		{
			_isWrapped = false;
			component = ((FocusPanel) component).getContent();
			setComponent(component);
			component = (Component) get(Property.COMPONENT);
		}

		if (component instanceof Draggable)
		{
			((Draggable) component).setDraggable(draggable);

			// Cascading reaches only children that already exist; lazily created ones get the
			// state in initChildren().
			if (_children != null && _cascadeDraggable)
			{
				for (TreeNode child : _children)
				{
					child.setDraggable(draggable);
				}
			}
		}
	}

	@Override
	public boolean isDraggable()
	{
		Component component = (Component) get(Property.COMPONENT);
		if (component instanceof Draggable)
		{
			return ((Draggable) component).isDraggable();
		}
		else
		{
			return false;
		}
	}

	@Override
	public void addDropListener(DropListener l)
	{
		if (_dropListeners == null)
		{
			_dropListeners = new ArrayList<DropListener>();
			// The forwarding listener is set up only when the first listener is added; later
			// listeners share it.
			listenForDropEvents(this);
			if (_children != null && _cascadeDropListeners)
			{
				for (TreeNode child : _children)
				{
					listenForDropEvents(child);
				}
			}
		}
		// Duplicates are ignored, so each listener is notified once per drop.
		if (!_dropListeners.contains(l))
		{
			_dropListeners.add(l);
		}
	}

	@Override
	public void removeDropListener(DropListener l)
	{
		if (_dropListeners != null)
		{
			_dropListeners.remove(l);
			// When the last listener goes, forwarding from children is removed and the shared
			// listener is dropped.
			if (_dropListeners.isEmpty())
			{
				if (_children != null)
				{
					for (TreeNode child : _children)
					{
						child.removeDropListener(_dropListener);
					}
				}
				_dropListeners = null;
				_dropListener = null;
			}
		}
	}

	/**
	 * Notifies the drop listeners that a component was dropped upon this node.
	 */
	@Override
	public void fireComponentDropped(Component dragged, boolean shift, boolean ctrl, int droppedLeft, int droppedTop)
	{
		if (_dropListeners != null)
		{
			DropEvent e = new DropEvent(this, dragged, this, shift, ctrl, droppedLeft, droppedTop);
			for (DropListener l : _dropListeners)
			{
				l.onComponentDropped(e);
			}
		}
	}

	/**
	 * Forwards a drop upon this node's component or a child node to this node's drop listeners.
	 */
	private void fireComponentDropped(Component dragged, Component droppedUpon, boolean shift, boolean ctrl)
	{
		if (_dropListeners != null)
		{
			// Forwarded drops carry no coordinates, so 0, 0 is passed.
			DropEvent e = new DropEvent(this, dragged, droppedUpon, shift, ctrl, 0, 0);
			for (DropListener l : _dropListeners)
			{
				l.onComponentDropped(e);
			}
		}
	}

	@Override
	protected void fireDragStarted(Component dragged, boolean shift, boolean ctrl)
	{
		if (_dragListeners != null)
		{
			DragEvent e = new DragEvent(dragged, shift, ctrl);
			for (DragListener l : _dragListeners)
			{
				l.onDragStarted(e);
			}
		}
	}

	@Override
	protected void fireDragStopped(Component dragged)
	{
		if (_dragListeners != null)
		{
			DragEvent e = new DragEvent(dragged, false, false);
			for (DragListener l : _dragListeners)
			{
				l.onDragStopped(e);
			}
		}
	}

	/**
	 * Indicates whether the node's draggable property be applied to any children it may have.
	 * By default it does.  This property must be set before children are
	 * added to this node (for both static and lazy nodes) as well as before the node is lazily loaded.
	 * @param cascadeDraggable Whether to cascade down the draggable property to any children
	 */
	public void setCascadeDraggable(boolean cascadeDraggable)
	{
		_cascadeDraggable = cascadeDraggable;
	}

	public boolean shouldCascadeDraggable()
	{
		return _cascadeDraggable;
	}

	/**
	 * Indicates whether children should automatically get the drop listeners added to this
	 * node. By default they do.  This property should be set before children are
	 * added to this node (for both static and lazy nodes) as well as before the node is lazily loaded.
	 * @param cascadeDropListeners Whether or not to cascade drop listeners down to children
	 */
	public void setCascadeDropListeners(boolean cascadeDropListeners)
	{
		_cascadeDropListeners = cascadeDropListeners;
	}

	public boolean shouldCascadeDropListeners()
	{
		return _cascadeDropListeners;
	}

	/**
	 * Indicates whether children should automatically get the drag listeners added to this
	 * node. By default they do.  This property should be set before children are
	 * added to this node (for both static and lazy nodes) as well as before the node is lazily loaded.
	 * @param cascadeDragListeners Whether or not to cascade drag listeners down to children
	 */
	public void setCascadeDragListeners(boolean cascadeDragListeners)
	{
		_cascadeDragListeners = cascadeDragListeners;
	}

	public boolean shouldCascadeDragListeners()
	{
		return _cascadeDragListeners;
	}

	/**
	 * NB this method also listens for drag events of the children; this applies only to the children initialized at the time of the method call
	 */
	@Override
	public void addDragListener(DragListener l)
	{
		// Children created after this call are not hooked up for drag forwarding.
		if (_dragListeners == null)
		{
			_dragListeners = new ArrayList<DragListener>();
			listenForDragEvents(this);
			if (_children != null && _cascadeDragListeners)
			{
				for (TreeNode child : _children)
				{
					listenForDragEvents(child);
				}
			}
		}
		if (!_dragListeners.contains(l))
		{
			_dragListeners.add(l);
		}
	}

	@Override
	public void removeDragListener(DragListener l)
	{
		if (_dragListeners != null)
		{
			_dragListeners.remove(l);
			if (_dragListeners.isEmpty())
			{
				if (_children != null)
				{
					for (TreeNode child : _children)
					{
						// Uses the shared forwarding listener, which each child registered with
						// this node's listener.
						child.removeDragListener(_dragListener);
					}
				}
				_dragListeners = null;
				_dragListener = null;
			}
		}
	}

	@Override
	public void setContextMenu(ContextMenu contextMenu, boolean cancelRightClickListeners)
	{
		getComponent().setContextMenu(contextMenu, cancelRightClickListeners);
	}

	@Override
	public ContextMenu getContextMenu()
	{
		return getComponent().getContextMenu();
	}

	public Tree getTree()
	{
		Component parent = getParent();
		while (parent != null)
		{
			if (parent instanceof Tree)
			{
				return (Tree) parent;
			}
			parent = parent.getParent();
		}
		return null;
	}

	/**
	 * Sets the descriptive icon of this node; null removes it.
	 * @param descriptiveIcon the icon, which gets the description style
	 */
	public void setDescriptiveIcon(Icon descriptiveIcon)
	{
		if (descriptiveIcon == null)
		{
			set(Property.ALTERNATE_ICON2, null);
		}
		else
		{
			set(Property.ALTERNATE_ICON2, descriptiveIcon);
			// The description style is added to the given icon itself, so the same icon reused
			// elsewhere keeps it.
			descriptiveIcon.addStyle(Style.DESCRIPTION);
		}
	}

	/**
	 * Sets the icon shown while the node is expanded
	 */
	public void setExpandedIcon(Icon expandedIcon)
	{
		_expandedIcon = expandedIcon;

		if (expandedIcon == null)
		{
			set(Property.ALTERNATE_ICON, null);
		}
		else
		{
			set(Property.ALTERNATE_ICON, expandedIcon);
		}
	}

	/**
	 * Sets the icon shown while the node is collapsed
	 */
	public void setCollapsedIcon(Icon collapsedIcon)
	{
		_collapsedIcon = collapsedIcon;

		if (collapsedIcon == null)
		{
			set(Property.ICON, null);
		}
		else
		{
			set(Property.ICON, collapsedIcon);
		}
	}

	/**
	 * @return whether the checkbox for this node is checked.
	 */
	public boolean isChecked()
	{
		Component c = getComponent();
		return c != null && c instanceof CheckBox && ((CheckBox) c).getValue();
	}

	/**
	 * Sets the component checked value to be true or false. If the node is not a leaf,
	 * then this method will set the checked value for all children of the node.
	 * <p>NB If this node's component is not a checkbox, then its own value is not changed.
	 * @param checked
	 */
	public void setChecked(boolean checked)
	{
		Component c = getComponent();
		if (c instanceof CheckBox)
		{
			((CheckBox) c).setValue(checked);
		}
		// Checking cascades through all descendants and creates lazy children to do so.
		if (!isLeaf())
		{
			for (TreeNode node : getChildren())
			{
				node.setChecked(checked);
			}
		}
	}

	@Override
	public void setDragText(Object text)
	{
		set(Property.DRAG_TEXT, StringUtil.toString(text));
	}

	/**
	 * Subclasses implement this to lazily create the children when they are first needed.
	 * May return null if the node has no children.
	 */
	public abstract List<TreeNode> createChildren();
}
