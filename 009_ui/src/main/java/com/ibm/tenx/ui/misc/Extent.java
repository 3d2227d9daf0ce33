package com.ibm.tenx.ui.misc;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.ComponentProperty;
import com.ibm.tenx.ui.gwt.shared.value.StringValue;
import com.ibm.tenx.ui.gwt.shared.value.Value;

/**
 * Represents a length measurement (width or height).
 */
public class Extent implements ComponentProperty {
  /**
   * Elastically fills the available space, such as a flow layout.
   */
  public static final Extent AUTO = new Extent(0, ExtentType.AUTO);

  /**
   * Fill the full extent.
   */
  public static final Extent FULL = new Extent(100, ExtentType.PERCENT);

  /**
   * One percent.
   */
  public static final Extent PCT1 = new Extent(1, ExtentType.PERCENT);

  /**
   * Twenty-five percent.
   */
  public static final Extent PCT25 = new Extent(25, ExtentType.PERCENT);

  /**
   * Thirty-three percent.
   */
  public static final Extent PCT33 = new Extent(33, ExtentType.PERCENT);

  /**
   * Forty-nine percent.
   */
  public static final Extent PCT49 = new Extent(49, ExtentType.PERCENT);

  /**
   * Fifty percent.
   */
  public static final Extent PCT50 = new Extent(50, ExtentType.PERCENT);

  /**
   * Fifty-one percent.
   */
  public static final Extent PCT51 = new Extent(51, ExtentType.PERCENT);

  /**
   * Sixty-six percent.
   */
  public static final Extent PCT66 = new Extent(66, ExtentType.PERCENT);

  /**
   * Sixty-seven percent.
   */
  public static final Extent PCT67 = new Extent(67, ExtentType.PERCENT);

  /**
   * Seventy-five percent.
   */
  public static final Extent PCT75 = new Extent(75, ExtentType.PERCENT);

  /**
   * Ninety-nine percent.
   */
  public static final Extent PCT99 = new Extent(99, ExtentType.PERCENT);

  /**
   * Not final, but nothing in this class changes it after construction, so equals and hashCode
   * stay stable.
   */
  private int _value;
  private ExtentType _type;

  /**
   * Creates an extent of the specified amount in pixels.
   * 
   * @param value
   */
  public Extent(int value) {
    // A bare number always means pixels; use pct() or the two-argument form for percentages.
    this(value, ExtentType.PIXELS);
  }

  /**
   * Creates an extent of the specified amount and type.
   * 
   * @param value
   * @param type
   */
  public Extent(int value, ExtentType type) {
    _value = value;
    _type = type;
  }

  /**
   * Gets the extent value.
   * 
   * @return the value
   */
  public int getValue() {
    return _value;
  }

  /**
   * Gets the extent type.
   * 
   * @return the type
   */
  public ExtentType getType() {
    return _type;
  }

  /**
   * Creates a percent extent of the specified amount.
   * 
   * @param pct
   * @return the new instance
   */
  public static Extent pct(int pct) {
    return new Extent(pct, ExtentType.PERCENT);
  }

  @Override
  public Value toValue() {
    return new StringValue(toString());
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }

    if (this == obj) {
      return true;
    }

    // Exact class match, so a subclass with the same value and type is not equal.
    if (getClass() != obj.getClass()) {
      return false;
    }

    Extent extent = (Extent) obj;

    return getValue() == extent.getValue() && getType() == extent.getType();
  }

  @Override
  public int hashCode() {
    // XOR of value and type hash; equal extents always give equal hashes, as equals requires.
    return getValue() ^ getType().hashCode();
  }

  @Override
  public String toString() {
    // Output is the CSS length string, e.g. 50 PERCENT gives "50%", 12 PIXELS gives "12px".
    StringBuffer sb = new StringBuffer();

    switch (_type) {
      case AUTO:
        // The value is ignored for AUTO, so any AUTO extent prints "auto".
        sb.append("auto");
        break;
      case PERCENT:
        sb.append(_value);
        sb.append("%");
        break;
      case PIXELS:
        sb.append(_value);
        sb.append("px");
        break;
      default:
        // Reached only if ExtentType gains a constant this switch does not handle.
        throw new BaseRuntimeException();
    }

    return sb.toString();
  }

}
