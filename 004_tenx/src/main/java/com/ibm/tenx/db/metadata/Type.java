package com.ibm.tenx.db.metadata;

import java.io.Serializable;

/**
 * Data type.
 */
public interface Type
  extends Serializable
{
  /**
   * @return Unique string used to identify this type.
   */
  public String getId();

  /**
   * @return Name of Java class associated with this type.
   */
  public String getClassName();

  /**
   * @return Type name.
   */
  public String getName();

  /**
   * @return Java class associated with this type.
   */
  public Class<?> getJavaClass();

  /**
   * @param object Value to convert.
   * @return Value converted to this type.
   */
  public Object toValue(Object object);

  /**
   * @return <code>true</code> if this type is numeric.
   */
  public boolean isNumeric();
}
