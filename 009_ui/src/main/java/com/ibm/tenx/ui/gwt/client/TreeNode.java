/*
 * A GWT tree item that wraps one server-described component and keeps its DOM's expand/collapse
 * visuals and ARIA attributes in step with the node's state. The constructor builds the wrapped
 * widget through createWidget, strips keyboard focus from it and gives an empty non-leaf node a
 * hidden placeholder child. It then defers updateExpandCollapseIcons until after construction.
 * Later property pushes arrive through set, child nodes through add and remove, and the owning
 * Tree reaches every descendant through the recursive setParent. The gap between _expanded and
 * _originalExpanded is the dirty state that getUpdatedProperties reports and then clears.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements ScheduledCommand so the constructor can hand itself to scheduleDeferred, and
 * Updatable to report the expanded state.
 */
class TreeNode extends TreeItem implements IComponent, Scheduler.ScheduledCommand, Updatable, HasDragText {

  //The Tree containing this node
  private Tree _tree;

  //The key associated with the data for the tree node
  private String _key;

  //Track whether we've already fired this node as expanded or not
  private boolean _firedNodeExpanded;

  //A placeholder item for the tree in the event that the node being created is not a Leaf
  //but has no children yet. The placeholder will be removed once a child is actually added
  private TreeItem _placeholder;

  /**
   * Set from Property.ICON and shown while the node is not expanded; _expandedIcon below comes
   * from Property.ALTERNATE_ICON.
   */
  private String _collapsedIcon;
  private String _expandedIcon;
  /**
   * Baseline for change reporting: set from pushed EXPANDED values and reset each time
   * getUpdatedProperties reports a change.
   */
  private boolean _originalExpanded;
  /**
   * Expansion flag used for icons and aria-expanded, kept apart from GWT's own open state and
   * changed through setExpanded, add and remove.
   */
  private boolean _expanded;
  /**
   * Element directly enclosing the wrapped widget; it carries role treeitem and the aria-expanded,
   * aria-selected, aria-labelledby and aria-owns attributes.
   */
  private Element _treeItemRoleElement;

  /**
   * Field initializers run after super(...), so getWidget already returns the widget built by
   * createWidget in the constructor.
   */
  private IComponent _child = (IComponent) getWidget();
  /**
   * Created lazily for a non-Button child with an icon; once it exists, the node's widget is a
   * wrapper panel holding this panel followed by _child.
   */
  private FlowPanel _iconPanel;

  private boolean _isMore;

  private String _dragText;

  TreeNode(ComponentValues values) {
    // createWidget must be static because it runs inside the super call, before any field of this
    // node is set.
    super(createWidget((ComponentValues) values.getValue(Property.COMPONENT)));
    listenIfCheckBox();

    WidgetUtil.setRole(this, "presentation");
    WidgetUtil.setRole((UIObject) _child, "presentation");

    // Taken once here and reused by every later ARIA update, so it must be read before any wrapper
    // panel is introduced.
    _treeItemRoleElement = ((UIObject) _child).getElement().getParentElement();
    WidgetUtil.setRole(_treeItemRoleElement, "treeitem");

    _key = values.getString(Property.KEY);

    // A non-leaf node with no children gets an invisible child item so that the node has a child
    // count; add removes it when a real child arrives.
    if (!values.getBoolean(Property.LEAF)) {
      ArrayList<Value> components = values.getList(Property.COMPONENTS);
      if (components == null || components.isEmpty()) {
        FlowPanel fp = new FlowPanel();
        fp.setVisible(false);
        _placeholder = addItem(fp);
      }
    }

    _expanded = values.getBoolean(Property.EXPANDED, Boolean.valueOf(false));
    _originalExpanded = _expanded;
    if (_expanded) {
      // The second argument false opens the node without firing open events.
      setState(true, false);
    }
    // Icons and ARIA are computed later through execute, once this constructor has returned.
    Scheduler.get().scheduleDeferred(this);
  }

  Element getTreeItemRoleElement() {
    return _treeItemRoleElement;
  }

  /**
   * Builds the component and turns off focus on it, or, for a panel, on each focusable descendant.
   * Icon buttons inside a panel whose class contains HighVolumeTreeNodeFilterPanel keep their
   * focus. A panel without an element raises RuntimeException.
   */
  private static Widget createWidget(ComponentValues values) {
    IComponent c = ComponentFactory.getInstance().createIComponent(values);
    if (c instanceof Focusable) {
      ((Focusable) c).setFocusEnabled(false);
    } else if (c instanceof Panel) {
      Element element = WidgetUtil.getElement(c);
      if (element == null) {
        throw new RuntimeException();
      }
      String elementClass = element.getAttribute("class").toString();
      List<IComponent> children = c.getComponents(true);
      if (children != null) {
        for (IComponent child : children) {
          if (child instanceof Focusable) {
            Element focusable = ((Focusable) child).getFocusableElement();
            String childClassName = focusable.getAttribute("class").toString();
            // Plain substring tests: a class attribute such as "a ICON_BUTTON b" matches the first
            // check.
            if (childClassName.indexOf("ICON_BUTTON") != -1
                && elementClass.indexOf("HighVolumeTreeNodeFilterPanel") != -1) {
              continue;
            }
            ((Focusable) child).setFocusEnabled(false);
          }
        }
      }
    }
    return (Widget) c;
  }

  @Override
  public String getID() {
    return getElement().getId();
  }

  String getKey() {
    return _key;
  }

  public void set(Property property, Value value) {
    if (property == Property.ALTERNATE_ICON) {
      // Icons are redrawn only when the name actually changes, as with ICON below.
      if (!WidgetUtil.equals(_expandedIcon, ValueUtil.getString(value))) {
        _expandedIcon = ValueUtil.getString(value);
        updateExpandCollapseIcons();
      }
    } else if (property == Property.ALTERNATIVE_TEXT) {
      _dragText = ValueUtil.getString(value);
    } else if (property == Property.COMPONENT) {
      // Swapping the component keeps any icon panel: the new child replaces the old one inside the
      // wrapper; otherwise it becomes the item's widget directly. A checkbox listener is attached
      // to the new child.
      Widget oldChild = (Widget) _child;
      _child = (IComponent) createWidget((ComponentValues) value);
      listenIfCheckBox();
      if (_iconPanel != null) {
        FlowPanel widgetWrapper = (FlowPanel) _iconPanel.getParent();
        widgetWrapper.remove(oldChild);
        widgetWrapper.add((Widget) _child);
      } else {
        setWidget((Widget) _child);
      }
    } else if (property == Property.EXPANDED) {
      // Applied only when it differs from GWT's open state; the pushed value becomes the baseline
      // for change reporting.
      if (getState() != ValueUtil.getBoolean(value)) {
        _originalExpanded = ValueUtil.getBoolean(value);
        setState(_originalExpanded);
      }
    } else if (property == Property.ICON) {
      if (!WidgetUtil.equals(_collapsedIcon, ValueUtil.getString(value))) {
        _collapsedIcon = ValueUtil.getString(value);
        updateExpandCollapseIcons();
      }
    } else if (property == Property.TYPE) {
      _isMore = "MORE".equals(ValueUtil.getString(value));
    } else {
      WidgetUtil.set(this, property, value);
    }
  }

  /**
   * Attaches to the checkbox found by getCheckBox, so ticking it selects this node through the
   * Tree. It runs each time a child component is built.
   */
  private void listenIfCheckBox() {
    CheckBox cbx = getCheckBox();
    if (cbx != null) {
      cbx.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
        @Override
        public void onValueChange(ValueChangeEvent<Boolean> e) {
          doCheckBoxChanged();
        }
      });
    }
  }

  @Override
  public List<IComponent> getComponents() {
    return getComponents(false);
  }

  /**
   * Order is the wrapped component, then its descendants when recursive, then each child TreeNode
   * followed by its own components. Non-TreeNode items such as the placeholder are skipped.
   */
  @Override
  public List<IComponent> getComponents(boolean recursive) {
    List<IComponent> components = new ArrayList<IComponent>();
    components.add(_child);
    if (recursive) {
      List<IComponent> childComponents = _child.getComponents(true);
      if (childComponents != null) {
        components.addAll(childComponents);
      }
    }
    int numChildren = getChildCount();
    for (int i = 0; i < numChildren; i++) {
      TreeItem item = getChild(i);
      if (item instanceof TreeNode) {
        TreeNode child = (TreeNode) item;
        components.add(child);
        if (recursive) {
          List<IComponent> childComponents = child.getComponents(true);
          if (childComponents != null) {
            components.addAll(childComponents);
          }
        }
      }
    }
    return components;
  }

  @Override
  public void add(IComponent component, int index) {
    // Read before the placeholder is removed, so a placeholder counts as a child; icons are
    // refreshed below only when the node had no items at all.
    boolean hadChildren = getChildCount() > 0;
    // The placeholder must go first, or it would stay as an extra child beside the real one.
    if (_placeholder != null) {
      removeItem(_placeholder);
      _placeholder = null;
    }
    // Index -1 appends and re-opens an expanded node without firing events; any other index
    // inserts at that position. The component must be a TreeNode.
    if (index == -1) {
      addItem((TreeNode) component);
      if (_expanded) {
        setState(true, false);
      }
    } else {
      insertItem(index, (TreeNode) component);
    }
    // _tree stays null until setParent runs; nodes added before then receive the tree when
    // setParent recurses.
    if (_tree != null) {
      ((TreeNode) component).setParent(_tree);
      _tree.scrollIfNecessary();
    }
    if (!hadChildren) {
      updateExpandCollapseIcons();
    }
  }

  private void doCheckBoxChanged() {
    Tree tree = (Tree) getTree();
    tree.selectNode(this, false, true);
  }

  @Override
  public void remove(String id) {
    IComponent component = WidgetUtil.getComponent(this, id);
    if (component != null) {
      removeItem((TreeNode) component);
      _tree.clearNodesIfRemoved((TreeNode) component);
      // Removing the last child resets the expanded flag before the redraw.
      if (_expanded && getChildCount() == 0) {
        _expanded = false;
      }
      updateExpandCollapseIcons();
    }
  }

  boolean hasFiredNodeExpanded() {
    return _firedNodeExpanded;
  }

  void setFiredNodeExpanded(boolean firedNodeExpanded) {
    _firedNodeExpanded = firedNodeExpanded;
  }

  @Override
  public void add(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void remove(Property property, int index) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(Property property, int index, Value value) {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setEventEnabled(EventType eventType, boolean enabled) {
    //This is not currently handled, but it should be implemented if that changes
  }

  @Override
  public boolean isEnabled(EventType eventType) {
    //This is not currently handled, but it should be implemented if that changes
    return false;
  }

  boolean isMoreNode() {
    return _isMore;
  }

  /**
   * Redraws only on a real change to the flag.
   */
  void setExpanded(boolean expanded) {
    if (_expanded != expanded) {
      _expanded = expanded;
      updateExpandCollapseIcons();
    }
  }

  /**
   * Refreshes the node's DOM from _expanded, the icons and the child count. It sets the ARIA
   * states, the icon, the accessible name, the expander image and the group/owns relationship, in
   * that order.
   */
  void updateExpandCollapseIcons() {
    if (_child == null) {
      return;
    }

    _treeItemRoleElement.setAttribute("aria-expanded", "" + _expanded);
    _treeItemRoleElement.setAttribute("aria-selected", "" + isSelected());

    // A Button child shows the state icon itself; any other child gets a separate icon panel, and
    // only once an icon is defined.
    if (_child instanceof Button) {
      if (_expanded) {
        ((Button) _child).setIcon(_expandedIcon);
      } else {
        ((Button) _child).setIcon(_collapsedIcon);
      }
    } else if (_expandedIcon != null || _collapsedIcon != null) {
      if (_iconPanel == null) {
        FlowPanel widgetWrapper = new FlowPanel();
        setWidget(widgetWrapper);

        _iconPanel = new FlowPanel();
        widgetWrapper.add(_iconPanel);

        widgetWrapper.add((Widget) _child);
      }

      // The style is "TREE_NODE_ICON " plus the icon for the current state. For example, with only
      // a collapsed icon "folder", a collapsed node gets class "TREE_NODE_ICON folder", and an
      // expanded one hides the panel.
      if (_expanded) {
        if (_expandedIcon == null) {
          _iconPanel.setStyleName("");
          _iconPanel.setVisible(false);
        } else {
          _iconPanel.setStyleName("TREE_NODE_ICON " + _expandedIcon);
          _iconPanel.setVisible(true);
        }
      } else if (_collapsedIcon == null) {
        _iconPanel.setStyleName("");
        _iconPanel.setVisible(false);
      } else {
        _iconPanel.setStyleName("TREE_NODE_ICON " + _collapsedIcon);
        _iconPanel.setVisible(true);
      }
    }

    if (_child instanceof Button && ((Button) _child).getTextElement() != null) {
      WidgetUtil.setAttribute(
          _treeItemRoleElement, "aria-labelledby", ((Button) _child).getTextElement().getId());
    } else {
      //What do we want the accessible name to be? We need some name mapped to an ID,
      //so we'll get the root element (the children usually are trees or panels) that has an ID
      //Note that we should not get the children in this case as per aria-labelledby,
      //if the element labelled has children, the name should not be computed from them
      WidgetUtil.setAttribute(
          _treeItemRoleElement, "aria-labelledby", ((UIObject) _child).getElement().getId());
    }

    //Now we need to find the img used by GWT to support expansion and set its alt text
    //so it has clearer text, based on whether the node is expanded or collapsed
    Element parent = _treeItemRoleElement.getParentElement();
    Element root = getElement();

    // Walks up from the treeitem element toward the node root, stops at the first tr, and treats
    // an img as the first child of its first cell as the expander. If no tr lies below the root,
    // the image is left untouched.
    while (parent != root) {
      if (parent.getTagName().equalsIgnoreCase("tr")) {
        Element tr = parent;

        Element td = tr.getFirstChildElement();
        if (td != null) {
          Element img = td.getFirstChildElement();
          if (img != null && img.getNodeName().equalsIgnoreCase("img")) {
            img.getStyle().clearProperty("background");

            if (_expanded) {
              img.setClassName("node-expanded");
              img.setAttribute("alt", _tree.getExpandedDescription());
            } else {
              img.setClassName("node-collapsed");
              img.setAttribute("alt", _tree.getCollapsedDescription());
            }

            // The expander stays hidden while there are no child items; the placeholder counts as
            // one.
            if (getChildCount() == 0) {
              img.getStyle().setVisibility(Style.Visibility.HIDDEN);
            } else {
              img.getStyle().clearVisibility();
            }
          }
        }
        break;
      }
      parent = parent.getParentElement();
    }

    // Without children the root's first element becomes the treeitem and aria-owns is cleared.
    // With children, that element becomes presentation and the following children container
    // becomes a labelled group owned by the treeitem element.
    if (getChildCount() == 0) {
      Element treeItem = root.getFirstChildElement();
      WidgetUtil.setRole(treeItem, "treeitem");
      WidgetUtil.setAttribute(_treeItemRoleElement, "aria-owns", (String) null);
    } else {
      Element table = root.getFirstChildElement();
      WidgetUtil.setRole(table, "presentation");

      Element childrenDiv = table.getNextSiblingElement();
      // An id is assigned only if missing, for example "N1_CHILDREN" for a node with id "N1", so
      // aria-owns has something to point to.
      if (childrenDiv.getId() == null || childrenDiv.getId().equals("")) {
        childrenDiv.setId(getID() + "_CHILDREN");
      }

      WidgetUtil.setRole(childrenDiv, "group");
      WidgetUtil.setAttribute(childrenDiv, "aria-labelledby", getElement().getId());
      WidgetUtil.setAttribute(_treeItemRoleElement, "aria-owns", childrenDiv.getId());
    }

  }

  @Override
  public void put(Property property, String key, Value value) {
    WidgetUtil.put(this, property, key, value);
  }

  @Override
  public void remove(Property property, String key) {
    WidgetUtil.remove(this, property, key);
  }

  /**
   * Runs once, deferred from the constructor.
   */
  @Override
  public void execute() {
    updateExpandCollapseIcons();
  }

  /**
   * EXPANDED is the only property tracked; any other returns null, and setOriginalValue ignores
   * it.
   */
  @Override
  public Object getOriginalValue(Property property) {
    if (property == Property.EXPANDED) {
      return _originalExpanded;
    }
    return null;
  }

  @Override
  public void setOriginalValue(Property property, Value value) {
    if (property == Property.EXPANDED) {
      _originalExpanded = ValueUtil.getBoolean(value);
    }
  }

  /**
   * Returns null when nothing changed; otherwise returns a one-entry EXPANDED map and moves the
   * baseline. For example, after expanding, the first call returns {EXPANDED=true} and a second
   * call returns null.
   */
  @Override
  public Map<Property, Value> getUpdatedProperties() {
    if (_expanded == _originalExpanded) {
      return null;
    }

    HashMap<Property, Value> updatedProperties = new HashMap<Property, Value>();
    updatedProperties.put(Property.EXPANDED, new BooleanValue(_expanded));
    _originalExpanded = _expanded;
    return updatedProperties;
  }

  @Override
  public Object getCurrentValue() {
    return _expanded;
  }

  @Override
  public void restoreValue(Object value) {
    // nothing
  }

  /*
   * Finds the first node which has the same key as the node to find
   */
  TreeNode getNode(String key) {
    // Depth-first pre-order search; key must be non-null, and the first match wins.
    if (key.equals(_key)) {
      return this;
    }
    int numChildren = getChildCount();
    for (int i = 0; i < numChildren; i++) {
      TreeItem item = getChild(i);
      TreeNode child;
      if (item instanceof TreeNode) {
        child = (TreeNode) item;
        TreeNode theNode = child.getNode(key);
        if (theNode != null) {
          return theNode;
        }
      }

    }

    return null;
  }

  /*
   * Once a tree has been created, the top level nodes will have a tree assigned to them
   * and set their parent accordingly. Then all children in turn will set their parent
   * until all nodes beneath the top null tree node have a parent of the given tree
   */
  void setParent(Tree tree) {
    this._tree = tree;

    if (tree.isSelected(this)) {
      tree.setSelected(this, true);
    }

    updateExpandCollapseIcons();

    int numChildren = getChildCount();
    for (int i = 0; i < numChildren; i++) {
      TreeItem item = getChild(i);
      TreeNode child;
      if (item instanceof TreeNode) {
        child = (TreeNode) item;
        child.setParent(_tree);
      }
    }
  }

  @Override
  public void setSelected(boolean selected) {
    // aria-selected is updated here too, so it matches GWT's selection state.
    super.setSelected(selected);
    _treeItemRoleElement.setAttribute("aria-selected", "" + isSelected());
  }

  @Override
  public void setStyleName(String style) {
    super.setStyleName(style);
  }

  @Override
  public void addStyleName(String style) {
    super.addStyleName(style);
  }

  @Override
  public void removeStyleName(String style) {
    super.removeStyleName(style);
  }

  protected com.google.gwt.user.client.ui.Focusable getFocusable() {
    return null;
  }

  @Override
  public boolean fireValueChangedOnFocusLost() {
    return false;
  }

  @Override
  public boolean fireValueChangedOnFocusLostIfNull() {
    return false;
  }

  protected boolean hasCheckbox() {
    return getCheckBox() != null;
  }

  /**
   * Returns the child itself if it is a CheckBox, otherwise the first CheckBox among its recursive
   * components; returns null when there is none or no child.
   */
  private CheckBox getCheckBox() {
    CheckBox cbx = null;
    if (_child != null) {
      if (_child instanceof CheckBox) {
        cbx = (CheckBox) _child;
      } else {
        List<IComponent> children = _child.getComponents(true);
        if (children != null) {

          for (int i = 0, maxSize = children.size(); i < maxSize; i++) {
            IComponent c = children.get(i);
            if (c instanceof CheckBox) {
              cbx = (CheckBox) c;
              break;
            }
          }
        }
      }
    }
    return cbx;
  }

  @Override
  public String getDragText() {
    return _dragText;
  }
}
