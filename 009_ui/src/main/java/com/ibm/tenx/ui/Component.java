package com.ibm.tenx.ui;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.log.Logger;
import com.ibm.tenx.core.util.GenericsUtil;
import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.app.Module;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ComponentRepositionedEvent;
import com.ibm.tenx.ui.event.ComponentRepositionedListener;
import com.ibm.tenx.ui.event.DragEvent;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.DragOverEvent;
import com.ibm.tenx.ui.event.DragOverListener;
import com.ibm.tenx.ui.event.DropEvent;
import com.ibm.tenx.ui.event.DropListener;
import com.ibm.tenx.ui.event.EventListener;
import com.ibm.tenx.ui.event.EventUtil;
import com.ibm.tenx.ui.event.FocusEvent;
import com.ibm.tenx.ui.event.FocusListener;
import com.ibm.tenx.ui.event.MessageEvent;
import com.ibm.tenx.ui.event.MessageListener;
import com.ibm.tenx.ui.event.RightClickEvent;
import com.ibm.tenx.ui.event.RightClickListener;
import com.ibm.tenx.ui.event.SelectionEvent;
import com.ibm.tenx.ui.event.SelectionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.command.FireEventCommand;
import com.ibm.tenx.ui.gwt.shared.command.PlayEffectCommand;
import com.ibm.tenx.ui.gwt.shared.command.ScrollCommand;
import com.ibm.tenx.ui.gwt.shared.command.SetPropertyCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentAdd;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentRemove;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.event.ElementAdd;
import com.ibm.tenx.ui.gwt.shared.event.ElementPut;
import com.ibm.tenx.ui.gwt.shared.event.ElementRemove;
import com.ibm.tenx.ui.gwt.shared.event.ElementUpdate;
import com.ibm.tenx.ui.gwt.shared.event.InvokeMethodResult;
import com.ibm.tenx.ui.gwt.shared.property.HashMapProperty;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Cursor;
import com.ibm.tenx.ui.misc.DropTargetFeedback;
import com.ibm.tenx.ui.misc.EffectTechnique;
import com.ibm.tenx.ui.misc.EffectType;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.ExtentType;
import com.ibm.tenx.ui.misc.Font;
import com.ibm.tenx.ui.misc.HasContent;
import com.ibm.tenx.ui.misc.HasPropertyListeners;
import com.ibm.tenx.ui.misc.Overflow;
import com.ibm.tenx.ui.misc.Position;
import com.ibm.tenx.ui.misc.Script;
import com.ibm.tenx.ui.misc.StyleBuffer;
import com.ibm.tenx.ui.misc.TextDirection;
import com.ibm.tenx.ui.page.Page;
import com.ibm.tenx.ui.page.StyleSheet;
import com.ibm.tenx.ui.tab.TabPanel;
import com.ibm.tenx.ui.table.InternalTable;
import com.ibm.tenx.ui.table.Table;
import com.ibm.tenx.ui.table.TableRow;
import com.ibm.tenx.ui.tree.TreeNode;
import com.ibm.tenx.ui.util.ValueUtil;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Component is the base of all UI objects and defines the common functionality
 * that all UI objects share.
 */
public abstract class Component
    implements HasPropertyListeners, Serializable
{
  /**
   * ARIA attributes that can be set on a component.
   */
  public static enum AriaAttribute
  {
    /**
     * A state of toggle-button which indicates the checked or unchecked state.
     */
    CHECKED, 

    /**
     * ID of the component with additional information related to the content.
     */
    DESCRIBEDBY,

    /**
     * A state of a focusable element or aria-disabled parent element that
     * indicates that it is not editable, focusable, or operable.
     */
    DISABLED,
    
    /**
     * Element that would be displayed on mouse over.
     */
    HASPOPUP,

    /**
     * A state property of expanded and collapsed elements that reflects
     * whether the element, or another grouping element it controls, is
     * currently visible or hidden.
     */
    HIDDEN,

    /**
     * A property of an element that indicates the entered value does not
     * conform to the format expected by the application.
     */
    INVALID,

    /**
     * A label for elements with a label that is visible on the screen.
     */
    LABEL, 

    /**
     * ID of the component used to describe it.
     */
    LABELLEDBY,

    /**
     * A property of the element that indicates that an update will occur to
     * the current region. The situations that cause updates are (example:
     * error messages).
     */
    LIVE,

    /**
     * A property of selectable grid cell or rows within a treegrid that
     * indicates whether a cell or row is selectable or not.
     */
    MULTISELECTABLE,

    /**
     * A property of a sortable column header that indicates the column is
     * sorted.
     */
    SELECTED,
  
    /**
     * A minimum value for range widgets (widget that allows user to select
     * from a range of values, like some of the HTML5 form controls).
     */
    VALUEMIN,
    
    /**
     * A maximum value for range widgets.
     */
    VALUEMAX,
    
    /**
     * A current value for range widgets.
     */
    VALUENOW;
  }
  
  /**
   * ARIA roles that can be set on a component.
   */
  public static enum AriaRole
  {
    /**
     * A context message that is important and which requires an immediate
     * response but does not require that the user interacts with the message.
     */
    ALERT, 

    /**
     * A language-independent token that describes the role of the dialog
     * window within an application.
     */
    ALERTDIALOG,
    
    /**
     * An area of the document that consists of one or more somehow
     * related focusable elements.
     */
    APPLICATION, 

    /**
     * A type of region of the document that may be read as a separate document
     * or may contain a collection of nested regions.
     */
    DOCUMENT,

    /**
     * A content that forms a self-contained composition in a
     * document, page, or site or that can be used for syndication purposes,
     * and that is intended to be indexed and read by search engines and RSS
     * readers.
     */
    ARTICLE,

    /**
     * A role for the title of the document, typically located within a page
     * header.
     */
    BANNER,

    /**
     * A clickable element that triggers an action.
     */
    BUTTON,

    /**
     * Input that is normally checked or unchecked, cycling between the values
     * on and off.
     */
    CHECKBOX,
    
    /**
     * A header cell for a column
     */
    COLUMNHEADER,
    
    /**
     * A combobox is a composite that contains 2 widgets:
     * 1) a single-select widget element that displays a list of choices
     * 2) a textbox that displays the current choice
     */
    COMBOBOX,
    
    /**
     * A role for a region of the document that contains a group of
     * focusable elements with supplemental content that is still related to
     * the primary content of the document.
     */
    COMPLEMENTARY, 
    
    /**
     * A role for the logical grouping and labeling of a portion of a document
     * or page.
     */
    CONTENTINFO, 

    /**
     * A role for a descriptive word, phrase or sentence; typically associated
     * with specific term.
     */
    DEFINITION, 
    
    /**
     * An application window that is separate from the rest of the page.
     */
    DIALOG,

    /**
     * A role represents a list with references to resources which could be,
     * among others, the table of contents, an index, a directory of authors,
     * or contributors that are part of a collection of documents.
     */
    DIRECTORY,

    /**
     * A container of inputs which are related to the same task or goal.
     */
    FORM, 

    /**
     * A role that animates the part of the document that consists of one or
     * more cells in which the user can enter and edit data. This role is used
     * where two or more cells can be navigated independently.
     */
    GRID, 

    /**
     * A role for a cell of a tabular container that may not be focusable.
     */
    GRIDCELL, 

    /**
     * A set of user interface elements that make up a purposeful unit of the
     * application.
     */
    GROUP, 
    
    /**
     * A role for an element with a header that can be used to navigate. There
     * may be multiple heading elements in a web page. Authors must use proper
     * characters to specify the level of hierarchy in a web page.
     */
    HEADING, 

    /**
     * An object representing a graphic. This role may be used when the image
     * itself does not convey semantic meaning.
     */
    IMG, 

    /**
     * An interactive reference to a resource.
     */
    LINK, 

    /**
     * An ordered group of items. List role should contain only listitem
     * children.
     */
    LIST, 
    
    /**
     * A role that allows for user selection of a selectable item in a
     * list of items.
     */
    LISTBOX, 

    /**
     * An item in a list that has a list as parent and a group as child.
     */
    LISTITEM, 

    /**
     * A region where new information is added in a meaningful order.
     */
    LOG, 

    /**
     * A role for the main content of a document. Each document should have
     * only one main region.
     */
    MAIN, 

    /**
     * A region where non-essential information changes frequently.
     */
    MARQUEE, 

    /**
     * A role of showing the mathematical notations and needs to be rendered
     * separately from the surrounding text.
     */
    MATH, 

    /**
     * A role that represents a group of commands presented to the user as menu.
     */
    MENU,

    /**
     * A presentation of menu commands.
     */
    MENUBAR,

    /**
     * A command that provide access to context menus from widgets like toolbar.
     */
    MENUITEM,

    /**
     * A menu item that can be checked or unchecked.
     */
    MENUITEMCHECKBOX,

    /**
     * An input equivalent to a radio button where the group of menu items
     * display current selection among all the selections.
     */
    MENUITEMRADIO,

    /**
     * Contains links for easy navigation.
     */
    NAVIGATION,

    /**
     * A section with content related to specific point within the document.
     */
    NOTE, 

    /**
     *  A selectable element in a listbox.
     */
    OPTION,

    /**
     * A role that removes an implicit or application-assigned role from an
     * element and interprets the element simply as part of the object.
     */
    PRESENTATION,

    /**
     * A role for progress bar, which is a widget showing a long-running task
     * or operation the progress of.
     */
    PROGRESSBAR, 

    /**
     * A checkable input that is grouped with other radio buttons.
     */
    RADIO, 

    /**
     * A group of radio buttons.
     */
    RADIOGROUP, 

    /**
     * A perceivable section containing content that is not already covered by
     * any of the other defined landmark roles.
     */
    REGION, 

    /**
     * A single row of cells within a tabular container.
     */
    ROW, 

    /**
     * A set of rows that are related.
     */
    ROWGROUP, 

    /**
     * Defining cells that represent the context for a set of cells in the row.
     */
    ROWHEADER, 

    /**
     * A passive element that represents a range of values, with one value
     * representing the current value of the scrollbar.
     */
    SCROLLBAR,

    /**
     * A perceivable section containing content that allows the user to search 
     * through some interactible elements. 
     */
    SEARCH,

    /**
     * A divider that helps to separate and distinguish content in groups of
     * content.
     */
    SEPARATOR, 

    /**
     * The corresponding user interface for an input type.
     */
    SLIDER, 

    /**
     * An input for input of values which supports increment and decrement of
     * values.
     */
    SPINBUTTON, 

    /**
     * An area of a page containing output related to long running task status.
     */
    STATUS, 

    /**
     * A grouping reference to tabpanel.
     */
    TAB, 

    /**
     * A list of tabs.
     */
    TABLIST, 

    /**
     * A sub-container for the resource displayed when a tab is selected.
     */
    TABPANEL, 

    /**
     * An input for single line of text.
     */
    TEXTBOX, 

    /**
     * A role which represents an element that is continuously updated with
     * number of seconds that have elapsed.
     */
    TIMER, 

    /**
     * A collection of commonly-used function buttons or controls placed in a 
     * container designed for presentation as a grouped set of elements.
     */
    TOOLBAR,
    
    /**
     * A context-sensitive popup groups of options associated with an object.
     */
    TOOLTIP,

    /**
     * A listed control that allows a user to select one or more items.
     */
    TREE, 

    /**
     * A composite grid whose rows can be expanded or collapsed in the same
     * manner as treeitem elements in a tree.
     */
    TREEGRID, 

    /**
     * An item is presented in a set and either multiple items are displayed at
     * the same time for selection.
     */
    TREEITEM;
  }

  public static final long EFFECT_SPEED = 350;
  protected static final boolean s_unitTestMode = com.ibm.tenx.core.System.isUnitTestMode();
  protected static long s_lastId = 0;

  public static long getNextId()
  {
    if (s_unitTestMode) {
      if (Page.currentPageSet() == false) {
        return s_lastId++;
      } else {
        return Page.currentPage().getNextComponentId();
      }
    } else {
      return s_lastId++;
    }
  }

  private static final Logger s_log = Logger.getLogger(Component.class);

  private Map<EventType, List<EventListener>> _listenersByEventType;

  private boolean _managed;

  protected Component _parent;

  private Map<Property, Object> _properties;

  private boolean _requiresScrollPanel;

  private boolean _requiresMargin;

  private boolean _canReceiveFocus;

  private transient List<ComponentUpdate> _updates;

  private boolean _optimizeUpdates;

  private Integer _renderedHeight;

  private Integer _renderedLeft;

  private Integer _renderedTop;

  private Integer _renderedWidth;

  private String _name;

  private transient Object _creator;

  /**
   * Construct a component with a unique id.
   */
  protected Component()
  {
    this(true);
  }

  /**
   * Construct a component, optionally initializing the id.
   * @param initId boolean to initialize the id
   */
  protected Component(boolean initId)
  {
    _properties = new HashMap<Property, Object>();
    _requiresScrollPanel = true;
    _requiresMargin = true;

    if (initId) {
      initId();
    }
  }

  /**
   * Adds a listener to the component that gets invoked when the rendered dom
   * element is repositioned.
   * @param l The listener
   */
  public void addRepositionedListener(ComponentRepositionedListener l)
  {
    addListener(EventType.COMPONENT_REPOSITIONED, l);
  }

  /**
   * Removes a component repositioned listener.
   * @param l The listener
   */
  public void removeRepositionedListener(ComponentRepositionedListener l)
  {
    removeListener(EventType.COMPONENT_REPOSITIONED, l);
  }

  /**
   * Adds a drag listener to the component.
   *
   * @param l The listener
   */
  public void addDragListener(DragListener l)
  {
    addListener(EventType.DRAG_STARTED, l);
    addListener(EventType.DRAG_STOPPED, l);
  }

  /**
   * Adds a drag-over listener to the component.
   * @param l The listener
   */
  public void addDragOverListener(DragOverListener l)
  {
    addListener(EventType.DRAG_OVER, l);
  }

  /**
   * Adds a listener that is invoked when a dragged component is dropped on
   * this component.
   * @param l drop listener.
   */
  public void addDropListener(DropListener l)
  {
    addListener(EventType.COMPONENT_DROPPED, l);
  }

  public void setDropTargetFeedback(DropTargetFeedback dropTargetFeedback)
  {
    set(Property.DROP_TARGET_FEEDBACK, dropTargetFeedback);
  }

  public DropTargetFeedback getDropTargetFeedback()
  {
    return (DropTargetFeedback) get(Property.DROP_TARGET_FEEDBACK);
  }

  /**
   * Adds an element to the values for a particular property, assuming the
   * property is global and not keyed
   * @param property The property
   * @param element The element
   */
  public void addElement(Property property, Object element)
  {
    addElement(property, element, -1);
  }

  /**
   * Adds an element to the values for a particular property at a specific
   * index, assuming the property is global and not keyed
   * @param property The property
   * @param element The element
   * @param index The index
   */
  public void addElement(Property property, Object element, int index)
  {
    addElement(property, element, index, true);
  }

  /**
   * Adds an element to the values for a particular property at a specific
   * index, assuming the property is global and not keyed
   * @param property The property
   * @param element The element
   * @param index The index
   * @param trackChanges boolean to track updates
   */
  protected void addElement(Property property, Object element, int index,
      boolean trackChanges)
  {
    List<Object> list = GenericsUtil.createParameterizedList(getList(property),
        false);
    if (list == null) {
      list = new ArrayList<Object>();
      _properties.put(property, list);
    }

    if (index == 0 && list.isEmpty()) {
      index = -1; // adding at index 0 of an empty list is an append
    }

    if (index != -1 && property == Property.COMPONENTS
        && !supportsAddingComponentAtAnyIndex()) {
      throw new BaseRuntimeException(getType()
          + " only supports adding components at the end (requested index was "
          + index + ")");
    }

    if (property == Property.COMPONENTS) {
      if (element == null) {
        throw new NullPointerException("Attempt to add a null component to "
            + this + "!");
      }

      if (!(element instanceof Component)) {
        throw new BaseRuntimeException("Expecting a component for "
            + Property.COMPONENTS + " (got a " + element.getClass().getName()
            + ")");
      }

      Component child = (Component) element;

      if (child.getParent() == this) {
        if (child instanceof TreeNode || child instanceof TableRow) {
          // Tree nodes and table rows may be added again to the same parent.
        } else {
          s_log.warn("Attempt to add child " + element + " to " + this
              + " but child already belongs to " + this + "!");
          return;
        }
      } else {
        child.setParent(this);
      }
    }

    if (index == -1) {
      list.add(element);
    } else {
      list.add(index, element);
    }

    if (_managed) {
      if (trackChanges && Page.shouldTrackChanges()) {
        if (property == Property.COMPONENTS && element instanceof Component) {
          addUpdate(new ComponentAdd(getId(), ((Component) element).getId(),
              index));
        } else if (property == Property.COMMANDS
            && element instanceof ComponentCommand) {
          addUpdate((ComponentCommand) element);
        } else {
          addUpdate(new ElementAdd(getId(), property, index, ValueUtil
              .toValue(element)));
        }
      } else {
        if (property == Property.COMPONENTS && element instanceof Component) {
          // the children of a managed component are managed as well
          ((Component) element).setManaged(true);
        }
      }
    }

  }

  /**
   * Adds a listener to the component.
   * @param eventType The type of event
   * @param l The listener
   */
  protected void addListener(EventType eventType, EventListener l)
  {
    switch (eventType) {
    case DRAG_STARTED:
    case DRAG_STOPPED:
      // set the draggable property if it is not already set
      if (getBoolean(Property.DRAGGABLE) == false) {
        set(Property.DRAGGABLE, true);
      }
      break;
    default:
      break;
    }

    if (_listenersByEventType == null) {
      _listenersByEventType = new HashMap<EventType, List<EventListener>>();
    }

    List<EventListener> listeners = _listenersByEventType.get(eventType);
    if (listeners == null) {
      listeners = new ArrayList<EventListener>();
      _listenersByEventType.put(eventType, listeners);
    }

    if (listeners.isEmpty()) {
      enableEvent(eventType);
    }

    if (!listeners.contains(l)) {
      listeners.add(l);
    }
  }

  /**
   * Adds a focus listener to a component and ensures the component emits focus
   * events.
   */
  public void addFocusListener(FocusListener l)
  {
    addListener(EventType.FOCUS_CHANGED, l);
  }

  public void addPropertyListener(PropertyListener l)
  {
    addListener(EventType.PROPERTY_CHANGED, l);
  }

  public void addRightClickListener(RightClickListener l)
  {
    addListener(EventType.RIGHT_BUTTON_CLICKED, l);
  }

  /**
   * Add a style to this component.
   * @param style The style.
   */
  public void addStyle(String style)
  {
    getStyleBuffer().addStyle(style);
  }

  public void addStyle(Style style)
  {
    addStyle(style.name());
  }

  /**
   * Adds the Update
   * @param update The update
   */
  protected synchronized void addUpdate(ComponentUpdate update)
  {
    if (_updates == null) {
      _updates = new ArrayList<ComponentUpdate>();
    }
    _updates.add(update);
  }

  /**
   * Clears the style.
   */
  public void clearStyle()
  {
    set(Property.STYLE, null);
  }

  /**
   * Disables the event type.
   * @param eventType The event type
   */
  public void disableEvent(EventType eventType)
  {
    removeElement(Property.ENABLED_EVENTS, eventType.name());
  }

  /**
   * Enables the event type.
   * @param eventType The event type
   */
  public void enableEvent(EventType eventType)
  {
    if (isEnabled(eventType) == false) {
      addElement(Property.ENABLED_EVENTS, eventType.name());
    }
  }

  /**
   * Used to fire an action event to all listeners registered to the component.
   */
  public void fireActionPerformed()
  {
    if (hasListeners(EventType.ACTION_PERFORMED) == true) {
      ActionEvent e = new ActionEvent(this);

      for (EventListener l : getListeners(EventType.ACTION_PERFORMED)) {
        ((ActionListener) l).onActionPerformed(e);
      }
    }
  }

  /**
   * @param dragged The component being dragged as part of the drag and drop
   * operation.
   * @param shift True if the shift key is pressed
   * @param ctrl True if the ctrl key is pressed
   * @param droppedLeft The x location where the component is dropped
   * @param droppedTop The y location where the component is dropped
   */
  public void fireComponentDropped(Component dragged, boolean shift,
      boolean ctrl, int droppedLeft, int droppedTop)
  {
    if (hasListeners(EventType.COMPONENT_DROPPED)) {
      DropEvent e = new DropEvent(this, dragged, this, shift, ctrl, droppedLeft,
          droppedTop);

      for (EventListener l : getListeners(EventType.COMPONENT_DROPPED)) {
        ((DropListener) l).onComponentDropped(e);
      }
    }
  }

  /**
   * Fires a drag started event with this component as the dragged one.
   * @param shift True if the shift key is pressed
   * @param ctrl True if the ctrl key is pressed
   */
  public void fireDragStarted(boolean shift, boolean ctrl)
  {
    fireDragStarted(this, shift, ctrl);
  }

  /**
   * Fires a drag started event.
   * @param dragged The component being dragged.
   * @param shift True if the shift key is pressed
   * @param ctrl True if the ctrl key is pressed
   */
  protected void fireDragStarted(Component dragged, boolean shift,
      boolean ctrl)
  {
    if (hasListeners(EventType.DRAG_STARTED)) {
      DragEvent e = new DragEvent(dragged, shift, ctrl);
      for (EventListener l : getListeners(EventType.DRAG_STARTED)) {
        ((DragListener) l).onDragStarted(e);
      }
    }
  }

  protected void fireDragOver(Component dragged, boolean shift,
      boolean ctrl)
  {
    if (hasListeners(EventType.DRAG_OVER)) {
      DragOverEvent e = new DragOverEvent(this, dragged, shift, ctrl);
      for (EventListener l : getListeners(EventType.DRAG_OVER)) {
        ((DragOverListener) l).onDragOver(e);
      }
    }
  }

  /**
   * Fires a drag stopped event with this component as the dragged one.
   */
  public void fireDragStopped()
  {
    fireDragStopped(this);
  }

  /**
   * Fires a drag stopped event.
   * @param dragged The component being dragged.
   */
  protected void fireDragStopped(Component dragged)
  {
    if (hasListeners(EventType.DRAG_STOPPED) == true) {
      DragEvent e = new DragEvent(dragged, false, false);

      for (EventListener l : getListeners(EventType.DRAG_STOPPED)) {
        ((DragListener) l).onDragStopped(e);
      }
    }
  }

  /**
   * Fire a component event.
   * @param e The component event
   */
  public void fireEvent(ComponentEvent e)
  {
    switch (e.getType()) {
    case DRAG_STARTED:
      // if this is an internal part of a tree node, fire the drag
      // starting event on that node instead.
      if (!(this instanceof TreeNode) && getParent() != null
          && getParent() instanceof TreeNode) {
        ((Component) getParent()).fireEvent(e);
        return;
      }

      Component dragged = getDragged(this);

      fireDragStarted(dragged, e.isShiftKeyHeldDown(),
          e.isControlKeyHeldDown());

      break;

    case DRAG_STOPPED:
      // if this is an internal part of a tree node, fire the drag
      // stopping event on that node instead.
      if (!(this instanceof TreeNode) && getParent() != null
          && getParent() instanceof TreeNode) {
        ((Component) getParent()).fireEvent(e);
        return;
      }

      dragged = getDragged(this);

      fireDragStopped(dragged);
      break;

    case COMPONENT_DROPPED:
      // if this is an internal part of a tree node, fire the drop
      // event on that node instead.
      if (!(this instanceof TreeNode) && getParent() != null
          && getParent() instanceof TreeNode) {
        ((Component) getParent()).fireEvent(e);
        return;
      }

      dragged = getDraggedFromDragAndDropEvent(e);

      if (dragged != null) {
        fireComponentDropped(dragged, e.isShiftKeyHeldDown(),
            e.isControlKeyHeldDown(), e.getLeft(), e.getTop());
      }

      break;

    case COMPONENT_REPOSITIONED:
      fireComponentRepositioned();
      break;

    case DRAG_OVER:
      // if this is an internal part of a tree node, fire the drag
      // over event on that node instead.
      if (!(this instanceof TreeNode) && getParent() != null
          && getParent() instanceof TreeNode) {
        ((Component) getParent()).fireEvent(e);
        return;
      }

      dragged = getDraggedFromDragAndDropEvent(e);

      if (dragged != null) {
        fireDragOver(dragged, e.isShiftKeyHeldDown(),
            e.isControlKeyHeldDown());
      }

      break;

    case INVOKE_METHOD:
      invokeMethod(e);
      break;

    case MESSAGE_RECEIVED:
      String message = ((StringValue) e.getEventData()).get();
      fireMessageReceived(message);
      break;

    case RIGHT_BUTTON_CLICKED:
      fireRightButtonClicked();
      break;

    default:
      break;
    }
  }

  private void invokeMethod(ComponentEvent e)
  {
    ArrayList<Value> eventData = ((ArrayListValue) e.getEventData()).get();
    String methodName = ((StringValue) eventData.get(0)).get();
    // only the methods the component exports to the browser can be invoked
    List<?> exported = getList(Property.EXPORTED_METHODS);

    for (Method method : getClass().getMethods()) {
      if (method.getName().equals(methodName) && exported != null && exported.contains(methodName)) {
        Class<?>[] parameterTypes = method.getParameterTypes();
        Object[] args = new Object[parameterTypes.length];
        for (int i = 0; i < parameterTypes.length; i++) {
          Object argValue = toNative(eventData.get(i + 1), parameterTypes[i]);
          args[i] = argValue;
        }

        try {
          Object result = method.invoke(this, args);
          addUpdate(new InvokeMethodResult(getId(), ValueUtil.toValue(result),
              true));
        } catch (Throwable t) {
          s_log.error(t);
          if (t instanceof InvocationTargetException) {
            t = ((InvocationTargetException) t).getTargetException();
          }
          String reason = t.getMessage();
          if (reason == null) {
            reason = t.toString();
          }
          addUpdate(new InvokeMethodResult(getId(), new StringValue(reason),
              false));
        }
        return;
      }
    }

    String error = "No such method: " + methodName;
    s_log.error(error);
    addUpdate(new InvokeMethodResult(getId(), new StringValue(error), false));
  }

  private Object toNative(Value value, Class<?> type)
  {
    if (value == null) {
      return null;
    }

    Object nativeValue = ValueUtil.toNative(value);

    if (type == boolean.class) {
      return ((Boolean) nativeValue).booleanValue();
    } else if (type == Boolean.class) {
      return new Boolean(((Boolean) nativeValue).booleanValue());
    } else if (type == double.class) {
      return ((Number) nativeValue).doubleValue();
    } else if (type == Double.class) {
      return new Double(((Number) nativeValue).doubleValue());
    } else if (type == int.class) {
      return ((Number) nativeValue).intValue();
    } else if (type == Integer.class) {
      return new Integer(((Number) nativeValue).intValue());
    } else if (type == long.class) {
      return ((Number) nativeValue).longValue();
    } else if (type == Long.class) {
      return new Long(((Number) nativeValue).longValue());
    } else if (type == short.class) {
      return ((Number) nativeValue).shortValue();
    } else if (type == Short.class) {
      return new Short(((Number) nativeValue).shortValue());
    } else {
      return nativeValue;
    }
  }

  private Component getDraggedFromDragAndDropEvent(ComponentEvent e)
  {
    Page page = getPage();

    Component dragged = null;
    if (page != null) {
      String draggedId = ((StringValue) e.getEventData()).get();

      dragged = EventUtil.getComponent(page, draggedId);

      if (dragged != null) {
        dragged = getDragged(dragged);
      }
    }
    return dragged;
  }

  private Component getDragged(Component dragged)
  {
    if (dragged instanceof InternalTable) {
      // the table owning the internal table is the one being dragged
      Component parent = dragged.getParent();
      while (parent != null) {
        if (parent instanceof Table) {
          return parent;
        }
        parent = parent.getParent();
      }
    }

    Component parent = dragged.getParent();

    if (parent != null) {
      // reset the parent to the tree node if this
      // component is inside of a tree node.
      if (parent instanceof TreeNode) {
        dragged = parent;
      } else {
        // Check if the parent is a tab panel and if so set the dragged to be
        // the tab corresponding to this component
        while (parent != null) {
          if (parent instanceof TabPanel) {
            HasContent tab = getTab((TabPanel) parent, dragged);
            if (tab != null && tab instanceof Component) {
              dragged = (Component) tab;
            }
            break;
          }

          parent = parent.getParent();
        }
      }
    }
    return dragged;
  }

  private HasContent getTab(TabPanel tabPanel, Component c)
  {
    for (HasContent tab : tabPanel.getTabs()) {
      Component titleComponent = tabPanel.getTitleComponent(tab);

      // Test if c is actually the title component
      if (c == titleComponent) {
        return tab;
      }

      // get the children of the title component and see if one of them is c
      List<Component> children = titleComponent.getComponents(true);
      if (children != null) {
        for (Component child : children) {
          if (child == c) {
            return tab;
          }
        }
      }
    }

    return null;
  }

  protected void firePropertyChanged(Property property, Object key,
      Object oldValue, Object newValue)
  {
    if (hasListeners(EventType.PROPERTY_CHANGED) == true) {
      PropertyEvent e = new PropertyEvent(this, property, key, oldValue,
          newValue);

      for (EventListener l : getListeners(EventType.PROPERTY_CHANGED)) {
        ((PropertyListener) l).onPropertyChanged(e);
      }
    }
  }

  public boolean hasFocus()
  {
    return Page.currentPage().getFocus() == this;
  }

  /**
   * Child classes should then invoke fireFocusLost to notify any listeners
   * registered.
   */
  public void fireFocusLost()
  {
    if (hasListeners(EventType.FOCUS_CHANGED) == true) {
      FocusEvent e = new FocusEvent(this);

      for (EventListener l : getListeners(EventType.FOCUS_CHANGED)) {
        FocusListener fl = (FocusListener) l;
        fl.onFocusLost(e);
      }
    }
  }

  /**
   * Child classes should then invoke fireFocusGained to notify any listeners
   * registered.
   */
  public void fireFocusGained()
  {
    if (hasListeners(EventType.FOCUS_CHANGED) == true) {
      FocusEvent e = new FocusEvent(this);

      for (EventListener l : getListeners(EventType.FOCUS_CHANGED)) {
        FocusListener fl = (FocusListener) l;
        fl.onFocusGained(e);
      }
    }
  }

  /**
   * Used to fire a message given to a component
   * @param message The message
   */
  protected void fireMessageReceived(String message)
  {
    if (hasListeners(EventType.MESSAGE_RECEIVED)) {
      MessageEvent e = new MessageEvent(this, message);

      for (EventListener l : getListeners(EventType.MESSAGE_RECEIVED)) {
        ((MessageListener) l).onMessageReceived(e);
      }
    }
  }

  public void fireRightButtonClicked()
  {
    if (hasListeners(EventType.RIGHT_BUTTON_CLICKED) == true) {
      RightClickEvent re = new RightClickEvent(this);

      for (EventListener l : getListeners(EventType.RIGHT_BUTTON_CLICKED)) {
        ((RightClickListener) l).onRightButtonClicked(re);
      }
    }
  }

  /**
   * Used to fire a value change event to all listeners registered to the
   * component.
   */
  public void fireValueChanged()
  {
    if (hasListeners(EventType.VALUE_CHANGED)) {
      ValueEvent e = new ValueEvent(this);

      for (EventListener l : getListeners(EventType.VALUE_CHANGED)) {
        ((ValueListener) l).onValueChanged(e);
      }
    }
  }

  /**
   * Used to fire a selection changed event to all listeners registered to the
   * component.
   */
  public void fireSelectionChanged()
  {
    if (hasListeners(EventType.SELECTION_CHANGED)) {
      SelectionEvent e = new SelectionEvent(this);

      for (EventListener l : getListeners(EventType.SELECTION_CHANGED)) {
        ((SelectionListener) l).onSelectionChanged(e);
      }
    }
  }
    
  /**
   * Used to fire a repositioned event with the component's left and top.
   */
  public void fireComponentRepositioned()
  {
    if (hasListeners(EventType.COMPONENT_REPOSITIONED)) {
      ComponentRepositionedEvent e = new ComponentRepositionedEvent(this, getLeft(), getTop());

      for (EventListener l : getListeners(EventType.COMPONENT_REPOSITIONED)) {
        ((ComponentRepositionedListener) l).onComponentRepositioned(e);
      }
    }
  }

  /**
   * Fires an external event (useful for communicating with external javascript
   * components.
   * @param name The name of the event
   */
  public void fireExternalEvent(String name)
  {
    fireExternalEvent(name, null);
  }

  /**
   * Fires an external event (useful for communicating with external javascript
   * components.
   * @param name The name of the event
   * @param args The arugments for the event
   */
  public void fireExternalEvent(String name, Map<String, Object> args)
  {
    FireEventCommand cmd = new FireEventCommand(name);

    if (args != null) {
      for (String argName : args.keySet()) {
        cmd.set(argName, ValueUtil.toValue(args.get(argName)));
      }
    }

    queue(cmd);
  }

  /**
   * Sets the focus to this component.
   */
  public void focus()
  {
    Page.currentPage().setFocus(this);
  }

  public Object get(Property property)
  {
    return _properties.get(property);
  }

  public String getAttribute(AriaAttribute attribute)
  {
    return getAttribute("aria-" + attribute.name().toLowerCase());
  }

  public String getAttribute(String name)
  {
    return (String) getElement(Property.ATTRIBUTES, name);
  }

  public Color getBackgroundColor()
  {
    return (Color) get(Property.BACKGROUND_COLOR);
  }

  /**
   * Returns the specified property as a boolean
   * @param property The property
   * @return <code>true</code> if the property is true.
   */
  protected boolean getBoolean(Property property)
  {
    return getBoolean(property, false);
  }

  /**
   * Returns a boolean from property value. If not set, we return the supplied
   * defaultValue.
   * @param property The property
   * @param defaultValue The default value to return if the property value is
   * not set; may be null.
   * @return <code>true</code> if the property is true or <code>null</code>
   */
  protected Boolean getBoolean(Property property, Boolean defaultValue)
  {
    Boolean value = (Boolean) get(property);
    if (value == null) {
      value = defaultValue;
    }
    if (value == null) {
      return null;
    } else {
      return value.booleanValue();
    }
  }

  public Border getBorder()
  {
    return (Border) get(Property.BORDER);
  }

  public Border getBorderBottom()
  {
    return (Border) get(Property.BORDER_BOTTOM);
  }

  public Border getBorderLeft()
  {
    return (Border) get(Property.BORDER_LEFT);
  }

  public Border getBorderRight()
  {
    return (Border) get(Property.BORDER_RIGHT);
  }

  public Border getBorderTop()
  {
    return (Border) get(Property.BORDER_TOP);
  }

  public int getBottom()
  {
    return getInt(Property.BOTTOM);
  }

  public Color getColor()
  {
    return (Color) get(Property.COLOR);
  }

  /**
   * Returns the values of the COMMANDS property.
   * @returns The list of commands currently on the component
   */
  public List<ComponentCommand> getCommands()
  {
    return GenericsUtil.createParameterizedList(getList(Property.COMMANDS),
        false);
  }

  public Component getComponent(String id)
  {
    if (ObjectUtil.equals(getId(), id)) {
      return this;
    }

    for (Property property : _properties.keySet()) {
      Object value = get(property);
      if (value != null) {
        if (value instanceof Component) {
          Component c = ((Component) value).getComponent(id);
          if (c != null) {
            return c;
          }
        } else if (value instanceof List) {
          for (Object element : (List<?>) value) {
            if (element instanceof Component) {
              Component c = ((Component) element).getComponent(id);
              if (c != null) {
                return c;
              }
            }
          }
        } else if (value instanceof Map) {
          for (Object element : ((Map<?, ?>) value).values()) {
            if (element instanceof Component) {
              Component c = ((Component) element).getComponent(id);
              if (c != null) {
                return c;
              }
            }
          }
        }
      }
    }

    return null;
  }

  public List<Component> getComponents()
  {
    return getComponents(false);
  }

  public List<Component> getComponents(boolean recursive)
  {
    List<Component> components = GenericsUtil.createParameterizedList(
        getList(Property.COMPONENTS), false);
    Component component = (Component) get(Property.COMPONENT);
    Component mouseoverPanel = (Component) get(Property.MOUSEOVER_PANEL);
    Component contextMenu = (Component) get(Property.CONTEXT_MENU);
    Component testDriver = (Component) get(Property.TEST_DRIVER);

    if (components != null || component != null || mouseoverPanel != null
        || contextMenu != null || testDriver != null) {

      if (components == null || component != null || mouseoverPanel != null
          || contextMenu != null || testDriver != null) {
        if (components == null) {
          components = new ArrayList<Component>();
        } else {
          components = new ArrayList<Component>(components);
        }

        if (component != null) {
          components.add(component);
        }

        if (mouseoverPanel != null) {
          components.add(mouseoverPanel);
        }

        if (contextMenu != null) {
          components.add(contextMenu);
        }

        if (testDriver != null) {
          components.add(testDriver);
        }
      }
    }

    if (recursive && components != null) {
      List<Component> allComponents = new ArrayList<Component>();
      for (Component child : components) {
        allComponents.add(child);

        List<Component> childComponents = child.getComponents(true);
        if (childComponents != null) {
          allComponents.addAll(childComponents);
        }
      }

      components = allComponents;
    }

    return components;
  }

  public ContextMenu getContextMenu()
  {
    return (ContextMenu) get(Property.CONTEXT_MENU);
  }

  public Cursor getCursor()
  {
    return (Cursor) get(Property.CURSOR);
  }

  protected Object getElement(Property property, Object key)
  {
    Map<?, ?> map = getMap(property);
    if (map == null) {
      return null;
    }
    return map.get(key);
  }

  protected List<EventType> getEnabledEvents()
  {
    List<EventType> enabledEvents = new ArrayList<EventType>();

    List<?> enabledEventNames = getList(Property.ENABLED_EVENTS);

    if (enabledEventNames != null) {
      for (Object name : enabledEventNames) {
        EventType eventType = EventType.valueOf((String) name);

        if (!enabledEvents.contains(eventType)) {
          enabledEvents.add(eventType);
        }
      }
    }

    return enabledEvents;
  }

  @SuppressWarnings("deprecation")
  protected Extent getExtent(Property property)
  {
    Object value = get(property);
    if (value == null) {
      return null;
    } else if (value instanceof Extent) {
      return (Extent) value;
    } else if (value.toString().indexOf("px") != -1) {
      return new Extent(Integer.parseInt(value.toString().substring(0,
          value.toString().indexOf("px"))));
    } else if (value.toString().indexOf("%") != -1) {
      return new Extent(Integer.parseInt(value.toString().substring(0,
          value.toString().indexOf("%"))), ExtentType.PERCENT);
    } else {
      s_log.warn("Unexpected value found for " + property + ": " + value);
      return new Extent(Integer.parseInt(value.toString()));
    }
  }

  public Font getFont()
  {
    return (Font) get(Property.FONT);
  }

  public Extent getHeight()
  {
    return getExtent(Property.HEIGHT);
  }

  /**
   * Returns the rendered height of the dom element.
   * @return The height
   */
  public Integer getRenderedHeight()
  {
    return _renderedHeight;
  }

  public String getId()
  {
    return getString(Property.COMPONENT_ID);
  }

  protected int getInt(Property property)
  {
    Number i = (Number) get(property);

    if (i == null) {
      i = 0;
    }

    return i.intValue();
  }

  protected double getDouble(Property property)
  {
    Number d = (Number) get(property);

    if (d == null) {
      d = 0.0;
    }

    return d.doubleValue();
  }

  public LayoutData getLayoutData()
  {
    return (LayoutData) get(Property.LAYOUT_DATA);
  }

  public int getLeft()
  {
    return getInt(Property.LEFT);
  }

  /**
   * Returns the rendered left offset of the dom element.
   * @return The left offset
   */
  public Integer getRenderedLeft()
  {
    return _renderedLeft;
  }

  public List<?> getList(Property property)
  {
    return (List<?>) get(property);
  }

  public List<EventListener> getListeners(EventType eventType)
  {
    if (_listenersByEventType != null) {
      List<EventListener> listeners = _listenersByEventType.get(eventType);
      if (listeners != null) {
        return new ArrayList<EventListener>(listeners); // return a copy in
        // order to prevent
        // concurrent
        // modification
      }
    }

    // Always return a list even if empty list (rather than null)
    return new ArrayList<EventListener>(0);
  }

  protected long getLong(Property property)
  {
    Long l = (Long) get(property);

    if (l == null) {
      l = 0L;
    }

    return l;
  }

  protected Map<?, ?> getMap(Property property)
  {
    return (Map<?, ?>) get(property);
  }

  public Extent getMarginBottom()
  {
    return getExtent(Property.MARGIN_BOTTOM);
  }

  public Extent getMarginLeft()
  {
    return getExtent(Property.MARGIN_LEFT);
  }

  public Extent getMarginRight()
  {
    return getExtent(Property.MARGIN_RIGHT);
  }

  public Extent getMarginTop()
  {
    return getExtent(Property.MARGIN_TOP);
  }

  public Extent getMaxWidth()
  {
    return getExtent(Property.MAX_WIDTH);
  }

  public Extent getMaxHeight()
  {
    return getExtent(Property.MAX_HEIGHT);
  }

  public Extent getMinWidth()
  {
    return getExtent(Property.MIN_WIDTH);
  }

  public Extent getMinHeight()
  {
    return getExtent(Property.MIN_HEIGHT);
  }

  public PopupPanel getMouseoverPanel()
  {
    return (PopupPanel) get(Property.MOUSEOVER_PANEL);
  }

  public Overflow getOverflow()
  {
    return (Overflow) get(Property.OVERFLOW);
  }

  public Overflow getOverflowX()
  {
    return (Overflow) get(Property.OVERFLOW_X);
  }

  public Overflow getOverflowY()
  {
    return (Overflow) get(Property.OVERFLOW_Y);
  }

  public Extent getPaddingBottom()
  {
    return getExtent(Property.PADDING_BOTTOM);
  }

  public Extent getPaddingLeft()
  {
    return getExtent(Property.PADDING_LEFT);
  }

  public Extent getPaddingRight()
  {
    return getExtent(Property.PADDING_RIGHT);
  }

  public Extent getPaddingTop()
  {
    return getExtent(Property.PADDING_TOP);

  }

  public Page getPage()
  {
    if (this instanceof Page) {
      return (Page) this;
    } else if (_parent != null) {
      return _parent.getPage();
    } else {
      return Page.currentPage();
    }
  }

  public Component getParent()
  {
    return _parent;
  }

  public Position getPosition()
  {
    return (Position) get(Property.POSITION);
  }

  public int getRight()
  {
    return getInt(Property.RIGHT);
  }

  protected String getString(Property property)
  {
    return (String) get(property);
  }

  public String getStyle()
  {
    StyleBuffer sb = (StyleBuffer) get(Property.STYLE);
    if (sb == null) {
      return null;
    } else {
      return sb.toString();
    }
  }

  public StyleBuffer getStyleBuffer()
  {
    StyleBuffer sb = (StyleBuffer) get(Property.STYLE);
    if (sb == null) {
      sb = new StyleBuffer();
      set(Property.STYLE, sb);
    }
    return sb;
  }

  public String getTooltip()
  {
    return getString(Property.TOOLTIP);
  }

  public int getTop()
  {
    return getInt(Property.TOP);
  }

  /**
   * Returns the rendered top pixels value of the dom element.
   * @return
   */
  public Integer getRenderedTop()
  {
    return _renderedTop;
  }

  protected abstract ComponentType getType();

  /**
   * Retrieves the list of ComponentUpdates on this component.
   * @returns The ComponentUpdates
   */
  public synchronized List<ComponentUpdate> getUpdates()
  {
    // Read the value of the style buffer and add an ComponentUpdate,
    // if necessary
    StyleBuffer sb = (StyleBuffer) get(Property.STYLE);
    if (sb != null && sb.hasChanged()) {
      addUpdate(new ComponentUpdate(getId(), Property.STYLE, sb.toValue()));
    }

    if (_updates == null) {
      return null;
    }

    List<ComponentUpdate> updates = _updates;
    _updates = null;
    _properties.remove(Property.COMMANDS);

    if (updates != null) {
      int numUpdates = updates.size();
      ComponentUpdate combinedUpdate = null;

      for (int i = 0; i < numUpdates; i++) {
        ComponentUpdate update = updates.get(i);

        if (update instanceof ComponentAdd) {
          String componentAddedId = ((ComponentAdd) update)
              .getComponentAddedId();
          Component componentAdded = getComponent(componentAddedId);
          if (componentAdded == null) {
            // the added component can't be found, so send an empty label
            s_log.warn(LogMessages.UNABLE_TO_FIND_ADDED_COMPONENT.args(
                componentAddedId, this));
            componentAdded = new Label();
          }
          ((ComponentAdd) update).setComponentAdded(componentAdded.toValues());
        } else if (_optimizeUpdates
            && update.getClass() == ComponentUpdate.class) {
          if (combinedUpdate == null) {
            combinedUpdate = update;
          } else {
            // merge later plain updates into the first one
            combinedUpdate.set(update.getProperty(), update
                .getValue(update.getProperty()));
            updates.remove(i);
            i--;
            numUpdates--;
          }
        }
      }
    }

    return updates;
  }

  /**
   * When turned on, plain property updates are merged into a single update
   * when the updates are retrieved.
   * @param optimizeUpdates
   */
  protected void setOptimizeUpdates(boolean optimizeUpdates)
  {
    _optimizeUpdates = optimizeUpdates;
  }

  public Extent getWidth()
  {
    return getExtent(Property.WIDTH);
  }

  /**
   * Returns the rendered width of the dom element.
   * @return The width
   */
  public Integer getRenderedWidth()
  {
    return _renderedWidth;
  }

  /**
   * Returns true if the specified event type has at least one registered
   * listener.
   * @param eventType The event type.
   * @return true if at least one listener.
   */
  public boolean hasListeners(EventType eventType)
  {
    if (_listenersByEventType == null) {
      return false;
    }
    return !getListeners(eventType).isEmpty();
  }

  protected void initId()
  {
    if (s_unitTestMode) {
      set(Property.COMPONENT_ID, getType().name() + getNextId());
    } else {
      set(Property.COMPONENT_ID, getType().name() + s_lastId++);
    }
  }

  public boolean isEnabled()
  {
    return getBoolean(Property.ENABLED, true).booleanValue();
  }

  public boolean isEnabled(EventType eventType)
  {
    return getEnabledEvents().contains(eventType);
  }

  public boolean isMobile()
  {
    return getPage().isMobile();
  }

  public boolean isMobileDevice()
  {
    return false;
  }

  @Deprecated
  public boolean isMobileApp()
  {
    return false;
  }

  public boolean isSet(Property property)
  {
    if (property == Property.DRAGGABLE) {
      Object value = get(property);
      if (value == null) {
        return false;
      } else {
        return true;
      }
    } else {
      return get(property) != null;
    }
  }

  public boolean isMiscSet(String name)
  {
    return getMisc(name) != null;
  }

  public boolean isShowing()
  {
    Component parent = getParent();

    boolean showing = false;
    if (parent != null) {
      showing = isVisible() && parent.isShowing();

      if (showing && parent instanceof Grid
          && getLayoutData() instanceof CellLayoutData) {
        int row = ((CellLayoutData) getLayoutData()).getRow();
        showing = ((Grid) parent).isVisible(row);
      }
    }

    return showing || Context.currentContext() instanceof Context.TestContext;
  }

  public boolean isVisible()
  {
    return getBoolean(Property.VISIBLE, true);
  }

  public boolean isHidden()
  {
    // Returns true if visibility is "hidden"
    return ObjectUtil.equals(getAttribute("visibility"), "hidden");
  }

  public void putElement(Property property, Object key, Object element)
  {
    putElement(property, key, element, true);
  }

  protected void putElement(Property property, Object key, Object element,
      boolean trackChanges)
  {
    putElement(property, key, element, trackChanges, false);
  }

  protected void putElement(Property property, Object key, Object element,
      boolean trackChanges, boolean force)
  {
    if (element == null && trackChanges
        && (property != Property.ROW_VALUES)) {
      removeElement(property, key, true);
      return;
    }

    @SuppressWarnings("unchecked")
    Map<Object, Object> map = (Map<Object, Object>) getMap(property);
    Object oldValue = null;

    if (map == null) {
      map = new HashMap<Object, Object>();
      _properties.put(property, map);
    } else {
      oldValue = map.get(key);
    }

    if (force || ObjectUtil.equals(oldValue, element) == false) {
      if (property == Property.ROW_VALUES && element instanceof Component) {
        Component c = (Component) element;
        if (c.getParent() == null) {
          c.setParent(this);
        }

        if (_managed && c.isManaged() == false) {
          c.setManaged(true);
          Table table = null;
          if (getParent() instanceof Table) {
            table = (Table) getParent();
          } else if (getParent() instanceof InternalTable) {
            table = ((InternalTable) getParent()).getTable();
          }
          if (table != null && table.shouldCacheRows()
              && this instanceof TableRow) {
            table.cacheCustomComponent((TableRow) this,
                table.getColumn((String) key), (Component) element);
          }
        }
      }

      map.put(key, element);

      if (trackChanges && _managed && Page.shouldTrackChanges()) {
        addUpdate(new ElementPut(getId(), property, "" + key, ValueUtil
            .toValue(element)));
      }

      firePropertyChanged(property, key, oldValue, element);
    }
  }

  /**
   * Queue a command. This tells the client to do something, such as give focus
   * to a component, prompt the user to select a file, display a message, etc.
   * @param cmd The command to queue
   */
  public void queue(ComponentCommand cmd)
  {
    if (cmd.getId() == null) {
      cmd.setId(getId());
    }
    addElement(Property.COMMANDS, cmd);
  }

  protected int getComponentCount()
  {
    List<?> list = getList(Property.COMPONENTS);
    if (list == null) {
      return 0;
    }

    return list.size();
  }

  protected Component getComponent(int index)
  {
    try {
      return getComponents().get(index);
    } catch (NullPointerException e) {
      // Thrown if getComponents() returns null
      throw new ArrayIndexOutOfBoundsException(index);
    }
  }

  /**
   * Removes a particular component from the list.
   * @param c The component.
   */
  protected void remove(Component c)
  {
    removeElement(Property.COMPONENTS, c);
  }

  /**
   * Clears all components from the component.
   */
  protected void removeAll()
  {
    List<Component> components = getComponents();

    if (components != null) {
      components = new ArrayList<Component>(components);

      for (Component c : components) {
        remove(c);
      }
    }
  }

  /**
   * Removes all elements from the specified property.
   */
  protected void removeAll(Property property)
  {
    set(property, null);
  }

  protected void removeAllListeners(EventType eventType)
  {
    if (_listenersByEventType != null) {
      List<EventListener> listeners = _listenersByEventType.get(eventType);

      if (listeners != null) {
        listeners.clear();
      }
    }
  }

  /**
   * Removes a command, without marking the list as dirty.
   * @param cmd The command to remove
   */
  protected void removeCommand(ComponentCommand cmd)
  {
    removeElement(Property.COMMANDS, cmd, false);
  }

  /**
   * Removes a drag listener.
   * @param l The listener
   */
  public void removeDragListener(DragListener l)
  {
    removeListener(EventType.DRAG_STARTED, l);
    removeListener(EventType.DRAG_STOPPED, l);
  }

  /**
   * Removes a drag-over listener.
   * @param l The listener
   */
  public void removeDragOverListener(DragOverListener l)
  {
    removeListener(EventType.DRAG_OVER, l);
  }

  /**
   * Removes a drop listener.
   * @param l The listener
   */
  public void removeDropListener(DropListener l)
  {
    removeListener(EventType.COMPONENT_DROPPED, l);
  }

  public void removeElement(Property property, Object elementOrKey)
  {
    removeElement(property, elementOrKey, true);
  }

  public void removeElement(Property property, Object elementOrKey,
      boolean trackChanges)
  {
    // custom elements are never removed
    if (elementOrKey instanceof CustomElement) {
      return;
    }
    
    if (property == Property.COMPONENTS) {
      if (elementOrKey == null) {
        throw new NullPointerException("Attempt to remove a null component from " + this
            + "!");
      }

      if (!(elementOrKey instanceof Component)) {
        throw new BaseRuntimeException("Expecting a component for "
            + Property.COMPONENTS + " (got a "
            + elementOrKey.getClass().getName() + ")");
      }

      Component child = (Component) elementOrKey;

      if (child.getParent() != null) {
        if (child.getParent() != this) {
          throw new BaseRuntimeException("Attempt to remove " + child
              + " from non-parent: " + this + " (existing parent is "
              + child.getParent() + ")");
        }
        child.setParent(null);
        child.setManaged(false);
      }
    }
    if (property instanceof HashMapProperty) {
      removeElementFromMap(property, (String) elementOrKey, trackChanges);
    } else {
      removeElementFromList(property, elementOrKey, trackChanges);
    }
  }

  private void removeElementFromMap(Property property, String key,
      boolean trackChanges)
  {
    @SuppressWarnings("unchecked")
    Map<Object, Object> map = (Map<Object, Object>) getMap(property);
    if (map == null) {
      return;
    }

    Object oldValue = map.remove(key);

    if (oldValue != null) {
      if (trackChanges && _managed && Page.shouldTrackChanges()) {
        addUpdate(new ElementRemove(getId(), property, key));
      }

      firePropertyChanged(property, key, oldValue, null);
    }
  }

  private void removeElementFromList(Property property, Object element,
      boolean trackChanges)
  {
    List<?> list = getList(property);

    if (list == null) {
      return;
    }

    int index = list.indexOf(element);

    if (index != -1) {
      list.remove(index);

      if (trackChanges && _managed && Page.shouldTrackChanges()) {
        if (property == Property.COMPONENTS && element instanceof Component) {
          String componentIdRemoved = ((Component)element).getId();
          if (element instanceof Composite) {
            componentIdRemoved = ((Composite)element).getCompositeRoot(true).getId();
          }
          addUpdate(new ComponentRemove(getId(), componentIdRemoved));
        } else if (property == Property.DISABLED_ITEMS
            || property == Property.ENABLED_EVENTS) {
          addUpdate(new ElementRemove(getId(), property, (String) element));
        } else if (property == Property.STYLE_SHEETS) {
          addUpdate(new ElementRemove(getId(), property, ((StyleSheet) element)
              .getURL()));
        } else if (property == Property.SCRIPTS) {
          String url = ((Script) element).getURL();
          String script = ((Script) element).getScript();
          if (url != null) {
            addUpdate(new ElementRemove(getId(), property, url));
          } else {
            addUpdate(new ElementRemove(getId(), property, script));
          }
        } else {
          addUpdate(new ElementRemove(getId(), property, index));
        }
      }
    }
  }

  /**
   * Removes this component from parent layout panel. This method is going to
   * delegate the call to the parent component
   */
  public void removeFromParent()
  {
    if (getParent() != null) {
      getParent().remove(this);
    }
  }

  public void removeFromParent(EffectType effectType)
  {
    if (getParent() instanceof Panel) {
      ((Panel) getParent()).remove(this, effectType);
    } else {
      throw new BaseRuntimeException();
    }
  }

  protected void removeListener(EventType eventType, EventListener l)
  {
    if (_listenersByEventType != null) {
      List<EventListener> listeners = _listenersByEventType.get(eventType);
      if (listeners != null) {
        listeners.remove(l);
      }
    }

    if (!hasListeners(eventType)) {
      disableEvent(eventType);
    }
  }

  public void removeFocusListener(FocusListener l)
  {
    removeListener(EventType.FOCUS_CHANGED, l);
  }

  /**
   * Removes a property listener.
   */
  public void removePropertyListener(PropertyListener l)
  {
    removeListener(EventType.PROPERTY_CHANGED, l);
  }

  public void removeRightClickListener(RightClickListener l)
  {
    removeListener(EventType.RIGHT_BUTTON_CLICKED, l);
  }

  /**
   * Removes a style from the component.
   * @param style The style to remove
   */
  public void removeStyle(String style)
  {
    getStyleBuffer().removeStyle(style);
  }

  /**
   * Removes a style from the component.
   * @param style The style to remove
   */
  public void removeStyle(Style style)
  {
    removeStyle(style.name());
  }

  /**
   * Used to denote if the component needs scroll bars, defaults to true.
   * @return true if the component requires scroll bars, false otherwise.
   */
  public boolean requiresScrollPanel()
  {
    return _requiresScrollPanel;
  }

  /**
   * Used to denote if the component requires a margin between each of its
   * children inside a panel parent, defaults to true.
   * @return
   */
  public boolean requiresMargin()
  {
    return _requiresMargin;
  }

  /**
   * Denotes if the component is focusable (via keyboard).
   * @param rightNow only if specified it will determine if the components can
   * receive focus 'right now', i.e., if it is currently showing and enabled
   * and all its ancestors are enabled. 
   * Otherwise the method will return true if it is something that can by
   * default receive focus.
   */
  public boolean canReceiveFocus(boolean rightNow)
  {
    boolean canReceiveFocus = _canReceiveFocus;
    if (canReceiveFocus && rightNow) {
      canReceiveFocus = isShowing() && isEnabled();
      if (canReceiveFocus) {
        Component parent = getParent();
        while (parent != null) {
          if (!parent.isEnabled()) {
            canReceiveFocus = false;
            break;
          }
          parent = parent.getParent();
        }
      }
    }
    return canReceiveFocus;
  }

  protected void setCanReceiveFocus(boolean canReceiveFocus)
  {
    _canReceiveFocus = canReceiveFocus;
  }

  /**
   * Schedules the task on the current page.
   * @param task The task to schedule
   */
  public void schedule(Task task)
  {
    Page.currentPage().schedule(task);
  }

  /**
   * Sets a misc (available for applications to use to cache data)
   * @param name The name
   * @param value The value
   */
  protected void setMisc(String name, Object value)
  {
    putElement(Property.MISC, name, value);
  }

  /**
   * Returns a misc (available for applications to use to cache data)
   * @param name The name
   * @return The value
   */
  protected Object getMisc(String name)
  {
    return getElement(Property.MISC, name);
  }

  protected double getMiscDouble(String name)
  {
    Object value = getMisc(name);
    if (value == null) {
      return 0;
    } else if (value instanceof Double) {
      return (Double) value;
    } else if (value instanceof Number) {
      return ((Number) value).doubleValue();
    } else {
      return Double.parseDouble(StringUtil.toString(value));
    }
  }

  protected int getMiscInt(String name)
  {
    Object value = getMisc(name);
    if (value == null) {
      return 0;
    } else if (value instanceof Integer) {
      return (Integer) value;
    } else if (value instanceof Number) {
      return ((Number) value).intValue();
    } else {
      return Integer.parseInt(StringUtil.toString(value));
    }
  }

  protected boolean getMiscBoolean(String name)
  {
    Object value = getMisc(name);
    if (value == null) {
      return false;
    } else {
      return (Boolean) value;
    }
  }

  protected String getMiscString(String name)
  {
    Object value = getMisc(name);
    if (value == null) {
      return null;
    } else {
      return (String) value;
    }
  }

  public void set(Property property, Object value)
  {
    set(property, value, true);
  }

  /**
   * Sets a property, optionally tracking the change as an update.
   * @param property The property
   * @param newValue The value
   * @param trackChanges boolean to track updates
   */
  public void set(Property property, Object newValue, boolean trackChanges)
  {
    set(property, newValue, trackChanges, false);
  }

  /**
   * @param property The property
   * @param newValue The value
   * @param trackChanges boolean to track updates
   * @param force boolean to force updates
   */
  protected void set(Property property, Object newValue, boolean trackChanges,
      boolean force)
  {
    Object oldValue = _properties.get(property);

    // A map set without tracking changes is applied element by element.
    if (newValue instanceof Map && !trackChanges) {
      Map<String, Object> newProps = (Map<String, Object>) newValue;
      for (String key : newProps.keySet()) {
        putElement(property, key, newProps.get(key), trackChanges);
      }
      return;
    }

    // For these properties the value is a child component, so its parent and
    // managed state are kept in sync.
    if (property == Property.COMPONENT || property == Property.MOUSEOVER_PANEL
        || property == Property.CONTEXT_MENU) {
      if (oldValue != null && oldValue instanceof Component) {
        Component oldChild = (Component) oldValue;
        if (oldChild.getParent() != this) {
          s_log.warn("Attempt to replace " + oldChild + " on " + this
              + " but parent is " + oldChild.getParent() + "!");
        } else {
          oldChild.setParent(null);
          oldChild.setManaged(false);
        }
      }

      if (newValue != null) {
        if (!(newValue instanceof Component)) {
          throw new BaseRuntimeException("Expecting a component for "
              + Property.COMPONENT + " (got a "
              + newValue.getClass().getName() + ")");
        }

        Component newChild = (Component) newValue;
        newChild.setParent(this);
        if (_managed) {
          newChild.setManaged(_managed);
        }
      }
    }

    _properties.put(property, newValue);

    if (force || ObjectUtil.equals(oldValue, newValue) == false) {
      if (trackChanges && _managed && Page.shouldTrackChanges()) {
        addUpdate(new ComponentUpdate(getId(), property, ValueUtil
            .toValue(newValue)));
      }

      firePropertyChanged(property, null, oldValue, newValue);
    }
  }

  public void setAttribute(String name, String value)
  {
    putElement(Property.ATTRIBUTES, name, value);
  }

  public void setBackgroundColor(Color color)
  {
    set(Property.BACKGROUND_COLOR, color);
  }

  public void setBorder(Border border)
  {
    set(Property.BORDER, border);
  }

  public void setBorderBottom(Border border)
  {
    set(Property.BORDER_BOTTOM, border);
  }

  public void setBorderLeft(Border border)
  {
    set(Property.BORDER_LEFT, border);
  }

  public void setBorderRight(Border border)
  {
    set(Property.BORDER_RIGHT, border);
  }

  public void setBorderTop(Border border)
  {
    set(Property.BORDER_TOP, border);
  }

  public void setBottom(int bottom)
  {
    set(Property.BOTTOM, bottom);
  }

  /**
   * Sets the rendered height of the actual dom element.
   * @param renderedHeight The height
   */
  public void setRenderedHeight(int renderedHeight)
  {
    _renderedHeight = renderedHeight;
  }

  public void setClientLeft(int clientLeft)
  {
    _renderedLeft = clientLeft;
  }

  public void setClientTop(int clientTop)
  {
    _renderedTop = clientTop;
  }

  /**
   * Changes the rendered width of the actual dom element.
   * @param renderedWidth The width
   */
  public void setRenderedWidth(int renderedWidth)
  {
    _renderedWidth = renderedWidth;
  }

  public void setColor(Color color)
  {
    set(Property.COLOR, color);
  }

  /**
   * Assigns a context menu to the component. The context menu will be shown
   * when the user right clicks. In addition to assigning a context menu, it
   * removes any event listeners associated with the right click event.
   * @param contextMenu The context menu
   */
  public void setContextMenu(ContextMenu contextMenu)
  {
    setContextMenu(contextMenu, true);
  }

  /**
   * Assigns a context menu to the component. The context menu will be shown
   * when the user right clicks.
   * @param contextMenu The context menu
   * @param cancelRightClickListeners Removes any right click listeners that
   * were assigned to the component
   */
  public void setContextMenu(ContextMenu contextMenu,
      boolean cancelRightClickListeners)
  {
    set(Property.CONTEXT_MENU, contextMenu);

    if (cancelRightClickListeners) {
      removeAllListeners(EventType.RIGHT_BUTTON_CLICKED);
      disableEvent(EventType.RIGHT_BUTTON_CLICKED);
    }
  }

  public void setCursor(Cursor cursor)
  {
    set(Property.CURSOR, cursor);
  }

  protected void setElement(Property property, int index, Object element)
  {
    setElement(property, index, element, true);
  }

  /**
   * Sets a particular element and index in the collection of properties
   * @param property The property
   * @param index The index to set the element at
   * @param element The element to set in the collection
   * @param trackChanges boolean to track updates
   */
  protected void setElement(Property property, int index, Object element,
      boolean trackChanges)
  {
    List<Object> list = GenericsUtil
        .createParameterizedList(getList(property), true);

    if (list.size() <= index) {
      throw new ArrayIndexOutOfBoundsException("Attempt to set index " + index
          + " on " + this + " but we only have " + list.size() + " elements!");
    }
    Object oldElement = list.get(index);

    if (property == Property.COMPONENTS) {
      if (element == null) {
        throw new NullPointerException(
            "Attempt to set a null component on " + this + "!");
      }

      if (!(element instanceof Component)) {
        throw new BaseRuntimeException("Expecting a component for "
            + Property.COMPONENT + " (got a " + element.getClass().getName()
            + ")");
      }

      Component newChild = (Component) element;

      if (newChild.getParent() == this && !(newChild instanceof TreeNode) && !(newChild instanceof TableRow)) {
        s_log.warn("Attempt to add child " + element + " to " + this
            + " but child already belongs to " + this + "!");
        return;
      } else {
        Component oldChild = (Component) oldElement;
        remove(oldChild);

        if (((Component) element).getParent() != this) {
          ((Component) element).setParent(this);
        }
      }
    }

    if (property == Property.COMPONENTS) {
      // remove() already took the old child out of the stored list (list is a copy)
      ((List<Object>) getList(property)).add(index, element);
    } else {
      list.set(index, element);
    }

    if (_managed) {
      if (trackChanges && Page.shouldTrackChanges()) {
        if (property == Property.COMPONENTS && element instanceof Component) {
          addUpdate(new ComponentAdd(getId(), ((Component) element).getId(),
              index));
        } else {
          addUpdate(new ElementUpdate(getId(), property, index, ValueUtil
              .toValue(element)));
        }
      } else {
        if (property == Property.COMPONENTS && element instanceof Component) {
          // the children of a managed component are managed as well
          ((Component) element).setManaged(true);
        }
      }
    }

  }

  /**
   * Set whether this component is enabled or disabled.
   */
  public void setEnabled(boolean enabled)
  {
    set(Property.ENABLED, enabled);
  }

  /**
   * <p>
   * Set the cascading font for the component.
   * </p>
   * <p>
   * When setting font properties, if the component's current font is not null,
   * while setting a new font, the properties that are not specified in the
   * specified font will be preserved (set to whatever was set previously). If
   * the current font is null - this component will use default styling
   * (client-specific). To reset all font properties for the component, call
   * setFont(null).
   * </p>
   * @param font The font
   */
  public void setFont(Font font)
  {
    if (font == null) {
      set(Property.FONT, null);
    } else {
      Font existing = getFont();
      if (existing != null) {
        existing.merge(font);
        font = existing;
      }
      set(Property.FONT, font, true, true);
    }
  }

  public void setFullHeight()
  {
    setHeight(Extent.FULL);
  }

  public void setFullWidth()
  {
    setWidth(Extent.FULL);
  }

  public void setHeight(Extent height)
  {
    set(Property.HEIGHT, height);
  }

  /**
   * Sets the height of a component. Uses the specified height in units of
   * pixels.
   */
  public void setHeight(int height)
  {
    setHeight(new Extent(height));
  }

  /**
   * Manually sets the unique id for a component.
   * @param id The id
   */
  public void setId(String id)
  {
    String oldId = getId();
    if (ObjectUtil.equals(oldId, id)) {
      return;
    }
    set(Property.COMPONENT_ID, id);

    // pending updates take the new component id
    if (_updates != null) {
      for (ComponentUpdate update : _updates) {
        update.setId(id);
      }
    }

    // For unit testing we update the id of all children so that they
    // also have the parent id included in theirs.
    if (s_unitTestMode && oldId != null) {
      String prefix = oldId + "/";
      int prefixLength = prefix.length();
      List<Component> children = null;
      if (this instanceof Composite) {
        Component root = ((Composite) this).getCompositeRoot(true);
        children = root.getComponents();
      } else {
        children = getComponents();
      }

      if (children != null) {
        for (Component child : children) {
          String childId = child.getId();
          if (child instanceof Composite) {
            childId = ((Composite) child).getCompositeRoot(true).getId();
          }
          if (childId.startsWith(prefix)) {
            String newChildId = id + "/" + childId.substring(prefixLength);
            if (child instanceof Table) {
              ((Table) child).setId(newChildId);
            } else if (child instanceof Composite) {
              ((Composite) child).getCompositeRoot(true).setId(newChildId);
            } else {
              child.setId(newChildId);
            }
          }
        }
      }
    }
  }

  public void setInline()
  {
    set(Property.DISPLAY, "inline");
  }

  protected int getScrollHeight()
  {
    return getInt(Property.SCROLL_HEIGHT);
  }

  protected int getScrollLeft()
  {
    return getInt(Property.SCROLL_LEFT);
  }

  protected int getScrollTop()
  {
    return getInt(Property.SCROLL_TOP);
  }

  protected int getScrollWidth()
  {
    return getInt(Property.SCROLL_WIDTH);
  }

  /*
   * This will scroll the component to the the bottom.
   */
  protected void scrollComponentToBottom()
  {
    setComponentScrollTop(getScrollHeight());
  }

  /**
   * This will scroll the component to the right.
   */
  protected void scrollToRight()
  {
    setScrollLeft(getScrollWidth());
  }

  /**
   * This will scroll the component to scrollLeft based on the textDirection of
   * the component.
   * @param scrollLeft number of pixels to scroll the component left. If
   * textDirection is 'ltr', scrollLeft must not be negative. If
   * textDirection is 'rtl', scrollLeft must not be positive.
   */

  protected void setScrollLeft(int scrollLeft)
  {
    if ((scrollLeft < 0 && getTextDirection() == TextDirection.LTR)
        || (scrollLeft > 0 && getTextDirection() == TextDirection.RTL)) {
      throw new BaseRuntimeException(
          "Absolute value of scroll position [" + scrollLeft
              + "] must be greater than 0.");
    }
    set(Property.SCROLL_LEFT, scrollLeft, true, true);
  }

  /**
   * This will scroll the component to scrollTop.
   * @param scrollTop number of pixels to scroll the component top. must not be
   * negative.
   */
  protected void setComponentScrollTop(int scrollTop)
  {
    if (scrollTop < 0) {
      throw new BaseRuntimeException("Scroll position must be greater than 0.");
    }
    set(Property.SCROLL_TOP, scrollTop, true, true);
  }

  /**
   * Sets the style that will be applied to the component.
   * @param inlineStyle The style to add
   */
  public void setStyle(InlineStyle inlineStyle)
  {
    set(Property.INLINE_STYLE, inlineStyle);
  }

  /**
   * Gets the InlineStyle associated to this component
   * @returns InlineStyle The inline style
   */
  public InlineStyle getInlineStyle()
  {
    return (InlineStyle) get(Property.INLINE_STYLE);
  }

  public void setLayoutData(LayoutData layoutData)
  {
    set(Property.LAYOUT_DATA, layoutData, true, true);
  }

  public void setLeft(int left)
  {
    set(Property.LEFT, left);
  }

  public void setManaged(boolean managed)
  {
    if (_managed != managed) {
      _managed = managed;

      if (_managed == false) {
        getUpdates();
      }

      List<Component> components = getComponents();
      if (components != null) {
        for (Component c : components) {
          c.setManaged(managed);
        }
      }

      if (_managed) {
        onLoad();
      } else {
        onUnload();
      }
    }
  }

  public boolean isManaged()
  {
    return _managed;
  }

  protected void onLoad()
  {
  }

  protected void onUnload()
  {
  }

  public void setMargin(Extent margin)
  {
    setMargin(margin, margin, margin, margin);
  }

  public void setMargin(Extent top, Extent right, Extent bottom, Extent left)
  {
    setMarginTop(top);
    setMarginRight(right);
    setMarginBottom(bottom);
    setMarginLeft(left);
  }

  public void setMargin(int margin)
  {
    setMargin(new Extent(margin));
  }

  public void setMargin(int top, int right, int bottom, int left)
  {
    setMarginTop(top);
    setMarginRight(right);
    setMarginBottom(bottom);
    setMarginLeft(left);
  }

  public void setMarginBottom(Extent bottom)
  {
    set(Property.MARGIN_BOTTOM, bottom);
  }

  public void setMarginBottom(int bottom)
  {
    setMarginBottom(new Extent(bottom));
  }

  public void setMarginLeft(Extent left)
  {
    set(Property.MARGIN_LEFT, left);
  }

  public void setMarginLeft(int left)
  {
    setMarginLeft(new Extent(left));
  }

  public void setMarginRight(Extent right)
  {
    set(Property.MARGIN_RIGHT, right);
  }

  public void setMarginRight(int right)
  {
    setMarginRight(new Extent(right));
  }

  public void setMarginTop(Extent top)
  {
    set(Property.MARGIN_TOP, top);
  }

  public void setMarginTop(int top)
  {
    setMarginTop(new Extent(top));
  }

  public void setMaxWidth(Extent maxWidth)
  {
    set(Property.MAX_WIDTH, maxWidth);
  }

  public void setMaxHeight(Extent maxHeight)
  {
    set(Property.MAX_HEIGHT, maxHeight);
  }

  public void setMinWidth(Extent minWidth)
  {
    set(Property.MIN_WIDTH, minWidth);
  }

  public void setMinHeight(Extent minHeight)
  {
    set(Property.MIN_HEIGHT, minHeight);
  }

  /**
   * Sets the content to be shown when the user mouses over this component.
   * @param popup The content that is shown
   */
  public void setMouseoverPanel(PopupPanel popup)
  {
    popup.setForMouseover(true);
    set(Property.MOUSEOVER_PANEL, popup);
  }

  public void setOverflow(Overflow overflow)
  {
    set(Property.OVERFLOW, overflow);
  }

  public void setOverflowX(Overflow overflowX)
  {
    set(Property.OVERFLOW_X, overflowX);
  }

  public void setOverflowY(Overflow overflowY)
  {
    set(Property.OVERFLOW_Y, overflowY);
  }

  public void setPadding(Extent padding)
  {
    setPadding(padding, padding, padding, padding);
  }

  public void setPadding(Extent top, Extent right, Extent bottom, Extent left)
  {
    setPaddingTop(top);
    setPaddingRight(right);
    setPaddingBottom(bottom);
    setPaddingLeft(left);
  }

  public void setPadding(int padding)
  {
    setPadding(new Extent(padding));
  }

  public void setPadding(int top, int right, int bottom, int left)
  {
    setPaddingTop(top);
    setPaddingRight(right);
    setPaddingBottom(bottom);
    setPaddingLeft(left);
  }

  public void setPaddingBottom(Extent bottom)
  {
    set(Property.PADDING_BOTTOM, bottom);
  }

  public void setPaddingBottom(int bottom)
  {
    setPaddingBottom(new Extent(bottom));
  }

  public void setPaddingLeft(Extent left)
  {
    set(Property.PADDING_LEFT, left);
  }

  public void setPaddingLeft(int left)
  {
    setPaddingLeft(new Extent(left));
  }

  public void setPaddingRight(Extent right)
  {
    set(Property.PADDING_RIGHT, right);
  }

  public void setPaddingRight(int right)
  {
    setPaddingRight(new Extent(right));
  }

  public void setPaddingTop(Extent top)
  {
    set(Property.PADDING_TOP, top);
  }

  public void setPaddingTop(int top)
  {
    setPaddingTop(new Extent(top));
  }

  /**
   * Marks the specified child component as the drag handle for this component.
   * @param dragHandle The drag handle
   */
  public void setDragHandle(Component dragHandle)
  {
    dragHandle.set(Property.DRAG_HANDLE, true);
    set(Property.DRAG_HANDLE_ID, dragHandle.getId());
  }

  /**
   * A draggable component can be dragged around the screen by holding the mouse
   * button down. The draggable state is automatically set to true when the
   * first drag listener is added to a component.
   * @param draggable Whether the component is draggable
   */
  public void setDraggable(boolean draggable)
  {
    set(Property.DRAGGABLE, draggable);
  }

  /**
   * Sets the parent of this component. A component that already belongs to a
   * different parent is first removed from it.
   * @param parent The parent
   */
  public void setParent(Component parent)
  {
    if (parent == this) {
      throw new BaseRuntimeException("Attempt to set parent on itself: "
          + parent);
    } else if (_parent != null && _parent == parent) {
      s_log.warn("Attempt to add child " + this + " to " + parent
          + " but child already belongs to " + parent + "!");
      return;
    } else if (_parent != null && parent != null) {
      s_log.warn("Attempt to add child " + this + " to " + parent
          + " but child belongs to " + _parent + "!  "
          + "First remove the child from its existing parent "
          + "(e.g. child.removeFromParent()) before adding it to a new one.");
      removeFromParent();
    }
    _parent = parent;
    updateIdMaybe();
  }

  public void setPosition(Position position)
  {
    set(Property.POSITION, position);
  }

  public void setRequiresScrollPanel(boolean requiresScrollPanel)
  {
    _requiresScrollPanel = requiresScrollPanel;
  }

  public void setRequiresMargin(boolean requiresMargin)
  {
    _requiresMargin = requiresMargin;
  }

  public void setRight(int right)
  {
    set(Property.RIGHT, right);
  }

  /**
   * Set a string style for a component.
   * @param style The style
   */
  public void setStyle(String style)
  {
    getStyleBuffer().setStyle(style);
  }

  public void setStyle(Style style)
  {
    if (style == null) {
      setStyle((String) null);
    } else {
      setStyle(style.name());
    }
  }

  public void setTooltip(Object tooltip)
  {
    set(Property.TOOLTIP, StringUtil.toString(tooltip, true, false, false));
  }

  public void setTop(int top)
  {
    set(Property.TOP, top);
  }

  public void setScrollTop(int scrollTop)
  {
    queue(new ScrollCommand(ScrollCommand.ScrollType.TOP, scrollTop));
  }

  public void scrollToBottom()
  {
    queue(new ScrollCommand(ScrollCommand.ScrollType.BOTTOM, 0));
  }

  public void setVisible(boolean visible)
  {
    set(Property.VISIBLE, visible);
  }

  public void setHidden(boolean hidden)
  {
    if (hidden) {
      setStyle(new InlineStyle("visibility: hidden"));
    } else {
      setStyle(new InlineStyle("visibility: visible"));
    }
  }

  public void setWidth(Extent width)
  {
    set(Property.WIDTH, width);
  }

  public void setWidth(int width)
  {
    setWidth(new Extent(width));
  }

  protected boolean supportsAddingComponentAtAnyIndex()
  {
    return false;
  }

  /**
   * Set the role for the component.
   */
  public void setRole(AriaRole role)
  {
    setAttribute("role", role.name().toLowerCase());
  }

  /**
   * Identifies the component that describes this one.
   * @param c the component that describes the current element.
   * Setting this attribute to null will remove it.
   */
  public void setDescribedBy(Component c)
  {
    if (c == null) {
      setAttribute(AriaAttribute.DESCRIBEDBY, null);
    } else {
      setAttribute(AriaAttribute.DESCRIBEDBY, c.getId());
    }
  }

  /**
   * Identifies the component that labels this one.
   * @param c the component that labels the current element.
   * Setting this attribute to null will remove it.
   */
  public void setLabeledBy(Component c)
  {
    if (c == null) {
      setAttribute(AriaAttribute.LABELLEDBY, null);
    } else {
      setAttribute(AriaAttribute.LABELLEDBY, c.getId());
    }
  }

  /**
   * This should be used over setAttribute for all Aria attributes. It will
   * build the correct attribute name field that has the "aria-" prefix added
   * before the name.
   * @param attribute The attribute, e.g., LIVE
   * @param value The value for the parameter
   */
  public void setAttribute(AriaAttribute attribute, Object value)
  {
    setAttribute("aria-" + attribute.name().toLowerCase(), StringUtil.toString(
        value, true, false, true));
  }

  /**
   * Defines a visible label.
   * @param text The label that will be set to the AriaAttribute LABEL.
   */
  public void setLabel(Object text)
  {
    setAttribute(AriaAttribute.LABEL, StringUtil.toString(text));
  }

  /**
   * Returns a label
   * @return the aria label
   */
  public String getLabel()
  {
    return getAttribute("aria-" + AriaAttribute.LABEL.name().toLowerCase());
  }

  public ComponentValues toValues()
  {
    ComponentValues cv = new ComponentValues(getId(), getType());

    for (Property property : _properties.keySet()) {
      Object nativeValue = _properties.get(property);
      if (nativeValue != null) {
        Value value = ValueUtil.toValue(nativeValue);
        if (value != null) {
          cv.set(property, value);
        }
      }
    }

    // queued commands are dropped once the values have been taken
    _properties.remove(Property.COMMANDS);

    Object style = get(Property.STYLE);
    if (style instanceof StyleBuffer) {
      StyleBuffer sb = (StyleBuffer) style;
      if (sb != null) {
        sb.hasChanged();
      }
    }

    if (this instanceof Live) {
      Page.currentPage().registerLive((Live) this);
    }

    return cv;
  }

  /**
   * In unit test mode, gives this component an id made of its parent's id,
   * its type and a number that is unique among its siblings of that type.
   */
  protected void updateIdMaybe()
  {
    if (s_unitTestMode && _parent != null) {
      int count = 0;
      List<Component> children = null;
      String parentId = _parent.getId();
      if (_parent instanceof Composite) {
        Component root = ((Composite) _parent).getCompositeRoot(true);
        if (root == null) {
          // parent is still being constructed
          return;
        }

        parentId = root.getId();
        children = root.getComponents();
      } else {
        children = _parent.getComponents();
      }

      if (children != null) {
        for (Component child : children) {
          if ((child != this) && (child.getType() == getType())) {
            String id = child.getId();
            if (id != null) {
              int lastIndexOfId = id.lastIndexOf('/');
              String idAfterLastSlash = id.substring(lastIndexOfId + 1);

              String lastNumberOfIdStr = idAfterLastSlash.substring(child
                  .getType().toString().length());
              int lastNumberOfId = Integer.parseInt(lastNumberOfIdStr);
              if (lastNumberOfId > 0) {
                count = lastNumberOfId;
              }
              count++;
            }
          }
        }
      }
      String newId = parentId + "/" + getType() + count;
      setId(newId);
    }
  }

  /**
   * Sets the name of the component.
   * @param name The name
   */
  public void setName(String name)
  {
    _name = name;
  }

  /**
   * Gets the name of the component.
   * @return
   */
  public String getName()
  {
    return _name;
  }

  /**
   * Sets the text direction of the component.
   * @param textDirection
   */
  public void setTextDirection(TextDirection textDirection)
  {
    if (textDirection == TextDirection.DEFAULT) {
      textDirection = null;
    }

    set(Property.TEXT_DIRECTION, textDirection);
  }

  /**
   * Gets the text direction of the component.
   * @return
   */
  public TextDirection getTextDirection()
  {
    TextDirection textDirection = (TextDirection) get(Property.TEXT_DIRECTION);
    if (textDirection == null) {
      textDirection = TextDirection.DEFAULT;
    }
    return textDirection;
  }

  /**
   * Checks if a component contains a component, optionally recursively
   * @param child The component to check for existence
   * @param recursive Whether to also search the descendants
   * @return True if the component exists
   */
  public boolean contains(Component child, boolean recursive)
  {
    List<Component> children = getComponents();
    if (children != null) {
      for (Component aChild : children) {
        if (aChild == child) {
          return true;
        }
      }

      if (recursive) {
        for (Component aChild : children) {
          if (aChild.contains(child, true)) {
            return true;
          }
        }
      }
    }

    return false;
  }

  public Map<Property, Object> getProperties()
  {
    return _properties;
  }

  public void playEffect(EffectType effectType)
  {
    playEffect(effectType, EffectTechnique.DEFAULT);
  }

  public void playEffect(EffectType effectType, EffectTechnique technique)
  {
    queue(new PlayEffectCommand(getEffectStyle(effectType, technique),
        EFFECT_SPEED, PlayEffectCommand.PreAction.ADD_STYLE,
        PlayEffectCommand.PostAction.REMOVE_STYLE));
  }

  public void playEffectAndHide(EffectType effectType)
  {
    playEffectAndHide(effectType, EffectTechnique.DEFAULT);
  }

  public void playEffectAndHide(EffectType effectType,
      EffectTechnique technique)
  {
    PlayEffectCommand cmd = new PlayEffectCommand(getEffectStyle(effectType,
        technique), EFFECT_SPEED, PlayEffectCommand.PreAction.ADD_STYLE,
        PlayEffectCommand.PostAction.HIDE_AND_REMOVE_STYLE);
    queue(cmd);
    // This sets the property on the rendered component without tracking it
    Composite.getRendered(this).set(Property.VISIBLE, false, false);
  }

  public void set(Property property, Object value, long after)
  {
    SetPropertyCommand cmd = new SetPropertyCommand(property, ValueUtil
        .toValue(value), after);
    queue(cmd);
    // This sets the property on the rendered component without tracking it
    Composite.getRendered(this).set(property, value, false);
  }

  /*
   * Visual Effects 
   */
  public void addStyle(Style style, long duration)
  {
    addStyle(style.name(), duration);
  }

  public void addStyle(String style, long duration)
  {
    PlayEffectCommand cmd = new PlayEffectCommand(style, duration,
        PlayEffectCommand.PreAction.ADD_STYLE,
        PlayEffectCommand.PostAction.REMOVE_STYLE);
    queue(cmd);
  }

  public void removeStyle(Style style, long after)
  {
    removeStyle(style.name(), after);
  }

  public void removeStyle(String style, long after)
  {
    PlayEffectCommand cmd = new PlayEffectCommand(style, after,
        PlayEffectCommand.PreAction.DO_NOTHING,
        PlayEffectCommand.PostAction.REMOVE_STYLE);

    queue(cmd);
    Composite.getRendered(this).getStyleBuffer().removeStyle(style, false);
  }

  protected static String getEffectStyle(EffectType effectType,
      EffectTechnique technique)
  {
    StringBuffer style = new StringBuffer();
    style.append(effectType.name());
    style.append(" ");
    switch (technique) {
    case JAVASCRIPT:
      throw new IllegalArgumentException(
          "JavaScript-based effects are not yet supported!");
    case TRANSLATE:
      style.append("TRANSLATE");
      break;
    case TRANSLATE_3D:
      style.append("TRANSLATE_3D");
      break;
    default:
      style.append("TRANSLATE_3D");
      break;
    }

    return style.toString();
  }

  public void setCreator(Object creator)
  {
    _creator = creator;
  }

  public Object getCreator()
  {
    return _creator;
  }

  public Module getModule()
  {
    if (getCreator() instanceof Module) {
      return (Module) getCreator();
    }
    Component parent = getParent();
    if (parent != null) {
      return parent.getModule();
    }
    return null;
  }

  /**
   * Returns a copy of the given listeners.
   */
  protected <T> Collection<T> copyListeners(Collection<T> listeners)
  {
    return new ArrayList<T>(listeners);
  }

  public void drainCommands()
  {
    drainCommands(null);
  }

  public void drainCommands(Class<? extends ComponentCommand> type)
  {
    if (type == null) {
      removeAll(Property.COMMANDS);
    } else {
      List<ComponentCommand> commands = getCommands();
      if (commands != null) {
        for (ComponentCommand cmd : new ArrayList<ComponentCommand>(commands)) {
          if (type.isAssignableFrom(cmd.getClass())) {
            removeCommand(cmd);
          }
        }
      }
    }

    if (_updates != null) {
      Iterator<ComponentUpdate> iter = _updates.iterator();
      while (iter.hasNext()) {
        ComponentUpdate update = iter.next();
        if (update instanceof ComponentCommand) {
          if (type == null || type.isAssignableFrom(update.getClass())) {
            iter.remove();
          }
        }
      }
    }
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(this.getClass().getSimpleName());
    sb.append("(");
    sb.append(getId());
    if (isSet(Property.TEXT)) {
      sb.append(", ");
      sb.append(getString(Property.TEXT));
    }
    sb.append(")");
    return sb.toString();
  }

  public void setZIndex(int zIndex)
  {
    set(Property.Z_INDEX, zIndex);
  }

  public int getZIndex()
  {
    return getInt(Property.Z_INDEX);
  }
}
