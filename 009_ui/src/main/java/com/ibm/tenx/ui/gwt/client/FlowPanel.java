/*
 * Wraps the GWT FlowPanel as a container whose children are laid out in insertion order. Property
 * changes, keyed puts, removal by id and child listing are delegated to WidgetUtil. Event flags
 * are only recorded in EventSupport, since no DOM handlers are attached. It also passes resize
 * notifications on to those direct children that need them.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.List;

class FlowPanel extends com.google.gwt.user.client.ui.FlowPanel implements IComponent, ProvidesResize, RequiresResize
{
   private EventSupport _eventSupport = new EventSupport();
   
   /**
    * The values bundle is ignored; construction matches the no-argument form.
    */
   FlowPanel(ComponentValues values)
   {
      this();
   }
   
   FlowPanel()
   {
   }
   
   @Override   
   public void set(Property property, Value value)
   {
      WidgetUtil.set(this, property, value);
   }

   public List<IComponent> getComponents()
   {
      return getComponents(false);
   }

   public List<IComponent> getComponents(boolean recursive)
   {
      return WidgetUtil.getComponents(this, recursive);
   }

   public void add(IComponent component, int index)
   {
      // -1 appends at the end. Any other value inserts before the child at that position, so it
      // must lie between 0 and the child count, or insert throws IndexOutOfBoundsException.
      if (index == -1)
      {   
         add((Widget)component);
      }
      else
      {
         insert((Widget)component, index);
      }
      
   }

   public void remove(String id)
   {
      WidgetUtil.remove(this, id);
   }

   public String getID()
   {
      return getElement().getId();
   }
   
   public void add(Property property, int index, Value value)
   {
      throw new UnsupportedOperationException();
   }

   public void remove(Property property, int index)
   {
      throw new UnsupportedOperationException();
   }

   public void update(Property property, int index, Value value)
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Only the flag is stored; this panel registers no handlers of its own for any event type.
    */
   public void setEventEnabled(EventType eventType, boolean enabled)
   {
      _eventSupport.setEventEnabled(eventType, enabled);
   }
   
   public boolean isEnabled(EventType eventType)
   {
      return _eventSupport.isEnabled(eventType);
   }

   public void put(Property property, String key, Value value)
   {
      WidgetUtil.put(this, property, key, value);
   }

   public void remove(Property property, String key)
   {
      WidgetUtil.remove(this, property, key);
   }
   
   /**
    * Children that do not implement RequiresResize are skipped. Nested resizable panels receive
    * the call and pass it on through their own onResize.
    */
   public void onResize()
   {
      for (Widget w : getChildren())
      {
         if (w instanceof RequiresResize)
         {
            ((RequiresResize)w).onResize();
         }
      }
   }
}
