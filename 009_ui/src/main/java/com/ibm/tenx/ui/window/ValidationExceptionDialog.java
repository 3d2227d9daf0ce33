/*
 * Shows a ValidationException through ErrorDialog's exception constructor, adding no other
 * behaviour.
 */
package com.ibm.tenx.ui.window;

import com.ibm.tenx.core.exception.ValidationException;

public class ValidationExceptionDialog
    extends ErrorDialog
{
  public ValidationExceptionDialog(ValidationException e)
  {
    super(e);
  }
}
