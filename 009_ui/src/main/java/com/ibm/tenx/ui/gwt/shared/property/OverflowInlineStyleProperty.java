/*
 * Inline style property that takes its CSS name from an OverflowType; the no-argument form uses
 * plain "overflow".
 */
package com.ibm.tenx.ui.gwt.shared.property;

class OverflowInlineStyleProperty extends Property implements InlineStyleProperty
{
  public enum OverflowType
  {
    /**
     * Each constant stores its CSS spelling; toString returns it, and the constructor below uses
     * it as the property name.
     */
    OVERFLOW("overflow"), OVERFLOW_X("overflow-x"), OVERFLOW_Y("overflow-y");

    private final String _value;

    private OverflowType(String value)
    {
      _value = value;
    }

    @Override
    public String toString()
    {
      return _value;
    }
  }

  OverflowInlineStyleProperty()
  {
    this(OverflowInlineStyleProperty.OverflowType.OVERFLOW);
  }

  OverflowInlineStyleProperty(OverflowInlineStyleProperty.OverflowType overflowType)
  {
    super(overflowType.toString());
  }
}
