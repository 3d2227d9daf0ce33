/*
 * Client-side tree widget that keeps a list of selected node keys and shows it on its TreeNode
 * children, as checkbox values or the SELECTED style. Mouse down remembers the node under the
 * pointer, and a later click or focus selects it. Enter or Space selects the focused node.
 * selectNode builds the new key list from the multi-select mode and the shift and ctrl flags, then
 * hands it to setSelectedKeys. setSelectedKeys restyles the nodes, marks the change for
 * getUpdatedProperties and may fire selection or action events. The focused node, the anchor node
 * and the modifier flags are shared between the event callbacks and selectNode.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Tree extends com.google.gwt.user.client.ui.Tree implements IComponent, Updatable, CloseHandler<TreeItem>,
    OpenHandler<TreeItem>, SelectionHandler<TreeItem>, AttachEvent.Handler, Scheduler.ScheduledCommand, Focusable,
    HasDragText
{
  /**
   * Keys of the selected nodes, or null before any selection is set; setSelectedKeys replaces the
   * list rather than editing it, so the old list can still be compared with the new one.
   */
  private List<String> _selectedKeys;
  /**
   * Set when the selection changes and cleared by getUpdatedProperties, so each change is reported
   * once.
   */
  private boolean _updated;
  private boolean _hasFocus;
  /**
   * Node carrying the FOCUS style; cleared by clearNodesIfRemoved when that node is removed.
   */
  private TreeNode _focusedNode;
  /**
   * Anchor for shift range selection; set by every setSelectedKeys call.
   */
  private TreeNode _lastNodeSelected;
  private boolean _multipleSelect;
  private boolean _updateSelectedNodeOnSelection;
  private String _collapsedDescription;
  private String _expandedDescription;
  private Element _treeRoleElement;
  /**
   * The shift and ctrl states are captured at mouse down or key down and read later by the click,
   * focus and selection paths.
   */
  private boolean _shift;
  private boolean _ctrl;
  private EventSupport _eventSupport = new EventSupport();
  /**
   * Key waiting to be scrolled into view; it is kept until getNode can find a rendered node for
   * it.
   */
  private String _keyToScrollTo;
  /**
   * Node pressed on mouse down, held until the following click or focus event selects it.
   */
  private TreeNode _nodeToSelect;
  /**
   * True only around the Enter or Space call to selectNode, so setSelectedKeys can fire
   * ACTION_PERFORMED when the selection does not change.
   */
  private boolean _selectionDueToKeyDown;
  /**
   * Gate for scrollIfNecessary; turned off when the 'more' node is picked and back on when another
   * node is selected.
   */
  private boolean _scrollTo = true;
  private String _dragText;

  Tree(ComponentValues values)
  {
    WidgetUtil.setRole(this, "tree");

    // The first child element is the element that carries the tree role; its id is the component
    // id, "_" and the upper-cased tag name, e.g. "t1" with a DIV child gives "t1_DIV".
    _treeRoleElement = getElement().getFirstChildElement();
    _treeRoleElement.setId(values.getId() + "_" + _treeRoleElement.getTagName().toUpperCase());

    setAnimationEnabled(false);
    // The tree handles its own attach, open, close and selection events.
    addAttachHandler(this);
    addCloseHandler(this);
    addOpenHandler(this);
    addSelectionHandler(this);
    setScrollOnSelectEnabled(true);

    // This catches focus, blur and mouse up events
    sinkEvents(Event.ONFOCUS | Event.ONBLUR | Event.ONMOUSEUP);

    // The "expanded" and "collapsed" texts are stored here and read by nodes through the two
    // description getters.
    Map<String, Value> textStrings = values.getMap(Property.TEXT_STRINGS);
    _expandedDescription = ValueUtil.getString(textStrings.get("expanded"));
    _collapsedDescription = ValueUtil.getString(textStrings.get("collapsed"));
  }

  @Override
  public String getID()
  {
    return getElement().getId();
  }

  @Override
  public void set(Property property, Value value)
  {
    // This test is separate from the chain below, so ALTERNATIVE_TEXT is stored as drag text and
    // then also reaches WidgetUtil.set in the final else.
    if (property == Property.ALTERNATIVE_TEXT)
    {
      _dragText = ValueUtil.getString(value);
    }
    if (property == Property.MULTIPLE_SELECT)
    {
      _multipleSelect = ValueUtil.getBoolean(value);
    }
    else if (property == Property.SELECTED_KEYS)
    {
      List<String> selectedKeys = new ArrayList<String>();

      // A null list leaves selectedKeys empty, which deselects every node.
      List<Value> list = ValueUtil.getList(value);
      if (list != null)
      {
        for (Value key : list)
        {
          selectedKeys.add(ValueUtil.getString(key));
        }
      }
      // The anchor is kept, and false means no selection-changed event is fired; _updated is still
      // set if the keys differ.
      setSelectedKeys(selectedKeys, _lastNodeSelected, false);
      _keyToScrollTo = null;
      if (!selectedKeys.isEmpty())
      {
        // when a value is selected programmatically, set a flag so that the
        // next time that node is actually rendered, it will scroll into view
        _keyToScrollTo = selectedKeys.get(0);
        // Only the first key is scrolled to; if its node is not rendered yet, _keyToScrollTo stays
        // set for a later scrollIfNecessary call.
        scrollIfNecessary();
      }
    }
    else
    {
      WidgetUtil.set(this, property, value);
    }
  }
  
  void allowScrollTo(boolean value)
  {
    _scrollTo = value;
  }

  void scrollIfNecessary()
  {
    // Both a pending key and the _scrollTo gate are needed; the key is cleared only once its node
    // is found.
    if (_keyToScrollTo != null && _scrollTo) {
      TreeNode node = getNode(_keyToScrollTo);
      if (node != null) {
        _keyToScrollTo = null;
        scrollTo(node);
      }
    }
  }
  
  private void scrollTo(TreeNode node) 
  {
    // If the tree is in a scroll panel, manually scroll so as to not overfill
    
    Widget parent = this.getParent();
    ScrollPanel scroll = null;
    // Finds the nearest ScrollPanel ancestor; with none, the browser's own scrollIntoView is used.
    for (; parent != null; parent = parent.getParent()) {
      if (parent instanceof ScrollPanel) {
        scroll = (ScrollPanel)parent;
        break;
      }
    }
   
    if (scroll == null) {
      node.getElement().scrollIntoView();
    }
    else
    {
      // Scroll only so as to entirely reveal node
      int currentScroll = scroll.getVerticalScrollPosition();
      int scrollBottom = scroll.getOffsetHeight() + currentScroll;
      int nodeOffsetTop = node.getElement().getOffsetTop();
  
      // Scrolls only when the node's top is outside the visible band, then puts that top at the
      // top of the view; with position 100 and height 300 (band 100..400), a node at 450 scrolls
      // to 450 and a node at 250 does nothing.
      if (nodeOffsetTop > scrollBottom || nodeOffsetTop < currentScroll) {
        int newPosition = nodeOffsetTop;
        scroll.setVerticalScrollPosition(newPosition);
      }     
    }
  }

  @Override
  public List<IComponent> getComponents()
  {
    return getComponents(false);
  }

  @Override
  public List<IComponent> getComponents(boolean recursive)
  {
    // Top-level items in order; with recursive set, each item's descendants follow right after it,
    // giving a depth-first order.
    List<IComponent> components = new ArrayList<IComponent>();
    int numItems = getItemCount();
    for (int i = 0; i < numItems; i++)
    {
      TreeNode item = (TreeNode)getItem(i);
      components.add(item);
      if (recursive)
      {
        components.addAll(item.getComponents(true));
      }
    }
    return components;
  }

  private void updateOwns()
  {
    // Builds aria-owns from the treeitem element ids of the top-level nodes, separated by spaces,
    // e.g. "a b c"; add and remove call this so the list follows the items.
    StringBuffer owns = new StringBuffer();
    int numItems = getItemCount();
    for (int i = 0; i < numItems; i++)
    {
      if (i > 0)
      {
        owns.append(' ');
      }
      TreeNode node = (TreeNode)getItem(i);
      owns.append(node.getTreeItemRoleElement().getId());
    }
    WidgetUtil.setAttribute(_treeRoleElement, "aria-owns", owns.toString());
  }

  private TreeNode getNode(String key)
  {
    int numItems = getItemCount();
    // Searches the subtree of each top-level node in turn and returns the first match; null when
    // no rendered node has the key.
    for (int i = 0; i < numItems; i++)
    {
      TreeItem item = getItem(i);
      if (item instanceof TreeNode)
      {
        TreeNode node = (TreeNode)item;
        TreeNode theNode = node.getNode(key);
        if (theNode != null)
        {
          return theNode;
        }
      }
    }
    return null;
  }

  @Override
  public void add(IComponent component, int index)
  {
    // Whether there is any content in this tree before adding node
    boolean hadChildren = getItemCount() > 0;
    
    TreeNode node = (TreeNode)component;
    // An index of -1 appends; any other value inserts at that position.
    if (index == -1)
    {
      addItem(node);
    }
    else
    {
      insertItem(index, node);
    }
    node.setParent(this);

    // If this is the first contents for the tree, update
    // the children's state with any necessary markers.
    if (!hadChildren)
    {
      updateExpandCollapseIcons();
    }

    updateOwns();
  }

  @Override
  public void remove(String id)
  {
    // An unknown id removes nothing, but aria-owns is still rebuilt.
    IComponent component = WidgetUtil.getComponent(this, id);
    if (component != null)
    {
      removeItem((TreeNode)component);
      clearNodesIfRemoved((TreeNode)component);
    }
    updateOwns();
  }

  /**
   * Drops the focus and anchor references when they equal the removed node, so later focus or
   * shift selection does not use it.
   */
  protected void clearNodesIfRemoved(TreeNode treeNode)
  {
    if (treeNode == null)
    {
      return;
    }
    if (_focusedNode != null && _focusedNode.equals(treeNode))
    {
      _focusedNode = null;
    }
    if (_lastNodeSelected != null && _lastNodeSelected.equals(treeNode))
    {
      _lastNodeSelected = null;
    }
  }

  @Override
  public void onOpen(OpenEvent<TreeItem> e)
  {
    TreeNode node = (TreeNode)e.getTarget();
    node.setExpanded(true);
    // NODE_EXPANDED is fired only on a node's first expansion; later openings only update its
    // expanded state.
    if (!node.hasFiredNodeExpanded())
    {
      WidgetUtil.fireEvent(new ComponentEvent(this, EventType.NODE_EXPANDED, ValueUtil.toValue(node.getKey())));
      node.setFiredNodeExpanded(true);
    }
  }

  @Override
  public void onClose(CloseEvent<TreeItem> e)
  {
    TreeNode node = (TreeNode)e.getTarget();
    node.setExpanded(false);
  }

  @Override
  public void onSelection(SelectionEvent<TreeItem> e)
  {
    try
    {
      // Moves the FOCUS style to the item GWT has just selected.
      TreeNode node = (TreeNode)e.getSelectedItem();
      setFocus(node);
      if (_updateSelectedNodeOnSelection)
      {
        selectNode(node, _shift, _ctrl);
        _updateSelectedNodeOnSelection = false;
      }
    }
    catch (Throwable t)
    {
      // ignored
    }
  }

  /**
   * Checkbox nodes show selection through the checkbox value, which is changed only when it
   * differs; other nodes use the SELECTED style. A null node, meaning the key is not rendered, is
   * ignored.
   */
  void setSelected(TreeNode node, boolean selected)
  {
    if (node == null)
    {
      return;
    }
    Widget w = node.getWidget();
    if (selected)
    {
      if (w instanceof CheckBox)
      {
        CheckBox cbx = (CheckBox)w;
        if (!cbx.getValue())
        {
          cbx.setValue(true);
        }
      }
      else
      {
        // Selecting any node other than the 'more' node turns scrolling back on.
        if (!node.isMoreNode())
        {
          allowScrollTo(true);
        }

        node.addStyleName("SELECTED");
      }
    }
    else
    {
      if (w instanceof CheckBox)
      {
        CheckBox cbx = (CheckBox)w;
        if (cbx.getValue())
        {
          cbx.setValue(false);
        }
      }
      else
      {
        node.removeStyleName("SELECTED");
      }
    }
  }

  /**
   * Deselects the old keys missing from the new list, then selects every new key. Lists are
   * compared by their string form, so [a, b] against [b, a] counts as a change. If nothing changed
   * and the call came from Enter or Space, ACTION_PERFORMED is fired instead: "[a]" to "[a]" fires
   * the action on the anchor.
   */
  private void setSelectedKeys(List<String> selectedKeys, TreeNode lastNodeSelected, boolean fireSelectionChanged)
  {
    String oldSelection = "" + _selectedKeys;
    if (_selectedKeys != null)
    {
      for (String key : _selectedKeys)
      {
        if (selectedKeys == null || !selectedKeys.contains(key))
        {
          // Deselect keys that are no longer part of the selection
          setSelected(getNode(key), false);
        }
      }
    }
    _selectedKeys = selectedKeys;
    _lastNodeSelected = lastNodeSelected;
    if (_selectedKeys != null)
    {
      for (String key : _selectedKeys)
      {
        setSelected(getNode(key), true);
      }
    }
    String newSelection = "" + _selectedKeys;
    if (!oldSelection.equals(newSelection))
    {
      // Marks the change for getUpdatedProperties whether or not an event is fired.
      _updated = true;
      String lastNodeSelectedId = null;
      if (_lastNodeSelected != null)
      {
        lastNodeSelectedId = _lastNodeSelected.getID();
      }
      if (fireSelectionChanged)
      {
        WidgetUtil.fireSelectionChanged(this, lastNodeSelectedId);
      }
    }
    else if (_lastNodeSelected != null && _selectionDueToKeyDown && isEnabled(EventType.ACTION_PERFORMED))
    {
      WidgetUtil.fireActionPerformed(this, _lastNodeSelected.getID());
    }
  }

  /**
   * Index-based list operations are not supported by this component and throw.
   */
  @Override
  public void add(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void remove(Property property, int index)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    _eventSupport.setEventEnabled(eventType, enabled);
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    // SELECTION_CHANGED and VALUE_CHANGED act as one: if either is enabled, both report true.
    switch (eventType)
    {
      case SELECTION_CHANGED:
      case VALUE_CHANGED:
        return _eventSupport.isEnabled(EventType.SELECTION_CHANGED) || _eventSupport.isEnabled(EventType.VALUE_CHANGED);
      default:
        return _eventSupport.isEnabled(eventType);
    }
  }

  @Override
  public void onAttachOrDetach(AttachEvent e)
  {
    // Icons are refreshed on attach only, not on detach.
    if (e.isAttached())
    {
      updateExpandCollapseIcons();
    }
  }

  private void updateExpandCollapseIcons()
  {
    for (IComponent c : getComponents())
    {
      ((TreeNode)c).updateExpandCollapseIcons();
    }
  }

  @Override
  public void put(Property property, String key, Value value)
  {
    // aria-label is also copied to the inner tree-role element, and is still passed on to
    // WidgetUtil.put.
    if (property == Property.ATTRIBUTES && key.equals("aria-label"))
    {
      WidgetUtil.setAttribute(_treeRoleElement, "aria-label", ValueUtil.getString(value));
    }
    WidgetUtil.put(this, property, key, value);
  }

  @Override
  public void remove(Property property, String key)
  {
    WidgetUtil.remove(this, property, key);
  }

  @Override
  public void execute()
  {
    // Run as a scheduled command; refreshes the expand and collapse icons of the top-level nodes.
    updateExpandCollapseIcons();
  }

  @Override
  public Object getOriginalValue(Property property)
  {
    // Nothing to do here - the tree is a special case
    return null;
  }

  @Override
  public void setOriginalValue(Property property, Value value)
  {
    // Nothing to do here - the tree is a special case
  }

  @SuppressWarnings("boxing")
  @Override
  public Map<Property, Value> getUpdatedProperties()
  {
    // Reports only SELECTED_KEYS, once per change: the first call after a change returns the map
    // and the next returns null.
    if (_updated)
    {
      Map<Property, Value> updatedProperties = new HashMap<Property, Value>();

      Value currentValue = ValueUtil.toValue(_selectedKeys);
      updatedProperties.put(Property.SELECTED_KEYS, currentValue);

      _updated = false;

      return updatedProperties;
    }
    else
    {
      return null;
    }
  }

  @Override
  public Object getCurrentValue()
  {
    return _selectedKeys;
  }

  @Override
  public void restoreValue(Object value)
  {
    set(Property.SELECTED_KEYS, ValueUtil.toValue(value));
  }

  boolean isSelected(TreeNode node)
  {
    return _selectedKeys != null && _selectedKeys.contains(node.getKey());
  }

  @Override
  public boolean hasFocus()
  {
    return _hasFocus;
  }

  @Override
  public void setFocus()
  {
    setFocus(true);
  }

  @Override
  public void setFocus(boolean focus)
  {
    super.setFocus(focus);
  }

  @Override
  public void removeFocus()
  {
    setFocus(false);
  }

  @Override
  public boolean canReceiveFocusRightNow()
  {
    return WidgetUtil.canReceiveFocusRightNow(this);
  }

  @Override
  public void setFocusEnabled(boolean enabled)
  {
    // Tab index 0 puts the tree in the tab order; -2 takes it out.
    setTabIndex(enabled ? 0 : -2);
  }

  private void onBlur()
  {
    _hasFocus = false;
    WidgetUtil.onBlur(this);
    if (_focusedNode != null)
    {
      // Only the tree-level focus flag and the style are cleared; _focusedNode is kept and
      // restored on the next focus.
      _focusedNode.removeStyleName("FOCUS");
    }
  }

  private void onFocus()
  {
    _hasFocus = true;
    WidgetUtil.onFocus(this);
    // The node pressed before focus arrived is selected with the modifiers captured at mouse down.
    if (_nodeToSelect != null)
    {
      // Select the node that was pressed before the tree received focus
      TreeNode nodeToSelect = _nodeToSelect;
      _nodeToSelect = null;
      selectNode(nodeToSelect, _shift, _ctrl);
    }
    if (_focusedNode == null && getItemCount() > 0)
    {
      if (_selectedKeys != null && !_selectedKeys.isEmpty())
      {
        // Focuses the first selected key that has a rendered node; if keys exist but none are
        // rendered, nothing is focused.
        for (String key : _selectedKeys)
        {
          TreeNode node = getNode(key);
          if (node != null)
          {
            setFocus(node);
            return;
          }
        }
        return;
      }
      // If no focused node, focus on the beginning of the tree.
      setSelectedItem(getItem(0), true);
    }
    else if (_focusedNode != null)
    {
      setFocus(_focusedNode);
    }
  }

  @SuppressWarnings("boxing")
  @Override
  public void onBrowserEvent(Event e)
  {
    switch (e.getTypeInt())
    {
      // Focus returns without the base handler; every other handled case falls through to it at
      // the end.
      case Event.ONFOCUS:
      {
        onFocus();
        return;
      }
      case Event.ONBLUR:
      {
        onBlur();
        break;
      }
      case Event.ONCLICK:
      {
        if (_nodeToSelect != null)
        {
          // Select the node remembered on mouse down, then clear it so that
          // a later click does not reuse a stale node.
          selectNode(_nodeToSelect, _shift, _ctrl);
          // Set state back to null
          _nodeToSelect = null;
        }
        break;
      }
      case Event.ONMOUSEDOWN:
      {
        // Cleared on every press, so a press on the image or on a checkbox node leaves nothing
        // pending.
        _nodeToSelect = null;
        _shift = e.getShiftKey();
        _ctrl = e.getCtrlKey();
        if (DOM.eventGetTarget(e).getTagName().equalsIgnoreCase("img"))
        {
          // Nothing should be done when the open/close image is clicked.
          e.preventDefault();
          break;
        }
        Element element = Element.as(e.getEventTarget());
        // Maps the pressed DOM element to its TreeNode; null when it is not inside a node.
        TreeNode node = getNode(element);
        if (node != null && node.hasCheckbox())
        {
          // Nodes with a checkbox are not remembered for selection here
          break;
        }
        _nodeToSelect = node;
        break;
      }
      case Event.ONKEYDOWN:
      {
        switch (e.getKeyCode())
        {
          case KeyCodes.KEY_ENTER:
          case KeyCodes.KEY_SPACE:
          {
            if (_focusedNode != null)
            {
              _shift = e.getShiftKey();
              _ctrl = e.getCtrlKey();
              // We need to preventDefault to override the TreeNode onclick,
              // otherwise we end up continually toggling in and out of selected.
              e.preventDefault();
              // The flag is set only for this call, so only keyboard selection can turn an
              // unchanged selection into an action.
              _selectionDueToKeyDown = true;
              selectNode(_focusedNode, e.getShiftKey(), e.getCtrlKey());
              _selectionDueToKeyDown = false;
              return;
            }
            else
            {
              // Continue with the standard key behavior.
              super.onBrowserEvent(e);
              return;
            }
          }
          default:
          {
            super.onBrowserEvent(e);
            return;
          }
        }
      }
    }
    super.onBrowserEvent(e);
  }

  /**
   * Walks up from the element to the tree's own element, comparing each level with the elements of
   * all descendant components. A match on a TreeNode returns it. A match on another component
   * searches its ancestors for an id starting with "TREE_NODE" and returns the component with that
   * id, or null.
   */
  private TreeNode getNode(Element e)
  {
    List<IComponent> components = getComponents(true);
    if (components != null)
    {
      while (e != null && e != getElement())
      {
        for (IComponent c : components)
        {
          if (((UIObject)c).getElement() == e)
          {
            if (c instanceof TreeNode)
            {
              // The click occurred on the node text
              return (TreeNode)c;
            }
            else
            {
              // The click occurred on the label instead of the node.
              // Traverse up to find the tree node.
              e = e.getParentElement();
              while (e != null)
              {
                if (e.getId() != null && e.getId().startsWith("TREE_NODE"))
                {
                  for (IComponent c2 : components)
                  {
                    if (c2.getID().equals(e.getId()))
                    {
                      return (TreeNode)c2;
                    }
                  }
                }
                e = e.getParentElement();
              }
              return null;
            }
          }
        }
        e = e.getParentElement();
      }
    }
    return null;
  }

  /**
   * Focuses the tree and the node, builds the new key list and passes it to setSelectedKeys with
   * this node as the new anchor.
   */
  protected void selectNode(final TreeNode node, boolean shift, boolean ctrl)
  {
    // Make sure the tree itself has focus
    if (!_hasFocus)
    {
      setFocus();
    }
    setFocus(node);

    final List<String> selectedKeys = new ArrayList<String>();

    if (!ctrl)
    {
      // A checkbox node acts as if ctrl were held, so the click toggles that node and keeps the
      // rest of the selection.
      if (node.getWidget() instanceof CheckBox)
      {
        ctrl = true;
      }
    }

    if (_multipleSelect)
    {
      // With ctrl, the new list starts from the current selection; otherwise it starts empty.
      if (ctrl && _selectedKeys != null)
      {
        selectedKeys.addAll(_selectedKeys);
      }

      if (shift && _lastNodeSelected != null)
      {
        // Range selection goes by screen position: with the anchor at top 100 and the clicked node
        // at 40, every node whose top lies in 40..100 is added.
        int lowestTop = Math.min(node.getElement().getAbsoluteTop(), _lastNodeSelected.getElement().getAbsoluteTop());
        int highestTop = Math.max(node.getElement().getAbsoluteTop(), _lastNodeSelected.getElement().getAbsoluteTop());
        for (IComponent c : getComponents(true))
        {
          if (c instanceof TreeNode)
          {
            int top = ((TreeNode)c).getElement().getAbsoluteTop();
            if (top >= lowestTop)
            {
              if (top <= highestTop)
              {
                String key = ((TreeNode)c).getKey();
                if (!selectedKeys.contains(key))
                {
                  selectedKeys.add(key);
                }
              }
            }
          }
        }
      }
      else
      {
        String key = node.getKey();
        boolean wasSelected = _selectedKeys != null && _selectedKeys.contains(key);
        // Ctrl on an already selected key removes it; in all other cases the key is added, and
        // without ctrl the list then holds only this key.
        if (wasSelected && ctrl)
        {
          selectedKeys.remove(key);
        }
        else
        {
          selectedKeys.add(key);
        }
      }
    }
    else
    {
      selectedKeys.add(node.getKey());
    }

    if (node.isMoreNode())
    {
      // we just clicked on the 'more' node, don't scroll
      allowScrollTo(false);
    }

    // The event fires only if SELECTION_CHANGED or VALUE_CHANGED is enabled.
    setSelectedKeys(selectedKeys, node, isEnabled(EventType.SELECTION_CHANGED));
  }

  private void setFocus(TreeNode node)
  {
    // Moves the FOCUS style from the old node to the new one.
    if (_focusedNode != node)
    {
      if (_focusedNode != null)
      {
        _focusedNode.removeStyleName("FOCUS");
      }
    }
    _focusedNode = node;
    if (_focusedNode != null)
    {
      _focusedNode.addStyleName("FOCUS");
      // Syncs GWT's selected item; this fires onSelection, which calls back here, but the check
      // then finds the item already selected and stops the loop.
      if (getSelectedItem() != _focusedNode)
      {
        setSelectedItem(node);
      }
    }
  }

  TreeNode getFocusedNode()
  {
    return _focusedNode;
  }

  String getExpandedDescription()
  {
    return _expandedDescription;
  }

  String getCollapsedDescription()
  {
    return _collapsedDescription;
  }

  @Override
  public Element getFocusableElement()
  {
    // Returns the same inner element that carries the tree role.
    return getElement().getFirstChildElement();
  }

  @Override
  public boolean fireValueChangedOnFocusLost()
  {
    return false;
  }

  @Override
  public boolean fireValueChangedOnFocusLostIfNull()
  {
    return false;
  }

  @Override
  public String getDragText()
  {
    return _dragText;
  }

  /**
   * Order of choice: the explicit alternative text, then a count message when more than one key is
   * selected (3 keys gives X_SELECTIONS with "3"), then the widget's text, then ONE_SELECTION.
   */
  String getDragText(Widget w)
  {
    if (_dragText != null)
    {
      return _dragText;
    }
    if (_selectedKeys != null && _selectedKeys.size() > 1)
    {
      return ClientMessage.X_SELECTIONS.args("" + _selectedKeys.size()).translate();
    }
    else if (w instanceof HasText)
    {
      return ((HasText)w).getText();
    }
    else
    {
      return ClientMessage.ONE_SELECTION.translate();
    }
  }
}
