/*
 * Wraps the GWT FlexTable as a component whose table settings come from a ComponentValues bundle
 * at construction. Those settings are cell padding and spacing, plus styles and widths per column
 * and styles per row, keyed by index strings. Later property changes go through set, which handles
 * padding and spacing itself and passes everything else to WidgetUtil. Children are placed into
 * cells by add, using each child's layout data for row, column, spans, alignment and cell style.
 * Clicks become action-performed events only after setEventEnabled has registered the click
 * handler, and only while EventSupport reports the event enabled.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.IntegerValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.List;

class FlexTableOrig extends com.google.gwt.user.client.ui.FlexTable implements IComponent, ClickHandler
{
   /**
    * Records which event types are enabled and whether handlers were already attached; onClick and
    * setEventEnabled both consult it.
    */
   private EventSupport _eventSupport = new EventSupport();

   FlexTableOrig(ComponentValues values)
   {
      // A missing padding defaults to -1, meaning not set, and the attribute is then stripped so
      // the element carries no cellPadding at all. Zero is a real value and is written.
      int cellPadding = values.getInt(Property.CELL_PADDING, -1);
      if (cellPadding >= 0)
      {
         setCellPadding(cellPadding);
      }
      else
      {
         getElement().removeAttribute("cellPadding");
      }
      
      // Spacing follows the same rule: a negative or missing value removes the cellSpacing
      // attribute instead of writing it.
      int cellSpacing = values.getInt(Property.CELL_SPACING, -1);
      if (cellSpacing >= 0)
      {
         setCellSpacing(cellSpacing);
      }
      else
      {
         getElement().removeAttribute("cellSpacing");
      }
      
      // Keys are column indexes written as decimal strings, so "2" styles column 2. A non-numeric
      // key makes parseInt throw NumberFormatException, and every value must be a StringValue or
      // the cast fails.
      HashMap<String, Value> columnStyles = values.getMap(Property.COLUMN_STYLES);
      if (columnStyles != null)
      {         
         HTMLTable.ColumnFormatter formatter = getColumnFormatter();
         for (String key : columnStyles.keySet())
         {
            int index = Integer.parseInt(key);
            String style = ((StringValue)columnStyles.get(key)).get();
            formatter.setStyleName(index, style);
         }
      }
      
      HashMap<String, Value> columnWidths = values.getMap(Property.COLUMN_WIDTHS);
      if (columnWidths != null)
      {         
         HTMLTable.ColumnFormatter formatter = getColumnFormatter();
         for (String key : columnWidths.keySet())
         {
            int index = Integer.parseInt(key);
            String width = WidgetUtil.scrubWidth(((StringValue)columnWidths.get(key)).get());
            formatter.setWidth(index, width);
         }
      }
      
      // Row styles use the same index-string keys as column styles, applied through the row
      // formatter instead.
      HashMap<String, Value> rowStyles = values.getMap(Property.ROW_STYLES);
      if (rowStyles != null)
      {         
         HTMLTable.RowFormatter formatter = getRowFormatter();
         for (String key : rowStyles.keySet())
         {
            int index = Integer.parseInt(key);
            String style = ((StringValue)rowStyles.get(key)).get();
            formatter.setStyleName(index, style);
         }
      }      
   }

   /**
    * Padding and spacing here must arrive as IntegerValue and are handed straight to the setters.
    * The constructor's attribute removal for negative values is not applied on this path. Every
    * other property goes to the shared WidgetUtil handling.
    */
   @Override   
   public void set(Property property, Value value)
   {
      if (property == Property.CELL_PADDING)
      {
         setCellPadding(((IntegerValue)value).get());
      }
      else if (property == Property.CELL_SPACING)
      {
         setCellSpacing(((IntegerValue)value).get());
      }
      else
      {
         WidgetUtil.set(this, property, value);
      }
   }

   public List<IComponent> getComponents()
   {
      return WidgetUtil.getComponents(this);
   }

   public List<IComponent> getComponents(boolean recursive)
   {
      return WidgetUtil.getComponents(this, recursive);
   }

   /**
    * Only index -1 is accepted, and any other index throws UnsupportedOperationException. The cell
    * comes from the child's layout data, not from the index. Without layout data the child lands
    * in cell (0,0) with no span, alignment or style.
    */
   public void add(IComponent component, int index)
   {
      if (index == -1)
      {
         ComponentValues layoutData = WidgetUtil.getLayoutData(component);
         HasHorizontalAlignment.HorizontalAlignmentConstant horizontal = null;
         HasVerticalAlignment.VerticalAlignmentConstant vertical = null;
         int row = 0;
         int col = 0;
         int rowSpan = 1;
         int colSpan = 1;
         String style = null;
         
         if (layoutData != null)
         {
            horizontal = WidgetUtil.parseHorizontalAlignment(layoutData.getString(Property.HORIZONTAL_ALIGNMENT));
            vertical = WidgetUtil.parseVerticalAlignment(layoutData.getString(Property.VERTICAL_ALIGNMENT));
            row = layoutData.getInt(Property.ROW);
            col = layoutData.getInt(Property.COLUMN);
            rowSpan = layoutData.getInt(Property.ROW_SPAN);
            colSpan = layoutData.getInt(Property.COLUMN_SPAN);
            style = layoutData.getString(Property.STYLE);
         }
         
         // setWidget creates the row and cell if needed, so the cell exists before the formatter
         // calls below touch it.
         setWidget(row, col, (Widget)component);
         HTMLTable.CellFormatter cellFormatter = getCellFormatter();
         
         if (horizontal != null)
         {
            cellFormatter.setHorizontalAlignment(row, col, horizontal);
         }
         if (vertical != null)
         {
            cellFormatter.setVerticalAlignment(row, col, vertical);
         }
         
         // A span of 1 is the default and is not written. The cast holds because a FlexTable's
         // cell formatter is a FlexCellFormatter. For example, rowSpan 3 at (1,0) makes that cell
         // cover rows 1 to 3.
         if (rowSpan > 1)
         {
            ((com.google.gwt.user.client.ui.FlexTable.FlexCellFormatter)cellFormatter).setRowSpan(row, col, rowSpan);
         }
         if (colSpan > 1)
         {
            ((com.google.gwt.user.client.ui.FlexTable.FlexCellFormatter)cellFormatter).setColSpan(row, col, colSpan);
         }
         
         if (style != null)
         {
            cellFormatter.setStyleName(row, col, style);
         }
      }
      else
      {
         throw new UnsupportedOperationException();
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

   /**
    * The enabled flag is checked on every click, so disabling ACTION_PERFORMED later stops events
    * without detaching the handler.
    */
   public void onClick(ClickEvent e)
   {
      if (_eventSupport.isEnabled(EventType.ACTION_PERFORMED))
      {
         WidgetUtil.fireActionPerformed(this);
      }
   }

   /**
    * This table supports no indexed property edits; add, remove and update by index all throw.
    */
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
    * Enabling ACTION_PERFORMED registers the click handler, which then reports ACTION_PERFORMED; the
    * handler is added only if none were added for ACTION_PERFORMED.
    */
   public void setEventEnabled(EventType eventType, boolean enabled)
   {
      if (eventType == EventType.ACTION_PERFORMED && enabled)
      {
         if (!_eventSupport.handlersAdded(EventType.ACTION_PERFORMED))
         {
            addClickHandler(this);
         }
      }

      // Disabling only updates EventSupport, and the click handler stays attached.
      _eventSupport.setEventEnabled(eventType, enabled);
   }
   
   public boolean isEnabled(EventType eventType)
   {
      return _eventSupport.isEnabled(EventType.ACTION_PERFORMED);
   }

   /**
    * Keyed property updates and removals are delegated to WidgetUtil, as set does for unhandled
    * properties.
    */
   public void put(Property property, String key, Value value)
   {
      WidgetUtil.put(this, property, key, value);
   }

   public void remove(Property property, String key)
   {
      WidgetUtil.remove(this, property, key);
   }
}
