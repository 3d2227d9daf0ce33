/*
 * Arranges radio buttons inside a root container chosen by layout: a Grid for the two grid orders,
 * or a FlowPanel otherwise. The panel handles only layout, accessibility role and enabled state,
 * while selection belongs to RadioButtonGroup. The button list is rebuilt from the root's children
 * on every query, skipping any child that is not a radio button. A stored text position is applied
 * to all current buttons and to any added afterwards.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.misc.Direction;
import com.ibm.tenx.ui.misc.Orientation;

import java.util.ArrayList;
import java.util.List;

/**
 * A panel for arranging {@link RadioButton} components
 * 
 */
public class RadioButtonPanel extends Composite
{
  /**
   * When null, buttons added later keep their own text position.
   */
  private Direction _textPosition;

  public enum RadioButtonLayout
  {
    VERTICAL,
    HORIZONTAL,
    ACROSS_THEN_DOWN,
    DOWN_THEN_ACROSS,
    FLOW;
  }

  public RadioButtonPanel()
  {
    this(RadioButtonLayout.VERTICAL, null);
  }

  public RadioButtonPanel(Object label)
  {
    this(RadioButtonLayout.VERTICAL, label);
  }

  public RadioButtonPanel(Orientation orientation)
  {
    this(orientation, null);
  }

  public RadioButtonPanel(RadioButtonLayout layout)
  {
    this(layout, null);
  }

  public RadioButtonPanel(Orientation orientation, Object label)
  {
    // Any orientation other than VERTICAL, including null, maps to the horizontal layout.
    this(orientation == Orientation.VERTICAL ? RadioButtonLayout.VERTICAL : RadioButtonLayout.HORIZONTAL, label);
  }

  public RadioButtonPanel(RadioButtonLayout layout, Object label)
  {
    // The default size of 3 matters only for the grid layouts; the flow layouts ignore it.
    this(layout, label, 3);
  }

  public RadioButtonPanel(RadioButtonLayout layout, Object label, int size)
  {
    // The root has to exist before the superclass constructor runs, which is why a static factory
    // builds it.
    super(createCompositeRoot(layout, size));

    addStyle(Style.RADIO_BUTTON_GROUP);

    setRole(AriaRole.RADIOGROUP);
    
    setAttribute(AriaAttribute.LABEL, this.getClass().getSimpleName());
    
    // HORIZONTAL, VERTICAL and FLOW all use the same FlowPanel, so this style class is what tells
    // them apart.
    addStyle(layout.name());

    if (label != null)
    {
      setLabel(label);
    }
  }

  private static Component createCompositeRoot(RadioButtonLayout layout, int size)
  {
    Component root = null;
    switch (layout)
    {
      case ACROSS_THEN_DOWN:
        root = new Grid(size, Grid.Orientation.ACROSS_THEN_DOWN);
        break;
      case DOWN_THEN_ACROSS:
        root = new Grid(size, Grid.Orientation.DOWN_THEN_ACROSS);
        break;
      case FLOW:
      case HORIZONTAL:
      case VERTICAL:
        root = new FlowPanel();
        break;
      default:
        throw new BaseRuntimeException();
    }

    return root;
  }

  public void add(RadioButton<?> rb)
  {
    // Only a text position set on the panel overrides the one the button already has.
    if (_textPosition != null)
    {
      rb.setTextPosition(_textPosition);
    }
    ((Panel)getCompositeRoot()).add(rb);
  }

  public void remove(RadioButton<?> rb)
  {
    ((Panel)getCompositeRoot()).remove(rb);
  }

  @Override
  public void removeAll()
  {
    ((Panel)getCompositeRoot()).removeAll();
  }

  /**
   * A new list is built on each call, so indexes count radio buttons only, not other children.
   */
  public List<RadioButton<?>> getRadioButtons()
  {
    List<RadioButton<?>> radioButtons = new ArrayList<RadioButton<?>>();

    for (Component c : ((Panel)getCompositeRoot()).getComponents())
    {
      if (c instanceof RadioButton<?>)
      {
        radioButtons.add((RadioButton<?>)c);
      }
    }

    return radioButtons;
  }

  public RadioButton<?> getRadioButton(int index)
  {
    // An index outside the radio button count throws IndexOutOfBoundsException from the list.
    return getRadioButtons().get(index);
  }

  @Override
  public void setLabel(Object label)
  {
    // The radiogroup role is reapplied before the label is set.
    setRole(AriaRole.RADIOGROUP);
    super.setLabel(label);
  }
  
  public void setEnabled(int index, boolean enabled)
  {
    getRadioButton(index).setEnabled(enabled);
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    // Each button is disabled or enabled individually, so their labels get the disabled style, and
    // then the panel itself is updated.
    for (RadioButton<?> rb : getRadioButtons())
    {
      rb.setEnabled(enabled);
    }
    
    super.setEnabled(enabled);
  }

  public void setTextPosition(Direction textPosition)
  {
    // The position is kept for later add calls as well as applied to the buttons already present.
    _textPosition = textPosition;
    for (RadioButton<?> rb : getRadioButtons())
    {
      rb.setTextPosition(textPosition);
    }
  }

  public Direction getTextPosition()
  {
    return _textPosition;
  }
}
