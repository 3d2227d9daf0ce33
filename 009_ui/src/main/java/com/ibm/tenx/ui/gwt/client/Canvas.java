/*
 * Draws a diagram of CanvasElement objects on an HTML canvas and turns mouse, wheel, key and focus
 * input into selection, dragging, connecting, panning and zooming. Input handlers only change
 * fields and set _redrawNeeded. A MyTimer started in onLoad calls draw every 25 ms, and draw
 * repaints only when that flag is set. Hit tests map pointer coordinates by dividing by the scale
 * and then subtracting the canvas page offset and the pan translation. getUpdatedProperties
 * reports selection, translation and scale changes and then clears their flags, so each change is
 * reported once.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ContextMenuEvent;
import com.google.gwt.event.dom.client.ContextMenuHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.MouseWheelEvent;
import com.google.gwt.event.dom.client.MouseWheelHandler;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasEnabled;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The canvas is used for generic drawing.
 * <p>
 * Currently, JavaScript native methods are required in order to disable text selection and get element
 * offsets.
 * <p>
 * The drawing has several 'modes':
 * <ol>
 * <li>If the mouse was pressed on an element, which is then dragged elsewhere on the canvas, the element 'follows'
 * the mouse.
 * <li>If the mouse was pressed on a connection source, which is then dragged onto a connection target, a connection
 * is attempted from the original element to that element.
 * <li>If the mouse was pressed on a connection, then it will follow the mouse.
 * <li>If the mouse was pressed on an empty canvas, then the canvas will 'follow' the mouse. This is only for panning 
 * the canvas when the graph is large.
 * </ol>
 */
class Canvas extends Composite implements IComponent, Updatable, HasEnabled, MouseDownHandler, MouseMoveHandler,
        MouseUpHandler, FocusHandler, BlurHandler, ContextMenuHandler, Focusable, KeyDownHandler, MouseWheelHandler {
    /**
     * Wrapped GWT canvas widget; its 2D context is cached in _context by the constructor and
     * reused for every frame.
     */
    private com.google.gwt.canvas.client.Canvas _canvas;
    private Context2d _context;
    /**
     * Elements in drawing order: later entries paint over earlier ones, so the hit tests walk the
     * list backwards to find the topmost element first.
     */
    private List<CanvasElement> _elements = new ArrayList<CanvasElement>();
    /**
     * onMouseDown clears the selected connection when it selects an element, and clears this when
     * the press misses every enabled element.
     */
    private CanvasElement _selectedElement;
    /**
     * Element currently marked as the active connection target while something is being dragged
     * over it; cleared again in onMouseUp.
     */
    private CanvasElement _highlightedElement;
    private CanvasConnection _selectedConnection;
    /**
     * Dirty flag checked by draw on every timer tick; it starts true so the first tick paints.
     */
    private boolean _redrawNeeded = true;
    private boolean _draggingElementOrConnection;
    private boolean _draggingCanvas;
    private boolean _mouseMoveOccurred;
    /**
     * Pixel size parsed in setWidth and setHeight; also used as the canvas coordinate space and as
     * the area cleared each frame.
     */
    private int _width;
    private int _height;
    /**
     * Distance from the press point to the dragged element's (or connection text's) top-left
     * corner, so the item keeps the same grip while it follows the mouse.
     */
    private int _dragOffsetLeft;
    private int _dragOffsetTop;
    /**
     * Pointer position, in scaled units, where a pan started; onMouseMove measures the pan
     * distance from here.
     */
    private int _canvasDragStartedLeft;
    private int _canvasDragStartedTop;
    private MyTimer _timer;
    private String _background;
    private String _color;
    /**
     * Page offsets of the canvas, computed by walking offsetParent on first use and not recomputed
     * afterwards.
     */
    private Integer _canvasOffsetLeft;
    private Integer _canvasOffsetTop;
    /**
     * Set when the selection changes and cleared only by getUpdatedProperties, which then reports
     * SELECTED_KEYS.
     */
    private boolean _selectionUpdated;
    /**
     * Guard in draw against painting while a paint is already running.
     */
    private boolean _drawing;
    /** True if this Canvas has focus */
    private boolean _hasFocus;
    /**
     * Null until draw calls initScale to fit the elements; getScale returns 1.0 until then.
     */
    private Double _scale;
    /**
     * Translation saved at the start of a pan; onMouseMove adds the pointer movement to these
     * values.
     */
    private int _translateLeftAtDragStart;
    private int _translateTopAtDragStart;
    /** Keeps track of the left translation (of all elements) in pixels */
    private int _translateLeft;
    /** Keeps track of the top translation (of all elements) in pixels */
    private int _translateTop;
    /**
     * Set by panning and by scale changes so getUpdatedProperties includes the MISC map.
     */
    private boolean _translationUpdated;
    private boolean _scaleUpdated;
    /** Whether terminals should be drawn at right angles (or normal to the border of a figure) */
    private boolean _rightAngleTerminals;
    /**
     * Tracks which event types are enabled and whether handlers were added for them;
     * setEventEnabled consults it before adding the key handler.
     */
    private EventSupport _eventSupport = new EventSupport();
    private boolean _enabled = true;
    /**
     * Mouseover popup currently shown for a hovered element, kept so it can be hidden when another
     * element is hovered.
     */
    private PopupPanel _mouseoverPanel;
    private boolean _mouseWheelEnabled = true;
    private boolean _draggable = true;
    
    /**
     * The DOM id is the component id, "_" and the upper-cased tag name, e.g. "graph1" gives
     * "graph1_CANVAS". The timer is only created here; onLoad starts it.
     */
    Canvas(ComponentValues values, com.google.gwt.canvas.client.Canvas canvas) {
        _canvas = canvas;
        _canvas.getElement().setId(values.getId() + "_" + _canvas.getElement().getTagName().toUpperCase());
        initWidget(_canvas);
        _context = _canvas.getContext2d();
        _canvas.addMouseDownHandler(this);
        _canvas.addMouseMoveHandler(this);
        _canvas.addMouseUpHandler(this);
        _canvas.addFocusHandler(this);
        _canvas.addBlurHandler(this);
        _canvas.addMouseWheelHandler(this);
        _canvas.addDomHandler(this, ContextMenuEvent.getType());
        disableTextSelection(_canvas.getElement());
        _timer = new MyTimer(this);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // Checks for a repaint every 25 ms, about 40 times a second; ticks with nothing changed
        // return at once inside draw.
        _timer.scheduleRepeating(25);
    }

    /**
     * @return the X location, in pixels, of the Canvas acts as an offset to all elements on the Canvas
     */
    private int getOffsetLeft() {
        // Cached after the first call, so if the canvas later moves on the page the hit-test
        // coordinates keep using the old offset.
        if (_canvasOffsetLeft == null) {
            _canvasOffsetLeft = WidgetUtil.toInt(getCanvasOffsetLeft(getElement()));
        }
        return _canvasOffsetLeft;
    }

    /**
     * @return the Y location, in pixels, of the Canvas acts as an offset to all elements on the Canvas
     */
    private int getOffsetTop() {
        if (_canvasOffsetTop == null) {
            _canvasOffsetTop = WidgetUtil.toInt(getCanvasOffsetTop(getElement()));
        }
        return _canvasOffsetTop;
    }

    @Override
    protected void onUnload() {
        // Stopping the timer first means no draw runs against elements that are being cleaned up.
        _timer.cancel();
        for (CanvasElement element : _elements) {
            element.cleanup();
        }
        super.onUnload();
    }
    
    /**
     * Adds offsetLeft of the element and of each offsetParent above it to get the page x position;
     * values that are NaN are skipped.
     */
    private native static int getCanvasOffsetLeft(Element element) /*-{
         var _this = element;
         var offset = 0;
         do {
           if (!isNaN(_this.offsetLeft))
           {
             offset += _this.offsetLeft;
           }
         } while (_this = _this.offsetParent);
         
         return offset;
       }-*/;
    
    private native static int getCanvasOffsetTop(Element element) /*-{
         var _this = element;
         var offset = 0;
         do {
           if (!isNaN(_this.offsetTop))
           {
             offset += _this.offsetTop;
           }
         } while (_this = _this.offsetParent);
         
         return offset;
       }-*/;

    /**
     * Returning false from ondrag and onselectstart stops the browser from dragging or selecting
     * text while the mouse drags on the canvas.
     */
    private native static void disableTextSelection(Element element) /*-{
         element.ondrag = function() { return false; };
         element.onselectstart = function() { return false; };
       }-*/;

    /**
     * Paints in layers: clear, background, grid in scaled space, then, after translation, all
     * element bodies, then all terminals, then all selection handles, so terminals and handles sit
     * above every body. save and restore keep scale and translate from piling up across frames.
     */
    private void draw() {
        if (_redrawNeeded & !_drawing) {
            _drawing = true;
            // The first paint fits the scale to the elements' extent and marks it for reporting.
            if (_scale == null) {
                initScale();
            }
            _context.save();
            _context.clearRect(0, 0, _width, _height);
            if (_background != null) {
                _context.setFillStyle(_background);
                _context.fillRect(0, 0, _width, _height);
            }
            _context.scale(_scale, _scale);
            if (_color != null) {
                drawGrid();
            }
            _context.translate(_translateLeft, _translateTop);
            _context.setLineWidth(1);
            for (CanvasElement element : _elements) {
                element.draw(_context);
            }
            for (CanvasElement element : _elements) {
                element.drawTerminals(_context);
            }
            for (CanvasElement element : _elements) {
                element.drawSelectionHandles(_context);
            }
            _context.restore();
            _redrawNeeded = false;
            _drawing = false;
        }
    }

    /**
     * Shrinks the scale so the farthest element edge fits the canvas. Example: width 800 and
     * farthest right edge 1000 give 0.8; height 600 and bottom 400 give 1.0; the smaller, 0.8,
     * wins. The scale never grows above 1.0 here. A ratio of zero, as when width or height is
     * still 0 while an element extends past it, falls back to 0.5.
     */
    private void initScale() {
        int maxRight = 0;
        int maxBottom = 0;
        for (CanvasElement element : _elements) {
            maxRight = Math.max(maxRight, element._left + element._width);
            maxBottom = Math.max(maxBottom, element._top + element._height);
        }

        double horizontalScale = 1.0;
        if (maxRight != 0 && maxRight > _width) {
            horizontalScale = _width / (double) maxRight;
        }
        double verticalScale = 1.0;
        if (maxBottom != 0 && maxBottom > _height) {
            verticalScale = _height / (double) maxBottom;
        }
        if (horizontalScale != 0 && verticalScale != 0) {
            _scale = Math.min(horizontalScale, verticalScale);
        } else {
            _scale = 0.5;
        }
        // A fitted scale is reported to the server through getUpdatedProperties.
        _scaleUpdated = true;
    }

    /**
     * Draws grid lines every 10 units in both directions, and every fifth line, 50 units apart, is
     * 2 wide instead of 0.5. Lines start at translation mod 10 so the grid moves with panning: a
     * translation of 23 starts lines at 3 and makes 3, 53, 103 the thick ones. In Java a negative
     * translation gives a negative start, e.g. -7.
     */
    private void drawGrid() {
        //turns off shadows
        _context.setShadowBlur(0);
        _context.setShadowOffsetX(0);
        _context.setShadowOffsetY(0);
        
        _context.setLineWidth(0.5);
        _context.setStrokeStyle(_color);
        int gridPixelSize = 10;
        int gap = 50;
        
        //the scaled width and height, as this is the area that will be used to draw within
        int scaledWidth = (int) (_width / getScale());
        int scaledHeight = (int) (_height / getScale());
        //adjust the starting point of the draw
        int startLeft = _translateLeft % gridPixelSize;
        int startTop = _translateTop % gridPixelSize;
        for (int i = startTop; i <= scaledHeight; i += gridPixelSize) {
            _context.beginPath();
            //the drawing process is one stroke at a time
            _context.moveTo(0, i);
            _context.lineTo(scaledWidth, i);
            //on the gap, widen the strokes
            if ((i - startTop) % gap == 0) {
                _context.setLineWidth(2);
            } else {
                _context.setLineWidth(0.5);
            }
            _context.stroke();
        }
        for (int j = startLeft; j <= scaledWidth; j += gridPixelSize) {
            _context.beginPath();
            //the drawing process is one stroke at a time
            _context.moveTo(j, 0);
            _context.lineTo(j, scaledHeight);
            //on the gap, widen the strokes
            if ((j - startLeft) % gap == 0) {
                _context.setLineWidth(2);
            } else {
                _context.setLineWidth(0.5);
            }
            _context.stroke();
        }
    }

    /**
     * The coordinate space height is set to the same pixel count so one drawing unit equals one
     * pixel; setting it also resets the canvas bitmap, hence the redraw.
     */
    @Override
    public void setHeight(String height) {
        super.setHeight(height);
        _height = WidgetUtil.getPixels(height);
        _canvas.setHeight(height);
        _canvas.setCoordinateSpaceHeight(_height);
        _redrawNeeded = true;
    }

    public void setWidth(String width) {
        super.setWidth(width);
        _width = WidgetUtil.getPixels(width);
        _canvas.setWidth(width);
        _canvas.setCoordinateSpaceWidth(_width);
        _redrawNeeded = true;
    }

    /**
     * BACKGROUND_COLOR and COLOR change the painting and request a redraw; a non-null COLOR is
     * also what turns the grid on. DRAGGABLE only controls panning, MOUSE_WHEEL_ENABLED only
     * controls zooming, and other properties go to WidgetUtil.
     */
    @Override
    public void set(Property property, Value value) {
        if (property == Property.BACKGROUND_COLOR) {
            _background = ValueUtil.getString(value);
            _redrawNeeded = true;
        } else if (property == Property.COLOR) {
            _color = ValueUtil.getString(value);
            _redrawNeeded = true;
        } else if (property == Property.DRAGGABLE) {
            _draggable = ValueUtil.getBoolean(value);
        } else if (property == Property.MOUSE_WHEEL_ENABLED){
            _mouseWheelEnabled = ValueUtil.getBoolean(value);
        } else {
            WidgetUtil.set(this, property, value);
        }
    }

    @Override
    public List<IComponent> getComponents() {
        return getComponents(false);
    }

    /**
     * Returns the elements in drawing order; with recursive true each element is followed by
     * whatever its own getComponents(true) returns, when that is non-null.
     */
    @Override
    public List<IComponent> getComponents(boolean recursive) {
        List<IComponent> components = new ArrayList<IComponent>(_elements.size());
        for (CanvasElement element : _elements) {
            components.add(element);
            if (recursive) {
                List<IComponent> connections = element.getComponents(true);
                if (connections != null) {
                    components.addAll(element.getComponents(true));
                }
            }
        }
        return components;
    }

    /**
     * The index is ignored: new elements are appended and so drawn on top. Anything other than a
     * CanvasElement is rejected with a RuntimeException.
     */
    @Override
    public void add(IComponent component, int index) {
        if (component instanceof CanvasElement) {
            CanvasElement ce = (CanvasElement) component;
            _elements.add(ce);
            ce.setCanvas(this);
            // An element that wants key events makes the canvas listen for them, because onKeyDown
            // on the canvas forwards keys to the selected element.
            if (ce.isEnabled(EventType.KEY_PRESSED)) {
                setEventEnabled(EventType.KEY_PRESSED, true);
            }
            _redrawNeeded = true;
        } else {
            throw new RuntimeException("Only CanvasElements may be added to a Canvas!");
        }
    }

    /**
     * Unknown ids are ignored; a removed element stops being drawn on the next tick.
     */
    @Override
    public void remove(String id) {
        CanvasElement element = getElement(id);
        if (element != null) {
            _elements.remove(element);
            _redrawNeeded = true;
        }
    }

    @Override
    public String getID() {
        return getElement().getId();
    }

    @Override
    public void add(Property property, int index, Value value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void remove(Property property, int index) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void update(Property property, int index, Value value) {
        throw new UnsupportedOperationException();
    }

    /**
     * The key handler is added only when _eventSupport reports no KEY_PRESSED handlers yet, so
     * enabling the event again does not register a second handler.
     */
    @Override
    public void setEventEnabled(EventType eventType, boolean enabled) {
        if (eventType == EventType.KEY_PRESSED) {
            if (enabled && !_eventSupport.handlersAdded(EventType.KEY_PRESSED)) {
                _canvas.addKeyDownHandler(this);
            }
        }
        _eventSupport.setEventEnabled(eventType, enabled);
    }
    
    @Override
    public boolean isEnabled(EventType eventType) {
        return _eventSupport.isEnabled(eventType);
    }
    
    /**
     * Applies values under Property.MISC that come from the server. Translation is written
     * straight to the fields without setting _translationUpdated, so like the scale it is not
     * echoed back. Unknown keys only cause a redraw.
     */
    @Override
    public void put(Property property, String key, Value value) {
        if (property == Property.MISC) {
            if (key.equalsIgnoreCase("rightAngleTerminals")) {
                _rightAngleTerminals = ValueUtil.getBoolean(value);
            } else if (key.equalsIgnoreCase("scale")) {
                setScale(ValueUtil.getDouble(value));
                //don't publish the update to the server
                _scaleUpdated = false;
            } else if (key.equalsIgnoreCase("translateX")) {
                _translateLeft = ValueUtil.getInt(value);
            } else if (key.equalsIgnoreCase("translateY")) {
                _translateTop = ValueUtil.getInt(value);
            } 
            _redrawNeeded = true;
        } else {
            WidgetUtil.put(this, property, key, value);
        }
        _redrawNeeded = true;
    }

    @Override
    public void remove(Property property, String key) {
        WidgetUtil.remove(this, property, key);
    }

    /**
     * Decides what a press hits: topmost enabled element first, then a connection, otherwise the
     * empty canvas, which starts a pan when dragging is allowed. Disabled elements and connections
     * are treated as empty canvas.
     */
    @Override
    public void onMouseDown(MouseDownEvent e) {
        if (!_enabled) {
            return;
        }
        // Suppresses the browser's default press handling; onMouseUp requests focus explicitly
        // instead.
        e.preventDefault();

        // determine if the user clicked on an element, connection, or an the canvas
        CanvasElement element = getElement(e, null);
        if (element != null && element._enabled) {
            //the user clicked on an element.  Set this to false so that we don't erroneously drag the canvas as well.
            _draggingCanvas = false;

            // if this element is being selected, unselect the previously selected element
            if (_selectedElement != null) {
                if (_selectedElement != element) {
                    _selectedElement.setSelected(false);
                    _selectionUpdated = true;
                }
            }

            // if a connection was selected, mark it as unselected
            if (_selectedConnection != null) {
                _selectedConnection.setSelected(false);
                _selectedConnection = null;
                _selectionUpdated = true;
            }

            // this element is either going to be dragged, connected from, or dragged onto in order to
            // make a connection
            switch (element._mode) {
            // These modes start a drag. Example at scale 1 with page offset 100: a press at x 250
            // on an element whose left is 120 gives left 150 and grip offset 30. For connect
            // sources the mode switches to CONNECTING below, so onMouseMove moves the line end
            // rather than the element.
            case CONNECT_SOURCE:
            case CONNECT_SOURCE_OR_TARGET:
            case NORMAL:
                int left = (int) (e.getX() / getScale() - getOffsetLeft());
                int top = (int) (e.getY() / getScale() - getOffsetTop());
                _dragOffsetLeft = left - element.getLeft();
                _dragOffsetTop = top - element.getTop();
                _draggingElementOrConnection = true;
                break;
            default:
                break;
            }

            // this element can always be selected
            switch (element._mode) {
            case CONNECT_SOURCE:
            case CONNECT_SOURCE_OR_TARGET:
            case NORMAL:
            case CONNECT_TARGET:
            case FIXED:
                if (_selectedElement != element) {
                    _selectedElement = element;
                    _selectedElement.setSelected(true);
                    _selectionUpdated = true;
                }
                break;
            default:
                break;
            }

            // begin a connection if necessary
            boolean connectionStarted = false;
            switch (element._mode) {
            case CONNECT_SOURCE:
            case CONNECT_SOURCE_OR_TARGET:
                // The previous mode is saved so onMouseUp can restore it. The line end starts at
                // the press point in translated coordinates.
                element._previousMode = element._mode;
                element._mode = CanvasElement.Mode.CONNECTING;
                element._lineLeft = (int) (e.getX() / getScale()) - _translateLeft; 
                element._lineTop = (int) (e.getY() / getScale()) - _translateTop;
                connectionStarted = true;
                break;
            default:
                break;
            }

            // When a connection starts, the selection change is passed along with it instead of
            // firing a separate selection event.
            if (connectionStarted) {
                WidgetUtil.fireConnectionStarted(element, _selectionUpdated);
            } else if (_selectionUpdated) {
                WidgetUtil.fireSelectionChanged(this);
            }

            // A press on an element returns here, so connections and panning are never checked for
            // it.
            _redrawNeeded = true;
            return;
        } else if (_selectedElement != null) {
            _selectedElement.setSelected(false);
            _selectedElement = null;
            _redrawNeeded = true;
            _selectionUpdated = true;
        }

        // If an element wasn't selected, see if a connection was selected
        CanvasConnection connection = getConnection(e);
        // The old connection is deselected unless the same connection was pressed again.
        if (connection == null || connection != _selectedConnection) {
            if (_selectedConnection != null) {
                _selectedConnection.setSelected(false);
                _selectedConnection = null;
                _redrawNeeded = true;
                _selectionUpdated = true;
            }
        }
        
        if (connection != null && connection._enabled) {
            connection.setSelected(true);
            _selectedConnection = connection;
            _redrawNeeded = true;
            _selectionUpdated = true;
        } 
        
        // If no connection was selected, assume the user started dragging the whole canvas for panning.
        if (_selectedConnection == null) {
            if (_draggable) {
                //this is for panning
                _translateLeftAtDragStart = _translateLeft;
                _translateTopAtDragStart = _translateTop;
                _canvasDragStartedLeft = (int) (e.getX() / getScale() - getOffsetLeft());
                _canvasDragStartedTop = (int) (e.getY() / getScale() - getOffsetTop());
                _draggingCanvas = true;
            }
        } else {
            //the user clicked on a connection
            _draggingCanvas = false;
            // Connection drags use the connection's text position as the point that follows the
            // mouse.
            if (_selectedConnection.isDraggable()) {
                int left = (int) (e.getX() / getScale() - getOffsetLeft());
                int top = (int) (e.getY() / getScale() - getOffsetTop());
                _dragOffsetLeft = left - _selectedConnection.getTextLeft();
                _dragOffsetTop = top - _selectedConnection.getTextTop();
                _draggingElementOrConnection = true;
            }
        }

        // Covers selection changes made on the connection and empty-canvas paths.
        if (_selectionUpdated) {
            WidgetUtil.fireSelectionChanged(this);
        }

    }

    /**
     * Runs one of four cases: panning, dragging the selected element or its connection line,
     * dragging the selected connection's text, or, when nothing is dragged, showing hover popups.
     */
    @Override
    public void onMouseMove(MouseMoveEvent e) {
        double scale = getScale();
        if (_draggingCanvas) {
            int currentLeft = (int) (e.getX() / scale - getOffsetLeft());
            int currentTop = (int) (e.getY() / scale - getOffsetTop());
            // Translation is the value at pan start plus the pointer movement in scaled units. At
            // scale 0.5, a press at x 100 (200 units) and a move to x 140 (280 units) add 80 to
            // _translateLeft; the page offset cancels out.
            _translateLeft = _translateLeftAtDragStart - (_canvasDragStartedLeft - currentLeft); 
            _translateTop = _translateTopAtDragStart - (_canvasDragStartedTop - currentTop);
            _translationUpdated = true;
            _redrawNeeded = true;
        } else if (_draggingElementOrConnection && _selectedElement != null) {
            _mouseMoveOccurred = true;
            // handle element dragging
            int left = (int) (e.getX() / scale);
            int top = (int) (e.getY() / scale);

            switch (_selectedElement._mode) {
            case NORMAL:
                // Keeps the grip offset from onMouseDown, so the point pressed stays under the
                // pointer.
                _selectedElement._left = left - getOffsetLeft() - _dragOffsetLeft;
                _selectedElement._top = top - getOffsetTop() - _dragOffsetTop;
                _redrawNeeded = true;
                break;
            case CONNECTING:
                // The temporary connection line's end follows the pointer in translated
                // coordinates, the same space that element hit tests use.
                _selectedElement._lineLeft = left - _translateLeft - getOffsetLeft();
                _selectedElement._lineTop = top - _translateTop - getOffsetTop();
                _redrawNeeded = true;
                break;
            default:
                break;
            }

            // Looks for the element under the pointer while skipping the dragged one itself, so
            // the element underneath can be found.
            CanvasElement connectTarget = getElement(e, _selectedElement);
            if (connectTarget != null) {
                if (_highlightedElement != connectTarget) {
                    if (_highlightedElement != null) {
                        _highlightedElement.setActiveConnectionTarget(false);
                        _highlightedElement = null;
                    }
                    // Only elements that accept connections are highlighted; hovering any other
                    // element clears the highlight and leaves none.
                    switch (connectTarget._mode) {
                    case CONNECT_SOURCE_OR_TARGET:
                    case CONNECT_TARGET:
                        _highlightedElement = connectTarget;
                        _highlightedElement.setActiveConnectionTarget(true);
                        break;
                    default:
                        break;
                    }
                    _redrawNeeded = true;
                }
            } else if (_highlightedElement != null) {
                _highlightedElement.setActiveConnectionTarget(false);
                _highlightedElement = null;
                _redrawNeeded = true;
            }
        } else if (_draggingElementOrConnection && _selectedConnection != null) {
            _mouseMoveOccurred = true;
            // handle connection dragging
            int left = (int) (e.getX() / scale - getOffsetLeft());
            int top = (int) (e.getY() / scale - getOffsetTop());
            _selectedConnection.setTextLeft(left - _dragOffsetLeft);
            _selectedConnection.setTextTop(top - _dragOffsetTop);
            _redrawNeeded = true;
        } else {
            // Hover popups only appear for NORMAL or FIXED elements. Hovering such an element with
            // a different panel, or none, hides the old popup; moving off all elements does not
            // hide it here.
            CanvasElement element = getElement(e, null);
            if (element != null
                    && (element._mode == CanvasElement.Mode.NORMAL || element._mode == CanvasElement.Mode.FIXED)) {
                PopupPanel mouseoverPanel = element.getMouseoverPanel();
                if (_mouseoverPanel != null && mouseoverPanel != _mouseoverPanel) {
                    _mouseoverPanel.hide();
                    _mouseoverPanel = null;
                }
                if (mouseoverPanel != null) {
                    _mouseoverPanel = mouseoverPanel;
                    if (!_mouseoverPanel.isAttached()) {
                        // below the element
                        int left = getAbsoluteLeft() + element.getLeft();
                        int top = getAbsoluteTop() + element.getTop() + element._height;
                        _mouseoverPanel.setPopupPosition(left, top);
                        _mouseoverPanel.show();
                    }
                }
            }
        }
    }

    /**
     * Ends any drag or pan, reports what the drag achieved, clears the connection-target highlight
     * and takes focus.
     */
    @Override
    public void onMouseUp(MouseUpEvent e) {
        _draggingElementOrConnection = false;
        _draggingCanvas = false;
        // The move flag is copied and reset so that only movement between this press and release
        // counts as a reposition.
        boolean mouseMoveOccurred = _mouseMoveOccurred;
        _mouseMoveOccurred = false;

        if (_highlightedElement != null) {
            _highlightedElement.setActiveConnectionTarget(false);
            _highlightedElement = null;
        }

        if (_selectedElement != null) {
            switch (_selectedElement._mode) {
            case NORMAL:
                // A plain click on an element without movement reports no reposition.
                if (mouseMoveOccurred) {
                    WidgetUtil.fireComponentRepositioned(_selectedElement, _selectedElement.getLeft(),
                            _selectedElement.getTop());
                }
                break;
            case CONNECTING: {
                CanvasElement target = getElement(e, _selectedElement);
                // The element's mode before the connection is restored whether or not the drop
                // lands on a valid target.
                _selectedElement._mode = _selectedElement._previousMode;
                // A connection attempt is fired only when the element under the release point
                // accepts connections.
                if (target != null && (target._mode == CanvasElement.Mode.CONNECT_TARGET
                        || target._mode == CanvasElement.Mode.CONNECT_SOURCE_OR_TARGET)) {
                    WidgetUtil.fireConnectionAttempted(_selectedElement, target);
                }
                break;
            }
            default:
                break;
            }
        } else if (_selectedConnection != null && mouseMoveOccurred) {
            WidgetUtil.fireComponentRepositioned(_selectedConnection);
        }
        _redrawNeeded = true;
        // Taking focus on release lets key presses reach onKeyDown and so the selected element.
        if (!_hasFocus) {
            setFocus();
        }
    }

    /**
     * Converts the pointer to element coordinates (divide by scale, subtract page offset, subtract
     * translation) and returns the topmost containing element. butNot is skipped and the search
     * continues, so the element beneath a dragged one is found; null when nothing matches.
     */
    private CanvasElement getElement(MouseEvent<?> e, CanvasElement butNot) {
        int left = (int) (e.getX() / getScale() - getOffsetLeft()) - _translateLeft;
        int top = (int) (e.getY() / getScale() - getOffsetTop()) - _translateTop;
        int numElements = _elements.size();
        //go backwards in the list cause the elements are sorted in the order in which they are drawn
        for (int i = numElements - 1; i >= 0; i--) {
            CanvasElement element = _elements.get(i);
            if (element.contains(left, top)) {
                if (element != butNot) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same coordinate mapping as getElement and asks each element, topmost first, for a
     * connection at the point; the first non-null answer wins.
     */
    private CanvasConnection getConnection(MouseEvent<?> e) {
        int left = (int) (e.getX() / getScale() - getOffsetLeft()) - _translateLeft;
        int top = (int) (e.getY() / getScale() - getOffsetTop()) - _translateTop;
        int numElements = _elements.size();
        //go backwards in the list cause the elements are sorted in the order in which they are drawn
        for (int i = numElements - 1; i >= 0; i--) {
            CanvasElement element = _elements.get(i);
            CanvasConnection connection = element.getConnectionAt(left, top);
            if (connection != null) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Sets the flag that the next timer tick checks before repainting.
     */
    void setRedrawNeeded(boolean redrawNeeded) {
        _redrawNeeded = redrawNeeded;
    }

    /**
     * Linear search by id in drawing order; returns the first match or null.
     */
    CanvasElement getElement(String id) {
        for (CanvasElement element : _elements) {
            if (element.getID().equals(id)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Timer that only calls draw; draw itself decides whether anything needs painting.
     */
    private static final class MyTimer extends Timer {
        private Canvas _canvas;

        private MyTimer(Canvas canvas) {
            _canvas = canvas;
        }

        @Override
        public void run() {
            _canvas.draw();
        }
    }
    
    @Override
    public Object getOriginalValue(Property property) {
        //NOOP
        return null;
    }

    @Override
    public void setOriginalValue(Property property, Value value) {
        //NOOP
    }
    
    /**
     * Returns null when nothing changed since the last call. Otherwise it holds SELECTED_KEYS, the
     * MISC map, or both, and clears the matching flags. The MISC map always carries all four
     * values, including rightAngleTerminals, even though only translation or scale changes trigger
     * it.
     */
    @Override
    public Map<Property, Value> getUpdatedProperties() {
        if (!_selectionUpdated && !_translationUpdated && !_scaleUpdated) {
            return null;
        }
        Map<Property, Value> updatedProperties = new HashMap<>();
        if (_selectionUpdated) {
            Value currentValue = ValueUtil.toValue(getCurrentValue());
            updatedProperties.put(Property.SELECTED_KEYS, currentValue);
            _selectionUpdated = false;
        }
        if (_translationUpdated || _scaleUpdated) {
            Map<String, Object> map = new HashMap<>();
            map.put("rightAngleTerminals", _rightAngleTerminals);
            map.put("scale", getScale());
            map.put("translateX", _translateLeft);
            map.put("translateY", _translateTop);
            updatedProperties.put(Property.MISC, ValueUtil.toValue(map));
            _translationUpdated = false;
            _scaleUpdated = false;
        }
        return updatedProperties;
    }

    /**
     * Ids of the selected element and then of the selected connection; null rather than an empty
     * list when nothing is selected.
     */
    @Override
    public Object getCurrentValue() {
        List<String> selectedKeys = null;
        if (_selectedElement != null) {
            selectedKeys = new ArrayList<String>();
            selectedKeys.add(_selectedElement.getID());
        }
        if (_selectedConnection != null) {
            if (selectedKeys == null) {
                selectedKeys = new ArrayList<String>();
            }
            selectedKeys.add(_selectedConnection.getID());
        }

        return selectedKeys;
    }

    @Override
    public void restoreValue(Object value) {
        // NOOP
    }
    
    /**
     * The element's menu takes priority over the connection's. The menu is placed at the element's
     * top-left, or at the connection text, in page coordinates.
     */
    void showContextMenu() {
        if (_selectedElement != null && _selectedElement.getContextMenu() != null) {
            ContextMenuPanel popupPanel = new ContextMenuPanel(_selectedElement.getContextMenu());
            popupPanel.setPopupPosition(getAbsoluteLeft() + _selectedElement.getLeft(), getAbsoluteTop()
                    + _selectedElement.getTop());
            popupPanel.show();
        } else if (_selectedConnection != null && _selectedConnection.getContextMenu() != null) {
            ContextMenuPanel popupPanel = new ContextMenuPanel(_selectedConnection.getContextMenu());
            popupPanel.setPopupPosition(getAbsoluteLeft() + _selectedConnection.getTextLeft(), getAbsoluteTop()
                    + _selectedConnection.getTextTop());
            popupPanel.show();
        }
    }
    
    /**
     * Acts on the current selection, not on what lies under the pointer, and opens the menu at the
     * pointer. The browser's own menu is suppressed only when a menu is shown.
     */
    @Override
    public void onContextMenu(ContextMenuEvent e) {
        if (_selectedElement != null && _selectedElement.getContextMenu() != null) {
            e.preventDefault();
            e.stopPropagation();
            ContextMenuPanel popupPanel = new ContextMenuPanel(_selectedElement.getContextMenu());
            popupPanel.setPopupPosition(e.getNativeEvent().getClientX(), e.getNativeEvent().getClientY());
            popupPanel.show();
        } else if (_selectedConnection != null && _selectedConnection.getContextMenu() != null) {
            e.preventDefault();
            e.stopPropagation();
            ContextMenuPanel popupPanel = new ContextMenuPanel(_selectedConnection.getContextMenu());
            popupPanel.setPopupPosition(e.getNativeEvent().getClientX(), e.getNativeEvent().getClientY());
            popupPanel.show();
        }
    }
    
    @Override
    public boolean hasFocus() {
        return _hasFocus;
    }

    @Override
    public void setFocus() {
        _canvas.setFocus(true);
    }
    
    @Override
    public void removeFocus() {
        _canvas.setFocus(false);
    }
    
    @Override
    public void onBlur(BlurEvent event) {
        _hasFocus = false;
        WidgetUtil.onBlur(this);
    }

    @Override
    public void onFocus(FocusEvent event) {
        _hasFocus = true;
        WidgetUtil.onFocus(this);
    }
    
    @Override
    public boolean canReceiveFocusRightNow() {
        return WidgetUtil.canReceiveFocusRightNow(this);
    }

    @Override
    public void setFocusEnabled(boolean enabled) {
        // Tab index 0 puts the canvas in the tab order; a negative value takes it out of tab
        // navigation.
        _canvas.setTabIndex(enabled ? 0 : -2);
    }
    
    @Override
    public boolean fireValueChangedOnFocusLost() {
        return false;
    }
    
    @Override
    public boolean fireValueChangedOnFocusLostIfNull() {
        return false;
    }
    
    private static final class ContextMenuPanel extends PopupPanel {
        ContextMenuPanel(MenuBar menuBar) {
            super(true, false, false);
            setStyleName("CONTEXT_MENU_PANEL");
            setContent(menuBar, menuBar);
        }
    }

    @Override
    public boolean isEnabled() {
        return _enabled;
    }

    /**
     * Only onMouseDown and onMouseWheel check this flag, so moves and releases are still handled
     * while disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        _enabled = enabled;
    }
    
    CanvasElement getSelectedElement() {
        return _selectedElement;
    }
    
    CanvasConnection getSelectedConnection() {
        return _selectedConnection;
    }

    @Override
    public Element getFocusableElement() {
        return _canvas.getElement();
    }

    /**
     * Key presses go only to the selected element and are dropped when nothing is selected.
     */
    @Override
    public void onKeyDown(KeyDownEvent e) {
        if (_selectedElement != null) {
            _selectedElement.onKeyDown(e);
        }
    }

    /**
     * Zooms in steps of 0.1. The bound is checked before stepping, so the scale can pass it by one
     * step, e.g. 1.95 to 2.05 or 0.55 to 0.45. A fitted scale already below 0.5 cannot be reduced
     * further by the wheel.
     */
    @Override
    public void onMouseWheel(MouseWheelEvent e) {
        if (_enabled && _mouseWheelEnabled) {
            double scaleIncrement = .1;
            if (e.isNorth()) {
                if (getScale() < 2.0) {
                    setScale(getScale() + scaleIncrement);
                }
            } else {
                if (getScale() > 0.5) {
                    setScale(getScale() - scaleIncrement);
                }
            }
        }
    }

    /**
     * A zero scale is replaced by 1.0. Any accepted value is marked for reporting and repainting.
     */
    private void setScale(double scale) {
        _scale = scale;
        if (_scale == 0.0) {
            //can't allow this
            _scale = 1.0;
        }
        _scaleUpdated = true;
        _redrawNeeded = true;
    }
    
    double getScale() {
        if (_scale == null) {
            return 1.0d;
        }
        return _scale;
    }
    
    /**
     * Pan translation in unscaled units; draw applies it after scaling, so on screen it moves by
     * translation times scale pixels.
     */
    int getTranslateLeft() {
        return _translateLeft;
    }
    
    int getTranslateTop() {
        return _translateTop;
    }
    
    /**
     * @return whether the terminals of each element should be drawn at right angles to the box of a figure. 
     */
    boolean shouldTerminalsBeDrawnAtRightAngles() {
        return _rightAngleTerminals;
    }
}
