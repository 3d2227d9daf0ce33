/*
 * Shows a month calendar whose settings arrive through the Updatable calls and whose selections
 * are reported back. DatePicker is the focusable outer panel: it receives the key events it sinks,
 * forwards them to the inner Calendar, and routes each Property to a Calendar setter. Calendar, a
 * FlexTable, holds the displayed year and month, the selected and original date sets and the focus
 * cell, and rebuilds its 42 day cells on every refresh. A selection either marks the calendar
 * updated and raises value-changed, for getUpdatedProperties to collect later, or is handed to an
 * attached DateBox. Dates travel as "year,month,day" strings parsed by YearMonthDay, and grid
 * dates count months from 0, as java.util.Date does.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;
import com.ibm.tenx.ui.gwt.shared.ClientMessage;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ArrayListValue;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DatePicker extends FocusPanel implements Updatable
{
  ///////////////////////////////////////////////////
  // Instance Variables
  ///////////////////////////////////////////////////

  private PopupPanel _popupPanel;

  /**
   * Set through setEventEnabled; when false, fireValueChanged does nothing, but selections are
   * still recorded for getUpdatedProperties.
   */
  private boolean _valueChangedEnabled;

  /**
   * Inner grid that holds all date state; it is created in the package constructor, and every
   * delegating method below relies on it.
   */
  private Calendar _cal;

  ///////////////////////////////////////////////////
  // Constructor
  ///////////////////////////////////////////////////

  DatePicker(ComponentValues cv)
  {
    // this() applies the focus-panel style and sinks the key events before the calendar is built
    // and set as the panel's widget.
    this();
    _cal = new Calendar(this);
    setWidget(_cal);
  }

  private DatePicker()
  {
    setStyleName("DATE_PICKER_FOCUS_PANEL");
    // Without sinking these, onBrowserEvent would not receive key events for this panel.
    sinkEvents(Event.ONKEYDOWN | Event.ONKEYPRESS | Event.ONKEYUP);
  }

  void setPopupPanel(PopupPanel popupPanel)
  {
    // Tab and Escape close the popup only when one is set; otherwise those keys get the default
    // handling.
    _popupPanel = popupPanel;
  }

  void refresh(int year, int month, YearMonthDay selectedDate, int firstDayOfWeek)
  {
    // Wraps the single date in a one-element list and delegates to the collection overload.
    List<YearMonthDay> selectedDates = new ArrayList<YearMonthDay>(1);
    selectedDates.add(selectedDate);
    refresh(year, month, (Collection<YearMonthDay>) selectedDates, firstDayOfWeek);
  }

  void refresh(int year, int month, Collection<YearMonthDay> selectedDates, int firstDayOfWeek)
  {
    _cal.refresh(year, month, selectedDates, firstDayOfWeek);
  }

  ///////////////////////////////////////////////////
  // Updatable Implementation
  ///////////////////////////////////////////////////

  @Override
  public void onBrowserEvent(Event e)
  {
    // Only key-down is handled: arrows move focus by a day or a week, Page Up and Page Down change
    // the month, Home and End change the year, Enter selects, and Tab or Escape close an attached
    // popup. Home, End and the page keys call preventDefault so the browser's own action for them
    // does not also run.
    switch (e.getTypeInt())
    {
      case Event.ONKEYDOWN:
        switch (e.getKeyCode())
        {
          case KeyCodes.KEY_UP:
            _cal.onKeyUp();
            break;
          case KeyCodes.KEY_DOWN:
            _cal.onKeyDown();
            break;
          case KeyCodes.KEY_LEFT:
            _cal.onKeyLeft();
            break;
          case KeyCodes.KEY_RIGHT:
            _cal.onKeyRight();
            break;
          case KeyCodes.KEY_HOME:
            e.preventDefault();
            _cal.onKeyHome();
            break;
          case KeyCodes.KEY_END:
            e.preventDefault();
            _cal.onKeyEnd();
            break;
          case KeyCodes.KEY_PAGEUP:
            e.preventDefault();
            _cal.onKeyPageUp();
            break;
          case KeyCodes.KEY_PAGEDOWN:
            e.preventDefault();
            _cal.onKeyPageDown();
            break;
          case KeyCodes.KEY_ENTER:
            _cal.onKeyEnter();
            break;
          case KeyCodes.KEY_TAB:
          case KeyCodes.KEY_ESCAPE:
            // Tab and Escape are consumed only when a popup exists: it is hidden, the event is
            // stopped, and focus is sent back to the date box afterwards.
            if (_popupPanel != null)
            {
              _popupPanel.hide();
              e.preventDefault();
              e.stopPropagation();
              _cal.onKeyEscape();
            }
            break;
        }
    }

    // Runs for every event, handled or not, so the FocusPanel's own handling still sees it.
    super.onBrowserEvent(e);
  }

  @Override
  public String getID()
  {
    return getElement().getId();
  }

  @Override
  public void set(Property property, Value value)
  {
    // Maps each pushed property onto a Calendar setter; any property not named here is passed to
    // WidgetUtil.set.
    if (property == Property.DISABLED_ITEMS)
    {
      // The value becomes a native list of day keys; replacing the set re-enables every day not in
      // the new list.
      _cal.setDisabledItems((List<String>) ValueUtil.toNative(value));
    }
    else if (property == Property.FIRST_DAY_OF_WEEK)
    {
      _cal.setFirstDayOfWeek(ValueUtil.getInt(value));
    }
    else if (property == Property.ITEM_STYLES)
    {
      _cal.setItemStyles(ValueUtil.getMap(value));
    }
    else if (property == Property.MAX_VALUE)
    {
      // A null string clears the bound; otherwise it is parsed as "year,month,day". The bound is
      // only stored, so cells already drawn keep their current classes until the next restyle or
      // refresh.
      final String ymd = ValueUtil.getString(value);
      if (ymd == null)
      {
        _cal.setMaximum(null);
      }
      else
      {
        _cal.setMaximum(new YearMonthDay(ymd));
      }
    }
    else if (property == Property.MIN_VALUE)
    {
      // Same handling as the maximum, for the lower bound.
      final String ymd = ValueUtil.getString(value);
      if (ymd == null)
      {
        _cal.setMinimum(null);
      }
      else
      {
        _cal.setMinimum(new YearMonthDay(ymd));
      }
    }
    else if (property == Property.MULTIPLE_SELECT)
    {
      _cal.setMultipleSelect(ValueUtil.getBoolean(value));
    }
    else if (property == Property.SELECTED_VALUES)
    {
      // The grid is redrawn with the new dates first, then the same dates become the original, so
      // current and original agree right after the push.
      final List<YearMonthDay> selectedDates = toDates((List<String>) ValueUtil.toNative(value));
      _cal.setValue(selectedDates);
      _cal.setOriginalValue(selectedDates);
    }
    else if (property == Property.YEAR_MONTH_DAY)
    {
      // Moves the view to the given year and month without touching the selection; the day part is
      // not used.
      final YearMonthDay ymd = new YearMonthDay(ValueUtil.getString(value));
      _cal.refresh(ymd.getYear(), ymd.getMonth());
    }
    else if (property == Property.TODAY_BUTTON_ENABLED)
    {
      // Inserts or removes the Today label at the front of the year navigation row.
      if (ValueUtil.getBoolean(value))
      {
        _cal.addTodayButton();
      }
      else
      {
        _cal.removeTodayButton();
      }
    }
    else
    {
      WidgetUtil.set(this, property, value);
    }
  }

  /**
   * Parses each "year,month,day" string; a null list yields an empty list, so the result can
   * always be passed to the calendar.
   */
  private static List<YearMonthDay> toDates(List<String> values)
  {
    List<YearMonthDay> dates = new ArrayList<YearMonthDay>();
    if (values != null)
    {
      for (String value : values)
      {
        dates.add(new YearMonthDay(value));
      }
    }
    return dates;
  }

  @Override
  public List<IComponent> getComponents()
  {
    // Has no child components; null is returned, and the child mutators below throw.
    return null;
  }

  @Override
  public List<IComponent> getComponents(boolean recursive)
  {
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
  public Object getOriginalValue(Property property)
  {
    if (property == Property.VALUE)
    {
      // Only VALUE has an original value: the original date set as a list of key strings.
      return Calendar.toValue(_cal.getOriginalValue());
    }

    return null;
  }

  @Override
  public void setOriginalValue(Property property, Value value)
  {
    if (property == Property.VALUE)
    {
      // Replaces the baseline without redrawing the grid or changing the current selection.
      final List<YearMonthDay> selectedDates = toDates((List<String>) ValueUtil.toNative(value));
      _cal.setOriginalValue(selectedDates);
    }
  }

  @Override
  public Map<Property, Value> getUpdatedProperties()
  {
    // The calendar reports SELECTED_VALUES once per user change and then resets its flag.
    return _cal.getUpdatedProperties();
  }

  @Override
  public Object getCurrentValue()
  {
    // The current selection as a list of key strings; restoreValue takes the same shape and
    // redraws the displayed month with it.
    return Calendar.toValue(_cal.getValue());
  }

  @Override
  public void restoreValue(Object value)
  {
    List<YearMonthDay> selectedDates = toDates((List<String>) ValueUtil.toNative((Value) value));
    _cal.setValue(selectedDates);
  }

  @Override
  public void add(Property property, int index, Value value)
  {
    if (property == Property.DISABLED_ITEMS)
    {
      // Disables one day by key; the index is not used because the disabled set has no order.
      final String key = ValueUtil.getString(value);
      _cal.setEnabled(key, false);
    }
  }

  @Override
  public void remove(Property property, int index)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void update(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    if (eventType == EventType.VALUE_CHANGED)
    {
      // Only VALUE_CHANGED is tracked; other event types are ignored, and isEnabled reports false
      // for them.
      _valueChangedEnabled = enabled;
    }
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    return eventType == EventType.VALUE_CHANGED && _valueChangedEnabled;
  }

  @Override
  public void put(Property property, String key, Value value)
  {
    if (property == Property.ITEM_STYLES)
    {
      // Sets one day's extra style class, or clears it when the value gives null.
      _cal.setStyle(key, ValueUtil.getString(value));
    }
    else if (property == Property.MISC)
    {
      // The MISC keys monthNavEnabled and yearNavEnabled toggle navigation; other MISC keys go to
      // the default handling.
      if (key.equals("monthNavEnabled"))
      {
        _cal.setMonthNavigationEnabled(ValueUtil.getBoolean(value));
      }
      else if (key.equals("yearNavEnabled"))
      {
        _cal.setYearNavigationEnabled(ValueUtil.getBoolean(value));
      }
      else
      {
        super.put(property, key, value);
      }
    }
    else
    {
      super.put(property, key, value);
    }
  }

  @Override
  public void remove(Property property, String key)
  {
    if (property == Property.DISABLED_ITEMS)
    {
      // Removing a key from DISABLED_ITEMS re-enables that day and restyles it if it is on screen.
      _cal.setEnabled(key, true);
    }
    else
    {
      super.remove(property, key);
    }
  }

  @Override
  public boolean fireValueChangedOnFocusLost()
  {
    // Value-changed is raised at selection time by fireValueChanged, and both focus-loss checks
    // return false.
    return false;
  }

  @Override
  public boolean fireValueChangedOnFocusLostIfNull()
  {
    return false;
  }

  ///////////////////////////////////////////////////
  // Package Private Methods
  ///////////////////////////////////////////////////

  int getFirstDayOfWeek()
  {
    // Reads the nested class's private field directly, which the enclosing class may do.
    return _cal._firstDayOfWeek;
  }

  void setDateBox(DateBox dateBox)
  {
    // With a date box attached, selections go to it instead of raising value-changed.
    _cal.setDateBox(dateBox);
  }

  ///////////////////////////////////////////////////
  // Private Methods
  ///////////////////////////////////////////////////

  private void fireValueChanged()
  {
    // Gated on the VALUE_CHANGED flag; Calendar.setSelected calls this only when no date box is
    // attached.
    if (_valueChangedEnabled)
    {
      WidgetUtil.fireValueChanged(this);
    }
  }

  ///////////////////////////////////////////////////
  // Inner Classes
  ///////////////////////////////////////////////////

  private final static class Calendar extends FlexTable implements ClickHandler
  {
    ///////////////////////////////////////////////////
    // Static Variables
    ///////////////////////////////////////////////////

    private static int[] s_daysInMonth = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

    ///////////////////////////////////////////////////
    // Instance Variables
    ///////////////////////////////////////////////////

    private DatePicker _datePicker;
    /**
     * When non-null, selections go to its onDateSelected, Enter on a non-day cell hides its popup,
     * and Escape sends focus back to it.
     */
    private DateBox _dateBox;
    /**
     * Shown year and month; the month runs 0 to 11 as Date.getMonth returns it, and every
     * navigation step wraps it across year ends.
     */
    private int _displayedYear;

    private int _displayedMonth;

    /**
     * 0 to 6 in the numbering Date.getDay uses; it decides the first column of the header and of
     * each week row.
     */
    private int _firstDayOfWeek = 0;

    /**
     * Holds every selected date, including ones not on screen; _selectedDayLabels holds only the
     * selected current-month cells of the present grid and is rebuilt on each refresh;
     * _origSelectedDates is the baseline last pushed or reported.
     */
    private Set<YearMonthDay> _selectedDates = new HashSet<YearMonthDay>();
    private Set<DayLabel> _selectedDayLabels = new HashSet<DayLabel>();
    private Set<YearMonthDay> _origSelectedDates = new HashSet<YearMonthDay>();
    /**
     * All 42 day cells of the current grid keyed by "year,month,day", so style changes can find
     * the cell for a date.
     */
    private Map<String, DayLabel> _dayLabels = new HashMap<String, DayLabel>();
    /**
     * Grid row (2 to 7) and column (0 to 6) of the cell carrying the FOCUS class.
     */
    private int _focusedRow;
    private int _focusedCol;
    private FlowPanel _prevMonth;
    private InlineLabel _monthLabel;
    private FlowPanel _nextMonth;
    private InlineLabel _prevYear;
    private InlineLabel _yearLabel;
    private InlineLabel _nextYear;
    private InlineLabel _today;

    private boolean _multipleSelect;

    /**
     * Set by a user selection when no date box is attached; cleared when getUpdatedProperties
     * reports it.
     */
    private boolean _updated;

    /**
     * True after the first full grid build; onLoad and setFirstDayOfWeek check it so the grid is
     * built once before it is rebuilt.
     */
    private boolean _refreshed;

    /**
     * When false, the month arrows are hidden, keys and clicks cannot change the month, and days
     * outside the displayed month cannot be selected.
     */
    private boolean _monthNavEnabled = true;

    /**
     * When false, the year arrows are hidden and Home, End and year-label clicks change nothing.
     */
    private boolean _yearNavEnabled = true;

    /**
     * Keys of days that may not be selected; they are drawn with the DISABLED class.
     */
    private Set<String> _disabledItems = new HashSet<String>();

    /**
     * Inclusive selection bounds; either may be null for no bound.
     */
    private YearMonthDay _min, _max;

    /**
     * Extra style class per day key, applied after the base DAY class.
     */
    private Map<String, String> _stylesByDay = new HashMap<String, String>();
    /**
     * Today's date is captured once, when the calendar is built; the TODAY class and the Today
     * button both use this snapshot.
     */
    private Date _now = new Date();
    private int _thisYear = _now.getYear() + 1900;
    private int _thisMonth = _now.getMonth();
    private int _thisDay = _now.getDate();
    private FlowPanel _yearNavPanel;

    ///////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////

    private Calendar(DatePicker datePicker)
    {
      // Starts on the current month; the day cells are built by the first refresh, which onLoad
      // runs if nothing earlier has. Layout: row 0 month navigation, row 1 weekday initials, rows
      // 2 to 7 six weeks of days, row 8 year navigation.
      _datePicker = datePicker;
      Date now = new Date();
      _displayedYear = now.getYear() + 1900;
      _displayedMonth = now.getMonth();

      setStyleName("DATE_PICKER");

      getElement().setAttribute("role", "presentation");

      //
      // Month navigation
      //

      _prevMonth = new FlowPanel();
      _prevMonth.setStyleName("CALENDAR_PREV_MONTH");
      setWidget(0, 0, _prevMonth);

      _monthLabel = new InlineLabel();
      setWidget(0, 1, _monthLabel);
      getCellFormatter().setStyleName(0, 1, "MONTH");
      // The month label spans the five middle columns, so the next-month arrow is logical cell 2
      // of row 0, which is the column onClick tests.
      getFlexCellFormatter().setColSpan(0, 1, 5);

      _nextMonth = new FlowPanel();
      _nextMonth.setStyleName("CALENDAR_NEXT_MONTH");
      setWidget(0, 2, _nextMonth);

      getRowFormatter().setStyleName(0, "MONTH_NAV");

      //
      // Days of Week
      //

      initDaysOfWeek();
      getRowFormatter().setStyleName(1, "DAYS_OF_WEEK");

      //
      // Year navigation
      //

      _yearNavPanel = new FlowPanel();

      _prevYear = new InlineLabel();
      _prevYear.setStyleName("PREV_YEAR");
      _yearNavPanel.add(_prevYear);

      _yearLabel = new InlineLabel();
      _yearLabel.setStyleName("YEAR");
      _yearNavPanel.add(_yearLabel);

      _nextYear = new InlineLabel();
      _nextYear.setStyleName("NEXT_YEAR");
      _yearNavPanel.add(_nextYear);

      // Row 8 follows the six week rows, and its single cell spans all seven columns.
      final int yearNavRow = 8;
      setWidget(8, 0, _yearNavPanel);
      getFlexCellFormatter().setColSpan(yearNavRow, 0, 7);

      getRowFormatter().setStyleName(yearNavRow, "YEAR_NAV");

      // unlike the other components added, the today button is added
      // on-demand based on the value of the TODAY_BUTTON_ENABLED property
      _today = new InlineLabel(ClientMessage.TODAY.translate());
      _today.addStyleName("TODAY_NAV");
      _today.addStyleName("FLOAT_LEFT");

      // One click handler for the whole table; onClick works out what was hit.
      addClickHandler(this);
    }

    private void addTodayButton()
    {
      // Inserted before the previous-year label; the year labels carry WITH_TODAY while it is
      // present and lose it in removeTodayButton.
      _yearNavPanel.insert(_today, 0);
      _prevYear.addStyleName("WITH_TODAY");
      _yearLabel.addStyleName("WITH_TODAY");
      _nextYear.addStyleName("WITH_TODAY");
    }

    private void removeTodayButton()
    {
      _yearNavPanel.remove(_today);
      _prevYear.removeStyleName("WITH_TODAY");
      _yearLabel.removeStyleName("WITH_TODAY");
      _nextYear.removeStyleName("WITH_TODAY");

    }

    private void setStyle(String ymd, String style)
    {
      // Does nothing when the style is unchanged. Otherwise the map is updated and, if the day is
      // on screen, its old class is swapped for the new one without rebuilding the label's other
      // classes.
      final String existingStyle = _stylesByDay.get(ymd);
      if (!WidgetUtil.equals(existingStyle, style))
      {
        if (style == null)
        {
          _stylesByDay.remove(ymd);
        }
        else
        {
          _stylesByDay.put(ymd, style);
        }

        final DayLabel dl = _dayLabels.get(ymd);
        if (dl != null)
        {
          if (existingStyle != null)
          {
            dl.removeStyleName(existingStyle);
          }
          if (style != null)
          {
            dl.addStyleName(style);
          }
        }
      }
    }

    private void setEnabled(String ymd, boolean enabled)
    {
      // Updates the disabled set and restyles only that day, if it is on screen.
      if (enabled)
      {
        _disabledItems.remove(ymd);
      }
      else
      {
        _disabledItems.add(ymd);
      }
      updateStyle(ymd);
    }

    private void updateStyles()
    {
      // Restyles every cell of the current grid from the current state.
      for (String ymd : _dayLabels.keySet())
      {
        updateStyle(ymd);
      }
    }

    private void updateStyle(String ymd)
    {
      final DayLabel dl = _dayLabels.get(ymd);
      if (dl != null)
      {
        updateStyle(dl);
      }
    }

    private void updateStyle(DayLabel dl)
    {
      // Replacing the style name removes every earlier class, FOCUS included, so the classes are
      // rebuilt from state: DAY, then DISABLED if not selectable, then the day's extra style, then
      // a month class.
      dl.setStyleName("DAY");
      if (!isSelectable(dl))
      {
        dl.addStyleName("DISABLED");
      }

      final String ymd = dl.getKey();
      final String style = _stylesByDay.get(ymd);
      if (style != null)
      {
        dl.addStyleName(style);
      }

      // Compares the cell's (year, month) with the displayed pair: earlier gives PREVIOUS, later
      // gives NEXT, equal allows TODAY and SELECTED. With March 2024 shown (month 2), Feb 29 2024
      // has month 1 and gets PREVIOUS; with December 2024 shown, a January 2025 cell passes the
      // outer test, fails the inner one and gets NEXT.
      if (dl._date._year >= _displayedYear && (dl._date._year != _displayedYear || dl._date._month >= _displayedMonth))
      {
        if (dl._date._year <= _displayedYear && (dl._date._year != _displayedYear || dl._date._month <= _displayedMonth))
        {
          if (dl._date._year == _thisYear && dl._date._month == _thisMonth && dl._date._day == _thisDay)
          {
            dl.addStyleName("TODAY");
          }

          // SELECTED is drawn only on cells of the displayed month, even when a leading or
          // trailing cell's date is selected.
          if (_selectedDates.contains(dl._date))
          {
            dl.addStyleName("SELECTED");
          }
        }
        else
        {
          dl.addStyleName("NEXT");
        }
      }
      else
      {
        dl.addStyleName("PREVIOUS");
      }
    }

    private void setItemStyles(Map<String, Value> styles)
    {
      // Replaces the whole map; updateStyles then rebuilds every label's classes, which drops
      // styles no longer listed.
      _stylesByDay.clear();
      if (styles != null)
      {
        for (String ymd : styles.keySet())
        {
          _stylesByDay.put(ymd, ValueUtil.getString(styles.get(ymd)));
        }
      }
      updateStyles();
    }

    private void setDisabledItems(List<String> disabledItems)
    {
      // Replaces the whole disabled set, then restyles every cell so dropped keys lose DISABLED.
      _disabledItems.clear();
      if (disabledItems != null)
      {
        _disabledItems.addAll(disabledItems);
      }
      updateStyles();
    }

    private void setMinimum(YearMonthDay ymd)
    {
      // Stored only; isSelectable reads it on the next restyle, refresh or selection attempt.
      _min = ymd;
    }

    private void setMaximum(YearMonthDay ymd)
    {
      _max = ymd;
    }

    private void setDateBox(DateBox dateBox)
    {
      _dateBox = dateBox;
    }

    private void setMonthNavigationEnabled(boolean monthNavEnabled)
    {
      // Hides or shows the arrows; isSelectable and the key and click handlers read the flag when
      // next called.
      _monthNavEnabled = monthNavEnabled;
      _prevMonth.setVisible(monthNavEnabled);
      _nextMonth.setVisible(monthNavEnabled);
    }

    private void setYearNavigationEnabled(boolean yearNavEnabled)
    {
      _yearNavEnabled = yearNavEnabled;
      _prevYear.setVisible(yearNavEnabled);
      _nextYear.setVisible(yearNavEnabled);
    }

    private void setValue(Collection<YearMonthDay> selectedDates)
    {
      // Keeps the displayed month and first weekday and redraws with the new selection.
      refresh(_displayedYear, _displayedMonth, selectedDates, _firstDayOfWeek);
    }

    private void setMultipleSelect(boolean multipleSelect)
    {
      _multipleSelect = multipleSelect;
    }

    private void setFirstDayOfWeek(int firstDayOfWeek)
    {
      // Rebuilds the header on a change; the day grid is rebuilt only if it exists, otherwise
      // onLoad builds it with the new start day.
      if (_firstDayOfWeek != firstDayOfWeek)
      {
        _firstDayOfWeek = firstDayOfWeek;
        initDaysOfWeek();

        if (_refreshed)
        {
          refresh();
        }
      }
    }

    private Map<Property, Value> getUpdatedProperties()
    {
      // Returns null when nothing changed since the last report. Otherwise it reports the selected
      // dates as SELECTED_VALUES, copies them as the new baseline and clears the flag, so each
      // change is reported once.
      final boolean updated = _updated;
      if (!updated)
      {
        return null;
      }

      final Map<Property, Value> updatedProperties = new HashMap<Property, Value>();

      final Collection<YearMonthDay> selectedDates = getValue();
      updatedProperties.put(Property.SELECTED_VALUES, toValue(selectedDates));

      _origSelectedDates = new HashSet<YearMonthDay>(selectedDates);
      _updated = false;
      return updatedProperties;
    }

    private static Value toValue(Collection<YearMonthDay> dates)
    {
      // Converts each date to its key string; the order follows the collection's iteration, which
      // a HashSet does not fix.
      final ArrayList<Value> values = new ArrayList<Value>();
      for (YearMonthDay date : dates)
      {
        values.add(date.toValue());
      }

      return new ArrayListValue(values);
    }

    private Collection<YearMonthDay> getValue()
    {
      // Returns the live set itself; getUpdatedProperties copies it before storing it as the
      // baseline.
      return _selectedDates;
    }

    private Collection<YearMonthDay> getOriginalValue()
    {
      return _origSelectedDates;
    }

    private void setOriginalValue(Collection<YearMonthDay> selectedDates)
    {
      // Copies into the existing baseline set, so later changes to the argument do not reach it.
      _origSelectedDates.clear();
      _origSelectedDates.addAll(selectedDates);
    }

    ///////////////////////////////////////////////////
    // Event Processing Methods
    ///////////////////////////////////////////////////

    private void nextMonth()
    {
      // December (11) wraps to January (0) of the next year, so 2024/11 becomes 2025/0; the grid
      // is then rebuilt.
      _displayedMonth++;

      if (_displayedMonth > 11)
      {
        _displayedMonth = 0;
        _displayedYear++;
      }

      refresh();
    }

    private void onKeyEnter()
    {
      // Enter on a selectable day selects it and on a disabled day does nothing; when the focus
      // cell is not a day, the date box popup, if any, is hidden.
      final Widget w = getWidget(_focusedRow, _focusedCol);
      if (w instanceof DayLabel)
      {
        final DayLabel dl = (DayLabel) w;
        if (!isSelectable(dl))
        {
          return;
        }

        setSelected(dl);
      }
      else
      {
        if (_dateBox != null)
        {
          _dateBox.hidePopup();
        }
      }
    }

    private void onKeyLeft()
    {
      // Moves back one cell, wrapping from column 0 to column 6 of the row above. At row 2, column
      // 0 the column stays -1; isCurrent then fails, as for a previous-month cell, and the view
      // moves to the previous month with focus on its last day.
      int row = _focusedRow;
      int col = _focusedCol - 1;
      if (col < 0)
      {
        if (row > 2)
        {
          row--;
          col = 6;
        }
      }

      if (!isCurrent(row, col))
      {
        if (!_monthNavEnabled)
        {
          return;
        }

        previousMonth();

        DayLabel last = getLastDayOfMonth();
        row = last._row;
        col = last._col;
      }

      setFocus(row, col);
    }

    private void onKeyRight()
    {
      // Moves forward one cell, wrapping from column 6 to column 0 of the next row. Past row 7 or
      // onto a next-month cell, the view moves to the next month with focus on its 1st.
      int row = _focusedRow;
      int col = _focusedCol + 1;
      if (col > 6)
      {
        if (row < 7)
        {
          row++;
          col = 0;
        }
      }

      if (!isCurrent(row, col))
      {
        if (!_monthNavEnabled)
        {
          return;
        }

        nextMonth();

        DayLabel first = getFirstDayOfMonth();
        row = first._row;
        col = first._col;
      }

      setFocus(row, col);
    }

    private void onKeyUp()
    {
      // Moves up a week; row 1 holds weekday initials, so leaving row 2 also fails isCurrent. The
      // previous month is then shown and the same column is scanned upward from row 7; any month
      // has at least 28 days, so each column holds at least four of its cells and the scan stops.
      int row = _focusedRow - 1;
      int col = _focusedCol;

      if (!isCurrent(row, col))
      {
        if (!_monthNavEnabled)
        {
          return;
        }

        previousMonth();
        row = 7;

        while (!isCurrent(row, col))
        {
          row--;
        }
      }

      setFocus(row, col);
    }

    private void onKeyDown()
    {
      // Moves down a week; leaving the displayed month shows the next one and scans the same
      // column downward from row 2 to its first cell of that month.
      int row = _focusedRow + 1;
      int col = _focusedCol;

      if (!isCurrent(row, col))
      {
        if (!_monthNavEnabled)
        {
          return;
        }

        nextMonth();
        row = 2;

        while (!isCurrent(row, col))
        {
          row++;
        }
      }

      setFocus(row, col);
    }

    private void onKeyHome()
    {
      // Home shows the next year and stops at 2198; the bound is tested before the year-navigation
      // flag.
      if (_displayedYear < 2198)
      {
        if (!_yearNavEnabled)
        {
          return;
        }

        _displayedYear++;
        refresh();
      }
    }

    private void onKeyEnd()
    {
      // End shows the previous year and stops at 1001, the same range the year-label clicks keep.
      if (_displayedYear > 1001)
      {
        if (!_yearNavEnabled)
        {
          return;
        }

        _displayedYear--;
        refresh();
      }
    }

    private void onKeyPageUp()
    {
      // Page Up moves forward one month and Page Down back one, both only with month navigation
      // enabled.
      if (!_monthNavEnabled)
      {
        return;
      }

      nextMonth();
    }

    private void onKeyPageDown()
    {
      if (!_monthNavEnabled)
      {
        return;
      }

      previousMonth();
    }

    private void previousMonth()
    {
      // January (0) wraps to December (11) of the year before, so 2025/0 becomes 2024/11.
      _displayedMonth--;

      if (_displayedMonth < 0)
      {
        _displayedMonth = 11;
        _displayedYear--;
      }

      refresh();
    }

    private void onKeyEscape()
    {
      if (_dateBox != null)
      {
        // Deferred so the focus request runs after the current key event has been handled.
        Scheduler.get().scheduleDeferred(new RequestFocusCommand(_dateBox));
      }
    }

    ///////////////////////////////////////////////////
    // Private Methods
    ///////////////////////////////////////////////////

    private void setFocus(int row, int col)
    {
      // FOCUS is removed from the old cell only when the position changes, then always added to
      // the target, so re-marking the same cell after a rebuild works.
      if (row != _focusedRow || col != _focusedCol)
      {
        getWidget(_focusedRow, _focusedCol).removeStyleName("FOCUS");

        _focusedRow = row;
        _focusedCol = col;
      }

      getWidget(row, col).addStyleName("FOCUS");
    }

    private boolean isCurrent(int row, int col)
    {
      // True only for a day cell of the displayed month. Header and navigation cells fail the
      // DayLabel test, and positions off the table, such as column -1, make getWidget throw, which
      // is caught and counted as false.
      try
      {
        if (!(getWidget(row, col) instanceof DayLabel))
        {
          return false;
        }
        else
        {
          return isCurrent((DayLabel) getWidget(row, col));
        }
      }
      catch (Throwable t)
      {
        return false;
      }
    }

    private boolean isCurrent(DayLabel dl)
    {
      if (dl._date._year == _displayedYear && dl._date._month == _displayedMonth)
      {
        return true;
      }

      return false;
    }

    private void refresh(int displayedYear, int displayedMonth, Collection<YearMonthDay> selectedDates, int firstDayOfWeek)
    {
      // A year of 0 means no month was given: the current month is shown, and dates with year 0,
      // as YearMonthDay builds from a null string, are dropped from the selection.
      if (displayedYear == 0)
      {
        Date now = new Date();
        displayedYear = now.getYear() + 1900;
        displayedMonth = now.getMonth();

        List<YearMonthDay> newSelectedDates = new ArrayList<YearMonthDay>();
        for (YearMonthDay ymd : selectedDates)
        {
          if (ymd.getYear() != 0)
          {
            newSelectedDates.add(ymd);
          }
        }
        selectedDates = newSelectedDates;
      }

      // Rebuilds the header only when the start day changes.
      if (_firstDayOfWeek != firstDayOfWeek)
      {
        _firstDayOfWeek = firstDayOfWeek;
        initDaysOfWeek();
      }

      _displayedYear = displayedYear;
      _displayedMonth = displayedMonth;
      // The selection is replaced, not merged.
      _selectedDates.clear();
      _selectedDates.addAll(selectedDates);
      refresh();
    }

    private void initDaysOfWeek()
    {
      // Writes seven header labels from the first weekday, wrapping after 6; with a first day of 1
      // the columns get 1, 2, 3, 4, 5, 6, 0.
      int dayOfWeek = _firstDayOfWeek;
      for (int i = 0; i < 7; i++)
      {
        InlineLabel dayOfWeekLabel = new InlineLabel(ClientMessage.getDayOfWeekInitial(dayOfWeek));
        dayOfWeekLabel.setStyleName("DAY");
        setWidget(1, i, dayOfWeekLabel);

        dayOfWeek++;
        if (dayOfWeek > 6)
        {
          dayOfWeek = 0;
        }
      }
    }

    private void refresh(int displayedYear, int displayedMonth)
    {
      // Changes the month without touching the selection or first weekday.
      _displayedYear = displayedYear;
      _displayedMonth = displayedMonth;
      refresh();
    }

    private void refresh()
    {
      // Rebuilds the whole grid. Label maps and focus are reset first; focus ends on the last
      // selected current-month day in grid order, or on the 1st if none is shown.
      _dayLabels.clear();
      _selectedDayLabels.clear();
      _focusedRow = 0;
      _focusedCol = 0;

      _monthLabel.setText(ClientMessage.getMonthName(_displayedMonth));
      _prevYear.setText(ClientMessage.format(_displayedYear - 1, true));
      _yearLabel.setText(ClientMessage.format(_displayedYear, true));
      _nextYear.setText(ClientMessage.format(_displayedYear + 1, true));

      int year = _displayedYear;
      int month = _displayedMonth;
      int date = 1;
      // Weekday of the 1st of the displayed month, in Date.getDay numbering.
      int firstDayOfMonth = new Date(_displayedYear - 1900, _displayedMonth, date).getDay();

      boolean currentMonth = true;
      boolean previousMonth = false;
      boolean nextMonth = false;

      // If the 1st is not on the first weekday, the grid starts in the previous month on its last
      // such weekday. With Sunday first and March 2024 shown, March 1 is a Friday, so February
      // 2024 (29 days) is taken, the walk starts at Thursday the 29th and steps back to Sunday the
      // 25th, giving five leading days.
      if (firstDayOfMonth != _firstDayOfWeek)
      {
        month--;
        currentMonth = false;
        previousMonth = true;

        if (month < 0)
        {
          month = 11;
          year--;
        }

        int numDaysInPrevMonth = getDaysInMonth(year, month);
        date = numDaysInPrevMonth;

        int day = new Date(year - 1900, month, date).getDay();
        while (day != _firstDayOfWeek)
        {
          date--;
          day = new Date(year - 1900, month, date).getDay();
        }
      }

      // Length of the month the grid starts in, which may be the previous month.
      int numDaysInMonth = getDaysInMonth(year, month);

      // Rows 2 to 7 give 42 cells, enough for up to six leading days plus 31 days.
      for (int i = 2; i < 8; i++)
      {
        getRowFormatter().setStyleName(i, "DAYS");

        for (int j = 0; j < 7; j++)
        {
          YearMonthDay ymd = new YearMonthDay(year, month, date);
          DayLabel dayLabel = new DayLabel(ymd, i, j);
          updateStyle(dayLabel);

          _dayLabels.put(ymd.getKey(), dayLabel);

          // Only current-month cells become selected labels and focus candidates.
          if (_selectedDates.contains(ymd) && !previousMonth && !nextMonth)
          {
            _selectedDayLabels.add(dayLabel);
            _focusedRow = i;
            _focusedCol = j;
          }

          setWidget(i, j, dayLabel);

          date++;

          // Past the month's last day the date rolls to the 1st of the next month, wrapping the
          // year, and the phase moves from previous to current to next.
          if (date > numDaysInMonth)
          {
            month++;
            if (month > 11)
            {
              month = 0;
              year++;
            }

            numDaysInMonth = getDaysInMonth(year, month);
            date = 1;

            if (previousMonth)
            {
              previousMonth = false;
              currentMonth = true;
            }
            else if (currentMonth)
            {
              currentMonth = false;
              nextMonth = true;
            }
          }
        }
      }

      // No selected day of the displayed month was found, so focus goes to the 1st, which always
      // lies in row 2 because at most six leading days come before it.
      if (_focusedRow < 2)
      {
        _focusedRow = 2;

        for (int j = 0; j < 7; j++)
        {
          if (((DayLabel) getWidget(2, j))._date._day == 1)
          {
            setFocus(2, j);
            break;
          }
        }
      }
      else
      {
        setFocus(_focusedRow, _focusedCol);
      }

      _refreshed = true;
    }

    private static int getDaysInMonth(int year, int month)
    {
      // The month is 0-based; February (1) gets 29 days in Gregorian leap years: 2024 and 2000
      // give 29, 1900 gives 28.
      int daysInMonth = s_daysInMonth[month];

      if (month == 1)
      {
        if (((year % 4 == 0) && (year % 100 != 0)) || (year % 400 == 0))
        {
          daysInMonth = 29;
        }
      }

      return daysInMonth;
    }

    @Override
    public void onClick(ClickEvent e)
    {
      // The year labels and the Today label are found by comparing the event's target element;
      // with year navigation off, clicks on the year labels fall through to the cell check, which
      // matches nothing in row 8.
      Element elementTarget = Element.as(e.getNativeEvent().getEventTarget());
      if (elementTarget == _prevYear.getElement() && _yearNavEnabled)
      {
        // Keeps the displayed year within 1001 to 2198, the same range as Home and End.
        if (_displayedYear >= 1002)
        {
          _displayedYear--;
          refresh();
        }

        return;
      }

      if (elementTarget == _nextYear.getElement() && _yearNavEnabled)
      {
        if (_displayedYear <= 2197)
        {
          _displayedYear++;
          refresh();
        }

        return;
      }

      if (elementTarget == _today.getElement())
      {
        // Jumps to the month captured at construction, redrawing only if it is not already shown,
        // then selects today's cell.
        if (_displayedMonth != _thisMonth || _displayedYear != _thisYear)
        {
          _displayedMonth = _thisMonth;
          _displayedYear = _thisYear;
          refresh();
        }
        selectCurrentDay();
        return;
      }

      // From here on the target is matched by grid position.
      HTMLTable.Cell cell = getCellForEvent(e);
      if (cell == null)
      {
        return;
      }

      int row = cell.getRowIndex();
      int col = cell.getCellIndex();
      Widget w = getWidget(row, col);
      if (w instanceof DayLabel)
      {
        final DayLabel dl = (DayLabel) w;
        if (!isSelectable(dl))
        {
          return;
        }

        setSelected(dl);
        // Focus is requested back on the outer panel after the click so later keys reach
        // onBrowserEvent.
        Scheduler.get().scheduleDeferred(new RequestFocusCommand(_datePicker));
      }
      else if (row == 0 && col == 0)
      {
        // Row 0, column 0 is the previous-month arrow and column 2 the next-month arrow; both wrap
        // the year like previousMonth and nextMonth.
        if (!_monthNavEnabled)
        {
          return;
        }

        _displayedMonth--;
        if (_displayedMonth < 0)
        {
          _displayedMonth = 11;
          _displayedYear--;
        }
        refresh();
      }
      else if (row == 0 && col == 2)
      {
        if (!_monthNavEnabled)
        {
          return;
        }

        _displayedMonth++;
        if (_displayedMonth > 11)
        {
          _displayedMonth = 0;
          _displayedYear++;
        }
        refresh();
      }
    }

    private void selectCurrentDay()
    {
      // Finds today's cell among the shown labels. The contains check keeps a repeat Today click
      // from toggling it off in multiple-select mode; a disabled or out-of-bounds today is not
      // selected.
      for (String ymd : _dayLabels.keySet())
      {
        final DayLabel dl = _dayLabels.get(ymd);
        if (dl._date._year == _thisYear && dl._date._month == _thisMonth && dl._date._day == _thisDay)
        {
          if (isSelectable(dl))
          {
            if (!_selectedDates.contains(dl._date))
            {
              setSelected(dl);
            }
          }
          return;
        }
      }
    }

    private boolean isSelectable(DayLabel dl)
    {
      // A day is selectable unless its key is disabled, it lies outside the displayed month while
      // month navigation is off, or it falls outside the inclusive minimum or maximum.
      if (_disabledItems.contains(dl.getKey()))
      {
        return false;
      }

      if (!_monthNavEnabled && !isCurrent(dl))
      {
        return false;
      }

      if (_min != null || _max != null)
      {
        final YearMonthDay ymd = dl._date;
        // Compares year, then month, then day: with a minimum of 2024,2,10, a cell 2024,2,9 has
        // equal year and month and day 9 < 10, so it is rejected, while 2024,2,10 passes.
        if (_min != null)
        {
          if (ymd.getYear() < _min.getYear())
          {
            return false;
          }

          if (ymd.getYear() == _min.getYear())
          {
            if (ymd.getMonth() < _min.getMonth())
            {
              return false;
            }

            if (ymd.getMonth() == _min.getMonth())
            {
              if (ymd.getDay() < _min.getDay())
              {
                return false;
              }
            }
          }
        }

        if (_max != null)
        {
          if (ymd.getYear() > _max.getYear())
          {
            return false;
          }

          if (ymd.getYear() == _max.getYear())
          {
            if (ymd.getMonth() > _max.getMonth())
            {
              return false;
            }

            if (ymd.getMonth() == _max.getMonth())
            {
              if (ymd.getDay() > _max.getDay())
              {
                return false;
              }
            }
          }
        }
      }

      return true;
    }

    private void setSelected(DayLabel dl)
    {
      // In multiple-select mode, choosing a date toggles it.
      if (_multipleSelect)
      {
        if (_selectedDates.contains(dl._date))
        {
          _selectedDayLabels.remove(dl);
          _selectedDates.remove(dl._date);
          dl.removeStyleName("SELECTED");
        }
        else
        {
          _selectedDayLabels.add(dl);
          _selectedDates.add(dl._date);
          dl.addStyleName("SELECTED");
        }
      }
      else
      {
        // In single-select mode a repeat on the selected day returns early without an event,
        // unless a date box is attached, which is told again. A new day clears every previously
        // selected cell and date and becomes the only selection.
        if (_selectedDayLabels.contains(dl))
        {
          if (_dateBox == null)
          {
            // already selected
            return;
          }
        }
        else
        {
          for (DayLabel selected : _selectedDayLabels)
          {
            selected.removeStyleName("SELECTED");
          }
          _selectedDates.clear();
          _selectedDayLabels.clear();

          _selectedDayLabels.add(dl);
          _selectedDates.add(dl._date);
          dl.addStyleName("SELECTED");
        }
      }

      // After the change the cell gets focus, then the change is either recorded and announced as
      // value-changed or passed to the date box.
      setFocus(dl._row, dl._col);

      if (_dateBox == null)
      {
        _updated = true;
        _datePicker.fireValueChanged();
      }
      else
      {
        _dateBox.onDateSelected(dl._date);
      }
    }

    private DayLabel getFirstDayOfMonth()
    {
      // Returns the first cell in row-major order whose day is 1; leading cells are the last days
      // of the previous month, so none of them can match.
      for (int i = 2; i < 8; i++)
      {
        for (int j = 0; j < 7; j++)
        {
          DayLabel dl = (DayLabel) getWidget(i, j);
          if (dl._date._day == 1)
          {
            return dl;
          }
        }
      }

      throw new RuntimeException();
    }

    private DayLabel getLastDayOfMonth()
    {
      // Scans back from the bottom-right cell for the last cell of the displayed month; adjacent
      // months always have a different month number, so the month alone separates them.
      for (int i = 7; i >= 0; i--)
      {
        for (int j = 6; j >= 0; j--)
        {
          DayLabel dl = (DayLabel) getWidget(i, j);
          if (dl._date._month == _displayedMonth)
          {
            return dl;
          }
        }
      }

      throw new RuntimeException();
    }

    ///////////////////////////////////////////////////
    // Widget Overrides
    ///////////////////////////////////////////////////

    @Override
    protected void onLoad()
    {
      // Builds the grid on first attach if no property has already caused a refresh.
      if (!_refreshed)
      {
        refresh();
      }
      super.onLoad();
    }
  }

  /**
   * A grid cell for one date, labelled with its formatted day number, that keeps its row and
   * column so selection and focus can work from the label alone.
   */
  private final static class DayLabel extends InlineLabel
  {
    ///////////////////////////////////////////////////
    // Instance Variables
    ///////////////////////////////////////////////////

    private YearMonthDay _date;
    private int _row;
    private int _col;

    ///////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////

    private DayLabel(YearMonthDay date, int row, int col)
    {
      super(ClientMessage.format(date.getDay(), true));
      _date = date;
      _row = row;
      _col = col;
    }

    private String getKey()
    {
      return _date.getKey();
    }
  }

  /**
   * A year, month and day triple; its "year,month,day" key is used for transport, for map keys and
   * for the disabled and style sets, and equality compares the three fields.
   */
  static final class YearMonthDay
  {
    ///////////////////////////////////////////////////
    // Instance Variables
    ///////////////////////////////////////////////////

    private int _year;
    private int _month;
    private int _day;

    ///////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////

    YearMonthDay(int year, int month, int day)
    {
      _year = year;
      _month = month;
      _day = day;
    }

    YearMonthDay(Value ymd)
    {
      this(ValueUtil.getString(ymd));
    }

    YearMonthDay(String ymd)
    {
      // Parses "year,month,day", so "2024,2,9" gives year 2024, month 2, day 9. A null string
      // leaves all three at 0, the year-0 marker that refresh drops; a string lacking either comma
      // makes substring throw.
      if (ymd != null)
      {
        int index = ymd.indexOf(",");
        _year = Integer.parseInt(ymd.substring(0, index));

        int index2 = ymd.indexOf(",", index + 1);
        _month = Integer.parseInt(ymd.substring(index + 1, index2));

        _day = Integer.parseInt(ymd.substring(index2 + 1));
      }
    }

    ///////////////////////////////////////////////////
    // Getters
    ///////////////////////////////////////////////////

    int getYear()
    {
      return _year;
    }

    int getMonth()
    {
      return _month;
    }

    int getDay()
    {
      return _day;
    }

    ///////////////////////////////////////////////////
    // Object Overrides
    ///////////////////////////////////////////////////

    @Override
    public boolean equals(Object that)
    {
      if (that instanceof YearMonthDay)
      {
        YearMonthDay thatDate = (YearMonthDay) that;
        return _year == thatDate.getYear() && _month == thatDate.getMonth() && _day == thatDate.getDay();
      }
      else
      {
        return false;
      }
    }

    @Override
    public int hashCode()
    {
      // Hashes the month/day/year text, so dates equal by field have equal hash codes, as the
      // HashSet lookups need.
      return toString().hashCode();
    }

    String getKey()
    {
      // Produces the form the String constructor parses back.
      return _year + "," + _month + "," + _day;
    }

    Value toValue()
    {
      return new StringValue(getKey());
    }

      @Override
      public String toString() {
          // Prints month/day/year with the month as stored.
          StringBuffer sb = new StringBuffer();
              sb.append(_month);
              sb.append("/");
              sb.append(_day);
              sb.append("/");
              sb.append(_year);              
        return sb.toString();
    }
    
  }
}
