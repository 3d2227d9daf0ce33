/*
 * A line from a source element to a target element, sent to the client with the target's id and
 * styled with text, color, line width, curve type and terminal images. The constructor calls
 * setText, which fills in line height 15, a white background, Verdana 12 and a maximum text width
 * of 150 wherever they are unset. Canvas sets the selected flag from its selected keys, and
 * repositioning events go to the Canvas that is the source element's parent. Height and width
 * cannot be set.
 */
package com.ibm.tenx.ui.canvas;

import com.ibm.tenx.core.util.ObjectUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Color;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.Font;

public class CanvasConnection extends Component {

	public enum Side {
		AUTO,
		BOTTOM,
		LEFT,
		RIGHT,
		TOP
	}
	
	private CanvasElement _source;
	private CanvasElement _target;
	private boolean _selected;
	private Object _value;

	public CanvasConnection(CanvasElement source, CanvasElement target) {
		// The default connection has no text and a dark line color.
		this(source, target, null, new Color("#222222"));
	}

	public CanvasConnection(CanvasElement source, CanvasElement target, Object text, Color color) {
		_source = source;
		_target = target;
		setColor(color);
		set(Property.TARGET, target.getId());
		setText(text);
	}
	
	@Override
	protected ComponentType getType() {
		return ComponentType.CANVAS_CONNECTION;
	}

	public CanvasElement getSource() {
		return _source;
	}

	public CanvasElement getTarget() {
		return _target;
	}

	public void setText(Object text) {
		// A value of -1 (unset) or 0 fails this test, so only a positive height set earlier is
		// kept.
		if (getLineHeight() <= 0) {
			setLineHeight(15);
		}
		if (getBackgroundColor() == null) {
			setBackgroundColor(Color.WHITE);
		}
		if (getFont() == null) {
			setFont(new Font(Font.FontFamily.VERDANA, 0, 12));
		}
		if (getMaxTextWidth() <= 0) {
			setMaxTextWidth(150);
		}
		set(Property.TEXT, text);
	}

	public String getText() {
		return getString(Property.TEXT);
	}

	public void setLineHeight(int lineHeight) {
		set(Property.LINE_HEIGHT, new Extent(lineHeight));
	}
	
	public int getLineHeight() {
		Extent lineHeight = (Extent)get(Property.LINE_HEIGHT);
		// -1 marks an unset height, and setText tests for it.
		return lineHeight == null ? -1 : lineHeight.getValue();
	}
	
	public boolean isSelected() {
		return _selected;
	}

	void setSelected(boolean selected) {
		_selected = selected;
	}
	
	public void setSourceTerminal(String image) {
		set(Property.ICON, image);
	}
	
	public void setTargetTerminal(String image) {
		set(Property.ALTERNATE_ICON, image);
	}
	
	public void setSourceTerminalOverlap(int overlap) {
		setMisc("sourceTerminalOverlap", overlap);
	}
	
	public void setTargetTerminalOverlap(int overlap) {
		setMisc("targetTerminalOverlap", overlap);
	}

	public void setMaxTextWidth(int maxTextWidth) {
		setMaxWidth(new Extent(maxTextWidth));
	}

	public int getMaxTextWidth() {
		Extent maxTextWidth = getMaxWidth();
		// 0 marks an unset maximum width, which lets setText apply its 150 default only once.
		return maxTextWidth == null ? 0 : maxTextWidth.getValue();
	}

	public void setValue(Object value) {
		_value = value;
	}

	public Object getValue() {
		return _value;
	}

	@Override
	public void setHeight(Extent e) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setWidth(Extent e) {
		throw new UnsupportedOperationException();
	}
	
    @Override
	public void fireEvent(ComponentEvent e) {
		// The source element's parent must be a Canvas; the cast runs before the switch, so it
		// applies to every event, including those passed to super.
		Canvas canvas = (Canvas)_source.getParent();
        switch (e.getType()) {
        case COMPONENT_REPOSITIONED:
            canvas.fireConnectionRepositioned(this);
            break;
        default:
            super.fireEvent(e);
        }
	}
    
    public void setMode(CanvasElement.Mode mode) {
		set(Property.MODE, mode);
    }
    
    public CanvasElement.Mode getMode() {
    	return (CanvasElement.Mode)get(Property.MODE);
    }
    
    public void setLineWidth(double lineWidth) {
    	set(Property.LINE_WIDTH, lineWidth);
    }
    
    public double getLineWidth() {
    	// Reading through Number accepts any numeric type stored, and an unset width reads as 1.0.
    	Number d = (Number)get(Property.LINE_WIDTH);
    	if (d == null) {
    		d = 1.0;
    	}
    	return d.doubleValue();
    }
    
    public void setSmoothCurve(boolean smoothCurve) {
    	// The curve type is sent as the string "bezierCurve" or "normal".
    	if (smoothCurve) {
    		set(Property.TYPE, "bezierCurve");
    	} else {
    		set(Property.TYPE, "normal");
    	}
    }
    
    public boolean isSmoothCurve() {
    	// The comparison ignores case, and an unset type reads as not smooth.
    	return ObjectUtil.equalsIgnoreCase(getString(Property.TYPE), "bezierCurve");
    }
    
	public void setSourceTerminalSide(Side side) {
		setMisc("sourceTerminalSide", side);
	}
	
	public void setTargetTerminalSide(Side side) {
		setMisc("targetTerminalSide", side);
	}
	
	public void setDrawTargetTerminal(boolean drawTargetTerminal) {
		setMisc("drawTargetTerminal", drawTargetTerminal);
	}
}
