package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.ActionEvent;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

import java.util.Collection;

/**
 * {@code PopupLink} is a hyperlink button field editor that calls {@link #doPopup()} when clicked. It shows the display value of
 * its value, or its placeholder when the value is null or an empty collection.
 */
public abstract class PopupLink<T> extends HyperlinkButton implements FieldEditor<T>
{
  private T _value;
  private String _placeholder;

  protected PopupLink()
  {
    this(null);
  }

  protected PopupLink(Object placeholder)
  {
    setPlaceholder(placeholder);

    addActionListener(new ActionListener()
    {
      @Override
      public void onActionPerformed(ActionEvent e)
      {
        doPopup();
      }
    });
  }

  @SuppressWarnings("unchecked")
  @Override
  public void addValueListener(ValueListener l)
  {
    addListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void removeValueListener(ValueListener l)
  {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  /**
   * Sets the value of the PopupLink
   *
   * @param value the value of the PopupLink
   */
  @Override
  public void setValue(T value)
  {
    setValue(value, false);
  }

  public void setValue(T value, boolean fireValueChanged)
  {
    _value = value;
    // An empty collection counts as no value and shows the placeholder.
    if (_value == null || (value instanceof Collection && ((Collection<?>)value).isEmpty()))
    {
      setText(getPlaceholder());
    }
    else
    {
      setText(getDisplayValue(_value));
    }
    if (fireValueChanged)
    {
      fireValueChanged();
    }
  }

  /**
   * Returns the text shown for the value; by default its {@code toString()}.
   */
  protected String getDisplayValue(T value)
  {
    // Never called with null, because setValue shows the placeholder in that case.
    return value.toString();
  }

  @Override
  public T getValue() throws ValidationException
  {
    return _value;
  }

  @Override
  public Component getComponent()
  {
    return this;
  }

  @Override
  public void setRequired(boolean required)
  {
    set(Property.REQUIRED, Boolean.valueOf(required));
  }

  public boolean isRequired()
  {
    return getBoolean(Property.REQUIRED);
  }

  /**
   * Sets the placeholder used when the value is null, or when a collection value is empty. A {@code null} placeholder is replaced
   * by a default one.
   */
  @Override
  public void setPlaceholder(Object placeholder)
  {
    _placeholder = StringUtil.toString(placeholder);

    if (_placeholder == null)
    {
      _placeholder = UIMessages.SELECT.ellipsis().translate();
    }
    // The text is refreshed only when there is no value, so a set value keeps showing. With an
    // empty collection value, the old placeholder text stays until setValue is called again.
    if (_value == null)
    {
      setText(_placeholder);
    }
  }

  /**
   * Gets the placeholder
   */
  public String getPlaceholder()
  {
    return _placeholder;
  }

  protected abstract void doPopup();
}
