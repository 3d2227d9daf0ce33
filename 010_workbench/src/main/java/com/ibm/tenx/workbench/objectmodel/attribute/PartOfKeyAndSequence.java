/*
 * Mutable pair recording whether an attribute belongs to the key and its position within a
 * multipart key; toString gives, for example, "true, 2".
 */
package com.ibm.tenx.workbench.objectmodel.attribute;

class PartOfKeyAndSequence
{
  private boolean _partOfKey;
  private Integer _sequence;

  PartOfKeyAndSequence(boolean partOfKey, Integer sequence)
  {
    _partOfKey = partOfKey;
    _sequence = sequence;
  }

  boolean isPartOfKey()
  {
    return _partOfKey;
  }

  void setPartOfKey(boolean partOfKey)
  {
    _partOfKey = partOfKey;
  }

  Integer getSequence()
  {
    return _sequence;
  }

  void setSequence(Integer sequence)
  {
    _sequence = sequence;
  }

  @Override
  public String toString()
  {
    return _partOfKey + ", " + _sequence;
  }
}
