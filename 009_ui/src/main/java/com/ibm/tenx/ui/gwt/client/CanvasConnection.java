/*
 * Draws a connector between two canvas elements, with an optional wrapped text label, terminal
 * icons or an arrowhead, and hit-tests it for the canvas. Property updates arrive through set and
 * put, which store styling, icon, text and side settings and flag the owning canvas for redraw.
 * setCanvas binds the connection to its source element, and the target is looked up by id on the
 * canvas, retried on each draw until found. Each draw builds Terminal objects from element bounds
 * and moves their line points from the centers out to an edge using the angle between the ends. It
 * may then push them further out for right-angled icons before stroking the line, terminals and
 * label. The label box position is shared state: it is placed at the midpoint automatically unless
 * a non-zero left or top has been set.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.ImageData;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ErrorEvent;
import com.google.gwt.event.dom.client.ErrorHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.List;

class CanvasConnection implements IComponent {
	/**
	 * Which edge of an element a line end attaches to; also the names accepted by put for forced
	 * terminal sides, matched against these constants exactly as written.
	 */
	private enum Side {
		TOP,
		RIGHT,
		BOTTOM,
		LEFT
	}
	
	private String _id;
	private String _text;
	private String _background;
	/**
	 * Stroke, arrowhead and label colour until COLOR is set; if COLOR sets it to null, the label
	 * keeps whatever fill style the context already had, because draw applies only a non-null
	 * colour.
	 */
	private String _color = "#222222";
	private String _font;
	/**
	 * Wrap width for the label; measuring and wrapping use 5 px less, and the measured width gets
	 * those 5 px back as padding.
	 */
	private int _maxTextWidth;
	/**
	 * Pixel height of one label line; the label height is this times the wrapped line count, so it
	 * stays 0 until LINE_HEIGHT is set.
	 */
	private int _lineHeight;
	private double _lineWidth;
	/**
	 * Id that initReferences resolves into _target through the canvas.
	 */
	private String _targetId;
	private Canvas _canvas;
	private CanvasElement _source;
	private CanvasElement _target;
	private MenuBar _contextMenu;
	private boolean _selected;
	/**
	 * Hidden widgets used only while an icon loads; the load and error handlers remove them and
	 * null these fields, so a non-null value means a load is still pending.
	 */
	private com.google.gwt.user.client.ui.Image _targetIcon;
	private com.google.gwt.user.client.ui.Image _sourceIcon;
	/**
	 * Loaded icon elements drawn at the terminals; null until loading finishes, and cleared as
	 * soon as a new icon URL is set.
	 */
	private ImageElement _sourceIconElement;
	private ImageElement _targetIconElement;
	/**
	 * Pixels by which an icon is pulled back into its element; without an icon, a negative value
	 * instead enlarges the box the line attaches to.
	 */
	private int _sourceIconOverlap;
	private int _targetIconOverlap;
	private int _targetIconWidth;
	private int _targetIconHeight;
	private int _sourceIconWidth;
	private int _sourceIconHeight;
	/**
	 * Top-left of the label box, either set from outside or written back by each draw while the
	 * label is placed automatically.
	 */
	private int _textLeft;
	private int _textTop;
	/**
	 * True once either text coordinate is non-zero, so (0,0) means automatic placement at the
	 * midpoint.
	 */
	private boolean _textPositioned;
	private boolean _bezierCurve;
	private boolean _drawTargetTerminal;
	/**
	 * Forced attachment sides from put; null means the side is chosen from the geometry.
	 */
	private Side _sourceTerminalSide;
	private Side _targetTerminalSide;
	private CanvasTextMetrics _textMetrics;
	CanvasElement.Mode _mode;
	boolean _enabled;
	/**
	 * Length in pixels of each arrowhead stroke.
	 */
	private static final int s_arrowSize = 10;
	/**
	 * Start point of the most recently stroked segment, returned by getLeft and getTop.
	 */
	private int _lastLineLeft;
	private int _lastLineTop;

	/**
	 * Only the id and target id are read from the initial values; other properties are not read
	 * here.
	 */
	CanvasConnection(ComponentValues componentValues) {
		_enabled = true;
		_lineWidth = 1.0;

		_drawTargetTerminal = true;
		
		_id = componentValues.getId();
		_targetId = componentValues.getString(Property.TARGET);
	}

	public String getID() {
		return _id;
	}

	public void set(Property property, Value value) {
		// The alternate icon becomes the target terminal icon. The old element is dropped at once
		// so nothing stale is drawn, and the new image loads in a hidden widget attached to the
		// page root until its load handler records the size.
		if(property==Property.ALTERNATE_ICON) {
			_targetIconElement = null;
			if(_targetIcon!=null) {
				Page.getInstance().getRoot().remove(_targetIcon);
				_targetIcon = null;
			}
			String url = ValueUtil.getString(value);
			if(url!=null) {
				_targetIcon = new com.google.gwt.user.client.ui.Image();
				_targetIcon.addErrorHandler(new ErrorHandler() {
					public void onError(ErrorEvent event) {
						Page.getInstance().getRoot().remove(_targetIcon);
						_targetIcon = null;
					}
				});
				_targetIcon.addLoadHandler(new LoadHandler() {
					public void onLoad(LoadEvent event) {
						targetIconLoaded();
					}
				});
				// The image is hidden but attached, so the browser loads it and gives
				// targetIconLoaded a real width and height.
				_targetIcon.getElement().getStyle().setVisibility(Style.Visibility.HIDDEN);
				Page.getInstance().getRoot().add(_targetIcon);
				
				_targetIcon.setUrl(url);
				
				Style style = _targetIcon.getElement().getStyle();
				style.clearPosition();
				style.clearLeft();
				style.clearTop();
				style.clearRight();
				style.clearBottom();
			}
		} else if(property==Property.BACKGROUND_COLOR) {
			_background = ValueUtil.getString(value);
		} else if(property==Property.COLOR) {
			_color = ValueUtil.getString(value);
		} else if(property==Property.CONTEXT_MENU) {
			IComponent iComponent = ComponentFactory.getInstance().createIComponent((ComponentValues) value);
			if(iComponent instanceof MenuBar) {
				_contextMenu = (MenuBar) iComponent;
			} else {
				WidgetUtil.debug("Attempt to set a context menu on " + getID() + " but component given is a  " + ((ComponentValues) value).getType() + "!");
			}
		} else if(property==Property.ENABLED) {
			_enabled = ValueUtil.getBoolean(value);
		} else if(property==Property.FONT) {
			// A new font changes wrapping, so cached metrics are dropped and measured again on the
			// next draw; line height, max width and text changes do the same below.
			_font = CanvasElement.parseFont(value);
			_textMetrics = null;
		} else if(property==Property.ICON) {
			// ICON is the source terminal icon, loaded the same way as the target icon above.
			_sourceIconElement = null;
			if(_sourceIcon!=null) {
				Page.getInstance().getRoot().remove(_sourceIcon);
				_sourceIcon = null;
			}
			String url = ValueUtil.getString(value);
			if(url!=null) {
				_sourceIcon = new com.google.gwt.user.client.ui.Image();
				_sourceIcon.addErrorHandler(new ErrorHandler() {
					public void onError(ErrorEvent event) {
						Page.getInstance().getRoot().remove(_sourceIcon);
						_sourceIcon = null;
					}
				});
				_sourceIcon.addLoadHandler(new LoadHandler() {
					public void onLoad(LoadEvent event) {
						sourceIconLoaded();
					}
				});
				
				_sourceIcon.getElement().getStyle().setVisibility(Style.Visibility.HIDDEN);
				Page.getInstance().getRoot().add(_sourceIcon);
				
				_sourceIcon.setUrl(url);
				
				Style style = _sourceIcon.getElement().getStyle();
				style.clearPosition();
				style.clearLeft();
				style.clearTop();
				style.clearRight();
				style.clearBottom();
			}
		} else if(property==Property.LEFT) {
			// LEFT and TOP position the label box, not the connector; see setTextLeft.
			setTextLeft(ValueUtil.getInt(value));
		} else if(property==Property.LINE_HEIGHT) {
			_lineHeight = WidgetUtil.getPixels(ValueUtil.getString(value));
			_textMetrics = null;
		} else if(property==Property.LINE_WIDTH) {
			_lineWidth = ValueUtil.getDouble(value);
		} else if(property==Property.MAX_WIDTH) {
			_maxTextWidth = WidgetUtil.getPixels(ValueUtil.getString(value));
			_textMetrics = null;
		} else if(property==Property.MODE) {
			// valueOf needs the exact constant name; any other string throws
			// IllegalArgumentException.
			_mode = CanvasElement.Mode.valueOf(ValueUtil.getString(value));
		} else if(property==Property.TEXT) {
			_text = ValueUtil.getString(value);
			_textMetrics = null;
		} else if(property==Property.TOP) {
			setTextTop(ValueUtil.getInt(value));
		} else if(property==Property.TYPE) {
			// Any TYPE other than bezierCurve selects a straight line.
			_bezierCurve = WidgetUtil.equals(ValueUtil.getString(value), "bezierCurve");
		} else {
			// Remaining properties go to the shared widget helper.
			WidgetUtil.set(this, property, value);
		}
		
		// Each call that gets past the branches above, including one with an unrecognised
		// property, flags the canvas for a redraw.
		if(_canvas!=null) {
			_canvas.setRedrawNeeded(true);
		}
	}

	public List<IComponent> getComponents() {
		return getComponents(false);
	}

	/**
	 * The flag is not used: the result is null without a context menu, or else a one-item list
	 * holding it.
	 */
	public List<IComponent> getComponents(boolean includeDescendants) {
		if(_contextMenu==null) {
			return null;
		} else {
			List<IComponent> retVal = new ArrayList<IComponent>(1);
			retVal.add(_contextMenu);
			return retVal;
		}
	}

	/**
	 * A connection has no children or indexed properties, so these list operations all throw.
	 */
	public void add(IComponent component, int index) {
		throw new UnsupportedOperationException();
	}

	public void remove(String id) {
		throw new UnsupportedOperationException();
	}

	public void add(Property property, int index, Value value) {
		throw new UnsupportedOperationException();
	}

	public void remove(Property property, int index) {
		throw new UnsupportedOperationException();
	}

	public void update(Property property, int index, Value value) {
		throw new UnsupportedOperationException();
	}

	public void put(Property property, String name, Value value) {
		// Only MISC keys are understood; keys match case-insensitively, and unknown keys are
		// ignored though a redraw is still requested.
		if(property==Property.MISC) {
			if(name.equalsIgnoreCase("sourceTerminalOverlap")) {
				_sourceIconOverlap = ValueUtil.getInt(value);
			} else if(name.equalsIgnoreCase("targetTerminalOverlap")) {
				_targetIconOverlap = ValueUtil.getInt(value);
			} else if(name.equalsIgnoreCase("sourceTerminalSide")) {
				String stringSide = ValueUtil.getString(value);
				// null or auto lets adjustSourceBasedOnWhereItConnects pick the side; any other
				// value must match a Side constant exactly, such as TOP, or valueOf throws.
				if(stringSide==null || stringSide.equalsIgnoreCase("auto")) {
					_sourceTerminalSide = null;
				} else {
					_sourceTerminalSide = Side.valueOf(stringSide);
				}
			} else if(name.equalsIgnoreCase("targetTerminalSide")) {
				String stringSide = ValueUtil.getString(value);
				if(stringSide==null || stringSide.equalsIgnoreCase("auto")) {
					_targetTerminalSide = null;
				} else {
					_targetTerminalSide = Side.valueOf(stringSide);
				}
			} else if(name.equalsIgnoreCase("drawTargetTerminal")) {
				// When false, drawTerminals still computes the target point but paints neither
				// icon nor arrow.
				_drawTargetTerminal = ValueUtil.getBoolean(value);
			}

			if(_canvas!=null) {
				_canvas.setRedrawNeeded(true);
			}
		}
	}

	public void remove(Property property, String name) {
		WidgetUtil.remove(this, property, name);
	}

	/**
	 * No events are tracked for connections; isEnabled always reports false.
	 */
	public void setEventEnabled(EventType eventType, boolean state) {
	}

	public boolean isEnabled(EventType eventType) {
		return false;
	}

	/**
	 * Binds the owning canvas and source element, looks up the target by id, and requests a redraw
	 * only once the target exists.
	 */
	void setCanvas(Canvas canvas, CanvasElement source) {
		_canvas = canvas;
		_source = source;
		
		initReferences();
		
		if(_target!=null) {
			_canvas.setRedrawNeeded(true);
		}
	}
	
	Canvas getCanvas() {
		return _canvas;
	}
	
	void initReferences() {
		// Looks up the target only while it is unresolved, so a target once found is kept for
		// later calls.
		if(_canvas!=null && _target==null) {
			_target = _canvas.getElement(_targetId);
		}
	}

	void setSelected(boolean selected) {
		_selected = selected;
	}

	MenuBar getContextMenu() {
		return _contextMenu;
	}
	
	void draw(Context2d context, boolean drawConnector, boolean drawTerminal) {
		// Nothing is drawn before setCanvas; a missing target is looked up again on every draw, so
		// the connection appears once the canvas can supply it.
		if(_canvas==null || _source == null) {
			return;
		}
		
		if(_target == null) {
			initReferences();
			if(_target==null) {
				return;
			}
		}
		
		// ------
		// DRAW LINE
		// ------

		if(drawConnector) {
			// Order matters: line, then terminals, then label, so the label background covers the
			// line beneath it.
			drawLine(context);
		}
		
		if(drawTerminal) {
			// -----
			// DRAW TERMINAL(S)
			// -----
			drawTerminals(context);
		}
		
		// ------
		// DRAW TEXT
		// ------

		if(_text!=null) {
			// Same placement as drawLine: the box centers on the midpoint of the two element
			// centers unless placed, e.g. centers (0,0) and (200,100) with an 80x32 box give
			// center (100,50) and top-left (60,34), written back without setting _textPositioned.
			int textWidth = getTextWidth(context);
			int textHeight = getTextHeight(context);
			
			int sCenterX = _source._left + (_source._width / 2);
			int sCenterY = _source._top + (_source._height / 2);
			int tCenterX = _target._left + (_target._width / 2);
			int tCenterY = _target._top + (_target._height / 2);
			
			int xCenterPoint = sCenterX + (tCenterX - sCenterX) / 2;
			int yCenterPoint = sCenterY + (tCenterY - sCenterY) / 2;
			
			if(_textPositioned) {
				xCenterPoint = _textLeft + (textWidth / 2);
				yCenterPoint = _textTop + (textHeight / 2);
			} else {
				_textLeft = xCenterPoint - (textWidth / 2);
				_textTop = yCenterPoint - (textHeight / 2);
			}
		
			if(_font!=null) {
				context.setFont(_font);
			}
			
			if(_background!=null) {
				context.setFillStyle(_background);
				// Shadows are zeroed so the label background fills as a flat box.
				context.setShadowBlur(0.0);
				context.setShadowOffsetX(0.0);
				context.setShadowOffsetY(0.0);
				context.fillRect(_textLeft, _textTop, textWidth, textHeight);
			}
			
			if(_color!=null) {
				context.setFillStyle(_color);
			}
			
			// Centered alignment and a middle baseline make the center point the anchor for the
			// wrapped lines.
			context.setTextAlign(Context2d.TextAlign.CENTER);
			context.setTextBaseline(Context2d.TextBaseline.MIDDLE);
			CanvasElement.wrapText(context, _text, xCenterPoint, yCenterPoint, (_maxTextWidth - 5), _lineHeight);
		}
	}
	
	private void drawLine(Context2d context) {
		drawLine(context, _color, _lineWidth);
	}
	
	private void drawLine(Context2d context, String color, double lineWidth) {
		// The label box is computed here as draw does, because draw strokes the line before it
		// reaches the label code and contains calls this directly.
		int textWidth = 0;
		int textHeight = 0;		
		
		int sCenterX = 0;
		int sCenterY = 0;
		int tCenterX = 0;
		int tCenterY = 0;
		
		int xCenterPoint = 0;
		int yCenterPoint = 0;
		
		if(_text!=null) {
			textWidth = getTextWidth(context);
			textHeight = getTextHeight(context);
			
			sCenterX = _source._left + (_source._width / 2);
			sCenterY = _source._top + (_source._height / 2);
			tCenterX = _target._left + (_target._width / 2);
			tCenterY = _target._top + (_target._height / 2);
			
			xCenterPoint = sCenterX + (tCenterX - sCenterX) / 2;
			yCenterPoint = sCenterY + (tCenterY - sCenterY) / 2;
			
			if(_textPositioned) {
				xCenterPoint = _textLeft + (textWidth / 2);
				yCenterPoint = _textTop + (textHeight / 2);
			} else {
				_textLeft = xCenterPoint - (textWidth / 2);
				_textTop = yCenterPoint - (textHeight / 2);
			}
		}
		
		// -------
		// Check to see if we need to draw a line from the source to the text box
		// and then one from the text box to the target
		// -------
		
		if(_text!=null && _textPositioned) {
			// With a placed label the connector runs in two segments, source to label box and
			// label box to target; the box acts as an iconless terminal left at its center, so
			// only the source end of the first segment and the target end of the second are moved.
			Terminal s = new Terminal(_source, _sourceIconElement, _sourceIconWidth, _sourceIconHeight, _sourceIconOverlap);
			Terminal t = new Terminal(_textLeft, _textTop, textWidth, textHeight, null, 0, 0, 0);
			
			// deltaX holds the vertical difference and deltaY the horizontal one, so atan gives
			// the line's angle from the vertical axis; when both centers share a row the quotient
			// is infinite and atan yields plus or minus π/2.
			double deltaX = t._lineTop - s._lineTop;
			double deltaY = t._lineLeft - s._lineLeft;
			double radiansBetweenSourceAndTarget = Math.atan(deltaY / deltaX);

			adjustSourceBasedOnWhereItConnects(s, t, radiansBetweenSourceAndTarget);
			adjustTerminalIfDrawnAtRightAngles(_canvas, s);
			
			drawLine(context, s, t, color, lineWidth);
			
			s = t;
			t = new Terminal(_target, _targetIconElement, _targetIconWidth, _targetIconHeight, _targetIconOverlap);
			
			deltaX = t._lineTop - s._lineTop;
			deltaY = t._lineLeft - s._lineLeft;
			radiansBetweenSourceAndTarget = Math.atan(deltaY / deltaX);
			
			adjustTargetBasedOnWhereItConnects(s, t, radiansBetweenSourceAndTarget);
			adjustTerminalIfDrawnAtRightAngles(_canvas, t);

			drawLine(context, s, t, color, lineWidth);
		} else {
			Terminal s = new Terminal(_source, _sourceIconElement, _sourceIconWidth, _sourceIconHeight, _sourceIconOverlap);
			Terminal t = new Terminal(_target, _targetIconElement, _targetIconWidth, _targetIconHeight, _targetIconOverlap);

			double deltaX = t._lineTop - s._lineTop;
			double deltaY = t._lineLeft - s._lineLeft;
			double radiansBetweenSourceAndTarget = Math.atan(deltaY / deltaX);

			adjustSourceBasedOnWhereItConnects(s, t, radiansBetweenSourceAndTarget);
			// The target is adjusted after the source, so its above/below and left/right tests
			// compare against the source's edge point, while both use the angle taken between
			// centers.
			adjustTargetBasedOnWhereItConnects(s, t, radiansBetweenSourceAndTarget);
			adjustTerminalIfDrawnAtRightAngles(_canvas, s);
			adjustTerminalIfDrawnAtRightAngles(_canvas, t);
			
			drawLine(context, s, t, color, lineWidth);
		}
	}
	
	/**
	 * Strokes one segment from s to t and records its start point for getLeft and getTop.
	 */
	private void drawLine(Context2d context, Terminal s, Terminal t, String color, double lineWidth) {
		context.beginPath();
		context.moveTo(s._lineLeft, s._lineTop);
		_lastLineLeft = s._lineLeft;
		_lastLineTop = s._lineTop;

		if(_bezierCurve) {
			int halfTheDistance = 0;
			// Control points are offset along the axis the source leaves from, e.g. s (0,0) on
			// RIGHT and t (100,50) give half distance 50 and control points (50,0) and (50,50), so
			// the curve leaves and arrives horizontally.
			if(s._connectsTo==Side.LEFT || s._connectsTo==Side.RIGHT) {
				halfTheDistance = (t._lineLeft - s._lineLeft) / 2;
			} else {
				halfTheDistance = (t._lineTop - s._lineTop) / 2;
			}
			
			if(s._connectsTo==Side.LEFT || s._connectsTo==Side.RIGHT) {
				context.bezierCurveTo(
						s._lineLeft + halfTheDistance, // control point 1 x
						s._lineTop, // control point1 y
						s._lineLeft + halfTheDistance, // control point 2 x
						t._lineTop, // control point 2 y
						t._lineLeft, // end point x
						t._lineTop); // end point y
			} else {
				context.bezierCurveTo(
						s._lineLeft, // control point 1 x
						s._lineTop + halfTheDistance, // control point1 y
						t._lineLeft, // control point 2 x
						s._lineTop + halfTheDistance, // control point 2 y
						t._lineLeft, // end point x
						t._lineTop); // end point y
			}
		} else {
			context.lineTo(t._lineLeft, t._lineTop);
		}
		// Stroke style and width are set after the path is built and before stroke, which is when
		// they take effect.
		context.setStrokeStyle(color);
		context.setLineWidth(lineWidth);
		context.stroke();
	}
	
	/**
	 * Start of the last segment drawn; with a placed label that is the label box center, and a hit
	 * test on an unlabelled curve also updates it.
	 */
	int getLeft() {
		return _lastLineLeft;
	}
	
	int getTop() {
		return _lastLineTop;
	}
	
	private void drawTerminals(Context2d context) {
		// -----
		// DRAW SOURCE TERMINAL
		// -----
		
		if(_sourceIconElement!=null) {
			// The source icon is drawn only after it has loaded; when the label is placed, its
			// angle is taken toward the label box instead of the target.
			Terminal s = new Terminal(_source, _sourceIconElement, _sourceIconWidth, _sourceIconHeight, _sourceIconOverlap);
			Terminal t = new Terminal(_target, _targetIconElement, _targetIconWidth, _targetIconHeight, _targetIconOverlap);
			
			// If the text box has been positioned, base the angle on the position of the text
			if(_text!=null && _textPositioned) {
				t = new Terminal(_textLeft, _textTop, getTextWidth(context), getTextHeight(context), null, 0, 0, 0);
			}
			
			double deltaX = t._lineTop - s._lineTop;
			double deltaY = t._lineLeft - s._lineLeft;
			double radiansBetweenSourceAndTarget = Math.atan(deltaY / deltaX);

			adjustSourceBasedOnWhereItConnects(s, t, radiansBetweenSourceAndTarget);
			adjustTerminalIfDrawnAtRightAngles(_canvas, s);
			
			drawSourceTerminalIcon(_canvas, context, s, t);
		}
		
		// -----
		// DRAW TARGET TERMINAL
		// -----

		Terminal s = new Terminal(_source, _sourceIconElement, _sourceIconWidth, _sourceIconHeight, _sourceIconOverlap);
		// The target end is always positioned, with its angle taken from the label box when the
		// label is placed.
		Terminal t = new Terminal(_target, _targetIconElement, _targetIconWidth, _targetIconHeight, _targetIconOverlap);
		
		// If the text box has been positioned, base the angle on the position of the text
		if(_text!=null && _textPositioned) {
			s = new Terminal(_textLeft, _textTop, getTextWidth(context), getTextHeight(context), null, 0, 0, 0);
		}

		double deltaX = t._lineTop - s._lineTop;
		double deltaY = t._lineLeft - s._lineLeft;
		double radiansBetweenSourceAndTarget = Math.atan(deltaY / deltaX);

		adjustTargetBasedOnWhereItConnects(s, t, radiansBetweenSourceAndTarget);
		adjustTerminalIfDrawnAtRightAngles(_canvas, t);

		if(_drawTargetTerminal) {
			if(_targetIconElement!=null) {
				drawTargetTerminalIcon(_canvas, context, s, t);
			} else {
				// Without a loaded icon the target end gets an arrowhead instead.
				drawTargetTerminalArrow(context, s, t);
			}
		}
	}
	
	private int getTextWidth(Context2d context) {
		// Lazy loaded metrics
		if(_textMetrics==null) {
			// No context to measure with, as when called from contains()
			if(context==null) {
				return 0;
			}
			
			if(_font!=null) {
				context.setFont(_font);
			}
			
			// Metrics stay cached until text, font, line height or max width change; the 5 px
			// taken from the wrap width is added back below, e.g. a max width of 100 wraps at 95.
			_textMetrics = CanvasElement.getMetrics(context, _text, _maxTextWidth - 5);
		}
		
		// e.g. a widest line of 70 px gives a box width of 75.
		return _textMetrics.getMaxTextWidth() + 5;
	}

	private int getTextHeight(Context2d context) {
		// Lazy loaded metrics
		if(_textMetrics==null) {
			if(context==null) {
				return 0;
			}
			
			if(_font!=null) {
				context.setFont(_font);
			}
			
			_textMetrics = CanvasElement.getMetrics(context, _text, _maxTextWidth - 5);
		}
		
		// e.g. a line height of 16 with three wrapped lines gives 48.
		return _lineHeight * _textMetrics.getLineCount();
	}

	void drawSelectionHandles(Context2d context) {
		// Handles are circles of radius 5: four at the label box corners when there is text,
		// otherwise one at each adjusted line end.
		if(_selected) {
			// ------
			// HANDLES AROUND THE TEXT
			// ------

			if(_text!=null) {
				int textWidth = getTextWidth(context);
				int textHeight = getTextHeight(context);
				
				context.beginPath();
				context.arc(_textLeft, _textTop, 5, 0,  2 * Math.PI);
				context.setFillStyle("#e5fbfb");
				context.fill();
				context.setLineWidth(1);
				context.setStrokeStyle("#777777");
				context.stroke();

				context.beginPath();
				context.arc(_textLeft + textWidth, _textTop, 5, 0,  2 * Math.PI);
				context.setFillStyle("#e5fbfb");
				context.fill();
				context.setLineWidth(1);
				context.setStrokeStyle("#777777");
				context.stroke();
				
				context.beginPath();
				context.arc(_textLeft, _textTop + textHeight, 5, 0,  2 * Math.PI);
				context.setFillStyle("#e5fbfb");
				context.fill();
				context.setLineWidth(1);
				context.setStrokeStyle("#777777");
				context.stroke();
				
				context.beginPath();
				context.arc(_textLeft + textWidth, _textTop + textHeight, 5, 0,  2 * Math.PI);
				context.setFillStyle("#e5fbfb");
				context.fill();
				context.setLineWidth(1);
				context.setStrokeStyle("#777777");
				context.stroke();
			} else {
			
				// DRAW SOURCE TERMINAL

				Terminal s = new Terminal(_source, _sourceIconElement, _sourceIconWidth, _sourceIconHeight, _sourceIconOverlap);
				// Same terminal geometry as the unlabelled path in drawLine, so the handles sit on
				// the line ends.
				Terminal t = new Terminal(_target, _targetIconElement, _targetIconWidth, _targetIconHeight, _targetIconOverlap);
				
				double deltaX = t._lineTop - s._lineTop;
				double deltaY = t._lineLeft - s._lineLeft;
				double radiansBetweenSourceAndTarget = Math.atan(deltaY / deltaX);

				adjustSourceBasedOnWhereItConnects(s, t, radiansBetweenSourceAndTarget);
				adjustTerminalIfDrawnAtRightAngles(_canvas, s);
				
				context.beginPath();
				context.arc(s._lineLeft, s._lineTop, 5, 0,  2 * Math.PI);
				context.setFillStyle("#e5fbfb");
				context.fill();
				context.setLineWidth(1);
				context.setStrokeStyle("#777777");
				context.stroke();
	
				
				// DRAW TARGET TERMINAL

				deltaX = t._lineTop - s._lineTop;
				// The angle is recomputed after the source point has moved, unlike drawLine, which
				// reuses the center angle for both ends.
				deltaY = t._lineLeft - s._lineLeft;
				radiansBetweenSourceAndTarget = Math.atan(deltaY / deltaX);

				adjustTargetBasedOnWhereItConnects(s, t, radiansBetweenSourceAndTarget);
				adjustTerminalIfDrawnAtRightAngles(_canvas, t);
				
				context.beginPath();
				context.arc(t._lineLeft, t._lineTop, 5, 0,  2 * Math.PI);
				context.setFillStyle("#e5fbfb");
				context.fill();
				context.setLineWidth(1);
				context.setStrokeStyle("#777777");
				context.stroke();
			}
		}
	}

	private void drawTargetTerminalArrow(Context2d context, Terminal s, Terminal t) {
		// Draws two barbs of s_arrowSize at 30 degrees either side of the line, pointing back from
		// t; nothing is drawn when the segment is no longer than one barb.
		double theta = 0;
		double lineLength = Math.sqrt(Math.pow(t._lineTop - s._lineTop, 2) + Math.pow(t._lineLeft - s._lineLeft, 2));
		if(lineLength>s_arrowSize) {
			context.beginPath();
			context.setStrokeStyle(_color);
			context.setLineWidth(_lineWidth);
			
			if(_bezierCurve) {
				// A curve arrives perpendicular to the side it connects to, so the direction comes
				// from that side rather than from the end points; e.g. TOP gives π/2, pointing
				// down in canvas coordinates.
				if(t._connectsTo==Side.BOTTOM) {
					theta = -Math.PI/2;
				} else if (t._connectsTo==Side.LEFT) {
					theta = 0;
				} else if (t._connectsTo==Side.RIGHT) {
					theta = Math.PI;
				} else if (t._connectsTo==Side.TOP) {
					theta = Math.PI/2;
				}
			} else {
				theta = Math.atan2(t._lineTop - s._lineTop, t._lineLeft - s._lineLeft);
			}
			
			context.moveTo(t._lineLeft, t._lineTop);
			// Each barb ends s_arrowSize back along theta minus or plus π/6; e.g. theta 0 ends the
			// barbs about 8.7 px left of t and 5 px below and above it.
			context.lineTo(t._lineLeft - (s_arrowSize * Math.cos(theta - (Math.PI/6))), t._lineTop - (s_arrowSize * Math.sin(theta - (Math.PI/6))));

			context.moveTo(t._lineLeft, t._lineTop);
			context.lineTo(t._lineLeft - (s_arrowSize * Math.cos(theta + (Math.PI/6))), t._lineTop - (s_arrowSize * Math.sin(theta + (Math.PI/6))));
			context.stroke();
		}
	}

	/**
	 * Draws the source icon in a frame translated to the line start and rotated. With right angles
	 * the icon spans from _overlap px inside the element edge out to the pushed-out line start;
	 * otherwise it points along the line and starts _overlap px behind it.
	 */
	private static void drawSourceTerminalIcon(Canvas canvas, Context2d context, Terminal s, Terminal t) {
		context.save();
		
		context.setShadowBlur(0);
		context.setShadowOffsetX(0);
		context.setShadowOffsetY(0);
		context.translate(s._lineLeft, s._lineTop);
		
		double dx = 0;
		double dy = 0;
		double rot = 0;
		
		if(canvas.shouldTerminalsBeDrawnAtRightAngles()) {
			dx = 0 - s._iconWidth;
			dy = 0 - (int) (s._iconHeight / 2);
			
			// The rotation points the icon's x axis away from the element, e.g. BOTTOM turns it a
			// quarter turn to face down.
			switch(s._connectsTo) {
				case BOTTOM :
					rot = Math.PI * 1/2;
					break;
				case LEFT :
					rot = Math.PI;
					break;
				case RIGHT :
					rot = 0;
					break;
				case TOP :
					rot = Math.PI * 3/2;
					break;
				default :
					throw new RuntimeException();
			}
		} else {
			rot = Math.atan2(t._lineTop - s._lineTop, t._lineLeft - s._lineLeft);
			dx = 0 - s._overlap;
			dy = 0 - (int) (s._iconHeight / 2);
		}
		
		context.rotate(rot);
		context.drawImage(s._icon, dx, dy);

		context.restore();
	}

	/**
	 * Mirror of the source icon: with right angles the image starts at the line end and runs
	 * toward the element, ending _overlap px inside its edge; otherwise it points along the line
	 * and ends _overlap px past the line end.
	 */
	private static void drawTargetTerminalIcon(Canvas canvas, Context2d context, Terminal s, Terminal t) {
		context.save();
		
		context.setShadowBlur(0);
		context.setShadowOffsetX(0);
		context.setShadowOffsetY(0);
		context.translate(t._lineLeft, t._lineTop);
		
		double rot = 0;
		double dx = 0;
		double dy = 0;
		
		if(canvas.shouldTerminalsBeDrawnAtRightAngles()) {
			dy = 0 - (int) (t._iconHeight / 2);
			
			switch(t._connectsTo) {
				case BOTTOM :
					rot = Math.PI * 3/2;
					break;
				case LEFT :
					rot = 0;
					break;
				case RIGHT :
					rot = Math.PI;
					break;
				case TOP :
					rot = Math.PI * 1/2;
					break;
				default :
					throw new RuntimeException();
			}
		} else {
			rot = Math.atan2(t._lineTop - s._lineTop, t._lineLeft - s._lineLeft);
			dx = 0 - t._iconWidth + t._overlap;
			dy = 0 - (int) (t._iconHeight / 2);
		}
		
		context.rotate(rot);
		context.drawImage(t._icon, dx, dy);

		context.restore();
	}

	/**
	 * Applies only to a terminal with a loaded icon on a canvas that wants right-angled terminals.
	 * The line end moves out from the edge by the icon width less _overlap, then is clamped along
	 * that edge; e.g. a RIGHT edge at x 200 with a 20 px icon and overlap 4 moves the point to
	 * 216.
	 */
	private static void adjustTerminalIfDrawnAtRightAngles(Canvas canvas, Terminal terminal) {
		if(terminal._icon!=null) {
			if(canvas.shouldTerminalsBeDrawnAtRightAngles()) {
				switch(terminal._connectsTo) {
					case BOTTOM :
						terminal._lineTop = terminal._lineTop + terminal._iconWidth - terminal._overlap;
						break;
					case LEFT :
						terminal._lineLeft = terminal._lineLeft - terminal._iconWidth + terminal._overlap;
						break;
					case RIGHT :
						terminal._lineLeft = terminal._lineLeft + terminal._iconWidth - terminal._overlap;
						break;
					case TOP :
						terminal._lineTop = terminal._lineTop - terminal._iconWidth + terminal._overlap;
						break;
					default :
						throw new RuntimeException();
				}
				
				// Keep the terminal within the sides of the element it connects to

				switch(terminal._connectsTo) {
					case BOTTOM :
					case TOP :
						// e.g. a 100 px wide element at left 0 with a 20 px icon keeps the point
						// between 10 and 90.
						terminal._lineLeft = Math.max(terminal._left + (terminal._iconWidth / 2), terminal._lineLeft);
						terminal._lineLeft = Math.min(terminal._left + terminal._width - (terminal._iconWidth / 2), terminal._lineLeft);
						break;
					case LEFT :
					case RIGHT :
						terminal._lineTop = Math.max(terminal._top + (terminal._iconHeight / 2), terminal._lineTop);
						terminal._lineTop = Math.min(terminal._top + terminal._height - (terminal._iconHeight / 2), terminal._lineTop);
						break;
					default :
						throw new RuntimeException();
				}
			}
		}
	}
	
	/**
	 * Moves t's line point from its center to the edge the line meets. It starts with the bottom
	 * offset, flips to the top when the source is higher, slides sideways by the angle, and falls
	 * back to the left or right edge when that slide leaves the element's width.
	 */
	private void adjustTargetBasedOnWhereItConnects(Terminal s, Terminal t, double radiansBetweenSourceAndTarget) {
		int tWidth = t._width;
		int tHeight = t._height;
		int tLeft = t._left;
		
		if(t._icon==null) {
			// A negative overlap without an icon moves the connection point
			// out beyond the edge of the element
			if(t._overlap<0) {
				// A negative overlap grows the box by its size on each side, e.g. width 40 with
				// overlap -3 becomes 46 and the left edge moves 3 px out; the top needs no shift
				// because only half sizes from the center are used.
				tWidth -= t._overlap * 2;
				tHeight -= t._overlap * 2;
				tLeft += t._overlap;
			}
		}
		
		int modifierX = tWidth / 2;
		int modifierY = tHeight / 2;
		double dx = modifierX; 
		double dy = modifierY;

		// If the connection has been designated to be forced to one side of the target shape
		if(_targetTerminalSide!=null) {
			// A forced side skips the angle test and puts the point at the middle of that edge.
			t._connectsTo = _targetTerminalSide;
			switch(_targetTerminalSide) {
				case BOTTOM :
					dx = 0;
					break;
				case LEFT :
					dx = dx * -1;
					dy = 0;
					break;
				case RIGHT :
					dy = 0;
					break;
				case TOP :
					dx = 0;
					dy = dy * -1;
					break;
			}
		} else {
			// Where the source is above the target, connect to the top of the target
			
			if(s._lineTop < t._lineTop) {
				dy = dy * -1;
				t._connectsTo = Side.TOP;
			}

			// Use the angle between the source and the target to find where the line
			// crosses the top or bottom edge, then check that this point is still within
			// the width of the element

			dx = dy * Math.tan(radiansBetweenSourceAndTarget);
			
			// e.g. source center (100,0) and a 40x20 target at (180,90) with center (200,100):
			// angle π/4, dy -10, dx -10, and 190 lies within 180 to 220, so the line meets the top
			// edge at (190,90).
			if(t._lineLeft + dx < tLeft || t._lineLeft + dx > tLeft + tWidth) {
				// The point lies outside the element, so connect to its left or right side instead
				double rotatedRadians = 90 - Math.toDegrees(radiansBetweenSourceAndTarget);
				double radiansBetweenTarget = Math.toRadians(rotatedRadians);
				dx = modifierX;
				t._connectsTo = Side.RIGHT;
				
				if(s._lineLeft < t._lineLeft) {
					dx = dx * -1;					
					t._connectsTo = Side.LEFT;
				}
				dy = dx * Math.tan(radiansBetweenTarget);
			}
		}
		
		t._lineLeft += dx;
		t._lineTop += dy;
	}

	/**
	 * Same edge search as adjustTargetBasedOnWhereItConnects, applied to s with the above/below
	 * and left/right tests reversed.
	 */
	private void adjustSourceBasedOnWhereItConnects(Terminal s, Terminal t, double radiansBetweenSourceAndTarget) {
		int sWidth = s._width;
		int sHeight = s._height;
		int sLeft = s._left;
		
		// Enlarges an iconless source box for a negative overlap, as done for the target.
		if(s._icon==null & s._overlap<0) {
			sWidth -= s._overlap * 2;
			sHeight -= s._overlap * 2;
			sLeft += s._overlap;
		}
		
		int modifierX = sWidth / 2;
		int modifierY = sHeight / 2;
		double dx = modifierX;
		double dy = modifierY;

		// If the connection has been designated to be forced to one side of the source shape
		if(_sourceTerminalSide!=null) {
			s._connectsTo = _sourceTerminalSide;
			switch(_sourceTerminalSide) {
				case BOTTOM :
					dx = 0;
					break;
				case LEFT :
					dx = dx * -1;
					dy = 0;
					break;
				case RIGHT :
					dy = 0;
					break;
				case TOP :
					dx = 0;
					dy = dy * -1;
					break;
			}
		} else {
			
			// Where the target is above the source, connect to the top of the source
			
			if(t._lineTop < s._lineTop) {
				dy = dy * -1;
				s._connectsTo = Side.TOP;
			}

			// Use the angle between the source and the target to find where the line
			// crosses the top or bottom edge, then check that this point is still within
			// the width of the element

			dx = dy * Math.tan(radiansBetweenSourceAndTarget);
			
			if(s._lineLeft + dx < sLeft || s._lineLeft + dx > sLeft + sWidth) {
				// The point lies outside the element, so connect to its left or right side instead
				double rotatedRadians = 90 - Math.toDegrees(radiansBetweenSourceAndTarget);
				double radiansBetweenTarget = Math.toRadians(rotatedRadians);
				dx = modifierX;
				s._connectsTo = Side.RIGHT;
				
				if(t._lineLeft < s._lineLeft) {
					dx = dx * -1;					
					s._connectsTo = Side.LEFT;
				}
				dy = dx * Math.tan(radiansBetweenTarget);
			}
		}
		
		s._lineLeft += dx;
		s._lineTop += dy;
	}
	
	/**
	 * Hit test: an unlabelled curve is checked by pixel, an unlabelled straight line by distance
	 * to the segment between element centers, and a labelled connection only by its label box.
	 */
	boolean contains(int x, int y) {
		if(_source==null || _target==null) {
			// Nothing to hit until both ends of the connection are known
			return false;
		}
		
		boolean retVal = false;
		
		if(_text==null) {
			if(_bezierCurve) {
				// Draw the curve onto an offscreen canvas and test the pixel under the point

				com.google.gwt.canvas.client.Canvas temp = com.google.gwt.canvas.client.Canvas.createIfSupported();
				// The scratch canvas matches the canvas size, so the curve lands at the same
				// coordinates; drawing it red and 5 px wide lets any pixel with red above 0 count
				// as a hit.
				temp.setWidth(_canvas.getOffsetWidth() + "px");
				temp.setHeight(_canvas.getOffsetHeight() + "px");
				temp.setCoordinateSpaceWidth(_canvas.getOffsetWidth());
				temp.setCoordinateSpaceHeight(_canvas.getOffsetHeight());

				Context2d ctx = temp.getContext2d();
				drawLine(ctx, "#ff0000", 5D);
				ImageData imgData = ctx.getImageData(x, y, 1D, 1D);
				retVal = imgData.getRedAt(0, 0) > 0;
			} else {
				// The segment runs between centers, not edge points, so points over either element
				// near that segment also count when within 5 px.
				double distance = getDistance(_source._left + _source._width / 2, _source._top + _source._height / 2, _target._left + _target._width / 2, _target._top + _target._height / 2, x, y);
				retVal = distance < 5;
			}
		} else {
			// Without a context, an unmeasured label has width and height 0, so only its top-left
			// point can hit until a draw has measured it.
			retVal = x >= _textLeft && x <= _textLeft + getTextWidth(null) && y >= _textTop && y <= _textTop + getTextHeight(null);
		}
		
		return retVal;
	}
	
	/*
	   Calculate the distance between the point (x, y) and
	   the line segment from (x1, y1) to (x2, y2).
	 */
	private static double getDistance(double x1, double y1, double x2, double y2, double x, double y)
	{
		// Vector from x1,y1 to the test point
		double px = x - x1;
		double py = y - y1;
		// Vector from x1,y1 to x2,y2
		double lx = x2 - x1;
		double ly = y2 - y1;

		// e.g. segment (0,0) to (10,0) and point (5,3): dot product 50, squared length 100, factor
		// 0.5, nearest point (5,0), distance 3.
		double dotprod = (px * lx + py * ly);
		double lenSq = (lx * lx + ly * ly);

		// Projection factor of the test point onto the segment
		double projlenSq = dotprod / lenSq;

		double   xx, yy;

		// A zero-length segment makes the factor 0/0, which is NaN and fails both comparisons, so
		// the explicit equality check sends it to the start point.
		if ((projlenSq < 0.0) || ((x1 == x2) && (y1 == y2)) )
		{
			// Before the start of the segment
			xx = x1;
			yy = y1;
		}
		else if(projlenSq > 1.0)
		{
			// Past the end of the segment
			xx = x2;
			yy = y2;
		}
		else
		{
			// Get the intersect point
			xx = x1 + projlenSq * lx;
			yy = y1 + projlenSq * ly;
		}

		double dx = x - xx;
		double dy = y - yy;

		double distance = Math.sqrt( dx*dx + dy*dy );
		return distance;
	}
	
	/**
	 * Working geometry for one end of a segment: bounds and icon data stay fixed, _lineLeft and
	 * _lineTop start at the center and are moved by the adjust methods, and _connectsTo starts at
	 * BOTTOM and records the chosen edge.
	 */
	private static final class Terminal {
		private int _left;
		private int _top;
		private int _width;
		private int _height;
		private int _lineLeft;
		private int _lineTop;
		private int _iconWidth;
		private int _iconHeight;
		private int _overlap;
		private ImageElement _icon;
		private Side _connectsTo = Side.BOTTOM;
		
		private Terminal(CanvasElement element, ImageElement icon, int iconWidth, int iconHeight, int overlap) {
			this(element._left, element._top, element._width, element._height, icon, iconWidth, iconHeight, overlap);
		}
		
		private Terminal(int left, int top, int width, int height, ImageElement icon, int iconWidth, int iconHeight, int overlap) {
			super();
						
			_left = left;
			_top = top;
			_width = width;
			_height = height;
			
			_icon = icon;
			_iconWidth = iconWidth;
			_iconHeight = iconHeight;
			_overlap = overlap;
	
			_lineLeft = _left + (_width / 2);
			_lineTop = _top + (_height / 2);
			
			// A zero icon dimension means no usable image, so the terminal is treated as iconless:
			// no right-angle push-out, and a negative overlap enlarges the box.
			if(_iconWidth==0 || _iconHeight==0) {
				_icon = null;
			}
		}
	}
	
	/**
	 * Detaches a target icon widget that is still waiting to load from the page root.
	 */
	void cleanup() {
		if(_targetIcon!=null) {
			Page.getInstance().getRoot().remove(_targetIcon);
			_targetIcon = null;
		}
	}
	
	/**
	 * Runs on image load: copies the rendered size and the element, detaches the hidden widget and
	 * requests a redraw so the icon appears; the null check skips a load that arrives after the
	 * field was cleared.
	 */
	private void sourceIconLoaded() {
		if(_sourceIcon!=null) {
			_sourceIconWidth = _sourceIcon.getWidth();
			_sourceIconHeight = _sourceIcon.getHeight();
			
			_sourceIconElement = (ImageElement) _sourceIcon.getElement().cast();
			Page.getInstance().getRoot().remove(_sourceIcon);
			_sourceIcon = null;
			
			if(_canvas!=null) {
				_canvas.setRedrawNeeded(true);
			}
		}
	}
	
	/**
	 * Target counterpart of sourceIconLoaded, filling the fields drawTargetTerminalIcon reads.
	 */
	private void targetIconLoaded() {
		if(_targetIcon!=null) {
			_targetIconWidth = _targetIcon.getWidth();
			_targetIconHeight = _targetIcon.getHeight();
			
			_targetIconElement = (ImageElement) _targetIcon.getElement().cast();
			Page.getInstance().getRoot().remove(_targetIcon);
			_targetIcon = null;
			
			if(_canvas!=null) {
				_canvas.setRedrawNeeded(true);
			}
		}
	}
	
	/**
	 * Only a label can be dragged; a null mode counts as movable.
	 */
	boolean isDraggable() {
		return _text!=null && _mode!=CanvasElement.Mode.FIXED && _enabled;
	}
	
	int getTextLeft() {
		return _textLeft;
	}

	void setTextLeft(int left) {
		// Setting a value equal to the current one does nothing; otherwise the label counts as
		// placed while either coordinate is non-zero, so moving it back to (0,0) returns it to
		// automatic placement at the midpoint.
		if(_textLeft!=left) {
			_textLeft = left;
			_textPositioned = _textLeft!=0 || _textTop!=0;
			if(_canvas!=null) {
				_canvas.setRedrawNeeded(true);
			}
		}
	}
	
	int getTextTop() {
		return _textTop;
	}

	void setTextTop(int top) {
		// Same rule as setTextLeft, for the top coordinate.
		if(_textTop!=top) {
			_textTop = top;
			_textPositioned = _textLeft!=0 || _textTop!=0;
			if(_canvas!=null) {
				_canvas.setRedrawNeeded(true);
			}
		}
	}
}
