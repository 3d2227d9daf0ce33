package com.ibm.tenx.ui;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.misc.HasValue;

import java.text.Format;
import java.text.ParsePosition;

/**
 * An integer increment and decrement button bar intended to display alongside a text box to provide more assistance to the user in entering integer values
 * 
 */
public class SpinnerButtons<E extends Number> extends Composite
{
  private TextBox _textBox;

  private HasValue<E> _hasValue;

  private Format _format;

  private E _min;
  private E _max;

  /**
   * Constructs a SpinnerButtons.
   * 
   * @param hasValue
   *          the HasValue to affect when the buttons are clicked
   */
  public SpinnerButtons(HasValue<E> hasValue)
  {
    // Called first so the private constructor builds both buttons before the target is stored;
    // bounds stay null, so setValue clamps on neither side.
    this();
    _hasValue = hasValue;
  }

  /**
   * Constructs a HasValue backed SpinnerButtons.
   * 
   * @param min
   *          the minimum legal value (inclusive)
   * @param max
   *          the maximum legal value (inclusive)
   */
  public SpinnerButtons(HasValue<E> hasValue, E min, E max)
  {
    // Min and max are stored as given with no check that min is not above max; if it is, every
    // step is rejected.
    this();
    _hasValue = hasValue;
    _min = min;
    _max = max;
  }

  /**
   * Constructs a SpinnerButtons.
   * 
   * @param textBox
   *          the TextBox to affect when the buttons are clicked
   */
  public SpinnerButtons(TextBox textBox)
  {
    this();
    _textBox = textBox;
  }

  /**
   * Constructs a TextBox backed SpinnerButtons.
   * 
   * @param min
   *          the minimum legal value (inclusive)
   * @param max
   *          the maximum legal value (inclusive)
   */
  public SpinnerButtons(TextBox textBox, E min, E max)
  {
    this();
    _textBox = textBox;
    _min = min;
    _max = max;
  }

  private SpinnerButtons()
  {
    // The root panel holds exactly two buttons, up at index 0 and down at index 1; setEnabled
    // relies on that order.
    super(new VerticalPanel());
    setStyle(Style.SPINNER_BUTTONS);

    IconButton up = new IconButton(Icon.spinnerUp(), null, null);
    up.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        doUp();
      }
    });
    ((VerticalPanel) getCompositeRoot()).add(up);

    IconButton down = new IconButton(Icon.spinnerDown(), null, null);
    down.addActionListener(new ActionListener()
    {
      public void onActionPerformed(ActionEvent e)
      {
        doDown();
      }
    });
    ((VerticalPanel) getCompositeRoot()).add(down);
  }

  /**
   * Set the minimum legal value. If the current value is less than min, the value will be reset to min.
   * 
   * @param min
   *          the new minimum (inclusive)
   */
  public void setMinimumValue(E min)
  {
    _min = min;

    // The current value is read as a long, so for a fractional E such as 2.5 the comparison uses
    // min truncated, e.g. 2.
    if (getValue() < min.longValue())
    {
      // setValue still checks _max, so if min lies above the current max this reset is silently
      // dropped.
      setValue(min.longValue());
    }
  }

  /**
   * Set the maximum legal value. If the current value is greater than max, the value will be reset to max.
   * 
   * @param max
   *          the new maximum (inclusive)
   */
  public void setMaximumValue(E max)
  {
    _max = max;

    if (getValue() > max.longValue())
    {
      setValue(max.longValue());
    }
  }

  private void doUp()
  {
    // Stepping from min or max is a no-op rather than a wrap, because setValue returns early when
    // out of range.
    setValue(getValue() + 1);
  }

  private void doDown()
  {
    setValue(getValue() - 1);
  }

  private long getValue()
  {
    // An empty box, unparsable text or a failed validation all read as 0, so the next click gives
    // 1 or -1.
    Number value = null;
    if (_hasValue != null)
    {
      try
      {
        value = _hasValue.getValue();
      }
      catch (ValidationException ve)
      {
        // do nothing
      }
    }
    else
    {
      String text = _textBox.getValue();
      if (text != null && text.trim().length() > 0)
      {
        ParsePosition pos = new ParsePosition(0);
        // Parsing stops at the first character the format rejects; for "12abc" this yields 12, and
        // for "abc" it yields null.
        value = (Number) getFormat().parseObject(text, pos);
      }
    }

    if (value == null)
    {
      return 0;
    }
    else
    {
      return value.longValue();
    }
  }

  private void setValue(Long value)
  {
    if (_min != null)
    {
      if (value < _min.longValue())
      {
        return;
      }
    }
    if (_max != null)
    {
      if (value > _max.longValue())
      {
        return;
      }
    }

    if (_hasValue != null)
    {
      // The value is converted to the Number type of the current value (or of min/max when that is
      // empty); with none of these known, a Long is passed.
      _hasValue.setValue(toValueType(value));
      ((Component) _hasValue).setAttribute(AriaAttribute.VALUENOW, value);

      if (_hasValue instanceof HasValueListeners)
      {
        ((HasValueListeners) _hasValue).fireValueChanged();
      }
    }
    else
    {
      // Text is written as a plain decimal with no grouping, so it may differ from how getFormat
      // would display it.
      _textBox.setValue(value + "");
      _textBox.setAttribute(AriaAttribute.VALUENOW, value);
      _textBox.fireValueChanged();
    }
  }

  @SuppressWarnings("unchecked")
  private E toValueType(long value)
  {
    Number sample = null;
    try
    {
      sample = _hasValue.getValue();
    }
    catch (ValidationException ve)
    {
      // do nothing
    }
    if (sample == null)
    {
      sample = _min != null ? _min : _max;
    }

    Number result = Long.valueOf(value);
    if (sample instanceof Integer)
    {
      result = Integer.valueOf((int) value);
    }
    else if (sample instanceof Short)
    {
      result = Short.valueOf((short) value);
    }
    else if (sample instanceof Byte)
    {
      result = Byte.valueOf((byte) value);
    }
    else if (sample instanceof Double)
    {
      result = Double.valueOf(value);
    }
    else if (sample instanceof Float)
    {
      result = Float.valueOf(value);
    }
    return (E) result;
  }

  private Format getFormat()
  {
    if (_format == null)
    {
      // Created lazily and cached, so the number format comes from whichever context is current at
      // the first parse.
      _format = Context.currentContext().getNumberFormat(10, 0);
    }

    return _format;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    VerticalPanel vp = (VerticalPanel) getCompositeRoot();

    ((IconButton) vp.getComponent(0)).setEnabled(enabled);
    ((IconButton) vp.getComponent(1)).setEnabled(enabled);
  }
}
