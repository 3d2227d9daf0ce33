/*
 * Drives drag-and-drop inside one absolute panel, showing a labelled proxy widget under the
 * pointer instead of moving the dragged widget itself. The drag library calls onPreviewDragStart,
 * onDragStart, newDragProxy and onDragEnd in turn. The start handler records the dragged component
 * and the Shift and Ctrl state of the last mouse down, and other code reads these back while the
 * drag runs. The proxy label's text comes from the dragged widget; setDragProxyText can change it
 * for a while and revertDragProxyText restores it. Drag-started and drag-stopped notifications go
 * out only when the component has those event types enabled.
 */
package com.ibm.tenx.ui.gwt.client;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.DragEndEvent;
import com.allen_sauer.gwt.dnd.client.DragHandler;
import com.allen_sauer.gwt.dnd.client.DragStartEvent;
import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.allen_sauer.gwt.dnd.client.VetoDragException;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;

import java.util.List;

/**
 * This class customizes the standard {@link PickupDragController} to provide a
 * few features.
 */
class MyPickupDragController extends PickupDragController implements DragHandler
{
   /**
    * Replaced each time a proxy is built, so the panel and its label always belong to the most
    * recent drag.
    */
   private com.google.gwt.user.client.ui.FlowPanel _currentDragProxy;

   private com.google.gwt.user.client.ui.Label _currentDragProxyLabel;

   /**
    * Text computed when the proxy was built, kept so revertDragProxyText can put it back after
    * setDragProxyText has changed the label.
    */
   private String _origProxyText;

   private IComponent _current; // the current draggable

   /**
    * Shift and Ctrl state are taken from the page's last mouse down when the drag starts; they are
    * not read live during the drag.
    */
   private boolean _shift;

   private boolean _ctrl;

   MyPickupDragController(com.google.gwt.user.client.ui.AbsolutePanel absolutePanel)
   {
      super(absolutePanel, false);

      setBehaviorMultipleSelection(false);
      setBehaviorDragStartSensitivity(4); // wait till 4 pixels of movement before dragging
      // With proxy behaviour on, the original widget stays in place. Registering this object as
      // its own drag handler routes the library's drag events to the methods below.
      setBehaviorDragProxy(true);

      addDragHandler(this);
   }

   protected Widget newDragProxy(DragContext context)
   {
      _currentDragProxy = new com.google.gwt.user.client.ui.FlowPanel();
      _currentDragProxy.setStyleName("DRAG_PROXY");

      _currentDragProxyLabel = new com.google.gwt.user.client.ui.Label();
      _currentDragProxyLabel.setStyleName("DRAG_PROXY_LABEL");
      _currentDragProxy.add(_currentDragProxyLabel);

      _origProxyText = getText(context.draggable);

      _currentDragProxyLabel.setText(_origProxyText);

      // Keeps the label between 100 and 400 pixels wide: a 50 px draggable gives 100, a 250 px one
      // gives 250, and a 600 px one gives 400.
      int width = Math.min(Math.max(context.draggable.getOffsetWidth(), 100), 400);
      _currentDragProxyLabel.setWidth(width + "px");

      return _currentDragProxy;
   }

   /**
    * Chooses proxy text in this order: explicit drag text, then text from an enclosing Tree, then
    * the widget's own text or its first descendant's text, then its value or a descendant's value,
    * and finally the empty string. Password boxes yield one asterisk per character, so "abc"
    * becomes "***".
    */
   private static String getText(Widget w)
   {
      Object text = null;
      boolean maskPassword = false;

      if (w instanceof HasDragText && ((HasDragText) w).getDragText() != null)
      {
         return ((HasDragText) w).getDragText();
      }
      // Walks every ancestor, so a widget anywhere inside a Tree takes its text from the tree even
      // when it has text of its own.
      Widget parent = w.getParent();
      while (parent != null)
      {
         if (parent instanceof Tree)
         {
            return ((Tree) parent).getDragText(w);
         }
         parent = parent.getParent();
      }

      if (w instanceof HasText)
      {
         if (w instanceof PasswordTextBox)
         {
            maskPassword = true;
         }
         text = ((HasText) w).getText();
      }
      else if (w instanceof Panel)
      {
         List<IComponent> allChildren = WidgetUtil.getComponents((Panel) w, true);
         if (allChildren != null)
         {
            for (IComponent child : allChildren)
            {
               if (child instanceof HasText)
               {
                  if (child instanceof PasswordTextBox)
                  {
                     maskPassword = true;
                  }
                  // Only the first descendant that has text is used; the break ends the scan.
                  text = ((HasText) child).getText();
                  break;
               }
            }
         }
      }

      if (text == null)
      {
         if (w instanceof HasValue)
         {
            text = ((HasValue) w).getValue();
         }
         else if (w instanceof Panel)
         {
            List<IComponent> allChildren = WidgetUtil.getComponents((Panel) w, true);
            if (allChildren != null)
            {
               // There is no break here, so when several descendants carry values the last one
               // found wins.
               for (IComponent child : allChildren)
               {
                  if (child instanceof HasValue)
                  {
                     text = ((HasValue) child).getValue();
                  }
               }
            }
         }
      }

      if (text == null)
      {
         text = "";
      }

      if (maskPassword)
      {
         StringBuffer sb = new StringBuffer();
         for (int i = 0; i < text.toString().length(); i++)
         {
            sb.append('*');
         }
         text = sb.toString();
      }

      if (text instanceof String)
      {
         return ((String) text);
      }

      return text.toString();
   }

   @Override
   public void onDragEnd(DragEndEvent e)
   {
      if (e.getContext().dropController != null)
      {
         // the rest only runs when the user cancels the drag before a drop
         return;
      }
      // The event source is cast to IComponent, so every widget made draggable by this controller
      // must implement it.
      IComponent draggable = (IComponent) e.getSource();
      if (draggable.isEnabled(EventType.DRAG_STOPPED))
      {
         WidgetUtil.fireDragStopped(draggable);
      }
   }

   @Override
   public void onDragStart(DragStartEvent e)
   {
      _current = (IComponent) e.getSource();
      Page page = Page.getInstance();
      _shift = page.wasShiftKeyHeldDownDuringLastMouseDown();
      _ctrl = page.wasControlKeyHeldDownDuringLastMouseDown();
      if (_current.isEnabled(EventType.DRAG_STARTED))
      {
         WidgetUtil.fireDragStarted(_current, _shift, _ctrl);
      }
   }

   @Override
   public void onPreviewDragEnd(DragEndEvent e) throws VetoDragException
   {
      // nothing to do yet...
   }

   @Override
   public void onPreviewDragStart(DragStartEvent e) throws VetoDragException
   {
      // Throwing VetoDragException cancels the drag before it starts whenever WidgetUtil reports
      // that a widget is scrolling.
      if (WidgetUtil.isWidgetScrolling())
      {
         throw new VetoDragException();
      }
   }

   IComponent getCurrentDraggable()
   {
      return _current;
   }

   boolean isShiftDrag()
   {
      return _shift;
   }

   boolean isCtrlDrag()
   {
      return _ctrl;
   }

   void setDragProxyText(String text)
   {
      if (_currentDragProxyLabel != null)
      {
         _currentDragProxyLabel.setText(text);
      }
   }

   void revertDragProxyText()
   {
      if (_origProxyText == null)
      {
         _currentDragProxyLabel.setText("");
      }
      else
      {
         _currentDragProxyLabel.setText(_origProxyText);
      }
   }
}
