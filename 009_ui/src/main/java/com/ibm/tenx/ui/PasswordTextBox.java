package com.ibm.tenx.ui;

import com.ibm.tenx.core.util.StringUtil;
import com.ibm.tenx.ui.gwt.shared.ComponentType;
import com.ibm.tenx.ui.gwt.shared.property.Property;

/**
 * {@code PasswordTextBox} is a single-line text component that hides the user input. Spaces in the
 * input are not trimmed.
 */
public class PasswordTextBox extends TextComponent
{
  /**
   * Trimming is turned off so that leading and trailing spaces stay part of the password.
   */
  public PasswordTextBox()
  {
    setStyle(Style.PASSWORD_TEXT_BOX);
    setTrimSpaces(false);
  }

  @Override
  protected ComponentType getType()
  {
    return ComponentType.PASSWORD_BOX;
  }

  @Override
  public Component getComponent()
  {
    return this;
  }

  @Override
  public void setDragText(Object text)
  {
    set(Property.DRAG_TEXT, StringUtil.toString(text));
  }
}
