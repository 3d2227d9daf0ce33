/*
 * Renders a grid of clickable color swatches whose selected color is the component's string value.
 * The grid starts with one row and a fixed number of columns. Setting ITEMS rebuilds the grid from
 * a list of color strings. A click looks up the swatch at the clicked cell, selects it and, when
 * VALUE_CHANGED is enabled, notifies through WidgetUtil. The current value and the last reported
 * value are kept apart, so getUpdatedProperties sends only a change and then treats it as
 * reported.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ColorPicker extends com.google.gwt.user.client.ui.Grid implements IComponent, Updatable, ClickHandler, HasValue<String>
{
  /**
   * Color currently chosen; set by clicks and setValue, and compared with _origValue to detect a
   * change.
   */
  private String _value;
  
  /**
   * Last value known to the server side, taken from setOriginalValue or from the last
   * getUpdatedProperties call that reported a change.
   */
  private String _origValue;
  
  private boolean _valueChangedEnabled;
  
  ColorPicker(ComponentValues values)
  {
    // Starts with one row and COLUMNS columns; setItems adds rows as the swatches wrap.
    super(1, values.getInt(Property.COLUMNS));
    
    setStyleName("ColorPicker");
    // The grid's own click handler receives clicks anywhere in the table, and onClick maps each
    // one back to a cell.
    addClickHandler(this);
  }
  
  @Override
  public String getID()
  {
    return getElement().getId();
  }
  
  @Override
  public void set(Property property, Value value)
  {
    if(property == Property.ITEMS)
    {
      setItems(value);
    }
    else
    {
      WidgetUtil.set(this, property, value);
    }
    
  }
  
  private void setItems(Value value)
  {
    // Drops the previous swatches before refilling; resizeRows(1) below also shrinks away any rows
    // that an earlier item list added.
    clear(true);
    
    int row = 0;
    int col = 0;
    int numColumns = getColumnCount();
    resizeRows(1);
    
    if(value != null)
    {
      // Swatches are placed row by row: with 3 columns and 5 colors they land at (0,0), (0,1),
      // (0,2), (1,0) and (1,1), and the second row is added when the third swatch is placed.
      for(Value item : ValueUtil.getList(value))
      {
        ColorCell cell = new ColorCell(ValueUtil.getString(item), row, col);
        setWidget(row, col, cell);
        
        if(++col == numColumns)
        {
          row += 1;
          
          // Rows only grow here, one at a time, when the next position falls past the last
          // existing row.
          if(row == getRowCount())
          {
            resizeRows(row + 1);
          }
          
          col = 0;
        }
      }
    }
  }
  
  @Override
  public List<IComponent> getComponents()
  {
    // ColorPicker does not have child components
    return null;
  }
  
  @Override
  public List<IComponent> getComponents(boolean recursive)
  {
    // ColorPicker does not have child components
    return null;
  }
  
  @Override
  public void add(IComponent component, int index)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void remove(String id)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public void add(Property property, int index, Value value)
  {
    if(property == Property.ITEMS)
    {
      
    }
  }

  @Override
  public void remove(Property property, int index)
  {
    if(property == Property.ITEMS)
    {
      
    }
 
  }

  @Override
  public void update(Property property, int index, Value value)
  {
    if(property == Property.ITEMS)
    {
      
    }
  }

  @Override
  public void put(Property property, String key, Value value)
  {
    WidgetUtil.put(this, property, key, value);
  }

  @Override
  public void remove(Property property, String key)
  {
    WidgetUtil.remove(this, property, key);
  }
  
  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    if(eventType == EventType.VALUE_CHANGED)
    {
      _valueChangedEnabled = enabled;
    }
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    if(eventType == EventType.VALUE_CHANGED)
    {
      return _valueChangedEnabled;
    }
    
    return false;
  }
  
  @Override
  public Object getCurrentValue()
  {
    return _value;
  }
  
  /**
   * Assigns the field directly, so the SELECTED style on the swatches is left as it was.
   */
  @Override
  public void restoreValue(Object value)
  {
    _value = (String)value;
  }
  
  @Override
  public Object getOriginalValue(Property property)
  {
    if(property == Property.VALUE)
    {
      return _origValue;
    }
    
    return null;
  }

  @Override
  public void setOriginalValue(Property property, Value value)
  {
    if(property == Property.VALUE)
    {
      _origValue = ValueUtil.getString(value);
    }
  }

  @Override
  public Map<Property, Value> getUpdatedProperties()
  {
    // No change since the last report gives null rather than an empty map.
    if(WidgetUtil.equals(_value, _origValue))
    {
      return null;
    }
    
    Map<Property, Value> updatedProperties = new HashMap<Property, Value>();
    updatedProperties.put(Property.VALUE, ValueUtil.toValue(_value));
    // Marks the value as reported, so a second call returns null until the color changes again.
    _origValue = _value;
    
    return updatedProperties;
  }

  /**
   * Value-changed notifications come only from clicks, never from focus loss.
   */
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
  public void onClick(ClickEvent e)
  {
    // Null when the click lands outside any cell; such clicks are ignored.
    HTMLTable.Cell cellClicked = getCellForEvent(e);
    if(cellClicked == null)
    {
      return;
    }
    
    int row = cellClicked.getRowIndex();
    int col = cellClicked.getCellIndex();
    
    // An empty cell in a partly filled last row has no swatch, so null comes back and the value
    // stays unchanged.
    String selectedColor = getColorAt(row, col);
    
    if(selectedColor != null)
    {
      setValue(selectedColor, true);
    }
  }
  
  @Override
  public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler)
  {
    // Listeners can't attach through HasValue; changes are reported only through
    // WidgetUtil.fireValueChanged.
    throw new UnsupportedOperationException();
  }
  
  @Override
  public String getValue()
  {
    return _value;
  }

  @Override
  public void setValue(String value)
  {
    // Sets the value quietly, with no value-changed notification.
    setValue(value, false);
  }
  
  private String getColorAt(int row, int col)
  {
    // Linear search over the grid's widgets, matching the row and column each swatch recorded when
    // it was placed.
    Iterator<Widget> iter = iterator();
    while(iter.hasNext())
    {
      Widget w = iter.next();
      if(w instanceof ColorCell)
      {
        ColorCell cell = (ColorCell)w;
        if(cell.getRow() == row && cell.getCol() == col)
        {
          return cell.getValue();
        }
      }
    }
    
    return null;
  }
  
  @Override
  public void setValue(String value, boolean fireEvents)
  {
    _value = value;

    Iterator<Widget> iter = iterator();
    while(iter.hasNext())
    {
      Widget w = iter.next();
      if(w instanceof ColorCell)
      {
        ColorCell cell = (ColorCell)w;
        // Matching ignores case, so 'red' selects a swatch built from 'RED'; a null value matches
        // none and clears every selection.
        if(cell.getValue().equalsIgnoreCase(value))
        {
          cell.setSelected(true);
        }
        else
        {
          cell.setSelected(false);
        }
      }
    }
    
    if(fireEvents)
    {
      fireValueChanged();
    }
  }
  
  private void fireValueChanged()
  {
    if(_valueChangedEnabled)
    {
      WidgetUtil.fireValueChanged(this);
    }
  }
  
  /**
   * A single swatch: a FlowPanel painted with its color string as the CSS background, remembering
   * where it was placed so getColorAt can find it by cell.
   */
  private static final class ColorCell extends com.google.gwt.user.client.ui.FlowPanel
  {
    private String _value;
    
    private int _row;
    
    private int _col;
    
    private ColorCell(String color, int row, int col)
    {
      super();
      
      _value = color;
      _row = row;
      _col = col;
            
      Style style = getElement().getStyle();
      style.setBackgroundColor(color);

      setStyleName("Color"); 
    }
    
    private String getValue()
    {
      return _value;
    }
    
    private int getRow()
    {
      return _row;
    }
    
    private int getCol()
    {
      return _col;
    }
    
    /**
     * Toggles the SELECTED style name, which is how the chosen swatch is marked.
     */
    private void setSelected(boolean selected)
    {
      if(selected)
      {
        addStyleName("SELECTED");
      }
      else
      {
        removeStyleName("SELECTED");
      }
    }
  }
}
