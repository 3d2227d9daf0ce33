package com.ibm.tenx.ui;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.gwt.shared.EventType;

import java.util.Date;

/**
 * Entry of a time of day: hours, minutes, optionally seconds, an AM/PM choice where the user's
 * time format has 12 hours, and optionally the time zone. It supplies the time portion of a date
 * and time editor, which combines it with the day picked in its date box (see getTime). On the
 * day of the minimum or maximum date, times before the minimum or after the maximum are refused.
 */
public class TimeBox
  extends HorizontalPanel
  implements ValueListener
{
  private static final long serialVersionUID = 1L;

  private static final String AM = "AM";
  private static final String PM = "PM";

  private TextBox _hours;
  private TextBox _minutes;
  private TextBox _seconds;
  private ListBox<String> _amPm;
  private Label _zone;
  private boolean _showSeconds;
  private TimeZone _timeZone;
  private Date _currentDate;
  private Date _minimumDate;
  private Date _maximumDate;

  /**
   * Seconds and the time zone are fixed here: the seconds box and zone label exist only if asked
   * for now, and later calls skip them when they are null.
   */
  public TimeBox(boolean showSeconds, boolean showTimeZone)
  {
    addStyle(TimeBox.class.getSimpleName());
    setSimple();

    _showSeconds = showSeconds;

    _hours = createPart(Style.HOURS, UIMessages.HOURS);
    add(_hours);
    add(new Label(":"));
    _minutes = createPart(Style.MINUTES, UIMessages.MINUTES);
    add(_minutes);

    if (showSeconds)
    {
      add(new Label(":"));
      _seconds = createPart(Style.SECONDS, UIMessages.SECONDS);
      add(_seconds);
    }

    // With a 12-hour format the hours box takes 1 to 12 and the AM/PM list decides the half of the
    // day. With a 24-hour format it takes 0 to 23.
    if (!DateUtil.isTimeFormat24Hour())
    {
      _amPm = new ListBox<String>();
      _amPm.addStyle(Style.AM_PM);
      _amPm.setLabel(UIMessages.AM_PM);
      _amPm.addItem(AM);
      _amPm.addItem(PM);
      _amPm.setValue(AM);
      _amPm.addValueListener(this);
      add(_amPm);
    }

    if (showTimeZone)
    {
      _zone = new Label();
      _zone.addStyle(Style.TIME_ZONE);
      add(_zone);
    }

    // The zone shown and used for all reading and writing of times is the context's zone until
    // setTimeZone is called again.
    setTimeZone(Context.currentContext().getTimeZone());
  }

  private TextBox createPart(Style style, Object label)
  {
    TextBox part = new TextBox();
    part.addStyle(style);
    part.setLabel(label);
    part.setLength(2);
    part.setTrimSpaces(true);
    part.addValueListener(this);
    return part;
  }

  public void addValueListener(ValueListener l)
  {
    addListener(EventType.VALUE_CHANGED, l);
  }

  public void removeValueListener(ValueListener l)
  {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  /**
   * A part was changed by the user; listeners of this box are told.
   */
  public void onValueChanged(ValueEvent e)
  {
    fireValueChanged();
  }

  public void setTimeZone(TimeZone timeZone)
  {
    // A null zone falls back to GMT, so _timeZone is never null after construction.
    _timeZone = (timeZone == null) ? TimeZone.GMT_ZONE : timeZone;
    if (_zone != null)
    {
      _zone.setText(_timeZone.getDisplayName(false, TimeZone.SHORT, Context.currentContext().getLocale()));
    }
  }

  public TimeZone getTimeZone()
  {
    return _timeZone;
  }

  /**
   * Sets the day the time is entered for, which decides whether the minimum or maximum time
   * applies.
   */
  public void setCurrentDate(Date currentDate)
  {
    _currentDate = currentDate;
  }

  /**
   * On the day of the given date, times before its time are refused.
   */
  public void setMinimumDate(Date minimumDate)
  {
    _minimumDate = minimumDate;
  }

  /**
   * On the day of the given date, times after its time are refused.
   */
  public void setMaximumDate(Date maximumDate)
  {
    _maximumDate = maximumDate;
  }

  /**
   * Lifts the minimum and maximum times (the current day lies strictly within the range).
   */
  public void resetTimeBoxes()
  {
    _minimumDate = null;
    _maximumDate = null;
  }

  /**
   * Shows the time of day of the given date in this box's time zone; null clears the box.
   */
  public void setValue(Date value)
  {
    if (value == null)
    {
      _hours.setValue(null);
      _minutes.setValue(null);
      if (_seconds != null)
      {
        _seconds.setValue(null);
      }
      if (_amPm != null)
      {
        // A cleared box reads as 0:00 in getTime, which matches AM with an empty hours box.
        _amPm.setValue(AM);
      }
      return;
    }

    Calendar cal = getCalendar(value);
    int hour = cal.get(Calendar.HOUR_OF_DAY);
    if (_amPm != null)
    {
      _amPm.setValue(hour < 12 ? AM : PM);
      // Maps 0 to 23 onto the 12-hour clock: 0:30 shows 12 AM, 12:15 shows 12 PM, 13:05 shows 1
      // PM.
      hour = hour % 12;
      if (hour == 0)
      {
        hour = 12;
      }
    }
    _hours.setValue("" + hour);
    _minutes.setValue(twoDigits(cal.get(Calendar.MINUTE)));
    if (_seconds != null)
    {
      _seconds.setValue(twoDigits(cal.get(Calendar.SECOND)));
    }
  }

  /**
   * Pads values below 10 only: 7 gives "07", 42 gives "42".
   */
  private static String twoDigits(int i)
  {
    return (i < 10 ? "0" : "") + i;
  }

  private Calendar getCalendar(Date date)
  {
    Calendar cal = Calendar.getInstance(_timeZone);
    cal.setTime(date);
    return cal;
  }

  /**
   * Combines the day of the given date (in this box's time zone) with the time entered. An empty
   * box gives the start of the day.
   * 
   * @return the date and time, or null if date is null.
   * @throws ValidationException if a part is not a valid number for it, or the time is outside
   *           the minimum or maximum of the day.
   */
  public Date getTime(Date date)
    throws ValidationException
  {
    if (date == null)
    {
      return null;
    }

    // An empty part parses as 0 whatever its range, so an empty hours box in 12-hour mode gives
    // hour 0, not an error.
    int hour = parse(_hours, _amPm == null ? 0 : 1, _amPm == null ? 23 : 12, UIMessages.INVALID_HOUR_VALUE_X);
    int minute = parse(_minutes, 0, 59, UIMessages.INVALID_MINUTE_VALUE_X);
    int second = parse(_seconds, 0, 59, UIMessages.INVALID_SECOND_VALUE_X);
    // Converts only typed hours, so an empty box stays at 0 even with PM chosen. 12 AM gives 0, 12
    // PM gives 12, 1 PM gives 13.
    if (_amPm != null && _hours.getValue() != null && _hours.getValue().length() > 0)
    {
      hour = hour % 12;
      if (PM.equals(_amPm.getValue()))
      {
        hour += 12;
      }
    }

    Calendar cal = getCalendar(date);
    cal.set(Calendar.HOUR_OF_DAY, hour);
    cal.set(Calendar.MINUTE, minute);
    cal.set(Calendar.SECOND, second);
    // Milliseconds are cleared, so the minimum is compared without its milliseconds. A minimum of
    // 10:00:00.500 still accepts 10:00:00.
    cal.set(Calendar.MILLISECOND, 0);
    Date time = cal.getTime();

    // Day and time are compared in this box's zone, the same zone the time was built in.
    if (_minimumDate != null && isSameDay(date, _minimumDate) && time.before(truncateMillis(_minimumDate)))
    {
      throw new ValidationException(UIMessages.VALUE_MAY_NOT_BE_LESS_THAN_X.args(format(_minimumDate)));
    }
    if (_maximumDate != null && isSameDay(date, _maximumDate) && time.after(_maximumDate))
    {
      throw new ValidationException(UIMessages.VALUE_MAY_NOT_BE_GREATER_THAN_X.args(format(_maximumDate)));
    }
    return time;
  }

  private static Date truncateMillis(Date date)
  {
    return new Date(date.getTime() - date.getTime() % 1000);
  }

  private String format(Date date)
  {
    Calendar cal = getCalendar(date);
    // Hours are shown on the 24-hour clock without padding, e.g. "9:05", whatever the box's own
    // format.
    String text = cal.get(Calendar.HOUR_OF_DAY) + ":" + twoDigits(cal.get(Calendar.MINUTE));
    if (_showSeconds)
    {
      text += ":" + twoDigits(cal.get(Calendar.SECOND));
    }
    return text;
  }

  private boolean isSameDay(Date d1, Date d2)
  {
    Calendar c1 = getCalendar(d1);
    Calendar c2 = getCalendar(d2);
    // Same calendar day in this box's zone. Day of year alone would match the same date of
    // different years.
    return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
  }

  private static int parse(TextBox part, int min, int max, com.ibm.tenx.core.i18n.Message invalid)
    throws ValidationException
  {
    String text = (part == null) ? null : part.getValue();
    if (text == null || text.trim().length() == 0)
    {
      // An empty or missing part (no seconds box) counts as 0.
      return 0;
    }
    text = text.trim();
    try
    {
      int i = Integer.parseInt(text);
      if (i >= min && i <= max)
      {
        return i;
      }
    }
    catch (NumberFormatException e)
    {
      // reported below
    }
    throw new ValidationException(invalid.args(text));
  }

  /**
   * @return whether the time entered is valid for the current date (see getTime).
   */
  public boolean isValid()
  {
    try
    {
      // With no current date set, today's date decides whether the minimum or maximum applies.
      getTime(_currentDate == null ? new Date() : _currentDate);
      return true;
    }
    catch (ValidationException e)
    {
      return false;
    }
  }
}
