/*
 * Edits a date range as two timestamps, each with its own editor for the start and the end. The
 * field keeps the seconds and nanoseconds flags and an optional time zone, then hands them to a
 * nested editor that it builds on demand. That editor stacks the from editor, a "to" label, the to
 * editor and an optional clear link. It turns the two child values into a TimestampRange. It also
 * relays child value changes, and clicks on the clear link, to its own value listeners.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DateRange;
import com.ibm.tenx.core.util.DateUtil;
import com.ibm.tenx.core.util.TimestampRange;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DateBox;
import com.ibm.tenx.ui.HyperlinkButton;
import com.ibm.tenx.ui.Label;
import com.ibm.tenx.ui.UIMessages;
import com.ibm.tenx.ui.VerticalPanel;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.HasText;

import java.sql.Timestamp;

public class TimestampRangeField extends DateRangeField {

  /**
   * Passed to both child editors when the editor is built, so later changes only take effect on a
   * new editor.
   */
  private boolean _includeSeconds;
  private boolean _includeNanoSeconds;
  /**
   * When null, the editor falls back to the current context's time zone at the moment it is built.
   */
  private TimeZone _timeZone;

  public TimestampRangeField(Object title, boolean required)
  {
    // Seconds and nanoseconds are both off by default.
    this(title, required, false, false);
  }

  public TimestampRangeField(Object title, boolean required, boolean includeSeconds)
  {
    this(title, required, includeSeconds, false);
  }

  public TimestampRangeField(Object title, boolean required, boolean includeSeconds, boolean includeNanoSeconds)
  {
    super(title, required);
    _includeSeconds = includeSeconds;
    _includeNanoSeconds = includeNanoSeconds;
  }

  @Override
  protected FieldEditor<DateRange> createEditor(EditMode editMode)
  {
    // The edit mode is ignored, so every mode gets the same two-timestamp editor.
    return new TimestampRangeEditor(this);
  }

  @Override
  public void setTimeZone(TimeZone timeZone)
  {
    // The zone is read only in the editor constructor, so an existing editor is replaced to apply
    // it. If none exists yet, the next one built picks the zone up.
    _timeZone = timeZone;
    if (getEditor(false) != null)
    {
      setEditor(createEditor());
    }
  }

  @Override
  public TimestampRange getValue()
  {
    return (TimestampRange)super.getValue();
  }

  @Override
  protected TimestampRange getEditorValue() throws ValidationException
  {
    // The cast holds because TimestampRangeEditor.getValue only ever returns a TimestampRange or
    // null.
    return (TimestampRange)super.getEditorValue();
  }

  @Override
  public TimestampRange getLastValueSet()
  {
    return (TimestampRange)super.getLastValueSet();
  }

  public boolean isTimeFormat24()
  {
    // The editor fixes this format once in its constructor, so it will not follow later changes to
    // the context.
    return (((TimestampRangeEditor)getEditor())).isTimeHour24Format();
  }

  /*
   * return true if the editors were created to include nanoseconds.
   */
  public boolean includeNanoSeconds()
  {
    return _includeNanoSeconds;
  }

  protected static class TimestampRangeEditor extends VerticalPanel implements FieldEditor, ValueListener, ActionListener, HasText
  {
    private DateRangeField _field;
    private FieldEditor<Timestamp> _fromDate;
    private FieldEditor<Timestamp> _toDate;
    /**
     * Makes sure this editor subscribes to its child editors only once, however many listeners are
     * added.
     */
    private boolean _listeningForValueChanged;
    private HyperlinkButton _clear;
    private boolean _timeHour24Format;

    public TimestampRangeEditor(TimestampRangeField field)
    {
      super(3);
      _field = field;
      // A zone set on the field wins, otherwise the current context's zone is used.
      TimeZone timeZone = field._timeZone;
      if (timeZone == null)
      {
        timeZone = Context.currentContext().getTimeZone();
      }

      setLabel(field.getLabel());

      // Both bounds get the same seconds, nanoseconds and zone settings, so they read and display
      // values the same way.
      _fromDate = new AdvancedTimestampEditor(field._includeSeconds, field._includeNanoSeconds, timeZone);
      ((AdvancedTimestampEditor)_fromDate).getDateBox().setLabel(UIMessages.DATE_RANGE_FROM_PLACEHOLDER);
      _fromDate.setPlaceholder(UIMessages.DATE_RANGE_FROM_PLACEHOLDER);
      add(_fromDate.getComponent());

      Label l = new Label(UIMessages.TO);
      add(l);

      _toDate = new AdvancedTimestampEditor(field._includeSeconds, field._includeNanoSeconds, timeZone);
      ((AdvancedTimestampEditor)_toDate).getDateBox().setLabel(UIMessages.DATE_RANGE_TO_PLACEHOLDER);
      _toDate.setPlaceholder(UIMessages.DATE_RANGE_TO_PLACEHOLDER);
      add(_toDate.getComponent());

      // An unset (null) clear setting means the link shows only for optional fields; for example,
      // a required field with no explicit setting gets no link.
      if (_field.isClearVisible() == null)
      {
        setClearVisible(!_field.isRequired());
      }
      else
      {
        setClearVisible(_field.isClearVisible());
      }

      // Placeholders set on the field replace the default from and to placeholders applied above.
      if (_field.getFromPlaceHolder() != null)
      {
        setFromPlaceholder(_field.getFromPlaceHolder());
      }
      if (_field.getToPlaceHolder() != null)
      {
        setToPlaceholder(_field.getToPlaceHolder());
      }
      // Uses the 24-hour clock when the locale's time format does, unless the context forces a
      // 12-hour clock.
      _timeHour24Format = DateUtil.isTimeFormat24Hour() && Context.getTimeFormat() != Context.TimeFormat.FORCE_12;
    }
    
    private boolean isTimeHour24Format()
    {
      return _timeHour24Format;
    }

    /**
     * The link is created on first show and registered with this editor as its action listener;
     * later calls only toggle its visibility, so it is never added twice.
     */
    private void setClearVisible(boolean clearVisible)
    {
      if (clearVisible)
      {
        if (_clear == null)
        {
          _clear = new HyperlinkButton(UIMessages.CLEAR);
          _clear.addActionListener(this);
          add(_clear);
        }
        else
        {
          _clear.setVisible(true);
        }
      }
      else
      {
        if (_clear != null)
        {
          _clear.setVisible(false);
        }
      }
    }

    @Override
    public TimestampRange getValue() throws ValidationException
    {
      // Either bound may be empty, which gives an open-ended range. For example, a from value with
      // an empty to returns TimestampRange(from, null), and only two empty bounds give null.
      Timestamp from = _fromDate.getValue();
      Timestamp to = _toDate.getValue();

      if (from == null && to == null)
      {
        return null;
      }

      return new TimestampRange(from, to);
    }

    public boolean isValid()
    {
      // The range is valid only when both child editors report valid input.
      return ((AdvancedTimestampEditor)_fromDate).isValid() && ((AdvancedTimestampEditor)_toDate).isValid();
    }

    public void setValue(DateRange value)
    {
      if (value == null)
      {
        _fromDate.setValue(null);
        _toDate.setValue(null);
      }
      else
      {
        // Each bound is copied into a new Timestamp built from its millisecond time, so the child
        // editors do not hold the range's own Date objects.
        _fromDate.setValue(value.getFrom() == null ? null : new Timestamp(value.getFrom().getTime()));
        _toDate.setValue(value.getTo() == null ? null : new Timestamp(value.getTo().getTime()));
      }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
      // The enabled state is also pushed directly to both child editors.
      super.setEnabled(enabled);
      ((AdvancedTimestampEditor)_fromDate).setEnabled(enabled);
      ((AdvancedTimestampEditor)_toDate).setEnabled(enabled);
    }

    @Override
    public void addValueListener(ValueListener l)
    {
      // Listeners register on this panel. The first registration also subscribes this editor to
      // both children, whose changes come back through onValueChanged.
      addListener(EventType.VALUE_CHANGED, l);

      if (!_listeningForValueChanged)
      {
        _fromDate.addValueListener(this);
        _toDate.addValueListener(this);
        _listeningForValueChanged = true;
      }
    }

    @Override
    public void removeValueListener(ValueListener l)
    {
      removeListener(EventType.VALUE_CHANGED, l);
    }

    private void setFromPlaceholder(Object fromPlaceholder)
    {
      _fromDate.setPlaceholder(fromPlaceholder);
    }

    private void setToPlaceholder(Object toPlaceholder)
    {
      _toDate.setPlaceholder(toPlaceholder);
    }


    /**
     * Ignored, because the displayed text belongs to the two date boxes.
     */
    @Override
    public void setText(Object text)
    {
      // don't do anything
    }

    private DateBox getFromDate()
    {
      return ((AdvancedTimestampEditor)_fromDate).getDateBox();
    }

    private DateBox getToDate()
    {
      return ((AdvancedTimestampEditor)_toDate).getDateBox();
    }

    @Override
    public String getText()
    {
      // Returns the raw text of the first invalid box, checking from before to, or an empty string
      // when both boxes are valid.
      if (!getFromDate().isValid())
      {
        return getFromDate().getText();
      }
      else if (!getToDate().isValid())
      {
        return getToDate().getText();
      }

      return "";
    }

    @Override
    public void onActionPerformed(ActionEvent e)
    {
      // Clicking the clear link empties both bounds and then fires a single change event for the
      // whole range.
      _fromDate.setValue(null);
      _toDate.setValue(null);

      fireValueChanged();
    }

    @Override
    public void onValueChanged(ValueEvent e)
    {
      fireValueChanged();
    }

    /**
     * Ignored; the from and to placeholders are set separately on each box.
     */
    @Override
    public void setPlaceholder(Object placeholder)
    {
      // don't do anything
    }

    @Override
    public void setRequired(boolean required)
    {
      // The required flag applies to both bounds alike.
      _fromDate.setRequired(required);
      _toDate.setRequired(required);
    }

    @Override
    public Component getComponent()
    {
      return this;
    }

    @Override
    public void setValue(Object o)
    {
      // The value must be a DateRange or null; any other type fails with ClassCastException.
      setValue((DateRange)o);
    }

  }

}
