/*
 * Maps each white-space option to a CSS white-space keyword, which toValue wraps in a StringValue.
 * The keywords differ from the constant names; for example, NO_WRAP sends "nowrap".
 */
package com.ibm.tenx.ui.misc;

import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Specifies how white space is handled in a component.
 */
public enum Whitespace implements ComponentProperty {

  INHERIT("inherit"),

  INITIAL("initial"),

  NO_WRAP("nowrap"),

  NORMAL("normal"),

  PRE("pre"),

  PRE_LINE("pre-line"),

  PRE_WRAP("pre-wrap");

  private String _value;

  Whitespace(String value) {
    _value = value;
  }

  public Value toValue() {
    return new StringValue(_value);
  }
}
