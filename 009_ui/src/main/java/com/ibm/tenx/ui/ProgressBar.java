package com.ibm.tenx.ui;

import com.ibm.tenx.core.Context;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.HasValue;

import java.text.Format;

/**
 * {@code ProgressBar} is a visual component that indicates a percent completion between 0 and 100. It must be updated by the
 * application in order to reflect progress.
 */
public class ProgressBar extends Component implements HasText, HasValue<Integer>
{
  private boolean _textExplicitlySet;

  public ProgressBar()
  {
    setOptimizeUpdates(true);
    setStyle(ProgressBar.class.getSimpleName());
    // Subclasses also get their own simple class name as an extra style.
    if (getClass() != ProgressBar.class)
    {
      addStyle(getClass().getSimpleName());
    }
    setValue(0);
  }

  public void setAnimated(boolean animated)
  {
    if (animated)
    {
      addStyle(Style.ANIMATED);
    }
    else
    {
      removeStyle(Style.ANIMATED);
    }
  }

  /**
   * Sets the progress bar text. By default, the text shown on the progress bar is the percent complete. For example, 85%.
   * 
   * @param text the text to display
   */
  @Override
  public void setText(Object text)
  {
    set(Property.TEXT, StringUtil.toString(text));
    _textExplicitlySet = true;
  }

  @Override
  public String getText()
  {
    return getString(Property.TEXT);
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.PROGRESS_BAR;
  }

  /**
   * Sets the progress between 0 and 100. {@code null} is treated as 0 and values outside the range are clamped. Unless the text
   * was set explicitly, it is updated to the percentage.
   * 
   * @param value the value between 0 and 100
   */
  @Override
  public void setValue(Integer value)
  {
    // The value is clamped to 0..100, so for example 150 becomes 100 and -5 becomes 0.
    if (value == null)
    {
      value = 0;
    }
    else if (value < 0)
    {
      value = 0;
    }
    else if (value > 100)
    {
      value = 100;
    }

    set(Property.VALUE, value);
    if (!_textExplicitlySet)
    {
      Format format = Context.currentContext().getPercentFormat(0);
      // The value is scaled to a fraction for the percent format, so 85 becomes 0.85 and shows as
      // 85%.
      String text = format.format(value / 100.0d);
      setText(text);
      // The flag is reset because the setText call above set it to true.
      _textExplicitlySet = false;
    }
  }

  @Override
  public Integer getValue() throws ValidationException
  {
    return getInt(Property.VALUE);
  }
}
