/*
 * A selectable option that carries a value of type E and belongs to a RadioButtonGroup, which
 * tracks the chosen value across its buttons. The constructor joins the group, and the group
 * immediately sets this button's selected flag by comparing the button's value with the group's
 * current value. Display text lives in a separate Label, which is stored as the component property
 * and created the first time setText runs. When a VALUE_CHANGED event arrives, the button pushes
 * its own value into the group, which reselects every button, and then fires its own value change.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.event.DragListener;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.Field;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.Direction;
import com.ibm.tenx.ui.misc.Draggable;
import com.ibm.tenx.ui.misc.Extent;
import com.ibm.tenx.ui.misc.HasText;
import com.ibm.tenx.ui.page.Page;

/**
 * A RadioButton component
 * 
 */
public class RadioButton<E> extends Component implements FieldEditor<E>, HasValueListeners, HasText, Draggable
{
  /**
   * Assigned only through the private setGroup, so in practice it is fixed by the constructor.
   */
  private RadioButtonGroup<E> _group;
  /**
   * Stays null until setText runs, and the label sizing methods and getText dereference it without
   * a check.
   */
  private Label _label;
  private E _value;

  public RadioButton(RadioButtonGroup<E> group, E value)
  {
    this(group, value, null);
  }

  public RadioButton(RadioButtonGroup<E> group, E value, Object text)
  {
    // Must be set before setGroup, because the group's addButton reads getValue() to decide
    // whether this button starts selected.
    _value = value;
    
    setStyle(Style.RADIO_BUTTON);
    setCanReceiveFocus(true);
    setGroup(group);

    setTextDirection(Page.currentPage().getDefaultTextDirection());
    setTextPosition(Direction.EAST);

    // With no explicit text, the value's string form is shown; when the value is also null, the
    // field default placeholder is used instead.
    if (text == null)
    {
      if (value == null)
      {
        text = Field.getDefaultPlaceholder();
      }
      else
      {
        text = StringUtil.toString(value);
      }
    }
    
    // The fallback placeholder may itself be null, in which case no label is created.
    if (text != null)
    {
      setText(StringUtil.toString(text));
    }
    
    // Set this together with the internal Component to support different modes of displaying them
    set(Property.LABEL, text);
    
    // A page-wide style default can switch every radio button to the text-only look.
    if (Page.currentPage().getStyleDefaults().isTextOnlyRadioButtons())
    {
      addStyle(Style.TEXT_ONLY);
    }
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.RADIO_BUTTON;
  }

  @Override
  public void setValue(E value)
  {
    _value = value;
  }

  @Override
  public E getValue()
  {
    return _value;
  }

  @Override
  public Component getComponent()
  {
    return this;
  }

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

  @Override
  public void setRequired(boolean required)
  {
    set(Property.REQUIRED, required);
  }

  public boolean isRequired()
  {
    return getBoolean(Property.REQUIRED);
  }

  @Override
  public void setPlaceholder(Object placeholder)
  {
    set(Property.PLACEHOLDER, StringUtil.toString(placeholder, true, false, false));
  }

  public String getPlaceholder()
  {
    return getString(Property.PLACEHOLDER);
  }

  /**
   * The old direction's style class is swapped for the new one, so at most one direction style is
   * present; passing the current position changes nothing.
   */
  public void setTextPosition(Direction textPosition)
  {
    Direction currentTextPosition = getTextPosition();

    if (textPosition != currentTextPosition)
    {
      set(Property.TEXT_LOCATION, textPosition);
      if (currentTextPosition != null)
      {
        removeStyle(currentTextPosition.name());
      }
      addStyle(textPosition.name());
    }
  }

  public Direction getTextPosition()
  {
    return (Direction)get(Property.TEXT_LOCATION);
  }

  /**
   * A different previous group gives up this button first. _group must be assigned before
   * addButton, because addButton rejects any button whose getGroup() is not that group. The shared
   * group name becomes GROUP_NAME, which ties the buttons together as one radio set.
   */
  private void setGroup(RadioButtonGroup<E> group)
  {
    if (_group != null && _group != group)
    {
      _group.removeButton(this);
    }

    _group = group;
    set(Property.GROUP_NAME, group.getName());
    _group.addButton(this);
  }

  public RadioButtonGroup<E> getGroup()
  {
    return _group;
  }

  public boolean isSelected()
  {
    return getBoolean(Property.VALUE);
  }

  public void setSelected(boolean selected)
  {
    set(Property.VALUE, selected);
  }

  @Override
  public void setText(Object text)
  {
    // The label is created once and registered as the child component; later calls only change its
    // text.
    if (_label == null)
    {
      _label = new Label();

      set(Property.COMPONENT, _label);
    }

    _label.setText(text);
  }

  public void setLabelWidth(int width)
  {
    setLabelWidth(new Extent(width));
  }

  public void setLabelWidth(Extent width)
  {
    _label.setWidth(width);
  }

  public void setLabelWordWrap(boolean wordWrap)
  {
    _label.setWordWrap(wordWrap);
  }

  public void setLabelMinWidth(int minWidth)
  {
    setLabelMinWidth(new Extent(minWidth));
  }

  public void setLabelMinWidth(Extent minWidth)
  {
    _label.setMinWidth(minWidth);
  }

  public Label getLabelComponent()
  {
    return _label;
  }

  @Override
  public String getText()
  {
    return _label.getText();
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

  @Override
  public void setName(String name)
  {
    super.setName(name);
  }

  @Override
  public String getName()
  {
    return super.getName();
  }
  
  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // The separate label does not follow the component's enabled state on its own, so the disabled
    // style is mirrored onto it.
    if (_label != null)
    {
      if (enabled)
      {
        _label.removeStyle(Style.DISABLED);
      }
      else
      {
        _label.addStyle(Style.DISABLED);
      }
    }
  }
  
  @Override
  public void fireEvent(ComponentEvent e)
  {
    switch (e.getType())
    {
      case VALUE_CHANGED:
        // The group's value is updated first, so that listeners reached by fireValueChanged
        // already see the newly selected value.
        _group.setValue(getValue());
        fireValueChanged();
        break;
      default:
        super.fireEvent(e);
        break;
    }
  }
  
  @Override
  public void setDragText(Object text)
  {
    set(Property.DRAG_TEXT, StringUtil.toString(text));
  }
}
