/*
 * Mutable pair holding the flag for showing nothing when null and the text to show otherwise;
 * toString joins them, so (false, "N/A") prints "false: N/A".
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

class ShowNullText
{
  private boolean _showBlankForNull;
  private String _nullText;

  ShowNullText(boolean showBlankForNull, String nullText)
  {
    _showBlankForNull = showBlankForNull;
    _nullText = nullText;
  }

  boolean getShowBlankForNull()
  {
    return _showBlankForNull;
  }

  void setShowBlankForNull(boolean showBlankForNull)
  {
    _showBlankForNull = showBlankForNull;
  }

  String getNullText()
  {
    return _nullText;
  }

  void setNullText(String nullText)
  {
    _nullText = nullText;
  }

  @Override
  public String toString()
  {
    return _showBlankForNull + ": " + _nullText;
  }
}
