package com.ibm.tenx.ui.gwt.client;

/**
 * Four edge offsets in pixels, given in CSS order: top, right, bottom, left.
 */
class Position
{
  private int _top;
  private int _right;
  private int _bottom;
  private int _left;

  Position(int top, int right, int bottom, int left)
  {
    _top = top;
    _right = right;
    _bottom = bottom;
    _left = left;
  }

  int getTop()
  {
    return _top;
  }

  int getRight()
  {
    return _right;
  }

  int getBottom()
  {
    return _bottom;
  }

  int getLeft()
  {
    return _left;
  }
}
