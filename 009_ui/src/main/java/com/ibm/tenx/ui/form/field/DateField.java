/*
 * Edits a Date either with a date box alone or, when time is included, with a composite of a date
 * box and a time box. The read-only view uses the context's medium date or date-time format. The
 * editor is built lazily by createEditor, which only supports inline editing. Several setters
 * store their setting in a field and also push it to an editor that already exists, so the setting
 * takes effect whether made before or after the editor is built. A value listener keeps the time
 * box limits tied to the chosen day.
 */
package com.ibm.tenx.ui.form.field;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.TimeZone;
import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.DateStyle;
import com.ibm.tenx.core.util.TimeStyle;
import com.ibm.tenx.ui.Component;
import com.ibm.tenx.ui.DateBox;
import com.ibm.tenx.ui.HorizontalPanel;
import com.ibm.tenx.ui.TimeBox;
import com.ibm.tenx.ui.event.ValueEvent;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.EditMode;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.misc.HasText;

import java.text.Format;
import java.util.Date;
import java.util.List;

/**
 * A field for editing a Date
 */
@SuppressWarnings("serial")
public class DateField
  extends Field<Date>
{
  /**
   * Fixed in the constructor. It decides whether createEditor builds the composite date/time
   * editor or a plain DateBox.
   */
  private boolean _includeTime;
  /**
   * This and the next flag are read only when the composite editor is built, so changing either
   * later rebuilds that editor.
   */
  private boolean _showSeconds;
  private boolean _showTimeZone;
  /**
   * Remembered so it can be applied to an editor built later.
   */
  private boolean _datePickerEnabled = true;
  /**
   * Null means the format's own zone applies; see getTimeZone.
   */
  private TimeZone _timeZone;
  /**
   * These limits are kept so the value listener can hand them to the time box again when the
   * chosen day reaches a bound.
   */
  private Date _minDate;
  private Date _maxDate;

  public DateField(Object label, boolean required)
  {
    this(label, required, false);
  }

  public DateField(Object label, boolean required, boolean includeTime)
  {
    super(label, required);
    _includeTime = includeTime;
    setPlaceholder(null);
    if (includeTime)
    {
      setViewerFormat(Context.currentContext().getDateTimeFormat(DateStyle.MEDIUM, TimeStyle.MEDIUM));
    }
    else
    {
      setViewerFormat(Context.currentContext().getDateFormat(DateStyle.MEDIUM));
    }
  }

  @Override
  protected EditMode getEditMode()
  {
    return super.getEditMode();
  }

  @Override
  protected FieldEditor<Date> createEditor(EditMode editMode)
  {
    FieldEditor<Date> editor = null;
    DateBox dateBox = null;

    // Only INLINE is handled. Any other edit mode throws BaseRuntimeException.
    switch (editMode)
    {
      case INLINE:
        if (_includeTime)
        {
          // The composite editor also gets the listener that keeps the time box limits in step
          // with the selected day.
          editor = new DateTimeEditor(_showSeconds, _showTimeZone);
          dateBox = ((DateTimeEditor)editor).getDateBox();
          // Only a false setting is pushed. A true setting leaves the new box as constructed.
          if (_datePickerEnabled != true)
          {
            ((DateTimeEditor)editor).setDatePickerEnabled(_datePickerEnabled);
          }
          addSpecialValueListener();
        }
        else
        {
          editor = new DateBox();
          dateBox = (DateBox)editor;
          if (_datePickerEnabled != true)
          {
            ((DateBox)editor).setDatePickerEnabled(_datePickerEnabled);
          }
        }

        // Both branches set dateBox. A null editor format leaves the box's own format, and a null
        // zone leaves its own zone.
        if (dateBox != null)
        {
          Format editorFormat = getEditorFormat();
          if (editorFormat != null)
          {
            dateBox.setFormat(editorFormat);
          }
          if (_timeZone != null)
          {
            dateBox.setTimeZone(_timeZone);
          }
        }
        break;

      default:
        throw new BaseRuntimeException();
    }

    return editor;
  }

  private void addSpecialValueListener()
  {
    if (_includeTime)
    {
      addValueListener(new ValueListener()
      {
        @Override
        public void onValueChanged(ValueEvent e)
        {
          // Decisions use the date box's own limits, while the stored _minDate and _maxDate are
          // what gets handed to the time box.
          DateBox box = getDateBox();
          Date value = box.getValue();

          // Clearing the date leaves the time box untouched.
          if (value != null)
          {
            Date min = box.getMinimum();
            Date max = box.getMaximum();
            DateTimeEditor c = (DateTimeEditor)getEditor();
            c.getTimeBox().setTimeZone(getTimeZone());
            c.getTimeBox().setCurrentDate(value);
            // A day after the minimum resets the time box limits. A day on or before it hands the
            // stored minimum to the time box. Example: with the minimum at 10:00 on the 5th, a
            // value of midnight on the 5th is not after it, so the time box receives that minimum.
            if (min != null)
            {
              if (value.after(min))
              {
                c.getTimeBox().resetTimeBoxes();
              }
              else
              {
                updateTimeBoxesMin(_minDate, c);
              }
            }
            if (max != null)
            {
              // This reset runs only when the value is also after any minimum, so it cannot undo
              // the minimum just applied above. A value at or after the maximum hands the maximum
              // to the time box. A value before the maximum but not after the minimum matches
              // neither branch.
              if (value.before(max) && (min == null || value.after(min)))
              {
                c.getTimeBox().resetTimeBoxes();
              }
              else if (!value.before(max))
              {
                updateTimeBoxMax(_maxDate, c);
              }
            }
          }
        }
      });
    }
  }

  @Override
  public void setEditorFormat(Format format)
  {
    // The zone is applied to the format before it is stored, so the editor and later boxes use the
    // field's zone.
    if (format instanceof DateFormat)
    {
      if (_timeZone != null)
      {
        ((DateFormat)format).setTimeZone(_timeZone);
      }
    }
    super.setEditorFormat(format);
    // Only an editor that is already built is updated here. One built later receives the format in
    // createEditor.
    if (getEditor(false) != null)
    {
      DateBox dateBox = getDateBox();
      if (dateBox != null)
      {
        dateBox.setFormat(format);
      }
    }
  }

  @Override
  public void setViewerFormat(Format format)
  {
    if (format instanceof DateFormat)
    {
      if (_timeZone != null)
      {
        ((DateFormat)format).setTimeZone(_timeZone);
      }
    }
    // Applied the same way as the editor format, so the read-only view shows the field's zone.
    super.setViewerFormat(format);
  }

  /**
   * @return The time box used by the field's date/time editor, or {@code null} if the editor has none
   */
  public TimeBox getTimeBox()
  {
    if (getEditor() instanceof DateTimeEditor)
    {
      return ((DateTimeEditor)getEditor()).getTimeBox();
    }
    return null;
  }

  /**
   * @return the text of the date box, whether the field is rendering a {@link DateBox} or a date/time editor.
   */
  public String getText()
  {
    FieldEditor<Date> editor = getEditor();
    if (editor instanceof DateBox)
    {
      return ((DateBox)editor).getText();
    }
    else if (editor instanceof DateTimeEditor)
    {
      return ((DateTimeEditor)editor).getText();
    }
    else
    {
      // Reached only for an editor of another kind, which this class's createEditor never returns.
      throw new BaseRuntimeException();
    }
  }

  public void setShowSeconds(boolean showSeconds)
  {
    // Equal values return early so the editor is not rebuilt needlessly. Only the composite uses
    // the setting, so a plain DateBox is left alone.
    if (showSeconds != _showSeconds)
    {
      _showSeconds = showSeconds;
      if (getEditor(false) != null)
      {
        if (_includeTime)
        {
          // recreate
          setEditor(createEditor());
        }
      }
    }
  }

  public void setShowTimeZone(boolean showTimeZone)
  {
    if (showTimeZone != _showTimeZone)
    {
      _showTimeZone = showTimeZone;
      if (getEditor(false) != null)
      {
        if (_includeTime)
        {
          // recreate
          setEditor(createEditor());
        }
      }
    }
  }

  /**
   * Sets whether the date picker button should be shown.
   * @param datePickerEnabled If {@code true}, show the button, otherwise if {@code false}, hide the button.
   */
  public void setDatePickerEnabled(boolean datePickerEnabled)
  {
    _datePickerEnabled = datePickerEnabled;

    // Checks without forcing creation. An editor built later receives the stored value in
    // createEditor.
    if (getEditor(false) instanceof DateBox)
    {
      ((DateBox)getEditor()).setDatePickerEnabled(datePickerEnabled);
    }
    else if (getEditor(false) instanceof DateTimeEditor)
    {
      ((DateTimeEditor)getEditor()).setDatePickerEnabled(datePickerEnabled);
    }
  }

  /**
   * @return {@code true} if date picker button is enabled; {@code false} if not enabled
   */
  public boolean isDatePickerEnabled()
  {
    if (getEditor(false) instanceof DateBox)
    {
      return ((DateBox)getEditor()).isDatePickerEnabled();
    }
    else if (getEditor(false) instanceof DateTimeEditor)
    {
      return ((DateTimeEditor)getEditor()).isDatePickerEnabled();
    }
    // With no editor built yet, the stored setting is reported.
    return _datePickerEnabled;
  }

  private DateBox getDateBox()
  {
    DateBox db = null;

    // Returns null when no editor exists, so callers needing a box must make sure the editor has
    // been created first.
    if (getEditor(false) != null)
    {
      Component c = getEditor().getComponent();
      if (c instanceof DateBox)
      {
        db = (DateBox)c;
      }
      else if (c instanceof DateTimeEditor)
      {
        return ((DateTimeEditor)c).getDateBox();
      }
      else
      {
        // Look for a DateBox child.
        List<Component> children = c.getComponents(true);
        // For other components, the first DateBox among the nested children is used.
        if (children != null)
        {
          for (Component child : children)
          {
            if (child instanceof DateBox)
            {
              db = (DateBox)child;
              break;
            }
          }
        }
      }
    }

    return db;
  }

  @Override
  protected boolean isLegitimatelyNull()
  {
    // Because of the null check's short-circuit, the time box is not consulted when no date box
    // exists.
    DateBox db = getDateBox();
    if (_includeTime)
    {
      TimeBox tb = getTimeBox();
      return (db == null || (db.isValid() && tb.isValid()));
    }
    else
    {
      return (db == null || db.isValid());
    }
  }

  @Override
  public void setValidateOnValueChanged(boolean validateOnValueChanged)
  {
    // Intentionally ignored for this field
  }

  public void setEnabled(Date d, boolean enabled)
  {
    // Called for its effect of making sure the editor, and so the date box, exist before use.
    getEditor();
    getDateBox().setEnabled(d, enabled);
  }

  public void setMinimum(Date min)
  {
    // Stored for the value listener. The date box always receives the limit, and the composite's
    // time box receives it too.
    _minDate = min;
    getEditor();

    getDateBox().setMinimum(min);

    // Handle the special case of DateTimeEditor.
    Component c = getEditor(false).getComponent();
    if (c instanceof DateTimeEditor)
    {
      updateTimeBoxesMin(min, (DateTimeEditor)c);
    }
  }

  private void updateTimeBoxesMin(Date min, DateTimeEditor c)
  {
    c.getTimeBox().setMinimumDate(min);
  }

  public void setMaximum(Date max)
  {
    // Mirrors setMinimum for the upper bound.
    _maxDate = max;
    getEditor();

    getDateBox().setMaximum(max);

    // Handle the special case of DateTimeEditor.
    Component c = getEditor(false).getComponent();
    if (c instanceof DateTimeEditor)
    {
      updateTimeBoxMax(max, (DateTimeEditor)c);
    }
  }

  private void updateTimeBoxMax(Date max, DateTimeEditor c)
  {
    c.getTimeBox().setMaximumDate(max);
  }

  /**
   * Sets the TimeZone. This will also set the TimeZone on the DateFormat and DateBox.
   */
  public void setTimeZone(TimeZone timeZone)
  {
    // Updates the stored zone, both formats and any built date box. An editor built later receives
    // the zone in createEditor.
    _timeZone = timeZone;
    if (getViewerFormat() instanceof DateFormat)
    {
      ((DateFormat)getViewerFormat()).setTimeZone(timeZone);
    }
    if (getEditorFormat() instanceof DateFormat)
    {
      ((DateFormat)getEditorFormat()).setTimeZone(timeZone);
    }
    if (getDateBox() != null)
    {
      getDateBox().setTimeZone(timeZone);
    }
  }

  /**
   * @return The TimeZone
   */
  public TimeZone getTimeZone()
  {
    // Without an explicit zone, the format's zone is used. This relies on getFormat returning a
    // DateFormat, since the cast would otherwise fail.
    if (_timeZone == null)
    {
      return ((DateFormat)getFormat()).getTimeZone();
    }
    else
    {
      return _timeZone;
    }
  }

  /**
   * A date/time editor composite that uses a {@link DateBox} for the date portion and a {@link TimeBox} for the time portion.
   */
  private static final class DateTimeEditor
    extends HorizontalPanel
    implements FieldEditor<Date>, ValueListener, HasText
  {
    private DateBox _date;
    private TimeBox _time;
    /**
     * Ensures the editor subscribes to its two boxes only once, however many listeners are added.
     * Each box change is then refired as this editor's own value change.
     */
    private boolean _listeningForValueChanged;

    private DateTimeEditor(boolean showSeconds, boolean showTimeZone)
    {
      addStyle(DateTimeEditor.class.getSimpleName());
      setSimple();

      _date = new DateBox();
      add(_date);

      _time = new TimeBox(showSeconds, showTimeZone);
      add(_time);
    }

    private DateBox getDateBox()
    {
      return _date;
    }

    private TimeBox getTimeBox()
    {
      return _time;
    }

    /**
     * Sets whether the date picker button should be shown.
     * @param datePickerEnabled If {@code true}, show the button, otherwise if {@code false}, hide the button.
     */
    public void setDatePickerEnabled(boolean datePickerEnabled)
    {
      _date.setDatePickerEnabled(datePickerEnabled);
    }

    /**
     * @return {@code true} if date picker button is enabled; {@code false} if not enabled
     */
    public boolean isDatePickerEnabled()
    {
      return _date.isDatePickerEnabled();
    }

    @Override
    public String getText()
    {
      return _date.getText();
    }

    @Override
    public void setText(Object text)
    {
      _date.setText(text);
    }

    @Override
    public void setValue(Date value)
    {
      _date.setValue(value);
      // Both boxes receive the same full Date.
      _time.setValue(value);
    }

    @Override
    public Date getValue()
      throws ValidationException
    {
      Date date = _date.getValue();
      // The time box joins its time with the date box's day, so the result depends on both boxes.
      // getTime receives null when the date box is empty.
      return _time.getTime(date);
    }

    @Override
    public void addValueListener(ValueListener l)
    {
      addListener(EventType.VALUE_CHANGED, l);
      if (_listeningForValueChanged == false)
      {
        _date.addValueListener(this);
        _time.addValueListener(this);
        _listeningForValueChanged = true;
      }
    }

    @Override
    public void removeValueListener(ValueListener l)
    {
      removeListener(EventType.VALUE_CHANGED, l);
    }

    @Override
    public void setPlaceholder(Object placeholder)
    {
      // The placeholder, required flag and label settings apply to the date box only.
      _date.setPlaceholder(placeholder);
    }

    @Override
    public void setRequired(boolean required)
    {
      _date.setRequired(required);
    }

    @Override
    public Component getComponent()
    {
      return this;
    }

    /**
     * Passes through to the date box.
     */
    @Override
    public void setLabeledBy(Component c)
    {
      _date.setLabeledBy(c);
    }

    /**
     * Passes through to the date box.
     */
    @Override
    public void setLabel(Object text)
    {
      _date.setLabel(text);
    }

    /**
     * Passes through to the date box.
     */
    @Override
    public String getLabel()
    {
      return _date.getLabel();
    }

    @Override
    public void onValueChanged(ValueEvent e)
    {
      // Refires a change from either box to the listeners registered on this editor.
      fireValueChanged();
    }
  }
}
