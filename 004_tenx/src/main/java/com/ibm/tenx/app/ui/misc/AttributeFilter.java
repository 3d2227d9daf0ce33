package com.ibm.tenx.app.ui.misc;

import com.ibm.tenx.core.exception.ValidationException;
import com.ibm.tenx.db.metadata.Attribute;

import java.io.Serializable;

/**
 * Decides which attributes are offered for selection and validates the one chosen.
 */
public interface AttributeFilter extends Serializable
{
  /**
   * Ignore or not the display of this attribute
   * 
   * @return boolean
   */
  public boolean isValidToDisplay(Attribute attribute);

  /**
   * Determines whether the attribute provided is valid and a validation error
   * can be thrown. This can be used to due place specific validation. Both
   * isValidToDisplay and validate can be used, or just one alone.
   * 
   * @param attribute
   *          - of the filed
   * @throws ValidationException
   *           Iff the value is not valid
   */
  public void validate(Attribute attribute) throws ValidationException;

  /**
   * Returns the filter to use for the sub-attributes of the given attribute, for example when a
   * tree node is expanded.
   */
  public AttributeFilter getFilter(Attribute attribute);
}
