/*
 * Lays out up to five components in a 3x3 grid. North sits in row 0 and south in row 2. West,
 * center and east take columns 0, 1 and 2 of row 1. Each region keeps its component in a field,
 * and setting a region first removes the component that held it. The add(Component, int) override
 * accepts region components and turns any other component into the center, so callers are steered
 * to the region setters.
 */
package com.ibm.tenx.ui;

import com.ibm.tenx.core.exception.BaseRuntimeException;
import com.ibm.tenx.ui.misc.HorizontalAlignment;
import com.ibm.tenx.ui.misc.VerticalAlignment;

public class BorderPanel extends Grid {

  private Component _north;
  private Component _south;
  private Component _east;
  private Component _west;
  private Component _center;

  public BorderPanel() {
    // Column and row indexes here match the first two CellLayoutData arguments used by the
    // setters; for example, row 2 is styled SOUTH and south is placed at row 2.
    setColumnStyle(0, Style.WEST);
    setColumnStyle(1, Style.CENTER);
    setColumnStyle(2, Style.EAST);

    setRowStyle(0, Style.NORTH);
    setRowStyle(1, Style.CENTER);
    setRowStyle(2, Style.SOUTH);
  }

  public void setNorth(Component north) {
    setNorth(north, HorizontalAlignment.CENTER);
  }

  public void setNorth(Component north, HorizontalAlignment horizontalAlignment) {
    // The old north component leaves the grid first. The field is assigned before adding so the
    // check in add(Component, int) matches the new component as a region component.
    removeNorth();
    _north = north;
    add(north, new CellLayoutData(0, 0, horizontalAlignment, VerticalAlignment.MIDDLE, 0, 3));
  }

  public Component getNorth() {
    return _north;
  }

  public void removeNorth() {
    // Does nothing when the region is empty.
    if (_north != null) {
      remove(_north);
      _north = null;
    }
  }

  public void setSouth(Component south) {
    setSouth(south, HorizontalAlignment.CENTER);
  }

  public void setSouth(Component south, HorizontalAlignment horizontalAlignment) {
    // Same order as setNorth: remove the old component, record the new one, then add it at row 2.
    removeSouth();
    _south = south;
    add(south, new CellLayoutData(2, 0, horizontalAlignment, VerticalAlignment.MIDDLE, 0, 3));
  }

  public Component getSouth() {
    return _south;
  }

  public void removeSouth() {
    if (_south != null) {
      remove(_south);
      _south = null;
    }
  }

  public void setEast(Component east) {
    setEast(east, VerticalAlignment.MIDDLE);
  }

  public void setEast(Component east, VerticalAlignment verticalAlignment) {
    setEast(east, HorizontalAlignment.CENTER, verticalAlignment);
  }

  public void setEast(Component east, HorizontalAlignment horizontalAlignment,
                      VerticalAlignment verticalAlignment) {
    // East goes in row 1, column 2; unlike north and south, it takes a vertical alignment.
    removeEast();
    _east = east;
    add(east, new CellLayoutData(1, 2, horizontalAlignment, verticalAlignment, 1, 1));
  }

  public Component getEast() {
    return _east;
  }

  public void removeEast() {
    if (_east != null) {
      remove(_east);
      _east = null;
    }
  }

  public void setWest(Component west) {
    setWest(west, VerticalAlignment.MIDDLE);
  }

  public void setWest(Component west, VerticalAlignment verticalAlignment) {
    setWest(west, HorizontalAlignment.CENTER, verticalAlignment);
  }

  public void setWest(Component west, HorizontalAlignment horizontalAlignment,
                      VerticalAlignment verticalAlignment) {
    // West goes in row 1, column 0.
    removeWest();
    _west = west;
    add(west, new CellLayoutData(1, 0, horizontalAlignment, verticalAlignment, 1, 1));
  }

  public Component getWest() {
    return _west;
  }

  public void removeWest() {
    if (_west != null) {
      remove(_west);
      _west = null;
    }
  }

  public void setCenter(Component center) {
    setCenter(center, HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE);
  }

  public void setCenter(Component center, HorizontalAlignment horizontalAlignment,
                        VerticalAlignment verticalAlignment) {
    // Center goes in row 1, column 1.
    removeCenter();
    _center = center;
    add(center, new CellLayoutData(1, 1, horizontalAlignment, verticalAlignment, 1, 1));
  }

  public Component getCenter() {
    return _center;
  }

  public void removeCenter() {
    if (_center != null) {
      remove(_center);
      _center = null;
    }
  }

  @Override
  public void add(Component c, int index) {
    // Components already recorded in a region pass straight to the grid. Any other component
    // becomes the center while the center is empty. Once the center is taken, such a component is
    // rejected: on an empty panel, add(a) makes a the center, then add(b) throws.
    if (c == _north || c == _south || c == _east || c == _west || c == _center) {
      super.add(c, index);
    } else if (getCenter() != null) {
      throw new BaseRuntimeException(
          "BorderPanel components should be set explicitly via setNorth, setSouth, setEast, setWest, or setCenter.");
    } else {
      setCenter(c);
    }
  }
}
