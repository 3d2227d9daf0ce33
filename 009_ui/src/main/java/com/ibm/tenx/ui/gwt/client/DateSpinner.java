/*
 * A date picker built from three vertically scrolling wheels for month, day and year. Each wheel
 * shows three copies of its labels and stays inside the middle copy, so it can be scrolled without
 * end. setValue turns a Date into a scroll position for each wheel, and getValue reads the three
 * positions back into a Date. ValueChangedSupport holds the original date that getOriginalValue
 * returns and that getUpdatedProperties receives along with the current date. When any wheel stops
 * scrolling, a value-changed event is fired if that event type is enabled; child-component and
 * indexed-property operations throw UnsupportedOperationException.
 */
package com.ibm.tenx.ui.gwt.client;

import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasValue;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.IComponent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.gwt.shared.value.ComponentValues;
import com.ibm.tenx.ui.gwt.shared.value.DateValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

import java.util.Date;
import java.util.List;
import java.util.Map;

class DateSpinner
    extends com.google.gwt.user.client.ui.FlowPanel
    implements IComponent, HasValue<Date>, Updatable
{
  /**
   * Holds the original date and also receives the MISC entries given through put.
   */
  private ValueChangedSupport _valueChangedSupport;
  private EventSupport _eventSupport;

  /**
   * Wheel indices read by getValue: month 0 to 11, day 0 to 30 (one less than the day shown), and
   * year 0 to 68 counted from 1970.
   */
  private InfiniteScrollPanel _month;
  private InfiniteScrollPanel _day;
  private InfiniteScrollPanel _year;

  DateSpinner(ComponentValues values)
  {
    _valueChangedSupport = new ValueChangedSupport(this);
    _eventSupport = new EventSupport();

    _month = new MonthPanel(this);
    _day = new DayPanel(this);
    _year = new YearPanel(this);

    add(_month);
    add(_day);
    add(_year);

    // An empty panel styled "LENSE", added after the three wheels.
    com.google.gwt.user.client.ui.FlowPanel lense = new com.google.gwt.user.client.ui.FlowPanel();
    lense.setStyleName("LENSE");

    add(lense);

    // Only a null initial date is applied here: it records null as the original and shows today's
    // date. Otherwise every wheel stays at index 0, which reads as Jan 1, 1970, until a value is
    // set.
    if (values.getDate(Property.VALUE) == null)
    {
      setValue(null, false);
    }
  }

  @Override
  public String getID()
  {
    return getElement().getId();
  }

  @Override
  public void set(Property property, Value value)
  {
    WidgetUtil.set(this, property, value);
  }

  @Override
  public List<IComponent> getComponents()
  {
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
  public void add(Property property, int index, Value value)
  {
    throw new UnsupportedOperationException();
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
  public void put(Property property, String key, Value value)
  {
    if (property == Property.MISC)
    {
      _valueChangedSupport.putMisc(key, value);
    }
    else
    {
      WidgetUtil.put(this, property, key, value);
    }
  }

  @Override
  public void remove(Property property, String key)
  {
    WidgetUtil.remove(this, property, key);
  }

  @Override
  public void setEventEnabled(EventType eventType, boolean enabled)
  {
    _eventSupport.setEventEnabled(eventType, enabled);
  }

  @Override
  public boolean isEnabled(EventType eventType)
  {
    return _eventSupport.isEnabled(eventType);
  }

  @Override
  public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Date> handler)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The deprecated Date constructor counts years from 1900. The day is not checked against the
   * month's length, so the constructor rolls it over: Feb 31, 2015 becomes Mar 3, 2015.
   */
  @Override
  public Date getValue()
  {
    int year = 1970 + _year.getIndex();
    int month = _month.getIndex();
    int day = _day.getIndex() + 1;

    if (month < 0 || month > 11)
    {
      throw new RuntimeException("Invalid month: " + month);
    }

    if (day < 1 || day > 31)
    {
      throw new RuntimeException("Invalid day: " + day);
    }

    return new Date(year - 1900, month, day);
  }

  @Override
  public void setValue(Date value)
  {
    setValue(value, false);
  }

  /**
   * The original is recorded before null is replaced, so a null value keeps null as the original
   * while the wheels show today. Years outside 1970 to 2038 are clamped to the first or last wheel
   * entry, so 2050 shows as 2038.
   */
  @Override
  public void setValue(Date value, boolean fireEvents)
  {
    _valueChangedSupport.setOriginal(value);

    if (value == null)
    {
      value = new Date();
    }

    int year = value.getYear() + 1900;

    if (year < 1970)
    {
      _year.setValue(0);
    }
    else if (year > 2038)
    {
      _year.setValue(68);
    }
    else
    {
      _year.setValue(year - 1970);
    }

    _month.setValue(value.getMonth());
    _day.setValue(value.getDate() - 1);

    if (fireEvents)
    {
      fireValueChanged();
    }
  }

  @Override
  public Object getCurrentValue()
  {
    return getValue();
  }

  /**
   * Converts the object back to a Value and applies it through set, which passes Property.VALUE on
   * to WidgetUtil.
   */
  @Override
  public void restoreValue(Object value)
  {
    set(Property.VALUE, ValueUtil.toValue(value));
  }

  @Override
  public Object getOriginalValue(Property property)
  {
    if (property == Property.VALUE)
    {
      return _valueChangedSupport.getOriginal();
    }

    return null;
  }

  /**
   * A null value records a null original; any other value is cast to DateValue.
   */
  @Override
  public void setOriginalValue(Property property, Value value)
  {
    if (property == Property.VALUE)
    {
      Date date = null;
      if (value != null)
      {
        date = ((DateValue)value).get();
      }

      _valueChangedSupport.setOriginal(date);
    }
  }

  /**
   * Passes the current date, read from the wheels, to the support object that also holds the
   * original.
   */
  @Override
  public Map<Property, Value> getUpdatedProperties()
  {
    return _valueChangedSupport.getUpdatedProperties(getValue());
  }

  /**
   * Called from every wheel's onScrollEnd, so an event fires at each scroll end even when the
   * index did not change.
   */
  private void fireValueChanged()
  {
    if (_eventSupport.isEnabled(EventType.VALUE_CHANGED))
    {
      WidgetUtil.fireValueChanged(this);
    }
  }

  @Override
  public boolean fireValueChangedOnFocusLost()
  {
    return _valueChangedSupport.fireValueChangedOnFocusLost();
  }

  @Override
  public boolean fireValueChangedOnFocusLostIfNull()
  {
    return _valueChangedSupport.fireValueChangedOnFocusLostIfNull();
  }

  /**
   * A scrolling wheel of _numElements rows, each _elementHeight pixels high. Positions are
   * negative scroll values that getIndex and setValue convert to and from item indices.
   */
  private static abstract class InfiniteScrollPanel
      extends TouchScrollPanel
  {
    private DateSpinner _spinner;
    private int _numElements;
    private int _elementHeight;
    /**
     * Pixel shift added to every scroll position; each wheel here uses 78.
     */
    private int _offset;

    private InfiniteScrollPanel(DateSpinner spinner,
                                String name,
                                int numElements,
                                int elementHeight,
                                int offset)
    {
      super(null);

      _spinner = spinner;
      _numElements = numElements;
      _elementHeight = elementHeight;
      _offset = offset;

      setStyleName("ScrollPanel");
      addStyleName(name);

      setScrollQuantum(44, offset);
      setVelocityScale(0.25);

      // three copies of the content so the list can wrap around endlessly
      FlowPanel fp = new FlowPanel();
      fp.add(createContent());
      fp.add(createContent());
      fp.add(createContent());

      add(fp, -1);

      // Starts each wheel on item 0 of the middle copy.
      setValue(0);
    }

    /**
     * Places the item inside the middle copy. For the month wheel, value 3 gives -(12*44 + 3*44) +
     * 78 = -582.
     */
    private void setValue(int value)
    {
      setScroll(-1 * (_numElements * _elementHeight + value * _elementHeight) + _offset);
    }

    /**
     * The inverse of setValue: -582 minus 78 is -660, and -660 / 44 is -15. Negating gives 15, and
     * 15 % 12 gives 3. A position that is not a multiple of the row height is truncated by integer
     * division.
     */
    private int getIndex()
    {
      int top = getScroll();
      int offsetTop = top - _offset;
      int index = -1 * (offsetTop / _elementHeight) % _numElements;

      return index;
    }

    /**
     * Keeps the scroll inside the middle copy, between -2*N*h + offset and -N*h + offset. For
     * months this is -978 to -450, so a top of -1000 moves by 528 to -472. The new position shows
     * the same month, which is what makes the list look endless.
     */
    @Override
    protected void onScrollEnd()
    {
      int top = getScroll();
      int min = -2 * _numElements * _elementHeight + _offset;
      int max = -1 * _numElements * _elementHeight + _offset;

      if (top < min)
      {
        setScroll(top + _numElements * _elementHeight);
      }
      else if (top > max)
      {
        setScroll(top - _numElements * _elementHeight);
      }

      _spinner.fireValueChanged();
    }

    protected abstract FlowPanel createContent();
  }

  private static final class MonthPanel
      extends InfiniteScrollPanel
  {
    private MonthPanel(DateSpinner spinner)
    {
      super(spinner, "MONTH", 12, 44, 78);
    }

    @Override
    protected FlowPanel createContent()
    {
      FlowPanel content = new FlowPanel();
      content.add(new Label("Jan"));
      content.add(new Label("Feb"));
      content.add(new Label("Mar"));
      content.add(new Label("Apr"));
      content.add(new Label("May"));
      content.add(new Label("Jun"));
      content.add(new Label("Jul"));
      content.add(new Label("Aug"));
      content.add(new Label("Sep"));
      content.add(new Label("Oct"));
      content.add(new Label("Nov"));
      content.add(new Label("Dec"));

      return content;
    }
  }

  private static final class DayPanel
      extends InfiniteScrollPanel
  {
    private DayPanel(DateSpinner spinner)
    {
      super(spinner, "DAY", 31, 44, 78);
    }

    @Override
    protected FlowPanel createContent()
    {
      FlowPanel content = new FlowPanel();

      for (int i = 1; i <= 31; i++)
      {
        content.add(new Label("" + i));
      }

      return content;
    }
  }

  private static final class YearPanel
      extends InfiniteScrollPanel
  {
    private YearPanel(DateSpinner spinner)
    {
      // 69 rows cover 1970 to 2038 inclusive, matching the clamp in DateSpinner.setValue.
      super(spinner, "YEAR", 69, 44, 78);
    }

    @Override
    protected FlowPanel createContent()
    {
      FlowPanel content = new FlowPanel();

      for (int i = 1970; i <= 2038; i++)
      {
        content.add(new Label("" + i));
      }

      return content;
    }
  }
}
