/*
 * Mutable pair recording whether a placeholder is shown and its text, which may be null; toString
 * joins both, so (true, "Name") prints "true: Name".
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

class ShowPlaceholder
{
  private boolean _showPlaceholder;
  private String _placeholder;

  ShowPlaceholder(boolean showPlaceholder, String placeholder)
  {
    _showPlaceholder = showPlaceholder;
    _placeholder = placeholder;
  }

  boolean getShowPlaceholder()
  {
    return _showPlaceholder;
  }

  void setShowPlaceholder(boolean showPlaceholder)
  {
    _showPlaceholder = showPlaceholder;
  }

  String getPlaceholder()
  {
    return _placeholder;
  }

  void setPlaceholder(String placeholder)
  {
    _placeholder = placeholder;
  }

  @Override
  public String toString()
  {
    return _showPlaceholder + ": " + _placeholder;
  }
}
