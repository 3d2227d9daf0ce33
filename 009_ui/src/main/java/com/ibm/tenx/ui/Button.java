package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.SortUtil;
import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.ActionListener;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.HasActionListeners;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.misc.Whitespace;

/**
 * Represents a button, supporting both a text label and an icon.
 */
public class Button extends Component implements HasActionListeners, Comparable<Button>, HasText,
    Draggable {

  private boolean _standard;
  private Object _value;

  public Button(Icon icon) {
    this(icon, (String) null);
  }

  public Button(Object text) {
    this(null, text);
  }

  public Button(Icon icon, Object text) {
    setCanReceiveFocus(true);
    setStyle(Style.BUTTON);
    // Subclasses also get their simple class name as a style.
    if (getClass() != Button.class) {
      addStyle(getClass().getSimpleName());
    }

    if (icon != null) {
      setIcon(icon);
    }
    if (text != null) {
      setText(StringUtil.toString(text));
    }
  }

  @Override
  protected ComponentType getType() {
    return ComponentType.BUTTON;
  }

  /**
   * @return The text of the button.
   */
  @Override
  public String getText() {
    return getString(Property.TEXT);
  }

  /**
   * Sets the text of the button. If the button value has not been set, the value will be set to the
   * passed text.
   */
  @Override
  public void setText(Object text) {
    set(Property.TEXT, StringUtil.toString(text));
    // Text becomes the button value only when no value has been set yet; later text changes leave
    // the value alone.
    if (getButtonValue() == null) {
      setButtonValue(text);
    }
  }

  /**
   * @return The icon used by the button.
   */
  public Icon getIcon() {
    return (Icon) get(Property.ICON);
  }

  /**
   * Sets the icon used by the button.
   *
   * @param icon the icon.
   */
  public void setIcon(Icon icon) {
    set(Property.ICON, icon);
    // Keeps the icon style in step with whether an icon is present; passing null removes it.
    if (icon == null) {
      removeStyle(Style.WITH_ICON);
    } else {
      addStyle(Style.WITH_ICON);
    }
  }

  /**
   * Sets the alternate icon used by the button.
   *
   * @param icon the icon.
   */
  public void setAlternateIcon(Icon icon) {
    set(Property.ALTERNATE_ICON, icon);
  }

  /**
   * @return The alternate icon used by the button.
   */
  public Icon getAlternateIcon() {
    return (Icon) get(Property.ALTERNATE_ICON);
  }

  /**
   * Adds an action listener to the button.
   *
   * @param l the action listener.
   */
  @Override
  public void addActionListener(ActionListener l) {
    addListener(EventType.ACTION_PERFORMED, l);
  }

  /**
   * Removes an action listener from the button.
   *
   * @param l the action listener.
   */
  @Override
  public void removeActionListener(ActionListener l) {
    removeListener(EventType.ACTION_PERFORMED, l);
  }

  /**
   * @exclude
   */
  @Override
  public void fireEvent(ComponentEvent e) {
    switch (e.getType()) {
      case ACTION_PERFORMED:
        // Action events are sent to the action listeners; every other event goes to the
        // superclass.
        fireActionPerformed();
        break;

      default:
        super.fireEvent(e);
    }
  }

  /**
   * @exclude
   */
  @Override
  public int compareTo(Button that) {
    // A null comparand or null text compares as equal, so text-less buttons keep their relative
    // order in a stable sort.
    if (that == null || getText() == null || that.getText() == null) {
      return 0;
    }

    return SortUtil.compare(getText(), that.getText());
  }

  /**
   * Specifies whether the button should be considered a primary button.
   *
   * @param primary {@code true} if this button is a primary button; {@code false} if it should not
   * be styled as such.
   */
  public void setPrimary(boolean primary) {
    if (primary) {
      addStyle(Style.PRIMARY);
    } else {
      removeStyle(Style.PRIMARY);
    }
  }

  /**
   * Specifies whether the button should be considered special.
   *
   * @param special {@code true} if the button should be considered special; {@code false} if it
   * should not be so styled.
   */
  public void setSpecial(boolean special) {
    if (special) {
      addStyle(Style.SPECIAL);
    } else {
      removeStyle(Style.SPECIAL);
    }
  }

  /**
   * Specifies whether the button should be considered a standard button.
   */
  public void setStandard(boolean standard) {
    // The flag is kept as a field because isStandard reads it instead of checking for the style.
    _standard = standard;
    if (standard) {
      addStyle(Style.STANDARD);
    } else {
      removeStyle(Style.STANDARD);
    }
  }

  /**
   * @return {@code true} if the button is a standard button, {@code false} otherwise.
   */
  public boolean isStandard() {
    return _standard;
  }

  /**
   * Determines if the button text should wrap.
   *
   * @param wordWrap {@code true} if the text should wrap within the respective div.
   */
  public void setWordWrap(boolean wordWrap) {
    // Exactly one of the WRAP and NO_WRAP styles is present after each call.
    if (wordWrap) {
      removeStyle(Style.NO_WRAP);
      addStyle(Style.WRAP);
    } else {
      removeStyle(Style.WRAP);
      addStyle(Style.NO_WRAP);
    }
  }

  /**
   * Specifies how whitespace is handled in the button.
   *
   * @param whitespace how to handle whitespace.
   */
  public void setWhitespace(Whitespace whitespace) {
    set(Property.WHITE_SPACE, whitespace);
  }

  /**
   * @return how whitespace is handled in the button.
   */
  public Whitespace getWhitespace() {
    return (Whitespace) get(Property.WHITE_SPACE);
  }

  /**
   * Sets whether the button can be dragged.
   *
   * @param draggable whether the button can be dragged.
   */
  @Override
  public void setDraggable(boolean draggable) {
    set(Property.DRAGGABLE, draggable);
  }

  /**
   * @return whether the button is draggable.
   */
  @Override
  public boolean isDraggable() {
    return getBoolean(Property.DRAGGABLE);
  }

  @Override
  public void addDragListener(DragListener l) {
    // One listener is registered for both drag start and drag stop events.
    addListener(EventType.DRAG_STARTED, l);
    addListener(EventType.DRAG_STOPPED, l);
  }

  @Override
  public void removeDragListener(DragListener l) {
    removeListener(EventType.DRAG_STARTED, l);
    removeListener(EventType.DRAG_STOPPED, l);
  }

  /**
   * Sets whether the button is a default button.
   *
   * @param defalt whether the button is a default button.
   */
  public void setDefault(boolean defalt) {
    set(Property.DEFAULT, defalt);
  }

  /**
   * @return {@code true} if the button is a default button.
   */
  public boolean isDefault() {
    return getBoolean(Property.DEFAULT);
  }

  /**
   * Sets the button's value.
   *
   * @param value the button's value.
   */
  public void setButtonValue(Object value) {
    set(Property.VALUE, StringUtil.toString(value));
    // The raw object is kept for getButtonValue; the stored property holds only its string form.
    _value = value;
  }

  /**
   * @return the button's value.
   */
  public Object getButtonValue() {
    return _value;
  }

  /**
   * Sets the text that displays under the drag component during a drag.
   */
  @Override
  public void setDragText(Object text) {
    set(Property.DRAG_TEXT, StringUtil.toString(text));
  }
}
