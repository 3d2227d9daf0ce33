package com.ibm.tenx.ui.misc;

import com.ibm.tenx.core.exception.ValidationException;

import java.io.Serializable;

/**
 * {@link Component}s that accept a value of type T.
 */
public interface HasValue<T> extends Serializable {
  /**
   * Sets the value.
   * 
   * @param value
   */
  void setValue(T value);

  /**
   * Gets the value.
   * 
   * @return the value
   * @throws ValidationException
   */
  T getValue() throws ValidationException;
}
