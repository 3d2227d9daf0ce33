/*
 * Represents one rectangle on a GWT 2D canvas, with its text, icon, connections, context menu and
 * key handling. The element is configured one property at a time through set, and most changes ask
 * the owning Canvas to redraw. draw paints in a fixed order: the rubber-band connecting line, then
 * the background fill or loaded image, then wrapped text, then connections, then the red target
 * outline. drawTerminals and drawSelectionHandles are separate passes. Connections passed to add
 * are kept in a list and receive the canvas at once, or later when setCanvas runs. An icon URL
 * loads through a hidden Image widget on the page root; on load, its element is kept for drawing
 * and the widget is detached.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.TextMetrics;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ErrorEvent;
import com.google.gwt.event.dom.client.ErrorHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Data representing a rectangle on the canvas and associated activity.
 */
class CanvasElement implements IComponent {
	
	/**
	 * Set by name from the MODE property. In this class only CONNECTING changes drawing: it adds a
	 * line from the box centre to _lineLeft/_lineTop.
	 */
	enum Mode {
		NORMAL,
		CONNECT_SOURCE,
		CONNECT_SOURCE_OR_TARGET,
		CONNECT_TARGET,
		CONNECTING, FIXED;
	}
	
	/**
	 * INSIDE wraps text to the box width minus padding and centres it vertically. BELOW starts the
	 * text under the box and wraps it at 1024px by default. A null location takes the BELOW
	 * branches in drawText.
	 */
	enum TextLocation {
		INSIDE, BELOW;
	}
	
	private String _id;
	private String _color;
	private String _text; // Null text is not drawn
	private String _font;
	// Top-left location in pixels
	int _left;
	int _top;
	/**
	 * Free end of the line drawn in CONNECTING mode; these fields are not assigned in this class.
	 */
	int _lineLeft;
	int _lineTop;
	// Width and height in pixels
	int _width;
	int _height;
	/**
	 * Derived from the width whenever WIDTH is set.
	 */
	double _radius;
	Mode _previousMode;
	Mode _mode;
	TextLocation _textLocation;
	TextAlignment _textAlignment;
	/**
	 * Vertical step between wrapped lines, also used to size the text block for centring. Until
	 * LINE_HEIGHT is set it is 0, so every wrapped line is drawn at the same y.
	 */
	private int _lineHeight;
	private boolean _activeConnectionTarget;
	private String _background;
	private boolean _selected;
	/**
	 * Hidden widget that exists only while an icon URL is loading. It is cleared on load, on
	 * error, on cleanup or when a new icon replaces it.
	 */
	private com.google.gwt.user.client.ui.Image _image;
	private ImageElement _imageElement;
	private MenuBar _contextMenu;
	private PopupPanel _mouseoverPanel;
	private List<CanvasConnection> _connections;
	/**
	 * Null lets every key code through onKeyDown's filter; a non-null list admits only the codes
	 * it contains.
	 */
	private List<Integer> _enabledKeyPressedCodes;
	private EventSupport _eventSupport = new EventSupport();
	private boolean _drawShadows = true;
	boolean _enabled = true;
	// Each padding in pixels
	private int _textPaddingLeft;
	private int _textPaddingTop;
	private int _textPaddingBottom;
	private int _textPaddingRight;
	// Max text width is in pixels; zero or less means available width with given padding
	private int _maxTextWidth;

	/**
	 * Only the id and a default text colour are set here. Geometry starts at 0, and mode, text
	 * location and alignment start as null until their properties arrive.
	 */
	CanvasElement(ComponentValues values) {
		_id = values.getId();
		_color = "#222222";
	}
	
	/**
	 * Load handler for the icon. If the widget was already cleared it does nothing; otherwise it
	 * keeps the element for drawImage, detaches the widget and requests a redraw.
	 */
	private void imageLoaded() {
		if (_image != null) {
			_imageElement = (ImageElement) _image.getElement().cast();
			Page.getInstance().getRoot().remove(_image);
			_image = null;
			if (_canvas != null) {
				_canvas.setRedrawNeeded(true);
			}
		}
	}
	
	private Canvas _canvas;

	/**
	 * Connections added before a canvas existed are given it here, mirroring what add does once
	 * the canvas is known.
	 */
	void setCanvas(Canvas canvas) {
		_canvas = canvas;
		// If connections have been added before the canvas was set, then propagate
		if (_connections != null) {
			for (CanvasConnection connection : _connections) {
				connection.setCanvas(canvas, this);
			}
		}
	}
	
	Canvas getCanvas() {
		return _canvas;
	}
	
	void draw(Context2d context) {
		if (_mode == Mode.CONNECTING) {
			// Integer division: left 10 with width 25 gives a start x of 10 + 12 = 22.
			double fromLeft = _left + _width / 2;
			double fromTop = _top + _height / 2;
			double toLeft = _lineLeft;
			double toTop = _lineTop;
			context.setStrokeStyle("#222222");
			context.beginPath();
			context.moveTo(fromLeft, fromTop);
			context.lineTo(toLeft, toTop);
			context.stroke();
		}
		
		// Shadow settings stay on the shared context between draws, so each branch sets or zeroes
		// them; otherwise one element's shadow would carry over to the next.
		if (_background != null || _imageElement != null) {
			// First check for a custom background color, then try an image
			if (_background != null) {
				context.setFillStyle(_background);
				if (_drawShadows) {
					context.setShadowBlur(10);
					context.setShadowColor ("#999");
					context.setShadowOffsetX(5);
					context.setShadowOffsetY(5);
				} else {
					context.setShadowBlur(0);
					context.setShadowOffsetX(0);
					context.setShadowOffsetY(0);
				}
				context.fillRect(_left, _top, _width, _height);
			}
			// When both a background and an image are set, the image is drawn over the fill, and
			// both get the shadow.
			if (_imageElement != null) {
				if (_drawShadows) {
					context.setShadowBlur(10);
					context.setShadowColor ("#999");
					context.setShadowOffsetX(5);
					context.setShadowOffsetY(5);
				} else {
					context.setShadowBlur(0);
					context.setShadowOffsetX(0);
					context.setShadowOffsetY(0);
				}
				context.drawImage(_imageElement, _left, _top, _width, _height);
			}
		} else {
			context.setShadowBlur(0);
			context.setShadowOffsetX(0);
			context.setShadowOffsetY(0);
			// With no fill and no image the box is erased, leaving whatever the canvas shows
			// beneath.
			context.clearRect(_left, _top, _width, _height);
		}
		
		// Text comes after the fill and image so that it stays visible on top of them.
		if (_text != null) {
			drawText(context);		
		}
		
		if (_connections != null) {
			for (CanvasConnection connection : _connections) {
				connection.draw(context, true, false);
			}
		}
		
		// The red outline is drawn last so connections and text cannot cover it.
		if (_activeConnectionTarget) {
			context.setStrokeStyle("#ff0000");
			context.strokeRect(_left, _top, _width, _height);
		}
	}
	
	/**
	 * Greedy word wrap on single spaces. getMetrics supplies the line count only for vertical
	 * centring, and the loop below repeats the same break rule so the two counts agree.
	 */
	private void drawText(Context2d context) {
		// Runs of spaces yield empty words. Text made only of spaces splits to an empty array
		// because split drops trailing empty strings, so nothing is drawn.
		String[] words = _text.split("[ ]");
		if (words.length == 0) {
			return;
		}
		context.setFont(_font);
		context.setFillStyle(_color);
		// Centre is the default; only LEFT switches to START, and any other alignment keeps
		// centre.
		context.setTextAlign(Context2d.TextAlign.CENTER);
		if (_textAlignment == TextAlignment.LEFT) {
			context.setTextAlign(Context2d.TextAlign.START);
		}
		context.setTextBaseline(Context2d.TextBaseline.TOP);
		// Fallback example: width 200 with left and right padding of 10 gives 180.
		int maxTextWidth = _maxTextWidth;
		if (maxTextWidth <= 0) {
			if (_textLocation == TextLocation.INSIDE) {
				maxTextWidth = _width - _textPaddingLeft - _textPaddingRight;
			} else { // TextLocation.BELOW
				// Reasonable constant for arbitrary width
				maxTextWidth = 1024;
			}
		}
		CanvasTextMetrics metrics = getMetrics(context, _text, maxTextWidth);
		int lineCount = metrics.getLineCount();
		// Position the text in the vertical middle
		int textHeight = _lineHeight * lineCount;
		int x = 0;
		// For centred INSIDE text, x is the middle of the wrap width. Left 50, padding 10 and
		// width 180 give 150. An explicit MAX_TEXT_WIDTH moves this point away from the box
		// centre.
		if (_textLocation == TextLocation.INSIDE) {
			// Default is center alignment
			x = _left + _textPaddingLeft + maxTextWidth / 2;
		} else { // TextLocation.BELOW
			// Default is center alignment
			x = _left + _width / 2;
		}
		if (_textAlignment == TextAlignment.LEFT) {
			x = _left + _textPaddingLeft;
		}
		int y = 0;
		// Example: top 0, height 100, padding 5/5, line height 20 and two lines give textHeight 40
		// and 90 pixels available, so y = 0 + 5 + 45 - 20 = 30. Text taller than the box would
		// start above _top, so it is pinned to the top padding instead.
		if (_textLocation == TextLocation.INSIDE) {
			int heightAvailable = _height - _textPaddingTop - _textPaddingBottom;
			y = _top + _textPaddingTop + heightAvailable / 2  - textHeight / 2;
			if (y < _top) {
				y = _top + _textPaddingTop;
			}
		} else { // TextLocation.BELOW
			y = _top + _height + _textPaddingTop;
		}

		// Render each line
		StringBuffer line = new StringBuffer(words[0]);
		boolean outOfSpace = false;
		for (int i = 1; i < words.length; i++) {
			StringBuffer testLine = new StringBuffer(line);
			testLine.append(" ");
			testLine.append(words[i]);
			TextMetrics testMetrics = context.measureText(testLine.toString());
			int testWidth = (int) testMetrics.getWidth();
			// On overflow the current line is drawn. INSIDE text runs out of space when the
			// following line would end past the bottom padding edge. With top 0, height 100,
			// bottom padding 5, line height 20 and y 60: nextY is 80, and 100 > 95, so this line
			// gets an ellipsis and the loop stops. BELOW text never runs out.
			if (testWidth > maxTextWidth) {
				int nextY = y + _lineHeight;
				outOfSpace = _textLocation == TextLocation.INSIDE &&
						nextY + _lineHeight > _top + _height - _textPaddingBottom;
				boolean forceEllipsis = outOfSpace;
				context.fillText(truncateTextIfNecessary(context, line.toString(),
						maxTextWidth, forceEllipsis), x, y);
				line = new StringBuffer();
				if (outOfSpace) {
					break;
				} else {
					line.append(words[i]);
				}
				y = nextY;
			} else {
				line.append(" ");
				line.append(words[i]);
			}
		}
		// After a break, line was just emptied, so this draws the last line only when the loop ran
		// to the end.
		if (line.length() > 0 && !outOfSpace) {
			context.fillText(truncateTextIfNecessary(context, line.toString(), maxTextWidth, false), x, y);
		}
	}
	
	/**
	 * Trims one character at a time and appends "...". The index starts at the original length, so
	 * a forced "abc" tries "abc..." first and then "ab...". An unforced "abc" tries "abc" and then
	 * "ab...". When the index reaches 0 the result is "..." even if that is still too wide.
	 */
	private static String truncateTextIfNecessary(Context2d context, String text,
			int maxTextWidth, boolean forceEllipsis) {
		// Shorten the text if necessary, working backwards one character at a time until it fits
		int index = text.length();
		if (forceEllipsis) {
			text += "...";
		}
		while (index > 0) {
			if (context.measureText(text).getWidth() <= maxTextWidth) {
				break;
			} else {
				index--;
				text = text.substring(0, index) + "...";
			}
		}
		return text;
	}
	
	/**
	 * Second pass over the connections, with the draw flags reversed from the pass inside draw.
	 */
	void drawTerminals(Context2d context) {
		if (_connections != null) {
			for (CanvasConnection connection : _connections) {
				connection.draw(context, false, true);
			}
		}
	}
	
	/**
	 * When selected, draws a 5px-radius circle at each of the four corners. Connection handles are
	 * drawn whether or not the element is selected.
	 */
	void drawSelectionHandles(Context2d context) {
		if (_selected) {
			context.beginPath();
			context.arc(_left, _top, 5, 0, 2 * Math.PI);
			context.setFillStyle("#e5fbfb");
			context.fill();
			context.setLineWidth(1);
			context.setStrokeStyle("#777777");
			context.stroke();
			
			context.beginPath();
			context.arc(_left + _width, _top, 5, 0, 2 * Math.PI);
			context.setFillStyle("#e5fbfb");
			context.fill();
			context.setLineWidth(1);
			context.setStrokeStyle("#777777");
			context.stroke();
			
			context.beginPath();
			context.arc(_left + _width, _top + _height, 5, 0, 2 * Math.PI);
			context.setFillStyle("#e5fbfb");
			context.fill();
			context.setLineWidth(1);
			context.setStrokeStyle("#777777");
			context.stroke();
			
			context.beginPath();
			context.arc(_left, _top + _height, 5, 0, 2 * Math.PI);
			context.setFillStyle("#e5fbfb");
			context.fill();
			context.setLineWidth(1);
			context.setStrokeStyle("#777777");
			context.stroke();
		}
		if (_connections != null) {
			for (CanvasConnection connection : _connections) {
				connection.drawSelectionHandles(context);
			}
		}
	}
	
	/**
	 * A different wrapping rule from drawText. Each line keeps a trailing space that counts in its
	 * width, and the first word never breaks, even if it alone is too wide.
	 */
	static void wrapText(Context2d context, String text, int x, int y, int maxWidth,
	                          int lineHeight) {
        String[] words = text.split("[ ]");
        String line = "";

        for (int i = 0; i < words.length; i++) {
          String testLine = line + words[i] + " ";
          TextMetrics metrics = context.measureText(testLine);
          int testWidth = (int) metrics.getWidth();
          if (testWidth > maxWidth && i > 0) {
            context.fillText(line, x, y);
            line = words[i] + " ";
            y += lineHeight;
          }
          else {
            line = testLine;
          }
        }
        context.fillText(line, x, y);
      }
	
	/**
	 * Counts lines with drawText's break rule and records the widest candidate measured, including
	 * candidates that overflowed. With maxWidth 100, "a b" measuring 60 fits; "a b c" measuring
	 * 110 breaks, so the result is 2 lines and width 110. Only joined candidates are measured, so
	 * one-word text reports width 0.
	 */
	static CanvasTextMetrics getMetrics(Context2d context, String text, int maxWidth) {
		// Empty or all-space text returns 0 lines, so drawText uses a zero text height.
		if (text.isEmpty() || text.split("[ ]").length == 0) {
			return new CanvasTextMetrics(0, 0);
		}
        String[] words = text.split("[ ]");
        StringBuffer line = new StringBuffer(words[0]);
        int lineCount = 1;
        // Start with the first word because empty strings are handled above
        int maxActualWidth = 0;
        for (int i = 1; i < words.length; i++) {
          StringBuffer testLine = new StringBuffer(line);
          testLine.append(" ");
          testLine.append(words[i]);
          TextMetrics metrics = context.measureText(testLine.toString());
          int testWidth = (int) metrics.getWidth();
          maxActualWidth = Math.max(maxActualWidth, testWidth);
          if (testWidth > maxWidth) {
            lineCount++;
            line = new StringBuffer(words[i]);
          } else {
            line.append(" ");
            line.append(words[i]);
          }
        }
        return new CanvasTextMetrics(lineCount , maxActualWidth);
      }
	
	/**
	 * The bounds are inclusive: a box 10 wide at left 0 matches x from 0 through 10.
	 */
	boolean contains(int x, int y) {
		// TODO: This currently uses a box; better would be to look at the pixel data to see whether it's transparent
		return (getLeft() <= x) && (getLeft() + _width >= x) && (getTop() <= y) && (getTop() + _height >= y);
	}

	/**
	 * Dispatches on the property. Every call, including one with an unhandled property, ends with
	 * a redraw request once a canvas is set.
	 */
	public void set(Property p, Value v) {
		if (p == Property.BACKGROUND_COLOR) {
			_background = ValueUtil.getString(v);
		} else if (p == Property.COLOR) {
			_color = ValueUtil.getString(v);
		} else if (p == Property.CONTEXT_MENU) {
			// A component that is not a MenuBar is only logged, and any previous menu is kept.
			IComponent c = ComponentFactory.getInstance().createIComponent((ComponentValues)v);
			if (c instanceof MenuBar) {
				_contextMenu = (MenuBar)c;
			} else {
				WidgetUtil.debug("Attempt to set a context menu on " + getID() + " but component given is a  " + ((ComponentValues)v).getType() + "!");
			}
		} else if (p == Property.ENABLED) {
			_enabled = ValueUtil.getBoolean(v);
		} else if (p == Property.ENABLED_EVENTS) {
			WidgetUtil.enableEvents(this, (ArrayListValue) v);
		} else if (p == Property.ENABLED_KEY_CODES) {
			_enabledKeyPressedCodes = new ArrayList<Integer>();
			List<Value> codes = ValueUtil.getList(v);
			if (codes != null && !codes.isEmpty()) {
				for (Value val : codes) {
					_enabledKeyPressedCodes.add(ValueUtil.getInt(val));
				}
			} else {
				// An empty list is stored as null, which lets every key through onKeyDown rather
				// than blocking them all.
				_enabledKeyPressedCodes = null;
			}
		} else if (p == Property.FONT) {
			_font = parseFont(v);
		} else if (p == Property.HEIGHT) {
			// TODO: May need to handle a null or empty string as well
			_height = WidgetUtil.getPixels(ValueUtil.getString(v));
		} else if (p == Property.ICON) {
			// The current icon is dropped first, so the old picture is not drawn while the new one
			// loads.
			_imageElement = null;
			if (_image != null) {
				Page.getInstance().getRoot().remove(_image);
				_image = null;
			}
			final String url = ValueUtil.getString(v); 
			_image = new com.google.gwt.user.client.ui.Image(url);
			// On failure the widget is detached and _imageElement stays null, so no icon is drawn.
			_image.addErrorHandler(new ErrorHandler() {
				public void onError(ErrorEvent event) {
					Page.getInstance().getRoot().remove(_image);
					_image = null;
				}
			});
			_image.addLoadHandler(new LoadHandler() {
				public void onLoad(LoadEvent event) {
					imageLoaded();
				}
			});
			_image.setVisible(false);
			Page.getInstance().getRoot().add(_image);
			// Remove positioning from the hidden image
			Style style = _image.getElement().getStyle();
			style.clearPosition();
			style.clearLeft();
			style.clearTop();
			style.clearRight();
			style.clearBottom();
		} else if (p == Property.LEFT) {
			_left = ValueUtil.getInt(v);
		} else if (p == Property.LINE_HEIGHT) {
			// TODO: May need to handle a null or empty string as well
			_lineHeight = WidgetUtil.getPixels(ValueUtil.getString(v));
		} else if (p == Property.MAX_TEXT_WIDTH) {
			// TODO: May need to handle a null or empty string as well
			_maxTextWidth = ValueUtil.getInt(v);
		} else if (p == Property.MISC) {
			WidgetUtil.set(this, p, v);
		} else if (p == Property.MODE) {
			// Enum.valueOf throws IllegalArgumentException for a name that is not a Mode.
			_mode = Mode.valueOf(ValueUtil.getString(v));
		} else if (p == Property.MOUSEOVER_PANEL) {
			IComponent c = ComponentFactory.getInstance().createIComponent((ComponentValues)v);
			if (c instanceof PopupPanel) {
				_mouseoverPanel = (PopupPanel)c;
			} else {
				WidgetUtil.debug("Attempt to set a mouseover panel on " + getID() + " but component given is a  " + ((ComponentValues)v).getType() + "!");
			}
		} else if (p == Property.PADDING_BOTTOM) {
			_textPaddingBottom = getIntFromExtent(v);
		} else if (p == Property.PADDING_LEFT) {
			_textPaddingLeft = getIntFromExtent(v);
		} else if (p == Property.PADDING_RIGHT) {
			_textPaddingRight = getIntFromExtent(v);
		} else if (p == Property.PADDING_TOP) {
			_textPaddingTop = getIntFromExtent(v);
		} else if (p == Property.TEXT) {
			_text = ValueUtil.getString(v);
		} else if (p == Property.TEXT_ALIGNMENT) {
			_textAlignment = TextAlignment.valueOf(ValueUtil.getString(v));
		} else if (p == Property.TEXT_LOCATION) {
			_textLocation = TextLocation.valueOf(ValueUtil.getString(v));
		} else if (p == Property.TOP) {
			_top = ValueUtil.getInt(v);
		} else if (p == Property.WIDTH) {
			_width = WidgetUtil.getPixels(ValueUtil.getString(v));
			// Integer division: width 100 gives sqrt(2500 + 2500) ≈ 70.7, and width 101 gives the
			// same value.
			_radius = Math.sqrt(Math.pow(_width / 2, 2) + Math.pow(_width / 2, 2));
		}
		if (_canvas != null) {
			_canvas.setRedrawNeeded(true);
		}
	}
	
	/**
	 * Return the integer only for the given Extent.
	 */
	private static int getIntFromExtent(Value v) {
		// Cuts the value at "px", or failing that at "%": "12px" gives 12 and "50%" gives 50. A
		// value with neither suffix makes substring(0, -1) throw.
		String s = ValueUtil.getString(v);
		int index = s.indexOf("px");
		if (index == -1) {
			index = s.indexOf("%");
		}
		return new Integer(s.substring(0, index));
	}

	/**
	 * Parses the font and returns a string in the order specified 
	 * in the Canvas API documentation:
	 * 
	 *  font = [ <'font-style'> || <'font-variant-css21'> ||
            <'font-weight'> ] <'font-size'> [ / <'line-height'> ]?
            <'font-family'>
	 */
	static String parseFont(Value v) {
		// Reads style, weight, size and family in that order; font-variant and line-height are
		// never read. Bold, 12px and Arial give "bold 12px Arial". A value that is not
		// ComponentValues fails the cast.
		StringBuffer sb = new StringBuffer();
		HashMap<String, Value> fontValues = ((ComponentValues)v).getValues();
		if (fontValues.get("font-style") != null) {
			sb.append(ValueUtil.getString(fontValues.get("font-style")));
			sb.append(' ');
		}
		if (fontValues.get("font-weight") != null) {
			sb.append(ValueUtil.getString(fontValues.get("font-weight")));
			sb.append(' ');
		}
		if (fontValues.get("font-size") != null) {
			String fontSize = ValueUtil.getString(fontValues.get("font-size"));
			sb.append(fontSize);
			sb.append(' ');
		}
		if (fontValues.get("font-family") != null) {
			sb.append(ValueUtil.getString(fontValues.get("font-family")));
			sb.append(' ');
		}
		return sb.toString().trim();
	}


	@Override
	public List<IComponent> getComponents() {
		return getComponents(false);
	}

	@Override
	public List<IComponent> getComponents(boolean recursive) {
		// Returns null rather than an empty list when there are no children. In recursive mode
		// each connection's descendants follow right after it.
		if (_contextMenu == null && _connections == null && _mouseoverPanel == null) {
			return null;
		}
		List<IComponent> components = new ArrayList<IComponent>();
		if (_contextMenu != null) {
			components.add(_contextMenu);
		}
		if (_mouseoverPanel != null) {
			components.add(_mouseoverPanel);
		}
		if (_connections != null) {
			for (CanvasConnection connection : _connections) {
				components.add(connection);
				if (recursive) {
					List<IComponent> grandChildren = connection.getComponents(true);
					if (grandChildren != null) {
						components.addAll(grandChildren);
					}
				}
			}
		}
		return components;
	}
	
	@Override
	public void add(IComponent c, int index) {
		// The list is created before the type check, so a rejected component still leaves an
		// empty, non-null list. The index is ignored and connections are always appended.
		if (_connections == null) {
			_connections = new ArrayList<CanvasConnection>();
		}
		if (c instanceof CanvasConnection) {
			CanvasConnection connection = (CanvasConnection) c;
			// If the canvas has not yet been set, then it will be propagated later
			if (_canvas != null) {
				connection.setCanvas(_canvas, this);
			}
			_connections.add(connection);
		} else {
			throw new RuntimeException("Attempt to add unrecognized component " + c.getID() + " to " + getID() + "!");
		}
	}
	
	@Override
	public void remove(String id) {
		// Removes only the first connection with a matching id and does not call its cleanup.
		if (_connections != null) {
			Iterator<CanvasConnection> iter = _connections.iterator();
			while (iter.hasNext()) {
				CanvasConnection connection = iter.next();
				if (connection.getID().equals(id)) {
					iter.remove();
					break;
				}
			}
		}
	}

	@Override
	public String getID() {
		return _id;
	}
	
	@Override
	public void add(Property p, int index, Value v) {
		if (p == Property.ENABLED_KEY_CODES) {
			if (_enabledKeyPressedCodes == null) {
				_enabledKeyPressedCodes = new ArrayList<Integer>();
			}
			// An index of -1 appends; any other value inserts at that position.
			if (index == -1) {
				_enabledKeyPressedCodes.add(ValueUtil.getInt(v));
			} else {
				_enabledKeyPressedCodes.add(index, ValueUtil.getInt(v));
			}
		}
	}

	@Override
	public void remove(Property p, int index) {
		if (p == Property.ENABLED_KEY_CODES) {
			if(_enabledKeyPressedCodes != null) {
				// Because index is an int, List.remove(int) removes by position, not by key code.
				// A list emptied this way stays non-null, so onKeyDown then rejects every key.
				_enabledKeyPressedCodes.remove(index);
			}
		}
	}

	@Override
	public void update(Property p, int index, Value v) {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public void setEventEnabled(EventType eventType, boolean enabled) {
		// The canvas is asked to listen only when _eventSupport reports no KEY_PRESSED handlers
		// yet and a canvas is known. Disabling never turns canvas listening off here.
		if (eventType == EventType.KEY_PRESSED && enabled) {
			// Avoid registering for key pressed events unless the listener is used
			if (!_eventSupport.handlersAdded(EventType.KEY_PRESSED) && _canvas != null) {
				// Only the canvas component listens to key pressed events on this component
				_canvas.setEventEnabled(eventType, true);
			}
		}
		_eventSupport.setEventEnabled(eventType, enabled);
	}
	
	@Override
	public boolean isEnabled(EventType eventType) {
		return _eventSupport.isEnabled(eventType);
	}


	@Override
	public void put(Property p, String key, Value value) {
		if (p == Property.MISC) {
			// Only the "drawShadows" key is handled; any other MISC key or property is ignored.
			if (key.equals("drawShadows")) {
				_drawShadows = ValueUtil.getBoolean(value);
				if (_canvas != null) {
					_canvas.setRedrawNeeded(true);
				}
			}
		}
	}

	@Override
	public void remove(Property p, String key) {
		WidgetUtil.remove(this, p, key);
	}


	int getTop() {
		return _top;
	}

	int getLeft() {
		return _left;
	}

	void setActiveConnectionTarget(boolean activeConnectionTarget) {
		_activeConnectionTarget = activeConnectionTarget;
	}

	void setSelected(boolean selected) {
		this._selected = selected;
	}

	/**
	 * Cleans up each connection and detaches an icon widget that is still loading, so a late load
	 * callback finds nothing to do.
	 */
	void cleanup() {
		if (_connections != null) {
			for (CanvasConnection connection : _connections) {
				connection.cleanup();
			}
		}
		if (_image != null) {
			Page.getInstance().getRoot().remove(_image);
			_image = null;
		}
	}

	MenuBar getContextMenu() {
		return _contextMenu;
	}

	PopupPanel getMouseoverPanel() {
		return _mouseoverPanel;
	}

	CanvasConnection getConnectionAt(int left, int top) {
		if (_connections != null) {
			// Connections are checked in insertion order, and the first that contains the point
			// wins.
			for (CanvasConnection connection : _connections) {
				if (connection.contains(left, top)) {
					return connection;
				}
			}
		}
		return null;
	}

	void onKeyDown(KeyDownEvent e) {
		// Fires with the key code and the shift and control flags only when KEY_PRESSED is enabled
		// and the code passes the filter list.
		if (_eventSupport.isEnabled(EventType.KEY_PRESSED) && (_enabledKeyPressedCodes == null || _enabledKeyPressedCodes.contains(e.getNativeEvent().getKeyCode()))) {
			WidgetUtil.fireKeyPressed(this, e.getNativeEvent().getKeyCode(),
					e.isShiftKeyDown(), e.isControlKeyDown());
		}
	}
	
}
