/*
 * Client-side base for chart components: it takes property changes from the server, keeps column
 * and layout settings, and rebuilds the chart when data arrives. A command triggers refresh, which
 * starts an asynchronous data request with this object as its callback. The response goes to
 * onSuccess, which waits through MyTimer if the chart API is not ready, then runs
 * tryProcessResponse. tryProcessResponse replaces the previous chart or no-data label using the
 * abstract hooks createChart, listenToChart, addChart and removeChart. A delayed loading popup
 * covers the chart while the fetch is running, and server updates bundled with the data are
 * applied after the chart is built.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.AttachEvent.Handler;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.PopupPanel.PositionCallback;
import com.google.gwt.user.client.ui.UIObject;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.command.CommandException;
import com.ibm.tenx.ui.gwt.shared.command.CommandHandler;
import com.ibm.tenx.ui.gwt.shared.command.ComponentCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.service.Data;
import com.ibm.tenx.ui.gwt.shared.service.DataRequest;
import com.ibm.tenx.ui.gwt.shared.service.ServiceFactory;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.HashMapValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base component for all charting components, this will handle api load, create
 * the columns, handle data load, and notify the concrete implementation to
 * create the widget.
 */
abstract class AbstractChart extends FlowPanel implements IComponent, CommandHandler, AsyncCallback<Data>
{
  /**
   * Created lazily by showLoadingPanel and reused for later fetches; it stays null until the first
   * refresh.
   */
  private LoadingPanelTimer _loadingPanelTimer;

  /**
   * Columns handed to createChart. add and remove change this list and _origColumns at the same
   * index.
   */
  protected List<ChartColumnComponent> _columns = new ArrayList<ChartColumnComponent>();
  // columns in their original order
  private List<ChartColumnComponent> _origColumns = new ArrayList<ChartColumnComponent>();

  /**
   * Pixel width given to the built chart; it changes only when setWidth receives a value
   * containing "px".
   */
  private int _width = 300;

  private int _height = 200;

  /**
   * Property.KEY of each data row, in row order; it is cleared and refilled on every response
   * before createChart runs.
   */
  protected List<String> _categoryKeys = new ArrayList<String>();

  private String _altTitle;

  /**
   * Stays -1 until the server sends VALUE_AXIS_WIDTH; subclasses read it through
   * getValueAxisWidth.
   */
  private int _valueAxisWidth = -1;

  private int _legendWidth = -1;

  /**
   * Null until the server sends VERTICAL_AXIS_MIN_VALUE.
   */
  private Double _verticalAxisMinValue;

  private Double _verticalAxisMaxValue;

  // Default to 3d
  private boolean _3d = true;

  /**
   * Label shown for an empty response; the next response removes it and sets it back to null.
   */
  private Label _noData;

  /**
   * Default text, replaced when the NULL_TEXT property is set.
   */
  private String _noDataFoundText = "No records found.";

  // Additional chart options passed through to the concrete implementation
  protected Map<String, Value> _additionalOptions;

  /**
   * Records which event types are enabled and whether click handlers were added to the chart.
   */
  private EventSupport _eventSupport = new EventSupport();

  /**
   * The current chart, which is a UIObject, a DOM Element or whatever createChart returns; it is
   * null before the first data and after an empty response.
   */
  protected Object _chart;

  /**
   * The values are ignored here; settings arrive later through set.
   */
  protected AbstractChart(
      ComponentValues values)
  {
  }

  protected EventSupport getEventSupport()
  {
    return _eventSupport;
  }

  @Override
  public void execute(
      ComponentCommand command) throws CommandException
  {
    // Every command, whatever its contents, starts a new data fetch.
    refresh();
  }

  void refresh()
  {
    // The popup only appears if the fetch is still running after 500ms; onSuccess or onFailure
    // later hides it and ends the FETCH event opened on the next line.
    showLoadingPanel();
    WidgetUtil.dispatchEventStart(this, EventType.FETCH);
    Page page = Page.getInstance();
    ServiceFactory.getInstance().createService().getData(DataRequest.createDefaultRequest(page.getID(), page.getSerialNumber(), getID(), page.getState()), this);
  }

  public String getID()
  {
    // The component ID is the id of its DOM element.
    return this.getElement().getId();
  }

  public void set(
      Property property,
      Value value)
  {
    // These branches only store values. Nothing is redrawn until the next response runs
    // tryProcessResponse.
    if(property == Property.ALTERNATIVE_TEXT)
    {
      _altTitle = ValueUtil.getString(value);
    }
    else if(property == Property.LEGEND_WIDTH)
    {
      _legendWidth = ValueUtil.getInt(value);
    }
    else if(property == Property.NULL_TEXT)
    {
      _noDataFoundText = ValueUtil.getString(value);
    }
    else if(property == Property.OPTIONS)
    {
      _additionalOptions = ValueUtil.getMap(value);
    }
    else if(property == Property.TABLE_COLUMNS)
    {
      // Replaces both column lists. A null or empty list leaves no columns, and entries that are
      // not ComponentValues are skipped.
      _columns.clear();
      _origColumns.clear();

      List<Value> columns = ValueUtil.getList(value);
      if(columns != null && !columns.isEmpty())
      {
        for(Value column : columns)
        {
          if(column instanceof ComponentValues)
          {
            ChartColumnComponent col = createColumn((ComponentValues)column);
            _columns.add(col);
            _origColumns.add(col);
          }
        }
      }
    }
    else if(property == Property.THREE_D)
    {
      _3d = ValueUtil.getBoolean(value);
    }
    else if(property == Property.VERTICAL_AXIS_MIN_VALUE)
    {
      _verticalAxisMinValue = ValueUtil.getDouble(value);
    }
    else if(property == Property.VERTICAL_AXIS_MAX_VALUE)
    {
      _verticalAxisMaxValue = ValueUtil.getDouble(value);
    }
    else if(property == Property.VALUE_AXIS_WIDTH)
    {
      _valueAxisWidth = ValueUtil.getInt(value);
    }
    else
    {
      // Just set any other properties directly
      WidgetUtil.set(this, property, value);
    }
  }

  @Override
  public void setHeight(
      String height)
  {
    super.setHeight(height);
    // Only pixel sizes change _height; for example "50%" styles the element but keeps the previous
    // value (default 200), because tryProcessResponse sizes the chart in pixels.
    if(height != null)
    {
      int index = height.indexOf("px");
      if(index != -1)
      {
        _height = WidgetUtil.getPixels(height);
      }
    }
  }

  @Override
  public void setWidth(
      String width)
  {
    super.setWidth(width);
    if(width != null)
    {
      int index = width.indexOf("px");
      if(index != -1)
      {
        _width = WidgetUtil.getPixels(width);
      }
    }
  }

  @Override
  public List<IComponent> getComponents()
  {
    // No child components are exposed; this returns null rather than an empty list.
    return null;
  }

  @Override
  public List<IComponent> getComponents(
      boolean recursive)
  {
    return null;
  }

  @Override
  public void add(
      IComponent component,
      int index)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void remove(
      String id)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void add(
      Property property,
      int index,
      Value value)
  {
    // The same index is used for both lists, and -1 appends. value is cast to ComponentValues
    // without a check.
    if(property == Property.TABLE_COLUMNS)
    {
      ChartColumnComponent col = createColumn((ComponentValues)value);
      if(index == -1)
      {
        _columns.add(col);
        _origColumns.add(col);
      }
      else
      {
        _columns.add(index, col);
        _origColumns.add(index, col);
      }
      return;
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public void remove(
      Property property,
      int index)
  {
    if(property == Property.TABLE_COLUMNS)
    {
      // Removes the same position from both lists; an out-of-range index throws from the first
      // removal.
      _columns.remove(index);
      _origColumns.remove(index);
      return;
    }
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(
      Property property,
      int index,
      Value value)
  {
    // nothing to update

    throw new UnsupportedOperationException();
  }

  @Override
  public void put(
      Property property,
      String key,
      Value value)
  {
    // Options are merged one key at a time, and the map is created on first use; a later set of
    // OPTIONS replaces the whole map.
    if(property == Property.OPTIONS)
    {
      // Store additional chart options for use when the chart is created
      if(_additionalOptions == null)
        _additionalOptions = new HashMap<String, Value>();
      _additionalOptions.put(key, value);
    }
    else
    {
      // Just set any other properties directly
      WidgetUtil.put(this, property, key, value);
    }
  }

  protected Object getOption(
      String name)
  {
    // The stored Value is converted with ValueUtil.toNative; this returns null when no options
    // were ever set.
    if(_additionalOptions != null)
      return ValueUtil.toNative(_additionalOptions.get(name));
    return null;
  }

  @Override
  public void remove(
      Property property,
      String key)
  {
    WidgetUtil.remove(this, property, key);
  }

  public void setEventEnabled(
      EventType eventType,
      boolean enabled)
  {
    // If click events are switched on after a chart already exists and no handlers were added yet,
    // listeners are attached now. Without a chart, tryProcessResponse attaches them when it builds
    // one.
    if(eventType == EventType.CHART_CLICKED && enabled && _chart != null && !_eventSupport.handlersAdded(eventType))
    {
      listenToChart(_chart);
    }
    _eventSupport.setEventEnabled(eventType, enabled);
  }

  public boolean isEnabled(
      EventType eventType)
  {
    return _eventSupport.isEnabled(eventType);
  }

  protected List<ChartColumnComponent> getColumns()
  {
    return _columns;
  }

  protected List<ChartColumnComponent> getOrigColumns()
  {
    return _origColumns;
  }

  @Override
  public void onFailure(
      Throwable caught)
  {
    // Mirrors the finally block of onSuccess: hide the popup, report the error, then close the
    // FETCH event.
    hideLoadingPanel();

    ExceptionUtil.handleException(caught);

    WidgetUtil.dispatchEventEnd(this, EventType.FETCH);
  }

  @Override
  public void onSuccess(
      Data data)
  {
    // Entry point of the service callback, so the API readiness check is made.
    onSuccess(data, true);
  }

  private void onSuccess(
      Data data,
      boolean checkApi)
  {
    // If the chart API is not ready, MyTimer retries later with checkApi false, so a retry never
    // starts another timer. Returning here skips the finally, which leaves the popup and the FETCH
    // event open for the retry to close.
    if(checkApi && !isApiReady())
    {
      // watch out for infinite recursion chart may not attach
      new MyTimer(this, data);
      return;
    }

    try
    {
      // Errors while building are reported, not rethrown, and the finally then hides the popup and
      // ends FETCH in every case.
      tryProcessResponse(data);
    }
    catch(Throwable t)
    {
      ExceptionUtil.handleException(t);
    }
    finally
    {
      hideLoadingPanel();
      WidgetUtil.dispatchEventEnd(this, EventType.FETCH);
    }
  }

  protected void tryProcessResponse(
      Data data)
  {
    // The old label and chart are removed first, so at most one of them is shown after this
    // response.
    if(_noData != null)
    {
      remove(_noData);
      _noData = null;
    }

    if(_chart != null)
    {
      removeChart(_chart);
      _chart = null;
    }
    ArrayList<ComponentValues> rows = data.getRows();
    _categoryKeys.clear();

    // With no rows, a label with _noDataFoundText and style NO_RECORDS_FOUND is shown instead of a
    // chart, and _chart stays null.
    if(rows.isEmpty())
    {
      _noData = new Label(_noDataFoundText);
      _noData.addStyleName("NO_RECORDS_FOUND");
      add(_noData);
    }
    else
    {
      for(ComponentValues row : rows)
      {
        String key = row.getString(Property.KEY);
        _categoryKeys.add(key);
      }

      // A null result skips sizing, but it is still passed to listenToChart and addChart. With the
      // defaults, the chart gets width "300px" and height "200px".
      _chart = createChart(rows, _columns);
      if(_chart != null)
      {
        // the chart may be a widget or a plain element
        if(_chart instanceof UIObject)
        {
          ((UIObject)_chart).setWidth(_width + "px");
          ((UIObject)_chart).setHeight(_height + "px");
        }
        else if(_chart instanceof Element)
        {
          ((Element)_chart).getStyle().setWidth(_width, Unit.PX);
          ((Element)_chart).getStyle().setHeight(_height, Unit.PX);
        }
      }

      // Listeners are attached before the chart is added to the panel.
      if(_eventSupport.isEnabled(EventType.CHART_CLICKED))
      {
        listenToChart(_chart);
      }
      addChart(_chart);
    }

    // Updates bundled with the response are applied on every response, including one with no rows.
    ArrayList<ComponentUpdate> updates = data.getServerUpdates();
    if(!updates.isEmpty())
    {
      Page page = Page.getInstance();
      FireEventHandler.processUpdates(page, updates);
    }
  }

  private void showLoadingPanel()
  {
    // One timer is reused. Scheduling it again restarts the 500ms delay, so a fast fetch never
    // shows the popup.
    if(_loadingPanelTimer == null)
    {
      // delay popup loading panel for 500ms
      _loadingPanelTimer = new LoadingPanelTimer(this);
    }
    _loadingPanelTimer.schedule(500);
  }

  private void hideLoadingPanel()
  {
    // Cancels a pending popup and hides a visible one; this does nothing if refresh was never
    // called.
    if(_loadingPanelTimer != null)
      _loadingPanelTimer.hide();
  }

  /**
   * Delays the popup, creates the ChartLoadingPanel on its first run and reuses it afterwards.
   */
  private static final class LoadingPanelTimer extends Timer
  {
    private AbstractChart _chart;

    private ChartLoadingPanel _loadingPanel;

    private LoadingPanelTimer(
        AbstractChart chart)
    {
      _chart = chart;
    }

    private void hide()
    {
      cancel();
      if(_loadingPanel != null)
        _loadingPanel.hide();
    }

    public void run()
    {
      if(_loadingPanel == null)
        _loadingPanel = new ChartLoadingPanel(_chart);
      _loadingPanel.setPopupPositionAndShow();
    }
  }

  /**
   * Non-auto-hiding, non-modal popup sized and placed over the chart; it follows window resizes
   * and hides when the chart is detached.
   */
  private static final class ChartLoadingPanel extends PopupPanel implements ResizeHandler, PositionCallback, Handler
  {
    private AbstractChart _chart;

    private ChartLoadingPanel(
        AbstractChart chart)
    {
      super(false, false);
      _chart = chart;
      FlowPanel loadingPanel = new FlowPanel();
      loadingPanel.setStyleName("LOADING_PANEL");
      loadingPanel.addStyleName("TABLE_LOADING_PANEL");

      FlowPanel img = new FlowPanel();
      img.setStyleName("LOADING_PANEL_IMAGE");
      loadingPanel.add(img);

      Label loadingLabel = new Label(ClientMessage.LOADING.translate());
      loadingLabel.setStyleName("LOADING_LABEL");
      loadingLabel.setWordWrap(false);
      loadingPanel.add(loadingLabel);
      setWidget(loadingPanel);
      // Takes its size from the chart's offsets at the time of construction.
      updateSize();
      // Registered once per panel; because LoadingPanelTimer keeps a single panel, these handlers
      // are not added again on later fetches.
      Window.addResizeHandler(this);
      chart.addAttachHandler(this);
    }

    @Override
    public void onResize(
        ResizeEvent event)
    {
      updateSize();
      // Resizes the popup and moves it back to the chart's absolute top-left corner.
      setPopupPosition(_chart.getAbsoluteLeft(), _chart.getAbsoluteTop());
    }

    private void setPopupPositionAndShow()
    {
      // A detached chart gets no popup on this run. PopupPanel calls setPosition before showing.
      if(_chart.isAttached())
      {
        setPixelSize(_chart.getOffsetWidth(), _chart.getOffsetHeight());
        setPopupPositionAndShow(this);
      }
    }

    private void updateSize()
    {
      setPixelSize(_chart.getOffsetWidth(), _chart.getOffsetHeight());
    }

    @Override
    public void setPosition(
        int offsetWidth,
        int offsetHeight)
    {
      setPopupPosition(_chart.getAbsoluteLeft(), _chart.getAbsoluteTop());
    }

    @Override
    public void onAttachOrDetach(
        AttachEvent event)
    {
      // Hides on detach so the popup does not stay on screen over a chart that was removed.
      if(!event.isAttached())
        hide();
    }
  }

  /**
   * Pixel width from setWidth, or 300 by default.
   */
  protected int getWidth()
  {
    return _width;
  }

  protected int getHeight()
  {
    return _height;
  }

  protected Double getVerticalAxisMaxValue()
  {
    return _verticalAxisMaxValue;
  }

  protected Double getVerticalAxisMinValue()
  {
    return _verticalAxisMinValue;
  }

  /**
   * Sends CHART_CLICKED only while it is enabled. The "series" and "category" keys are each left
   * out when null; for example, series "Sales" with category null sends a map holding only series.
   */
  protected void fireChartClicked(String series, String category)
  {
    if(_eventSupport.isEnabled(EventType.CHART_CLICKED))
    {
      HashMap<String, Value> map = new HashMap<String, Value>();
      if(series != null)
        map.put("series", new StringValue(series));
      if(category != null)
        map.put("category", new StringValue(category));
      WidgetUtil.fireEvent(new ComponentEvent(this, EventType.CHART_CLICKED, new HashMapValue(map)));
    }
  }

  protected int getLegendWidth()
  {
    return _legendWidth;
  }

  protected int getValueAxisWidth()
  {
    return _valueAxisWidth;
  }

  protected boolean is3D()
  {
    return _3d;
  }

  protected String getAltTitle()
  {
    return _altTitle;
  }

  /**
   * Checked by onSuccess and MyTimer before any chart is created.
   */
  protected abstract boolean isApiReady();

  /**
   * Receives every data row and the current _columns; it may return a UIObject, an Element or
   * null.
   */
  protected abstract Object createChart(
      List<ComponentValues> rows,
      List<ChartColumnComponent> columns);

  /**
   * Called for each column from set or add.
   */
  protected abstract ChartColumnComponent createColumn(
      ComponentValues columnValues);

  protected abstract void listenToChart(
      Object chart);

  protected abstract void addChart(
      Object chart);

  protected abstract void removeChart(
      Object chart);

  /**
   * Column description read once from ComponentValues. The series object comes from the subclass
   * and is stored as is.
   */
  static class ChartColumnComponent implements IComponent
  {
    private AbstractChart _chart;

    private String _type;

    private String _key;

    private String _label;

    private String _name;

    private Object _series;

    private String _color;

    ChartColumnComponent(
        AbstractChart chart,
        ComponentValues columnValues,
        Object series)
    {
      _chart = chart;
      _series = series;

      // KEY also serves as the column's ID.
      _key = columnValues.getString(Property.KEY);
      _label = columnValues.getString(Property.TEXT);
      _name = columnValues.getString(Property.NAME);
      _color = columnValues.getString(Property.COLOR);

      _type = columnValues.getString(Property.TYPE);
    }

    Object getSeries()
    {
      return _series;
    }

    String getType()
    {
      return _type;
    }

    String getKey()
    {
      return _key;
    }

    public String getID()
    {
      return _key;
    }

    String getName()
    {
      return _name;
    }

    String getLabel()
    {
      return _label;
    }

    String getColor()
    {
      return _color;
    }

    @Override
    public void set(
        Property property,
        Value value)
    {
      // Only TEXT can change after construction; any other property is ignored.
      if(property == Property.TEXT)
      {
        _label = ValueUtil.getString(value);
      }
    }

    @Override
    public List<IComponent> getComponents()
    {
      return null;
    }

    @Override
    public List<IComponent> getComponents(
        boolean recursive)
    {
      return null;
    }

    @Override
    public void add(
        IComponent component,
        int index)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void remove(
        String id)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void add(
        Property property,
        int index,
        Value value)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void remove(
        Property property,
        int index)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void update(
        Property property,
        int index,
        Value value)
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void put(
        Property property,
        String key,
        Value value)
    {
      // Keyed properties go to the shared WidgetUtil handling.
      WidgetUtil.put(this, property, key, value);
    }

    @Override
    public void remove(
        Property property,
        String key)
    {
      WidgetUtil.remove(this, property, key);
    }

    @Override
    public void setEventEnabled(
        EventType eventType,
        boolean enabled)
    {
      // Columns cannot take event handlers.
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEnabled(
        EventType eventType)
    {
      // Chart columns don't support any events
      return false;
    }

    @Override
    public String toString()
    {
      // Returns the label, which may be null if TEXT was never sent.
      return getLabel();
    }
  }

  /**
   * Retries the data response until both the chart API is ready and the chart is attached,
   * starting at 250ms and doubling the delay.
   */
  private final static class MyTimer extends Timer
  {
    private AbstractChart _chart;

    private Data _data;

    private int _delay = 250;

    private int _tries;

    private MyTimer(
        AbstractChart chart,
        Data data)
    {
      _chart = chart;
      _data = data;
      // Schedules itself in the constructor, so creating it is enough to start the retries.
      this.schedule(_delay);
    }

    public void run()
    {
      // Passing checkApi false makes the retry go straight to processing instead of creating
      // another timer.
      if(_chart.isApiReady() && _chart.isAttached())
      {
        _chart.onSuccess(_data, false);
      }
      else
      {
        _tries++;
        // Five runs at most: at 250, 750, 1750, 3750 and 7750ms (delays 250, 500, 1000, 2000,
        // 4000). If the fifth run also fails, only the loading panel is hidden.
        if(_tries < 5)
        {
          _delay *= 2;
          schedule(_delay);
        }
        else
        {
          // Give up
          _chart.hideLoadingPanel();
        }
      }
    }

  }
}
