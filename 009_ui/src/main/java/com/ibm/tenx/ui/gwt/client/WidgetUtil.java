/*
 * Static client-side helpers that connect a server-driven widget tree to the browser. Server
 * property values come in through set, which dispatches on the Property to a setter and falls
 * through to UIObject-only setters. Client changes go out through fireEvent, which gathers
 * per-component updates and sends them with a ComponentEvent. Only one event is sent at a time:
 * s_eventsEnabled acts as a gate, s_eventInFlight and s_eventQueue hold what arrives meanwhile,
 * and setEventsEnabled and fireAnyQueuedEvent let callers reopen the gate and send the oldest
 * queued event. Focus state lives in shared static fields that onFocus, onBlur and the
 * focus-traversal methods keep in step. Native methods bridge to page JavaScript for widget init,
 * promises, DOM events and style reads.
 */
package com.ibm.tenx.ui.gwt.client;

import com.allen_sauer.gwt.dnd.client.HasDragHandle;
import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.HasDirection;
import com.google.gwt.i18n.shared.HasDirectionEstimator;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.logging.impl.FormatterImpl;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasName;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.TextBoxBase;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.command.ReloadCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.property.InlineStyleProperty;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.property.UnsavedChangesMode;
import com.ibm.tenx.ui.gwt.shared.service.ClientEvent;
import com.ibm.tenx.ui.gwt.shared.service.Service;
import com.ibm.tenx.ui.gwt.shared.service.ServiceAsync;
import com.ibm.tenx.ui.gwt.shared.service.ServiceFactory;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.BooleanValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.DateValue;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class WidgetUtil {
   /**
    * The root logger (empty name); the static initializer below swaps the formatter on each of its
    * handlers, so every line logged through debug gets a timestamp prefix.
    */
   private static final Logger s_log = Logger.getLogger("");
   
   private static final String ATTRIBUTE_ARIA_DISABLED = "aria-disabled";
   private static final String ATTRIBUTE_ARIA_HIDDEN = "aria-hidden";
   private static final String ATTRIBUTE_ARIA_REQUIRED = "aria-required";
   private static final String ATTRIBUTE_CLASS = "class";
   private static final String ATTRIBUTE_DIR = "dir";
   private static final String ATTRIBUTE_DISABLED = "disabled";
   private static final String ATTRIBUTE_HIDDEN = "hidden";
   private static final String ATTRIBUTE_NAME = "name";
   private static final String ATTRIBUTE_PLACEHOLDER = "placeholder";
   private static final String ATTRIBUTE_REQUIRED = "required";
   private static final String ATTRIBUTE_ROLE = "role";
   private static final String ATTRIBUTE_STYLE = "style";

   /**
    * Gate for outgoing events: true means no request is outstanding. fireEvent clears it before
    * building a request and sets it back only when a RuntimeException escapes. Otherwise it stays
    * false until some caller uses setEventsEnabled(true).
    */
   private static boolean s_eventsEnabled = true;
   
   static final int VALUE_CHANGED_DEFAULT = 300;
   /**
    * The last focusable reported to onFocus. Unlike s_currentFocusable it is not cleared on blur,
    * so the next onFocus can still ask whether the widget losing focus wanted FOCUS_CHANGED
    * events.
    */
   private static Focusable s_previousFocusable;
   /**
    * The focusable that currently has focus, or null after a blur, after the widget is disabled,
    * or before anything was focused. It is read when filling the focus id of every outgoing event.
    */
   private static Focusable s_currentFocusable;
   /**
    * The outermost Table found above the current focusable, or null. When set, it stands in for
    * the focusable in focus ids and focus-changed events.
    */
   private static Table s_currentFocusableTable;
   /**
    * When true, fireEvent dispatches a bubbling DOM event named "10x-<TYPE>-start" on the source
    * element before sending, e.g. "10x-ACTION_PERFORMED-start".
    */
   private static boolean s_dispatchNativeEvents;
   public static boolean debugMode;
   public static boolean debugPerformance;
   /**
    * When false, placeholder text is also pushed to a HasPlaceholderWrapper parent, which shows
    * and hides it on blur and focus instead of relying on the native placeholder attribute.
    */
   private static boolean s_supportsPlaceholders = true;

   private static boolean s_supportsInputEvent;
   /**
    * Time in milliseconds of the last drag event, or 0 if none was recorded. fireEvent drops any
    * event that arrives less than 50 ms after it.
    */
   private static long s_lastDragEvent;
   /**
    * Set by callers while a widget drives a scroll; setEventsEnabled(true) always resets it to
    * false.
    */
   private static boolean s_widgetScrolling;
   /**
    * Constant switch for both debug and log; since it is final and true, both always emit.
    */
   private static final boolean s_loggingEnabled = true;
   
   /**
    * Updates built by earlier non-GET_UPDATES events and kept until clearUntransmittedUpdates sets
    * this back to null. Each fireEvent appends its new updates and sends the whole list, so
    * earlier updates are sent again until cleared. hasUnsavedChanges also appends to it.
    */
   private static ArrayList<ComponentUpdate> s_untransmittedUpdates;
   
   // The event in flight is the event that was most recently fired and is current out the server. 
   private static ComponentEvent s_eventInFlight;
   
   // If events are fired in rapid succession, only one is processed. But we do queue up events 
   // that are different from the event-in-flight so that the most recent changes are eventually 
   // sent over the wire.
   private static List<ComponentEvent> s_eventQueue = new ArrayList<ComponentEvent>();
   
   // Whether components are checked for unsaved changes.
   private static boolean s_checkForUnsavedChanges = true;
   
   /**
    * Only stored and returned through setWindowClosing and isWindowClosing.
    */
   private static boolean s_windowClosing;
   /**
    * Once true, fireEvent returns immediately, so no further requests leave the page.
    * executeReload sets it before navigating.
    */
   private static boolean s_pageDisposed;
   
   /**
    * FORCE_UNSAVED_STATUS and IGNORE_UNSAVED_STATUS make hasUnsavedChanges answer true or false
    * outright, before s_checkForUnsavedChanges or any component is consulted.
    */
   private static UnsavedChangesMode s_unsavedChangesMode = UnsavedChangesMode.DEFAULT;
   
   static {
      // getHandlers may return null, which is guarded; each handler present when this class loads
      // gets MyLogFormatter, while handlers added later keep their own formatter.
      Handler[] handlers = s_log.getHandlers();
      if (handlers != null) {
         for (Handler handler : handlers) {
            handler.setFormatter(new MyLogFormatter());
         }
      }
   }
   
   /**
    * Not instantiable; every member is static.
    */
   private WidgetUtil() {}

   /**
    * Convenience form of the four-argument init with no parameters.
    */
   static JavaScriptObject init(String elementId, String widgetName, JavaScriptObject promise) {
      return init(elementId, widgetName, promise, null);
   }
   
   /**
    * Asks the server to initialise a named widget for the current page. A JavaScriptObject
    * parameter is serialised as JSON text, and any other object is sent as its toString. The
    * promise is returned at once, and InitWidgetHandler receives it together with the element id.
    * The JavaScript side can settle it later through fulfillInitWidget or rejectPromise, which
    * exportJavaScript publishes.
    */
   static JavaScriptObject init(String elementId, String widgetName, JavaScriptObject promise, Object parameters) {
      // The page id ties the request to this page on the server; Page must already have an
      // instance at this point.
      String pageId = Page.getInstance().getID();
      String stringParameters = null;
      if (parameters != null) {
         if (parameters instanceof JavaScriptObject) {
            stringParameters = new JSONObject((JavaScriptObject)parameters).toString();
         } else {
            stringParameters = parameters.toString();
         }
      }
      ServiceFactory.getInstance().createService().initWidget(pageId, widgetName, stringParameters, 
         new InitWidgetHandler(elementId, promise));
      return promise;
   }
   
   /**
    * Dispatches a server-sent property to its setter. The first chain accepts any IComponent. Only
    * when none of its properties match and c is a UIObject is the second chain tried, so a
    * property not named in either chain, or a UIObject-only property sent to a non-UIObject
    * component, is silently ignored. The InlineStyleProperty test comes last, so every property
    * listed explicitly is handled by its own setter first.
    */
   static void set(IComponent c, Property property, Value value) {
      if (property == Property.CONTEXT_MENU) {
         setContextMenu(c, value);
      } else if (property == Property.DRAGGABLE) {
         setDraggable(c, ValueUtil.getBoolean(value));
      } else if (property == Property.DRAG_HANDLE) {
         // The drag-handle flag is stored on the element itself so that setDraggable, called later
         // for an ancestor, can find the handle by scanning descendants.
         Element e = getElement(c);
         if (e == null) {
            debug("Can't set a drag handle on " + c + " because it doesn't have an element!");
         } else {
            setDragHandle(e, ValueUtil.getBoolean(value));
         }
      } else if (property == Property.DROP_TARGET_FEEDBACK) {
         setDropTargetFeedback(c, (ComponentValues)value);
      } else if (property == Property.ENABLED_EVENTS) {
         enableEvents(c, (ArrayListValue)value);
      } else if (property == Property.ENABLED) {
         setEnabled(c, value);
      } else if (property == Property.LAYOUT_DATA) {
         setLayoutData(c, value);
      } else if (property == Property.MISC) {
         setMisc(c, value);
      } else if (property == Property.MOUSEOVER_PANEL) {
         setMouseoverPanel(c, value);
      } else if (property == Property.NAME) {
         setName(c, value);
      } else if (property == Property.REPOSITIONABLE) {
         setRepositionable(c, value);
      } else if (property == Property.REQUIRED) {
         setRequired(c, value);
      } else if (property == Property.SELECTABLE) {
         setSelectable(c, value);
      } else if (property == Property.TEXT) {
         setText(c, value);
      } else if (property == Property.TEXT_DIRECTION) {
         setTextDirection(c, value);
      } else if (property == Property.VALUE) {
         setValue(c, value);
      } else if (c instanceof UIObject) {
         UIObject uiObject = (UIObject)c;
         
         if (property == Property.ALTERNATIVE_TEXT) {
            setAlternativeText(uiObject, value);
         } else if (property == Property.BOTTOM) {
            setBottom(uiObject, value);
         } else if (property == Property.HEIGHT) {
            setHeight(uiObject, value);
         } else if (property == Property.INLINE_STYLE) {
            setInlineStyle(uiObject, value);
         } else if (property == Property.LEFT) {
            setLeft(uiObject, value);
         } else if (property == Property.PLACEHOLDER) {
            setPlaceholder(uiObject, value);
         } else if (property == Property.RIGHT) {
            setRight(uiObject, value);
         } else if (property == Property.STYLE) {
            setStyle(uiObject, value);
         } else if (property == Property.TOOLTIP) {
            setTooltip(uiObject, value);
         } else if (property == Property.TOP) {
            setTop(uiObject, value);
         } else if (property == Property.VISIBLE) {
            setVisible(uiObject, value);
         } else if (property == Property.WIDTH) {
            setWidth(uiObject, value);
         } else if (property instanceof InlineStyleProperty) {
            setInlineStyle(property, value, uiObject);
         }
      }
   }

   /**
    * Stores a boolean as an expando property on the DOM element. isDragHandle reads it back, and
    * an element never flagged reads as false.
    */
   private static native void setDragHandle(Element element, boolean dragHandle) /*-{
      element.dragHandle = dragHandle;
   }-*/;

   private static native boolean isDragHandle(Element element) /*-{
      return (element.dragHandle ? true : false);
   }-*/;
   
   /**
    * Sets or removes both the HTML required attribute and aria-required together. The null String
    * overload of setAttribute removes the attribute rather than writing "null".
    */
   private static void setRequired(IComponent c, Value value) {
      if (c instanceof UIObject) {
         Element e = ((UIObject)c).getElement();
         if (ValueUtil.getBoolean(value)) {
            setAttribute(e, ATTRIBUTE_REQUIRED, "true");
            setAttribute(e, ATTRIBUTE_ARIA_REQUIRED, "true");
         } else {
            setAttribute(e, ATTRIBUTE_REQUIRED, (String)null);
            setAttribute(e, ATTRIBUTE_ARIA_REQUIRED, (String)null);
         }
      }
   }
   
   /**
    * Canvas elements and connections are skipped entirely. For a Widget, a null value clears the
    * menu and ComponentValues installs it. Any other value type only logs.
    */
   private static void setContextMenu(IComponent c, Value value) {
      if ((c instanceof CanvasElement) || (c instanceof CanvasConnection)) {
         // Nothing to do for canvas elements and connections
      } else if (c instanceof Widget) {
         if (value == null) {
            PopupPanelManager.getInstance().setContextMenu((Widget)c, null);
         } else if (value instanceof ComponentValues) {
            PopupPanelManager.getInstance().setContextMenu((Widget)c, (ComponentValues)value);
         } else {
            debug("Attempt to set context menu on " + c.getID() + " but values were not component values!");
         }
      } else {
         debug("Attempt to set context menu on " + c.getID() + " but " + c.getID() + " is not a Widget!");
      }
   }
   
   /**
    * Only components that fire mouse-over events can carry a mouse-over panel; null clears it and
    * ComponentValues installs it.
    */
   private static void setMouseoverPanel(IComponent c, Value value) {
      if (c instanceof HasMouseOverHandlers) {
         if (value == null) {
            PopupPanelManager.getInstance().setMouseoverPanel((HasMouseOverHandlers)c, null);
         } else if (value instanceof ComponentValues) {
            PopupPanelManager.getInstance().setMouseoverPanel(
                  (HasMouseOverHandlers)c, (ComponentValues)value);
         } else {
            debug("Attempt to set mouseover panel on " + c.getID() + " but values were not component values!");
         }
      } else {
         debug("Attempt to set mouseover panel on " + c.getID() + " but component does not support mouseover events!");
      }
   }
   
   /**
    * Prefers the widget's own HasName setter; otherwise writes the name attribute directly, where
    * a null value removes it.
    */
   private static void setName(IComponent c, Value value) {
      if (c instanceof HasName) {
         ((HasName)c).setName(ValueUtil.getString(value));
      } else if (c instanceof UIObject) {
         setAttribute((UIObject)c, ATTRIBUTE_NAME, value);
      }
   }
   
   /**
    * Registers or unregisters a component with the page's drag controller. A TreeNode is dragged
    * through its inner widget. A widget that fires neither mouse-down events nor implements
    * HasDragHandle can only be dragged by a descendant previously flagged through
    * Property.DRAG_HANDLE, and that descendant becomes the drag handle.
    */
   static void setDraggable(IComponent c, boolean draggable) {
      // When turning draggability on, this code assumes that any mouse down events would happen 
      // directly on one of the following types of widgets. Otherwise we can't initiate a drag.
      
      if (c instanceof ResizableWindow) {
         return;
      }
      
      Widget w = null;
      if (c instanceof TreeNode) {
         w = ((TreeNode)c).getWidget();
      } else if (c instanceof Widget) {
         w = (Widget)c;
      }
      
      if (w == null) {
         debug("Cannot make " + c.getID() + " draggable because it's not a Widget!");
         return;
      }

      Widget dragHandle = null;
      // getComponents(c) resolves to the Object overload, which returns c itself followed by all
      // its descendants; the first one whose element carries the drag-handle flag is used and cast
      // to Widget.
      if (!(w instanceof HasMouseDownHandlers) && !(w instanceof HasDragHandle)) {
         boolean childIsDragHandle = false;
         List<IComponent> children = getComponents(c);
         for (IComponent child : children) {
            Element e = getElement(child);
            if (e != null && isDragHandle(e)) {
               childIsDragHandle = true;
               dragHandle = (Widget)child;
               break;
            }
         }

         if (!childIsDragHandle) {
            debug("Cannot make " + w.getElement().getId() + " draggable because it doesn't have mouse-down handlers nor drag handle!");
            return;
         }
      }

      // Removal always runs first, so repeated calls never register the widget twice and a false
      // value leaves it unregistered. Any Throwable from it is ignored, so the removal is
      // attempted unconditionally.
      MyPickupDragController dragController = Page.getInstance().getDragController();
      try {
         dragController.makeNotDraggable(w);
      } catch (Throwable t) {
         // No big deal
      }
      
      if (draggable) {
         if (dragHandle == null) {
            dragController.makeDraggable(w);
         } else {
            dragController.makeDraggable(w, dragHandle);
         }
      }
   }
   
   private static void setDropTargetFeedback(IComponent c, ComponentValues value) {
      DropManager.getInstance().setDropTargetFeedback(c, value);
   }

   /**
    * Each list entry must be a StringValue holding an EventType constant name. An unknown name
    * makes valueOf throw IllegalArgumentException, which stops the loop. Events missing from the
    * list are not disabled here; remove handles that.
    */
   static void enableEvents(IComponent c, ArrayListValue value) {
      if (value != null) {
         for (Value enabledEvent : value.get()) {
            String eventName = ((StringValue)enabledEvent).get();
            EventType eventType = EventType.valueOf(eventName);
            setEventEnabled(c, eventType, true);
         }
      }
   }

   /**
    * Enables (or disables) events. Enabling an event can mean different things for different events.
    * In most cases this simply involves notifying an event handler that events should be fired for 
    * this component. But this method is also used to turn on certain behaviors that are typically 
    * only required to support events.
    */
   static void setEventEnabled(IComponent c, EventType eventType, boolean enabled) {
      // Drops, drag-over and right clicks need page-level managers to install listeners, so they
      // are routed there. Every other type goes to the component itself, and anything it throws is
      // swallowed so that one unsupported event does not abort the rest of the update.
      switch (eventType) {
      case COMPONENT_DROPPED:
         DropManager.getInstance().setComponentDroppedEnabled(c, enabled);
         break;
      case DRAG_OVER:
         DropManager.getInstance().setDragOverEnabled(c, enabled);
         break;
      case RIGHT_BUTTON_CLICKED:
         RightClickManager.getInstance().setRightClickEnabled(c, enabled);
         break;
      default:
         try {
            c.setEventEnabled(eventType, enabled);
         } catch (Throwable t) {
         }
      }
   }
   
   /**
    * Clears any previous bottom offset first, so a null value leaves the style without a bottom;
    * otherwise it sets the integer value in pixels, e.g. 12 gives "bottom: 12px".
    */
   private static void setBottom(UIObject uiObject, Value value) {
      Element elem = uiObject.getElement();
      elem.getStyle().clearBottom();
      if (value != null) {
         elem.getStyle().setPropertyPx("bottom", ValueUtil.getInt(value));
      }
   }
      
   /**
    * Expects an IntegerValue (a null value fails on get). Moving the element also moves its
    * selection handles when it sits in an AbsolutePanel.
    */
   private static void setLeft(UIObject uiObject, Value value) {
      uiObject.getElement().getStyle().setLeft(((IntegerValue)value).get(), Style.Unit.PX);
      updateSelectionHandles(uiObject);
   }
      
   /**
    * Same clear-then-set pattern as setBottom: null leaves the right offset cleared.
    */
   private static void setRight(UIObject uiObject, Value value) {
      Element elem = uiObject.getElement();
      elem.getStyle().clearRight();
      if (value != null) {
         elem.getStyle().setPropertyPx("right", ValueUtil.getInt(value));
      }
   }
      
   /**
    * Like setLeft, it needs an IntegerValue and refreshes the selection handles after the move.
    */
   private static void setTop(UIObject uiObject, Value value) {
      uiObject.getElement().getStyle().setTop(((IntegerValue)value).get(), Style.Unit.PX);
      updateSelectionHandles(uiObject);
   }
      
   /**
    * If this component is selected, moves the selection handles to the component's new position.
    */
   private static void updateSelectionHandles(UIObject uiObject) {
      // Only IComponent widgets placed directly in an AbsolutePanel have handles to move; the
      // panel is told with false as its second argument.
      if ((uiObject instanceof Widget) && (uiObject instanceof IComponent)) {
         if (((Widget)uiObject).getParent() instanceof AbsolutePanel) {
            AbsolutePanel absPanel = (AbsolutePanel)((Widget)uiObject).getParent();
            absPanel.updateSelectionHandles((IComponent)uiObject, false);
         }
      }
   }
   
   /**
    * A null or blank value removes the whole style attribute. Otherwise the text is split on ';'
    * and each declaration on its first ':', so "color: red; background:url(a:b)" injects color=red
    * and background=url(a:b). Declarations without a colon and empty pieces are skipped.
    */
   private static void setInlineStyle(UIObject uiObject, Value value) {
      String style = ValueUtil.getString(value);
      if ((style == null) || (style.trim().length() == 0)) {
         uiObject.getElement().removeAttribute(ATTRIBUTE_STYLE);
      } else {
         Element e = uiObject.getElement();
         String[] styleElements = style.split("[;]");
         for (String styleElement : styleElements) {
            styleElement = styleElement.trim();
            if (styleElement.length() > 0) {
               int index = styleElement.indexOf(":");
               if (index != -1) {
                  String styleName = styleElement.substring(0, index).trim();
                  String styleValue = styleElement.substring(index + 1).trim();
                  StyleUtil.inject(e, styleName, styleValue);
               }
            }
         }
      }
   }
   
   /**
    * Font is a map of style names to values, each injected separately, after which the selection
    * handles are refreshed since size may change. Cursor names arrive with underscores and are
    * turned into CSS hyphens, e.g. "col_resize" becomes "col-resize". Table wrappers apply inline
    * styles themselves, and all other properties are injected on the element.
    */
   private static void setInlineStyle(Property property, Value value, UIObject uiObject) {
      if (property == Property.FONT) {
         // A font is defined by a collection of styles
         HashMap<String, Value> fontValues = ((ComponentValues)value).getValues();
         for (String fontPropertyName : fontValues.keySet()) {
            Value fontPropertyValue = fontValues.get(fontPropertyName);
            StyleUtil.inject(uiObject.getElement(), fontPropertyName, ValueUtil.getString(fontPropertyValue));
         }
         updateSelectionHandles(uiObject);
      } else if (property == Property.CURSOR) {
         String cursor = ValueUtil.getString(value);
         cursor = cursor.replace('_', '-');
         StyleUtil.inject(uiObject.getElement(), (InlineStyleProperty)property, cursor);
      } else if (uiObject instanceof TableWrapper) {
         ((TableWrapper)uiObject).setInlineStyle((InlineStyleProperty)property, 
                  ValueUtil.getString(value));
      } else {
         StyleUtil.inject(uiObject.getElement(), (InlineStyleProperty)property, 
                  ValueUtil.getString(value));
      }
   }
   
   /**
    * The width string is passed through unchanged, e.g. "100%" or "250px", then the selection
    * handles are refreshed.
    */
   private static void setWidth(UIObject uiObject, Value value) {
      uiObject.setWidth(ValueUtil.getString(value));
      updateSelectionHandles(uiObject);
   }
   
   /**
    * Sets the z-index from an integer value and lets an enclosing AbsolutePanel react to the new
    * stacking order.
    */
   private static void setZIndex(UIObject uiObject, Value value) {
      uiObject.getElement().getStyle().setZIndex(ValueUtil.getInt(value));
      notifyParentOfZIndexIfNeccesary(uiObject);
   }
   
   /**
    * Only IComponent widgets directly inside an AbsolutePanel are reported to it.
    */
   private static void notifyParentOfZIndexIfNeccesary(UIObject uiObject) {
      if ((uiObject instanceof Widget) && (uiObject instanceof IComponent)) {
         if (((Widget)uiObject).getParent() instanceof AbsolutePanel) {
            AbsolutePanel absPanel = (AbsolutePanel)((Widget)uiObject).getParent();
            absPanel.zIndexUpdatedOnChild((IComponent)uiObject);
         }
      }
   }

   /**
    * Acts only when the requested visibility differs from the current one, so repeated values
    * cause no work. For an element flagged by setRequiresMarginUpdate, the nearest TableWrapper
    * ancestor recomputes its margins, but only if it uses a positive margin between components. A
    * resize is then requested because the layout changed.
    */
   private static void setVisible(UIObject uiObject, Value value) {
      boolean visible = ValueUtil.getBoolean(value);
      boolean currentlyVisible = uiObject.isVisible();
      // A popup's visibility is judged by whether it is showing, not by its element's visible
      // state.
      if (uiObject instanceof PopupPanel) {
         // For popup panels, whether the panel is showing determines its current visibility.
         currentlyVisible = ((PopupPanel)uiObject).isShowing();
      }
      
      if (currentlyVisible != visible) {
         uiObject.setVisible(visible);
         if (requiresMarginUpdate(uiObject)) {
            if (uiObject instanceof Widget) {
               Widget parent = ((Widget)uiObject).getParent();
               TableWrapper wrapper = null;
               while (parent != null) {
                  if (parent instanceof TableWrapper) {
                     wrapper = (TableWrapper)parent;
                     break;
                  }
                  parent = parent.getParent();
               }
               if ((wrapper != null) && (wrapper.getMarginBetweenComponents() > 0) && 
                     isDescendant(wrapper, uiObject)) {
                  wrapper.updateMargins();
               }
            }
            ResizeManager.setResizeNeeded();
         }
      }
   }
   
   /**
    * Stored as a boolean DOM property on the element; an element never flagged reads back as false
    * in requiresMarginUpdate, so setVisible skips the margin work for it.
    */
   static void setRequiresMarginUpdate(UIObject uiObject, boolean requiresMarginUpdate) {
      uiObject.getElement().setPropertyBoolean("requiresMarginUpdate", requiresMarginUpdate);
   }
   
   private static boolean requiresMarginUpdate(UIObject uiObject) {
      return uiObject.getElement().getPropertyBoolean("requiresMarginUpdate");
   }
   
   /**
    * A null value removes the title attribute, while an empty string is written as an empty title.
    */
   private static void setTooltip(UIObject uiObject, Value value) {
      String tooltip = ValueUtil.getString(value);
      if (tooltip == null) {
         DOM.removeElementAttribute(uiObject.getElement(), "title");
      } else {
         DOM.setElementAttribute(uiObject.getElement(), "title", tooltip);
      }
   }
   
   /**
    * setStyleName replaces every class on the element, including the framework's DISABLED and
    * FOCUS, so those two are added back when the widget is disabled or focused.
    */
   private static void setStyle(UIObject uiObject, Value value) {
      uiObject.setStyleName(ValueUtil.getString(value));
      
      // Going through and removing/adding the build-in styles (FOCUS and DISABLED) is not a nice way 
      // to correct for the fact that we just over-wrote the style above. But it should work in all 
      // cases, whereas trying to prevent over-writing the style would be tricky and may not work
      // in all cases (and likely isn't worth the effort).
      
      if ((uiObject instanceof HasEnabled) && (!((HasEnabled)uiObject).isEnabled())) {
         uiObject.addStyleName("DISABLED");
      }
      if ((uiObject instanceof Focusable) && (((Focusable)uiObject).hasFocus())) {
         uiObject.addStyleName("FOCUS");
      }
   }
   
   /**
    * Reads the placeholder attribute straight from the element.
    */
   static String getPlaceholder(UIObject uiObject) {
      Element e = uiObject.getElement();
      return e.getAttribute(ATTRIBUTE_PLACEHOLDER);
   }
   
   /**
    * Blank text is treated as no placeholder and removes the attribute. When placeholders are
    * emulated, the wrapper parent receives the same trimmed text or null.
    */
   static void setPlaceholder(UIObject uiObject, Value value) {
      Element e = uiObject.getElement();
      String placeholder = ValueUtil.getString(value);
      if (placeholder != null) {
         placeholder = placeholder.trim();
         if (placeholder.length() == 0) {
            placeholder = null;
         }
      }
      if (placeholder == null) {
         e.removeAttribute(ATTRIBUTE_PLACEHOLDER);
      } else {
         e.setAttribute(ATTRIBUTE_PLACEHOLDER, placeholder);
      }
      
      if (!s_supportsPlaceholders) {
         HasPlaceholderWrapper wrapper = getPlaceholderWrapper(uiObject);
         if (wrapper != null) {
            wrapper.setPlaceholder(placeholder);
         }
      }
   }
   
   /**
    * The height string is passed through unchanged, then the selection handles are refreshed.
    */
   private static void setHeight(UIObject uiObject, Value value) {
      uiObject.setHeight(ValueUtil.getString(value));
      updateSelectionHandles(uiObject);
   }
      
   /**
    * A DateSpinner sent a string gets it parsed as ISO 8601 into a DateValue first;
    * DateTimeFormat.parse throws on text it cannot parse. The same value is also recorded as the
    * component's original value, which fireValueChangedOnFocusLostIfAppropriate later compares
    * against.
    */
   private static void setValue(IComponent c, Value value) {
         if ((c instanceof DateSpinner) && (value instanceof StringValue)) {
            value = new DateValue(
               DateTimeFormat.getFormat(DateTimeFormat.PredefinedFormat.ISO_8601).parse(
                  ValueUtil.getString(value)));
         }
         if (c instanceof HasValue) {
            ((HasValue<Object>)c).setValue(ValueUtil.toNative(value));
         }
         if (c instanceof Updatable) {
            ((Updatable)c).setOriginalValue(Property.VALUE, value);
         }
   }
      
   private static void setText(IComponent c, Value value) {
      if (c instanceof HasText) {
         String text = ValueUtil.getString(value);
         ((HasText)c).setText(text);
      }
   }
   
   /**
    * The value "estimate" (any case) removes the dir attribute and turns on the direction
    * estimator. Any other value turns the estimator off and applies LTR, RTL or DEFAULT. For plain
    * UIObjects, DEFAULT removes the dir attribute, so the direction is inherited.
    */
   private static void setTextDirection(IComponent c, Value value) {
      if (parseEstimateTextDirection(value)) {
         if (c instanceof UIObject) {
            setAttribute((UIObject)c, ATTRIBUTE_DIR, (String)null);
         }
         if (c instanceof HasDirectionEstimator) {
            ((HasDirectionEstimator)c).setDirectionEstimator(true);
         } else {
            debug("Can't set text direction to estimate for " + c.getID() + 
                  " because it doesn't implement HasDirectionEstimator!");
         }
      } else {
         if (c instanceof HasDirectionEstimator) {
            ((HasDirectionEstimator)c).setDirectionEstimator(false);
         }
         if (c instanceof HasDirection) {
            ((HasDirection)c).setDirection(parseTextDirection(value));
         } else if (c instanceof UIObject) {
            switch (parseTextDirection(value)) {
            case LTR:
               setAttribute((UIObject)c, ATTRIBUTE_DIR, "ltr");
               break;
            case RTL:
               setAttribute((UIObject)c, ATTRIBUTE_DIR, "rtl");
               break;
            default:
               setAttribute((UIObject)c, ATTRIBUTE_DIR, (String)null);
            }
         }
      }
   }
   
   /**
    * Case-insensitive: "LTR" and "ltr" both give LTR; null, "estimate" or anything unrecognised
    * gives DEFAULT.
    */
   static HasDirection.Direction parseTextDirection(Value value) {
      String textDirection = ValueUtil.getString(value);
      if (textDirection != null) {
         if (textDirection.equalsIgnoreCase("ltr")) {
            return HasDirection.Direction.LTR;
         }
         if (textDirection.equalsIgnoreCase("rtl")) {
            return HasDirection.Direction.RTL;
         }
      }
      return HasDirection.Direction.DEFAULT;
   }
   
   /**
    * True only for "estimate" in any case; null gives false.
    */
   static boolean parseEstimateTextDirection(Value value) {
      String textDirection = ValueUtil.getString(value);
      return (textDirection != null) && (textDirection.equalsIgnoreCase("estimate"));
   }
   
   /**
    * Stores the layout data on the widget. If the widget is already attached, the nearest ancestor
    * of a known panel type applies it right away; the walk stops at the first such ancestor. Those
    * panels need a ComponentValues value, or the cast fails.
    */
   private static void setLayoutData(IComponent c, Value value) {
      if (c instanceof Widget) {
         Widget w = (Widget)c;
         w.setLayoutData(value);
         if (w.isAttached()) {
            // Attempt to update the existing layout data
            Widget parent = w.getParent();
            while (parent != null) {
               if (parent instanceof FlexTable) {
                  ((FlexTable)parent).updateLayoutData(w, (ComponentValues)value);
                  break;
               } else if (parent instanceof VerticalPanel) {
                  ((VerticalPanel)parent).updateLayoutData(w, (ComponentValues)value);
                  break;
               } else if (parent instanceof SimpleVerticalPanel) {
                  ((SimpleVerticalPanel)parent).updateLayoutData(w, (ComponentValues)value);
                  break;
               } else if (parent instanceof HorizontalPanel) {
                  ((HorizontalPanel)parent).updateLayoutData(w, (ComponentValues)value);
                  break;
               } else if (parent instanceof SimpleHorizontalPanel) {
                  ((SimpleHorizontalPanel)parent).updateLayoutData(w, (ComponentValues)value);
                  break;
               }
               parent = parent.getParent();
            }
         }
      }
   }
   
   /**
    * Shares one AbsolutePanelLayoutData with setSelectable. It replaces any other kind of layout
    * data, including ComponentValues, which getLayoutData would otherwise have returned.
    */
   private static void setRepositionable(IComponent c, Value value) {
      boolean repositionable = ValueUtil.getBoolean(value);
      if (c instanceof Widget) {
         Widget w = (Widget)c;
         
         // We do not blindly overwrite the AbsolutePanelLayoutData, so that a selectable flag that 
         // was already set is kept.
         Object layoutData = w.getLayoutData();
         if (!(layoutData instanceof AbsolutePanel.AbsolutePanelLayoutData)) {
            layoutData = new AbsolutePanel.AbsolutePanelLayoutData();
            w.setLayoutData(layoutData);
         }
         ((AbsolutePanel.AbsolutePanelLayoutData)layoutData).setRepositionable(repositionable);
      }
   }
   
   /**
    * Mirror of setRepositionable for the selectable flag, using the same shared layout-data
    * object.
    */
   private static void setSelectable(IComponent c, Value value) {
      boolean selectable = ValueUtil.getBoolean(value);
      if (c instanceof Widget) {
         Widget w = (Widget)c;
         
         // We do not blindly overwrite the AbsolutePanelLayoutData, so that a repositionable flag 
         // that was already set is kept.
         Object layoutData = w.getLayoutData();
         if (!(layoutData instanceof AbsolutePanel.AbsolutePanelLayoutData)) {
            layoutData = new AbsolutePanel.AbsolutePanelLayoutData();
            w.setLayoutData(layoutData);
         }
         ((AbsolutePanel.AbsolutePanelLayoutData)layoutData).setSelectable(selectable);
      }
   }
   
   /**
    * Each entry of the map is put individually under Property.MISC; a null value does nothing.
    */
   private static void setMisc(IComponent c, Value value) {
      if (value != null) {
         Map<String, Value> misc = ValueUtil.getMap(value);
         for (String miscProp : misc.keySet()) {
            c.put(Property.MISC, miscProp, misc.get(miscProp));
         }
      }
   }
   
   /**
    * Writes the alt attribute; a null value removes it.
    */
   private static void setAlternativeText(UIObject c, Value value) {
      setAttribute(c.getElement(), "alt", value);
   }
   
   private static void setEnabled(IComponent c, Value value) {
      setEnabled(c, ValueUtil.getBoolean(value));
   }
   
   /**
    * Applies three things: the widget's own enabled state, the DISABLED class with the disabled
    * and aria-disabled attributes, and focusability. Disabling a focused widget first removes
    * focus and clears s_currentFocusable, so the next event does not report a focus on a disabled
    * widget.
    */
   static void setEnabled(Object c, boolean enabled) {
      if (c instanceof HasEnabled) {      
         ((HasEnabled)c).setEnabled(enabled);
      }
      
      // Add in a style so that the widget can be automatically styled as disabled. Also add in 
      // attributes so that (for example), screen readers know the widget is disabled.
      if (c instanceof UIObject) {
         if (enabled) {
            ((UIObject)c).removeStyleName("DISABLED");
         } else {
            ((UIObject)c).addStyleName("DISABLED");
            ((UIObject)c).removeStyleName("FOCUS");
         }
         if (enabled) {
            setAttribute((UIObject)c, ATTRIBUTE_ARIA_DISABLED, (String)null);
            setAttribute((UIObject)c, ATTRIBUTE_DISABLED, (String)null);
         } else {
            setAttribute((UIObject)c, ATTRIBUTE_ARIA_DISABLED, "true");
            setAttribute((UIObject)c, ATTRIBUTE_DISABLED, "disabled");
         }
      }
      
      if (c instanceof Focusable) {
         Focusable focusable = (Focusable)c;
         if (!enabled && focusable.hasFocus()) {
            focusable.removeFocus();
            if (s_currentFocusable == focusable) {
               s_currentFocusable = null;
            }
         }
         focusable.setFocusEnabled(enabled);
      }
   }
   
   /**
    * Direct IComponent children only; see the two-argument form for the null and empty cases.
    */
   static List<IComponent> getComponents(Panel parent) {
      return getComponents(parent, false);
   }
   
   /**
    * Returns null when the panel has no children at all, but an empty list when it has children
    * and none of them is an IComponent. Non-IComponent widgets are skipped and not searched. With
    * recursion, each child's descendants follow it right away (depth-first, parent first).
    */
   static List<IComponent> getComponents(Panel parent, boolean recursive) {
      List<IComponent> components = null;
      Iterator<Widget> children = parent.iterator();
      while (children.hasNext()) {
         if (components == null) {
            components = new ArrayList<IComponent>();
         }
         Widget w = children.next();
         if (w instanceof IComponent) {
            IComponent child = (IComponent)w;
            components.add(child);
            if (recursive) {
               List<IComponent> grandChildren = child.getComponents(true);
               if (grandChildren != null) {
                  components.addAll(grandChildren);
               }
            }
         }
      }
      return components;
   }
   
   /**
    * Returns whether we can fire an event to the server at this time. We don't send an event to 
    * the server until we have received a response from the previous event request - we simply 
    * disable events while waiting for the response.
    */
   static boolean areEventsEnabled() {
      return s_eventsEnabled;
   }
   
   /**
    * Sends one event, and its client-side updates, to the server. The checks come in a fixed
    * order: disposed page, the drag cool-down, then the single-request gate. The gate is closed
    * before any work, so an event fired while this request is being built is queued rather than
    * sent alongside it.
    */
   static void fireEvent(ComponentEvent e) { 
      if (s_pageDisposed) {
         return;
      }
      // Don't fire events too soon after a drag event.
      if (s_lastDragEvent != 0) {
         if (System.currentTimeMillis() - s_lastDragEvent < 50) {
            return;
         }
      }
   
      // While a request is outstanding, an event equal in component and type to the one in flight
      // is dropped. Any other is queued in arrival order; the queue has no size limit.
      if (!s_eventsEnabled) {
         if (eventsSimilar(s_eventInFlight, e)) {
            // Ignore events that are too similar to what's in progress
            return;
         }
         // Only fire events if events are enabled. If events are not enabled queue up the event.
         s_eventQueue.add(e);
         return;
      }
      
      s_eventsEnabled = false;
      s_eventInFlight = e;
      try {
         Page page = Page.getInstance();
         
         // A page already reported closed swallows the event; s_eventsEnabled is left false and
         // s_eventInFlight holds this event.
         if (page.sentClosed()) {
            // The page has already been closed. Consume this event.
            return;
         }
         
         String pageId = page.getID();
         long serialNumber = page.getSerialNumber();
         ArrayList<ComponentUpdate> clientUpdates = new ArrayList<ComponentUpdate>();
         boolean hideLoadingPanel = false;
         IComponent source = e.getComponent();
         // Events from the inner text box of a DateBox are reported as coming from the DateBox
         // itself.
         if (source instanceof DateBox.InternalDateBox) {
            source = ((DateBox.InternalDateBox)source).getDateBox();
            e.setComponent(source);
         }
         
         // GET_UPDATES sends no client changes. PROPERTY_CHANGED sends only the source's changes
         // plus the page's queued updates. Every other type sends the changes of every component,
         // the queued updates and the browser viewport, and it shows the loading panel.
         switch (e.getType()) {
         case GET_UPDATES:
            break;
         case PROPERTY_CHANGED:
            PopupPanelManager.closeAnyOpenPopupPanelIfAppropriate(source);
            addUpdatedProperties(clientUpdates, source);
            addQueuedUpdates(page, clientUpdates);
            break;
         default:
            Collection<IComponent> components = null;
            
            // Events built from an id alone (e.g. by invokeMethod) have no component; the source
            // is resolved from the page's component map by that id.
            if (source == null) {
               Map<String, IComponent> componentMap = page.getComponentMap();
               components = componentMap.values();
               source = componentMap.get(e.getComponentId());
               e.setComponent(source);
            } else {
               components = page.getComponents(true);
            }
            
            PopupPanelManager.closeAnyOpenPopupPanelIfAppropriate(source);
            
            for (IComponent c : components) {
               addUpdatedProperties(clientUpdates, c);
            }
            
            addQueuedUpdates(page, clientUpdates);
            
            // A pseudo-update keyed by the page id carries the window's client width, height and
            // vertical scroll position in WIDTH, HEIGHT and TOP.
            ComponentUpdate pageUpdate = new ComponentUpdate(
                  pageId, Property.WIDTH, new IntegerValue(Window.getClientWidth()));
            pageUpdate.set(Property.HEIGHT, Window.getClientHeight());
            pageUpdate.set(Property.TOP, Window.getScrollTop());
            clientUpdates.add(pageUpdate);
            
            LoadingPanel.showLoadingPanel();
            
            // Only events that showed the loading panel ask the response handler to hide it again.
            hideLoadingPanel = true;
            break;
         }
            
         if (s_dispatchNativeEvents && (source != null)) {
            dispatchEventStart(source, e.getType());
         }
         
         // Non-polling events merge their updates into s_untransmittedUpdates and send that whole
         // list, so updates from earlier events are sent again until clearUntransmittedUpdates
         // runs. GET_UPDATES sends only its own empty list.
         if (e.getType() != EventType.GET_UPDATES) {
            if (s_untransmittedUpdates == null) {
               s_untransmittedUpdates = clientUpdates;
            } else {
               s_untransmittedUpdates.addAll(clientUpdates);
               clientUpdates = s_untransmittedUpdates;
            }
         }
         
         if (e.getType() != EventType.GET_UPDATES) {
            debug("firing " + e.getType() + " on " + e.getComponentId() + "...");
         }

         // The request carries the page id, the page's serial number, the updates, the event and
         // the page state; FireEventHandler receives the page, the event and the loading-panel
         // flag.
         ClientEvent event = new ClientEvent(pageId, serialNumber, clientUpdates, e);
         event.setState(page.getState());
         ServiceFactory.getInstance().createService().fireEvent(event, 
            new FireEventHandler(page, e, hideLoadingPanel));
      } catch (RuntimeException t) {
         s_eventsEnabled = true;
         throw t;
      }
   }
   
   static ComponentEvent getEventInFlight() {
      return s_eventInFlight;
   }
   
   /** 
    * Compares two events. Returns whether the new event can be ignored.
    */
   private static boolean eventsSimilar(ComponentEvent inFlight, ComponentEvent newEvent) {
      // Never ignore property changes
      if (newEvent.getType() == EventType.PROPERTY_CHANGED) {
         return false;
      }
      if ((inFlight != null) && (newEvent != null)) {
         if (equals(inFlight.getComponentId(), newEvent.getComponentId())) {
            return inFlight.getType() == newEvent.getType();
         }
      }
      return false;
   }
   
   /**
    * Folds all updated properties of one component into a single ComponentUpdate; a null or empty
    * map adds nothing.
    */
   private static void addUpdatedProperties(ArrayList<ComponentUpdate> clientUpdates, IComponent c) {
      if (c instanceof Updatable) {
         Map<Property, Value> updatedProperties = ((Updatable)c).getUpdatedProperties();
         if (updatedProperties != null) {
            ComponentUpdate update = null;
            for (Property property : updatedProperties.keySet()) {
               if (update == null) {
                  update = new ComponentUpdate(c.getID(), property, updatedProperties.get(property));
                  clientUpdates.add(update);
               } else {
                  update.set(property, updatedProperties.get(property));
               }
            }
         }
      }
   }
   
   /**
    * Appends the page's queued updates in the page's order after the component updates.
    */
   private static void addQueuedUpdates(Page page, ArrayList<ComponentUpdate> clientUpdates) {
      for (ComponentUpdate update : page.getQueuedUpdates()) {
         clientUpdates.add(update);
      }
   }
   
   static void setDispatchNativeEvents(boolean dispatchNativeEvents) {
      s_dispatchNativeEvents = dispatchNativeEvents;
   }
   
   /**
    * Entry point used with a component id and an EventType name; an unknown id or name only logs
    * and changes nothing.
    */
   static void enableEvent(String id, String type) {
      IComponent c = Page.getInstance().getComponent(id);
      if (c == null) {
         debug("Unable to find component " + id);
      } else {
         EventType eventType = null;
         try {
            eventType = EventType.valueOf(type);
         } catch (Throwable t) {
            debug("Unrecognized event type: " + type);
            return;
         }
         setEventEnabled(c, eventType, true);
      }
   }
   
   /**
    * Reopening the gate also ends any widget-driven scroll marker; closing it leaves that marker
    * as it is.
    */
   static void setEventsEnabled(boolean enabled) {
      s_eventsEnabled = enabled;
      if (enabled) {
         s_widgetScrolling = false;
      }
   }
   
   /**
    * Searches parent and its descendants. Dialogs and resizable windows are hidden rather than
    * detached. Any other match is detached, taking its placeholder wrapper along when placeholders
    * are emulated. That wrapper is then returned as the removed component, so it is cast to
    * IComponent. Returns null when nothing matches.
    */
   static IComponent remove(IComponent parent, String componentIdToRemove) {
      IComponent component = getComponent(parent, componentIdToRemove);
      if (component != null) {
         if (component instanceof Dialog) {
            ((Dialog)component).hide();
         } else if (component instanceof ResizableWindow) {
            ((ResizableWindow)component).hide();
         } else {
            Widget w = (Widget)component;
            if (!s_supportsPlaceholders && (w.getParent() instanceof HasPlaceholderWrapper)) {
               w = w.getParent();
            }
            w.removeFromParent();
            component = (IComponent)w;
         }
      }
      return component;
   }
   
   /**
    * Returns IComponent that's a parent of the Widget w. Or w itself if it's an IComponent.
    */
   private static IComponent getNearestIComponentParent(Widget w) {
      // If the widget is an IComponent, return it.
      if (w instanceof IComponent) {
         return (IComponent)w;
      }
      
      // Otherwise return the first parent we find that's an IComponent.
      Widget parent = w.getParent();
      while ((parent != null) && !(parent instanceof IComponent)) {
         parent = parent.getParent();
      }
      if ((parent != null) && (parent instanceof IComponent)) {
         return (IComponent)parent;
      }
      
      return null;
   }
   
   /**
    * Searches outward: first the nearest IComponent at or above parent and all its descendants,
    * then the same from that component's parent, and so on up to the root. The closest enclosing
    * scope that contains the id wins.
    */
   static IComponent findComponent(Widget parent, String id) {
      if (parent == null) {
         return null;
      }
      IComponent iComponentParent = getNearestIComponentParent(parent);
      if (iComponentParent == null) {
         return null;
      }
      
      // Look for this component's id as a descendant of this IComponent.
      IComponent c = getComponent(iComponentParent, id);
      if (c != null) {
         return c;
      }
      
      // Now check this IComponent's parents and their children, etc until the id is found.
      if (iComponentParent instanceof Widget) {
         return findComponent(((Widget)iComponentParent).getParent(), id);
      }
      return null;
   }
   
   /**
    * Depth-first, parent-before-children search of every descendant element; the first element
    * whose id equals id is returned, and parent itself is not tested.
    */
   static Element findElement(Element parent, String id) {
      List<Element> descendants = getChildren(parent, true);
      for (Element child : descendants) {
         String childID = child.getId();
         if ((childID != null) && childID.equals(id)) {
            return child;
         }
      }
      return null;
   }
   
   /**
    * Find the IComponent with the specified id. It must be the parent instance or a descendant.
    */
   static IComponent getComponent(IComponent parent, String id) {
      if ((parent.getID() != null) && parent.getID().equals(id)) {
         return parent;
      }
      
      List<IComponent> children = parent.getComponents(false);
      if (children != null) {
         for (IComponent child : children) {
            if ((child.getID() != null) && child.getID().equals(id)) {
               return child;
            }
         }
         
         children = parent.getComponents(true);
         for (IComponent child : children) {
            if ((child.getID() != null) && child.getID().equals(id)) {
               return child;
            }
         }
      }
      
      return null;
   }
   
   /**
    * Case-insensitive, e.g. "Center" gives ALIGN_CENTER; null gives null and any other text throws
    * RuntimeException.
    */
   static HasHorizontalAlignment.HorizontalAlignmentConstant parseHorizontalAlignment(String horizontalAlignment) {
      if (horizontalAlignment == null) {
         return null;
      } else if (horizontalAlignment.equalsIgnoreCase("left")) {
         return HasHorizontalAlignment.ALIGN_LEFT;
      } else if (horizontalAlignment.equalsIgnoreCase("center")) {
         return HasHorizontalAlignment.ALIGN_CENTER;
      } else if (horizontalAlignment.equalsIgnoreCase("right")) {
         return HasHorizontalAlignment.ALIGN_RIGHT;
      } else {
         throw new RuntimeException("Unrecognized horizontal alignment: " + horizontalAlignment);
      }
   }
   
   /**
    * Case-insensitive, e.g. "MIDDLE" gives ALIGN_MIDDLE; null gives null and any other text throws
    * RuntimeException.
    */
   static HasVerticalAlignment.VerticalAlignmentConstant parseVerticalAlignment(String verticalAlignment) {
      if (verticalAlignment == null) {
         return null;
      } else if (verticalAlignment.equalsIgnoreCase("top")) {
         return HasVerticalAlignment.ALIGN_TOP;
      } else if (verticalAlignment.equalsIgnoreCase("middle")) {
         return HasVerticalAlignment.ALIGN_MIDDLE;
      } else if (verticalAlignment.equalsIgnoreCase("bottom")) {
         return HasVerticalAlignment.ALIGN_BOTTOM;
      } else {
         throw new RuntimeException("Unrecognized vertical alignment: " + verticalAlignment);
      }
   }
   
   /**
    * Hands out ComponentValues layout data only once: it is cleared on read, so a second call
    * returns null until new data is set.
    */
   static ComponentValues getLayoutData(IComponent component) {
      // the flags REPOSITIONABLE and SELECTABLE leave an AbsolutePanelLayoutData here (a table's
      // SELECTABLE too); only AbsolutePanel reads that, so it is not layout data for other panels
      if (component instanceof Widget && ((Widget)component).getLayoutData() instanceof ComponentValues) {
         ComponentValues layoutData = (ComponentValues)((Widget)component).getLayoutData();
         // Clear the layout data once it has been retrieved.
         ((Widget)component).setLayoutData(null);
         return layoutData;
      }
      return null;
   }
   
   /**
    * GWT automatically adds in style and attribute values that cause tables to look funny. This 
    * method removes such attributes and styles so that this table should look like all other 
    * native widgets.
    */
   static void removeTableStyling(Widget widget) {
      // Starts the cleanup at the widget's own element.
      removeTableStyling(widget.getElement());
   }
   
   /**
    * Removes cellspacing from tables and style and align from cells. Besides recursing into every
    * child element, it also follows the next sibling, so the elements after the starting one at
    * the same level are cleaned too, and siblings reached through both paths are visited more than
    * once.
    */
   private static void removeTableStyling(Element parent) {
      String tagName = parent.getTagName();
      if (tagName != null) {
         if (tagName.equalsIgnoreCase("table")) {
            parent.removeAttribute("cellspacing");
         } else if (tagName.equalsIgnoreCase("td")) {
            parent.removeAttribute(ATTRIBUTE_STYLE);
            parent.removeAttribute("align");
         }
      }
      
      Node sibling = parent.getNextSibling();
      if ((sibling != null) && (sibling instanceof Element)) {
         removeTableStyling((Element)sibling);
      }
      
      int numChildren = parent.getChildCount();
      for (int i = 0; i < numChildren; i++) {
         Node child = parent.getChild(i);
         if (child instanceof Element) {
            removeTableStyling((Element)child);
         }
      }
   }
   
   //
   // Events
   //
   
   static void fireActionPerformed(IComponent c) {
      // ACTION_PERFORMED with no event data and no modifier keys.
      fireActionPerformed(c, null);
   }
   
   /**
    * Carries the last selected id as StringValue data when it is not null.
    */
   static void fireActionPerformed(IComponent c, String lastSelectedId) {
      fireActionPerformed(c, false, false, lastSelectedId);
   }
   
   /**
    * This form carries a BooleanValue saying whether the text part was clicked, plus the modifier
    * keys.
    */
   static void fireActionPerformed(
         IComponent c, boolean shift, boolean ctrl, boolean clickedText) {
      ComponentEvent event = new ComponentEvent(
            c, EventType.ACTION_PERFORMED, new BooleanValue(clickedText));
      event.setShiftKeyHeldDown(shift);
      event.setControlKeyHeldDown(ctrl);
      updateEventMetadata(c, event);
      fireEvent(event);
   }
   
   /**
    * This form carries the last selected id, or no data when it is null, plus the modifier keys.
    */
   private static void fireActionPerformed(
         IComponent c, boolean shift, boolean ctrl, String lastSelectedId) {
      Value eventData = null;
      if (lastSelectedId != null) {
         eventData = new StringValue(lastSelectedId);
      }
      ComponentEvent event = new ComponentEvent(c, EventType.ACTION_PERFORMED, eventData);
      event.setShiftKeyHeldDown(shift);
      event.setControlKeyHeldDown(ctrl);
      updateEventMetadata(c, event);
      fireEvent(event);
   }
   
   /**
    * Reports the focus holder, with the enclosing table standing in for a focusable inside it. If
    * nothing has focus, the event has a null component and no metadata, and eventsSimilar then
    * compares it by its id.
    */
   static void fireFocusChanged() {
      IComponent c = (IComponent)s_currentFocusable;
      
      // Our client is only interested in the current table when it contains the focusable
      if ((c != null) && (s_currentFocusableTable != null)) {
         c = s_currentFocusableTable;
      }
      
      ComponentEvent event = new ComponentEvent(c, EventType.FOCUS_CHANGED);
      if (c != null) {
         updateEventMetadata(c, event);
      }
      fireEvent(event);
   }
   
   /**
    * SELECTION_CHANGED with no data.
    */
   static void fireSelectionChanged(IComponent c) {
      fireSelectionChanged(c, null);
   }
   
   /**
    * The last selected id travels as StringValue data when present.
    */
   static void fireSelectionChanged(IComponent c, String lastSelectedId) {
      Value eventData = null;
      if (lastSelectedId != null) {
         eventData = new StringValue(lastSelectedId);
      }
      ComponentEvent event = new ComponentEvent(c, EventType.SELECTION_CHANGED, eventData);
      updateEventMetadata(c, event);
      fireEvent(event);
   }
   
   /**
    * No data; the server reads the new value from the component updates that fireEvent gathers.
    */
   static void fireValueChanged(IComponent c) {
      ComponentEvent event = new ComponentEvent(c, EventType.VALUE_CHANGED);
      updateEventMetadata(c, event);
      fireEvent(event);
   }
   
   /**
    * Records the shift and control keys held when the drag began, plus the dragged component's
    * bounds.
    */
   static void fireDragStarted(IComponent dragged, boolean shift, boolean ctrl) {
      ComponentEvent event = new ComponentEvent(dragged, EventType.DRAG_STARTED);
      event.setShiftKeyHeldDown(shift);
      event.setControlKeyHeldDown(ctrl);
      updateEventMetadata(dragged, event);
      fireEvent(event);
   }
   
   /**
    * Bounds are taken at the time the drag stops.
    */
   static void fireDragStopped(IComponent dragged) {
      ComponentEvent event = new ComponentEvent(dragged, EventType.DRAG_STOPPED);
      updateEventMetadata(dragged, event);
      fireEvent(event);
   }
   
   /**
    * The event belongs to the component under the pointer and carries the dragged component's id,
    * but its focus id and bounds come from the dragged component.
    */
   static void fireDragOver(IComponent draggedOver, IComponent dragged, boolean shift, boolean ctrl) {
      ComponentEvent event = new ComponentEvent(
         draggedOver, EventType.DRAG_OVER, new StringValue(dragged.getID()));
      event.setShiftKeyHeldDown(shift);
      event.setControlKeyHeldDown(ctrl);
      updateEventMetadata(dragged, event);
      fireEvent(event);
   }
   
   /**
    * For a canvas, the drop point is turned from zoomed, translated screen space back into canvas
    * space: with scale 2, x 300 and translate-left 10, x becomes 300 / 2 - 10 = 140. No metadata
    * is added, so the position stays the drop point.
    */
   static void fireComponentDropped(
      IComponent droppedUpon, String draggedId, boolean shift, boolean ctrl, int droppedX, int droppedY) {
      // If the drop target is a canvas, the coordinates are adjusted to their value in the actual, 
      // non-zoomed space of the canvas.
      if (droppedUpon instanceof Canvas) {
         Canvas targetCanvas = (Canvas)droppedUpon;
         double scale = targetCanvas.getScale();
         droppedX = (int)(droppedX / scale) - targetCanvas.getTranslateLeft();
         droppedY = (int)(droppedY / scale) - targetCanvas.getTranslateTop();
      }
      
      ComponentEvent event = new ComponentEvent(droppedUpon, EventType.COMPONENT_DROPPED, new StringValue(draggedId));
      event.setShiftKeyHeldDown(shift);
      event.setControlKeyHeldDown(ctrl);
      event.setLeft(droppedX);
      event.setTop(droppedY);
      fireEvent(event);
   }
   
   /**
    * Metadata is added first and then the left and top values are replaced by the click point, so
    * the event keeps the component's size but the pointer's position.
    */
   static void fireRightButtonClicked(IComponent c, int x, int y) {
      ComponentEvent event = new ComponentEvent(c, EventType.RIGHT_BUTTON_CLICKED);
      updateEventMetadata(c, event);
      event.setLeft(x);
      event.setTop(y);
      fireEvent(event);
   }
   
   /**
    * No metadata is added, so left and top stay the new position passed in.
    */
   static void fireComponentRepositioned(IComponent c, int left, int top) {
      ComponentEvent event = new ComponentEvent(c, EventType.COMPONENT_REPOSITIONED);
      event.setLeft(left);
      event.setTop(top);
      fireEvent(event);
   }
   
   /**
    * A connection reports the position of its text label as its new position.
    */
   static void fireComponentRepositioned(CanvasConnection c) {
      ComponentEvent event = new ComponentEvent(c, EventType.COMPONENT_REPOSITIONED);
      event.setLeft(c.getTextLeft());
      event.setTop(c.getTextTop());
      fireEvent(event);
   }
   
   /**
    * Carries only the new size; no metadata.
    */
   static void fireComponentResized(IComponent c, int width, int height) {
      ComponentEvent event = new ComponentEvent(c, EventType.COMPONENT_RESIZED);
      event.setWidth(width);
      event.setHeight(height);
      fireEvent(event);
   }
   
   /**
    * Data says whether starting the connection also changed the selection.
    */
   static void fireConnectionStarted(CanvasElement source, boolean selectionChanged) {
      ComponentEvent event = new ComponentEvent(
         source, EventType.CONNECTION_STARTED, new BooleanValue(selectionChanged));
      fireEvent(event);
   }
   
   /**
    * Data is the target element's id.
    */
   static void fireConnectionAttempted(CanvasElement source, CanvasElement target) {
      ComponentEvent event = new ComponentEvent(
         source, EventType.CONNECTION_ATTEMPTED, new StringValue(target.getID()));
      fireEvent(event);
   }
   
   /**
    * Key code as IntegerValue data, plus modifier keys and the component's bounds.
    */
   static void fireKeyPressed(IComponent c, int keyCode, boolean shift, boolean ctrl) {
      ComponentEvent event = new ComponentEvent(c, EventType.KEY_PRESSED, new IntegerValue(keyCode));
      event.setShiftKeyHeldDown(shift);
      event.setControlKeyHeldDown(ctrl);
      updateEventMetadata(c, event);
      fireEvent(event);
   }
   
   /**
    * Sent on behalf of the page with the new fragment as data.
    */
   static void fireFragmentChanged(String fragment) {
      Page page = Page.getInstance();
      ComponentEvent event = new ComponentEvent(page, EventType.FRAGMENT_CHANGED, new StringValue(fragment));
      updateEventMetadata(page, event);
      fireEvent(event);
   }
   
   /**
    * Polling request with no client updates and no loading panel. While another request is in
    * flight, a GET_UPDATES for the page is dropped as similar instead of piling up.
    */
   static void getUpdates() {
      Page page = Page.getInstance();
      ComponentEvent e = new ComponentEvent(page, EventType.GET_UPDATES);
      fireEvent(e);
   }
   
   /**
    * Update the state associated with the component c.
    */
   static void updateState(IComponent c) {
      // PROPERTY_CHANGED is never dropped as similar, so while a request is in flight this event
      // is always queued.
      fireEvent(new ComponentEvent(c, EventType.PROPERTY_CHANGED));
   }
   
   /**
    * Fills in the focus id (the enclosing table when there is one) and, for UIObjects, the
    * absolute left and top and the offset width and height. Events built without this call carry
    * no focus id.
    */
   private static void updateEventMetadata(IComponent c, ComponentEvent event) {
      // Ensure that the current focus is sent with events.
      if (s_currentFocusable instanceof IComponent) {
         if (s_currentFocusableTable != null) {
            event.setFocusId(s_currentFocusableTable.getID());
         } else {
            event.setFocusId(((IComponent)s_currentFocusable).getID());
         }
      }
      
      if (c instanceof UIObject) {
         UIObject ui = (UIObject)c;
         int left = toInt(ui.getAbsoluteLeft());
         int top = toInt(ui.getAbsoluteTop());
         int width = toInt(ui.getOffsetWidth());
         int height = toInt(ui.getOffsetHeight());
         
         event.setLeft(left);
         event.setTop(top);
         event.setWidth(width);
         event.setHeight(height);
      }
   }
   
   //
   // Logging
   //
   
   /**
    * Logs a debugging message.
    */
   static void debug(String msg) {
      // Logs at INFO to the root logger and its handlers.
      if (s_loggingEnabled) {
         s_log.log(Level.INFO, msg);
      }
   }
   
   /**
    * Replaces the default layout with the current date text, a colon and the raw message; level
    * and logger name are left out.
    */
   private static final class MyLogFormatter extends FormatterImpl {
      @Override
      public String format(LogRecord event) {
         StringBuilder message = new StringBuilder();
         message.append(new Date() + ": ");
         message.append(event.getMessage());
         return message.toString();
      }
   }
   
   /**
    * Parses through the string form and truncates toward zero: "12.7" gives 12 and -3.9 gives -3.
    * null gives 0, while text that is not a number (including "") throws NumberFormatException.
    */
   static int toInt(Object value) {
      if (value == null) {
         return 0;
      } else {
         return new Double("" + value).intValue();
      }
   }
   
   /**
    * Only ATTRIBUTES entries are handled, as element attributes on UIObjects; a null value removes
    * the attribute.
    */
   static void put(IComponent c, Property property, String key, Value value) {
      if (property == Property.ATTRIBUTES) {
         if (c instanceof UIObject) {
            setAttribute((UIObject)c, key, value);
         }
      }
   }
   
   /**
    * Removing a key from ENABLED_EVENTS disables that event; other properties are ignored. An
    * unknown event name throws from valueOf.
    */
   static void remove(IComponent c, Property property, String key) {
      if (property == Property.ENABLED_EVENTS) {
         EventType eventType = EventType.valueOf(key);
         setEventEnabled(c, eventType, false);
      }
   }
   
   /**
    * Returns the percent represented by the string passed in. If no percent character was found in 
    * the string, the return value is zero.
    */
   static int getPercent(String widthOrHeight) {
      if (widthOrHeight != null) {
         widthOrHeight = widthOrHeight.trim();
         widthOrHeight = widthOrHeight.toLowerCase();
         int index = widthOrHeight.indexOf("%");
         if (index != -1) {
            widthOrHeight = widthOrHeight.substring(0, index);
            widthOrHeight = widthOrHeight.trim();
            return toInt(widthOrHeight);
         }
      }
      return 0;
   }
   
   /**
    * Returns the number of pixels represented by the string passed in. If "px" was not found in 
    * the string, the return value is zero.
    */
   static int getPixels(String widthOrHeight) {
      if (widthOrHeight != null) {
         widthOrHeight = widthOrHeight.trim();
         widthOrHeight = widthOrHeight.toLowerCase();
         int index = widthOrHeight.indexOf("px");
         if (index != -1) {
            widthOrHeight = widthOrHeight.substring(0, index);
            widthOrHeight = widthOrHeight.trim();
            return toInt(widthOrHeight);
         }
      }
      return 0;
   }
   
   /**
    * Uses this IComponent in place of the one specified by replace. The newly-added IComponent 
    * maintains the id of the one that is being replaced.
    */
   static void replace(IComponent replace, IComponent with) {
      // Find the nearest parent that is an IComponent.
      Widget parent = ((Widget)replace).getParent();
      IComponent iParent = null;
      while (parent != null) {
         if (parent instanceof IComponent) {
            iParent = (IComponent)parent;
            break;
         }
         parent = parent.getParent();
      }
      
      if (iParent == null) {
         WidgetUtil.debug("No recognized parent for " + replace.getID() + "!");
         return;
      }
      
      int index = iParent.getComponents().indexOf(replace);
      String replaceId = replace.getID();
      iParent.remove(replaceId);
      ((UIObject)with).getElement().setId(replaceId);
      iParent.add(with, index);
   }
   
   /**
    * Returns whether the two objects are equal. The utility of this method is that collections are 
    * compared by their elements regardless of order.
    */
   static boolean equals(Object o1, Object o2) {
      if (o1 == o2) {
         return true;
      }
      if ((o1 == null) && (o2 == null)) {
         return true;
      }
      
      // If one is null and the other is not, then they are different
      if ((o1 == null) || (o2 == null)) {
         return false;
      }

      // Collections are equal if they hold the same elements in any order
      if ((o1 instanceof Collection) && (o2 instanceof Collection)) {
         Collection<?> c1 = (Collection<?>)o1;
         Collection<?> c2 = (Collection<?>)o2;
         if (c1.size() != c2.size()) {
            return false;
         }
         
         // Create temporary copies so that we can remove duplicates and thus compare two lists of 
         // same size with duplicates.
         List<?> l1 = new ArrayList<>(c1);
         List<?> l2 = new ArrayList<>(c2);
         for (Object o : l1) {
            if (!l2.remove(o)) {
               return false;
            }
         }
         return l2.isEmpty();
      }
      
      return o1.equals(o2);
   }
   
   /**
    * Uses the role found in the ATTRIBUTES map of values, falling back to defaultRole.
    */
   static void setRole(UIObject ui, ComponentValues values, String defaultRole) {
      setRole(ui.getElement(), values, defaultRole);
   }

   /**
    * values must not be null; a role given explicitly among the component's attributes overrides
    * the default.
    */
   static void setRole(Element e, ComponentValues values, String defaultRole) {
      String role = null;
      Map<String, Value> attributes = values.getMap(Property.ATTRIBUTES);
      if (attributes != null) {
         role = ValueUtil.getString(attributes.get(ATTRIBUTE_ROLE));
      }
      if (role == null) {
         role = defaultRole;
      }
      e.setAttribute(ATTRIBUTE_ROLE, role);
   }
   
   /**
    * A null or empty role removes the attribute.
    */
   static void setRole(UIObject ui, String role) {
      if ((role != null) && (role.length() > 0)) {
         ui.getElement().setAttribute(ATTRIBUTE_ROLE, role);
      } else {
         ui.getElement().removeAttribute(ATTRIBUTE_ROLE);
      }
   }
   
   /**
    * Element form of the UIObject variant: a null or empty role removes the attribute.
    */
   static void setRole(Element e, String role) {
      if ((role != null) && (role.length() > 0)) {
         e.setAttribute(ATTRIBUTE_ROLE, role);
      } else {
         e.removeAttribute(ATTRIBUTE_ROLE);
      }
   }
   
   /**
    * Checks if this widget is visible and enabled, as well as if all it's parents are visible and 
    * enabled.
    */
   static boolean canReceiveFocusRightNow(Object w) {
      // Invisible and disabled widgets do not get focus
      if (w instanceof ResizableWindow) {
         return ((ResizableWindow)w).getState() != WindowState.MINIMIZED;
      }
      if (w instanceof UIObject) {
         if (!((UIObject)w).isVisible()) {
            return false;
         }
      }
      if (w instanceof HasEnabled) {
         if (!((HasEnabled)w).isEnabled()) {
            return false;
         }
      }
      
      if (w instanceof Widget) {
         Widget parent = ((Widget)w).getParent();
         if (parent != null) {
            return canReceiveFocusRightNow(parent);
         }
      }
      return true;
   }
   
   /**
    * Prefers a focusable that is neither a tab nor a separator button.
    */
   public static void setFirstFocusable(IComponent parent, boolean ignoreTabIndex) {
      setFirstFocusable(parent, true, ignoreTabIndex);
   }
   
   /**
    * Returns whether the current focusable is a descendant of the parent.
    */
   static boolean isCurrentFocusableDescendant(IComponent parent) {
      if (s_currentFocusable == null) {
         return false;
      }
      return isDescendant(parent, s_currentFocusable);
   }
   
   /**
    * Checks if two objects are the same or is the child a descendant of the parent.
    */
   static boolean isSameOrDescendant(Object parent, Object child) {
      Element parentElement = getElement(parent);
      Element childElement = getElement(child);
      if ((parentElement == null) || (childElement == null)) {
         return false;
      }
      
      return (parentElement == childElement) || isDescendant(parentElement, childElement);
   }
   
   /**
    * Returns the DOM element associated with a framework widget.
    */
   static Element getElement(Object o) {
      if (o instanceof Element) {
         return (Element)o;
      }
      if (o instanceof UIObject) {
         return ((UIObject)o).getElement();
      }
      return null;
   }
   
   /**
    * Returns whether the child the descendant of the parent.
    */
   static boolean isDescendant(Object parent, Object child) {
      Element parentElement = getElement(parent);
      Element childElement = getElement(child);
      if ((parentElement == null) || (childElement == null)) {
         return false;
      }
      
      Element e = childElement;
      while (e != null) {
         if (e == parentElement) {
            return true;
         }
         e = e.getParentElement();
      }
      return false;
   }
   
   /**
    * @param parent
    * @param preferNonTabsAndNonSeparators If true, tries to find a focusable that isn't a tab.
    */
   static void setFirstFocusable(IComponent parent, 
         boolean preferNonTabsAndNonSeparators, boolean ignoreTabIndex) {
      Focusable first = getFirstFocusable(parent, null, preferNonTabsAndNonSeparators, ignoreTabIndex);
      if (first != null) {
         first.setFocus();
         s_currentFocusable = first;
      }
   }
   
   /**
    * Same as setFirstFocusable but from the end of parent's subtree.
    */
   static void setLastFocusable(IComponent parent) {
      Focusable last = getLastFocusable(parent);
      if (last != null) {
         last.setFocus();
         s_currentFocusable = last;
      }
   }
   
   /**
    * The first pass skips tabs, separator buttons and split panels. If it finds nothing, a second
    * pass accepts them, so a subtree made only of tabs still yields its first tab.
    */
   static Focusable getFirstFocusable(IComponent parent, Focusable butNot, 
         boolean preferNonTabsAndNonSeparators, boolean ignoreTabIndex) {
      Focusable first = getFirstFocusableInternal(parent, butNot, preferNonTabsAndNonSeparators, ignoreTabIndex);
      if (first == null && preferNonTabsAndNonSeparators) {
         // Didn't find a non-tab so return first tab
         first = getFirstFocusableInternal(parent, butNot, false, ignoreTabIndex);
      }
      return first;
   }

   /**
    * Pre-order search: parent itself if it qualifies, otherwise each focusable descendant in tree
    * order. To qualify, a component must not be butNot, must be able to take focus now, and must
    * have a non-negative tab index unless ignoreTabIndex. When preferring, a focusable with role
    * "tab" on its element or any ancestor element is skipped, and so is a split panel.
    */
   private static Focusable getFirstFocusableInternal(IComponent parent, Focusable butNot, 
         boolean preferNonTabsAndNonSeparators, boolean ignoreTabIndex) {
      if (preferNonTabsAndNonSeparators && isTabOrSeparatorButton(parent)) {
         // Don't return tabs or separator buttons
         return null;
      }
      
      if ((parent instanceof Focusable) && (parent != butNot)) {
         Focusable focusable = (Focusable)parent;
         if (focusable.canReceiveFocusRightNow() && (ignoreTabIndex || (focusable.getFocusableElement().getTabIndex() >= 0))) {
            boolean ignore = false;
            if (preferNonTabsAndNonSeparators) {
               if (!(parent instanceof SplitPanel)) {
                  // Try to get one that isn't a tab or separator button
                  Element e = focusable.getFocusableElement();
                  while (e != null) {
                     String role = e.getAttribute(ATTRIBUTE_ROLE);
                     if ((role != null) && (role.equalsIgnoreCase("tab"))) {
                        ignore = true;
                        break;
                     }
                     e = e.getParentElement();
                  }
               } else {
                  // Split panels are not preferred
                  ignore = true;
               }
            }
            if (!ignore) {
               return focusable;
            }
         }
      }
      
      // Find something among the children
      List<Focusable> focusables = getFocusableComponents(parent, false);
      Focusable first = null;
      if (focusables != null) {
         for (Focusable focusable : focusables) {
            first = getFirstFocusableInternal((IComponent)focusable, butNot, 
                  preferNonTabsAndNonSeparators, ignoreTabIndex);
            if (first != null) {
               break;
            }
         }
      }
      return first;
   }
   
   /**
    * True for role "tab" or for a class list containing EXPAND_COLLAPSE_BUTTON in any case;
    * non-UIObjects are never excluded.
    */
   private static boolean isTabOrSeparatorButton(IComponent child) {
      if (!(child instanceof UIObject)) {
         return false;
      }
      
      String role = ((UIObject)child).getElement().getAttribute(ATTRIBUTE_ROLE);
      if ((role != null) && (role.equalsIgnoreCase("tab"))) {
         return true;
      }
      
      String classNames = ((UIObject)child).getElement().getAttribute(ATTRIBUTE_CLASS);
      if ((classNames != null) && (classNames.toUpperCase().indexOf("EXPAND_COLLAPSE_BUTTON") != -1)) {
         return true;
      }
      
      return false;
   }
   
   static Focusable getLastFocusable(IComponent parent) {
      return getLastFocusable(parent, false);
   }
   
   /**
    * A focusable parent is returned as is, without checking its state. Otherwise the focusable
    * descendants are scanned from last to first. With checkForTabIndex, the last one with an
    * explicit non-negative tabindex wins; without one, or without the flag, the last one able to
    * take focus now is returned.
    */
   static Focusable getLastFocusable(IComponent parent, boolean checkForTabIndex) {
      if (parent instanceof Focusable) {
         return (Focusable)parent;
      }
      
      List<Focusable> focusables = getFocusableComponents(parent, true);
      Focusable lastFocusable = null;
      if (focusables != null) {
         int numFocusables = focusables.size();
         for (int i = numFocusables - 1; i >= 0; i--) {
            Focusable focusable = focusables.get(i);
            if (focusable.canReceiveFocusRightNow()) {
               if (checkForTabIndex) {
                  // Prefer the last focusable with a non-negative tab index.
                  Element element = focusable.getFocusableElement();
                  if (element.hasAttribute("tabindex") && (element.getTabIndex() >= 0)) {
                     return focusable;
                  }
               }
               if (lastFocusable == null) {
                  lastFocusable = focusable;
               }
            }
         }
      }
      return lastFocusable;
   }
   
   /**
    * Never returns null. Order is pre-order, each component before its descendants, and parent
    * itself is included only when asked; non-focusable components are passed through but not
    * added.
    */
   protected static List<Focusable> getFocusableComponents(IComponent parent, boolean includeParent) {
      List<Focusable> focusables = new ArrayList<Focusable>();
      if (parent != null) {
         if (includeParent && (parent instanceof Focusable)) {
            focusables.add((Focusable)parent);
         }
         List<IComponent> children = parent.getComponents();
         if (children != null) {
            for (IComponent child : children) {
               focusables.addAll(getFocusableComponents(child, true));
            }
         }
      }
      return focusables;
   }
   
   public static Focusable getCurrentFocusable() {
      return s_currentFocusable;
   }
   
   /**
    * Only when native dispatch is switched on; the event name is "10x-" + type + "-start".
    */
   static void dispatchEventStart(IComponent c, EventType type) {
      if (s_dispatchNativeEvents && (c instanceof UIObject)) {
         dispatchEvent(((UIObject)c).getElement(), "10x-" + type.name() + "-start");
      }
   }
   
   /**
    * Counterpart of dispatchEventStart with the "-end" suffix.
    */
   static void dispatchEventEnd(IComponent c, EventType type) {
      if (s_dispatchNativeEvents && (c instanceof UIObject)) {
         dispatchEvent(((UIObject)c).getElement(), "10x-" + type.name() + "-end");
      }
   }
   
   /**
    * Creates a plain DOM Event that bubbles and can be cancelled, so page scripts can listen on
    * any ancestor.
    */
   private static native void dispatchEvent(Element element, String eventName) /*-{
      var event = document.createEvent('Event');
      event.initEvent(eventName, true, true);
      element.dispatchEvent(event);
   }-*/;
   
   /**
    * Uses the widget's own element for the FOCUS class and allows both firing and styling.
    */
   public static void onFocus(Focusable focusable) {
      onFocus(focusable, ((UIObject)focusable).getElement(), true, true);
   }

   /**
    * Records the new focus and reports it. A focus-changed event goes out if the previous
    * focusable had FOCUS_CHANGED enabled, or else if the new one has it. Landing inside a Table
    * suppresses the event, since the table stands in for its cells. The nearest resizable window,
    * or otherwise the page, remembers this focusable so focus can return to it.
    */
   static void onFocus(Focusable focusable, Element e, 
         boolean fireFocusChangedIfAppropriate, boolean addFocusStyle) {
      Acknowledgement.fadeOutAnyOpenAcknowledgement();
      if (!s_supportsPlaceholders) {
         hidePlaceholder(focusable);
      }
      
      boolean fireFocusChanged = false;
      // The previous focusable's setting is checked first, so a field that wants to know focus
      // left it is told even when the new focus holder does not care.
      if (fireFocusChangedIfAppropriate && (s_previousFocusable != null)) {
         if (((IComponent)s_previousFocusable).isEnabled(EventType.FOCUS_CHANGED)) {
            fireFocusChanged = true;
         }
      }
      
      s_currentFocusable = focusable;
      s_previousFocusable = focusable;
      
      // Our client is only interested in the current table when it contains the focusable
      ResizableWindow windowParent = null;
      Table tableParent = null;
      Widget parent = ((Widget)focusable).getParent();
      // Keeps walking past tables, so the outermost Table below the nearest resizable window is
      // recorded; the walk stops at that window.
      while (parent != null) {
         if (parent instanceof Table) {
            tableParent = (Table)parent;
            fireFocusChanged = false;
         } else if (parent instanceof ResizableWindow) {
            windowParent = (ResizableWindow)parent;
            windowParent.setLastFocusable(focusable);
            break;
         }
         parent = parent.getParent();
      }
      if (windowParent == null) {
         Page.getInstance().setLastFocusable(s_currentFocusable);
      }
      s_currentFocusableTable = tableParent;
      
      // Tried only when the previous focusable did not already ask for the event and focus is not
      // inside a table.
      if (fireFocusChangedIfAppropriate && !fireFocusChanged && (tableParent == null)) {
         if ((s_currentFocusable != null) && 
               ((IComponent)s_currentFocusable).isEnabled(EventType.FOCUS_CHANGED)) {
            fireFocusChanged = true;
         }
      }
      
      // The FOCUS class is added to the element passed in, which may be an inner element rather
      // than the widget root.
      if (addFocusStyle && (e != null)) {
         e.addClassName("FOCUS");
      }
      
      if (fireFocusChanged) {
         fireFocusChanged();
      }
   }
   
   /**
    * Re-applies focus to the remembered focusable; with none, picks the first focusable of the
    * page, ignoring tab indexes.
    */
   static void updateFocus() {
      if (s_currentFocusable != null) {
         s_currentFocusable.setFocus();
         return;
      } else {
         if (Page.getInstance() != null) {
            setFirstFocusable(Page.getInstance(), true);
         }
      }
   }
   
   /**
    * Emulated placeholders are hidden while the field has focus.
    */
   private static void hidePlaceholder(Object o) {
      HasPlaceholderWrapper wrapper = getPlaceholderWrapper(o);
      if (wrapper != null) {
         wrapper.hidePlaceholder();
      }
   }
   
   /**
    * Shows the emulated placeholder only when the value is null or blank, e.g. "   ". TextBoxBase
    * is checked first so its value, not its text, is used.
    */
   static void showPlaceholderIfAppropriate(Object o) {
      if ((o instanceof TextBoxBase) || (o instanceof HasText) || (o instanceof DateBox)) {
         String value = null;
         if (o instanceof TextBoxBase) {
            value = ((TextBoxBase)o).getValue();
         } else if (o instanceof HasText) {
            value = ((HasText)o).getText();
         } else if (o instanceof DateBox) {
            value = ((DateBox)o).getValue();
         }
         if ((value == null) || (value.trim().length() == 0)) {
            HasPlaceholderWrapper wrapper = getPlaceholderWrapper(o);
            if (wrapper != null) {
               wrapper.showPlaceholder();
            }
         }
      }
   }
   
   /**
    * Only a direct parent wrapper counts.
    */
   private static HasPlaceholderWrapper getPlaceholderWrapper(Object o) {
      if (o instanceof Widget) {
         Widget parent = ((Widget)o).getParent();
         if (parent instanceof HasPlaceholderWrapper) {
            return (HasPlaceholderWrapper)parent;
         }
      }
      return null;
   }
   
   /**
    * For updatables that opt in, fires VALUE_CHANGED on blur. With the if-null option, a null,
    * blank or empty value always fires. Otherwise the current value is compared with the original
    * set through setValue. For example, "  " counts as null, so an if-null field fires for it even
    * when the value was already "  ".
    */
   private static void fireValueChangedOnFocusLostIfAppropriate(Focusable focusable) {
      if (focusable instanceof Updatable) {
         // Compare the current value against the original value to decide whether the value 
         // changed.
         Updatable updatable = (Updatable)focusable;
         if (updatable.fireValueChangedOnFocusLost() || updatable.fireValueChangedOnFocusLostIfNull()) {
            boolean fireValueChanged = false;
            Object currentValue = updatable.getCurrentValue();
            boolean isNull = (currentValue == null);
            if (!isNull) {
               if (currentValue instanceof String) {
                  isNull = ((String)currentValue).trim().length() == 0;
               } else if (currentValue instanceof Collection) {
                  isNull = ((Collection<?>)currentValue).isEmpty();
               }
            }
            if (updatable.fireValueChangedOnFocusLostIfNull() && isNull) {
               fireValueChanged = true;
            } else if (updatable.fireValueChangedOnFocusLost()) {
               Object originalValue = updatable.getOriginalValue(Property.VALUE);
               fireValueChanged = ValueChangedSupport.isChanged(originalValue, currentValue, true);
            }
            
            if (fireValueChanged) {
               fireValueChanged((IComponent)focusable);
            }
         }
      }
   }
   
   /**
    * No metadata is added before sending.
    */
   static void fireWindowClosing(ResizableWindow resizableWindow) {
      fireEvent(new ComponentEvent(resizableWindow, EventType.WINDOW_CLOSING));
   }
   
   /**
    * Uses the widget's own element for removing the FOCUS class.
    */
   static void onBlur(Focusable focusable) {
      onBlur(focusable, ((UIObject)focusable).getElement());
   }
   
   /**
    * Clears the current focus only if this widget holds it, because a blur can arrive after
    * another widget already took focus. Focus-changed events are not fired here; the value-changed
    * check runs last, after the focus state is updated.
    */
   static void onBlur(Focusable focusable, Element e) {
      Acknowledgement.fadeOutAnyOpenAcknowledgement();
      
      if (!s_supportsPlaceholders) {
         showPlaceholderIfAppropriate(focusable);
      }
      
      if (focusable == s_currentFocusable) {
         // Focus may be lost without gaining focus on something else, so we null out the 
         // currents here. This does not trigger a focus changed.
         s_currentFocusable = null;
         s_currentFocusableTable = null;
      }
      
      e.removeClassName("FOCUS");
      fireValueChangedOnFocusLostIfAppropriate(focusable);
   }
   
   /**
    * Enables (if true) or disables (if false) focus on this component. Also enables focus on 
    * children of this component.
    */
   static void setFocusEnabled(Object component, boolean enabled) {
      if (component instanceof Focusable) {
         ((Focusable)component).setFocusEnabled(enabled);
      } else if (component instanceof UIObject) {
         if (enabled) {
            setAttribute((UIObject)component, "tabindex", "0");
         } else {
            setAttribute((UIObject)component, "tabindex", (String)null);
         }
      }
      
      if (component instanceof IComponent) {
         List<IComponent> children = ((IComponent)component).getComponents(true);
         if (children != null) {
            for (IComponent child : children) {
               if (child instanceof Focusable) {
                  ((Focusable)child).setFocusEnabled(enabled);
               }
            }
         }
      }
   }
   
   /**
    * When a resizable window is on top, focus moves into it only if it is not already inside;
    * otherwise the page's first focusable gets it.
    */
   static void setFirstFocusable(boolean ignoreTabIndex) {
      ResizableWindow topWindow = Page.getInstance().getWindowManager().getTopWindow();
      if (topWindow != null) {
         if (!isCurrentFocusableDescendant(topWindow)) {
            setFirstFocusable(topWindow, ignoreTabIndex);
         }
      } else {
         setFirstFocusable(Page.getInstance(), ignoreTabIndex);
      }
   }
   
   /**
    * Sets the current focus to the IComponent following or preceding the one passed in, depending 
    * on the 'shift' parameter. If there is an error, or there is no next or previous focusable,
    * nothing happens.
    */
   static void setNextFocusable(IComponent c, boolean shift) {
      // Records the new focus as current immediately; does nothing when there is no next or
      // previous focusable.
      Focusable nextFocusable = getNextFocusable(c, shift);
      if (nextFocusable != null) {
         nextFocusable.setFocus();
         s_currentFocusable = nextFocusable;
      }
   }
   
   /**
    * Steps through siblings in the parent IComponent, climbing to the parent when none qualifies.
    * With shift, siblings are scanned from the one just before the current component back to the first.
    */
   static Focusable getNextFocusable(IComponent c, boolean shift) {
      if (!(c instanceof Widget)) {
         return null;
      }
      
      Widget parentWidget = ((Widget)c).getParent();
      if ((parentWidget != null) && (parentWidget instanceof IComponent)) {
         List<IComponent> children = ((IComponent)parentWidget).getComponents(false);
         if (children == null) {
            return null;
         }
         
         int index = children.indexOf(c);
         int numChildren = children.size();
         
         if (shift) {
            for (int i = index - 1; i >= 0; i--) {
               IComponent child = children.get(i);
               
               // This is the Nth child of the next parent focusable
               if ((child instanceof Focusable) && ((Focusable)child).canReceiveFocusRightNow()) {
                  return (Focusable)child;
               }
               
               // Get the last focusable of child. That should be the next focusable.
               Focusable last = getLastFocusable(child);
               if (last != null) {
                  return last;
               }
            }
         } else {
            // This is the Nth child of the next parent focusable
            for (int i = index+1; i < numChildren; i++) {
               IComponent child = children.get(i);
               if ((child instanceof Focusable) && ((Focusable)child).canReceiveFocusRightNow()) {
                  return (Focusable)child;
               }
               
               // Get the first focusable descendant of child. That should be the next focusable.
               Focusable first = getFirstFocusable(child, null, false, false);
               if (first != null) {
                  return first;
               }
            }
         }
         
         // Recursively try the parent
         return getNextFocusable((IComponent)parentWidget, shift);
      }
      
      return null;
   }
   
   /**
    * Reads document.activeElement of the host document.
    */
   static native Element getActiveElement() /*-{
      return $doc.activeElement;
   }-*/;
   
   /**
    * Showing clears display and removes a style attribute left blank by that. Hiding sets display
    * none and the hidden and aria-hidden attributes, so screen readers skip the element too.
    */
   static void setVisible(Element e, boolean visible) {
      if (visible) {
         e.getStyle().clearDisplay();
         String style = e.getAttribute(ATTRIBUTE_STYLE);
         if ((style == null) || (style.trim().length() == 0)) {
            e.removeAttribute(ATTRIBUTE_STYLE);
         }
         e.removeAttribute(ATTRIBUTE_HIDDEN);
         e.removeAttribute(ATTRIBUTE_ARIA_HIDDEN);
      } else {
         e.getStyle().setDisplay(Style.Display.NONE);
         e.setAttribute(ATTRIBUTE_HIDDEN, "true");
         e.setAttribute(ATTRIBUTE_ARIA_HIDDEN, "true");
      }
   }
   
   /**
    * Delegates to the Element form; a null value removes the attribute.
    */
   static void setAttribute(UIObject uiObject, String name, Value value) {
      setAttribute(uiObject.getElement(), name, value);
   }
   
   /**
    * Delegates to the Element form; null or "" removes the attribute.
    */
   static void setAttribute(UIObject uiObject, String name, String value) {
      setAttribute(uiObject.getElement(), name, value);
   }
   
   /**
    * A null element is ignored. A Value whose string form is null removes the attribute; an empty
    * string is written as is.
    */
   static void setAttribute(Element e, String name, Value value) {
      if (e != null) {
         String stringValue = ValueUtil.getString(value);
         if (stringValue == null) {
            e.removeAttribute(name);
         } else {
            e.setAttribute(name, stringValue);
         }
      }
   }
   
   /**
    * Unlike the Value form, an empty string also removes the attribute. A null element is ignored.
    */
   static void setAttribute(Element e, String name, String value) {
      if (e != null) {
         if ((value == null) || value.equals("")) {
            e.removeAttribute(name);
         } else {
            e.setAttribute(name, value);
         }
      }
   }
   
   /**
    * Visits every descendant, not just direct children. Table wrappers and tables are resized;
    * other components are left alone.
    */
   static void onResize(Object parent) {
      // Search through all children and ask them to resize themselves if appropriate.
      
      List<IComponent> children = null;
      if (parent instanceof IComponent) {
         children = ((IComponent)parent).getComponents(true);
      } else if (parent instanceof Panel) {
         children = getComponents((Panel)parent, true);
      }
      
      if (children != null) {
         for (IComponent child : children) {
            if (child instanceof TableWrapper) {
               ((TableWrapper)child).onResize();
            } else if (child instanceof Table) {
               ((Table)child).onResize(null);
            }
         }
      }
   }
   
   /**
    * Typed overloads let JavaScript set a property with a boolean, a string or a number; all share
    * one implementation.
    */
   static void setProperty(String id, String name, boolean value) {
      setPropertyInternal(id, name, value);
   }
   
   static void setProperty(String id, String name, String value) {
      setPropertyInternal(id, name, value);
   }
   
   static void setProperty(String id, String name, double value) {
      setPropertyInternal(id, name, value);
   }
   
   /**
    * Custom widgets receive the raw name and value. Other components need a known Property name,
    * and the value is wrapped with ValueUtil.toValue. Unknown ids and names only log.
    */
   private static void setPropertyInternal(String id, String name, Object value) {
      IComponent c = Page.getInstance().getComponent(id);
      if (c == null) {
         debug("Unable to find component " + id);
      } else {
         if (c instanceof Custom) {
            ((Custom)c).updateProperty(name, value);
         } else {
            Property property = Property.getProperty(name);
            if (property == null) {
               debug("Unrecognized property: " + name);
            } else {
               c.set(property, ValueUtil.toValue(value));
            }
         }
      }
   }
   
   /**
    * Typed overloads let JavaScript fire an event with boolean, string or numeric data.
    */
   static void fireEvent(String id, String type, boolean eventData) {
      fireEventInternal(id, type, eventData);
   }
   
   static void fireEvent(String id, String type, String eventData) {
      fireEventInternal(id, type, eventData);
   }
   
   static void fireEvent(String id, String type, double eventData) {
      fireEventInternal(id, type, eventData);
   }
   
   /**
    * Calls a handler on the JavaScript widget attached to the component's element, naming it "on"
    * plus the name with its first letter capitalised, e.g. canvasScroll becomes onCanvasScroll.
    * Null or empty args are passed as null.
    */
   public static void fireJavaScriptEvent(IComponent component, String name, HashMap<String, Value> args) {
      JavaScriptObject widget = getWidget(((Widget)component).getElement());
      if (widget == null) {
         debug("Unable to obtain reference to Widget for " + component + "!");
      } else {
         // e.g., canvasScroll becomes onCanvasScroll
         String eventName = "on" + name.substring(0, 1).toUpperCase() + name.substring(1);
         fireJavaScriptEvent(widget, eventName, toJavaScriptObject(args));
      }
   }
   
   /**
    * Reads the object that jQuery stored under "tenx-ui-gwt" on the element and returns its widget
    * field, or null if either is missing.
    */
   private static native JavaScriptObject getWidget(Element element) /*-{
      var widget = null;
      var widgetObj = $wnd.jQuery(element).data("tenx-ui-gwt");
      if (widgetObj && widgetObj.widget) {
         widget = widgetObj.widget;
      }
      return widget;
   }-*/;
   
   /**
    * Converts each value to its native form and then to JSON. Booleans, numbers and strings keep
    * their JSON types, and anything else becomes its string form.
    */
   private static JavaScriptObject toJavaScriptObject(HashMap<String, Value> value) {
      if ((value == null) || value.isEmpty()) {
         return null;
      }
      JSONObject json = new JSONObject();
      for (String key : value.keySet()) {
         json.put(key, toJSONValue(ValueUtil.toNative(value.get(key))));
      }
      return json.getJavaScriptObject();
   }
   
   private static JSONValue toJSONValue(Object value) {
      if (value == null) {
         return null;
      } else if (value instanceof Boolean) {
         return JSONBoolean.getInstance((Boolean)value);
      } else if (value instanceof Number) {
         return new JSONNumber(((Number)value).doubleValue());
      } else if (value instanceof String) {
         return new JSONString((String)value);
      } else {
         return new JSONString(value.toString());
      }
   }
   
   /**
    * A handler that returns nothing counts as true.
    */
   private static native int fireJavaScriptEvent(
         JavaScriptObject widget, String eventName, JavaScriptObject args) /*-{
      var result = widget[eventName](args);
      return (result == undefined ? true : result);
   }-*/;
   
   /**
    * Builds INVOKE_METHOD data as a list: the method name, then each argument converted from its
    * JavaScript type. Undefined becomes null, booleans and numbers map to Java values, objects
    * become maps, and everything else is read as a string. The event is addressed by id with zero
    * bounds, and it carries the promise so the reply can settle it.
    */
   static void invokeMethod(String id, 
      String methodName, JavaScriptObject promise, JavaScriptObject args) {
      List<Object> argList = new ArrayList<Object>();
      argList.add(methodName);
      if (args != null) {
         int numArgs = arrayLength(args);
         for (int i = 0; i < numArgs; i++) {
            Object value = null;
            if (!isUndefined(args, i)) {
               if (isBoolean(args, i)) {
                  value = toBoolean(args, i);
               } else if (isNumber(args, i)) {
                  value = toInt(args, i);
               } else if (isObject(args, i)) {
                  value = toMap(toObject(args, i));
               } else {
                  value = toString(args, i);
               }
            }
            argList.add(value);
         }
      }
      Value eventData = ValueUtil.toValue(argList);
      ComponentEvent e = new ComponentEvent(id, EventType.INVOKE_METHOD, eventData, 0, 0, 0, 0, null);
      e.setPromise(promise);
      fireEvent(e);
   }
   
   /**
    * Each property of the JavaScript object becomes a map entry converted with JSONUtil.
    */
   private static Map<String, Value> toMap(JavaScriptObject value) {
      Map<String, Value> map = new HashMap<String, Value>();
      JSONObject json = new JSONObject(value);
      for (String key : json.keySet()) {
         map.put(key, JSONUtil.toValue(json.get(key)));
      }
      return map;
   }
   
   private static native int arrayLength(JavaScriptObject array) /*-{
      return array.length;
   }-*/;
   
   private static native boolean isUndefined(JavaScriptObject array, int index) /*-{
      return (array[index] === undefined);
   }-*/;
   
   private static native boolean isBoolean(JavaScriptObject array, int index) /*-{
      return (typeof array[index] === 'boolean');
   }-*/;
   
   private static native boolean isNumber(JavaScriptObject array, int index) /*-{
      return (typeof array[index] === 'number');
   }-*/;

   private static native boolean isObject(JavaScriptObject array, int index) /*-{
      return (typeof array[index] === 'object');
   }-*/;
   
   private static native boolean toBoolean(JavaScriptObject array, int index) /*-{
      return array[index];
   }-*/;
   
   private static native int toInt(JavaScriptObject array, int index) /*-{
      return array[index];
   }-*/;
   
   private static native JavaScriptObject toObject(JavaScriptObject array, int index) /*-{
      return array[index];
   }-*/;
   
   private static native String toString(JavaScriptObject array, int index) /*-{
      return array[index];
   }-*/;
   
   /**
    * The message travels as page-level MESSAGE_RECEIVED data, with whole numbers not involved
    * since it is a String.
    */
   static void sendMessage(String message) {
      fireEvent(new ComponentEvent(Page.getInstance(), EventType.MESSAGE_RECEIVED, getValue(message)));
   }
   
   /**
    * Fires only when the component has that event type enabled, so JavaScript cannot force events
    * the server did not ask for. Numeric data is normalised by getValue.
    */
   private static void fireEventInternal(String id, String type, Object eventData) {
      IComponent c = getComponent(id);
      if (c == null) {
         debug("Unable to find component " + id);
      } else {
         EventType eventType = null;
         try {
            eventType = EventType.valueOf(type);
         } catch (Throwable t) {
            debug("Unrecognized event type: " + type);
            return;
         }
         
         if (c.isEnabled(eventType)) {
            ComponentEvent e = new ComponentEvent(c, eventType, getValue(eventData));
            fireEvent(e);
         }
      }
   }
   
   /**
    * Looks in the page registry first. Failing that, it walks up from the element with that id
    * and, at each ancestor with an id that is a RootPanel, searches that panel's widgets. This
    * finds components placed in root panels outside the page's registry.
    */
   private static IComponent getComponent(String id) {
      IComponent c = Page.getInstance().getComponent(id);
      
      if (c == null) {
         // Check to see if this component is contained by a root panel of an enclosing element.
         Element e = Document.get().getElementById(id);
         if (e != null) {
            e = e.getParentElement();
         }
         while (e != null) {
            if (e.getId() != null) {
               RootPanel possibleRoot = null;
               try {
                  possibleRoot = RootPanel.get(e.getId());
               } catch (Throwable t) {
                  // Doesn't appear to be a root panel
               }
               
               if (possibleRoot == null) {
                  // Also try the parent element
               } else {
                  c = getComponent(possibleRoot, id);
                  if (c != null) {
                     break;
                  }
               }
            }
            e = e.getParentElement();
         }
      }
      return c;
   }
   
   /**
    * Checks each top-level widget by element id, then every IComponent inside widgets that are
    * panels. A matching top-level widget is cast to IComponent.
    */
   private static IComponent getComponent(RootPanel parent, String id) {
      int numChildren = parent.getWidgetCount();
      for (int i = 0; i < numChildren; i++) {
         Widget w = parent.getWidget(i);
         if (id.equals(w.getElement().getId())) {
            return (IComponent)w;
         }
         
         if (w instanceof Panel) {
            List<IComponent> panelChildren = getComponents((Panel)w, true);
            if (panelChildren != null) {
               for (IComponent child : panelChildren) {
                  if (id.equals(child.getID())) {
                     return child;
                  }
               }
            }
         }
      }
      return null;
   }
   
   // Whole-number values are converted to Integer
   static Value getValue(Object o) {
      Value value = null;
      if (o != null) {
         if (o instanceof Number) {
            if (!(o instanceof Integer)) {
               Number number = (Number)o;
               Integer intValue = Integer.valueOf(number.intValue());
               if (intValue.doubleValue() == number.doubleValue()) {
                  o = intValue;
               }
            }
         }
         value = ValueUtil.toValue(o);
      }
      return value;
   }
   
   /**
    * Pre-order list of child elements, each followed by its own descendants when recursive; text
    * nodes are left out and parent itself is not included.
    */
   static List<Element> getChildren(Element parent, boolean recursive) {
      List<Element> children = new ArrayList<>();
      Element child = parent.getFirstChildElement();
      while (child != null) {
         children.add(child);
         if (recursive) {
            children.addAll(getChildren(child, true));
         }
         child = child.getNextSiblingElement();
      }
      return children;
   }
   
   /**
    * Sets whether the browser supports the use of placeholder text in input elements.
    */
   static void setSupportsPlaceholders(boolean supportsPlaceholders) {
      s_supportsPlaceholders = supportsPlaceholders;
   }
   
   static void setSupportsInputEvent(boolean supportsInputEvent) {
      s_supportsInputEvent = supportsInputEvent;
   }

   /**
    * Returns whether the browser supports the use of placeholder text in input elements.
    */
   static boolean supportsPlaceholders() {
      return s_supportsPlaceholders;
   }
   
   static boolean supportsInputEvent() {
      return s_supportsInputEvent;
   }
   
   /**
    * Returns whether a widget started a scroll event.
    */
   static boolean isWidgetScrolling() {
      return s_widgetScrolling;
   }
   
   static void setWidgetScrolling(boolean widgetScrolling) {
      s_widgetScrolling = widgetScrolling;
   }
   
   /**
    * Evaluates the javascript represented by the string.
    */
   static native void eval(String script) /*-{
      $wnd.eval(script);
   }-*/;
   
   /**
    * Starts the timer that ensures that we don't fire events too quickly after a drag event. 
    */
   static void updateLastDragEvent() {
      // Starts the 50 ms window in which fireEvent drops events.
      s_lastDragEvent = System.currentTimeMillis();
   }
   
   /**
    * Maps c and each descendant by id; when two share an id, the later one in the list replaces
    * the earlier.
    */
   static Map<String, IComponent> getComponentMap(IComponent c) {
      Map<String, IComponent> componentMap = new HashMap<String, IComponent>();
      componentMap.put(c.getID(), c);
      List<IComponent> children = c.getComponents(true);
      if (children != null) {
         for (IComponent child : children) {
            componentMap.put(child.getID(), child);
         }
      }
      return componentMap;
   }
   
   static void clearUntransmittedUpdates() {
      s_untransmittedUpdates = null;
   }
   
   /**
    * Sends the oldest queued event with its focus id and bounds refreshed to now. It goes through
    * fireEvent again, so it is queued once more if the gate is still closed.
    */
   static void fireAnyQueuedEvent() {
      if (!s_eventQueue.isEmpty()) {
         ComponentEvent e = s_eventQueue.remove(0);
         updateEventMetadata(e.getComponent(), e);
         fireEvent(e);
      }
   }
   
   /**
    * Sends the message to the server log through a fresh service proxy each time; both success and
    * failure are ignored.
    */
   static void log(String msg) {
      if (s_loggingEnabled) {
         ServiceAsync svc = (ServiceAsync)GWT.create(Service.class);
         svc.log(null, "debug", msg, null, new AsyncCallback<Void>() {
            @Override
            public void onFailure(Throwable caught) {
            }

            @Override
            public void onSuccess(Void result) {
            }
         });
      }
   }
   
   /**
    * Splits on single spaces only, so "a  b" gives "a", "" and "b", and a leading space gives an
    * empty first entry.
    */
   static Collection<String> parseStyles(String styleNames) {
      List<String> styleList = new ArrayList<String>();
      String[] styles = styleNames.split("[ ]");
      for (String style : styles) {
         styleList.add(style);
      }
      return styleList;
   }
   
   /**
    * A zero width of "0%" or "0px" becomes "1px"; any other text, including "0", is returned
    * unchanged.
    */
   static String scrubWidth(String width) {
      if (width == null) {
         return null;
      }
      if (width.equals("0%")) {
         return "1px";
      }
      if (width.equals("0px")) {
         return "1px";
      }
      return width;
   }
   
   /**
    * An ExpandableTableCell is replaced by its value first. The result is the IComponent followed
    * by all its descendants; null or a non-IComponent gives an empty list, never null.
    */
   static List<IComponent> getComponents(Object widget) {
      if (widget instanceof ExpandableTableCell) {
         widget = ((ExpandableTableCell)widget).getValue();
      }
      
      if (widget == null) {
         return new ArrayList<IComponent>(0);
      }
      
      List<IComponent> children = null;
      List<IComponent> components = null;
      
      if (widget instanceof IComponent) {
         children = ((IComponent)widget).getComponents(true);
         if (children == null) {
            components = new ArrayList<IComponent>(1);
            components.add((IComponent)widget);
         } else {
            components = new ArrayList<IComponent>(children.size() + 1);
            components.add((IComponent)widget);
            components.addAll(children);
         }
      } else {
         components = new ArrayList<IComponent>(0);
      }
      
      return components;
   }
   
   static void setCheckForUnsavedChanges(boolean checkForUnsavedChanges) {
      s_checkForUnsavedChanges = checkForUnsavedChanges;
   }
   
   static void setUnsavedChangesMode(UnsavedChangesMode unsavedChangesMode) {
      s_unsavedChangesMode = unsavedChangesMode;
   }
      
   /**
    * Returns whether this page has unsaved changes.
    */
   static boolean hasUnsavedChanges() {
      if (s_unsavedChangesMode == UnsavedChangesMode.FORCE_UNSAVED_STATUS) {
         return true;
      }
      if (s_unsavedChangesMode == UnsavedChangesMode.IGNORE_UNSAVED_STATUS) {
         return false;
      }
      if (!s_checkForUnsavedChanges) {
         return false;
      }
      
      ArrayList<ComponentUpdate> clientUpdates = new ArrayList<ComponentUpdate>();
      List<IComponent> components = Page.getInstance().getComponents(true);
      if (components != null) {
         for (IComponent c : components) {
            addUpdatedProperties(clientUpdates, c);
         }
      }
      
      if (s_untransmittedUpdates == null) {
         s_untransmittedUpdates = clientUpdates;
      } else {
         s_untransmittedUpdates.addAll(clientUpdates);
      }
      
      if (s_untransmittedUpdates.isEmpty()) {
         return false;
      }
      
      for (ComponentUpdate update : s_untransmittedUpdates) {
         for (Property property : update.getProperties()) {
            if ((property != Property.COMPONENT_ID)
               && (property != Property.EXPANDED)
               && (property != Property.FOCUSED_CELL)
               && (property != Property.HEIGHT)
               && (property != Property.MISC)
               && (property != Property.SCROLL_HEIGHT)
               && (property != Property.SCROLL_LEFT)
               && (property != Property.SCROLL_TOP)
               && (property != Property.SCROLL_WIDTH)
               && (property != Property.SELECTED_KEYS)
               && (property != Property.SPLITTER_POSITION)
               && (property != Property.TOP)
               && (property != Property.VISIBLE)
               && (property != Property.WIDTH)) {
               debug("Unsaved changes: " + s_untransmittedUpdates);
               return true;
            }
         }
      }
      return false;
   }
   
   /**
    * Parses the number that the user entered into the text box. If the number cannot be parsed 
    * then null is returned. If null or an empty string is passed in, null is also returned.
    */
   static Integer parseUserEnteredInteger(String text) {
      if (text == null) {
         return null;
      }
      
      text = text.trim();
      
      if (text.isEmpty()) {
         return null;
      }
      
      // A lone minus is what the user has typed so far, not a number, so it gives null.
      if (text.equals("-")) {
         return null;
      }
      
      StringBuffer sb = new StringBuffer();
      for (char c : text.toCharArray()) {
         // Minus is only allowed at the front
         if (c == '-') {
            if (sb.length() != 0) {
               return null;
            }
            sb.append('-');
            continue;
         }
         
         if (!ClientMessage.isDigit(c)) {
            return null;
         }
         
         sb.append(ClientMessage.getInt(c));
      }
      
      try {
         return new Integer(sb.toString());
      } catch (Throwable t) {
      }
      
      return null;
   }
   
   /**
    * Escapes the string so that it can be safely used as HTML.
    */
   public static String toHTML(String s) {
      if (s == null) {
         return null;
      }
      return SafeHtmlUtils.fromString(s).asString();
   }
   
   static void setWindowClosing(boolean windowClosing) {
      s_windowClosing = windowClosing;
   }
   
   static boolean isWindowClosing() {
      return s_windowClosing;
   }
 
   static void setPageDisposed(boolean disposed) {
      s_pageDisposed = disposed;
   }
   
   /**
    * Navigates to the current page again. Without parameters, the query string is dropped and the
    * history token is added back as the fragment. The page is marked disposed and the
    * unsaved-changes check is switched off first, so no events go out and hasUnsavedChanges
    * answers false while leaving. Page id and locale are stored in cookies when given.
    */
   static void executeReload(ReloadCommand reloadCmd, String pageId, String locale) {
      String url;
      if (reloadCmd.withParameters()) {
         url = Window.Location.getHref();
      } else {
         url = Window.Location.getHref();
         int index = url.indexOf("?");
         if (index == -1) {
            url = Window.Location.getHref();
         } else {
            String fragment = History.getToken();
            url = url.substring(0, index);
            if ((fragment != null) && (fragment.trim().length() > 0)) {
               url += "#" + fragment;
            }
         }
      }
      setPageDisposed(true);
      setCheckForUnsavedChanges(false);
      if (pageId != null) {
         CookieManager.setPageId(pageId);
      }
      if (locale != null) {
         CookieManager.setLocale(locale);
      }
      Window.Location.assign(url);
   }
   
   /**
    * Reads the computed CSS direction of the widget's element.
    */
   static String getEffectiveTextDirection(UIObject widget) {
      return getEffectiveTextDirection(widget.getElement());
   }
   
   /**
    * Returns the computed direction in upper case, e.g. "rtl" gives "RTL"; "DEFAULT" is returned
    * when none can be read.
    */
   private static String getEffectiveTextDirection(Element elem) {
      String[] keyArray = { "direction" };
      JavaScriptObject computed = getComputedStyleValues(elem, keyArray);
      String direction = null;
      if ((computed != null) && (arrayLength(computed) > 0)) {
         direction = toString(computed, 0);
      }
      if (direction == null) {
         direction = "DEFAULT";   
      }
      
      return direction.toUpperCase();
   }
   
   /**
    * Single-key form of the computed-style lookup; a key the browser does not report gives an
    * empty string or null.
    */
   static String getComputedStyleValue(Element elem, String key) {
      Map<String, String> values = getComputedStyleValues(elem, Collections.singletonList(key));
      return values.get(key);
   }
   
   /**
    * Every key starts mapped to null, so a key with no value read stays present with null.
    */
   private static Map<String, String> getComputedStyleValues(Element elem, Collection<String> keys) {
      Map<String, String> result = new HashMap<String, String>();
      for (String key : keys) {
         result.put(key, null);
      }
      getComputedStyleValues(elem, result);
      return result;
   }
   
   /**
    * Keys are copied into an array once, so values read by index from the native result line up
    * with the same keys.
    */
   private static void getComputedStyleValues(Element elem, Map<String, String> keyValueMap) {
      String[] keyArray = new String[keyValueMap.size()];
      int index = 0;
      for (String key : keyValueMap.keySet()) {
         keyArray[index++] = key;
      }
      JavaScriptObject valArray = getComputedStyleValues(elem, keyArray);
      for (index = 0; index < arrayLength(valArray); index++) {
         keyValueMap.put(keyArray[index], toString(valArray, index));
      }
   }
   
   /**
    * Reads each key with getPropertyValue from window.getComputedStyle, in array order.
    */
   private static native JavaScriptObject getComputedStyleValues(Element elem, String[] keys) /*-{
      var styles = $wnd.getComputedStyle(elem);
      var properties = [];
      var i;
      for (i = 0; i < keys.length; i++) {
         var key = keys[i];
         properties.push(styles.getPropertyValue(key));
      }
      return properties;
   }-*/;
   
   public static native int getRelativeBoundValue(Element elem, String name) /*-{
      if (elem[name] != undefined) {
         return elem[name];
      }
      
      var parent = elem.parentNode;
      if (parent != undefined) {
         return elem.offsetLeft;
      }
      return $wnd.getRelativeBoundValue(parent)
         + elem.offsetLeft;
   }-*/;
   
   /**
    * Reads one field of the element's bounding rectangle, e.g. "top" or "width", in viewport
    * coordinates.
    */
   public static native int getBoundingRectValue(Element elem, String name) /*-{
      return elem.getBoundingClientRect()[name];
   }-*/;
   
   /**
    * Despite its plural name, returns one style value for the widget's element.
    */
   static String getStyleValues(UIObject widget, String key) {
      return getStyleValue(widget.getElement(), key);
   }
   
   /**
    * Single-key form built on the map-filling lookup.
    */
   static String getStyleValue(Element elem, String key) {
      Map<String, String> values = getStyleValues(elem, Collections.singletonList(key));
      return values.get(key);
   }
   
   /**
    * Array form of the multi-key lookup on the widget's element.
    */
   static Map<String, String> getStyleValues(UIObject widget, String[] keys) {
      return getStyleValues(widget.getElement(), Arrays.asList(keys));
   }
   
   static Map<String, String> getStyleValues(UIObject widget, Collection<String> keys) {
      return getStyleValues(widget.getElement(), keys);
   }
   
   /**
    * Every key starts mapped to null before the native lookup fills it.
    */
   static Map<String, String> getStyleValues(Element elem, Collection<String> keys) {
      Map<String, String> result = new HashMap<String, String>();
      for (String key : keys) {
         result.put(key, null);
      }
      getStyleValues(elem, result);
      return result;
   }
   
   static void getStyleValues(UIObject widget, Map<String, String> keyValueMap) {
      getStyleValues(widget.getElement(), keyValueMap);
   }
   
   /**
    * Keys are copied into an array once, so values read by index line up with the same keys.
    */
   static void getStyleValues(Element elem, Map<String, String> keyValueMap) {
      String[] keyArray = new String[keyValueMap.size()];
      int index = 0;
      for (String key : keyValueMap.keySet()) {
         keyArray[index++] = key;
      }
      String[] valArray = getStyleValues(elem, keyArray);
      for (index = 0; index < valArray.length; index++) {
         keyValueMap.put(keyArray[index], valArray[index]);
      }
   }
   
   /**
    * Inline style is read first; an empty inline value falls back to currentStyle, or to the
    * computed style where currentStyle is absent.
    */
   static native String[] getStyleValues(Element elem, String[] keys) /*-{
      var array = [];
      for (var i = 0; i < keys.length; i++) {
         var name = keys[i];
         var value = elem.style[name];
         if (value == '') {
            value = elem.currentStyle ? elem.currentStyle[name].toString() : $wnd.getComputedStyle(elem)[name];
         }
         array.push(value);
      }
      return array;
   }-*/;
   
   /**
    * Scrolls target so that element's right and bottom edges fit within target's size. For
    * example, an element right edge at 500 with a 400-wide target sets scrollLeft to 100. It only
    * scrolls forward; elements above or left of the view are left alone.
    */
   static native void scrollIntoView(Element element, Element target) /*-{
      var pos = 
         {
            left: element.getBoundingClientRect().left,
            top: element.getBoundingClientRect().top
         };
      pos.right = pos.left + element.getBoundingClientRect().width;
      pos.bottom = pos.top + element.getBoundingClientRect().height;
      
      if (pos.right > target.getBoundingClientRect().width) {
         target.scrollLeft = pos.right - target.getBoundingClientRect().width;
      }
      if (pos.bottom > target.getBoundingClientRect().height) {
         target.scrollTop = pos.bottom - target.getBoundingClientRect().height;
      }
   }-*/;
   
   /**
    * Publishes three entry points under window.tenx, creating that object if needed. $entry wraps
    * each so that exceptions are routed through GWT's uncaught-exception handling.
    */
   static native void exportJavaScript() /*-{
      $wnd.tenx = $wnd.tenx || {};
      $wnd.tenx.fulfillInitWidget =
         $entry(@com.ibm.tenx.ui.gwt.client.WidgetUtil::fulfillInitWidget(Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/String;Lcom/google/gwt/dom/client/Element;[Ljava/lang/String;));
      $wnd.tenx.fulfillPromise =
         $entry(@com.ibm.tenx.ui.gwt.client.WidgetUtil::fulfillPromise(Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/Object;));
      $wnd.tenx.rejectPromise =
         $entry(@com.ibm.tenx.ui.gwt.client.WidgetUtil::rejectPromise(Lcom/google/gwt/core/client/JavaScriptObject;Ljava/lang/String;));
    }-*/;
   
   /**
    * Resolves the promise with a new window.InitWidget built from the widget name, its element and
    * the given names.
    */
   static native void fulfillInitWidget(JavaScriptObject promise, 
      String widgetName, Element element, String[] names) /*-{
      promise.resolve(new $wnd.InitWidget(widgetName, element, names));
   }-*/;
   
   /**
    * Resolves the given promise with any value.
    */
   static native void fulfillPromise(JavaScriptObject promise, Object value) /*-{
      promise.resolve(value);
   }-*/;
   
   /**
    * Rejects the given promise with a message.
    */
   static native void rejectPromise(JavaScriptObject promise, String message) /*-{
      promise.reject(message);
   }-*/;
   
   /**
    * Delegates to window.tenx.debug.isShowing, which must exist on the page.
    */
   static native boolean isShowing() /*-{
      return $wnd.tenx.debug.isShowing();
   }-*/;
}
