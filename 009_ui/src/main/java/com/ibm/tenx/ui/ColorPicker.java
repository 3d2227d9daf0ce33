/*
 * Holds a color palette and a selected color as component properties. Palette colors are appended
 * to ITEMS, the column count goes to COLUMNS, and the selection is stored in VALUE as the string
 * from getColor(); getValue rebuilds a Color from that string. VALUE_CHANGED events arriving
 * through fireEvent are routed to fireValueChanged, which serves listeners registered through
 * addValueListener. Of the item operations, only addItem(Color) works; every other one throws
 * UnsupportedOperationException.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.HasItems;
import com.ibm.tenx.ui.misc.HasValue;

import java.util.Collection;

public class ColorPicker extends Component implements HasValue<Color>, HasItems<Color>
{
	/**
	 * Eight colors per row, pre-filled with the default palette.
	 */
	public ColorPicker()
	{
		// Call the other constructor with values defined
		this(8, true);
	}
	
	/**
	 * Unlike the no-argument constructor, this starts with an empty palette.
	 */
	public ColorPicker(int colorsPerRow)
	{
		//default is not to include pre-populated colors
		this(colorsPerRow, false); 
	}
	
	/**
	 * Constructor with parameters
	 * @param colorsPerRow number of colors to display per row
	 * @param addDefaultColors if true, pre-populate with recommended set of colors
	 */
	public ColorPicker(int colorsPerRow, boolean addDefaultColors)
	{
		// Any value below 1, including 0, is rejected before COLUMNS is set.
		if (colorsPerRow <1)
		{
			throw new BaseRuntimeException("colorsPerRow cannot be negative!");
		}
		
		set(Property.COLUMNS, colorsPerRow);
		
		//defaults selected
		if (addDefaultColors)
		{
			// A subclass can override addDefaultColors to supply its own starting palette.
			addDefaultColors();
		}
	}
	
	/**
	 * Adds the default set of colors to the color picker
	 */
	protected void addDefaultColors()
	{
		// Each call appends one entry to ITEMS in this order, 65 colors in all: 12 blacks, 11 cool
		// grays, 11 warm grays, 6 blues, 3 of each other hue, then white.
		addItem(Color.BLACK);
		addItem(Color.BLACK0);
		addItem(Color.BLACK1);
		addItem(Color.BLACK2);
		addItem(Color.BLACK3);
		addItem(Color.BLACK4);
		addItem(Color.BLACK5);
		addItem(Color.BLACK6);
		addItem(Color.BLACK7);
		addItem(Color.BLACK8);
		addItem(Color.BLACK9);
		addItem(Color.BLACK10);
		
		addItem(Color.COOLGRAY0);
		addItem(Color.COOLGRAY1);
		addItem(Color.COOLGRAY2);
		addItem(Color.COOLGRAY3);
		addItem(Color.COOLGRAY4);
		addItem(Color.COOLGRAY5);
		addItem(Color.COOLGRAY6);
		addItem(Color.COOLGRAY7);
		addItem(Color.COOLGRAY8);
		addItem(Color.COOLGRAY9);
		addItem(Color.COOLGRAY10);
		
		addItem(Color.WARMGRAY0);
		addItem(Color.WARMGRAY1);
		addItem(Color.WARMGRAY2);
		addItem(Color.WARMGRAY3);
		addItem(Color.WARMGRAY4);
		addItem(Color.WARMGRAY5);
		addItem(Color.WARMGRAY6);
		addItem(Color.WARMGRAY7);
		addItem(Color.WARMGRAY8);
		addItem(Color.WARMGRAY9);
		addItem(Color.WARMGRAY10);
		
		addItem(Color.BLUE1);
		addItem(Color.BLUE2);
		addItem(Color.BLUE3);
		addItem(Color.BLUE4);
		addItem(Color.BLUE5);
		addItem(Color.BLUE6);
		
		addItem(Color.GREEN1);
		addItem(Color.GREEN2);
		addItem(Color.GREEN3);
		
		addItem(Color.OLIVE1);
		addItem(Color.OLIVE2);
		addItem(Color.OLIVE3);
		
		addItem(Color.ORANGE1);		
		addItem(Color.ORANGE2);
		addItem(Color.ORANGE3);
		
		addItem(Color.PINK1);		
		addItem(Color.PINK2);
		addItem(Color.PINK3);
		
		addItem(Color.PURPLE1);		
		addItem(Color.PURPLE2);
		addItem(Color.PURPLE3);
		
		addItem(Color.RED1);		
		addItem(Color.RED2);
		addItem(Color.RED3);
		
		addItem(Color.TEAL1);		
		addItem(Color.TEAL2);
		addItem(Color.TEAL3);		
		
		addItem(Color.YELLOW1);
		addItem(Color.YELLOW2);
		addItem(Color.YELLOW3);
		
		addItem(Color.WHITE);			
	}
	
	@Override
	protected ComponentType getType()
	{
		return ComponentType.COLOR_PICKER;
	}

	/**
	 * Expects a non-null color, because getColor() is called on it directly.
	 */
	@Override
	public void setValue(Color color)
	{
		set(Property.VALUE, color.getColor());
	}

	public void addValueListener(ValueListener l)
	{
		addListener(EventType.VALUE_CHANGED, l);
	}
	
	public void removeValueListener(ValueListener l)
	{
		removeListener(EventType.VALUE_CHANGED, l);
	}

	@Override
	public Color getValue()
	{
		// VALUE holds the color string; null means no color is set, and each call builds a new
		// Color object.
		String color = (String)get(Property.VALUE);
		if (color == null)
		{
			return null;
		}
		else
		{
			return new Color(color);
		}
	}
	
	@Override
	public void fireEvent(ComponentEvent e)
	{
		// Only value changes are handled here; all other event types fall through to Component's
		// handling.
		switch (e.getType())
		{
		case VALUE_CHANGED:
			fireValueChanged();
			break;
		default:
			super.fireEvent(e);
			break;
		}
	}

	@Override
	public void addItem(Color color)
	{
		// Appends to the ITEMS list property, so the palette only grows.
		addElement(Property.ITEMS, color);
	}

	@Override
	public void addItem(Color item, Object displayValue)
	{
		// Per-item display values are not supported.
		throw new UnsupportedOperationException();
	}

	@Override
	public int getItemCount()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Color getItem(int index)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<Color> getItems()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeItem(Color item)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeAllItems()
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public void setItems(Collection<Color> items)
	{
		throw new UnsupportedOperationException();
	}
	
	@Override
	public String getFormattedItemValue(Color item)
	{	
		throw new UnsupportedOperationException();
	}
}
