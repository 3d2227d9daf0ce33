package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.form.field.AbstractFieldEditor;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.Whitespace;

/**
 * Component for representing a boolean value. Typically represented by a box with a check in it
 * when the value is "on" and an empty box if the value is "off".
 * 
 */
public class CheckBox extends AbstractFieldEditor<Boolean> implements HasText, Draggable
{
  /**
   * Starts as CHECK_BOX; getType still falls back to CHECK_BOX if this is ever null.
   */
  private ComponentType _type = ComponentType.CHECK_BOX;

  /**
   * Creates a check box widget with no text that starts off in the "off" position.
   */
  public CheckBox()
  {
    // The cast selects the Object overload, so the text is null and the value is false.
    this((String) null, false);
  }

  /**
   * Creates a check box with no text and with its initial value set to the provided boolean.
   * 
   * @param value
   *          The starting value for the check box
   */
  public CheckBox(boolean value)
  {
    // The cast keeps this call from being ambiguous and selects the (Object, boolean) constructor.
    this((String) null, value);
  }

  /**
   * Creates a check box with a text or restricted HTML label that starts off in the "off" position.
   * 
   * @param text
   *          The text or restricted HTML to use for the check box
   */
  public CheckBox(Object text)
  {
    this(text, false);
  }

  /**
   * Creates a check box with a text or restricted HTML label and the initial value specified by the
   * boolean provided
   * 
   * @param text
   *          The text or restricted HTML to use for the check box
   * @param value
   *          The starting value for the check box
   */

  public CheckBox(Object text, boolean value)
  {
    // true is passed straight to the AbstractFieldEditor constructor; its meaning is defined
    // there.
    super(true);
    // A Boolean passed as text, for example new CheckBox(Boolean.TRUE), becomes the value and
    // leaves the label empty.
    if (text instanceof Boolean)
    {
      value = (Boolean) text;
      text = null;
    }
    this.setStyle(CheckBox.class.getSimpleName());
    // Subclasses also get their own simple class name as a style, so they can be styled separately
    // from the base CheckBox.
    if (this.getClass() != CheckBox.class)
    {
      this.addStyle(this.getClass().getSimpleName());
    }
    setText(text);
    // setText already stores LABEL, so this second assignment has the same result.
    this.set(Property.LABEL, text);
    setValue(value);
  }

  @Override
  protected ComponentType getType()
  {
    if (_type == null)
    {
      return ComponentType.CHECK_BOX;
    }
    return _type;
  }

  @Override
  public void setValue(Boolean value)
  {
    // Null is stored as false, so the check box never holds a null value.
    if (value == null)
    {
      value = false;
    }
    super.setValue(value);
  }

  /**
   * {@inheritDoc} null values are converted to false
   */
  @Override
  public Boolean getValue()
  {
    Boolean value = null;
    try
    {
      // A ValidationException from the base class is rethrown unchecked, because this override
      // declares no checked exception.
      value = super.getValue();
    }
    catch (ValidationException e)
    {
      throw new BaseRuntimeException(e);
    }
    // Null is still reported as false, covering any value that bypassed setValue.
    if (value == null)
    {
      value = false;
    }
    return value;
  }

  /**
   * TEXT holds the string form of the label, while LABEL keeps the original object, which may be
   * restricted HTML.
   */
  @Override
  public void setText(Object text)
  {
    set(Property.TEXT, StringUtil.toString(text));
    set(Property.LABEL, text);
  }

  /**
   * Set an alternative text for the off (false) state.
   * 
   * @param text
   *          The text for the "off" state
   */
  public void setOffText(Object text)
  {
    set(Property.ALTERNATIVE_TEXT, StringUtil.toString(text));
  }

  public String getOffText()
  {
    return getString(Property.ALTERNATIVE_TEXT);
  }

  @Override
  public String getText()
  {
    return getString(Property.TEXT);
  }

  @Override
  public void setDraggable(boolean draggable)
  {
    set(Property.DRAGGABLE, draggable);
  }

  @Override
  public boolean isDraggable()
  {
    return getBoolean(Property.DRAGGABLE);
  }

  @Override
  public void addDragListener(DragListener l)
  {
    addListener(EventType.DRAG_STARTED, l);
    addListener(EventType.DRAG_STOPPED, l);
  }

  @Override
  public void removeDragListener(DragListener l)
  {
    removeListener(EventType.DRAG_STARTED, l);
    removeListener(EventType.DRAG_STOPPED, l);
  }

  /**
   * Sets the form element name of the CheckBox, if used in a form.
   * 
   * @param name
   *          The form element name
   */
  @Override
  public void setName(String name)
  {
    set(Property.NAME, name);
  }

  /**
   * @return The form element name of the CheckBox.
   */
  @Override
  public String getName()
  {
    return getString(Property.NAME);
  }

  /**
   * true maps to NORMAL white space and false to NO_WRAP.
   */
  public void setWordWrap(boolean wordWrap)
  {
    if (wordWrap)
    {
      setWhitespace(Whitespace.NORMAL);
    }
    else
    {
      setWhitespace(Whitespace.NO_WRAP);
    }
  }

  /**
   * Sets the white-space CSS style for white space handling within the check box
   */
  public void setWhitespace(Whitespace whitespace)
  {
    set(Property.WHITE_SPACE, whitespace);
  }

  /**
   * @return The CSS style white-space value
   */
  public Whitespace getWhitespace()
  {
    return (Whitespace) get(Property.WHITE_SPACE);
  }
  
  @Override
  public void setDragText(Object dragText)
  {
    set(Property.DRAG_TEXT, StringUtil.toString(dragText));
  }
}
