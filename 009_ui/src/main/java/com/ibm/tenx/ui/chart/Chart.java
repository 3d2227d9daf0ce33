package com.ibm.tenx.ui.chart;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.command.FetchCommand;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.event.ComponentUpdate;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.HashMapValue;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;
import com.ibm.tenx.ui.misc.LocaleDefinition;
import com.ibm.tenx.ui.table.DefaultTableData;
import com.ibm.tenx.ui.table.DefaultTableRow;
import com.ibm.tenx.ui.table.TableData;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base class of the charts. A chart holds series of values by category. The browser asks for the
 * data once the chart is shown (see {@link #fetch()}): one row per category, holding the category in
 * the first column and the value of each series in the column of that series.
 */
public abstract class Chart extends Component {
  /**
   * The script library the browser draws the chart with.
   */
  public enum ChartEngine {
    GOOGLE,
    NVD3
  }

  /** Name of the column holding the categories. */
  public static final String CATEGORY = "category";

  private static final String SERIES = "series";
  /**
   * A row key is this prefix plus the row's index, e.g. "c3" for the fourth category fetched.
   */
  private static final String ROW = "c";

  private ChartEngine _engine = ChartEngine.GOOGLE;
  private List<Series> _series = new ArrayList<Series>();
  private List<String> _seriesStyles = new ArrayList<String>();
  /** The categories in the order of the rows last fetched; a row key is its index here. */
  private List<Category> _fetchedCategories = new ArrayList<Category>();
  /** At most one fetch is asked for between two replies to the browser. */
  private boolean _fetchQueued;

  protected Chart() {
    // The locale definition is kept so that currency formats of the value axis can be added to it.
    setMisc("localeDefn", new LocaleDefinition(Context.currentContext().getLocale()));
    // Columns are set up at once, so getColumns and fetch work before any series is added. With no
    // categories the category column is typed as text.
    updateColumns();
  }

  public ChartEngine getEngine() {
    return _engine;
  }

  public void setEngine(ChartEngine engine) {
    _engine = engine;
  }

  /**
   * Sets the chart's title.
   */
  public void setTitle(Object title) {
    setTooltip(title);
  }

  public String getTitle() {
    return getTooltip();
  }

  /**
   * Sets the title of the value axis.
   */
  public void setValueTitle(Object title) {
    set(Property.ALTERNATIVE_TEXT, StringUtil.toString(title));
  }

  public String getValueTitle() {
    return getString(Property.ALTERNATIVE_TEXT);
  }

  /**
   * Shows or hides the legend.
   */
  public void setLegendVisible(boolean visible) {
    // Removing the option leaves the library's default legend shown; "none" hides it.
    setOption("legend", visible ? null : "none");
  }

  public boolean isLegendVisible() {
    return !"none".equals(getOption("legend"));
  }

  /**
   * Sets the width (in pixels) of the legend.
   */
  public void setLegendWidth(int width) {
    set(Property.LEGEND_WIDTH, width);
  }

  /**
   * Sets the text shown when the chart has no data.
   */
  public void setNoDataText(Object text) {
    set(Property.NULL_TEXT, StringUtil.toString(text));
  }

  /**
   * Sets an option passed as is to the chart library; a dotted name such as "hAxis.title" sets a
   * nested option. A null value removes the option.
   */
  public void setOption(String name, Object value) {
    putElement(Property.OPTIONS, name, value);
  }

  public void setOption(String name, double value) {
    setOption(name, Double.valueOf(value));
  }

  public void setOption(String name, boolean value) {
    setOption(name, Boolean.valueOf(value));
  }

  public Object getOption(String name) {
    return getElement(Property.OPTIONS, name);
  }

  /**
   * Adds a series of values to the chart.
   */
  public void addSeries(Series s) {
    addSeries(s, null);
  }

  /**
   * Adds a series, drawn in the given style ("area_chart", "bar_chart" or "line_chart") by charts
   * that combine styles.
   */
  protected void addSeries(Series s, String seriesStyle) {
    // _series and _seriesStyles stay parallel: index i of both describes the column "series" + i.
    _series.add(s);
    _seriesStyles.add(seriesStyle);
    updateColumns();
    refresh();
  }

  public List<Series> getSeries() {
    // A copy: adding to the returned list does not add a series to the chart.
    return new ArrayList<Series>(_series);
  }

  /**
   * Removes all series from the chart.
   */
  public void clear() {
    _series.clear();
    _seriesStyles.clear();
    updateColumns();
    refresh();
  }

  /**
   * Makes a shown chart ask for its data again.
   */
  public void refresh() {
    // Only a managed chart asks the browser. Several changes before the next reply send a single
    // fetch command.
    if (isManaged() && !_fetchQueued) {
      queue(new FetchCommand(false));
      _fetchQueued = true;
    }
  }

  @Override
  public List<ComponentUpdate> getUpdates() {
    List<ComponentUpdate> updates = super.getUpdates();
    // once the updates are sent, a later change may ask for the data again
    _fetchQueued = false;
    return updates;
  }

  public void addChartListener(ChartListener l) {
    addListener(EventType.CHART_CLICKED, l);
  }

  public void removeChartListener(ChartListener l) {
    removeListener(EventType.CHART_CLICKED, l);
  }

  @SuppressWarnings("unchecked")
  public List<ChartColumn> getColumns() {
    return (List<ChartColumn>) getList(Property.TABLE_COLUMNS);
  }

  /**
   * Creates the first column, which holds the categories.
   */
  protected ChartColumn createCategoryColumn() {
    // Called from the Chart constructor, so an override runs before the subclass's own fields are
    // initialized.
    return new ChartColumn(CATEGORY, null, getCategoryType());
  }

  /**
   * The column type follows the values of the categories: dates, numbers or (otherwise) their text.
   */
  private String getCategoryType() {
    // Both flags start true and each category can only clear them: all dates gives a date column,
    // all numbers a number column. A mix of dates and numbers gives text.
    boolean dates = true;
    boolean numbers = true;
    Set<Category> categories = getCategories();
    for (Category category : categories) {
      Object value = category.getValue();
      dates &= (value instanceof Date);
      numbers &= (value instanceof Number);
    }
    if (categories.isEmpty() || (!dates && !numbers)) {
      return String.class.getName();
    }
    // Both flags can stay true only with no categories, which is handled above.
    return dates ? Date.class.getName() : Double.class.getName();
  }

  private void updateColumns() {
    List<ChartColumn> columns = new ArrayList<ChartColumn>();
    columns.add(createCategoryColumn());
    for (int i = 0; i < _series.size(); i++) {
      Series s = _series.get(i);
      // The column key encodes the series' index; getSeries maps a clicked column back by that
      // index.
      ChartColumn column = new ChartColumn(SERIES + i, s.getName(), Double.class.getName());
      if (s.getColor() != null) {
        column.setSeriesColor(s.getColor());
      }
      if (_seriesStyles.get(i) != null) {
        column.setSeriesStyle(_seriesStyles.get(i));
      }
      columns.add(column);
    }
    set(Property.TABLE_COLUMNS, columns);
  }

  /**
   * The categories of all selected series, in the order they were first added.
   */
  private Set<Category> getCategories() {
    Set<Category> categories = new LinkedHashSet<Category>();
    for (Series s : _series) {
      if (s.isSelected()) {
        categories.addAll(s.getCategories());
      }
    }
    return categories;
  }

  /**
   * Returns the chart's data: a row per category, keyed by its position, with the category and the
   * value of each series (null where a series has no value for the category).
   */
  public TableData fetch() {
    // The category type is the one set when the columns were last rebuilt by the constructor,
    // addSeries or clear.
    String categoryType = getColumns().get(0).getColumnType();
    boolean stringCategories = String.class.getName().equals(categoryType);

    // The categories are kept in fetch order, so a clicked row key maps to the category at that
    // row of the data the browser holds.
    _fetchedCategories = new ArrayList<Category>(getCategories());
    DefaultTableData data = new DefaultTableData();
    for (int row = 0; row < _fetchedCategories.size(); row++) {
      Category category = _fetchedCategories.get(row);
      DefaultTableRow tableRow = new DefaultTableRow(ROW + row);
      Object categoryValue = category.getValue();
      if (stringCategories) {
        // Text columns carry the category's text rather than its value.
        categoryValue = category.getText();
      } else if (categoryValue instanceof Number) {
        // Numbers are sent as doubles to match the Double column type, e.g. an Integer 5 becomes
        // 5.0.
        categoryValue = ((Number) categoryValue).doubleValue();
      }
      tableRow.setValue(CATEGORY, categoryValue);
      for (int i = 0; i < _series.size(); i++) {
        Series s = _series.get(i);
        // An unselected series keeps its column, but every cell of it is null.
        Number value = s.isSelected() ? s.getValue(category) : null;
        tableRow.setValue(SERIES + i, (value == null) ? null : value.doubleValue());
      }
      if (category.getColor() != null) {
        // A category's color travels with its row under the series color key.
        tableRow.setValue(Series.COLOR, category.getColor());
      }
      data.addRow(tableRow);
    }
    return data;
  }

  @Override
  public void fireEvent(ComponentEvent e) {
    switch (e.getType()) {
      case CHART_CLICKED:
        Map<String, Value> data = ((HashMapValue) e.getEventData()).get();
        // The browser sends the clicked column key under "series" and the row key under
        // "category". Either may be missing, giving a null series or category.
        fireChartClicked(getSeries(getString(data.get(SERIES))), getCategory(getString(data.get("category"))));
        break;

      default:
        super.fireEvent(e);
    }
  }

  private static String getString(Value value) {
    return (value instanceof StringValue) ? ((StringValue) value).get() : null;
  }

  private Series getSeries(String columnKey) {
    if (columnKey != null && columnKey.startsWith(SERIES)) {
      int index = Integer.parseInt(columnKey.substring(SERIES.length()));
      if (index < _series.size()) {
        return _series.get(index);
      }
    }
    return null;
  }

  private Category getCategory(String rowKey) {
    if (rowKey != null && rowKey.startsWith(ROW)) {
      int index = Integer.parseInt(rowKey.substring(ROW.length()));
      // A row key beyond the last fetch gives a null category.
      if (index < _fetchedCategories.size()) {
        return _fetchedCategories.get(index);
      }
    }
    return null;
  }

  protected void fireChartClicked(Series series, Category category) {
    // Listeners are called in the order getListeners returns them. One event object is shared by
    // all of them.
    ChartEvent e = new ChartEvent(this, series, category);
    for (Object l : getListeners(EventType.CHART_CLICKED)) {
      ((ChartListener) l).onChartClicked(e);
    }
  }
}
