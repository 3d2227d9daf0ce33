package com.ibm.tenx.ui;

import com.ibm.tenx.ui.event.HasValueChangedMode;
import com.ibm.tenx.ui.event.HasValueListeners;
import com.ibm.tenx.ui.event.ValueListener;
import com.ibm.tenx.ui.form.field.FieldEditor;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.EventType;
import com.ibm.tenx.ui.gwt.shared.event.ComponentEvent;
import com.ibm.tenx.ui.gwt.shared.property.Property;
import com.ibm.tenx.ui.misc.HasValue;
import com.ibm.tenx.ui.misc.ValueChangedMode;

/**
 * A component for editing code.
 */
public class CodeEditor extends Component implements FieldEditor<String>, HasValue<String>,
    HasValueListeners, HasValueChangedMode
{
  /**
   * Constructor. Creates a code editor with no initial value.
   */
  public CodeEditor()
  {
    // Null means the editor starts with no code.
    this(null);
  }

  /**
   * Constructor.
   * 
   * @param code
   *          the initial code of the code editor
   */
  public CodeEditor(String code)
  {
    setStyle(Style.CODE_EDITOR);
    setWidth(750);
    setHeight(550);
    // Scroll panels are turned off, and the editor's size defaults to 750 by 550 pixels.
    setRequiresScrollPanel(false);
    setValue(code);
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.CODE_EDITOR;
  }

  @Override
  public void setValue(String value)
  {
    set(Property.VALUE, value);
  }

  @Override
  public String getValue()
  {
    return getString(Property.VALUE);
  }

  @Override
  public void setValueChangedMode(ValueChangedMode valueChangedMode)
  {
    set(Property.VALUE_CHANGED_MODE, valueChangedMode);
  }

  @Override
  public ValueChangedMode getValueChangedMode()
  {
    ValueChangedMode mode = (ValueChangedMode) get(Property.VALUE_CHANGED_MODE);
    if (mode == null)
    {
      // With no mode set, changes are reported after a delay.
      mode = ValueChangedMode.AFTER_DELAY;
    }
    return mode;
  }

  @Override
  public void setValueChangedDelay(int valueChangedDelay)
  {
    // Negative delays are clamped to zero; for example, -50 is stored as 0.
    if (valueChangedDelay < 0)
    {
      valueChangedDelay = 0;
    }

    set(Property.VALUE_CHANGED_DELAY, valueChangedDelay);
  }

  @Override
  public int getValueChangedDelay()
  {
    Integer valueChangedDelay = (Integer) get(Property.VALUE_CHANGED_DELAY);
    if (valueChangedDelay == null)
    {
      // With no delay set, the default is 300.
      valueChangedDelay = 300;
    }
    return valueChangedDelay;
  }

  /**
   * Set whether or not the field can be modified.
   * 
   * @param readOnly
   *          true to make the field read only; false to make it editable
   */
  public void setReadOnly(boolean readOnly)
  {
    set(Property.READ_ONLY, readOnly);
  }

  /**
   * @return true if the field is marked read only; false otherwise
   */
  public boolean isReadOnly()
  {
    return getBoolean(Property.READ_ONLY);
  }

  /**
   * Has no effect.
   * 
   * @param length
   *          ignored
   */
  public void setLength(int length)
  {

  }

  @Override
  public void removeValueListener(ValueListener l)
  {
    removeListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void addValueListener(ValueListener l)
  {
    addListener(EventType.VALUE_CHANGED, l);
  }

  @Override
  public void fireEvent(ComponentEvent e)
  {
    // VALUE_CHANGED goes through fireValueChanged instead of the generic dispatch, while all other
    // events use the superclass path.
    if (e.getType() == EventType.VALUE_CHANGED)
    {
      fireValueChanged();
    }
    else
    {
      super.fireEvent(e);
    }
  }

  @Override
  public void setPlaceholder(Object placeholder)
  {
    set(Property.PLACEHOLDER, placeholder);
  }

  @Override
  public void setRequired(boolean required)
  {
    set(Property.REQUIRED, required);
  }

  @Override
  public Component getComponent()
  {
    // The editor is both the field editor and its own component.
    return this;
  }
}
