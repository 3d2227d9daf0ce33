package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.ui.form.field.FieldEditorSupport;
import com.ibm.tenx.ui.form.field.FieldViewer;

/**
 * A check box field editor whose value is the string "true" when it is "on" and the string
 * "false" when it is "off".
 */
public class CheckBoxForStrings extends FieldEditorSupport<String> implements FieldViewer
{
  private CheckBox _cb;
  
  public CheckBoxForStrings ()
  {
    _cb = new CheckBox();
    setHasValueListeners(_cb);
  }
  
  @Override
  public void setValue(String value)
  {
    // Only a case-insensitive "true" turns the box on; null and any other string, such as "yes",
    // turn it off.
    if (value != null && value.equalsIgnoreCase("true"))
    {
      _cb.setValue(true);
    }
    else
    {
      _cb.setValue(false);
    }
  }

  @Override
  public String getValue() throws ValidationException
  {
    // CheckBox.getValue already turns null into false, so the check here is an extra guard; the
    // result is always "true" or "false".
    if (_cb.getValue() != null && _cb.getValue())
    {
      return "true";
    }
    
    return "false";
  }

  @Override
  public Component getComponent()
  {
    return _cb;
  }

  @Override
  public void setPlaceholder(Object placeholder)
  {
    _cb.setPlaceholder(placeholder);    
  }

  @Override
  public void setRequired(boolean required)
  {
    _cb.setRequired(required); 
  }

}
