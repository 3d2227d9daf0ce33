/*
 * Mutable pair of numeric precision and scale, either of which may be null; toString joins them as
 * they are, so (10, null) prints "10, null".
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

class PrecisionAndScale
{
  private Integer _precision;
  private Integer _scale;

  PrecisionAndScale(Integer precision, Integer scale)
  {
    _precision = precision;
    _scale = scale;
  }

  Integer getPrecision()
  {
    return _precision;
  }

  void setPrecision(Integer precision)
  {
    _precision = precision;
  }

  Integer getScale()
  {
    return _scale;
  }

  void setScale(Integer scale)
  {
    _scale = scale;
  }

  @Override
  public String toString()
  {
    return _precision + ", " + _scale;
  }
}
